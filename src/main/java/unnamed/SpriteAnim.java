package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An animation read from a .sp2 file (see the README): states hold frames, a frame holds image
 * parts to draw, numbered points and numbered clip rectangles, all relative to the draw position.
 * The image, imagePath + ".png", is loaded when load is set.
 */
final class SpriteAnim {

	// [state][frame][0 parts (sx, sy, w, h, x, y), 1 points (x, y), 2 clips (x, y, w, h)][values]
	private int[][][][] states;
	private Image image;
	private int state;
	private int frame;
	private boolean started;

	SpriteAnim(String dataPath, String imagePath, boolean load)
	{
		String[][] rows = Tables.parse(Tables.read(dataPath), ' ');
		Vector stateList = new Vector();
		Vector frames = null;
		int[][] current = null;
		for (int i = 0; i < rows.length; i++)
		{
			String[] row = rows[i];
			// Tag s starts a state and f a frame in it, i adds a part, p a point, and any other
			// tag a clip. A frame before any state, or a part before any frame, fails.
			char tag = row[0].charAt(0);
			if (tag == 's')
			{
				frames = new Vector();
				stateList.addElement(frames);
			}
			else if (tag == 'f')
			{
				current = new int[][]{new int[0], new int[0], new int[0]};
				frames.addElement(current);
			}
			else if (tag == 'i')
			{
				current[0] = append(current[0], row, 1, 6, current[0].length);
			}
			else
			{
				int kind = tag == 'p' ? 1 : 2;
				int size = kind == 1 ? 2 : 4;
				// Points and clips carry their number in row[1] and land at number * size, with
				// gaps left 0. Example: "p 2 5 7" puts 5 and 7 at indexes 4 and 5.
				current[kind] = append(current[kind], row, 2, size, Integer.parseInt(row[1]) * size);
			}
		}
		states = new int[stateList.size()][][][];
		for (int s = 0; s < states.length; s++)
		{
			frames = (Vector) stateList.elementAt(s);
			states[s] = new int[frames.size()][][];
			frames.copyInto(states[s]);
		}
		try
		{
			if (load)
			{
				// A missing image leaves image null without notice.
				image = Image.createImage(imagePath + ".png");
			}
		} catch (Exception e)
		{
		}
	}

	/** values grown to hold count numbers of row (from index first) at index at. */
	private static int[] append(int[] values, String[] row, int first, int count, int at)
	{
		// The array only grows, and a repeated number overwrites the earlier values.
		int[] grown = new int[Math.max(values.length, at + count)];
		System.arraycopy(values, 0, grown, 0, values.length);
		for (int i = 0; i < count; i++)
		{
			grown[at + i] = Integer.parseInt(row[first + i]);
		}
		return grown;
	}

	void setState(int s)
	{
		state = s;
		// Restarting at frame 0 keeps a shorter state from being read past its end.
		frame = 0;
	}

	int getState()
	{
		return state;
	}

	/** The current frame of the state. */
	int frame()
	{
		return frame;
	}

	/**
	 * These read frame f of the current state, not the current frame.
	 */
	int pointX(int f, int i)
	{
		return states[state][f][1][i * 2];
	}

	int pointY(int f, int i)
	{
		return states[state][f][1][i * 2 + 1];
	}

	int clipX(int f, int i)
	{
		return states[state][f][2][i * 4];
	}

	int clipY(int f, int i)
	{
		return states[state][f][2][i * 4 + 1];
	}

	int clipW(int f, int i)
	{
		return states[state][f][2][i * 4 + 2];
	}

	int clipH(int f, int i)
	{
		return states[state][f][2][i * 4 + 3];
	}

	/** Draws the current frame at (x, y) and, when started, steps to the next. */
	void draw(Graphics g, int x, int y)
	{
		int[] parts = states[state][frame][0];
		for (int i = 0; i < parts.length; i += 6)
		{
			// as the offer list's icons: clip to the part, the image shifted, the clip back
			g.setClip(x + parts[i + 4], y + parts[i + 5], parts[i + 2], parts[i + 3]);
			g.drawImage(image, x + parts[i + 4] - parts[i], y + parts[i + 5] - parts[i + 1], Graphics.TOP | Graphics.LEFT);
			// The clip goes back to a fixed 240 x 320, not the canvas size.
			g.setClip(0, 0, 240, 320);
		}
		if (started)
		{
			// One frame a draw, wrapping to 0 after the last.
			frame = (frame + 1) % states[state].length;
		}
	}

	void start()
	{
		started = true;
	}

	void release()
	{
		// After release, drawing or reading points fails.
		image = null;
		states = null;
	}
}
