/*
 * Runs the game: the singleton's run method shows the splash and sound prompt, parses the map and
 * NPC tables, and runs the title menu. It then loads and runs the current Level in an 80 ms paced
 * loop until stopGame clears running. Shared progress sits in static fields that changeScene and
 * changeSceneAlt set and updateScene consumes when it builds the next level. Text uses a bitmap
 * font: decodeText turns characters into double-byte codes through a character map, and
 * drawEncodedText plots their glyphs. A RecordStore keeps the full game state in record 1 and the
 * unlock flags in record 2.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import org.microemu.MIDletBridge;

/**
 * The constructor is private and getInstance creates the single instance on first use. Almost
 * every member is static, so the object itself matters mainly as the Runnable whose run method
 * drives the game.
 */
public class GameMain implements Runnable {
   /**
    * Pixel height of one text line, set to 12 by loadResources. The aligned text methods subtract
    * all or half of it for bottom and vertical-centre anchors.
    */
   public static int lineHeight;
   private static GameMain instance;
   /**
    * Counts main-loop frames. run increments it after each paced frame, and setPendingArg, which
    * both scene changes call, sets it back to 0.
    */
   private static int frameCount;
   /**
    * savedLife through savedMoney hold a snapshot of the hero's stats. readState fills them from
    * record 1 and copyPlayerStats fills them from a live HeroActor, both in the same field order.
    */
   public static int savedBaseMaxRage;
   public static int savedAttackPower;
   public static int savedDefense;
   public static int savedCritRate;
   public static int savedLuck;
   public static int savedExperience;
   public static int savedMoney;
   /**
    * Each scene change sets this to -1, or to MenuState.tierOf of the destination when entering a
    * level-threshold scene straight from endScene.
    */
   public static int storyIndex;
   /**
    * countRatingStars grants one star when this is 50 or less, and another when hitsTaken is 50 or
    * less.
    */
   public static int bestCombo;
   public static int hitsTaken;
   public static int killCount;
   /**
    * Set by changeSceneAlt to its spriteIndex argument. updateScene then places the hero beside
    * scene.sprites at this index, so it must be a valid index into the destination level's
    * sprites.
    */
   public static int levelIndex;
   public static GameCanvas display;
   public static Graphics graphics;
   public static MenuState stage;
   public static ResourceTables effects;
   public static TaskScreen dialog;
   public static boolean screenShaking;
   /**
    * Persisted as one byte in record 1, between the TaskScreen state and targetX.
    */
   public static byte saveFlag;
   /**
    * Built by loadMapFiles from /g.data: one short array per quoted attribute value, with its
    * fields split on '-'.
    */
   public static short[][] mapData;
   public static int weaponFrameOffset = 0;
   public static int savedLevel = 1;
   /**
    * updateScene counts the text lines of element 0 to set the home scene's scrollRows.
    */
   public static String[] weaponDescriptions = new String[]{"剑：攻击速度快，攻击距离偏短，对敌人造成100%的伤害，适合中高阶玩家。","枪：攻击速度一般，攻击距离远，对敌人造成85%的伤害，推荐新手使用。","符：攻击速度一般，攻击距离很远，对敌人造成70%的伤害，适合各阶玩家。"};
   /**
    * pickupStates and sceneCollectCounts have fixed sizes because record 1 stores them byte by
    * byte with no length, so changing either size makes existing record-1 data misread.
    * loadDefaults zeroes both.
    */
   public static byte[] pickupStates = new byte[180];
   public static byte[] sceneCollectCounts = new byte[291];
   /**
    * Both scene-change methods set this. updateScene clears it once the hero has been positioned
    * in the newly loaded level.
    */
   public static boolean needsReload = false;
   /**
    * Checked by run after every frame. When true, run shows a loading bar, reopens the title menu
    * and then clears it.
    */
   public static boolean returnToTitle = false;
   /**
    * Tracks progress through scenes 275 to 288. changeScene records the step when leaving the
    * matching odd scene, 275 to 287, and changeSceneAlt advances it by one on moving to the
    * following even scene. Leaving endScene resets it to 0. Persisted in record 1.
    */
   public static int saveStage = 0;
   /**
    * When 1, updateScene calls spawnSpecialEffect on the hero after placing it for a
    * changeSceneAlt arrival. Persisted in record 1.
    */
   public static int heroAuraActive = 0;
   public static int autoCount = 0;
   public static int stageCounter = 0;
   private static int pendingSceneArg = 0;
   /**
    * Cleared only by stopGame. run's frame loop exits once it is false and then destroys the
    * MIDlet.
    */
   private static boolean running = true;
   public static int tickCount = 0;
   public static boolean hasPendingItem = false;
   /**
    * Set by changeSceneAlt when its reload argument is 1.
    */
   public static boolean forceReload = false;
   /**
    * Tells the next updateScene to place the hero at sprite levelIndex rather than at the level
    * default. updateScene clears it.
    */
   public static boolean isSceneChanging = false;
   public static int scrollOffset = 0;
   /**
    * Starts at homeScene. Both scene changes treat endScene specially, and scene 290 is left out
    * of maxScene and recorded in savedScene instead.
    */
   public static int currentScene = 292;
   public static int homeScene = 292;
   /**
    * One past the highest scene id entered. Persisted in record 1.
    */
   public static int maxScene = 0;
   public static int savedScene = -1;
   public static int endScene = 291;
   /**
    * -1 means no override. changeScene stores its x and y here, and updateScene copies any value
    * other than -1 to the hero, then resets it to -1.
    */
   public static int targetX = -1;
   public static int targetY = -1;
   /**
    * Animation frame to apply to the hero after the next load, or -1 for none. Set by changeScene
    * and consumed by updateScene.
    */
   private static int pendingTarget = -1;
   public static boolean isTalking = false;
   public static boolean ratingShown = false;
   public static boolean levelCapNoticeShown = false;
   public static int scoreBonus = 0;
   public static int rewardCount = 0;
   public static boolean hasAbility = false;
   public static boolean hasSceneEvent = false;
   /**
    * musicState takes the value of musicStateOn while the intro plays and musicStateLoop on every
    * frame of the main loop.
    */
   public static int musicState = 0;
   public static int musicStateOn = 1;
   public static int musicStateLoop = 2;
   public static int menuSelection = 0;
   /**
    * Image cache keyed by resource path (loadImage), by name plus mode (loadImageIndexed) or by
    * name plus the trailing number of the data (getCachedImage). removeImage is the only method
    * here that removes entries.
    */
   public static Hashtable imageCache = new Hashtable();
   /**
    * Unlock flags, set by applyUnlock, tested by isSpecialUnlocked and stored in record 2. mapFlag
    * and talkFlag start at 1 and become 2 when unlocked; the rest go from 0 to 1.
    */
   public static int tutorialFlag = 0;
   public static int mapFlag = 1;
   public static int talkFlag = 1;
   public static int fightFlag = 0;
   public static int weaponFlag = 0;
   public static int potionFlag = 0;
   public static int spellFlag = 0;
   public static int skillFlag = 0;
   public static int materialFlag = 0;
   public static int bonusFlag = 0;
   public static int coinFlag = 0;
   public static int specialFlag = 0;
   public static int abilityFlag = 0;
   /**
    * Messages sent so far toward the current purchase in showSmsReward. It is stored in record 2,
    * so a partly paid purchase survives a restart.
    */
   public static int smsSentCount = 0;
   public static boolean isMusicOn = false;
   /**
    * 26 tip lines. getTipIndices returns groups of indices into this array, 0 to 25.
    */
   public static String[] tipTexts = new String[]{
      "6、4键控制移动",
      "1、2、3键控制跳跃",
      "8键下蹲穿越跳台",
      "5键普通攻击",
      "7键施展武器技能",
      "9键施展究极大招",
      "0键查看关卡地图",
      "高级材料需要搜集",
      "幸运罐子奖品多样",
      "最强神装尽藏其中",
      "惟独有缘方能获得",
      "任务NPC领取任务",
      "任务奖励相当丰厚",
      "特殊称号高等材料",
      "传送门可连通各关",
      "系统菜单控制设置",
      "自动吃药可以开关",
      "锻造材料档次众多",
      "越是稀有效果越好",
      "任务可得高级材料",
      "关卡难度逐步增强",
      "推荐及时锻造装备",
      "不同称号效果不同",
      "根据喜好更换称号",
      "如需更换武器铠甲",
      "请先准备对应装备"
   };
   public static String[] storyTexts = new String[]{
      "\u8fd9\u662f\u7b2c\u4e00\u5173\u505a\u4e2a\u8bd5\u9a8c\u50b2\u6162\u662f\u7f6a\u3002\u6211\u4eec\u4e0d\u77e5\u4eba\u751f\u7684\u5c40\u9650\u800c\u8981\u7be1\u593a\u4e3a\u795e\u628a\u6301\u7684\u521b\u9020\u6743\u3002 ",
      "\u50b2\u6162\u662f\u7f6a\u3002\u6211\u4eec\u4e0d\u77e5\u4eba\u751f\u7684\u5c40\u9650\u800c\u8981\u7be1\u593a\u4e3a\u795e\u628a\u6301\u7684\u521b\u9020\u6743\uff0c\u6240\u4ee5\u5148\u7956\u88ab\u8d76\u51fa\u4e50\u56ed\uff0c\u6240\u4ee5\u6765\u81ea\u5c18\u571f\u7684\u7ec8\u7a76\u8981\u5f52\u4e3a\u5c18\u571f\u3002",
      "\u660e\u77e5\u5411\u6b7b\u800c\u751f\u7684\u5927\u7a7a\u65e0\uff0c\u5374\u8fd8\u662f\u6709\u4eba\u5984\u7136\u5730\u80cc\u4e0a\u8c2e\u8d8a\u4e4b\u540d\uff0c\u53ea\u662f\u4e3a\u4e86\u64bc\u52a8\u73b0\u5b9e\u7684\u4e00\u6839\u5bd2\u6bdb\u2015\u2015\u8fd9\u4fbf\u662f\u5f31\u5230\u6781\u81f4\u6240\u751f\u7684\u529b\u91cf\u4e86\uff0c\u867d\u7136\u8fd8\u662f\u65e0\u53ef\u5948\u4f55\u3002",
      "\u4eba\u751f\u9645\u9047\uff0c\u65e0\u6570\u7684\u56de\u7738\u9082\u9005\uff0c\u5076\u7136\u4e2d\u5939\u6742\u7740\u5fc5\u7136\uff0c\u51a5\u51a5\u4e4b\u4e2d\u7684\u5929\u610f\u3002\u50b2\u6162\u7684\u7537\u4eba\u4e0d\u4f1a\u76f8\u4fe1\u547d\u8fd0\u3002",
      "\u8ffd\u6c42\u771f\u76f8\u7684\u4eba\uff0c\u5f53\u8e0f\u4e0a\u8fd9\u8ffd\u5bfb\u4e4b\u8def\u65f6\uff0c\u5df2\u7ecf\u505a\u597d\u4e86\u63a5\u53d7\u771f\u76f8\u7684\u51c6\u5907\u5de5\u4f5c\u3002\u6b8b\u9177\u7684\u547d\u8fd0\u5f80\u5f80\u4f1a\u5e26\u7ed9\u771f\u5b9e\u4ee5\u7edd\u671b\uff0c\u5374\u53c8\u65e0\u6cd5\u9003\u907f\u3002",
      "\u751f\u6d3b\u5728\u9634\u5f71\u4e2d\u7684\u534a\u8eab\u7ec8\u4e8e\u83b7\u5f97\u4e86\u89e3\u8131\uff0c\u751f\u6d3b\u5728\u5149\u660e\u4e2d\u7684\u50b2\u6162\u7684\u534a\u8eab\u5374\u9677\u5165\u4e86\u65e0\u5c3d\u7684\u6124\u6012\u4e2d\u3002\u71c3\u70e7\u7684\u6012\u706b\uff0c\u7834\u574f\u7684\u6b32\u671b\uff0c\u5931\u8861\u7684\u5929\u5e73\u9884\u793a\u7740\u4eba\u6027\u7684\u65e0\u5948\u3002",
      "\u5e73\u606f\u4e86\u6012\u706b\u7684\u7537\u4eba\uff0c\u5931\u53bb\u4e86\u5144\u5f1f\u624b\u8db3\u7684\u7537\u4eba\uff0c\u51b3\u5b9a\u6551\u51fa\u4e00\u4e2a\u6709\u8da3\u7684\u5973\u4eba\u2026",
      "\u5f53\u611f\u6027\u4e0e\u7406\u6027\u5931\u53bb\u5e73\u8861\uff0c\u7075\u9b42\u88ab\u626d\u66f2\u4e86\u3002\u4eba\u683c\u8ff7\u5931\u5728\u6124\u6012\u4e0d\u5b89\u5f77\u5fa8\u4e4b\u4e2d\u3002\u50b2\u6162\u7684\u7537\u4eba\u4ece\u6124\u6012\u4e2d\u83b7\u5f97\u4e86\u5f3a\u5927\u7684\u529b\u91cf\uff0c\u5374\u4e0d\u77e5\uff0c\u81ea\u5df1\u7684\u5fc3\u7075\u5df2\u7ecf\u6c61\u6d4a\u3002",
      "\u50b2\u6162\u662f\u7f6a\u3002"
   };
   /**
    * Resources read by loadResources: the glyph bitmap and the character map that decodeText uses.
    */
   private static String fontResourcePath = "/b12.bin";
   private static String charMapResourcePath = "/b2.bin";
   /**
    * Extra pixels drawEncodedText adds after every character. measureChar adds a fixed 1 instead,
    * so measured and drawn widths agree only while this stays 1.
    */
   private static int charSpacingExtra = 1;
   /**
    * Full-width glyphs are 12 pixels wide, 8 from a row's first byte and 4 from its second.
    * Half-width glyphs are 6 pixels wide. Both are glyphRows tall.
    */
   public static int fullWidthCharWidth = 12;
   private static int halfWidthCharWidth = 6;
   public static int glyphRows = 12;
   /**
    * ASCII glyphs take glyphStride bytes, one per row, and start at code × 12. Double-byte glyphs
    * take glyphBytesPerChar bytes, two per row, and glyphOffset is added to each of their offsets.
    */
   private static int glyphStride = 12;
   private static int glyphBytesPerChar = 24;
   private static int glyphOffset = 3060;
   /**
    * Masks from the most significant bit down, so bit 7 of a row byte is the leftmost pixel.
    */
   private static int[] bitMasks = new int[]{128, 64, 32, 16, 8, 4, 2, 1};
   public static byte fontHeight = 24;
   public static byte fontWidthHalf = 12;
   public static int pendingInput = 0;
   public static int lineOffset = 11;
   /**
    * Evaluated during class initialisation, so GameCanvas.font must already be usable when this
    * class is first touched.
    */
   public static int hanCharWidth = GameCanvas.font.charWidth('哈');
   public static int stepSize = lineHeight + 1;
   private static Hashtable glyphCache = new Hashtable();
   private static char[] fullWidthDigits = new char[]{'０', '１', '２', '３', '４', '５', '６', '７', '８', '９'};
   public static boolean isLoading = false;
   public static boolean isSaving = false;
   public static int savedLife;
   public static int savedBaseMaxLife;
   public static int savedRage;
   public static int enemiesKilled;
   /**
    * Allocated and filled by loadDefaults from /e. Element 49 is set to 0 or 1 by the scene-change
    * methods on certain transitions.
    */
   public static int[] scriptVars;
   /**
    * Tip indices chosen at random on every scene change, unless a story tier is shown instead.
    */
   public static int[] tipIndices;
   /**
    * Reset to 0 when crossing a chapter boundary such as 20 to 21; countRatingStars reads it.
    */
   public static long chapterTime;
   /**
    * Reset to 0 on entering any of the nine scenes listed in the scene-change methods.
    */
   public static long bossFightTime;
   public static Level scene;
   public static short[][] npcData;
   /**
    * Both must be loaded by loadResources before any text is drawn or encoded, because the glyph
    * and decode code index them directly.
    */
   private static byte[] fontBitmap;
   private static byte[] charMapData;
   /**
    * Written last in record 1.
    */
   public static boolean autoPotionEnabled = true;
   public static boolean ultimateActive = false;
   public static boolean sceneLootDropped = false;
   public static boolean inputLocked;

