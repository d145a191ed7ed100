/*
 * Runs a full-screen menu on a 240x320 canvas: a main menu leading to an intro list, leader
 * equipment upgrades, soul binding and soul upgrades, item use and selling, and a system menu with
 * save, load, volume and quit confirmation. loadAssets must run first to build the animations,
 * images and per-member portraits, and releaseAssets frees them. onKey drives a state machine on
 * screenState and sets mainAnim's state to choose the layout. drawScreen and startAnims work from
 * that layout state, placing everything at numbered anchor points of mainAnim's current frame.
 * Party, roster, gold and unlock flags live in the GameApp state, and messages go through
 * runScript.
 */
package unnamed;

import Engine.Midlet;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BattleScreen extends GameCanvas {

	/**
	 * Each entry is a String[4] parsed from an intro property. Drawing uses element 0 as an icon
	 * cell index and elements 2 and 3 as left- and right-aligned text, and the entry's list
	 * position picks the trigger number sent on FIRE.
	 */
	public Vector introLines = new Vector();
	/**
	 * Counts the intro lines appended while the properties are read; it is reset to 0 when the
	 * intro list is left with -7.
	 */
	public byte introCount = 0;
	/**
	 * Key-handling state: 0 main menu, 1 intro list, 2 leader upgrade, 3 soul pages, 4 items, 5
	 * system menu, 6 volume, 10 quit confirmation. Drawing follows mainAnim's state instead, which
	 * the key handler sets alongside this: 1 pairs with layout 7, 2 with layout 1, 3 with layout 2
	 * or 3, and 10 keeps layout 5 under an overlay.
	 */
	public byte screenState = 0;
	/**
	 * Centre of the 240x320 screen; every anchor point and clip rectangle read from mainAnim is
	 * added to this origin.
	 */
	private int originX = 120;
	private int originY = 160;
	/**
	 * Highlighted row of the main menu (0 to 4) and, reused, of the system menu (0 to 3); both
	 * wrap at their ends.
	 */
	private int menuIndex = 0;
	/**
	 * Meaning depends on the page: a party slot (0 or 1, standing for party index 1 or 2) or a
	 * roster slot from 0 to 9 on the soul pages, and the target party index while an item is
	 * selected on the item page.
	 */
	private int slotIndex = 0;
	/**
	 * Sub-tab of the current page. On the leader upgrade page 0 lists the bag and 1 the itemIds;
	 * on the soul pages 0 is binding, 1 bag upgrades and 2 itemIds upgrades; on the item page 0 is
	 * use, 1 sell and 2 the kind-30 list. Tab selectors are drawn at a base anchor plus this
	 * value.
	 */
	private int stateAux = 0;
	/**
	 * -1 while a party slot is being picked on the binding page; otherwise the chosen slot, 0 or
	 * 1, that the next roster pick will fill.
	 */
	private int linkSlot = -1;
	/**
	 * The list entry under the cursor is at scrollOffset plus cursorRow: scrollOffset is the first
	 * visible entry and cursorRow the row inside the visible window.
	 */
	public int scrollOffset = 0;
	public int cursorRow = 0;
	/**
	 * Item chosen for an upgrade or for use; while it is non-null, keys go to the confirm branch
	 * of the page instead of moving the list cursor.
	 */
	private Item selectedItem = null;
	/**
	 * Layout animation: its state selects the page layout, and its current frame supplies the
	 * numbered anchor points and clip rectangles that place everything else.
	 */
	public SpriteAnim mainAnim = null;
	private SpriteAnim arrowAnim = null;
	private SpriteAnim selectAnim = null;
	private SpriteAnim unitAnim = null;
	private SpriteAnim levelAnim = null;
	/**
	 * Index i holds the portrait for party member i, so the party can have at most 3 members here.
	 */
	private SpriteAnim[] portraitAnims = new SpriteAnim[3];
	/**
	 * Index i holds the animation for roster entry i; drawing pairs it with unlocked[i].
	 */
	private SpriteAnim[] soulAnims = new SpriteAnim[10];
	private SpriteAnim levelAnimLarge = null;
	private Image hpBarImg = null;
	private Image mpBarImg = null;
	private Image bgBarImg = null;
	private Image expBarBgImg = null;
	private Image iconStripImg = null;
	private Image bigNumImg = null;
	private Image goldNumImg = null;
	private Image expBarImg = null;
	private Vector itemList = null;
	/**
	 * Soul whose items are being upgraded on soul tabs 1 and 2; null while the roster is still
	 * being browsed.
	 */
	private Character chosenSoul = null;
	/**
	 * Vertical pixel offset of the item description text. -20 starts the text one 20-pixel row
	 * below the top of the box, and each draw of the item page advances it.
	 */
	private int descriptionScroll = 0;
	private int soundId = -1;

	/**
	 * Resets the page to the main menu and builds every animation and image the pages draw, plus
	 * one portrait per party member and per roster entry, each set to animation state 2.
	 * drawScreen, startAnims and onKey read these fields without null checks, so this must run
	 * before them. Any exception is caught and ignored, so fields assigned after the failing step
	 * keep their earlier values; a party above 3 or a roster above 10 throws inside the loops and
	 * loading ends there, before itemList is created.
	 */
	public final void loadAssets()
	{
		try {
			screenState = 0;
			slotIndex = 0;
			menuIndex = 0;
			mainAnim = new SpriteAnim("/system/ani/4.sp2", "/system/ani/4", true);
			arrowAnim = new SpriteAnim("/system/ani/1.sp2", "/system/ani/1", true);
			selectAnim = new SpriteAnim("/system/ani/2.sp2", "/system/ani/2", true);
			levelAnim = new SpriteAnim("/system/ani/6.sp2", "/system/ani/6", true);
			unitAnim = new SpriteAnim("/system/ani/7.sp2", "/system/ani/7", true);
			levelAnimLarge = new SpriteAnim("/system/ani/8.sp2", "/system/ani/8", true);
			mainAnim.setState(0);

			hpBarImg = Image.createImage("/system/100.png");
			mpBarImg = Image.createImage("/system/101.png");
			// Both number strips come from the same image file, so gold and stat figures use the
			// same glyphs; wherever they are drawn the digit width is taken as one eleventh of the
			// strip width.
			bigNumImg = Image.createImage("/system/102.png");
			goldNumImg = Image.createImage("/system/102.png");
			iconStripImg = Image.createImage("/system/10.png");
			bgBarImg = Image.createImage("/system/99.png");
			expBarImg = Image.createImage("/system/108.png");
			expBarBgImg = Image.createImage("/system/107.png");
			Image.createImage("/system/13.png");

			// Portraits are built in party order so portraitAnims[i] matches party.elementAt(i);
			// the binding code rebuilds an entry whenever it changes the member at that index.
			for (int i = 0; i < ((GameApp) canvas).state.party.size(); i++)
			{
				String spriteName = ((Character) ((GameApp) canvas).state.party.elementAt(i)).sprite;
				portraitAnims[i] = new SpriteAnim("/system/ani/3_" + spriteName + ".sp2", "/system/ani/3_" + spriteName, true);
				portraitAnims[i].setState(2);
			}

			for (int i = 0; i < ((GameApp) canvas).state.roster.size(); i++)
			{
				String spriteName = ((Character) ((GameApp) canvas).state.roster.elementAt(i)).sprite;
				soulAnims[i] = new SpriteAnim("/system/ani/3_" + spriteName + ".sp2", "/system/ani/3_" + spriteName, true);
				soulAnims[i].setState(2);
			}
			itemList = new Vector();
		} catch (Exception e)
		{
		}
	}

	/**
	 * Releases the layout and marker animations, drops the images and the item list, then releases
	 * portraits for indices below the current party size and soul animations below the current
	 * roster size. The fixed animations are released without null checks, so a prior successful
	 * loadAssets is needed. The member loops check each entry for null and catch any exception,
	 * printing a message.
	 */
	public final void releaseAssets()
	{
		mainAnim.release();
		mainAnim = null;

		arrowAnim.release();
		arrowAnim = null;

		selectAnim.release();
		selectAnim = null;

		levelAnimLarge.release();
		levelAnimLarge = null;

		unitAnim.release();
		unitAnim = null;

		levelAnim.release();
		levelAnim = null;

		hpBarImg = null;
		mpBarImg = null;
		bigNumImg = null;
		goldNumImg = null;
		iconStripImg = null;
		bgBarImg = null;
		expBarImg = null;
		expBarBgImg = null;
		itemList = null;
		try
		{
			for (int i = 0; i < ((GameApp) canvas).state.party.size(); i++)
			{
				if (portraitAnims[i] != null)
				{
					portraitAnims[i].release();
					portraitAnims[i] = null;
				}
			}

			for (int i = 0; i < ((GameApp) canvas).state.roster.size(); i++)
			{
				if (soulAnims[i] != null)
				{
					soulAnims[i].release();
					soulAnims[i] = null;
				}
			}
		} catch (Exception e)
		{
			System.out.println("Lỗi");
		}
	}

	/**
	 * Clears the screen to black, draws the layout animation at the centre, then draws the page
	 * chosen by mainAnim's state over it, each element at origin plus a numbered anchor point of
	 * the current frame. The same anchor number means different things on different pages. The
	 * clip is narrowed for bars and lists and set back to the full screen afterwards. In state 10
	 * a full-screen prompt is drawn last, over the page.
	 */
	public final void drawScreen(Graphics graphics)
	{
		graphics.setClip(0, 0, 240, 320);
		graphics.setColor(0x00000000);
		graphics.fillRect(0, 0, 240, 320);
		mainAnim.draw(graphics, originX, originY);
		Character member = null;
		// Page dispatch follows mainAnim's state, not screenState, so every change of screenState
		// must also set the matching layout state.
		switch (mainAnim.getState())
		{
			// Main menu: gold at anchor 4, the selector on row menuIndex (anchors 5 to 9),
			// portraits of party members 1 and 2 at anchors 0 and 1, and one marker per member at
			// anchors 2 and 3.
			case 0:
				UiDraw.drawNumber(graphics, goldNumImg, ((GameApp) canvas).state.gold, originX + mainAnim.pointX(mainAnim.frame(), 4), originY + mainAnim.pointY(mainAnim.frame(), 4),
						goldNumImg.getWidth() / 11, goldNumImg.getHeight(), Graphics.TOP | Graphics.LEFT);
				selectAnim.draw(graphics, originX + mainAnim.pointX(mainAnim.frame(), menuIndex + 5), originY + mainAnim.pointY(mainAnim.frame(), menuIndex + 5));

				// Starts at 1 because the leader's portrait is not shown on this page.
				for (int i = 1; i < ((GameApp) canvas).state.party.size(); i++)
				{
					portraitAnims[i].draw(graphics, originX + mainAnim.pointX(mainAnim.frame(), i - 1), originY + mainAnim.pointY(mainAnim.frame(), i - 1));
				}
				if (((GameApp) canvas).state.party.size() > 1)
				{
					Character soul = (Character) ((GameApp) canvas).state.party.elementAt(1);
					int i = 0;
					// Linear search for the member in the roster; when the member is absent the
					// loop ends with i equal to the roster size.
					for (i = 0; i < ((GameApp) canvas).state.roster.size() && !soul.equals(((GameApp) canvas).state.roster.elementAt(i)); i++);

					// members past the fifth roster slot get the other marker
					if (i > 4)
					{
						levelAnim.draw(graphics, originX + mainAnim.pointX(mainAnim.frame(), 2), originY + mainAnim.pointY(mainAnim.frame(), 2));
					}
					else
					{
						unitAnim.draw(graphics, originX + mainAnim.pointX(mainAnim.frame(), 2), originY + mainAnim.pointY(mainAnim.frame(), 2));
					}
				}
				if (((GameApp) canvas).state.party.size() > 2)
				{
					Character soul = (Character) ((GameApp) canvas).state.party.elementAt(2);
					int i = 0;
					for (i = 0; i < ((GameApp) canvas).state.roster.size() && !soul.equals(((GameApp) canvas).state.roster.elementAt(i)); i++);
					// A member at roster index 6 draws levelAnim and one at index 3 draws
					// unitAnim; a member missing from a 10-entry roster ends the search with i =
					// 10 and also draws levelAnim.
					if (i > 4)
					{
						levelAnim.draw(graphics, originX + mainAnim.pointX(mainAnim.frame(), 3), originY + mainAnim.pointY(mainAnim.frame(), 3));
					}
					else
					{
						unitAnim.draw(graphics, originX + mainAnim.pointX(mainAnim.frame(), 3), originY + mainAnim.pointY(mainAnim.frame(), 3));
					}
				}
				break;

			// Leader upgrade page: leader level, bars and stats, portraits of the other members,
			// their markers, the tab selector, and the list plus the details of the entry under
			// the cursor.
			case 1:
			{
				Character leader = (Character) ((GameApp) canvas).state.party.elementAt(0);
				int hpLimit = leader.stat(2, 3);
				int hpCur = leader.stat(3, 0);
				int mpLimit = leader.stat(4, 3);
				int mpCur = leader.stat(5, 0);
				// Experience needed is looked up by the leader's level, stat(0, 0), so the table
				// needs an entry for every reachable level.
				int expNeeded = Tables.expTable[leader.stat(0, 0)];
				int expCur = leader.stat(1, 0);
				// The percentage is truncated before it is scaled to the bar image. For hpCur 45,
				// hpLimit 120 and a 60-pixel image: 4500 / 120 = 37, 37 * 60 = 2220, 2220 / 100 =
				// 22 pixels. A limit of 0 throws ArithmeticException.
				int hpBarWidth = hpCur * 100 / hpLimit * hpBarImg.getWidth() / 100;
				int mpBarWidth = mpCur * 100 / mpLimit * mpBarImg.getWidth() / 100;
				int expBarWidth = expCur * 100 / expNeeded * expBarImg.getWidth() / 100;

				portraitAnims[0].draw(graphics, originX + mainAnim.pointX(mainAnim.frame(), 0), originY + mainAnim.pointY(mainAnim.frame(), 0));
				for (int i = 1; i < ((GameApp) canvas).state.party.size(); i++)
				{
					portraitAnims[i].draw(graphics, originX + mainAnim.pointX(mainAnim.frame(), i + 11), originY + mainAnim.pointY(mainAnim.frame(), i + 11));
				}

				UiDraw.drawNumber(graphics, bigNumImg, leader.stat(0, 0), originX + mainAnim.pointX(mainAnim.frame(), 1), originY + mainAnim.pointY(mainAnim.frame(), 1),
						bigNumImg.getWidth() / 11, bigNumImg.getHeight(), Graphics.TOP | Graphics.LEFT);

				// Background bars are drawn at full width first; each fill image is then drawn
				// through a clip as wide as the computed bar width, so only the filled part shows
				// over its background.
				graphics.drawImage(bgBarImg, originX + mainAnim.pointX(mainAnim.frame(), 5), originY + mainAnim.pointY(mainAnim.frame(), 5), 20);
				graphics.drawImage(bgBarImg, originX + mainAnim.pointX(mainAnim.frame(), 6), originY + mainAnim.pointY(mainAnim.frame(), 6), 20);
				graphics.drawImage(expBarBgImg, originX + mainAnim.pointX(mainAnim.frame(), 7), originY + mainAnim.pointY(mainAnim.frame(), 7), 20);

				graphics.setClip(originX + mainAnim.pointX(mainAnim.frame(), 5), originY + mainAnim.pointY(mainAnim.frame(), 5), hpBarWidth, hpBarImg.getHeight());
				graphics.drawImage(hpBarImg, originX + mainAnim.pointX(mainAnim.frame(), 5), originY + mainAnim.pointY(mainAnim.frame(), 5), 20);
				graphics.setClip(originX + mainAnim.pointX(mainAnim.frame(), 6), originY + mainAnim.pointY(mainAnim.frame(), 6), mpBarWidth, mpBarImg.getHeight());
				graphics.drawImage(mpBarImg, originX + mainAnim.pointX(mainAnim.frame(), 6), originY + mainAnim.pointY(mainAnim.frame(), 6), 20);
				graphics.setClip(originX + mainAnim.pointX(mainAnim.frame(), 7), originY + mainAnim.pointY(mainAnim.frame(), 7), expBarWidth, expBarImg.getHeight());
				graphics.drawImage(expBarImg, originX + mainAnim.pointX(mainAnim.frame(), 7), originY + mainAnim.pointY(mainAnim.frame(), 7), 20);

				UiDraw.drawBar(graphics, bigNumImg, hpCur, hpLimit, originX + mainAnim.pointX(mainAnim.frame(), 2), originY + mainAnim.pointY(mainAnim.frame(), 2), bigNumImg.getWidth() / 11, bigNumImg.getHeight());
				UiDraw.drawBar(graphics, bigNumImg, mpCur, mpLimit, originX + mainAnim.pointX(mainAnim.frame(), 3), originY + mainAnim.pointY(mainAnim.frame(), 3), bigNumImg.getWidth() / 11, bigNumImg.getHeight());
				UiDraw.drawBar(graphics, bigNumImg, expCur, expNeeded, originX + mainAnim.pointX(mainAnim.frame(), 4), originY + mainAnim.pointY(mainAnim.frame(), 4), bigNumImg.getWidth() / 11, bigNumImg.getHeight());

				// Stats 6 to 9 are shown as the sum of stat(n, 0) and stat(n, 3).
				UiDraw.drawNumber(graphics, bigNumImg, leader.stat(6, 0) + leader.stat(6, 3), originX + mainAnim.pointX(mainAnim.frame(), 8), originY + mainAnim.pointY(mainAnim.frame(), 8),
						bigNumImg.getWidth() / 11, bigNumImg.getHeight(), Graphics.TOP | Graphics.LEFT);
				UiDraw.drawNumber(graphics, bigNumImg, leader.stat(7, 0) + leader.stat(7, 3), originX + mainAnim.pointX(mainAnim.frame(), 9), originY + mainAnim.pointY(mainAnim.frame(), 9),
						bigNumImg.getWidth() / 11, bigNumImg.getHeight(), Graphics.TOP | Graphics.LEFT);
				UiDraw.drawNumber(graphics, bigNumImg, leader.stat(8, 0) + leader.stat(8, 3), originX + mainAnim.pointX(mainAnim.frame(), 10), originY + mainAnim.pointY(mainAnim.frame(), 10),
						bigNumImg.getWidth() / 11, bigNumImg.getHeight(), Graphics.TOP | Graphics.LEFT);
				UiDraw.drawNumber(graphics, bigNumImg, leader.stat(9, 0) + leader.stat(9, 3), originX + mainAnim.pointX(mainAnim.frame(), 11), originY + mainAnim.pointY(mainAnim.frame(), 11),
						bigNumImg.getWidth() / 11, bigNumImg.getHeight(), Graphics.TOP | Graphics.LEFT);
				UiDraw.drawNumber(graphics, goldNumImg, ((GameApp) canvas).state.gold, originX + mainAnim.pointX(mainAnim.frame(), 26), originY + mainAnim.pointY(mainAnim.frame(), 26),
						goldNumImg.getWidth() / 11, goldNumImg.getHeight(), Graphics.TOP | Graphics.LEFT);

				if (((GameApp) canvas).state.party.size() > 1)
				{
					member = (Character) ((GameApp) canvas).state.party.elementAt(1);
					int i = 0;
					for (i = 0; i < ((GameApp) canvas).state.roster.size() && !member.equals(((GameApp) canvas).state.roster.elementAt(i)); i++);

					if (i > 4)
					{
						levelAnim.draw(graphics, originX + mainAnim.pointX(mainAnim.frame(), 14), originY + mainAnim.pointY(mainAnim.frame(), 14));
					}
					else
					{
						unitAnim.draw(graphics, originX + mainAnim.pointX(mainAnim.frame(), 14), originY + mainAnim.pointY(mainAnim.frame(), 14));
					}
				}
				if (((GameApp) canvas).state.party.size() > 2)
				{
					member = (Character) ((GameApp) canvas).state.party.elementAt(2);
					int i = 0;
					for (i = 0; i < ((GameApp) canvas).state.roster.size() && !member.equals(((GameApp) canvas).state.roster.elementAt(i)); i++);

					if (i > 4)
					{
						levelAnim.draw(graphics, originX + mainAnim.pointX(mainAnim.frame(), 15), originY + mainAnim.pointY(mainAnim.frame(), 15));
					}
					else
					{
						unitAnim.draw(graphics, originX + mainAnim.pointX(mainAnim.frame(), 15), originY + mainAnim.pointY(mainAnim.frame(), 15));
					}
				}
				// Tab selector at anchor 16 plus stateAux: tab 0 uses anchor 16 and tab 1 anchor
				// 17.
				selectAnim.draw(graphics, originX + mainAnim.pointX(mainAnim.frame(), 16 + stateAux), originY + mainAnim.pointY(mainAnim.frame(), 16 + stateAux));

				// With an empty list no details are drawn; the details below read the entry at
				// cursorRow plus scrollOffset, which must exist.
				if (itemList.size() != 0)
				{
					// Clip rectangle 0 of the current frame bounds the list; rows start at
					// scrollOffset, 20 pixels apart, and the clip hides rows past the bottom of
					// the box.
					int x = originX + mainAnim.clipX(mainAnim.frame(), 0);
					int y = originY + mainAnim.clipY(mainAnim.frame(), 0);
					int w = mainAnim.clipW(mainAnim.frame(), 0);
					int h = mainAnim.clipH(mainAnim.frame(), 0);
					graphics.setColor(0xffffff);
					graphics.setClip(x, y, w, h);
					// The loop also stops at the first null element.
					for (int i = scrollOffset; i < itemList.size() && itemList.elementAt(i) != null; i++)
					{
						graphics.drawString(((Item) itemList.elementAt(i)).name, x, y, 20);
						y += 20;
					}

					graphics.setClip(0, 0, 240, 320);
					y = originY + mainAnim.clipY(mainAnim.frame(), 0);
					if (selectedItem == null)
					{
						// The row cursor is hidden while an item is selected, when a marker at
						// anchor 18 shows instead; the offset of 10 puts the cursor halfway down
						// the 20-pixel row.
						selectAnim.draw(graphics, x, y + cursorRow * 20 + 10);
					}

					Item item = (Item) itemList.elementAt(cursorRow + scrollOffset);
					// The tail of item.data holds, from length-4 to length-1, the current level,
					// the maximum level, the id of the next item and the cost. The required level
					// comes from the next item's record, its fifth value from the end. For data of
					// length 12 the four fields are at indices 8 to 11.
					short requiredLevel = ItemDb.find(item.data[item.data.length - 2]).data[ItemDb.find(item.data[item.data.length - 2]).data.length - 5];
					short curLv = item.data[item.data.length - 4];
					short maxLv = item.data[item.data.length - 3];
					short nextId = item.data[item.data.length - 2];
					short itemCost = item.data[item.data.length - 1];
					graphics.drawString(ItemDb.find(nextId).name, originX + mainAnim.pointX(mainAnim.frame(), 19), originY + mainAnim.pointY(mainAnim.frame(), 19), 20);
					graphics.drawString(curLv + "/" + maxLv, originX + mainAnim.pointX(mainAnim.frame(), 20), originY + mainAnim.pointY(mainAnim.frame(), 20), 20);
					UiDraw.drawNumber(graphics, goldNumImg, requiredLevel, originX + mainAnim.pointX(mainAnim.frame(), 27), originY + mainAnim.pointY(mainAnim.frame(), 27),
							goldNumImg.getWidth() / 11, goldNumImg.getHeight(), Graphics.TOP | Graphics.RIGHT);
					UiDraw.drawNumber(graphics, goldNumImg, itemCost, originX + mainAnim.pointX(mainAnim.frame(), 25), originY + mainAnim.pointY(mainAnim.frame(), 25),
							goldNumImg.getWidth() / 11, goldNumImg.getHeight(), Graphics.TOP | Graphics.RIGHT);

					if (selectedItem != null)
					{
						selectAnim.draw(graphics, originX + mainAnim.pointX(mainAnim.frame(), 18), originY + mainAnim.pointY(mainAnim.frame(), 18));
					}
					// Kinds 20 to 29 show up to two rows, data[2] and the negated data[3], each
					// beside the next item's value at the same index. A value of -1 ends the rows,
					// so data[2] of -1 shows none and data[3] of 1 shows only the first row.
					if (item.kind >= 20 && item.kind < 30)
					{
						int values[] = {-1, -1, -1, -1};
						int nextValues[] = {-1, -1, -1, -1};
						String labels[] = {"Sử Dụng", "Năng lượng"};
						values[0] = item.data[2];
						nextValues[0] = ItemDb.find(item.data[item.data.length - 2]).data[2];
						values[1] = -item.data[3];
						nextValues[1] = -ItemDb.find(item.data[item.data.length - 2]).data[3];
						for (int i = 0; i < values.length && values[i] != -1; i++)
						{
							graphics.drawString(labels[i], originX + mainAnim.pointX(mainAnim.frame(), 21), originY + mainAnim.pointY(mainAnim.frame(), 21) + i * 20, 20);
							UiDraw.drawNumber(graphics, goldNumImg, values[i], originX + mainAnim.pointX(mainAnim.frame(), 22), originY + mainAnim.pointY(mainAnim.frame(), 22) + i * 20,
									goldNumImg.getWidth() / 11, goldNumImg.getHeight(), Graphics.TOP | Graphics.RIGHT);
							levelAnimLarge.draw(graphics, originX + mainAnim.pointX(mainAnim.frame(), 23), originY + mainAnim.pointY(mainAnim.frame(), 23) + i * 20);
							UiDraw.drawNumber(graphics, goldNumImg, nextValues[i], originX + mainAnim.pointX(mainAnim.frame(), 24), originY + mainAnim.pointY(mainAnim.frame(), 24) + i * 20,
									goldNumImg.getWidth() / 11, goldNumImg.getHeight(), Graphics.TOP | Graphics.LEFT);
						}
					}
					else if (item.kind >= 10 && item.kind < 20)
					{
						int values[] = {-1, -1, -1, -1, -1, -1};
						int nextValues[] = {-1, -1, -1, -1, -1, -1};
						int statRows[] = {-1, -1, -1, -1, -1, -1};
						String statLabels[] = {"", "", "Máu", "", "Phẫn nộ", "", "Tấn công", "Quốc phòng", "Mana", "Gengu"};
						// The two leading entries and the five tail entries are left out, so step
						// is length minus 7. With length 13, step is 6 and the loop reads stat and
						// value at indices 2 and 3, then 5 and 6, giving two rows; the arrays hold
						// at most 6 rows.
						int step = item.data.length - 7;

						// bonuses are stored as (stat, value, ...) triples starting at index 2
						for (int i = 0; i < step; i = i + 3)
						{
							statRows[i / 3] = item.data[i + 2];
							values[i / 3] = item.data[i + 2 + 1];
							// The next item's value is read at the same index, so the next record
							// must share this layout.
							nextValues[i / 3] = ItemDb.find(item.data[item.data.length - 2]).data[i + 2 + 1];
						}
						for (int i = 0; i < values.length && values[i] != -1; i++)
						{
							// The stat index picks a label from statLabels, so it must be below 10.
							// Empty labels are drawn for indices without text.
							graphics.drawString(statLabels[statRows[i]], originX + mainAnim.pointX(mainAnim.frame(), 21), originY + mainAnim.pointY(mainAnim.frame(), 21) + i * 20, 20);
							UiDraw.drawNumber(graphics, goldNumImg, values[i], originX + mainAnim.pointX(mainAnim.frame(), 22), originY + mainAnim.pointY(mainAnim.frame(), 22) + i * 20,
									goldNumImg.getWidth() / 11, goldNumImg.getHeight(), Graphics.TOP | Graphics.RIGHT);
							levelAnimLarge.draw(graphics, originX + mainAnim.pointX(mainAnim.frame(), 23), originY + mainAnim.pointY(mainAnim.frame(), 23) + i * 20);
							UiDraw.drawNumber(graphics, goldNumImg, nextValues[i], originX + mainAnim.pointX(mainAnim.frame(), 24), originY + mainAnim.pointY(mainAnim.frame(), 24) + i * 20,
									goldNumImg.getWidth() / 11, goldNumImg.getHeight(), Graphics.TOP | Graphics.LEFT);
						}
					}
				}
				break;
			}

			// Binding page: while linkSlot is -1 the arrow marks a party slot at anchors 1 and 2,
			// otherwise a roster slot at anchors 16 to 25, and the member under the arrow is
			// chosen for the stat panel.
			case 2:
				selectAnim.draw(graphics, originX + mainAnim.pointX(mainAnim.frame(), 0), originY + mainAnim.pointY(mainAnim.frame(), 0));
				if (linkSlot == -1)
				{
					arrowAnim.draw(graphics, originX + mainAnim.pointX(mainAnim.frame(), 1 + slotIndex), originY + mainAnim.pointY(mainAnim.frame(), 1 + slotIndex));
					// Empty party slots leave member null, and the stat panel is then skipped.
					if (1 + slotIndex < ((GameApp) canvas).state.party.size())
					{
						member = (Character) ((GameApp) canvas).state.party.elementAt(1 + slotIndex);
					}
				}
				if (linkSlot != -1)
				{
					arrowAnim.draw(graphics, originX + mainAnim.pointX(mainAnim.frame(), 16 + slotIndex), originY + mainAnim.pointY(mainAnim.frame(), 16 + slotIndex));
					if (slotIndex < ((GameApp) canvas).state.roster.size())
					{
						member = (Character) ((GameApp) canvas).state.roster.elementAt(slotIndex);
					}
				}

				for (int i = 1; i < ((GameApp) canvas).state.party.size(); i++)
				{
					portraitAnims[i].draw(graphics, originX + mainAnim.pointX(mainAnim.frame(), i), originY + mainAnim.pointY(mainAnim.frame(), i));
				}
				UiDraw.drawNumber(graphics, goldNumImg, ((GameApp) canvas).state.gold, originX + mainAnim.pointX(mainAnim.frame(), 27), originY + mainAnim.pointY(mainAnim.frame(), 27),
						goldNumImg.getWidth() / 11, goldNumImg.getHeight(), Graphics.TOP | Graphics.LEFT);
				// Only unlocked souls are drawn; unlocked needs at least as many entries as
				// soulAnims, 10.
				for (int i = 0; i < soulAnims.length; i++)
				{
					if (((GameApp) canvas).state.unlocked[i] != 0 && soulAnims[i] != null)
					{
						soulAnims[i].draw(graphics, originX + mainAnim.pointX(mainAnim.frame(), i + 16), originY + mainAnim.pointY(mainAnim.frame(), i + 16));
					}
				}

				// A party member is always shown; in the soul list the soul under the arrow only
				// when it is unlocked.
				if (member != null && (linkSlot == -1 || ((GameApp) canvas).state.unlocked[slotIndex] != 0))
				{
					int hpLimit = member.stat(2, 3);
					int hpCur = member.stat(3, 0);
					int mpLimit = member.stat(4, 3);
					int mpCur = member.stat(5, 0);
					int expNeeded = Tables.expTable[member.stat(0, 0)];
					int expCur = member.stat(1, 0);
					int hpBarWidth = hpCur * 100 / hpLimit * hpBarImg.getWidth() / 100;
					int mpBarWidth = mpCur * 100 / mpLimit * mpBarImg.getWidth() / 100;
					int expBarWidth = expCur * 100 / expNeeded * expBarImg.getWidth() / 100;

					graphics.setClip(0, 0, 240, 320);
					graphics.setColor(0xffffff);
					// The name is drawn once across at anchor 3 and again downwards at anchor 26,
					// one character per 20-pixel row, shifted left by half a character width to
					// centre the column.
					graphics.drawString(member.displayName, originX + mainAnim.pointX(mainAnim.frame(), 3), originY + mainAnim.pointY(mainAnim.frame(), 3), 20);
					for (int i = 0; i < member.displayName.length(); i++)
					{
						graphics.drawChar(member.displayName.charAt(i), originX + mainAnim.pointX(mainAnim.frame(), 26) - FontInfo.charWidth / 2, originY + mainAnim.pointY(mainAnim.frame(), 26) + i * 20, 20);
					}

					UiDraw.drawNumber(graphics, bigNumImg, member.stat(0, 0), originX + mainAnim.pointX(mainAnim.frame(), 4), originY + mainAnim.pointY(mainAnim.frame(), 4),
							bigNumImg.getWidth() / 11, bigNumImg.getHeight(), Graphics.TOP | Graphics.LEFT);

					graphics.drawImage(bgBarImg, originX + mainAnim.pointX(mainAnim.frame(), 8), originY + mainAnim.pointY(mainAnim.frame(), 8), 20);
					graphics.drawImage(bgBarImg, originX + mainAnim.pointX(mainAnim.frame(), 9), originY + mainAnim.pointY(mainAnim.frame(), 9), 20);
					graphics.drawImage(expBarBgImg, originX + mainAnim.pointX(mainAnim.frame(), 10), originY + mainAnim.pointY(mainAnim.frame(), 10), 20);

					graphics.setClip(originX + mainAnim.pointX(mainAnim.frame(), 8), originY + mainAnim.pointY(mainAnim.frame(), 8), hpBarWidth, hpBarImg.getHeight());
					graphics.drawImage(hpBarImg, originX + mainAnim.pointX(mainAnim.frame(), 8), originY + mainAnim.pointY(mainAnim.frame(), 8), 20);
					graphics.setClip(originX + mainAnim.pointX(mainAnim.frame(), 9), originY + mainAnim.pointY(mainAnim.frame(), 9), mpBarWidth, mpBarImg.getHeight());
					graphics.drawImage(mpBarImg, originX + mainAnim.pointX(mainAnim.frame(), 9), originY + mainAnim.pointY(mainAnim.frame(), 9), 20);
					graphics.setClip(originX + mainAnim.pointX(mainAnim.frame(), 10), originY + mainAnim.pointY(mainAnim.frame(), 10), expBarWidth, expBarImg.getHeight());
					graphics.drawImage(expBarImg, originX + mainAnim.pointX(mainAnim.frame(), 10), originY + mainAnim.pointY(mainAnim.frame(), 10), 20);

					UiDraw.drawBar(graphics, bigNumImg, hpCur, hpLimit, originX + mainAnim.pointX(mainAnim.frame(), 5), originY + mainAnim.pointY(mainAnim.frame(), 5), bigNumImg.getWidth() / 11, bigNumImg.getHeight());
					UiDraw.drawBar(graphics, bigNumImg, mpCur, mpLimit, originX + mainAnim.pointX(mainAnim.frame(), 6), originY + mainAnim.pointY(mainAnim.frame(), 6), bigNumImg.getWidth() / 11, bigNumImg.getHeight());
					UiDraw.drawBar(graphics, bigNumImg, expCur, expNeeded, originX + mainAnim.pointX(mainAnim.frame(), 7), originY + mainAnim.pointY(mainAnim.frame(), 7), bigNumImg.getWidth() / 11, bigNumImg.getHeight());

					UiDraw.drawNumber(graphics, bigNumImg, member.stat(6, 0) + member.stat(6, 3), originX + mainAnim.pointX(mainAnim.frame(), 11), originY + mainAnim.pointY(mainAnim.frame(), 11),
							bigNumImg.getWidth() / 11, bigNumImg.getHeight(), Graphics.TOP | Graphics.LEFT);
					UiDraw.drawNumber(graphics, bigNumImg, member.stat(7, 0) + member.stat(7, 3), originX + mainAnim.pointX(mainAnim.frame(), 12), originY + mainAnim.pointY(mainAnim.frame(), 12),
							bigNumImg.getWidth() / 11, bigNumImg.getHeight(), Graphics.TOP | Graphics.LEFT);
					UiDraw.drawNumber(graphics, bigNumImg, member.stat(8, 0) + member.stat(8, 3), originX + mainAnim.pointX(mainAnim.frame(), 13), originY + mainAnim.pointY(mainAnim.frame(), 13),
							bigNumImg.getWidth() / 11, bigNumImg.getHeight(), Graphics.TOP | Graphics.LEFT);
					UiDraw.drawNumber(graphics, bigNumImg, member.stat(9, 0) + member.stat(9, 3), originX + mainAnim.pointX(mainAnim.frame(), 14), originY + mainAnim.pointY(mainAnim.frame(), 14),
							bigNumImg.getWidth() / 11, bigNumImg.getHeight(), Graphics.TOP | Graphics.LEFT);
					int i = 0;
					for (i = 0; i < ((GameApp) canvas).state.roster.size() && !member.equals(((GameApp) canvas).state.roster.elementAt(i)); i++);
					if (i > 4)
					{
						levelAnim.draw(graphics, originX + mainAnim.pointX(mainAnim.frame(), 15), originY + mainAnim.pointY(mainAnim.frame(), 15));
					}
					else
					{
						unitAnim.draw(graphics, originX + mainAnim.pointX(mainAnim.frame(), 15), originY + mainAnim.pointY(mainAnim.frame(), 15));
					}
				}
				break;

			// Soul upgrade page, with one roster soul chosen by slotIndex. stateAux 1 lists the
			// soul's bag items and stateAux 2 its itemIds. The details show only after FIRE has
			// set chosenSoul.
			case 3:
				// Roster slots 0 to 9 use anchors 4 to 13, the same anchors where the unlocked
				// soul animations are drawn.
				arrowAnim.draw(graphics, originX + mainAnim.pointX(mainAnim.frame(), 4 + slotIndex), originY + mainAnim.pointY(mainAnim.frame(), 4 + slotIndex));
				UiDraw.drawNumber(graphics, goldNumImg, ((GameApp) canvas).state.gold, originX + mainAnim.pointX(mainAnim.frame(), 22), originY + mainAnim.pointY(mainAnim.frame(), 22),
						goldNumImg.getWidth() / 11, goldNumImg.getHeight(), Graphics.TOP | Graphics.LEFT);
				if (slotIndex < ((GameApp) canvas).state.roster.size())
				{
					member = (Character) ((GameApp) canvas).state.roster.elementAt(slotIndex);
				}

				if (stateAux == 1)
				{
					selectAnim.draw(graphics, originX + mainAnim.pointX(mainAnim.frame(), 0), originY + mainAnim.pointY(mainAnim.frame(), 0));
				}
				else if (stateAux == 2)
				{
					selectAnim.draw(graphics, originX + mainAnim.pointX(mainAnim.frame(), 1), originY + mainAnim.pointY(mainAnim.frame(), 1));
				}
				for (int i = 0; i < soulAnims.length; i++)
				{
					if (((GameApp) canvas).state.unlocked[i] != 0 && soulAnims[i] != null)
					{
						soulAnims[i].draw(graphics, originX + mainAnim.pointX(mainAnim.frame(), i + 4), originY + mainAnim.pointY(mainAnim.frame(), i + 4));
					}
				}
				// Details need a soul within the roster and its unlocked flag set; slotIndex stays
				// between 0 and 9 on these pages.
				if (member != null && ((GameApp) canvas).state.unlocked[slotIndex] != 0)
				{
					graphics.setClip(0, 0, 240, 320);
					graphics.setColor(0xffffff);
					for (int i = 0; i < member.displayName.length(); i++)
					{
						graphics.drawChar(member.displayName.charAt(i), originX + mainAnim.pointX(mainAnim.frame(), 3) - FontInfo.charWidth / 2, originY + mainAnim.pointY(mainAnim.frame(), 3) + i * 20, 20);
					}

					int i = 0;
					for (i = 0; i < ((GameApp) canvas).state.roster.size() && !member.equals(((GameApp) canvas).state.roster.elementAt(i)); i++);
					if (i > 4)
					{
						levelAnim.draw(graphics, originX + mainAnim.pointX(mainAnim.frame(), 2), originY + mainAnim.pointY(mainAnim.frame(), 2));
					}
					else
					{
						unitAnim.draw(graphics, originX + mainAnim.pointX(mainAnim.frame(), 2), originY + mainAnim.pointY(mainAnim.frame(), 2));
					}

					if (stateAux == 1)
					{
						// Bag entries are shown with the stat-row layout of kinds 10 to 19
						// whatever their kind, with the next item's values beside them.
						if (chosenSoul != null && itemList.size() != 0)
						{
							int x = originX + mainAnim.clipX(mainAnim.frame(), 0);
							int y = originY + mainAnim.clipY(mainAnim.frame(), 0);
							int w = mainAnim.clipW(mainAnim.frame(), 0);
							int h = mainAnim.clipH(mainAnim.frame(), 0);
							graphics.setColor(0xffffff);
							graphics.setClip(x, y, w, h);
							for (int j = scrollOffset; j < itemList.size() && itemList.elementAt(j) != null; j++)
							{
								graphics.drawString(((Item) itemList.elementAt(j)).name, x, y, 20);
								y += 20;
							}
							graphics.setClip(0, 0, 240, 320);

							y = originY + mainAnim.clipY(mainAnim.frame(), 0);
							if (selectedItem == null)
							{
								selectAnim.draw(graphics, x, y + cursorRow * 20 + 10);
							}

							Item item = (Item) itemList.elementAt(cursorRow + scrollOffset);
							short requiredLevel = ItemDb.find(item.data[item.data.length - 2]).data[ItemDb.find(item.data[item.data.length - 2]).data.length - 5];
							short curLv = item.data[item.data.length - 4];
							short maxLv = item.data[item.data.length - 3];
							short nextId = item.data[item.data.length - 2];
							short itemCost = item.data[item.data.length - 1];
							graphics.drawString(ItemDb.find(nextId).name, originX + mainAnim.pointX(mainAnim.frame(), 14), originY + mainAnim.pointY(mainAnim.frame(), 14), 20);
							graphics.drawString(curLv + "/" + maxLv, originX + mainAnim.pointX(mainAnim.frame(), 15), originY + mainAnim.pointY(mainAnim.frame(), 15), 20);
							UiDraw.drawNumber(graphics, goldNumImg, requiredLevel, originX + mainAnim.pointX(mainAnim.frame(), 23), originY + mainAnim.pointY(mainAnim.frame(), 23),
									goldNumImg.getWidth() / 11, goldNumImg.getHeight(), Graphics.TOP | Graphics.RIGHT);
							UiDraw.drawNumber(graphics, goldNumImg, itemCost, originX + mainAnim.pointX(mainAnim.frame(), 21), originY + mainAnim.pointY(mainAnim.frame(), 21),
									goldNumImg.getWidth() / 11, goldNumImg.getHeight(), Graphics.TOP | Graphics.RIGHT);

							int values[] = {-1, -1, -1, -1, -1, -1};
							int nextValues[] = {-1, -1, -1, -1, -1, -1};
							int statRows[] = {-1, -1, -1, -1, -1, -1};
							String statLabels[] = {"", "", "Máu", "", "Phẫn nộ", "", "Tấn công", "Quốc phòng", "Mana", "Gengu"};
							int step = item.data.length - 7;

							for (int j = 0; j < step; j = j + 3)
							{
								statRows[j / 3] = item.data[j + 2];
								values[j / 3] = item.data[j + 2 + 1];
								nextValues[j / 3] = ItemDb.find(item.data[item.data.length - 2]).data[j + 2 + 1];
							}
							for (int j = 0; j < values.length && values[j] != -1; j++)
							{
								graphics.drawString(statLabels[statRows[j]], originX + mainAnim.pointX(mainAnim.frame(), 16), originY + mainAnim.pointY(mainAnim.frame(), 16) + j * 20, 20);
								UiDraw.drawNumber(graphics, goldNumImg, values[j], originX + mainAnim.pointX(mainAnim.frame(), 17), originY + mainAnim.pointY(mainAnim.frame(), 17) + j * 20,
										goldNumImg.getWidth() / 11, goldNumImg.getHeight(), Graphics.TOP | Graphics.RIGHT);
								levelAnimLarge.draw(graphics, originX + mainAnim.pointX(mainAnim.frame(), 18), originY + mainAnim.pointY(mainAnim.frame(), 18) + j * 20);
								UiDraw.drawNumber(graphics, goldNumImg, nextValues[j], originX + mainAnim.pointX(mainAnim.frame(), 19), originY + mainAnim.pointY(mainAnim.frame(), 19) + j * 20,
										goldNumImg.getWidth() / 11, goldNumImg.getHeight(), Graphics.TOP | Graphics.LEFT);
							}

							if (selectedItem != null)
							{
								selectAnim.draw(graphics, originX + mainAnim.pointX(mainAnim.frame(), 20), originY + mainAnim.pointY(mainAnim.frame(), 20));
							}
						}
					}
					else if (stateAux == 2 && chosenSoul != null && itemList.size() != 0)
					{
						int x = originX + mainAnim.clipX(mainAnim.frame(), 0);
						int y = originY + mainAnim.clipY(mainAnim.frame(), 0);
						int w = mainAnim.clipW(mainAnim.frame(), 0);
						int h = mainAnim.clipH(mainAnim.frame(), 0);
						graphics.setColor(0xffffff);
						graphics.setClip(x, y, w, h);
						for (int j = scrollOffset; j < itemList.size() && itemList.elementAt(j) != null; j++)
						{
							graphics.drawString(((Item) itemList.elementAt(j)).name, x, y, 20);
							y += 20;
						}
						graphics.setClip(0, 0, 240, 320);

						y = originY + mainAnim.clipY(mainAnim.frame(), 0);
						if (selectedItem == null)
						{
							selectAnim.draw(graphics, x, y + cursorRow * 20 + 10);
						}

						Item item = (Item) itemList.elementAt(cursorRow + scrollOffset);
						short requiredLevel = ItemDb.find(item.data[item.data.length - 2]).data[ItemDb.find(item.data[item.data.length - 2]).data.length - 5];
						short curLv = item.data[item.data.length - 4];
						short maxLv = item.data[item.data.length - 3];
						short nextId = item.data[item.data.length - 2];
						short itemCost = item.data[item.data.length - 1];
						graphics.drawString(ItemDb.find(nextId).name, originX + mainAnim.pointX(mainAnim.frame(), 14), originY + mainAnim.pointY(mainAnim.frame(), 14), 20);
						graphics.drawString(curLv + "/" + maxLv, originX + mainAnim.pointX(mainAnim.frame(), 15), originY + mainAnim.pointY(mainAnim.frame(), 15), 20);
						UiDraw.drawNumber(graphics, goldNumImg, requiredLevel, originX + mainAnim.pointX(mainAnim.frame(), 23), originY + mainAnim.pointY(mainAnim.frame(), 23),
								goldNumImg.getWidth() / 11, goldNumImg.getHeight(), Graphics.TOP | Graphics.RIGHT);
						UiDraw.drawNumber(graphics, goldNumImg, itemCost, originX + mainAnim.pointX(mainAnim.frame(), 21), originY + mainAnim.pointY(mainAnim.frame(), 21),
								goldNumImg.getWidth() / 11, goldNumImg.getHeight(), Graphics.TOP | Graphics.RIGHT);

						int values[] = {-1, -1, -1, -1};
						int nextValues[] = {-1, -1, -1, -1};
						String labels[] = {"Sử Dụng", "Năng lượng"};
						values[0] = item.data[2];
						nextValues[0] = ItemDb.find(item.data[item.data.length - 2]).data[2];
						values[1] = -item.data[3];
						nextValues[1] = -ItemDb.find(item.data[item.data.length - 2]).data[3];
						for (int j = 0; j < values.length && values[j] != -1; j++)
						{
							graphics.drawString(labels[j], originX + mainAnim.pointX(mainAnim.frame(), 16), originY + mainAnim.pointY(mainAnim.frame(), 16) + j * 20, 20);
							UiDraw.drawNumber(graphics, goldNumImg, values[j], originX + mainAnim.pointX(mainAnim.frame(), 17), originY + mainAnim.pointY(mainAnim.frame(), 17) + j * 20,
									goldNumImg.getWidth() / 11, goldNumImg.getHeight(), Graphics.TOP | Graphics.RIGHT);
							levelAnimLarge.draw(graphics, originX + mainAnim.pointX(mainAnim.frame(), 18), originY + mainAnim.pointY(mainAnim.frame(), 18) + j * 20);
							UiDraw.drawNumber(graphics, goldNumImg, nextValues[j], originX + mainAnim.pointX(mainAnim.frame(), 19), originY + mainAnim.pointY(mainAnim.frame(), 19) + j * 20,
									goldNumImg.getWidth() / 11, goldNumImg.getHeight(), Graphics.TOP | Graphics.LEFT);
							if (selectedItem != null)
							{
								selectAnim.draw(graphics, originX + mainAnim.pointX(mainAnim.frame(), 20), originY + mainAnim.pointY(mainAnim.frame(), 20));
							}
						}
					}
				}
				break;

			// Item page: the leader and up to two more members with HP and MP bars, the tab
			// selector at anchor 15 plus stateAux, gold, the filtered list with counts and prices,
			// and the scrolling description of the entry under the cursor.
			case 4:
			{
				Character leader = (Character) ((GameApp) canvas).state.party.elementAt(0);
				int hpLimit = leader.stat(2, 3);
				int hpCur = leader.stat(3, 0);
				int mpLimit = leader.stat(4, 3);
				int mpCur = leader.stat(5, 0);
				int hpBarWidth = hpCur * 100 / hpLimit * hpBarImg.getWidth() / 100;
				int mpBarWidth = mpCur * 100 / mpLimit * mpBarImg.getWidth() / 100;

				portraitAnims[0].draw(graphics, originX + mainAnim.pointX(mainAnim.frame(), 0), originY + mainAnim.pointY(mainAnim.frame(), 0));
				graphics.drawImage(bgBarImg, originX + mainAnim.pointX(mainAnim.frame(), 5), originY + mainAnim.pointY(mainAnim.frame(), 5), 20);
				graphics.drawImage(bgBarImg, originX + mainAnim.pointX(mainAnim.frame(), 6), originY + mainAnim.pointY(mainAnim.frame(), 6), 20);

				graphics.setClip(originX + mainAnim.pointX(mainAnim.frame(), 5), originY + mainAnim.pointY(mainAnim.frame(), 5), hpBarWidth, hpBarImg.getHeight());
				graphics.drawImage(hpBarImg, originX + mainAnim.pointX(mainAnim.frame(), 5), originY + mainAnim.pointY(mainAnim.frame(), 5), 20);
				graphics.setClip(originX + mainAnim.pointX(mainAnim.frame(), 6), originY + mainAnim.pointY(mainAnim.frame(), 6), mpBarWidth, mpBarImg.getHeight());
				graphics.drawImage(mpBarImg, originX + mainAnim.pointX(mainAnim.frame(), 6), originY + mainAnim.pointY(mainAnim.frame(), 6), 20);

				UiDraw.drawBar(graphics, bigNumImg, hpCur, hpLimit, originX + mainAnim.pointX(mainAnim.frame(), 3), originY + mainAnim.pointY(mainAnim.frame(), 3), bigNumImg.getWidth() / 11, bigNumImg.getHeight());
				UiDraw.drawBar(graphics, bigNumImg, mpCur, mpLimit, originX + mainAnim.pointX(mainAnim.frame(), 4), originY + mainAnim.pointY(mainAnim.frame(), 4), bigNumImg.getWidth() / 11, bigNumImg.getHeight());

				// Member 1 uses portrait anchor 1, bars at anchors 9 and 10 and figures at 7 and
				// 8; member 2 below uses anchor 2, bars at 13 and 14 and figures at 11 and 12.
				if (((GameApp) canvas).state.party.size() > 1)
				{
					Character soul = (Character) ((GameApp) canvas).state.party.elementAt(1);
					int hpLimit1 = soul.stat(2, 3);
					int hpCur1 = soul.stat(3, 0);
					int mpLimit1 = soul.stat(4, 3);
					int mpCur1 = soul.stat(5, 0);
					int hpBarWidth1 = hpCur1 * 100 / hpLimit1 * hpBarImg.getWidth() / 100;
					int mpBarWidth1 = mpCur1 * 100 / mpLimit1 * mpBarImg.getWidth() / 100;

					portraitAnims[1].draw(graphics, originX + mainAnim.pointX(mainAnim.frame(), 1), originY + mainAnim.pointY(mainAnim.frame(), 1));
					graphics.drawImage(bgBarImg, originX + mainAnim.pointX(mainAnim.frame(), 9), originY + mainAnim.pointY(mainAnim.frame(), 9), 20);
					graphics.drawImage(bgBarImg, originX + mainAnim.pointX(mainAnim.frame(), 10), originY + mainAnim.pointY(mainAnim.frame(), 10), 20);

					graphics.setClip(originX + mainAnim.pointX(mainAnim.frame(), 9), originY + mainAnim.pointY(mainAnim.frame(), 9), hpBarWidth1, hpBarImg.getHeight());
					graphics.drawImage(hpBarImg, originX + mainAnim.pointX(mainAnim.frame(), 9), originY + mainAnim.pointY(mainAnim.frame(), 9), 20);
					graphics.setClip(originX + mainAnim.pointX(mainAnim.frame(), 10), originY + mainAnim.pointY(mainAnim.frame(), 10), mpBarWidth1, mpBarImg.getHeight());
					graphics.drawImage(mpBarImg, originX + mainAnim.pointX(mainAnim.frame(), 10), originY + mainAnim.pointY(mainAnim.frame(), 10), 20);

					UiDraw.drawBar(graphics, bigNumImg, hpCur1, hpLimit1, originX + mainAnim.pointX(mainAnim.frame(), 7), originY + mainAnim.pointY(mainAnim.frame(), 7), bigNumImg.getWidth() / 11, bigNumImg.getHeight());
					UiDraw.drawBar(graphics, bigNumImg, mpCur1, mpLimit1, originX + mainAnim.pointX(mainAnim.frame(), 8), originY + mainAnim.pointY(mainAnim.frame(), 8), bigNumImg.getWidth() / 11, bigNumImg.getHeight());
				}
				if (((GameApp) canvas).state.party.size() > 2)
				{
					Character soul = (Character) ((GameApp) canvas).state.party.elementAt(2);
					int hpLimit1 = soul.stat(2, 3);
					int hpCur1 = soul.stat(3, 0);
					int mpLimit1 = soul.stat(4, 3);
					int mpCur1 = soul.stat(5, 0);
					int hpBarWidth1 = hpCur1 * 100 / hpLimit1 * hpBarImg.getWidth() / 100;
					int mpBarWidth1 = mpCur1 * 100 / mpLimit1 * mpBarImg.getWidth() / 100;

					portraitAnims[2].draw(graphics, originX + mainAnim.pointX(mainAnim.frame(), 2), originY + mainAnim.pointY(mainAnim.frame(), 2));
					graphics.drawImage(bgBarImg, originX + mainAnim.pointX(mainAnim.frame(), 13), originY + mainAnim.pointY(mainAnim.frame(), 13), 20);
					graphics.drawImage(bgBarImg, originX + mainAnim.pointX(mainAnim.frame(), 14), originY + mainAnim.pointY(mainAnim.frame(), 14), 20);

					graphics.setClip(originX + mainAnim.pointX(mainAnim.frame(), 13), originY + mainAnim.pointY(mainAnim.frame(), 13), hpBarWidth1, hpBarImg.getHeight());
					graphics.drawImage(hpBarImg, originX + mainAnim.pointX(mainAnim.frame(), 13), originY + mainAnim.pointY(mainAnim.frame(), 13), 20);
					graphics.setClip(originX + mainAnim.pointX(mainAnim.frame(), 14), originY + mainAnim.pointY(mainAnim.frame(), 14), mpBarWidth1, mpBarImg.getHeight());
					graphics.drawImage(mpBarImg, originX + mainAnim.pointX(mainAnim.frame(), 14), originY + mainAnim.pointY(mainAnim.frame(), 14), 20);

					UiDraw.drawBar(graphics, bigNumImg, hpCur1, hpLimit1, originX + mainAnim.pointX(mainAnim.frame(), 11), originY + mainAnim.pointY(mainAnim.frame(), 11), bigNumImg.getWidth() / 11, bigNumImg.getHeight());
					UiDraw.drawBar(graphics, bigNumImg, mpCur1, mpLimit1, originX + mainAnim.pointX(mainAnim.frame(), 12), originY + mainAnim.pointY(mainAnim.frame(), 12), bigNumImg.getWidth() / 11, bigNumImg.getHeight());
				}

				selectAnim.draw(graphics, originX + mainAnim.pointX(mainAnim.frame(), 15 + stateAux), originY + mainAnim.pointY(mainAnim.frame(), 15 + stateAux));

				UiDraw.drawNumber(graphics, goldNumImg, ((GameApp) canvas).state.gold, originX + mainAnim.pointX(mainAnim.frame(), 18), originY + mainAnim.pointY(mainAnim.frame(), 18),
						goldNumImg.getWidth() / 11, goldNumImg.getHeight(), Graphics.TOP | Graphics.LEFT);
				if (itemList.size() != 0)
				{
					int x = originX + mainAnim.clipX(mainAnim.frame(), 0);
					int y = originY + mainAnim.clipY(mainAnim.frame(), 0);
					int w = mainAnim.clipW(mainAnim.frame(), 0);
					int h = mainAnim.clipH(mainAnim.frame(), 0);
					// Visible rows are the box height divided by the 20-pixel row height; for h
					// 100 that is 5 rows, showing entries scrollOffset to scrollOffset + 4.
					int step = h / 20;
					graphics.setColor(0xffffff);
					graphics.setClip(x, y, w, h);

					for (int i = scrollOffset; i < step + scrollOffset && i < itemList.size(); i++)
					{
						graphics.drawString(((Item) itemList.elementAt(i)).name + " x " + ((Item) itemList.elementAt(i)).count, x, y, 20);
						// Anchor 24 is TOP|RIGHT, so the price is right-aligned to the box's right
						// edge, while the name uses 20, TOP|LEFT.
						graphics.drawString(String.valueOf(((Item) itemList.elementAt(i)).price), x + w, y, 24);
						y += 20;
					}

					graphics.setClip(0, 0, 240, 320);

					y = originY + mainAnim.clipY(mainAnim.frame(), 0);
					selectAnim.draw(graphics, x, y + cursorRow * 20 + 10);

					x = originX + mainAnim.clipX(mainAnim.frame(), 1);
					y = originY + mainAnim.clipY(mainAnim.frame(), 1);
					w = mainAnim.clipW(mainAnim.frame(), 1);
					h = mainAnim.clipH(mainAnim.frame(), 1);
					// Characters per line are the box width divided by the character width; the
					// description wraps by character count, not at word breaks.
					step = w / FontInfo.charWidth;

					String txtDescription;
					if ((txtDescription = ((Item) itemList.elementAt(scrollOffset + cursorRow)).description) != null)
					{
						// The line count rounds up: 45 characters at 10 per line gives 4 full
						// lines plus 5 characters, so 5 lines.
						int line = txtDescription.length() % step == 0 ? txtDescription.length() / step : txtDescription.length() / step + 1;
						// long descriptions scroll upwards and restart from below
						if (line > h / 20)
						{
							// The post-increment compares the old value. With 5 lines and h 60 the
							// limit is 5 * 20 - 60 + 20 = 60, so the offset climbs one pixel per
							// frame from -20 to 61, then jumps back to -20. Text that fits the box
							// stays at offset 0.
							if (descriptionScroll++ > line * 20 - h + 20)
							{
								descriptionScroll = -20;
							}
						}
						else
						{
							descriptionScroll = 0;
						}

						graphics.setColor(0xffffff);
						graphics.setClip(x, y, w, h);
						for (int i = 0; i < txtDescription.length(); i++)
						{
							// Character i goes to column i mod step and line i / step, lines being
							// FontInfo.lineHeight apart and shifted up by the scroll offset.
							graphics.drawChar(txtDescription.charAt(i), x + (i % step) * FontInfo.charWidth, y + (i / step) * FontInfo.lineHeight - descriptionScroll, 20);
						}
					}

					graphics.setClip(0, 0, 240, 320);
					if (selectedItem != null)
					{
						// While an item is selected the arrow marks the target member at anchor
						// slotIndex, the same anchors 0 to 2 the portraits use.
						arrowAnim.draw(graphics, originX + mainAnim.pointX(mainAnim.frame(), 0 + slotIndex), originY + mainAnim.pointY(mainAnim.frame(), 0 + slotIndex));
					}
				}
				break;
			}

			// System menu: the same gold, portraits and markers as the main menu, with the
			// selector at anchor 5 plus menuIndex over four rows.
			case 5:
				UiDraw.drawNumber(graphics, goldNumImg, ((GameApp) canvas).state.gold, originX + mainAnim.pointX(mainAnim.frame(), 4), originY + mainAnim.pointY(mainAnim.frame(), 4),
						goldNumImg.getWidth() / 11, goldNumImg.getHeight(), Graphics.TOP | Graphics.LEFT);
				for (int i = 1; i < ((GameApp) canvas).state.party.size(); i++)
				{
					portraitAnims[i].draw(graphics, originX + mainAnim.pointX(mainAnim.frame(), i - 1), originY + mainAnim.pointY(mainAnim.frame(), i - 1));
				}
				if (((GameApp) canvas).state.party.size() > 1)
				{
					member = (Character) ((GameApp) canvas).state.party.elementAt(1);
					int i = 0;
					for (i = 0; i < ((GameApp) canvas).state.roster.size() && !member.equals(((GameApp) canvas).state.roster.elementAt(i)); i++);

					if (i > 4)
					{
						levelAnim.draw(graphics, originX + mainAnim.pointX(mainAnim.frame(), 2), originY + mainAnim.pointY(mainAnim.frame(), 2));
					}
					else
					{
						unitAnim.draw(graphics, originX + mainAnim.pointX(mainAnim.frame(), 2), originY + mainAnim.pointY(mainAnim.frame(), 2));
					}
				}
				if (((GameApp) canvas).state.party.size() > 2)
				{
					member = (Character) ((GameApp) canvas).state.party.elementAt(2);
					int i = 0;
					for (i = 0; i < ((GameApp) canvas).state.roster.size() && !member.equals(((GameApp) canvas).state.roster.elementAt(i)); i++);

					if (i > 4)
					{
						levelAnim.draw(graphics, originX + mainAnim.pointX(mainAnim.frame(), 3), originY + mainAnim.pointY(mainAnim.frame(), 3));
					}
					else
					{
						unitAnim.draw(graphics, originX + mainAnim.pointX(mainAnim.frame(), 3), originY + mainAnim.pointY(mainAnim.frame(), 3));
					}
				}
				selectAnim.draw(graphics, originX + mainAnim.pointX(mainAnim.frame(), menuIndex + 5), originY + mainAnim.pointY(mainAnim.frame(), menuIndex + 5));
				break;

			case 6:
				// The volume page is drawn entirely by UiDraw from its own level fields.
				UiDraw.drawVolumePage(graphics, 0, 0);
				break;

			// Intro list: one 20-pixel row per line with an icon left of the box, element 2
			// left-aligned and element 3 right-aligned to the box's right edge.
			case 7:
			{
				int x = originX + mainAnim.clipX(mainAnim.frame(), 0);
				int y = originY + mainAnim.clipY(mainAnim.frame(), 0);
				int w = mainAnim.clipW(mainAnim.frame(), 0);
				int h = mainAnim.clipH(mainAnim.frame(), 0);
				int step = h / 20;
				graphics.setColor(0xffffff);
				graphics.setClip(x, y, w, h);
				for (int i = scrollOffset; i < step + scrollOffset && i < introLines.size(); i++)
				{
					// Element 0 must parse as an integer; otherwise parseInt throws
					// NumberFormatException, which nothing here catches.
					int x1 = Integer.parseInt(((String[]) introLines.elementAt(i))[0]);
					String s2 = ((String[]) introLines.elementAt(i))[2];
					String s3 = ((String[]) introLines.elementAt(i))[3];
					// icon cell x1 of the 15-cell strip, left of the row
					graphics.setClip(x - iconStripImg.getWidth() / 15, y + (20 - iconStripImg.getHeight()) / 2, iconStripImg.getWidth() / 15, iconStripImg.getHeight());
					// With a 150-pixel strip each cell is 10 pixels wide; for x1 = 3 the clip
					// spans x-10 to x and the strip is drawn from x-40, so strip pixels 30 to 39,
					// cell 3, fall inside the clip. The icon is centred vertically in the 20-pixel
					// row.
					graphics.drawImage(iconStripImg, x - iconStripImg.getWidth() / 15 - iconStripImg.getWidth() / 15 * x1, y + (20 - iconStripImg.getHeight()) / 2, 20);
					graphics.setClip(0, 0, 240, 320);
					graphics.drawString(s2, x, y, 20);
					graphics.drawString(s3, x + w, y, 24);
					y += 20;
				}

				y = originY + mainAnim.clipY(mainAnim.frame(), 0);
				selectAnim.draw(graphics, x, y + cursorRow * 20 + 10);
				break;
			}

			default:
				break;
		}

		// The overlay hides the page; its two corner labels match the -6 confirm and -7 cancel
		// keys handled in state 10.
		if (screenState == 10)
		{
			graphics.setClip(0, 0, 240, 320);
			graphics.setColor(0x000000);
			graphics.fillRect(0, 0, 240, 320);
			graphics.setColor(0xffffff);
			graphics.drawString("Bạn chắc chưa ?", 120, 160, Graphics.TOP | Graphics.HCENTER);
			graphics.drawString("Xác định", 3, 317, Graphics.BOTTOM | Graphics.LEFT);
			graphics.drawString("Huỷ", 237, 317, Graphics.BOTTOM | Graphics.RIGHT);
		}
	}

	/**
	 * Starts the animations the current layout draws, keyed by mainAnim's state like drawScreen.
	 * The binding layout falls through into the intro-list case to start selectAnim too, and the
	 * item layout starts the arrow only while an item is selected.
	 */
	public final void startAnims() {
		switch (mainAnim.getState())
		{
			case 0:
				selectAnim.start();
				levelAnim.start();
				unitAnim.start();
				return;
			case 1:
				selectAnim.start();
				levelAnim.start();
				unitAnim.start();
				levelAnimLarge.start();
				return;
			case 2:
				levelAnim.start();
				unitAnim.start();
				arrowAnim.start();
				// falls through
			case 7:
				selectAnim.start();
				break;
			case 3:
				selectAnim.start();
				arrowAnim.start();
				levelAnim.start();
				unitAnim.start();
				levelAnimLarge.start();
				return;
			case 4:
				selectAnim.start();
				if (selectedItem != null)
				{
					arrowAnim.start();
					return;
				}
				break;
			case 5:
				selectAnim.start();
				levelAnim.start();
				unitAnim.start();
				return;
			case 6:
				selectAnim.start();
				return;
			default:
				break;
		}
	}

	/**
	 * Maps the code with keyToAction and routes it to the handler for the current screenState.
	 * Input is ignored while the game is paused or while state.pending holds entries. Keys -6 and
	 * -7 are compared as raw values next to Canvas actions: -6 acts like FIRE in most states and
	 * -7 backs out or cancels.
	 */
	public final void onKey(int code) {
		if (((GameApp) canvas).state.paused || ((GameApp) canvas).state.pending.count() > 0) {
			return;
		}

		int key = keyToAction(code);
		switch (screenState) {
			case 0:
				switch (key)
				{
					// -7 on the main menu runs a stage script with stage 4 instead of opening a
					// page.
					case -7:
						((GameApp) canvas).state.runScript(new String[]{"stage", String.valueOf(4), "0"}, false);
						break;
					case -6:
					case Canvas.FIRE:
						switch (menuIndex)
						{
							case 0:
							{
								String temp;
								// Reads properties SMS-Intro31 up to SMS-Intro50 and stops at the
								// first missing one, so at most 20 lines load. Each value needs
								// three spaces and then a ';': the four fields are the text before
								// the first space, between the spaces, and from the third space to
								// the ';'. A value lacking them throws
								// StringIndexOutOfBoundsException, uncaught here. introLines is
								// not cleared first; it is cleared when the list is left with -7.
								for (int i = 31; i < 51 && (temp = Midlet.readProperty("SMS-Intro" + i)) != null; i++)
								{
									introCount++;
									int space1 = temp.indexOf(' ');
									int space2 = temp.indexOf(' ', space1 + 1);
									int space3 = temp.indexOf(' ', space2 + 1);
									int space4 = temp.indexOf(';');
									String levelstring = temp.substring(0, space1);
									String mobstring = temp.substring(space1 + 1, space2);
									String descstring = temp.substring(space2 + 1, space3);
									String idstring = temp.substring(space3 + 1, space4);
									introLines.addElement(new String[]{levelstring, mobstring, descstring, idstring});
								}
								screenState = 1;
								scrollOffset = 0;
								cursorRow = 0;
								mainAnim.setState(7);
								return;
							}
							case 1:
							{
								// The leader upgrade page opens on the bag tab, built from the
								// first five bag slots and skipping slots for which ItemDb.find
								// returns null.
								scrollOffset = 0;
								stateAux = 0;
								cursorRow = 0;
								screenState = 2;
								mainAnim.setState(1);
								Character leader = (Character) ((GameApp) canvas).state.party.elementAt(0);
								itemList.removeAllElements();
								for (int i = 0; i < 5; i++)
								{
									Item temp = ItemDb.find(leader.bag[i]);
									if (temp != null)
									{
										itemList.addElement(temp);
									}
								}
								return;
							}
							case 2:
								screenState = 3;
								selectedItem = null;
								slotIndex = 0;
								stateAux = 0;
								scrollOffset = 0;
								cursorRow = 0;
								linkSlot = -1;
								mainAnim.setState(2);
								return;
							case 3:
								screenState = 4;
								selectedItem = null;
								stateAux = 0;
								scrollOffset = 0;
								cursorRow = 0;
								descriptionScroll = -20;
								mainAnim.setState(4);
								portraitAnims[0].setState(1);
								// The item page opens on the use tab listing kinds 0 to 7;
								// portrait 0 switches to animation state 1 and is set back to 2
								// when the page is left with -7.
								ItemDb.fillFiltered(new short[]{0, 1, 2, 3, 4, 5, 6, 7}, itemList, 0);
								return;
							case 4:
								screenState = 5;
								selectedItem = null;
								menuIndex = 0;
								stateAux = 0;
								scrollOffset = 0;
								cursorRow = 0;
								linkSlot = -1;
								mainAnim.setState(5);
								break;
							default:
								break;
						}
						return;
					// UP and DOWN wrap over the five main menu rows.
					case Canvas.UP:
						menuIndex--;
						if (menuIndex < 0)
						{
							menuIndex = 4;
						}
						return;
					case Canvas.DOWN:
						menuIndex++;
						if (menuIndex > 4)
						{
							menuIndex = 0;
						}
						return;
					default:
						break;
				}
				return;

			case 1:
				switch (key)
				{
					case -7:
						introLines.removeAllElements();
						introCount = 0;
						menuIndex = 0;
						scrollOffset = 0;
						cursorRow = 0;
						screenState = 0;
						mainAnim.setState(0);
						return;
					// FIRE stores the absolute list index and runs trigger 70 plus that index:
					// cursor row 2 with scrollOffset 1 gives index 3 and trigger 73. The list
					// stays open.
					case -6:
					case Canvas.FIRE:
						((GameApp) canvas).state.introIndex = cursorRow + scrollOffset;
						((GameApp) canvas).state.runScript(new String[]{"trigger", "" + (70 + ((GameApp) canvas).state.introIndex)}, false);
						break;
					// UP at the top visible row scrolls the window back one entry instead of
					// moving the cursor; otherwise the cursor moves up, never below 0.
					case Canvas.UP:
						if (cursorRow == 0 && scrollOffset > 0)
						{
							scrollOffset--;
							return;
						}
						cursorRow--;
						if (cursorRow < 0)
						{
							cursorRow = 0;
						}
						return;
					case Canvas.DOWN:
					{
						// lastRow is the bottom visible row. At that row with entries still below,
						// the window scrolls; with more entries than rows the cursor moves but
						// stops at lastRow; otherwise it stops at the last entry. With a 100-pixel
						// box (lastRow 4) and 8 entries the cursor reaches row 4 and the window
						// then scrolls up to offset 3; with 3 entries it stops at row 2; with none
						// it ends at -1.
						int lastRow = mainAnim.clipH(mainAnim.frame(), 0) / 20 - 1;
						if (cursorRow == lastRow && scrollOffset + cursorRow < introLines.size() - 1)
						{
							scrollOffset++;
							return;
						}
						if (introLines.size() > lastRow)
						{
							cursorRow++;
							if (cursorRow > lastRow)
							{
								cursorRow = lastRow;
							}
							return;
						}
						cursorRow++;
						if (cursorRow > introLines.size() - 1)
						{
							cursorRow = introLines.size() - 1;
						}
						return;
					}
					default:
						break;
				}
				return;

			case 2:
				// Without a selection the keys move through the list and switch tabs; with one,
				// FIRE attempts the upgrade and -7 drops the selection.
				if (selectedItem == null)
				{
					switch (key)
					{
						case -7:
							screenState = 0;
							mainAnim.setState(0);
							break;
						case -6:
						case Canvas.FIRE:
							// Picks the item under the cursor, if the list holds any.
							if (itemList.size() != 0)
							{
								selectedItem = (Item) itemList.elementAt(scrollOffset + cursorRow);
							}
							return;
						case Canvas.UP:
							if (cursorRow == 0 && scrollOffset > 0)
							{
								scrollOffset--;
								return;
							}
							cursorRow--;
							if (cursorRow < 0)
							{
								cursorRow = 0;
							}
							return;
						case Canvas.LEFT:
						{
							// stateAux toggles between 0 (bag) and 1 (itemIds), and the list is
							// rebuilt and shown from its top.
							stateAux--;
							// LEFT and RIGHT both flip between the two tabs, since each wraps over
							// just 0 and 1.
							if (stateAux < 0)
							{
								stateAux = 1;
							}
							cursorRow = 0;
							scrollOffset = 0;
							Character leader = (Character) ((GameApp) canvas).state.party.elementAt(0);
							if (stateAux == 0)
							{
								itemList.removeAllElements();
								for (int i = 0; i < UiDraw.slotCount; i++)
								{
									Item temp = ItemDb.find(leader.bag[i]);
									if (temp != null)
									{
										itemList.addElement(temp);
									}
								}
								return;
							}
							if (stateAux == 1)
							{
								ItemDb.fill(leader.itemIds, itemList, 0);
								return;
							}
							break;
						}
						case Canvas.RIGHT:
						{
							stateAux++;
							if (stateAux > 1)
							{
								stateAux = 0;
							}
							cursorRow = 0;
							scrollOffset = 0;
							Character leader = (Character) ((GameApp) canvas).state.party.elementAt(0);
							if (stateAux == 0)
							{
								itemList.removeAllElements();
								for (int i = 0; i < UiDraw.slotCount; i++)
								{
									Item temp = ItemDb.find(leader.bag[i]);
									if (temp != null)
									{
										itemList.addElement(temp);
									}
								}
								return;
							}
							if (stateAux == 1)
							{
								ItemDb.fill(leader.itemIds, itemList, 0);
								return;
							}
							break;
						}
						case Canvas.DOWN:
						{
							// Same scrolling rule as the intro list, bounded by the size of
							// itemList.
							int lastRow = mainAnim.clipH(mainAnim.frame(), 0) / 20 - 1;
							if (cursorRow == lastRow && scrollOffset + cursorRow < itemList.size() - 1)
							{
								scrollOffset++;
								return;
							}
							if (itemList.size() > lastRow)
							{
								cursorRow++;
								if (cursorRow > lastRow)
								{
									cursorRow = lastRow;
								}
								return;
							}
							cursorRow++;
							if (cursorRow > itemList.size() - 1)
							{
								cursorRow = itemList.size() - 1;
							}
							return;
						}
						default:
							break;
					}
					return;
				}
				switch (key)
				{
					// -7 leaves the switch and reaches the line that clears the selection; failed
					// level checks under FIRE also go there, while a gold shortage returns and
					// keeps the selection.
					case -7:
						break;
					case -6:
					case Canvas.FIRE:
					{
						short requiredLevel = ItemDb.find(selectedItem.data[selectedItem.data.length - 2]).data[ItemDb.find(selectedItem.data[selectedItem.data.length - 2]).data.length - 5];
						short curLv = selectedItem.data[selectedItem.data.length - 4];
						short maxLv = selectedItem.data[selectedItem.data.length - 3];
						short nextId = selectedItem.data[selectedItem.data.length - 2];
						short itemCost = selectedItem.data[selectedItem.data.length - 1];
						Character leader = (Character) ((GameApp) canvas).state.party.elementAt(0);
						// Checks run in order: maximum level reached, required level above the
						// leader's stat(0, 0), then cost above gold. Example: gold 500, cost 200,
						// level 2 of 5, required level 10 and leader level 12 pass all three and
						// leave gold at 300.
						if (curLv == maxLv)
						{
							((GameApp) canvas).state.runScript(new String[]{"info", "Đã đạt đến mức cao nhất!"}, false);
							break;
						}
						if (requiredLevel > leader.stat(0, 0))
						{
							((GameApp) canvas).state.runScript(new String[]{"info", "Cấp thấp hơn! \\n Yêu cầu:" + requiredLevel + "Cấp"}, false);
							break;
						}
						if (itemCost > ((GameApp) canvas).state.gold)
						{
							((GameApp) canvas).state.runScript(new String[]{"info", "Thiếu tiền !"}, false);
							return;
						}
						((GameApp) canvas).state.gold -= itemCost;
						// On the itemIds tab only entries before the first 0 are searched; the
						// first one equal to the selected id becomes the next id, with no equip
						// change.
						if (stateAux != 0)
						{
							for (int i = 0; i < leader.itemIds.length && leader.itemIds[i] != 0; i++)
							{
								if (leader.itemIds[i] == selectedItem.id)
								{
									leader.itemIds[i] = nextId;
									break;
								}
							}
						}
						else
						{
							// swap the equipped item for its upgrade, keeping current hp and mp
							int hpCur = leader.stat(3, 0);
							int mpCur = leader.stat(5, 0);
							// Unequipping and equipping can change the limits and current values,
							// so the HP and MP read beforehand are written back afterwards; the
							// stored counts move one from the old id to the next id.
							leader.equip(selectedItem, false);
							ItemDb.changeCount(selectedItem.id, -1);
							ItemDb.changeCount(nextId, 1);
							leader.equip(ItemDb.find(nextId), true);
							leader.setStat(3, 0, hpCur, true);
							leader.setStat(5, 0, mpCur, true);
						}
						// The list is rebuilt from the tab that was upgraded, and the selection is
						// kept afterwards, so repeated FIRE presses chain upgrades on the same
						// list position.
						if (stateAux == 1)
						{
							ItemDb.fill(leader.itemIds, itemList, 0);
							selectedItem = (Item) itemList.elementAt(scrollOffset + cursorRow);
						}
						else
						{
							itemList.removeAllElements();
							for (int i = 0; i < UiDraw.slotCount; i++)
							{
								Item temp = ItemDb.find(leader.bag[i]);
								if (temp != null)
								{
									itemList.addElement(temp);
								}
							}
							// The upgraded entry is reselected at the same list position.
							selectedItem = (Item) itemList.elementAt(scrollOffset + cursorRow);
						}
						((GameApp) canvas).state.runScript(new String[]{"info", "Nâng cấp thành công!"}, false);
						return;
					}
					default:
						return;
				}
				// Reached through -7 or a failed maximum-level or level check.
				selectedItem = null;
				return;

			// Soul pages, chosen by stateAux: binding, bag upgrades or itemIds upgrades.
			case 3:
				switch (stateAux)
				{
					case 0:
						// First binding step: choosing which party slot to fill.
						if (linkSlot == -1)
						{
							switch (key)
							{
								case -7:
									slotIndex = 0;
									screenState = 0;
									mainAnim.setState(0);
									break;
								case -6:
								case Canvas.FIRE:
									// FIRE fixes the party slot in linkSlot and moves the arrow to
									// roster slot 0.
									linkSlot = slotIndex;
									slotIndex = 0;
									return;
								case Canvas.UP:
									// UP and DOWN wrap between the two party slots.
									slotIndex--;
									if (slotIndex < 0)
									{
										slotIndex = 1;
										return;
									}
									break;
								// From tab 0, LEFT wraps to tab 2 and loads roster entry 0's
								// itemIds, while RIGHT goes to tab 1 and loads its bag; both
								// switch to layout 3 with slotIndex 0.
								case Canvas.LEFT:
									stateAux--;
									if (stateAux < 0)
									{
										stateAux = 2;
									}
									slotIndex = 0;
									if (stateAux != 1 && stateAux != 2)
									{
										break;
									}
									mainAnim.setState(3);
									ItemDb.fill(((Character) ((GameApp) canvas).state.roster.elementAt(0)).itemIds, itemList, 0);
									return;
								case Canvas.RIGHT:
								{
									stateAux++;
									if (stateAux > 2)
									{
										stateAux = 0;
									}
									slotIndex = 0;
									if (stateAux != 1 && stateAux != 2)
									{
										break;
									}
									mainAnim.setState(3);
									Character soul = (Character) ((GameApp) canvas).state.roster.elementAt(0);
									itemList.removeAllElements();
									for (int i = 0; i < UiDraw.slotCount; i++)
									{
										Item temp = ItemDb.find(soul.bag[i]);
										if (temp != null)
										{
											itemList.addElement(temp);
										}
									}
									return;
								}
								case Canvas.DOWN:
									slotIndex++;
									if (slotIndex > 1)
									{
										slotIndex = 0;
										return;
									}
									break;
								default:
									break;
							}
							return;
						}
						// Second binding step: choosing the roster soul for the fixed slot.
						switch (key)
						{
							case -7:
								// -7 leaves the switch, where linkSlot and slotIndex are reset and
								// the party slot choice returns; a successful bind ends the same
								// way.
								break;
							case -6:
							case Canvas.FIRE:
							{
								// A locked soul, or one whose id matches any party member, is
								// refused with a message and the roster selection is kept.
								if (((GameApp) canvas).state.unlocked[slotIndex] == 0)
								{
									((GameApp) canvas).state.runScript(new String[]{"info", "Linh hồn là không mở cửa!"}, false);
									return;
								}
								boolean bound = false;
								for (int i = 0; i < ((GameApp) canvas).state.party.size(); i++)
								{
									if (((Character) ((GameApp) canvas).state.roster.elementAt(slotIndex)).id
											== ((Character) ((GameApp) canvas).state.party.elementAt(i)).id)
									{
										bound = true;
										break;
									}
								}
								if (bound)
								{
									((GameApp) canvas).state.runScript(new String[]{"info", "linh hồn đã được ràng buộc!"}, false);
									return;
								}
								// Slot 0 puts the soul at party index 1: a party L, A, B becomes
								// L, S, A, B and then L, S, B; L, A becomes L, S; L alone becomes
								// L, S.
								if (linkSlot == 0)
								{
									((GameApp) canvas).state.party.insertElementAt((Character) ((GameApp) canvas).state.roster.elementAt(slotIndex), 1);
									if (((GameApp) canvas).state.party.size() > 2)
									{
										((GameApp) canvas).state.party.removeElementAt(2);
									}
									// The portrait at the changed index is released and rebuilt
									// from the new member's sprite in state 2, keeping
									// portraitAnims in party order.
									if (portraitAnims[1] != null)
									{
										portraitAnims[1].release();
									}
									portraitAnims[1] = null;
									String spriteName = ((Character) ((GameApp) canvas).state.party.elementAt(1)).sprite;
									portraitAnims[1] = new SpriteAnim("/system/ani/3_" + spriteName + ".sp2", "/system/ani/3_" + spriteName, true);
									portraitAnims[1].setState(2);
								}
								else if (linkSlot == 1)
								{
									// Slot 1 fills party index 2 where it can: a party of 1 has
									// the soul appended at index 1, a party of 2 appended at index
									// 2, and a party of 3 gets index 2 replaced.
									if (((GameApp) canvas).state.party.size() == 1)
									{
										((GameApp) canvas).state.party.addElement((Character) ((GameApp) canvas).state.roster.elementAt(slotIndex));
										if (portraitAnims[1] != null)
										{
											portraitAnims[1].release();
										}
										portraitAnims[1] = null;
										String spriteName = ((Character) ((GameApp) canvas).state.party.elementAt(1)).sprite;
										portraitAnims[1] = new SpriteAnim("/system/ani/3_" + spriteName + ".sp2", "/system/ani/3_" + spriteName, true);
										portraitAnims[1].setState(2);
									}
									else if (((GameApp) canvas).state.party.size() == 2)
									{
										((GameApp) canvas).state.party.addElement((Character) ((GameApp) canvas).state.roster.elementAt(slotIndex));
										if (portraitAnims[2] != null)
										{
											portraitAnims[2].release();
										}
										portraitAnims[2] = null;
										String spriteName = ((Character) ((GameApp) canvas).state.party.elementAt(2)).sprite;
										portraitAnims[2] = new SpriteAnim("/system/ani/3_" + spriteName + ".sp2", "/system/ani/3_" + spriteName, true);
										portraitAnims[2].setState(2);
									}
									else if (((GameApp) canvas).state.party.size() == 3)
									{
										((GameApp) canvas).state.party.insertElementAt((Character) ((GameApp) canvas).state.roster.elementAt(slotIndex), 2);
										((GameApp) canvas).state.party.removeElementAt(3);
										if (portraitAnims[2] != null)
										{
											portraitAnims[2].release();
										}
										portraitAnims[2] = null;
										String spriteName = ((Character) ((GameApp) canvas).state.party.elementAt(2)).sprite;
										portraitAnims[2] = new SpriteAnim("/system/ani/3_" + spriteName + ".sp2", "/system/ani/3_" + spriteName, true);
										portraitAnims[2].setState(2);
									}
								}
								((GameApp) canvas).state.runScript(new String[]{"info", "Trói buộc Linh hồn thành công"}, false);
								break;
							}
							// UP and DOWN wrap over roster slots 0 to 9.
							case Canvas.UP:
								slotIndex--;
								if (slotIndex < 0)
								{
									slotIndex = 9;
								}
								return;
							case Canvas.DOWN:
								slotIndex++;
								if (slotIndex > 9)
								{
									slotIndex = 0;
								}
								return;
							default:
								return;
						}
						linkSlot = -1;
						slotIndex = 0;
						return;

					// Bag upgrades for a roster soul.
					case 1:
						// While no soul is chosen the keys browse the roster and switch tabs.
						if (chosenSoul == null)
						{
							switch (key)
							{
								// -7 returns to the main menu and clears the binding state.
								case -7:
									linkSlot = -1;
									slotIndex = 0;
									screenState = 0;
									mainAnim.setState(0);
									break;
								case -6:
								case Canvas.FIRE:
									// FIRE needs an unlocked soul and a non-empty bag list; it
									// sets chosenSoul, after which the page shows that soul's list
									// and details.
									if (((GameApp) canvas).state.unlocked[slotIndex] == 0)
									{
										((GameApp) canvas).state.runScript(new String[]{"info", "Linh hồn là không mở cửa!"}, false);
										return;
									}
									if (itemList.size() == 0)
									{
										((GameApp) canvas).state.runScript(new String[]{"info", "Không có thiết bị nâng cấp!"}, false);
										return;
									}
									chosenSoul = (Character) ((GameApp) canvas).state.roster.elementAt(slotIndex);
									return;
								case Canvas.UP:
								{
									// Moving to another soul rebuilds the list from that soul's
									// bag slots, so the list matches the soul under the arrow.
									slotIndex--;
									if (slotIndex < 0)
									{
										slotIndex = 9;
									}
									Character soul = (Character) ((GameApp) canvas).state.roster.elementAt(slotIndex);
									itemList.removeAllElements();
									for (int i = 0; i < UiDraw.slotCount; i++)
									{
										Item temp = ItemDb.find(soul.bag[i]);
										if (temp != null)
										{
											itemList.addElement(temp);
										}
									}
									return;
								}
								case Canvas.LEFT:
									// LEFT from tab 1 goes to tab 0, the binding layout 2 with
									// slot 0; RIGHT goes to tab 2 and loads the current soul's
									// itemIds.
									stateAux--;
									if (stateAux < 0)
									{
										stateAux = 2;
									}
									if (stateAux == 0)
									{
										slotIndex = 0;
										mainAnim.setState(2);
										return;
									}
									break;
								case Canvas.RIGHT:
									stateAux++;
									if (stateAux > 2)
									{
										stateAux = 0;
									}
									if (stateAux != 1 && stateAux != 2)
									{
										break;
									}
									mainAnim.setState(3);
									ItemDb.fill(((Character) ((GameApp) canvas).state.roster.elementAt(slotIndex)).itemIds, itemList, 0);
									return;
								case Canvas.DOWN:
								{
									slotIndex++;
									if (slotIndex > 9)
									{
										slotIndex = 0;
									}
									Character soul = (Character) ((GameApp) canvas).state.roster.elementAt(slotIndex);
									itemList.removeAllElements();
									for (int i = 0; i < UiDraw.slotCount; i++)
									{
										Item temp = ItemDb.find(soul.bag[i]);
										if (temp != null)
										{
											itemList.addElement(temp);
										}
									}
									return;
								}
								default:
									break;
							}
							return;
						}
						// A soul is chosen; the keys now move the list cursor or pick an entry.
						if (selectedItem == null)
						{
							switch (key)
							{
								// -7 returns to browsing souls, keeping the list and tab.
								case -7:
									cursorRow = 0;
									scrollOffset = 0;
									chosenSoul = null;
									break;
								case -6:
								case Canvas.FIRE:
									// No empty check is made here; chosenSoul is only set when the
									// list had entries.
									selectedItem = (Item) itemList.elementAt(scrollOffset + cursorRow);
									return;
								case Canvas.UP:
									if (cursorRow == 0 && scrollOffset > 0)
									{
										scrollOffset--;
										return;
									}
									cursorRow--;
									if (cursorRow < 0)
									{
										cursorRow = 0;
									}
									return;
								case Canvas.DOWN:
								{
									int lastRow = mainAnim.clipH(mainAnim.frame(), 0) / 20 - 1;
									if (cursorRow == lastRow && scrollOffset + cursorRow < itemList.size() - 1)
									{
										scrollOffset++;
										return;
									}
									if (itemList.size() > lastRow)
									{
										cursorRow++;
										if (cursorRow > lastRow)
										{
											cursorRow = lastRow;
										}
										return;
									}
									cursorRow++;
									if (cursorRow > itemList.size() - 1)
									{
										cursorRow = itemList.size() - 1;
									}
									return;
								}
								default:
									break;
							}
							return;
						}
						switch (key)
						{
							// -7 leaves the switch and clears the selection below; failed level
							// checks do the same.
							case -7:
								break;
							case -6:
							case Canvas.FIRE:
							{
								short requiredLevel = ItemDb.find(selectedItem.data[selectedItem.data.length - 2]).data[ItemDb.find(selectedItem.data[selectedItem.data.length - 2]).data.length - 5];
								short curLv = selectedItem.data[selectedItem.data.length - 4];
								short maxLv = selectedItem.data[selectedItem.data.length - 3];
								short nextId = selectedItem.data[selectedItem.data.length - 2];
								short itemCost = selectedItem.data[selectedItem.data.length - 1];
								if (curLv == maxLv)
								{
									((GameApp) canvas).state.runScript(new String[]{"info", "Đã đạt đến mức cao nhất!"}, false);
									break;
								}
								// The required level is compared with the chosen soul's level, not
								// the leader's.
								if (requiredLevel > chosenSoul.stat(0, 0))
								{
									((GameApp) canvas).state.runScript(new String[]{"info", "Cấp thấp hơn! \\n Yêu cầu:" + requiredLevel + "Cấp"}, false);
									break;
								}
								// On a gold shortage a script is queued in order: a message, a
								// prompt, then an outer if result=1 block holding the sendmsg
								// command and two inner blocks, result=1 with a message and money
								// 100000, and result=0 with another message. Each block closes
								// with end. The selection is kept.
								if (itemCost > ((GameApp) canvas).state.gold)
								{
									// offer to buy money by SMS
									((GameApp) canvas).state.runScript(new String[]{"info", "Thiếu tiền, vui lòng quay trở lại !"}, false);
									((GameApp) canvas).state.runScript(new String[]{"ptext", "1", "41"}, false);
									((GameApp) canvas).state.runScript(new String[]{"if", "result=1"}, false);
									((GameApp) canvas).state.runScript(new String[]{"sendmsg", "21", "1", "0"}, false);
									((GameApp) canvas).state.runScript(new String[]{"if", "result=1"}, false);
									((GameApp) canvas).state.runScript(new String[]{"info", "Gửi! \\n nhận được 100000 tiền"}, false);
									((GameApp) canvas).state.runScript(new String[]{"money", "100000"}, false);
									((GameApp) canvas).state.runScript(new String[]{"end"}, false);
									((GameApp) canvas).state.runScript(new String[]{"if", "result=0"}, false);
									((GameApp) canvas).state.runScript(new String[]{"info", "SMS không được gửi  \\nkhông thể trở về!"}, false);
									((GameApp) canvas).state.runScript(new String[]{"end"}, false);
									((GameApp) canvas).state.runScript(new String[]{"end"}, false);
									return;
								}
								((GameApp) canvas).state.gold -= itemCost;
								// As on the leader page, HP and MP are written back after the
								// re-equip, and the list is rebuilt from the chosen soul's bag.
								int hpCur = chosenSoul.stat(3, 0);
								int mpCur = chosenSoul.stat(5, 0);
								chosenSoul.equip(selectedItem, false);
								ItemDb.changeCount(selectedItem.id, -1);
								ItemDb.changeCount(nextId, 1);
								chosenSoul.equip(ItemDb.find(nextId), true);
								chosenSoul.setStat(3, 0, hpCur, true);
								chosenSoul.setStat(5, 0, mpCur, true);
								itemList.removeAllElements();
								for (int i = 0; i < UiDraw.slotCount; i++)
								{
									Item temp = ItemDb.find(chosenSoul.bag[i]);
									if (temp != null)
									{
										itemList.addElement(temp);
									}
								}
								// Reselected at the same list position, as on the leader page.
								selectedItem = (Item) itemList.elementAt(scrollOffset + cursorRow);
								((GameApp) canvas).state.runScript(new String[]{"info", "Nâng cấp thành công!"}, false);
								return;
							}
							default:
								return;
						}
						selectedItem = null;
						return;

					// itemIds upgrades for a roster soul.
					case 2:
						if (chosenSoul == null)
						{
							switch (key)
							{
								// -7 returns to the main menu and clears the binding state.
								case -7:
									screenState = 0;
									mainAnim.setState(0);
									linkSlot = -1;
									slotIndex = 0;
									break;
								case -6:
								case Canvas.FIRE:
									if (((GameApp) canvas).state.unlocked[slotIndex] == 0)
									{
										((GameApp) canvas).state.runScript(new String[]{"info", "Linh hồn là không mở cửa!"}, false);
										return;
									}
									if (itemList.size() == 0)
									{
										((GameApp) canvas).state.runScript(new String[]{"info", "Không có phép thuật nâng cấp!"}, false);
										return;
									}
									chosenSoul = (Character) ((GameApp) canvas).state.roster.elementAt(slotIndex);
									return;
								// UP and DOWN refill the list from the itemIds of the soul now
								// under the arrow.
								case Canvas.UP:
									slotIndex--;
									if (slotIndex < 0)
									{
										slotIndex = 9;
									}
									ItemDb.fill(((Character) ((GameApp) canvas).state.roster.elementAt(slotIndex)).itemIds, itemList, 0);
									return;
								case Canvas.LEFT:
								{
									// LEFT from tab 2 goes to tab 1 and loads the soul's bag;
									// RIGHT wraps to tab 0, the binding layout 2 with slot 0.
									stateAux--;
									if (stateAux < 0)
									{
										stateAux = 2;
									}
									if (stateAux != 1 && stateAux != 2)
									{
										break;
									}
									mainAnim.setState(3);
									Character soul = (Character) ((GameApp) canvas).state.roster.elementAt(slotIndex);
									itemList.removeAllElements();
									for (int i = 0; i < UiDraw.slotCount; i++)
									{
										Item temp = ItemDb.find(soul.bag[i]);
										if (temp != null)
										{
											itemList.addElement(temp);
										}
									}
									return;
								}
								case Canvas.RIGHT:
									stateAux++;
									if (stateAux > 2)
									{
										stateAux = 0;
									}
									if (stateAux == 0)
									{
										mainAnim.setState(2);
										slotIndex = 0;
										return;
									}
									break;
								case Canvas.DOWN:
									slotIndex++;
									if (slotIndex > 9)
									{
										slotIndex = 0;
									}
									ItemDb.fill(((Character) ((GameApp) canvas).state.roster.elementAt(slotIndex)).itemIds, itemList, 0);
									return;
								default:
									break;
							}
							return;
						}
						if (selectedItem == null)
						{
							switch (key)
							{
								case -7:
									cursorRow = 0;
									scrollOffset = 0;
									chosenSoul = null;
									break;
								case -6:
								case Canvas.FIRE:
									selectedItem = (Item) itemList.elementAt(scrollOffset + cursorRow);
									return;
								case Canvas.UP:
									if (cursorRow == 0 && scrollOffset > 0)
									{
										scrollOffset--;
										return;
									}
									cursorRow--;
									if (cursorRow < 0)
									{
										cursorRow = 0;
									}
									return;
								case Canvas.DOWN:
								{
									int lastRow = mainAnim.clipH(mainAnim.frame(), 0) / 20 - 1;
									if (cursorRow == lastRow && scrollOffset + cursorRow < itemList.size() - 1)
									{
										scrollOffset++;
										return;
									}
									if (itemList.size() > lastRow)
									{
										cursorRow++;
										if (cursorRow > lastRow)
										{
											cursorRow = lastRow;
										}
										return;
									}
									cursorRow++;
									if (cursorRow > itemList.size() - 1)
									{
										cursorRow = itemList.size() - 1;
									}
									return;
								}
								default:
									break;
							}
							return;
						}
						switch (key)
						{
							case -7:
								break;
							case -6:
							case Canvas.FIRE:
							{
								short requiredLevel = ItemDb.find(selectedItem.data[selectedItem.data.length - 2]).data[ItemDb.find(selectedItem.data[selectedItem.data.length - 2]).data.length - 5];
								short curLv = selectedItem.data[selectedItem.data.length - 4];
								short maxLv = selectedItem.data[selectedItem.data.length - 3];
								short nextId = selectedItem.data[selectedItem.data.length - 2];
								short itemCost = selectedItem.data[selectedItem.data.length - 1];
								if (curLv == maxLv)
								{
									((GameApp) canvas).state.runScript(new String[]{"info", "Đã đạt đến mức cao nhất!"}, false);
									break;
								}
								if (requiredLevel > chosenSoul.stat(0, 0))
								{
									((GameApp) canvas).state.runScript(new String[]{"info", "Cấp thấp hơn! \\n Yêu cầu:" + requiredLevel + "Cấp"}, false);
									break;
								}
								if (itemCost > ((GameApp) canvas).state.gold)
								{
									// offer to buy money by SMS
									((GameApp) canvas).state.runScript(new String[]{"info", "Thiếu tiền, vui lòng quay trở lại !"}, false);
									((GameApp) canvas).state.runScript(new String[]{"ptext", "1", "41"}, false);
									((GameApp) canvas).state.runScript(new String[]{"if", "result=1"}, false);
									((GameApp) canvas).state.runScript(new String[]{"sendmsg", "21", "1", "0"}, false);
									((GameApp) canvas).state.runScript(new String[]{"if", "result=1"}, false);
									((GameApp) canvas).state.runScript(new String[]{"info", "Gửi! \\n nhận được 100000 tiền"}, false);
									((GameApp) canvas).state.runScript(new String[]{"money", "100000"}, false);
									((GameApp) canvas).state.runScript(new String[]{"end"}, false);
									((GameApp) canvas).state.runScript(new String[]{"if", "result=0"}, false);
									((GameApp) canvas).state.runScript(new String[]{"info", "SMS không được gửi  \\nkhông thể trở về!"}, false);
									((GameApp) canvas).state.runScript(new String[]{"end"}, false);
									((GameApp) canvas).state.runScript(new String[]{"end"}, false);
									return;
								}
								((GameApp) canvas).state.gold -= itemCost;
								// Only entries before the first 0 are searched; the first one
								// equal to the selected id becomes the next id, and nothing is
								// re-equipped.
								for (int i = 0; i < chosenSoul.itemIds.length && chosenSoul.itemIds[i] != 0; i++)
								{
									if (chosenSoul.itemIds[i] == selectedItem.id)
									{
										chosenSoul.itemIds[i] = nextId;
										break;
									}
								}
								ItemDb.fill(chosenSoul.itemIds, itemList, 0);
								selectedItem = (Item) itemList.elementAt(scrollOffset + cursorRow);
								((GameApp) canvas).state.runScript(new String[]{"info", "Nâng cấp thành công!"}, false);
								return;
							}
							default:
								return;
						}
						// After -7 or a failed check the selection clears while chosenSoul stays,
						// so the list remains open.
						selectedItem = null;
						break;

					default:
						break;
				}
				return;

			// Item page: without a selection the keys browse and switch tabs; with one they pick
			// the target member and use the item.
			case 4:
				if (selectedItem == null)
				{
					switch (key)
					{
						case -7:
							screenState = 0;
							mainAnim.setState(0);
							portraitAnims[0].setState(2);
							return;
						case -6:
						case Canvas.FIRE:
							if (itemList.size() != 0)
							{
								// Tab 0 only selects the item; the target member is then moved
								// with LEFT and RIGHT and the use confirmed with FIRE.
								if (stateAux == 0)
								{
									selectedItem = (Item) itemList.elementAt(scrollOffset + cursorRow);
									return;
								}
								if (stateAux == 1)
								{
									selectedItem = (Item) itemList.elementAt(scrollOffset + cursorRow);
									// Only kinds 0 to 9 sell, for half the price in integer
									// division: 150 and 151 both give 75 gold. After the count
									// drops the list is refilled, and if the cursor now points
									// past the end it moves up a row at scroll 0, otherwise the
									// window scrolls back one entry.
									if (selectedItem.kind >= 0 && selectedItem.kind < 10)
									{
										// sell for half the price
										((GameApp) canvas).state.gold += selectedItem.price / 2;
										ItemDb.changeCount(selectedItem.id, -1);
										ItemDb.fillFiltered(new short[]{0, 1, 2, 3, 4, 5, 6, 7}, itemList, 0);
										// When the last entry is sold the selection clears and
										// menuIndex resets, but the page stays open.
										if (itemList.size() == 0)
										{
											selectedItem = null;
											menuIndex = 0;
											return;
										}
										if (cursorRow + scrollOffset > itemList.size() - 1)
										{
											if (scrollOffset == 0)
											{
												cursorRow--;
											}
											else
											{
												scrollOffset--;
											}
										}
									}
									else
									{
										((GameApp) canvas).state.runScript(new String[]{"info", "Không thể bán !"}, false);
									}
									selectedItem = null;
								}
							}
							// On tab 2 FIRE changes nothing.
							break;
						case Canvas.UP:
							if (cursorRow == 0 && scrollOffset > 0)
							{
								scrollOffset--;
							}
							else
							{
								cursorRow--;
								if (cursorRow < 0)
								{
									cursorRow = 0;
								}
							}
							// Moving the cursor restarts the description one row below the box for
							// the new entry.
							descriptionScroll = -20;
							return;
						case Canvas.LEFT:
							// LEFT and RIGHT cycle the tabs 0 to 2; tabs 0 and 1 list kinds 0 to 7
							// and tab 2 lists kind 30, and the cursor returns to the top.
							stateAux--;
							if (stateAux < 0)
							{
								stateAux = 2;
							}
							if (stateAux != 0 && stateAux != 1)
							{
								if (stateAux == 2)
								{
									ItemDb.fillFiltered(new short[]{30}, itemList, 0);
								}
							}
							else
							{
								ItemDb.fillFiltered(new short[]{0, 1, 2, 3, 4, 5, 6, 7}, itemList, 0);
							}
							cursorRow = 0;
							scrollOffset = 0;
							return;
						case Canvas.RIGHT:
							stateAux++;
							if (stateAux > 2)
							{
								stateAux = 0;
							}
							if (stateAux != 0 && stateAux != 1)
							{
								if (stateAux == 2)
								{
									ItemDb.fillFiltered(new short[]{30}, itemList, 0);
								}
							}
							else
							{
								ItemDb.fillFiltered(new short[]{0, 1, 2, 3, 4, 5, 6, 7}, itemList, 0);
							}
							cursorRow = 0;
							scrollOffset = 0;
							return;
						case Canvas.DOWN:
						{
							int lastRow = mainAnim.clipH(mainAnim.frame(), 0) / 20 - 1;
							if (cursorRow == lastRow && scrollOffset + cursorRow < itemList.size() - 1)
							{
								scrollOffset++;
							}
							else if (itemList.size() > lastRow)
							{
								cursorRow++;
								if (cursorRow > lastRow)
								{
									cursorRow = lastRow;
								}
							}
							else
							{
								cursorRow++;
								if (cursorRow > itemList.size() - 1)
								{
									cursorRow = itemList.size() - 1;
								}
							}
							descriptionScroll = -20;
							return;
						}
						default:
							break;
					}
					return;
				}
				switch (key)
				{
					case -7:
						selectedItem = null;
						break;
					case -6:
					case Canvas.FIRE:
					{
						// The target is party index slotIndex, which LEFT and RIGHT move with wrap
						// over the party size.
						Character member = (Character) ((GameApp) canvas).state.party.elementAt(slotIndex);
						// Kinds 0 to 10 can be used, and a dead member accepts only kind 2. For
						// kind 0, data[2] non-zero with data[3] zero needs HP below its limit, the
						// reverse needs MP below its limit, and both non-zero is refused only when
						// both are at their limits.
						if (0 <= selectedItem.kind && selectedItem.kind <= 10)
						{
							if (member.dead && selectedItem.kind != 2)
							{
								((GameApp) canvas).state.runScript(new String[]{"info", "Không thể sử dụng!"}, false);
								return;
							}
							// restoring items are refused when what they restore is already full
							if (member.stat(3, 0) >= member.stat(2, 3) && selectedItem.data[2] != 0 && selectedItem.data[3] == 0
									&& selectedItem.kind == 0)
							{
								((GameApp) canvas).state.runScript(new String[]{"info", "Không thể sử dụng!"}, false);
								return;
							}
							if (member.stat(5, 0) >= member.stat(4, 3) && selectedItem.data[2] == 0 && selectedItem.data[3] != 0
									&& selectedItem.kind == 0)
							{
								((GameApp) canvas).state.runScript(new String[]{"info", "Không thể sử dụng!"}, false);
								return;
							}
							if (member.stat(5, 0) >= member.stat(4, 3) && member.stat(3, 0) >= member.stat(2, 3)
									&& selectedItem.data[2] != 0 && selectedItem.data[3] != 0 && selectedItem.kind == 0)
							{
								((GameApp) canvas).state.runScript(new String[]{"info", "Không thể sử dụng!"}, false);
								return;
							}
							// After use the count drops and the list refills; if the item ran out,
							// the cursor is pulled back as in selling and the selection moves to
							// whatever entry now sits under it, so the next FIRE may use a
							// different item.
							member.useItem(selectedItem);
							ItemDb.changeCount(selectedItem.id, -1);
							ItemDb.fillFiltered(new short[]{0, 1, 2, 3, 4, 5, 6, 7}, itemList, 0);
							if (itemList.size() == 0)
							{
								selectedItem = null;
								menuIndex = 0;
								return;
							}
							if (cursorRow + scrollOffset > itemList.size() - 1)
							{
								if (scrollOffset == 0)
								{
									cursorRow--;
								}
								else
								{
									scrollOffset--;
								}
							}
							selectedItem = (Item) itemList.elementAt(scrollOffset + cursorRow);
							return;
						}
						((GameApp) canvas).state.runScript(new String[]{"info", "Không thể sử dụng!"}, false);
						return;
					}
					// LEFT and RIGHT wrap over the party's indices.
					case Canvas.LEFT:
						slotIndex--;
						if (slotIndex < 0)
						{
							slotIndex = ((GameApp) canvas).state.party.size() - 1;
							return;
						}
						break;
					case Canvas.RIGHT:
						slotIndex++;
						if (slotIndex > ((GameApp) canvas).state.party.size() - 1)
						{
							slotIndex = 0;
							return;
						}
						break;
					default:
						break;
				}
				return;

			// System menu: save, load, volume and quit, wrapping over rows 0 to 3.
			case 5:
				switch (key)
				{
					case -7:
						screenState = 0;
						mainAnim.setState(0);
						menuIndex = 0;
						break;
					case -6:
					case Canvas.FIRE:
						switch (menuIndex)
						{
							case 0:
								// Saving to slot 1 is tried only when settings.canSave allows it,
								// and a message reports the result.
								if (((GameApp) canvas).settings.canSave)
								{
									if (((GameApp) canvas).state.save(1, ((GameApp) canvas).settings.canSave))
									{
										((GameApp) canvas).state.runScript(new String[]{"info", "Lưu trữ thành công!"}, false);
										return;
									}
									((GameApp) canvas).state.runScript(new String[]{"info", "Lưu trữ không thành công!"}, false);
									return;
								}
								((GameApp) canvas).state.runScript(new String[]{"info", "Không thể tiết kiệm!"}, false);
								return;
							case 1:
								// The canvas is marked busy while slot 1 is checked; a valid slot
								// runs trigger 100, and an invalid one shows a message with the
								// extra arguments 30 and 1.
								canvas.setBusy(true);
								if (!((GameApp) canvas).state.checkSlot(1))
								{
									((GameApp) canvas).state.runScript(new String[]{"info", "Lưu trữ không hợp lệ!", "30", "1"}, false);
								}
								else
								{
									((GameApp) canvas).state.runScript(new String[]{"trigger", "100"}, false);
								}
								canvas.setBusy(false);
								return;
							case 2:
								screenState = 6;
								// The current level is remembered so that -7 on the volume page
								// can restore it.
								UiDraw.savedVolumeLevel = UiDraw.volumeLevel;
								mainAnim.setState(6);
								return;
							case 3:
								// Only screenState changes; layout 5 stays, so the confirmation
								// overlay is drawn over the system menu.
								screenState = 10;
								break;
							default:
								break;
						}
						return;
					case Canvas.UP:
						menuIndex--;
						if (menuIndex < 0)
						{
							menuIndex = 3;
							return;
						}
						break;
					case Canvas.DOWN:
						menuIndex++;
						if (menuIndex > 3)
						{
							menuIndex = 0;
							return;
						}
						break;
					default:
						break;
				}
				return;

			// Volume page: the level runs from 0 to 9 and the sound volume is set to ten times the
			// level, 0 to 90.
			case 6:
				switch (key)
				{
					case -7:
						// -7 restores the saved level and volume. If sound is playing and the
						// restored level is above 0 playback is restarted; otherwise, when the
						// level is 0 or less, the sound is stopped. The page then returns to the
						// system menu.
						UiDraw.volumeLevel = UiDraw.savedVolumeLevel;
						canvas.sound.setVolume(UiDraw.savedVolumeLevel * 10);
						if (canvas.sound.isPlaying() && UiDraw.savedVolumeLevel > 0)
						{
							canvas.sound.setEnabled(false);
							canvas.sound.play(0, soundId);
						}
						else if (UiDraw.volumeLevel <= 0)
						{
							canvas.sound.setEnabled(true);
							canvas.sound.stop();
						}
						screenState = 5;
						mainAnim.setState(5);
						return;
					case -6:
					case Canvas.FIRE:
						// Either way the page returns to the system menu.
						if (UiDraw.volumeLevel == 0)
						{
							// FIRE keeps the level and passes 0 or 1 to keepSoundSetting, depending on
							// whether the level is 0.
							UiDraw.keepSoundSetting(true, canvas, 0);
						}
						else
						{
							UiDraw.keepSoundSetting(true, canvas, 1);
						}
						screenState = 5;
						mainAnim.setState(5);
						break;
					case Canvas.LEFT:
						// LEFT lowers the level to no less than 0, and at 0 with nothing playing
						// setEnabled(true) is called; RIGHT raises it to at most 9 and restarts
						// playback if sound is playing.
						if (UiDraw.volumeLevel > 0)
						{
							UiDraw.volumeLevel--;
							canvas.sound.setVolume(UiDraw.volumeLevel * 10);
						}
						if (UiDraw.volumeLevel <= 0 && !canvas.sound.isPlaying())
						{
							canvas.sound.setEnabled(true);
							return;
						}
						break;
					case Canvas.RIGHT:
						if (UiDraw.volumeLevel < 9)
						{
							UiDraw.volumeLevel++;
							canvas.sound.setVolume(UiDraw.volumeLevel * 10);
						}
						if (canvas.sound.isPlaying())
						{
							canvas.sound.setEnabled(false);
							canvas.sound.play(0, soundId);
							return;
						}
						break;
					default:
						break;
				}
				return;

			// Only -6 confirms and leaves for the title; -7 returns to the system menu, and FIRE
			// or any other key is ignored.
			case 10:
				switch (key)
				{
					case -7:
						screenState = 5;
						mainAnim.setState(5);
						return;
					case -6:
						((GameApp) canvas).exitToTitle();
						return;
					default:
						return;
				}

			default:
				break;
		}
	}

	public final void onKeyUp(int key)
	{
	}
}
