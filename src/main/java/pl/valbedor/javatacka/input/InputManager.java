package pl.valbedor.javatacka.input;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/*
 * A more advanced input manager than Java supports, mainly used so the game can
 * detect if multiple players are pressing at the time. Also the code is more 
 * easily to read and maintain since it use virtual key mapping.
 */
public class InputManager implements KeyListener, MouseListener{

	/**
	 * These are indices into mouseActions, not MouseEvent button numbers, which start at 1.
	 * getMouseButtonAction translates between the two.
	 */
	public static final int MOUSE_BUTTON_1 = 0;
	public static final int MOUSE_BUTTON_2 = 1;
	public static final int MOUSE_BUTTON_3 = 2;
	
	/** A mapping between key codes and virtual keys */
	private Map<Integer,VirtualKey> keyActions = Collections.synchronizedMap(new HashMap<Integer,VirtualKey>());
	/** The virtual keys mapped to the mouse buttons */
	private VirtualKey[] mouseActions = new VirtualKey[3];
	
	/** A invisible cursor. */
	private static final Cursor INVISIBLE_CURSOR = Toolkit.getDefaultToolkit()
	.createCustomCursor(
		Toolkit.getDefaultToolkit().getImage(""),
		new Point(0,0),
		"invisible");
	
	/**
	 * Creates a new InputManager that listens to input events from the specified 
	 * component.
	 */
	public InputManager(Component comp){
		comp.addKeyListener(this);
		comp.addMouseListener(this);
		// Allows input of the TAB key and other keys normally used for focus traversal
		comp.setFocusTraversalKeysEnabled(false);
		// Hides the cursor
		comp.setCursor(INVISIBLE_CURSOR);
	}
	
	
	/**
	 * Maps a virtual key to a key code. When the key is pressed or released, 
	 * the VirtualKey is also updated
	 */
	public void mapToKey(VirtualKey virtualKey, int keyCode){
		// Adds the virtual key to the mapping
		keyActions.put(keyCode, virtualKey);
	}
	
	
	/**
	 * Maps a virtual key to a mouse button of the mouse. When the button is 
	 * pressed or released, the VirtualKey is also updated.
	 */
	public void mapToMouse(VirtualKey virtualKey, int mouseCode){
		// mouseCode must be 0 to 2, otherwise an ArrayIndexOutOfBoundsException is thrown. Each
		// button holds one key, and the last mapping wins.
		mouseActions[mouseCode] = virtualKey;
	}
	

	/**
	 * Key listener implementation
	 */
	@Override
	public void keyPressed(KeyEvent e) {
		VirtualKey virtualKey = getKeyAction(e);
		if(virtualKey != null){
			virtualKey.press();
		}
		// Every key event is consumed, mapped or not, so the component does not act on it further.
		e.consume();
	}

	/**
	 * Key listener implementation
	 */
	@Override
	public void keyReleased(KeyEvent e) {
		VirtualKey virtualKey = getKeyAction(e);
		if(virtualKey != null){
			virtualKey.release();
		}
		e.consume();
	}

	/**
	 * Key listener implementation
	 */
	 @Override
	 public void keyTyped(KeyEvent e) {
		 // ignore
		 e.consume();
	 }
	 
	 
	 /**
	  * Mouse listener implementation
	  */
	 @Override
	 public void mousePressed(MouseEvent e){
		 // Unlike key events, mouse events are not consumed.
		 VirtualKey virtualKey = getMouseButtonAction(e);
		 if(virtualKey != null){
			 virtualKey.press();
		 }
	 }
	 
	 
	 /**
	  * Mouse listener implementation
	  */
	 @Override
	 public void mouseReleased(MouseEvent e){
		 VirtualKey virtualKey = getMouseButtonAction(e);
		 if(virtualKey != null){
			 virtualKey.release();
		 }
	 }
	 
	 /* Not needed, ignored */
	 @Override
	 public void mouseClicked(MouseEvent e){}
	 @Override
	 public void mouseEntered(MouseEvent e){}
	 @Override
	 public void mouseExited(MouseEvent e){}
	 
	 
	 /**
	  * Get the VirtualKey associated with a key event, or null if no virtual 
	  * key is mapped.
	  */
	 private VirtualKey getKeyAction(KeyEvent e) {
		 int keyCode = e.getKeyCode();
		 // Unmapped key codes return null, and the callers skip them.
		 if (keyActions.containsKey(keyCode)) {
			 return keyActions.get(keyCode);
		 } else {
			 return null;
		 }
	 }
	 
	 
	 /**
	  * Get the virtual key associated with a mouse event, or null if no virtual 
	  * key is mapped.
	  */
	 private VirtualKey getMouseButtonAction(MouseEvent e){
		 // Any other button, including NOBUTTON and extra buttons, yields null and is ignored.
		 switch(e.getButton()){
		 	case MouseEvent.BUTTON1: return mouseActions[MOUSE_BUTTON_1];
		 	case MouseEvent.BUTTON2: return mouseActions[MOUSE_BUTTON_2];
		 	case MouseEvent.BUTTON3: return mouseActions[MOUSE_BUTTON_3];
		 	default: return null;
		 }
	 }
}
