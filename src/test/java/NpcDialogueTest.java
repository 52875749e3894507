import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class NpcDialogueTest {
   /** The town's elder (sprite 5): 5 next to him runs his script: dialogue, timed and paged text, a choice, a yes/no. */
   @Test
   public void talkingToTheElderShowsHisBoxesAndTheChoiceAndTheAnswerLandInFlags() throws Exception {
      Game.toTown();
      Game.talkTo(5);
      Game.waitFor("MenuScreen.showDialog");
      assertTrue(Game.at("Level.drawNotice"));
      // a key while the words type writes the rest at once, and the box's clip is kept
      Game.press(Game.DOWN);
      Game.waitUntil(() -> Game.at("GameMain.waitUntil"));
      assertEquals(144, GameMain.graphics.getClipWidth());
      assertEquals(38, GameMain.graphics.getClipHeight());
      // a title box is as wide as its widest line, and a colour code takes no width
      int width = MenuScreen.measureTextWidth(null, "abcd", 1);
      assertEquals(width, MenuScreen.measureMaxLineWidth(null, "ab|abcd", 1));
      assertEquals(width, MenuScreen.measureMaxLineWidth(null, "ab#ff0000cd", 1));
      Game.closeDialog();
      // the timed message goes by itself
      Game.waitFor("MenuScreen.showTimedMessage");
      Game.waitFor("MenuScreen.drawPagedText");
      Game.waitFor("GameMain.waitForKeyRelease");
      Game.press(Game.FIRE);
      Game.waitFor("TaskScreen.chooseItem");
      // three options: 2 wraps from the first to the last, 6 from the last to the first, 8 moves on
      Game.press(Game.UP);
      Game.press(Game.RIGHT);
      Game.press(Game.DOWN);
      Game.press(Game.FIRE);
      Game.waitFor("MenuScreen.showConfirm");
      assertEquals(1, GameMain.scriptVars[1]);
      assertEquals(1, GameMain.scene.sprites[5].frameIndex);
      Game.press(Game.LEFT_SOFT);
      // yes: the elder thanks the hero
      Game.waitFor("MenuScreen.showTimedMessage");
      assertEquals(1, GameMain.scriptVars[2]);
      Game.waitUntil(() -> !Game.at("Level.runScriptAt"));
      assertEquals(291, GameMain.currentScene);
      assertFalse(Level.drawingOverlay);
   }
}
