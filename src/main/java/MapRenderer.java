/*
 * Keeps an off-screen image of the map tiles around a scroll position and updates it in steps.
 * draw repaints every visible tile from the byte[column][row] map and the tileset image in
 * GameScreen.background. scrollTo then works out how many whole tiles the position moved since the
 * last call, shifts the existing pixels with copyArea and paints only the newly exposed columns
 * first and rows second. mapX/mapY and endCol/endRow carry the buffer's top-left tile and
 * exclusive end between calls. tilesPerRow is set only by draw, so draw has to run before scrollTo
 * paints any tile.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/** 地图渲染类 */
final class MapRenderer {
    /** 偏移坐标, 相对于0,0点的偏移 */
    public int offsetX, offsetY;

    /**行列数 */
    private int viewCols, viewRows;

    /** 图块宽, 高 */
    private int tileWidth, tileHeight;

    /** 当前地图x, y */
    private int mapX, mapY;

    /** 结束行列 */
    private int endCol, endRow;

    /**当前视图 */
    public Image buffer;

    /**游戏画布 */
    private Graphics graphics;

    /**图块集每行图块个数 */
    private int tilesPerRow = 0;

    /**创建视图缓冲 */
    public MapRenderer(int w, int h) {
        tileWidth = 16;
        tileHeight = 16;

        // Two columns and rows beyond the screen; e.g. a 240-pixel-wide screen gives 240/16+2 = 17
        // columns, so shifting the buffer by up to 15 pixels still leaves tiles under both screen
        // edges.
        viewCols = Helper.screenWidth / tileWidth + 2;
        viewRows = Helper.screenHeight / tileHeight+ 2;

        // Shifting by 4 multiplies by 16, the same as tileWidth and tileHeight; every << 4 in this
        // class depends on tiles staying 16 pixels.
        buffer   = Image.createImage(viewCols << 4, viewRows << 4);
        graphics = buffer.getGraphics();

        offsetX = 0;
        offsetY = 0;
        mapX = 0;
        mapY = 0;
        // endCol and endRow are exclusive: the buffer covers columns mapX..endCol-1 and rows
        // mapY..endRow-1.
        endCol = mapX + viewCols;
        endRow = mapY + viewRows;
    }

    /** 重新绘制 */
    public final void draw(byte[][] maps, int px, int py) {
        //清屏
        graphics.setColor(0);
        // Tiles outside the map and tiles with index 0 are never drawn, so they keep this black
        // fill.
        graphics.fillRect(0, 0, buffer.getWidth(), buffer.getHeight());

        // Without a tileset the buffer stays black, and tilesPerRow is given a fixed 8 instead of
        // being derived from the image width.
        if (GameScreen.background == null) {
            tilesPerRow = 8;
            return;
        }

        // 背景瓦片
        tilesPerRow = GameScreen.background.getWidth() / tileWidth;

        int alignedX = px / tileWidth * tileWidth;
        int alignedY = py / tileHeight * tileHeight;
        // px and py are the map's offset from the origin, so the tile column is the negated tile
        // count; Java division truncates toward zero, e.g. px = -40 gives alignedX = -32 and mapX
        // = 2.
        mapX = -(alignedX / tileWidth); // 角色所在列
        mapY = -(alignedY / tileHeight); // 角色所在行

        // 设置背景绘制
        endCol = mapX + viewCols;
        endRow = mapY + viewRows;

        // tileX is declared once in the loop header and reset to mapX after each row, because the
        // inner loop leaves it at endCol.
        for (int tileY = mapY, tileX = mapX, r = 0; r < viewRows; r++) {
            for (; tileX < endCol; tileX++) {
                byte tileIndex = 0;
                // maps is indexed [column][row]: maps.length bounds columns and maps[0].length
                // bounds rows, which assumes every column has the same length.
                if (tileY < maps[0].length && tileX < maps.length && tileY >= 0
                        && tileX >= 0) {
                    tileIndex = maps[tileX][tileY];
                    if (tileIndex != 0) {
                        // Tile index k counts from 1 across the tileset left to right, then down;
                        // with tilesPerRow = 8, index 10 reads source cell (9 % 8, 9 / 8) = (1,
                        // 1), i.e. pixels (16, 16).
                        graphics.drawRegion(GameScreen.background,
                                ((tileIndex - 1) % tilesPerRow) << 4,
                                ((tileIndex - 1) / tilesPerRow) << 4,
                                tileWidth, tileHeight, Sprite.TRANS_NONE,
                                (tileX - mapX) << 4, (tileY - mapY) << 4,
                                Graphics.TOP | Graphics.LEFT);
                    }
                }
            }

            tileX = mapX;
            tileY++;
         }

        // The pixel remainder below one tile, which the tile-aligned buffer does not hold; Java %
        // keeps the sign of px, so px = -40 gives offsetX = -8, and the range is -15..15.
        offsetX = px % tileWidth;
        offsetY = py % tileHeight;
    }

