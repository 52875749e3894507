/*
 * Holds the state of one map sprite (position, boxes, animation, stats and flags) and runs its
 * per-frame movement, collision, drawing and script events against the Level in engine. update()
 * takes a frame step from the velocity, lets the left, right, map-edge and floor checks shrink
 * that step, and only then moves the sprite and refreshes onScreen. draw() renders the current
 * frame through the SpriteFrame and advances the animation, so animation timing follows draw
 * calls. handleEvents, advanceAnimation, setVisibleFlag and deactivate report events by filling
 * engine's event fields before calling runScriptAt. load reads a sprite record from a stream, and
 * the drop and spawn helpers create Projectile and Enemy sprites through engine.spawnSprite. The
 * static fields are shared by every instance, and several methods are empty hooks or return fixed
 * defaults such as false or 0.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * Most behaviour branches on spriteType. Instances are built empty, built with an engine, or built
 * by copyFrom, and any method that reaches engine needs it set first.
 */
public class GameSprite {
    /**
     * These fields are static, so one combo history, combo count and timer is shared by all
     * sprites rather than kept per sprite.
     */
    public static int comboHistoryIndex = 0;
    public static int comboCount = 0;
    public static int comboTimer = 0;
    public static int maxCombo = 0;
    /**
     * Shared by every type 1 sprite, so setFrame halves hitbox[1] only once across all of them
     * until animation 0 doubles it back.
     */
    public static boolean hitboxHalved;
    public static boolean pickupRequested;
    public static int skillDelay = 0;
    public static int skillDelayStart = 0;
    /**
     * Tuning values shared by all sprites: spawnShot uses shotSpeed and bulletSpawnDist, and
     * updateOnScreen uses viewMargin as the band around the view that still counts as on screen.
     */
    public static int shotSpeed = 10;
    public static int bulletSpawnDist = 35;
    public static int scriptMoveSpeed = 8;
    public static int walkSpeed = 15;
    public static int viewMargin = 160;
    public static int hitboxPadding = 30;
    public static int dropChance = 10;
    public static int dropStyleFly = 0;
    public static int dropStyleScatter = 1;
    /**
     * The array reference is final but its ten entries can still be written.
     */
    public static final int[] comboHistory = new int[10];
    /**
     * Row of animation.indexLists currently playing; setFrame stores the old value in
     * prevFrameIndex before replacing it, while load writes it directly without restarting the
     * animation.
     */
    public int frameIndex;
    public int prevFrameIndex;
    /**
     * Selects behaviour throughout the class: type 0 is skipped by update and handled by
     * updateBehavior, type 1 gets hitbox halving and npcData copies in setFrame, types 4 and 41
     * get accelY from initSprite, and load uses it to pick the frameRects row.
     */
    public short spriteType;
    public int prevY;
    public int targetX;
    public int targetY;
    /**
     * Velocity per frame; update copies it into moveDeltaX and moveDeltaY, which the collision
     * steps may then shrink, so velocity and the actual step can differ.
     */
    public int velocityX;
    public int velocityY;
    /**
     * Set on spawned shots by spawnShot and spawnProjectile as a signed speed; this class does not
     * apply it to posX itself.
     */
    public int launchVelocityX;
    public int launchVelocityY;
    public int relativeX;
    public int animTimer;
    public int relativeY;
    public int statBase;
    public int currentRage;
    public int baseMaxRage;
    public int baseMaxLife;
    public int currentLife;
    /**
     * getMaxLife returns this field, so it is the cap addLife uses, not baseMaxLife.
     */
    public int lifeBeforeHit;
    public int attackPower;
    public int level;
    public int defense;
    public int luck;
    public int critRate;
    public int experience;
    public int extraStat;
    /**
     * Index into the current animation list; currentFrame holds the low 10 bits of that entry and
     * frameTimer counts advanceAnimation calls since the step last changed.
     */
    public int frameStep;
    public int currentFrame;
    public int frameTimer;
    public int drawLayer;
    public int groupId;
    /**
     * Raw flag word read by load: bits 0x1, 0x2, 0x4, 0x8, 0x40 and 0x80 are mirrored into the
     * boolean fields, 0x100 enables the script events in advanceAnimation and handleEvents, and
     * 0x400 turns on returnToTarget.
     */
    public int flagBits;
    /**
     * Spawned effects, drops and shots get fixed depths here (15, 10 and 9), and setStateFlag flag
     * 5 switches it between 30 and 20.
     */
    public int drawDepth;
    /**
     * Written through setMode so prevMode keeps the previous value; ignoresCollision skips any
     * sprite whose mode is 2 unless the tester is type 44.
     */
    public int currentMode;
    public int stateTimer;
    public int attackCooldown;
    public int prevMode;
    /**
     * The step for the current frame: it starts as the velocity, the wall, map and floor checks
     * may reduce it, returnToTarget may zero it, and only then does update add it to the position.
     */
    public int moveDeltaX;
    public int moveDeltaY;
    /**
     * Added to velocity once per update by applyAcceleration; initSprite sets accelY to 10 for
     * types 4 and 41.
     */
    public int accelX;
    public int accelY;
    public int floorKind;
    public int posX;
    public int posY;
    /**
     * prevPosX and prevY record the position at the start of update, before the step is applied.
     */
    public int prevPosX;
    public int actionType;
    public int bulletType;
    public int bulletStep;
    /**
     * Set when the step runs past the end of the list and cleared only by setFrame, so it stays
     * true while a non-looping animation rests on its last frame.
     */
    public boolean animFinished;
    public boolean facingLeft;
    public boolean flipVertical;
    public boolean active;
    /**
     * When true, handleEvents calls deactivate(false) once animFinished is set.
     */
    public boolean deactivateOnAnimEnd;
    public boolean onGround;
    public boolean localFlag;
    /**
     * Copied into engine.eventSpriteIndex whenever this sprite fires a script, so scripts can tell
     * which sprite raised the event.
     */
    public short spriteIndex;
    /**
     * Shared by reference: copyFrom gives the copy the same SpriteFrame, and draw, setFrame and
     * setAnimStep read it without a null check.
     */
    public SpriteFrame animation;
    /**
     * When false, advanceAnimation holds the last step of the list instead of wrapping to step 0.
     */
    public boolean loopAnim = true;
    public boolean visible = true;
    public boolean onScreen = true;
    /**
     * When true, posX and posY are already screen positions: draw does not subtract the camera,
     * and updateOnScreen compares against the bare screen size.
     */
    public boolean usesScreenCoords = false;
    /**
     * Offsets from posX/posY in the order left, top, right, bottom; load turns the stored width
     * and height into right and bottom edges.
     */
    public short[] hitbox = new short[0];
    /**
     * Same left, top, right, bottom layout as hitbox; hitsBox tests it against the other sprite's
     * hitbox.
     */
    public short[] bodyBox = new short[0];
    // a sprite spawned at run time (a drop) has no record: two zero points stand for the grade and the
    // flag byte pickups read (Projectile's init and updateCollect/updatePickup)
    public short[] extraPoints = new short[2];
    /**
     * Four shorts per animation, taken by load from the GameMain.mapData row for spriteType and
     * used by setFrame to build collisionBox.
     */
    public short[] frameRects = new short[0];
    /**
     * Unlike hitbox, the order here is left, right, top, bottom, which is why draw and
     * overlapsRect index it differently.
     */
    public short[] collisionBox = new short[4];
    /**
     * For type 1 a per-sprite deep copy of GameMain.npcData, rebuilt by load and again on every
     * animation change in setFrame.
     */
    public short[][] frameBoxes = new short[0][];
    /**
     * deactivate clears this, and ignoresCollision skips any sprite whose canMove is false.
     */
    public boolean canMove = true;
    public int volleySize = 1;
    public boolean controlEnabled = true;
    /**
     * Supplies map and screen sizes, the tile map, camera, player sprite, spawning and script
     * calls; the no-argument constructor leaves it null.
     */
    public Level engine;

    /**
     * Leaves engine null; copyFrom uses this constructor and sets engine right after.
     */
    public GameSprite() {
    }

    public GameSprite(final Level engine) {
        this.engine = engine;
    }

    /**
     * copyFrom always builds a plain GameSprite, so a copy loses any subclass type and has only
     * the fields that copyFrom lists.
     */
    public GameSprite copy() {
        return this.copyFrom(this);
    }

    /**
     * Forces a restart even if animIndex is already current, then jumps to startStep, which
     * setAnimStep wraps modulo the list length.
     */
    public void setAnimFrame(final int animIndex, final int startStep) {
        this.setFrame(animIndex, true);
        this.setAnimStep(startStep);
    }

