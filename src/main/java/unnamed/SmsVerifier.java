package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Hashtable;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Font;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * What the SMS pay panel shares: its font and size, key labels, the paid state of each slot, the
 * stores of sent and unfinished payments, and the sending itself.
 */
final class SmsVerifier {

	/**
	 * This must be set before any TextPanel wraps or paints, since both read it.
	 */
	static Font font;
	/** Screen width; the panel fills the screen. */
	static int screenWidth;
	/** Screen height. */
	static int screenHeight;
	/**
	 * This must be set before getProperty is called.
	 */
	static MIDlet midlet;
	/** Left soft key label. */
	static String leftLabel;
	/** Right soft key label. */
	static String rightLabel;
	/** 1 for a slot that is paid. */
	static byte[] smsState;
	static String decodedText;
	static String decodedNumber;

	static String getProperty(String key)
	{
		return midlet.getAppProperty(key);
	}

	/** The cyphered properties hide their strings; no decoder is written, so both results are null. */
	static void decodeCypher(String cyphered)
	{
		decodedText = null;
		decodedNumber = null;
	}

	/** smsState to (write) or from the record store "_paysmsstate". */
	static void syncPaidState(boolean write)
	{
		try
		{
			if (write)
			{
				// The whole array is the one record.
				Tables.storeRecord("_paysmsstate", smsState);
			}
			else
			{
				byte[] saved = Tables.readRecord("_paysmsstate");
				// A shorter record leaves the later slots as they are; a longer one is cut to fit.
				System.arraycopy(saved, 0, smsState, 0, Math.min(saved.length, smsState.length));
			}
		} catch (Exception e)
		{
		}
	}

	/**
	 * With store, keeps the unfinished payment of the slot in the record store "_paytrace" and
	 * answers null; else answers it as {content, address, count, price, channel, freeContent,
	 * freeAddress}, or null when there is none.
	 */
	static String[] uploadTraceInfo(boolean store, int slot, int count, String channel, int price, String content, String address, String freeContent, String freeAddress)
	{
		try
		{
			// The store is created when absent, so a lookup on a new store answers null.
			RecordStore rs = RecordStore.openRecordStore("_paytrace", true);
			int id = findTrace(rs, slot);
			String[] trace = null;
			if (store)
			{
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				DataOutputStream out = new DataOutputStream(bytes);
				// The first byte is the slot that findTrace matches on. Only slots 0 to 127 can
				// match, since the read byte is signed.
				out.writeByte(slot);
				// Count and price are kept as text.
				String[] fields = {content, address, "" + count, "" + price, channel, freeContent, freeAddress};
				for (int i = 0; i < fields.length; i++)
				{
					// A null field is stored as "" and comes back as "", not null.
					out.writeUTF(fields[i] == null ? "" : fields[i]);
				}
				byte[] record = bytes.toByteArray();
				if (id < 0)
				{
					rs.addRecord(record, 0, record.length);
				}
				else
				{
					rs.setRecord(id, record, 0, record.length);
				}
			}
			else if (id >= 0)
			{
				DataInputStream in = new DataInputStream(new ByteArrayInputStream(rs.getRecord(id)));
				// This skips the slot byte.
				in.readByte();
				trace = new String[7];
				for (int i = 0; i < trace.length; i++)
				{
					trace[i] = in.readUTF();
				}
			}
			rs.closeRecordStore();
			return trace;
		} catch (Exception e)
		{
			return null;
		}
	}

	/** Removes the unfinished payment of the slot. */
	static void deleteTrace(int slot)
	{
		try
		{
			RecordStore rs = RecordStore.openRecordStore("_paytrace", true);
			int id = findTrace(rs, slot);
			if (id >= 0)
			{
				rs.deleteRecord(id);
			}
			rs.closeRecordStore();
		} catch (Exception e)
		{
		}
	}

	private static int findTrace(RecordStore rs, int slot) throws Exception
	{
		// Enumeration order is not fixed. Storing replaces a slot's record, so a slot holds at
		// most one.
		RecordEnumeration records = rs.enumerateRecords(null, null, false);
		while (records.hasNextElement())
		{
			int id = records.nextRecordId();
			if (rs.getRecord(id)[0] == slot)
			{
				return id;
			}
		}
		return -1;
	}

	/** A resource of key=value lines; null when it is absent. */
	static Hashtable loadProperties(String path)
	{
		// Parsing splits at every '=', so a value keeps only the text up to the next '='.
		String[][] rows = Tables.parse(Tables.read(path), '=');
		if (rows == null)
		{
			return null;
		}
		Hashtable properties = new Hashtable();
		for (int i = 0; i < rows.length; i++)
		{
			// A line without '=' maps to "".
			properties.put(rows[i][0], rows[i].length > 1 ? rows[i][1] : "");
		}
		return properties;
	}

	/** Lines of tab-separated fields: an Object[] of String[]. */
	static Object[] parseRecords(String text)
	{
		return Tables.parse(text, '\t');
	}

	/** Sends one text SMS through the Wireless Messaging API; whether it went. */
	static boolean trySendSms(String address, String content)
	{
		try
		{
			// Any exception, a refused permission included, gives false. True means send returned.
			MessageConnection connection = (MessageConnection) Connector.open("sms://" + address);
			TextMessage message = (TextMessage) connection.newMessage(MessageConnection.TEXT_MESSAGE);
			message.setPayloadText(content);
			connection.send(message);
			connection.close();
			return true;
		} catch (Exception e)
		{
			return false;
		}
	}
}