    /**
     * 计算地图滚动方向, 滚动地图并绘制地图
     * @param maps
     * @param dy
     */
    private void scrollVertical(byte[][] maps, int dy) {
        // A positive dy means the top row moved down the map: the buffer's pixels move up by dy
        // rows and the bottom dy rows are repainted.
        if (dy > 0) { // 向下滚
            graphics.copyArea(0, dy * tileHeight,
                    viewCols * tileWidth,
                    (viewRows - dy) * tileHeight, 0, 0, Graphics.TOP | Graphics.LEFT);

            // Rows are filled bottom-up, and tileY holds the map row plus one: buffer row
            // viewRows-1-r gets map row endRow-1-r. E.g. viewRows 12, mapY 3, endRow 15, dy 1:
            // buffer row 11 gets map row 14.
            for (int y = (viewRows - 1) * tileHeight
                    , tileY, r = 0; r < dy; r++, y -= tileHeight) {
                tileY = endRow - r;
                if ((tileY) > maps[0].length)
                    continue;

                for (int x = 0, tileX, c = mapX; c < endCol; c++, x += tileWidth) {
                    tileX = c;
                    if (tileX < 0 || tileX >= maps.length) {
                        continue;
                    }

                    byte tileIndex = maps[tileX][tileY - 1];

                    //背景滚动清空
                    graphics.setColor(0x000000);
                    // Each refreshed cell is blackened first, because the shifted pixels are still
                    // there and a zero tile draws nothing over them.
                    graphics.fillRect(x, y, tileWidth, tileHeight);

                    if (tileIndex != 0) {
                        graphics.drawRegion(GameScreen.background,
                                ((tileIndex - 1) % tilesPerRow) << 4,
                                ((tileIndex - 1) / tilesPerRow) << 4,
                                tileWidth, tileHeight, Sprite.TRANS_NONE,
                                x, y, Graphics.TOP | Graphics.LEFT);
                    }
                }
            }
        }

        // Negative dy: the pixels move down by |dy| rows and the top |dy| buffer rows get map rows
        // mapY..mapY+|dy|-1; rows above the map are skipped.
        if (dy < 0) { // 向上滚
            graphics.copyArea(0, 0,  viewCols * tileWidth,
                    (viewRows + dy) * tileHeight,
                    0, 0 - dy * tileHeight, Graphics.TOP | Graphics.LEFT);

            for (int y = 0, r = 0, rows = Math.abs(dy); r < rows;
                         r++, y += tileHeight) {
                if (mapY + (r) < 0)
                    continue;

                for (int x = 0, c = mapX; c < endCol; c++, x += tileWidth) {
                    if (c < 0 || c >= maps.length) {
                        continue;
                    }

                    byte tileIndex = maps[c][mapY + r];

                    //背景滚动清空
                    graphics.setColor(0x000000);
                    graphics.fillRect(x, y, tileWidth, tileHeight);

                    if (tileIndex != 0) {
                        graphics.drawRegion(GameScreen.background,
                                ((tileIndex - 1) % tilesPerRow) << 4,
                                ((tileIndex - 1) / tilesPerRow) << 4,
                                tileWidth, tileHeight, Sprite.TRANS_NONE,
                                x, y, Graphics.TOP | Graphics.LEFT);
                    }
                }   //for
            }   //for
        }   //if
    }

