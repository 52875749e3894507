import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

import org.pelbelix.MIDletBridge;

public class Level {
    public static int focusedIndex;
    public static int messageEndTimer;
    public static boolean frameDirty = false;
    public static int shakeTimer = 0;
    public static int shakeDuration = 10;
    public static boolean showInfoPanel = false;
    public static boolean drawingOverlay = false;
    public static int panelInset = 0;
    public static boolean suppressMessages = false;
    public static boolean suppressEffects = false;
    public static boolean suppressSprites = false;
    public static int hintX = 83;
    public static int hintMargin = 35;
    public static int hintY = GameCanvas.screenHeight - hintMargin;

    // Floating number effects: each row is {flag, x, y, phase, value}
    public static int[][] effectList = new int[40][5];
    public static int slotFlag = 0;
    public static int slotX = 1;
    public static int slotY = 2;
    public static int slotPhase = 3;
    public static int slotDuration = 4;
    public static int spriteSpacing = 10;
    public static int panelOffset = 19;
    public static int effectEndPhase = 6;
    public static int effectSlotCount = 5;
    public static int effectShake = 0;
    public static int[] effectYOffsets = {-1, -15, -5, -3, -2, 0, 0};

    public static int[][] sparkList = new int[20][5];
    public static int sparkX = 1;
    public static int sparkY = 2;
    public static int sparkPhase = 3;
    public static int sparkDuration = 4;
    public static int sparkEndPhase = 10;
    public static int[] sparkYOffsets = {-1, -2, -3, -5, -7, 0, 0};

    public static int[][] hitList = new int[25][5];
    public static int hitX = 1;
    public static int hitY = 2;
    public static int hitPhase = 3;
    public static int hitDuration = 4;
    public static int hitEndPhase = 10;
    public static int[] hitYOffsets = {-1, -2, -3, -5, -7, 0, 0};

    public static int[] messageTimers = new int[3];
    public static String[] messages = new String[3];
    public static int messageStart = 0;
    public static int messageLifetime = 20;

    public int scriptPos;
    public int effectCount;
    public String levelName;
    public int sparkCount;
    public int hitCount;
    public int messageIndex;
    public int spriteCount;
    public int visibleCount;
    public int drawCount;
    int specialCount;
    public int scrollRows;
    public int scrollOffset;
    public int cameraX;
    public int cameraY;
    public int screenWidth;
    public int screenHeight;
    public int targetX;
    public int targetY;
    public long[] packedFlags;
    public byte[] layerIndices;
    GameSprite heroSprite;
    public String[] strings;
    public short[][][] frameData;
    public SpriteFrame[] images;
    public short[][] currentFrames;
    public byte[][] actionList;
    public short[] scriptData;
    public int levelId;
    public TileMap tileMap;
    public GameSprite[] sprites;
    GameSprite leadSprite;
    public String messageText;
    public short[][] scriptTimings;
    public GameSprite[] visibleSprites;
    GameSprite followSprite;
    public short[][] scriptCodes;
    public GameSprite[] drawOrder;
    GameSprite focusSprite;
    GameSprite[] specialSprites;
    GameSprite pendingSprite;
    GameSprite bonusSprite;
    public boolean cameraToggle;
    public GameSprite followTarget;
    public GameSprite previousTarget;
    public GameSprite playerSprite;
    public int mapWidth = Integer.MAX_VALUE;
    public int mapHeight = Integer.MAX_VALUE;
    public boolean showOverlay = false;
    public int frameCounter = 0;
    public boolean running = true;
    int tick = 0;
    private int letterboxHeight = 0;
    public int messageFrames = 5;
    public boolean messageVisible = false;
    private boolean overlayActive = false;
    private int overlayFlags = 0;
    public int cameraSpeed = 8;
    public int cameraMinX = 0;
    public int cameraMaxX = Integer.MAX_VALUE;
    public int cameraMinY = 0;
    public int cameraMaxY = Integer.MAX_VALUE;
    public boolean cameraSnapPending = true;
    public boolean cameraFollowing = false;
    public int scriptStep = -1;
    public boolean scriptDone = true;
    public boolean canSkipScript = true;
    public short[][] scriptStack = new short[8][];
    public int[] scriptStackPos = new int[8];
    public byte scriptDepth = 0;
    public int stateSlot1 = -1;
    public int stateSlot2 = -1;
    public int stateSlot3 = -1;
    public int stateSlot4 = -1;
    public int stateSlot5 = -1;
    public int stateSlot6 = -1;
    public int stateSlot7 = -1;
    public int stateSlot8 = -1;
    public int stateSlot9 = -1;

    public Level() {
        if (GameMain.dialog == null) {
            GameMain.dialog = new TaskScreen(this);
        } else {
            GameMain.dialog.onEnter(this);
        }
    }

    /**
     * Builds a level from archive "/s" plus level / 10. The archive starts with an entry count,
     * then one int size per entry, and level % 10 picks the entry; for example, level 23 reads
     * "/s2" and takes the size of entry 2. When level % 10 is 0 nothing matches and the skip is 0.
     * Any exception is reported, and the partly built level is still returned.
     */
    public static Level loadLevel(int level, int screenWidth, int screenHeight) {
        GameMain.refreshDisplay(33);
        Level gameLevel = new Level();
        try {
            // The resource is looked up against the class of a String literal, so the lookup does
            // not depend on this class's package.
            DataInputStream archive = new DataInputStream(MIDletBridge.getResourceAsStream("/s".getClass(), "/s" + (level / 10)));
            int count = archive.readUnsignedShort();
            int offset = 0;
            for (int i = 0; i < count; i++) {
                int size = archive.readInt();
                // Only the size of the chosen entry is kept; the skip below uses that one value,
                // not a running total of the entries before it.
                if (i == (level % 10) - 1) {
                    offset = size;
                }
            }
            archive.skipBytes(offset);
            GameMain.refreshDisplay(36);
            // Must run before load(), because readSprite fills specialSprites while reading sprite
            // type 50.
            gameLevel.prepareSpriteArrays(level);
            gameLevel.load(archive);
            // The screen size is set after load() but before loadSprites(), which hands it to the
            // tile map and uses it for the camera limits.
            gameLevel.screenWidth = screenWidth;
            gameLevel.screenHeight = screenHeight;
            archive.close();
            gameLevel.loadSprites();
        } catch (Exception e) {
            GameMain.showError("", e);
            e.printStackTrace();
        }
        return gameLevel;
    }

    /**
     * Builds a sprite for a type created at runtime; the type also indexes images and
     * GameMain.mapData. Unlike readSprite, it sets none of the focus, lead, follow or bonus
     * references.
     */
    private GameSprite createSprite(int type) {
        GameSprite sprite;
        switch (type) {
            case 1 -> sprite = new HeroActor(this);
            case 2 -> sprite = new Enemy(this, Enemy.KIND_EFFECT);
            case 3 -> sprite = new GameSprite(this);
            case 4 -> sprite = new Projectile(this, Projectile.MODE_FLY);
            case 5 -> sprite = new Enemy(this, Enemy.KIND_MONSTER_SHOT);
            case 6 -> sprite = new Enemy(this, Enemy.KIND_TRAIL_PLAYER);
            case 7 -> sprite = new Enemy(this, Enemy.KIND_BOSS_SPIKE);
            case 8 -> sprite = new Enemy(this, Enemy.KIND_BOSS_WAVE);
            case 9 -> sprite = new Enemy(this, Enemy.KIND_METEOR);
            case 10 -> sprite = new Enemy(this, Enemy.KIND_BOSS_AXE);
            case 11 -> sprite = new PlayerActor(this, 7);
            case 12 -> sprite = new PlayerActor(this, 8);
            case 13 -> sprite = new PlayerActor(this, 9);
            case 14 -> sprite = new Projectile(this, Projectile.MODE_HOLD);
            case 15 -> sprite = new PlayerActor(this, PlayerActor.TYPE_MAIN);
            case 16 -> sprite = new PlayerActor(this, PlayerActor.TYPE_MAIN);
            case 17 -> sprite = new PlayerActor(this, PlayerActor.TYPE_MAIN);
            case 18 -> sprite = new PlayerActor(this, PlayerActor.TYPE_WALL);
            case 19 -> sprite = new PlayerActor(this, PlayerActor.TYPE_WALL);
            case 20 -> sprite = new PlayerActor(this, PlayerActor.TYPE_WALL);
            case 21 -> sprite = new PlayerActor(this, PlayerActor.TYPE_ATTACK);
            case 22 -> sprite = new PlayerActor(this, PlayerActor.TYPE_ATTACK);
            case 23 -> sprite = new PlayerActor(this, PlayerActor.TYPE_ATTACK);
            case 24 -> sprite = new PlayerActor(this, PlayerActor.TYPE_CHASE);
            case 25 -> sprite = new PlayerActor(this, PlayerActor.TYPE_CHASE);
            case 26 -> sprite = new PlayerActor(this, PlayerActor.TYPE_CHASE);
            case 27 -> sprite = new PlayerActor(this, PlayerActor.TYPE_MAIN);
            case 28 -> sprite = new PlayerActor(this, PlayerActor.TYPE_MAIN);
            case 29 -> sprite = new PlayerActor(this, PlayerActor.TYPE_MAIN);
            case 30, 31, 32, 68 -> sprite = new PlayerActor(this, PlayerActor.TYPE_SLIDE);
            case 33 -> sprite = new BossEnemy(this, BossEnemy.KIND_SWORD);
            case 34 -> sprite = new BossEnemy(this, BossEnemy.KIND_ROCK);
            case 35 -> sprite = new BossEnemy(this, BossEnemy.KIND_CHARGE);
            case 36 -> sprite = new BossEnemy(this, BossEnemy.KIND_SPIKE);
            case 37 -> sprite = new BossEnemy(this, BossEnemy.KIND_BOW);
            case 38 -> sprite = new BossEnemy(this, BossEnemy.KIND_FLAME);
            case 39 -> sprite = new BossEnemy(this, BossEnemy.KIND_WIND);
            case 41 -> sprite = new Projectile(this, Projectile.MODE_COLLECT);
            case 42 -> sprite = new BossEnemy(this, BossEnemy.KIND_MAGE);
            case 43 -> sprite = new BossEnemy(this, BossEnemy.KIND_GUARD);
            case 44 -> sprite = new Enemy(this, Enemy.KIND_HERO_PIERCING_SHOT);
            case 45 -> sprite = new Enemy(this, Enemy.KIND_HERO_DIVE_IMPACT);
            case 46 -> sprite = new Enemy(this, Enemy.KIND_HERO_DIVE);
            case 47 -> sprite = new Enemy(this, Enemy.KIND_HERO_SLASH);
            case 48 -> sprite = new Enemy(this, Enemy.KIND_HERO_RANGED);
            case 49 -> sprite = new Enemy(this, Enemy.KIND_HERO_AURA);
            case 50 -> sprite = new Enemy(this, Enemy.MODE_FLY);
            case 51 -> sprite = new Enemy(this, Enemy.KIND_HERO_SINGLE_SHOT);
            case 52 -> sprite = new Enemy(this, Enemy.KIND_SKY_STRIKE);
            case 53 -> sprite = new Enemy(this, Enemy.KIND_BOSS_BEAM);
            case 54 -> sprite = new Projectile(this, Projectile.MODE_HOLD);
            case 55 -> sprite = new Projectile(this, Projectile.MODE_HOLD);
            case 56 -> sprite = new Projectile(this, Projectile.MODE_HOLD);
            case 57 -> sprite = new Projectile(this, Projectile.MODE_WAIT);
            case 59 -> sprite = new Projectile(this, Projectile.MODE_WAIT);
            case 61 -> sprite = new Projectile(this, Projectile.MODE_HOLD);
            case 62 -> sprite = new Projectile(this, Projectile.MODE_PICKUP);
            case 63 -> sprite = new Projectile(this, Projectile.MODE_HOLD);
            case 64, 67 -> sprite = new PlayerActor(this, 10);
            case 65 -> sprite = new Projectile(this, Projectile.MODE_WAIT);
            case 69 -> sprite = new Projectile(this, Projectile.MODE_MENU);
            case 70 -> sprite = new Projectile(this, Projectile.MODE_DONE);
            default -> sprite = new GameSprite(this);
        }

        sprite.animation = this.images[type];
        sprite.hitbox = new short[4];
        sprite.collisionBox = new short[4];
        sprite.spriteType = (short) type;
        sprite.frameRects = GameMain.mapData[type];
        sprite.initSprite();
        return sprite;
    }

    /**
     * Fills a horizontal strip of height i, centred vertically, with bands 1 to 5 rows tall in
     * random shades of red. The last band is cut short so the strip never spills past its lower
     * edge.
     */
    private void drawScreenFlash(int i, Graphics oGraphics) {
        int j = (this.screenHeight - i) / 2;
        int band;
        for (int k = i; k > 0; k -= band) {
            oGraphics.setColor(GameHelper.randomInRange(100, 255), 0, 0);
            band = GameHelper.randomInRange(1, 5);
            if (j + band > (this.screenHeight - i) / 2 + i) {
                band = (this.screenHeight - i) / 2 + i - j;
            }
            oGraphics.fillRect(0, j, this.screenWidth, band);
            j += band;
        }
    }

