/*
 * Builds a battle unit from a packed big-endian stat table and draws it. The constructor seeks to
 * the record for its kind, reads every field in a fixed order with readShort, then adds each
 * growth value times tier to its base stat. Kinds 0 to 5 load separate frame images and set ready
 * if they load; other kinds use one cached strip image. Each draw method branches on ready, and
 * the screen position from placeAt is shifted by jitter, knockback and per-kind offsets.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class Unit {

	String name;// 名字
	/**
	 * 类型
	 */
	int kind;

	int level;// 等级
	public int state = 0;
	int hp;
	int maxHp;
	private int hpBase;

	int mp;
	int maxMp;
	private int mpBase;

	int atk;
	private int atkBase;

	int def;
	private int defBase;

	int spd;
	private int spdBase;

	int luck;
	private int luckBase;

	int gold;// 携带金币

	int crit;// 暴击
	int dodge;// 回避
	int block;// 格挡
	int speed;// 速度
	int range;// 射程

	/**
	 * Filled from a bitmask in the constructor; zero means the skill is unavailable.
	 */
	int[] skillLevels = new int[7];

	int skill;// 技能点
	private int skillBase; // 技能点成长

	int gain;// 技能点回复
	private int gainBase; // 技能点回复成长

	int hit; // 命中率
	private int hitBase; // 命中率成长
	int aim; // 准确率
	private int aimBase; // 准确率成长
	int width;// 宽度
	int height;// 高度
	int offsetX;// 横向偏移

	private int tier = 10;
	String imagePath;// 图片路径
	private Image image;// 图片
	Image frames[];
	int shiftX;// 图像偏离 相对于左上角的X
	int shiftY;// 图像偏离 相对于左上角的Y

	private int hitWidth;
	private int hitHeight;
	private int frameCount;// 图片帧数

	String portraitPath;

	public boolean badgeShown = false;
	private int tick;
	private int blink;
	private int jitter;

	/**
	 * Set only when a kind from 0 to 5 loads its frame images without an exception; when false the
	 * unit draws from the strip image instead.
	 */
	private boolean ready = false;

	int screenX = 0;// 屏幕横向位置
	int screenY = 0;// 屏幕纵向位置
	private int portraitOffsetY = 20;// 头上图标偏移值
	/**
	 * Indexed by the slot passed to placeAt, which must be 0 to 2; for a ready unit slot 0 gives x
	 * 180+15=195 and y 150-30=120.
	 */
	private int[] slotOffsetX = { 15, -10, -25 };// 三个位置的横向偏移
	private int[] slotOffsetY = { -30, 0, 30 };// 三个位置的纵向偏移
	boolean showPortrait;

	int cooldown = 1000;

	private int badgeTick;

	public boolean hidden;

	public Image icon;

	boolean inBattle = false;
	public boolean visible;

	/**
	 * 构造
	 * 
	 * @param kind
	 *            类型
	 * @param level
	 *            等级
	 */
	public Unit(int kind, int level, int tier) {
		this.kind = kind;
		this.level = level;
		this.name = Helper.unitNames[kind];
		this.tier = tier;

		// Records follow a 2-byte header, one every unitDataSize bytes; every readShort advances
		// readPos by 2, so the reads below must follow the record layout exactly.
		readPos = 2 + (kind * Helper.unitDataSize); // data offset position

		// This first short is printed, not stored, but reading it keeps the later fields aligned.
		System.out.print("" + readShort());
		maxHp = readShort();
		hp = maxHp;
		hpBase = readShort();

		maxMp = readShort();
		mp = maxMp;
		mpBase = readShort();

		atk = readShort();
		atkBase = readShort();

		def = readShort();
		defBase = readShort();

		spd = readShort();
		spdBase = readShort();

		luck = readShort();
		luckBase = readShort();

		hit = readShort();
		hitBase = readShort();

		aim = readShort();
		aimBase = readShort();

		gold = readShort();

		crit = readShort();
		dodge = readShort();
		block = readShort();
		speed = readShort();
		range = readShort();

		int sl = readShort();
		if (sl > 0) {
			for (int f = 0; f < skillLevels.length; f++) {
				// Bit f of the low byte enables skill f at level (tier/10+10)*1000; with sl 5 and
				// tier 20, slots 0 and 2 get 12000 and the rest 0.
				skillLevels[f] = (sl & 255 & 1 << f) == 1 << f ? (tier / 10 + 10) * 1000 : 0;
			}// 按位标记可用技能
		}

		skill = readShort();
		skillBase = readShort();

		gain = readShort();
		gainBase = readShort();

		width = readShort();
		height = readShort();
		shiftX = readShort();
		shiftY = readShort();

		hitWidth = readShort();
		hitHeight = readShort();

		offsetX = readShort();

		imagePath = "/" + Helper.unitImages[kind];

		// Growth times tier is added to each base; hp 100, hpBase 5 and tier 10 give 150, and
		// maxHp is reset so the unit starts full.
		this.hp += this.hpBase * tier;
		this.maxHp = hp;
		this.mp += this.mpBase * tier;
		this.maxMp = mp;
		this.atk += this.atkBase * tier;
		this.def += this.defBase * tier;
		this.spd += this.spdBase * tier;
		this.luck += this.luckBase * tier;
		this.hit += this.hitBase * tier;
		this.aim += this.aimBase * tier;
		this.skill += this.skillBase * tier;
		this.gain += this.gainBase * tier;

		if (kind > 5) { // 怪物使用单张帧图
			image = Battle.loadCachedImage(imagePath);
			// The strip holds frames side by side, so a 192-pixel strip with width 48 gives 4
			// frames.
			frameCount = (image.getWidth() / width);
		} else {
			// Slot 1 is never filled; drawing uses slot 0 to stand, 2 for the portrait and 3 in
			// battle.
			frames = new Image[4];
			try {
				switch (kind) {
				case 0:
					frames[0] = Helper.loadImage("/zd1.png");
					frames[2] = Helper.loadImage("/zd3.png");
					frames[3] = Helper.loadImage("/zd4.png");
					break;
				case 1:
					frames[0] = Helper.loadImage("/zd5.png");
					frames[2] = Helper.loadImage("/zd7.png");
					frames[3] = Helper.loadImage("/zd8.png");
					break;
				case 2:
					frames[0] = Helper.loadImage("/zd9.png");
					frames[2] = Helper.loadImage("/zd11.png");
					frames[3] = Helper.loadImage("/zd12.png");
					break;
				case 3:
					frames[0] = Helper.loadImage("/zd13.png");
					frames[2] = Helper.loadImage("/zd15.png");
					frames[3] = Helper.loadImage("/zd16.png");
					break;
				case 4:
					frames[0] = Helper.loadImage("/zd17.png");
					frames[2] = Helper.loadImage("/zd19.png");
					frames[3] = Helper.loadImage("/zd20.png");
					break;
				case 5:
					frames[0] = Helper.loadImage("/zd21.png");
					frames[2] = Helper.loadImage("/zd23.png");
					frames[3] = Helper.loadImage("/zd24.png");
					break;
				default:
					break;
				}
				// Reached only when every load above returns; an exception leaves ready false.
				ready = true;
			} catch (Exception e) {
			}
		}

	}

	public final void placeAt(int i) {// 放置到相应的位置
		moving = false;
		if (ready) {
			// Ready units stand on the column at x 180, the others at x 45.
			screenX = 180 + slotOffsetX[i];
			screenY = 150 + slotOffsetY[i];
		} else {
			screenX = 45 + slotOffsetX[i];
			screenY = 150 + slotOffsetY[i];
		}
	}

	private boolean moving;
	static Image marker;

	public final void drawFrame(Graphics g) {
		if (tick > 10000) {
			tick = 0;
		}
		tick++;
		if (blink > 1000) {
			blink = 0;
		}
		if (tick % 3 == 0) {
			blink++;
		}
		g.setColor(0);
		// An odd jitter is negated before drawing, then made positive and decremented afterwards,
		// so a shake of 3 draws at offsets -3, +2 and -1 before it stops.
		if ((jitter % 2) == 1)
			jitter = -jitter;
		if (ready) {
			drawShadow(g);
			if (showPortrait) {
				drawPortrait(g);
			} else if (inBattle) {
				// In battle the frame is drawn only in mode 0; otherwise only the shadow and badge
				// appear.
				if (Main.GameCore.mode == 0)
					drawBattleFrame(g);
			} else {
				drawBody(g);
			}
			drawBadge(g);
		} else {
			drawShadow(g);
			if (!deathDone && hp <= 0) // 死亡时逐步裁掉图像
			{
				// The clip loses height/5 each frame; with height 50 the visible part goes 50, 40,
				// 30, 20, 10, 0, and deathDone is set on the last step.
				g.setClip(screenX + jitter + shiftX, (screenY - height) + shiftY, width, height - (deathStep * (height / 5)));
				if (deathStep < 5) {
					deathStep++;
				} else {
					deathDone = true;
				}
			}
			drawBody(g);
			// Restores the full-screen clip so the crop does not affect later drawing.
			g.setClip(0, 0, Helper.screenWidth, Helper.screenHeight);
		}
		if (Math.abs(jitter) > 0) {
			jitter = Math.abs(jitter);
			jitter--;
		}
	}

	private int knockX = 0;
	private int knockY = 0;
	private int knockBaseX = 0;
	private int knockBaseY = 0;
	int frame = 0;

	public final void setKnockback(int stepx, int stepy) {
		knockBaseX = stepx;
		knockBaseY = stepy;
	}

	public final void setKnockRange(int i) {
		if (ready) {
			// Slot 2 gives no offset; with a base of 8 and slot 4, ready units shift 2*8/4=4
			// pixels and the others 16/3=5 pixels, with no vertical shift.
			knockX = (i - 2) * knockBaseX / 4;
			knockY = (i - 2) * knockBaseY / 4;
		} else {
			knockX = (i - 2) * knockBaseX / 3;
			knockY = 0;
		}
	}

	public final void drawSprite(Graphics g) {
		if (ready) {
			if (showPortrait)
				drawPortrait(g);
			else
				Helper.drawImage(g, frames[0], screenX - shiftX - knockX + jitter, (screenY - frames[0].getHeight()) + shiftY - knockY);
		} else {
			g.fillArc(screenX + jitter + knockX, screenY, hitWidth, hitHeight, 0, 360);
			Helper.drawRegion(g, image, screenX + shiftX + knockX + jitter, (screenY - height) + shiftY, width, height, 0, frameCount, Sprite.TRANS_NONE);
		}
	}

	private void drawPortrait(Graphics g) {
		if (ready) {
			Helper.drawImage(g, frames[2], screenX - shiftX - knockX + jitter, (screenY - frames[2].getHeight()) + shiftY - knockY);
			Helper.drawImage(g, marker, screenX - shiftX - knockX + jitter - marker.getWidth() + 10, (screenY - frames[2].getHeight()) + shiftY - knockY - 5);
		} else {
			drawBody(g);

			int j;
			// Any activeHero outside 0 to 2 falls back to hero 0, so the heroes index stays in
			// range.
			if (Battle.activeHero < 0 || Battle.activeHero >= 3)
				j = 0;
			else
				j = Battle.activeHero;
			int tx = Battle.heroes[j].screenX, ty = Battle.heroes[j].screenY;
			Helper.drawImage(g, marker, tx - shiftX, (ty - Battle.heroes[j].frames[0].getHeight()) + shiftY + 10);
		}
	}

	private void drawBattleFrame(Graphics g) {
		if (ready) {
			Helper.drawImage(g, frames[3], screenX - shiftX + jitter, (screenY - frames[3].getHeight()) + shiftY);
		} else {
			drawBody(g);
		}
	}

	private void drawBody(Graphics g) {
		int j;
		if (ready) {
			try {
				if (frames[0] != null)
					Helper.drawImage(g, frames[0], screenX - shiftX + jitter, (screenY - frames[0].getHeight()) + shiftY);
			} catch (Exception e) {

			}

			// In battle mode the marker is drawn over the active hero only while the drawing
			// unit's kind matches that hero's kind.
			if (Battle.battleMode) {
				if (Battle.activeHero < 0 || Battle.activeHero >= 3)
					j = 0;
				else
					j = Battle.activeHero;
				if (kind == Battle.heroes[j].kind) {
					int tx = Battle.heroes[j].screenX, ty = Battle.heroes[j].screenY;
					Helper.drawImage(g, marker, tx - shiftX, (ty - Battle.heroes[j].frames[0].getHeight()) + shiftY + 10);
				}
			}
		} else {
			Helper.drawRegion(g, image, screenX + jitter + shiftX, (screenY - height) + shiftY, width, height, 0, frameCount, Sprite.TRANS_NONE);
		}
	}

	public final void drawShadow(Graphics g) {
		g.fillArc(screenX + jitter, screenY, hitWidth, hitHeight, 0, 360);
	}

	public final void drawBadge(Graphics g) {
		if (!badgeShown) {
			return;
		}
		badgeTick++;
		if (badgeTick > 1000) {
			badgeTick = 0;
		}
		// badgeTick%3 moves the icon down by 0, 2 or 4 pixels, so it bobs above the unit.
		Helper.drawImage(g, Battle.iconImage, screenX - shiftX + (width / 2), (screenY - height - portraitOffsetY - 2) + (2 * (badgeTick % 3)));
	}

	public final void setJitter(int s) {
		// A new shake starts only after the previous one has run down to zero.
		if (jitter <= 0)
			jitter = s;
	}

	boolean deathDone = false;
	private int deathStep = 0;

	public final void activate() {
		// The marker is static and shared, so it loads once, from the portraitPath of the first
		// unit activated.
		if (marker == null) {
			marker = Battle.loader.loadImage(portraitPath);
		}
		tick = 0;
		showPortrait = true;
	}

	/**
	 * 读取2字节 高位在前
	 */
	private int readShort() {
		int shortValue = 0;
		byte highPart = Helper.unitData[readPos];
		readPos++;
		byte lowPart = Helper.unitData[readPos];
		readPos++;
		// Masking with 255 stops sign extension, so bytes 0x01 and 0x2C give 300 and results stay
		// in 0 to 65535.
		shortValue |= (highPart & 255) << 8;
		shortValue |= (lowPart & 255);
		return shortValue;
	}

	private int readPos;

}
