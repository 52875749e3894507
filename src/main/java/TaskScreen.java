import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class TaskScreen {

    // UI image bank and its frame sizes ([i][0] x offset, [i][2] width, [i][3] height), labels
    public static Image[] images = new Image[75];
    public static int[][] imageSizes = new int[75][4];
    public static String[] statNames = new String[54];
    public static String[] floorNames = new String[9];
    public static String[] creatureNames = new String[7];
    public static int colorBorder;

    // panel origin: a 176-pixel-wide panel centred on the screen
    public static int originX = (GameCanvas.screenWidth - 176) / 2;
    public static int originY = (GameCanvas.screenHeight - 208) / 2;

    // equipment, title, energy beans (level) and their cap (craftExp), task hand-in results
    public static Hero[] slots;
    public static Hero selectedItem;
    public static int level;
    public static int craftExp;
    public static int maxLevel;
    public static int defaultOffset;
    public static int craftCount;
    public static int lastCraftCount;
    public static boolean bannerActive;
    public static int bannerTimer;

    // UI images "/u_" + index + ".png": index, then the frame's x offset, y offset, width and height
    // (digit strips 0-9 plus signs, item icons one per item id in a column, bubbles, panels, map icons)
    private static int[][] uiImages = {
        {0, 0, 0, 7, 9}, {1, 0, 0, 7, 9}, {3, 0, 0, 50, 14}, {4, 0, 0, 7, 9}, {5, 0, 0, 7, 21},
        {15, 0, 0, 7, 9}, {22, 0, 0, 16, 16}, {31, 20, 0, 40, 14}, {32, 0, 0, 7, 9}, {33, 0, 0, 7, 9},
        {38, 0, 0, 240, 30}, {41, 0, 0, 7, 9}, {74, 0, 0, 33, 47}};

    // bag and task lists
    public Hero[] items;
    public int[] selectedIds;
    public int[] availableIds;
    public Hero[] craftSlots;

    public TaskScreen() {
    }

    public TaskScreen(Level level) {
        onEnter(level);
    }

    // text boxes: the 6-argument box is the light panel (callers write black text on it), the
    // 7-argument one the dark speech box (callers write light text on it); filled = paint the inside
    public static void drawHighlightFrame(Graphics g, int x, int y, int w, int h, boolean filled) {
        drawBevelBox(g, x, y, w, h, filled, 0x5c3a1e, 0xa68e55, 0xf8f0dc);
    }

    public static void drawHighlightFrame(Graphics g, int x, int y, int w, int h, boolean filled, int style) {
        drawBevelBox(g, x, y, w, h, filled, 0xa68e55, 0x000000, 0x202040);
    }

    private static void drawBevelBox(Graphics g, int x, int y, int w, int h, boolean filled, int outer, int inner, int fill) {
        g.setClip(x, y, w, h);
        if (filled) {
            g.setColor(fill);
            g.fillRect(x + 2, y + 2, w - 4, h - 4);
        }
        g.setColor(outer);
        g.drawRect(x, y, w - 1, h - 1);
        g.setColor(inner);
        g.drawRect(x + 1, y + 1, w - 3, h - 3);
    }

    public static void drawTitleBar(Graphics g, int x, int y, String title) {
    }

    public static void drawNumber2(Graphics g, int x, int y, int value, int digitSet) {
    }

    public static void drawSpriteFrame(Graphics g, Image strip, int x, int y, int frame, int set) {
    }

    public static void drawPanelFrame(Graphics g, int x, int y, int w, int h) {
    }

    public static String[] parseActions(String[] lines) {
        return null;
    }

    // loading screen: the story of the tier entered from town, otherwise a random group of tips
    public void drawProgressBar(Graphics g, int pct) {
        int w = GameCanvas.screenWidth;
        int h = GameCanvas.screenHeight;
        g.setClip(0, 0, w, h);
        g.setColor(0);
        g.fillRect(0, 0, w, h);
        if (GameMain.selectedIndex >= 0) {
            MenuScreen.textColor = 0;
            MenuScreen.drawShadowedText(g, GameMain.storyTexts[GameMain.selectedIndex], 0, 20, 60, w - 40, h - 120);
        } else if (GameMain.menuItems != null) {
            g.setColor(0xa68e55);
            for (int i = 0; i < GameMain.menuItems.length; i++) {
                GameMain.drawAlignedText(g, GameMain.tipTexts[GameMain.menuItems[i]], w / 2, 100 + i * (GameMain.glyphRows + 8), Graphics.HCENTER | Graphics.TOP);
            }
        }
        g.setClip(0, 0, w, h);
        g.setColor(0xa68e55);
        g.drawRect(20, h - 40, w - 41, 9);
        g.setColor(0xffffe0);
        g.fillRect(22, h - 38, (w - 44) * Math.min(pct, 100) / 100, 6);
        GameMain.drawAlignedText(g, pct + "%", w / 2, h - 28, Graphics.HCENTER | Graphics.TOP);
    }

    // intro: the hint of the soft key that skips it (isLeftSoftPressed), in the bottom corner
    public void drawPageArrows(Graphics g, int x, int y, int w, int h) {
        g.setClip(x, y, w, h);
        MenuScreen.drawButtonPair(g, x, y, w, h, false, true);
    }

    // dark bar behind a centred one-line label (the label box is 34 high, the bar starts 5 down)
    public void drawArrowBar(Graphics g, int x, int y, int w, boolean arrows) {
        int h = 24;
        g.setColor(0);
        g.fillRect(x + 6, y, w - 12, h);
        g.setColor(0xa68e55);
        g.drawLine(x + 6, y, x + w - 7, y);
        g.drawLine(x + 6, y + h - 1, x + w - 7, y + h - 1);
        if (arrows) {
            g.fillTriangle(x, y + h / 2, x + 6, y, x + 6, y + h - 1);
            g.fillTriangle(x + w - 1, y + h / 2, x + w - 7, y, x + w - 7, y + h - 1);
        }
    }

    // yes/no box: left soft key or 5 answers yes, right soft key no
    public boolean showMessageDialog(Graphics g, String text) {
        int w = GameCanvas.screenWidth;
        int h = GameCanvas.screenHeight;
        int boxW = Math.min(Math.max(176, GameMain.measureText(text) + 20), w);
        while (true) {
            GameCanvas.updateKeys();
            drawHighlightFrame(g, (w - boxW) / 2, (h - 40) / 2, boxW, 40, true);
            g.setColor(0);
            GameMain.drawAlignedText(g, text, w / 2, h / 2, Graphics.HCENTER | Graphics.VCENTER);
            g.setClip(0, 0, w, h);
            MenuScreen.drawButtonPair(g, 0, 0, w, h, true, true);
            if (GameCanvas.isMenuPressed()) {
                GameCanvas.resetKeys();
                return true;
            } else if (GameCanvas.isLeftSoftPressed()) {
                GameCanvas.resetKeys();
                return false;
            }
            GameCanvas.applyPendingReleases();
            GameMain.display.flushFrame();
            GameMain.sleepMillis(60L);
        }
    }

    // scene and save hooks
    public void onEnter(Level level) {
    }

    // the first scene of a tier (0, then one past each MenuState.levelLimits bound)
    public boolean isLevelThreshold(int sceneId) {
        for (int i = 0; i < MenuState.levelLimits.length - 1; i++) {
            if (MenuState.levelLimits[i] + 1 == sceneId) {
                return true;
            }
        }
        return sceneId == 0;
    }

    public void drawPauseMenu(Graphics g, int pct) {
    }

    // scene change: black bars close in from both sides over the last frame
    public void runWipeTransition(Graphics g) {
        int w = GameCanvas.screenWidth;
        g.setClip(0, 0, w, GameCanvas.screenHeight);
        g.setColor(0);
        for (int x = 0; x <= w / 2; x += 20) {
            g.fillRect(0, 0, x, GameCanvas.screenHeight);
            g.fillRect(w - x, 0, x, GameCanvas.screenHeight);
            GameMain.display.flushFrame();
            GameMain.sleepMillis(30L);
        }
    }

    public void readState(DataInputStream input) throws IOException {
    }

    public void save(DataOutputStream output) throws IOException {
    }

    // new game: no equipment, title, bag or task lists
    public void reset2() {
        slots = null;
        selectedItem = null;
        items = null;
        selectedIds = null;
        availableIds = null;
        craftSlots = null;
    }

    // after each level load: the UI images and their frame sizes; the scene's name banner starts
    public void loadSceneImages(int sceneId) {
        for (int i = 0; i < uiImages.length; i++) {
            int k = uiImages[i][0];
            images[k] = GameMain.loadImage("/u_" + k + ".png");
            imageSizes[k] = new int[] {uiImages[i][1], uiImages[i][2], uiImages[i][3], uiImages[i][4]};
        }
        bannerActive = true;
        bannerTimer = 30;
    }

    // purchases and prompts
    // the gold offer (item 2): 2/8 choose 5000 or 20000 gold (the last two lines of its text, the
    // chosen one in red; the 20000 offer is priced at index 16), the left soft key or 5 buys it by
    // SMS, the right soft key declines; bought, the gold is paid and record 2 saved as
    // GameMain.showSmsReward does
    public boolean chooseSmsOption(Graphics g, int item) {
        // its lines as written ('|' breaks, no wrapping): colour, slogan, 5000, 20000
        String[] lines = GameHelper.splitText(GameHelper.itemDescriptions[item], '|', Integer.MAX_VALUE / 2);
        int option = 0;
        GameCanvas.resetKeys();
        while (true) {
            GameCanvas.updateKeys();
            int price = option == 0 ? item : 16;
            drawChoiceBox(g, lines[1] + (option == 0 ? "|#ff0000" : "|") + lines[2] + (option == 1 ? "|#ff0000" : "|#000000")
                    + lines[3] + "#000000" + GameHelper.smsPriceTexts[price], true);
            if (GameCanvas.wasKeyPressed(1) || GameCanvas.wasKeyPressed(16)) {
                option = 1 - option;
            } else if (GameCanvas.isMenuPressed()) {
                GameCanvas.resetKeys();
                for (int sent = 0; sent < GameHelper.smsCounts[price]; sent++) {
                    if (!GameHelper.checkPurchase(item)) {
                        MenuScreen.showBannerText(g, "短信发送失败", 10);
                        return false;
                    }
                }
                GameMain.applyUnlock(item, option);
                MenuScreen.showBannerText(g, GameHelper.purchaseMessages[price], 100);
                MenuScreen.showBannerText(g, "请及时存档", 100);
                GameMain.saveRecords(2);
                return true;
            } else if (GameCanvas.isLeftSoftPressed()) {
                GameCanvas.resetKeys();
                return false;
            }
            GameCanvas.applyPendingReleases();
            GameMain.display.flushFrame();
            GameMain.sleepMillis(60L);
        }
    }

    // yes/no box over the scene; the text may hold '|' line breaks and '#RRGGBB' colours; the left
    // soft key or 5 answers yes, the right soft key no
    public boolean showChoiceDialog(Graphics g, String text, boolean withButtons) {
        GameCanvas.resetKeys();
        while (true) {
            GameCanvas.updateKeys();
            drawChoiceBox(g, text, withButtons);
            if (GameCanvas.isMenuPressed()) {
                GameCanvas.resetKeys();
                return true;
            } else if (GameCanvas.isLeftSoftPressed()) {
                GameCanvas.resetKeys();
                return false;
            }
            GameCanvas.applyPendingReleases();
            GameMain.display.flushFrame();
            GameMain.sleepMillis(60L);
        }
    }

    // the light box of showChoiceDialog, as high as its text, with the soft-key buttons if asked
    private static void drawChoiceBox(Graphics g, String text, boolean withButtons) {
        int w = GameCanvas.screenWidth;
        int h = GameCanvas.screenHeight;
        int rows = MenuScreen.countTextLines(g, text, 0, 0, w - 12);
        int boxH = Math.min(rows * (GameMain.glyphRows + 4) + 16, h - 20);
        drawHighlightFrame(g, 0, (h - boxH) / 2, w, boxH, true);
        MenuScreen.textColor = 0;
        MenuScreen.drawShadowedText(g, text, 0, 4, (h - boxH) / 2 + 4, w - 6, boxH - 4);
        g.setClip(0, 0, w, h);
        if (withButtons) {
            MenuScreen.drawButtonPair(g, 0, 0, w, h, true, true);
        }
    }

    // map screen panel
    public void drawPanel(Graphics g, boolean overlay) {
    }

    public void drawFrame(Graphics g, int x, int y, int w, int h) {
    }

    // achievements, tasks and level-ups
    public void unlockAchievement(int achId, int flag) {
    }

    public void appendValue(int idx, int amount) {
    }

    public int mapKindToIndex(int spriteType) {
        return 0;
    }

    public void onTaskProgress(int spriteType) {
    }

    public void runRatingScreen(Graphics g) {
    }

    public void runRatingScreen(Graphics g, int warnings) {
    }

    // weapon chosen (saveSlot 0 sword, 6 spear, 12 talisman): the starting weapon (items 1, 2, 3) in
    // slot 0, slot 1 for the armour, and the level-1 title (damage reads the title: HeroActor.computeDamage)
    public void initStage(int saveSlot) {
        slots = new Hero[2];
        slots[0] = new Hero();
        slots[0].init(saveSlot / 6 + 1, 1);
        selectedItem = new Hero();
        selectedItem.initFromId(GameMain.effects.findIndexByLevel(1));
    }

    // a level-up puts the title of the new level (the kind-7 row of that level), if there is one,
    // into the bag
    public void unlockForLevel(int level, int amount) {
        int id = GameMain.effects.findIndexByLevel(level);
        if (id >= 0 && canAddItem(id, 1)) {
            grantItem(id, 1, 0);
            GameMain.scene.addMessage("获得称号" + GameMain.effects.getTitle(id));
        }
    }

    public void addSelectedId(int id) {
    }

    public boolean showTaskList(Graphics g) {
        return false;
    }

    public void completeTask(GameSprite other) {
    }

    // bag: at most 36 entries, no empty ones (null when empty); the count of a stack is its morale
    public void removeItem(Hero item, int count) {
        item.addMorale(-count);
        if (item.getMorale() > 0) {
            return;
        }
        Hero[] left = items.length == 1 ? null : new Hero[items.length - 1];
        for (int i = 0, n = 0; i < items.length; i++) {
            if (items[i] != item) {
                left[n++] = items[i];
            }
        }
        items = left;
    }

    public boolean containsItem(int id) {
        return false;
    }

    // items that stack (up to 99 in one entry): potions, materials and titles (kinds 6 and up);
    // weapons and armour (kinds 1-5) take an entry each
    public boolean isWeaponType(int itemId) {
        return GameMain.effects.getLevel(itemId) >= ResourceTables.COLUMN_SIX;
    }

    // a stacking item joins the first stack with room, else a new entry; any other item adds one
    // entry per unit, at the given grade (item level)
    public void grantItem(int itemId, int qty, int grade) {
        if (isWeaponType(itemId)) {
            for (int i = 0; items != null && i < items.length; i++) {
                if (items[i].getUnitId() == itemId && items[i].getMorale() + qty <= 99) {
                    items[i].addMorale(qty);
                    return;
                }
            }
            Hero item = new Hero();
            item.initFromId(itemId);
            item.addMorale(qty - 1);
            addToBag(item);
        } else {
            for (int i = 0; i < qty; i++) {
                Hero item = new Hero();
                item.init(itemId, grade);
                item.addMorale(1);
                addToBag(item);
            }
        }
    }

    private void addToBag(Hero item) {
        Hero[] more = new Hero[items == null ? 1 : items.length + 1];
        if (items != null) {
            System.arraycopy(items, 0, more, 0, items.length);
        }
        more[more.length - 1] = item;
        items = more;
    }

    // whether qty units fit: into a stack with room, or into free entries of the 36
    public boolean canAddItem(int itemId, int qty) {
        if (items == null) {
            return true;
        }
        if (isWeaponType(itemId)) {
            for (int i = 0; i < items.length; i++) {
                if (items[i].getUnitId() == itemId && items[i].getMorale() + qty <= 99) {
                    return true;
                }
            }
            return items.length + 1 <= 36;
        }
        return items.length + qty <= 36;
    }

    // a precious pickup (grade 10 or more) asks first
    public boolean showItemPicker(Graphics g, int itemId) {
        return showChoiceDialog(g, "是否拾取" + GameMain.effects.getTitle(itemId) + "？", true);
    }

    // option menu and in-game screens
    public int chooseItem(Graphics g, String[] actions, int cx, int y) {
        return 0;
    }

    public void drawBagScreen(Graphics g) {
    }

    public void runSelectionScreen(Graphics g) {
    }

    public void runLoop(Graphics g) {
    }

    public void showSaveSuccess(Graphics g) {
    }

    public void runSelectMenu(Graphics g) {
    }

    public void runBagLoop(Graphics g) {
    }

    // HUD
    // the combo count (GameSprite.skillCooldownB) under the status panel, from two hits on
    public void drawCounter(Graphics g, int x, int y) {
        if (GameSprite.skillCooldownB > 1) {
            g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
            g.setColor(0xffff00);
            GameMain.drawAlignedText(g, GameSprite.skillCooldownB + "连击", x, y, Graphics.LEFT | Graphics.TOP);
        }
    }

    // the bottom bar: energy beans (level of craftExp) and money
    public void drawBagBackground(Graphics g, int x, int y) {
        GameSprite hero = GameMain.scene.playerSprite;
        g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        g.setColor(0);
        g.fillRect(x, y, GameCanvas.screenWidth - x * 2, 18);
        for (int i = 0; i < craftExp; i++) {
            g.setColor(i < level ? 0x40e040 : 0x404040);
            g.fillArc(x + 4 + i * 14, y + 3, 12, 12, 0, 360);
        }
        g.setColor(0xffffe0);
        GameMain.drawAlignedText(g, "" + hero.getZero(), GameCanvas.screenWidth - x - 4, y + 3, Graphics.RIGHT | Graphics.TOP);
    }

    // the status panel at the top (image 38): the hero's level, life (red) and rage (yellow) bars, and
    // the life of the monster hit last (Level.pendingSprite)
    public void drawPickupHint(Graphics g, int x) {
        Level scene = GameMain.scene;
        GameSprite hero = scene.playerSprite;
        int w = imageSizes[38][2];
        g.setClip(x, 0, w, imageSizes[38][3]);
        g.drawImage(images[38], x, 0, Graphics.LEFT | Graphics.TOP);
        g.setColor(0xffffe0);
        GameMain.drawAlignedText(g, "" + hero.level, x + 4, 2, Graphics.LEFT | Graphics.TOP);
        drawBar(g, x + 30, 4, w - 40, hero.currentMana, hero.getMaxMp(), 0xe02020);
        drawBar(g, x + 30, 16, w - 40, hero.currentHp, hero.getMaxHp(), 0xe0c020);
        if (scene.pendingSprite != null && scene.pendingSprite.maxHp > 0) {
            drawBar(g, x + 30, imageSizes[38][3] + 2, (w - 40) / 2, scene.pendingSprite.currentMana, scene.pendingSprite.maxHp, 0xe02020);
        }
    }

    private static void drawBar(Graphics g, int x, int y, int w, int value, int max, int color) {
        g.setClip(x, y, w, 8);
        g.setColor(0x202020);
        g.fillRect(x, y, w, 8);
        g.setColor(color);
        g.fillRect(x + 1, y + 1, (w - 2) * value / max, 6);
    }

    // the scene's name (Level.levelName) in a box for 30 frames after the scene is entered
    public void drawLevelBanner(Graphics g) {
        if (bannerActive && GameMain.scene.levelName.length() > 0) {
            int w = GameCanvas.screenWidth;
            drawHighlightFrame(g, (w - 120) / 2, 60, 120, 30, true, -1);
            g.setClip(0, 0, w, GameCanvas.screenHeight);
            g.setColor(0xffffe0);
            GameMain.drawAlignedText(g, GameMain.scene.levelName, w / 2, 75, Graphics.HCENTER | Graphics.VCENTER);
        }
        if (bannerActive && --bannerTimer < 0) {
            bannerActive = false;
        }
    }
}
