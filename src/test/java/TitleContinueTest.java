import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TitleContinueTest {
   @Test
   public void continueWithoutASaveAsksForANewGameAndStartsOneOnYes() throws Exception {
      Game.start();
      Game.press(Game.RIGHT_SOFT);
      Game.waitFor("MenuScreen.runTitleMenu");
      Game.press(Game.RIGHT);
      Game.press(Game.FIRE);
      Game.waitFor("MenuScreen.confirmNewGame");
      // the right soft key answers no: the title menu stays
      Game.press(Game.RIGHT_SOFT);
      for (int i = 0; i < 100 && Game.at("MenuScreen.confirmNewGame"); i++) {
         Thread.sleep(100);
      }
      assertTrue(Game.at("MenuScreen.runTitleMenu") && !Game.at("MenuScreen.confirmNewGame"));
      Game.press(Game.FIRE);
      Game.waitFor("MenuScreen.confirmNewGame");
      // the left soft key answers yes: a fresh game at the home scene, and its intro
      Game.press(Game.LEFT_SOFT);
      Game.waitFor("MenuScreen.playIntro");
      assertEquals(GameMain.homeScene, GameMain.currentScene);
      assertEquals(0, GameMain.savedLife);
   }
}
