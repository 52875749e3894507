import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SceneExitTest {
   @Test
   public void walkingOffTheMapEdgeLoadsTheNextSceneAtItsEntryAndBack() throws Exception {
      Game.newGame();

      Game.walkInto(Game.RIGHT, 1);
      GameSprite hero = GameMain.scene.playerSprite;
      GameSprite entry = GameMain.scene.sprites[3];
      assertTrue(Math.abs(hero.posX - entry.posX) < 30);
      assertFalse(hero.facingLeft);
      assertTrue(hero.inRange);

      Game.walkInto(Game.LEFT, 0);
      hero = GameMain.scene.playerSprite;
      entry = GameMain.scene.sprites[3];
      assertTrue(Math.abs(hero.posX - entry.posX) < 30);
      assertTrue(hero.facingLeft);
      assertTrue(hero.inRange);
      assertEquals(hero.posX, GameMain.scene.leadSprite.posX, 60);

      // a keyed layer's image is loaded on the first call, then comes from the cache
      javax.microedition.lcdui.Image keyed = GameMain.getCachedImage("/a.png", 0, new byte[] {0, 0, 0, 7});
      assertNotNull(keyed);
      assertSame(keyed, GameMain.getCachedImage("/a.png", 0, new byte[] {0, 0, 0, 7}));
   }
}
