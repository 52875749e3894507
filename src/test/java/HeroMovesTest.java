import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

public class HeroMovesTest {
   @Test
   public void theHeroWalksJumpsDropsThroughAPlatformAttacksAndUsesHisSkillAndUltimate() throws Exception {
      GameSprite hero = Game.toFieldScene();
      int floor = hero.posY;
      // 6 and 4 walk
      int x = hero.posX;
      Game.hold(Game.RIGHT, () -> hero.posX > x + 30);
      assertFalse("faces right", hero.facingLeft);
      int x2 = hero.posX;
      Game.hold(Game.LEFT, () -> hero.posX < x2 - 30);
      assertTrue("faces left", hero.facingLeft);
      // 2 jumps straight up, 3 and 1 jump sideways, 4/6 steer in the air
      Game.press(Game.UP);
      Game.waitUntil(() -> hero.onGround && hero.posY == floor);
      int x3 = hero.posX;
      GameCanvas.instance.keyPressed(51);
      Game.waitUntil(() -> !hero.onGround && hero.posX > x3 + 10);
      GameCanvas.instance.keyReleased(51);
      Game.waitUntil(() -> hero.onGround);
      int x4 = hero.posX;
      GameCanvas.instance.keyPressed(49);
      Game.waitUntil(() -> !hero.onGround && hero.posX < x4 - 10);
      GameCanvas.instance.keyReleased(49);
      Game.waitUntil(() -> hero.onGround);
      int x5 = hero.posX;
      Game.hold(Game.UP, () -> !hero.onGround);
      Game.hold(Game.RIGHT, () -> hero.posX > x5 + 10 && !hero.onGround);
      Game.waitUntil(() -> hero.onGround);
      // up onto the one-way platform (tiles 8-14 of row 13) from below, 2 pressed again in the jump
      // to go higher; on it 8 crouches, and 8 again drops through it
      Game.hold(Game.RIGHT, () -> hero.posX > 200);
      Game.hold(Game.UP, () -> hero.posY < floor);
      Game.press(Game.UP);
      Game.waitUntil(() -> hero.onGround);
      assertEquals(13 * 16, hero.posY);
      Game.press(Game.DOWN);
      assertEquals(38, hero.currentMode);
      Game.press(Game.DOWN);
      Game.waitUntil(() -> hero.onGround && hero.posY == floor);
      // 5: the combo, and an attack in the air
      Game.hold(Game.RIGHT, () -> hero.posX > 240);
      Game.press(Game.FIRE);
      Game.press(Game.FIRE);
      assertEquals(2, HeroActor.attackStep);
      Game.waitUntil(() -> hero.currentMode == 0);
      Game.hold(Game.UP, () -> hero.posY < floor);
      Game.hold(Game.FIRE, () -> hero.currentMode == 41);
      Game.waitUntil(() -> hero.currentMode == 0);
      // 7: the weapon skill spends rage; short of it, "not enough rage"
      int rage = hero.currentRage;
      Game.press(55);
      assertEquals(rage - TaskScreen.slots[0].getRageCost(), hero.currentRage);
      Game.waitUntil(() -> hero.currentMode == 0);
      hero.currentRage = TaskScreen.slots[0].getRageCost() - 1;
      Game.press(55);
      assertTrue("not enough rage", Arrays.asList(Level.messages).contains("怒气不足"));
      assertEquals(TaskScreen.slots[0].getRageCost() - 1, hero.currentRage);
      // 9: the ultimate spends an energy bean (one given, as script command 62 gives it)
      TaskScreen.maxEnergyBeans = 1;
      TaskScreen.energyBeans = 1;
      Game.press(57);
      assertEquals(13, hero.currentMode);
      assertEquals(0, TaskScreen.energyBeans);
      Game.waitUntil(() -> hero.currentMode == 0 && !GameMain.ultimateActive);
      // with none left it offers to pay 5000 gold; short of gold, the SMS offer (declined)
      Game.press(57);
      Game.waitFor("TaskScreen.showChoiceDialog");
      Game.press(Game.LEFT_SOFT);
      Game.waitFor("TaskScreen.chooseSmsOption");
      Game.press(Game.LEFT_SOFT);
      Game.waitUntil(() -> Game.at("Level.run") && !Game.at("TaskScreen.chooseSmsOption"));
      assertEquals(0, TaskScreen.energyBeans);
      assertEquals(0, hero.currentMode);
      // 2 while walking up the hill's slope (solid ground under it) jumps above the hilltop (row 13)
      GameCanvas.instance.keyPressed(Game.RIGHT);
      Game.waitUntil(() -> hero.posX >= 426);
      Game.press(Game.UP);
      Game.waitUntil(() -> hero.posY < 205 || hero.posX > 560);
      assertTrue("jumps from the slope", hero.posY < 205);
      // on a map whose floor is its bottom row only, he walks right to the map's edge, the exit to scene 19
      int columns = GameMain.scene.tileMap.columns;
      Arrays.fill(GameMain.scene.tileMap.mainLayer.tileIndices, 17 * columns, 19 * columns, (byte) -1);
      Game.waitUntil(() -> GameMain.currentScene == 19);
      GameCanvas.instance.keyReleased(Game.RIGHT);
   }
}
