package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.rms.RecordStore;

/** Fixed tables, the reading of the plain-text data resources, and one-record stores. */
final class Tables {

	/** Experience a level needs to reach the next one, by level. */
	static final int[] expTable = {0, 50, 100, 180, 300, 450, 650, 900, 1200, 1600, 2000, 2500, 3100, 3800, 4600, 5500};

	/** The rows of a resource whose fields are split by a tab; null when it is absent. */
	static String[][] load(String path)
	{
		return parse(read(path), '\t');
	}

	/** A resource as UTF-8 text, or null when it is absent. */
	static String read(String path)
	{
		InputStream in = Tables.class.getResourceAsStream(path);
		if (in == null)
		{
			return null;
		}
		try
		{
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			int b;
			// The resource is read byte by byte until -1.
			while ((b = in.read()) != -1)
			{
				bytes.write(b);
			}
			in.close();
			return new String(bytes.toByteArray(), "UTF-8");
		} catch (Exception e)
		{
			return null;
		}
	}

	/** Lines to rows of fields split at sep. Blank lines and lines starting with # are skipped. */
	static String[][] parse(String text, char sep)
	{
		if (text == null)
		{
			return null;
		}
		Vector rows = new Vector();
		int start = 0;
		while (start < text.length())
		{
			int end = text.indexOf('\n', start);
			if (end < 0)
			{
				end = text.length();
			}
			String line = text.substring(start, end);
			// Lines ending in CRLF lose the \r.
			if (line.endsWith("\r"))
			{
				line = line.substring(0, line.length() - 1);
			}
			start = end + 1;
			// Only empty lines are blank; a line of spaces is kept as a row.
			if (line.length() == 0 || line.charAt(0) == '#')
			{
				continue;
			}
			Vector fields = new Vector();
			int from = 0;
			int at;
			while ((at = line.indexOf(sep, from)) >= 0)
			{
				fields.addElement(line.substring(from, at));
				from = at + 1;
			}
			// The part after the last separator is always added. Example: "a\tb\t" gives {"a",
			// "b", ""}.
			fields.addElement(line.substring(from));
			String[] row = new String[fields.size()];
			fields.copyInto(row);
			rows.addElement(row);
		}
		String[][] result = new String[rows.size()][];
		rows.copyInto(result);
		return result;
	}

	/** A comma-separated list of numbers. */
	static short[] shorts(String list)
	{
		// The list must be non-empty and not start with '#', or parse gives no row and this
		// throws.
		String[] fields = parse(list, ',')[0];
		short[] values = new short[fields.length];
		for (int i = 0; i < fields.length; i++)
		{
			// trim allows spaces after the commas.
			values[i] = Short.parseShort(fields[i].trim());
		}
		return values;
	}

	/** Replaces the record store name with one holding the record. */
	static void storeRecord(String name, byte[] record) throws Exception
	{
		try
		{
			// Deleting first leaves the new record as id 1, which readRecord reads. An absent
			// store is ignored here.
			RecordStore.deleteRecordStore(name);
		} catch (Exception e)
		{
		}
		RecordStore rs = RecordStore.openRecordStore(name, true);
		rs.addRecord(record, 0, record.length);
		rs.closeRecordStore();
	}

	/** The record of the store name; throws when there is none. */
	static byte[] readRecord(String name) throws Exception
	{
		// Opening without create throws when the store is absent.
		RecordStore rs = RecordStore.openRecordStore(name, false);
		try
		{
			return rs.getRecord(1);
		} finally
		{
			rs.closeRecordStore();
		}
	}
}