    public int getAttack() {
        return this.attackPower;
    }

    /**
     * An index past the end gives -1 rather than an exception; index must not be negative.
     */
    public short getPoint(final int index) {
        return (index >= this.extraPoints.length) ? -1 : this.extraPoints[index];
    }

    /**
     * Returns false, so tryContact and tryContactHitbox stop at this check for a sprite that does
     * not return true here.
     */
    public boolean isHittable() {
        return false;
    }

    /**
     * Switches to animation animIndex; with forceRestart false the call does nothing when animIndex is already current, while
     * forceRestart true forces a restart of the same animation.
     */
    public void setFrame(final int animIndex, final boolean forceRestart) {
        if (forceRestart || this.frameIndex != animIndex) {
            // frameRects holds four shorts per animation, so index animIndex needs animIndex*4 < length; when it
            // is shorter the collision box keeps its previous values.
            if (animIndex * 4 < this.frameRects.length) {
                if (this.spriteType == 1) {
                    // hitboxHalved is static, so the halving of hitbox[1] on animation 5 and the doubling
                    // on animation 0 are shared across all sprites of type 1; the flag stops a
                    // repeated call from halving twice.
                    if (animIndex == 5 && !GameSprite.hitboxHalved) {
                        this.hitbox[1] /= 2;
                        GameSprite.hitboxHalved = true;
                    }
                    else if (animIndex == 0 && GameSprite.hitboxHalved) {
                        this.hitbox[1] *= 2;
                        GameSprite.hitboxHalved = false;
                    }
                    // When facing left the first two rect values swap places so the horizontal
                    // extent mirrors around posX; the vertical pair at animIndex*4+2 and animIndex*4+3 is copied
                    // the same way in both branches.
                    if (!this.facingLeft) {
                        this.collisionBox[0] = (short)(-this.frameRects[animIndex * 4]);
                        this.collisionBox[1] = this.frameRects[animIndex * 4 + 1];
                        this.collisionBox[2] = (short)(-this.frameRects[animIndex * 4 + 2]);
                        this.collisionBox[3] = this.frameRects[animIndex * 4 + 3];
                    }
                    else {
                        this.collisionBox[0] = (short)(-this.frameRects[animIndex * 4 + 1]);
                        this.collisionBox[1] = this.frameRects[animIndex * 4];
                        this.collisionBox[2] = (short)(-this.frameRects[animIndex * 4 + 2]);
                        this.collisionBox[3] = this.frameRects[animIndex * 4 + 3];
                    }
                }
                else if (this.facingLeft) {
                    this.collisionBox[1] = this.frameRects[animIndex * 4];
                    this.collisionBox[0] = (short)(-this.frameRects[animIndex * 4 + 1]);
                    this.collisionBox[2] = (short)(-this.frameRects[animIndex * 4 + 2]);
                    this.collisionBox[3] = this.frameRects[animIndex * 4 + 3];
                }
                else {
                    this.collisionBox[1] = this.frameRects[animIndex * 4 + 1];
                    this.collisionBox[0] = (short)(-this.frameRects[animIndex * 4]);
                    this.collisionBox[2] = (short)(-this.frameRects[animIndex * 4 + 2]);
                    this.collisionBox[3] = this.frameRects[animIndex * 4 + 3];
                }
            }
            // This rebuilds the copy from GameMain.npcData on every animation change, so any
            // change made to this sprite's frameBoxes is lost at the next switch.
            if (this.spriteType == 1) {
                this.frameBoxes = new short[GameMain.npcData.length][];
                for (int i = 0; i < GameMain.npcData.length; ++i) {
                    this.frameBoxes[i] = new short[GameMain.npcData[i].length];
                    for (int j = 0; j < GameMain.npcData[i].length; ++j) {
                        this.frameBoxes[i][j] = GameMain.npcData[i][j];
                    }
                }
            }
            // prevFrameIndex has to be saved before frameIndex is overwritten, and currentFrame is
            // then read from entry 0 of the new row, so animation must be set and animIndex must
            // be a valid row of indexLists.
            this.prevFrameIndex = this.frameIndex;
            this.frameIndex = animIndex;
            this.frameStep = 0;
            this.currentFrame = (this.animation.indexLists[this.frameIndex][0] & 0x3FF);
            this.frameTimer = 0;
            this.animFinished = false;
        }
    }

    /**
     * With anyGroup false a hit counts only when both sprites share groupId; with anyGroup true any overlap
     * counts. A null sprite never collides.
     */
    public boolean collidesWith(final GameSprite other, final boolean anyGroup) {
        boolean collides = false;
        if (other == null) {
            collides = false;
        }
        else {
            // Each box is passed as absolute left, top, right and bottom, built from hitbox
            // offsets added to the sprite's position.
            collides = GameHelper.rectsIntersect(this.posX + this.hitbox[0], this.posY + this.hitbox[1], this.posX + this.hitbox[2], this.posY + this.hitbox[3], other.posX + other.hitbox[0], other.posY + other.hitbox[1], other.posX + other.hitbox[2], other.posY + other.hitbox[3]);
            if (!anyGroup) {
                if (this.groupId == other.groupId && collides) {
                    collides = true;
                }
                else {
                    collides = false;
                }
            }
        }
        return collides;
    }

    /**
     * Returns false, so tryContact, tryContactHitbox and checkOverlaps do not go on to onContact
     * for a sprite that returns false here.
     */
    public boolean receiveHit(final GameSprite attacker) {
        return false;
    }

    /**
     * Drops the references without calling clear() on the animation, unlike unload; with hitbox
     * null the sprite can no longer be updated, drawn or collision-tested.
     */
    public void releaseData() {
        if (this.animation != null) {
            this.animation = null;
        }
        this.hitbox = null;
        this.bodyBox = null;
        this.extraPoints = null;
    }

    /**
     * The camera offset is subtracted only for map-space sprites. Drawing also advances the
     * animation, except while Level.drawingOverlay or GameMain.ultimateActive is set; during the
     * ultimate only type 1 sprites keep animating.
     */
    public void draw(final Graphics graphics, final int cameraX, final int cameraY) {
        int screenX = this.posX;
        int screenY = this.posY;
        if (!this.usesScreenCoords) {
            screenX = this.posX - cameraX;
            screenY = this.posY - cameraY;
        }
        this.animation.drawRegions(graphics, screenX, screenY, this.facingLeft, this.flipVertical, this.currentFrame);
        if (!Level.drawingOverlay && !GameMain.ultimateActive) {
            this.advanceAnimation();
        }
        else if (GameMain.ultimateActive && this.spriteType == 1) {
            this.advanceAnimation();
        }
        // Overlay boxes: hitbox in 65280 (0x00FF00 in setColor's RGB form) and collisionBox in
        // 16711680 (0xFF0000). Both are shifted down by topInset, and collisionBox width and
        // height come from entries [1]-[0] and [3]-[2] because of its different order.
        if (this.engine.showOverlay) {
            graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
            graphics.setColor(65280);
            graphics.drawRect(this.hitbox[0] + screenX, this.hitbox[1] + screenY + GameCanvas.topInset, this.hitbox[2] - this.hitbox[0], this.hitbox[3] - this.hitbox[1]);
            graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
            graphics.setColor(16711680);
            graphics.drawRect(this.collisionBox[0] + screenX, this.collisionBox[2] + screenY + GameCanvas.topInset, this.collisionBox[1] - this.collisionBox[0], this.collisionBox[3] - this.collisionBox[2]);
        }
    }

    /**
     * frameTimer counts up even when animation is null; a step changes only after as many calls as
     * the entry's duration.
     */
    public void advanceAnimation() {
        ++this.frameTimer;
        if (this.animation != null) {
            // Each entry keeps the frame duration above bit 10 and the frame id in the low 10 bits.
            if (this.frameTimer >= (this.animation.indexLists[this.frameIndex][this.frameStep] & 0xFFFF) >> 10) {
                // An entry of 0x0C05 has duration 3 (0x0C05 >> 10) and frame 5 (0x0C05 & 0x3FF),
                // so frame 5 shows for three calls.
                ++this.frameStep;
                if (this.frameStep >= this.animation.indexLists[this.frameIndex].length) {
                    this.animFinished = true;
                    // Only sprites with flag 0x100 report the end of an animation; the event
                    // fields are filled before runScriptAt(9) so the script can read which sprite
                    // and animation ended.
                    if ((this.flagBits & 0x100) != 0x0) {
                        this.engine.eventSpriteType = this.spriteType;
                        this.engine.eventSpriteIndex = this.spriteIndex;
                        this.engine.eventFrameIndex = this.frameIndex;
                        this.engine.runScriptAt(9);
                    }
                    // A non-looping animation steps back to its last index with frameTimer reset,
                    // so each later pass of that frame's duration reaches the end again and, with
                    // flag 0x100, fires script 9 again.
                    if (this.loopAnim) {
                        this.frameStep = 0;
                    }
                    else {
                        --this.frameStep;
                    }
                }
                this.currentFrame = (this.animation.indexLists[this.frameIndex][this.frameStep] & 0x3FF);
                this.frameTimer = 0;
            }
        }
    }