    /**
     * mx and my use the same truncating division as draw, and dx and dy are measured against the
     * previous mapX and mapY; e.g. mapX 2 and px = -72 give mx = 4 and dx = 2, two new columns on
     * the right.
     */
    public synchronized final void scrollTo(byte[][] maps , int px, int py) {
        // With no tileset nothing changes: mapX, mapY and the offsets keep their previous values.
        if (GameScreen.background == null) {
            return;
        }

        int mx = -(px / tileWidth); // 角色所在列
        int my = -(py / tileHeight); // 角色所在行

        //mapx,mapy 地图左上方顶点
        int dx = mx - mapX;
        int dy = my - mapY;

        offsetX = px % tileWidth;
        offsetY = py % tileHeight;

        // 取角色所在列行
        mapX = -(px / tileWidth); // 角色所在列
        // Columns are updated before the horizontal pass, while mapY and endRow still hold the old
        // rows, which are the rows the buffer currently shows.
        endCol = mapX + viewCols;

        try {
            // 计算地图滚动方向, 滚动地图并绘制地图
            if (dx > 0) { // 向右滚
                // dx > 0: the pixels move left by dx tiles and the rightmost dx columns are
                // repainted from right to left; tileX holds the map column plus one, so buffer
                // column viewCols-1-c gets map column endCol-1-c.
                graphics.copyArea(dx * tileWidth, 0,
                        (viewCols - dx) * tileWidth, viewRows * tileHeight, 0,
                        0, Graphics.TOP | Graphics.LEFT);

                for (int x = (viewCols - 1) * tileWidth, tileX, c = 0; c < dx; c++, x -= tileWidth) {
                    tileX = endCol - c;
                    if (tileX > maps.length)
                        continue;

                    for (int y = 0, tileY, r = mapY; r < endRow; r++, y += tileHeight) {

                        tileY = r;
                        if (tileY < 0 || tileY >= maps[0].length) {
                            continue;
                        }

                        byte tileIndex = maps[tileX - 1][tileY];

                        //背景滚动清空
                        graphics.setColor(0x000000);
                        graphics.fillRect(x, y, tileWidth, tileHeight);

                        if (tileIndex != 0) {
                            graphics.drawRegion(GameScreen.background,
                                    ((tileIndex - 1) % tilesPerRow) << 4,
                                    ((tileIndex - 1) / tilesPerRow) << 4,
                                    tileWidth, tileHeight, Sprite.TRANS_NONE,
                                    x, y, Graphics.TOP | Graphics.LEFT);
                        }
                    }
                }
            }

            // dx < 0: the pixels move right by |dx| tiles and the leftmost |dx| buffer columns get
            // map columns mapX..mapX+|dx|-1; columns left of the map are skipped.
            if (dx < 0) { // 向左滚
                graphics.copyArea(0, 0,
                        (viewCols + dx) * tileWidth, viewRows * tileHeight,
                        0 - dx * tileWidth, 0, Graphics.TOP | Graphics.LEFT);

                for (int x = 0, r = 0, cols = Math.abs(dx); r < cols;
                     r++, x += tileWidth) {
                    if (mapX + r < 0) continue;

                    for (int y = 0, tileY, c = mapY; c < endRow; c++, y += tileHeight) {
                        tileY = c;
                        if (tileY < 0 || tileY >= maps[0].length) {
                            continue;
                        }

                        byte tileIndex = maps[mapX + r][tileY];

                        //背景滚动清空
                        graphics.setColor(0x000000);
                        graphics.fillRect(x, y, tileWidth, tileHeight);

                        if (tileIndex != 0) {
                            graphics.drawRegion(GameScreen.background,
                                    ((tileIndex - 1) % tilesPerRow) << 4,
                                    ((tileIndex - 1) / tilesPerRow) << 4,
                                    tileWidth, tileHeight, Sprite.TRANS_NONE,
                                    x, y, Graphics.TOP | Graphics.LEFT);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // A failure in the horizontal pass is printed with dx and swallowed, so the row update
            // and vertical pass below still run.
            System.out.println(" segx  " + dx);
            System.out.println("exfg" + e);
        }

        // 取角色所在行
        mapY = -(py / tileHeight); // 角色所在行
        endRow = mapY + viewRows;

        try {
            scrollVertical(maps , dy);
        } catch (Exception e) {
            System.out.println(" segy  " + dy);
            System.out.println("e11xfg" + e);
        }
    }
}
