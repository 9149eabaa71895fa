/*
 * Owns the current screen mode and routes each tick, key and repaint to the battle, world map,
 * place map or reward reel. run() loops forever: it updates the active mode under the canvas lock
 * and repaints every 60 ms. keyPressed and paint take the same lock, so updates, input and drawing
 * never interleave. Modes change through showMap (1), loadScript (2), Battle.start (0) and battle
 * victory (3).
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** 游戏画布: 主循环, 按键和各个画面 */
public final class GameScreen extends Canvas implements Runnable {

	/** 当前地点的图块集 */
	static Image background;

	/** 画面: 0 战斗, 1 世界地图, 2 地点, 3 幸运转盘 */
	int mode = 1;

	WorldMap worldMap;
	MapRenderer renderer;
	RankPanel rankPanel;

	byte[][] maps; // 地点地图 maps[x][y]
	int px, py; // 地图左上角相对屏幕的位置
	int place; // 最后进入的地点

	public GameScreen() {
		setFullScreenMode(true);
		showMap(0);
	}

	/** 回到世界地图 */
	final void showMap(int p) {
		worldMap = new WorldMap(p, p);
		mode = 1;
	}

	public final void run() {
		while (true) {
			synchronized (this) {
				if (mode == 0) {
					Battle.update();
				} else if (mode == 1) {
					worldMap.update();
				} else if (mode == 3) {
					rankPanel.update();
					// The reel's state 0 is turned into 4 on the next tick, which fixes the pick.
					// After that, a key press returns to the map.
					if (rankPanel.state == 0) { // 停下后选中
						rankPanel.state = 4;
					}
				}
			}
			repaint();
			try {
				Thread.sleep(60L);
			} catch (InterruptedException e) {
			}
		}
	}

	/** 读取地点脚本, 显示地点地图 */
	final void loadScript(ResourcePack pack, String name) {
		if (pack.indexOf(name) == -1) { // 路径结点, 没有地点
			return;
		}
		byte[] b = pack.getBytes(name);
		// The first two bytes give columns and rows, and the cells follow column by column. Column
		// x therefore starts at 2 + x * rows: in a 20 by 25 map, column 3 starts at byte 77.
		maps = new byte[b[0]][b[1]];
		for (int x = 0; x < b[0]; x++) {
			System.arraycopy(b, 2 + x * b[1], maps[x], 0, b[1]);
		}
		background = pack.loadImage("/tile.png");
		if (renderer == null) {
			// The renderer is built only once and reused for every place.
			renderer = new MapRenderer(Helper.screenWidth, Helper.screenHeight);
		}
		px = 0;
		py = 0;
		renderer.draw(maps, px, py);
		place = worldMap.placeIndex;
		mode = 2;
	}

	protected synchronized void keyPressed(int keyCode) {
		if (keyCode == KEY_NUM0) { // 声音开关
			MusicPlayer.getInstance().setVolume(MusicPlayer.volumeLevel == 0 ? 100 : 0);
			return;
		}
		int a = getGameAction(keyCode);
		if (mode == 0) {
			Battle.keyPressed(a);
		} else if (mode == 1) {
			// Turns the key into a road index in the order used by the links rows. Any other key
			// gives -1, so FIRE falls through to the next branch.
			int d = a == DOWN ? 0 : a == LEFT ? 1 : a == UP ? 2 : a == RIGHT ? 3 : -1; // 道路 {下, 左, 上, 右}
			if (d >= 0 && worldMap.links[worldMap.placeIndex][d] != -1) {
				worldMap.placeIndex = worldMap.links[worldMap.placeIndex][d];
			} else if (a == FIRE) {
				worldMap.loadRequested = 1;
			}
		} else if (mode == 2) {
			if (a == FIRE) {
				Battle.start();
				return;
			}
			px += a == LEFT ? 8 : a == RIGHT ? -8 : 0;
			py += a == UP ? 8 : a == DOWN ? -8 : 0;
			// Keeps px between screen width minus map width and 0. A 30-column map gives px from
			// 240 - 480 = -240 up to 0.
			px = Math.min(0, Math.max(px, Helper.screenWidth - maps.length * 16)); // 不出地图
			py = Math.min(0, Math.max(py, Helper.screenHeight - maps[0].length * 16));
			renderer.scrollTo(maps, px, py);
		} else if (rankPanel.state == 1 || rankPanel.state == 2) { // 转盘转动中
			rankPanel.state = 3;
		} else if (rankPanel.selected >= 0) {
			showMap(place);
		}
	}

	protected synchronized void paint(Graphics g) {
		g.setColor(0);
		g.fillRect(0, 0, Helper.screenWidth, Helper.screenHeight);
		if (mode == 1) {
			worldMap.drawMap(g);
			return;
		}
		// Modes 0, 2 and 3 draw the place map's buffer underneath, so a place must already have
		// been loaded.
		g.drawImage(renderer.buffer, renderer.offsetX, renderer.offsetY, 0);
		if (mode == 0) {
			Battle.paint(g);
		} else if (mode == 3) {
			rankPanel.paint(g);
			if (rankPanel.selected >= 0) { // 奖品
				int n = rankPanel.rowCounts[rankPanel.selected];
				// rowCounts holds the reward for the chosen row; a count of 0 shows the "none"
				// text.
				Helper.drawString(g, n == 0 ? "无" : "元宝 X" + n, 120, 170, Graphics.TOP | Graphics.HCENTER, 0xffffff, true);
			}
		}
	}
}
