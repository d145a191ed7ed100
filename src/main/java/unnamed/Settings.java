package unnamed;

import javax.microedition.rms.RecordStore;

/** Settings kept across restarts in the record store "settings": the sound on/off and its level. */
final class Settings {

	public boolean canSave = true;
	boolean soundOn = true;
	int level = 5;

	void load()
	{
		try
		{
			RecordStore rs = RecordStore.openRecordStore("settings", false);
			byte[] record = rs.getRecord(1);
			rs.closeRecordStore();
			soundOn = record[0] != 0;
			level = record[1];
		} catch (Exception e)
		{
		}
	}

	void store()
	{
		try
		{
			try
			{
				RecordStore.deleteRecordStore("settings");
			} catch (Exception e)
			{
			}
			RecordStore rs = RecordStore.openRecordStore("settings", true);
			rs.addRecord(new byte[]{(byte) (soundOn ? 1 : 0), (byte) level}, 0, 2);
			rs.closeRecordStore();
		} catch (Exception e)
		{
		}
	}
}
