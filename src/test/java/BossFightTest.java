import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BossFightTest {
   /** Whether a pixel of the HUD shows a foe's life (red), in one of the next frames. */
   static boolean red(int x, int y) throws Exception {
      for (int i = 0; i < 10; i++) {
         if (Game.pixel(x, y) == 0xe02020) {
            return true;
         }
         Thread.sleep(30);
      }
      return false;
   }

   @Test
   public void theBossOfScene19FightsIsBeatenDropsLootAndTheExitOpensAfterTheRating() throws Exception {
      Game.newGame();
      Thread.sleep(500);
      // from the right edge of field scene 2 into the boss scene
      Game.travel(2, 880, 272);
      Game.hold(Game.RIGHT, () -> GameMain.currentScene == 19);
      // the boss speaks on arrival: its name in the dark title bar over the notice
      Game.waitFor("Level.drawNotice");
      Thread.sleep(500);
      assertEquals(0x202040, Game.pixel(4, 30));
      Game.press(Game.FIRE);
      Game.waitUntil(() -> Game.at("Level.run") && !Game.at("Level.startScene"));
      Level scene = GameMain.scene;
      GameSprite hero = scene.playerSprite;
      BossEnemy boss = (BossEnemy) scene.focusSprite;
      assertTrue(GameMain.isBattleScene());
      assertEquals(36, boss.spriteType);
      assertEquals(BossEnemy.KIND_SPIKE, boss.actionType);
      // 2 x 120 of life: one full bar behind the current one
      assertEquals(1, boss.hpBars);
      assertEquals(100, boss.currentLife);
      // the HUD shows his life: the current bar full, then a box for the full bar behind it
      assertTrue(red(125, 36));
      assertTrue(red(137, 36));
      int heroLife = hero.currentLife;
      int exp = hero.experience;

      boolean attacked = false;
      boolean lastBar = false;
      boolean loot = false;
      boolean shrank = false;
      boolean boxGone = false;
      long end = System.currentTimeMillis() + 120000;
      while (GameMain.scriptVars[49] == 0 && System.currentTimeMillis() < end) {
         // walk up to the boss, then strike with 5
         if (Math.abs(boss.posX - hero.posX) > 40) {
            int key = boss.posX < hero.posX ? Game.LEFT : Game.RIGHT;
            GameCanvas.instance.keyPressed(key);
            Thread.sleep(150);
            GameCanvas.instance.keyReleased(key);
         } else {
            Game.press(Game.FIRE);
         }
         attacked |= boss.currentMode == 4 || boss.currentMode == 16 || boss.currentMode == 17 || boss.currentMode == 18 || hero.currentLife < heroLife;
         lastBar |= boss.hpBars == 0 && boss.currentLife > 0;
         shrank = shrank || boss.currentLife < 90 && !red(125, 36);
         boxGone = boxGone || boss.hpBars == 0 && boss.currentLife > 0 && !red(137, 36);
         for (int i = 0; i < scene.spriteCount; i++) {
            loot |= scene.sprites[i] != null && scene.sprites[i].active && (scene.sprites[i].spriteType == 4 || scene.sprites[i].spriteType == 41);
         }
      }
      assertEquals(1, GameMain.scriptVars[49]);
      assertTrue(attacked);
      assertTrue(lastBar);
      assertTrue(shrank);
      assertTrue(boxGone);
      // dead, he has no bar
      Thread.sleep(300);
      assertNotEquals(0x202020, Game.pixel(30, 32));
      assertTrue(loot);
      assertFalse(boss.active);
      assertTrue(hero.experience > exp);
      // beaten within the time: slot 0 records 100 and achievement row 0 unlocks
      assertEquals(100, GameMain.dialog.achievementRecords[0]);
      assertTrue(GameMain.dialog.achieved[0]);

      // the exit on the right edge shows the rating once, then leads on to scene 20
      while (!Game.at("TaskScreen.runRatingScreen") && System.currentTimeMillis() < end + 60000) {
         GameCanvas.instance.keyPressed(Game.RIGHT);
         Thread.sleep(300);
         GameCanvas.instance.keyReleased(Game.RIGHT);
      }
      Game.waitFor("TaskScreen.runRatingScreen");
      assertFalse(GameMain.ratingShown);
      Thread.sleep(500);
      Game.press(Game.FIRE);
      Game.waitUntil(() -> GameMain.scene != null && GameMain.scene.levelId == 20 && GameMain.scene.playerSprite != null && Game.at("Level.run"));
      assertTrue(GameMain.ratingShown);
   }
}
