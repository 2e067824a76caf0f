/*
 * Checks the rules beneath the game one unit at a time, with no window: how players order, how
 * virtual keys report presses, how InputManager routes keys and mouse buttons, how a curve moves
 * and leaves holes, and how a score box slides to its target. The InputManager is built on a plain
 * panel and its listener methods are called directly with made-up events.
 */
package pl.valbedor.javatacka.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;

import org.junit.Test;

import pl.valbedor.javatacka.game.sprites.Curve;
import pl.valbedor.javatacka.game.sprites.Score;
import pl.valbedor.javatacka.input.InputManager;
import pl.valbedor.javatacka.input.VirtualKey;

/**
 * The rules the jobs rest on: the order of players, the keys, the curve and
 * the sliding score box.
 */
public class RulesTest {

	private final JPanel panel = new JPanel();
	private final InputManager input = new InputManager(panel);

	@Test
	public void playersSortByScoreThenTheLivingFirst() {
		Player leader = new Player("A", Color.RED, KeyEvent.VK_1, KeyEvent.VK_Q, input);
		Player alive = new Player("B", Color.RED, KeyEvent.VK_C, KeyEvent.VK_V, input);
		Player dead = new Player("C", Color.RED, KeyEvent.VK_M, KeyEvent.VK_COMMA, input);
		leader.incrementScoreValue();
		dead.setAlive(false);
		// More score sorts first; at equal score a living player sorts before a dead one.
		assertTrue(leader.compareTo(alive) < 0 && alive.compareTo(leader) > 0);
		assertTrue(alive.compareTo(dead) < 0 && dead.compareTo(alive) > 0);
		// Two living players with equal score compare as 0 whatever their names or keys.
		assertEquals(0, alive.compareTo(new Player("D", Color.RED, KeyEvent.VK_LEFT, KeyEvent.VK_DOWN, input)));
		try {
			// compareTo takes any object; anything but a Player throws ClassCastException.
			alive.compareTo("B");
			throw new AssertionError("a String was compared");
		} catch (ClassCastException expected) {
		}
	}

	@Test
	public void virtualKeysReportHeldOrInitialPresses() {
		VirtualKey normal = new VirtualKey();
		VirtualKey once = new VirtualKey(VirtualKey.INITIAL_PRESS_ONLY);
		normal.press();
		once.press();
		// A normal key reports pressed on every read while held.
		assertTrue(normal.isPressed() && normal.isPressed());
		assertTrue(once.isPressed());
		// A second press without a release does not make an INITIAL_PRESS_ONLY key report again;
		// only a release followed by a press does.
		once.press();
		assertFalse(once.isPressed());
		once.release();
		once.press();
		assertTrue(once.isPressed());
	}

	@Test
	public void inputManagerRoutesMappedKeysAndMouseButtons() {
		VirtualKey key = new VirtualKey(), left = new VirtualKey(), right = new VirtualKey();
		input.mapToKey(key, KeyEvent.VK_C);
		input.mapToMouse(left, InputManager.MOUSE_BUTTON_1);
		input.mapToMouse(right, InputManager.MOUSE_BUTTON_3);
		// An unmapped key and the unmapped middle button reach none of the virtual keys.
		input.keyPressed(keyEvent(KeyEvent.VK_V));
		input.mousePressed(mouseEvent(MouseEvent.BUTTON2));
		assertFalse(key.isPressed() || left.isPressed() || right.isPressed());
		input.keyPressed(keyEvent(KeyEvent.VK_C));
		input.mousePressed(mouseEvent(MouseEvent.BUTTON1));
		assertTrue(key.isPressed() && left.isPressed() && !right.isPressed());
		input.mousePressed(mouseEvent(MouseEvent.BUTTON3));
		// Each release clears only its own mapping, so the right button stays held.
		input.keyReleased(keyEvent(KeyEvent.VK_C));
		input.mouseReleased(mouseEvent(MouseEvent.BUTTON1));
		assertTrue(right.isPressed() && !key.isPressed() && !left.isPressed());
	}

	@Test
	public void curveMovesAlongItsDirectionAndDrawsNothingInAHole() {
		Curve curve = new Curve(Color.WHITE);
		curve.setXY(100, 100);
		curve.setVelocity(0.1);
		// 450 degrees is stored as 90, and 90 moves along x: 0.1 px/ms × 10 ms = 1 px, so x goes
		// from 100 to 101 while oldX keeps 100.
		curve.setDirection(450);
		assertEquals(90, curve.getDirection(), 1e-9);
		curve.update(10);
		assertEquals(101, curve.getX(), 1e-9);
		assertEquals(100, curve.getY(), 1e-9);
		assertEquals(100, curve.getOldX(), 1e-9);
		curve.setDirection(0);
		// Position is reset before each 100 ms step, so each step covers the same 10 px from
		// (100,100) until the curve enters a hole.
		while (!curve.isHole()) {
			curve.setXY(100, 100);
			curve.update(100);
		}
		BufferedImage image = new BufferedImage(200, 200, BufferedImage.TYPE_BYTE_GRAY);
		Graphics2D g2 = image.createGraphics();
		curve.rawDraw(g2);
		// In a hole rawDraw leaves the black image untouched at (100,105), halfway along that
		// step; once out of the hole the white curve paints it.
		assertEquals(0, image.getRGB(100, 105) & 0xFFFFFF);
		while (curve.isHole()) {
			curve.setXY(100, 100);
			curve.update(100);
		}
		curve.rawDraw(g2);
		assertEquals(0xFFFFFF, image.getRGB(100, 105) & 0xFFFFFF);
	}

	@Test
	public void scoreSlidesToItsTargetAndStops() {
		Score score = new Score(new Player("A", Color.RED, KeyEvent.VK_1, KeyEvent.VK_Q, input));
		score.setXY(0, 0);
		score.setGotoPositionY(100);
		score.update(10);
		// One 10 ms update moves 10 px toward the target, then 100 more bring y to 100 within 1
		// px, with the vertical velocity back at 0 and x unchanged.
		assertEquals(10, score.getY(), 1e-6);
		for (int i = 0; i < 100; i++)
			score.update(10);
		assertEquals(100, score.getY(), 1);
		assertEquals(0, score.getVelocityY(), 0);
		assertEquals(0, score.getX(), 0);
	}

	private KeyEvent keyEvent(int keyCode) {
		return new KeyEvent(panel, KeyEvent.KEY_PRESSED, 0, 0, keyCode, KeyEvent.CHAR_UNDEFINED);
	}

	private MouseEvent mouseEvent(int button) {
		return new MouseEvent(panel, MouseEvent.MOUSE_PRESSED, 0, 0, 0, 0, 1, false, button);
	}
}
