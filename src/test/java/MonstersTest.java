import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MonstersTest {
   @Test
   public void aWalkerMovesHurtsTheHeroAndIsKilledByHimForExperienceThatLevelsHimUp() throws Exception {
      GameSprite hero = Game.toFieldScene();
      GameSprite walker = GameMain.scene.sprites[4];
      assertTrue(walker instanceof PlayerActor);
      int x = walker.posX;
      Game.waitUntil(() -> walker.posX != x);
      // it hurts the hero, and the damage number shows
      int life = hero.currentLife;
      Game.hold(Game.RIGHT, () -> walker.posX - hero.posX < 50);
      Game.waitUntil(() -> hero.currentLife < life && GameMain.scene.effectCount > 0);
      // the hero is 100 experience short of level 2, what killing a level-1 walker gives
      hero.experience = (2 * 1 + 14) * 1 * 150 - walker.calcKillExperience(walker.level);
      int maxLife = hero.baseMaxLife;
      int attack = hero.attackPower;
      for (int i = 0; i < 30 && walker.active; i++) {
         Game.press(Game.FIRE);
      }
      assertTrue(walker.currentLife < walker.baseMaxLife);
      Game.waitUntil(() -> !walker.active && hero.level == 2);
      assertEquals(0, hero.experience);
      assertEquals(maxLife + 28, hero.baseMaxLife);
      assertEquals(attack + 4, hero.attackPower);
      assertEquals(hero.getMaxLife(), hero.currentLife);
      // the level-up effect, and the title of level 2 in the bag
      boolean effect = false;
      for (GameSprite s : GameMain.scene.sprites) {
         effect |= s != null && s.spriteType == 2 && s.actionType == Enemy.KIND_LEVEL_UP_EFFECT;
      }
      assertTrue(effect);
      boolean titled = false;
      for (Hero item : GameMain.dialog.items) {
         titled |= item.getUnitId() == GameMain.effects.findIndexByLevel(2);
      }
      assertTrue(titled);

      // a walker on the scene's upper platform (row 10, columns 16-22) stops at its right edge and turns
      PlayerActor ledge = new PlayerActor(GameMain.scene, PlayerActor.TYPE_MAIN);
      ledge.spriteType = 15;
      ledge.hitbox = new short[] {-12, -32, 12, 0};
      ledge.posX = 354;
      ledge.posY = 160;
      ledge.velocityX = PlayerActor.WALK_SPEED;
      ledge.update();
      assertEquals(23 * 16 - 1, ledge.posX + 12);
      assertTrue(ledge.velocityX < 0);

      // a hit on a monster already dying kills it no second time
      PlayerActor dying = new PlayerActor(GameMain.scene, PlayerActor.TYPE_MAIN) {
         public void showDamage(int damage) {
         }

         public void spawnEnemyEffect() {
         }

         public void setFrame(int anim, boolean restart) {
         }
      };
      dying.currentLife = dying.baseMaxLife = 1;
      int reputation = GameMain.enemiesKilled;
      assertTrue(dying.receiveHit(hero));
      assertEquals(10, dying.currentMode);
      dying.bulletType = 0;
      assertFalse(dying.receiveHit(hero));
      assertEquals(reputation + 1, GameMain.enemiesKilled);
      assertEquals(0, dying.bulletType);
   }
}
