import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class NewGameTest {
   @Test
   public void newGameRunsTheIntroAndTheWeaponChoiceIntoTheFirstFieldSceneAndSaves() throws Exception {
      Game.start();
      Game.press(Game.RIGHT_SOFT);
      Game.waitFor("MenuScreen.runTitleMenu");
      Game.press(Game.FIRE);
      Game.waitFor("MenuScreen.playIntro");
      Game.press(Game.RIGHT_SOFT);
      Game.waitUntil(() -> GameMain.scene != null && GameMain.scene.playerSprite != null && Game.at("Level.run"));
      assertEquals(292, GameMain.currentScene);
      Game.press(Game.RIGHT);
      assertEquals(6, GameMain.saveSlot);
      Game.press(Game.RIGHT);
      assertEquals(12, GameMain.saveSlot);
      Game.press(Game.LEFT);
      assertEquals(6, GameMain.saveSlot);
      Game.press(Game.FIRE);
      Game.waitUntil(() -> GameMain.scene != null && GameMain.scene.levelId == 0 && Game.at("Level.run"));
      assertEquals(0, GameMain.currentScene);
      assertEquals(2, TaskScreen.slots[0].getUnitId());
      RecordStore store = RecordStore.openRecordStore("470gamesave", false);
      assertTrue(store.getRecord(1).length > 1);
   }
}