   /**
    * Order matters. The canvas and its back graphics come first because every error path calls
    * showFatalError, which draws through them. dialog exists before any progress bar is drawn.
    */
   private GameMain() {
      display = new GameCanvas();
      graphics = display.getBackGraphics();
      GameHelper.loadChannelId();
      stage = new MenuState();
      effects = new ResourceTables();
      dialog = new TaskScreen();
      loadDefaults();
      loadResources();
   }

   /**
    * Returns 0 to 4, one star per condition met: chapter time under 21 minutes, bestCombo at most
    * 50, at least 200 enemies killed, and hitsTaken at most 50. For example, 900 s, combo 60, 250
    * kills and 10 hits give 3 stars.
    */
   public static int countRatingStars() {
      int count = 0;
      // chapterTime counts seconds. The first check holds below 21 minutes, for example 1250 s = 20
      // min 50 s counts.
      long hours = chapterTime / 3600L;
      long minutes = (chapterTime - hours * 3600L) / 60L;
      if (hours <= 0L && minutes <= 20L) {
         ++count;
      }

      if (bestCombo <= 50) {
         ++count;
      }

      if (enemiesKilled >= 200) {
         ++count;
      }

      if (hitsTaken <= 50) {
         ++count;
      }

      return count;
   }

   /**
    * Width including the 1-pixel gap. A character below 128 counts as half width (6 + 1 = 7) and
    * anything else as full width (12 + 1 = 13), matching the advance drawEncodedText uses.
    */
   public static int measureChar(char ch) {
      int width = 0;
      if ((char)(ch >> 8) == 0 && (byte)(ch & 255 & 128) == 0) {
         width += halfWidthCharWidth;
      } else {
         width += fullWidthCharWidth;
      }

      return width + 1;
   }

   /**
    * Counts occurrences of '-' and adds one, giving the number of fields parseMapData splits the
    * string into. For example, "3-14-7" has two dashes and yields 3.
    */
   public static int countDashFields(String text) {
      int count = 0;
      int position = 0;

      while((position = text.indexOf("-", position)) >= 0) {
         position += "-".length();
         ++count;
      }

      return count + 1;
   }

