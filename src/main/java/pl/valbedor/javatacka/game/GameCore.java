/*
 * Runs the game: a polling menu gathers settings, then a full-screen loop drives a state machine
 * through new round, ready, running, pause, end of round and game over. Each iteration measures
 * elapsed time, reads the ESC and SPACE virtual keys, updates and sorts players, and redraws the
 * screen. In the running state it also tests for collisions against an off-screen grayscale copy
 * of the trails. After game over the loop returns, the screen is restored and the menu is shown
 * again. The instance fields are shared state set by initGame and loadPreferences and read by
 * every later step.
 */
package pl.valbedor.javatacka.game;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.KeyEvent;
import java.awt.font.FontRenderContext;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;

import pl.valbedor.javatacka.game.sprites.Curve;
import pl.valbedor.javatacka.game.sprites.Score;
import pl.valbedor.javatacka.graphics.ScreenManager;
import pl.valbedor.javatacka.input.InputManager;
import pl.valbedor.javatacka.input.VirtualKey;

/**
 * Main game class. Includes {@code main} function, handle menu,
 * set input listeners, draws graphics and update the game
 */
public class GameCore {

	
	private ScreenManager screen;
	private InputManager input;
	private GameMenu menu;
	
	/**
	 * Holds one of the six GAME_ constants below; only gameLoop and endGame assign it, and update,
	 * draw and gameWait branch on it.
	 */
	private int gameState;
	private static final int GAME_NEW_ROUND = 0;
	private static final int GAME_READY = 1;
	private static final int GAME_RUNNING = 2;
	private static final int GAME_PAUSE = 3;
	private static final int GAME_END_ROUND = 4;
	private static final int GAME_OVER = 5;
	
	/**
	 * Play-area bitmap the width of the screen minus the 100-pixel sidebar, used only for
	 * collision tests: black means free and any other pixel is a trail.
	 */
	private BufferedImage gameField;
	private Player[] players;
	/**
	 * Reset to the player count in newRound and decremented once per death in checkCollisions; the
	 * round ends when it drops below 2.
	 */
	private int alivePlayers;
	private int maxScore;
	
	private VirtualKey quit;
	private VirtualKey pause;
	
	/**
	 * Milliseconds slept at the end of each loop iteration, derived from the menu speed in
	 * loadPreferences.
	 */
	private int sleep;
	private int fps;
	
	public static void main(String[] args) {
		GameCore game = new GameCore();
		game.run();
	}
	
	/**
	 * Handles menu status and runs main game loop
	 */
	private void run() {
		// Runs once; each pass of the loop below is one complete game, from the menu to the
		// game-over screen.
		initGUI();
		while (true) {
			runMenu();
			try {
				initGame();
				gameLoop();
			} finally {
				// In finally so full-screen mode is left even when the game throws, before the
				// menu window appears again.
				screen.restoreScreen();
			}
		}
	}
	
	/**
	 * Initializes ScreenManager object and creates the menu on the event dispatch thread
	 */
	private void initGUI() {
		screen = new ScreenManager();
		try {
			// invokeAndWait builds the Swing frame on the event dispatch thread and blocks until
			// it exists, so runMenu never sees a null menu.
			EventQueue.invokeAndWait(new Runnable() {
				public void run() {
					menu = new GameMenu();
				}
			});
		} catch (InterruptedException ex) {
		} catch (InvocationTargetException ex) {
		}
	}
	
