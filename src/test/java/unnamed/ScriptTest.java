/*
 * Tests the script queue run by runScript and the offer list on root entry 0, along with leaving
 * the menu for the world screen. A queued command holds the keys until -7 or -6 answers it, and
 * waiting() shows which command, if any, is at the head. Script lines are handed over one at a
 * time, and if/end pairs nest.
 */
package unnamed;

import static javax.microedition.lcdui.Canvas.DOWN;
import static javax.microedition.lcdui.Canvas.FIRE;
import static javax.microedition.lcdui.Canvas.RIGHT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static unnamed.Emulator.*;

import org.junit.Test;

/** The script queue, the offer list and leaving the menu. */
public class ScriptTest {

	@Test
	public void aMessageTakesTheKeysUntilItCloses() throws Exception
	{
		newGame();
		// The text holds a literal backslash-n in the middle, not a Java newline.
		app.state.runScript(new String[]{"info", "a\\nb"}, false);
		assertEquals("info", waiting()[0]);
		assertEquals("the box over the page", 0xffffff, pixel(shot(), 16, 150));
		// The first DOWN only closes the box, and the cursor stays on entry 0 at y 72; the second
		// one moves it to entry 1 at y 112.
		press(key(DOWN));
		assertNull(waiting());
		assertEquals("the key only closed the box", 0xffffff, pixel(shot(), 20, 72));
		press(key(DOWN));
		assertEquals(0xffffff, pixel(shot(), 20, 112));
	}

	@Test
	public void ifRunsItsBlockOnlyOnItsResultAndBlocksNest() throws Exception
	{
		newGame();
		// With result 0 both ifs skip to their matching ends and only 11 is added; with result 1
		// all three run, 5 + 7 + 11 = 23.
		String[][] script = {{"if", "result=1"}, {"if", "result=1"}, {"money", "5"}, {"end"}, {"money", "7"}, {"end"}, {"money", "11"}};
		for (int result = 0; result < 2; result++)
		{
			// Gold is zeroed so that it sums only what this round's script adds.
			app.state.gold = 0;
			app.state.result = result;
			for (int i = 0; i < script.length; i++)
			{
				app.state.runScript(script[i], false);
			}
			assertNull(waiting());
			assertEquals(result == 0 ? 11 : 23, app.state.gold);
		}
	}

	@Test
	public void theOfferListRunsItsEventAndListsEachLineOnce() throws Exception
	{
		BattleScreen menu = newGame();
		press(key(FIRE));
		assertEquals(3, menu.introLines.size());
		assertEquals("50000tiền", ((String[]) menu.introLines.elementAt(0))[2]);
		// Picking an offer queues ptext, -6 accepts it and queues sendmsg, and -7 then declines
		// the send.
		press(key(DOWN), key(FIRE));
		assertEquals("ptext", waiting()[0]);
		assertEquals("43", waiting()[2]);
		press(-6);
		assertEquals("sendmsg", waiting()[0]);
		assertEquals("6", waiting()[1]);
		press(-7);
		assertEquals("SMS không được gửi  \\nkhông thể trở về!", waiting()[1]);
		// When the list opens again it still has 3 lines, so opening it twice does not add the
		// lines twice, and no gold was paid.
		press(-7, -7, key(FIRE));
		assertEquals(3, menu.introLines.size());
		assertEquals(500, app.state.gold);
	}

	@Test
	public void tooLittleGoldForASoulOffersGoldBySms() throws Exception
	{
		newGame();
		// A soul costing more than the gold held gives a short-of-gold message, followed by the
		// ptext offer "41".
		press(key(DOWN), key(DOWN), key(FIRE), key(RIGHT), key(FIRE), key(FIRE), key(FIRE));
		assertEquals("Thiếu tiền, vui lòng quay trở lại !", waiting()[1]);
		press(-7);
		assertEquals("41", waiting()[2]);
		press(-7);
		assertNull("no: nothing more", waiting());
		// FIRE repeats the purchase, -7 closes its message, and -6 accepts the offer that follows.
		press(key(FIRE), -7, -6);
		assertEquals("sendmsg", waiting()[0]);
		press(-7);
		assertEquals("SMS không được gửi  \\nkhông thể trở về!", waiting()[1]);
		press(-7);
		assertNull(waiting());
		assertEquals(500, app.state.gold);
	}

	@Test
	public void theRootsBackKeyLeavesForTheWorldAndItsSoftKeyComesBack() throws Exception
	{
		newGame();
		// -7 on the root page opens the world screen, and -6 there brings the menu back at
		// screenState 0.
		press(-7);
		assertTrue(app.screen instanceof StageScreen);
		press(-6);
		assertSame(app.menu, app.screen);
		assertEquals(0, app.menu.screenState);
	}
}
