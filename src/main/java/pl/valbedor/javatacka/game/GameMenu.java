/*
 * Builds the settings window: six player rows, each with a name field, a colour button and two key
 * buttons, plus a speed slider, a score-limit spinner, and Start and quit buttons. The first key
 * button of a row toggles that row active; a row counts as active when its name field is enabled.
 * Start validates the active rows, packs them into a GamePreferences and sets the done flag that
 * GameCore polls; GameCore clears the flag before showing the window again.
 */
package pl.valbedor.javatacka.game;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

/**
 * Extends {@code javax.swing.JFrame}, display menu for
 * selecting players, setting preferences and input keys
 */
public class GameMenu extends JFrame {

	
	/**
	 * Row count; getLeftKeyCode and getRightKeyCode return real codes only for rows 0 to 5.
	 */
	private static final int MAX_PLAYERS = 6;
	/**
	 * Set only by the Start listener after validation; pref is non-null once it is true.
	 */
	private boolean done = false;
	private GamePreferences pref = null;
	
	private JPanel panel = new JPanel();
	private JTextField[] players;
	private JButton[] colors;
	private JButton[][] keys;
	private JButton start;
	private JButton quit;
	private JSlider speed;
	private JSpinner maxScore;
	
	/**
	 * Creates instance of {@code GameMenu}
	 */
	public GameMenu() {
		super("Javatacka");
		
		panel.setLayout(new FlowLayout(FlowLayout.CENTER, 10, 10));
		panel.setPreferredSize(new Dimension(445, 475));
		getContentPane().add(panel);
		players = new JTextField[MAX_PLAYERS];
		colors = new JButton[MAX_PLAYERS];
		keys = new JButton[2][MAX_PLAYERS];
		ActionListener colorActionListener = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Object source = e.getSource();
				// Finds the row whose colour button fired, then opens a chooser seeded with its
				// current colour; cancelling returns null and keeps the colour.
				for (int i = 0; i < MAX_PLAYERS; i++) {
					if (source == colors[i]) {
						Color color = JColorChooser.showDialog(null, "Wybierz kolor", colors[i].getBackground());
						if (color != null)
							colors[i].setBackground(color);
						break;
					}
						
				}
			}
		};
		JLabel label = new JLabel("Naci\u015bnij odpowiedni przycisk, aby aktywowa\u0107 gracza :");
		label.setPreferredSize(new Dimension(420, 30));
		panel.add(label);
		// Each pass adds one row's four components in order, and FlowLayout wraps them at the
		// panel's preferred width.
		for (int i = 0; i < MAX_PLAYERS; i++) {
			players[i] = new JTextField("Player" + (i + 1), 15);
			colors[i] = new JButton("");
			switch (i) {
				case 0:
					keys[0][i] = new JButton("1");
					keys[1][i] = new JButton("Q");
					break;
				case 1:
					keys[0][i] = new JButton("LCtrl");
					keys[1][i] = new JButton("LWin");
					break;
				case 2:
					keys[0][i] = new JButton("C");
					keys[1][i] = new JButton("V");
					break;
				case 3:
					keys[0][i] = new JButton("M");
					keys[1][i] = new JButton(",");
					break;
				case 4:
					keys[0][i] = new JButton("Left");
					keys[1][i] = new JButton("Down");
					break;
				case 5:
					keys[0][i] = new JButton("LPM");
					keys[1][i] = new JButton("PPM");
					break;
				default:
					keys[0][i] = new JButton("???");
					keys[1][i] = new JButton("???");
					break;
			}
			colors[i].setPreferredSize(new Dimension(25, 25));
			keys[0][i].setPreferredSize(new Dimension(100, 25));
			keys[1][i].setPreferredSize(new Dimension(100, 25));
			colors[i].addActionListener(colorActionListener);
			// Toggles the row: the name field, colour and second key are enabled or disabled
			// together, and the first key itself stays clickable.
			keys[0][i].addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					Object source = e.getSource();
					for (int i = 0; i < MAX_PLAYERS; i++) {
						if (source == keys[0][i]) {
							if (players[i].isEnabled()) {
								players[i].setEnabled(false);
								colors[i].setEnabled(false);
								keys[1][i].setEnabled(false);
							}
							else {
								players[i].setEnabled(true);
								colors[i].setEnabled(true);
								keys[1][i].setEnabled(true);
							}
						}
					}
				}
			});
			Color color;
			switch (i) {
				case 0:
					color = Color.CYAN;
					break;
				case 1:
					color = Color.YELLOW;
					break;
				case 2:
					color = Color.GREEN;
					break;
				case 3:
					color = Color.RED;
					break;
				case 4:
					color = Color.MAGENTA;
					break;
				case 5:
					color = Color.BLUE;
					break;
				default:
					color = Color.GRAY;
					break;
			}
			colors[i].setBackground(color);
			// Every row starts inactive until its first key button is pressed.
			players[i].setEnabled(false);
			colors[i].setEnabled(false);
			keys[1][i].setEnabled(false);
			panel.add(players[i]);
			panel.add(colors[i]);
			panel.add(keys[0][i]);
			panel.add(keys[1][i]);
		}
		label = new JLabel("Ustal szybko\u015b\u0107 :");
		label.setPreferredSize(new Dimension(110, 20));
		panel.add(Box.createHorizontalStrut(130));
		panel.add(label);
		panel.add(Box.createHorizontalStrut(130));
		// Speed ranges from 20 to 100 with a default of 30 and snaps to whole ticks.
		speed = new JSlider(20, 100, 30);
		speed.setPreferredSize(new Dimension(425, 50));
		speed.setPaintTicks(true);
		speed.setPaintLabels(true);
		speed.setMajorTickSpacing(10);
		speed.setMinorTickSpacing(1);
		speed.setSnapToTicks(true);
		panel.add(speed);
		label = new JLabel("Ustaw limit punkt\u00f3w :");
		label.setPreferredSize(new Dimension(140, 20));
		panel.add(Box.createHorizontalStrut(100));
		panel.add(label);
		panel.add(Box.createHorizontalStrut(100));
		// Score limit defaults to 40, with a range of 10 to 999.
		maxScore = new JSpinner(new SpinnerNumberModel(40, 10, 999, 1));
		maxScore.setPreferredSize(new Dimension(50, 25));
		panel.add(Box.createHorizontalStrut(150));
		panel.add(maxScore);
		panel.add(Box.createHorizontalStrut(150));
		panel.add(Box.createRigidArea(new Dimension(400, 5)));
		start = new JButton("Start!");
		start.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				int playersAmount = 0;
				try {
					for (int i = 0; i < MAX_PLAYERS; i++) {
						if (players[i].isEnabled()) {
							// A name over 10 characters throws so the catch below can show its
							// error dialog; no preferences are built in that case.
							if (players[i].getText().length() > 10)
								throw new IndexOutOfBoundsException();
							playersAmount++;
						}
					}
					if (playersAmount < 2) {
						JOptionPane.showMessageDialog(panel, "Aby rozpocz\u0105\u0107 gr\u0119 musisz uaktywni\u0107 co najmniej dw\u00f3ch graczy!", "B\u0142\u0105d", JOptionPane.ERROR_MESSAGE);
						return;
					}
					// The cast holds because a SpinnerNumberModel built from ints yields Integer
					// values.
					pref = new GamePreferences(playersAmount, speed.getValue(), (Integer)maxScore.getValue());
					int counter = 0;
					// Active rows are packed into consecutive indices, but keys come from the row
					// number: if only rows 1 and 4 are active, they become players 0 and 1 with
					// Ctrl/Windows and Left/Down.
					for (int i = 0; i < MAX_PLAYERS; i++)
						if (counter < playersAmount)
							if (players[i].isEnabled()) {
								pref.setPlayer(counter, players[i].getText(), colors[i].getBackground(), getLeftKeyCode(i), getRightKeyCode(i));
								counter++;
							}
					done = true;
				} catch (IndexOutOfBoundsException ex) {
					JOptionPane.showMessageDialog(panel, "Nazwa gracza mo\u017ce mie\u0107 maksymalnie 10 znak\u00f3w", "B\u0142\u0105d", JOptionPane.ERROR_MESSAGE);
				}
			}
		});
		panel.add(start);
		quit = new JButton("Wyj\u015bcie");
		quit.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Object[] options = {"Tak, naprawd\u0119", "Nie, \u017cartowa\u0142em"};
				int n = JOptionPane.showOptionDialog(panel, "Chcesz \u017cebym uwierzy\u0142, \u017ce naprawd\u0119 chcesz opu\u015bci\u0107 gr\u0119?", "Czy aby na pewno chcesz wyj\u015b\u0107?", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, options[1]);
				// YES_OPTION is the index of the first custom option, so only that choice exits;
				// the second is the default.
				if (n == JOptionPane.YES_OPTION)
					System.exit(0);
			}
		});
		panel.add(quit);
		
		pack();
		setResizable(false);
		// Closing the window exits the program, since there is no other way back into the game.
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		setLocationRelativeTo(null);
		start.requestFocusInWindow();
	}
	
	public boolean isDone() {
		return done;
	}
	
	public void setDone(boolean done) {
		this.done = done;
	}
	
	public GamePreferences getGamePreferences() {
		return pref;
	}
	
	/**
	 * Fixed per-row codes that match the labels given to the key buttons in the constructor.
	 */
	private static int getLeftKeyCode(int player) {
		switch (player) {
		case 0:
			return KeyEvent.VK_1;
		case 1:
			return KeyEvent.VK_CONTROL;
		case 2:
			return KeyEvent.VK_C;
		case 3:
			return KeyEvent.VK_M;
		case 4:
			return KeyEvent.VK_LEFT;
		case 5:
			// Row 5 returns mouse button numbers rather than key codes, passed on to Player in the
			// same int field.
			return MouseEvent.BUTTON1;
		default:
			return -1;
		}
	}
	
	private static int getRightKeyCode(int player) {
		switch (player) {
		case 0:
			return KeyEvent.VK_Q;
		case 1:
			return KeyEvent.VK_WINDOWS;
		case 2:
			return KeyEvent.VK_V;
		case 3:
			return KeyEvent.VK_COMMA;
		case 4:
			return KeyEvent.VK_DOWN;
		case 5:
			return MouseEvent.BUTTON3;
		default:
			return -1;
		}
	}
	
}
