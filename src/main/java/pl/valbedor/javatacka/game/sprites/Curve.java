package pl.valbedor.javatacka.game.sprites;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;

import pl.valbedor.javatacka.graphics.Sprite;

/**
 * The Curve is here to render a line on the playfield using a Graphics2D-object.
 * It also holds informations about its position. If the curve is in a "hole" 
 * state a line will not be rendered.
 */
public class Curve extends Sprite{
    /** The curves previous coordinate, used to render a line */
    private double oldX = 0;
    private double oldY = 0;
    
    /** The velocity in pixel/ms */
    private double velocity = 0; 
    /** The direction in degrees */
    private double direction = 0;
    
    /** If it's in hole state */
    private boolean hole = false;
    /** Used in the decision making algorithm */
    private double lastHoleDistance = 0;
    
    /** The color of the curve */
    private Color color;
    
    /**
     * Constructs a new Curve of a given color
     * 
     * @param color The color of the curve(line)
     */
    public Curve(Color color){
        super(0,0,0,0,4,4);
        this.color = color;
    }
    
    /**
     * Updates the curve. Calculates and updates the position dependent on 
     * velocity and direction. Also there are a lot of magic in it to calculate 
     * the holes in the line. 
     * @param elapsedTime The time elapsed since last update
     */
    @Override
    public void update(long elapsedTime){
        // Calculates the velocity components from the direction.
        dx = velocity * Math.sin(Math.toRadians(direction));
        dy = velocity * Math.cos(Math.toRadians(direction));
        
        // Remembers the old coordinate
        oldX = x;
        oldY = y;
        
        // Calculates the new coordinates
        x = x + (dx*elapsedTime);
        y = y + (dy*elapsedTime);

        // Calculates the holes in the line, the weird way
        if(this.hole){
            // A gap ends once (random + velocity - 0.15) * distance exceeds 5. At velocity 0.15 a
            // gap lasts more than 5 px: with random 0.5 it needs over 10 px. Faster curves close
            // gaps sooner.
            if( (Math.random()+velocity - 0.15f) * lastHoleDistance > 5){
                hole = false;
                lastHoleDistance = 0;
            }else{
                // Counting the distance since the last hole
                lastHoleDistance+= Math.sqrt( Math.pow((this.x -oldX),2) + Math.pow((this.y -oldY),2));
            }
        }else{
            // A line must run more than 300 px before a gap can start, and usually runs longer
            // because random is below 1.
            if(Math.random() * lastHoleDistance > 300){
                hole = true;
                lastHoleDistance = 0;
            }else{
                // Counting the distance since the last hole
                lastHoleDistance+= Math.sqrt( Math.pow((this.x -oldX),2) + Math.pow((this.y -oldY),2));
            }
        }
    }
    
    /**
     * Draws the curve. It also sets the color of the graphics context.
     * @see Curve#rawDraw(Graphics2D)
     */
    public void draw(Graphics2D g2){
        g2.setColor(this.color);
        this.rawDraw(g2);
    }
    
    /**
     * Draws the curve without setting the color of the graphics context. If the 
     * state is "hole" then no line is drawn.
     */
    public void rawDraw(Graphics2D g2){
        if(!this.hole){
            g2.setStroke(new BasicStroke(width));
            g2.drawLine((int) Math.round(x), (int) Math.round(y), (int) Math.round(oldX), (int) Math.round(oldY));
        }
    }
    
    
    public void setXY(double x, double y){
        this.x = x;
        this.y = y;
    }
    
    public void setOldXY(double x, double y){
        this.oldX = x;
        this.oldY = y;
    }
    
    public double getVelocity(){
        return this.velocity;
    }
    
    public void setVelocity(double velocity){
        this.velocity = velocity;
    }
    
    public double getDirection(){
        return this.direction;
    }
    
    public void setDirection(double direction){
        // Java's % keeps the sign of the dividend, so the value stays within -360 to 360 exclusive
        // and negative headings stay negative.
        this.direction = direction % 360;
    }
    
    public Color getColor(){
        return this.color;
    }
    
    public double getOldX(){
        return this.oldX;
    }
    
    public double getOldY(){
        return this.oldY;
    }
    
    @Override
    public double getVelocityX(){
        return dx;
    }
    
    @Override
    public double getVelocityY(){
        return dy;
    }
    
    public boolean isHole(){
        return hole;
    }
    
}