   // Draws a GB2312 double-byte glyph; returns 1 when the code lies past the font data, else 2.
   private static int drawDoubleByteGlyph(Graphics g, byte high, byte low, int x, int y) {
      int result = 2;
      // Glyphs are laid out 94 per high-byte row, with both bytes counted from 161 and 24 bytes
      // per glyph. For example, high 176 and low 161 give (15 × 94 + 0) × 24 + 3060 = 36900.
      int offset = ((high & 255) - 161) * 94 * glyphBytesPerChar + ((low & 255) - 161) * glyphBytesPerChar + glyphOffset;
      if (offset > fontBitmap.length - 1) {
         result = 1;
      } else if (offset < 0) {
         result = 2;
      } else {
         // Each of the 12 rows uses two bytes: the first gives the left 8 pixels, and the upper 4
         // bits of the second give the remaining fullWidthCharWidth − 8 pixels. A zero-length
         // drawLine plots a single pixel.
         for(int row = 0; row < glyphRows; ++row) {
            byte leftBits = fontBitmap[offset++];

            for(int bit = 0; bit < 8; ++bit) {
               if ((bitMasks[bit] & leftBits) == bitMasks[bit]) {
                  g.drawLine(x + bit, y + row, x + bit, y + row);
               }
            }

            byte rightBits = fontBitmap[offset++];

            for(int bit = 0; bit < fullWidthCharWidth - 8; ++bit) {
               if ((bitMasks[bit] & rightBits) == bitMasks[bit]) {
                  g.drawLine(x + 8 + bit, y + row, x + 8 + bit, y + row);
               }
            }
         }
      }

      return result;
   }

   /**
    * Builds a little-endian value from length bytes at offset, last byte first. For example, bytes
    * 0x34, 0x12 with length 2 give 0x1234. The last byte is not masked, so it is sign-extended:
    * with length 1, as readTextResource uses it, byte 0xE4 yields -28.
    */
   private static int readIntLe(byte[] data, int offset, int length) {
      int value = 0;

      for(int index = length - 1; index >= 0; --index) {
         value <<= 8;
         if (index == length - 1) {
            value |= data[index + offset];
         } else {
            value |= data[index + offset] & 255;
         }
      }

      return value;
   }

   /**
    * Reads a resource as text with one char per byte and no charset decoding. The stream's length
    * is not known up front, so it reads once to count the bytes, then reopens the resource and
    * reads them all. Bytes from 0x80 up become chars from 0xFF80 up because readIntLe
    * sign-extends. If reading fails, it shows the error screen and returns null.
    */
   private static String readTextResource(String path) {
      InputStream input = MIDletBridge.getResourceAsStream(path.getClass(), path);
      DataInputStream dataInput = new DataInputStream(input);
      String text = null;

      try {
         byte[] single = new byte[1];
         int length = 0;

         while(dataInput.read(single) > 0) {
            ++length;
         }

         byte[] content = new byte[length];
         dataInput.close();
         InputStream secondInput = MIDletBridge.getResourceAsStream(path.getClass(), path);
         DataInputStream secondDataInput = new DataInputStream(secondInput);
         secondDataInput.readFully(content);
         char[] chars = new char[content.length];

         for(int index = 0; index < content.length; ++index) {
            chars[index] = (char)readIntLe(content, index, 1);
         }

         text = new String(chars);
         secondDataInput.close();
      } catch (IOException e) {
         showFatalError(e.toString());
      }

      return text;
   }

   /**
    * A failed load prints the stack trace, caches nothing and returns null, so the next call with
    * the same path tries again.
    */
   public static Image loadImage(String path) {
      Image image = null;
      if (imageCache.containsKey(path)) {
         image = (Image)imageCache.get(path);
      } else {
         try {
            image = Image.createImage(path);
         } catch (Exception e) {
            e.printStackTrace();
         }

         if (image != null) {
            imageCache.put(path, image);
         }
      }

      return image;
   }

   /**
    * The cache key is name followed by the decimal mode; for example, "boss" and 2 give "boss2".
    * collectGarbageFor builds the same key. A load failure shows the blocking error screen and
    * returns null.
    */
   public static Image loadImageIndexed(String name, int mode) {
      String key = name + String.valueOf(mode);
      Image image = null;
      if (imageCache.containsKey(key)) {
         image = (Image)imageCache.get(key);
      } else {
         try {
            image = GameHelper.loadImageByMode(mode, name);
         } catch (Exception e) {
            showFatalError(e.toString());
            e.printStackTrace();
         }

         if (image != null) {
            imageCache.put(key, image);
         }
      }

      return image;
   }

   public static Image getCachedImage(String name, int mode, byte[] data) {
      int length = data.length;
      // data must hold at least four bytes. Its last four form the number appended to name for the
      // cache key, the same key collectGarbageKey builds. Only the key depends on data: a miss
      // still loads by name and mode.
      int suffix = (int)GameHelper.bytesToUnsignedInt(data[length - 4], data[length - 3], data[length - 2], data[length - 1]);
      String key = name + String.valueOf(suffix);
      Image image = null;
      if (imageCache.containsKey(key)) {
         image = (Image)imageCache.get(key);
      } else {
         // On a miss the image is loaded by mode, as in loadImageIndexed, and cached once it loads.
         image = GameHelper.loadImageByMode(mode, name);
         if (image != null) {
            imageCache.put(key, image);
         }
      }

      return image;
   }

   /**
    * Constructing the instance loads the defaults and the font resources, so the first call does
    * that work.
    */
   public static GameMain getInstance() {
      if (instance == null) {
         instance = new GameMain();
      }

      return instance;
   }

   /**
    * Makes the active level abort its script and stop running, then clears running so run's loop
    * ends after the current frame.
    */
   public static void stopGame() {
      if (scene != null) {
         scene.abortScript = true;
         scene.running = false;
      }

      running = false;
   }

   /**
    * Restarts the frame counter as well as storing the argument. Both scene-change methods call
    * this with 0.
    */
   public static void setPendingArg(int arg) {
      frameCount = 0;
      pendingSceneArg = arg;
   }

   /**
    * Grants the effect of purchase item `item`. Item numbers match isSpecialUnlocked and the
    * GameHelper arrays that showSmsReward indexes. Items 1 to 3 need a loaded scene with its hero.
    * option only matters for item 2: 0 gives 5000 money and any other value gives 20000.
    */
   public static void applyUnlock(int item, int option) {
      switch(item) {
      case 0:
         mapFlag = 2;
         break;
      case 1:
         tutorialFlag = 1;
         scene.playerSprite.addMoney(10000);
         break;
      case 2:
         if (option == 0) {
            scene.playerSprite.addMoney(5000);
         } else {
            scene.playerSprite.addMoney(20000);
         }
         break;
      case 3:
         // Cases 3 and 5 both copy maxEnergyBeans into TaskScreen.energyBeans. Case 3 also refills the player
         // before the level-up.
         TaskScreen.energyBeans = TaskScreen.maxEnergyBeans;
         scene.playerSprite.currentLife = scene.playerSprite.getMaxLife();
         scene.playerSprite.currentRage = scene.playerSprite.getMaxRage();
         // For example, at level 5 the next factor is 26 and the current one 24, so the grant is
         // (26 × 6 + 24 × 5) × 150 = 41400.
         int nextFactor = (scene.playerSprite.level + 1) * 2 + 14;
         int currentFactor = scene.playerSprite.level * 2 + 14;
         int experience = (nextFactor * (scene.playerSprite.level + 1) + currentFactor * scene.playerSprite.level) * 150;
         scene.playerSprite.addExperience(experience);
         break;
      case 4:
         fightFlag = 1;
         break;
      case 5:
         TaskScreen.energyBeans = TaskScreen.maxEnergyBeans;
         break;
      case 6:
         talkFlag = 2;
         break;
      case 7:
         weaponFlag = 1;
         break;
      case 8:
         potionFlag = 1;
         break;
      case 9:
         spellFlag = 1;
         break;
      case 10:
         skillFlag = 1;
         break;
      case 11:
         materialFlag = 1;
         break;
      case 12:
         bonusFlag = 1;
         break;
      case 13:
         coinFlag = 1;
         break;
      case 14:
         specialFlag = 1;
         break;
      case 15:
         abilityFlag = 1;
      }

   }

