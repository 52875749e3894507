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
    public static String[] floorNames = {"第一层", "第二层", "第三层", "第四层", "第五层", "第六层", "第七层", "第八层", "第九层"};
    // the titles of the boss types 36, 38, 35, 39, 33, 34 and 37 (Level.drawNotice), the first seven of bossTypes
    public static String[] bossNames = {"首领一", "首领二", "首领三", "首领四", "首领五", "首领六", "首领七"};
    public static int lightTextColor = 0xffffe0;

    // panel origin: a 176-pixel-wide panel centred on the screen
    public static int originX = (GameCanvas.screenWidth - 176) / 2;
    public static int originY = (GameCanvas.screenHeight - 208) / 2;

    // equipment, title, energy beans (energyBeans) and their cap (maxEnergyBeans), task hand-in results
    public static Hero[] slots;
    public static Hero equippedTitle;
    public static int energyBeans;
    public static int maxEnergyBeans;
    public static int maxLevel;
    public static int defaultOffset;
    public static int handedInTaskId;
    public static int rewardQuantity;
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
    public int[] acceptedTaskIds;
    public int[] availableIds;
    public int[] newTaskIds;
    // achievements unlocked, by /chengjiu row (ids 0-16)
    public boolean[] achieved = new boolean[17];
    // the records appendValue adds to, by achievement row
    public int[] achievementRecords = new int[17];
    // the boss types by achievement row (mapKindToIndex); the first seven are also bossNames' order
    private static int[] bossTypes = {36, 38, 35, 39, 33, 34, 37, 42, 43};

    // the shop's gold page: the potions the auto-potion sends the player to buy (life, rage, both)
    private static int[] shopItems = {29, 30, 31};

    public TaskScreen() {
    }

    public TaskScreen(Level scene) {
        onEnter(scene);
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

    // a boss's name in a dark tab on top of the box drawn next at x, y
    public static void drawTitleBar(Graphics g, int x, int y, String title) {
        int h = GameMain.glyphRows + 6;
        drawHighlightFrame(g, x, y - h, GameMain.measureText(title) + 16, h, true, -1);
        g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        g.setColor(0xffffe0);
        GameMain.drawAlignedText(g, title, x + 8, y - h + 3, Graphics.LEFT | Graphics.TOP);
    }

    // digits 0-9 are the first frames of images[digitSet], frames imageSizes[digitSet][2] x [3], left to right from x
    public static void drawNumber(Graphics g, int x, int y, int value, int digitSet) {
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

    // a choice menu's options (script command 37): one action per line of its description
    public static String[] parseActions(String[] lines) {
        return lines;
    }

    // loading screen: the story of the tier entered from town, otherwise a random group of tips
    public void drawProgressBar(Graphics g, int pct) {
        int w = GameCanvas.screenWidth;
        int h = GameCanvas.screenHeight;
        g.setClip(0, 0, w, h);
        g.setColor(0);
        g.fillRect(0, 0, w, h);
        if (GameMain.storyIndex >= 0) {
            MenuScreen.textColor = 0;
            MenuScreen.drawShadowedText(g, GameMain.storyTexts[GameMain.storyIndex], 0, 20, 60, w - 40, h - 120);
        } else if (GameMain.tipIndices != null) {
            g.setColor(0xa68e55);
            for (int i = 0; i < GameMain.tipIndices.length; i++) {
                GameMain.drawAlignedText(g, GameMain.tipTexts[GameMain.tipIndices[i]], w / 2, 100 + i * (GameMain.glyphRows + 8), Graphics.HCENTER | Graphics.TOP);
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
    public void drawSkipHint(Graphics g, int x, int y, int w, int h) {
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
        return showChoiceDialog(g, text, true);
    }

    // scene and save hooks
    public void onEnter(Level scene) {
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

    // save progress while record 1 is written (GameMain.writeState calls it from 5 to 100)
    public void drawSaveProgress(Graphics g, int pct) {
        int y = GameCanvas.screenHeight / 2 - 15;
        drawHighlightFrame(g, originX, y, 176, 30, true);
        g.setColor(0xa68e55);
        g.fillRect(originX + 8, y + 12, 160 * pct / 100, 6);
        GameMain.display.flushFrame();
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

    // this class's part of record 1, in one order: bag, equipment, title, beans and their cap, tasks
    public void readState(DataInputStream input) throws IOException {
        items = readItems(input);
        slots = readItems(input);
        equippedTitle = readItem(input);
        energyBeans = input.readInt();
        maxEnergyBeans = input.readInt();
        int count = input.readInt();
        acceptedTaskIds = count < 0 ? null : new int[count];
        for (int i = 0; i < count; i++) {
            acceptedTaskIds[i] = input.readInt();
        }
        for (int i = 0; i < achieved.length; i++) {
            achieved[i] = input.readBoolean();
        }
    }

    public void save(DataOutputStream output) throws IOException {
        writeItems(output, items);
        writeItems(output, slots);
        writeItem(output, equippedTitle);
        output.writeInt(energyBeans);
        output.writeInt(maxEnergyBeans);
        output.writeInt(acceptedTaskIds == null ? -1 : acceptedTaskIds.length);
        for (int i = 0; acceptedTaskIds != null && i < acceptedTaskIds.length; i++) {
            output.writeInt(acceptedTaskIds[i]);
        }
        for (int i = 0; i < achieved.length; i++) {
            output.writeBoolean(achieved[i]);
        }
    }

    // an item list: its length (-1 for none), then each entry
    private static Hero[] readItems(DataInputStream input) throws IOException {
        int count = input.readInt();
        Hero[] list = count < 0 ? null : new Hero[count];
        for (int i = 0; i < count; i++) {
            list[i] = readItem(input);
        }
        return list;
    }

    private static void writeItems(DataOutputStream output, Hero[] list) throws IOException {
        output.writeInt(list == null ? -1 : list.length);
        for (int i = 0; list != null && i < list.length; i++) {
            writeItem(output, list[i]);
        }
    }

    // an item: whether there is one, then the fields Hero.save writes
    private static Hero readItem(DataInputStream input) throws IOException {
        if (!input.readBoolean()) {
            return null;
        }
        Hero item = new Hero();
        item.load(input);
        return item;
    }

    private static void writeItem(DataOutputStream output, Hero item) throws IOException {
        output.writeBoolean(item != null);
        if (item != null) {
            item.save(output);
        }
    }

    // new game: no equipment, title, bag or task lists
    public void reset2() {
        slots = null;
        equippedTitle = null;
        items = null;
        acceptedTaskIds = null;
        availableIds = null;
        newTaskIds = null;
        achieved = new boolean[17];
        achievementRecords = new int[17];
    }

    // after each level load: the UI images and their frame sizes; the scene's name banner starts
    public void loadSceneImages(int sceneId) {
        for (int i = 0; i < uiImages.length; i++) {
            int imageIndex = uiImages[i][0];
            images[imageIndex] = GameMain.loadImage("/u_" + imageIndex + ".png");
            imageSizes[imageIndex] = new int[] {uiImages[i][1], uiImages[i][2], uiImages[i][3], uiImages[i][4]};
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

    // map screen panel: drawn filled on a cleared screen under the map, then again as an
    // outline over it, so the map's edges stay inside the border
    public void drawPanel(Graphics g, boolean overlay) {
        if (!overlay) {
            g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
            g.setColor(0);
            g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        }
        drawHighlightFrame(g, originX - 8, originY - 8, 192, 232, !overlay, 0);
    }

    // frame around the map's window
    public void drawFrame(Graphics g, int x, int y, int w, int h) {
        g.setColor(0xa68e55);
        g.drawRect(x, y, w - 1, h - 1);
    }

    // achievements, tasks and level-ups
    // an achievement (a /chengjiu row) unlocks once: its reward gold and item, and its title as a message
    public void unlockAchievement(int achId, int flag) {
        if (achieved[achId]) {
            return;
        }
        achieved[achId] = true;
        GameMain.scene.playerSprite.addMoney(GameMain.effects.getRewardGold(achId));
        int item = GameMain.effects.getRewardItem(achId);
        if (item != 0 && canAddItem(item, 1)) {
            grantItem(item, 1, 0);
        }
        GameMain.scene.addMessage("获得成就：" + GameMain.effects.getAchievementTitle(achId));
    }

    // adds to the record of an achievement row: a boss beaten (its slot 0-6, 100), 1000 and 10000
    // kills (rows 10 and 11, 600); the bosses without a slot (types 42 and 43) pass -1
    public void appendValue(int row, int amount) {
        if (row >= 0) {
            achievementRecords[row] += amount;
        }
    }

    // a boss type's achievement row (0-8): its place in bossTypes
    public int mapKindToIndex(int spriteType) {
        int i = 0;
        while (bossTypes[i] != spriteType) {
            i++;
        }
        return i;
    }

    // a sprite is gone (killed or taken): each accepted kill task on its type (a /renwu row: kind 0 in
    // column 7, the sprite type in 5, the number in 6) counts one in GameMain.flags[row], up to its number
    public void onTaskProgress(int spriteType) {
        for (int i = 0; acceptedTaskIds != null && i < acceptedTaskIds.length; i++) {
            int id = acceptedTaskIds[i];
            if (GameMain.effects.getTaskKind(id) == 0 && GameMain.effects.getTaskTarget(id) == spriteType
                    && GameMain.scriptVars[id] < GameMain.effects.getTaskTargetCount(id)) {
                GameMain.scriptVars[id]++;
            }
        }
    }

    // the rating of the fight so far (script command 60)
    public void runRatingScreen(Graphics g) {
        runRatingScreen(g, GameMain.countRatingStars());
    }

    // the battle rating: one star of four for each condition GameMain.countRatingStars met; 5 or a soft key closes it
    public void runRatingScreen(Graphics g, int warnings) {
        int w = GameCanvas.screenWidth;
        int top = (GameCanvas.screenHeight - 80) / 2;
        GameCanvas.resetKeys();
        while (true) {
            GameCanvas.updateKeys();
            drawHighlightFrame(g, (w - 176) / 2, top, 176, 80, true);
            g.setClip(0, 0, w, GameCanvas.screenHeight);
            g.setColor(0);
            GameMain.drawAlignedText(g, "战斗评价", w / 2, top + 8, Graphics.HCENTER | Graphics.TOP);
            for (int i = 0; i < 4; i++) {
                int cx = w / 2 - 60 + i * 40;
                g.setColor(i < warnings ? 0xffc000 : 0x808080);
                g.fillTriangle(cx, top + 34, cx - 14, top + 62, cx + 14, top + 62);
                g.fillTriangle(cx, top + 70, cx - 14, top + 42, cx + 14, top + 42);
            }
            if (GameCanvas.isMenuPressed() || GameCanvas.isLeftSoftPressed()) {
                GameCanvas.resetKeys();
                return;
            }
            GameCanvas.applyPendingReleases();
            GameMain.display.flushFrame();
            GameMain.sleepMillis(60L);
        }
    }

    // weapon chosen (weaponFrameOffset 0 sword, 6 spear, 12 talisman): the starting weapon (items 1, 2, 3) in
    // slot 0, slot 1 for the armour, and the level-1 title (damage reads the title: HeroActor.computeDamage)
    public void initStage(int weaponFrameOffset) {
        slots = new Hero[2];
        slots[0] = new Hero();
        slots[0].init(weaponFrameOffset / 6 + 1, 1);
        equippedTitle = new Hero();
        equippedTitle.initFromId(GameMain.effects.findIndexByLevel(1));
    }

    // a level-up puts the title of the new level (the kind-7 row of that level), if there is one,
    // into the bag
    public void unlockForLevel(int newLevel, int amount) {
        int id = GameMain.effects.findIndexByLevel(newLevel);
        if (id >= 0 && canAddItem(id, 1)) {
            grantItem(id, 1, 0);
            GameMain.scene.addMessage("获得称号" + GameMain.effects.getTitle(id));
        }
    }

    // a task accepted: it joins the task list and the new tasks showNewTasks announces (newTaskIds)
    public void addSelectedId(int id) {
        acceptedTaskIds = append(acceptedTaskIds, id);
        newTaskIds = append(newTaskIds, id);
    }

    private static int[] append(int[] list, int id) {
        int[] longer = new int[list == null ? 1 : list.length + 1];
        if (list != null) {
            System.arraycopy(list, 0, longer, 0, list.length);
        }
        longer[longer.length - 1] = id;
        return longer;
    }

    // hand-in (script command 59) of the done tasks Level left in availableIds: 5 hands the chosen one in;
    // its count starts again or its items leave the bag, it leaves the task list, its reward EXP (column
    // 12) comes, and handedInTaskId/rewardQuantity give Level its row and reward quantity (column 14)
    public boolean handInTask(Graphics g) {
        if (availableIds == null) {
            return false;
        }
        int choice = chooseTask(g, availableIds, "交付任务");
        if (choice < 0) {
            return false;
        }
        int id = availableIds[choice];
        if (GameMain.effects.getTaskKind(id) == 0) {
            GameMain.scriptVars[id] = 0;
        } else {
            int need = GameMain.effects.getTaskTargetCount(id);
            for (int k = items.length - 1; need > 0 && k >= 0; k--) {
                if (items[k] != null && items[k].getUnitId() == GameMain.effects.getTaskTarget(id)) {
                    int taken = Math.min(need, items[k].getCount());
                    need -= taken;
                    removeItem(items[k], taken);
                }
            }
        }
        int[] left = null;
        for (int k = 0; k < acceptedTaskIds.length; k++) {
            if (acceptedTaskIds[k] != id) {
                left = append(left, acceptedTaskIds[k]);
            }
        }
        acceptedTaskIds = left;
        GameMain.scene.playerSprite.awardExperience(GameMain.effects.getTaskRewardExp(id) * GameMain.mapFlag);
        handedInTaskId = id;
        rewardQuantity = GameMain.effects.getTaskRewardCount(id);
        return true;
    }

    // the hero touches a task object (a hold sprite): an accepted kill task on its type takes it
    public void completeTask(GameSprite other) {
        for (int i = 0; acceptedTaskIds != null && i < acceptedTaskIds.length; i++) {
            int id = acceptedTaskIds[i];
            if (GameMain.effects.getTaskKind(id) == 0 && GameMain.effects.getTaskTarget(id) == other.spriteType
                    && GameMain.scriptVars[id] < GameMain.effects.getTaskTargetCount(id)) {
                other.deactivate(false);
                return;
            }
        }
    }

    // bag: at most 36 entries, no empty ones (null when empty); the count of a stack is its count
    public void removeItem(Hero item, int count) {
        item.addCount(-count);
        if (item.getCount() > 0) {
            return;
        }
        Hero[] left = items.length == 1 ? null : new Hero[items.length - 1];
        for (int i = 0, kept = 0; i < items.length; i++) {
            if (items[i] != item) {
                left[kept++] = items[i];
            }
        }
        items = left;
    }

    // a task is done: its kills are counted, or (kind 1) the bag holds its number of its item
    public boolean isTaskDone(int id) {
        int need = GameMain.effects.getTaskTargetCount(id);
        if (GameMain.effects.getTaskKind(id) == 0) {
            return GameMain.scriptVars[id] >= need;
        }
        for (int i = 0; items != null && i < items.length; i++) {
            if (items[i] != null && items[i].getUnitId() == GameMain.effects.getTaskTarget(id)) {
                need -= items[i].getCount();
            }
        }
        return need <= 0;
    }

    // items that stack (up to 99 in one entry): potions, materials and titles (kinds 6 and up);
    // weapons and armour (kinds 1-5) take an entry each
    public boolean isStackable(int itemId) {
        return GameMain.effects.getItemKind(itemId) >= ResourceTables.COLUMN_SIX;
    }

    // a stacking item joins the first stack with room, else a new entry; any other item adds one
    // entry per unit, at the given grade (item level)
    public void grantItem(int itemId, int qty, int grade) {
        if (isStackable(itemId)) {
            for (int i = 0; items != null && i < items.length; i++) {
                if (items[i].getUnitId() == itemId && items[i].getCount() + qty <= 99) {
                    items[i].addCount(qty);
                    return;
                }
            }
            Hero item = new Hero();
            item.initFromId(itemId);
            item.addCount(qty - 1);
            addToBag(item);
        } else {
            for (int i = 0; i < qty; i++) {
                Hero item = new Hero();
                item.init(itemId, grade);
                item.addCount(1);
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
        if (isStackable(itemId)) {
            for (int i = 0; i < items.length; i++) {
                if (items[i].getUnitId() == itemId && items[i].getCount() + qty <= 99) {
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
    // choice menu (script command 37): a box centred on cx from y down, one row per action between an
    // empty row above and below (the height Level.showMenu allows for); 4/2 and 6/8 move the cursor
    // round, 5 picks; returns the chosen index
    public int chooseItem(Graphics g, String[] actions, int cx, int y) {
        int rowH = GameMain.glyphRows + 2;
        int w = 0;
        for (int i = 0; i < actions.length; i++) {
            w = Math.max(w, GameMain.measureText(actions[i]));
        }
        w += 40;
        int h = rowH * (actions.length + 2) + 14;
        int cursor = 0;
        while (true) {
            GameCanvas.updateKeys();
            if (GameCanvas.wasKeyPressed(256)) {
                GameCanvas.resetKeys();
                return cursor;
            } else if (GameCanvas.wasKeyPressed(1 | 64)) {
                cursor = GameHelper.wrapIndex(cursor - 1, 0, actions.length - 1);
            } else if (GameCanvas.wasKeyPressed(16 | 4)) {
                cursor = GameHelper.wrapIndex(cursor + 1, 0, actions.length - 1);
            }
            drawHighlightFrame(g, cx - w / 2, y, w, h, true);
            for (int i = 0; i < actions.length; i++) {
                int rowY = y + 7 + rowH * (i + 1);
                if (i == cursor) {
                    g.setColor(0xa68e55);
                    g.fillRect(cx - w / 2 + 6, rowY, w - 12, rowH);
                }
                g.setColor(0);
                GameMain.drawAlignedText(g, actions[i], cx, rowY + 1, Graphics.HCENTER | Graphics.TOP);
            }
            GameCanvas.applyPendingReleases();
            GameMain.display.flushFrame();
            GameMain.sleepMillis(60L);
        }
    }

    // the tasks just received (newTaskIds), one page each: title and text; 5 or a soft key turns the page
    public void showNewTasks(Graphics g) {
        for (int i = 0; newTaskIds != null && i < newTaskIds.length; i++) {
            showPage(g, "获得任务：" + GameMain.effects.getTaskTitle(newTaskIds[i]), GameMain.effects.getTaskText(newTaskIds[i]));
        }
    }

    // a task NPC's offers (script command 51/1: availableIds); the chosen task is accepted and announced
    public void acceptTask(Graphics g) {
        if (availableIds == null) {
            MenuScreen.showMessage(g, "暂无任务", 10);
            return;
        }
        int choice = chooseTask(g, availableIds, "领取任务");
        if (choice >= 0) {
            addSelectedId(availableIds[choice]);
            showNewTasks(g);
            newTaskIds = null;
        }
    }

    // the portable shop (script command 51/2): 4/6 switch between the gold page (shopItems at their
    // /chenghao price) and the SMS page (the 16 offers, GameMain.showSmsReward); 2/8 move, 5 buys, the
    // right soft key leaves
    public void runShop(Graphics g) {
        int w = GameCanvas.screenWidth;
        int h = GameCanvas.screenHeight;
        GameSprite hero = GameMain.scene.playerSprite;
        int page = 0;
        int cursor = 0;
        boolean open = true;
        while (open) {
            GameCanvas.updateKeys();
            String[] labels = new String[page == 0 ? shopItems.length : GameHelper.itemDescriptions.length];
            for (int i = 0; i < labels.length; i++) {
                labels[i] = page == 0 ? GameMain.effects.getTitle(shopItems[i]) + " " + GameMain.effects.getPrice(shopItems[i]) + "金"
                        : GameHelper.purchaseMessages[i];
            }
            drawHighlightFrame(g, 0, 0, w, h, true, 0);
            g.setColor(0xffffe0);
            GameMain.drawAlignedText(g, page == 0 ? "随身商店" : "短信商城", w / 2, 6, Graphics.HCENTER | Graphics.TOP);
            GameMain.drawAlignedText(g, statNames[2] + " " + hero.getMoney(), w / 2, 24, Graphics.HCENTER | Graphics.TOP);
            MenuScreen.drawOptionGrid(g, null, labels, originX, 44, 176, 240, -1, cursor, 1, 0, true);
            g.setClip(0, 0, w, h);
            MenuScreen.drawButtonPair(g, 0, 0, w, h, true, true);
            if (GameCanvas.wasKeyPressed(64 | 4)) {
                page = 1 - page;
                cursor = 0;
            } else if (GameCanvas.wasKeyPressed(1)) {
                cursor = GameHelper.wrapIndex(cursor - 1, 0, labels.length - 1);
            } else if (GameCanvas.wasKeyPressed(16)) {
                cursor = GameHelper.wrapIndex(cursor + 1, 0, labels.length - 1);
            } else if (GameCanvas.isLeftSoftPressed()) {
                open = false;
            } else if (GameCanvas.isMenuPressed() && page == 1) {
                GameMain.showSmsReward(g, cursor);
            } else if (GameCanvas.isMenuPressed()) {
                int id = shopItems[cursor];
                if (hero.getMoney() < GameMain.effects.getPrice(id)) {
                    MenuScreen.showMessage(g, "金钱不足", 10);
                } else if (!canAddItem(id, 1)) {
                    MenuScreen.showMessage(g, "背包已满", 10);
                } else {
                    hero.addMoney(-GameMain.effects.getPrice(id));
                    grantItem(id, 1, 0);
                    MenuScreen.showMessage(g, "购买成功", 10);
                }
            }
            GameCanvas.applyPendingReleases();
            GameMain.display.flushFrame();
            GameMain.sleepMillis(80L);
        }
        GameCanvas.resetKeys();
    }

    // a list of tasks (their titles) with the focused one's text below: 2/8 move, 5 picks (its index),
    // the right soft key declines (-1)
    private int chooseTask(Graphics g, int[] ids, String title) {
        int w = GameCanvas.screenWidth;
        int h = GameCanvas.screenHeight;
        String[] labels = new String[ids.length];
        for (int i = 0; i < ids.length; i++) {
            labels[i] = GameMain.effects.getTaskTitle(ids[i]);
        }
        int cursor = 0;
        int chosen = -2;
        while (chosen == -2) {
            GameCanvas.updateKeys();
            drawHighlightFrame(g, 0, 0, w, h, true, 0);
            g.setColor(0xffffe0);
            GameMain.drawAlignedText(g, title, w / 2, 6, Graphics.HCENTER | Graphics.TOP);
            MenuScreen.drawOptionGrid(g, null, labels, originX, 26, 176, 100, -1, cursor, 1, 0, true);
            drawHighlightFrame(g, originX, 140, 176, 140, true);
            MenuScreen.textColor = 0;
            MenuScreen.drawScrolledText(g, GameMain.effects.getTaskText(ids[cursor]), 0, originX + 4, 144, 168, 132);
            g.setClip(0, 0, w, h);
            MenuScreen.drawButtonPair(g, 0, 0, w, h, true, true);
            if (GameCanvas.wasKeyPressed(1)) {
                cursor = GameHelper.wrapIndex(cursor - 1, 0, ids.length - 1);
            } else if (GameCanvas.wasKeyPressed(16)) {
                cursor = GameHelper.wrapIndex(cursor + 1, 0, ids.length - 1);
            } else if (GameCanvas.isMenuPressed()) {
                chosen = cursor;
            } else if (GameCanvas.isLeftSoftPressed()) {
                chosen = -1;
            }
            GameCanvas.applyPendingReleases();
            GameMain.display.flushFrame();
            GameMain.sleepMillis(80L);
        }
        GameCanvas.resetKeys();
        return chosen;
    }

    // one page of text under a title, until 5 or a soft key
    private void showPage(Graphics g, String title, String text) {
        int w = GameCanvas.screenWidth;
        int h = GameCanvas.screenHeight;
        boolean open = true;
        while (open) {
            GameCanvas.updateKeys();
            drawHighlightFrame(g, 0, 0, w, h, true, 0);
            drawHighlightFrame(g, originX, 60, 176, 180, true);
            g.setColor(0);
            GameMain.drawAlignedText(g, title, w / 2, 66, Graphics.HCENTER | Graphics.TOP);
            MenuScreen.textColor = 0;
            MenuScreen.drawScrolledText(g, text, 0, originX + 4, 86, 168, 150);
            g.setClip(0, 0, w, h);
            MenuScreen.drawButtonPair(g, 0, 0, w, h, true, true);
            open = !GameCanvas.isMenuPressed() && !GameCanvas.isLeftSoftPressed();
            GameCanvas.applyPendingReleases();
            GameMain.display.flushFrame();
            GameMain.sleepMillis(80L);
        }
        GameCanvas.resetKeys();
    }

    // save point (script command 61) and the system menu's save: record 1 with its progress, then "saved";
    // the record keeps the hero's place as the scene's entry point (targetX/targetY, -1 again afterwards)
    public void showSaveSuccess(Graphics g) {
        GameMain.targetX = GameMain.scene.playerSprite.posX;
        GameMain.targetY = GameMain.scene.playerSprite.posY;
        GameMain.saveRecords(1);
        GameMain.targetX = -1;
        GameMain.targetY = -1;
        MenuScreen.showMessage(g, "保存成功", 10);
    }

    // system menu (left soft key in a scene): 2/8 move, 5 or the left soft key choose, the right soft key back to the game
    public void runSelectMenu(Graphics g) {
        int w = GameCanvas.screenWidth;
        int h = GameCanvas.screenHeight;
        int focus = 0;
        boolean open = true;
        while (open) {
            GameCanvas.updateKeys();
            String[] labels = { MenuScreen.menuLabels[3], MenuScreen.menuLabels[4],
                    MenuScreen.menuLabels[5] + (GameHelper.musicEnabled ? "：开" : "：关"),
                    "自动吃药" + (GameMain.autoPotionEnabled ? "：开" : "：关"),
                    "返回主菜单", MenuScreen.menuLabels[6] };
            MenuScreen.drawOptionGrid(g, null, labels, originX, (h - 100) / 2, 176, 100, 0, focus, 1, 2, true);
            g.setClip(0, 0, w, h);
            MenuScreen.drawButtonPair(g, 0, 0, w, h, true, true);
            if (GameCanvas.wasKeyPressed(1)) {
                focus = GameHelper.wrapIndex(focus - 1, 0, labels.length - 1);
            } else if (GameCanvas.wasKeyPressed(16)) {
                focus = GameHelper.wrapIndex(focus + 1, 0, labels.length - 1);
            } else if (GameCanvas.isLeftSoftPressed()) {
                open = false;
            } else if (GameCanvas.isMenuPressed()) {
                open = focus == 2 || focus == 3;
                switch (focus) {
                    case 0:
                        showSaveSuccess(g);
                        break;
                    // as the title's Continue; the hero leaving this level takes the loaded stats,
                    // which Level.unload copies back to GameMain
                    case 1:
                        GameMain.resetNewGame();
                        GameMain.hasSaveFile();
                        GameMain.scene.playerSprite.initSprite();
                        GameMain.reloadScene();
                        GameMain.isSceneChanging = false;
                        GameMain.isLoading = true;
                        break;
                    case 2:
                        GameHelper.musicEnabled = !GameHelper.musicEnabled;
                        if (GameHelper.musicEnabled) {
                            GameHelper.playMusic(GameHelper.musicId, GameHelper.musicLooping);
                        } else {
                            GameHelper.stopMusic();
                        }
                        break;
                    // GameMain.autoPotionEnabled is the auto-potion switch (HeroActor.updateBehavior)
                    case 3:
                        GameMain.autoPotionEnabled = !GameMain.autoPotionEnabled;
                        break;
                    case 4:
                        GameMain.returnToTitle = true;
                        GameMain.isLoading = true;
                        GameMain.scene.running = false;
                        break;
                    default:
                        GameMain.stopGame();
                }
            }
            GameCanvas.applyPendingReleases();
            GameMain.display.flushFrame();
            GameMain.sleepMillis(80L);
        }
        GameCanvas.resetKeys();
    }

    // character menu (right soft key in a scene): attributes, bag, equipment, forging, skills, titles (statNames 22-27);
    // 2/4/6/8 move, 5 or the left soft key act, the right soft key goes back (from the menu to the game)
    public void runCharacterMenu(Graphics g) {
        int w = GameCanvas.screenWidth;
        int h = GameCanvas.screenHeight;
        GameSprite hero = GameMain.scene.playerSprite;
        int page = -1;
        int focus = 0;
        int cursor = 0;
        int action = -1;
        int slot = 0;
        boolean pick = false;
        Hero chosen = null;
        boolean open = true;
        while (open) {
            GameCanvas.updateKeys();
            int step = GameCanvas.wasKeyPressed(1 | 64) ? -1 : GameCanvas.wasKeyPressed(16 | 4) ? 1 : 0;
            boolean act = GameCanvas.isMenuPressed();
            boolean back = GameCanvas.isLeftSoftPressed();
            drawHighlightFrame(g, 0, 0, w, h, true, 0);
            g.setColor(0xffffe0);
            GameMain.drawTextAligned(g, (page < 0 ? focus : page) == 6 ? "成就" : statNames[page < 0 ? 22 + focus : 22 + page], w / 2, 6, Graphics.HCENTER | Graphics.TOP);
            // what the screen lists: items (bag, slots, equipment candidates, forgeable items, materials, titles)
            // or /jineng and /chengjiu rows (skills, achievements)
            Hero[] list = null;
            int[] rows = null;
            int count = 0;
            String[] labels = null;
            if (page < 0) {
                labels = new String[7];
                System.arraycopy(statNames, 22, labels, 0, 6);
                labels[6] = "成就";
                cursor = focus;
            } else if (page == 1) {
                list = items;
            } else if (page == 2) {
                // slot 0 takes a weapon of the kind the hero fights with, slot 1 an armour
                int kind = chosen != null ? chosen.getKind() : ResourceTables.COLUMN_FOUR;
                list = pick ? itemsOfKind(null, kind, kind, false) : slots;
            } else if (page == 3) {
                list = pick ? itemsOfKind(null, ResourceTables.COLUMN_SEVEN, ResourceTables.COLUMN_SEVEN, false)
                        : itemsOfKind(slots, ResourceTables.COLUMN_ONE, ResourceTables.COLUMN_FOUR, false);
            } else if (page == 4) {
                // each equipped item's skill (its family) and, once promoted, its special attribute
                rows = new int[slots.length * 2];
                for (int i = 0; i < slots.length; i++) {
                    if (slots[i] != null && slots[i].getTypeIndex() != 0) {
                        rows[count++] = slots[i].getTypeIndex();
                    }
                    if (slots[i] != null && slots[i].getSpecialSkillId() != 0) {
                        rows[count++] = slots[i].getSpecialSkillId();
                    }
                }
            } else if (page == 5) {
                // the title worn, then those in the bag
                list = itemsOfKind(new Hero[] { equippedTitle }, ResourceTables.COLUMN_SEVEN, ResourceTables.COLUMN_SEVEN, true);
            } else if (page == 6) {
                // the achievements unlocked (/chengjiu rows)
                rows = new int[achieved.length];
                for (int i = 0; i < achieved.length; i++) {
                    if (achieved[i]) {
                        rows[count++] = i;
                    }
                }
            }
            if (list != null) {
                count = list.length;
            }
            if (page > 1 && count > 0) {
                labels = new String[count];
                for (int i = 0; i < count; i++) {
                    if (page == 4) {
                        labels[i] = GameMain.effects.getSkillName(rows[i]);
                    } else if (page == 6) {
                        labels[i] = GameMain.effects.getAchievementTitle(rows[i]);
                    } else {
                        labels[i] = list[i] == null ? statNames[40] : GameMain.effects.getTitle(list[i].getUnitId());
                    }
                }
                if (page == 5) {
                    labels[0] = statNames[38] + labels[0];
                }
            }
            if (page == 1 && action < 0 && GameCanvas.wasKeyPressed(1 | 16)) {
                step *= 6;
            }
            cursor = Math.max(0, Math.min(cursor + (action < 0 ? step : 0), page < 0 ? 6 : page == 1 ? 35 : count - 1));
            Hero item = list != null && cursor < count ? list[cursor] : null;

            if (page == 0) {
                int[] statIndices = { 0, 1, 2, 7, 8, 3, 5, 4, 6, 12 };
                int[] statValues = { hero.getLevel(), hero.getDisplayedExperience(), hero.getMoney(), hero.getLife(), hero.getRage(),
                        hero.getTotalAttack(), hero.getTotalDefense(), hero.getTotalCritRate(), hero.getTotalLuck(), energyBeans };
                int[] statLimits = { 0, hero.getLevelUpExperience(), 0, hero.getMaxLife(), hero.getMaxRage(), 0, 0, 0, 0, maxEnergyBeans };
                for (int i = 0; i < statIndices.length; i++) {
                    drawPanelFrame(g, originX, 28 + i * 17, 176, 14);
                    g.setColor(0xffffff);
                    GameMain.drawTextAligned(g, statNames[statIndices[i]], originX + 4, 28 + i * 17, Graphics.LEFT | Graphics.TOP);
                    drawNumber(g, originX + 50, 30 + i * 17, statValues[i], 0);
                    if (statLimits[i] != 0) {
                        g.setClip(0, 0, w, h);
                        GameMain.drawTextAligned(g, "/", originX + 108, 28 + i * 17, Graphics.LEFT | Graphics.TOP);
                        drawNumber(g, originX + 116, 30 + i * 17, statLimits[i], 0);
                    }
                }
                equippedTitle.drawTitle(g, w / 2 + 15, 28 + 10 * 17 + 4);
            } else if (page == 1) {
                for (int i = 0; i < 36; i++) {
                    int x = 48 + i % 6 * 24;
                    int y = 26 + i / 6 * 24;
                    drawPanelFrame(g, x, y, 24, 24);
                    if (i < count) {
                        g.setClip(x + 4, y + 4, imageSizes[22][2], imageSizes[22][3]);
                        g.drawImage(images[22], x + 4, y + 4 - imageSizes[22][3] * list[i].getUnitId(), Graphics.LEFT | Graphics.TOP);
                        if (list[i].getCount() > 1) {
                            drawNumber(g, x + 2, y + 14, list[i].getCount(), 0);
                        }
                    }
                }
                g.setClip(0, 0, w, h);
                g.setColor(0xffff00);
                g.drawRect(48 + cursor % 6 * 24, 26 + cursor / 6 * 24, 23, 23);
                if (item != null) {
                    item.drawCard(g, originX - 5, 200);
                }
                if (action >= 0) {
                    MenuScreen.drawOptionGrid(g, null, new String[] { statNames[28], statNames[29] }, originX + 48, 110, 80, 44, 0, action, 1, 2, true);
                }
            } else if (labels != null) {
                MenuScreen.drawOptionGrid(g, null, labels, originX, 26, 176, 100, -1, cursor, 1, 0, true);
                if (page == 4) {
                    // the skill's rank and its description
                    drawNumber(g, originX + 150, 142, GameMain.effects.getSkillRank(rows[cursor]), 0);
                    drawPanelFrame(g, originX, 160, 176, 80);
                    MenuScreen.textColor = lightTextColor;
                    MenuScreen.drawScrolledText(g, GameMain.effects.getSkillDescription(rows[cursor]), 0, originX + 4, 164, 168, 72);
                } else if (page == 6) {
                    // the achievement's text and its reward: gold, and the item's icon
                    drawPanelFrame(g, originX, 160, 176, 80);
                    MenuScreen.textColor = lightTextColor;
                    MenuScreen.drawScrolledText(g, GameMain.effects.getAchievementText(rows[cursor]), 0, originX + 4, 164, 168, 40);
                    drawNumber(g, originX + 4, 210, GameMain.effects.getRewardGold(rows[cursor]), 0);
                    if (GameMain.effects.getRewardItem(rows[cursor]) != 0) {
                        g.setClip(originX + 80, 206, imageSizes[22][2], imageSizes[22][3]);
                        g.drawImage(images[22], originX + 80, 206 - imageSizes[22][3] * GameMain.effects.getRewardItem(rows[cursor]), Graphics.LEFT | Graphics.TOP);
                    }
                } else if (page == 5) {
                    // the title's stats against the chosen one's
                    item.drawTitle(g, w / 2 + 15, 134);
                    item.drawSkills(g, originX - 5, 150);
                } else if (pick && page == 2 && chosen != null && item != null) {
                    // the candidate against the equipped item
                    item.drawStats(g, chosen, originX - 5, 160);
                } else if (pick && page == 3 && item != null) {
                    // the item to forge, with what the material adds
                    chosen.drawTitle(g, w / 2, 140);
                    chosen.drawCompare(g, originX - 5, 160, item, null, null, false);
                } else if (item != null) {
                    item.drawCard(g, originX - 5, 160);
                }
            }
            g.setClip(0, 0, w, h);
            MenuScreen.drawButtonPair(g, 0, 0, w, h, true, true);

            if (page < 0) {
                focus = cursor;
                if (act) {
                    page = focus;
                    cursor = 0;
                } else if (back) {
                    open = false;
                }
            } else if (action >= 0) {
                // the bag's use/discard choice
                action = step != 0 ? 1 - action : action;
                if (act && action == 0 && item.getKind() == ResourceTables.COLUMN_SIX) {
                    hero.addLife(item.getLifeStat());
                    hero.addRage(item.getRageStat());
                    removeItem(item, 1);
                } else if (act && action == 0) {
                    MenuScreen.showMessage(g, "无法使用", 10);
                } else if (act) {
                    removeItem(item, item.getCount());
                }
                if (act || back) {
                    action = -1;
                }
            } else if (back) {
                page = pick ? page : -1;
                cursor = pick ? slot : 0;
                pick = false;
            } else if (act && page == 1 && item != null) {
                action = 0;
            } else if (act && (page == 2 || page == 3) && !pick) {
                // the bag must hold an item of the slot's kind, or a material
                int kind = page == 3 ? ResourceTables.COLUMN_SEVEN : item != null ? item.getKind() : ResourceTables.COLUMN_FOUR;
                if (itemsOfKind(null, kind, kind, false).length == 0) {
                    MenuScreen.showMessage(g, page == 3 ? "没有锻造材料" : "请先准备对应装备", 10);
                } else {
                    chosen = item;
                    slot = cursor;
                    cursor = 0;
                    pick = true;
                }
            } else if (act && page == 2 && item != null) {
                // the equipped item goes back to the bag in the candidate's place
                if (chosen != null) {
                    swapIntoBag(item, chosen);
                } else {
                    removeItem(item, 1);
                    // the slot holds the one unit taken out of the bag
                    item.addCount(1);
                }
                slots[slot] = item;
                pick = false;
                cursor = slot;
            } else if (act && page == 3 && item != null) {
                // one material: the item rises one level (promoted from 4) and gains the material's stats
                chosen.onTurn();
                chosen.addStats(item);
                removeItem(item, 1);
                MenuScreen.showMessage(g, "锻造成功", 10);
                pick = itemsOfKind(null, ResourceTables.COLUMN_SEVEN, ResourceTables.COLUMN_SEVEN, false).length > 0;
                cursor = pick ? cursor : slot;
            } else if (act && page == 5 && cursor > 0 && GameMain.effects.getRequiredLevel(item.getUnitId()) > hero.getLevel()) {
                // the title's level (/chenghao column 17)
                MenuScreen.showMessage(g, "等级不够", 10);
            } else if (act && page == 5 && cursor > 0) {
                swapIntoBag(item, equippedTitle);
                equippedTitle = item;
                cursor = 0;
            }
            GameCanvas.applyPendingReleases();
            GameMain.display.flushFrame();
            GameMain.sleepMillis(80L);
        }
        GameCanvas.resetKeys();
    }

    // the entries of first that are set, then the bag's items whose kind lies in from..to; of kind 7 the
    // titles (a level in column 17, as ResourceTables.findIndexByLevel finds them) or else the materials
    private Hero[] itemsOfKind(Hero[] first, int from, int to, boolean titles) {
        int foundCount = 0;
        Hero[] found = new Hero[(first == null ? 0 : first.length) + (items == null ? 0 : items.length)];
        for (int i = 0; first != null && i < first.length; i++) {
            if (first[i] != null) {
                found[foundCount++] = first[i];
            }
        }
        for (int i = 0; items != null && i < items.length; i++) {
            int kind = items[i].getKind();
            if (kind >= from && kind <= to && (kind != ResourceTables.COLUMN_SEVEN || (GameMain.effects.getRequiredLevel(items[i].getUnitId()) != 0) == titles)) {
                found[foundCount++] = items[i];
            }
        }
        Hero[] list = new Hero[foundCount];
        System.arraycopy(found, 0, list, 0, foundCount);
        return list;
    }

    // the bag's entry taken out (equipped or worn as title) gives its place to the item it replaces
    private void swapIntoBag(Hero taken, Hero returned) {
        for (int i = 0; i < items.length; i++) {
            if (items[i] == taken) {
                items[i] = returned;
            }
        }
    }

    // HUD
    // the combo count (GameSprite.comboCount) under the status panel, from two hits on
    public void drawCounter(Graphics g, int x, int y) {
        if (GameSprite.comboCount > 1) {
            g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
            g.setColor(0xffff00);
            GameMain.drawAlignedText(g, GameSprite.comboCount + "连击", x, y, Graphics.LEFT | Graphics.TOP);
        }
    }

    // the bottom bar: energy beans (energyBeans of maxEnergyBeans) and money
    public void drawBottomBar(Graphics g, int x, int y) {
        GameSprite hero = GameMain.scene.playerSprite;
        g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        g.setColor(0);
        g.fillRect(x, y, GameCanvas.screenWidth - x * 2, 18);
        for (int i = 0; i < maxEnergyBeans; i++) {
            g.setColor(i < energyBeans ? 0x40e040 : 0x404040);
            g.fillArc(x + 4 + i * 14, y + 3, 12, 12, 0, 360);
        }
        g.setColor(0xffffe0);
        GameMain.drawAlignedText(g, "" + hero.getMoney(), GameCanvas.screenWidth - x - 4, y + 3, Graphics.RIGHT | Graphics.TOP);
    }

    // the status panel at the top (image 38): the hero's level, life (red) and rage (yellow) bars, and
    // the life of the monster hit last (Level.lastHitSprite) or of the scene's live boss (Level.focusSprite),
    // whose full bars left follow as small boxes
    public void drawStatusPanel(Graphics g, int x) {
        Level scene = GameMain.scene;
        GameSprite hero = scene.playerSprite;
        GameSprite foe = scene.focusSprite instanceof BossEnemy && scene.focusSprite.active ? scene.focusSprite : scene.lastHitSprite;
        int w = imageSizes[38][2];
        g.setClip(x, 0, w, imageSizes[38][3]);
        g.drawImage(images[38], x, 0, Graphics.LEFT | Graphics.TOP);
        g.setColor(0xffffe0);
        GameMain.drawAlignedText(g, "" + hero.level, x + 4, 2, Graphics.LEFT | Graphics.TOP);
        drawBar(g, x + 30, 4, w - 40, hero.currentLife, hero.getMaxLife(), 0xe02020);
        drawBar(g, x + 30, 16, w - 40, hero.currentRage, hero.getMaxRage(), 0xe0c020);
        if (foe != null && foe.baseMaxLife > 0) {
            drawBar(g, x + 30, imageSizes[38][3] + 2, (w - 40) / 2, foe.currentLife, foe.baseMaxLife, 0xe02020);
        }
        for (int i = 0; foe instanceof BossEnemy && i < ((BossEnemy) foe).hpBars; i++) {
            drawBar(g, x + 34 + (w - 40) / 2 + i * 10, imageSizes[38][3] + 2, 8, 1, 1, 0xe02020);
        }
        // the next frame's background fill (Level.drawLayers) takes the clip as it is left
        g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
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
