/*
 * Plays one MIDI resource at a time through a lazily created singleton. play waits for any earlier
 * worker thread to finish, stops the current Player, stores the path and loop count, and starts a
 * thread whose run builds and starts a Player, unless the volume is zero. setVolume either changes
 * the live VolumeControl or, at zero, stops playback but keeps the path so a later nonzero level
 * can replay it.
 */
import java.io.IOException;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class MusicPlayer implements Runnable {

	private static MusicPlayer instance;

	/**
	 * Non-null only while run is creating the Player; run's finally clears it, and play polls for
	 * that.
	 */
	private Thread playerThread;

	private Player player;
	private VolumeControl volume;

	private String resourcePath;

	private int loopCount;

	/**
	 * Shared level read by run when it builds a Player; zero counts as muted, so play then starts
	 * no thread.
	 */
	public static int volumeLevel;

	public int busy = 0;

	private MusicPlayer() {
		volumeLevel = 100;
	}

	public static MusicPlayer getInstance() {
		if (instance == null) {
			instance = new MusicPlayer();
		}
		return instance;
	}

	public final void setVolume(int i) {
		if (i != 0) // 音量不为0
		{
			// Checked before the overwrite so a change from muted to audible can trigger a replay.
			boolean wasMuted = volumeLevel == 0;
			volumeLevel = i;
			if (volume != null) {
				volume.setLevel(i);
			} else if (wasMuted && resourcePath != null) {
				play(resourcePath, loopCount);
			}
		} else // 音量为0
		{
			// stop clears resourcePath, so it is saved and put back for a later nonzero setVolume
			// to replay.
			String oRes = resourcePath;
			volumeLevel = 0;
			stop();
			resourcePath = oRes;
		}
	}

	public final void play(String resStr, int count) {
		busy = 1;
		while (playerThread != null) // 等待在播媒体停止
		{
			try {
				Thread.sleep(100L);
			} catch (Exception iexception) {
				// 空处理
			}
		}

		if (player != null) // 停止当前播放
		{
			stop();
		}
		resourcePath = resStr;
		loopCount = count;
		// At volume zero only the path and loop count are stored.
		if (volumeLevel > 0) // 音量不为0，播放开始
		{
			playerThread = new Thread(this);
			playerThread.start();
		}
	}

	/**
	 * Main playing routine
	 */
	public final void run() {
		try {
			// 建立Player
			player = Manager.createPlayer(getClass().getResourceAsStream(resourcePath), "audio/midi");
			if (player.getState() == Player.UNREALIZED) {
				player.realize();
			}
			if (player.getState() == Player.REALIZED) {
				player.prefetch();
			}

			// 调整音量
			volume = (VolumeControl) player.getControl("VolumeControl");
			volume.setLevel(volumeLevel);

			// In MMAPI a loop count of -1 repeats indefinitely.
			player.setLoopCount(loopCount);
			player.start();
		} catch (MediaException mediaexception) {
		} catch (IOException ioexception) {
		} finally {
			// Runs on success and on either caught exception, so a waiting play can continue.
			playerThread = null;
		}
	}

	/**
	 * Method that stop the playing of the player if some midi is being played
	 */
	public final void stop() {
		busy = 0;
		try {
			if (player != null) {
				// stop leaves a started Player PREFETCHED, so the second check then deallocates it
				// before close.
				if (player.getState() == Player.STARTED) {
					player.stop();
				}
				if (player.getState() == Player.PREFETCHED) {
					player.deallocate();
				}
				player.close();
				player = null;
				volume = null;
			}
		} catch (Exception exception) {
		}
		resourcePath = null;
	}

}
