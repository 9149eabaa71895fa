/*
 * Test helper shared by every test class. It boots the game in the headless emulator once per JVM,
 * sends game-action keys and polls for conditions.
 */
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;

import org.junit.Assert;
import org.microemu.app.Headless;

/** 测试用: 无窗口启动游戏一次, 按键, 等待 */
final class Phone {

	static GameScreen start() {
		if (Main.GameCore == null) {
			// Runs the Main MIDlet on a resizable 240 by 320 device. Main.GameCore is set by its
			// startApp.
			Headless.main(new String[] { "--usesystemclassloader", "--resizableDevice", "240", "320", "Main" });
		}
		return Main.GameCore;
	}

	/** 按下游戏动作键 */
	static void press(int action) {
		// getKeyCode turns the action back into a key code, so getGameAction inside keyPressed
		// maps it to the same action.
		Main.GameCore.keyPressed(Main.GameCore.getKeyCode(action));
	}

	/** 在世界地图上选无极村进入 */
	static void enterVillage(final GameScreen game) throws InterruptedException {
		synchronized (game) {
			game.showMap(0);
			press(Canvas.FIRE);
		}
		Assert.assertTrue(waitFor(() -> game.mode == 2));
	}

	/** 等到条件成立, 最多20秒 */
	static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
		// 400 checks, 50 ms apart, give the 20 second limit. The final check reports the condition
		// as it stands at timeout.
		for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
			Thread.sleep(50);
		}
		return condition.getAsBoolean();
	}
}