    /**
     * boxMode 1 uses this sprite's hitbox and 0 its collisionBox; any other mode leaves all four
     * edges at 0, so the box collapses to a point and the result is false. The other sprite always
     * uses its hitbox.
     */
    public boolean overlapsRect(final GameSprite other, final int boxMode) {
        short left = 0;
        short right = 0;
        short top = 0;
        short bottom = 0;
        if (boxMode == 1) {
            left = this.hitbox[0];
            right = this.hitbox[2];
            top = this.hitbox[1];
            bottom = this.hitbox[3];
        }
        else if (boxMode == 0) {
            left = this.collisionBox[0];
            right = this.collisionBox[1];
            top = this.collisionBox[2];
            bottom = this.collisionBox[3];
        }
        final int minX = left + this.posX;
        final int maxX = right + this.posX;
        final int minY = top + this.posY;
        final int maxY = bottom + this.posY;
        final short otherLeft = other.hitbox[0];
        final short otherRight = other.hitbox[2];
        final short otherTop = other.hitbox[1];
        final short otherBottom = other.hitbox[3];
        boolean overlaps;
        // A box with zero width or height on either side never overlaps; edges that only touch do
        // count, because the tests use >= and <=.
        if (otherLeft == otherRight || otherTop == otherBottom || minX == maxX || minY == maxY) {
            overlaps = false;
        }
        else {
            final int otherMinX = otherLeft + other.posX;
            final int otherMaxX = otherRight + other.posX;
            final int otherMinY = otherTop + other.posY;
            final int otherMaxY = otherBottom + other.posY;
            overlaps = (otherMaxX >= minX && otherMinX <= maxX && otherMaxY >= minY && otherMinY <= maxY);
        }
        return overlaps;
    }

    /**
     * Same rules as collidesWith, except this sprite's bodyBox is tested against the other
     * sprite's hitbox.
     */
    public boolean hitsBox(final GameSprite other, final boolean anyGroup) {
        boolean collides = false;
        if (other == null) {
            collides = false;
        }
        else {
            collides = GameHelper.rectsIntersect(this.posX + this.bodyBox[0], this.posY + this.bodyBox[1], this.posX + this.bodyBox[2], this.posY + this.bodyBox[3], other.posX + other.hitbox[0], other.posY + other.hitbox[1], other.posX + other.hitbox[2], other.posY + other.hitbox[3]);
            if (!anyGroup) {
                if (this.groupId == other.groupId && collides) {
                    collides = true;
                }
                else {
                    collides = false;
                }
            }
        }
        return collides;
    }

    /**
     * Pushes other out sideways only: if other reaches past this collisionBox's left edge, it
     * moves left until its right edge sits on minX (minX 100 with other spanning 90..110 moves it
     * 10 left); if it reaches past the right edge it moves right by maxX - otherMinX.
     */
    public void pushAside(final GameSprite other) {
        final short left = this.collisionBox[0];
        final short right = this.collisionBox[1];
        final short top = this.collisionBox[2];
        final short bottom = this.collisionBox[3];
        final int minX = left + this.posX;
        final int maxX = right + this.posX;
        final int minY = top + this.posY;
        final int maxY = bottom + this.posY;
        final short otherLeft = other.hitbox[0];
        final short otherRight = other.hitbox[2];
        final short otherTop = other.hitbox[1];
        final short otherBottom = other.hitbox[3];
        final int otherMinX = otherLeft + other.posX;
        final int otherMaxX = otherRight + other.posX;
        final int otherMinY = otherTop + other.posY;
        final int otherMaxY = otherBottom + other.posY;
        // A sprite lying wholly inside the box matches neither branch and is not moved, and
        // vertical overlap is never resolved here.
        if (otherMaxX >= minX && otherMinX <= maxX && otherMaxY >= minY && otherMinY <= maxY) {
            if (otherMaxX >= minX && otherMinX < minX) {
                other.posX -= otherMaxX - minX;
            }
            else if (otherMinX <= maxX && otherMaxX > maxX) {
                other.posX += maxX - otherMinX;
            }
        }
    }

    /**
     * The order matters: the step is taken from velocity before applyAcceleration, so acceleration
     * shows up one frame later; each check reads and may shrink moveDeltaX or moveDeltaY, and the
     * position changes only at the end. Type 0 sprites are never moved here.
     */
    public void update() {
        if (this.spriteType == 0) {
            return;
        }
        this.prevPosX = this.posX;
        this.prevY = this.posY;
        this.moveDeltaX = this.velocityX;
        this.moveDeltaY = this.velocityY;
        this.applyAcceleration();
        this.onMove();
        this.resolveWallLeft();
        this.resolveWallRight();
        this.clampToMap();
        this.resolveWallDown();
        this.onUpdate();
        this.returnToTarget();
        this.posX += this.moveDeltaX;
        this.posY += this.moveDeltaY;
        this.updateOnScreen();
    }

    public void onMove() {
    }

    /**
     * Edges come from hitbox: if the next left or top edge would reach 0 the step becomes 0; on
     * the far sides the step lands the edge one pixel inside the map. With mapWidth 480, a right
     * edge at 470 and a step of 15, moveDeltaX becomes 480 - 470 - 1 = 9.
     */
    public void clampToMap() {
        if (this.posX + this.hitbox[0] + this.moveDeltaX <= 0) {
            this.velocityX = 0;
            this.moveDeltaX = 0;
        }
        else if (this.posX + this.hitbox[2] + this.moveDeltaX >= this.engine.mapWidth) {
            this.velocityX = 0;
            this.moveDeltaX = this.engine.mapWidth - (this.posX + this.hitbox[2]) - 1;
        }
        if (this.posY + this.hitbox[1] + this.moveDeltaY <= 0) {
            this.velocityY = 0;
            this.moveDeltaY = 0;
        }
        else if (this.posY + this.hitbox[3] + this.moveDeltaY >= this.engine.mapHeight) {
            this.velocityY = 0;
            this.moveDeltaY = this.engine.mapHeight - (this.posY + this.hitbox[3]) - 1;
        }
    }

    public void onUpdate() {
    }

    /**
     * A sprite counts as on screen while any part of its hitbox lies within viewMargin pixels of
     * the view, in screen space for usesScreenCoords sprites and camera space for the rest.
     */
    public void updateOnScreen() {
        if (this.usesScreenCoords) {
            this.onScreen = (this.posX + this.hitbox[2] >= -GameSprite.viewMargin && this.posX + this.hitbox[0] <= this.engine.screenWidth + GameSprite.viewMargin && this.posY + this.hitbox[3] >= -GameSprite.viewMargin && this.posY + this.hitbox[1] <= this.engine.screenHeight + GameSprite.viewMargin);
        }
        else {
            this.onScreen = (this.posX + this.hitbox[2] >= this.engine.cameraX - GameSprite.viewMargin && this.posX + this.hitbox[0] <= this.engine.cameraX + this.engine.screenWidth + GameSprite.viewMargin && this.posY + this.hitbox[3] >= this.engine.cameraY - GameSprite.viewMargin && this.posY + this.hitbox[1] <= this.engine.cameraY + this.engine.screenHeight + GameSprite.viewMargin);
        }
    }

    /**
     * Flags 0, 1, 2, 3, 6 and 7 read dedicated fields; any other flag is used directly as a bit mask
     * on flagBits, not as a bit number.
     */
    public boolean hasFlag(final int flag) {
        boolean result = false;
        if (flag == 0) {
            result = this.facingLeft;
        }
        else if (flag == 1) {
            result = this.flipVertical;
        }
        else if (flag == 2) {
            result = this.active;
        }
        else if (flag == 3) {
            result = this.visible;
        }
        else if (flag == 6) {
            result = this.deactivateOnAnimEnd;
        }
        else if (flag == 7) {
            result = this.usesScreenCoords;
        }
        else {
            // hasFlag(256) tests bit 0x100, and hasFlag(1024) tests the bit that setStateFlag(10,
            // ...) writes.
            result = ((this.flagBits & flag) != 0x0);
        }
        return result;
    }