   /**
    * Leaves the current level and queues a move to sceneId. The position x, y and the frame are
    * applied by the next updateScene, with -1 meaning keep the level default. It also updates
    * scriptVars[49], saveStage, the chapter and boss timers, maxScene and savedScene according to
    * the scenes being left and entered.
    */
   public static void changeScene(int sceneId, int x, int y, int frame) {
      if (scene != null) {
         scene.abortScript = true;
         scene.running = false;
      }

      hasSceneEvent = false;
      // Leaving the end scene always clears scriptVars[49] and restarts saveStage at 0.
      if (currentScene == endScene) {
         scriptVars[49] = 0;
         saveStage = 0;
         ratingShown = false;
      } else if (saveStage == 0 && currentScene == 275 || saveStage == 1 && currentScene == 277 || saveStage == 2 && currentScene == 279 || saveStage == 3 && currentScene == 281 || saveStage == 4 && currentScene == 283 || saveStage == 5 && currentScene == 285 || saveStage == 6 && currentScene == 287) {
         // Leaving the odd scene that matches the current saveStage (275 for step 0 up to 287 for
         // step 6) sets scriptVars[49] to 1 and saveStage to that scene's step, for example 2 for
         // scene 279.
         scriptVars[49] = 1;
         if (currentScene == 275) {
            saveStage = 0;
         } else if (currentScene == 277) {
            saveStage = 1;
         } else if (currentScene == 279) {
            saveStage = 2;
         } else if (currentScene == 281) {
            saveStage = 3;
         } else if (currentScene == 283) {
            saveStage = 4;
         } else if (currentScene == 285) {
            saveStage = 5;
         } else if (currentScene == 287) {
            saveStage = 6;
         }
      } else if (currentScene == 20 && sceneId == 21 || currentScene == 52 && sceneId == 53 || currentScene == 83 && sceneId == 84 || currentScene == 123 && sceneId == 124 || currentScene == 159 && sceneId == 160 || currentScene == 200 && sceneId == 201 || currentScene == 236 && sceneId == 237 || currentScene == 274 && sceneId == 275) {
         // Crossing one of the listed chapter boundaries, such as 52 to 53, resets chapterTime and
         // the rating flag.
         scriptVars[49] = 0;
         ratingShown = false;
         chapterTime = 0L;
      }

      // Entering any of these scenes restarts bossFightTime, which isWithinTimeLimit counts against.
      if (sceneId == 19 || sceneId == 51 || sceneId == 82 || sceneId == 122 || sceneId == 158 || sceneId == 199 || sceneId == 235 || sceneId == 273 || sceneId == 288) {
         bossFightTime = 0L;
      }

      // A story tier is used only when entering a level-threshold scene straight from endScene.
      // Otherwise a random group of tip indices is chosen.
      storyIndex = -1;
      if (dialog.isLevelThreshold(sceneId) && currentScene == endScene) {
         storyIndex = MenuState.tierOf(sceneId);
      } else {
         tipIndices = getTipIndices(GameHelper.randomInRange(0, 10));
      }

      // For example, entering scene 40 while maxScene is 35 sets it to 41.
      if (sceneId >= maxScene && sceneId != 290 && sceneId != endScene && sceneId != homeScene) {
         maxScene = sceneId + 1;
      } else if (sceneId == 290) {
         savedScene = 290;
      }

      stage.markStageFilled();
      // stage.markStageFilled runs before currentScene changes here. changeSceneAlt does these in the
      // opposite order.
      currentScene = sceneId;
      hasPendingItem = false;
      sceneLootDropped = false;
      // The destination's coordinates and frame wait here until updateScene loads the level and
      // copies them to the hero.
      needsReload = true;
      targetX = x;
      targetY = y;
      pendingTarget = frame;
      setPendingArg(0);
      TaskScreen.bannerActive = false;
      // Draws the wipe on the shared back graphics before returning. The new level is built only
      // by the next updateScene.
      dialog.runWipeTransition(graphics);
   }

   /**
    * A one-byte record is treated as empty and restores the defaults; saveRecords writes such a
    * placeholder as record 1. Record 1 carries the game state and record 2 the unlock flags. Other
    * ids read nothing.
    */
   private static void loadRecord(int recordId, RecordStore store) throws IOException, RecordStoreException {
      byte[] record = store.getRecord(recordId);
      if (record.length == 1) {
         resetGame();
      } else {
         ByteArrayInputStream byteInput = new ByteArrayInputStream(record);
         DataInputStream dataInput = new DataInputStream(byteInput);
         switch(recordId) {
         case 1:
            readState(dataInput);
            break;
         case 2:
            readSaveBody(dataInput);
         }

         dataInput.close();
         byteInput.close();
      }

   }

   /**
    * Busy-waits, yielding on each pass, until the clock reaches the deadline. Zero or negative
    * durations return at once.
    */
   public static void sleepMillis(long milliseconds) {
      long deadline = System.currentTimeMillis() + milliseconds;

      while (deadline > System.currentTimeMillis()) {
         Thread.yield();
      }

   }

   /**
    * Field order must match writeState exactly. The seven player values written from
    * scene.playerSprite come back as savedLife..savedMoney in the same order copyPlayerStats uses.
    */
   private static void readState(DataInputStream input) throws IOException {
      int index;
      // scriptVars must already be sized by loadDefaults. Its length is not stored in the record.
      for(index = 0; index < scriptVars.length; ++index) {
         scriptVars[index] = input.readInt();
      }

      for(index = 0; index < pickupStates.length; ++index) {
         pickupStates[index] = input.readByte();
      }

      for(index = 0; index < sceneCollectCounts.length; ++index) {
         sceneCollectCounts[index] = input.readByte();
      }

      // Restoring currentScene means the next updateScene loads the saved scene.
      currentScene = input.readInt();
      maxScene = input.readInt();
      // TaskScreen and MenuState read their own parts inline, at the same positions where
      // writeState calls dialog.save and stage.writeState.
      dialog.readState(input);
      saveFlag = input.readByte();
      targetX = input.readInt();
      targetY = input.readInt();
      weaponFrameOffset = input.readInt();
      stage.readState(input);
      heroAuraActive = input.readInt();
      autoCount = input.readInt();
      // The hero's stats land in the saved* fields, not on a live hero. writeState wrote them from
      // scene.playerSprite.
      savedLife = input.readInt();
      savedBaseMaxLife = input.readInt();
      savedRage = input.readInt();
      savedBaseMaxRage = input.readInt();
      savedExperience = input.readInt();
      savedLevel = input.readInt();
      savedAttackPower = input.readInt();
      savedDefense = input.readInt();
      savedCritRate = input.readInt();
      savedLuck = input.readInt();
      savedMoney = input.readInt();
      saveStage = input.readInt();
      enemiesKilled = input.readInt();
      stageCounter = input.readInt();
      savedScene = input.readInt();
      killCount = input.readInt();
      ratingShown = input.readBoolean();
      levelCapNoticeShown = input.readBoolean();
      hasAbility = input.readBoolean();
      scoreBonus = input.readInt();
      rewardCount = input.readInt();
      autoPotionEnabled = input.readBoolean();
   }

   /**
    * Serializes record 1 in the order readState expects, drawing save progress as it goes. It
    * reads the hero from scene.playerSprite, so a level with a hero must be loaded.
    */
   private static void writeState(DataOutputStream output) throws IOException {
      int index;
      for(index = 0; index < scriptVars.length; ++index) {
         // Progress marks fall at a quarter, a half, three quarters and the last index of
         // scriptVars. With 200 entries they fall at 50, 100, 150 and 199 and show 5, 15, 25 and
         // 35 percent.
         if (index == scriptVars.length / 4) {
            dialog.drawSaveProgress(graphics, 5);
         } else if (index == scriptVars.length / 2) {
            dialog.drawSaveProgress(graphics, 15);
         } else if (index == scriptVars.length * 3 / 4) {
            dialog.drawSaveProgress(graphics, 25);
         } else if (index == scriptVars.length - 1) {
            dialog.drawSaveProgress(graphics, 35);
         }

         output.writeInt(scriptVars[index]);
      }

      for(index = 0; index < pickupStates.length; ++index) {
         output.writeByte(pickupStates[index]);
      }

      for(index = 0; index < sceneCollectCounts.length; ++index) {
         output.writeByte(sceneCollectCounts[index]);
      }

      output.writeInt(currentScene);
      output.writeInt(maxScene);
      dialog.drawSaveProgress(graphics, 50);
      dialog.save(output);
      output.writeByte(saveFlag);
      output.writeInt(targetX);
      output.writeInt(targetY);
      output.writeInt(weaponFrameOffset);
      dialog.drawSaveProgress(graphics, 92);
      stage.writeState(output);
      dialog.drawSaveProgress(graphics, 95);
      output.writeInt(heroAuraActive);
      output.writeInt(autoCount);
      dialog.drawSaveProgress(graphics, 98);
      output.writeInt(scene.playerSprite.currentLife);
      output.writeInt(scene.playerSprite.baseMaxLife);
      output.writeInt(scene.playerSprite.currentRage);
      output.writeInt(scene.playerSprite.baseMaxRage);
      output.writeInt(scene.playerSprite.experience);
      output.writeInt(scene.playerSprite.level);
      output.writeInt(scene.playerSprite.attackPower);
      dialog.drawSaveProgress(graphics, 99);
      output.writeInt(scene.playerSprite.defense);
      output.writeInt(scene.playerSprite.critRate);
      output.writeInt(scene.playerSprite.luck);
      output.writeInt(scene.playerSprite.getMoney());
      output.writeInt(saveStage);
      output.writeInt(enemiesKilled);
      output.writeInt(stageCounter);
      output.writeInt(savedScene);
      output.writeInt(killCount);
      output.writeBoolean(ratingShown);
      output.writeBoolean(levelCapNoticeShown);
      output.writeBoolean(hasAbility);
      output.writeInt(scoreBonus);
      output.writeInt(rewardCount);
      dialog.drawSaveProgress(graphics, 100);
      output.writeBoolean(autoPotionEnabled);
   }

   /**
    * Only requests a garbage collection when key is non-null. Unlike removeImage, it leaves
    * imageCache untouched, so a cached image stays referenced.
    */
   public static void collectGarbage(String key) {
      if (key != null) {
         System.gc();
      }

   }

   /**
    * Builds the same key form loadImageIndexed uses, name plus decimal mode.
    */
   public static void collectGarbageFor(String name, int mode) {
      collectGarbage(name + String.valueOf(mode));
   }

   /**
    * Builds the same key form getCachedImage uses, from the last four bytes of data, which must
    * hold at least four.
    */
   public static void collectGarbageKey(String name, int mode, byte[] data) {
      int length = data.length;
      int suffix = (int)GameHelper.bytesToUnsignedInt(data[length - 4], data[length - 3], data[length - 2], data[length - 1]);
      collectGarbage(name + String.valueOf(suffix));
   }

