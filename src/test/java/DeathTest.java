import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class DeathTest {
   @Test
   public void aDeadHeroIsOfferedARevivalThatTheStandInDeclinesAndWakesInTownRefilled() throws Exception {
      GameSprite hero = Game.toFieldScene();
      int level = hero.level;
      // past scene 20, the code sends a dead hero to the town (otherwise back to the title)
      GameMain.maxScene = 21;
      hero.currentLife = 1;
      GameSprite walker = GameMain.scene.sprites[4];
      Game.hold(Game.RIGHT, () -> walker.posX - hero.posX < 50);
      Game.waitFor("TaskScreen.showChoiceDialog");
      assertEquals(10, hero.currentMode);
      // yes: the SMS is sent, the stand-in answers unpaid, and the offer comes again
      Game.press(Game.LEFT_SOFT);
      Game.waitFor("MenuScreen.showBannerText");
      Game.waitFor("TaskScreen.showChoiceDialog");
      // no: life and rage refill, and the hero wakes in the town
      Game.press(Game.RIGHT_SOFT);
      Game.waitUntil(() -> GameMain.scene.levelId == GameMain.endScene && GameMain.scene.playerSprite != null && Game.at("Level.run"));
      assertEquals(291, GameMain.currentScene);
      GameSprite woken = GameMain.scene.playerSprite;
      assertEquals(woken.getMaxLife(), woken.currentLife);
      assertEquals(woken.getMaxRage(), woken.currentRage);
      assertEquals(level, woken.level);
      assertEquals(0, GameMain.smsSentCount);
   }
}
