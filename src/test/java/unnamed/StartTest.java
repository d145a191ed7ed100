/*
 * Checks the root page of a new game by its pixels: portraits, soul markers, gold and a cursor
 * whose five entries sit 40 pixels apart from y 72 and wrap at both ends.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static unnamed.Emulator.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.Test;

public class StartTest {

	@Test
	public void opensOnTheRootPageWithTheCursorWrapping() throws Exception
	{
		newGame();
		Image root = shot();
		assertEquals("party portrait 1", 0xe65a28, pixel(root, 180, 70));
		assertEquals("marker of a soul 0-4", 0x28c83c, pixel(root, 210, 64));
		assertEquals("marker of a soul 5-9", 0xdc2828, pixel(root, 210, 124));
		assertEquals("gold", 0xebebeb, pixel(root, 9, 9));
		assertEquals("cursor on entry 0", 0xffffff, pixel(root, 20, 72));
		press(key(Canvas.UP));
		// From entry 0, UP wraps around to entry 4: 72 + 4 * 40 = 232.
		assertEquals("UP wraps to entry 4", 0xffffff, pixel(shot(), 20, 232));
		press(key(Canvas.DOWN), key(Canvas.DOWN));
		assertEquals("DOWN wraps to entry 1", 0xffffff, pixel(shot(), 20, 112));
	}
}