    /**
     * Reads one sprite record: a short whose value minus 28, halved, is passed to load(), then an
     * unsigned type byte. Several types also record the new sprite in a role field (player, lead,
     * follow, focus, bonus, special).
     */
    private void readSprite(DataInputStream oIn, int curSpriteId) {
        try {
            // For example, a stored short of 48 gives (48 - 28) / 2 = 10.
            int i = (oIn.readShort() - 28) / 2;
            short k = (short) oIn.readUnsignedByte();
            switch (k) {
                case 1:
                    this.sprites[curSpriteId] = new HeroActor(this);
                    this.playerSprite = this.sprites[curSpriteId];
                    this.setFocus(this.playerSprite);
                    break;
                case 2:
                    this.sprites[curSpriteId] = new Enemy(this, Enemy.KIND_EFFECT);
                    break;
                case 3:
                    this.sprites[curSpriteId] = new GameSprite(this);
                    this.heroSprite = this.sprites[curSpriteId];
                    break;
                case 4:
                    this.sprites[curSpriteId] = new Projectile(this, Projectile.MODE_FLY);
                    break;
                case 5:
                    this.sprites[curSpriteId] = new Enemy(this, Enemy.KIND_MONSTER_SHOT);
                    break;
                case 6:
                    // The first type-6 sprite becomes the lead and the second the follower, each
                    // with drawDepth 9. A later type-6 record creates no sprite in this slot.
                    if (this.leadSprite == null) {
                        this.sprites[curSpriteId] = new Enemy(this, Enemy.KIND_TRAIL_PLAYER);
                        this.leadSprite = this.sprites[curSpriteId];
                        this.leadSprite.drawDepth = 9;
                    } else if (this.followSprite == null) {
                        this.sprites[curSpriteId] = new Enemy(this, Enemy.KIND_TRAIL_FOCUS);
                        this.followSprite = this.sprites[curSpriteId];
                        this.followSprite.drawDepth = 9;
                    }
                    break;
                case 7:
                    this.sprites[curSpriteId] = new Enemy(this, Enemy.KIND_BOSS_SPIKE);
                    break;
                case 8:
                    this.sprites[curSpriteId] = new Enemy(this, Enemy.KIND_BOSS_WAVE);
                    break;
                case 9:
                    this.sprites[curSpriteId] = new Enemy(this, Enemy.KIND_METEOR);
                    break;
                case 10:
                    this.sprites[curSpriteId] = new Enemy(this, Enemy.KIND_BOSS_AXE);
                    break;
                case 11:
                    this.sprites[curSpriteId] = new PlayerActor(this, 7);
                    break;
                case 12:
                    this.sprites[curSpriteId] = new PlayerActor(this, 8);
                    break;
                case 13:
                    this.sprites[curSpriteId] = new PlayerActor(this, 9);
                    break;
                case 14:
                case 54:
                case 55:
                case 56:
                case 61:
                case 63:
                    this.sprites[curSpriteId] = new Projectile(this, Projectile.MODE_HOLD);
                    break;
                case 15:
                case 16:
                case 17:
                    this.sprites[curSpriteId] = new PlayerActor(this, PlayerActor.TYPE_MAIN);
                    break;
                case 18:
                case 19:
                case 20:
                    this.sprites[curSpriteId] = new PlayerActor(this, PlayerActor.TYPE_WALL);
                    break;
                case 21:
                case 22:
                case 23:
                    this.sprites[curSpriteId] = new PlayerActor(this, PlayerActor.TYPE_ATTACK);
                    break;
                case 24:
                case 25:
                case 26:
                    this.sprites[curSpriteId] = new PlayerActor(this, PlayerActor.TYPE_CHASE);
                    break;
                case 27:
                case 28:
                case 29:
                    this.sprites[curSpriteId] = new PlayerActor(this, PlayerActor.TYPE_MAIN);
                    break;
                case 30:
                case 31:
                case 32:
                case 68:
                    this.sprites[curSpriteId] = new PlayerActor(this, PlayerActor.TYPE_SLIDE);
                    break;
                case 33:
                    this.sprites[curSpriteId] = new BossEnemy(this, BossEnemy.KIND_SWORD);
                    this.focusSprite = this.sprites[curSpriteId];
                    break;
                case 34:
                    this.sprites[curSpriteId] = new BossEnemy(this, BossEnemy.KIND_ROCK);
                    this.focusSprite = this.sprites[curSpriteId];
                    break;
                case 35:
                    this.sprites[curSpriteId] = new BossEnemy(this, BossEnemy.KIND_CHARGE);
                    this.focusSprite = this.sprites[curSpriteId];
                    break;
                case 36:
                    this.sprites[curSpriteId] = new BossEnemy(this, BossEnemy.KIND_SPIKE);
                    this.focusSprite = this.sprites[curSpriteId];
                    break;
                case 37:
                    this.sprites[curSpriteId] = new BossEnemy(this, BossEnemy.KIND_BOW);
                    this.focusSprite = this.sprites[curSpriteId];
                    break;
                case 38:
                    this.sprites[curSpriteId] = new BossEnemy(this, BossEnemy.KIND_FLAME);
                    // In scenes 8, 273 and 288 this kind is created without taking the focus.
                    if (!((GameMain.currentScene == 8) || (GameMain.currentScene == 273) || (GameMain.currentScene == 288))) {
                        this.focusSprite = this.sprites[curSpriteId];
                    }
                    break;
                case 39:
                    this.sprites[curSpriteId] = new BossEnemy(this, BossEnemy.KIND_WIND);
                    this.focusSprite = this.sprites[curSpriteId];
                    break;
                case 41:
                    // Types 41 and 62 do their own setup and return early. The anim event runs
                    // with extraPoints[0], and the sprite starts inactive when the flag byte at
                    // extraPoints[1] is already 1.
                    this.sprites[curSpriteId] = new Projectile(this, Projectile.MODE_COLLECT);
                    this.sprites[curSpriteId].spriteType = k;
                    this.sprites[curSpriteId].load(oIn, i);
                    this.sprites[curSpriteId].spriteIndex = (short) curSpriteId;
                    this.sprites[curSpriteId].setItemGrade(this.sprites[curSpriteId].extraPoints[0]);
                    if (GameMain.flagBytes[this.sprites[curSpriteId].extraPoints[1]] == 1) {
                        this.sprites[curSpriteId].active = false;
                    }
                    this.bonusSprite = this.sprites[curSpriteId];
                    return;
                case 42:
                    this.sprites[curSpriteId] = new BossEnemy(this, BossEnemy.KIND_MAGE);
                    this.focusSprite = this.sprites[curSpriteId];
                    break;
                case 43:
                    this.sprites[curSpriteId] = new BossEnemy(this, BossEnemy.KIND_GUARD);
                    this.focusSprite = this.sprites[curSpriteId];
                    break;
                case 44:
                    this.sprites[curSpriteId] = new Enemy(this, Enemy.KIND_HERO_PIERCING_SHOT);
                    break;
                case 45:
                    this.sprites[curSpriteId] = new Enemy(this, Enemy.KIND_HERO_DIVE_IMPACT);
                    break;
                case 46:
                    this.sprites[curSpriteId] = new Enemy(this, Enemy.KIND_HERO_DIVE);
                    break;
                case 47:
                    this.sprites[curSpriteId] = new Enemy(this, Enemy.KIND_HERO_SLASH);
                    break;
                case 48:
                    this.sprites[curSpriteId] = new Enemy(this, Enemy.KIND_HERO_RANGED);
                    break;
                case 49:
                    this.sprites[curSpriteId] = new Enemy(this, Enemy.KIND_HERO_AURA);
                    break;
                case 50:
                    this.sprites[curSpriteId] = new Enemy(this, Enemy.MODE_FLY);
                    // specialSprites exists only for levels 51 and 278 (see prepareSpriteArrays),
                    // so type 50 records rely on that array.
                    this.specialSprites[this.specialCount] = this.sprites[curSpriteId];
                    this.specialCount++;
                    break;
                case 51:
                    this.sprites[curSpriteId] = new Enemy(this, Enemy.KIND_HERO_SINGLE_SHOT);
                    break;
                case 52:
                    this.sprites[curSpriteId] = new Enemy(this, Enemy.KIND_SKY_STRIKE);
                    break;
                case 53:
                    this.sprites[curSpriteId] = new Enemy(this, Enemy.KIND_BOSS_BEAM);
                    break;
                case 57:
                case 59:
                case 65:
                    this.sprites[curSpriteId] = new Projectile(this, Projectile.MODE_WAIT);
                    break;
                case 62:
                    this.sprites[curSpriteId] = new Projectile(this, Projectile.MODE_PICKUP);
                    this.sprites[curSpriteId].spriteType = k;
                    this.sprites[curSpriteId].load(oIn, i);
                    this.sprites[curSpriteId].spriteIndex = (short) curSpriteId;
                    this.sprites[curSpriteId].setItemGrade(this.sprites[curSpriteId].extraPoints[0]);
                    if (GameMain.flagBytes[this.sprites[curSpriteId].extraPoints[1]] == 1) {
                        this.sprites[curSpriteId].active = false;
                    }
                    return;
                case 64:
                case 67:
                    this.sprites[curSpriteId] = new PlayerActor(this, 10);
                    break;
                case 69:
                    this.sprites[curSpriteId] = new Projectile(this, Projectile.MODE_MENU);
                    break;
                case 70:
                    this.sprites[curSpriteId] = new Projectile(this, Projectile.MODE_DONE);
                    break;
                default:
                    this.sprites[curSpriteId] = new GameSprite(this);
                    break;
            }
            this.sprites[curSpriteId].spriteType = k;
            this.sprites[curSpriteId].load(oIn, i);
            this.sprites[curSpriteId].spriteIndex = (short) curSpriteId;
        } catch (IOException e) {
            GameMain.showFatalError(e.toString());
        } catch (Exception e) {
            GameMain.showFatalError(e.toString());
        }
    }

    // Draws the value of an effect entry as up to four digit frames
    private void drawEffect(Graphics gr, int[][] i, int j) {
        if (i[j][slotDuration] / 1000 == 0) {
            if ((i[j][slotDuration] - i[j][slotDuration] / 1000 * 1000) / 100 == 0) {
                if ((i[j][slotDuration] - i[j][slotDuration] / 1000 * 1000 - (i[j][slotDuration] - i[j][slotDuration] / 1000 * 1000) / 100 * 100) / 10 == 0) {
                    if ((i[j][slotDuration] - i[j][slotDuration] / 1000 * 1000 - (i[j][slotDuration] - i[j][slotDuration] / 1000 * 1000) / 100 * 100 - (i[j][slotDuration] - i[j][slotDuration] / 1000 * 1000 - (i[j][slotDuration] - i[j][slotDuration] / 1000 * 1000) / 100 * 100) / 10 * 10) == 0) {
                        if (i[j][slotFlag] == 1) {
                            this.heroSprite.animation.drawClipRect(gr, i[j][slotX], i[j][slotY] - panelOffset, 11);
                        } else
                            this.heroSprite.animation.drawClipRect(gr, i[j][slotX], i[j][slotY] - panelOffset, 1);
                    } else if (i[j][slotFlag] == 1) {
                        this.heroSprite.animation.drawClipRect(gr, i[j][slotX], i[j][slotY] - panelOffset, i[j][slotDuration] - i[j][slotDuration] / 1000 * 1000 - (i[j][slotDuration] - i[j][slotDuration] / 1000 * 1000) / 100 * 100 - (i[j][slotDuration] - i[j][slotDuration] / 1000 * 1000 - (i[j][slotDuration] - i[j][slotDuration] / 1000 * 1000) / 100 * 100) / 10 * 10 + 10);
                    } else
                        this.heroSprite.animation.drawClipRect(gr, i[j][slotX], i[j][slotY] - panelOffset, i[j][slotDuration] - i[j][slotDuration] / 1000 * 1000 - (i[j][slotDuration] - i[j][slotDuration] / 1000 * 1000) / 100 * 100 - (i[j][slotDuration] - i[j][slotDuration] / 1000 * 1000 - (i[j][slotDuration] - i[j][slotDuration] / 1000 * 1000) / 100 * 100) / 10 * 10);
                } else if (i[j][slotFlag] == 1) {
                    this.heroSprite.animation.drawClipRect(gr, i[j][slotX], i[j][slotY] - panelOffset, (i[j][slotDuration] - i[j][slotDuration] / 1000 * 1000 - (i[j][slotDuration] - i[j][slotDuration] / 1000 * 1000) / 100 * 100) / 10 + 10);
                    this.heroSprite.animation.drawClipRect(gr, i[j][slotX] + spriteSpacing, i[j][slotY] - panelOffset, i[j][slotDuration] - i[j][slotDuration] / 1000 * 1000 - (i[j][slotDuration] - i[j][slotDuration] / 1000 * 1000) / 100 * 100 - (i[j][slotDuration] - i[j][slotDuration] / 1000 * 1000 - (i[j][slotDuration] - i[j][slotDuration] / 1000 * 1000) / 100 * 100) / 10 * 10 + 10);
                } else {
                    this.heroSprite.animation.drawClipRect(gr, i[j][slotX], i[j][slotY] - panelOffset, (i[j][slotDuration] - i[j][slotDuration] / 1000 * 1000 - (i[j][slotDuration] - i[j][slotDuration] / 1000 * 1000) / 100 * 100) / 10);
                    this.heroSprite.animation.drawClipRect(gr, i[j][slotX] + spriteSpacing, i[j][slotY] - panelOffset, i[j][slotDuration] - i[j][slotDuration] / 1000 * 1000 - (i[j][slotDuration] - i[j][slotDuration] / 1000 * 1000) / 100 * 100 - (i[j][slotDuration] - i[j][slotDuration] / 1000 * 1000 - (i[j][slotDuration] - i[j][slotDuration] / 1000 * 1000) / 100 * 100) / 10 * 10);
                }
            } else if (i[j][slotFlag] == 1) {
                this.heroSprite.animation.drawClipRect(gr, i[j][slotX], i[j][slotY] - panelOffset, (i[j][slotDuration] - i[j][slotDuration] / 1000 * 1000) / 100 + 10);
                this.heroSprite.animation.drawClipRect(gr, i[j][slotX] + spriteSpacing, i[j][slotY] - panelOffset, (i[j][slotDuration] - i[j][slotDuration] / 1000 * 1000 - (i[j][slotDuration] - i[j][slotDuration] / 1000 * 1000) / 100 * 100) / 10 + 10);
                this.heroSprite.animation.drawClipRect(gr, i[j][slotX] + spriteSpacing * 2, i[j][slotY] - panelOffset, i[j][slotDuration] - i[j][slotDuration] / 1000 * 1000 - (i[j][slotDuration] - i[j][slotDuration] / 1000 * 1000) / 100 * 100 - (i[j][slotDuration] - i[j][slotDuration] / 1000 * 1000 - (i[j][slotDuration] - i[j][slotDuration] / 1000 * 1000) / 100 * 100) / 10 * 10 + 10);
            } else {
                this.heroSprite.animation.drawClipRect(gr, i[j][slotX], i[j][slotY] - panelOffset, (i[j][slotDuration] - i[j][slotDuration] / 1000 * 1000) / 100);
                this.heroSprite.animation.drawClipRect(gr, i[j][slotX] + spriteSpacing, i[j][slotY] - panelOffset, (i[j][slotDuration] - i[j][slotDuration] / 1000 * 1000 - (i[j][slotDuration] - i[j][slotDuration] / 1000 * 1000) / 100 * 100) / 10);
                this.heroSprite.animation.drawClipRect(gr, i[j][slotX] + spriteSpacing * 2, i[j][slotY] - panelOffset, i[j][slotDuration] - i[j][slotDuration] / 1000 * 1000 - (i[j][slotDuration] - i[j][slotDuration] / 1000 * 1000) / 100 * 100 - (i[j][slotDuration] - i[j][slotDuration] / 1000 * 1000 - (i[j][slotDuration] - i[j][slotDuration] / 1000 * 1000) / 100 * 100) / 10 * 10);
            }
        } else if (i[j][slotFlag] == 1) {
            this.heroSprite.animation.drawClipRect(gr, i[j][slotX], i[j][slotY] - panelOffset, i[j][slotDuration] / 1000 + 10);
            this.heroSprite.animation.drawClipRect(gr, i[j][slotX] + spriteSpacing, i[j][slotY] - panelOffset, (i[j][slotDuration] - i[j][slotDuration] / 1000 * 1000) / 100 + 10);
            this.heroSprite.animation.drawClipRect(gr, i[j][slotX] + spriteSpacing * 2, i[j][slotY] - panelOffset, (i[j][slotDuration] - i[j][slotDuration] / 1000 * 1000 - (i[j][slotDuration] - i[j][slotDuration] / 1000 * 1000) / 100 * 100) / 10 + 10);
            this.heroSprite.animation.drawClipRect(gr, i[j][slotX] + spriteSpacing * 3, i[j][slotY] - panelOffset, i[j][slotDuration] - i[j][slotDuration] / 1000 * 1000 - (i[j][slotDuration] - i[j][slotDuration] / 1000 * 1000) / 100 * 100 - (i[j][slotDuration] - i[j][slotDuration] / 1000 * 1000 - (i[j][slotDuration] - i[j][slotDuration] / 1000 * 1000) / 100 * 100) / 10 * 10 + 10);
        } else {
            this.heroSprite.animation.drawClipRect(gr, i[j][slotX], i[j][slotY] - panelOffset, i[j][slotDuration] / 1000);
            this.heroSprite.animation.drawClipRect(gr, i[j][slotX] + spriteSpacing, i[j][slotY] - panelOffset, (i[j][slotDuration] - i[j][slotDuration] / 1000 * 1000) / 100);
            this.heroSprite.animation.drawClipRect(gr, i[j][slotX] + spriteSpacing * 2, i[j][slotY] - panelOffset, (i[j][slotDuration] - i[j][slotDuration] / 1000 * 1000 - (i[j][slotDuration] - i[j][slotDuration] / 1000 * 1000) / 100 * 100) / 10);
            this.heroSprite.animation.drawClipRect(gr, i[j][slotX] + spriteSpacing * 3, i[j][slotY] - panelOffset, i[j][slotDuration] - i[j][slotDuration] / 1000 * 1000 - (i[j][slotDuration] - i[j][slotDuration] / 1000 * 1000) / 100 * 100 - (i[j][slotDuration] - i[j][slotDuration] / 1000 * 1000 - (i[j][slotDuration] - i[j][slotDuration] / 1000 * 1000) / 100 * 100) / 10 * 10);
        }
    }