    /**
     * Unlike hasFlag, any other flag here is a bit number, so bit 10 is hasFlag's mask 1024.
     */
    public void setStateFlag(final int flag, final boolean active) {
        if (flag == 0) {
            this.facingLeft = active;
        }
        else if (flag == 1) {
            this.flipVertical = active;
        }
        else if (flag == 2 || flag == 4) {
            // Changing flag 2 or 4 on any of these nine types clears engine.focusSprite before the
            // active state changes; flags 2 and 4 both end in setActive.
            if (this.spriteType == 33 || this.spriteType == 42 || this.spriteType == 34 || this.spriteType == 35 || this.spriteType == 36 || this.spriteType == 37 || this.spriteType == 38 || this.spriteType == 39 || this.spriteType == 43) {
                this.engine.focusSprite = null;
            }
            this.setActive(active);
        }
        else if (flag == 5) {
            // Flag 5 does not store a value; it sets drawDepth to 30 for true and 20 for false.
            if (active) {
                this.drawDepth = 30;
            }
            else {
                this.drawDepth = 20;
            }
        }
        else if (flag == 3) {
            this.setVisibleFlag(active);
        }
        else if (flag == 6) {
            this.deactivateOnAnimEnd = active;
        }
        else if (flag == 7) {
            this.usesScreenCoords = active;
        }
        else if (active) {
            this.flagBits |= 1 << flag;
        }
        else {
            this.flagBits &= ~(1 << flag);
        }
    }

    public void setActive(final boolean active) {
        this.active = active;
    }

    /**
     * The assignment inside the condition both stores the value and tests it: hiding the sprite
     * fires script 10, while showing it fires nothing.
     */
    public void setVisibleFlag(final boolean visible) {
        if (!(this.visible = visible)) {
            this.engine.eventSpriteType = this.spriteType;
            this.engine.eventSpriteIndex = this.spriteIndex;
            this.engine.eventFrameIndex = this.frameIndex;
            this.engine.runScriptAt(10);
        }
    }

    /**
     * prevMode receives the old currentMode before currentMode is overwritten.
     */
    public void setMode(final int mode) {
        this.prevMode = this.currentMode;
        this.currentMode = mode;
    }

    /**
     * Gains are capped at getMaxRage, but losses are not floored, so currentRage can go below zero.
     */
    public void addRage(final int amount) {
        this.currentRage += amount;
        if (this.currentRage > this.getMaxRage()) {
            this.currentRage = this.getMaxRage();
        }
    }

    public int getLife() {
        return this.currentLife;
    }

    /**
     * Capped at getMaxLife only from above, so negative amounts can push life below zero.
     */
    public void addLife(final int amount) {
        this.currentLife += amount;
        if (this.currentLife > this.getMaxLife()) {
            this.currentLife = this.getMaxLife();
        }
    }

    /**
     * This value is the cap addLife uses.
     */
    public int getMaxLife() {
        return this.lifeBeforeHit;
    }

    public int getRage() {
        return this.currentRage;
    }

    public int getBaseMaxLife() {
        return this.baseMaxLife;
    }

    /**
     * Returns true (skip the other sprite) for null, inactive or immobile sprites, this sprite
     * itself, the player, types 7 to 12, and any sprite in mode 2 unless this sprite is type 44.
     */
    public boolean ignoresCollision(final GameSprite other) {
        return other == null || !other.active || !other.canMove || other == this || other == this.engine.playerSprite || other.spriteType == 7 || other.spriteType == 8 || other.spriteType == 9 || other.spriteType == 10 || other.spriteType == 11 || other.spriteType == 12 || (other.currentMode == 2 && this.spriteType != 44);
    }

    public boolean onContact(final GameSprite other) {
        return false;
    }

    /**
     * The && chain keeps the order: receiveHit runs only after the collisionBox overlap is found,
     * and onContact only if receiveHit returns true.
     */
    public boolean tryContact(final GameSprite other) {
        return other != null && other.isHittable() && this.overlapsRect(other, 0) && other.receiveHit(this) && this.onContact(this);
    }

    /**
     * Same chain as tryContact, but the overlap uses this sprite's hitbox instead of its
     * collisionBox.
     */
    public boolean tryContactHitbox(final GameSprite other) {
        return other != null && other.isHittable() && this.overlapsRect(other, 1) && other.receiveHit(this) && this.onContact(this);
    }

    public int getMaxRage() {
        return this.baseMaxLife;
    }

    public int getMoney() {
        return 0;
    }

    public int getTotalAttack() {
        return this.defense;
    }

    public int getAttackPower() {
        return this.attackPower;
    }

    public int getCritRate() {
        return this.critRate;
    }

    /**
     * experience is kept in hundredths, so 250 experience units return 2.
     */
    public int getDisplayedExperience() {
        return this.experience / 100;
    }

    /**
     * Below level 70 the value is (2*level + 14)*level*1.5 in integer steps, so level 10 gives
     * 34*10*150/100 = 510; from level 70 on it is fixed at 16170.
     */
    public int getLevelUpExperience() {
        return (this.level < 70) ? ((this.level * 2 + 14) * this.level * 150 / 100) : 16170;
    }

    public int getLevel() {
        return this.level;
    }

    public int getLuck() {
        return this.luck;
    }

    public int getTotalDefense() {
        return this.defense;
    }

    public int getTotalCritRate() {
        return this.critRate;
    }

    public int getTotalLuck() {
        return this.luck;
    }

    /**
     * Java's % keeps the sign, so frameStep must not be negative; 7 on a 5-entry list gives step
     * 2.
     */
    public void setAnimStep(final int frameStep) {
        this.frameStep = frameStep % this.animation.indexLists[this.frameIndex].length;
        this.currentFrame = (this.animation.indexLists[this.frameIndex][this.frameStep] & 0x3FF);
        this.frameTimer = 0;
    }

    /**
     * Record layout: unsigned byte animation index, signed byte draw layer, int flag word, one
     * skipped byte, posX and posY shorts, then hitbox and bodyBox as x, y, width, height shorts,
     * then pointCount shorts. A stored hitbox of -10, -40, 20, 40 becomes -10, -40, 10, 0.
     * frameIndex is set directly, so frameStep, currentFrame and collisionBox are not reset here.
     */
    public void load(final DataInputStream dataInputStream, final int pointCount) throws IOException {
        this.frameIndex = dataInputStream.readUnsignedByte();
        this.drawLayer = dataInputStream.readByte();
        this.flagBits = dataInputStream.readInt();
        this.facingLeft = ((this.flagBits & 0x1) != 0x0);
        this.flipVertical = ((this.flagBits & 0x2) != 0x0);
        this.active = ((this.flagBits & 0x4) != 0x0);
        this.visible = ((this.flagBits & 0x8) != 0x0);
        this.deactivateOnAnimEnd = ((this.flagBits & 0x40) != 0x0);
        this.usesScreenCoords = ((this.flagBits & 0x80) != 0x0);
        dataInputStream.skipBytes(1);
        this.posX = dataInputStream.readShort();
        this.posY = dataInputStream.readShort();
        this.hitbox = new short[4];
        this.hitbox[0] = dataInputStream.readShort();
        this.hitbox[1] = dataInputStream.readShort();
        this.hitbox[2] = dataInputStream.readShort();
        this.hitbox[2] = (short)(this.hitbox[0] + this.hitbox[2]);
        this.hitbox[3] = dataInputStream.readShort();
        this.hitbox[3] = (short)(this.hitbox[1] + this.hitbox[3]);
        this.bodyBox = new short[4];
        this.bodyBox[0] = dataInputStream.readShort();
        this.bodyBox[1] = dataInputStream.readShort();
        this.bodyBox[2] = dataInputStream.readShort();
        this.bodyBox[2] = (short)(this.bodyBox[0] + this.bodyBox[2]);
        this.bodyBox[3] = dataInputStream.readShort();
        this.bodyBox[3] = (short)(this.bodyBox[1] + this.bodyBox[3]);
        // With pointCount equal to 0 extraPoints keeps its previous array; only a positive pointCount replaces it
        // with pointCount freshly read shorts.
        if (pointCount != 0) {
            this.extraPoints = new short[pointCount];
            for (int i = 0; i < pointCount; ++i) {
                this.extraPoints[i] = dataInputStream.readShort();
            }
        }
        // frameRects points to the mapData row itself rather than a copy, so every sprite of the
        // same type shares it; a type at or past mapData.length keeps its previous rects.
        if (this.spriteType < GameMain.mapData.length) {
            this.frameRects = GameMain.mapData[this.spriteType];
        }
        if (this.spriteType == 1) {
            this.frameBoxes = new short[GameMain.npcData.length][];
            for (int j = 0; j < GameMain.npcData.length; ++j) {
                this.frameBoxes[j] = new short[GameMain.npcData[j].length];
                for (int k = 0; k < GameMain.npcData[j].length; ++k) {
                    this.frameBoxes[j][k] = GameMain.npcData[j][k];
                }
            }
        }
    }

