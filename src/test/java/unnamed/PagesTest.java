/*
 * Drives the leader, souls and items pages of the menu from a new game through the emulator, and
 * checks the results in gold, bags, item ids, stats, party membership, queued messages and sampled
 * pixels. Each test calls newGame first, so the amounts it checks start from the new-game data:
 * 500 gold, a party of three and the starting item counts. In the key sequences, -7 closes the
 * message box that is showing and backs out of a page, and FIRE picks a row or confirms.
 */
package unnamed;

import static javax.microedition.lcdui.Canvas.DOWN;
import static javax.microedition.lcdui.Canvas.FIRE;
import static javax.microedition.lcdui.Canvas.LEFT;
import static javax.microedition.lcdui.Canvas.RIGHT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static unnamed.Emulator.*;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/** Leader upgrade, souls and items pages on the new-game data. */
public class PagesTest {

	/**
	 * Party members come back in party order, and member 0 is the leader that the upgrade tests
	 * use.
	 */
	private static Character member(int i)
	{
		return (Character) app.state.party.elementAt(i);
	}

	@Test
	public void leaderUpgradesEquipmentAndSpells() throws Exception
	{
		newGame();
		Character leader = member(0);
		// From root entry 1, FIRE opens the leader page; the next two FIREs pick the first bag
		// item and confirm its upgrade.
		press(key(DOWN), key(FIRE), key(FIRE), key(FIRE));
		assertEquals("Nâng cấp thành công!", waiting()[1]);
		// Gold falls from 500 to 400, so this upgrade costs 100.
		assertEquals(400, app.state.gold);
		assertEquals(102, leader.bag[0]);
		assertEquals("sword bonus 5 became 10", 10, leader.stat(6, 3));
		assertEquals(90, leader.stat(3, 0));
		assertEquals(60, leader.stat(5, 0));
		// After backing out twice, RIGHT moves to the spell tab and the upgrade there costs 120:
		// 400 - 120 = 280.
		press(-7, -7, key(RIGHT), key(FIRE), key(FIRE));
		assertEquals(202, leader.itemIds[0]);
		assertEquals(280, app.state.gold);
		// With the only spell cleared, the spell tab has nothing to pick, so FIRE must queue no
		// message at all.
		leader.itemIds[0] = 0;
		press(-7, -7, key(LEFT), key(RIGHT), key(FIRE), key(FIRE));
		assertNull("an empty spell tab picks nothing", waiting());
	}

	@Test
	public void whatFollowsABarShowsOverIt() throws Exception
	{
		newGame();
		press(key(DOWN), key(FIRE));
		// drawCells puts the clip back to the full 240x320 screen after each digit cell, so the
		// gold drawn after a bar is not cut off by that bar's last cell.
		assertEquals("the leader page's gold", 0xebebeb, pixel(shot(), 10, 6));
	}

	@Test
	public void leaderUpgradeRefusesMaxLevelLowLevelAndTooLittleGold() throws Exception
	{
		newGame();
		// Three refusals in a row: a level too low, a level already at its maximum, and too little
		// gold.
		press(key(DOWN), key(FIRE), key(DOWN), key(DOWN), key(FIRE), key(FIRE));
		assertEquals("Cấp thấp hơn! \\n Yêu cầu:10Cấp", waiting()[1]);
		press(-7, key(DOWN), key(FIRE), key(FIRE));
		assertEquals("Đã đạt đến mức cao nhất!", waiting()[1]);
		press(-7, key(RIGHT), key(DOWN), key(FIRE), key(FIRE));
		assertEquals("Thiếu tiền !", waiting()[1]);
		// A refused upgrade takes no gold and leaves the item id at 211.
		assertEquals(500, app.state.gold);
		assertEquals(211, member(0).itemIds[1]);
	}

