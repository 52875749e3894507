import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The rules the playing jobs rest on. They are called while the game waits in a yes/no box (the
 * ultimate's "pay 5000 gold?"), so the game loop does not run meanwhile.
 */
public class PlayRulesTest {
   static int threshold(int level) {
      return (level * 2 + 14) * level * 150;
   }

   @Test
   public void damageLevelUpThresholdsAndTheBagsStacksAndCapacity() throws Exception {
      Game.newGame();
      HeroActor hero = (HeroActor) GameMain.scene.playerSprite;
      TaskScreen.maxEnergyBeans = 1;
      Game.press(57);
      Game.waitFor("TaskScreen.showChoiceDialog");

      // damage: the attack less twice the defence, plus the attacker's level; when the defence
      // absorbs it all, only the attacker's level; none again until the stun's first frame is over
      PlayerActor walker = new PlayerActor(GameMain.scene, PlayerActor.TYPE_MAIN);
      walker.spriteType = 15;
      walker.animation = GameMain.scene.images[15];
      walker.level = 3;
      int defence = hero.getTotalDefense();
      walker.attackPower = defence * 2 + 50;
      int life = hero.currentLife;
      hero.receiveHit(walker);
      assertEquals(life - 53, hero.currentLife);
      assertEquals(2, hero.currentMode);
      walker.attackPower = defence * 2 - 1;
      hero.receiveHit(walker);
      assertEquals(life - 56, hero.currentLife);
      hero.bulletStep--;
      hero.receiveHit(walker);
      assertEquals(life - 56, hero.currentLife);
      // the spear deals 85 percent
      GameMain.weaponFrameOffset = 6;
      walker.currentLife = walker.baseMaxLife = 10000;
      walker.currentMode = 0;
      int attack = hero.getTotalAttack();
      walker.receiveHit(hero);
      int dealt = 10000 - walker.currentLife;
      assertTrue(dealt + " of " + attack, dealt <= attack * 85 / 100 && dealt >= (attack - 1) * 85 / 100
            || dealt <= attack * 170 / 100 && dealt >= (attack - 1) * 170 / 100);
      GameMain.weaponFrameOffset = 0;

      // level-up: at (2L+14)*L*150 experience, not one less; one gain may cross several levels
      hero.level = 1;
      hero.experience = 0;
      int maxLife = hero.baseMaxLife;
      hero.addExperience(threshold(1) - 1);
      assertEquals(1, hero.level);
      hero.addExperience(1);
      assertEquals(2, hero.level);
      assertEquals(0, hero.experience);
      assertEquals(maxLife + 28, hero.baseMaxLife);
      hero.addExperience(threshold(2) + threshold(3) + 5);
      assertEquals(4, hero.level);
      assertEquals(5, hero.experience);
      // level 70 is the cap: the experience stays at its threshold
      GameMain.levelCapNoticeShown = true;
      hero.level = 69;
      hero.experience = 0;
      hero.addExperience(threshold(69) + threshold(70) * 2);
      assertEquals(70, hero.level);
      assertEquals(threshold(70), hero.experience);

      // the bag: potions stack up to 99, then a new entry; weapons take an entry each, 36 at most
      TaskScreen bag = GameMain.dialog;
      bag.items = null;
      Projectile drop = new Projectile(GameMain.scene);
      drop.itemId = 29;
      drop.quantity = 98;
      assertTrue(drop.tryAddItem(29, 98));
      drop.quantity = 5;
      assertTrue(drop.tryAddItem(29, 5));
      assertEquals(2, bag.items.length);
      assertEquals(99, bag.items[0].getCount());
      assertEquals(4, bag.items[1].getCount());
      bag.grantItem(20, 34, 2);
      assertEquals(36, bag.items.length);
      assertEquals(2, bag.items[35].getLevel());
      assertTrue(bag.canAddItem(29, 1));
      assertTrue(bag.canAddItem(29, 95));
      assertFalse(bag.canAddItem(29, 96));
      assertFalse(bag.canAddItem(20, 1));
      drop.itemId = 20;
      drop.quantity = 1;
      assertFalse(drop.tryAddItem(20, 1));
      // used up, an entry leaves the bag; the last one leaves it empty
      bag.removeItem(bag.items[1], 4);
      assertEquals(35, bag.items.length);
      assertEquals(99, bag.items[0].getCount());
      bag.items = new Hero[] {bag.items[0]};
      bag.removeItem(bag.items[0], 1);
      assertEquals(98, bag.items[0].getCount());
      bag.removeItem(bag.items[0], 98);
      assertNull(bag.items);

      Game.press(Game.RIGHT_SOFT);
      Game.waitUntil(() -> !Game.at("TaskScreen.showChoiceDialog"));
   }
}
