package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

/**
 * The party, the ten souls, gold and the script queue. A new game is read from /data/newgame.txt;
 * a save is one record of the record store "save" + slot.
 */
public final class GameState {

	/** The script queue: commands run one at a time by GameApp. */
	public static final class Queue extends Vector {
		/** Commands not finished, the one that waits included. */
		public int count()
		{
			// The count includes the waiting command at the head.
			return size();
		}
	}

	/** 0 is the leader; at most 3. */
	public Vector party = new Vector();
	/** The 10 souls, always 10. */
	public Vector roster = new Vector();
	public int gold;
	public byte[] unlocked = new byte[10];
	public boolean paused;
	public final Queue pending = new Queue();
	public int introIndex;
	/** Set by ptext and sendmsg, read by "if result=". */
	public int result;
	final String[][] events = Tables.load("/data/events.txt");
	final String[][] texts = Tables.load("/data/texts.txt");

	void newGame()
	{
		// The table must be loaded first: count rows and equipped items look items up in it.
		// Loading also resets all counts to 0.
		ItemDb.load();
		party.removeAllElements();
		roster.removeAllElements();
		pending.removeAllElements();
		String[][] rows = Tables.load("/data/newgame.txt");
		for (int i = 0; i < rows.length; i++)
		{
			String[] row = rows[i];
			if (row[0].equals("gold"))
			{
				gold = Integer.parseInt(row[1]);
			}
			else if (row[0].equals("unlocked"))
			{
				for (int j = 0; j < unlocked.length; j++)
				{
					// The row must hold at least 10 values.
					unlocked[j] = Byte.parseByte(row[1 + j]);
				}
			}
			else if (row[0].equals("count"))
			{
				ItemDb.changeCount(Short.parseShort(row[1]), Integer.parseInt(row[2]));
			}
			else if (row[0].equals("leader"))
			{
				// Row order sets the party order. The leader row must come first to be index 0,
				// and the party row must follow the soul rows it names.
				party.addElement(new Character(row));
			}
			else if (row[0].equals("soul"))
			{
				roster.addElement(new Character(row));
			}
			else if (row[0].equals("party"))
			{
				for (int j = 1; j < row.length; j++)
				{
					// The party holds roster indexes and shares the roster's objects, so a change
					// to a member shows in both.
					party.addElement(roster.elementAt(Integer.parseInt(row[j])));
				}
			}
		}
	}

	/** Queues a command; with first it runs before those already queued. */
	public void runScript(String[] cmd, boolean first)
	{
		if (first)
		{
			pending.insertElementAt(cmd, 0);
		}
		else
		{
			pending.addElement(cmd);
		}
	}

	/** The commands of event n, in order. */
	Vector event(int n)
	{
		Vector cmds = new Vector();
		for (int i = 0; i < events.length; i++)
		{
			// Every event row's first field is parsed as a number, so a row without one throws.
			if (Integer.parseInt(events[i][0]) == n)
			{
				String[] cmd = new String[events[i].length - 1];
				System.arraycopy(events[i], 1, cmd, 0, cmd.length);
				cmds.addElement(cmd);
			}
		}
		return cmds;
	}

	String text(int id)
	{
		for (int i = 0; i < texts.length; i++)
		{
			if (Integer.parseInt(texts[i][0]) == id)
			{
				return texts[i][1];
			}
		}
		// An unknown id gives an empty string.
		return "";
	}

	/**
	 * Writes the game to the save slot. A party member is kept as its roster position, so that a
	 * load puts the roster's own objects back in the party.
	 */
	public boolean save(int slot, boolean canSave)
	{
		if (!canSave)
		{
			return false;
		}
		try
		{
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			out.writeInt(gold);
			out.write(unlocked);
			((Character) party.elementAt(0)).write(out);
			for (int i = 0; i < roster.size(); i++)
			{
				((Character) roster.elementAt(i)).write(out);
			}
			// The size includes the leader. Members from 1 on are written as one roster index byte
			// each.
			out.writeByte(party.size());
			for (int i = 1; i < party.size(); i++)
			{
				out.writeByte(roster.indexOf(party.elementAt(i)));
			}
			// Counts are written in table order, so reordering items.txt shifts them in older
			// saves.
			for (int i = 0; i < ItemDb.table.length; i++)
			{
				out.writeInt(ItemDb.table[i].count);
			}
			Tables.storeRecord("save" + slot, bytes.toByteArray());
			return true;
		} catch (Exception e)
		{
			return false;
		}
	}

	/** Whether a save is there in the slot. */
	public boolean checkSlot(int slot)
	{
		try
		{
			return Tables.readRecord("save" + slot) != null;
		} catch (Exception e)
		{
			return false;
		}
	}

	/** Restores the save of the slot into the leader and the roster's own objects. */
	void load(int slot)
	{
		try
		{
			// A missing slot throws here and leaves the game unchanged. A failure later keeps the
			// values read before it.
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(Tables.readRecord("save" + slot)));
			gold = in.readInt();
			in.readFully(unlocked);
			Character leader = (Character) party.elementAt(0);
			// Saved values are read into the existing objects, so references to them stay valid.
			leader.read(in);
			for (int i = 0; i < roster.size(); i++)
			{
				((Character) roster.elementAt(i)).read(in);
			}
			party.removeAllElements();
			party.addElement(leader);
			// The saved size minus the leader is the number of indexes. Example: size 3 reads 2
			// indexes.
			for (int i = in.readByte() - 1; i > 0; i--)
			{
				party.addElement(roster.elementAt(in.readByte()));
			}
			for (int i = 0; i < ItemDb.table.length; i++)
			{
				ItemDb.table[i].count = in.readInt();
			}
		} catch (Exception e)
		{
		}
	}
}
