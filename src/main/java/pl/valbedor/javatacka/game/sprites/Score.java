package pl.valbedor.javatacka.game.sprites;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;

import pl.valbedor.javatacka.game.Player;
import pl.valbedor.javatacka.graphics.Sprite;

/**
 * Represents the score of a player. The score uses a immediate mode renderer 
 * with rounded corners and descriptive texts.
 */
public class Score extends Sprite{
    /** The positions of each player, used to calculate the sort of scores. */
    public final static int[] playerPosition = {0, 70, 140, 210, 280, 350};
    /** The player it belong to */
    private Player player;
    
    // The position the score is moving towards
    private int goToPositionX = 0;
    private int goToPositionY = 0;
    
    /**
     * Constructs a new Score for a specific player
     */
    public Score(Player player){
        super(0,0,0,0,90,60);
        this.player = player;
    }
    
    /**
     * Updates the score, quite dumb "acceleration" algorithm.
     */
    @Override
    public void update(long elapsedTime){
        // Calculate velocity due to missing points (normal Y position)
        if(Math.abs(goToPositionY - this.getY()) < 1){
            setVelocityY(0);
        }else{
            // Each step covers elapsedTime/100 of the remaining distance, so 16 ms covers 16%. At
            // 100 ms a step lands exactly on the target, and beyond that it overshoots.
            setVelocityY(0.01f * (goToPositionY-this.getY()));
        }
        // Calculate velocity due to missing points (normal X position)
        if(Math.abs(goToPositionX - this.getX()) < 1){
            setVelocityX(0);
        }else{
            setVelocityX(0.01f * (goToPositionX-this.getX()));
        }
        
        // Updates score position, the dumb way
        x = x + (dx*elapsedTime);
        y = y + (dy*elapsedTime);
    }
    
    /**
     * Draws the score.
     */
    public void draw(Graphics2D g2){
        g2.setStroke(new BasicStroke(2f));
        if(this.player.isAlive()){
            g2.setColor(Color.WHITE);
        }else{
            g2.setColor(Color.GRAY);
        }
        g2.drawRoundRect((int) this.getX(),(int) this.getY(), this.getWidth(), this.getHeight(), 20, 20);
        
        g2.setFont(new Font("Monospaced",Font.PLAIN,11));
        g2.drawString(player.getName(),(int) this.getX()+10,(int) this.getY()+15);
        
        g2.setFont(new Font("Monospaced",Font.BOLD,13));
        g2.drawString(Integer.toString( player.getScoreValue() ),(int) this.getX()+50,(int) this.getY()+51);
        
        g2.setColor(this.player.getCurve().getColor());
        // The 70 px colour bar sits 10 px in from each side of the 90 px box.
        g2.fillRoundRect((int) this.getX()+10, (int) this.getY()+20, 70, 15, 6, 6);
        
        g2.setColor(Color.BLACK);
        g2.setFont(new Font("Monospaced",Font.BOLD,10));
        g2.drawString(player.getKeyString(),(int) this.getX()+15,(int) this.getY()+31);
    }
    
    /**
     * Set the score new position in the playfield, quite a dumb way to calculate a 
     * physical movement, but it does its job.
     */
    public void setXY(double x, double y){
        // The target is moved along with the position, so the score jumps there without animating.
        // The setGotoPosition methods move only the target, which makes the score glide.
        this.x = x;
        this.y = y;
        this.goToPositionX = (int) Math.round(x);
        this.goToPositionY = (int) Math.round(y);
    }
    
    public void setGotoPositionX(int x){
        this.goToPositionX = x;
    }
    
    public void setGotoPositionY(int y){
        this.goToPositionY = y;
    }
}
