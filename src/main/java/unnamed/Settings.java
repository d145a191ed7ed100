package unnamed;

/** Settings kept across restarts in the record store "settings": the sound on/off and its level. */
final class Settings {

	public boolean canSave = true;
	boolean soundOn = true;
	int level = 5;

	void load()
	{
		try
		{
			byte[] record = Tables.readRecord("settings");
			soundOn = record[0] != 0;
			// Byte 0 is the sound flag and byte 1 the level. Without a record, the defaults stay.
			level = record[1];
		} catch (Exception e)
		{
		}
	}

	void store()
	{
		try
		{
			// The two-byte layout must match load.
			Tables.storeRecord("settings", new byte[]{(byte) (soundOn ? 1 : 0), (byte) level});
		} catch (Exception e)
		{
		}
	}
}