    /**
     * Selection sort over the first itemtag entries, ordered by compareSpriteDepth. It is not
     * stable, so sprites that compare equal may swap places from frame to frame.
     */
    private final void sortSprites(GameSprite[] B, int itemtag) {
        for (int i = 0; i < itemtag - 1; i++) {
            int j = i;
            for (int tcot = i + 1; tcot < itemtag; tcot++) {
                if (compareSpriteDepth(B[tcot], B[j])) j = tcot;
            }
            if (i != j) {
                GameSprite exchange = B[i];
                B[i] = B[j];
                B[j] = exchange;
            }
        }
    }

    /**
     * Decides whether a script item id is offered. It is refused when the player's level is below
     * the id's required value. Ids 44 to 47 check their own flag, and ids 48 to 50 check the flag
     * 5 places higher (53 to 55); in both cases defaultOffset or 0 means unavailable. Other ids
     * are refused when already selected, or when they are of TASK_STATE_TWO type and their flag is
     * still defaultOffset.
     */
    private boolean canUseItem(int spriteType) {
        boolean flag;
        if (playerSprite.getLevel() < GameMain.effects.getSpecialValue(spriteType))
            flag = false;
        else if (spriteType >= 44 && spriteType <= 47)
            flag = !(GameMain.flags[spriteType] == TaskScreen.defaultOffset || GameMain.flags[spriteType] == 0);
        else if (spriteType >= 48 && spriteType <= 50)
            flag = !(GameMain.flags[spriteType + 5] == TaskScreen.defaultOffset || GameMain.flags[spriteType + 5] == 0);
        else if (GameMain.dialog.selectedIds != null) {
            for (int i1 = 0; i1 < GameMain.dialog.selectedIds.length; i1++)
                if (GameMain.dialog.selectedIds[i1] == spriteType)
                    return false;

            if (GameMain.effects.getTargetType(spriteType) == ResourceTables.TASK_STATE_TWO && GameMain.flags[spriteType] == TaskScreen.defaultOffset) {
                return false;
            }
            flag = true;
        } else {
            flag = true;
        }
        return flag;
    }

    private boolean isNotInDrawOrder(GameSprite g) {
        boolean flag;
        for (int i = 0; i < drawOrder.length; i++)
            if (drawOrder[i] != null && drawOrder[i] == g) {
                flag = false;
                return flag;
            }

        flag = true;
        return flag;
    }

    // Lower stun timer first, then lower Y
    private boolean compareSpriteDepth(GameSprite o1, GameSprite o2) {
        // True when o1 should sort before o2: a lower drawDepth first, and on equal drawDepth the
        // lower posY first. If either side is null, the result is false.
        return o1 != null && o2 != null && (o1.drawDepth >= o2.drawDepth ? o1.drawDepth > o2.drawDepth ? false : o1.drawDepth != o2.drawDepth || o1.posY < o2.posY : true);
    }

    /**
     * Keeps the ids that are both selected (as TASK_STATE_ONE) and in the dialog's items, in their
     * original order. The result is also stored in dialog.availableIds, which is null when nothing
     * is kept. -1 marks a dropped slot, so an id of -1 itself can never be kept.
     */
    private int[] selectIds(String newIds[]) {
        int[] newArray = new int[newIds.length];
        for (int j1 = 0; j1 < newArray.length; j1++) {
            newArray[j1] = -1;
        }
        int k1 = 0;
        for (int i1 = 0; i1 < newIds.length; i1++) {
            if (isSpriteSelected(Integer.parseInt(newIds[i1]))) {
                if (GameMain.dialog.containsItem(Integer.parseInt(newIds[i1]))) {
                    k1++;
                    newArray[i1] = Integer.parseInt(newIds[i1]);
                }
            }
        }
        if (k1 == 0) {
            GameMain.dialog.availableIds = null;
            return GameMain.dialog.availableIds;
        }
        int[] ids2 = new int[k1];
        int j2 = 0;
        for (int k2 = 0; k2 < newArray.length; k2++) {
            if (newArray[k2] != -1) {
                ids2[j2] = newArray[k2];
                j2++;
            }
        }
        GameMain.dialog.availableIds = ids2;
        return ids2;
    }

    private boolean isSpriteSelected(int i) {
        if (GameMain.dialog.selectedIds != null) {
            for (int j = 0; j < GameMain.dialog.selectedIds.length; j++) {
                if (GameMain.dialog.selectedIds[j] != i)
                    continue;
                return GameMain.effects.getTargetType(GameMain.dialog.selectedIds[j]) == ResourceTables.TASK_STATE_ONE;
            }

        }
        return false;
    }

    /**
     * Same compaction as selectIds, but each id is filtered by canUseItem.
     */
    private int[] selectItems(String newIds[]) {
        int[] newArray = new int[newIds.length];
        for (int j1 = 0; j1 < newArray.length; j1++) {
            newArray[j1] = -1;
        }
        int k1 = 0;
        for (int i1 = 0; i1 < newIds.length; i1++) {
            if (canUseItem(Integer.parseInt(newIds[i1]))) {
                k1++;
                newArray[i1] = Integer.parseInt(newIds[i1]);
            }
        }
        if (k1 == 0) {
            GameMain.dialog.availableIds = null;
            return GameMain.dialog.availableIds;
        }
        int[] ids2 = new int[k1];
        int j2 = 0;
        for (int k2 = 0; k2 < newArray.length; k2++) {
            if (newArray[k2] != -1) {
                ids2[j2] = newArray[k2];
                j2++;
            }
        }
        GameMain.dialog.availableIds = ids2;
        return ids2;
    }

    /**
     * Only levels 51 and 278 get room for type-50 special sprites, and only three of them.
     */
    private void prepareSpriteArrays(int i) {
        if (i == 51) {
            this.specialSprites = new GameSprite[3];
            return;
        }
        if (i == 278) {
            this.specialSprites = new GameSprite[3];
            return;
        }
    }

    /**
     * Scrolls the description of the weapon matching saveSlot 0, 6 or 12 one pixel per frame
     * inside a box two text rows high. After (scrollRows + 1) row heights the offset wraps back to
     * minus the box height, so the text re-enters from below.
     */
    private void drawHelpText(Graphics oGraphics) {
        int i = GameMain.glyphRows + 2;
        int j = i * 2 + 10;
        this.scrollOffset++;
        if (this.scrollOffset > (this.scrollRows + 1) * i)
            this.scrollOffset = -(i * 2 + 10);
        TaskScreen.drawHighlightFrame(oGraphics, 0, 40, screenWidth - 96, i * 2 + 10, true, 39);
        oGraphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        if (GameMain.saveSlot == 12) {
            MenuScreen.textColor = 0xffffe0;
            MenuScreen.drawTextVertical(GameMain.graphics, GameMain.weaponDescriptions[2], this.scrollOffset, 4, 40, GameCanvas.screenWidth - 96, i * 2 + 10);
        } else if (GameMain.saveSlot == 6) {
            MenuScreen.textColor = 0xffffe0;
            MenuScreen.drawTextVertical(GameMain.graphics, GameMain.weaponDescriptions[1], this.scrollOffset, 4, 40, GameCanvas.screenWidth - 96, i * 2 + 10);
        } else if (GameMain.saveSlot == 0) {
            MenuScreen.textColor = 0xffffe0;
            MenuScreen.drawTextVertical(GameMain.graphics, GameMain.weaponDescriptions[0], this.scrollOffset, 4, 40, GameCanvas.screenWidth - 96, i * 2 + 10);
        }
        MenuScreen.textColor = 0xffffe0;
        MenuScreen.drawTextVertical(GameMain.graphics,
                "\u8bf4\u660e\uff1a\u6309#ff00004#ffffe0\u952e\u6216#ff00006#ffffe0\u952e\u9009\u62e9\u6b66\u5668,#ff00005#ffffe0\u952e\u786e\u5b9a",
                0, 4, (GameCanvas.screenHeight - 35), GameCanvas.screenWidth - 10, j);
    }

    /**
     * Draws three stacked bars beside the focus sprite, toward the side it faces. Five nested
     * fills, each inset one more pixel, give the bevel. panelInset shrinks every bar evenly from
     * top and bottom.
     */
    private void drawFocusPanel(Graphics oGraphics) {
        if (showInfoPanel) {
            int width;
            int x;
            int middleOffset;
            int extraWidth;
            int top;
            if (focusSprite.facingLeft) {
                top = focusSprite.posY - 86 - this.cameraY + GameCanvas.pendingFlags;
                width = focusSprite.posX - 25 - 4 - this.cameraX;
                x = 0;
                middleOffset = 0;
                extraWidth = 22;
            } else {
                x = focusSprite.posX - this.cameraX + 6;
                top = focusSprite.posY - 86 - this.cameraY + GameCanvas.pendingFlags;
                width = this.screenWidth - x;
                middleOffset = 22;
                extraWidth = 0;
            }
            oGraphics.setClip(x, top, width + extraWidth, 75);
            oGraphics.setColor(11534478);
            oGraphics.fillRect(x, panelInset + top, width + extraWidth, 20 - panelInset * 2);
            oGraphics.fillRect(x + middleOffset, top + 28 + panelInset, width, 20 - panelInset * 2);
            oGraphics.fillRect(x, top + 55 + panelInset, width + extraWidth, 20 - panelInset * 2);
            oGraphics.setColor(13908166);
            oGraphics.fillRect(x, top + 1 + panelInset, width + extraWidth, 20 - 2 - panelInset * 2);
            oGraphics.fillRect(x + middleOffset, top + 1 + 28 + panelInset, width, 20 - 2 - panelInset * 2);
            oGraphics.fillRect(x, top + 1 + 55 + panelInset, width + extraWidth, 20 - 2 - panelInset * 2);
            oGraphics.setColor(15823096);
            oGraphics.fillRect(x, top + 2 + panelInset, width + extraWidth, 20 - 4 - panelInset * 2);
            oGraphics.fillRect(x + middleOffset, top + 2 + 28 + panelInset, width, 20 - 4 - panelInset * 2);
            oGraphics.fillRect(x, top + 2 + 55 + panelInset, width + extraWidth, 20 - 4 - panelInset * 2);
            oGraphics.setColor(16304375);
            oGraphics.fillRect(x, top + 3 + panelInset, width + extraWidth, 20 - 6 - panelInset * 2);
            oGraphics.fillRect(x + middleOffset, top + 3 + 28 + panelInset, width, 20 - 6 - panelInset * 2);
            oGraphics.fillRect(x, top + 3 + 55 + panelInset, width + extraWidth, 20 - 6 - panelInset * 2);
            oGraphics.setColor(15790320);
            oGraphics.fillRect(x, top + 4 + panelInset, width + extraWidth, 20 - 8 - panelInset * 2);
            oGraphics.fillRect(middleOffset + x, 28 + (top + 4) + panelInset, width, 20 - 8 - panelInset * 2);
            oGraphics.fillRect(x, top + 4 + 55 + panelInset, width + extraWidth, 20 - 8 - panelInset * 2);
        }
    }

