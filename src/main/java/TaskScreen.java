import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class TaskScreen {

    // UI image bank and its frame sizes ([i][0] x offset, [i][2] width, [i][3] height), labels
    public static Image[] images = new Image[75];
    public static int[][] imageSizes = new int[75][4];
    public static String[] statNames = {
        "等级", "经验", "金钱", "攻击", "暴击", "防御", "幸运", "生命", "怒气", "技能",
        "称号", "升级", "能量", "特效", "数量", "攻击", "防御", "暴击", "幸运", "生命",
        "怒气", "怒气", "属性", "背包", "装备", "锻造", "技能", "称号", "使用", "丢弃",
        "装备", "锻造", "武器", "铠甲", "材料", "返回", "确定", "取消", "当前", "选择",
        "空", "已装备", "等级", "威力", "说明", "上限", "下级", "成功", "失败", "首领",
        "宝箱", "传送", "任务", "进度"
    };
    public static String[] floorNames = new String[9];
    public static String[] creatureNames = new String[7];
    public static int colorBorder = 0xffffe0;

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

    // digits 0-9 are the first frames of images[digitSet], frames imageSizes[digitSet][2] x [3], left to right from x
    public static void drawNumber2(Graphics g, int x, int y, int value, int digitSet) {
        String digits = String.valueOf(value);
        for (int i = 0; i < digits.length(); i++) {
            drawSpriteFrame(g, images[digitSet], x + i * imageSizes[digitSet][2], y, digits.charAt(i) - '0', digitSet);
        }
    }

    // frame of a horizontal strip, sized as imageSizes[set]; frame 11 is the up/plus sign, 12 the down/minus sign
    public static void drawSpriteFrame(Graphics g, Image strip, int x, int y, int frame, int set) {
        g.setClip(x, y, imageSizes[set][2], imageSizes[set][3]);
        g.drawImage(strip, x - frame * imageSizes[set][2], y, Graphics.LEFT | Graphics.TOP);
    }

    // stat cell: the dark box
    public static void drawPanelFrame(Graphics g, int x, int y, int w, int h) {
        drawBevelBox(g, x, y, w, h, true, 0xa68e55, 0x000000, 0x202040);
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

    public boolean isLevelThreshold(int sceneId) {
        return false;
    }

    public void drawPauseMenu(Graphics g, int pct) {
    }

    public void runWipeTransition(Graphics g) {
    }

    public void readState(DataInputStream input) throws IOException {
    }

    public void save(DataOutputStream output) throws IOException {
    }

    public void reset2() {
    }

    public void loadSceneImages(int sceneId) {
    }

    // purchases and prompts
    public boolean chooseSmsOption(Graphics g, int item) {
        return false;
    }

    public boolean showChoiceDialog(Graphics g, String text, boolean withButtons) {
        return false;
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

    public void initStage(int saveSlot) {
    }

    public void unlockForLevel(int level, int amount) {
    }

    public void addSelectedId(int id) {
    }

    public boolean showTaskList(Graphics g) {
        return false;
    }

    public void completeTask(GameSprite other) {
    }

    // bag
    public void removeItem(Hero item, int count) {
    }

    public boolean containsItem(int id) {
        return false;
    }

    public boolean isWeaponType(int itemId) {
        return false;
    }

    public void grantItem(int itemId, int qty, int grade) {
    }

    public boolean canAddItem(int itemId, int qty) {
        return false;
    }

    public boolean showItemPicker(Graphics g, int itemId) {
        return false;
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
    public void drawCounter(Graphics g, int x, int y) {
    }

    public void drawBagBackground(Graphics g, int x, int y) {
    }

    public void drawPickupHint(Graphics g, int x) {
    }

    public void drawLevelBanner(Graphics g) {
    }
}
