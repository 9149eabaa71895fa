/*
 * Draws and animates a strip of 19 coloured bands, each showing a coin count or 无, as seen through
 * a 40x24 window under a frame image. Two copies of the strip, 484 pixels apart, move up together
 * and leapfrog each other so the window always has bands in it. update runs a speed state machine:
 * 2 speeds up, 3 slows down, and 4 stops and works out selected. paint draws both copies at their
 * current bases.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class RankPanel {

    private Image backImage;
    private Image coinImage;

    private int baseY = 598;
    private int baseY2 = 114;
    private int speed = 0;
    private int step = 1;

    /**
     * Band top offsets within one copy; the 20th entry, 484, is the strip's end, equal to the
     * spacing between the two copies, and bounds the last band when picking one.
     */
    private int[] rowOffsets = { 0, 30, 50, 90, 120, 125, 165, 195, 215, 255,
            265, 305, 310, 340, 380, 383, 403, 423, 453, 484 };

    int[] rowCounts = { 1, 2, 0, 1, 5, 0, 1, 2, 1, 3, 0, 5, 1, 0, 5, 1, 2, 1,
            1 };

    private int[] rowColors = { 0xff0033, 0xfff200, 0x3399ff, 0xff0033,
            0x00ff66, 0x3399ff, 0xff0033, 0xfff200, 0xff0033, 0x00a650,
            0x3399ff, 0x00ff66, 0xff0033, 0x3399ff, 0x00ff66, 0xff0033,
            0xfff200, 0xff0033, 0xff0033 };

    private int[] rowHeights = { 30, 20, 40, 30, 5, 40, 30, 20, 40, 10, 40, 5,
            30, 40, 3, 19, 20, 30, 30 };

    private int tick = 0;
    int state;
    int selected = -1;

    public RankPanel() {
        backImage = Helper.loadImage("/k.png");
        coinImage =Helper.loadImage("/yuanbao1.png");
        state = 2;
        // step is 1..10, and speed only changes by ±step or is set to 0, so it stays a multiple of
        // step and slowing down ends exactly at 0; e.g. step 4 goes 0, 4, 8, 12, then back 8, 4,
        // 0.
        step = Math.abs(Helper.rnd.nextInt()) % 10 + 1;
    }

    public final void paint(Graphics g) {
        // Only the 40x24 window at (96, 114) is drawn into; bands outside it are clipped away.
        g.setClip(96, 114, 40, 24);
        for (int i = 0; i < 19; i++) {
            g.setColor(rowColors[i]);
            g.fillRect(90, baseY + rowOffsets[i], 40, rowHeights[i]);
            if (rowCounts[i] != 0) {

                // The text is centred in the band assuming a 16-pixel line, the coin assuming a
                // 9-pixel image.
                Helper.drawString(g, "X" + rowCounts[i], 90 + 25, baseY+rowOffsets[i]+(rowHeights[i]-16)/2, 0, 0xffffff, true);

                g.drawImage(coinImage, 90 + 10, baseY+rowOffsets[i]+(rowHeights[i]-9)/2 , 0);
            } else {

                Helper.drawString(g, "无", 90 + 25, baseY+rowOffsets[i]+(rowHeights[i]-16)/2, 0, 0xffffff, true);
            }

        }

        for (int i = 0; i < 19; i++) {
            g.setColor(rowColors[i]);
            g.fillRect(90, baseY2 + rowOffsets[i], 40, rowHeights[i]);
            if (rowCounts[i] != 0) {

                Helper.drawString(g, "X" + rowCounts[i], 90 + 25,

                        baseY2+rowOffsets[i]+(rowHeights[i]-16)/2, 0, 0xffffff, true);

                g.drawImage(coinImage, 90 + 10, baseY2+rowOffsets[i]+(rowHeights[i]-9)/2 , 0);
            } else {

                Helper.drawString(g, "无", 90 + 25, baseY2+rowOffsets[i]+(rowHeights[i]-16)/2, 0, 0xffffff, true);
            }

        }


        // The clip is reset before the frame image so the frame is not cut down to the window.
        g.setClip(0, 0, Helper.screenWidth, Helper.screenHeight);
        g.drawImage(backImage, 90, 100, 0);
    }

    public final void update() {
        tick++;
        switch (state) {
            case 2:
                // Speed rises once every 10 ticks until it reaches at least 10; nothing in this
                // class moves on from state 1, which holds the speed.
                if (speed < 10) {
                    if (tick % 10 == 0)
                        speed += step;
                } else {
                    state = 1;
                }
                break;
            case 3:
                if (speed > 0) {
                    if (tick % 10 == 0)
                        speed -= step;
                } else {
                    state = 0;
                }
                break;
            case 4:
                speed = 0;
                // Uses the copy whose top sits above y = 104 by at most 484; pos is the point 13
                // pixels below 104 measured from that top, e.g. baseY = 4 gives dy1 = -100, pos =
                // 113, inside band 3 (90..119). If neither copy qualifies, pos stays 0 and band 0
                // is chosen.
                int dy1 = baseY - 104;
                int dy2 = baseY2 - 104;
                int pos = 0;
                if (dy1 < 0 && dy1 >= -484) {
                    pos = Math.abs(dy1) + 13;
                } else if (dy2 < 0 && dy2 >= -484) {
                    pos = Math.abs(dy2) + 13;
                }
                // selected becomes the band whose offset range holds pos; if no range does, it
                // ends as 17. State 4 is kept, so this runs again on every tick.
                for (int i = 0; i < rowOffsets.length - 1; i++) {
                    if (pos >= rowOffsets[i] && pos < rowOffsets[i + 1]) {
                        selected = i;
                        break;
                    } else {
                        selected = 17;
                    }
                }
                break;
        }
        // A copy at -380 or above is moved 484 below the other, e.g. baseY = -382 with baseY2 =
        // 102 becomes 586; the moved copy does not scroll on that tick.
        if (baseY > -380) {
            baseY -= speed;
        } else {
            baseY = baseY2 + 484;
        }

        if (baseY2 > -380) {
            baseY2 -= speed;
        } else {
            baseY2 = baseY + 484;
        }
    }
}
