/*
 * Moves the world-map marker with arrow keys while holding the canvas lock. It checks that the
 * marker follows only existing roads and that FIRE sets a load request rather than changing the
 * mode.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class WorldMapTest {

	@Test
	public void lanternFollowsTheRoadsAndFireAsksForThePlace() {
		GameScreen game = Phone.start();
		synchronized (game) {
			game.showMap(0);
			Phone.press(Canvas.UP); // 无极村 -> 1
			assertEquals(1, game.worldMap.placeIndex);
			Phone.press(Canvas.LEFT); // 没有路
			Phone.press(Canvas.RIGHT);
			// Neither LEFT nor RIGHT has a road from place 1, so the marker stays where it is.
			assertEquals(1, game.worldMap.placeIndex);
			Phone.press(Canvas.UP);
			Phone.press(Canvas.UP); // 晶灵山洞
			assertEquals(3, game.worldMap.placeIndex);
			Phone.press(Canvas.DOWN);
			assertEquals(2, game.worldMap.placeIndex);
			Phone.press(Canvas.FIRE);
			assertEquals(1, game.worldMap.loadRequested);
		}
	}
}
