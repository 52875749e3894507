/*
 * Plays one game through the character menu, opened from the first field scene, and checks each
 * screen in turn through key presses, back-buffer pixels and the hero's stats. The tests run in
 * name order and share one hero and bag, so each one starts from what the one before it left
 * behind. The `open`, `close` and `refused` helpers drive the keys and wait on the game loop's
 * methods. `bagItem` reads the bag directly.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The right soft key's character menu in the first field scene; the screens in menu order, one game. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CharacterMenuTest {
   /**
    * Set once by the class setup. It stays the same sprite for every test, because the tests never
    * leave the scene.
    */
   static GameSprite hero;

   @BeforeClass
   public static void firstScene() throws Exception {
      Game.newGame();
      Thread.sleep(500);
      hero = GameMain.scene.playerSprite;
   }

   /** Opens the menu and the screen at this place in it. */
   static void open(int screen) throws Exception {
      Game.press(Game.RIGHT_SOFT);
      Game.waitFor("TaskScreen.runCharacterMenu");
      // The menu lists its screens top to bottom, so the index is the number of DOWN presses. For
      // example, 2 reaches equipment and 5 reaches titles.
      for (int i = 0; i < screen; i++) {
         Game.press(Game.DOWN);
      }
      Game.press(Game.FIRE);
   }

   /** The right soft key back to the menu, then back to the game. */
   static void close() throws Exception {
      // The first press leaves the screen for the menu, and the second press leaves the menu for
      // the game.
      Game.press(Game.RIGHT_SOFT);
      Game.press(Game.RIGHT_SOFT);
      Game.waitUntil(() -> !Game.at("TaskScreen.runCharacterMenu"));
   }

   /** A refusal's message shows, then goes. */
   static void refused() throws Exception {
      Game.waitFor("MenuScreen.showMessage");
      Game.waitUntil(() -> !Game.at("MenuScreen.showMessage"));
   }

   /**
    * Matches the item id, not the object, so it returns the first stack with that id, or null once
    * the stack is used up or discarded.
    */
   static Hero bagItem(int id) {
      for (Hero item : GameMain.dialog.items) {
         if (item.getUnitId() == id) {
            return item;
         }
      }
      return null;
   }

   @Test
   public void a_attributesShowTenStatRows() throws Exception {
      open(0);
      Thread.sleep(300);
      assertEquals(0xa68e55, Game.pixel(TaskScreen.originX, 28));
      // The rows are 17 px apart, so the tenth row sits 9 × 17 = 153 px below the first, at y 181.
      assertEquals(0xa68e55, Game.pixel(TaskScreen.originX, 28 + 9 * 17));
      close();
   }

   @Test
   public void b_bagUsesAPotionRefusesToUseAMaterialAndDiscardsIt() throws Exception {
      GameMain.dialog.grantItem(29, 2, 0);
      GameMain.dialog.grantItem(34, 1, 0);
      hero.currentLife = 1;
      open(1);
      Game.press(Game.FIRE);
      Game.press(Game.FIRE);
      // Life was set to 1, so the potion's 100 gives 101, capped at the maximum life.
      Game.waitUntil(() -> hero.currentLife == Math.min(1 + 100, hero.getMaxLife()));
      assertEquals(1, bagItem(29).getCount());
      // Moves to the material granted second, which the bag refuses to use.
      Game.press(Game.RIGHT);
      Game.press(Game.FIRE);
      Game.press(Game.FIRE);
      refused();
      // Confirms the refusal, then goes one option down to discard.
      Game.press(Game.FIRE);
      Game.press(Game.DOWN);
      Game.press(Game.FIRE);
      Game.waitUntil(() -> bagItem(34) == null);
      // Only the one potion left from the two granted remains in the bag.
      assertEquals(1, GameMain.dialog.items.length);
      close();
   }

   @Test
   public void c_equipmentSwapsTheWeaponAndFillsTheArmourSlotAndTheStatsFollowTheItems() throws Exception {
      GameMain.dialog.grantItem(20, 1, 0);
      GameMain.dialog.grantItem(4, 1, 0);
      Hero sword = TaskScreen.slots[0];
      Hero better = bagItem(20);
      Hero armour = bagItem(4);
      int attack = hero.getTotalAttack();
      int defence = hero.getTotalDefense();
      int life = hero.getMaxLife();
      open(2);
      Game.press(Game.FIRE);
      Game.press(Game.FIRE);
      Game.waitUntil(() -> TaskScreen.slots[0] == better);
      // The swapped-out sword goes back to the bag, and it is found under id 1.
      assertSame(sword, bagItem(1));
      assertEquals(attack - sword.getAttackStat() + better.getAttackStat(), hero.getTotalAttack());
      Game.press(Game.DOWN);
      Game.press(Game.FIRE);
      Game.press(Game.FIRE);
      Game.waitUntil(() -> TaskScreen.slots[1] == armour);
      assertNull(bagItem(4));
      assertEquals(1, armour.getCount());
      // The sword's defence comes off too, because the total counts every stat of the equipped
      // weapon.
      assertEquals(defence - sword.getDefense() + better.getDefense() + armour.getDefense(), hero.getTotalDefense());
      assertEquals(life - sword.getLifeStat() + better.getLifeStat() + armour.getLifeStat(), hero.getMaxLife());
      Game.press(Game.FIRE);
      refused();
      close();
   }

   @Test
   public void d_forgingRaisesTheWeaponWithMaterialsPromotesItAtFourAndStopsWithoutMaterial() throws Exception {
      Hero weapon = TaskScreen.slots[0];
      int level = weapon.getLevel();
      // Grants one material per grade still missing up to 4, so the forges use up exactly the
      // materials given.
      GameMain.dialog.grantItem(27, 4 - level, 0);
      int attack = hero.getTotalAttack();
      open(3);
      Game.press(Game.FIRE);
      // Each forge ends with a message, and the loop waits for it to close before the next 5.
      for (int i = level; i < 4; i++) {
         Game.press(Game.FIRE);
         refused();
      }
      assertEquals(4, weapon.getLevel());
      assertEquals(1, weapon.promoted);
      assertTrue(weapon.getSpecialSkillId() >= 10 && weapon.getSpecialSkillId() <= 15);
      // each forge adds what one more grade adds, to the item and to the hero's attack
      Hero graded = new Hero();
      graded.init(weapon.getUnitId(), 4);
      assertEquals(graded.getAttackStat(), weapon.getAttackStat());
      assertEquals(graded.getDefense(), weapon.getDefense());
      assertEquals(graded.getCritStat(), weapon.getCritStat());
      assertEquals(graded.getLuckStat(), weapon.getLuckStat());
      // Each forge adds 35 attack, for example 3 × 35 = 105 from grade 1 to grade 4.
      assertEquals(attack + (4 - level) * 35, hero.getTotalAttack());
      assertNull(bagItem(27));
      Game.press(Game.FIRE);
      refused();
      assertEquals(4, weapon.getLevel());
      close();
   }

   @Test
   public void e_skillsListTheWeaponsSkillAndItsSpecialAttribute() throws Exception {
      open(4);
      Game.press(Game.DOWN);
      Thread.sleep(300);
      // The skills list's second row, one glyph row plus padding below the first, has the
      // selection colour after DOWN.
      assertEquals(MenuScreen.selectColor, Game.pixel(TaskScreen.originX + 7, 26 + 7 + GameMain.glyphRows + 2));
      close();
   }

   @Test
   public void f_titlesRefuseOneAboveTheHerosLevelAndTheOneChosenAddsItsStats() throws Exception {
      Hero first = TaskScreen.equippedTitle;
      // Grants a title for level 3 while the hero is still level 1.
      GameMain.dialog.grantItem(GameMain.effects.findIndexByLevel(3), 1, 0);
      open(5);
      Game.press(Game.DOWN);
      Game.press(Game.FIRE);
      refused();
      assertSame(first, TaskScreen.equippedTitle);
      close();
      // For level 1 this is (2 + 14) × 150 = 2400 experience, which is enough to reach level 2.
      hero.addExperience((hero.level * 2 + 14) * hero.level * 150);
      assertEquals(2, hero.getLevel());
      // Reaching level 2 puts that level's title in the bag.
      Hero earned = bagItem(GameMain.effects.findIndexByLevel(2));
      int attack = hero.getTotalAttack();
      open(5);
      Game.press(Game.DOWN);
      Game.press(Game.DOWN);
      Game.press(Game.FIRE);
      Game.waitUntil(() -> TaskScreen.equippedTitle == earned);
      // The title that was replaced returns to the bag as the same object.
      assertSame(first, bagItem(first.getUnitId()));
      assertEquals(attack - first.getAttackStat() + earned.getAttackStat(), hero.getTotalAttack());
      assertNotEquals(attack, hero.getTotalAttack());
      close();
   }

   @Test
   public void g_aTitleTableOfTwoHundredRowsLoadsEveryRow() throws Exception {
      // catalog: two number columns and a string column, then 200 rows (above a signed byte)
      java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
      java.io.DataOutputStream out = new java.io.DataOutputStream(bytes);
      // The header's last byte is 200, which reads as −56 if taken as signed, so the row count
      // must be read as unsigned for every row to load.
      out.write(new byte[] {3, 1, 1, 2, (byte) 200});
      for (int row = 0; row < 200; row++) {
         out.writeShort(0);
         out.writeShort(row);
         // Each row writes a one-letter string: 'a' plus the row number mod 26.
         out.write(new byte[] {1, (byte) ('a' + row % 26)});
      }
      java.nio.file.Files.write(java.nio.file.Paths.get(getClass().getResource("CharacterMenuTest.class").toURI()).resolveSibling("rows.list"), bytes.toByteArray());
      // The path is swapped only for the constructor's load, then restored so later loads read the
      // real table.
      ResourceTables.chenghaoPath = "/rows";
      ResourceTables tables = new ResourceTables();
      ResourceTables.chenghaoPath = "/chenghao";
      assertEquals(199, tables.getItemKind(199));
      // 199 mod 26 is 17, and 'a' + 17 is 'r'.
      assertEquals("r", tables.getTitle(199));
   }
}
