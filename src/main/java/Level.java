/*
 * Loads one level record from a packed resource archive, builds its sprites, text table, cutscene
 * tracks, trigger scripts and tile map, and then runs the level's frame loop until running turns
 * false. Each pass of run() calls updateSprites (input, trigger scripts, sprite updates), then
 * render (camera, draw-order sort, layers, overlays, floating numbers, HUD), then waits out an 80
 * ms frame. Scripts are arrays of shorts that runScriptBlock and executeCommand read through the
 * shared cursor scriptData/scriptPos, and pushScript/popScript save and restore that cursor so
 * that nested scripts and cutscene key-frame commands can interrupt one another. Floating numbers,
 * sparks, hits and chat messages live in static arrays shared by every Level, while their counts
 * are per instance. Blocking helpers such as letterboxing, transitions and wait commands run their
 * own render, flush and sleep loops inside a script command.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

import org.microemu.MIDletBridge;

/**
 * One instance holds one loaded level. The static fields are shared with other classes and keep
 * their values when a level is replaced.
 */
public class Level {
    /**
     * Read by script command 26, which only acts on it when it is above 0, inside sprites, and
     * points at a type-69 sprite. run() sets it to -1 when the level's loop ends.
     */
    public static int focusedIndex;
    /**
     * render decrements it once per frame; once it drops below 0 it clears lastHitSprite and stays
     * pinned at -1, so a positive value keeps lastHitSprite for that many more frames.
     */
    public static int lastHitTimer;
    /**
     * Cleared at the start of every frame in run(), before input and sprite updates.
     */
    public static boolean frameDirty = false;
    /**
     * render advances this only while it is nonzero. Set to 1 elsewhere, it is compared before the
     * increment, so it reaches 10 on the tenth render and then resets to 0.
     */
    public static int shakeTimer = 0;
    public static int shakeDuration = 10;
    /**
     * drawBossBeam draws nothing unless this is true, and when it is true focusSprite must not be
     * null.
     */
    public static boolean beamActive = false;
    /**
     * Set true only while a modal screen runs from script commands 37, 60 and 61 or from the
     * select menu in handleInput, and reset to false as soon as that screen returns.
     */
    public static boolean drawingOverlay = false;
    /**
     * Shrinks every beam bar by this many pixels at top and bottom. Each bar is 20 px tall, so
     * from 10 on the outer fill has zero or negative height and nothing is drawn.
     */
    public static int beamInset = 0;
    /**
     * Command 26 sets one of these three flags before its render and clears all three after the
     * notice. suppressSprites is only ever cleared here.
     */
    public static boolean suppressMessages = false;
    public static boolean suppressEffects = false;
    public static boolean suppressSprites = false;
    /**
     * Position and margin of the small hint box that drawNotice uses for speaker type 1.
     */
    public static int hintX = 83;
    public static int hintMargin = 35;
    /**
     * Computed once, when the class is initialised, from the GameCanvas.screenHeight value at that
     * moment.
     */
    public static int hintY = GameCanvas.screenHeight - hintMargin;

    // Floating number effects: each row is {flag, x, y, phase, value}
    public static int[][] effectList = new int[40][5];
    /**
     * These five are column indexes into each effectList row, so entries[i][slotValue] is the
     * number that is shown.
     */
    public static int slotStyle = 0;
    public static int slotX = 1;
    public static int slotY = 2;
    public static int slotPhase = 3;
    public static int slotValue = 4;
    /**
     * Horizontal step in pixels between digit frames, and how far above the stored y the digits
     * are drawn.
     */
    public static int digitSpacing = 10;
    public static int digitOffsetY = 19;
    /**
     * updateEffects advances the phase after each draw and removes the entry once the phase
     * reaches 6, so an entry is drawn on six frames, phases 0 to 5.
     */
    public static int effectEndPhase = 6;
    public static int effectSlotCount = 5;
    /**
     * Running sideways offset shared by consecutive overlapping effects. addEffect adds to it
     * while new numbers overlap the previous one and resets it to 0 on the first one that does
     * not.
     */
    public static int effectSpreadX = 0;
    /**
     * Per-phase change of y for entries whose style is not 1. Over phases 0 to 5 the total is -26,
     * so such a number rises 26 px before it is removed.
     */
    public static int[] effectYOffsets = {-1, -15, -5, -3, -2, 0, 0};

    /**
     * Up to 20 live sparks in world coordinates, using the same five-column layout as effectList.
     * addSpark writes at sparkCount, so more than 20 live entries do not fit.
     */
    public static int[][] sparkList = new int[20][5];
    public static int sparkX = 1;
    public static int sparkY = 2;
    public static int sparkPhase = 3;
    public static int sparkValue = 4;
    /**
     * A spark is removed when its phase reaches 10, that is after ten draws. Only phases 0 to 3
     * move it: -1, -2, -3 and -5, which lifts it 11 px in total.
     */
    public static int sparkEndPhase = 10;
    public static int[] sparkYOffsets = {-1, -2, -3, -5, -7, 0, 0};

    /**
     * Up to 25 live hit numbers in world coordinates, with the same layout and the same 11 px rise
     * as sparkList.
     */
    public static int[][] hitList = new int[25][5];
    public static int hitX = 1;
    public static int hitY = 2;
    public static int hitPhase = 3;
    public static int hitValue = 4;
    public static int hitEndPhase = 10;
    public static int[] hitYOffsets = {-1, -2, -3, -5, -7, 0, 0};

    /**
     * Three-slot ring of chat lines. addMessage writes at messageIndex and drawMessages ages each
     * non-null line, clearing it after messageLifetime draws.
     */
    public static int[] messageTimers = new int[3];
    public static String[] messages = new String[3];
    public static int messageStart = 0;
    public static int messageLifetime = 20;

    /**
     * Read position in scriptData. nextScriptInt advances it, so every reader must consume exactly
     * the words its command holds or all later commands are misread.
     */
    public int scriptPos;
    /**
     * Counts of live entries in the static effect, spark and hit arrays. They belong to this
     * instance, although the arrays are shared.
     */
    public int effectCount;
    public String levelName;
    public int sparkCount;
    public int hitCount;
    public int messageIndex;
    /**
     * Number of filled slots in sprites. The array itself can be longer, because load and the grow
     * steps leave 10 spare slots.
     */
    public int spriteCount;
    public int visibleCount;
    public int drawCount;
    /**
     * Number of entries stored in specialSprites by readSprite, one for each type-50 record.
     */
    int specialCount;
    /**
     * Used by drawHelpText: the offset grows by one pixel per frame and wraps according to
     * scrollRows.
     */
    public int scrollRows;
    public int scrollOffset;
    /**
     * Top-left corner of the view in world pixels. Sprite, spark and hit drawing subtract it to
     * get screen positions.
     */
    public int cameraX;
    public int cameraY;
    public int screenWidth;
    public int screenHeight;
    /**
     * Camera goal. updateCamera recomputes it from followTarget and steps cameraX and cameraY
     * toward it.
     */
    public int targetX;
    public int targetY;
    /**
     * Read from the level record and passed unchanged to SpriteFrame.loadFrames, which builds
     * images from it.
     */
    public long[] spriteTypeMask;
    /**
     * Each entry is the last tile-layer index of a band. drawLayers draws band j and then the
     * sprites whose drawLayer is j, so the sprites sit between tile bands.
     */
    public byte[] layerIndices;
    /**
     * The type-3 sprite whose animation supplies the digit frames that drawEffect draws.
     */
    GameSprite digitSprite;
    /**
     * Text table. Script commands pick entries with an operand, e.g. strings[evaluateOperand()].
     */
    public String[] strings;
    /**
     * frameData[group][track] is one cutscene track: word 0 is the sprite index and key frames of
     * five shorts (time, x, y, flags, command) follow from word 1.
     */
    public short[][][] frameData;
    /**
     * Animation data indexed by sprite type, filled by loadSprites and used by createSprite and
     * readSprite-created sprites.
     */
    public SpriteFrame[] images;
    /**
     * Tracks of the cutscene that is currently playing, i.e. one group of frameData.
     */
    public short[][] currentFrames;
    /**
     * actionList[j] lists the trigger ids that start script j, whose body is scriptCodes[j].
     */
    public byte[][] actionList;
    public short[] scriptData;
    /**
     * Tile map id of the level. loadSprites builds a tile map only when it is 0 or more.
     */
    public int levelId;
    public TileMap tileMap;
    public GameSprite[] sprites;
    /**
     * The first type-6 sprite read from the level, created as KIND_TRAIL_PLAYER.
     */
    GameSprite leadSprite;
    public String messageText;
    /**
     * One key-frame command stream per cutscene group. playCutscene runs it through the shared
     * script cursor, starting at word 1.
     */
    public short[][] scriptTimings;
    public GameSprite[] visibleSprites;
    /**
     * The second type-6 sprite read from the level, created as KIND_TRAIL_FOCUS.
     */
    GameSprite followSprite;
    public short[][] scriptCodes;
    public GameSprite[] drawOrder;
    /**
     * The boss sprite from the level record. drawBossBeam positions the beam from it.
     */
    GameSprite focusSprite;
    /**
     * Allocated only for levels 51 and 278 by prepareSpriteArrays, with three slots.
     */
    GameSprite[] specialSprites;
    GameSprite lastHitSprite;
    /**
     * The last type-41 pickup read from the level record.
     */
    GameSprite bonusSprite;
    /**
     * Alternates each frame while the screen shakes, choosing between the normal camera clamp and
     * the 2 px offset scroll.
     */
    public boolean cameraToggle;
    public GameSprite followTarget;
    /**
     * The follow target before the latest setFocus call. Only one step of history is kept.
     */
    public GameSprite previousTarget;
    public GameSprite playerSprite;
    /**
     * Stay at Integer.MAX_VALUE until loadSprites computes them from the tile map.
     */
    public int mapWidth = Integer.MAX_VALUE;
    public int mapHeight = Integer.MAX_VALUE;
    /**
     * When true, drawLayers also calls tileMap.drawOverlay, so it must only be set while a tile
     * map exists.
     */
    public boolean showOverlay = false;
    /**
     * Counts loop frames in run(). Scripts can read it as variable 0.
     */
    public int frameCounter = 0;
    /**
     * run() keeps looping while this is true, and once it turns false the level exits and unloads.
     */
    public boolean running = true;
    int tick = 0;
    /**
     * Height in pixels of each black bar drawn by drawLetterbox, from 0 up to screenHeight / 6.
     */
    private int letterboxHeight = 0;
    /**
     * Frames left for the skill-name banner. Starting from 5, drawMessageBanner shows it on six
     * renders before hiding it.
     */
    public int messageFrames = 5;
    public boolean messageVisible = false;
    /**
     * overlayFlags is a bit set changed by setOverlayFlag and playTransition. Bit 0 together with
     * overlayActive makes drawBlackout fill the screen black.
     */
    private boolean overlayActive = false;
    private int overlayFlags = 0;
    /**
     * Pixels the camera moves per frame on each axis before it reaches its target.
     */
    public int cameraSpeed = 8;
    public int cameraMinX = 0;
    public int cameraMaxX = Integer.MAX_VALUE;
    public int cameraMinY = 0;
    public int cameraMaxY = Integer.MAX_VALUE;
    /**
     * While cameraSnapPending is true, or cameraFollowing is false, updateCamera jumps straight to
     * the target instead of stepping by cameraSpeed.
     */
    public boolean cameraSnapPending = true;
    public boolean cameraFollowing = false;
    /**
     * Time counter of the cutscene, advanced once per cutscene frame. scriptDone turns true when
     * the first track passes its last key frame.
     */
    public int scriptStep = -1;
    public boolean scriptDone = true;
    /**
     * When true, runScriptBlock stops before its next command. runScriptAt clears it before each
     * script and command 36 sets it.
     */
    public boolean abortScript = true;
    /**
     * Saved script cursors, eight deep. A ninth nested push throws ArrayIndexOutOfBoundsException.
     */
    public short[][] scriptStack = new short[8][];
    public int[] scriptStackPos = new int[8];
    public byte scriptDepth = 0;
    /**
     * Script-readable variables 1 to 9: readVariable returns these fields for those ids.
     */
    public int eventSpriteType = -1;
    public int eventSpriteIndex = -1;
    public int eventFrameIndex = -1;
    public int otherSpriteType = -1;
    public int otherSpriteIndex = -1;
    public int otherFrameIndex = -1;
    public int stateSlot7 = -1;
    public int stateSlot8 = -1;
    public int stateSlot9 = -1;

    /**
     * The dialog screen is shared through GameMain.dialog. The first Level creates it and every
     * later Level hands itself to the existing one with onEnter.
     */
    public Level() {
        if (GameMain.dialog == null) {
            GameMain.dialog = new TaskScreen(this);
        } else {
            GameMain.dialog.onEnter(this);
        }
    }

