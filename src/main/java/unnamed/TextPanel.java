/*
 * Wraps text into lines that fit a rectangle using SmsVerifier.font, then paints the visible lines
 * starting from index top. setText must run before paint, and SmsVerifier.font must already be
 * set. scroll only moves top.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/** Text wrapped to a rectangle with SmsVerifier.font; scrolls by lines. */
final class TextPanel {

	private final Vector lines = new Vector();
	private int x;
	private int y;
	private int w;
	private int h;
	private int anchor;
	private int top;

	TextPanel()
	{
	}

	/** top: the first line shown. */
	TextPanel(byte top)
	{
		this.top = top;
	}

	/** Wraps text to width w at '\n' and between words; anchor 20 is TOP|LEFT, 3 centred. */
	void setText(String text, int x, int y, int w, int h, int anchor)
	{
		this.x = x;
		this.y = y;
		this.w = w;
		this.h = h;
		this.anchor = anchor;
		lines.removeAllElements();
		int start = 0;
		// The <= test keeps a trailing newline or an empty text as one empty line; for example,
		// "a\n" gives "a" and "".
		while (start <= text.length())
		{
			int end = text.indexOf('\n', start);
			if (end < 0)
			{
				end = text.length();
			}
			String line = text.substring(start, end);
			while (SmsVerifier.font.stringWidth(line) > w)
			{
				int cut = line.length() - 1;
				// Finds the longest prefix that fits, keeping at least one character, then cuts at
				// the last space before it so the space itself is dropped.
				while (cut > 1 && SmsVerifier.font.substringWidth(line, 0, cut) > w)
				{
					cut--;
				}
				int space = line.lastIndexOf(' ', cut);
				if (space > 0)
				{
					cut = space;
				}
				lines.addElement(line.substring(0, cut));
				line = line.substring(space > 0 ? cut + 1 : cut);
			}
			lines.addElement(line);
			start = end + 1;
		}
	}

	void paint(Graphics g)
	{
		int lineH = SmsVerifier.font.getHeight();
		// With h 92 and lineH 16, at most 5 lines fit.
		int shown = Math.min(lines.size() - top, h / lineH);
		// Centring adds half the unused height; 3 lines of 16 in 92 start at y + 22.
		int lineY = anchor == 3 ? y + (h - shown * lineH) / 2 : y;
		g.setClip(x, y, w, h);
		for (int i = 0; i < shown; i++)
		{
			String line = (String) lines.elementAt(top + i);
			if (anchor == 3)
			{
				g.drawString(line, x + w / 2, lineY, Graphics.TOP | Graphics.HCENTER);
			}
			else
			{
				g.drawString(line, x, lineY, Graphics.TOP | Graphics.LEFT);
			}
			lineY += lineH;
		}
		g.setClip(0, 0, SmsVerifier.screenWidth, SmsVerifier.screenHeight);
	}

	/** One line up or down, within the text. */
	void scroll(boolean up)
	{
		if (up && top > 0)
		{
			top--;
		}
		else if (!up && top < lines.size() - 1)
		{
			top++;
		}
	}
}