   /**
    * Appends the exception text to message and wraps the result on '|' and to the screen width
    * less 10. It then redraws it every 60 ms until key code 4096 is pressed. The screen is not
    * cleared first, so the lines draw over the current back buffer.
    */
   public static void showError(String message, Throwable error) {
      String text = message;
      if (error != null) {
         text = message + error.toString();
         error.printStackTrace();
      }

      String[] lines = GameHelper.splitText(text, '|', GameCanvas.screenWidth - 10);
      boolean done = false;
      Graphics g = graphics;

      while(!done) {
         GameCanvas.updateKeys();
         if (GameCanvas.wasKeyPressed(4096)) {
            done = true;
         }

         GameCanvas.applyPendingReleases();
         drawErrorLines(g, lines);
         display.flushFrame();
         sleepMillis(60L);
      }

   }

   /**
    * Draws in cyan (0x00FFFF), one line every 20 pixels starting at y 10. Anchors 20 and 36 are
    * MIDP TOP|LEFT and BOTTOM|LEFT, which place the back label at the bottom-left corner.
    */
   private static void drawErrorLines(Graphics g, String[] lines) {
      g.setColor(65535);

      for(int index = 0; index < lines.length; ++index) {
         g.drawString(lines[index], 5, index * 20 + 10, 20);
      }

      g.drawString("返回", 5, GameCanvas.screenHeight - 5, 36);
   }

   /**
    * Only printable codes 33 to 126 are drawn; space and control codes draw nothing, though the
    * caller still advances. Glyph data starts at code × 12, with one byte per row and the upper
    * six bits used. For example, 'A' (65) starts at byte 780.
    */
   private static void drawAsciiGlyph(Graphics g, byte code, int x, int y) {
      int value = code & 255;
      if (value >= 33) {
         if (value <= 126) {
            int offset = value * glyphStride;

            for(int row = 0; row < glyphRows; ++row) {
               byte bits = fontBitmap[offset++];

               for(int bit = 0; bit < halfWidthCharWidth; ++bit) {
                  if ((bitMasks[bit] & bits) == bitMasks[bit]) {
                     g.drawLine(x + bit, y + row, x + bit, y + row);
                  }
               }
            }

         }
      }
   }

   /**
    * Draws one character through the same encode-and-plot path as strings.
    */
   public static void drawChar(Graphics g, char ch, int x, int y) {
      String text = ch == ' ' ? " " : String.valueOf(ch);
      drawEncodedText(g, decodeText(text), x, y);
   }

   /**
    * A null string is drawn as a single space.
    */
   private static void drawText(Graphics g, String text, int x, int y) {
      String value = text == null ? " " : text;
      drawEncodedText(g, decodeText(value), x, y);
   }

   /**
    * Anchor bits follow MIDP Graphics: LEFT 4, RIGHT 8, HCENTER 1, TOP 16, BOTTOM 32, VCENTER 2.
    * Any other vertical bit leaves y as the top edge. For example, HCENTER at x 120 with a
    * 14-pixel string starts drawing at 113.
    */
   public static void drawAlignedText(Graphics g, String text, int x, int y, int anchor) {
      int drawX = x;
      int drawY = y;
      if ((anchor & 4) == 4) {
         drawX = x;
      } else if ((anchor & 8) == 8) {
         drawX = x - measureText(text);
      } else if ((anchor & 1) == 1) {
         drawX = x - (measureText(text) >> 1);
      }

      if ((anchor & 16) == 16) {
         drawY = y;
      } else if ((anchor & 32) == 32) {
         drawY = y - lineHeight;
      } else if ((anchor & 2) == 2) {
         drawY = y - (lineHeight >> 1);
      }

      drawText(g, text, drawX, drawY);
   }

   /**
    * Walks the encoded bytes: a byte with the top bit set starts a two-byte glyph, and any other
    * byte is one ASCII glyph. Each glyph advances by its width plus charSpacingExtra; for example,
    * bytes 0x41, 0xB0, 0xA1 draw 'A' at x and the glyph at x + 7. A null array, which decodeText
    * returns on failure, draws nothing.
    */
   public static final void drawEncodedText(Graphics g, byte[] bytes, int x, int y) {
      if (bytes != null) {
         int index = 0;
         int offset = 0;

         // Stopping one byte early keeps bytes[index + 1] in range for a double-byte pair. A
         // single trailing byte is drawn after the loop.
         while(index < bytes.length - 1) {
            if ((bytes[index] & 255) > 127) {
               int consumed = drawDoubleByteGlyph(g, bytes[index], bytes[index + 1], x + offset, y);
               // When the code lies beyond the font data, only one byte is consumed and the pen
               // moves half a width, so the next byte is read as a new character.
               if (consumed == 1) {
                  offset += halfWidthCharWidth;
               } else {
                  offset += fullWidthCharWidth;
               }

               index += consumed;
            } else {
               drawAsciiGlyph(g, bytes[index], x + offset, y);
               offset += halfWidthCharWidth;
               ++index;
            }

            offset += charSpacingExtra;
         }

         if (index == bytes.length - 1) {
            drawAsciiGlyph(g, bytes[bytes.length - 1], x + offset, y);
         }

      }
   }

   /**
    * Runs the SMS purchase for item index and returns true when the item is already, or becomes,
    * unlocked. Already-unlocked items return at once. Item 2 is handled entirely by
    * dialog.chooseSmsOption, and returns false when that returns false.
    */
   public static boolean showSmsReward(Graphics g, int index) {
      if (isSpecialUnlocked(index)) {
         return true;
      } else {
         StringBuffer baseText = new StringBuffer();
         baseText.append(String.valueOf(GameHelper.itemDescriptions[index]) + String.valueOf(GameHelper.smsPriceTexts[index]));
         MenuScreen.textColor = 0;
         String prompt;
         if (smsSentCount == 0) {
            prompt = baseText.toString();
         } else {
            prompt = baseText.toString() + "|#ff0000您已发送" + smsSentCount + "条短信#000000";
         }

         if (index == 2 && dialog.chooseSmsOption(g, index)) {
            return true;
         } else {
            if (index != 2) {
               // Repeats until the required count for this item is reached. Declining the dialog
               // exits, and item 3 then refills life and rage first.
               while(smsSentCount <= GameHelper.smsCounts[index]) {
                  if (smsSentCount == 0) {
                     prompt = baseText.toString();
                  } else {
                     prompt = baseText.toString() + "|#ff0000您已发送" + smsSentCount + "条短信#000000";
                  }

                  if (!dialog.showChoiceDialog(g, prompt, true)) {
                     if (index == 3) {
                        scene.playerSprite.currentLife = scene.playerSprite.getMaxLife();
                        scene.playerSprite.currentRage = scene.playerSprite.getMaxRage();
                     }

                     return false;
                  }

                  // Reached when the count was already met before this attempt, for example after
                  // being restored from record 2. The item unlocks without another message being
                  // sent.
                  if (smsSentCount == GameHelper.smsCounts[index]) {
                     smsSentCount = 0;
                     applyUnlock(index, 0);
                     MenuScreen.showBannerText(g, GameHelper.purchaseMessages[index], 100);
                     MenuScreen.showBannerText(g, "请及时存档", 100);
                     saveRecords(2);
                     return true;
                  }

                  // Each confirmed message raises the count, and the unlock fires on the last one.
                  // Intermediate successes save record 2 so the partial count persists. A failure
                  // leaves the count unchanged and returns to the prompt.
                  if (GameHelper.checkPurchase(index)) {
                     ++smsSentCount;
                     if (smsSentCount == GameHelper.smsCounts[index]) {
                        smsSentCount = 0;
                        applyUnlock(index, 0);
                        MenuScreen.showBannerText(g, GameHelper.purchaseMessages[index], 100);
                        MenuScreen.showBannerText(g, "请及时存档", 100);
                        saveRecords(2);
                        return true;
                     }

                     saveRecords(2);
                     MenuScreen.showBannerText(g, "第" + smsSentCount + "条短信发送成功", 100);
                  } else {
                     MenuScreen.showBannerText(g, "短信发送失败", 10);
                  }
               }

               // The loop ends this way only when the stored count already exceeds the
               // requirement, for example 3 sent against 2 required. After confirmation the
               // requirement is subtracted, leaving 1 toward the next purchase.
               if (smsSentCount >= GameHelper.smsCounts[index] && dialog.showChoiceDialog(g, prompt, true)) {
                  smsSentCount -= GameHelper.smsCounts[index];
                  applyUnlock(index, 0);
                  MenuScreen.showBannerText(g, GameHelper.purchaseMessages[index], 100);
                  MenuScreen.showBannerText(g, "请及时存档", 100);
                  saveRecords(2);
                  return true;
               }

               return false;
            }

            return false;
         }
      }
   }

