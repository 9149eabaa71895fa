/*
 * Starts the game once. The first startApp creates the canvas, shows it, starts its loop thread
 * and plays the background tune; later calls do nothing. destroyApp stops the music.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/** 游戏入口 */
public final class Main extends MIDlet {

	/** 游戏画布 */
	static GameScreen GameCore;

	protected void startApp() {
		if (GameCore == null) {
			GameCore = new GameScreen();
			Display.getDisplay(this).setCurrent(GameCore);
			new Thread(GameCore).start();
			MusicPlayer.getInstance().play("/bg.mid", -1);
		}
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
		MusicPlayer.getInstance().stop();
	}
}
