package pl.valbedor.javatacka.graphics;

import java.awt.Graphics2D;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.image.BufferedImage;

import javax.swing.JFrame;

/**
 * Manages a full screen window
 */
public class ScreenManager {
	
    /** The device representing the monitor */
    private GraphicsDevice device;
    /** The double buffer, used to render the game off-screen */
    private BufferedImage buffer;
    
    /**
     * Creates a ScreenManager which represents the local graphics environment,
     * the monitor. 
     */
    public ScreenManager() {
        GraphicsEnvironment env = GraphicsEnvironment.getLocalGraphicsEnvironment();
        device = env.getDefaultScreenDevice();
    }
    
    /**
     * Creates a full screen not resizable, not decorated "window"
     * Here a BufferedImage (double buffer) are also created.
     */
    public void setFullScreen(String title) {
    	JFrame frame = new JFrame();
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.setUndecorated(true);
        // Frames are pushed actively through update(), so system paint requests are ignored.
        frame.setIgnoreRepaint(true);
        frame.setResizable(false);
        frame.setTitle(title);

        // This must come before the buffer is created. Until a full-screen window is set, getWidth
        // and getHeight return 0, and a zero-sized BufferedImage throws IllegalArgumentException.
        device.setFullScreenWindow(frame);
        
        // The buffer is sized once, to the full-screen window. TYPE_INT_RGB has no alpha channel.
        buffer = new BufferedImage(getWidth(), getHeight(), BufferedImage.TYPE_INT_RGB);
    }
    
    /**
     * Get a Graphics2D context to the render buffer
     */
    public Graphics2D getGraphics() {
        // Every call returns a new Graphics2D, which the caller is expected to dispose.
        return (Graphics2D) buffer.getGraphics();
    }
    
    /**
     * Updates the full screen frame by drawing the buffer to it.
     */
    public void update() {
        Window win = device.getFullScreenWindow();
        Graphics2D g2 = (Graphics2D) win.getGraphics();
        
        g2.drawImage(buffer, 0, 0, win);
        
        // A window Graphics is obtained every frame, so each one is disposed here.
        g2.dispose();
        
        // Flushes the toolkit's pending drawing so the frame shows without delay on systems that
        // buffer graphics commands.
        Toolkit.getDefaultToolkit().sync(); 
    }
    
    /**
     * Gets the full screen window
     */
    public JFrame getFullScreenWindow(){
        // Returns null when no full-screen window is set. The cast fails if that window is not a
        // JFrame.
        return (JFrame) device.getFullScreenWindow();
    }
    
    /**
     * Returns the width of the window
     */
    public int getWidth() {
        Window win = device.getFullScreenWindow();
        if (win != null) {
            return win.getWidth();
        } else {
            return 0;
        }
     }
    
    /**
     *  Returns the height of the window
     */
     public int getHeight() {
         Window win = device.getFullScreenWindow();
         if (win != null) {
             return win.getHeight();
         } else {
             return 0;
         }
     }
     
     /**
      * Disposes the full screen window and leaves full screen mode.
      */
     public void restoreScreen() {
         Window win = device.getFullScreenWindow();
         if (win != null) {
             win.dispose();
         }
         // Passing null leaves full-screen mode, even when no window was found above.
         device.setFullScreenWindow(null);
     }
     
}
