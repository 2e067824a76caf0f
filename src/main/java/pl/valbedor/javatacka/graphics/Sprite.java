package pl.valbedor.javatacka.graphics;

/**
 * The base of everything that moves on the playfield. A sprite has a position 
 * in pixels, a velocity in pixel/ms and a size.
 */
public abstract class Sprite {
    /** The position in pixels */
    protected double x;
    protected double y;
    
    /** The velocity in pixel/ms */
    protected double dx;
    protected double dy;
    
    /** The size in pixels */
    protected int width;
    protected int height;
    
    /**
     * Constructs a new Sprite at a position, with a velocity and a size
     */
    public Sprite(double x, double y, double dx, double dy, int width, int height){
        // Velocity times elapsed milliseconds gives pixels: dx 0.25 over 20 ms is 5 pixels.
        this.x = x;
        this.y = y;
        this.dx = dx;
        this.dy = dy;
        this.width = width;
        this.height = height;
    }
    
    /**
     * Updates the sprite.
     * @param elapsedTime The time elapsed since last update
     */
    public abstract void update(long elapsedTime);
    
    public double getX(){
        return x;
    }
    
    public double getY(){
        return y;
    }
    
    public int getWidth(){
        return width;
    }
    
    public int getHeight(){
        return height;
    }
    
    public double getVelocityX(){
        return dx;
    }
    
    public double getVelocityY(){
        return dy;
    }
    
    /**
     * There are no setters for position or size; only subclasses change them through the protected
     * fields.
     */
    public void setVelocityX(double dx){
        this.dx = dx;
    }
    
    public void setVelocityY(double dy){
        this.dy = dy;
    }
}