	/**
	 * Runs menu in a separated window
	 */
	private void runMenu() {
		menu.setDone(false);
		menu.setVisible(true);
		// Polls every 100 ms for the flag that the Start button's listener sets on the event
		// dispatch thread.
		while (!menu.isDone()) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException ex) {
			}
		}
		menu.setVisible(false);
	}
	
	/**
	 * Loads game settings from menu and initializes resources
	 */
	private void initGame() {
		screen.setFullScreen("Javatacka");
		screen.getFullScreenWindow().requestFocus();
		// A byte-gray image is enough because collision only asks whether a pixel is non-black.
		gameField = new BufferedImage(screen.getWidth() - 100, screen.getHeight(), BufferedImage.TYPE_BYTE_GRAY);
		input = new InputManager(screen.getFullScreenWindow());
		quit = new VirtualKey(true);
		input.mapToKey(quit, KeyEvent.VK_ESCAPE);
		pause = new VirtualKey(true);
		input.mapToKey(pause, KeyEvent.VK_SPACE);
		// Must run after input is created, since every Player is built with that InputManager.
		loadPreferences(menu.getGamePreferences());
	}
	
	/**
	 * Loads preferences from menu and initializes players
	 * @param pref game preferences object initialized in menu
	 */
	private void loadPreferences(GamePreferences pref) {
		players = new Player[pref.getPlayerAmount()];
		maxScore = pref.getMaxScore();
		// Sleep falls with the square of speed: speed 30 gives 13500/900 = 15 ms, speed 100 gives
		// 1.35, which rounds to 1 and is raised to 5, and speed 20 gives 33.75, which rounds to 34
		// and is set to 25.
		sleep = (int)Math.round(1.0 / Math.pow(pref.getSpeed(), 2.0) * 13500.0);
		if (sleep < 5)
			sleep = 5;
		else if (sleep > 30)
			sleep = 25;
		for (int i = 0; i < pref.getPlayerAmount(); i++) {
			players[i] = pref.getPlayer(i, input);
			// Velocity scales linearly with speed, e.g. 0.005 × 30 = 0.15.
			players[i].getCurve().setVelocity(0.005f * pref.getSpeed());
		}
	}
	
	/**
	 * Main game loop, switch between game states,
	 * determines if method has to set new round, pause game
	 * or quit
	 */
	private void gameLoop() {

		long timeFps = 0l;
		int frameCounter = 0;
		long elapsedTime = 0l;
		long waitTime = 0l;
		long currTime = System.currentTimeMillis();
		gameState = GAME_NEW_ROUND;
		
		for (Player player : players) {
			// Score sprites start 100 pixels past the right edge and get the sidebar column as
			// their target x.
			player.getScore().setXY(screen.getWidth() + 100, 100);
			player.getScore().setGotoPositionX(screen.getWidth() - 95);
		}
		
		while (true) {
			// currTime advances by exactly the measured amount, so no time is lost between
			// iterations.
			elapsedTime = System.currentTimeMillis() - currTime;
			currTime += elapsedTime;
			
			/*
			 * Counting FPS
			 */
			if (timeFps < 1000l) {
				frameCounter++;
				timeFps += elapsedTime;
			} else {
				fps = frameCounter;
				timeFps = 0l;
				frameCounter = 0;
			}
			
			// ESC is not checked here during game over, because in that state it leaves the loop
			// instead.
			if (gameState != GAME_OVER)
				if (quit.isPressed()) {
					endGame();
				}
			
			if (gameState == GAME_NEW_ROUND) {
				this.newRound();
				gameState = GAME_READY;
			}
			else if (gameState == GAME_READY) {
				// SPACE starts the round; until then the screen is cleared each frame and only the
				// start dots and prompt are shown.
				if (pause.isPressed())
					gameState = GAME_RUNNING;
				this.gameWait();
				update(elapsedTime);
				draw();
			} else if (gameState == GAME_RUNNING) {
				update(elapsedTime);
				checkCollisions();
				draw();
				if (pause.isPressed())
					gameState = GAME_PAUSE;
				// Checked after the pause test, so a round that ends on the same frame still goes
				// to GAME_END_ROUND.
				if (alivePlayers < 2) {
					gameState = GAME_END_ROUND;
					waitTime = 0l;
				}
			} else if (gameState == GAME_PAUSE) {
				update(elapsedTime);
				draw();
				if (pause.isPressed())
					gameState = GAME_RUNNING;
			} else if (gameState == GAME_END_ROUND) {
				// The end-of-round screen stays for about two seconds unless SPACE skips it.
				waitTime += elapsedTime;
				update(elapsedTime);
				draw();
				if (waitTime > 2000l || pause.isPressed()) {
					// Tests players[0], the first entry after the Arrays.sort in update, against
					// the limit chosen in the menu.
					if (players[0].getScoreValue() >= maxScore)
						endGame();
					else
						gameState = GAME_NEW_ROUND;
				}
			} else if (gameState == GAME_OVER) {
				// Breaking returns to run, which restores the screen and shows the menu again.
				if (pause.isPressed() || quit.isPressed())
					break;
				for (Player player : players)
					player.getScore().update(elapsedTime);
				draw();
			}
			
			try {
				Thread.sleep(sleep);
			} catch (InterruptedException ex) {
				
			}
		}
		
	}

	/**
	 * Prepares next round, initializes players's apperance
	 */
	private void newRound() {
		Graphics2D g2 = gameField.createGraphics();
		g2.setColor(Color.BLACK);
		// Wipes every trail from the collision bitmap so the new round starts on an empty field.
		g2.fill(new Rectangle(screen.getWidth() - 100, screen.getHeight()));
		g2.dispose();
		
		for (Player player : players) {
			player.setAlive(true);
			player.resetKeys();
			Curve curve = player.getCurve();
			curve.setDirection(Math.random() * 360);
			// Start x lies in [150, width − 250) and y lies in [150, height − 150), keeping the
			// start at least 150 px from the top, bottom and left edges.
			curve.setXY(Math.random() * (screen.getWidth() - 400) + 150, Math.random() * (screen.getHeight() - 300) + 150);
			// Setting the old position equal to the new one keeps the first segment from joining
			// last round's final point.
			curve.setOldXY(curve.getX(), curve.getY());
		}
		
		alivePlayers = players.length;
		
	}
	
	/**
	 * Handles {@code GAME_READY} stage, draws players's cursor and before it quit asks to start user game 
	 */
	private void gameWait() {
		// Clears the whole screen, sidebar included; draw later repaints the sidebar on the same
		// frame.
		Graphics2D g2 = screen.getGraphics();
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		g2.setColor(Color.BLACK);
		g2.fill(new Rectangle(screen.getWidth(), screen.getHeight()));
		
		if (gameState == GAME_READY) {
			for (Player player : players) {
				Curve curve = player.getCurve();
				g2.setColor(curve.getColor());
				g2.fillOval((int)Math.round(curve.getX()) - 2, (int)Math.round(curve.getY()) - 2, 5, 5);
			}
			
			Font font = new Font("Monospaced", Font.BOLD, 20);
			FontRenderContext context = g2.getFontRenderContext();
			Rectangle2D bounds = font.getStringBounds("Press SPACE to start!", context);
			g2.setColor(Color.WHITE);
			g2.setFont(font);
			g2.drawString("Press SPACE to start!", (int)((screen.getWidth() - bounds.getWidth()) / 2.0), 50);
		}
		
		g2.dispose();
	}
	
	/**
	 * Sorts players, moves their {@code Score} sprites to their positions and,
	 * while the game is running, updates alive players
	 * @param elapsedTime time in milisecondes between two frame refresh
	 */
	private void update(long elapsedTime) {
		// Requires Player to be Comparable; after sorting, the index is the rank that picks each
		// score's vertical slot from Score.playerPosition.
		Arrays.sort(players);
		for (int i = 0; i < players.length; i++) {
			players[i].getScore().setGotoPositionY(Score.playerPosition[i] + 20);
			players[i].getScore().update(elapsedTime);
			if (gameState == GAME_RUNNING && players[i].isAlive())
				players[i].update(elapsedTime);
		}
	}
	
	/**
	 * Checks if any of the player's cursor runs into another curve
	 * or leaves the game field.
	 */
	private void checkCollisions() {
		for (Player player : players) {
			if (player.isAlive()) {
				Graphics2D g2 = screen.getGraphics();
				Curve curve = player.getCurve();
				double checkX = curve.getX();
				double checkY = curve.getY();
				// Steps forward by twice the velocity until the probe is at least 3 px from the
				// previous position on some axis, e.g. with an x-velocity of 0.6 that takes three
				// steps of 1.2.
				while (Math.abs(checkX - curve.getOldX()) < 3.0 && Math.abs(checkY - curve.getOldY()) < 3.0) {
					checkX += curve.getVelocityX() * 2;
					checkY += curve.getVelocityY() * 2;
				}
				boolean collision = false;
				// Walks back toward the previous position, sampling the field; any non-black
				// pixel, or a point off the bitmap, ends the walk as a hit.
				while (true) {
					try {
						Color check = new Color(gameField.getRGB((int)Math.round(checkX), (int)Math.round(checkY)));
						if (check.getRed() != 0 || check.getGreen() != 0 || check.getBlue() != 0) {
							collision = true;
							break;
						}
						checkX -= curve.getVelocityX() * 2;
						checkY -= curve.getVelocityY() * 2;
					} catch (ArrayIndexOutOfBoundsException ex) {
						// leaving the game field counts as a collision
						collision = true;
						break;
					}
					// Stops once the probe is within 3 px of the previous position on both axes,
					// so the end of the player's own existing trail is not sampled.
					if (!(Math.abs(checkX - curve.getOldX()) > 3.0) && !(Math.abs(checkY - curve.getOldY()) > 3.0))
						break;
				}
				if (collision) {
					player.setAlive(false);
					alivePlayers--;
					curve.setXY(checkX, checkY);
					player.getCurve().draw(g2);
					g2.dispose();
					// Each death gives one point to every player still alive: with four players,
					// the first death scores the three others.
					for (Player p : players) {
						if (p.isAlive())
							p.incrementScoreValue();
					}
				}
				// This segment is added to the collision bitmap only after the test, so the
				// player's own new segment cannot count as a hit.
				g2 = (Graphics2D)gameField.getGraphics();
				player.getCurve().rawDraw(g2);
				g2.dispose();
			}
		}
	}
	
	/**
	 * Draws {@code Player} objects's sprite in two layers and update window
	 */
	private void draw() {
		Graphics2D g2 = screen.getGraphics();
		Graphics2D field = (Graphics2D)gameField.getGraphics();
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		
		// Game over repaints the full screen; in every other state only the 100-pixel sidebar is
		// cleared, so trails already on screen persist.
		if (gameState == GAME_OVER) {
			g2.setColor(Color.BLACK);
			g2.fill(new Rectangle(screen.getWidth(), screen.getHeight()));
			
			Font font = new Font("Monospaced", Font.BOLD, 30);
			FontRenderContext context = g2.getFontRenderContext();
			Rectangle2D bounds = font.getStringBounds("Game Over", context);
			g2.setColor(Color.WHITE);
			g2.setFont(font);
			g2.drawString("Game Over", (int)((screen.getWidth() - bounds.getWidth()) / 2.0), screen.getHeight() / 10);
			
			font = new Font("Monospaced", Font.PLAIN, 11);
			context = g2.getFontRenderContext();
			bounds = font.getStringBounds("Press ESC or SPACE to exit", context);
			g2.setFont(font);
			g2.drawString("Press ESC or SPACE to exit", (int)((screen.getWidth() - bounds.getWidth()) / 2.0), screen.getHeight() - 20);
			
		} else {
			g2.setStroke(new BasicStroke(1.0f));
			g2.setColor(Color.BLACK);
			// The sidebar is the strip to the right of gameField.
			g2.fillRect(screen.getWidth() - 100, 1, 100, screen.getHeight() - 1);
			g2.setColor(Color.WHITE);
			g2.drawRect(screen.getWidth() - 100, 1, 99, screen.getHeight() - 2);
			g2.setFont(new Font("Monospaced", Font.PLAIN, 11));
			g2.drawString("FPS:" + fps, screen.getWidth() - 80, screen.getHeight() - 20);
		}
		
		if (gameState != GAME_OVER && gameState != GAME_READY) {
			AffineTransform at = new AffineTransform();
			// A −90° font transform draws the pause hint upward along the right edge.
			at.rotate(-Math.PI / 2.0);
			Font font = new Font("Monospaced", Font.PLAIN, 11);
			g2.setFont(font.deriveFont(at));
			g2.drawString("Press SPACE to toggle pause", screen.getWidth() - 10, screen.getHeight() - 10);
		}
		
		for (Player player : players) {
			player.getScore().draw(g2);
			// Curves are drawn only while running, and only for live players, so paused or dead
			// curves stop extending.
			if (gameState == GAME_RUNNING && player.isAlive()) {
				player.getCurve().draw(g2);
				player.getCurve().rawDraw(g2);
			}
		}
		g2.dispose();
		field.dispose();
		screen.update();
	}

	/**
	 * Prepares end game screen
	 */
	private void endGame() {
		// Marks every player alive, then gives each score a centred target slot below the title
		// according to rank.
		Arrays.sort(players);
		for (int i = 0; i < players.length; i++) {
			players[i].setAlive(true);
			players[i].getScore().setGotoPositionX(screen.getWidth() / 2 - 45);
			// The vertical offset is 16% of the screen height, e.g. 1080 × 0.16 = 172.8, rounded
			// to 173.
			players[i].getScore().setGotoPositionY(Score.playerPosition[i] + Math.round(screen.getHeight() * 0.160f));
		}
		gameState = GAME_OVER;
	}

}
