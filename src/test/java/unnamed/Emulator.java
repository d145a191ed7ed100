package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the MIDlet in MicroEmulator (headless, record stores in memory) as the start command
 * does, once for all tests. Its loop is stopped so that a test steps the frames itself.
 */
final class Emulator {

	static GameApp app;

	/** A new game on a new menu, with the queue, boxes and the pay panel closed. */
	static BattleScreen newGame() throws Exception
	{
		if (app == null)
		{
			// The MIDlet starts only on the first call; later tests reuse the same app.
			Headless.main(new String[]{"--resizableDevice", "240", "320", "--appclassloader", "system", "Engine.Midlet", "--propertiesjad", "unnamed.jad"});
			// Waits up to 100 x 50 ms, about 5 seconds, for the app to become the current
			// displayable.
			for (int i = 0; i < 100 && app == null; i++)
			{
				Thread.sleep(50);
				app = (GameApp) Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
			}
			// The loop is stopped so that only frame() steps the game; the pause lets a frame
			// already running end first.
			app.stop();
			Thread.sleep(300);
		}
		// Each -7 closes one waiting command, so a queue left by an earlier test does not carry
		// into this one.
		for (int i = 0; i < 50 && app.state.pending.count() > 0; i++)
		{
			press(-7);
		}
		app.state.newGame();
		BattleScreen menu = new BattleScreen();
		app.openScreen(menu);
		return menu;
	}

	/** Each key, then one frame. */
	static void press(int... codes)
	{
		for (int code : codes)
		{
			app.keyPressed(code);
			frame();
		}
	}

	/** A frame of the loop: a step and a paint. */
	static void frame()
	{
		app.step();
		// Every frame also paints, so painting is exercised after each key.
		shot();
	}

	/** The key code of a game action. */
	static int key(int action)
	{
		return app.getKeyCode(action);
	}

	/** The command the queue waits on, or null. */
	static String[] waiting()
	{
		frame();
		return app.state.pending.count() > 0 ? (String[]) app.state.pending.elementAt(0) : null;
	}

	static Image shot()
	{
		Image image = Image.createImage(240, 320);
		app.paint(image.getGraphics());
		return image;
	}

	static int pixel(Image image, int x, int y)
	{
		int[] rgb = new int[1];
		image.getRGB(rgb, 0, 1, x, y, 1, 1);
		// Alpha is dropped so that results compare with plain 0xRRGGBB values.
		return rgb[0] & 0xffffff;
	}
}
