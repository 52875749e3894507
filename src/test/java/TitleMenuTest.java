/*
 * Starts the game and opens the title menu. Two RIGHT presses and FIRE open the help text, and the
 * right soft key closes it, returning to the title menu.
 */
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TitleMenuTest {
   @Test
   public void startsAndReachesTheTitleMenuWhoseHelpShowsItsText() throws Exception {
      Game.start();
      Game.press(Game.RIGHT_SOFT);
      Game.waitFor("MenuScreen.runTitleMenu");
      Game.press(Game.RIGHT);
      Game.press(Game.RIGHT);
      Game.press(Game.FIRE);
      Game.waitFor("MenuScreen.showScrollableText");
      Game.press(Game.RIGHT_SOFT);
      Game.waitFor("MenuScreen.runTitleMenu");
      assertTrue(!Game.at("MenuScreen.showScrollableText"));
   }
}
