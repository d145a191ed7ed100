package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

import Engine.Midlet;

/**
 * The game canvas. Its loop polls an open pay panel, runs the script queue one command at a time
 * and repaints, about 12 times a second. Keys go to the pay panel, else to an open message or
 * question box, else to the open screen.
 */
public final class GameApp extends Canvas implements Runnable {

	public final GameState state = new GameState();
	public final Settings settings = new Settings();
	public final Sound sound = new Sound();
	GameCanvas screen;
	final BattleScreen menu = new BattleScreen();
	private final PaySmsPanel payPanel;
	private boolean payOpen;
	private TextPanel box;
	private boolean question;
	private int boxFrames;
	private boolean busy;
	private volatile boolean running;

	public GameApp(MIDlet midlet)
	{
		settings.load();
		UiDraw.volumeLevel = settings.level;
		sound.setVolume(settings.level * 10);
		// setEnabled takes "muted", so the sound flag is inverted here. Volume is level * 10, so
		// level 5 gives 50.
		sound.setEnabled(!settings.soundOn);
		payPanel = new PaySmsPanel(System.getProperty("wireless.messaging.sms.smsc"), 8, midlet, Font.getDefaultFont());
		state.newGame();
		openScreen(menu);
	}

	public void start()
	{
		running = true;
		new Thread(this).start();
	}

	public void stop()
	{
		running = false;
	}

	public void run()
	{
		while (running)
		{
			step();
			repaint();
			serviceRepaints();
			try
			{
				// 83 ms is about 12 frames a second. The time spent in step and paint slows it
				// further.
				Thread.sleep(83);
			} catch (InterruptedException e)
			{
			}
		}
	}

	/** One frame: an open pay panel, painted since it opened, then the script queue. */
	synchronized void step()
	{
		// Reply "2" sets result 1 and "3" sets result 0. Any other reply keeps the panel open.
		if (payOpen)
		{
			String reply = payPanel.getReplies()[0];
			if ("2".equals(reply) || "3".equals(reply))
			{
				state.result = "2".equals(reply) ? 1 : 0;
				payOpen = false;
				// The sendmsg command stayed at the head of the queue while the panel was open; it
				// goes only now.
				state.pending.removeElementAt(0);
			}
		}
		// A box from info with a frame count closes by itself; 0 waits for a key. Example: 24
		// frames is about 2 seconds.
		if (box != null && boxFrames > 0 && --boxFrames == 0)
		{
			closeBox();
		}
		runScripts();
	}

	private void runScripts()
	{
		// Commands that do not wait all run in the same frame, until one waits or the queue is
		// empty.
		while (box == null && !payOpen && state.pending.count() > 0)
		{
			String[] cmd = (String[]) state.pending.elementAt(0);
			String op = cmd[0];
			// info, ptext and sendmsg wait, and stay queued until their box or panel closes
			if (op.equals("info"))
			{
				openBox(cmd[1], false);
				boxFrames = cmd.length > 2 ? Integer.parseInt(cmd[2]) : 0;
				return;
			}
			if (op.equals("ptext"))
			{
				openBox(state.text(Integer.parseInt(cmd[2])), true);
				return;
			}
			if (op.equals("sendmsg"))
			{
				payPanel.start(Integer.parseInt(cmd[1]), Integer.parseInt(cmd[2]), Midlet.readProperty("MIDlet-Name"), !cmd[3].equals("0"), false);
				payOpen = true;
				return;
			}
			// The command is removed before it runs, so commands that trigger puts at the head
			// come next.
			state.pending.removeElementAt(0);
			// This compares the text "result=N". On a mismatch it skips nested ifs by depth, and a
			// missing end skips the rest of the queue. An end reached normally does nothing.
			if (op.equals("if") && !cmd[1].equals("result=" + state.result))
			{
				// skips to the matching end
				for (int depth = 1; depth > 0 && state.pending.count() > 0; )
				{
					String skipped = ((String[]) state.pending.elementAt(0))[0];
					depth += skipped.equals("if") ? 1 : skipped.equals("end") ? -1 : 0;
					state.pending.removeElementAt(0);
				}
			}
			else if (op.equals("money"))
			{
				state.gold += Integer.parseInt(cmd[1]);
			}
			else if (op.equals("stage"))
			{
				openScreen(new StageScreen(Integer.parseInt(cmd[1]), Integer.parseInt(cmd[2])));
			}
			else if (op.equals("trigger"))
			{
				Vector cmds = state.event(Integer.parseInt(cmd[1]));
				// Inserting back to front at the head runs the event's commands in order, ahead of
				// those already queued.
				for (int i = cmds.size() - 1; i >= 0; i--)
				{
					state.runScript((String[]) cmds.elementAt(i), true);
				}
			}
			else if (op.equals("load"))
			{
				state.load(Integer.parseInt(cmd[1]));
			}
		}
	}

