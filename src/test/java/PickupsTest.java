import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PickupsTest {
   static Hero bagged(int id) {
      for (int i = 0; GameMain.dialog.items != null && i < GameMain.dialog.items.length; i++) {
         if (GameMain.dialog.items[i].getUnitId() == id) {
            return GameMain.dialog.items[i];
         }
      }
      return null;
   }

   @Test
   public void coinsAddMoneyItemsGoIntoTheBagAPreciousOneAsksFirstAndTheAutoPotionDrinksBelowAThird() throws Exception {
      GameSprite hero = Game.toFieldScene();
      GameSprite walker = GameMain.scene.sprites[4];
      GameSprite jar = GameMain.scene.sprites[8];
      // the jar breaks when hit
      Game.hold(Game.RIGHT, () -> jar.posX - hero.posX < 30);
      Game.press(Game.FIRE);
      Game.waitUntil(() -> !jar.active);
      // walking over a life potion (type 41, item 29) puts it into the bag
      Game.hold(Game.RIGHT, () -> bagged(29) != null);
      assertEquals(1, bagged(29).getCount());
      // a killed walker drops 5 gold
      Game.waitUntil(() -> walker.posX - hero.posX < 50);
      int money = hero.getMoney();
      for (int i = 0; i < 30 && walker.active; i++) {
         Game.press(Game.FIRE);
      }
      Game.hold(Game.RIGHT, () -> hero.getMoney() > money);
      assertEquals(money + 5, hero.getMoney());
      // up on the platform, 5 picks up the sword lying there (type 62, item 20, grade 1)
      Game.hold(Game.LEFT, () -> hero.posX < 190);
      Game.hold(Game.UP, () -> hero.posY < 272);
      Game.press(Game.UP);
      Game.waitUntil(() -> hero.onGround && hero.posY == 13 * 16);
      Game.press(Game.FIRE);
      Game.waitUntil(() -> bagged(20) != null);
      assertEquals(1, bagged(20).getLevel());
      // a spear of grade 10 on the hill asks first; yes takes it
      Game.hold(Game.RIGHT, () -> hero.posX > 585 && hero.onGround);
      Game.press(Game.FIRE);
      Game.waitFor("TaskScreen.showItemPicker");
      Game.press(Game.LEFT_SOFT);
      Game.waitUntil(() -> bagged(23) != null);
      assertEquals(10, bagged(23).getLevel());
      // with the auto-potion switched on, life below a third drinks the life potion
      GameMain.autoPotionEnabled = true;
      int low = hero.getMaxLife() / 3 - 1;
      hero.currentLife = low;
      Game.waitUntil(() -> bagged(29) == null);
      assertTrue(hero.currentLife > low);
      assertTrue(java.util.Arrays.asList(Level.messages).contains("自动补充生命"));
   }
}
