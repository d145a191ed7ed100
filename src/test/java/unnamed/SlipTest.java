/*
 * Each test walks one path through BattleScreen and checks what it leaves behind: a party slot
 * drawn with a locked soul before it, a list offset reset when a tab changes, an upgrade whose row
 * follows an empty bag slot, and where the soul page starts.
 */
package unnamed;

import static javax.microedition.lcdui.Canvas.DOWN;
import static javax.microedition.lcdui.Canvas.FIRE;
import static javax.microedition.lcdui.Canvas.RIGHT;
import static javax.microedition.lcdui.Canvas.UP;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static unnamed.Emulator.*;

import org.junit.Test;

/** Slips of BattleScreen seen in use: party slots, list positions and the soul page's start. */
public class SlipTest {

	@Test
	public void partySlotTwoShowsItsMemberWhateverSoulOneIsLocked() throws Exception
	{
		newGame();
		// This is a precondition: soul 1 is still locked on the new game.
		assertEquals(0, app.state.unlocked[1]);
		press(key(DOWN), key(DOWN), key(FIRE), key(DOWN));
		assertEquals("hp bar of party member 2", 0x464646, pixel(shot(), 81, 73));
	}

	@Test
	public void switchingToTheShorterListStartsItFromTheTop() throws Exception
	{
		BattleScreen menu = newGame();
		// Three DOWNs on the leader list scroll it by 2, and RIGHT to the shorter list puts the
		// offset back to 0.
		press(key(DOWN), key(FIRE), key(DOWN), key(DOWN), key(DOWN));
		assertEquals(2, menu.scrollOffset);
		press(key(RIGHT));
		assertEquals(0, menu.scrollOffset);
		// Painting once more checks that the list draws from the reset offset.
		shot();
	}

	@Test
	public void anUpgradeBehindAnEmptyBagSlotKeepsTheUpgradedItemPicked() throws Exception
	{
		// leader: ring in bag slot 2 behind the empty slot 1, list row 1
		newGame();
		press(key(DOWN), key(FIRE), key(DOWN), key(FIRE), key(FIRE));
		assertEquals("Nâng cấp thành công!", waiting()[1]);
		// Picking the same row again now hits the maximum, which shows that the picked item stayed
		// the ring.
		press(key(FIRE), key(FIRE));
		assertEquals("the ring picked is now at its max", "Đã đạt đến mức cao nhất!", waiting()[1]);
		// soul 0, equipment tab: the same
		newGame();
		press(key(DOWN), key(DOWN), key(FIRE), key(RIGHT), key(FIRE), key(DOWN), key(FIRE), key(FIRE));
		assertEquals("Nâng cấp thành công!", waiting()[1]);
		press(key(FIRE), key(FIRE));
		assertEquals("Đã đạt đến mức cao nhất!", waiting()[1]);
	}

	@Test
	public void theSoulPageStartsAtPartySlotOneAfterAnItemWasUsedOnMemberThree() throws Exception
	{
		newGame();
		// The item goes to member three through two RIGHTs, and then both pages are closed.
		press(key(DOWN), key(DOWN), key(DOWN), key(FIRE), key(FIRE), key(RIGHT), key(RIGHT), -7, -7);
		// UP moves from root entry 3 to the soul page at entry 2, and the bind must start from
		// party slot 1.
		press(key(UP), key(FIRE), key(FIRE), key(DOWN), key(DOWN), key(DOWN), key(FIRE));
		assertEquals("Trói buộc Linh hồn thành công", waiting()[1]);
		assertSame("Lôi Hồn", app.state.roster.elementAt(3), app.state.party.elementAt(1));
	}
}
