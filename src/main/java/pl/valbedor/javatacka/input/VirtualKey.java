package pl.valbedor.javatacka.input;

/**
 * Represents a virtual key that is either pressed or released. How a press 
 * is reported depends on a defined behavior.
 */
public class VirtualKey {
	
	/**
	 * Normal virtual key behavior where the key is reported as pressed for as 
	 * long as it is held down.
	 */
	public static final boolean NORMAL = false;
	
	/**
	 * Initial press only virtual key behavior. which means that the virtual key 
	 * reports is pressed true after an initial press. A complete press and 
	 * release is needed to run the test again.
	 */
	public static final boolean INITIAL_PRESS_ONLY = true;
	
	
	 private static final int STATE_RELEASED = 0;
	 private static final int STATE_PRESSED = 1;
	 private static final int STATE_WAITING_FOR_RELEASE = 2;
	 
	 
	 private boolean behavior;
	 /**
	  * The state starts at 0, so a new key reads as released.
	  */
	 private int state;
	 
	 
	 /**
	  * Create a new VirtualKey with NORMAL behavior.
	  */
	 public VirtualKey(){
		 this(NORMAL);
	 }
	 
	 
	 /**
	  * Create a new VirtualKey with a specified behavior.
	  */
	 public VirtualKey(boolean behavior){
		 this.behavior = behavior;
	 }
	 
	 
	 public synchronized void press(){
		 // While waiting for release, further presses such as key auto-repeat do not re-arm the
		 // key. Only release() does.
		 if(state != STATE_WAITING_FOR_RELEASE){
			 state = STATE_PRESSED;
		 }
	 }
	 
	 public synchronized void release(){
		 state = STATE_RELEASED;
	 }
	 
	 /**
	  * Returns whether the key is pressed.
	  */
	 public synchronized boolean isPressed(){
		 // With INITIAL_PRESS_ONLY, a read that returns true also consumes the press, so later
		 // reads return false until the key is released and pressed again. A NORMAL key stays true
		 // until it is released.
		 if(state == STATE_PRESSED){
			 if(behavior == INITIAL_PRESS_ONLY){
				 state = STATE_WAITING_FOR_RELEASE;
			 }
			 return true;
		 }else{
			 return false;
		 }
	 }
}
