/*
 * Checks that entering a place fills its map and view buffer, and that the arrow keys scroll the
 * view to each map edge and back. assertBufferShowsMap compares the centre pixel of every 16-pixel
 * tile in the buffer with the matching tile in the tile image.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.Test;

public class PlaceTest {

	/** 视图缓冲中每个图块的中心是地图上那一块的颜色 */
	private static void assertBufferShowsMap(GameScreen game) {
		Image buffer = game.renderer.buffer;
		int[] pixel = new int[1];
		for (int bx = 0; bx < buffer.getWidth() / 16; bx++) {
			for (int by = 0; by < buffer.getHeight() / 16; by++) {
				// -px / 16 is the first map column held in the buffer. Java division rounds toward
				// zero, so px of -40 gives column 2.
				int x = bx - game.px / 16, y = by - game.py / 16;
				if (x < game.maps.length && y < game.maps[0].length) {
					int t = game.maps[x][y] - 1;
					// Tile values start at 1 in a tile image four tiles wide. Value 6 becomes
					// index 5, which is column 1, row 1, with its centre at (24, 24).
					GameScreen.background.getRGB(pixel, 0, 1, t % 4 * 16 + 8, t / 4 * 16 + 8, 1, 1);
					int expected = pixel[0];
					buffer.getRGB(pixel, 0, 1, bx * 16 + 8, by * 16 + 8, 1, 1);
					assertEquals("tile " + x + "," + y, expected, pixel[0]);
				}
			}
		}
	}

	@Test
	public void fireOnAVillageShowsItsMapAndArrowsScrollItToItsEdges() throws Exception {
		final GameScreen game = Phone.start();
		synchronized (game) {
			game.showMap(2); // 路径结点, 没有地点
			Phone.press(Canvas.FIRE);
		}
		// Place 2 is a road node with no script, so the request is cleared and the mode stays on
		// the world map.
		assertTrue(Phone.waitFor(() -> game.worldMap.loadRequested == 0));
		assertEquals(1, game.mode);

		Phone.enterVillage(game);
		synchronized (game) {
			assertEquals(64, GameScreen.background.getWidth());
			assertTrue(game.maps.length > 15 && game.maps[0].length > 20);
			assertBufferShowsMap(game);
			int[] keys = { Canvas.RIGHT, Canvas.DOWN, Canvas.LEFT, Canvas.UP };
			for (int k = 0; k < keys.length; k++) {
				// Each press moves 8 pixels, so 30 presses move 240.
				for (int i = 0; i < 30; i++) {
					Phone.press(keys[k]);
					// The renderer keeps the part below one tile as its drawing offset.
					assertEquals(game.px % 16, game.renderer.offsetX);
					assertEquals(game.py % 16, game.renderer.offsetY);
					assertBufferShowsMap(game);
				}
				if (k == 0) { // 停在右边
					assertEquals(240 - game.maps.length * 16, game.px);
				}
				if (k == 1) { // 停在下边
					assertEquals(320 - game.maps[0].length * 16, game.py);
				}
			}
			assertEquals(0, game.px);
			assertEquals(0, game.py);
		}
	}
}