   // Converts a string to the font's double-byte encoding using the character map table.
   private static final byte[] decodeText(String text) {
      byte[] result = null;

      try {
         // The first 512 bytes of the character map are 256 big-endian offsets, one per high byte
         // of a char, each pointing at that page's block.
         char[] pageOffsets = new char[256];
         byte[] buffer = new byte[768];
         GameHelper.copyArray(charMapData, 0, buffer, 0, 512);
         int position = 0;

         int index;
         for(index = 0; index < 256; ++index) {
            pageOffsets[index] = (char)(((buffer[position] & 255) << 8) + (buffer[position + 1] & 255));
            position += 2;
         }

         int length = text.length();
         byte[] encoded = new byte[length * 2];
         int count = 0;

         for(int charIndex = 0; charIndex < length; ++charIndex) {
            char ch = text.charAt(charIndex);
            char page = (char)(ch >> 8);
            byte low = (byte)(ch & 255);
            // Chars below 128 pass through as one byte. A newline (10) is written twice, so
            // drawEncodedText advances two half widths for it.
            if (page == 0 && (low & 128) == 0) {
               encoded[count++] = low;
               if (low == 10) {
                  encoded[count++] = low;
               }
            } else {
               // A page block holds a count byte followed by that many triplets: the low byte,
               // then the two code bytes. The 768-byte buffer fits the largest block, 1 + 255 × 3
               // = 766 bytes. A char not listed in its page adds no bytes, so it is dropped.
               char pageOffset = pageOffsets[page];
               GameHelper.copyArray(charMapData, pageOffset, buffer, 0, buffer.length);
               int end = 1 + (buffer[0] & 255) * 3;

               for(int entry = 1; entry < end; entry += 3) {
                  if (buffer[entry] == low) {
                     encoded[count++] = buffer[entry + 1];
                     encoded[count++] = buffer[entry + 2];
                     break;
                  }
               }
            }
         }

         // The result is trimmed to the bytes actually written, which can be fewer than two per
         // char.
         result = new byte[count];

         for(int copyIndex = 0; copyIndex < count; ++copyIndex) {
            result[copyIndex] = encoded[copyIndex];
         }
      } catch (Exception e) {
         // On any failure the error screen is shown and null is returned. drawEncodedText draws
         // nothing for null.
         showFatalError(e.toString());
         e.printStackTrace();
         result = null;
      }

      return result;
   }

   /**
    * Maps a tip group from 0 to 11 to indices into tipTexts; any other group returns null. The
    * scene changes pick the group with GameHelper.randomInRange(0, 10).
    */
   public static int[] getTipIndices(int group) {
      int[] indices = null;
      switch(group) {
      case 0:
         indices = new int[]{0, 1, 2};
         break;
      case 1:
         indices = new int[]{3, 4, 5};
         break;
      case 2:
         indices = new int[]{6};
         break;
      case 3:
         indices = new int[]{7};
         break;
      case 4:
         indices = new int[]{8, 9, 10};
         break;
      case 5:
         indices = new int[]{11, 12, 13};
         break;
      case 6:
         indices = new int[]{14};
         break;
      case 7:
         indices = new int[]{15, 16};
         break;
      case 8:
         indices = new int[]{17, 18, 19};
         break;
      case 9:
         indices = new int[]{20, 21};
         break;
      case 10:
         indices = new int[]{22, 23};
         break;
      case 11:
         indices = new int[]{24, 25};
      }

      return indices;
   }

   // Collects the quoted attribute values and splits each on '-' into numbers.
   public static short[][] parseMapData(String text) {
      Vector values = new Vector();
      int start = 0;
      int end;

      // Each pass finds the next '<', the first '=' after it and the quoted value after that, so
      // only one value per tag is taken. For example, <m v="2-30-4"/> gives the row {2, 30, 4}.
      // The scan resumes just after the opening quote and stops when a '<' or a quote is not
      // found.
      do {
         end = text.indexOf("<", start);
         if (end >= 0) {
            int equals = text.indexOf("=", end);
            if (equals >= 0) {
               start = text.indexOf("\"", equals);
               if (start >= 0) {
                  end = text.indexOf("\"", start + 1);
                  if (end >= 0) {
                     ++start;
                     values.addElement(text.substring(start, end));
                  }
               }
            }
         }
      } while(start >= 0 && end >= 0);

      int size = values.size();
      short[][] result = new short[size][];

      // Fields are parsed as decimal ints and narrowed to short. Because '-' is the separator, no
      // field can be negative, and a non-numeric field throws NumberFormatException out of this
      // method.
      for(int row = 0; row < size; ++row) {
         String value = (String)values.elementAt(row);
         result[row] = new short[countDashFields(value)];
         int column = 0;
         int position = 0;

         int dash;
         while((dash = value.indexOf("-", position)) >= 0) {
            result[row][column] = (short)Integer.parseInt(value.substring(position, dash));
            position = dash + 1;
            ++column;
         }

         result[row][column] = (short)Integer.parseInt(value.substring(position));
      }

      return result;
   }

   /**
    * Sums measureChar over the string, so the result includes the 1-pixel gap after the last
    * character. For example, "A" plus one CJK char gives 7 + 13 = 20.
    */
   public static int measureText(String text) {
      int width = 0;

      for(int index = 0; index < text.length(); ++index) {
         width += measureChar(text.charAt(index));
      }

      return width;
   }

   /**
    * Blocks until any key is pressed, polling every 80 ms. Key state is refreshed first, so the
    * wait starts from the current input.
    */
   public static void waitForKeyRelease() {
      GameCanvas.applyPendingReleases();
      GameCanvas.updateKeys();

      while(!GameCanvas.wasAnyKeyPressed()) {
         GameCanvas.updateKeys();
         Thread.yield();
         GameCanvas.applyPendingReleases();
         sleepMillis(80L);
      }

   }

   /**
    * Draws the progress bar, skipped while dialog is not yet built, then shows the frame and
    * pauses 50 ms. A loop of 15 calls, such as updateScene's first-load bar, therefore takes about
    * three quarters of a second.
    */
   public static void refreshDisplay(int progress) {
      if (dialog != null) {
         dialog.drawProgressBar(graphics, progress);
      }

      display.flushFrame();
      sleepMillis(50L);
   }

   /**
    * Alternative scene change in which updateScene places the hero beside
    * scene.sprites[spriteIndex] instead of at coordinates. It needs a loaded scene and tests
    * saveStage against the destination rather than against the scene being left.
    */
   public static void changeSceneAlt(int spriteIndex, int pendingItem, int sceneId, int reload) {
      scene.abortScript = true;
      scene.running = false;
      hasSceneEvent = false;
      if (currentScene == endScene) {
         scriptVars[49] = 0;
         saveStage = 0;
         ratingShown = false;
      } else if (saveStage == 0 && sceneId == 276 || saveStage == 1 && sceneId == 278 || saveStage == 2 && sceneId == 280 || saveStage == 3 && sceneId == 282 || saveStage == 4 && sceneId == 284 || saveStage == 5 && sceneId == 286 || saveStage == 6 && sceneId == 288) {
         // Moving to the even scene that follows the current step (276 for step 0 up to 288 for
         // step 6) clears scriptVars[49] and advances saveStage by one. For example, going from
         // 279 to 280 with saveStage 2 sets it to 3.
         scriptVars[49] = 0;
         if (currentScene == 275) {
            saveStage = 1;
         } else if (currentScene == 277) {
            saveStage = 2;
         } else if (currentScene == 279) {
            saveStage = 3;
         } else if (currentScene == 281) {
            saveStage = 4;
         } else if (currentScene == 283) {
            saveStage = 5;
         } else if (currentScene == 285) {
            saveStage = 6;
         } else if (currentScene == 287) {
            saveStage = 7;
         }
      } else if (currentScene == 20 && sceneId == 21 || currentScene == 52 && sceneId == 53 || currentScene == 83 && sceneId == 84 || currentScene == 123 && sceneId == 124 || currentScene == 159 && sceneId == 160 || currentScene == 200 && sceneId == 201 || currentScene == 236 && sceneId == 237 || currentScene == 274 && sceneId == 275) {
         scriptVars[49] = 0;
         chapterTime = 0L;
         ratingShown = false;
      }

      if (sceneId == 19 || sceneId == 51 || sceneId == 82 || sceneId == 122 || sceneId == 158 || sceneId == 199 || sceneId == 235 || sceneId == 273 || sceneId == 288) {
         bossFightTime = 0L;
      }

      storyIndex = -1;
      if (dialog.isLevelThreshold(sceneId) && currentScene == endScene) {
         storyIndex = MenuState.tierOf(sceneId);
      } else {
         tipIndices = getTipIndices(GameHelper.randomInRange(0, 10));
      }

      if (sceneId >= maxScene && sceneId != 290 && sceneId != endScene && sceneId != homeScene) {
         maxScene = sceneId + 1;
      } else if (sceneId == 290) {
         savedScene = 290;
      }

      currentScene = sceneId;
      stage.markStageFilled();
      // pendingItem and reload can only switch their flags on. Any value other than 1 leaves the
      // flags as they were.
      if (pendingItem == 1) {
         hasPendingItem = true;
      }

      if (reload == 1) {
         forceReload = true;
      }

      sceneLootDropped = false;
      needsReload = true;
      isSceneChanging = true;
      levelIndex = spriteIndex;
      // The coordinates are cleared so that only the sprite-based placement in updateScene
      // applies.
      targetX = -1;
      targetY = -1;
      TaskScreen.bannerActive = false;
      setPendingArg(0);
      dialog.runWipeTransition(graphics);
   }

   /**
    * Like waitForKeyRelease but gives up after timeout ms. Because it polls every 80 ms, it can
    * return up to about 80 ms late.
    */
   public static void waitUntil(long timeout) {
      GameCanvas.applyPendingReleases();
      GameCanvas.updateKeys();
      long deadline = System.currentTimeMillis() + timeout;

      while(!GameCanvas.wasAnyKeyPressed() && System.currentTimeMillis() < deadline) {
         GameCanvas.updateKeys();
         Thread.yield();
         GameCanvas.applyPendingReleases();
         sleepMillis(80L);
      }

   }

