/*
 * Checks the map state MenuState keeps: a listed scene counts toward its tier's progress only once
 * marked filled, the marked cells survive writeState followed by readState, and the map
 * achievement unlocks once, after the last listed scene. Each test sets the static GameMain fields
 * it relies on before calling into the map.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/** The map's saved state: listed scenes count towards a tier's progress only once marked, survive a save, and unlock the map achievement. */
public class MapStateTest {
   /**
    * Starts the game once for the class, since MenuState reads the shared GameMain state.
    */
   @BeforeClass
   public static void startGame() throws Exception {
      Game.start();
   }

   @Test
   public void aMarkedSceneRaisesTheTierProgressAndSurvivesTheSaveRoundTrip() {
      MenuState map = new MenuState();
      GameMain.currentScene = 29;
      GameMain.maxScene = 40;
      // tier 1 spans 32 scenes; its listed scenes 30, 29 and 38 are reached but not yet filled
      assertEquals((20 - 3) * 100 / 32, map.progressPercent());
      // Both calls run with currentScene 29, yet progress rises by one scene only, from 17*100/32
      // = 53 to 18*100/32 = 56.
      map.markStageFilled();
      map.markStageFilled();
      assertEquals((20 - 2) * 100 / 32, map.progressPercent());
      assertFalse(map.isStageMissing(29));

      // The state goes through an in-memory byte stream, so no record store is touched.
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      map.writeState(new DataOutputStream(bytes));
      MenuState loaded = new MenuState();
      loaded.readState(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
      for (int i = 0; i < map.stageCells.length; i++) {
         assertArrayEquals(map.stageCells[i], loaded.stageCells[i]);
      }
      assertEquals(1030, loaded.stageCells[1][0]);
      assertEquals(map.progressPercent(), loaded.progressPercent());
   }

   @Test
   public void theMapAchievementUnlocksOnlyWhenTheLastListedSceneIsFilled() {
      final List<Integer> unlocked = new ArrayList<Integer>();
      // Replaces the dialog with one that only records achievement ids.
      GameMain.dialog = new TaskScreen() {
         public void unlockAchievement(int achId, int flag) {
            unlocked.add(achId);
         }
      };
      MenuState map = new MenuState();
      // The rows are copied before any marking, so the loops walk the scenes as first listed.
      int[][] listed = new int[map.stageCells.length][];
      for (int i = 0; i < listed.length; i++) {
         listed[i] = map.stageCells[i].clone();
      }
      GameMain.savedScene = -1;
      for (int[] row : listed) {
         for (int scene : row) {
            // Nothing may unlock before the last mark.
            assertTrue(unlocked.isEmpty());
            // 291 is filled from scene 290 once savedScene is 290
            if (scene == 291) {
               GameMain.savedScene = 290;
            }
            GameMain.currentScene = scene == 291 ? 290 : scene - 1;
            map.markStageFilled();
         }
      }
      assertEquals(1, unlocked.size());
      assertEquals(16, (int) unlocked.get(0));
   }
}
