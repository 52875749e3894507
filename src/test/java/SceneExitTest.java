import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SceneExitTest {
   /** Holds the key down until the game enters the scene, then waits for that scene to run. */
   static void walkInto(int key, int scene) throws Exception {
      GameCanvas.instance.keyPressed(key);
      Game.waitUntil(() -> GameMain.currentScene == scene);
      GameCanvas.instance.keyReleased(key);
      Game.waitUntil(() -> GameMain.scene != null && GameMain.scene.levelId == scene && GameMain.scene.playerSprite != null && Game.at("Level.run"));
      Thread.sleep(300);
   }

   @Test
   public void walkingOffTheMapEdgeLoadsTheNextSceneAtItsEntryAndBack() throws Exception {
      Game.start();
      Game.press(Game.RIGHT_SOFT);
      Game.waitFor("MenuScreen.runTitleMenu");
      Game.press(Game.FIRE);
      Game.waitFor("MenuScreen.playIntro");
      Game.press(Game.RIGHT_SOFT);
      Game.waitUntil(() -> GameMain.scene != null && GameMain.scene.playerSprite != null && Game.at("Level.run"));
      Game.press(Game.FIRE);
      Game.waitUntil(() -> GameMain.scene != null && GameMain.scene.levelId == 0 && Game.at("Level.run"));

      walkInto(Game.RIGHT, 1);
      GameSprite hero = GameMain.scene.playerSprite;
      GameSprite entry = GameMain.scene.sprites[3];
      assertTrue(Math.abs(hero.posX - entry.posX) < 30);
      assertFalse(hero.facingLeft);
      assertTrue(hero.inRange);

      walkInto(Game.LEFT, 0);
      hero = GameMain.scene.playerSprite;
      entry = GameMain.scene.sprites[3];
      assertTrue(Math.abs(hero.posX - entry.posX) < 30);
      assertTrue(hero.facingLeft);
      assertTrue(hero.inRange);
      assertEquals(hero.posX, GameMain.scene.leadSprite.posX, 60);
   }
}