   /**
    * Reads the 14 ints of record 2 in the order writeSaveBody writes them; smsSentCount sits
    * between bonusFlag and coinFlag.
    */
   private static void readSaveBody(DataInputStream input) throws IOException {
      tutorialFlag = input.readInt();
      mapFlag = input.readInt();
      talkFlag = input.readInt();
      fightFlag = input.readInt();
      weaponFlag = input.readInt();
      potionFlag = input.readInt();
      spellFlag = input.readInt();
      skillFlag = input.readInt();
      materialFlag = input.readInt();
      bonusFlag = input.readInt();
      smsSentCount = input.readInt();
      coinFlag = input.readInt();
      specialFlag = input.readInt();
      abilityFlag = input.readInt();
   }

   /**
    * A new field must go at the same position in readSaveBody.
    */
   private static void writeSaveBody(DataOutputStream output) throws IOException {
      output.writeInt(tutorialFlag);
      output.writeInt(mapFlag);
      output.writeInt(talkFlag);
      output.writeInt(fightFlag);
      output.writeInt(weaponFlag);
      output.writeInt(potionFlag);
      output.writeInt(spellFlag);
      output.writeInt(skillFlag);
      output.writeInt(materialFlag);
      output.writeInt(bonusFlag);
      output.writeInt(smsSentCount);
      output.writeInt(coinFlag);
      output.writeInt(specialFlag);
      output.writeInt(abilityFlag);
   }

   /**
    * Unlike collectGarbage, this drops the cache entry before requesting a collection, so the next
    * load recreates the image.
    */
   public static void removeImage(String key) {
      if (key != null) {
         imageCache.remove(key);
         System.gc();
      }

   }

   /**
    * Uses the same anchor handling as drawAlignedText.
    */
   public static void drawTextAligned(Graphics g, String text, int x, int y, int anchor) {
      int drawX = x;
      int drawY = y;
      if ((anchor & 4) == 4) {
         drawX = x;
      } else if ((anchor & 8) == 8) {
         drawX = x - measureText(text);
      } else if ((anchor & 1) == 1) {
         drawX = x - (measureText(text) >> 1);
      }

      if ((anchor & 16) == 16) {
         drawY = y;
      } else if ((anchor & 32) == 32) {
         drawY = y - lineHeight;
      } else if ((anchor & 2) == 2) {
         drawY = y - (lineHeight >> 1);
      }

      drawText(g, text, drawX, drawY);
   }

   /**
    * Loads only record 2, the unlock flags, and only when the store holds two records. Returns
    * false only for an empty store; it returns true whenever any record exists, and also after an
    * exception. The store is created if missing.
    */
   public static boolean loadUnlockRecord() {
      boolean found = true;

      try {
         RecordStore store = RecordStore.openRecordStore("470gamesave", true);
         if (store.getNumRecords() > 0) {
            if (store.getNumRecords() > 1) {
               loadRecord(2, store);
               found = true;
            } else {
               found = true;
            }
         } else {
            found = false;
         }

         store.closeRecordStore();
      } catch (Exception e) {
         showFatalError(e.toString());
         e.printStackTrace();
      }

      return found;
   }

   /**
    * Compares one roll from GameHelper.randomInRange(0, 100) against percent; for example, 30
    * succeeds for rolls below 30.
    */
   public static boolean rollChance(int percent) {
      return GameHelper.randomInRange(0, 100) < percent;
   }

   /**
    * Copies the hero's stats in the same order writeState saves them, so the saved* fields match
    * what a load from record 1 would give.
    */
   public static void copyPlayerStats(HeroActor player) {
      savedLife = player.currentLife;
      savedBaseMaxLife = player.baseMaxLife;
      savedRage = player.currentRage;
      savedBaseMaxRage = player.baseMaxRage;
      savedExperience = player.experience;
      savedLevel = player.level;
      savedAttackPower = player.attackPower;
      savedDefense = player.defense;
      savedCritRate = player.critRate;
      savedLuck = player.luck;
      savedMoney = player.getMoney();
   }

   /**
    * Loads record 1 and, when present, record 2 into the static state, replacing what is there.
    * Returns false only for an empty store.
    */
   public static boolean hasSaveFile() {
      boolean found = true;

      try {
         RecordStore store = RecordStore.openRecordStore("470gamesave", true);
         if (store.getNumRecords() > 0) {
            loadRecord(1, store);
            if (store.getNumRecords() > 1) {
               loadRecord(2, store);
               found = true;
            } else {
               found = true;
            }
         } else {
            found = false;
         }

         store.closeRecordStore();
      } catch (Exception e) {
         showFatalError(e.toString());
         e.printStackTrace();
      }

      return found;
   }

   /**
    * Linear search for stateId in MenuState.levelLimits.
    */
   public static boolean containsLevel(int stateId) {
      for(int index = 0; index < MenuState.levelLimits.length; ++index) {
         if (MenuState.levelLimits[index] == stateId) {
            return true;
         }
      }

      return false;
   }

   /**
    * Blocks for 1.5 s on a black screen, with the first image centred (anchor 3 is
    * HCENTER|VCENTER) and the second near the bottom.
    */
   public static void showSplash() {
      try {
         Image logo = Image.createImage("/x6.png");
         Image footer = Image.createImage("/x6_2008.png");
         graphics.setColor(0);
         graphics.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
         graphics.drawImage(logo, GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2, 3);
         graphics.drawImage(footer, GameCanvas.screenWidth / 2, GameCanvas.screenHeight - footer.getHeight() - 1, 3);
         display.flushFrame();
         sleepMillis(1500L);
      } catch (IOException e) {
         showFatalError(e.toString());
         e.printStackTrace();
      }

   }

   /**
    * Writes record 1 (game state) or record 2 (unlock flags); other ids write nothing. The code
    * relies on RecordStore assigning record ids 1, 2 and so on in insertion order, so record 1
    * must exist before record 2 is added. Any failure shows the blocking error screen.
    */
   public static void saveRecords(int recordId) {
      try {
         RecordStore store = RecordStore.openRecordStore("470gamesave", true);
         ByteArrayOutputStream byteOutput = new ByteArrayOutputStream();
         DataOutputStream dataOutput = new DataOutputStream(byteOutput);
         switch(recordId) {
         case 1:
            writeState(dataOutput);
            break;
         case 2:
            writeSaveBody(dataOutput);
         }

         dataOutput.flush();
         byte[] data = byteOutput.toByteArray();
         // On an empty store the add creates id 1; otherwise record 1 is overwritten.
         if (recordId == 1) {
            if (store.getNumRecords() < 1) {
               store.addRecord(data, 0, data.length);
            } else {
               store.setRecord(1, data, 0, data.length);
            }
         } else if (recordId == 2) {
            if (store.getNumRecords() < 1) {
               // Record 1 must exist first; a one-byte placeholder marks it as empty.
               store.addRecord(new byte[1], 0, 1);
               store.addRecord(data, 0, data.length);
            } else if (store.getNumRecords() < 2) {
               // With only record 1 present, this add becomes id 2.
               store.addRecord(data, 0, data.length);
            } else {
               store.setRecord(2, data, 0, data.length);
            }
         }

         store.closeRecordStore();
         dataOutput.close();
         byteOutput.close();
      } catch (Exception e) {
         showFatalError(e.toString());
         e.printStackTrace();
      }

   }

   /**
    * Shows message in white on black in a 240 by 320 box and blocks, redrawing every 80 ms, until
    * key code 256 is pressed. The loading and saving paths call it on failure, so an error holds
    * the game at this screen until that key.
    */
   public static void showFatalError(String message) {
      boolean done = false;

      while(!done) {
         GameCanvas.updateKeys();
         graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
         graphics.setColor(0);
         graphics.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
         graphics.setColor(16777215);
         MenuScreen.drawShadowedText(graphics, message, 0, 0, 0, 240, 320);
         done |= GameCanvas.wasKeyPressed(256);
         GameCanvas.applyPendingReleases();
         display.flushFrame();
         GameCanvas.clearKeyQueue();
         sleepMillis(80L);
      }

   }

   /**
    * Only counts records: true when at least one exists. Nothing is loaded.
    */
   public static boolean hasSave() {
      boolean found = true;

      try {
         RecordStore store = RecordStore.openRecordStore("470gamesave", true);
         if (store.getNumRecords() >= 1) {
            found = true;
            store.closeRecordStore();
         } else {
            found = false;
            store.closeRecordStore();
         }
      } catch (Exception e) {
         showFatalError(e.toString());
         e.printStackTrace();
      }

      return found;
   }

   /**
    * Items 2 to 5 have no case and always return false, so showSmsReward never skips them.
    */
   private static boolean isSpecialUnlocked(int item) {
      switch(item) {
      case 0:
         if (mapFlag == 2) {
            return true;
         }
         break;
      case 1:
         if (tutorialFlag == 1) {
            return true;
         }
         break;
      case 6:
         if (talkFlag == 2) {
            return true;
         }
         break;
      case 7:
         if (weaponFlag == 1) {
            return true;
         }
         break;
      case 8:
         if (potionFlag == 1) {
            return true;
         }
         break;
      case 9:
         if (spellFlag == 1) {
            return true;
         }
         break;
      case 10:
         if (skillFlag == 1) {
            return true;
         }
         break;
      case 11:
         if (materialFlag == 1) {
            return true;
         }
         break;
      case 12:
         if (bonusFlag == 1) {
            return true;
         }
         break;
      case 13:
         if (coinFlag == 1) {
            return true;
         }
         break;
      case 14:
         if (specialFlag == 1) {
            return true;
         }
         break;
      case 15:
         if (abilityFlag == 1) {
            return true;
         }
      }

      return false;
   }

