/*
 * Stand-in for the game's world map and title screen, which are not part of this project. It
 * names the stage (stage < 0: the title); a soft key opens the menu again, and on the title it
 * first starts a new game.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

final class StageScreen extends GameCanvas {

	private final int stage;
	private final int entry;

	StageScreen(int stage, int entry)
	{
		this.stage = stage;
		this.entry = entry;
	}

	public void loadAssets()
	{
	}

	public void releaseAssets()
	{
	}

	public void startAnims()
	{
	}

	public void drawScreen(Graphics g)
	{
		g.setColor(0x000000);
		g.fillRect(0, 0, 240, 320);
		g.setColor(0xffffff);
		g.drawString(stage < 0 ? "title: new game" : "stage " + stage + " (entry " + entry + ")", 120, 150, Graphics.TOP | Graphics.HCENTER);
		g.drawString(stage < 0 ? "Bắt đầu" : "Menu", 3, 317, Graphics.BOTTOM | Graphics.LEFT);
	}

	public void onKey(int code)
	{
		int key = keyToAction(code);
		if (canvas.state.pending.count() == 0 && (key == -6 || key == -7))
		{
			if (stage < 0)
			{
				canvas.state.newGame();
			}
			canvas.openScreen(canvas.menu);
		}
	}

	public void onKeyUp(int code)
	{
	}
}
