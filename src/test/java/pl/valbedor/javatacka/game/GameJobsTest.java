/*
 * Drives the whole game end to end on a real screen: a daemon thread runs GameCore's private run
 * method, and the tests click the menu's buttons and feed key events to the full-screen window, as
 * a player would. All GameCore and GameMenu fields they need are read by reflection, and the game
 * state is polled rather than waited on, through waitFor, which fails after 20 s. Each test starts
 * from the menu with every row off, and backToMenu brings a running game back to that menu. Clicks
 * are queued on the event dispatch thread so that modal dialogs do not block the test thread.
 */
package pl.valbedor.javatacka.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Runs each job of the game as a player would: the game runs in this JVM as
 * {@code main} starts it, the menu is clicked and keys are pressed on the
 * full-screen window, where the game's InputManager listens.
 */
public class GameJobsTest {

	/**
	 * Compared with the integer read from GameCore's gameState field by state().
	 */
	private static final int READY = 1, RUNNING = 2, PAUSE = 3, END_ROUND = 4, GAME_OVER = 5;

	private static GameCore game;
	private static GameMenu menu;

	@BeforeClass
	public static void launch() throws Exception {
		game = new GameCore();
		Method run = GameCore.class.getDeclaredMethod("run");
		run.setAccessible(true);
		Thread thread = new Thread(() -> {
			try {
				run.invoke(game);
			} catch (ReflectiveOperationException ex) {
				throw new RuntimeException(ex);
			}
		});
		// A daemon thread does not keep the JVM alive once the tests end.
		thread.setDaemon(true);
		thread.start();
		// run fills the menu field on the game thread, so the test polls it until the menu exists
		// and is on screen.
		waitFor(() -> field(game, "menu") != null && ((GameMenu) field(game, "menu")).isShowing());
		menu = field(game, "menu");
	}

	/** Every test starts at the menu with every player switched off. */
	@Before
	public void resetMenu() throws Exception {
		waitFor(() -> menu.isShowing());
		JTextField[] names = field(menu, "players");
		for (int i = 0; i < names.length; i++) {
			if (names[i].isEnabled())
				click(key(i));
			int row = i;
			// invokeAndWait runs after any click queued by invokeLater just above, since the event
			// dispatch thread runs them in order.
			SwingUtilities.invokeAndWait(() -> names[row].setText("Player" + (row + 1)));
		}
	}

	/** A test that left a game running ends it. */
	@After
	public void backToMenu() throws Exception {
		// A non-null full-screen window means a game is still on; none means the menu is already
		// up.
		if (window() != null) {
			// The first Escape takes a running or paused game to GAME_OVER; the second Escape at
			// GAME_OVER returns to the menu.
			if (state() != GAME_OVER)
				press(KeyEvent.VK_ESCAPE);
			waitFor(() -> state() == GAME_OVER);
			press(KeyEvent.VK_ESCAPE);
			waitFor(() -> menu.isShowing());
		}
	}

	@Test
	public void startOpensTheMenu() {
		assertEquals("Javatacka", menu.getTitle());
		assertTrue(menu.isShowing());
		assertNull(window());
	}

	@Test
	public void firstKeyButtonSwitchesAPlayerOnAndOff() throws Exception {
		JTextField name = ((JTextField[]) field(menu, "players"))[3];
		JButton color = ((JButton[]) field(menu, "colors"))[3];
		// keys[0] holds each row's first key button and keys[1] its second, indexed by row.
		JButton second = ((JButton[][]) field(menu, "keys"))[1][3];
		click(key(3));
		waitFor(() -> name.isEnabled());
		assertTrue(color.isEnabled() && second.isEnabled());
		click(key(3));
		waitFor(() -> !name.isEnabled());
		assertFalse(color.isEnabled() || second.isEnabled());
	}

	@Test
	public void startHandsThePlayersAndSettingsToTheGame() throws Exception {
		click(key(0));
		click(key(2));
		click(key(5));
		JTextField name = ((JTextField[]) field(menu, "players"))[2];
		SwingUtilities.invokeAndWait(() -> name.setText("Aleksandra"));
		click(((JButton[]) field(menu, "colors"))[0]);
		JDialog chooser = dialog();
		JColorChooser colorChooser = find(chooser, JColorChooser.class, null);
		SwingUtilities.invokeAndWait(() -> colorChooser.setColor(Color.ORANGE));
		// The OK button is found by the look and feel's own label, so the lookup follows its
		// language.
		click(find(chooser, JButton.class, UIManager.getString("ColorChooser.okText")));
		waitFor(() -> !chooser.isShowing());

		// No rows are passed, since rows 0, 2 and 5 were already switched on above.
		startGame(50, 15);
		GamePreferences pref = menu.getGamePreferences();
		assertEquals(3, pref.getPlayerAmount());
		assertEquals(50, pref.getSpeed());
		assertEquals(15, pref.getMaxScore());
		// Enabled rows arrive in row order: rows 0, 2 and 5 give Player1, the renamed row 2 and
		// Player6, with keys VK_1/VK_Q, VK_C/VK_V and the mouse buttons.
		assertArrayEquals(new String[] {"Player1", "Aleksandra", "Player6"}, field(pref, "playerName"));
		assertArrayEquals(new Color[] {Color.ORANGE, Color.GREEN, Color.BLUE}, field(pref, "playerColor"));
		assertArrayEquals(new int[] {KeyEvent.VK_1, KeyEvent.VK_C, MouseEvent.BUTTON1}, field(pref, "leftKeyCode"));
		assertArrayEquals(new int[] {KeyEvent.VK_Q, KeyEvent.VK_V, MouseEvent.BUTTON3}, field(pref, "rightKeyCode"));

		assertFalse(menu.isShowing());
		assertEquals(Toolkit.getDefaultToolkit().getScreenSize(), window().getSize());
		Player[] players = field(game, "players");
		assertEquals(Color.ORANGE, player(players, "Player1").getCurve().getColor());
		assertEquals("Mouse", player(players, "Player6").getKeyString());
		assertEquals(0.25, player(players, "Aleksandra").getCurve().getVelocity(), 1e-6);
	}