    /**
     * Returns a Level even when loading fails; the exception is shown and printed and the partly
     * filled instance is returned as it stands.
     */
    public static Level loadLevel(int level, int screenWidth, int screenHeight) {
        GameMain.refreshDisplay(33);
        Level gameLevel = new Level();
        try {
            // Ten levels share one archive: level / 10 picks the resource, so level 23 is read
            // from "/s2".
            DataInputStream archive = new DataInputStream(MIDletBridge.getResourceAsStream("/s".getClass(), "/s" + (level / 10)));
            // The header is a count followed by one int per entry. The entry at index (level % 10)
            // - 1 gives how many bytes after the header to skip; for level 23 that is entry 1.
            // When level % 10 is 0 no index matches and the offset stays 0.
            int count = archive.readUnsignedShort();
            int offset = 0;
            for (int i = 0; i < count; i++) {
                int size = archive.readInt();
                if (i == (level % 10) - 1) {
                    offset = size;
                }
            }
            archive.skipBytes(offset);
            GameMain.refreshDisplay(36);
            // Must come before load, because readSprite stores type-50 sprites in specialSprites
            // while the record is read.
            gameLevel.prepareSpriteArrays(level);
            gameLevel.load(archive);
            // Screen size is set after load but before loadSprites, which needs it to build the
            // tile map and camera limits.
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
     * Builds a sprite at run time for spawnSprite. Unlike readSprite it reads no data from a
     * stream, uses the loaded images and GameMain.mapData for animation and frame rectangles, and
     * leaves spriteIndex to the caller, so images must already exist.
     */
    private GameSprite createSprite(int type) {
        GameSprite sprite;
        switch (type) {
            // Type numbers map to the same classes as in readSprite, except that type 6 always
            // becomes KIND_TRAIL_PLAYER here and types 41 and 62 get no item grade. Types without
            // a case, such as 40, 58, 60, 66 and those above 70, become plain GameSprites.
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

        // Fresh four-short boxes are given to every new sprite so that none shares its hitbox or
        // collision box with another.
        sprite.animation = this.images[type];
        sprite.hitbox = new short[4];
        sprite.collisionBox = new short[4];
        sprite.spriteType = (short) type;
        sprite.frameRects = GameMain.mapData[type];
        sprite.initSprite();
        return sprite;
    }

    /**
     * Fills a horizontal strip of height stripHeight, centred vertically, with bands 1 to 5 rows tall in
     * random shades of red. The last band is cut short so the strip never spills past its lower
     * edge.
     */
    private void drawScreenFlash(int stripHeight, Graphics oGraphics) {
        int y = (this.screenHeight - stripHeight) / 2;
        int band;
        for (int remaining = stripHeight; remaining > 0; remaining -= band) {
            oGraphics.setColor(GameHelper.randomInRange(100, 255), 0, 0);
            band = GameHelper.randomInRange(1, 5);
            // Cuts the last band at the strip's lower edge. With screenHeight 320 and stripHeight
            // 40 the strip spans y 140 to 180, so a 5 px band starting at 178 is cut to 2 px.
            if (y + band > (this.screenHeight - stripHeight) / 2 + stripHeight) {
                band = (this.screenHeight - stripHeight) / 2 + stripHeight - y;
            }
            oGraphics.fillRect(0, y, this.screenWidth, band);
            y += band;
        }
    }

    /**
     * Reads one sprite record into sprites[curSpriteId] and chooses its class from the type byte.
     * Types 1, 3, 6, 41 and 50, and the boss types, also fill the matching shared references. Read
     * errors are reported through showFatalError, not thrown.
     */
    private void readSprite(DataInputStream oIn, int curSpriteId) {
        try {
            // The record starts with a length. Subtracting 28 and halving gives the number of
            // extra point words that load reads, e.g. 36 gives 4.
            int pointCount = (oIn.readShort() - 28) / 2;
            short spriteType = (short) oIn.readUnsignedByte();
            switch (spriteType) {
                case 1:
                    this.sprites[curSpriteId] = new HeroActor(this);
                    // A type-1 record becomes the player and, through setFocus, the camera's
                    // follow target. If several appear, the last one read wins.
                    this.playerSprite = this.sprites[curSpriteId];
                    this.setFocus(this.playerSprite);
                    break;
                case 2:
                    this.sprites[curSpriteId] = new Enemy(this, Enemy.KIND_EFFECT);
                    break;
                case 3:
                    this.sprites[curSpriteId] = new GameSprite(this);
                    // The type-3 sprite supplies the digit frames that drawEffect uses.
                    this.digitSprite = this.sprites[curSpriteId];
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
                    // Each boss type becomes focusSprite. With several bosses the last one read is
                    // kept.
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
                    // In scenes 8, 273 and 288 a flame boss is created but does not replace
                    // focusSprite.
                    if (!((GameMain.currentScene == 8) || (GameMain.currentScene == 273) || (GameMain.currentScene == 288))) {
                        this.focusSprite = this.sprites[curSpriteId];
                    }
                    break;
                case 39:
                    this.sprites[curSpriteId] = new BossEnemy(this, BossEnemy.KIND_WIND);
                    this.focusSprite = this.sprites[curSpriteId];
                    break;
                case 41:
                    this.sprites[curSpriteId] = new Projectile(this, Projectile.MODE_COLLECT);
                    this.sprites[curSpriteId].spriteType = spriteType;
                    // Types 41 and 62 finish here and return early, because setItemGrade needs
                    // extraPoints, which only load fills. extraPoints[0] is the grade and
                    // extraPoints[1] indexes GameMain.pickupStates.
                    this.sprites[curSpriteId].load(oIn, pointCount);
                    this.sprites[curSpriteId].spriteIndex = (short) curSpriteId;
                    this.sprites[curSpriteId].setItemGrade(this.sprites[curSpriteId].extraPoints[0]);
                    // A pickup whose state is already 1 is loaded but kept inactive.
                    if (GameMain.pickupStates[this.sprites[curSpriteId].extraPoints[1]] == 1) {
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
                    // Appends to specialSprites, which prepareSpriteArrays allocates with three
                    // slots only for levels 51 and 278.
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
                    this.sprites[curSpriteId].spriteType = spriteType;
                    this.sprites[curSpriteId].load(oIn, pointCount);
                    this.sprites[curSpriteId].spriteIndex = (short) curSpriteId;
                    this.sprites[curSpriteId].setItemGrade(this.sprites[curSpriteId].extraPoints[0]);
                    if (GameMain.pickupStates[this.sprites[curSpriteId].extraPoints[1]] == 1) {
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
            // Steps shared by every type except 41 and 62: set the type, read the rest of the
            // record, and record the array slot as spriteIndex.
            this.sprites[curSpriteId].spriteType = spriteType;
            this.sprites[curSpriteId].load(oIn, pointCount);
            this.sprites[curSpriteId].spriteIndex = (short) curSpriteId;
        } catch (IOException e) {
            GameMain.showFatalError(e.toString());
        } catch (Exception e) {
            GameMain.showFatalError(e.toString());
        }
    }

    // Draws the value of an effect entry as up to four digit frames
    private void drawEffect(Graphics gr, int[][] entries, int index) {
        // Peels the digits with /1000, %1000/100 and so on, and drops leading zeros. Style 1 adds
        // 10 to each frame index. Value 305 with style 0 draws frames 3, 0 and 5 at x, x+10 and
        // x+20; with style 1 it draws 13, 10 and 15.
        if (entries[index][slotValue] / 1000 == 0) {
            if ((entries[index][slotValue] - entries[index][slotValue] / 1000 * 1000) / 100 == 0) {
                if ((entries[index][slotValue] - entries[index][slotValue] / 1000 * 1000 - (entries[index][slotValue] - entries[index][slotValue] / 1000 * 1000) / 100 * 100) / 10 == 0) {
                    if ((entries[index][slotValue] - entries[index][slotValue] / 1000 * 1000 - (entries[index][slotValue] - entries[index][slotValue] / 1000 * 1000) / 100 * 100 - (entries[index][slotValue] - entries[index][slotValue] / 1000 * 1000 - (entries[index][slotValue] - entries[index][slotValue] / 1000 * 1000) / 100 * 100) / 10 * 10) == 0) {
                        // A value of 0 draws a single frame: 11 for style 1, and frame 1
                        // otherwise.
                        if (entries[index][slotStyle] == 1) {
                            this.digitSprite.animation.drawClipRect(gr, entries[index][slotX], entries[index][slotY] - digitOffsetY, 11);
                        } else
                            this.digitSprite.animation.drawClipRect(gr, entries[index][slotX], entries[index][slotY] - digitOffsetY, 1);
                    } else if (entries[index][slotStyle] == 1) {
                        this.digitSprite.animation.drawClipRect(gr, entries[index][slotX], entries[index][slotY] - digitOffsetY, entries[index][slotValue] - entries[index][slotValue] / 1000 * 1000 - (entries[index][slotValue] - entries[index][slotValue] / 1000 * 1000) / 100 * 100 - (entries[index][slotValue] - entries[index][slotValue] / 1000 * 1000 - (entries[index][slotValue] - entries[index][slotValue] / 1000 * 1000) / 100 * 100) / 10 * 10 + 10);
                    } else
                        this.digitSprite.animation.drawClipRect(gr, entries[index][slotX], entries[index][slotY] - digitOffsetY, entries[index][slotValue] - entries[index][slotValue] / 1000 * 1000 - (entries[index][slotValue] - entries[index][slotValue] / 1000 * 1000) / 100 * 100 - (entries[index][slotValue] - entries[index][slotValue] / 1000 * 1000 - (entries[index][slotValue] - entries[index][slotValue] / 1000 * 1000) / 100 * 100) / 10 * 10);
                } else if (entries[index][slotStyle] == 1) {
                    // Two-digit values, 10 to 99: tens at x and units at x + digitSpacing.
                    this.digitSprite.animation.drawClipRect(gr, entries[index][slotX], entries[index][slotY] - digitOffsetY, (entries[index][slotValue] - entries[index][slotValue] / 1000 * 1000 - (entries[index][slotValue] - entries[index][slotValue] / 1000 * 1000) / 100 * 100) / 10 + 10);
                    this.digitSprite.animation.drawClipRect(gr, entries[index][slotX] + digitSpacing, entries[index][slotY] - digitOffsetY, entries[index][slotValue] - entries[index][slotValue] / 1000 * 1000 - (entries[index][slotValue] - entries[index][slotValue] / 1000 * 1000) / 100 * 100 - (entries[index][slotValue] - entries[index][slotValue] / 1000 * 1000 - (entries[index][slotValue] - entries[index][slotValue] / 1000 * 1000) / 100 * 100) / 10 * 10 + 10);
                } else {
                    this.digitSprite.animation.drawClipRect(gr, entries[index][slotX], entries[index][slotY] - digitOffsetY, (entries[index][slotValue] - entries[index][slotValue] / 1000 * 1000 - (entries[index][slotValue] - entries[index][slotValue] / 1000 * 1000) / 100 * 100) / 10);
                    this.digitSprite.animation.drawClipRect(gr, entries[index][slotX] + digitSpacing, entries[index][slotY] - digitOffsetY, entries[index][slotValue] - entries[index][slotValue] / 1000 * 1000 - (entries[index][slotValue] - entries[index][slotValue] / 1000 * 1000) / 100 * 100 - (entries[index][slotValue] - entries[index][slotValue] / 1000 * 1000 - (entries[index][slotValue] - entries[index][slotValue] / 1000 * 1000) / 100 * 100) / 10 * 10);
                }
            } else if (entries[index][slotStyle] == 1) {
                // Three-digit values: hundreds, tens and units at x, x + 10 and x + 20 with the
                // default spacing.
                this.digitSprite.animation.drawClipRect(gr, entries[index][slotX], entries[index][slotY] - digitOffsetY, (entries[index][slotValue] - entries[index][slotValue] / 1000 * 1000) / 100 + 10);
                this.digitSprite.animation.drawClipRect(gr, entries[index][slotX] + digitSpacing, entries[index][slotY] - digitOffsetY, (entries[index][slotValue] - entries[index][slotValue] / 1000 * 1000 - (entries[index][slotValue] - entries[index][slotValue] / 1000 * 1000) / 100 * 100) / 10 + 10);
                this.digitSprite.animation.drawClipRect(gr, entries[index][slotX] + digitSpacing * 2, entries[index][slotY] - digitOffsetY, entries[index][slotValue] - entries[index][slotValue] / 1000 * 1000 - (entries[index][slotValue] - entries[index][slotValue] / 1000 * 1000) / 100 * 100 - (entries[index][slotValue] - entries[index][slotValue] / 1000 * 1000 - (entries[index][slotValue] - entries[index][slotValue] / 1000 * 1000) / 100 * 100) / 10 * 10 + 10);
            } else {
                this.digitSprite.animation.drawClipRect(gr, entries[index][slotX], entries[index][slotY] - digitOffsetY, (entries[index][slotValue] - entries[index][slotValue] / 1000 * 1000) / 100);
                this.digitSprite.animation.drawClipRect(gr, entries[index][slotX] + digitSpacing, entries[index][slotY] - digitOffsetY, (entries[index][slotValue] - entries[index][slotValue] / 1000 * 1000 - (entries[index][slotValue] - entries[index][slotValue] / 1000 * 1000) / 100 * 100) / 10);
                this.digitSprite.animation.drawClipRect(gr, entries[index][slotX] + digitSpacing * 2, entries[index][slotY] - digitOffsetY, entries[index][slotValue] - entries[index][slotValue] / 1000 * 1000 - (entries[index][slotValue] - entries[index][slotValue] / 1000 * 1000) / 100 * 100 - (entries[index][slotValue] - entries[index][slotValue] / 1000 * 1000 - (entries[index][slotValue] - entries[index][slotValue] / 1000 * 1000) / 100 * 100) / 10 * 10);
            }
        } else if (entries[index][slotStyle] == 1) {
            // Four-digit values start with value / 1000 at x, followed by the other three digits.
            this.digitSprite.animation.drawClipRect(gr, entries[index][slotX], entries[index][slotY] - digitOffsetY, entries[index][slotValue] / 1000 + 10);
            this.digitSprite.animation.drawClipRect(gr, entries[index][slotX] + digitSpacing, entries[index][slotY] - digitOffsetY, (entries[index][slotValue] - entries[index][slotValue] / 1000 * 1000) / 100 + 10);
            this.digitSprite.animation.drawClipRect(gr, entries[index][slotX] + digitSpacing * 2, entries[index][slotY] - digitOffsetY, (entries[index][slotValue] - entries[index][slotValue] / 1000 * 1000 - (entries[index][slotValue] - entries[index][slotValue] / 1000 * 1000) / 100 * 100) / 10 + 10);
            this.digitSprite.animation.drawClipRect(gr, entries[index][slotX] + digitSpacing * 3, entries[index][slotY] - digitOffsetY, entries[index][slotValue] - entries[index][slotValue] / 1000 * 1000 - (entries[index][slotValue] - entries[index][slotValue] / 1000 * 1000) / 100 * 100 - (entries[index][slotValue] - entries[index][slotValue] / 1000 * 1000 - (entries[index][slotValue] - entries[index][slotValue] / 1000 * 1000) / 100 * 100) / 10 * 10 + 10);
        } else {
            this.digitSprite.animation.drawClipRect(gr, entries[index][slotX], entries[index][slotY] - digitOffsetY, entries[index][slotValue] / 1000);
            this.digitSprite.animation.drawClipRect(gr, entries[index][slotX] + digitSpacing, entries[index][slotY] - digitOffsetY, (entries[index][slotValue] - entries[index][slotValue] / 1000 * 1000) / 100);
            this.digitSprite.animation.drawClipRect(gr, entries[index][slotX] + digitSpacing * 2, entries[index][slotY] - digitOffsetY, (entries[index][slotValue] - entries[index][slotValue] / 1000 * 1000 - (entries[index][slotValue] - entries[index][slotValue] / 1000 * 1000) / 100 * 100) / 10);
            this.digitSprite.animation.drawClipRect(gr, entries[index][slotX] + digitSpacing * 3, entries[index][slotY] - digitOffsetY, entries[index][slotValue] - entries[index][slotValue] / 1000 * 1000 - (entries[index][slotValue] - entries[index][slotValue] / 1000 * 1000) / 100 * 100 - (entries[index][slotValue] - entries[index][slotValue] / 1000 * 1000 - (entries[index][slotValue] - entries[index][slotValue] / 1000 * 1000) / 100 * 100) / 10 * 10);
        }
    }

    /**
     * Selection sort over the first count entries, ordered by compareSpriteDepth. It is not
     * stable, so sprites that compare equal may swap places from frame to frame.
     */
    private final void sortSprites(GameSprite[] spriteList, int count) {
        for (int i = 0; i < count - 1; i++) {
            int firstIndex = i;
            for (int candidate = i + 1; candidate < count; candidate++) {
                // The candidate replaces the current pick only when it sorts strictly before it,
                // so on a tie the earlier entry is kept.
                if (compareSpriteDepth(spriteList[candidate], spriteList[firstIndex])) firstIndex = candidate;
            }
            if (i != firstIndex) {
                GameSprite exchange = spriteList[i];
                spriteList[i] = spriteList[firstIndex];
                spriteList[firstIndex] = exchange;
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
    private boolean canUseItem(int itemId) {
        boolean usable;
        // The level check comes first, so an id the player is too low for is refused even if its
        // flag is set.
        if (playerSprite.getLevel() < GameMain.effects.getTaskRequiredLevel(itemId))
            usable = false;
        else if (itemId >= 44 && itemId <= 47)
            usable = !(GameMain.scriptVars[itemId] == TaskScreen.defaultOffset || GameMain.scriptVars[itemId] == 0);
        else if (itemId >= 48 && itemId <= 50)
            usable = !(GameMain.scriptVars[itemId + 5] == TaskScreen.defaultOffset || GameMain.scriptVars[itemId + 5] == 0);
        else if (GameMain.dialog.acceptedTaskIds != null) {
            // An id that is already among the accepted ids is refused at once.
            for (int i = 0; i < GameMain.dialog.acceptedTaskIds.length; i++)
                if (GameMain.dialog.acceptedTaskIds[i] == itemId)
                    return false;

            if (GameMain.effects.getTargetType(itemId) == ResourceTables.TASK_STATE_TWO && GameMain.scriptVars[itemId] == TaskScreen.defaultOffset) {
                return false;
            }
            usable = true;
        } else {
            usable = true;
        }
        return usable;
    }

    /**
     * Scans the whole drawOrder array, including slots past drawCount that can still hold sprites
     * from an earlier, longer frame, so a sprite found there counts as in use.
     */
    private boolean isNotInDrawOrder(GameSprite sprite) {
        for (int i = 0; i < drawOrder.length; i++)
            if (drawOrder[i] != null && drawOrder[i] == sprite) {
                return false;
            }

        return true;
    }

    // Lower drawDepth first, then lower Y
    private boolean compareSpriteDepth(GameSprite first, GameSprite second) {
        // True when first should sort before second: a lower drawDepth first, and on equal drawDepth the
        // lower posY first. If either side is null, the result is false.
        return first != null && second != null && (first.drawDepth >= second.drawDepth ? first.drawDepth > second.drawDepth ? false : first.drawDepth != second.drawDepth || first.posY < second.posY : true);
    }

    /**
     * Keeps the ids that are both selected (as TASK_STATE_ONE) and in the dialog's items, in their
     * original order. The result is also stored in dialog.availableIds, which is null when nothing
     * is kept. -1 marks a dropped slot, so an id of -1 itself can never be kept.
     */
    private int[] selectIds(String idStrings[]) {
        // Every slot starts at -1 and only kept ids overwrite it; the second pass compacts the
        // kept ones. For ["12", "7", "30"] with 7 and 30 kept the slots are [-1, 7, 30] and the
        // result is [7, 30].
        int[] keptIds = new int[idStrings.length];
        for (int i = 0; i < keptIds.length; i++) {
            keptIds[i] = -1;
        }
        int keptCount = 0;
        for (int i = 0; i < idStrings.length; i++) {
            // Each entry must parse as an int, or Integer.parseInt throws NumberFormatException.
            if (isSpriteSelected(Integer.parseInt(idStrings[i]))) {
                if (GameMain.dialog.isTaskDone(Integer.parseInt(idStrings[i]))) {
                    keptCount++;
                    keptIds[i] = Integer.parseInt(idStrings[i]);
                }
            }
        }
        if (keptCount == 0) {
            GameMain.dialog.availableIds = null;
            return GameMain.dialog.availableIds;
        }
        int[] result = new int[keptCount];
        int resultIndex = 0;
        for (int i = 0; i < keptIds.length; i++) {
            if (keptIds[i] != -1) {
                result[resultIndex] = keptIds[i];
                resultIndex++;
            }
        }
        GameMain.dialog.availableIds = result;
        return result;
    }

    /**
     * Looks only at the first accepted id equal to id and returns whether its target type is
     * TASK_STATE_ONE. An id that is not accepted gives false.
     */
    private boolean isSpriteSelected(int id) {
        if (GameMain.dialog.acceptedTaskIds != null) {
            for (int j = 0; j < GameMain.dialog.acceptedTaskIds.length; j++) {
                if (GameMain.dialog.acceptedTaskIds[j] != id)
                    continue;
                return GameMain.effects.getTargetType(GameMain.dialog.acceptedTaskIds[j]) == ResourceTables.TASK_STATE_ONE;
            }

        }
        return false;
    }

    /**
     * The same filter-and-compact steps as selectIds, with canUseItem as the test. It also stores
     * the result, or null when nothing passes, in dialog.availableIds.
     */
    private int[] selectItems(String idStrings[]) {
        int[] keptIds = new int[idStrings.length];
        for (int i = 0; i < keptIds.length; i++) {
            keptIds[i] = -1;
        }
        int keptCount = 0;
        for (int i = 0; i < idStrings.length; i++) {
            if (canUseItem(Integer.parseInt(idStrings[i]))) {
                keptCount++;
                keptIds[i] = Integer.parseInt(idStrings[i]);
            }
        }
        if (keptCount == 0) {
            GameMain.dialog.availableIds = null;
            return GameMain.dialog.availableIds;
        }
        int[] result = new int[keptCount];
        int resultIndex = 0;
        for (int i = 0; i < keptIds.length; i++) {
            if (keptIds[i] != -1) {
                result[resultIndex] = keptIds[i];
                resultIndex++;
            }
        }
        GameMain.dialog.availableIds = result;
        return result;
    }

    /**
     * Only levels 51 and 278 get a specialSprites array, with three slots. For every other level
     * it stays null.
     */
    private void prepareSpriteArrays(int level) {
        if (level == 51) {
            this.specialSprites = new GameSprite[3];
            return;
        }
        if (level == 278) {
            this.specialSprites = new GameSprite[3];
            return;
        }
    }

    /**
     * Scrolls the description of the weapon matching weaponFrameOffset 0, 6 or 12 one pixel per frame
     * inside a box two text rows high. After (scrollRows + 1) row heights the offset wraps back to
     * minus the box height, so the text re-enters from below.
     */
    private void drawHelpText(Graphics oGraphics) {
        // With glyphRows 12 a row is 14 px and the box 38 px. With scrollRows 3 the offset wraps
        // once it passes 56 and restarts at -38.
        int rowHeight = GameMain.glyphRows + 2;
        int boxHeight = rowHeight * 2 + 10;
        this.scrollOffset++;
        if (this.scrollOffset > (this.scrollRows + 1) * rowHeight)
            this.scrollOffset = -(rowHeight * 2 + 10);
        // The frame is drawn before the clip is reset to the full screen for the text calls.
        TaskScreen.drawHighlightFrame(oGraphics, 0, 40, screenWidth - 96, rowHeight * 2 + 10, true, 39);
        oGraphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        // Only weaponFrameOffset values 0, 6 and 12 pick a description, from weaponDescriptions[0]
        // to [2]; any other value shows no description.
        if (GameMain.weaponFrameOffset == 12) {
            MenuScreen.textColor = 0xffffe0;
            MenuScreen.drawScrolledText(GameMain.graphics, GameMain.weaponDescriptions[2], this.scrollOffset, 4, 40, GameCanvas.screenWidth - 96, rowHeight * 2 + 10);
        } else if (GameMain.weaponFrameOffset == 6) {
            MenuScreen.textColor = 0xffffe0;
            MenuScreen.drawScrolledText(GameMain.graphics, GameMain.weaponDescriptions[1], this.scrollOffset, 4, 40, GameCanvas.screenWidth - 96, rowHeight * 2 + 10);
        } else if (GameMain.weaponFrameOffset == 0) {
            MenuScreen.textColor = 0xffffe0;
            MenuScreen.drawScrolledText(GameMain.graphics, GameMain.weaponDescriptions[0], this.scrollOffset, 4, 40, GameCanvas.screenWidth - 96, rowHeight * 2 + 10);
        }
        // A fixed string is drawn unscrolled in a box near the bottom, 35 px above the screen's
        // lower edge.
        MenuScreen.textColor = 0xffffe0;
        MenuScreen.drawScrolledText(GameMain.graphics,
                "\u8bf4\u660e\uff1a\u6309#ff00004#ffffe0\u952e\u6216#ff00006#ffffe0\u952e\u9009\u62e9\u6b66\u5668,#ff00005#ffffe0\u952e\u786e\u5b9a",
                0, 4, (GameCanvas.screenHeight - 35), GameCanvas.screenWidth - 10, boxHeight);
    }

    /**
     * Draws three stacked bars beside the focus sprite, toward the side it faces. Five nested
     * fills, each inset one more pixel, give the bevel. beamInset shrinks every bar evenly from
     * top and bottom.
     */
    private void drawBossBeam(Graphics oGraphics) {
        if (beamActive) {
            int width;
            int x;
            int middleOffset;
            int extraWidth;
            int top;
            // Facing left, the bars run from screen x 0 to 29 px left of the boss. Facing right,
            // they start 6 px right of the boss and run to the screen edge. In both cases the
            // middle bar stops 22 px short on the boss side.
            if (focusSprite.facingLeft) {
                top = focusSprite.posY - 86 - this.cameraY + GameCanvas.topInset;
                width = focusSprite.posX - 25 - 4 - this.cameraX;
                x = 0;
                middleOffset = 0;
                extraWidth = 22;
            } else {
                x = focusSprite.posX - this.cameraX + 6;
                top = focusSprite.posY - 86 - this.cameraY + GameCanvas.topInset;
                width = this.screenWidth - x;
                middleOffset = 22;
                extraWidth = 0;
            }
            // The clip is 75 px tall because the bars start at top, top + 28 and top + 55 and are
            // 20 px tall each, so the last ends at 75.
            oGraphics.setClip(x, top, width + extraWidth, 75);
            // Five fills per bar, each starting one pixel lower and two pixels shorter, build the
            // layered look; the beamInset terms move them all together.
            oGraphics.setColor(11534478);
            oGraphics.fillRect(x, beamInset + top, width + extraWidth, 20 - beamInset * 2);
            oGraphics.fillRect(x + middleOffset, top + 28 + beamInset, width, 20 - beamInset * 2);
            oGraphics.fillRect(x, top + 55 + beamInset, width + extraWidth, 20 - beamInset * 2);
            oGraphics.setColor(13908166);
            oGraphics.fillRect(x, top + 1 + beamInset, width + extraWidth, 20 - 2 - beamInset * 2);
            oGraphics.fillRect(x + middleOffset, top + 1 + 28 + beamInset, width, 20 - 2 - beamInset * 2);
            oGraphics.fillRect(x, top + 1 + 55 + beamInset, width + extraWidth, 20 - 2 - beamInset * 2);
            oGraphics.setColor(15823096);
            oGraphics.fillRect(x, top + 2 + beamInset, width + extraWidth, 20 - 4 - beamInset * 2);
            oGraphics.fillRect(x + middleOffset, top + 2 + 28 + beamInset, width, 20 - 4 - beamInset * 2);
            oGraphics.fillRect(x, top + 2 + 55 + beamInset, width + extraWidth, 20 - 4 - beamInset * 2);
            oGraphics.setColor(16304375);
            oGraphics.fillRect(x, top + 3 + beamInset, width + extraWidth, 20 - 6 - beamInset * 2);
            oGraphics.fillRect(x + middleOffset, top + 3 + 28 + beamInset, width, 20 - 6 - beamInset * 2);
            oGraphics.fillRect(x, top + 3 + 55 + beamInset, width + extraWidth, 20 - 6 - beamInset * 2);
            oGraphics.setColor(15790320);
            oGraphics.fillRect(x, top + 4 + beamInset, width + extraWidth, 20 - 8 - beamInset * 2);
            oGraphics.fillRect(middleOffset + x, 28 + (top + 4) + beamInset, width, 20 - 8 - beamInset * 2);
            oGraphics.fillRect(x, top + 4 + 55 + beamInset, width + extraWidth, 20 - 8 - beamInset * 2);
        }
    }

    /**
     * Entries are stored in screen space when they are added, so they do not move with the camera.
     * Each call draws every live entry, moves it by its phase's y offset and advances its phase.
     */
    private void updateEffects(Graphics oGraphics) {
        for (int j = 0; j < this.effectCount; j++) {
            switch (effectList[j][slotPhase]) {
                case 0 -> {
                    // Style-1 entries never move vertically; all others follow effectYOffsets.
                    if (effectList[j][slotStyle] != 1)
                        effectList[j][slotY] += effectYOffsets[0];
                    drawEffect(oGraphics, effectList, j);
                    effectList[j][slotPhase]++;
                }
                case 1 -> {
                    if (effectList[j][slotStyle] != 1)
                        effectList[j][slotY] += effectYOffsets[1];
                    drawEffect(oGraphics, effectList, j);
                    effectList[j][slotPhase]++;
                }
                case 2 -> {
                    if (effectList[j][slotStyle] != 1)
                        effectList[j][slotY] += effectYOffsets[2];
                    drawEffect(oGraphics, effectList, j);
                    effectList[j][slotPhase]++;
                }
                case 3 -> {
                    if (effectList[j][slotStyle] != 1)
                        effectList[j][slotY] += effectYOffsets[3];
                    drawEffect(oGraphics, effectList, j);
                    effectList[j][slotPhase]++;
                }
                case 4 -> {
                    if (effectList[j][slotStyle] != 1)
                        effectList[j][slotY] += effectYOffsets[4];
                    drawEffect(oGraphics, effectList, j);
                    effectList[j][slotPhase]++;
                }
                case 5 -> {
                    if (effectList[j][slotStyle] != 1)
                        effectList[j][slotY] += effectYOffsets[5];
                    drawEffect(oGraphics, effectList, j);
                    effectList[j][slotPhase]++;
                }
                case 6 -> {
                    if (effectList[j][slotStyle] != 1)
                        effectList[j][slotY] += effectYOffsets[6];
                    drawEffect(oGraphics, effectList, j);
                    effectList[j][slotPhase]++;
                }
                default -> {
                }
            }
        }

        // A finished row is removed by shifting each later row down one place; the vacated next
        // slot gets a fresh zero row so that no row is shared twice.
        for (int k = 0; k < this.effectCount; k++) {
            if (effectList[k][slotPhase] >= effectEndPhase) {
                for (int l = k; l < effectList.length - 1; l++) {
                    int nextRow[] = effectList[l + 1];
                    effectList[l + 1] = new int[5];
                    effectList[l] = nextRow;
                }
                effectCount--;
            }
        }

    }

    /**
     * Sparks are stored in world coordinates and the camera is subtracted at draw time, so they
     * move with the scene. Each spark is clipped to image 31's size, drawn as image 31 with its
     * value in number style 32, and its phase advanced.
     */
    private void updateSparks(Graphics oGraphics) {
        for (int i = 0; i < this.sparkCount; i++) {
            switch (sparkList[i][sparkPhase]) {
                case 0:
                    sparkList[i][sparkY] += sparkYOffsets[0];
                    break;
                case 1:
                    sparkList[i][sparkY] += sparkYOffsets[1];
                    break;
                case 2:
                    sparkList[i][sparkY] += sparkYOffsets[2];
                    break;
                case 3:
                    sparkList[i][sparkY] += sparkYOffsets[3];
                    break;
                default:
                    break;
            }
            oGraphics.setClip(sparkList[i][sparkX] - this.cameraX, sparkList[i][sparkY] - this.cameraY, TaskScreen.imageSizes[31][2], TaskScreen.imageSizes[31][3]);
            oGraphics.drawImage(TaskScreen.images[31], sparkList[i][sparkX] - this.cameraX, sparkList[i][sparkY] - this.cameraY, Graphics.TOP | Graphics.LEFT);
            // The number's x is the spark's screen x plus imageSizes[31][0] minus twice
            // imageSizes[32][2].
            TaskScreen.drawNumber(oGraphics, (sparkList[i][sparkX] - this.cameraX + TaskScreen.imageSizes[31][0]) - 2 * TaskScreen.imageSizes[32][2], sparkList[i][sparkY] - this.cameraY, sparkList[i][sparkValue], 32);
            sparkList[i][slotPhase]++;
            // Rows whose phase equals sparkEndPhase are removed by shifting the later rows down,
            // the same way updateEffects does.
            for (int j = 0; j < this.sparkCount; j++)
                if (sparkList[j][sparkPhase] == sparkEndPhase) {
                    for (int k = j; k < sparkList.length - 1; k++) {
                        int nextRow[] = sparkList[k + 1];
                        sparkList[k + 1] = new int[5];
                        sparkList[k] = nextRow;
                    }
                    sparkCount--;
                }

        }
    }

    /**
     * Hit entries end on hitEndPhase (10).
     */
    private void updateHits(Graphics oGraphics) {
        // Follows updateSparks, except that image 31 is drawn above the stored y by its own height
        // and the number uses style 33.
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
            TaskScreen.drawNumber(oGraphics, (hitList[i][hitX] - this.cameraX + TaskScreen.imageSizes[31][0]) - 2 * TaskScreen.imageSizes[32][2], hitList[i][hitY] - this.cameraY, hitList[i][hitValue], 33);
            hitList[i][hitPhase]++;
            for (int j = 0; j < this.hitCount; j++)
                if (hitList[j][hitPhase] == hitEndPhase) {
                    for (int k = j; k < hitList.length - 1; k++) {
                        int nextRow[] = hitList[k + 1];
                        hitList[k + 1] = new int[5];
                        hitList[k] = nextRow;
                    }
                    hitCount--;
                }

        }
    }

    /**
     * Non-null lines are packed into consecutive rows from topInset + 53, so a cleared slot leaves
     * no gap. Each draw ages the line's timer, and after messageLifetime (20) draws the line is
     * removed.
     */
    private void drawMessages(Graphics oGraphics) {
        oGraphics.setColor(0xffff00);
        int lineHeight = GameMain.glyphRows + 4;
        int charWidth = GameMain.fullWidthCharWidth;
        int row = 0;

        for (int j = 0; j < messages.length; j++) {
            if (messages[j] == null) continue;
            // The clip is two characters wider than the text, using the full-width character width
            // for each character.
            oGraphics.setClip(10, GameCanvas.topInset + 53 + row * lineHeight, (2 + messages[j].length()) * charWidth, lineHeight);
            GameMain.drawAlignedText(oGraphics, messages[j], 10, GameCanvas.topInset + 53 + row * lineHeight, Graphics.LEFT | Graphics.TOP);
            row++;
            messageTimers[j]++;
            if (messageTimers[j] >= messageLifetime) {
                messageTimers[j] = 0;
                messages[j] = null;
            }
        }
    }

    /**
     * Script words are shorts widened to int, so negative values keep their sign.
     */
    public int nextScriptInt() {
        return this.scriptData[this.scriptPos++];
    }

    /**
     * Gives scripts read access to level state. Unknown ids fall to the default and return the id
     * itself, so variable 30 reads as 30.
     */
    public int readVariable(int variableType) {
        return switch (variableType) {
            case 0 -> this.frameCounter;
            case 1 -> this.eventSpriteType;
            case 2 -> this.eventSpriteIndex;
            case 3 -> this.eventFrameIndex;
            case 4 -> this.otherSpriteType;
            case 5 -> this.otherSpriteIndex;
            case 6 -> this.otherFrameIndex;
            case 7 -> this.stateSlot7;
            case 8 -> this.stateSlot8;
            case 9 -> this.stateSlot9;
            case 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23 -> {
                // Ids 10 to 23 test key bits 1 << 0 to 1 << 13, so id 12 tests key mask 4. A
                // pressed key also clears the player's pickup request.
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
     * Operand types: 1 reads a level variable, 2 reads GameMain.scriptVars, and any other type is
     * a literal. The pair (2, 49) reads scriptVars[49], while (0, 49) is the number 49.
     */
    public int resolveValue(int valueType, int value) {
        return switch (valueType) {
            case 1 -> this.readVariable(value);
            case 2 -> GameMain.scriptVars[value];
            default -> value;
        };
    }

    /**
     * Integer math; operator 3 truncates toward zero and throws ArithmeticException when right is 0.
     * Unknown operators add.
     */
    public int calculate(int left, int operator, int right) {
        return switch (operator) {
            case 0 -> left + right;
            case 1 -> left - right;
            case 2 -> left * right;
            case 3 -> left / right;
            default -> left + right;
        };
    }

    /**
     * Menu height is a row height times (2 + wrapped description lines) plus 14. With glyphRows 12
     * and three lines that is 14 × 5 + 14 = 84, and the menu is placed two thirds of the way down
     * the remaining height.
     */
    public int showMenu(int x, String title, String description) {
        int menuHeight = (GameMain.glyphRows + 2) * (2 + GameHelper.wrapTextLines(description, '|', GameCanvas.screenWidth / 2)) + 14;
        String lines[] = GameHelper.splitText(description, '|', GameCanvas.screenWidth / 2);
        return GameMain.dialog.chooseItem(GameMain.graphics, TaskScreen.parseActions(lines), GameCanvas.screenWidth / 2, (this.screenHeight - menuHeight) * 2 / 3);
    }

    /**
     * Reuses the newest inactive sprite of the same type that is not in drawOrder. Otherwise it
     * creates a new one and appends it, growing sprites by 10 slots when full (40 slots become
     * 50). Either way placeSprite then resets and positions it.
     */
    public GameSprite spawnSprite(int type, int frame, int x, int y) {
        GameSprite sprite = findSprite(type, true);
        if (sprite == null) {
            sprite = this.createSprite(type);
            if (this.sprites.length == this.spriteCount) {
                GameSprite[] grown = new GameSprite[this.spriteCount + 10];
                System.arraycopy(this.sprites, 0, grown, 0, this.sprites.length);
                this.sprites = null;
                this.sprites = grown;
            }
            // spriteIndex always equals the array slot, so scripts can address the sprite as
            // sprites[index].
            sprite.spriteIndex = (short) this.spriteCount;
            this.sprites[this.spriteCount] = sprite;
            this.spriteCount++;
        }
        placeSprite(sprite, frame, x, y);

        return sprite;
    }

    /**
     * Searches from the newest slot back. With filterInactive true only inactive sprites match;
     * with false any active state does. Sprites still listed in drawOrder are always skipped, and
     * null is returned when nothing matches.
     */
    public GameSprite findSprite(int type, boolean filterInactive) {
        GameSprite result = null;
        for (int i = this.spriteCount - 1; i >= 0; i--) {
            if (this.sprites[i] != null && this.sprites[i].spriteType == type && (!filterInactive || !this.sprites[i].active) && this.isNotInDrawOrder(this.sprites[i])) {
                result = this.sprites[i];
                break;
            }
        }
        return result;
    }

    /**
     * Works like spawnSprite, but a new sprite comes from template.copy() and is matched by the
     * template's type.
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
     * smaller than the screen keeps the camera at 0. The image table is built from spriteTypeMask,
     * and every loaded sprite then gets its animation by type.
     */
    public void loadSprites() throws IOException {
        if (this.levelId >= 0) {
            this.tileMap = TileMap.load(this.levelId, this.screenWidth, this.screenHeight, this);
            this.mapWidth = this.tileMap.columns * this.tileMap.tileW;
            this.mapHeight = this.tileMap.rows * this.tileMap.tileH;
            // With a 640 px wide map on a 240 px screen the camera can reach x 400. A map narrower
            // than the screen gives 0.
            this.cameraMaxX = Math.max(0, this.mapWidth - this.screenWidth);
            this.cameraMaxY = Math.max(0, this.mapHeight - this.screenHeight);
            int lastLayerIndex = this.layerIndices.length > 0 ? (int) this.layerIndices[0] : this.tileMap.layerCount - 1;
            GameMain.refreshDisplay(75);
            for (int i = 0; i <= lastLayerIndex && (this.tileMap.layers[i].type == 2 || this.tileMap.layers[i].type == 3); i++) {
            }
            // ready false makes drawLayers draw layer ranges directly, not through the cached
            // path.
            this.tileMap.ready = false;
            GameMain.refreshDisplay(80);
        }

        this.images = SpriteFrame.loadFrames(this.spriteTypeMask);
        for (int j = 0; j < this.spriteCount; j++) {
            // images is indexed by sprite type, so every type present in the level must have been
            // loaded from spriteTypeMask.
            this.sprites[j].animation = this.images[this.sprites[j].spriteType];
            this.sprites[j].initSprite();
            // Restarts each sprite on its current frame now that its animation exists.
            this.sprites[j].setFrame(this.sprites[j].frameIndex, true);
            // Progress milestones 92, 95 and 98 are shown at one third, one half and two thirds of
            // the sprites.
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
     * Runs every script bound to triggerId, each on its own saved and restored script context.
     * The same script may run more than once if its action list holds the id more than once.
     */
    public void runScriptAt(int triggerId) {
        // Scripts run in table order. Any script's commands can change shared state, such as the
        // script variables, before later matching scripts run.
        if (this.actionList != null) {
            for (int j = 0; j < this.actionList.length; j++) {
                for (int k = 0; k < this.actionList[j].length; k++) {
                    if (triggerId == this.actionList[j][k]) {
                        // The caller's cursor is saved first, so a trigger that fires while
                        // another script or a cutscene is running does not lose that cursor's
                        // position.
                        pushScript();
                        this.scriptData = this.scriptCodes[j];
                        this.scriptPos = 0;
                        // The block runs only while abortScript stays false; command 36 sets it
                        // true, which ends the block's remaining commands.
                        this.abortScript = false;
                        this.runScriptBlock();
                        popScript();
                    }
                }

            }

        }
    }

    /**
     * Clamps to the camera limits and keeps the tile map's scroll in step with the camera.
     */
    public void setCamera(int x, int y) {
        this.cameraX = GameHelper.clamp(x, this.cameraMinX, this.cameraMaxX);
        this.cameraY = GameHelper.clamp(y, this.cameraMinY, this.cameraMaxY);
        if (this.tileMap != null)
            this.tileMap.setScroll(this.cameraX, this.cameraY);
    }

    /**
     * Coordinates are in world space. The entry is placed at sparkCount, so at most 20 can be
     * live.
     */
    public void addSpark(int x, int y, int value) {
        int[] entry = new int[sparkValue + 1];
        entry[sparkX] = x;
        entry[sparkY] = y;
        entry[sparkPhase] = 0;
        entry[sparkValue] = value;
        sparkList[sparkCount] = entry;
        sparkCount++;
    }

    /**
     * Stores the position in screen space (camera subtracted). When the previous entry is nonzero
     * and within 40 px horizontally, the new one is pushed sideways by a growing random offset
     * (leftward when facingLeft is true) and up by up to 40 px, so the numbers do not overlap.
     */
    public void addEffect(int worldX, int worldY, int value, int style, boolean facingLeft) {
        int[] entry = new int[slotValue + 1];
        entry[slotStyle] = style;

        // Spread out values that would overlap the previous one
        if (effectCount - 1 >= 0 && effectList[effectCount - 1][slotValue] != 0 && Math.abs(effectList[effectCount - 1][slotX] - (worldX - cameraX)) < 40) {
            effectSpreadX += facingLeft ? -GameHelper.randomInRange(0, 40) : GameHelper.randomInRange(0, 40);
            entry[slotX] = (worldX - cameraX) + effectSpreadX;
            entry[slotY] = (worldY - cameraY) - GameHelper.randomInRange(0, 40);
        } else {
            effectSpreadX = 0;
            entry[slotX] = worldX - cameraX;
            entry[slotY] = worldY - cameraY;
        }

        entry[slotPhase] = 0;
        entry[slotValue] = value;
        effectList[effectCount] = entry;
        effectCount++;
    }

    /**
     * speakerType -1 gives a full-width box, speakerType 1 a small hint box at hintX and hintY, and other values a
     * box with a title bar. Only the seven boss types named here get a title.
     */
    public void drawNotice(int speakerType, String notice) {
        // A two-row box: with glyphRows 12 the height is 38.
        int height = (GameMain.glyphRows + 2) * 2 + 10;
        if (speakerType != -1) {
            if (speakerType != 1) {
                // The seven boss types map to bossNames entries in a fixed order; any other
                // speaker gets the titled box without a title.
                if (speakerType == 36) {
                    TaskScreen.drawTitleBar(GameMain.graphics, 0, 40, TaskScreen.bossNames[0]);
                } else if (speakerType == 38) {
                    TaskScreen.drawTitleBar(GameMain.graphics, 0, 40, TaskScreen.bossNames[1]);
                } else if (speakerType == 35) {
                    TaskScreen.drawTitleBar(GameMain.graphics, 0, 40, TaskScreen.bossNames[2]);
                } else if (speakerType == 39) {
                    TaskScreen.drawTitleBar(GameMain.graphics, 0, 40, TaskScreen.bossNames[3]);
                } else if (speakerType == 33) {
                    TaskScreen.drawTitleBar(GameMain.graphics, 0, 40, TaskScreen.bossNames[4]);
                } else if (speakerType == 34) {
                    TaskScreen.drawTitleBar(GameMain.graphics, 0, 40, TaskScreen.bossNames[5]);
                } else if (speakerType == 37) {
                    TaskScreen.drawTitleBar(GameMain.graphics, 0, 40, TaskScreen.bossNames[6]);
                }
                MenuScreen.showDialog(GameMain.graphics, notice, 100, 0, 40, this.screenWidth - 96, height, speakerType);
            } else {
                MenuScreen.showDialog(GameMain.graphics, notice, 100, hintX, hintY, this.screenWidth - hintX, 35, speakerType);
            }
        } else {
            MenuScreen.showDialog(GameMain.graphics, notice, 100, 0, 40, this.screenWidth, 38, speakerType);
        }
    }

    /**
     * Turning a bit on renders and flushes one frame at once and pauses 50 ms, so the change is
     * seen before the script goes on. Turning one off only clears the bit, and overlayActive falls
     * only when no bit remains.
     */
    public void setOverlayFlag(int bit, boolean enabled) {
        if (enabled) {
            overlayFlags |= 1 << bit;
            overlayActive = true;
            render(GameMain.graphics);
            GameMain.display.flushFrame();
            GameMain.sleepMillis(50L);
        } else {
            overlayFlags &= ~(1 << bit);
            if (overlayFlags == 0)
                overlayActive = false;
        }
    }

    /**
     * Reads the level record in a fixed order: name, tile map id, type mask, layer bands, strings,
     * sprites, cutscene tracks, key-frame timings, then scripts. Counts read with readByte are
     * signed, so those sections hold at most 127 entries.
     */
    public void load(DataInputStream oIn) throws IOException {
        this.levelName = oIn.readUTF();
        this.levelId = oIn.readShort();
        byte packedCount = oIn.readByte();
        this.spriteTypeMask = new long[packedCount];
        for (int i = 0; i < packedCount; i++)
            this.spriteTypeMask[i] = oIn.readLong();

        GameMain.refreshDisplay(38);
        byte layerCount = oIn.readByte();
        this.layerIndices = new byte[layerCount];
        for (int j = 0; j < layerCount; j++)
            this.layerIndices[j] = oIn.readByte();

        GameMain.refreshDisplay(45);
        short stringCount = oIn.readShort();
        this.strings = new String[stringCount];
        for (int j = 0; j < stringCount; j++)
            this.strings[j] = oIn.readUTF();

        GameMain.refreshDisplay(47);
        short spriteTotal = oIn.readShort();
        this.spriteCount = spriteTotal;
        // Ten spare slots let spawnSprite and spawnCopy add sprites before any array has to grow.
        this.sprites = new GameSprite[spriteTotal + 10];
        this.visibleSprites = new GameSprite[spriteTotal + 10];
        this.drawOrder = new GameSprite[spriteTotal + 10];
        for (int k = 0; k < spriteTotal; k++) {
            // Each sprite record carries its own length, and readSprite consumes it fully before
            // the next one.
            this.readSprite(oIn, k);

            if (k == spriteTotal / 2)
                GameMain.refreshDisplay(50);
        }

        GameMain.refreshDisplay(55);
        short groupCount = oIn.readShort();
        this.frameData = new short[groupCount][][];
        for (int i = 0; i < groupCount; i++) {
            byte trackCount = oIn.readByte();
            this.frameData[i] = new short[trackCount][];
            for (int k = 0; k < trackCount; k++) {
                // Track lengths are stored in bytes, so shifting right by one gives the number of
                // shorts; 40 bytes give 20 words.
                int trackLength = oIn.readShort() >> 1;
                this.frameData[i][k] = new short[trackLength];
                for (int m = 0; m < trackLength; m++)
                    this.frameData[i][k][m] = oIn.readShort();

            }

        }

        GameMain.refreshDisplay(58);
        // There is one timing table per frame group, so groupCount sizes both arrays.
        this.scriptTimings = new short[groupCount][];
        for (int i = 0; i < groupCount; i++) {
            int timingLength = oIn.readShort() >> 1;
            this.scriptTimings[i] = new short[timingLength];
            for (int j = 0; j < timingLength; j++)
                this.scriptTimings[i][j] = oIn.readShort();

        }

        GameMain.refreshDisplay(60);
        short scriptCount = oIn.readShort();
        this.actionList = new byte[scriptCount][];
        this.scriptCodes = new short[scriptCount][];
        for (int i = 0; i < scriptCount; i++) {
            // Each script starts with the trigger ids that run it, followed by its body's length
            // in bytes and the body itself.
            byte actionCount = oIn.readByte();
            this.actionList[i] = new byte[actionCount];
            for (int m = 0; m < actionCount; m++)
                this.actionList[i][m] = oIn.readByte();

            int codeLength = oIn.readShort() >> 1;
            this.scriptCodes[i] = new short[codeLength];
            for (int j = 0; j < codeLength; j++)
                this.scriptCodes[i][j] = oIn.readShort();

        }

        GameMain.refreshDisplay(65);
    }

    /**
     * Writes into the ring of three and resets that slot's timer. A fourth message overwrites the
     * first slot even if it is still showing.
     */
    public void addMessage(String message) {
        Level.messageTimers[this.messageIndex] = 0;
        Level.messages[this.messageIndex] = message;
        this.messageIndex++;
        if (this.messageIndex == 3)
            this.messageIndex = 0;
    }

    /**
     * shakeTimer runs only once it is nonzero and resets to 0 after shakeDuration frames.
     * lastHitTimer counts down each frame and clears lastHitSprite once it drops below 0. The
     * draw steps run in back-to-front order.
     */
    public void render(Graphics oGraphics) {
        // Timers tick once per render, before anything is drawn.
        if (shakeTimer != 0 && shakeTimer++ >= shakeDuration) {
            shakeTimer = 0;
        }
        if (--lastHitTimer < 0) {
            lastHitSprite = null;
            lastHitTimer = -1;
        }
        // The camera moves first so that the sort and every draw step use this frame's camera
        // position.
        this.updateCamera();
        this.sortDrawOrder();
        this.drawLayers(oGraphics);
        this.drawBlackout(oGraphics);
        this.drawLetterbox(oGraphics);
        this.drawMessageBanner(oGraphics);
        this.drawBossBeam(oGraphics);
        this.updateEffects(oGraphics);
        this.updateSparks(oGraphics);
        this.updateHits(oGraphics);
        this.drawMessages(oGraphics);
        // During ultimateActive the HUD, the counter and the home-scene help text are skipped.
        if (!GameMain.ultimateActive) {
            if (GameMain.dialog != null) {
                GameMain.dialog.drawCounter(GameMain.graphics, GameCanvas.screenWidth - 50, TaskScreen.imageSizes[38][3] + 10);
                GameMain.dialog.drawBottomBar(GameMain.graphics, 10, GameCanvas.screenHeight - 23);
                GameMain.dialog.drawStatusPanel(GameMain.graphics, 0);
                GameMain.dialog.drawLevelBanner(oGraphics);
            }
            if (GameMain.currentScene == GameMain.homeScene) {
                this.drawHelpText(oGraphics);
            }
        }
    }

    /**
     * Draws sprites whose drawLayer matches layer, in drawOrder. When ultimateActive is set,
     * only types 54 and below are drawn, minus a fixed set of exclusions.
     */
    public void drawSpriteLayer(Graphics oGraphics, int layer) {
        // Works through the sorted drawOrder, so sprites in a layer are painted by draw depth and
        // then by y.
        for (int j = 0; j < this.drawCount; j++) {
            GameSprite sprite = this.drawOrder[j];
            if (sprite != null && sprite.drawLayer == layer) {
                if (!GameMain.ultimateActive) {
                    sprite.draw(oGraphics, this.cameraX, this.cameraY);
                } else if (sprite.spriteType <= 54 && sprite.spriteType != 4 && sprite.spriteType != 70 && sprite.spriteType != 11 && sprite.spriteType != 12 && sprite.spriteType != 13 && sprite.spriteType != 41 && sprite.spriteType != 50 && sprite.spriteType != 50 && sprite.spriteType != 69) {
                    sprite.draw(oGraphics, this.cameraX, this.cameraY);
                }
            }
        }
    }

    /**
     * Flashes flashCount frames, alternating black with the chosen colour, 60 ms apart.
     */
    public void flashScreen(Graphics oGraphics, int flashCount, int colorType) {

        // Even iterations fill black and odd ones the chosen colour, so flashCount 7 gives four
        // black and three coloured frames; the letterbox is redrawn over each.
        for (int j = 0; j < flashCount; j++) {
            oGraphics.setColor((j & 1) == 0 ? 0 : colorFor(colorType));
            oGraphics.fillRect(0, 0, screenWidth, screenHeight);
            this.drawLetterbox(oGraphics);
            GameMain.display.flushFrame();

            GameMain.sleepMillis(60L);
        }
    }

    /**
     * Only one level of history is kept, and playCutscene restores it on exit.
     */
    public void setFocus(GameSprite target) {
        // Calling it twice in a row loses the older target, because previousTarget only keeps the
        // last one.
        this.previousTarget = followTarget;
        followTarget = target;
    }

    /**
     * Activates, shows and moves the sprite and resets all of its stats, velocities and timers to
     * 0. The old position is kept in prevPosX and prevY first. A null sprite is ignored.
     */
    public void placeSprite(GameSprite sprite, int frame, int x, int y) {
        if (sprite != null) {
            sprite.active = true;
            sprite.visible = true;
            sprite.canMove = true;
            sprite.onScreen = true;
            sprite.onGround = false;
            sprite.setFrame(frame, true);
            sprite.prevPosX = sprite.posX;
            sprite.prevY = sprite.posY;
            sprite.posX = x;
            sprite.posY = y;
            sprite.level = 0;
            sprite.statBase = 0;
            sprite.currentLife = 0;
            sprite.lifeBeforeHit = 0;
            sprite.baseMaxLife = 0;
            sprite.currentRage = 0;
            sprite.baseMaxRage = 0;
            sprite.attackPower = 0;
            sprite.level = 0;
            sprite.defense = 0;
            sprite.critRate = 0;
            sprite.luck = 0;
            sprite.experience = 0;
            sprite.extraStat = 0;
            sprite.bulletType = 0;
            sprite.bulletStep = 0;
            sprite.velocityX = 0;
            sprite.velocityY = 0;
            sprite.launchVelocityX = 0;
            sprite.launchVelocityY = 0;
            sprite.attackCooldown = 0;
            sprite.stateTimer = 0;
            sprite.prevMode = 0;

        }
    }

    /**
     * Plays frameData[group] at 80 ms per step until the first track runs out. Tracks are advanced by
     * runScriptTable, and key-frame commands read from scriptTimings[group] from position 1 on. The
     * letterbox opens and closes around the cutscene when letterbox is true.
     */
    public void playCutscene(boolean letterbox, int group) {
        GameCanvas canvas = GameMain.display;
        Graphics graphics = canvas.getBackGraphics();
        this.currentFrames = this.frameData[group];
        this.scriptStep = 0;
        this.scriptDone = false;
        // Must run before the first step: it clears each track's skip bit, focuses the first
        // track's sprite, and sets the first key frame's position to where each sprite stands now.
        this.updateScriptTargets(this.currentFrames);
        // The caller's script cursor is saved because key-frame commands are read from
        // scriptTimings through the same cursor; word 0 of the timing stream is skipped by
        // starting at 1.
        this.pushScript();
        this.scriptData = this.scriptTimings[group];
        this.scriptPos = 1;
        if (letterbox)
            this.openLetterbox(graphics);
        do {
            if (this.scriptDone)
                break;
            // Fixed 80 ms steps: the loop yields until the deadline, so a slow frame is never made
            // up.
            long frameEnd = System.currentTimeMillis() + 80L;
            this.runScriptTable(this.currentFrames, this.scriptStep++);
            this.render(graphics);
            canvas.flushFrame();
            while (frameEnd > System.currentTimeMillis())
                Thread.yield();
        } while (true);
        if (letterbox)
            this.closeLetterbox(graphics);
        this.popScript();
        // The focus returns to the target that was followed before this cutscene's last setFocus.
        this.setFocus(this.previousTarget);
        GameCanvas.applyPendingReleases();
    }

    // Key frames are stored in groups of five: time, x, y, flags, command
    public void runScriptStep(short[] track, int time, boolean firstTrack) {
        // A set top bit in the header word marks a track to skip.
        if ((track[0] & 0x8000) != 0)
            return;
        GameSprite sprite = this.sprites[track[0]];
        int nextKey = 1;
        int lastKey = -1;
        while (true) {
            // lastKey ends at the last key frame already reached and nextKey at the next one, or -1 past the
            // end. If the first key frame is still in the future, lastKey stays -1.
            if (nextKey >= track.length) {
                nextKey = -1;
                break;
            }
            if (time < track[nextKey + 0])
                break;
            lastKey = nextKey;
            nextKey += 5;
        }

        // Flag bits of the key frame just reached: 0x4000 deactivates, 0x8000 hides and otherwise
        // shows, 0x2000 faces left, 0x1000 flips vertically, and the low 8 bits pick the animation
        // frame.
        short keyFlags = track[lastKey + 3];
        if ((keyFlags & 0x4000) != 0)
            sprite.active = false;
        if ((keyFlags & 0x8000) != 0)
            sprite.visible = false;
        else {
            sprite.visible = true;
            sprite.onScreen = true;
        }
        if ((keyFlags & 0x2000) != 0)
            sprite.facingLeft = true;
        else
            sprite.facingLeft = false;
        if ((keyFlags & 0x1000) != 0)
            sprite.flipVertical = true;
        else
            sprite.flipVertical = false;
        int newX = sprite.posX;
        int newY = sprite.posY;
        if (nextKey > 0) {
            // Moves one remaining-tick fraction of the gap, so the sprite reaches the key exactly
            // on time. From x 100 toward 130 due at time 10, at time 7 it moves 30 / 3 = 10 to
            // 110. The divisor is never zero because the search loop stops only when time < the
            // key's time.
            newX += (track[nextKey + 1] - newX) / (track[nextKey + 0] - time);
            newY += (track[nextKey + 2] - newY) / (track[nextKey + 0] - time);
        }
        sprite.setAnimFrame(track[lastKey + 3] & 0xff, time - track[lastKey + 0]);
        sprite.posX = newX;
        sprite.posY = newY;
        // A command column of -1 or more fires once, exactly on the key's time, and takes the next
        // header and command from the timing stream. The timing stream must therefore list
        // commands in the order they fire across all tracks.
        if (track[lastKey + 4] > -1 && time == track[lastKey + 0]) {
            short header = this.scriptData[this.scriptPos++];
            this.executeCommand(this.scriptData[this.scriptPos++]);
        }
        // Only the first track decides when the cutscene ends, once it has passed its last key
        // frame. Keys one tick apart or less on that track mark the tile map dirty.
        if (firstTrack)
            if (nextKey < 0) {
                this.scriptDone = true;
                return;
            } else if (track[nextKey + 0] - track[lastKey + 0] <= 1) {
                tileMap.dirty = true;
                return;
            }
    }

    /**
     * Changes frameData in place, so a later replay of the same group starts from wherever its
     * sprites stand at that time. Positions are cast to short.
     */
    public void updateScriptTargets(short[][] tracks) {
        for (int i = 0; i < tracks.length; i++) {
            tracks[i][0] &= ~0x8000;
            GameSprite sprite = this.sprites[tracks[i][0]];
            if (i == 0)
                this.setFocus(sprite);
            tracks[i][2] = (short) sprite.posX;
            tracks[i][3] = (short) sprite.posY;

        }

    }

    /**
     * The tile map ticks once per cutscene frame, and then each track advances in order; only
     * track 0 is flagged as first.
     */
    public void runScriptTable(short[][] tracks, int time) {
        if (this.tileMap != null)
            this.tileMap.tick();
        for (int i = 0; i < tracks.length; i++) {
            this.runScriptStep(tracks[i], time, i == 0);
        }

    }

    // 0: comparison, 1: all sub-conditions, otherwise: any sub-condition
    public boolean evalCondition() {
        // Stream layout: a type word; for a comparison, an operand pair, an operator 0 to 5 and a
        // second operand pair; otherwise a count followed by that many nested conditions. [0, 2,
        // 49, 0, 0, 1] tests scriptVars[49] == 1.
        int operationType = nextScriptInt();
        boolean result;
        if (operationType == 0) {
            int left = evaluateOperand();
            int comparison = nextScriptInt();
            int right = evaluateOperand();
            result = switch (comparison) {
                case 0 -> left == right;
                case 1 -> left != right;
                case 2 -> left < right;
                case 3 -> left > right;
                case 4 -> left <= right;
                case 5 -> left >= right;
                default -> false;
            };
        } else if (operationType == 1) {
            int count = nextScriptInt();
            result = true;
            // Every sub-condition is evaluated even after the result is known, because each must
            // consume its words from the stream; stopping early would leave the cursor inside the
            // list.
            for (int i = 0; i < count; i++) {
                if (!evalCondition()) {
                    result = false;
                }
            }
        } else {
            int count = nextScriptInt();
            result = false;
            for (int i = 0; i < count; i++) {
                if (evalCondition()) {
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * The count is returned through the one-element array, since the sprites array can be longer
     * than the number of filled slots.
     */
    public GameSprite[] getSprites(int[] count) {
        count[0] = this.spriteCount;
        return this.sprites;
    }

    /**
     * An operand is always two words, a type and a value, which resolveValue then interprets.
     */
    public int evaluateOperand() {
        int valueType = nextScriptInt();
        int value = nextScriptInt();
        return resolveValue(valueType, value);
    }

    /**
     * 0 gives white, 1 red, and 2 or any other value black.
     */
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

    /**
     * Rebuilds the tile map buffer and reloads the image of every loaded frame set before a scene
     * starts. enterScene calls it before the entry scripts run.
     */
    public void reloadResources() {
        if (this.tileMap != null) {
            tileMap.updateBuffer();
        }
        for (int k = 0; k < this.images.length; k++)
            if (this.images[k] != null)
                this.images[k].loadImage();

        MenuScreen.init();
    }

    /**
     * Moves the cursor without reading, for operands a command does not use.
     */
    public void skipScript(int count) {
        this.scriptPos += count;
    }

    /**
     * Shows one sprite alone at the screen centre on black and advances its animation every 60 ms
     * until animFinished, then flashes seven times in colour colorIndex.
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

        this.flashScreen(graphics, 7, colorIndex);
    }

    /**
     * World coordinates, stored at hitCount, so at most 25 can be live.
     */
    public void addHit(int x, int y, int value) {
        int[] entry = new int[Level.hitValue + 1];
        entry[hitX] = x;
        entry[hitY] = y;
        entry[hitPhase] = 0;
        entry[hitValue] = value;
        hitList[hitCount] = entry;
        hitCount++;
    }

    /**
     * A lighter frame than render: it draws layers, floating numbers and messages with the current
     * camera and drawOrder, but does not move the camera, re-sort or draw overlays.
     */
    public void drawScene(Graphics oGraphics) {
        this.drawLayers(oGraphics);
        this.updateEffects(oGraphics);
        this.updateSparks(oGraphics);
        this.updateHits(oGraphics);
        this.drawMessages(oGraphics);
        if (GameMain.dialog != null) {
            GameMain.dialog.drawCounter(GameMain.graphics, GameCanvas.screenWidth - 50, TaskScreen.imageSizes[38][3] + 10);
            GameMain.dialog.drawBottomBar(GameMain.graphics, 10, GameCanvas.screenHeight - 23);
            GameMain.dialog.drawStatusPanel(GameMain.graphics, 0);
        }
    }

    /**
     * Blocks the script while the sprite has flag 1024, running a frame every 60 ms. Only this
     * sprite gets update(), while all sprites animate and the scene is rendered.
     */
    public void waitSpriteAction(GameSprite sprite) {
        do {
            if (!sprite.hasFlag(1024))
                break;
            sprite.update();
            this.animateSprites();
            this.render(GameMain.graphics);
            GameMain.display.flushFrame();

            GameMain.sleepMillis(60L);
        } while (true);
    }

    /**
     * Unlike placeSprite it keeps the sprite's stats and velocities and only activates, shows,
     * restarts and moves it.
     */
    public void moveSprite(GameSprite sprite, int frame, int x, int y) {
        if (sprite != null) {
            sprite.active = true;
            sprite.visible = true;
            sprite.canMove = true;
            sprite.onScreen = true;
            sprite.setFrame(frame, true);
            sprite.prevPosX = sprite.posX;
            sprite.prevY = sprite.posY;
            sprite.posX = x;
            sprite.posY = y;
        }
    }

    /**
     * Only type 0 is handled: a black edge with two trailing bars sweeps 13 px per frame. reveal
     * true uncovers the screen from the right; false covers it and then turns blackout bit 0 on.
     */
    public void playTransition(boolean reveal, int type) {
        Graphics graphics = GameMain.graphics;
        if (type == 0) {
            // With screenWidth 240 the edge ends at 253. Covering steps 0, 13, ..., 247 gives 20
            // frames; revealing starts at 253 and steps back until the edge is below -13.
            int endX = screenWidth + 13;
            int edgeX;
            if (reveal) {
                // Bit 0 is cleared before revealing so that render shows the scene behind the
                // moving black edge.
                overlayFlags &= ~1;
                edgeX = endX;
            } else {
                edgeX = 0;
            }
            while (edgeX >= -13 && edgeX <= endX) {
                this.render(graphics);
                graphics.setColor(0);
                graphics.fillRect(0, 0, edgeX, GameCanvas.screenHeight);
                // Two bars trail the solid edge: 9 px wide starting 3 px after it, then 4 px wide
                // 19 px after it.
                graphics.fillRect(edgeX + 3, 0, 9, GameCanvas.screenHeight);
                graphics.fillRect(edgeX + 3 + 9 + 7, 0, 4, GameCanvas.screenHeight);
                if (reveal)
                    edgeX -= 13;
                else
                    edgeX += 13;
                this.drawLetterbox(graphics);
                GameMain.display.flushFrame();

                GameMain.sleepMillis(60L);
            }
            // After covering, bit 0 stays on, so drawBlackout keeps every later frame black until
            // a reveal or command 35 clears it.
            if (!reveal) {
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
        // The stage is paused before any level data is released.
        if (GameMain.stage != null)
            GameMain.stage.onPause();
        GameMain.refreshDisplay(2);
        if (this.tileMap != null) {
            this.tileMap.unload();
            this.tileMap = null;
        }
        this.spriteTypeMask = null;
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
                // Sprites are released before the array is dropped, and progress steps at one
                // third, one half and two thirds.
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
            this.digitSprite = null;
            // Cleared only when a sprite array existed to release.
            GameMain.forceReload = false;
        }
        GameMain.refreshDisplay(17);
        if (this.visibleSprites != null) {
            for (int i = 0; i < this.visibleSprites.length; i++)
                this.visibleSprites[i] = null;

            this.visibleSprites = null;
        }
        GameMain.refreshDisplay(18);
        if (this.drawOrder != null) {
            for (int i = 0; i < this.drawOrder.length; i++)
                this.drawOrder[i] = null;

            this.drawOrder = null;
        }
        GameMain.refreshDisplay(19);
        if (this.frameData != null) {
            for (int i = 0; i < this.frameData.length; i++)
                if (this.frameData[i] != null) {
                    for (int j = 0; j < this.frameData[i].length; j++)
                        this.frameData[i][j] = null;

                    this.frameData[i] = (short[][]) null;
                }

            this.frameData = (short[][][]) null;
        }
        GameMain.refreshDisplay(20);
        if (this.currentFrames != null) {
            for (int i = 0; i < this.currentFrames.length; i++)
                this.currentFrames[i] = null;

            this.currentFrames = (short[][]) null;
        }
        GameMain.refreshDisplay(22);
        if (this.scriptTimings != null) {
            for (int i = 0; i < this.scriptTimings.length; i++)
                this.scriptTimings[i] = null;

        }
        GameMain.refreshDisplay(24);
        if (this.actionList != null) {
            for (int i = 0; i < this.actionList.length; i++)
                this.actionList[i] = null;

            this.actionList = (byte[][]) null;
        }
        GameMain.refreshDisplay(25);
        if (this.scriptCodes != null) {
            for (int i = 0; i < this.scriptCodes.length; i++)
                this.scriptCodes[i] = null;

            this.scriptCodes = (short[][]) null;
        }
        this.scriptData = null;
        GameMain.refreshDisplay(27);
        if (this.scriptStack != null) {
            for (int i = 0; i < this.scriptStack.length; i++)
                this.scriptStack[i] = null;

            this.scriptStack = (short[][]) null;
        }
        this.scriptStackPos = null;
        GameMain.refreshDisplay(30);
        // The stats are copied after the sprites are released, through the playerSprite reference,
        // which is kept; the cast needs the player to be a HeroActor.
        if (GameMain.maxScene != 0)
            GameMain.copyPlayerStats((HeroActor) this.playerSprite);
        // Resets a static flag on GameSprite so that the next level starts without halved
        // hitboxes.
        GameSprite.hitboxHalved = false;
    }

    /**
     * Interprets one command id and reads its operands from the cursor. Each case must consume
     * exactly its own operand words. Unknown ids consume nothing, so the operands of an unlisted
     * command would be read as the next header.
     */
    public void executeCommand(int command) {
        switch (command) {
            case 0: {
                // Sleeps for the operand in milliseconds, and 0 skips the sleep.
                int millis = evaluateOperand();
                if (millis != 0)
                    GameMain.sleepMillis((long) millis);
                break;
            }

            case 1: {
                // Destination is a (type, index) pair, and only type 2, GameMain.scriptVars, is
                // written. Other types skip the value operand's two words so that the stream stays
                // aligned.
                int destType = nextScriptInt();
                int flagIndex = nextScriptInt();
                if (destType == 2)
                    GameMain.scriptVars[flagIndex] = evaluateOperand();
                else
                    skipScript(2);
                break;
            }

            // Stores a random value between two operands; for other destinations the two operands
            // (four words) are skipped.
            case 2: {
                int destType = nextScriptInt();
                int flagIndex = nextScriptInt();
                if (destType == 2)
                    GameMain.scriptVars[flagIndex] = GameHelper.randomInRange(evaluateOperand(), evaluateOperand());
                else
                    skipScript(4);
                break;
            }

            // Stores calculate(left, operator, right), where the operator is itself an operand.
            // Otherwise the three operands, six words, are skipped.
            case 3: {
                int destType = nextScriptInt();
                int flagIndex = nextScriptInt();
                if (destType == 2)
                    GameMain.scriptVars[flagIndex] = calculate(evaluateOperand(), evaluateOperand(), evaluateOperand());
                else
                    skipScript(6);
                break;
            }

            case 4: {
                // If/else: one skipped word, a condition, then two blocks, each a skipped word, a
                // count and its commands. Exactly one block runs and the other is passed over with
                // skipBlock. These loops do not check abortScript.
                nextScriptInt();
                if (evalCondition()) {
                    nextScriptInt();
                    int commandCount = nextScriptInt();
                    for (int j = 0; j < commandCount; j++) {
                        nextScriptInt();
                        executeCommand(nextScriptInt());
                    }

                    skipBlock();
                } else {
                    skipBlock();
                    nextScriptInt();
                    int commandCount = nextScriptInt();
                    for (int j = 0; j < commandCount; j++) {
                        nextScriptInt();
                        executeCommand(nextScriptInt());
                    }

                }
                break;
            }

            // Camera follow only; unlike command 6 the player is not changed.
            case 5:
                setFocus(this.sprites[evaluateOperand()]);
                break;

            case 6:
                this.playerSprite = this.sprites[evaluateOperand()];
                this.setFocus(this.playerSprite);
                break;

            case 7: {
                int index = evaluateOperand();
                moveSprite(this.sprites[index], evaluateOperand(), evaluateOperand(), evaluateOperand());
                break;
            }

            // Activates and shows the sprite and sets its frame without a restart (second argument
            // false).
            case 8: {
                int index = evaluateOperand();
                this.sprites[index].active = true;
                this.sprites[index].visible = true;
                this.sprites[index].setFrame(evaluateOperand(), false);
                break;
            }

            case 9: {
                // The destination type word is read and ignored; the frame index always goes to
                // scriptVars.
                nextScriptInt();
                int flagIndex = nextScriptInt();
                GameMain.scriptVars[flagIndex] = this.sprites[evaluateOperand()].frameIndex;
                break;
            }

            // Records the old position in prevPosX and prevY before setting the new one, as
            // moveSprite does.
            case 10: {
                int index = evaluateOperand();
                this.sprites[index].prevPosX = this.sprites[index].posX;
                this.sprites[index].prevY = this.sprites[index].posY;
                this.sprites[index].posX = evaluateOperand();
                this.sprites[index].posY = evaluateOperand();
                break;
            }

            // Each destination's type word is read and ignored, and x and y go to two scriptVars
            // slots.
            case 11: {
                nextScriptInt();
                int flagX = nextScriptInt();
                nextScriptInt();
                int flagY = nextScriptInt();
                int index = evaluateOperand();
                GameMain.scriptVars[flagX] = this.sprites[index].posX;
                GameMain.scriptVars[flagY] = this.sprites[index].posY;
                break;
            }

            case 12: {
                int index = evaluateOperand();
                this.sprites[index].setStateFlag(evaluateOperand(), evaluateOperand() != 0);
                break;
            }

            case 13: {
                nextScriptInt();
                int flagIndex = nextScriptInt();
                GameMain.scriptVars[flagIndex] = this.sprites[evaluateOperand()].hasFlag(evaluateOperand()) ? 1 : 0;
                break;
            }

            case 14:
                this.sprites[evaluateOperand()].setPoint(evaluateOperand(), evaluateOperand());
                break;

            case 15: {
                nextScriptInt();
                int flagIndex = nextScriptInt();
                GameMain.scriptVars[flagIndex] = this.sprites[evaluateOperand()].getPoint(evaluateOperand());
                break;
            }

            // Sets state flag 10 and a target. Each axis moves at the absolute speed toward the
            // target: from x 50 toward 120 with speed -4 gives velocityX 4. An axis already at its
            // target gets the negative speed.
            case 16: {
                int index = evaluateOperand();
                this.sprites[index].setStateFlag(10, true);
                this.sprites[index].targetX = evaluateOperand();
                this.sprites[index].targetY = evaluateOperand();
                // The speed goes into the shared static scriptMoveSpeed; each axis moves toward the
                // target at its absolute value.
                GameSprite.scriptMoveSpeed = evaluateOperand();
                if (this.sprites[index].posX < this.sprites[index].targetX)
                    this.sprites[index].velocityX = Math.abs(GameSprite.scriptMoveSpeed);
                else
                    this.sprites[index].velocityX = -Math.abs(GameSprite.scriptMoveSpeed);
                if (this.sprites[index].posY < this.sprites[index].targetY)
                    this.sprites[index].velocityY = Math.abs(GameSprite.scriptMoveSpeed);
                else
                    this.sprites[index].velocityY = -Math.abs(GameSprite.scriptMoveSpeed);
                break;
            }

            // The same as 16, but the script then blocks in waitSpriteAction until the sprite's
            // flag 1024 clears.
            case 17: {
                int index = evaluateOperand();
                this.sprites[index].setStateFlag(10, true);
                this.sprites[index].targetX = evaluateOperand();
                this.sprites[index].targetY = evaluateOperand();
                GameSprite.scriptMoveSpeed = evaluateOperand();
                if (this.sprites[index].posX < this.sprites[index].targetX)
                    this.sprites[index].velocityX = Math.abs(GameSprite.scriptMoveSpeed);
                else
                    this.sprites[index].velocityX = -Math.abs(GameSprite.scriptMoveSpeed);
                if (this.sprites[index].posY < this.sprites[index].targetY)
                    this.sprites[index].velocityY = Math.abs(GameSprite.scriptMoveSpeed);
                else
                    this.sprites[index].velocityY = -Math.abs(GameSprite.scriptMoveSpeed);
                waitSpriteAction(this.sprites[index]);
                break;
            }

            // Restarts the given frame and blocks in waitSpriteDone until the animation finishes.
            case 18: {
                int index = evaluateOperand();
                this.sprites[index].active = true;
                this.sprites[index].visible = true;
                this.sprites[index].setFrame(evaluateOperand(), true);

                waitSpriteDone(this.sprites[index]);
                break;
            }

            // Commands 19 and 20 both spawn a copy of the indexed sprite with the given frame at
            // x, y.
            case 19:
                spawnCopy(this.sprites[evaluateOperand()], evaluateOperand(), evaluateOperand(), evaluateOperand());
                break;

            case 20:
                spawnCopy(this.sprites[evaluateOperand()], evaluateOperand(), evaluateOperand(), evaluateOperand());
                break;

            case 21:
                this.sprites[evaluateOperand()].deactivate(false);
                break;

            // Stores the slot of a free sprite of the same type as the indexed one, or -1 if there
            // is none. 23 does the same for a type given directly.
            case 22: {
                nextScriptInt();
                int flagIndex = nextScriptInt();
                GameSprite found = findSprite(this.sprites[evaluateOperand()].spriteType, true);
                GameMain.scriptVars[flagIndex] = found == null ? -1 : found.spriteIndex;
                break;
            }

            case 23: {
                nextScriptInt();
                int flagIndex = nextScriptInt();
                GameSprite found = findSprite(evaluateOperand(), true);
                GameMain.scriptVars[flagIndex] = found == null ? -1 : found.spriteIndex;
                break;
            }

            // The first operand equal to 1 turns on the letterbox, and the second picks the
            // frameData group.
            case 24:
                playCutscene(evaluateOperand() == 1, evaluateOperand());
                break;

            case 25: {
                int sceneId = evaluateOperand();
                int x = evaluateOperand();
                int y = evaluateOperand();
                int frame = evaluateOperand();
                GameMain.changeScene(sceneId, x, y, frame);
                break;
            }

            case 26: {
                // An operand of 0 or more is a sprite index and is replaced by that sprite's type,
                // and -1 is kept. A boss speaker suppresses messages and type 1 suppresses effects
                // during the render that precedes the notice.
                int speakerType = evaluateOperand();
                if (speakerType >= 0)
                    speakerType = this.sprites[speakerType].spriteType;
                if ((speakerType != -1) && (speakerType != 1)) {
                    suppressMessages = true;
                } else if (speakerType == 1)
                    suppressEffects = true;
                this.render(GameMain.graphics);
                drawNotice(speakerType, this.strings[evaluateOperand()]);

                suppressMessages = false;
                suppressEffects = false;
                suppressSprites = false;
                // After the notice, a focused type-69 sprite is switched to mode 1.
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
                int waitUnits = evaluateOperand();
                MenuScreen.showTimedMessage(GameMain.graphics, this.strings[evaluateOperand()], waitUnits, false);
                break;
            }

            case 28: {
                this.render(GameMain.graphics);
                int vertical = evaluateOperand();
                // A square box at most 140 px wide, centred on the level's screen: with width 240
                // it starts at x 50.
                int boxSize = Math.min(140, GameCanvas.screenWidth);
                MenuScreen.drawPagedText(this, GameMain.graphics, this.strings[evaluateOperand()], 100, vertical, (screenWidth - boxSize) / 2, (screenHeight - boxSize) / 2, boxSize, boxSize, 18, 18);
                break;
            }

            case 29: {
                this.slideInSprite(evaluateOperand());
                break;
            }

            case 30: {
                int index = evaluateOperand();
                int colorIndex = evaluateOperand();
                this.playSpriteUntilDone(index, colorIndex);
                break;
            }

            // 31 reveals and 32 covers, and the operand picks the transition type.
            case 31:
            case 32:
                playTransition(command == 31, evaluateOperand());
                break;

            case 33:
                // Sets the canvas shake length in frames and vibrates the device for 500 ms.
                GameCanvas.shakeFrames = evaluateOperand();
                Display.getDisplay(GameMIDlet2010090918244478.instance).vibrate(500);

                break;

            // 34 turns overlay bit n on and 35 turns it off.
            case 34:
            case 35:
                setOverlayFlag(evaluateOperand(), command == 34);
                break;

            case 36: {
                // The operand is read only to keep the stream aligned. The current block stops
                // before its next command.
                int unusedOperand = evaluateOperand();
                abortScript = true;
                break;
            }

            // Stores the menu choice from an x operand, a title string and a description string.
            // Other destinations skip those three operands, six words.
            case 37: {
                int destType = nextScriptInt();
                int flagIndex = nextScriptInt();
                drawingOverlay = true;
                if (destType == 2)
                    GameMain.scriptVars[flagIndex] = showMenu(evaluateOperand(), strings[evaluateOperand()], strings[evaluateOperand()]);
                else
                    skipScript(6);
                drawingOverlay = false;
                break;
            }

            case 38: {
                int destType = nextScriptInt();
                int flagIndex = nextScriptInt();

                if (destType == 2) {
                    GameMain.scriptVars[flagIndex] = MenuScreen.showConfirm(GameMain.graphics, strings[evaluateOperand()]) ? 1 : 0;
                } else {
                    skipScript(2);
                }
                break;
            }

            // After the sound prompt, music restarts or stops to match the setting chosen in it.
            case 39:
                GameMain.showSoundPrompt();

                if (GameHelper.musicEnabled) {
                    GameHelper.playMusic(GameHelper.musicId, GameHelper.musicLooping);
                } else {
                    GameHelper.stopMusic();
                }
                break;

            // Plays track n, looping when the second operand is 0.
            case 40:
                GameHelper.playMusic(evaluateOperand(), evaluateOperand() == 0);
                break;

            case 41: {
                String text = strings[evaluateOperand()];
                break;
            }

            case 42: {
                nextScriptInt();
                int flagIndex = nextScriptInt();
                GameMain.scriptVars[flagIndex] = MenuScreen.hasSave(strings[evaluateOperand()], evaluateOperand()) ? 1 : 0;
                break;
            }

            // In MIDP, platformRequest returns true when the MIDlet must exit before the request
            // can be handled, so the game stops in that case.
            case 43:
                try {
                    String url = strings[evaluateOperand()];
                    if (GameMIDlet2010090918244478.instance.platformRequest(url))
                        GameMain.stopGame();

                } catch (Exception e) {
                    GameMain.showFatalError(e.toString());
                }
                break;

            case 46:
            case 47: {
                int textIndex = evaluateOperand();
                MenuScreen.showScrollableText(GameMain.graphics, strings[textIndex], command == 47);
                break;
            }

            case 48:
                GameMain.stopGame();
                break;

            // Sub-command 0 adds ids and shows new tasks, 1 filters ids with selectItems and opens
            // task acceptance, and 2 opens the shop. After 0 and 2 the player is stopped and reset
            // to mode 0, frame 0.
            case 51:
                switch (evaluateOperand()) {
                    case 0: {
                        String idStrings[] = GameHelper.splitText(strings[evaluateOperand()], ',', 400);
                        for (int j = 0; j < idStrings.length; j++)
                            GameMain.dialog.addSelectedId(Integer.parseInt(idStrings[j]));

                        GameMain.dialog.showNewTasks(GameMain.graphics);
                        GameMain.dialog.newTaskIds = null;

                        playerSprite.velocityX = 0;
                        playerSprite.setMode(0);
                        playerSprite.setFrame(0, false);
                        break;
                    }

                    case 1: {
                        int ids[] = selectItems(GameHelper.splitText(strings[evaluateOperand()], ',', 400));
                        GameMain.dialog.acceptTask(GameMain.graphics);
                        break;
                    }

                    case 2: {
                        int shouldDisplayPattern = evaluateOperand();
                        GameMain.dialog.runShop(GameMain.graphics);

                        playerSprite.velocityX = 0;
                        playerSprite.setMode(0);
                        playerSprite.setFrame(0, false);
                        break;
                    }
                }
                break;

            // Adds the ids from a comma list in the strings table without showing any screen.
            case 52: {
                String idStrings[] = GameHelper.splitText(strings[evaluateOperand()], ',', 400);
                for (int j = 0; j < idStrings.length; j++)
                    GameMain.dialog.addSelectedId(Integer.parseInt(idStrings[j]));

                break;
            }

            // Spawns the task reward pickup 50 px right of the indexed sprite, drawn at depth 10
            // and armed at once.
            case 57: {
                int index = evaluateOperand();
                int taskRow = evaluateOperand();
                Projectile pickup = (Projectile) spawnSprite(41, 0, this.sprites[index].posX + 50, this.sprites[index].posY);
                pickup.resetState();
                pickup.actionType = Projectile.MODE_COLLECT;
                pickup.itemId = GameMain.effects.getTaskRewardItem(taskRow);
                pickup.drawDepth = 10;
                pickup.setMode(0);
                pickup.updateRelativeWithOffset();
                int randomRoll = GameHelper.randomInRange(0, 100);
                pickup.armed = true;
                break;
            }

            case 58: {
                String content = strings[evaluateOperand()];
                int waitUnits = evaluateOperand();
                MenuScreen.scrollTextUp(GameMain.graphics, content, waitUnits);
                break;
            }

            // Filters the listed ids with selectIds and opens the hand-in screen. On success a
            // reward pickup and a type-2 effect sprite spawn at x, y; the frame and item come from
            // the task TaskScreen.handedInTaskId names.
            case 59: {
                String idList = strings[evaluateOperand()];
                int x = evaluateOperand();
                int y = evaluateOperand();
                selectIds(GameHelper.splitText(idList, ',', 400));
                TaskScreen.handedInTaskId = -1;
                if (GameMain.dialog.handInTask(GameMain.graphics)) {
                    Projectile pickup = (Projectile) spawnSprite(41, GameMain.effects.getTaskRewardItem(TaskScreen.handedInTaskId) - 26, x, y);
                    pickup.resetState();
                    pickup.actionType = Projectile.MODE_COLLECT;
                    pickup.itemId = GameMain.effects.getTaskRewardItem(TaskScreen.handedInTaskId);
                    pickup.quantity = TaskScreen.rewardQuantity;
                    pickup.skipCount = true;
                    pickup.drawDepth = 10;
                    pickup.setMode(0);
                    pickup.updateRelativeWithOffset();
                    pickup.armed = true;
                    GameSprite anim = (Enemy) spawnSprite(2, 0, x, y);
                    anim.drawDepth = 15;
                    anim.actionType = Enemy.KIND_EFFECT;
                    break;
                }
                if (GameMain.dialog.availableIds != null) {
                }
                break;
            }

            case 60:
                if (!GameMain.ultimateActive) {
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

            // Adds one energy bean and one to the maximum, both capped at 6.
            case 62:
                TaskScreen.energyBeans++;
                TaskScreen.maxEnergyBeans++;
                if (TaskScreen.maxEnergyBeans > 6)
                    TaskScreen.maxEnergyBeans = 6;
                if (TaskScreen.energyBeans > 6)
                    TaskScreen.energyBeans = 6;
                break;

            default:
                break;
        }
    }

    public void drawLayers(Graphics oGraphics) {
        // Without bands, all tile layers are drawn first and then sprite layer 0. tileMap.mapId is
        // used as the background fill colour.
        if (this.layerIndices.length == 0) {
            if (this.tileMap != null && !GameMain.ultimateActive) {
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
            // In ultimateActive the screen is cleared to black and only the sprites are drawn.
            if (!GameMain.ultimateActive) {
                this.drawSpriteLayer(oGraphics, 0);
            } else {
                oGraphics.setColor(0);
                oGraphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                oGraphics.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                this.drawSpriteLayer(oGraphics, 0);
            }
        } else {
            // Bands run from bandStart to layerIndices[j]. With layerIndices [1, 3] and six
            // layers: tile layers 0 and 1, sprite layer 0, tile layers 2 and 3, sprite layer 1,
            // then tile layers 4 and 5 on top.
            int bandStart = 0;
            for (int j = 0; j < this.layerIndices.length; j++) {
                int bandEnd = this.layerIndices[j];
                if (this.tileMap != null && bandEnd >= bandStart) {
                    if (j == 0) {
                        oGraphics.setColor(this.tileMap.mapId);
                        oGraphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
                    }
                    // Only the first band may use the cached drawing; later bands are always drawn
                    // layer by layer.
                    if (this.tileMap.ready && j == 0) {
                        tileMap.drawLayersCached(oGraphics, bandStart, bandEnd);
                    } else {
                        this.tileMap.drawLayerRange(oGraphics, bandStart, bandEnd);
                    }
                }
                if (!GameMain.ultimateActive) {
                    this.drawSpriteLayer(oGraphics, j);

                    bandStart = bandEnd + 1;
                } else {
                    // In ultimateActive each band's sprites are drawn after a full black clear.
                    oGraphics.setColor(0);
                    oGraphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                    oGraphics.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                    this.drawSpriteLayer(oGraphics, j);
                    bandStart = bandEnd + 1;
                }
            }
            // Tile layers after the last band are drawn over every sprite, except in
            // ultimateActive.
            if (this.tileMap != null && !GameMain.ultimateActive) {
                this.tileMap.drawLayerRange(oGraphics, bandStart, this.tileMap.layerCount - 1);
            }
        }
    }

    /**
     * Blocks until the sprite's animation finishes, animating every sprite and rendering a frame
     * every 60 ms; unlike waitSpriteAction no sprite gets update().
     */
    public void waitSpriteDone(GameSprite sprite) {
        do {
            if (sprite.animFinished)
                break;

            animateSprites();
            render(GameMain.graphics);
            GameMain.display.flushFrame();
            GameMain.sleepMillis(60L);
        } while (true);
    }

    /**
     * Entry scripts (trigger 0) and the start scripts (trigger 1, after the first frame is drawn)
     * run before the loop; exit scripts (trigger 2) run after it but before unload, while sprites
     * and scripts still exist.
     */
    public void run() {
        enterScene();
        startScene();

        GameCanvas canvas = GameMain.display;
        Graphics graphics = canvas.getBackGraphics();
        do {
            if (!running)
                break;
            frameDirty = false;
            // Each frame lasts at least 80 ms; if work takes longer, the next frame simply starts
            // late.
            long frameEnd = System.currentTimeMillis() + 80L;
            GameCanvas.updateKeys();

            updateSprites();
            // While a load is in progress sprites update but nothing is rendered. A frame is only
            // flushed if running is still true after the render.
            if (!GameMain.isLoading) {
                render(graphics);
                GameCanvas.applyPendingReleases();

                if (running) {
                    canvas.flushFrame();
                }
            }
            do {
                if (frameEnd <= System.currentTimeMillis())
                    break;
                Thread.yield();
            } while (true);

            // The chapter and boss-fight timers count frames only while scriptVars[49] is 0.
            if (GameMain.scriptVars[49] == 0) {
                GameMain.chapterTime += 1L;
                GameMain.bossFightTime += 1L;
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
     * Slides a sprite across a 40 px band from the side it faces, speeding up by 8 px per frame
     * from 16 to at most 32, and stops at the centre. Three 2 px back-and-forth frames follow,
     * then an 800 ms pause.
     */
    public void slideInSprite(int index) {
        Graphics graphics = GameMain.graphics;
        boolean facingLeft = this.sprites[index].facingLeft;
        // Facing left, the sprite starts at the right edge; otherwise it starts off the left edge
        // by its hitbox.
        int drawX = facingLeft ? this.screenWidth - this.sprites[index].hitbox[0] : 0 - this.sprites[index].hitbox[2];
        int drawY = this.screenHeight / 2 + (this.sprites[index].hitbox[3] - this.sprites[index].hitbox[1]) / 2;
        int stopX = this.screenWidth / 2 + (facingLeft ? 1 : -1) * (this.sprites[index].hitbox[2] - this.sprites[index].hitbox[0]) / 2;
        int step = 16;
        int arrived = 0;
        do {
            if (arrived != 0)
                break;
            this.drawScreenFlash(40, graphics);
            drawX += (facingLeft ? -1 : 1) * step;
            step += 8;
            step = Math.min(step, 32);
            if ((drawX >= stopX && !facingLeft) || (drawX <= stopX && facingLeft)) {
                arrived = 1;
                drawX = stopX;
            }
            // The static clip band limits the sprite to the red strip and is set back to the full
            // screen right after, so that later draws are not cut.
            GameCanvas.clipBandTop = (screenHeight - 40) / 2;
            GameCanvas.clipBandBottom = GameCanvas.clipBandTop + 40;
            this.sprites[index].animation.drawRegions(GameMain.graphics, drawX, drawY, this.sprites[index].facingLeft, this.sprites[index].flipVertical, this.sprites[index].currentFrame);
            this.sprites[index].advanceAnimation();
            GameCanvas.clipBandTop = 0;
            GameCanvas.clipBandBottom = GameCanvas.screenHeight;
            GameMain.display.flushFrame();

            GameMain.sleepMillis(60L);
        } while (true);
        for (int shake = 0; shake < 3; shake++) {
            this.drawScreenFlash(40, graphics);
            drawX += (facingLeft ? -1 : 1) * 2 * ((shake & 1) == 0 ? 1 : -1);
            GameCanvas.clipBandTop = (screenHeight - 40) / 2;
            GameCanvas.clipBandBottom = GameCanvas.clipBandTop + 40;
            this.sprites[index].animation.drawRegions(GameMain.graphics, drawX, drawY, this.sprites[index].facingLeft, this.sprites[index].flipVertical, this.sprites[index].currentFrame);
            this.sprites[index].advanceAnimation();
            GameCanvas.clipBandTop = 0;
            GameCanvas.clipBandBottom = GameCanvas.screenHeight;
            GameMain.display.flushFrame();

            GameMain.sleepMillis(60L);
        }

        GameMain.sleepMillis(800L);
    }

    /**
     * Draws nothing while the height is 0 or less; otherwise one bar at the top and one at the
     * bottom, each letterboxHeight tall.
     */
    public void drawLetterbox(Graphics oGraphics) {
        if (this.letterboxHeight > 0) {
            oGraphics.setColor(0);
            oGraphics.fillRect(0, 0, this.screenWidth, this.letterboxHeight);
            oGraphics.fillRect(0, this.screenHeight - this.letterboxHeight, this.screenWidth, this.letterboxHeight);
        }
    }

    public void updateCamera() {
        if (this.followTarget != null) {
            // The target keeps the followed sprite centred horizontally and three quarters of the
            // way down the screen.
            this.targetX = this.followTarget.posX - (this.screenWidth >> 1);
            this.targetY = this.followTarget.posY - (this.screenHeight * 3) / 4;
        }
        // Steps of cameraSpeed that never overshoot: from 100 toward 130 the camera moves to 108,
        // 116, 124 and then 130.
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
        // With cameraFollowing false, as it is by default, this snaps every frame and the stepping
        // above has no lasting effect.
        if (this.cameraSnapPending || !this.cameraFollowing) {
            this.cameraX = this.targetX;
            this.cameraY = this.targetY;
            this.cameraSnapPending = false;
        }

        // While screenShaking, the camera takes the normal clamp every other frame; the frames in between
        // scroll the tile map 2 px higher.
        if (GameMain.screenShaking) {
            if (this.cameraToggle) {
                setCamera(this.cameraX, this.cameraY);
                this.cameraToggle = false;
            } else {
                this.cameraToggle = true;
                this.cameraX = GameHelper.clamp(this.cameraX, this.cameraMinX, this.cameraMaxX);
                this.cameraY = GameHelper.clamp(this.cameraY, this.cameraMinY, this.cameraMaxY);
                if (this.tileMap != null) {
                    this.cameraX = GameHelper.clamp(this.cameraX, this.cameraMinX, this.cameraMaxX);
                    this.tileMap.setScroll(this.cameraX, this.cameraY - 2);
                }
            }
        } else {
            setCamera(this.cameraX, this.cameraY);
        }
    }

    // Puts a boss skill name on the banner that drawMessageBanner shows.
    public void showSkillName(String name) {
        // The banner shows for six renders from now.
        this.messageText = name;
        this.messageVisible = true;
        this.messageFrames = 5;
    }

    /**
     * Draws the text in a full-width bar 34 px tall at the top and counts the frames down from 5,
     * hiding the banner once the count drops below 0.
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
     * is requested. When ultimateActive is set, some types get a full update, some trap types get
     * only onUpdate, and the rest get no update at all.
     */
    public void updateSprites() {
        // Order matters: input and the per-frame triggers run before any sprite moves, and the
        // player is updated before every other sprite.
        if (this.tileMap != null)
            this.tileMap.tick();
        handleInput();
        runTriggers();
        if (!GameMain.isLoading) {
            if (playerSprite != null) {
                playerSprite.update();
                playerSprite.updateBehavior();
            }
            // The loop stops as soon as GameMain.needsReload is set, so sprites with lower indexes
            // skip this frame.
            for (int i = spriteCount - 1; i >= 0 && !GameMain.needsReload; i--) {
                GameSprite sprite = this.sprites[i];
                if (sprite != null && sprite.active && sprite.canMove && sprite != this.playerSprite) {
                    if (!GameMain.ultimateActive) {
                        sprite.update();
                    } else if ((sprite.spriteType != 44) && (sprite.spriteType != 45) && (sprite.spriteType != 7) && (sprite.spriteType != 8) && (sprite.spriteType != 9)
                            && (sprite.spriteType != 10) && (sprite.spriteType != 2) && (sprite.spriteType != 5) && (sprite.spriteType != 46)
                            && (sprite.spriteType != 47) && (sprite.spriteType != 48) && (sprite.spriteType != 49) && (sprite.spriteType != 51)
                            && (sprite.spriteType != 52) && (sprite.spriteType != 53) && (sprite.spriteType != 53)) {
                        if ((sprite.spriteType == 15) || (sprite.spriteType == 16) || (sprite.spriteType == 17) || (sprite.spriteType == 24)
                                || (sprite.spriteType == 25) || (sprite.spriteType == 26) || (sprite.spriteType == 27) || (sprite.spriteType == 28)
                                || (sprite.spriteType == 29)) {
                            sprite.onUpdate();
                        }
                    } else {
                        sprite.update();
                    }
                    // updateBehavior still runs for every active, movable non-player sprite, even
                    // when ultimateActive skips its update.
                    sprite.updateBehavior();
                }
            }
        }
    }

    /**
     * Fills the screen black when overlayActive is set and bit 0 is on, hiding the layers drawn
     * before it in render.
     */
    public void drawBlackout(Graphics oGraphics) {
        if (this.overlayActive && (this.overlayFlags & 1) != 0) {
            oGraphics.setColor(0);
            oGraphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
        }
    }

    /**
     * Every slot below spriteCount must hold a sprite, because this loop has no null check.
     */
    public void animateSprites() {
        if (tileMap != null) {
            tileMap.tick();
        }
        for (int i = spriteCount - 1; i >= 0; i--) {
            GameSprite sprite = sprites[i];
            if (!sprite.active)
                continue;
            sprite.advanceAnimation();
        }
    }

    /**
     * Grows by 2 px per 60 ms frame up to screenHeight / 6. With height 320 the limit is 53,
     * reached after 27 frames.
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

    public void sortDrawOrder() {
        // spawnSprite and spawnCopy grow only the sprite array: the two lists follow it here
        if (this.visibleSprites.length < this.sprites.length) {
            this.visibleSprites = new GameSprite[this.sprites.length];
            this.drawOrder = new GameSprite[this.sprites.length];
        }
        // A sprite is listed only when it is non-null, movable, on screen and active.
        this.visibleCount = 0;
        for (int i = 0; i < this.spriteCount; i++) {
            GameSprite sprite = this.sprites[i];
            if (sprite == null || !sprite.canMove || !sprite.onScreen || !sprite.active)
                continue;
            this.visibleSprites[this.visibleCount++] = sprite;
        }

        // Clears slots from the previous frame's count to the end before the rebuild. Slots below
        // the new count are overwritten by the rebuild.
        for (int slot = this.drawCount; slot < this.drawOrder.length; slot++)
            this.drawOrder[slot] = null;

        this.drawCount = 0;
        for (int i = 0; i < this.visibleCount; i++) {
            GameSprite sprite = this.visibleSprites[i];
            if (!sprite.onScreen || !sprite.visible)
                continue;
            int insertAt;
            // Insertion by posY keeps the list ordered top to bottom, and the selection sort below
            // then reorders it by drawDepth, with posY as the tie-break.
            for (insertAt = 0; insertAt < this.drawCount && this.drawOrder[insertAt].posY < sprite.posY; insertAt++) ;
            for (int slot = this.drawCount; slot > insertAt; slot--)
                this.drawOrder[slot] = this.drawOrder[slot - 1];

            this.drawOrder[insertAt] = sprite;
            this.drawCount++;
        }

        this.sortSprites(this.drawOrder, this.drawCount);
    }

    /**
     * Shrinks by 2 px per 60 ms frame until the bars are gone, undoing openLetterbox.
     */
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
     * Every push must be matched by one popScript. Up to eight saved cursors fit.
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

    /**
     * A script body is a condition followed by a command count and header/command pairs. If the
     * condition fails, nothing runs. The header word is read and ignored here.
     */
    public void runScriptBlock() {
        if (!this.evalCondition())
            return;
        short commandCount = this.scriptData[this.scriptPos++];
        for (int k = 0; k < commandCount && !this.abortScript; k++) {
            short header = this.scriptData[this.scriptPos++];
            this.executeCommand(this.scriptData[this.scriptPos++]);
        }
    }

    /**
     * Skips one block: a word, a count, and for each command a byte length that is halved to a
     * number of words. A command with length 6 skips 3 words after its header.
     */
    public void skipBlock() {
        this.nextScriptInt();
        int commandCount = this.nextScriptInt();
        for (int j = 0; j < commandCount; j++) {
            int length = this.nextScriptInt();
            this.skipScript(length >> 1);
        }

    }

    /**
     * Trigger 0 runs on entry, 1 on start after the first frame, 2 on exit, 3 every frame unless
     * ultimateActive is set, and 8 on any key press.
     */
    public void enterScene() {
        this.reloadResources();
        this.runScriptAt(0);
    }

    /**
     * The first frame is shown before the music and the start scripts. The listed scenes play
     * track 2, the end scene track 1, and every other scene track 0.
     */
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
     * ultimateActive is set.
     */
    public void handleInput() {
        // The select menu is checked first, so a frame with both keys pressed opens only that
        // menu.
        if (((GameMain.currentScene != GameMain.homeScene && !GameMain.ultimateActive)))
            if (GameCanvas.wasKeyPressed(4096)) {
                drawingOverlay = true;
                GameMain.dialog.runSelectMenu(GameMain.graphics);
                drawingOverlay = false;
            } else if (GameCanvas.wasKeyPressed(8192)) {
                GameMain.dialog.runCharacterMenu(GameMain.graphics);
            }
        // Trigger 8 runs on any key press, including the home scene and ultimateActive.
        if (GameCanvas.wasAnyKeyPressed())
            runScriptAt(8);
    }

    /**
     * The per-frame trigger 3 is skipped entirely while ultimateActive is set.
     */
    public void runTriggers() {
        if (GameMain.ultimateActive) {
            return;
        } else {
            runScriptAt(3);
            return;
        }
    }
}
