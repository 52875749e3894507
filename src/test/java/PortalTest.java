import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PortalTest {
   /** The town's portal (sprite 6): its first destination is scene 0, a tier's first scene, so the loading screen tells that tier's story. */
   @Test
   public void thePortalTakesTheHeroFromTheTownToTheChosenSceneAndPlaceWithTheTiersStory() throws Exception {
      Game.toTown();
      Game.talkTo(6);
      Game.waitFor("TaskScreen.chooseItem");
      Game.press(Game.FIRE);
      Game.waitUntil(() -> GameMain.currentScene == 0);
      // the loading screen (refreshDisplay -> drawProgressBar) draws storyTexts[storyIndex]
      Game.waitFor("GameMain.refreshDisplay");
      assertEquals(MenuState.tierOf(0), GameMain.storyIndex);
      Game.waitUntil(() -> GameMain.scene != null && GameMain.scene.levelId == 0 && GameMain.scene.playerSprite != null && Game.at("Level.run"));
      assertEquals(300, GameMain.scene.playerSprite.posX);
      assertEquals(0, GameMain.scriptVars[3]);
   }
}