    /**
     * Each entry is drawn once per frame while its phase moves from 0 up, shifting by
     * effectYOffsets[phase] unless flag is 1. An entry that reaches effectEndPhase (6) is removed,
     * so it shows for six frames. Removal shifts every later row up by one and puts a fresh zeroed
     * row at the end.
     */
    private void updateEffects(Graphics oGraphics) {
        for (int j = 0; j < this.effectCount; j++) {
            switch (effectList[j][slotPhase]) {
                case 0 -> {
                    if (effectList[j][slotFlag] != 1)
                        effectList[j][slotY] += effectYOffsets[0];
                    drawEffect(oGraphics, effectList, j);
                    effectList[j][slotPhase]++;
                }
                case 1 -> {
                    if (effectList[j][slotFlag] != 1)
                        effectList[j][slotY] += effectYOffsets[1];
                    drawEffect(oGraphics, effectList, j);
                    effectList[j][slotPhase]++;
                }
                case 2 -> {
                    if (effectList[j][slotFlag] != 1)
                        effectList[j][slotY] += effectYOffsets[2];
                    drawEffect(oGraphics, effectList, j);
                    effectList[j][slotPhase]++;
                }
                case 3 -> {
                    if (effectList[j][slotFlag] != 1)
                        effectList[j][slotY] += effectYOffsets[3];
                    drawEffect(oGraphics, effectList, j);
                    effectList[j][slotPhase]++;
                }
                case 4 -> {
                    if (effectList[j][slotFlag] != 1)
                        effectList[j][slotY] += effectYOffsets[4];
                    drawEffect(oGraphics, effectList, j);
                    effectList[j][slotPhase]++;
                }
                case 5 -> {
                    if (effectList[j][slotFlag] != 1)
                        effectList[j][slotY] += effectYOffsets[5];
                    drawEffect(oGraphics, effectList, j);
                    effectList[j][slotPhase]++;
                }
                case 6 -> {
                    if (effectList[j][slotFlag] != 1)
                        effectList[j][slotY] += effectYOffsets[6];
                    drawEffect(oGraphics, effectList, j);
                    effectList[j][slotPhase]++;
                }
                default -> {
                }
            }
        }

        for (int k = 0; k < this.effectCount; k++) {
            if (effectList[k][slotPhase] >= effectEndPhase) {
                for (int l = k; l < effectList.length - 1; l++) {
                    int ai[] = effectList[l + 1];
                    effectList[l + 1] = new int[5];
                    effectList[l] = ai;
                }
                effectCount--;
            }
        }

    }

    /**
     * Same life cycle as effects, but an entry ends at sparkEndPhase (10) and only rises during
     * phases 0 to 3. The removal pass runs once per drawn entry, inside the draw loop.
     */
    private void updateSparks(Graphics oGraphics) {
        for (int i = 0; i < this.sparkCount; i++) {
            switch (sparkList[i][sparkPhase]) {
                case 0:
                    sparkList[i][slotY] += sparkYOffsets[0];
                    break;
                case 1:
                    sparkList[i][slotY] += sparkYOffsets[1];
                    break;
                case 2:
                    sparkList[i][slotY] += sparkYOffsets[2];
                    break;
                case 3:
                    sparkList[i][slotY] += sparkYOffsets[3];
                    break;
                default:
                    break;
            }
            oGraphics.setClip(sparkList[i][sparkX] - this.cameraX, sparkList[i][sparkY] - this.cameraY, TaskScreen.imageSizes[31][2], TaskScreen.imageSizes[31][3]);
            oGraphics.drawImage(TaskScreen.images[31], sparkList[i][sparkX] - this.cameraX, sparkList[i][sparkY] - this.cameraY, Graphics.TOP | Graphics.LEFT);
            TaskScreen.drawNumber2(oGraphics, (sparkList[i][slotX] - this.cameraX + TaskScreen.imageSizes[31][0]) - 2 * TaskScreen.imageSizes[32][2], sparkList[i][slotY] - this.cameraY, sparkList[i][sparkDuration], 32);
            sparkList[i][slotPhase]++;
            for (int j = 0; j < this.sparkCount; j++)
                if (sparkList[j][sparkPhase] == sparkEndPhase) {
                    for (int k = j; k < sparkList.length - 1; k++) {
                        int ai[] = sparkList[k + 1];
                        sparkList[k + 1] = new int[5];
                        sparkList[k] = ai;
                    }
                    sparkCount--;
                }

        }
    }

    /**
     * Hit entries end on sparkEndPhase, not hitEndPhase; both are currently 10.
     */
    private void updateHits(Graphics oGraphics) {
        for (int i = 0; i < this.hitCount; i++) {
            switch (hitList[i][hitPhase]) {
                case 0:
                    hitList[i][hitY] += hitYOffsets[0];
                    break;
                case 1:
                    hitList[i][hitY] += hitYOffsets[1];
                    break;
                case 2:
                    hitList[i][hitY] += hitYOffsets[2];
                    break;
                case 3:
                    hitList[i][hitY] += hitYOffsets[3];
                    break;
                default:
                    break;
            }
            oGraphics.setClip(hitList[i][sparkX] - this.cameraX, hitList[i][hitY] - this.cameraY, TaskScreen.imageSizes[31][2], TaskScreen.imageSizes[31][3]);
            oGraphics.drawImage(TaskScreen.images[31], hitList[i][hitX] - this.cameraX, (hitList[i][hitY] - this.cameraY) - TaskScreen.imageSizes[31][3], Graphics.TOP | Graphics.LEFT);
            TaskScreen.drawNumber2(oGraphics, (hitList[i][hitX] - this.cameraX + TaskScreen.imageSizes[31][0]) - 2 * TaskScreen.imageSizes[32][2], hitList[i][hitY] - this.cameraY, hitList[i][hitDuration], 33);
            hitList[i][hitPhase]++;
            for (int j = 0; j < this.hitCount; j++)
                if (hitList[j][hitPhase] == sparkEndPhase) {
                    for (int k = j; k < hitList.length - 1; k++) {
                        int ai[] = hitList[k + 1];
                        hitList[k + 1] = new int[5];
                        hitList[k] = ai;
                    }
                    hitCount--;
                }

        }
    }

    /**
     * Up to three messages are stacked from the top without gaps, in slot order. Each disappears
     * after messageLifetime (20) frames, counted from when addMessage stored it.
     */
    private void drawMessages(Graphics oGraphics) {
        oGraphics.setColor(0xffff00);
        int yPos = GameMain.glyphRows + 4;
        int itemLength = GameMain.fullWidthCharWidth;
        int k = 0;

        for (int j = 0; j < messages.length; j++) {
            if (messages[j] == null) continue;
            oGraphics.setClip(10, GameCanvas.pendingFlags + 53 + k * yPos, (2 + messages[j].length()) * itemLength, yPos);
            GameMain.drawAlignedText(oGraphics, messages[j], 10, GameCanvas.pendingFlags + 53 + k * yPos, Graphics.LEFT | Graphics.TOP);
            k++;
            messageTimers[j]++;
            if (messageTimers[j] >= messageLifetime) {
                messageTimers[j] = 0;
                messages[j] = null;
            }
        }
    }

    /**
     * Every script operand is one short; this call advances scriptPos, so reading order must match
     * the encoded layout exactly.
     */
    public int nextScriptInt() {
        return this.scriptData[this.scriptPos++];
    }

    /**
     * 0 is the frame counter and 1 to 9 are the state slots. 10 to 23 test key bit (type - 10);
     * for example, 12 tests bit 4, and a press also deactivates the player sprite. Any unknown
     * type is returned as its own value.
     */
    public int readVariable(int variableType) {
        return switch (variableType) {
            case 0 -> this.frameCounter;
            case 1 -> this.stateSlot1;
            case 2 -> this.stateSlot2;
            case 3 -> this.stateSlot3;
            case 4 -> this.stateSlot4;
            case 5 -> this.stateSlot5;
            case 6 -> this.stateSlot6;
            case 7 -> this.stateSlot7;
            case 8 -> this.stateSlot8;
            case 9 -> this.stateSlot9;
            case 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23 -> {
                if (GameCanvas.wasKeyPressed(1 << (variableType - 10))) {
                    this.playerSprite.setPickupRequest(false);
                    yield 1;
                }
                yield 0;
            }
            case 24 -> GameCanvas.screenWidth;
            case 25 -> GameCanvas.screenHeight;
            case 26, 27, 28, 29 -> 0;
            default -> variableType;
        };
    }

    /**
     * Type 1 reads a level variable, type 2 reads a global flag, and anything else is a literal.
     */
    public int resolveValue(int valueType, int value) {
        return switch (valueType) {
            case 1 -> this.readVariable(value);
            case 2 -> GameMain.flags[value];
            default -> value;
        };
    }

    /**
     * Integer math; operator 3 truncates toward zero and throws ArithmeticException when r is 0.
     * Unknown operators add.
     */
    public int calculate(int l, int operator, int r) {
        return switch (operator) {
            case 0 -> l + r;
            case 1 -> l - r;
            case 2 -> l * r;
            case 3 -> l / r;
            default -> l + r;
        };
    }

    /**
     * The height is (text rows + 2) × (wrapped lines + 2) + 14 and is only used to place the menu
     * two thirds of the way down the free space; x and title are not used.
     */
    public int showMenu(int x, String title, String description) {
        int i = (GameMain.glyphRows + 2) * (2 + GameHelper.wrapTextLines(description, '|', GameCanvas.screenWidth / 2)) + 14;
        String sbuffer0[] = GameHelper.splitText(description, '|', GameCanvas.screenWidth / 2);
        return GameMain.dialog.chooseItem(GameMain.graphics, TaskScreen.parseActions(sbuffer0), GameCanvas.screenWidth / 2, (this.screenHeight - i) * 2 / 3);
    }

    /**
     * Reuses an inactive sprite of the same type that is not in the draw order. Otherwise it
     * creates one and appends it, growing the array by 10 when full. The sprite's index is its
     * position in sprites.
     */
    public GameSprite spawnSprite(int i, int j, int k, int l) {
        GameSprite gs = findSprite(i, true);
        if (gs == null) {
            gs = this.createSprite(i);
            if (this.sprites.length == this.spriteCount) {
                GameSprite[] aebs = new GameSprite[this.spriteCount + 10];
                System.arraycopy(this.sprites, 0, aebs, 0, this.sprites.length);
                this.sprites = null;
                this.sprites = aebs;
            }
            gs.spriteIndex = (short) this.spriteCount;
            this.sprites[this.spriteCount] = gs;
            this.spriteCount++;
        }
        placeSprite(gs, j, k, l);

        return gs;
    }

    /**
     * Searches from the newest sprite back, so the most recently added match wins. filterInactive
     * limits the search to inactive sprites.
     */
    public GameSprite findSprite(int type, boolean filterInactive) {
        GameSprite result = null;
        for (int i1 = this.spriteCount - 1; i1 >= 0; i1--) {
            if (this.sprites[i1] != null && this.sprites[i1].spriteType == type && (!filterInactive || !this.sprites[i1].active) && this.isNotInDrawOrder(this.sprites[i1])) {
                result = this.sprites[i1];
                break;
            }
        }
        return result;
    }

    /**
     * Same reuse rule as spawnSprite, but a new sprite is a copy of the template.
     */
    public GameSprite spawnCopy(GameSprite template, int frame, int screenX, int screenY) {
        GameSprite sprite = findSprite(template.spriteType, true);
        if (sprite == null) {
            sprite = template.copy();
            if (this.sprites.length == this.spriteCount) {
                GameSprite[] grown = new GameSprite[this.spriteCount + 10];
                System.arraycopy(this.sprites, 0, grown, 0, this.sprites.length);
                this.sprites = null;
                this.sprites = grown;
            }
            sprite.spriteIndex = (short) this.spriteCount;
            this.sprites[this.spriteCount] = sprite;
            this.spriteCount++;
        }
        this.placeSprite(sprite, frame, screenX, screenY);
        return sprite;
    }

    /**
     * Needs screenWidth and screenHeight already set. The camera maximum is clamped at 0, so a map
     * smaller than the screen keeps the camera at 0. The image table is built from packedFlags,
     * and every loaded sprite then gets its animation by type.
     */
    public void loadSprites() throws IOException {
        if (this.levelId >= 0) {
            this.tileMap = TileMap.load(this.levelId, this.screenWidth, this.screenHeight, this);
            this.mapWidth = this.tileMap.columns * this.tileMap.tileW;
            this.mapHeight = this.tileMap.rows * this.tileMap.tileH;
            this.cameraMaxX = Math.max(0, this.mapWidth - this.screenWidth);
            this.cameraMaxY = Math.max(0, this.mapHeight - this.screenHeight);
            // With no layer indices, every tile layer counts up to the last one.
            int lastLayerIndex = this.layerIndices.length > 0 ? (int) this.layerIndices[0] : this.tileMap.layerCount - 1;
            GameMain.refreshDisplay(75);
            for (int i = 0; i <= lastLayerIndex && (this.tileMap.layers[i].type == 2 || this.tileMap.layers[i].type == 3); i++) {
            }
            this.tileMap.ready = false;
            GameMain.refreshDisplay(80);
        }

        this.images = SpriteFrame.loadFrames(this.packedFlags);
        for (int j = 0; j < this.spriteCount; j++) {
            this.sprites[j].animation = this.images[this.sprites[j].spriteType];
            this.sprites[j].initSprite();
            this.sprites[j].setFrame(this.sprites[j].frameIndex, true);
            if (j == this.spriteCount / 3)
                GameMain.refreshDisplay(92);
            else if (j == this.spriteCount / 2)
                GameMain.refreshDisplay(95);
            else if (j == this.spriteCount * 2 / 3)
                GameMain.refreshDisplay(98);
        }

        GameMain.refreshDisplay(100);
    }

    /**
     * Runs every script bound to trigger id i, each on its own saved and restored script context.
     * The same script may run more than once if its action list holds the id more than once.
     */
    public void runScriptAt(int i) {
        if (this.actionList != null) {
            for (int j = 0; j < this.actionList.length; j++) {
                for (int k = 0; k < this.actionList[j].length; k++) {
                    if (i == this.actionList[j][k]) {
                        pushScript();
                        this.scriptData = this.scriptCodes[j];
                        this.scriptPos = 0;
                        // The block runs only while canSkipScript stays false; command 36 sets it
                        // true, which ends the block's remaining commands.
                        this.canSkipScript = false;
                        this.runScriptBlock();
                        popScript();
                    }
                }

            }

        }
    }

    /**
     * Clamps the camera to its limits and keeps the tile map's scroll in step.
     */
    public void setCamera(int x, int y) {
        this.cameraX = GameHelper.middle(x, this.cameraMinX, this.cameraMaxX);
        this.cameraY = GameHelper.middle(y, this.cameraMinY, this.cameraMaxY);
        if (this.tileMap != null)
            this.tileMap.setScroll(this.cameraX, this.cameraY);
    }

    /**
     * The spark list holds 20 entries and the count is not checked here.
     */
    public void addSpark(int i, int j, int k) {
        int[] ai = new int[sparkDuration + 1];
        ai[sparkX] = i;
        ai[sparkY] = j;
        ai[sparkPhase] = 0;
        ai[sparkDuration] = k;
        sparkList[sparkCount] = ai;
        sparkCount++;
    }

