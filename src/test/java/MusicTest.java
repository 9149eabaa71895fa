/*
 * Checks sound by reading the emulator's speaker file, which grows while audio plays. Pressing
 * zero must silence the tune and pressing it again must bring it back. A tune that cannot play
 * must not hold up the next one.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.RandomAccessFile;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class MusicTest {

	private static final File speaker = new File("target/speaker.raw");

	/** 扬声器文件在变长, 新写入的部分里有声音 */
	private static boolean sounding() throws Exception {
		long from = speaker.length();
		Thread.sleep(300);
		// Fewer than 4096 new bytes in 300 ms counts as silence.
		if (speaker.length() - from < 4096) {
			return false;
		}
		RandomAccessFile f = new RandomAccessFile(speaker, "r");
		byte[] b = new byte[(int) (speaker.length() - from)];
		f.seek(from);
		f.readFully(b);
		f.close();
		for (int i = 0; i + 1 < b.length; i += 2) {
			// Samples are read as 16-bit little-endian values, low byte first. Any magnitude above
			// 1000 counts as sound.
			if (Math.abs((short) ((b[i + 1] << 8) | (b[i] & 255))) > 1000) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void tunePlaysTurnsOffAndComesBack() throws Exception {
		GameScreen game = Phone.start();
		assertTrue(Phone.waitFor(() -> speaker.length() > 0));
		assertTrue(sounding());

		game.keyPressed(Canvas.KEY_NUM0); // 关
		assertEquals(0, MusicPlayer.volumeLevel);
		Thread.sleep(300);
		assertTrue(!sounding());

		game.keyPressed(Canvas.KEY_NUM0); // 开, 重新播放
		assertEquals(100, MusicPlayer.volumeLevel);
		Thread.sleep(500);
		assertTrue(sounding());
	}

	@Test(timeout = 20000)
	public void aTuneThatCannotPlayDoesNotHoldUpTheNext() throws Exception {
		Phone.start();
		MusicPlayer.getInstance().play("/none.mid", -1); // 没有这个资源
		MusicPlayer.getInstance().play("/bg.mid", -1);
		Thread.sleep(500);
		assertTrue(sounding());
	}
}
