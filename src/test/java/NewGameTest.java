/*
 * Drives the title menu by key presses with a save record present. Declining the new-game
 * confirmation returns to the title menu; accepting plays the intro into scene 292's weapon
 * choice. There, RIGHT and LEFT cycle weaponFrameOffset through 0, 6 and 12 with wraparound, and
 * FIRE loads scene 0 and saves the game.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class NewGameTest {
   @Test
   public void newGameAsksOverASaveThenRunsTheIntroAndTheWeaponChoiceIntoTheFirstFieldSceneAndSaves() throws Exception {
      Game.start();
      // A one-byte record makes a save exist, so new game asks before going on.
      RecordStore.openRecordStore("470gamesave", true).addRecord(new byte[1], 0, 1);
      Game.press(Game.RIGHT_SOFT);
      Game.waitFor("MenuScreen.runTitleMenu");
      Game.press(Game.FIRE);
      Game.waitFor("MenuScreen.confirmNewGame");
      // The right soft key declines the confirmation.
      Game.press(Game.RIGHT_SOFT);
      Game.waitUntil(() -> !Game.at("MenuScreen.confirmNewGame"));
      assertTrue(Game.at("MenuScreen.runTitleMenu"));
      Game.press(Game.FIRE);
      Game.waitFor("MenuScreen.confirmNewGame");
      Game.press(Game.LEFT_SOFT);
      Game.waitFor("MenuScreen.playIntro");
      Game.press(Game.RIGHT_SOFT);
      Game.waitUntil(() -> GameMain.scene != null && GameMain.scene.playerSprite != null && Game.at("Level.run"));
      assertEquals(292, GameMain.currentScene);
      assertEquals(0, GameMain.weaponFrameOffset);
      Game.press(Game.RIGHT);
      assertEquals(6, GameMain.weaponFrameOffset);
      Game.press(Game.RIGHT);
      assertEquals(12, GameMain.weaponFrameOffset);
      Game.press(Game.RIGHT);
      // RIGHT wraps from 12 back to 0, and LEFT from 0 to 12.
      assertEquals(0, GameMain.weaponFrameOffset);
      Game.press(Game.LEFT);
      assertEquals(12, GameMain.weaponFrameOffset);
      Game.press(Game.LEFT);
      assertEquals(6, GameMain.weaponFrameOffset);
      Game.press(Game.FIRE);
      Game.waitUntil(() -> GameMain.scene != null && GameMain.scene.levelId == 0 && Game.at("Level.run"));
      assertEquals(0, GameMain.currentScene);
      assertEquals(ResourceTables.COLUMN_TWO, TaskScreen.slots[0].getKind());
      assertEquals(1, TaskScreen.equippedTitle.getLevel());
      assertNotNull(TaskScreen.images[38]);
      // Gives the hero time to settle after the scene loads.
      Thread.sleep(500);
      GameSprite hero = GameMain.scene.playerSprite;
      assertTrue(hero.onGround);
      TileMap map = GameMain.scene.tileMap;
      // The hero stands on a tile boundary, with an empty tile at his position.
      assertEquals(0, hero.posY % map.tileH);
      assertEquals(0, map.mainLayer.tileIndices[hero.posY / map.tileH * map.columns + hero.posX / map.tileW]);
      // Record 1 is now longer than the one-byte stub, so the save has replaced it.
      assertTrue(RecordStore.openRecordStore("470gamesave", false).getRecord(1).length > 1);
      assertFalse(GameMain.isSceneChanging);
   }
}
