package unnamed;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/** Music through an MMAPI player: piece id is the resource /sound/<id>.mid. */
public final class Sound {

	private Player player;
	private int current = -1;
	private int volume;
	private boolean muted;

	/** Plays piece id (id < 0: the current piece) loops times, 0 for endless; nothing while muted. */
	public void play(int loops, int id)
	{
		if (muted)
		{
			return;
		}
		if (id < 0)
		{
			id = current;
		}
		// With no current piece yet, play(-1) does nothing.
		if (id < 0)
		{
			return;
		}
		// The previous player is closed first, so at most one is open.
		stop();
		// current is set before loading, so play(-1) later retries this piece even if its resource
		// is missing.
		current = id;
		try
		{
			InputStream in = getClass().getResourceAsStream("/sound/" + id + ".mid");
			if (in == null)
			{
				return;
			}
			player = Manager.createPlayer(in, "audio/midi");
			player.realize();
			// The MMAPI loop count -1 plays endlessly, and 0 is not accepted.
			player.setLoopCount(loops == 0 ? -1 : loops);
			// The volume is applied after realize, when the control can be got.
			setVolume(volume);
			player.start();
		} catch (Exception e)
		{
			player = null;
		}
	}

	public void stop()
	{
		if (player != null)
		{
			player.close();
			player = null;
		}
	}

	public boolean isPlaying()
	{
		return player != null && player.getState() == Player.STARTED;
	}

	/** 0 to 90. */
	public void setVolume(int level)
	{
		// The volume is kept even without a player, so the next play uses it.
		volume = level;
		if (player != null)
		{
			VolumeControl control = (VolumeControl) player.getControl("VolumeControl");
			if (control != null)
			{
				control.setLevel(level);
			}
		}
	}

	/** Set: muted, play does nothing. */
	public void setEnabled(boolean muted)
	{
		// Muting does not stop a piece already playing.
		this.muted = muted;
	}
}