    /**
     * clear() runs on the SpriteFrame instance that copies made by copyFrom also point to;
     * afterwards hitbox, bodyBox and extraPoints are null, so the sprite cannot be updated or
     * drawn again.
     */
    public void unload() {
        if (this.animation != null) {
            this.animation.clear();
            this.animation = null;
        }
        this.hitbox = null;
        this.bodyBox = null;
        this.extraPoints = null;
    }

    public void dropCollectItem(final int itemId, final int grade) {
        // Variant itemId - 26 of sprite 41 is spawned, so item ids are expected to start at 26.
        final Projectile projectile = (Projectile)this.engine.spawnSprite(41, itemId - 26, this.posX, this.posY);
        projectile.resetState();
        projectile.actionType = Projectile.MODE_COLLECT;
        projectile.itemId = itemId;
        projectile.drawDepth = 10;
        projectile.itemGrade = 0;
        projectile.skipCount = true;
        projectile.itemGrade = grade;
        projectile.setMode(0);
        projectile.updateRelativeWithOffset();
        // The upward speed is a random amount below MAX_SPAWN_SPEED_Y, giving varied heights.
        projectile.velocityY = -GameHelper.randomInRange(0, 100) % Projectile.MAX_SPAWN_SPEED_Y;
        projectile.velocityX = 0;
        projectile.armed = true;
    }

    /**
     * The spawned sprite is cast to Enemy, so spawnSprite must return an Enemy for type 2.
     */
    public void spawnEffect(final int variant, final int spawnX, final int spawnY) {
        final GameSprite effect = (Enemy)this.engine.spawnSprite(2, variant, spawnX, spawnY);
        effect.drawDepth = 15;
        effect.actionType = Enemy.KIND_EFFECT;
    }

    /**
     * spawnType and variant are passed straight to spawnSprite, which must return a Projectile. A
     * drop right of the player's next x flies right and any other drop flies left.
     */
    public void dropPickupVariant(final int spawnType, final int itemId, final int variant) {
        final Projectile projectile = (Projectile)this.engine.spawnSprite(spawnType, variant, this.posX, this.posY);
        projectile.resetState();
        projectile.actionType = Projectile.MODE_PICKUP;
        projectile.itemId = itemId;
        projectile.drawDepth = 10;
        projectile.itemGrade = 0;
        projectile.itemGrade = 0;
        projectile.setMode(0);
        projectile.updateRelativeWithOffset();
        final int roll = GameHelper.randomInRange(0, 100);
        // One roll sets both speeds, so they rise and fall together: a roll of 47 with a
        // horizontal limit of 6 gives 5 to the right, or -5 to the left.
        projectile.velocityX = ((projectile.relativeX > 0) ? (roll % Projectile.MAX_SPAWN_SPEED_X) : (-roll % Projectile.MAX_SPAWN_SPEED_X));
        projectile.velocityY = -roll % Projectile.MAX_SPAWN_SPEED_Y;
        projectile.armed = true;
    }

    /**
     * The ranges are tested in order: ids up to 19 use variant 0, 20 to 22 variant 3, 23 to 25
     * variant 6, id 55 variant 9 and id 26 variant 1, all of sprite type 62.
     */
    public void dropPickupItem(final int itemId, final int grade) {
        Projectile projectile = null;
        if (itemId <= 19) {
            projectile = (Projectile)this.engine.spawnSprite(62, 0, this.posX, this.posY);
        }
        else if (itemId <= 22) {
            projectile = (Projectile)this.engine.spawnSprite(62, 3, this.posX, this.posY);
        }
        else if (itemId <= 25) {
            projectile = (Projectile)this.engine.spawnSprite(62, 6, this.posX, this.posY);
        }
        else if (itemId == 55) {
            projectile = (Projectile)this.engine.spawnSprite(62, 9, this.posX, this.posY);
        }
        else if (itemId == 26) {
            projectile = (Projectile)this.engine.spawnSprite(62, 1, this.posX, this.posY);
        }
        projectile.resetState();
        projectile.actionType = Projectile.MODE_PICKUP;
        projectile.itemId = itemId;
        projectile.skipCount = true;
        projectile.drawDepth = 10;
        projectile.itemGrade = 0;
        projectile.itemGrade = grade;
        projectile.setMode(0);
        projectile.updateRelativeWithOffset();
        final int roll = GameHelper.randomInRange(0, 100);
        projectile.velocityX = ((projectile.relativeX > 0) ? (roll % Projectile.MAX_SPAWN_SPEED_X) : (-roll % Projectile.MAX_SPAWN_SPEED_X));
        projectile.velocityY = -roll % Projectile.MAX_SPAWN_SPEED_Y;
        projectile.armed = true;
    }

    /**
     * Only the listed fields are copied: stats, collisionBox, frameRects, modes and acceleration
     * keep their defaults. hitbox, bodyBox and extraPoints get fresh arrays, so source must not
     * have been unloaded, while animation stays shared.
     */
    public GameSprite copyFrom(final GameSprite source) {
        final GameSprite copy = new GameSprite();
        copy.engine = source.engine;
        copy.spriteType = source.spriteType;
        copy.animation = source.animation;
        copy.frameIndex = source.frameIndex;
        copy.prevFrameIndex = source.prevFrameIndex;
        copy.frameStep = source.frameStep;
        copy.currentFrame = source.currentFrame;
        copy.frameTimer = source.frameTimer;
        copy.loopAnim = source.loopAnim;
        copy.animFinished = source.animFinished;
        copy.drawLayer = source.drawLayer;
        GameSprite.scriptMoveSpeed = GameSprite.scriptMoveSpeed;
        copy.groupId = source.groupId;
        copy.flagBits = source.flagBits;
        copy.facingLeft = source.facingLeft;
        copy.flipVertical = source.flipVertical;
        copy.visible = source.visible;
        copy.active = source.active;
        copy.onScreen = source.onScreen;
        copy.deactivateOnAnimEnd = source.deactivateOnAnimEnd;
        copy.usesScreenCoords = source.usesScreenCoords;
        copy.posX = source.posX;
        copy.posY = source.posY;
        copy.velocityX = source.velocityX;
        copy.velocityY = source.velocityY;
        copy.hitbox = new short[source.hitbox.length];
        System.arraycopy(source.hitbox, 0, copy.hitbox, 0, source.hitbox.length);
        copy.bodyBox = new short[source.bodyBox.length];
        System.arraycopy(source.bodyBox, 0, copy.bodyBox, 0, source.bodyBox.length);
        copy.extraPoints = new short[source.extraPoints.length];
        System.arraycopy(source.extraPoints, 0, copy.extraPoints, 0, source.extraPoints.length);
        return copy;
    }

    /**
     * The ±20 cap applies only in the direction of the acceleration: velocityY 15 with accelY 10
     * becomes 25 and is cut to 20, while a velocity already past 20 with zero acceleration is left
     * alone.
     */
    public void applyAcceleration() {
        this.velocityX += this.accelX;
        if (this.accelX > 0 && this.velocityX > 20) {
            this.velocityX = 20;
        }
        else if (this.accelX < 0 && this.velocityX < -20) {
            this.velocityX = -20;
        }
        this.velocityY += this.accelY;
        if (this.accelY > 0 && this.velocityY > 20) {
            this.velocityY = 20;
        }
        else if (this.accelY < 0 && this.velocityY < -20) {
            this.velocityY = -20;
        }
    }

    public void initSprite() {
        if ((this.flagBits & 0x20) != 0x0) {
        }
        if ((this.flagBits & 0x800) != 0x0 || (this.flagBits & 0x1000) != 0x0 || (this.flagBits & 0x4000) == 0x0) {
        }
        // The only setting made here is accelY = 10 for types 4 and 41, which makes them speed up
        // downward each frame until applyAcceleration's cap of 20.
        switch (this.spriteType) {
            case 4:
            case 41: {
                this.accelY = 10;
                break;
            }
        }
    }

