package unnamed;

import java.util.Vector;

/**
 * The item table, read from /data/items.txt: one item a line, fields split by a tab: id, kind,
 * price, name, data (comma-separated), description. Counts start at 0; the new-game data sets them.
 */
final class ItemDb {

	/**
	 * The table is empty until load, so find gives null before it.
	 */
	static Item[] table = new Item[0];

	static void load()
	{
		String[][] rows = Tables.load("/data/items.txt");
		// The table is replaced, so every count goes back to 0.
		table = new Item[rows.length];
		for (int i = 0; i < rows.length; i++)
		{
			Item item = new Item();
			item.id = Short.parseShort(rows[i][0]);
			item.kind = Integer.parseInt(rows[i][1]);
			item.price = Integer.parseInt(rows[i][2]);
			item.name = rows[i][3];
			item.data = Tables.shorts(rows[i][4]);
			// The description field is optional.
			item.description = rows[i].length > 5 ? rows[i][5] : null;
			table[i] = item;
		}
	}

	/** The item with this id; null for 0 or an unknown id. */
	static Item find(short id)
	{
		// On a duplicate id, the first match wins.
		for (int i = 0; id != 0 && i < table.length; i++)
		{
			if (table[i].id == id)
			{
				return table[i];
			}
		}
		return null;
	}

	/** list = the items of ids from index from up to the first 0. */
	static void fill(short[] ids, Vector list, int from)
	{
		list.removeAllElements();
		// Ids after the first 0 are ignored, and unknown ids are skipped.
		for (int i = from; i < ids.length && ids[i] != 0; i++)
		{
			Item item = find(ids[i]);
			if (item != null)
			{
				list.addElement(item);
			}
		}
	}

	/** list = the items of the given kinds that are in stock, from table index from. */
	static void fillFiltered(short[] kinds, Vector list, int from)
	{
		list.removeAllElements();
		for (int i = from; i < table.length; i++)
		{
			for (int k = 0; k < kinds.length; k++)
			{
				// A kind listed twice adds its items twice.
				if (table[i].kind == kinds[k] && table[i].count > 0)
				{
					list.addElement(table[i]);
				}
			}
		}
	}

	static void changeCount(short id, int delta)
	{
		Item item = find(id);
		if (item != null)
		{
			// An unknown id is ignored. A count may go below 0.
			item.count += delta;
		}
	}
}
