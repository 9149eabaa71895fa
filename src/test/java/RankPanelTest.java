/*
 * Drives the reward reel directly by installing a fresh RankPanel as mode 3. It checks that the
 * reel moves through states 1, 3 and 4 when FIRE stops it, that the row painted in the window
 * matches the selected row's colour, and that one more FIRE returns to the world map.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.Test;

public class RankPanelTest {

	@Test
	public void reelSpinsSlowsOnFireAndPaysTheRowInItsWindow() throws Exception {
		final GameScreen game = Phone.start();
		Phone.enterVillage(game);
		final RankPanel reel = new RankPanel();
		synchronized (game) { // 战斗胜利后的转盘
			game.rankPanel = reel;
			game.mode = 3;
		}
		assertTrue(Phone.waitFor(() -> reel.state == 1));
		Phone.press(Canvas.FIRE);
		assertEquals(3, reel.state);
		assertTrue(Phone.waitFor(() -> reel.selected >= 0));
		// State 4 is set by the game loop once the reel reports 0.
		assertEquals(4, reel.state);

		Image shown = Image.createImage(240, 320);
		int[] pixel = new int[1];
		synchronized (game) {
			reel.paint(shown.getGraphics());
		}
		shown.getRGB(pixel, 0, 1, 97, 117, 1, 1); // 窗口里的那一行
		java.lang.reflect.Field colors = RankPanel.class.getDeclaredField("rowColors");
		colors.setAccessible(true);
		int[] rowColors = (int[]) colors.get(reel);
		if ((pixel[0] & 0xffffff) == 0xffffff) { // 停在空隙里: 取第0、17或18行, 都是一个元宝
			assertEquals(1, reel.rowCounts[reel.selected]);
		} else {
			assertEquals(rowColors[reel.selected], pixel[0] & 0xffffff);
		}

		Phone.press(Canvas.FIRE); // 回世界地图
		assertEquals(1, game.mode);
	}
}