    /**
     * Active while flag mask 1024 is set. An axis snaps to its target once the distance is within
     * one velocity step or 20 pixels, so with posX 95, targetX 100 and velocityX 8 the x axis
     * snaps. Because update calls this before applying the step, the zeroed delta stops any
     * further move that frame.
     */
    public void returnToTarget() {
        if (this.hasFlag(1024)) {
            if (Math.abs(this.posX - this.targetX) <= Math.abs(this.velocityX) || Math.abs(this.posX - this.targetX) <= 20) {
                this.posX = this.targetX;
                this.moveDeltaX = 0;
            }
            if (Math.abs(this.posY - this.targetY) <= Math.abs(this.velocityY) || Math.abs(this.posY - this.targetY) <= 20) {
                this.posY = this.targetY;
                this.moveDeltaY = 0;
            }
            if (this.posX == this.targetX && this.posY == this.targetY) {
                this.moveDeltaX = 0;
                this.moveDeltaY = 0;
                this.velocityX = 0;
                this.velocityY = 0;
                // setStateFlag takes a bit number: bit 10 is the 1024 mask tested above.
                this.setStateFlag(10, false);
            }
        }
    }

    /**
     * Runs when velocityX is zero or positive. It tests the box at its next x against the rows it
     * now covers (top and bottom less one pixel), with columns and rows clamped into the map, and
     * scans columns left to right.
     */
    public void resolveWallRight() {
        if (this.velocityX >= 0) {
            final int leftX = this.posX + this.moveDeltaX + this.hitbox[0];
            final int rightX = this.posX + this.moveDeltaX + this.hitbox[2];
            final int topY = this.posY + this.hitbox[1] - 1;
            final int bottomY = this.posY + this.hitbox[3] - 1;
            final int leftCol = leftX / this.engine.tileMap.tileW;
            final int topRow = topY / this.engine.tileMap.tileH;
            final int rightCol = rightX / this.engine.tileMap.tileW;
            final int bottomRow = bottomY / this.engine.tileMap.tileH;
            final int minCol = GameHelper.clamp(leftCol, 0, this.engine.tileMap.columns - 1);
            final int maxCol = GameHelper.clamp(rightCol, 0, this.engine.tileMap.columns - 1);
            for (int minRow = GameHelper.clamp(topRow, 0, this.engine.tileMap.rows - 1), maxRow = GameHelper.clamp(bottomRow, 0, this.engine.tileMap.rows - 1), row = minRow; row <= maxRow; ++row) {
                for (int i = minCol; i <= maxCol; ++i) {
                    // Tile kinds 0 to 3 block sideways movement.
                    switch (this.engine.tileMap.mainLayer.tileIndices[this.engine.tileMap.columns * row + i]) {
                        default: {
                            continue;
                        }
                        case 0:
                        case 1:
                        case 2:
                        case 3: {
                            this.velocityX = 0;
                            // The right edge is put one pixel left of the blocking tile: with
                            // tileW 16, a block in column 10 (x 160) and a right edge at 150,
                            // moveDeltaX becomes 160 - 150 - 1 = 9.
                            this.moveDeltaX = this.engine.tileMap.tileW * i - (this.posX + this.hitbox[2]) - 1;
                            this.onHitRightWall();
                            return;
                        }
                    }
                }
            }
        }
    }

    public void onHitRightWall() {
    }

    /**
     * Mirror of resolveWallRight for movement to the left; columns are scanned right to left so the
     * nearest blocking tile is found first, and the sprite stops one pixel right of it.
     */
    public void resolveWallLeft() {
        if (this.velocityX <= 0) {
            final int leftX = this.posX + this.moveDeltaX + this.hitbox[0];
            final int rightX = this.posX + this.moveDeltaX + this.hitbox[2];
            final int topY = this.posY + this.hitbox[1] - 1;
            final int bottomY = this.posY + this.hitbox[3] - 1;
            final int leftCol = leftX / this.engine.tileMap.tileW;
            final int topRow = topY / this.engine.tileMap.tileH;
            final int rightCol = rightX / this.engine.tileMap.tileW;
            final int bottomRow = bottomY / this.engine.tileMap.tileH;
            final int minCol = GameHelper.clamp(leftCol, 0, this.engine.tileMap.columns - 1);
            final int maxCol = GameHelper.clamp(rightCol, 0, this.engine.tileMap.columns - 1);
            for (int minRow = GameHelper.clamp(topRow, 0, this.engine.tileMap.rows - 1), maxRow = GameHelper.clamp(bottomRow, 0, this.engine.tileMap.rows - 1), row = minRow; row <= maxRow; ++row) {
                for (int i = maxCol; i >= minCol; --i) {
                    switch (this.engine.tileMap.mainLayer.tileIndices[this.engine.tileMap.columns * row + i]) {
                        default: {
                            continue;
                        }
                        case 0:
                        case 1:
                        case 2:
                        case 3: {
                            this.velocityX = 0;
                            // The left edge lands one pixel right of the tile's right side: with
                            // tileW 16, a block in column 3 (right side 64) and a left edge at 70,
                            // moveDeltaX becomes 64 - 70 + 1 = -5.
                            this.moveDeltaX = (1 + i) * this.engine.tileMap.tileW - (this.posX + this.hitbox[0]) + 1;
                            this.onHitLeftWall();
                            return;
                        }
                    }
                }
            }
        }
    }

    public void onHitLeftWall() {
    }

    /**
     * Only falling or resting sprites are checked. Tile kinds 0 and 1 are floor; the sprite is
     * placed with its bottom on the tile top and onGround is set, while a rising sprite has onGround
     * cleared.
     */
    public void resolveWallDown() {
        // The scan covers rows from the current bottom to the bottom after the step: with tileH
        // 16, a bottom at 150 and a step of 20, rows 9 and 10 are checked, and a floor in row 10
        // gives moveDeltaY = 160 - 150 = 10.
        if (this.moveDeltaY >= 0) {
            final int leftX = this.posX + this.moveDeltaX + this.hitbox[0];
            final int rightX = this.posX + this.moveDeltaX + this.hitbox[2];
            final int bottomY = this.posY + this.hitbox[3];
            final int nextBottomY = this.posY + this.moveDeltaY + this.hitbox[3];
            final int leftCol = leftX / this.engine.tileMap.tileW;
            final int bottomRow = bottomY / this.engine.tileMap.tileH;
            final int rightCol = rightX / this.engine.tileMap.tileW;
            final int nextBottomRow = nextBottomY / this.engine.tileMap.tileH;
            final int minCol = GameHelper.clamp(leftCol, 0, this.engine.tileMap.columns - 1);
            final int maxCol = GameHelper.clamp(rightCol, 0, this.engine.tileMap.columns - 1);
            final int minRow = GameHelper.clamp(bottomRow, 0, this.engine.tileMap.rows - 1);
            final int maxRow = GameHelper.clamp(nextBottomRow, 0, this.engine.tileMap.rows - 1);
            // Columns are scanned from the side the sprite moves toward, so within a row the
            // leading tile is found first; the top row is still checked first, and a floor tile in
            // the current bottom row yields a negative step that lifts the sprite onto it.
            if (this.velocityX > 0) {
            scanRightToLeft:
                for (int i = minRow; i <= maxRow; ++i) {
                    for (int j = maxCol; j >= minCol; --j) {
                        switch (this.engine.tileMap.mainLayer.tileIndices[this.engine.tileMap.columns * i + j]) {
                            default: {
                                continue;
                            }
                            case 0:
                            case 1: {
                                this.moveDeltaY = this.engine.tileMap.tileH * i - (this.posY + this.hitbox[3]);
                                this.onGround = true;
                                this.onLand();
                                break scanRightToLeft;
                            }
                        }
                    }
                }
            }
            else {
            scanLeftToRight:
                for (int k = minRow; k <= maxRow; ++k) {
                    for (int l = minCol; l <= maxCol; ++l) {
                        switch (this.engine.tileMap.mainLayer.tileIndices[this.engine.tileMap.columns * k + l]) {
                            default: {
                                continue;
                            }
                            case 0:
                            case 1: {
                                this.moveDeltaY = this.engine.tileMap.tileH * k - (this.posY + this.hitbox[3]);
                                this.onGround = true;
                                this.onLand();
                                break scanLeftToRight;
                            }
                        }
                    }
                }
            }
        }
        else {
            // onGround is cleared only here, on upward steps; a downward step with no floor found
            // leaves it as it was.
            this.onGround = false;
        }
    }

