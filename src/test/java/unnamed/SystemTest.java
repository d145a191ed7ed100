/*
 * Tests the system page, reached from root entry 0 by UP, which wraps to the last entry. It covers
 * saving to and loading from record store "save1", the sound page and its level in UiDraw and
 * Settings, and the exit that asks before it leaves. Each test changes the game state after an
 * action to show what a load or a new game puts back.
 */
package unnamed;

import static javax.microedition.lcdui.Canvas.DOWN;
import static javax.microedition.lcdui.Canvas.FIRE;
import static javax.microedition.lcdui.Canvas.LEFT;
import static javax.microedition.lcdui.Canvas.RIGHT;
import static javax.microedition.lcdui.Canvas.UP;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static unnamed.Emulator.*;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** The system page: save, load, sound level and leaving to the title. */
public class SystemTest {

	@Test
	public void aLoadBringsBackWhatWasSaved() throws Exception
	{
		newGame();
		try
		{
			// The save is removed so that the load finds nothing to load; the exception for a
			// missing store is ignored.
			RecordStore.deleteRecordStore("save1");
		} catch (Exception e)
		{
		}
		press(key(UP), key(FIRE), key(DOWN), key(FIRE));
		assertEquals("Lưu trữ không hợp lệ!", waiting()[1]);
		// The message closes by itself, with no key pressed.
		for (int i = 0; i < 30; i++)
		{
			frame();
		}
		assertNull("closed after its 30 frames", waiting());
		press(key(UP), key(FIRE));
		assertEquals("Lưu trữ thành công!", waiting()[1]);
		Object soul = app.state.party.elementAt(1);
		// Gold, party and an item count are changed after the save, so the load has to restore all
		// three.
		app.state.gold = 0;
		app.state.party.removeElementAt(2);
		ItemDb.changeCount((short) 1, -5);
		press(-7, key(DOWN), key(FIRE));
		assertTrue("back in the world", app.screen instanceof StageScreen);
		assertEquals(500, app.state.gold);
		assertEquals(3, app.state.party.size());
		assertSame(soul, app.state.party.elementAt(1));
		assertSame(app.state.roster.elementAt(5), app.state.party.elementAt(2));
		assertEquals(5, ItemDb.find((short) 1).count);
	}

	@Test
	public void theSoundLevelMovesWithinZeroToNineAndIsKeptOnFire() throws Exception
	{
		newGame();
		// The level from before the sound page opens, which -7 must put back.
		int held = UiDraw.volumeLevel;
		press(key(UP), key(FIRE), key(DOWN), key(DOWN), key(FIRE));
		// Twelve RIGHTs stop at 9; the ninth cell starts at 30 + 8 * 20 = 190 across, so x 198
		// falls inside its 16-pixel fill.
		for (int i = 0; i < 12; i++)
		{
			press(key(RIGHT));
		}
		assertEquals(9, UiDraw.volumeLevel);
		assertEquals("9 cells filled", 0xffffff, pixel(shot(), 30 + 8 * 20 + 8, 160));
		press(-7);
		assertEquals("-7 puts back the level held", held, UiDraw.volumeLevel);
		press(key(FIRE));
		for (int i = 0; i < 12; i++)
		{
			press(key(LEFT));
		}
		assertEquals(0, UiDraw.volumeLevel);
		// At level 0 every cell is an outline, and x 38 lies inside the first one's border, so it
		// shows the background.
		assertEquals("no cell filled", 0x18285a, pixel(shot(), 38, 160));
		// FIRE stores the level through keepSoundSetting, so a new Settings that loads from the
		// store reads back 2 and sound on.
		press(key(RIGHT), key(RIGHT), key(FIRE));
		Settings restarted = new Settings();
		restarted.load();
		assertEquals(2, restarted.level);
		assertTrue(restarted.soundOn);
	}

	@Test
	public void exitAsksThenLeavesToTheTitleWhereANewGameStarts() throws Exception
	{
		BattleScreen menu = newGame();
		press(key(UP), key(FIRE), key(UP), key(FIRE));
		// screenState 10 is the exit question, and -7 goes back to state 5, the system page.
		assertEquals(10, menu.screenState);
		press(-7);
		assertEquals(5, menu.screenState);
		press(key(FIRE), key(FIRE));
		assertEquals("FIRE does not confirm", 10, menu.screenState);
		app.state.gold = 0;
		// -6 confirms and leads to the title; -6 there starts a new game, which brings gold from 0
		// back to 500.
		press(-6);
		assertTrue(app.screen instanceof StageScreen);
		press(-6);
		assertSame(app.menu, app.screen);
		assertEquals(500, app.state.gold);
	}
}
