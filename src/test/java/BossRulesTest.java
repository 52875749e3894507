import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class BossRulesTest {
   @BeforeClass
   public static void toTheSecondBoss() throws Exception {
      Game.newGame();
      Thread.sleep(500);
      Game.toBoss(51);
   }

   /** A boss outside the scene: its hits count, but it shows no digits or sparks and keeps its animation. */
   static BossEnemy boss(int kind) {
      BossEnemy boss = new BossEnemy(GameMain.scene, kind) {
         public void showDamage(int damage) {
         }

         public void spawnEnemyEffect() {
         }

         public void setFrame(int anim, boolean restart) {
         }
      };
      boss.critRate = -1000; // no critical hits
      return boss;
   }

   static boolean hit(BossEnemy boss, int damage) {
      GameSprite attacker = new GameSprite();
      attacker.spriteType = 49; // a hero skill: its attack, whole with the sword
      attacker.attackPower = damage;
      BossEnemy.invulnerableTicks = 0;
      return boss.receiveHit(attacker);
   }

   @Test
   public void eachBossTypeRunsItsKind() {
      // scene 51: type 33 is KIND_SWORD, the floating boss, the only kind with the aura of animation 9
      // and the one that moves the scene's type-50 traps
      BossEnemy boss = (BossEnemy) GameMain.scene.focusSprite;
      assertEquals(33, boss.spriteType);
      assertEquals(BossEnemy.KIND_SWORD, boss.actionType);
      assertEquals(9, boss.auraEffect.frameIndex);
      assertEquals(3, GameMain.scene.specialSprites.length);
      assertEquals(50, GameMain.scene.specialSprites[2].spriteType);
   }

   @Test
   public void lifeIsSplitIntoBarsAndDamageRunsOverThem() {
      GameMain.scriptVars[49] = 0;
      BossEnemy boss = boss(BossEnemy.KIND_SPIKE);
      boss.extraPoints = new short[] {10, 5, 25, 25, 25, 25};
      boss.initSprite();
      // 5 x 120 = 600: five full bars behind a full current one
      assertEquals(5, boss.hpBars);
      assertEquals(100, boss.currentLife);
      assertEquals(600, boss.getTotalHp());
      // 120 is one bar: the part under a whole bar is dropped
      boss.extraPoints[1] = 1;
      boss.initSprite();
      assertEquals(0, boss.hpBars);
      assertEquals(100, boss.currentLife);

      boss.hpBars = 2;
      boss.currentLife = 30;
      assertTrue(hit(boss, 50));
      assertEquals(1, boss.hpBars);
      assertEquals(80, boss.currentLife);
      // right after a hit, another one of this kind does not count
      assertFalse(boss.receiveHit(boss.engine.playerSprite));
      assertEquals(80, boss.currentLife);
      // down to 0 on the last bar: still alive
      assertTrue(hit(boss, 180));
      assertEquals(0, boss.hpBars);
      assertEquals(0, boss.currentLife);
      assertEquals(36, boss.currentMode); // still the mode init set
      // below 0: dying (mode 10)
      assertTrue(hit(boss, 1));
      assertEquals(10, boss.currentMode);
   }

   @Test
   public void theBladeBossDashStopsAtTheHeroOnEitherSide() {
      // KIND_BOW runs the blade boss; its pursuit (mode 32) zeroes an axis closer than that axis's speed
      GameSprite hero = GameMain.scene.playerSprite;
      BossEnemy boss = boss(BossEnemy.KIND_BOW);
      boss.setMode(32);
      boss.bulletType = 50;
      // the hero 5 px to its left, dashing left at 10
      boss.posX = hero.posX + hero.velocityX + 5;
      boss.posY = hero.posY + 200;
      boss.velocityX = -10;
      boss.velocityY = 0;
      GameSprite.skillDelay = 0;
      boss.updateBehavior();
      assertEquals(0, boss.velocityX);
      // the hero 5 px above it, dashing up at 10
      boss.posX = hero.posX + hero.velocityX + 200;
      boss.posY = hero.posY + 5;
      boss.velocityX = 0;
      boss.velocityY = -10;
      GameSprite.skillDelay = 0;
      boss.updateBehavior();
      assertEquals(0, boss.velocityY);
   }

   @Test
   public void aBossBeatenWithinTheMinuteUnlocksItsAchievement() {
      BossEnemy boss = boss(BossEnemy.KIND_SPIKE);
      boss.spriteType = 36;
      GameMain.bossFightTime = 0;
      boss.deactivate(false);
      assertEquals(1, GameMain.scriptVars[49]);
      assertEquals(100, GameMain.dialog.achievementRecords[0]);
      assertTrue(GameMain.dialog.achieved[0]);

      // a minute of the fight gone (bossFightTime counts tenths of a second): recorded, not unlocked
      boss = boss(BossEnemy.KIND_SWORD);
      boss.spriteType = 33;
      GameMain.bossFightTime = 600;
      boss.deactivate(false);
      assertEquals(100, GameMain.dialog.achievementRecords[4]);
      assertFalse(GameMain.dialog.achieved[4]);

      // type 43 has no record slot, but its own achievement row 8
      boss = boss(BossEnemy.KIND_GUARD);
      boss.spriteType = 43;
      GameMain.bossFightTime = 0;
      boss.deactivate(false);
      assertTrue(GameMain.dialog.achieved[8]);
      assertEquals(0, GameMain.dialog.achievementRecords[1]);
   }
}