    public void onLand() {
    }

    /**
     * Only type 0 sprites do anything here. They change scene with changeSceneAlt using
     * extraPoints[0] to [3], which therefore needs four entries, once the player overlaps the
     * hitbox, stands on the ground and would cross the map edge.
     */
    public void updateBehavior() {
        switch (this.spriteType) {
            case 0: {
                if (GameMain.isBattleScene()) {
                    // In battle scenes the exit also needs scriptVars[49] equal to 1, which
                    // deactivate sets when one of the nine key types is removed.
                    if (GameMain.scriptVars[49] == 1 && this.collidesWith(this.engine.playerSprite, true) && this.engine.playerSprite.atMapEdge() && this.engine.playerSprite.onGround) {
                        // The rating screen shows only once per battle, because ratingShown stays
                        // true after it runs.
                        if ((GameMain.currentScene == 19 || GameMain.currentScene == 51 || GameMain.currentScene == 82 || GameMain.currentScene == 122 || GameMain.currentScene == 158 || GameMain.currentScene == 199 || GameMain.currentScene == 235 || GameMain.currentScene == 273 || GameMain.currentScene == 288) && !GameMain.ratingShown) {
                            GameMain.dialog.runRatingScreen(GameMain.graphics, GameMain.countRatingStars());
                            GameMain.ratingShown = true;
                        }
                        // A player facing left changes scene only if showSmsReward returns true; a
                        // player facing right changes scene at once.
                        if (this.engine.playerSprite.facingLeft && GameMain.showSmsReward(GameMain.graphics, 1)) {
                            GameMain.changeSceneAlt(this.extraPoints[0], this.extraPoints[1], this.extraPoints[2], this.extraPoints[3]);
                        }
                        else if (!this.engine.playerSprite.facingLeft) {
                            GameMain.changeSceneAlt(this.extraPoints[0], this.extraPoints[1], this.extraPoints[2], this.extraPoints[3]);
                        }
                    }
                    break;
                }
                // Outside battle scenes no script variable is needed.
                if (this.collidesWith(this.engine.playerSprite, true) && this.engine.playerSprite.atMapEdge() && this.engine.playerSprite.onGround) {
                    GameMain.changeSceneAlt(this.extraPoints[0], this.extraPoints[1], this.extraPoints[2], this.extraPoints[3]);
                    break;
                }
                // The two velocity tests together mean any nonzero horizontal velocity; in scene 9
                // with scriptVars[56] at 0 the player gets a message in 16777215 (0xFFFFFF)
                // instead of a scene change.
                if (GameMain.currentScene == 9 && GameMain.scriptVars[56] == 0 && ((this.engine.playerSprite.atMapEdge() && this.engine.playerSprite.velocityX > 0) || (this.engine.playerSprite.atMapEdge() && this.engine.playerSprite.velocityX < 0)) && this.engine.playerSprite.onGround) {
                    MenuScreen.textColor = 16777215;
                    MenuScreen.showMessage(GameMain.graphics, "\u8bf7\u5148\u5bf9\u8bdd", 100);
                }
                break;
            }
        }
    }

    /**
     * Only the last four digits are shown. The text is shifted left by half its width, counting 1,
     * 2 or 3 digits, so 250 moves left by 3*digitSpacing/2. Values above the player's attack use
     * style 1.
     */
    public void showDamage(final int damage) {
        final int value = ((damage < 0) ? -damage : damage) % 10000;
        // For damage -1234 the value is 1234, with thousands 1, hundreds 2 and tens 3, so the
        // shift counts 3 digits; a thousands digit never widens the shift past 3.
        final int thousands = value / 1000;
        final int hundreds = (value - thousands * 1000) / 100;
        final int tens = (value - thousands * 1000 - hundreds * 100) / 10;
        if (damage > this.engine.playerSprite.getAttackPower()) {
            this.engine.addEffect(this.posX - ((hundreds == 0) ? ((tens == 0) ? 1 : 2) : 3) * Level.digitSpacing / 2, this.posY - Level.effectSlotCount, value, 1, this.facingLeft);
        }
        else {
            this.engine.addEffect(this.posX - ((hundreds == 0) ? ((tens == 0) ? 1 : 2) : 3) * Level.digitSpacing / 2, this.posY - Level.effectSlotCount, value, 0, this.facingLeft);
        }
    }

    /**
     * Uses velocityX rather than moveDeltaX, so it predicts whether the next unclamped step would
     * reach or cross either side of the map.
     */
    public boolean atMapEdge() {
        return this.posX + this.hitbox[0] + this.velocityX <= 0 || this.posX + this.hitbox[2] + this.velocityX >= this.engine.mapWidth;
    }

    /**
     * Checks the player's money, not this sprite's; the base getMoney returns 0.
     */
    public boolean hasEnoughMoney(final int required) {
        return this.engine.playerSprite.getMoney() >= required;
    }

    /**
     * The chance passed to rollChance is the rank of slot 0's special skill plus slot 0's level.
     */
    public boolean rollWeaponSpecial() {
        return GameMain.rollChance(GameMain.effects.getSkillRank(TaskScreen.slots[0].getSpecialSkillId()) + TaskScreen.slots[0].getLevel() * 1);
    }

    public void spawnShot(final int type) {
        // The shot appears bulletSpawnDist in front of the sprite and moves shotSpeed per step
        // in the facing direction.
        final GameSprite enemy = (Enemy)this.engine.spawnSprite(44, 6, this.facingLeft ? (this.posX - GameSprite.bulletSpawnDist) : (this.posX + GameSprite.bulletSpawnDist), this.posY);
        // The shot takes this sprite's attackPower and level, and its bulletType is reset to 0.
        enemy.actionType = type;
        enemy.drawDepth = 9;
        enemy.facingLeft = this.facingLeft;
        enemy.launchVelocityX = (this.facingLeft ? (-GameSprite.shotSpeed) : GameSprite.shotSpeed);
        enemy.launchVelocityY = 0;
        enemy.setMode(0);
        enemy.bulletType = 0;
        enemy.attackPower = this.attackPower;
        enemy.level = this.level;
    }

    /**
     * The projectile spawns at the target point, and bulletType also serves as its launch speed,
     * signed by facing, so bulletType 6 facing left gives -6.
     */
    public void spawnProjectile(final int type, final int targetX, final int targetY, final int bulletType) {
        final GameSprite enemy = (Enemy)this.engine.spawnSprite(44, 6, targetX, targetY);
        enemy.targetX = targetX;
        enemy.targetY = targetY;
        enemy.actionType = type;
        enemy.drawDepth = 9;
        enemy.facingLeft = this.facingLeft;
        enemy.velocityX = 0;
        enemy.launchVelocityX = (this.facingLeft ? (-bulletType) : bulletType);
        enemy.bulletType = bulletType;
        enemy.bulletStep = 0;
        enemy.launchVelocityY = 0;
        enemy.setMode(0);
        enemy.level = this.level;
    }

    /**
     * The spark is variant 4 of type 2, spawned 30 pixels above posY.
     */
    public void spawnHitSpark() {
        final GameSprite effect = (Enemy)this.engine.spawnSprite(2, 4, this.posX, this.posY - 30);
        effect.drawDepth = 15;
        effect.actionType = Enemy.KIND_EFFECT;
    }

    public void onAction() {
    }

    public void spawnSpecialEffect() {
    }

    public void onStop() {
    }

    public void checkOverlaps() {
        // getSprites reports the number of valid entries through countHolder[0], so only that many
        // slots of the returned array are visited.
        final int[] countHolder = { 0 };
        final GameSprite[] sprites = this.engine.getSprites(countHolder);
        for (int i = 0; i < countHolder[0]; ++i) {
            final GameSprite other = sprites[i];
            // Contacts use this sprite's collisionBox (mode 0) against each hitbox, and skipped
            // sprites are filtered by ignoresCollision first.
            if (!this.ignoresCollision(other) && other != null && this.overlapsRect(other, 0) && other.receiveHit(this)) {
                this.onContact(this);
            }
        }
    }

    /**
     * Level 4 with 300 soldiers gives 5 * 300 = 1500.
     */
    public static int calcDamage(final Hero hero) {
        return (hero.getLevel() + 1) * hero.getSoldiers();
    }

    public int calcKillExperience(final int spriteLevel) {
        // Each level of difference removes 10/7 of a point from the 100 percent base; spriteLevel = 10
        // against player level 3 gives (100 - 10) * 10 = 900.
        return (100 - Math.abs(spriteLevel - this.engine.playerSprite.level) * 10 / 7) * spriteLevel;
    }