	@Test
	public void startRefusesTooFewPlayersAndLongNames() throws Exception {
		click(key(0));
		click(menuButton("start"));
		assertErrorDialogClosed();
		click(key(1));
		JTextField name = ((JTextField[]) field(menu, "players"))[1];
		SwingUtilities.invokeAndWait(() -> name.setText("Abcdefghijk"));
		click(menuButton("start"));
		assertErrorDialogClosed();
		// Gives any start that slipped past the error time to show before the menu is checked.
		Thread.sleep(300);
		assertFalse(menu.isDone());
		assertTrue(menu.isShowing());
		assertNull(window());
	}

	@Test
	public void quitAsksAndNoKeepsTheMenu() throws Exception {
		click(menuButton("quit"));
		JDialog dialog = dialog();
		assertEquals("Czy aby na pewno chcesz wyj\u015b\u0107?", dialog.getTitle());
		click(find(dialog, JButton.class, "Nie, \u017cartowa\u0142em"));
		waitFor(() -> !dialog.isShowing());
		assertTrue(menu.isShowing());
	}

	@Test
	public void aRoundEndsWhenOneIsLeftAndScoresTheSurvivors() throws Exception {
		// Three rows at full speed; the high limit keeps the game from ending after one round.
		startGame(100, 999, 0, 1, 2);
		press(KeyEvent.VK_SPACE);
		waitFor(() -> state() == END_ROUND);
		Thread.sleep(100);
		Player[] players = field(game, "players");
		assertEquals(2, players[0].getScoreValue());
		assertEquals(1, players[1].getScoreValue());
		assertEquals(0, players[2].getScoreValue());
		assertFalse(players[1].isAlive() || players[2].isAlive());
	}

	@Test
	public void leftAndRightKeysTurnTheCurve() throws Exception {
		startRound();
		Player player = player(field(game, "players"), "Player1");
		double direction = player.getCurve().getDirection();
		press(KeyEvent.VK_1, 300);
		assertTrue(turn(direction, player.getCurve().getDirection()) > 20);
		direction = player.getCurve().getDirection();
		press(KeyEvent.VK_Q, 300);
		assertTrue(turn(direction, player.getCurve().getDirection()) < -20);
	}

	@Test
	public void spacePausesAndResumesARound() throws Exception {
		startRound();
		press(KeyEvent.VK_SPACE);
		waitFor(() -> state() == PAUSE);
		Player player = ((Player[]) field(game, "players"))[0];
		// Taken during PAUSE; the position must stay the same over 300 ms and change again once
		// the round is RUNNING.
		double x = player.getCurve().getX(), y = player.getCurve().getY();
		Thread.sleep(300);
		assertTrue(x == player.getCurve().getX() && y == player.getCurve().getY());
		press(KeyEvent.VK_SPACE);
		waitFor(() -> state() == RUNNING);
		Thread.sleep(300);
		assertTrue(x != player.getCurve().getX() || y != player.getCurve().getY());
	}

	@Test
	public void escapeEndsTheGameAndSpaceReturnsToTheMenu() throws Exception {
		startRound();
		press(KeyEvent.VK_ESCAPE);
		waitFor(() -> state() == GAME_OVER);
		press(KeyEvent.VK_SPACE);
		waitFor(() -> menu.isShowing());
		assertNull(window());
	}

	@Test
	public void theGameEndsWhenTheLeaderReachesTheLimit() throws Exception {
		startGame(100, 10, 0, 1, 2);
		// Plays whole rounds for up to 60 s, pressing Space whenever a round is READY or has
		// ended, until the leader reaches 10.
		long end = System.currentTimeMillis() + 60000;
		while (state() != GAME_OVER && System.currentTimeMillis() < end) {
			if (state() == READY || state() == END_ROUND)
				press(KeyEvent.VK_SPACE);
			Thread.sleep(20);
		}
		assertEquals(GAME_OVER, state());
		Player[] players = field(game, "players");
		assertTrue(players[0].getScoreValue() >= 10);
		for (int i = 1; i < players.length; i++)
			assertTrue(players[i - 1].getScoreValue() >= players[i].getScoreValue());
		press(KeyEvent.VK_ESCAPE);
		waitFor(() -> menu.isShowing());
	}

