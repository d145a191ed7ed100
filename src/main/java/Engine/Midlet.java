package Engine;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameApp;

/**
 * The start: creates the game canvas once, full screen, and runs its loop while the MIDlet is
 * active.
 */
public final class Midlet extends MIDlet {

	private static Midlet instance;
	private GameApp app;

	public Midlet()
	{
		// readProperty reads through this field, so it works only after the MIDlet has been
		// constructed.
		instance = this;
	}

	/** The app property (the JAD line) named key, or null. */
	public static String readProperty(String key)
	{
		return instance.getAppProperty(key);
	}

	protected void startApp()
	{
		// startApp runs again on every resume. Only the first call creates and starts the canvas.
		if (app == null)
		{
			app = new GameApp(this);
			app.setFullScreenMode(true);
			Display.getDisplay(this).setCurrent(app);
			app.start();
		}
		app.state.paused = false;
	}

	protected void pauseApp()
	{
		app.state.paused = true;
	}

	protected void destroyApp(boolean unconditional)
	{
		// This only clears the loop flag, so the loop ends after the frame it is running.
		app.stop();
	}
}
