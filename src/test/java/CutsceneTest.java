import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CutsceneTest {
   /** Scene 30 (the portal's second destination) plays its cutscene once on entry: letterbox, the messenger walks up and speaks. */
   @Test
   public void enteringSceneThirtyPlaysItsCutsceneWhichMovesTheMessengerSpeaksAndEnds() throws Exception {
      Game.toTown();
      Game.talkTo(6);
      Game.waitFor("TaskScreen.chooseItem");
      Game.press(Game.DOWN);
      Game.press(Game.FIRE);
      Game.waitUntil(() -> GameMain.currentScene == 30);
      // not a tier's first scene: tips instead of a story
      assertEquals(-1, GameMain.storyIndex);
      Game.waitFor("Level.openLetterbox");
      Level scene = GameMain.scene;
      GameSprite messenger = scene.sprites[4];
      // the key frame's command (the notice) runs when the messenger reaches his last key frame
      Game.waitFor("MenuScreen.showDialog");
      assertTrue(Game.at("Level.runScriptStep"));
      assertEquals(200, messenger.posX);
      assertTrue(messenger.facingLeft);
      assertTrue(Game.at("Level.playCutscene"));
      assertEquals(messenger, scene.followTarget);
      assertEquals(0, GameMain.scriptVars[4]);
      Game.closeDialog();
      Game.waitFor("Level.closeLetterbox");
      Game.waitUntil(() -> !Game.at("Level.playCutscene") && Game.at("Level.run"));
      assertEquals(1, GameMain.scriptVars[4]);
      assertEquals(200, messenger.posX);
      assertEquals(scene.playerSprite, scene.followTarget);
   }
}
