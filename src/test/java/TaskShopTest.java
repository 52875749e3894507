/*
 * Plays one game, started once before all tests, through the town's task NPC, a forging
 * achievement and the shop. The tests run in name order, and each builds on the one before: the
 * accepted task, the kill count, the reward in the bag and the gold. Some steps walk the hero
 * there and press keys. Others call TaskScreen methods directly to set up or check state. The
 * shared dialog is both driven and inspected.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The town's task NPC (tasks 20 kill, 21 collect), an achievement with its reward, the shop keeper; one game. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TaskShopTest {
   /**
    * The game's TaskScreen, read once after the game starts. The task lists, bag and counters are
    * all checked through it.
    */
   static TaskScreen dialog;

   @BeforeClass
   public static void newGame() throws Exception {
      Game.newGame();
      // Gives the game thread half a second after starting before its dialog is read.
      Thread.sleep(500);
      dialog = GameMain.dialog;
   }

   /** Stands on the town's task NPC and presses 5: the hand-in list if a task is done, then the offers. */
   static void talkToTaskNpc() throws Exception {
      Game.travel(291, 300, 272);
      Game.press(Game.FIRE);
      Game.waitFor("TaskScreen.chooseTask");
   }

   /** Kills the walker of field scene 2 (life set to 1) with the hero's attack. */
   static void killWalker() throws Exception {
      // Takes the last active sprite of type 15 in the scene's list.
      Game.travel(2, 270, 288);
      GameSprite walker = null;
      for (GameSprite s : GameMain.scene.sprites) {
         if (s != null && s.spriteType == 15 && s.active) {
            walker = s;
         }
      }
      // With its life set to 1, a single hit kills it.
      walker.currentLife = 1;
      // Places the walker 20 pixels to whichever side the hero faces, so FIRE attacks land on it.
      walker.posX = GameMain.scene.playerSprite.posX + (GameMain.scene.playerSprite.facingLeft ? -20 : 20);
      final GameSprite w = walker;
      // FIRE is pressed until the walker dies or 30 seconds pass. The assertion below then fails
      // on a timeout.
      long end = System.currentTimeMillis() + 30000;
      while (w.active && System.currentTimeMillis() < end) {
         Game.press(Game.FIRE);
      }
      assertFalse(w.active);
   }

   /**
    * Returns the first bag entry with this unit id. It returns null when the bag is null or holds
    * no such item.
    */
   static Hero bagItem(int id) {
      for (int i = 0; dialog.items != null && i < dialog.items.length; i++) {
         if (dialog.items[i].getUnitId() == id) {
            return dialog.items[i];
         }
      }
      return null;
   }

   @Test
   public void a_theNpcOffersBothTasksAndTheKillTaskIsAccepted() throws Exception {
      talkToTaskNpc();
      assertArrayEquals(new int[] {20, 21}, dialog.availableIds);
      // FIRE on the first offer, task 20, shows its page. The second FIRE accepts it.
      Game.press(Game.FIRE);
      Game.waitFor("TaskScreen.showPage");
      Game.press(Game.FIRE);
      Game.waitUntil(() -> !Game.at("TaskScreen.acceptTask"));
      assertArrayEquals(new int[] {20}, dialog.acceptedTaskIds);
      assertNull(dialog.newTaskIds);
   }

   @Test
   public void b_killingTwoWalkersCountsTowardTheTask() throws Exception {
      // Each kill raises the task counter by one, and the task is done at 2.
      assertFalse(dialog.isTaskDone(20));
      killWalker();
      assertEquals(1, GameMain.scriptVars[20]);
      killWalker();
      assertEquals(2, GameMain.scriptVars[20]);
      assertTrue(dialog.isTaskDone(20));
      // a kill past the number does not count
      dialog.onTaskProgress(15);
      assertEquals(2, GameMain.scriptVars[20]);
   }

   @Test
   public void c_handingInGivesTheRewardItemAndExp() throws Exception {
      talkToTaskNpc();
      // The experience before the hand-in, so the check below can count the reward of 500.
      int exp = GameMain.scene.playerSprite.experience;
      assertArrayEquals(new int[] {20}, dialog.availableIds);
      Game.press(Game.FIRE);
      // Handing in the only accepted task empties the accepted list to null.
      Game.waitUntil(() -> dialog.acceptedTaskIds == null);
      assertEquals(20, TaskScreen.handedInTaskId);
      assertEquals(2, TaskScreen.rewardQuantity);
      assertEquals(0, GameMain.scriptVars[20]);
      assertEquals(exp + 500, GameMain.scene.playerSprite.experience);
      // the offers follow (command 51/1): decline them
      Game.waitFor("TaskScreen.chooseTask");
      Game.press(Game.RIGHT_SOFT);
      // the reward falls by the NPC: walk over it
      GameCanvas.instance.keyPressed(Game.LEFT);
      Game.waitUntil(() -> bagItem(27) != null);
      GameCanvas.instance.keyReleased(Game.LEFT);
      assertEquals(2, bagItem(27).getCount());
   }

   @Test
   public void d_collectTaskNeedsItsNumberInTheBagAndTakesOnlyThat() throws Exception {
      talkToTaskNpc();
      // DOWN selects the second offer, task 21.
      Game.press(Game.DOWN);
      Game.press(Game.FIRE);
      Game.waitFor("TaskScreen.showPage");
      Game.press(Game.FIRE);
      Game.waitUntil(() -> !Game.at("TaskScreen.acceptTask"));
      assertArrayEquals(new int[] {21}, dialog.acceptedTaskIds);
      // kills of the walker type count only for kill tasks, and only accepted ones
      dialog.onTaskProgress(15);
      assertEquals(0, GameMain.scriptVars[20]);
      assertEquals(0, GameMain.scriptVars[21]);
      // With 1 of item 29 the task is not done. With 3 it is. The single item left after the
      // hand-in shows the hand-in took 2 of the 3.
      dialog.grantItem(29, 1, 0);
      assertFalse(dialog.isTaskDone(21));
      dialog.grantItem(29, 2, 0);
      assertTrue(dialog.isTaskDone(21));
      talkToTaskNpc();
      assertArrayEquals(new int[] {21}, dialog.availableIds);
      Game.press(Game.FIRE);
      Game.waitUntil(() -> dialog.acceptedTaskIds == null);
      Game.waitFor("TaskScreen.chooseTask");
      Game.press(Game.RIGHT_SOFT);
      Game.waitUntil(() -> !Game.at("TaskScreen.chooseTask"));
      int left = 0;
      // Sums over all bag entries, since one item id may sit in more than one entry.
      for (int i = 0; i < dialog.items.length; i++) {
         left += dialog.items[i].getUnitId() == 29 ? dialog.items[i].getCount() : 0;
      }
      assertEquals(1, left);
   }

   @Test
   public void e_forgingTheSwordToTenUnlocksItsAchievementOnceWithItsRewardAndTheMenuListsIt() throws Exception {
      Game.travel(0, 300, 288);
      GameSprite hero = GameMain.scene.playerSprite;
      // At level 9, one forge brings the sword to 10, the level that unlocks achievement 12.
      TaskScreen.slots[0].level = 9;
      // Removes every stack of item 27 and then grants one, so the bag holds exactly one of it.
      while (bagItem(27) != null) {
         dialog.removeItem(bagItem(27), bagItem(27).getCount());
      }
      dialog.grantItem(27, 1, 0);
      int gold = hero.getMoney();
      // The right soft key opens the character menu. Three DOWN presses reach its fourth entry,
      // and three FIRE presses carry out the forge.
      Game.press(Game.RIGHT_SOFT);
      Game.waitFor("TaskScreen.runCharacterMenu");
      for (int i = 0; i < 3; i++) {
         Game.press(Game.DOWN);
      }
      Game.press(Game.FIRE);
      Game.press(Game.FIRE);
      Game.press(Game.FIRE);
      Game.waitUntil(() -> TaskScreen.slots[0].getLevel() == 10);
      assertTrue(dialog.achieved[12]);
      // The achievement pays 5000 gold.
      assertEquals(gold + 5000, hero.getMoney());
      // once only
      dialog.unlockAchievement(12, TaskScreen.maxLevel);
      assertEquals(gold + 5000, hero.getMoney());
      Game.waitFor("MenuScreen.showMessage");
      Game.waitUntil(() -> !Game.at("MenuScreen.showMessage"));
      // back to the menu (its first line), down to the last screen, the achievements
      Game.press(Game.RIGHT_SOFT);
      // Six DOWN presses from the first line reach the seventh screen.
      for (int i = 0; i < 6; i++) {
         Game.press(Game.DOWN);
      }
      Game.press(Game.FIRE);
      Thread.sleep(300);
      // After 300 ms to draw, the pixel 7 pixels inside the list's first row must have the
      // selection colour, so a listed achievement is highlighted.
      assertEquals(MenuScreen.selectColor, Game.pixel(TaskScreen.originX + 7, 26 + 7));
      Game.press(Game.RIGHT_SOFT);
      Game.press(Game.RIGHT_SOFT);
      Game.waitUntil(() -> !Game.at("TaskScreen.runCharacterMenu"));
   }

   @Test
   public void f_theShopSellsAPotionForGold() throws Exception {
      Game.travel(291, 170, 272);
      GameSprite hero = GameMain.scene.playerSprite;
      // Adds the difference so the gold is exactly 100, whatever it was. For example, 5230 gold
      // adds minus 5130.
      hero.addMoney(100 - hero.getMoney());
      Game.press(Game.FIRE);
      Game.waitFor("TaskScreen.runShop");
      // FIRE buys the first shop entry, which costs 50 and puts item 29 in the bag.
      Game.press(Game.FIRE);
      Game.waitUntil(() -> hero.getMoney() == 50);
      Game.waitUntil(() -> !Game.at("MenuScreen.showMessage"));
      assertTrue(bagItem(29) != null);
      // 50 left: the pill (200) is refused
      Game.press(Game.DOWN);
      Game.press(Game.DOWN);
      Game.press(Game.FIRE);
      Game.waitFor("MenuScreen.showMessage");
      Game.waitUntil(() -> !Game.at("MenuScreen.showMessage"));
      assertEquals(50, hero.getMoney());
   }

   @Test
   public void g_anSmsOfferIsDeclinedAndUnlocksNothing() throws Exception {
      // RIGHT then FIRE chooses an SMS offer. SmsSender.sendTagged always returns false, so no
      // purchase goes through.
      Game.press(Game.RIGHT);
      Game.press(Game.FIRE);
      // the stand-in never pays: answer any prompt with no
      long end = System.currentTimeMillis() + 30000;
      Thread.sleep(500);
      // Loops until the shop is back and no reward is on screen. It answers each choice dialog
      // with the right soft key and fails after 30 seconds.
      while (!Game.at("TaskScreen.runShop") || Game.at("GameMain.showSmsReward")) {
         assertTrue(System.currentTimeMillis() < end);
         if (Game.at("TaskScreen.showChoiceDialog")) {
            Game.press(Game.RIGHT_SOFT);
         }
         Thread.sleep(100);
      }
      assertEquals(1, GameMain.mapFlag);
      // The right soft key leaves the shop.
      Game.press(Game.RIGHT_SOFT);
      Game.waitUntil(() -> !Game.at("TaskScreen.runShop"));
   }
}
