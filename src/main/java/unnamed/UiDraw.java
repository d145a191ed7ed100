package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** Drawing of numbers and bars from digit strips, the sound page, and the sound setting. */
final class UiDraw {

	/** Bag slots of a character. */
	static final int slotCount = 5;
	/** The sound level 0-9 shown on the sound page. */
	static int volumeLevel;
	/** The level held before the sound page opened. */
	static int savedVolumeLevel;

	/** Digit d is cell d of the strip; with RIGHT in the anchor the number ends at x. */
	static void drawNumber(Graphics g, Image img, int value, int x, int y, int cellW, int cellH, int anchor)
	{
		// A negative value is not handled here: only a '-' sign would reach drawCells, which maps
		// digits and '/' to cells.
		String digits = String.valueOf(value);
		if ((anchor & Graphics.RIGHT) != 0)
		{
			// With RIGHT the start moves left by the whole width: three digits of width 8 start 24
			// pixels left of x.
			x -= digits.length() * cellW;
		}
		drawCells(g, img, digits, x, y, cellW, cellH);
	}

	/** "cur/max", the slash being cell 10 of the strip. */
	static void drawBar(Graphics g, Image img, int cur, int max, int x, int y, int cellW, int cellH)
	{
		drawCells(g, img, cur + "/" + max, x, y, cellW, cellH);
	}

	private static void drawCells(Graphics g, Image img, String text, int x, int y, int cellW, int cellH)
	{
		for (int i = 0; i < text.length(); i++)
		{
			// '/' is cell 10, right after the ten digit cells 0-9.
			int cell = text.charAt(i) == '/' ? 10 : text.charAt(i) - '0';
			g.setClip(x + i * cellW, y, cellW, cellH);
			// The clip shows one slot, and the strip is shifted so that cell lands in it: digit 7
			// with width 8 in slot 0 draws the strip at x - 56.
			g.drawImage(img, x + i * cellW - cell * cellW, y, Graphics.TOP | Graphics.LEFT);
			// The clip goes back to the full 240x320 screen after each cell, so whatever is drawn
			// next is not cut to this cell.
			g.setClip(0, 0, 240, 320);
		}
	}

	/** The sound page: the level volumeLevel as the filled ones of 9 cells. */
	static void drawVolumePage(Graphics g, int x, int y)
	{
		g.setColor(0xffffff);
		for (int i = 0; i < 9; i++)
		{
			if (i < volumeLevel)
			{
				g.fillRect(x + 30 + i * 20, y + 150, 16, 20);
			}
			else
			{
				// drawRect covers width + 1 pixels, so the 15x19 outline fills the same 16x20 box
				// as a filled cell.
				g.drawRect(x + 30 + i * 20, y + 150, 15, 19);
			}
		}
	}

	/** Keeps the sound setting (on is 0 or 1, and the level) in settings; stores it when save is set. */
	static void keepSoundSetting(boolean save, GameApp canvas, int on)
	{
		// Any value other than 0 counts as on.
		canvas.settings.soundOn = on != 0;
		canvas.settings.level = volumeLevel;
		if (save)
		{
			canvas.settings.store();
		}
	}
}
