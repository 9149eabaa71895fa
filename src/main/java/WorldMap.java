/*
 * Draws a scrolling world map: the background, a 4-frame marker on the current node, a lantern on
 * the selected place, drifting clouds and a name panel, between black bars. The xOffsets and
 * yOffsets tables give map coordinates for 48 node indices, which placeIndex and currentNode
 * share. Each links row lists four neighbour indices, with -1 for none. update scrolls toward the
 * lantern, moves the clouds and loads a script once scrolling stops; drawMap uses the scroll
 * offsets that update sets.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class WorldMap { // 世界

	Image mapImage;
	Image lanternImage;// 灯笼
	Image markImage;
	Image cloudImage;
	private int currentNode; // 当前结点
	/**
	 * Picks the lantern position and the name in places; currentNode gets the marker.
	 */
	int placeIndex = 0;
	//@formatter:off
	// 地点坐标 
	private int[] xOffsets = new int[] { 261, 248, 244, 247, 
			273, 250, 226, 210, 
			205, 195, 227, 227, 
			226, 219, 198, 203, 
			200, 208, 177, 153, 
			120, 93, 72, 49, 
			118, 110, 96, 70, 
			54, 43, 19, 17, 
			30, 19, 46, 67, 
			103, 80, 56, 34, 
			13, 14, 46, 70, 
			98, 118, 139, 156 };
	/**
	 * Same 48 entries as xOffsets, measured from scrollY.
	 */
	private int[] yOffsets = new int[] { 49, 27, 11, -4, 
			147, 149, 152, 132, 
			120, 103, 129, 111, 
			94, 72, 63, 52, 
			44, 30, 52, 50, 
			56, 53, 60, 67, 
			74, 89, 111, 131, 
			142, 154, 165, 133, 
			118, 107, 104, 100,
			37, 29, 24, 23, 
			22, 8, 0, -5, 
			-8, -7, 2, 0 };
	//@formatter:on
	private String[] places = { "无极村", "", "", "晶灵山洞", "河边", "", "陵阳村", "", "", "凤鸣山", "", "", "", "", "", "", "", "制作人峡谷", "",
			"", "濮阳城", "", "", "迷幻森林", "", "",
			"", "", "", "", "", "", "", "", "", "", "",
			"", "", "", "", "", "", "", "", "", "", "" }; // 地名
	//@formatter:off
	int[][] links = new int[][] { 
				{-1, -1, 1, -1},		{0, -1, 2, -1},	
				{1, -1, 3, -1},			{2, -1, -1, -1},	

				{-1, 5, -1, -1},		{-1, 6, -1, 4},
				{-1, 7, 10, 5},			{-1, -1, 8, 6},	
				{7, -1, 9, -1},			{8, -1, -1, -1},	
				{6, -1, 11, -1},		{10, -1, 12, -1},
				{11, -1, 13, -1},		{12, 14, 15, -1},
				{-1, 18, -1, 13},	
				
				{13, 18, 16, -1},	
				{15, -1, 17, -1},	
				{16, -1, -1, -1},	
				{14, 19, -1, 15},	
				
				{-1, 20, -1, 18},		
				{24, 21, 36, 19},
				{-1, 22, -1, 20},		
				{-1, 23, -1, 21},		
				{-1, -1, -1, 22},
				{25, -1, 20, -1},
				{26, -1, 24, -1},
				{27, 35, 25, -1},		
				{28, -1, 26, -1},
				{29, -1, 27, -1},
				{-1, 30, 28, -1},
				{-1, -1, 31, 29},
				{30, -1, 32, -1},
				{31, -1, 33, -1},
				{32, -1, -1, 34},
				{-1, 33, -1, 35},
				{-1, 34, -1, 26},
				{20, 37, -1, -1},
				{-1, 38, -1, 36},
				{-1, 39, -1, 37},
				{-1, 40, -1, 38},
				{-1, -1, 41, 39},
				{40, -1, -1, 42},
				{-1, 41, -1, 43},
				{-1, 42, -1, 44},
				{-1, 43, -1, 45},
				{-1, 44, -1, 46},
				{-1, 45, -1, 47},
				{-1, 46, -1, -1},
			};
	//@formatter:on

	private int drawX;
	private int drawY;
	private int lanternX;
	private int lanternY;
	private int mapWidth; // 地图宽度
	private int scrollX;

	/**
	 * update changes only scrollX, so the map's top edge stays at y 60, just below the upper black
	 * bar.
	 */
	private int scrollY = 60;
	/**
	 * While 1, the first update with no scroll change clears it and loads the script for
	 * placeIndex, so the load happens once.
	 */
	int loadRequested = 0;

	/**
	 * @param place
	 *            地点索引
	 * @param node
	 *            当前结点
	 */
	public WorldMap(int place, int node) {
		mapImage = Helper.loadImage("/bigmap.png");
		mapWidth = mapImage.getWidth();

		lanternImage = Helper.loadImage("/lv.png");
		markImage = Helper.loadImage("/mb.png");
		cloudImage = Helper.loadImage("/yun.png");

		placeIndex = place;// 地
		currentNode = node; // 结点

		cloudX = new int[3];
		cloudY = new int[3];
		cloudSpd = new int[3];
		for (int k = 0; k < 3; k++) {
			// Clouds start at x 240 to 339 and y 4 to 193.
			cloudY[k] = Math.abs(Helper.rnd.nextInt()) % 190 + 4;
			cloudX[k] = Math.abs(Helper.rnd.nextInt()) % 100 + 240;
			cloudSpd[k] = 2;
		}
	}

	public final void reloadImages() {
		mapImage = Helper.loadImage("/bigmap.png");
		lanternImage = Helper.loadImage("/lv.png");
		markImage = Helper.loadImage("/mb.png");
		cloudImage = Helper.loadImage("/yun.png");
	}

	public final void drawMap(Graphics g) {
		drawX = scrollX;
		drawY = scrollY;
		lanternX = xOffsets[placeIndex] + scrollX;
		lanternY = yOffsets[placeIndex] + scrollY;

		if (mapImage != null) {
			g.drawImage(mapImage, drawX, drawY + 4, 0);// 地图背景图片
		}
		if (markImage != null) {
			// The marker cycles through four 16x16 frames with frameTick, and the lantern bobs 1
			// pixel on alternate ticks.
			Helper.drawRegion(g, markImage, drawX + xOffsets[currentNode], drawY + yOffsets[currentNode] + 8, 16, 16, frameTick % 4, 4, Sprite.TRANS_NONE);
		}
		if (lanternImage != null) {
			g.drawImage(lanternImage, lanternX, lanternY + 10 + (frameTick % 2), 0);
		}
		if (cloudImage != null) { // 云图
			for (int k = 0; k < 3; k++) {
				g.drawImage(cloudImage, cloudX[k] + drawX, cloudY[k] + drawY, 0);
			}
		}
		String s = places[placeIndex];
		// Most places are empty strings, and these get no panel.
		if (s.compareTo("") != 0) { // 有名字
			Helper.drawPanel(g, 0, 60, Helper.textWidth(s, Helper.font) + 30, 40, true, false);
			g.setColor(0);
			g.drawString(s, 10, 67, 0);
		}

		g.setColor(0); // 上下黑边

		// The bars cover rows 0 to 59 and 260 onward, hiding map pixels outside that band.
		g.fillRect(0, 0, Helper.screenWidth, 60);
		g.fillRect(0, 260, Helper.screenWidth, 60);
	}

	private int lastScrollX = 0;
	private int lastScrollY = 0;
	private int cloudX[];
	private int cloudY[];
	private int cloudSpd[];

	private int frameTick;

	public final void update() {// 控制地图移动
		lastScrollX = scrollX;
		lastScrollY = scrollY;

		// The map moves 20 pixels per update until the lantern's x lies between a third of
		// screenHeight and two thirds of screenWidth; with a width of 240, x 261 at scrollX 0
		// exceeds 160, so scrollX becomes -20.
		if (xOffsets[placeIndex] + scrollX > (Helper.screenWidth << 1) / 3) {
			scrollX -= 20;
		}
		if (xOffsets[placeIndex] + scrollX < Helper.screenHeight / 3) {
			scrollX += 20;
		}
		// The clamp keeps scrollX between -(mapWidth - screenWidth) and 0, so no gap shows past
		// either image edge and scrolling can stop.
		if (scrollX > 0) {
			scrollX = 0;
		}
		if (scrollX < -(mapWidth - Helper.screenWidth)) {
			scrollX = -(mapWidth - Helper.screenWidth);
		}
		frameTick++;
		for (int k = 0; k < 3; k++) {
			// Clouds drift 2 pixels left per update; once a cloud's screen x falls to -30 or
			// below, it respawns at x 300 to 399 and y 60 to 249.
			if (cloudX[k] + drawX > -30) {
				cloudX[k] -= cloudSpd[k];
			} else {
				cloudY[k] = Math.abs(Helper.rnd.nextInt()) % 190 + 60;
				cloudX[k] = Math.abs(Helper.rnd.nextInt()) % 100 + 300;
			}
		}
		if (lastScrollX == scrollX && lastScrollY == scrollY) { // 读取资源包
			if (loadRequested == 1) {
				loadRequested = 0;
				Main.GameCore.loadScript(new ResourcePack("/bm.pak"), "/bm" + placeIndex + ".s");
			}
		}
	}
}