    /**
     * Stores the position in screen space (camera subtracted). When the previous entry is nonzero
     * and within 40 px horizontally, the new one is pushed sideways by a growing random offset
     * (leftward when d is true) and up by up to 40 px, so the numbers do not overlap.
     */
    public void addEffect(int i, int j, int k, int x, boolean d) {
        int[] ai = new int[slotDuration + 1];
        ai[slotFlag] = x;

        // Spread out values that would overlap the previous one
        if (effectCount - 1 >= 0 && effectList[effectCount - 1][slotDuration] != 0 && Math.abs(effectList[effectCount - 1][slotX] - (i - cameraX)) < 40) {
            effectShake += d ? -GameHelper.randomInRange(0, 40) : GameHelper.randomInRange(0, 40);
            ai[slotX] = (i - cameraX) + effectShake;
            ai[slotY] = (j - cameraY) - GameHelper.randomInRange(0, 40);
        } else {
            effectShake = 0;
            ai[slotX] = i - cameraX;
            ai[slotY] = j - cameraY;
        }

        ai[slotPhase] = 0;
        ai[slotDuration] = k;
        effectList[effectCount] = ai;
        effectCount++;
    }

    /**
     * obj -1 gives a full-width box, obj 1 a small hint box at hintX and hintY, and other values a
     * box with a title bar. Only the seven boss types named here get a title.
     */
    public void drawNotice(int obj, String notice) {
        int height = (GameMain.glyphRows + 2) * 2 + 10;
        if (obj != -1) {
            if (obj != 1) {
                if (obj == 36) {
                    TaskScreen.drawTitleBar(GameMain.graphics, 0, 40, TaskScreen.creatureNames[0]);
                } else if (obj == 38) {
                    TaskScreen.drawTitleBar(GameMain.graphics, 0, 40, TaskScreen.creatureNames[1]);
                } else if (obj == 35) {
                    TaskScreen.drawTitleBar(GameMain.graphics, 0, 40, TaskScreen.creatureNames[2]);
                } else if (obj == 39) {
                    TaskScreen.drawTitleBar(GameMain.graphics, 0, 40, TaskScreen.creatureNames[3]);
                } else if (obj == 33) {
                    TaskScreen.drawTitleBar(GameMain.graphics, 0, 40, TaskScreen.creatureNames[4]);
                } else if (obj == 34) {
                    TaskScreen.drawTitleBar(GameMain.graphics, 0, 40, TaskScreen.creatureNames[5]);
                } else if (obj == 37) {
                    TaskScreen.drawTitleBar(GameMain.graphics, 0, 40, TaskScreen.creatureNames[6]);
                }
                MenuScreen.showDialog(GameMain.graphics, notice, 100, 0, 40, this.screenWidth - 96, height, obj);
            } else {
                MenuScreen.showDialog(GameMain.graphics, notice, 100, hintX, hintY, this.screenWidth - hintX, 35, obj);
            }
        } else {
            MenuScreen.showDialog(GameMain.graphics, notice, 100, 0, 40, this.screenWidth, 38, obj);
        }
    }

    /**
     * Each bit of overlayFlags is one overlay request. Setting a bit redraws and waits 50 ms at
     * once; the overlay stays active until every bit is cleared. Only bit 0 draws the blackout.
     */
    public void setOverlayFlag(int i, boolean flag) {
        if (flag) {
            overlayFlags |= 1 << i;
            overlayActive = true;
            render(GameMain.graphics);
            GameMain.display.flushFrame();
            GameMain.sleepMillis(50L);
        } else {
            overlayFlags &= ~(1 << i);
            if (overlayFlags == 0)
                overlayActive = false;
        }
    }

    /**
     * Stream layout in order: name, level id, packed longs, layer indices, strings, sprites, frame
     * groups, script timings, then scripts with their trigger ids. Length prefixes for short
     * arrays are in bytes, hence the >> 1.
     */
    public void load(DataInputStream oIn) throws IOException {
        this.levelName = oIn.readUTF();
        this.levelId = oIn.readShort();
        byte byte0 = oIn.readByte();
        this.packedFlags = new long[byte0];
        for (int i = 0; i < byte0; i++)
            this.packedFlags[i] = oIn.readLong();

        GameMain.refreshDisplay(38);
        byte byte1 = oIn.readByte();
        this.layerIndices = new byte[byte1];
        for (int j = 0; j < byte1; j++)
            this.layerIndices[j] = oIn.readByte();

        GameMain.refreshDisplay(45);
        short stringCount = oIn.readShort();
        this.strings = new String[stringCount];
        for (int j = 0; j < stringCount; j++)
            this.strings[j] = oIn.readUTF();

        GameMain.refreshDisplay(47);
        short spriteTotal = oIn.readShort();
        this.spriteCount = spriteTotal;
        // The three sprite arrays get 10 spare slots so runtime spawns do not have to grow them at
        // once.
        this.sprites = new GameSprite[spriteTotal + 10];
        this.visibleSprites = new GameSprite[spriteTotal + 10];
        this.drawOrder = new GameSprite[spriteTotal + 10];
        for (int k = 0; k < spriteTotal; k++) {
            this.readSprite(oIn, k);

            if (k == spriteTotal / 2)
                GameMain.refreshDisplay(50);
        }

        GameMain.refreshDisplay(55);
        short short2 = oIn.readShort();
        this.frameData = new short[short2][][];
        for (int i1 = 0; i1 < short2; i1++) {
            byte byte3 = oIn.readByte();
            this.frameData[i1] = new short[byte3][];
            for (int k = 0; k < byte3; k++) {
                int l = oIn.readShort() >> 1;
                this.frameData[i1][k] = new short[l];
                for (int m = 0; m < l; m++)
                    this.frameData[i1][k][m] = oIn.readShort();

            }

        }

        GameMain.refreshDisplay(58);
        // There is one timing table per frame group, so the same count short2 sizes both arrays.
        this.scriptTimings = new short[short2][];
        for (int l = 0; l < short2; l++) {
            int k1 = oIn.readShort() >> 1;
            this.scriptTimings[l] = new short[k1];
            for (int l1 = 0; l1 < k1; l1++)
                this.scriptTimings[l][l1] = oIn.readShort();

        }

        GameMain.refreshDisplay(60);
        short short1 = oIn.readShort();
        this.actionList = new byte[short1][];
        this.scriptCodes = new short[short1][];
        for (int i1 = 0; i1 < short1; i1++) {
            byte actionCount = oIn.readByte();
            this.actionList[i1] = new byte[actionCount];
            for (int m = 0; m < actionCount; m++)
                this.actionList[i1][m] = oIn.readByte();

            int i2 = oIn.readShort() >> 1;
            this.scriptCodes[i1] = new short[i2];
            for (int j2 = 0; j2 < i2; j2++)
                this.scriptCodes[i1][j2] = oIn.readShort();

        }

        GameMain.refreshDisplay(65);
    }

    /**
     * Three-slot ring: a fourth message overwrites the oldest slot.
     */
    public void addMessage(String string) {
        Level.messageTimers[this.messageIndex] = 0;
        Level.messages[this.messageIndex] = string;
        this.messageIndex++;
        if (this.messageIndex == 3)
            this.messageIndex = 0;
    }

    /**
     * shakeTimer runs only once it is nonzero and resets to 0 after shakeDuration frames.
     * messageEndTimer counts down each frame and clears pendingSprite once it drops below 0. The
     * draw steps run in back-to-front order.
     */
    public void render(Graphics oGraphics) {
        if (shakeTimer != 0 && shakeTimer++ >= shakeDuration) {
            shakeTimer = 0;
        }
        if (--messageEndTimer < 0) {
            pendingSprite = null;
            messageEndTimer = -1;
        }
        this.updateCamera();
        this.sortDrawOrder();
        this.drawLayers(oGraphics);
        this.drawBlackout(oGraphics);
        this.drawLetterbox(oGraphics);
        this.drawMessageBanner(oGraphics);
        this.drawFocusPanel(oGraphics);
        this.updateEffects(oGraphics);
        this.updateSparks(oGraphics);
        this.updateHits(oGraphics);
        this.drawMessages(oGraphics);
        if (!GameMain.soundEnabled) {
            if (GameMain.dialog != null) {
                GameMain.dialog.drawCounter(GameMain.graphics, GameCanvas.screenWidth - 50, TaskScreen.imageSizes[38][3] + 10);
                GameMain.dialog.drawBagBackground(GameMain.graphics, 10, GameCanvas.screenHeight - 23);
                GameMain.dialog.drawPickupHint(GameMain.graphics, 0);
                GameMain.dialog.drawLevelBanner(oGraphics);
            }
            if (GameMain.currentScene == GameMain.homeScene) {
                this.drawHelpText(oGraphics);
            }
        }
    }

    /**
     * Draws sprites whose drawLayer matches layer i, in drawOrder. When soundEnabled is set,
     * only types 54 and below are drawn, minus a fixed set of exclusions.
     */
    public void drawSpriteLayer(Graphics oGraphics, int i) {
        for (int j = 0; j < this.drawCount; j++) {
            GameSprite gs = this.drawOrder[j];
            if (gs != null && gs.drawLayer == i) {
                if (!GameMain.soundEnabled) {
                    gs.draw(oGraphics, this.cameraX, this.cameraY);
                } else if (gs.spriteType <= 54 && gs.spriteType != 4 && gs.spriteType != 70 && gs.spriteType != 11 && gs.spriteType != 12 && gs.spriteType != 13 && gs.spriteType != 41 && gs.spriteType != 50 && gs.spriteType != 50 && gs.spriteType != 69) {
                    gs.draw(oGraphics, this.cameraX, this.cameraY);
                }
            }
        }
    }

    /**
     * Flashes clipRect frames, alternating black with the chosen colour, 60 ms apart.
     */
    public void fadeScreen(Graphics oGraphics, int clipRect, int oColType) {

        for (int j = 0; j < clipRect; j++) {
            oGraphics.setColor((j & 1) == 0 ? 0 : colorFor(oColType));
            oGraphics.fillRect(0, 0, screenWidth, screenHeight);
            this.drawLetterbox(oGraphics);
            GameMain.display.flushFrame();

            GameMain.sleepMillis(60L);
        }
    }

    /**
     * Only one level of history is kept, and playScript restores it on exit.
     */
    public void setFocus(GameSprite start) {
        this.previousTarget = followTarget;
        followTarget = start;
    }

    /**
     * Besides moving the sprite, this zeroes every stat and motion field, so a reused sprite
     * starts with no leftover health, velocity or timers.
     */
    public void placeSprite(GameSprite spr, int gym, int dataPosX, int dataPosY) {
        if (spr != null) {
            spr.active = true;
            spr.visible = true;
            spr.canMove = true;
            spr.onScreen = true;
            spr.onGround = false;
            spr.setFrame(gym, true);
            spr.prevPosX = spr.posX;
            spr.prevY = spr.posY;
            spr.posX = dataPosX;
            spr.posY = dataPosY;
            spr.level = 0;
            spr.statBase = 0;
            spr.currentLife = 0;
            spr.lifeBeforeHit = 0;
            spr.baseMaxLife = 0;
            spr.currentRage = 0;
            spr.baseMaxRage = 0;
            spr.attackPower = 0;
            spr.level = 0;
            spr.defense = 0;
            spr.critRate = 0;
            spr.luck = 0;
            spr.experience = 0;
            spr.extraStat = 0;
            spr.bulletType = 0;
            spr.bulletStep = 0;
            spr.velocityX = 0;
            spr.velocityY = 0;
            spr.launchVelocityX = 0;
            spr.launchVelocityY = 0;
            spr.attackCooldown = 0;
            spr.stateTimer = 0;
            spr.prevMode = 0;

        }
    }

    /**
     * Plays frame group i at 80 ms per step until the first track runs out. Tracks are advanced by
     * runScriptTable, and key-frame commands read from scriptTimings[i] from position 1 on. The
     * letterbox opens and closes around the cutscene when b is true.
     */
    public void playScript(boolean b, int i) {
        GameCanvas canvas = GameMain.display;
        Graphics graphics = canvas.getBackGraphics();
        this.currentFrames = this.frameData[i];
        this.scriptStep = 0;
        this.scriptDone = false;
        this.updateScriptTargets(this.currentFrames);
        this.pushScript();
        this.scriptData = this.scriptTimings[i];
        this.scriptPos = 1;
        if (b)
            this.openLetterbox(graphics);
        do {
            if (this.scriptDone)
                break;
            long l = System.currentTimeMillis() + 80L;
            this.runScriptTable(this.currentFrames, this.scriptStep++);
            this.render(graphics);
            canvas.flushFrame();
            while (l > System.currentTimeMillis())
                Thread.yield();
        } while (true);
        if (b)
            this.closeLetterbox(graphics);
        this.popScript();
        this.setFocus(this.previousTarget);
        GameCanvas.applyPendingReleases();
    }

    // Key frames are stored in groups of five: time, x, y, flags, command
    public void runScriptStep(short[] d, int dataPosX, boolean i) {
        if ((d[0] & 0x8000) != 0)
            return;
        GameSprite gs = this.sprites[d[0]];
        int l = 1;
        int i1 = -1;
        while (true) {
            // i1 ends at the last key frame already reached and l at the next one, or -1 past the
            // end. If the first key frame is still in the future, i1 stays -1.
            if (l >= d.length) {
                l = -1;
                break;
            }
            if (dataPosX < d[l + 0])
                break;
            i1 = l;
            l += 5;
        }

        short word0 = d[i1 + 3];
        if ((word0 & 0x4000) != 0)
            gs.active = false;
        if ((word0 & 0x8000) != 0)
            gs.visible = false;
        else {
            gs.visible = true;
            gs.onScreen = true;
        }
        if ((word0 & 0x2000) != 0)
            gs.facingLeft = true;
        else
            gs.facingLeft = false;
        if ((word0 & 0x1000) != 0)
            gs.flipVertical = true;
        else
            gs.flipVertical = false;
        int i2 = gs.posX;
        int j2 = gs.posY;
        // Moves by the remaining distance divided by the frames left, so the sprite lands exactly
        // on the key frame. For example, x 0 heading to 30 with 3 frames left moves 10, then 10,
        // then 10.
        if (l > 0) {
            i2 += (d[l + 1] - i2) / (d[l + 0] - dataPosX);
            j2 += (d[l + 2] - j2) / (d[l + 0] - dataPosX);
        }
        gs.setAnimFrame(d[i1 + 3] & 0xff, dataPosX - d[i1 + 0]);
        gs.posX = i2;
        gs.posY = j2;
        // A key frame with a command index of 0 or more runs the next command in scriptData on the
        // exact frame it is reached.
        if (d[i1 + 4] > -1 && dataPosX == d[i1 + 0]) {
            short word1 = this.scriptData[this.scriptPos++];
            this.executeCommand(this.scriptData[this.scriptPos++]);
        }
        // Only the first track ends the cutscene. When the next key frame is at most one step
        // ahead, the tile map is marked dirty.
        if (i)
            if (l < 0) {
                this.scriptDone = true;
                return;
            } else if (d[l + 0] - d[i1 + 0] <= 1) {
                tileMap.dirty = true;
                return;
            }
    }

