import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class MapScreenTest {
   static final int REACHED = 0x309cbb, UNREACHED = 0x3f3f3f;

   /** The fill colour of the map cell at row, col of the tier's layout, as the map draws it now. */
   static int cell(int row, int col) {
      try {
         return Game.pixel(GameMain.stage.originX + col * 17 + 2, GameMain.stage.originY + row * 17 + 2);
      } catch (Exception e) {
         throw new AssertionError(e);
      }
   }

   @Test
   public void keyZeroInTheSecondSceneShowsBothScenesReachedAndTheProgressThenPansAndCloses() throws Exception {
      Game.newGame();
      GameCanvas.instance.keyPressed(Game.RIGHT);
      Game.waitUntil(() -> GameMain.currentScene == 1);
      GameCanvas.instance.keyReleased(Game.RIGHT);
      Game.waitUntil(() -> GameMain.scene != null && GameMain.scene.levelId == 1 && Game.at("Level.run"));

      Game.press(48);
      Game.waitFor("MenuState.paint");
      // tier 0's layout: scene 0 in row 0, columns 4-5; scene 1 in rows 0-1, columns 6-7; scene 2 next to it
      Game.waitUntil(() -> cell(0, 4) == REACHED && cell(0, 5) == REACHED && cell(0, 6) == REACHED
            && cell(1, 7) == REACHED && cell(1, 8) == UNREACHED);
      assertEquals(2 * 100 / 21, GameMain.stage.progressPercent());

      int x = GameMain.stage.originX, y = GameMain.stage.originY;
      Game.press(Game.RIGHT);
      Game.waitUntil(() -> GameMain.stage.originX < x);
      Game.press(Game.DOWN);
      Game.waitUntil(() -> GameMain.stage.originY < y);
      Game.waitUntil(() -> cell(0, 6) == REACHED && cell(1, 8) == UNREACHED);

      Game.press(48);
      Game.waitUntil(() -> !Game.at("MenuState.paint") && Game.at("Level.run"));
      Thread.sleep(500);
      assertFalse(Game.at("MenuState.paint"));
   }
}
