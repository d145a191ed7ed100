package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Base of a screen shown on the game canvas. The canvas is set when the screen is opened, before
 * loadAssets.
 */
public abstract class GameCanvas {

	public GameApp canvas;

	public abstract void loadAssets();

	public abstract void releaseAssets();

	public abstract void drawScreen(Graphics graphics);

	public abstract void startAnims();

	public abstract void onKey(int code);

	public abstract void onKeyUp(int code);

	/** The soft keys -6 and -7 come back as they are, any other code as its game action. */
	public int keyToAction(int code)
	{
		// Soft keys keep their codes so callers can tell them from game actions.
		if (code == -6 || code == -7)
		{
			return code;
		}
		return canvas.getGameAction(code);
	}
}