    /**
     * Clears each track's skip bit and writes the sprite's current position into its first key
     * frame, so the cutscene starts from where the sprite stands. The first track's sprite gets
     * the camera focus.
     */
    public void updateScriptTargets(short[][] s) {
        for (int i = 0; i < s.length; i++) {
            s[i][0] &= ~0x8000;
            GameSprite gs = this.sprites[s[i][0]];
            if (i == 0)
                this.setFocus(gs);
            s[i][2] = (short) gs.posX;
            s[i][3] = (short) gs.posY;

        }

    }

    public void runScriptTable(short[][] s, int completePercent) {
        if (this.tileMap != null)
            this.tileMap.tick();
        for (int i = 0; i < s.length; i++) {
            boolean flag = i == 0;
            this.runScriptStep(s[i], completePercent, flag);
        }

    }

    // 0: comparison, 1: all sub-conditions, otherwise: any sub-condition
    public boolean evalCondition() {
        int operationType = nextScriptInt();
        boolean result;
        if (operationType == 0) {
            int i = evaluateOperand();
            int j = nextScriptInt();
            int k = evaluateOperand();
            result = switch (j) {
                case 0 -> i == k;
                case 1 -> i != k;
                case 2 -> i < k;
                case 3 -> i > k;
                case 4 -> i <= k;
                case 5 -> i >= k;
                default -> false;
            };
        } else if (operationType == 1) {
            int i1 = nextScriptInt();
            result = true;
            for (int j1 = 0; j1 < i1; j1++) {
                if (!evalCondition()) {
                    result = false;
                }
            }
        } else {
            int i2 = nextScriptInt();
            result = false;
            for (int j2 = 0; j2 < i2; j2++) {
                if (evalCondition()) {
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * count[0] receives the number of used slots; the array itself may be longer.
     */
    public GameSprite[] getSprites(int[] count) {
        count[0] = this.spriteCount;
        return this.sprites;
    }

    public int evaluateOperand() {
        int i = nextScriptInt();
        int j = nextScriptInt();
        return resolveValue(i, j);
    }

    public int colorFor(int colType) {
        switch (colType) {
            case 0:
                return 0xffffff;
            case 1:
                return 0xff0000;
            case 2:
                return 0;
        }
        return 0;
    }

    public void releaseResources() {
        if (this.tileMap != null) {
            tileMap.updateBuffer();
        }
        for (int k = 0; k < this.images.length; k++)
            if (this.images[k] != null)
                this.images[k].loadImage();

        MenuScreen.init();
    }

    public void skipScript(int i) {
        this.scriptPos += i;
    }

    /**
     * Plays the sprite's animation centred on a black screen until it finishes, then fades with
     * colour colorIndex.
     */
    public void playSpriteUntilDone(int index, int colorIndex) {
        Graphics graphics = GameMain.display.getBackGraphics();
        int halfWidth = this.screenWidth / 2;
        int halfHeight = this.screenHeight / 2;
        this.sprites[index].setFrame(this.sprites[index].frameIndex, true);
        for (; !this.sprites[index].animFinished; GameMain.sleepMillis(60L)) {
            graphics.setColor(0);
            graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
            this.sprites[index].animation.drawRegions(GameMain.graphics, halfWidth, halfHeight, this.sprites[index].facingLeft, this.sprites[index].flipVertical, this.sprites[index].currentFrame);
            this.sprites[index].advanceAnimation();
            GameMain.display.flushFrame();
        }

        this.fadeScreen(graphics, 7, colorIndex);
    }

    public void addHit(int i, int j, int k) {
        int[] ai = new int[Level.hitDuration + 1];
        ai[hitX] = i;
        ai[hitY] = j;
        ai[hitPhase] = 0;
        ai[hitDuration] = k;
        hitList[hitCount] = ai;
        hitCount++;
    }

    public void drawScene(Graphics oGraphics) {
        this.drawLayers(oGraphics);
        this.updateEffects(oGraphics);
        this.updateSparks(oGraphics);
        this.updateHits(oGraphics);
        this.drawMessages(oGraphics);
        if (GameMain.dialog != null) {
            GameMain.dialog.drawCounter(GameMain.graphics, GameCanvas.screenWidth - 50, TaskScreen.imageSizes[38][3] + 10);
            GameMain.dialog.drawBagBackground(GameMain.graphics, 10, GameCanvas.screenHeight - 23);
            GameMain.dialog.drawPickupHint(GameMain.graphics, 0);
        }
    }

    /**
     * Runs the frame loop until the sprite clears state flag 1024, which commands 16 and 17 set
     * when they start a move.
     */
    public void waitSpriteAction(GameSprite g) {
        do {
            if (!g.hasFlag(1024))
                break;
            g.update();
            this.animateSprites();
            this.render(GameMain.graphics);
            GameMain.display.flushFrame();

            GameMain.sleepMillis(60L);
        } while (true);
    }

    public void moveSprite(GameSprite g, int j, int k, int l) {
        if (g != null) {
            g.active = true;
            g.visible = true;
            g.canMove = true;
            g.onScreen = true;
            g.setFrame(j, true);
            g.prevPosX = g.posX;
            g.prevY = g.posY;
            g.posX = k;
            g.posY = l;
        }
    }

    /**
     * Only type 0 is handled: a black edge with two trailing bars sweeps 13 px per frame. motion
     * true uncovers the screen from the right; false covers it and then turns blackout bit 0 on.
     */
    public void playTransition(boolean motion, int type) {
        Graphics graphics = GameMain.graphics;
        if (type == 0) {
            int k = screenWidth + 13;
            int l;
            if (motion) {
                overlayFlags &= ~1;
                l = k;
            } else {
                l = 0;
            }
            while (l >= -13 && l <= k) {
                this.render(graphics);
                graphics.setColor(0);
                graphics.fillRect(0, 0, l, GameCanvas.screenHeight);
                graphics.fillRect(l + 3, 0, 9, GameCanvas.screenHeight);
                graphics.fillRect(l + 3 + 9 + 7, 0, 4, GameCanvas.screenHeight);
                if (motion)
                    l -= 13;
                else
                    l += 13;
                this.drawLetterbox(graphics);
                GameMain.display.flushFrame();

                GameMain.sleepMillis(60L);
            }
            if (!motion) {
                overlayActive = true;
                overlayFlags |= 1;
            }
        }
    }

    /**
     * Releases level data with loading progress from 0 to 30. The hero sprite (type 1) clears
     * through unload, and every other sprite through releaseData.
     */
    public void unload() {
        GameMain.refreshDisplay(0);
        if (GameMain.dialog != null) {
        }
        if (GameMain.stage != null)
            GameMain.stage.onPause();
        GameMain.refreshDisplay(2);
        if (this.tileMap != null) {
            this.tileMap.unload();
            this.tileMap = null;
        }
        this.packedFlags = null;
        this.layerIndices = null;
        GameMain.refreshDisplay(5);
        if (this.strings != null) {
            for (int i = 0; i < this.strings.length; i++)
                this.strings[i] = null;

            this.strings = null;
        }
        GameMain.refreshDisplay(6);
        if (this.images != null) {
            for (int j = 0; j < this.images.length; j++) {
                if (this.images[j] != null)
                    images[j].unload();
                this.images[j] = null;
                if (j == this.images.length / 2)
                    GameMain.refreshDisplay(8);
            }

            this.images = null;
        }
        GameMain.refreshDisplay(10);
        if (this.sprites != null) {
            for (int k = 0; k < this.sprites.length; k++) {
                if (this.sprites[k] != null && this.sprites[k].spriteType == 1)
                    this.sprites[k].unload();
                else if (this.sprites[k] != null)
                    this.sprites[k].releaseData();
                this.sprites[k] = null;
                if (k == this.sprites.length / 2)
                    GameMain.refreshDisplay(14);
                else if (k == this.sprites.length / 3)
                    GameMain.refreshDisplay(11);
                else if (k == this.sprites.length * 2 / 3)
                    GameMain.refreshDisplay(15);
            }

            this.specialSprites = null;
            this.specialCount = 0;
            this.leadSprite = null;
            this.followSprite = null;
            this.sprites = null;
            this.heroSprite = null;
            GameMain.forceReload = false;
        }
        GameMain.refreshDisplay(17);
        if (this.visibleSprites != null) {
            for (int l = 0; l < this.visibleSprites.length; l++)
                this.visibleSprites[l] = null;

            this.visibleSprites = null;
        }
        GameMain.refreshDisplay(18);
        if (this.drawOrder != null) {
            for (int i1 = 0; i1 < this.drawOrder.length; i1++)
                this.drawOrder[i1] = null;

            this.drawOrder = null;
        }
        GameMain.refreshDisplay(19);
        if (this.frameData != null) {
            for (int j1 = 0; j1 < this.frameData.length; j1++)
                if (this.frameData[j1] != null) {
                    for (int k1 = 0; k1 < this.frameData[j1].length; k1++)
                        this.frameData[j1][k1] = null;

                    this.frameData[j1] = (short[][]) null;
                }

            this.frameData = (short[][][]) null;
        }
        GameMain.refreshDisplay(20);
        if (this.currentFrames != null) {
            for (int l1 = 0; l1 < this.currentFrames.length; l1++)
                this.currentFrames[l1] = null;

            this.currentFrames = (short[][]) null;
        }
        GameMain.refreshDisplay(22);
        if (this.scriptTimings != null) {
            for (int i2 = 0; i2 < this.scriptTimings.length; i2++)
                this.scriptTimings[i2] = null;

        }
        GameMain.refreshDisplay(24);
        if (this.actionList != null) {
            for (int j2 = 0; j2 < this.actionList.length; j2++)
                this.actionList[j2] = null;

            this.actionList = (byte[][]) null;
        }
        GameMain.refreshDisplay(25);
        if (this.scriptCodes != null) {
            for (int k2 = 0; k2 < this.scriptCodes.length; k2++)
                this.scriptCodes[k2] = null;

            this.scriptCodes = (short[][]) null;
        }
        this.scriptData = null;
        GameMain.refreshDisplay(27);
        if (this.scriptStack != null) {
            for (int l2 = 0; l2 < this.scriptStack.length; l2++)
                this.scriptStack[l2] = null;

            this.scriptStack = (short[][]) null;
        }
        this.scriptStackPos = null;
        GameMain.refreshDisplay(30);
        if (GameMain.maxScene != 0)
            GameMain.copyPlayerStats((HeroActor) this.playerSprite);
        GameSprite.hitboxHalved = false;
    }

    /**
     * Each case must consume exactly the shorts it is encoded with. For a destination that is not
     * type 2 (not a flag), the skipScript calls skip the unused operand pairs.
     */
    public void executeCommand(int i) {
        switch (i) {
            case 0: {
                int j = evaluateOperand();
                if (j != 0)
                    GameMain.sleepMillis((long) j);
                break;
            }

            case 1: {
                int k = nextScriptInt();
                int i1 = nextScriptInt();
                if (k == 2)
                    GameMain.flags[i1] = evaluateOperand();
                else
                    skipScript(2);
                break;
            }

            case 2: {
                int j1 = nextScriptInt();
                int l1 = nextScriptInt();
                if (j1 == 2)
                    GameMain.flags[l1] = GameHelper.randomInRange(evaluateOperand(), evaluateOperand());
                else
                    skipScript(4);
                break;
            }

            case 3: {
                int k1 = nextScriptInt();
                int i2 = nextScriptInt();
                if (k1 == 2)
                    GameMain.flags[i2] = calculate(evaluateOperand(), evaluateOperand(), evaluateOperand());
                else
                    skipScript(6);
                break;
            }

            // Layout: a header short, the condition, then a "then" block and an "else" block. Each
            // block is a header short, a count, and (header, command) pairs. Only one block runs,
            // and the other is skipped with skipBlock.
            case 4: {
                nextScriptInt();
                if (evalCondition()) {
                    nextScriptInt();
                    int i4 = nextScriptInt();
                    for (int i5 = 0; i5 < i4; i5++) {
                        nextScriptInt();
                        executeCommand(nextScriptInt());
                    }

                    skipBlock();
                } else {
                    skipBlock();
                    nextScriptInt();
                    int l4 = nextScriptInt();
                    for (int l5 = 0; l5 < l4; l5++) {
                        nextScriptInt();
                        executeCommand(nextScriptInt());
                    }

                }
                break;
            }

            case 5:
                setFocus(this.sprites[evaluateOperand()]);
                break;

            case 6:
                this.playerSprite = this.sprites[evaluateOperand()];
                this.setFocus(this.playerSprite);
                break;

            case 7: {
                int j2 = evaluateOperand();
                moveSprite(this.sprites[j2], evaluateOperand(), evaluateOperand(), evaluateOperand());
                break;
            }

            case 8: {
                int k2 = evaluateOperand();
                this.sprites[k2].active = true;
                this.sprites[k2].visible = true;
                this.sprites[k2].setFrame(evaluateOperand(), false);
                break;
            }

            case 9: {
                nextScriptInt();
                int l3 = nextScriptInt();
                GameMain.flags[l3] = this.sprites[evaluateOperand()].frameIndex;
                break;
            }

            case 10: {
                int i3 = evaluateOperand();
                this.sprites[i3].prevPosX = this.sprites[i3].posX;
                this.sprites[i3].prevY = this.sprites[i3].posY;
                this.sprites[i3].posX = evaluateOperand();
                this.sprites[i3].posY = evaluateOperand();
                break;
            }

            case 11: {
                nextScriptInt();
                int i6 = nextScriptInt();
                nextScriptInt();
                int i7 = nextScriptInt();
                int k7 = evaluateOperand();
                GameMain.flags[i6] = this.sprites[k7].posX;
                GameMain.flags[i7] = this.sprites[k7].posY;
                break;
            }

            case 12: {
                int j3 = evaluateOperand();
                this.sprites[j3].setStateFlag(evaluateOperand(), evaluateOperand() != 0);
                break;
            }

            case 13: {
                nextScriptInt();
                int j6 = nextScriptInt();
                GameMain.flags[j6] = this.sprites[evaluateOperand()].hasFlag(evaluateOperand()) ? 1 : 0;
                break;
            }

            case 14:
                this.sprites[evaluateOperand()].setPoint(evaluateOperand(), evaluateOperand());
                break;

            case 15: {
                nextScriptInt();
                int k6 = nextScriptInt();
                GameMain.flags[k6] = this.sprites[evaluateOperand()].getPoint(evaluateOperand());
                break;
            }

            case 16: {
                int k3 = evaluateOperand();
                this.sprites[k3].setStateFlag(10, true);
                this.sprites[k3].targetX = evaluateOperand();
                this.sprites[k3].targetY = evaluateOperand();
                // The speed goes into the shared static scriptMoveSpeed; each axis moves toward the
                // target at its absolute value.
                GameSprite.scriptMoveSpeed = evaluateOperand();
                if (this.sprites[k3].posX < this.sprites[k3].targetX)
                    this.sprites[k3].velocityX = Math.abs(GameSprite.scriptMoveSpeed);
                else
                    this.sprites[k3].velocityX = -Math.abs(GameSprite.scriptMoveSpeed);
                if (this.sprites[k3].posY < this.sprites[k3].targetY)
                    this.sprites[k3].velocityY = Math.abs(GameSprite.scriptMoveSpeed);
                else
                    this.sprites[k3].velocityY = -Math.abs(GameSprite.scriptMoveSpeed);
                break;
            }

            case 17: {
                int l3x = evaluateOperand();
                this.sprites[l3x].setStateFlag(10, true);
                this.sprites[l3x].targetX = evaluateOperand();
                this.sprites[l3x].targetY = evaluateOperand();
                GameSprite.scriptMoveSpeed = evaluateOperand();
                if (this.sprites[l3x].posX < this.sprites[l3x].targetX)
                    this.sprites[l3x].velocityX = Math.abs(GameSprite.scriptMoveSpeed);
                else
                    this.sprites[l3x].velocityX = -Math.abs(GameSprite.scriptMoveSpeed);
                if (this.sprites[l3x].posY < this.sprites[l3x].targetY)
                    this.sprites[l3x].velocityY = Math.abs(GameSprite.scriptMoveSpeed);
                else
                    this.sprites[l3x].velocityY = -Math.abs(GameSprite.scriptMoveSpeed);
                waitSpriteAction(this.sprites[l3x]);
                break;
            }

            case 18: {
                int i4x = evaluateOperand();
                this.sprites[i4x].active = true;
                this.sprites[i4x].visible = true;
                this.sprites[i4x].setFrame(evaluateOperand(), true);

                waitSpriteDone(this.sprites[i4x]);
                break;
            }

            case 19:
                spawnCopy(this.sprites[evaluateOperand()], evaluateOperand(), evaluateOperand(), evaluateOperand());
                break;

            case 20:
                spawnCopy(this.sprites[evaluateOperand()], evaluateOperand(), evaluateOperand(), evaluateOperand());
                break;

            case 21:
                this.sprites[evaluateOperand()].deactivate(false);
                break;

            case 22: {
                nextScriptInt();
                int i9x = nextScriptInt();
                GameSprite j9x = findSprite(this.sprites[evaluateOperand()].spriteType, true);
                GameMain.flags[i9x] = j9x == null ? -1 : j9x.spriteIndex;
                break;
            }

            case 23: {
                nextScriptInt();
                int j9x1 = nextScriptInt();
                GameSprite k9x = findSprite(evaluateOperand(), true);
                GameMain.flags[j9x1] = k9x == null ? -1 : k9x.spriteIndex;
                break;
            }

            case 24:
                playScript(evaluateOperand() == 1, evaluateOperand());
                break;

            case 25: {
                int k9x1 = evaluateOperand();
                int l9x = evaluateOperand();
                int i10 = evaluateOperand();
                int j10 = evaluateOperand();
                GameMain.changeScene(k9x1, l9x, i10, j10);
                break;
            }

            // A sprite index becomes its type; -1 stays -1. Every suppress flag is cleared after
            // the notice is shown.
            case 26: {
                int k10 = evaluateOperand();
                if (k10 >= 0)
                    k10 = this.sprites[k10].spriteType;
                if ((k10 != -1) && (k10 != 1)) {
                    suppressMessages = true;
                } else if (k10 == 1)
                    suppressEffects = true;
                this.render(GameMain.graphics);
                drawNotice(k10, this.strings[evaluateOperand()]);

                suppressMessages = false;
                suppressEffects = false;
                suppressSprites = false;
                if ((focusedIndex > 0)
                        && (focusedIndex < this.sprites.length)
                        && (this.sprites[focusedIndex] != null)
                        && (this.sprites[focusedIndex].spriteType == 69)) {
                    this.sprites[focusedIndex].setMode(1);
                }
                break;
            }

            case 27: {
                this.render(GameMain.graphics);
                int l10 = evaluateOperand();
                MenuScreen.showTimedMessage(GameMain.graphics, this.strings[evaluateOperand()], l10, false);
                break;
            }

            case 28: {
                this.render(GameMain.graphics);
                int i11 = evaluateOperand();
                int j5 = Math.min(140, GameCanvas.screenWidth);
                MenuScreen.drawPagedText(this, GameMain.graphics, this.strings[evaluateOperand()], 100, i11, (screenWidth - j5) / 2, (screenHeight - j5) / 2, j5, j5, 18, 18);
                break;
            }

            case 29: {
                int j11 = evaluateOperand();
                this.slideInSprite(j11);
                break;
            }

            case 30: {
                int k11 = evaluateOperand();
                int k14x = evaluateOperand();
                this.playSpriteUntilDone(k11, k14x);
                break;
            }

            case 31:
            case 32:
                playTransition(i == 31, evaluateOperand());
                break;

            // Starts a screen shake and a 500 ms vibration.
            case 33:
                GameCanvas.shakeFrames = evaluateOperand();
                Display.getDisplay(GameMIDlet2010090918244478.instance).vibrate(500);

                break;

            case 34:
            case 35:
                setOverlayFlag(evaluateOperand(), i == 34);
                break;

            case 36: {
                int l12 = evaluateOperand();
                canSkipScript = true;
                break;
            }

            // drawingOverlay stays true for as long as the menu is open.
            case 37: {
                int k11 = nextScriptInt();
                int k12 = nextScriptInt();
                drawingOverlay = true;
                if (k11 == 2)
                    GameMain.flags[k12] = showMenu(evaluateOperand(), strings[evaluateOperand()], strings[evaluateOperand()]);
                else
                    skipScript(6);
                drawingOverlay = false;
                break;
            }

            case 38: {
                int l11 = nextScriptInt();
                int l12x = nextScriptInt();

                if (l11 == 2) {
                    GameMain.flags[l12x] = MenuScreen.showConfirm(GameMain.graphics, strings[evaluateOperand()]) ? 1 : 0;
                } else {
                    skipScript(2);
                }
                break;
            }

            case 39:
                GameMain.showSoundPrompt();

                if (GameHelper.musicEnabled) {
                    GameHelper.playMusic(GameHelper.musicId, GameHelper.musicLooping);
                } else {
                    GameHelper.stopMusic();
                }
                break;

            case 40:
                GameHelper.playMusic(evaluateOperand(), evaluateOperand() == 0);
                break;

            case 41: {
                String s = strings[evaluateOperand()];
                break;
            }

            case 42: {
                nextScriptInt();
                int i13x = nextScriptInt();
                GameMain.flags[i13x] = MenuScreen.hasSave(strings[evaluateOperand()], evaluateOperand()) ? 1 : 0;
                break;
            }

            case 43:
                try {
                    String s1 = strings[evaluateOperand()];
                    if (GameMIDlet2010090918244478.instance.platformRequest(s1))
                        GameMain.stopGame();

                } catch (Exception e) {
                    GameMain.showFatalError(e.toString());
                }
                break;

            case 46:
            case 47: {
                int j13x = evaluateOperand();
                MenuScreen.showScrollableText(GameMain.graphics, strings[j13x], i == 47);
                break;
            }

            case 48:
                GameMain.stopGame();
                break;

            case 51:
                switch (evaluateOperand()) {
                    case 0: {
                        String ids_items[] = GameHelper.splitText(strings[evaluateOperand()], ',', 400);
                        for (int id_item = 0; id_item < ids_items.length; id_item++)
                            GameMain.dialog.addSelectedId(Integer.parseInt(ids_items[id_item]));

                        GameMain.dialog.drawBagScreen(GameMain.graphics);
                        GameMain.dialog.craftSlots = null;

                        playerSprite.velocityX = 0;
                        playerSprite.setMode(0);
                        playerSprite.setFrame(0, false);
                        break;
                    }

                    case 1: {
                        int ids[] = selectItems(GameHelper.splitText(strings[evaluateOperand()], ',', 400));
                        GameMain.dialog.runSelectionScreen(GameMain.graphics);
                        break;
                    }

                    case 2: {
                        int shouldDisplayPattern = evaluateOperand();
                        GameMain.dialog.runLoop(GameMain.graphics);

                        playerSprite.velocityX = 0;
                        playerSprite.setMode(0);
                        playerSprite.setFrame(0, false);
                        break;
                    }
                }
                break;

            case 52: {
                String ids_items[] = GameHelper.splitText(strings[evaluateOperand()], ',', 400);
                for (int id_item = 0; id_item < ids_items.length; id_item++)
                    GameMain.dialog.addSelectedId(Integer.parseInt(ids_items[id_item]));

                break;
            }

            case 57: {
                int k14xx = evaluateOperand();
                int l14 = evaluateOperand();
                Projectile d = (Projectile) spawnSprite(41, 0, this.sprites[k14xx].posX + 50, this.sprites[k14xx].posY);
                d.resetState();
                d.actionType = Projectile.MODE_COLLECT;
                d.itemId = GameMain.effects.getTaskColumn13(l14);
                d.drawDepth = 10;
                d.setMode(0);
                d.updateRelativeWithOffset();
                int l16 = GameHelper.randomInRange(0, 100);
                d.armed = true;
                break;
            }

            case 58: {
                String word1 = strings[evaluateOperand()];
                int i16 = evaluateOperand();
                MenuScreen.showSmsReward(GameMain.graphics, word1, i16);
                break;
            }

            case 59: {
                String word2 = strings[evaluateOperand()];
                int j16 = evaluateOperand();
                int i16x = evaluateOperand();
                selectIds(GameHelper.splitText(word2, ',', 400));
                TaskScreen.craftCount = -1;
                if (GameMain.dialog.showTaskList(GameMain.graphics)) {
                    Projectile fx = (Projectile) spawnSprite(41, GameMain.effects.getTaskColumn13(TaskScreen.craftCount) - 26, j16, i16x);
                    fx.resetState();
                    fx.actionType = Projectile.MODE_COLLECT;
                    fx.itemId = GameMain.effects.getTaskColumn13(TaskScreen.craftCount);
                    fx.quantity = TaskScreen.lastCraftCount;
                    fx.skipCount = true;
                    fx.drawDepth = 10;
                    fx.setMode(0);
                    fx.updateRelativeWithOffset();
                    fx.armed = true;
                    GameSprite anim = (Enemy) spawnSprite(2, 0, j16, i16x);
                    anim.drawDepth = 15;
                    anim.actionType = Enemy.KIND_EFFECT;
                    break;
                }
                if (GameMain.dialog.availableIds != null) {
                }
                break;
            }

            case 60:
                if (!GameMain.soundEnabled) {
                    drawingOverlay = true;
                    GameMain.dialog.runRatingScreen(GameMain.graphics);
                    drawingOverlay = false;
                }
                break;

            case 61:
                drawingOverlay = true;
                GameMain.dialog.showSaveSuccess(GameMain.graphics);
                drawingOverlay = false;
                break;

            // Both counters are capped at 6.
            case 62:
                TaskScreen.level++;
                TaskScreen.craftExp++;
                if (TaskScreen.craftExp > 6)
                    TaskScreen.craftExp = 6;
                if (TaskScreen.level > 6)
                    TaskScreen.level = 6;
                break;

            default:
                break;
        }
    }

    /**
     * With no layer indices, all tile layers are drawn, then sprite layer 0. Otherwise the tile
     * layers run in bands: up to layerIndices[j], then sprite layer j, and the rest go on top.
     * Only the first band may use the cached tile drawing.
     */
    public void drawLayers(Graphics oGraphics) {
        if (this.layerIndices.length == 0) {
            if (this.tileMap != null && !GameMain.soundEnabled) {
                oGraphics.setColor(this.tileMap.mapId);
                oGraphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
                if (this.tileMap.ready) {
                    tileMap.drawLayersCached(oGraphics, 0, this.tileMap.layerCount - 1);
                } else {
                    this.tileMap.drawLayerRange(oGraphics, 0, this.tileMap.layerCount - 1);
                }
            }
            if (this.showOverlay) {
                this.tileMap.drawOverlay(oGraphics);
            }
            if (!GameMain.soundEnabled) {
                this.drawSpriteLayer(oGraphics, 0);
            } else {
                oGraphics.setColor(0);
                oGraphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                oGraphics.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                this.drawSpriteLayer(oGraphics, 0);
            }
        } else {
            int topLayerY = 0;
            for (int j = 0; j < this.layerIndices.length; j++) {
                int bottomLayerY = this.layerIndices[j];
                if (this.tileMap != null && bottomLayerY >= topLayerY) {
                    if (j == 0) {
                        oGraphics.setColor(this.tileMap.mapId);
                        oGraphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
                    }
                    if (this.tileMap.ready && j == 0) {
                        tileMap.drawLayersCached(oGraphics, topLayerY, bottomLayerY);
                    } else {
                        this.tileMap.drawLayerRange(oGraphics, topLayerY, bottomLayerY);
                    }
                }
                if (!GameMain.soundEnabled) {
                    this.drawSpriteLayer(oGraphics, j);

                    topLayerY = bottomLayerY + 1;
                } else {
                    oGraphics.setColor(0);
                    oGraphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                    oGraphics.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                    this.drawSpriteLayer(oGraphics, j);
                    topLayerY = bottomLayerY + 1;
                }
            }
            if (this.tileMap != null && !GameMain.soundEnabled) {
                this.tileMap.drawLayerRange(oGraphics, topLayerY, this.tileMap.layerCount - 1);
            }
        }
    }

    public void waitSpriteDone(GameSprite g) {
        do {
            if (g.animFinished)
                break;

            animateSprites();
            render(GameMain.graphics);
            GameMain.display.flushFrame();
            GameMain.sleepMillis(60L);
        } while (true);
    }

    /**
     * Main loop at about 80 ms per frame. Play and idle time advance only while flag 49 is 0. When
     * running turns false, the exit scripts run and the level is unloaded.
     */
    public void run() {
        enterScene();
        startScene();

        GameCanvas canvas = GameMain.display;
        Graphics g = canvas.getBackGraphics();
        do {
            if (!running)
                break;
            frameDirty = false;
            long l = System.currentTimeMillis() + 80L;
            GameCanvas.updateKeys();

            updateSprites();
            if (!GameMain.isLoading) {
                render(g);
                GameCanvas.applyPendingReleases();

                if (running) {
                    canvas.flushFrame();
                }
            }
            do {
                if (l <= System.currentTimeMillis())
                    break;
                Thread.yield();
            } while (true);

            if (GameMain.flags[49] == 0) {
                GameMain.playTime += 1L;
                GameMain.idleTime += 1L;
            }
            frameCounter++;
        } while (true);
        focusedIndex = -1;
        exitScene();
        unload();
        GameMain.isLoading = false;
        GameMain.needsReload = false;
    }

    /**
     * Slides the sprite in from the side it faces, 16, then 24, then 32 px per frame (32 at most),
     * inside a 40 px flash strip. It shakes three times at the stopping point, then holds for 800
     * ms.
     */
    public void slideInSprite(int i) {
        Graphics graphics = GameMain.graphics;
        boolean flag = this.sprites[i].facingLeft;
        int j = flag ? this.screenWidth - this.sprites[i].hitbox[0] : 0 - this.sprites[i].hitbox[2];
        int k = this.screenHeight / 2 + (this.sprites[i].hitbox[3] - this.sprites[i].hitbox[1]) / 2;
        int stopX = this.screenWidth / 2 + (flag ? 1 : -1) * (this.sprites[i].hitbox[2] - this.sprites[i].hitbox[0]) / 2;
        int step = 16;
        int i1 = 0;
        do {
            if (i1 != 0)
                break;
            this.drawScreenFlash(40, graphics);
            j += (flag ? -1 : 1) * step;
            step += 8;
            step = Math.min(step, 32);
            if ((j >= stopX && !flag) || (j <= stopX && flag)) {
                i1 = 1;
                j = stopX;
            }
            GameCanvas.unusedCounter = (screenHeight - 40) / 2;
            GameCanvas.screenBottom = GameCanvas.unusedCounter + 40;
            this.sprites[i].animation.drawRegions(GameMain.graphics, j, k, this.sprites[i].facingLeft, this.sprites[i].flipVertical, this.sprites[i].currentFrame);
            this.sprites[i].advanceAnimation();
            GameCanvas.unusedCounter = 0;
            GameCanvas.screenBottom = GameCanvas.screenHeight;
            GameMain.display.flushFrame();

            GameMain.sleepMillis(60L);
        } while (true);
        for (int k1 = 0; k1 < 3; k1++) {
            this.drawScreenFlash(40, graphics);
            j += (flag ? -1 : 1) * 2 * ((k1 & 1) == 0 ? 1 : -1);
            GameCanvas.unusedCounter = (screenHeight - 40) / 2;
            GameCanvas.screenBottom = GameCanvas.unusedCounter + 40;
            this.sprites[i].animation.drawRegions(GameMain.graphics, j, k, this.sprites[i].facingLeft, this.sprites[i].flipVertical, this.sprites[i].currentFrame);
            this.sprites[i].advanceAnimation();
            GameCanvas.unusedCounter = 0;
            GameCanvas.screenBottom = GameCanvas.screenHeight;
            GameMain.display.flushFrame();

            GameMain.sleepMillis(60L);
        }

        GameMain.sleepMillis(800L);
    }

    public void drawLetterbox(Graphics oGraphics) {
        if (this.letterboxHeight > 0) {
            oGraphics.setColor(0);
            oGraphics.fillRect(0, 0, this.screenWidth, this.letterboxHeight);
            oGraphics.fillRect(0, this.screenHeight - this.letterboxHeight, this.screenWidth, this.letterboxHeight);
        }
    }

    /**
     * The target keeps the focus sprite horizontally centred and three quarters of the way down
     * the screen. The camera moves at most cameraSpeed per axis per frame, and jumps straight
     * there when a snap is pending or following is off.
     */
    public void updateCamera() {
        if (this.followTarget != null) {
            this.targetX = this.followTarget.posX - (this.screenWidth >> 1);
            this.targetY = this.followTarget.posY - (this.screenHeight * 3) / 4;
        }
        if (this.cameraX < this.targetX) {
            this.cameraX += this.cameraSpeed;
            if (this.cameraX > this.targetX)
                this.cameraX = this.targetX;
        }
        if (this.cameraX > this.targetX) {
            this.cameraX -= this.cameraSpeed;
            if (this.cameraX < this.targetX)
                this.cameraX = this.targetX;
        }
        if (this.cameraY < this.targetY) {
            this.cameraY += this.cameraSpeed;
            if (this.cameraY > this.targetY)
                this.cameraY = this.targetY;
        }
        if (this.cameraY > this.targetY) {
            this.cameraY -= this.cameraSpeed;
            if (this.cameraY < this.targetY)
                this.cameraY = this.targetY;
        }
        if (this.cameraSnapPending || !this.cameraFollowing) {
            this.cameraX = this.targetX;
            this.cameraY = this.targetY;
            this.cameraSnapPending = false;
        }

        // While paused, the camera takes the normal clamp every other frame; the frames in between
        // scroll the tile map 2 px higher.
        if (GameMain.paused) {
            if (this.cameraToggle) {
                setCamera(this.cameraX, this.cameraY);
                this.cameraToggle = false;
            } else {
                this.cameraToggle = true;
                this.cameraX = GameHelper.middle(this.cameraX, this.cameraMinX, this.cameraMaxX);
                this.cameraY = GameHelper.middle(this.cameraY, this.cameraMinY, this.cameraMaxY);
                if (this.tileMap != null) {
                    this.cameraX = GameHelper.middle(this.cameraX, this.cameraMinX, this.cameraMaxX);
                    this.tileMap.setScroll(this.cameraX, this.cameraY - 2);
                }
            }
        } else {
            setCamera(this.cameraX, this.cameraY);
        }
    }

    // Puts a boss skill name on the banner that drawMessageBanner shows.
    public void showSkillName(String name) {
        this.messageText = name;
        this.messageVisible = true;
        this.messageFrames = 5;
    }

    /**
     * Shows the banner for six frames, then resets the counter for the next message.
     */
    public void drawMessageBanner(Graphics oGraphics) {
        if (this.messageVisible) {
            MenuScreen.drawImageLabelCentered(oGraphics, null, this.messageText, 0, 0, GameCanvas.screenWidth, 34, false);
            this.messageFrames--;
            if (this.messageFrames < 0) {
                this.messageVisible = false;
                this.messageFrames = 5;
            }
        }
    }

    /**
     * The player updates first. The others update from the newest back and stop early if a reload
     * is requested. When soundEnabled is set, some types get a full update, some trap types get
     * only onUpdate, and the rest get no update at all.
     */
    public void updateSprites() {
        if (this.tileMap != null)
            this.tileMap.tick();
        handleInput();
        runTriggers();
        if (!GameMain.isLoading) {
            if (playerSprite != null) {
                playerSprite.update();
                playerSprite.updateBehavior();
            }
            for (int i = spriteCount - 1; i >= 0 && !GameMain.needsReload; i--) {
                GameSprite gs = this.sprites[i];
                if (gs != null && gs.active && gs.canMove && gs != this.playerSprite) {
                    if (!GameMain.soundEnabled) {
                        gs.update();
                    } else if ((gs.spriteType != 44) && (gs.spriteType != 45) && (gs.spriteType != 7) && (gs.spriteType != 8) && (gs.spriteType != 9)
                            && (gs.spriteType != 10) && (gs.spriteType != 2) && (gs.spriteType != 5) && (gs.spriteType != 46)
                            && (gs.spriteType != 47) && (gs.spriteType != 48) && (gs.spriteType != 49) && (gs.spriteType != 51)
                            && (gs.spriteType != 52) && (gs.spriteType != 53) && (gs.spriteType != 53)) {
                        if ((gs.spriteType == 15) || (gs.spriteType == 16) || (gs.spriteType == 17) || (gs.spriteType == 24)
                                || (gs.spriteType == 25) || (gs.spriteType == 26) || (gs.spriteType == 27) || (gs.spriteType == 28)
                                || (gs.spriteType == 29)) {
                            gs.onUpdate();
                        }
                    } else {
                        gs.update();
                    }
                    gs.updateBehavior();
                }
            }
        }
    }

    public void drawBlackout(Graphics oGraphics) {
        if (this.overlayActive && (this.overlayFlags & 1) != 0) {
            oGraphics.setColor(0);
            oGraphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
        }
    }

    public void animateSprites() {
        if (tileMap != null) {
            tileMap.tick();
        }
        for (int i = spriteCount - 1; i >= 0; i--) {
            GameSprite gs = sprites[i];
            if (!gs.active)
                continue;
            gs.advanceAnimation();
        }
    }

    /**
     * Grows the bars 2 px per frame up to one sixth of the screen height.
     */
    public void openLetterbox(Graphics oGraphics) {
        this.letterboxHeight = 0;
        do {
            if (this.letterboxHeight >= this.screenHeight / 6)
                break;
            this.letterboxHeight += 2;
            if (this.letterboxHeight > this.screenHeight / 6)
                this.letterboxHeight = this.screenHeight / 6;
            this.render(oGraphics);
            GameMain.display.flushFrame();

            GameMain.sleepMillis(60L);
        } while (true);
    }

    /**
     * Gathers the active, movable, on-screen sprites, inserts the visible ones by posY, then
     * re-sorts by depth. Slots past the previous count are cleared first, so no stale entries
     * remain.
     */
    public void sortDrawOrder() {
        // spawnSprite and spawnCopy grow only the sprite array: the two lists follow it here
        if (this.visibleSprites.length < this.sprites.length) {
            this.visibleSprites = new GameSprite[this.sprites.length];
            this.drawOrder = new GameSprite[this.sprites.length];
        }
        this.visibleCount = 0;
        for (int i = 0; i < this.spriteCount; i++) {
            GameSprite gs = this.sprites[i];
            if (gs == null || !gs.canMove || !gs.onScreen || !gs.active)
                continue;
            this.visibleSprites[this.visibleCount++] = gs;
        }

        for (int tcot = this.drawCount; tcot < this.drawOrder.length; tcot++)
            this.drawOrder[tcot] = null;

        this.drawCount = 0;
        for (int i = 0; i < this.visibleCount; i++) {
            GameSprite gs = this.visibleSprites[i];
            if (!gs.onScreen || !gs.visible)
                continue;
            int j;
            for (j = 0; j < this.drawCount && this.drawOrder[j].posY < gs.posY; j++) ;
            for (int tcot = this.drawCount; tcot > j; tcot--)
                this.drawOrder[tcot] = this.drawOrder[tcot - 1];

            this.drawOrder[j] = gs;
            this.drawCount++;
        }

        this.sortSprites(this.drawOrder, this.drawCount);
    }

    public void closeLetterbox(Graphics oGraphics) {
        do {
            if (this.letterboxHeight <= 0)
                break;
            this.letterboxHeight -= 2;
            if (this.letterboxHeight < 0)
                this.letterboxHeight = 0;
            this.render(oGraphics);
            GameMain.display.flushFrame();

            GameMain.sleepMillis(60L);
        } while (true);
    }

    /**
     * The stack holds 8 levels; nesting deeper throws ArrayIndexOutOfBoundsException.
     */
    public void pushScript() {
        this.scriptStack[this.scriptDepth] = this.scriptData;
        this.scriptStackPos[this.scriptDepth] = this.scriptPos;
        this.scriptDepth++;
    }

    public void popScript() {
        this.scriptDepth--;
        this.scriptData = this.scriptStack[this.scriptDepth];
        this.scriptPos = this.scriptStackPos[this.scriptDepth];
    }

    public void runScriptBlock() {
        if (!this.evalCondition())
            return;
        short word0 = this.scriptData[this.scriptPos++];
        for (int k = 0; k < word0 && !this.canSkipScript; k++) {
            short word1 = this.scriptData[this.scriptPos++];
            this.executeCommand(this.scriptData[this.scriptPos++]);
        }
    }

    /**
     * Each command's length is stored in bytes and halved to a short count before skipping.
     */
    public void skipBlock() {
        this.nextScriptInt();
        int i = this.nextScriptInt();
        for (int j = 0; j < i; j++) {
            int k = this.nextScriptInt();
            this.skipScript(k >> 1);
        }

    }

    /**
     * Trigger 0 runs on entry, 1 on start after the first frame, 2 on exit, 3 every frame unless
     * soundEnabled is set, and 8 on any key press.
     */
    public void enterScene() {
        this.releaseResources();
        this.runScriptAt(0);
    }

    public void startScene() {
        GameCanvas canvas = GameMain.display;
        this.render(canvas.getBackGraphics());
        canvas.flushFrame();

        if (GameMain.currentScene == 275 || GameMain.currentScene == 277 || GameMain.currentScene == 279
                || GameMain.currentScene == 281 || GameMain.currentScene == 283 || GameMain.currentScene == 285
                || GameMain.currentScene == 287)
            GameHelper.playMusic(2, true);
        else if (GameMain.currentScene == GameMain.endScene)
            GameHelper.playMusic(1, true);
        else
            GameHelper.playMusic(0, true);
        this.runScriptAt(1);
    }

    public void exitScene() {
        this.runScriptAt(2);
    }

    /**
     * Keys 4096 and 8192 open the select menu and the bag, except on the home scene and when
     * soundEnabled is set.
     */
    public void handleInput() {
        if (((GameMain.currentScene != GameMain.homeScene && !GameMain.soundEnabled)))
            if (GameCanvas.wasKeyPressed(4096)) {
                drawingOverlay = true;
                GameMain.dialog.runSelectMenu(GameMain.graphics);
                drawingOverlay = false;
            } else if (GameCanvas.wasKeyPressed(8192)) {
                GameMain.dialog.runBagLoop(GameMain.graphics);
            }
        if (GameCanvas.wasAnyKeyPressed())
            runScriptAt(8);
    }

    public void runTriggers() {
        if (GameMain.soundEnabled) {
            return;
        } else {
            runScriptAt(3);
            return;
        }
    }
}
