/*
 * Checks ResourcePack on small test packs. indexOf gives an entry's position or -1, and missing
 * entries give null strings and images. Compressed entries are unpacked, while entries without the
 * marker come back unchanged.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class ResourcePackTest {

	@Test
	public void packFindsReadsAndUnpacksItsEntries() throws Exception {
		Phone.start();
		ResourcePack pack = new ResourcePack("/t.pak");
		assertEquals(1, pack.indexOf("/b.txt"));
		assertEquals(-1, pack.indexOf("/c.txt"));
		assertEquals("凤鸣山", pack.getString("/b.txt"));
		assertNull(pack.getString("/c.txt"));
		assertArrayEquals("无极村无极村无极村".getBytes("UTF-8"), pack.getBytes("/a.s")); // LZSS, 有回指
		assertArrayEquals("凤鸣山".getBytes("UTF-8"), pack.getBytes("/b.txt")); // 没有指纹, 原样返回

		assertEquals(64, new ResourcePack("/bm.pak").loadImage("/tile.png").getWidth());
		assertNull(pack.loadImage("/c.png"));
	}
}
