package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The leader or a soul. Stat rows: 0 level, 1 exp, 2 hp (col 3 = max), 3 hp now, 4 mp (col 3 =
 * max), 5 mp now, 6-9 the four attack types (col 0 base, col 3 from equipment).
 */
final class Character {

	int id;
	String sprite;
	String displayName;
	boolean dead;
	short[] bag = new short[UiDraw.slotCount];
	short[] itemIds;
	private final int[][] stats = new int[10][4];

	/**
	 * A row of the new-game data: kind, id, sprite, name, level, exp, hp max, hp, mp max, mp, the
	 * four attack types, the equipped item ids and the spell ids (comma-separated).
	 */
	Character(String[] row)
	{
		id = Integer.parseInt(row[1]);
		sprite = row[2];
		displayName = row[3];
		for (int r = 0; r < 10; r++)
		{
			stats[r][0] = Integer.parseInt(row[4 + r]);
		}
		// Column 3 of rows 2 and 4 holds the maximum hp and mp. It starts at the data's values,
		// and equipment bonuses are added to it.
		stats[2][3] = stats[2][0];
		stats[4][3] = stats[4][0];
		// A leader or soul whose data gives 0 hp starts dead.
		dead = stats[3][0] == 0;
		short[] equipped = Tables.shorts(row[14]);
		for (int i = 0; i < equipped.length; i++)
		{
			if (equipped[i] != 0)
			{
				equip(ItemDb.find(equipped[i]), true);
			}
		}
		itemIds = Tables.shorts(row[15]);
	}

	int stat(int row, int col)
	{
		return stats[row][col];
	}

	/** With clamp the value is kept within 0 and the limit in row - 1, col 3. */
	void setStat(int row, int col, int value, boolean clamp)
	{
		if (clamp)
		{
			// The limit sits one row up, so a clamp fits rows 3 and 5 only. Example: max hp 120,
			// hp 100 plus 50 gives 120.
			value = Math.max(0, Math.min(value, stats[row - 1][3]));
		}
		stats[row][col] = value;
	}

	/** Puts the item in (takes it out of) its bag slot and adds (removes) its bonuses. */
	void equip(Item item, boolean on)
	{
		// The bag slot is kind - 10, so only kinds up to 9 + slotCount fit. Taking an item off
		// empties the slot whatever it held.
		bag[item.kind - 10] = on ? item.id : 0;
		// This stops before the five trailing values. Example: 13 values hold two triples, at 2
		// and 5, and the loop ends at 8.
		for (int i = 2; i < item.data.length - 5; i += 3)
		{
			// Taking off subtracts what putting on added, so the item's data must not change in
			// between.
			stats[item.data[i]][3] += on ? item.data[i + 1] : -item.data[i + 1];
		}
	}

	/** Restores data[2] hp and data[3] mp, up to their max; kind 2 also revives. */
	void useItem(Item item)
	{
		if (item.kind == 2)
		{
			dead = false;
		}
		setStat(3, 0, stats[3][0] + item.data[2], true);
		setStat(5, 0, stats[5][0] + item.data[3], true);
	}

	void write(DataOutputStream out) throws IOException
	{
		// The layout is 160 bytes of stats, then the bag, item ids and the dead flag. read must
		// keep the same order and the same array lengths.
		for (int r = 0; r < 10; r++)
		{
			for (int c = 0; c < 4; c++)
			{
				out.writeInt(stats[r][c]);
			}
		}
		for (int i = 0; i < bag.length; i++)
		{
			out.writeShort(bag[i]);
		}
		for (int i = 0; i < itemIds.length; i++)
		{
			out.writeShort(itemIds[i]);
		}
		out.writeBoolean(dead);
	}

	/**
	 * This mirrors write field by field. A save fits only while bag and itemIds keep the lengths
	 * they had when it was written.
	 */
	void read(DataInputStream in) throws IOException
	{
		for (int r = 0; r < 10; r++)
		{
			for (int c = 0; c < 4; c++)
			{
				stats[r][c] = in.readInt();
			}
		}
		for (int i = 0; i < bag.length; i++)
		{
			bag[i] = in.readShort();
		}
		for (int i = 0; i < itemIds.length; i++)
		{
			itemIds[i] = in.readShort();
		}
		dead = in.readBoolean();
	}
}
