/*
 * Runs a three-against-three turn-based fight whose state lives in static fields shared with
 * GameScreen. start() builds both sides. keyPressed either moves the target or launches the active
 * hero's strike, and update() is called every frame to advance that strike through attackTick and
 * pass the turn on. paint() draws only the monsters that have not finished dying. start() has to
 * run before the other methods, because they index heroes and monsters without checking for null.
 */
import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** 战斗: 英雄在右, 怪物在左, 轮流出招 */
public final class Battle {

	static Unit[] heroes; // 我方
	static Unit[] monsters; // 怪物
	static int activeHero; // 当前出招的英雄
	static boolean battleMode; // 等待玩家操作
	static Image iconImage; // 目标标记
	static ResourcePack loader; // 战斗资源包
	static int target; // 选中的怪物

	/**
	 * 0 means no strike is in progress. A strike counts from 1 to 12: the hit lands at 8, and the
	 * count goes back to 0 at 12.
	 */
	private static int attackTick; // 出招帧数
	private static Hashtable images = new Hashtable();

	/** 同一路径的图片只读一次 */
	static Image loadCachedImage(String path) {
		Image img = (Image) images.get(path);
		if (img == null) {
			img = Helper.loadImage(path);
			images.put(path, img);
		}
		return img;
	}

	static void start() {
		Helper.loadUnitData();
		if (loader == null) {
			loader = new ResourcePack("/zd.pak");
			iconImage = loadCachedImage("/icon.png");
		}
		heroes = new Unit[3];
		monsters = new Unit[3];
		for (int i = 0; i < 3; i++) {
			heroes[i] = new Unit(i, 1, 10);
			monsters[i] = new Unit(6 + i, 1, 10);
			heroes[i].portraitPath = "/jt.png";
			monsters[i].portraitPath = "/jt.png";
			heroes[i].placeAt(i);
			monsters[i].placeAt(i);
		}
		activeHero = 0;
		target = 0;
		monsters[0].badgeShown = true;
		heroes[0].activate();
		battleMode = true;
		Main.GameCore.mode = 0;
		MusicPlayer.getInstance().play("/zd.mid", -1);
	}

	/** 目标移到下一个活着的怪物 */
	private static void nextTarget(int step) {
		monsters[target].badgeShown = false;
		do {
			// The list is treated as a ring of three, so a step of 2 moves back one place, for
			// example from 0 to 2. The loop needs at least one monster with hp above 0.
			target = (target + step) % 3;
		} while (monsters[target].hp <= 0);
		monsters[target].badgeShown = true;
	}

	static void keyPressed(int a) {
		if (!battleMode) {
			return;
		}
		if (a == Canvas.UP || a == Canvas.DOWN) {
			nextTarget(a == Canvas.UP ? 2 : 1);
		} else if (a == Canvas.FIRE) { // 出招
			Unit h = heroes[activeHero];
			battleMode = false;
			h.showPortrait = false;
			h.inBattle = true;
			h.setKnockback(h.screenX - monsters[target].screenX - 40, h.screenY - monsters[target].screenY);
			attackTick = 1;
		}
	}

	static void update() {
		if (attackTick == 0) {
			// This is checked only between strikes. All three deathDone flags must be set, so hp
			// reaching 0 is not enough to end the fight.
			if (!battleMode && monsters[0].deathDone && monsters[1].deathDone && monsters[2].deathDone) { // 胜利
				Main.GameCore.rankPanel = new RankPanel();
				Main.GameCore.mode = 3;
				MusicPlayer.getInstance().play("/bg.mid", -1);
			}
			return;
		}
		Unit h = heroes[activeHero];
		attackTick++;
		if (attackTick > 3) { // 冲向目标再退回
			h.inBattle = false;
			// 6 - |tick - 8| climbs from 2 at tick 4 to 6 at tick 8 and falls back to 2 at tick
			// 12, so the hero moves out and comes back.
			h.setKnockRange(6 - Math.abs(attackTick - 8));
		}
		if (attackTick == 8) { // 击中
			Unit t = monsters[target];
			// Damage is at least 1, so atk 22 against def 30 still removes 1 hp.
			t.hp -= Math.max(1, h.atk - t.def);
			t.setJitter(6);
		}
		if (attackTick == 12) { // 下一个英雄
			attackTick = 0;
			activeHero = (activeHero + 1) % 3;
			if (monsters[0].hp > 0 || monsters[1].hp > 0 || monsters[2].hp > 0) {
				if (monsters[target].hp <= 0) {
					nextTarget(1);
				}
				heroes[activeHero].activate();
				battleMode = true;
			} else {
				// With every monster dead, battleMode stays false, so later updates only wait for
				// the death flags.
				monsters[target].badgeShown = false;
			}
		}
	}

	static void paint(Graphics g) {
		for (int i = 0; i < 3; i++) {
			if (!monsters[i].deathDone) {
				monsters[i].drawFrame(g);
				monsters[i].drawBadge(g);
			}
		}
		for (int i = 0; i < 3; i++) {
			// attackTick is reset at 12 inside update, so paint sees ticks 4 to 11 and draws the
			// striking hero with drawSprite during them.
			if (attackTick > 3 && i == activeHero) {
				heroes[i].drawSprite(g);
			} else {
				heroes[i].drawFrame(g);
			}
		}
	}
}
