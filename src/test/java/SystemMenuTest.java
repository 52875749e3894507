/*
 * Drives the in-game system menu by key presses on one running game, shared by four tests that run
 * in name order and depend on one another. The first test gives the bag, equipment slots, energy
 * beans, tasks, an achievement, gold and position distinct values. It saves, changes them all,
 * then loads and compares. The second toggles music and auto potion. The third returns to the
 * title and continues from that save. The last quits. Static fields carry the saved scene and
 * position between tests, and the helpers wait on the game thread's current method before each
 * next key.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The left soft key's system menu in the first field scene; the tests run in name order on one game. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SystemMenuTest {
   /**
    * Static so it outlives the test instance. JUnit makes a new instance for each test method.
    */
   static Level saved;
   /**
    * The hero's position right after the save. Both the load and the later continue must restore
    * exactly these values.
    */
   static int savedX, savedY;

   /** Every field of an item (Hero), or null. */
   static List<Object> fields(Hero item) throws Exception {
      // A null item gives a null list, so an empty slot matches another empty slot.
      if (item == null) {
         return null;
      }
      List<Object> values = new ArrayList<>();
      // Reads every declared field of Hero, including static ones. Two snapshots are equal only if
      // each of these values is equal.
      for (Field f : Hero.class.getDeclaredFields()) {
         values.add(f.get(item));
      }
      return values;
   }

   /**
    * Attack is 40 plus the id, so each built item differs in more than its id. For example,
    * item(4, 1, 3) has attack 44 and count 3.
    */
   static Hero item(int id, int level, int count) {
      Hero item = new Hero();
      item.unitId = id;
      item.level = level;
      item.count = count;
      item.critStat = 7;
      item.attackStat = 40 + id;
      item.promoted = 1;
      return item;
   }

   /**
    * Waits until the game thread is inside the menu loop, so the next key press reaches the menu
    * and not the field.
    */
   static void openMenu() throws Exception {
      Game.press(Game.LEFT_SOFT);
      Game.waitFor("TaskScreen.runSelectMenu");
   }

   /**
    * The new scene must exist and have its player, and the game thread must be back in Level.run
    * and out of changeScene, so loading has finished before any assertion reads the state.
    */
   static void waitForNewScene(Level old) throws Exception {
      Game.waitUntil(() -> GameMain.scene != old && GameMain.scene != null && GameMain.scene.playerSprite != null
            && Game.at("Level.run") && !Game.at("GameMain.changeScene"));
   }

   @Test
   public void a_saveThenLoadReadsEveryFieldBack() throws Exception {
      Game.newGame();

      TaskScreen dialog = GameMain.dialog;
      dialog.items = new Hero[] {item(4, 1, 3), item(7, 2, 1)};
      TaskScreen.slots[1] = item(20, 5, 1);
      TaskScreen.energyBeans = 2;
      TaskScreen.maxEnergyBeans = 4;
      dialog.acceptedTaskIds = new int[] {3, 8};
      dialog.achieved[12] = true;
      HeroActor hero = (HeroActor) GameMain.scene.playerSprite;
      hero.money = 4321;
      hero.posX += 32;
      // Snapshots are taken before saving, so they hold the values the save must bring back.
      List<Object> bag0 = fields(dialog.items[0]), bag1 = fields(dialog.items[1]), weapon = fields(TaskScreen.slots[0]),
            armour = fields(TaskScreen.slots[1]), title = fields(TaskScreen.equippedTitle);
      int heroLevel = hero.level;
      openMenu();
      // FIRE on the first entry saves.
      Game.press(Game.FIRE);
      Game.waitUntil(() -> !Game.at("TaskScreen.runSelectMenu"));
      // The position is read after the save, so it includes the 32 pixel move above.
      savedX = hero.posX;
      savedY = hero.posY;
      assertEquals(-1, GameMain.targetX);

      // the state moves on, then the menu's second entry loads the save
      dialog.items = null;
      TaskScreen.slots = new Hero[2];
      TaskScreen.equippedTitle = null;
      TaskScreen.energyBeans = 0;
      TaskScreen.maxEnergyBeans = 0;
      dialog.acceptedTaskIds = null;
      dialog.achieved[12] = false;
      hero.money = 5;
      // Moves the hero a further 48 pixels, so an equal position after loading can only come from
      // the save.
      hero.posX += 48;
      saved = GameMain.scene;
      openMenu();
      // One DOWN moves to the second entry.
      Game.press(Game.DOWN);
      Game.press(Game.FIRE);
      waitForNewScene(saved);

      assertEquals(0, GameMain.currentScene);
      assertEquals(2, dialog.items.length);
      assertEquals(bag0, fields(dialog.items[0]));
      assertEquals(bag1, fields(dialog.items[1]));
      assertEquals(2, TaskScreen.slots.length);
      assertEquals(weapon, fields(TaskScreen.slots[0]));
      assertEquals(armour, fields(TaskScreen.slots[1]));
      assertEquals(title, fields(TaskScreen.equippedTitle));
      assertEquals(2, TaskScreen.energyBeans);
      assertEquals(4, TaskScreen.maxEnergyBeans);
      assertArrayEquals(new int[] {3, 8}, dialog.acceptedTaskIds);
      assertTrue(dialog.achieved[12]);
      HeroActor loaded = (HeroActor) GameMain.scene.playerSprite;
      assertEquals(4321, loaded.getMoney());
      assertEquals(heroLevel, loaded.level);
      assertEquals(savedX, loaded.posX);
      assertEquals(savedY, loaded.posY);
   }

   @Test
   public void b_musicAndAutoPotionToggleAndTheRightSoftKeyGoesBack() throws Exception {
      // These are the settings the first test leaves behind.
      assertFalse(GameHelper.musicEnabled);
      assertTrue(GameMain.autoPotionEnabled);
      openMenu();
      // Two DOWN presses reach the third entry, the music switch.
      Game.press(Game.DOWN);
      Game.press(Game.DOWN);
      Game.press(Game.FIRE);
      Game.waitUntil(() -> GameHelper.musicEnabled);
      // a machine without a sound device shows the player's error; 5 closes it
      Game.waitUntil(() -> Game.at("GameMain.showFatalError") || Game.at("GameMain.sleepMillis") && !Game.at("GameHelper.playMusic"));
      if (Game.at("GameMain.showFatalError")) {
         Game.press(Game.FIRE);
         Game.waitUntil(() -> !Game.at("GameMain.showFatalError"));
      }
      // The menu stays on the music entry, and the left soft key selects it like FIRE, turning
      // music off again.
      Game.press(Game.LEFT_SOFT);
      Game.waitUntil(() -> !GameHelper.musicEnabled);
      // The entry below is auto potion. Each FIRE flips it, so two presses leave it on.
      Game.press(Game.DOWN);
      Game.press(Game.FIRE);
      Game.waitUntil(() -> !GameMain.autoPotionEnabled);
      Game.press(Game.FIRE);
      Game.waitUntil(() -> GameMain.autoPotionEnabled);
      Game.press(Game.RIGHT_SOFT);
      Game.waitUntil(() -> !Game.at("TaskScreen.runSelectMenu"));
      assertTrue(GameMain.scene.running);
   }

   @Test
   public void c_returnToTitleThenContinueRestoresTheSave() throws Exception {
      // Zeroing the beans means a value of 2 after continuing can only come from the saved game.
      TaskScreen.energyBeans = 0;
      Level old = GameMain.scene;
      openMenu();
      // Two UP presses from the first entry wrap round to the second last entry. The quit test
      // needs one UP for the last entry.
      Game.press(Game.UP);
      Game.press(Game.UP);
      Game.press(Game.FIRE);
      Game.waitFor("MenuScreen.runTitleMenu");
      // On the title menu, RIGHT then FIRE picks continue.
      Game.press(Game.RIGHT);
      Game.press(Game.FIRE);
      waitForNewScene(old);
      assertEquals(0, GameMain.currentScene);
      assertEquals(2, TaskScreen.energyBeans);
      assertEquals(savedX, GameMain.scene.playerSprite.posX);
   }

   @Test
   public void d_quitEndsTheMidlet() throws Exception {
      openMenu();
      // One UP wraps to the last entry, quit. The game loop and the MIDlet instance both become
      // null.
      Game.press(Game.UP);
      Game.press(Game.FIRE);
      Game.waitUntil(() -> Game.loop() == null);
      assertNull(GameMIDlet2010090918244478.instance);
   }
}
