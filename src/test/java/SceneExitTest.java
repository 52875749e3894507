import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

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
      assertTrue(hero.onGround);

      Game.walkInto(Game.LEFT, 0);
      hero = GameMain.scene.playerSprite;
      entry = GameMain.scene.sprites[3];
      assertTrue(Math.abs(hero.posX - entry.posX) < 30);
      assertTrue(hero.facingLeft);
      assertTrue(hero.onGround);
      assertEquals(hero.posX, GameMain.scene.leadSprite.posX, 60);

      // a keyed layer's image is loaded on the first call, then comes from the cache
      javax.microedition.lcdui.Image keyed = GameMain.getCachedImage("/a.png", 0, new byte[] {0, 0, 0, 7});
      assertNotNull(keyed);
      assertSame(keyed, GameMain.getCachedImage("/a.png", 0, new byte[] {0, 0, 0, 7}));
   }

   /** A map's image layers over an empty 240x320 view: each draw goes on top of the ones before, nothing is cleared. */
   @Test
   public void aScenesImageLayersDrawOnlyThemselvesAndTileTheWholeView() {
      TileMap map = new TileMap();
      map.viewW = 240;
      map.viewH = 320;
      Image image = new Image() {
         public int getWidth() { return 64; }
         public int getHeight() { return 64; }
      };
      List<String> draws = new ArrayList<>();
      Graphics g = new Graphics() {
         public void drawImage(Image img, int x, int y, int anchor) { draws.add(x + "," + y); }
         public void fillRect(int x, int y, int w, int h) { draws.add("fill"); }
         public void setClip(int x, int y, int w, int h) { }
      };
      // a plain image at 300,20 with the camera at 200: drawn at 100,20, nothing else
      SpriteLayer single = new SpriteLayer(map);
      single.type = 0;
      single.image = image;
      single.cells = new short[6];
      single.x = 300;
      single.y = 20;
      single.paint(g, 200, 0);
      assertEquals(List.of("100,20"), draws);

      // tiled both ways at 100 percent: 4 columns of 5 images each
      SpriteLayer tiled = new SpriteLayer(map);
      tiled.type = 1;
      tiled.image = image;
      tiled.cells = new short[] {2, 100};
      draws.clear();
      tiled.paint(g, 0, 0);
      assertEquals(20, draws.size());
      assertTrue(draws.contains("192,0") && draws.contains("192,256"));

      // a fixed background (0 percent) stays put when the camera moves
      tiled.cells = new short[] {0, 0};
      draws.clear();
      tiled.paint(g, 100, 50);
      assertEquals(List.of("0,0", "64,0", "128,0", "192,0"), draws);
   }
}
