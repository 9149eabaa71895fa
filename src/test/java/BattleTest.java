/*
 * Checks unit stats derived from the unit table, then plays a whole battle with key presses until
 * the reward reel appears. The test shares the single headless game started by Phone. It holds the
 * canvas lock while pressing keys, so the game loop cannot advance between presses.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class BattleTest {

	@Test
	public void unitTableGivesBasePlusGrowthTimesTier() throws Exception {
		Phone.start();
		Helper.loadUnitData();
		Unit hero = new Unit(0, 1, 20);
		// Stats grow in a straight line with the third constructor argument: type 0 at 20 has 100
		// + 10 * 20 = 300 hp.
		assertEquals(100 + 10 * 20, hero.maxHp);
		assertEquals(20 + 2 * 20, hero.atk);
		assertEquals(10 + 1 * 20, hero.def);
		assertEquals(12000, hero.skillLevels[0]); // 技能位 101
		assertEquals(0, hero.skillLevels[1]);
		assertEquals(12000, hero.skillLevels[2]);
		Unit monster = new Unit(8, 1, 4);
		assertEquals("石精", monster.name);
		assertEquals(10 + 2 * 4, monster.maxHp);
		java.lang.reflect.Field frames = Unit.class.getDeclaredField("frameCount");
		frames.setAccessible(true);
		assertEquals(2, frames.getInt(monster)); // 80 宽的帧图, 每帧 40
	}

	@Test
	public void fireStrikesTheTargetAndTheBattleEndsWhenAllMonstersHaveFaded() throws Exception {
		final GameScreen game = Phone.start();
		Phone.enterVillage(game);
		synchronized (game) {
			Phone.press(Canvas.FIRE);
			assertEquals(0, game.mode);
			// The first FIRE on the place map only starts the battle. The strike comes from the
			// second FIRE, after DOWN has moved the target to monster 1.
			assertTrue(Battle.heroes[0].showPortrait);
			Phone.press(Canvas.DOWN);
			assertTrue(Battle.monsters[1].badgeShown);
			assertFalse(Battle.monsters[0].badgeShown);
			Phone.press(Canvas.FIRE);
		}
		Unit target = Battle.monsters[1];
		int hp = target.hp;
		assertTrue(Phone.waitFor(() -> Battle.battleMode));
		// The expected damage assumes atk is higher than def, so the minimum of 1 does not come
		// into play.
		assertEquals(hp - (Battle.heroes[0].atk - target.def), target.hp);
		assertEquals(1, Battle.activeHero);

		while (Battle.monsters[0].hp > 0 || Battle.monsters[1].hp > 0 || Battle.monsters[2].hp > 0) {
			assertTrue(Phone.waitFor(() -> Battle.battleMode));
			synchronized (game) {
				assertTrue(Battle.monsters[Battle.target].hp > 0);
				Phone.press(Canvas.FIRE);
			}
			// Waiting also stops when the target has died, because the last kill leaves battleMode
			// false.
			assertTrue(Phone.waitFor(() -> Battle.battleMode || Battle.monsters[Battle.target].hp <= 0));
		}
		assertTrue(Phone.waitFor(() -> game.mode == 3));
		assertTrue(Battle.monsters[0].deathDone && Battle.monsters[1].deathDone && Battle.monsters[2].deathDone);
	}
}