	/** A box over the screen; a two-character \n in the text breaks the line. */
	private void openBox(String text, boolean yesNo)
	{
		StringBuffer lines = new StringBuffer();
		int from = 0;
		int at;
		// The marker is a literal backslash followed by n, not a newline character.
		while ((at = text.indexOf("\\n", from)) >= 0)
		{
			lines.append(text.substring(from, at)).append('\n');
			from = at + 2;
		}
		lines.append(text.substring(from));
		box = new TextPanel();
		// The text area sits inside the frame drawn in paint, centred.
		box.setText(lines.toString(), 24, 104, 192, 92, 3);
		question = yesNo;
	}

	private void closeBox()
	{
		box = null;
		// The head of the queue is the info or ptext command that opened the box.
		state.pending.removeElementAt(0);
	}

	/** Closes the open screen and opens s. */
	void openScreen(GameCanvas s)
	{
		if (screen != null)
		{
			// The old screen is released before the new one loads, so the two never hold assets at
			// once.
			screen.releaseAssets();
		}
		screen = s;
		s.canvas = this;
		s.loadAssets();
	}

	/** Leaves the menu for the title. */
	public void exitToTitle()
	{
		openScreen(new StageScreen(-1, 0));
	}

	/** While set, keys are ignored. */
	public void setBusy(boolean busy)
	{
		this.busy = busy;
	}

	protected synchronized void paint(Graphics g)
	{
		screen.startAnims();
		screen.drawScreen(g);
		// The clip is reset because a screen may leave a smaller clip.
		g.setClip(0, 0, getWidth(), getHeight());
		if (payOpen)
		{
			payPanel.paint(g);
		}
		else if (box != null)
		{
			g.setColor(0x000000);
			g.fillRect(16, 96, 208, 128);
			g.setColor(0xffffff);
			g.drawRect(16, 96, 207, 127);
			box.paint(g);
			g.setClip(0, 0, getWidth(), getHeight());
			if (question)
			{
				// Left soft key -6 means yes (result 1); right soft key -7 means no (result 0).
				g.drawString("Có", 20, 222, Graphics.BOTTOM | Graphics.LEFT);
				g.drawString("Không", 220, 222, Graphics.BOTTOM | Graphics.RIGHT);
			}
		}
	}

	protected synchronized void keyPressed(int code)
	{
		if (busy)
		{
			return;
		}
		int key = screen.keyToAction(code);
		if (payOpen)
		{
			payPanel.handleKey(key);
		}
		else if (box != null && !question)
		{
			// A message box closes on any key. A question box waits for a soft key.
			closeBox();
		}
		else if (box != null && (key == -6 || key == -7))
		{
			state.result = key == -6 ? 1 : 0;
			closeBox();
		}
		else if (box == null)
		{
			// The screen gets the raw key code, not the action.
			screen.onKey(code);
		}
	}

	protected synchronized void keyReleased(int code)
	{
		// Releases always reach the screen, even while busy or while a box or the pay panel is
		// open.
		screen.onKeyUp(code);
	}
}