	@Test
	public void soulsBindIntoThePartyUnlessLockedOrBound() throws Exception
	{
		newGame();
		// Party slot 1 gets roster soul 2, and roster soul 5 stays in slot 2.
		press(key(DOWN), key(DOWN), key(FIRE), key(FIRE), key(DOWN), key(DOWN), key(FIRE));
		assertEquals("Trói buộc Linh hồn thành công", waiting()[1]);
		assertSame(app.state.roster.elementAt(2), member(1));
		assertSame(app.state.roster.elementAt(5), member(2));
		assertEquals(3, app.state.party.size());
		press(-7);
		// Once the page is closed, the root page shows the newly bound soul's portrait colour in
		// party slot 1.
		assertEquals("its portrait in party slot 1", 0x78dcc8, pixel(shot(), 50, 50));
		// These check the two refusals, first for a locked soul and then for a soul that is
		// already bound.
		press(key(FIRE), key(DOWN), key(FIRE));
		assertEquals("Linh hồn là không mở cửa!", waiting()[1]);
		press(-7, key(DOWN), key(FIRE));
		assertEquals("linh hồn đã được ràng buộc!", waiting()[1]);
	}

	@Test
	public void soulTabsUpgradeTheChosenSoulsItems() throws Exception
	{
		newGame();
		Character soul0 = (Character) app.state.roster.elementAt(0);
		// RIGHT switches to the chosen soul's equipment tab, and this upgrade costs 500 - 380 =
		// 120 gold.
		press(key(DOWN), key(DOWN), key(FIRE), key(RIGHT), key(FIRE), key(DOWN), key(FIRE), key(FIRE));
		assertEquals(152, soul0.bag[2]);
		assertEquals(7, soul0.stat(8, 3));
		assertEquals(380, app.state.gold);
		Character soul2 = (Character) app.state.roster.elementAt(2);
		// Three backs lead out to the soul list, where soul 2's spell tab is picked; it costs 120
		// more: 380 - 120 = 260.
		press(-7, -7, -7, key(RIGHT), key(DOWN), key(DOWN), key(FIRE), key(FIRE), key(FIRE));
		assertEquals("Nâng cấp thành công!", waiting()[1]);
		assertEquals(202, soul2.itemIds[0]);
		assertEquals(260, app.state.gold);
	}

	@Test
	public void itemsAreUsedOnTheChosenMemberAndSoldForHalf() throws Exception
	{
		newGame();
		// Item 1 is used on member 0: 90 + 50 = 140, which is capped at the maximum of 120, and
		// its count drops to 4.
		press(key(DOWN), key(DOWN), key(DOWN), key(FIRE), key(FIRE), key(FIRE));
		assertEquals("hp 90 + 50 stops at the max", 120, member(0).stat(3, 0));
		assertEquals(4, ItemDb.find((short) 1).count);
		// RIGHT moves the target to the next member; full and dead members both refuse the item.
		press(key(RIGHT), key(FIRE));
		assertEquals("a full member", "Không thể sử dụng!", waiting()[1]);
		press(-7, key(RIGHT), key(FIRE));
		assertEquals("a dead member", "Không thể sử dụng!", waiting()[1]);
		// Item 4 on the dead member 2 revives it with 50 hp and leaves one of that item.
		press(-7, -7, key(DOWN), key(DOWN), key(DOWN), key(FIRE), key(FIRE));
		assertFalse(member(2).dead);
		assertEquals(50, member(2).stat(3, 0));
		assertEquals(1, ItemDb.find((short) 4).count);
		// Selling one of item 1 in tab 1 pays half its price of 50: 500 + 25 = 525.
		press(-7, key(LEFT), key(LEFT), key(FIRE));
		assertEquals("sold in tab 1 for half of 50", 525, app.state.gold);
		assertEquals(3, ItemDb.find((short) 1).count);
		press(key(RIGHT));
		Image quests = shot();
		// Each char of the result stands for a list row, and "1" means that row has text.
		assertEquals("two quest items listed", "110", rowsWithText(quests) + "");
	}

	/** Which of the first three rows of the item list hold text. */
	private static String rowsWithText(Image image)
	{
		// Each row is a band 16 pixels tall, starting at y 132 + 20 * row and spanning x 32 to
		// 149, and any pure white pixel in it marks the row as holding text; both loops stop at
		// the first hit.
		String rows = "";
		for (int row = 0; row < 3; row++)
		{
			boolean text = false;
			for (int x = 32; x < 150 && !text; x++)
			{
				for (int y = 132 + row * 20; y < 148 + row * 20 && !text; y++)
				{
					text = pixel(image, x, y) == 0xffffff;
				}
			}
			rows += text ? "1" : "0";
		}
		return rows;
	}
}
