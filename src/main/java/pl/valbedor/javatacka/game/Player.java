package pl.valbedor.javatacka.game;

import java.awt.Color;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import pl.valbedor.javatacka.game.sprites.Curve;
import pl.valbedor.javatacka.game.sprites.Score;
import pl.valbedor.javatacka.input.InputManager;
import pl.valbedor.javatacka.input.VirtualKey;

/*
 * Represents a player. Each player has a name, a curve moved by a Virtual Key 
 * defining the direction, a score and some other details.
 */
public class Player implements Comparable<Object>{
    /** The name of the player */
    private String name;
    /** The Curve the player is controlling */
    private Curve curve;
    /** The players score */
    private Score score;
    /** The number of points the player has */
    private int scoreValue;
    /** The state of the player */
    private boolean alive;
    /** The keys to move the players curve */
    private VirtualKey leftKey;
    private VirtualKey rightKey;
    /** The key used by the player */
    private String keyString;
    
    
    /**
     * Creates a new Player
     * 
     * @param name
     * @param color
     * @param leftKeyCode The key assigned for moving the curve to the left
     * @param rightKeyCode The key assigned for moving the curve to the right
     */
    public Player(String name, Color color, int leftKeyCode, int rightKeyCode, InputManager input){
        this.name = name;
        this.scoreValue = 0;
        this.alive = true;
        
        // Creates the according curve and a score
        this.curve = new Curve(color);
        // Score is handed this player before keyString is set. The Score constructor only stores
        // the reference; the key string is read later, when drawing.
        this.score = new Score(this);
        
        // Maps the virtual keys 
        this.leftKey = new VirtualKey();
        this.rightKey = new VirtualKey();
        // Mouse control is chosen only when the pair is exactly MouseEvent.BUTTON1 and BUTTON3. A
        // keyboard pair whose codes equal those button numbers would take this branch too.
        if(leftKeyCode == MouseEvent.BUTTON1 && rightKeyCode == MouseEvent.BUTTON3){
            // This player is using the mouse to control his or her curve
            input.mapToMouse(leftKey, InputManager.MOUSE_BUTTON_1);
            input.mapToMouse(rightKey, InputManager.MOUSE_BUTTON_3);
            
            this.keyString = "Mouse";
        }else{
            // Map to keyboard
            input.mapToKey(leftKey, leftKeyCode);
            input.mapToKey(rightKey, rightKeyCode);
            
            // Determines key string
            switch(leftKeyCode){
                case KeyEvent.VK_CONTROL:
                    this.keyString = "Ctrl Win";
                    break;
                case KeyEvent.VK_LEFT:
                    this.keyString = "Left Down";
                    break;
                case KeyEvent.VK_1:
                    this.keyString = "1 Q";
                    break;
                case KeyEvent.VK_C:
                    this.keyString = "C V";
                    break;
                case KeyEvent.VK_M:
                    this.keyString = "M ,";
                    break;
                default:
                    this.keyString = "Unknown";
                    break;
            }
        }
    }
    
    
    /**
     * Updates the player by checking the virtual keys and updating the 
     * curve accordingly.
     */
    public void update(long elapsedTime){
        // Checks keys and updates direction
        if(leftKey.isPressed()){
            // The turn is elapsedTime/4 * velocity/0.15 degrees. At velocity 0.15 and 16 ms that
            // is 4 degrees; at 0.3 it is 8. Each degree therefore always costs 0.6 px of travel,
            // so the turning circle stays 216 px around at any speed. Direction changes before the
            // curve moves, so the turn already applies to this frame's step.
            curve.setDirection(curve.getDirection() + (elapsedTime/4.0 * (curve.getVelocity()/0.15f)));
        }
        // Left adds and right subtracts, so holding both keys leaves the heading unchanged.
        if(rightKey.isPressed()){
            curve.setDirection(curve.getDirection() - (elapsedTime/4.0 * (curve.getVelocity()/0.15f)));
        }
        
        // Updates curve
        curve.update(elapsedTime);
    }
  
    /**
     * Compares a player with another.
     * If the other player has a higher score the other player is returned 
     * as greater. If the scores are the same, the alive player is greater.
     * Returns -1, 0 or 1, due to the rules described above.
     */
    @Override
    public int compareTo(Object o){
        // Sorting puts the highest score first. On equal scores a living player comes before a
        // dead one. Null or a non-Player is not an instanceof match, so it ends in the
        // ClassCastException below.
        if(o instanceof Player){
            int otherScoreValue = ((Player) o).getScoreValue();
            boolean otherAlive = ((Player) o).isAlive();
            
            if (otherScoreValue > this.scoreValue) return +1;
            if (otherScoreValue < this.scoreValue) return -1;
            
            if (otherAlive != this.alive){
                if (otherAlive) return +1;
                else return -1;
            }
            
            return 0;
        } else throw new ClassCastException("A Player object expected.");
    }
    
    
    /**
     * Sets the state of the virtual keys to release.
     */
    public void resetKeys(){
        // Releasing also clears the waiting-for-release state. A key still held when this runs no
        // longer steers until it is pressed again.
        leftKey.release();
        rightKey.release();
    }
    
    
    public String getName(){
        return this.name;
    }
    
    public Curve getCurve(){
        return this.curve;
    }
    
    public Score getScore(){
        return this.score;
    }
    
    public String getKeyString(){
        return this.keyString;
    }
    
    public void setAlive(boolean alive){
        this.alive = alive;
    }
    
    public boolean isAlive(){
        return this.alive;
    }
    
    public int getScoreValue(){
        return scoreValue;
    }
    
    public void incrementScoreValue(){
        scoreValue++;
    }
}
