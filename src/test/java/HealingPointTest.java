import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class HealingPointTest {
   /** 5 at the healing point: its notice, then its yes/no box. */
   static void ask(GameSprite hero) throws Exception {
      Game.press(Game.FIRE);
      Game.waitFor("MenuScreen.showDialog");
      Game.press(Game.FIRE);
      Game.waitFor("TaskScreen.showChoiceDialog");
      Game.press(Game.LEFT_SOFT);
   }

   @Test
   public void twoHundredGoldRefillLifeAndRageAndWithLessTheGoldOfferIsDeclined() throws Exception {
      Game.newGame();
      Game.walkInto(Game.LEFT, 291);
      GameSprite hero = GameMain.scene.playerSprite;
      GameSprite spring = GameMain.scene.sprites[4];
      assertEquals(69, spring.spriteType);
      Game.hold(spring.posX < hero.posX ? Game.LEFT : Game.RIGHT, () -> Math.abs(hero.posX - spring.posX) < 10);
      hero.currentLife = 1;
      hero.currentRage = 1;
      int money = hero.getMoney();
      ask(hero);
      // "recovered", then the gold is paid and life and rage are full
      Game.waitFor("MenuScreen.showMessage");
      Game.press(Game.FIRE);
      Game.waitUntil(() -> Game.at("Level.run") && !Game.at("MenuScreen.showMessage"));
      assertEquals(money - 200, hero.getMoney());
      assertEquals(hero.getMaxLife(), hero.currentLife);
      assertEquals(hero.getMaxRage(), hero.currentRage);
      // short of 200 gold: the SMS offer for gold, which the stand-in declines
      ((HeroActor) hero).money = 100;
      hero.currentLife = 1;
      ask(hero);
      Game.waitFor("TaskScreen.chooseSmsOption");
      Game.press(Game.LEFT_SOFT);
      Game.waitUntil(() -> Game.at("Level.run") && !Game.at("TaskScreen.chooseSmsOption"));
      assertEquals(100, hero.getMoney());
      assertEquals(1, hero.currentLife);
   }
}
