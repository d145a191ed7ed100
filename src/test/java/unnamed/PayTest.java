/*
 * Checks the SMS pay flow. A sendmsg command put in through runScript draws the pay panel over the
 * page, -6 tries the send, and -7 ends the payment. The tests then read the per-slot count kept in
 * record store "_paysmscount" and the trace records that SmsVerifier keeps. Two of the tests go
 * through the flow twice and check that the second pass looks the same as the first.
 */
package unnamed;

import static javax.microedition.lcdui.Canvas.DOWN;
import static javax.microedition.lcdui.Canvas.FIRE;
import static javax.microedition.lcdui.Canvas.UP;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static unnamed.Emulator.*;

import java.util.Arrays;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** sendmsg opens the SMS pay panel, whose send fails here, and it ends unpaid. */
public class PayTest {

	/** Whether the left soft key label (red while sending is offered) is drawn. */
	private static boolean sendOffered(Image image)
	{
		// Only the area of the left soft key, x 2 to 59 at the bottom 30 rows, is scanned for pure
		// red.
		for (int y = 290; y < 320; y++)
		{
			for (int x = 2; x < 60; x++)
			{
				if (pixel(image, x, y) == 0xff0000)
				{
					return true;
				}
			}
		}
		return false;
	}

	private static byte sentCount(int slot) throws Exception
	{
		// With createIfNecessary false, RecordStore throws if the store does not exist yet, and
		// record 1 holds one count byte per slot.
		RecordStore rs = RecordStore.openRecordStore("_paysmscount", false);
		byte count = rs.getRecord(1)[slot];
		rs.closeRecordStore();
		return count;
	}

	@Test
	public void aFailedSendEndsUnpaidWithTheSameCountsNextTime() throws Exception
	{
		newGame();
		for (int round = 0; round < 2; round++)
		{
			// result is set to 1 so that its reset to 0 shows the payment ended unpaid.
			app.state.result = 1;
			app.state.runScript(new String[]{"sendmsg", "21", "1", "0"}, false);
			assertEquals("sendmsg", waiting()[0]);
			assertEquals("the panel over the page", 0x808080, pixel(shot(), 120, 200));
			// The panel offers sending only once these further frames have run.
			frame();
			frame();
			assertTrue(sendOffered(shot()));
			press(-6);
			assertFalse("sending failed", sendOffered(shot()));
			press(-7);
			assertNull(waiting());
			assertEquals(0, app.state.result);
			// Both rounds end with a count of 1, so a failed send does not add to the count kept
			// for the slot.
			assertEquals(0, SmsVerifier.smsState[1]);
			assertEquals(1, sentCount(1));
		}
		assertEquals(500, app.state.gold);
	}

	private static int[] rgb(Image image)
	{
		int[] rgb = new int[240 * 320];
		// The scan length is 240, so the array holds the whole screen row by row.
		image.getRGB(rgb, 0, 240, 0, 0, 240, 320);
		return rgb;
	}

	@Test
	public void theSecondPaymentOfARunShowsItsOwnCount() throws Exception
	{
		// the 6 Tệ offer given up, then the 2 Tệ offer, drawn as a new panel draws it alone
		newGame();
		// Going back out to the offer list and picking the other offer opens a second payment in
		// the same run.
		press(key(FIRE), key(DOWN), key(FIRE), -6);
		assertEquals("6", waiting()[1]);
		press(-7);
		assertEquals("info", waiting()[0]);
		press(-7, key(UP), key(FIRE), -6);
		assertEquals("2", waiting()[1]);
		frame();
		// A new panel started with the same values, drawn before and after two getReplies calls,
		// must match the game's screen pixel for pixel. This shows that the second payment carries
		// nothing over from the first.
		PaySmsPanel alone = new PaySmsPanel(null, 8, MIDletBridge.getCurrentMIDlet(), Font.getDefaultFont());
		alone.start(2, 2, "Unnamed", false, false);
		Image expected = Image.createImage(240, 320);
		alone.paint(expected.getGraphics());
		alone.getReplies();
		alone.getReplies();
		alone.paint(expected.getGraphics());
		assertArrayEquals(rgb(expected), rgb(shot()));
	}

	@Test
	public void anUnfinishedPaymentIsKeptBySlotUntilDeleted() throws Exception
	{
		newGame();
		SmsVerifier.uploadTraceInfo(true, 3, 4, "c", 200, "text", "123", null, "");
		SmsVerifier.uploadTraceInfo(true, 5, 1, "d", 100, "other", "9", "", "");
		// A trace is read back in a different order from the one it was written in: text, 123, 4,
		// 200, c, followed by two empty strings, one of which was passed in as null.
		assertEquals("[text, 123, 4, 200, c, , ]", Arrays.asList(SmsVerifier.uploadTraceInfo(false, 3, 0, null, 0, null, null, null, null)).toString());
		// Deleting slot 3 removes only that trace, and slot 5 can still be read.
		SmsVerifier.deleteTrace(3);
		assertNull(SmsVerifier.uploadTraceInfo(false, 3, 0, null, 0, null, null, null, null));
		assertEquals("other", SmsVerifier.uploadTraceInfo(false, 5, 0, null, 0, null, null, null, null)[0]);
	}
}