    public int calcAttackForLevel(final int spriteLevel) {
        // For spriteLevel = 10: 100 + 90 + 20 = 210.
        return spriteLevel * 10 + 90 + spriteLevel * spriteLevel / 5;
    }

    public int calcLifeForLevel(final int spriteLevel) {
        // For spriteLevel = 10: 200 + 40 + 160 = 400; calcMaxExp returns seven times this, 2800.
        return spriteLevel * 20 + 40 + spriteLevel * spriteLevel * 16 / 10;
    }

    /**
     * Repeats calcLifeForLevel's formula inline, so a change to one must be copied to the other.
     */
    public int calcMaxExp(final int spriteLevel) {
        return (spriteLevel * 20 + 40 + spriteLevel * spriteLevel * 16 / 10) * 7;
    }

    /**
     * Crit rate 40 with hero level 3 gives 10 + 30 + 40 = 80; heroes above level 11 make the last
     * term negative.
     */
    public int calcSpawnX(final Hero hero) {
        return this.engine.playerSprite.getCritRate() / 4 + 30 + (11 - hero.getLevel()) * 5;
    }

    /**
     * relativeX is measured from the player's next x (posX plus velocityX); this gives the same
     * result as updateRelativeSimple.
     */
    public void updateRelativePos() {
        this.relativeX = this.posX - (this.engine.playerSprite.posX + this.engine.playerSprite.velocityX);
        this.relativeY = this.posY - this.engine.playerSprite.posY;
    }

    /**
     * Measures y from a point 30 pixels above the player's next y; the drop helpers call this and
     * pick their horizontal direction from the sign of relativeX.
     */
    public void updateRelativeWithOffset() {
        this.relativeX = this.posX - (this.engine.playerSprite.posX + this.engine.playerSprite.velocityX);
        this.relativeY = this.posY - (this.engine.playerSprite.posY - 30 + this.engine.playerSprite.velocityY);
    }

    public void updateRelativeSimple() {
        this.relativeX = this.posX - (this.engine.playerSprite.posX + this.engine.playerSprite.velocityX);
        this.relativeY = this.posY - this.engine.playerSprite.posY;
    }

    public void setItemGrade(final int grade) {
    }

    /**
     * The player receives the full amount, but the spark shows only its absolute value modulo
     * 1000, so 1250 shows 250.
     */
    public void awardMoney(final int amount) {
        this.engine.playerSprite.addMoney(amount);
        final int value = ((amount < 0) ? -amount : amount) % 1000;
        this.engine.addSpark(this.posX, this.posY - 30, value);
    }

    public void addMoney(final int amount) {
    }

    public void awardExperience(final int amount) {
        // The number shown is the count of whole hundreds gained, computed before the player's
        // experience changes, and never less than 1.
        this.engine.addHit(this.engine.playerSprite.facingLeft ? (this.engine.playerSprite.posX + 30) : (this.engine.playerSprite.posX - 30), this.engine.playerSprite.posY - 20, (this.engine.playerSprite.experience + amount) / 100 - this.engine.playerSprite.experience / 100 <= 0 ? 1 : ((this.engine.playerSprite.experience + amount) / 100 - this.engine.playerSprite.experience / 100));
        this.engine.playerSprite.addExperience(amount);
    }

    public void addExperience(final int amount) {
    }

    public void onPreUpdate() {
    }

    /**
     * An index past the end is ignored, and the value is truncated to a short.
     */
    public void setPoint(final int index, final int value) {
        if (index < this.extraPoints.length) {
            this.extraPoints[index] = (short)value;
        }
    }

    /**
     * Overlap with the player fires script 4 (hitbox, which also sets GameMain.levelIndex) and
     * script 5 (bodyBox). Sprites with flag 0x100 also fire scripts 6 and 7 against each active
     * visible sprite that has flag 0x100, with the other sprite's fields filled in first.
     */
    public void handleEvents() {
        if (this.collidesWith(this.engine.playerSprite, true)) {
            this.engine.eventSpriteType = this.spriteType;
            this.engine.eventSpriteIndex = this.spriteIndex;
            this.engine.eventFrameIndex = this.frameIndex;
            GameMain.levelIndex = this.spriteIndex;
            this.engine.runScriptAt(4);
        }
        if (this.hitsBox(this.engine.playerSprite, true)) {
            this.engine.eventSpriteType = this.spriteType;
            this.engine.eventSpriteIndex = this.spriteIndex;
            this.engine.eventFrameIndex = this.frameIndex;
            this.engine.runScriptAt(5);
        }
        if ((this.flagBits & 0x100) != 0x0) {
            for (int i = 0; i < this.engine.visibleCount; ++i) {
                if (this.engine.visibleSprites[i] != null && this.engine.visibleSprites[i].active && (this.engine.visibleSprites[i].flagBits & 0x100) != 0x0) {
                    if (this.collidesWith(this.engine.visibleSprites[i], true)) {
                        this.engine.eventSpriteType = this.spriteType;
                        this.engine.eventSpriteIndex = this.spriteIndex;
                        this.engine.eventFrameIndex = this.frameIndex;
                        this.engine.otherSpriteType = this.engine.visibleSprites[i].spriteType;
                        this.engine.otherSpriteIndex = this.engine.visibleSprites[i].spriteIndex;
                        this.engine.otherFrameIndex = this.engine.visibleSprites[i].frameIndex;
                        this.engine.runScriptAt(6);
                    }
                    if (this.hitsBox(this.engine.visibleSprites[i], true)) {
                        this.engine.eventSpriteType = this.spriteType;
                        this.engine.eventSpriteIndex = this.spriteIndex;
                        this.engine.eventFrameIndex = this.frameIndex;
                        this.engine.otherSpriteType = this.engine.visibleSprites[i].spriteType;
                        this.engine.otherSpriteIndex = this.engine.visibleSprites[i].spriteIndex;
                        this.engine.otherFrameIndex = this.engine.visibleSprites[i].frameIndex;
                        this.engine.runScriptAt(7);
                    }
                }
            }
        }
        // A deactivateOnAnimEnd sprite removes itself once its animation has finished.
        if (this.deactivateOnAnimEnd && this.animFinished) {
            this.deactivate(false);
        }
    }

    /**
     * Task progress is reported and key types run script 3 before any state changes. keepActive
     * true still stops movement and hides the sprite from onScreen, but only keepActive false
     * clears active and fires script 11.
     */
    public void deactivate(final boolean keepActive) {
        GameMain.dialog.onTaskProgress(this.spriteType);
        if (this.handleKeyAction(this.spriteType)) {
            GameMain.scriptVars[49] = 1;
            this.engine.runScriptAt(3);
        }
        this.active = keepActive;
        this.canMove = false;
        this.onScreen = false;
        if (!keepActive) {
            this.engine.eventSpriteType = this.spriteType;
            this.engine.eventSpriteIndex = this.spriteIndex;
            this.engine.eventFrameIndex = this.frameIndex;
            this.engine.runScriptAt(11);
        }
    }

    public void setPickupRequest(final boolean actionLocked) {
    }

    /**
     * Covers the same nine types that setStateFlag checks. Each adds 100 at the slot from
     * keyToSlot, unlocks an achievement only within the time limit, and type 43 also calls
     * appendValue(1, 0).
     */
    private boolean handleKeyAction(final int type) {
        boolean isKey;
        if (type == 33 || type == 42 || type == 34 || type == 35 || type == 36 || type == 37 || type == 38 || type == 39 || type == 43) {
            GameMain.dialog.appendValue(this.keyToSlot(type), 100);
            if (GameMain.isWithinTimeLimit()) {
                GameMain.dialog.unlockAchievement(GameMain.dialog.mapKindToIndex(type), TaskScreen.maxLevel);
            }
            if (type == 43) {
                GameMain.dialog.appendValue(1, 0);
            }
            isKey = true;
        }
        else {
            isKey = false;
        }
        return isKey;
    }

    /**
     * Seven key types map to slots 0 to 6; any other type, including 42 and 43, gives -1.
     */
    private int keyToSlot(final int type) {
        int slot = -1;
        switch (type) {
            case 36: {
                slot = 0;
                break;
            }
            case 38: {
                slot = 1;
                break;
            }
            case 35: {
                slot = 2;
                break;
            }
            case 39: {
                slot = 3;
                break;
            }
            case 33: {
                slot = 4;
                break;
            }
            case 34: {
                slot = 5;
                break;
            }
            case 37: {
                slot = 6;
                break;
            }
        }
        return slot;
    }
}