   public static void showSoundPrompt() {
      boolean done = false;

      while(!done) {
         GameCanvas.updateKeys();
         graphics.setColor(0);
         graphics.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
         graphics.setColor(16777215);
         // Anchor 65 is HCENTER plus BASELINE. drawAlignedText handles only the horizontal part,
         // so y is used as the top edge.
         drawAlignedText(graphics, "是否开启音乐？", GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2, 65);
         MenuScreen.drawButtonPair(graphics, 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight, true, true);
         // Blocks until one soft key is chosen. The choice goes to GameHelper.musicEnabled, not to
         // this class's autoPotionEnabled.
         if (GameCanvas.isMenuPressed()) {
            GameHelper.musicEnabled = true;
            done = true;
         } else if (GameCanvas.isLeftSoftPressed()) {
            GameHelper.musicEnabled = false;
            done = true;
         }

         GameCanvas.applyPendingReleases();
         display.flushFrame();
         sleepMillis(60L);
      }

   }

   /**
    * True for the scene just before each MenuState.levelLimits entry, and for the even scenes 276
    * to 288 that changeSceneAlt's saveStage steps lead to.
    */
   public static boolean isBattleScene() {
      for(int index = 0; index < MenuState.levelLimits.length; ++index) {
         if (MenuState.levelLimits[index] - 1 == currentScene) {
            return true;
         }
      }

      return currentScene == 276 || currentScene == 278 || currentScene == 280 || currentScene == 282 || currentScene == 284 || currentScene == 286 || currentScene == 288;
   }

   /**
    * Re-enters the current scene with the stored position. updateScene resets targetX, targetY and
    * pendingTarget to -1 after use, so unless they were set again, the level defaults apply.
    */
   public static void reloadScene() {
      changeScene(currentScene, targetX, targetY, pendingTarget);
   }

   /**
    * bossFightTime counts tenths of a second. The result is true only while under one minute, for
    * example 450 → 45 s → true.
    */
   public static boolean isWithinTimeLimit() {
      long seconds = bossFightTime / 10L;
      long hours = seconds / 3600L;
      long minutes = (seconds - 3600L * hours) / 60L;
      // For example, 615 tenths is 61 s, so minutes becomes 1 and the result is false.
      long tens = (seconds - 3600L * hours - 60L * minutes) / 10L;
      return hours <= 0L && minutes <= 0L ? tens < 60L : false;
   }

   /**
    * Loads currentScene afresh on each call and runs it. The first call, made while no scene
    * exists yet, shows the loading bar climbing to 30 percent; run's returnToTitle path carries it
    * from 30 to 100.
    */
   public static void updateScene() {
      if (scene == null) {
         int progress = 0;

         while(progress < 30) {
            progress += 2;
            refreshDisplay(progress);
         }
      }

      // The level's viewport height excludes the canvas's top and bottom insets.
      scene = Level.loadLevel(currentScene, GameCanvas.screenWidth, GameCanvas.screenHeight - (GameCanvas.topInset + GameCanvas.bottomInset));
      dialog.loadSceneImages(currentScene);
      if (currentScene == homeScene) {
         scene.scrollRows = MenuScreen.countTextLines(graphics, weaponDescriptions[0], 4, 285, GameCanvas.screenWidth - 96);
      }

      // stage.onEvent receives the hero before the null check below, so it is called even for a
      // level without one.
      stage.onEvent(scene.playerSprite);
      if (scene.playerSprite != null) {
         if (targetX != -1) {
            scene.playerSprite.posX = targetX;
            targetX = -1;
         }

         if (targetY != -1) {
            scene.playerSprite.posY = targetY;
            targetY = -1;
         }

         if (pendingTarget != -1) {
            scene.playerSprite.setFrame(pendingTarget, true);
            pendingTarget = -1;
         }

         // Arrival from changeSceneAlt. The hero takes the sprite's x, stands on the tile row
         // below it and faces the opposite way to it; for example, tileH 16 and sprite y 100 give
         // y = (6 + 1) × 16 = 112. The lead sprite gets the same x and sits Enemy.TRAIL_OFFSET_Y
         // above the hero. endScene skips this placement.
         if (isSceneChanging && currentScene != endScene) {
            scene.playerSprite.posX = scene.sprites[levelIndex].posX;
            scene.playerSprite.posY = (scene.sprites[levelIndex].posY / scene.tileMap.tileH + 1) * scene.tileMap.tileH;
            scene.playerSprite.facingLeft = !scene.sprites[levelIndex].facingLeft;
            scene.leadSprite.posX = scene.sprites[levelIndex].posX;
            scene.leadSprite.posY = scene.playerSprite.posY - Enemy.TRAIL_OFFSET_Y;
            scene.leadSprite.facingLeft = !scene.sprites[levelIndex].facingLeft;
            scene.playerSprite.velocityX = 0;
            if (heroAuraActive == 1) {
               scene.playerSprite.spawnSpecialEffect();
            }
         }

         isSceneChanging = false;
         needsReload = false;
      }

      // A level exception shows the error screen and waits for a key, then returns so run's loop
      // continues.
      try {
         scene.run();
      } catch (Exception e) {
         showFatalError(e.toString());
         e.printStackTrace();
         waitForKeyRelease();
      }

   }

   /**
    * Called by loadRecord when the record is the one-byte placeholder.
    */
   public static void resetGame() {
      loadDefaults();
   }

   /**
    * loadDefaults already sets savedLife and currentScene. The extra resets cover scene progress
    * and TaskScreen counters.
    */
   public static void resetNewGame() {
      loadDefaults();
      savedLife = 0;
      ratingShown = false;
      isSceneChanging = false;
      currentScene = homeScene;
      maxScene = 0;
      TaskScreen.energyBeans = 0;
      TaskScreen.maxEnergyBeans = 0;
      dialog.reset2();
      targetX = -1;
      targetY = -1;
      weaponFrameOffset = 0;
   }

   /**
    * lineHeight matches the 12-pixel glyph height.
    */
   public static void loadResources() {
      fontBitmap = GameHelper.readResourceBytes(fontResourcePath);
      charMapData = GameHelper.readResourceBytes(charMapResourcePath);
      lineHeight = 12;
   }

   /**
    * The /e resource holds a short count followed by that many shorts. scriptVars is reallocated
    * to that size on each call, which fixes the length that readState and writeState use.
    */
   private static void loadDefaults() {
      try {
         DataInputStream input = new DataInputStream(MIDletBridge.getResourceAsStream("/e".getClass(), "/e"));
         short count = input.readShort();
         scriptVars = new int[count];

         int index;
         for(index = 0; index < count; ++index) {
            scriptVars[index] = input.readShort();
         }

         for(index = 0; index < pickupStates.length; ++index) {
            pickupStates[index] = 0;
         }

         for(index = 0; index < sceneCollectCounts.length; ++index) {
            sceneCollectCounts[index] = 0;
         }

         savedLife = 0;
         currentScene = homeScene;
         input.close();
      } catch (IOException e) {
         showFatalError(e.toString());
         e.printStackTrace();
      }

   }

   private void loadStories() {
      loadMapFiles();
   }

   /**
    * /g.data feeds mapData and /f.data feeds npcData, both read as one char per byte and parsed
    * into short tables.
    */
   private static void loadMapFiles() {
      String mapText = readTextResource("/g.data");
      String npcText = readTextResource("/f.data");
      mapData = parseMapData(mapText);
      npcData = parseMapData(npcText);
   }

   /**
    * Runs from start to exit: setup screens, title menu, optional intro, then the frame loop.
    */
   @Override
   public void run() {
      showSplash();
      showSoundPrompt();
      loadStories();
      MenuScreen.runTitleMenu(graphics);
      // The intro plays only when no game state is loaded: savedLife 0 at the home scene.
      if (running && savedLife == 0 && currentScene == homeScene) {
         musicState = musicStateOn;
         MenuScreen.playIntro(graphics);
      }

      while(running) {
         musicState = musicStateLoop;
         // Each frame takes at least 80 ms. The deadline is taken before updateScene and the rest
         // is busy-waited, while a slower update gets no extra wait.
         long frameEnd = System.currentTimeMillis() + 80L;
         updateScene();

         while(frameEnd > System.currentTimeMillis()) {
            Thread.yield();
         }

         ++frameCount;
         // returnToTitle sends the game back to the title menu. The intro replays only for a fresh
         // game at the home scene.
         if (returnToTitle) {
            int progress = 30;

            while(progress < 100) {
               progress += 2;
               refreshDisplay(progress);
            }

            GameCanvas.resetKeys();
            MenuScreen.runTitleMenu(graphics);
            if (savedLife == 0 && currentScene == homeScene) {
               musicState = musicStateOn;
               MenuScreen.playIntro(graphics);
            }

            returnToTitle = false;
         }
      }

      // Once running is false, the MIDlet is destroyed through its static instance, which is then
      // cleared.
      GameMIDlet2010090918244478.instance.destroyApp(true);
      GameMIDlet2010090918244478.instance = null;
   }
}
