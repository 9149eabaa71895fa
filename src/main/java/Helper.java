/*
 * Static helpers shared across the game. It fixes the screen at 240 by 320 and provides a random
 * source and default font, image loading that gives null on failure, and drawing for sprite-sheet
 * frames, framed panels and outlined text. It also decodes bytes and holds the unit tables. The
 * three unit arrays run parallel by unit type.
 */
import java.io.DataInputStream;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** 公用工具: 屏幕尺寸, 图片, 文字, 字节转换, 单位表 */
public final class Helper {

	static final int screenWidth = 240;
	static final int screenHeight = 320;

	static Random rnd = new Random();
	static Font font = Font.getDefaultFont();

	/** 单位表: 名字, 图片, 数据(2字节头 + 每类 unitDataSize 字节) */
	static String[] unitNames = { "萧剑", "云儿", "铁牛", "灵狐", "墨雪", "青锋", "山贼", "树妖", "石精" };
	static String[] unitImages = { "zd1.png", "zd5.png", "zd9.png", "zd13.png", "zd17.png", "zd21.png", "gw1.png", "gw2.png", "gw3.png" };
	static byte[] unitData;
	static int unitDataSize = 70;

	/** 读取单位表, 只读一次 */
	static void loadUnitData() {
		if (unitData != null) {
			return;
		}
		try {
			DataInputStream in = new DataInputStream(Helper.class.getResourceAsStream("/unit.dat"));
			// The buffer leaves its first two bytes as zero and fills the remaining n * 70 bytes
			// from the stream. Type k's record therefore starts at 2 + k * 70.
			int n = in.readShort(); // 类型数目
			unitData = new byte[2 + n * unitDataSize];
			in.readFully(unitData, 2, n * unitDataSize);
			in.close();
		} catch (Exception e) {
		}
	}

	/** 读取图片, 失败返回null */
	static Image loadImage(String path) {
		try {
			return Image.createImage(path);
		} catch (Exception e) {
			return null;
		}
	}

	static void drawImage(Graphics g, Image img, int x, int y) {
		g.drawImage(img, x, y, Graphics.TOP | Graphics.LEFT);
	}

	/** 画帧图中的一帧, frames 为每行帧数 */
	static void drawRegion(Graphics g, Image img, int x, int y, int w, int h, int frame, int frames, int transform) {
		// Frames are numbered row by row. With 4 frames per row, frame 6 is column 2, row 1, whose
		// source corner is (2w, h).
		g.drawRegion(img, frame % frames * w, frame / frames * h, w, h, transform, x, y, Graphics.TOP | Graphics.LEFT);
	}

	/** 画底框 */
	static void drawPanel(Graphics g, int x, int y, int w, int h, boolean fill, boolean round) {
		g.setColor(0xf0e0b0);
		if (fill) {
			if (round) {
				g.fillRoundRect(x, y, w, h, 10, 10);
			} else {
				g.fillRect(x, y, w, h);
			}
		}
		g.setColor(0x804020);
		if (round) {
			// The outline uses w - 1 and h - 1 because drawRect covers one pixel more than its
			// given size.
			g.drawRoundRect(x, y, w - 1, h - 1, 10, 10);
		} else {
			g.drawRect(x, y, w - 1, h - 1);
		}
	}

	static int textWidth(String s, Font f) {
		return f.stringWidth(s);
	}

	/** 画文字, outline 为黑色描边 */
	static void drawString(Graphics g, String s, int x, int y, int anchor, int colour, boolean outline) {
		if (outline) {
			// The black copy is drawn four times, shifted one pixel in each direction, to make the
			// outline before the coloured text goes on top.
			g.setColor(0);
			g.drawString(s, x - 1, y, anchor);
			g.drawString(s, x + 1, y, anchor);
			g.drawString(s, x, y - 1, anchor);
			g.drawString(s, x, y + 1, anchor);
		}
		g.setColor(colour);
		g.drawString(s, x, y, anchor);
	}

	/** 4字节 高位在前 */
	static int bytesToInt(byte[] b) {
		// Masking with 255 stops signed bytes from spreading their sign bits. For example {0, 0,
		// 1, 0} gives 256.
		return (b[0] & 255) << 24 | (b[1] & 255) << 16 | (b[2] & 255) << 8 | (b[3] & 255);
	}

	static String bytesToString(byte[] data, int offset, int length) {
		try {
			return new String(data, offset, length, "UTF-8");
		} catch (Exception e) {
			// Returns null when the bytes cannot be decoded as UTF-8.
			return null;
		}
	}
}
