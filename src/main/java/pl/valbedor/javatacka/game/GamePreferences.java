package pl.valbedor.javatacka.game;

import java.awt.Color;

import pl.valbedor.javatacka.input.InputManager;

/**
 * Stores game settings set from menu
 */
public class GamePreferences {

	
	private int playerAmount;
	private int speed;
	private int maxScore;
	private String[] playerName;
	private Color[] playerColor;
	private int[] leftKeyCode;
	private int[] rightKeyCode;
	
	/**
	 * Creates new {@code GamePreferences} with defined properties
	 * @param playerAmount amount of enabled players
	 * @param speed game speed
	 * @param maxScore score needed to end the game
	 */
	public GamePreferences(int playerAmount, int speed, int maxScore) {
		this.playerAmount = playerAmount;
		this.speed = speed;
		this.maxScore = maxScore;
		
		// All per-player arrays share playerAmount, so valid indexes are 0 to playerAmount - 1.
		playerName = new String[playerAmount];
		playerColor = new Color[playerAmount];
		leftKeyCode = new int[playerAmount];
		rightKeyCode = new int[playerAmount];
	}
	
	public int getPlayerAmount() {
		return playerAmount;
	}
	
	/**
	 * This is the raw slider value (20 to 100), not a scaled one.
	 */
	public int getSpeed() {
		return speed;
	}
	
	public int getMaxScore() {
		return maxScore;
	}
	
	/**
	 * Sets player properties
	 * @param i player index
	 * @param playerName player name
	 * @param playerColor {@code Curve} color
	 * @param leftKeyCode key code for turning left
	 * @param rightKeyCode key code for turning right
	 */
	public void setPlayer(int i, String playerName, Color playerColor, int leftKeyCode, int rightKeyCode) {
		this.playerName[i] = playerName;
		this.playerColor[i] = playerColor;
		this.leftKeyCode[i] = leftKeyCode;
		this.rightKeyCode[i] = rightKeyCode;
	}
	
	/**
	 * @return created Player object on {@code i} position with preferences set by {@code setPlayer} method and specified
	 * {@code InputManager}
	 */
	public Player getPlayer(int i, InputManager input) {
		// Builds a new Player on every call. A slot never filled by setPlayer yields a null name
		// and color and key codes of 0.
		return new Player(playerName[i], playerColor[i], leftKeyCode[i], rightKeyCode[i], input);
	}
	
}