	/** Switches rows on, sets the speed and the limit, presses Start and waits for a round to be ready. */
	private static void startGame(int speed, int limit, int... rows) throws Exception {
		for (int row : rows)
			click(key(row));
		JSlider slider = field(menu, "speed");
		JSpinner spinner = field(menu, "maxScore");
		SwingUtilities.invokeAndWait(() -> {
			slider.setValue(speed);
			spinner.setValue(limit);
		});
		click(menuButton("start"));
		// Start is only queued, so this waits for the full-screen window and a READY round.
		waitFor(() -> window() != null && state() == READY);
	}

	/** Starts a slow game of the first two players and its first round. */
	private static void startRound() throws Exception {
		// Speed 20 keeps the curves slow and the limit of 999 keeps the game going for the whole
		// test.
		startGame(20, 999, 0, 1);
		press(KeyEvent.VK_SPACE);
		waitFor(() -> state() == RUNNING);
	}

	private static void assertErrorDialogClosed() throws Exception {
		JDialog dialog = dialog();
		JOptionPane pane = find(dialog, JOptionPane.class, null);
		assertEquals(JOptionPane.ERROR_MESSAGE, pane.getMessageType());
		click(find(dialog, JButton.class, UIManager.getString("OptionPane.okButtonText")));
		waitFor(() -> !dialog.isShowing());
	}

	/** The signed angle in degrees from one direction to another. */
	private static double turn(double from, double to) {
		// Maps any difference into -180 to 180. Example: from 350 to 10 gives (-340 + 540) % 360 -
		// 180 = 20; from 10 to 350 gives (340 + 540) % 360 - 180 = -20.
		return ((to - from) % 360 + 540) % 360 - 180;
	}

	private static Player player(Player[] players, String name) {
		for (Player player : players)
			if (player.getName().equals(name))
				return player;
		throw new AssertionError("no player " + name);
	}

	private static JButton key(int row) {
		// The first key button of a row switches that row on and off.
		return ((JButton[][]) field(menu, "keys"))[0][row];
	}

	private static JButton menuButton(String name) {
		return field(menu, name);
	}

	private static int state() {
		return field(game, "gameState");
	}

	private static Window window() {
		// Null when no window is full screen, which the tests read as being at the menu.
		return GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().getFullScreenWindow();
	}

	/** Holds a key on the game window for about 100 ms, as the game polls it once a frame. */
	private static void press(int keyCode) throws Exception {
		press(keyCode, 100);
	}

	private static void press(int keyCode, long millis) throws Exception {
		Window window = window();
		// The event is handed straight to each listener of the window, so keyboard focus plays no
		// part.
		KeyEvent event = new KeyEvent(window, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, keyCode, KeyEvent.CHAR_UNDEFINED);
		for (KeyListener listener : window.getKeyListeners())
			listener.keyPressed(event);
		Thread.sleep(millis);
		for (KeyListener listener : window.getKeyListeners())
			listener.keyReleased(event);
	}

	/** Clicks later on the event dispatch thread, since a click may open a modal dialog. */
	private static void click(AbstractButton button) {
		// invokeLater returns at once; doClick on a button that opens a modal dialog would not
		// return until the dialog closed.
		SwingUtilities.invokeLater(button::doClick);
	}

	private static JDialog dialog() throws Exception {
		// A one-element array lets the lambda hand its result out; the last showing JDialog in
		// getWindows order wins.
		JDialog[] found = new JDialog[1];
		waitFor(() -> {
			for (Window window : Window.getWindows())
				if (window instanceof JDialog && window.isShowing())
					found[0] = (JDialog) window;
			return found[0] != null;
		});
		return found[0];
	}

	private static <T extends Component> T find(Container container, Class<T> type, String text) {
		for (Component component : container.getComponents()) {
			// With text given the match is cast to AbstractButton, so text is used only when
			// looking for buttons; null matches the first of the type.
			if (type.isInstance(component) && (text == null || text.equals(((AbstractButton) component).getText())))
				return type.cast(component);
			// Searches depth first through nested containers and returns null when nothing
			// matches.
			if (component instanceof Container) {
				T found = find((Container) component, type, text);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			// Fails with "timed out" once 20 s have passed without the condition holding; it is
			// checked every 10 ms.
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(10);
		}
	}

	@SuppressWarnings("unchecked")
	private static <T> T field(Object object, String name) {
		try {
			// getDeclaredField looks only in the object's own runtime class, not its superclasses;
			// a missing field becomes an AssertionError.
			Field field = object.getClass().getDeclaredField(name);
			field.setAccessible(true);
			return (T) field.get(object);
		} catch (ReflectiveOperationException ex) {
			throw new AssertionError(ex);
		}
	}
}
