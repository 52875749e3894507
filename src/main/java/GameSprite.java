import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public class GameSprite {
    public static int skillCooldownA = 0;
    public static int skillCooldownB = 0;
    public static int skillCooldownC = 0;
    public static int skillCooldownD = 0;
    public static boolean flagV;
    public static boolean globalFlag;
    public static int scoreBase = 0;
    public static int scoreBonus = 0;
    public static int bulletOffsetX = 10;
    public static int bulletSpawnDist = 35;
    public static int maxSpeedLevel = 8;
    public static int healthLimit = 15;
    public static int viewMargin = 160;
    public static int hitboxPadding = 30;
    public static int dropChance = 10;
    public static int stageIndex = 0;
    public static int stageStep = 1;
    public static final int[] scratchValues = new int[10];
    public int frameIndex;
    public int prevFrameIndex;
    public short spriteType;
    public int prevY;
    public int targetX;
    public int targetY;
    public int velocityX;
    public int velocityY;
    public int knockbackX;
    public int knockbackTimer;
    public int relativeX;
    public int animTimer;
    public int relativeY;
    public int statBase;
    public int currentHp;
    public int statBonus;
    public int maxHp;
    public int currentMana;
    public int maxMana;
    public int attackPower;
    public int level;
    public int defense;
    public int experience;
    public int xp;
    public int gold;
    public int extraStat;
    public int frameStep;
    public int currentFrame;
    public int frameTimer;
    public int directionCode;
    public int groupId;
    public int flagBits;
    public int stunTimer;
    public int prevState;
    public int stateTimer;
    public int attackCooldown;
    public int prevMode;
    public int moveDeltaX;
    public int moveDeltaY;
    public int accelX;
    public int accelY;
    public int extraTimer;
    public int posX;
    public int posY;
    public int prevPosX;
    public int actionType;
    public int bulletType;
    public int bulletStep;
    public boolean animFinished;
    public boolean facingLeft;
    public boolean flipVertical;
    public boolean active;
    public boolean blocking;
    public boolean inRange;
    public boolean localFlag;
    public short spriteIndex;
    public SpriteFrame animation;
    public boolean loopAnim = true;
    public boolean visible = true;
    public boolean onScreen = true;
    public boolean usesScreenCoords = false;
    public short[] hitbox = new short[0];
    public short[] bodyBox = new short[0];
    // a sprite spawned at run time (a drop) has no record: two zero points stand for the grade and the
    // flag byte pickups read (Projectile's init and updateCollect/updatePickup)
    public short[] extraPoints = new short[2];
    public short[] frameRects = new short[0];
    public short[] collisionBox = new short[4];
    public short[][] frameBoxes = new short[0][];
    public boolean canMove = true;
    public int scale = 1;
    public boolean alive = true;
    public Level engine;

    public GameSprite() {
    }

    public GameSprite(final Level engine) {
        this.engine = engine;
    }

    public GameSprite copy() {
        return this.copyFrom(this);
    }

    public void setAnimFrame(final int value, final int s) {
        this.setFrame(value, true);
        this.setFrameIndex(s);
    }

    public int getAttack() {
        return this.attackPower;
    }

    public short getPoint(final int index) {
        return (index >= this.extraPoints.length) ? -1 : this.extraPoints[index];
    }

    public boolean isBlocking() {
        return false;
    }

    /**
     * Switches to animation n; with b false the call does nothing when n is already current, while
     * b true forces a restart of the same animation.
     */
    public void setFrame(final int n, final boolean b) {
        if (b || this.frameIndex != n) {
            // frameRects holds four shorts per animation, so index n needs n*4 < length; when it
            // is shorter the collision box keeps its previous values.
            if (n * 4 < this.frameRects.length) {
                if (this.spriteType == 1) {
                    // flagV is static, so the halving of hitbox[1] on animation 5 and the doubling
                    // on animation 0 are shared across all sprites of type 1; the flag stops a
                    // repeated call from halving twice.
                    if (n == 5 && !GameSprite.flagV) {
                        this.hitbox[1] /= 2;
                        GameSprite.flagV = true;
                    }
                    else if (n == 0 && GameSprite.flagV) {
                        this.hitbox[1] *= 2;
                        GameSprite.flagV = false;
                    }
                    // When facing left the first two rect values swap places so the horizontal
                    // extent mirrors around posX; the vertical pair at n*4+2 and n*4+3 is copied
                    // the same way in both branches.
                    if (!this.facingLeft) {
                        this.collisionBox[0] = (short)(-this.frameRects[n * 4]);
                        this.collisionBox[1] = this.frameRects[n * 4 + 1];
                        this.collisionBox[2] = (short)(-this.frameRects[n * 4 + 2]);
                        this.collisionBox[3] = this.frameRects[n * 4 + 3];
                    }
                    else {
                        this.collisionBox[0] = (short)(-this.frameRects[n * 4 + 1]);
                        this.collisionBox[1] = this.frameRects[n * 4];
                        this.collisionBox[2] = (short)(-this.frameRects[n * 4 + 2]);
                        this.collisionBox[3] = this.frameRects[n * 4 + 3];
                    }
                }
                else if (this.facingLeft) {
                    this.collisionBox[1] = this.frameRects[n * 4];
                    this.collisionBox[0] = (short)(-this.frameRects[n * 4 + 1]);
                    this.collisionBox[2] = (short)(-this.frameRects[n * 4 + 2]);
                    this.collisionBox[3] = this.frameRects[n * 4 + 3];
                }
                else {
                    this.collisionBox[1] = this.frameRects[n * 4 + 1];
                    this.collisionBox[0] = (short)(-this.frameRects[n * 4]);
                    this.collisionBox[2] = (short)(-this.frameRects[n * 4 + 2]);
                    this.collisionBox[3] = this.frameRects[n * 4 + 3];
                }
            }
            if (this.spriteType == 1) {
                // Each call rebuilds frameBoxes as a fresh per-sprite copy of npcData, so later
                // edits to frameBoxes do not touch the shared table.
                this.frameBoxes = new short[GameMain.npcData.length][];
                for (int i = 0; i < GameMain.npcData.length; ++i) {
                    this.frameBoxes[i] = new short[GameMain.npcData[i].length];
                    for (int j = 0; j < GameMain.npcData[i].length; ++j) {
                        final short s = GameMain.npcData[i][j];
                        this.frameBoxes[i][j] = s;
                    }
                }
            }
            // prevFrameIndex is recorded before the switch, and frameStep and frameTimer restart
            // at zero so the new animation begins at its first entry.
            this.prevFrameIndex = this.frameIndex;
            this.frameIndex = n;
            this.frameStep = 0;
            // The low 10 bits of the first entry pick the drawn frame; the duration bits above are
            // ignored here and are read only by advanceAnimation.
            this.currentFrame = (this.animation.indexLists[this.frameIndex][0] & 0x3FF);
            this.frameTimer = 0;
            this.animFinished = false;
        }
    }

    /**
     * With b false a hit counts only when both sprites share groupId; with b true any overlap
     * counts. A null sprite never collides.
     */
    public boolean collidesWith(final GameSprite gameSprite, final boolean b) {
        boolean b2 = false;
        if (gameSprite == null) {
            b2 = false;
        }
        else {
            b2 = GameHelper.rectsIntersect(this.posX + this.hitbox[0], this.posY + this.hitbox[1], this.posX + this.hitbox[2], this.posY + this.hitbox[3], gameSprite.posX + gameSprite.hitbox[0], gameSprite.posY + gameSprite.hitbox[1], gameSprite.posX + gameSprite.hitbox[2], gameSprite.posY + gameSprite.hitbox[3]);
            if (!b) {
                if (this.groupId == gameSprite.groupId && b2) {
                    b2 = true;
                }
                else {
                    b2 = false;
                }
            }
        }
        return b2;
    }

    public boolean canBeHitBy(final GameSprite gameSprite) {
        return false;
    }

    public void releaseData() {
        if (this.animation != null) {
            this.animation = null;
        }
        this.hitbox = null;
        this.bodyBox = null;
        this.extraPoints = null;
    }

    public void draw(final Graphics graphics, final int n, final int n2) {
        int n3 = this.posX;
        int n4 = this.posY;
        if (!this.usesScreenCoords) {
            n3 = this.posX - n;
            n4 = this.posY - n2;
        }
        this.animation.drawRegions(graphics, n3, n4, this.facingLeft, this.flipVertical, this.currentFrame);
        // Animation advances only when neither the overlay nor sound is on, or when sound is on
        // and this is a type 1 sprite.
        if (!Level.drawingOverlay && !GameMain.soundEnabled) {
            this.advanceAnimation();
        }
        else if (GameMain.soundEnabled && this.spriteType == 1) {
            this.advanceAnimation();
        }
        if (this.engine.showOverlay) {
            graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
            graphics.setColor(65280);
            // The green rectangle is the hitbox, stored as left, top, right, bottom; the red one
            // is the collision box, stored as left, right, top, bottom, which is why their width
            // and height use different indices.
            graphics.drawRect(this.hitbox[0] + n3, this.hitbox[1] + n4 + GameCanvas.pendingFlags, this.hitbox[2] - this.hitbox[0], this.hitbox[3] - this.hitbox[1]);
            graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
            graphics.setColor(16711680);
            graphics.drawRect(this.collisionBox[0] + n3, this.collisionBox[2] + n4 + GameCanvas.pendingFlags, this.collisionBox[1] - this.collisionBox[0], this.collisionBox[3] - this.collisionBox[2]);
        }
    }

    /**
     * Advances one tick; with no animation set only frameTimer grows, which is harmless because it
     * is reset on the next frame change.
     */
    public void advanceAnimation() {
        ++this.frameTimer;
        if (this.animation != null) {
            // Each entry keeps the frame duration above bit 10 and the frame id in the low 10 bits.
            if (this.frameTimer >= (this.animation.indexLists[this.frameIndex][this.frameStep] & 0xFFFF) >> 10) {
                ++this.frameStep;
                // Past the last entry the animation is marked finished; looping sprites restart at
                // step 0, others stay on the last step so currentFrame keeps showing the final
                // frame.
                if (this.frameStep >= this.animation.indexLists[this.frameIndex].length) {
                    this.animFinished = true;
                    // Bit 0x100 of flagBits makes the end of an animation run script 9 with this
                    // sprite's type, index and animation stored in the engine slots first.
                    if ((this.flagBits & 0x100) != 0x0) {
                        this.engine.stateSlot1 = this.spriteType;
                        this.engine.stateSlot2 = this.spriteIndex;
                        this.engine.stateSlot3 = this.frameIndex;
                        this.engine.runScriptAt(9);
                    }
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
     * Mode 1 tests this sprite's hitbox and mode 0 its collision box against the other sprite's
     * hitbox; any other mode leaves all four edges at 0, which the zero-width test below turns
     * into false.
     */
    public boolean overlapsRect(final GameSprite gameSprite, final int n) {
        short n2 = 0;
        short n3 = 0;
        short n4 = 0;
        short n5 = 0;
        if (n == 1) {
            n2 = this.hitbox[0];
            n3 = this.hitbox[2];
            n4 = this.hitbox[1];
            n5 = this.hitbox[3];
        }
        else if (n == 0) {
            n2 = this.collisionBox[0];
            n3 = this.collisionBox[1];
            n4 = this.collisionBox[2];
            n5 = this.collisionBox[3];
        }
        final int n6 = n2 + this.posX;
        final int n7 = n3 + this.posX;
        final int n8 = n4 + this.posY;
        final int n9 = n5 + this.posY;
        final short n10 = gameSprite.hitbox[0];
        final short n11 = gameSprite.hitbox[2];
        final short n12 = gameSprite.hitbox[1];
        final short n13 = gameSprite.hitbox[3];
        boolean b;
        // A box of zero width or height never overlaps, even when it lies inside the other box.
        if (n10 == n11 || n12 == n13 || n6 == n7 || n8 == n9) {
            b = false;
        }
        else {
            final int n14 = n10 + gameSprite.posX;
            final int n15 = n11 + gameSprite.posX;
            final int n16 = n12 + gameSprite.posY;
            final int n17 = n13 + gameSprite.posY;
            // Edges count as touching, so boxes that only share a border still overlap.
            b = (n15 >= n6 && n14 <= n7 && n17 >= n8 && n16 <= n9);
        }
        return b;
    }

    /**
     * Same group rule as collidesWith, but this sprite uses bodyBox instead of hitbox.
     */
    public boolean hitsBox(final GameSprite gameSprite, final boolean b) {
        boolean b2 = false;
        if (gameSprite == null) {
            b2 = false;
        }
        else {
            b2 = GameHelper.rectsIntersect(this.posX + this.bodyBox[0], this.posY + this.bodyBox[1], this.posX + this.bodyBox[2], this.posY + this.bodyBox[3], gameSprite.posX + gameSprite.hitbox[0], gameSprite.posY + gameSprite.hitbox[1], gameSprite.posX + gameSprite.hitbox[2], gameSprite.posY + gameSprite.hitbox[3]);
            if (!b) {
                if (this.groupId == gameSprite.groupId && b2) {
                    b2 = true;
                }
                else {
                    b2 = false;
                }
            }
        }
        return b2;
    }

    /**
     * Pushes the other sprite sideways out of this sprite's collision box through whichever side
     * its hitbox crosses; a sprite fully inside, crossing neither edge, is not moved.
     */
    public void pushAside(final GameSprite gameSprite) {
        final short n = this.collisionBox[0];
        final short n2 = this.collisionBox[1];
        final short n3 = this.collisionBox[2];
        final short n4 = this.collisionBox[3];
        final int n5 = n + this.posX;
        final int n6 = n2 + this.posX;
        final int n7 = n3 + this.posY;
        final int n8 = n4 + this.posY;
        final short n9 = gameSprite.hitbox[0];
        final short n10 = gameSprite.hitbox[2];
        final short n11 = gameSprite.hitbox[1];
        final short n12 = gameSprite.hitbox[3];
        final int n13 = n9 + gameSprite.posX;
        final int n14 = n10 + gameSprite.posX;
        final int n15 = n11 + gameSprite.posY;
        final int n16 = n12 + gameSprite.posY;
        if (n14 >= n5 && n13 <= n6 && n16 >= n7 && n15 <= n8) {
            if (n14 >= n5 && n13 < n5) {
                // The overlap depth is removed in one step, so the other sprite's right edge ends
                // exactly on this box's left edge.
                gameSprite.posX -= n14 - n5;
            }
            else if (n13 <= n6 && n14 > n6) {
                gameSprite.posX += n6 - n13;
            }
        }
    }

    /**
     * Type 0 sprites never move. The order matters: acceleration first, then the side wall checks
     * that cut moveDeltaX, map bounds, then the floor check that uses the already clamped
     * moveDeltaX, and finally the position is changed once by the remaining delta.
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
        this.resolveWallBelow();
        this.resolveWallX();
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

    public void clampToMap() {
        // Reaching the left or top map edge cancels the move entirely, while the right and bottom
        // edges allow a move up to one pixel short of the border.
        if (this.posX + this.hitbox[0] + this.moveDeltaX <= 0) {
            this.velocityX = 0;
            this.moveDeltaX = 0;
        }
        else if (this.posX + this.hitbox[2] + this.moveDeltaX >= this.engine.mapWidth) {
            this.velocityX = 0;
            // For a 640 wide map and a right hitbox edge at 630, moveDeltaX becomes 9 so the edge
            // stops at 639.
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

    public void updateOnScreen() {
        if (this.usesScreenCoords) {
            // Sprites drawn in screen coordinates are tested against the screen itself; others
            // against the camera view, both widened by viewMargin on every side.
            this.onScreen = (this.posX + this.hitbox[2] >= -GameSprite.viewMargin && this.posX + this.hitbox[0] <= this.engine.screenWidth + GameSprite.viewMargin && this.posY + this.hitbox[3] >= -GameSprite.viewMargin && this.posY + this.hitbox[1] <= this.engine.screenHeight + GameSprite.viewMargin);
        }
        else {
            this.onScreen = (this.posX + this.hitbox[2] >= this.engine.cameraX - GameSprite.viewMargin && this.posX + this.hitbox[0] <= this.engine.cameraX + this.engine.screenWidth + GameSprite.viewMargin && this.posY + this.hitbox[3] >= this.engine.cameraY - GameSprite.viewMargin && this.posY + this.hitbox[1] <= this.engine.cameraY + this.engine.screenHeight + GameSprite.viewMargin);
        }
    }

    /**
     * Flags 0, 1, 2, 3, 6 and 7 read dedicated fields; any other n is used directly as a bit mask
     * on flagBits, not as a bit number.
     */
    public boolean hasFlag(final int n) {
        boolean b = false;
        if (n == 0) {
            b = this.facingLeft;
        }
        else if (n == 1) {
            b = this.flipVertical;
        }
        else if (n == 2) {
            b = this.active;
        }
        else if (n == 3) {
            b = this.visible;
        }
        else if (n == 6) {
            b = this.blocking;
        }
        else if (n == 7) {
            b = this.usesScreenCoords;
        }
        else {
            // Callers pass the mask itself here, as returnToTarget does with 1024 for bit 10.
            b = ((this.flagBits & n) != 0x0);
        }
        return b;
    }

    /**
     * Unlike hasFlag, any other n here is a bit number, so bit 10 is hasFlag's mask 1024.
     */
    public void setStateFlag(final int n, final boolean active) {
        if (n == 0) {
            this.facingLeft = active;
        }
        else if (n == 1) {
            this.flipVertical = active;
        }
        else if (n == 2 || n == 4) {
            // These sprite types clear the engine's focus sprite whenever their active flag
            // changes.
            if (this.spriteType == 33 || this.spriteType == 42 || this.spriteType == 34 || this.spriteType == 35 || this.spriteType == 36 || this.spriteType == 37 || this.spriteType == 38 || this.spriteType == 39 || this.spriteType == 43) {
                this.engine.focusSprite = null;
            }
            this.setActive(active);
        }
        else if (n == 5) {
            // Flag 5 does not store a value; it sets stunTimer to 30 for true and 20 for false.
            if (active) {
                this.stunTimer = 30;
            }
            else {
                this.stunTimer = 20;
            }
        }
        else if (n == 3) {
            this.setVisibleFlag(active);
        }
        else if (n == 6) {
            this.blocking = active;
        }
        else if (n == 7) {
            this.usesScreenCoords = active;
        }
        else if (active) {
            this.flagBits |= 1 << n;
        }
        else {
            this.flagBits &= ~(1 << n);
        }
    }

    public void setActive(final boolean active) {
        this.active = active;
    }

    public void setVisibleFlag(final boolean visible) {
        // Hiding a sprite runs script 10 with its type, index and animation in the engine slots;
        // showing it runs nothing.
        if (!(this.visible = visible)) {
            this.engine.stateSlot1 = this.spriteType;
            this.engine.stateSlot2 = this.spriteIndex;
            this.engine.stateSlot3 = this.frameIndex;
            this.engine.runScriptAt(10);
        }
    }

    /**
     * prevMode receives the old prevState before prevState is overwritten.
     */
    public void setMode(final int prevState) {
        this.prevMode = this.prevState;
        this.prevState = prevState;
    }

    /**
     * Gains are capped at getMaxHp, but losses are not floored, so currentHp can go below zero.
     */
    public void addHp(final int n) {
        this.currentHp += n;
        if (this.currentHp > this.getMaxHp()) {
            this.currentHp = this.getMaxHp();
        }
    }

    public int getMana() {
        return this.currentMana;
    }

    /**
     * Capped at getMaxMp only from above, so negative amounts can push mana below zero.
     */
    public void addMana(final int n) {
        this.currentMana += n;
        if (this.currentMana > this.getMaxMp()) {
            this.currentMana = this.getMaxMp();
        }
    }

    public int getMaxMp() {
        return this.maxMana;
    }

    public int getCurrentHp() {
        return this.currentHp;
    }

    public int getMaxHpLimit() {
        return this.maxHp;
    }

    public boolean ignoresCollision(final GameSprite gameSprite) {
        return gameSprite == null || !gameSprite.active || !gameSprite.canMove || gameSprite == this || gameSprite == this.engine.playerSprite || gameSprite.spriteType == 7 || gameSprite.spriteType == 8 || gameSprite.spriteType == 9 || gameSprite.spriteType == 10 || gameSprite.spriteType == 11 || gameSprite.spriteType == 12 || (gameSprite.prevState == 2 && this.spriteType != 44);
    }

    public boolean canInteract(final GameSprite gameSprite) {
        return false;
    }

    public boolean canPush(final GameSprite gameSprite) {
        return gameSprite != null && gameSprite.isBlocking() && this.overlapsRect(gameSprite, 0) && gameSprite.canBeHitBy(this) && this.canInteract(this);
    }

    public boolean canPushDown(final GameSprite gameSprite) {
        return gameSprite != null && gameSprite.isBlocking() && this.overlapsRect(gameSprite, 1) && gameSprite.canBeHitBy(this) && this.canInteract(this);
    }

    public int getMaxHp() {
        return this.maxHp;
    }

    public int getZero() {
        return 0;
    }

    public int getDefense() {
        return this.defense;
    }

    public int getAttackPower() {
        return this.attackPower;
    }

    public int getXp() {
        return this.xp;
    }

    /**
     * gold is kept in hundredths, so 250 gold units return 2.
     */
    public int getGoldValue() {
        return this.gold / 100;
    }

    public int getSpeed() {
        // Below level 70 this is (2L+14)*L*1.5 in integer math; level 10 gives 34*10*150/100 =
        // 510. From level 70 on it is fixed at 16170.
        return (this.level < 70) ? ((this.level * 2 + 14) * this.level * 150 / 100) : 16170;
    }

    public int getLevel() {
        return this.level;
    }

    public int getExperience() {
        return this.experience;
    }

    public int getAttackBonus() {
        return this.defense;
    }

    public int getDefenseBonus() {
        return this.xp;
    }

    public int getLuckBonus() {
        return this.experience;
    }

    public void setFrameIndex(final int frameStep) {
        // The modulo wraps a step past the end back into the current animation; a step of 7 in a
        // 5-entry list gives step 2.
        this.frameStep = frameStep % this.animation.indexLists[this.frameIndex].length;
        this.currentFrame = (this.animation.indexLists[this.frameIndex][this.frameStep] & 0x3FF);
        this.frameTimer = 0;
    }

    /**
     * The record layout is fixed: animation byte, direction byte, flag int, one skipped byte,
     * position, then hitbox and bodyBox as x, y, width, height. Bits 0x1, 0x2, 0x4, 0x8, 0x40 and
     * 0x80 also fill the boolean fields.
     */
    public void load(final DataInputStream dataInputStream, final int n) throws IOException {
        this.frameIndex = dataInputStream.readUnsignedByte();
        this.directionCode = dataInputStream.readByte();
        this.flagBits = dataInputStream.readInt();
        this.facingLeft = ((this.flagBits & 0x1) != 0x0);
        this.flipVertical = ((this.flagBits & 0x2) != 0x0);
        this.active = ((this.flagBits & 0x4) != 0x0);
        this.visible = ((this.flagBits & 0x8) != 0x0);
        this.blocking = ((this.flagBits & 0x40) != 0x0);
        this.usesScreenCoords = ((this.flagBits & 0x80) != 0x0);
        dataInputStream.skipBytes(1);
        this.posX = dataInputStream.readShort();
        this.posY = dataInputStream.readShort();
        this.hitbox = new short[4];
        this.hitbox[0] = dataInputStream.readShort();
        this.hitbox[1] = dataInputStream.readShort();
        this.hitbox[2] = dataInputStream.readShort();
        // Width and height are turned into right and bottom edges, so a read of 10, 0, 20, 30
        // gives the box 10, 0, 30, 30.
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
        // With n equal to 0 extraPoints keeps its previous array; only a positive n replaces it
        // with n freshly read shorts.
        if (n != 0) {
            this.extraPoints = new short[n];
            for (int i = 0; i < n; ++i) {
                this.extraPoints[i] = dataInputStream.readShort();
            }
        }
        // frameRects is shared with mapData rather than copied; types outside the table keep their
        // earlier rects.
        if (this.spriteType < GameMain.mapData.length) {
            this.frameRects = GameMain.mapData[this.spriteType];
        }
        if (this.spriteType == 1) {
            this.frameBoxes = new short[GameMain.npcData.length][];
            for (int j = 0; j < GameMain.npcData.length; ++j) {
                this.frameBoxes[j] = new short[GameMain.npcData[j].length];
                for (int k = 0; k < GameMain.npcData[j].length; ++k) {
                    final short s = GameMain.npcData[j][k];
                    this.frameBoxes[j][k] = s;
                }
            }
        }
    }

    public void unload() {
        if (this.animation != null) {
            this.animation.clear();
            this.animation = null;
        }
        this.hitbox = null;
        this.bodyBox = null;
        this.extraPoints = null;
    }

    public void spawnSparkEffect(final int n, final int n2) {
        // Variant n - 26 of sprite 41 is spawned, so item ids are expected to start at 26.
        final Projectile projectile = (Projectile)this.engine.spawnSprite(41, n - 26, this.posX, this.posY);
        projectile.resetState();
        projectile.actionType = Projectile.MODE_COLLECT;
        projectile.turbineLevel = n;
        projectile.stunTimer = 10;
        projectile.itemGrade = 0;
        projectile.skipCount = true;
        projectile.itemGrade = n2;
        projectile.setMode(0);
        projectile.updateRelativeWithOffset();
        // The upward speed is a random amount below STEP_SIZE, giving varied heights.
        projectile.velocityY = -GameHelper.randomInRange(0, 100) % Projectile.STEP_SIZE;
        projectile.velocityX = 0;
        projectile.armed = true;
    }

    public void spawnEffect(final int n, final int n2, final int n3) {
        final GameSprite effect = (Enemy)this.engine.spawnSprite(2, n, n2, n3);
        effect.stunTimer = 15;
        effect.actionType = Enemy.MAX_ARC_SPEED;
    }

    public void spawnCoinEffect(final int n, final int n2, final int n3) {
        final Projectile projectile = (Projectile)this.engine.spawnSprite(n, n3, this.posX, this.posY);
        projectile.resetState();
        projectile.actionType = Projectile.MODE_PICKUP;
        projectile.turbineLevel = n2;
        projectile.stunTimer = 10;
        projectile.itemGrade = 0;
        projectile.itemGrade = 0;
        projectile.setMode(0);
        projectile.updateRelativeWithOffset();
        final int randomInRange = GameHelper.randomInRange(0, 100);
        // The horizontal spread points away from the player, using relativeX computed just above.
        projectile.velocityX = ((projectile.relativeX > 0) ? (randomInRange % Projectile.MAX_ARC_SPEED) : (-randomInRange % Projectile.MAX_ARC_SPEED));
        projectile.velocityY = -randomInRange % Projectile.STEP_SIZE;
        projectile.armed = true;
    }

    public void spawnHeal(final int n, final int n2) {
        Projectile projectile = null;
        // Item ids map to variants of sprite 62 by range: up to 19, 20 to 22, 23 to 25, then
        // exactly 26 or 55. Any other id leaves projectile null and the next line fails.
        if (n <= 19) {
            projectile = (Projectile)this.engine.spawnSprite(62, 0, this.posX, this.posY);
        }
        else if (n <= 22) {
            projectile = (Projectile)this.engine.spawnSprite(62, 3, this.posX, this.posY);
        }
        else if (n <= 25) {
            projectile = (Projectile)this.engine.spawnSprite(62, 6, this.posX, this.posY);
        }
        else if (n == 55) {
            projectile = (Projectile)this.engine.spawnSprite(62, 9, this.posX, this.posY);
        }
        else if (n == 26) {
            projectile = (Projectile)this.engine.spawnSprite(62, 1, this.posX, this.posY);
        }
        projectile.resetState();
        projectile.actionType = Projectile.MODE_PICKUP;
        projectile.turbineLevel = n;
        projectile.skipCount = true;
        projectile.stunTimer = 10;
        projectile.itemGrade = 0;
        projectile.itemGrade = n2;
        projectile.setMode(0);
        projectile.updateRelativeWithOffset();
        final int randomInRange = GameHelper.randomInRange(0, 100);
        projectile.velocityX = ((projectile.relativeX > 0) ? (randomInRange % Projectile.MAX_ARC_SPEED) : (-randomInRange % Projectile.MAX_ARC_SPEED));
        projectile.velocityY = -randomInRange % Projectile.STEP_SIZE;
        projectile.armed = true;
    }

    /**
     * Makes a new sprite from the given one, sharing its engine and animation but with its own
     * hitbox, bodyBox and extraPoints arrays; stats, timers, collisionBox and frameRects are not
     * copied.
     */
    public GameSprite copyFrom(final GameSprite gameSprite) {
        final GameSprite gameSprite2 = new GameSprite();
        gameSprite2.engine = gameSprite.engine;
        gameSprite2.spriteType = gameSprite.spriteType;
        gameSprite2.animation = gameSprite.animation;
        gameSprite2.frameIndex = gameSprite.frameIndex;
        gameSprite2.prevFrameIndex = gameSprite.prevFrameIndex;
        gameSprite2.frameStep = gameSprite.frameStep;
        gameSprite2.currentFrame = gameSprite.currentFrame;
        gameSprite2.frameTimer = gameSprite.frameTimer;
        gameSprite2.loopAnim = gameSprite.loopAnim;
        gameSprite2.animFinished = gameSprite.animFinished;
        gameSprite2.directionCode = gameSprite.directionCode;
        GameSprite.maxSpeedLevel = GameSprite.maxSpeedLevel;
        gameSprite2.groupId = gameSprite.groupId;
        gameSprite2.flagBits = gameSprite.flagBits;
        gameSprite2.facingLeft = gameSprite.facingLeft;
        gameSprite2.flipVertical = gameSprite.flipVertical;
        gameSprite2.visible = gameSprite.visible;
        gameSprite2.active = gameSprite.active;
        gameSprite2.onScreen = gameSprite.onScreen;
        gameSprite2.blocking = gameSprite.blocking;
        gameSprite2.usesScreenCoords = gameSprite.usesScreenCoords;
        gameSprite2.posX = gameSprite.posX;
        gameSprite2.posY = gameSprite.posY;
        gameSprite2.velocityX = gameSprite.velocityX;
        gameSprite2.velocityY = gameSprite.velocityY;
        gameSprite2.hitbox = new short[gameSprite.hitbox.length];
        System.arraycopy(gameSprite.hitbox, 0, gameSprite2.hitbox, 0, gameSprite.hitbox.length);
        gameSprite2.bodyBox = new short[gameSprite.bodyBox.length];
        System.arraycopy(gameSprite.bodyBox, 0, gameSprite2.bodyBox, 0, gameSprite.bodyBox.length);
        gameSprite2.extraPoints = new short[gameSprite.extraPoints.length];
        System.arraycopy(gameSprite.extraPoints, 0, gameSprite2.extraPoints, 0, gameSprite.extraPoints.length);
        return gameSprite2;
    }

    /**
     * Velocity is clamped to ±20 only in the direction of the current acceleration, so a speed
     * already beyond 20 against it is kept.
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

    public void updateSpeedOnKey() {
        if ((this.flagBits & 0x20) != 0x0) {
        }
        if ((this.flagBits & 0x800) != 0x0 || (this.flagBits & 0x1000) != 0x0 || (this.flagBits & 0x4000) == 0x0) {
        }
        switch (this.spriteType) {
            case 4:
            case 41: {
                this.accelY = 10;
                break;
            }
        }
    }

    public void returnToTarget() {
        // Mask 1024 marks a sprite moving to targetX and targetY; within one step or 20 pixels of
        // the target each axis snaps to it.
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
     * Handles movement to the right: the moved hitbox's tile rows and columns are clamped to the
     * map and scanned left to right, and the first blocking tile stops the sprite one pixel left
     * of that tile.
     */
    public void resolveWallX() {
        if (this.velocityX >= 0) {
            final int n = this.posX + this.moveDeltaX + this.hitbox[0];
            final int n2 = this.posX + this.moveDeltaX + this.hitbox[2];
            final int n3 = this.posY + this.hitbox[1] - 1;
            final int n4 = this.posY + this.hitbox[3] - 1;
            final int n5 = n / this.engine.tileMap.tileW;
            final int n6 = n3 / this.engine.tileMap.tileH;
            final int n7 = n2 / this.engine.tileMap.tileW;
            final int n8 = n4 / this.engine.tileMap.tileH;
            final int middle = GameHelper.middle(n5, 0, this.engine.tileMap.columns - 1);
            final int middle2 = GameHelper.middle(n7, 0, this.engine.tileMap.columns - 1);
            for (int middle3 = GameHelper.middle(n6, 0, this.engine.tileMap.rows - 1), middle4 = GameHelper.middle(n8, 0, this.engine.tileMap.rows - 1), n9 = middle3; n9 <= middle4; ++n9) {
                for (int i = middle; i <= middle2; ++i) {
                    // Tile kinds 0 to 3 block sideways movement.
                    switch (this.engine.tileMap.mainLayer.tileIndices[this.engine.tileMap.columns * n9 + i]) {
                        default: {
                            continue;
                        }
                        case 0:
                        case 1:
                        case 2:
                        case 3: {
                            this.velocityX = 0;
                            // With tileW 16, a blocking column 5 and a right edge at 78,
                            // moveDeltaX becomes 80 - 78 - 1 = 1.
                            this.moveDeltaX = this.engine.tileMap.tileW * i - (this.posX + this.hitbox[2]) - 1;
                            this.onHitTarget();
                            return;
                        }
                    }
                }
            }
        }
    }

    public void onHitTarget() {
    }

    /**
     * Mirror of resolveWallX for movement to the left; columns are scanned right to left so the
     * nearest blocking tile is found first, and the sprite stops one pixel right of it.
     */
    public void resolveWallBelow() {
        if (this.velocityX <= 0) {
            final int n = this.posX + this.moveDeltaX + this.hitbox[0];
            final int n2 = this.posX + this.moveDeltaX + this.hitbox[2];
            final int n3 = this.posY + this.hitbox[1] - 1;
            final int n4 = this.posY + this.hitbox[3] - 1;
            final int n5 = n / this.engine.tileMap.tileW;
            final int n6 = n3 / this.engine.tileMap.tileH;
            final int n7 = n2 / this.engine.tileMap.tileW;
            final int n8 = n4 / this.engine.tileMap.tileH;
            final int middle = GameHelper.middle(n5, 0, this.engine.tileMap.columns - 1);
            final int middle2 = GameHelper.middle(n7, 0, this.engine.tileMap.columns - 1);
            for (int middle3 = GameHelper.middle(n6, 0, this.engine.tileMap.rows - 1), middle4 = GameHelper.middle(n8, 0, this.engine.tileMap.rows - 1), n9 = middle3; n9 <= middle4; ++n9) {
                for (int i = middle2; i >= middle; --i) {
                    switch (this.engine.tileMap.mainLayer.tileIndices[this.engine.tileMap.columns * n9 + i]) {
                        default: {
                            continue;
                        }
                        case 0:
                        case 1:
                        case 2:
                        case 3: {
                            this.velocityX = 0;
                            this.moveDeltaX = (1 + i) * this.engine.tileMap.tileW - (this.posX + this.hitbox[0]) + 1;
                            this.onLand();
                            return;
                        }
                    }
                }
            }
        }
    }

    public void onLand() {
    }

    /**
     * Only falling or resting sprites are checked. Tile kinds 0 and 1 are floor; the sprite is
     * placed with its bottom on the tile top and inRange is set, while a rising sprite has inRange
     * cleared.
     */
    public void resolveWallDown() {
        if (this.moveDeltaY >= 0) {
            final int n = this.posX + this.moveDeltaX + this.hitbox[0];
            final int n2 = this.posX + this.moveDeltaX + this.hitbox[2];
            final int n3 = this.posY + this.hitbox[3];
            final int n4 = this.posY + this.moveDeltaY + this.hitbox[3];
            final int n5 = n / this.engine.tileMap.tileW;
            final int n6 = n3 / this.engine.tileMap.tileH;
            final int n7 = n2 / this.engine.tileMap.tileW;
            final int n8 = n4 / this.engine.tileMap.tileH;
            final int middle = GameHelper.middle(n5, 0, this.engine.tileMap.columns - 1);
            final int middle2 = GameHelper.middle(n7, 0, this.engine.tileMap.columns - 1);
            final int middle3 = GameHelper.middle(n6, 0, this.engine.tileMap.rows - 1);
            final int middle4 = GameHelper.middle(n8, 0, this.engine.tileMap.rows - 1);
            // The scan order follows horizontal direction so the column met first in the direction
            // of motion is the one tested first.
            if (this.velocityX > 0) {
            Block_5:
                for (int i = middle3; i <= middle4; ++i) {
                    for (int j = middle2; j >= middle; --j) {
                        switch (this.engine.tileMap.mainLayer.tileIndices[this.engine.tileMap.columns * i + j]) {
                            default: {
                                continue;
                            }
                            case 0:
                            case 1: {
                                // With tileH 16, a floor row 6 and a bottom edge at 90, moveDeltaY
                                // becomes 96 - 90 = 6.
                                this.moveDeltaY = this.engine.tileMap.tileH * i - (this.posY + this.hitbox[3]);
                                this.inRange = true;
                                this.onHitWall();
                                break Block_5;
                            }
                        }
                    }
                }
            }
            else {
            Block_8:
                for (int k = middle3; k <= middle4; ++k) {
                    for (int l = middle; l <= middle2; ++l) {
                        switch (this.engine.tileMap.mainLayer.tileIndices[this.engine.tileMap.columns * k + l]) {
                            default: {
                                continue;
                            }
                            case 0:
                            case 1: {
                                this.moveDeltaY = this.engine.tileMap.tileH * k - (this.posY + this.hitbox[3]);
                                this.inRange = true;
                                this.onHitWall();
                                break Block_8;
                            }
                        }
                    }
                }
            }
        }
        else {
            this.inRange = false;
        }
    }

    public void onHitWall() {
    }

    public void checkInteraction() {
        switch (this.spriteType) {
            case 0: {
                if (GameMain.isBattleScene()) {
                    // In battle scenes flag 49 must be set before the exit opens; the player must
                    // also touch it, be at the map edge and stand on the floor.
                    if (GameMain.flags[49] == 1 && this.collidesWith(this.engine.playerSprite, true) && this.engine.playerSprite.isOffscreen() && ((GameSprite)this.engine.playerSprite).inRange) {
                        // The rating screen shows only once per battle, because isBattle stays
                        // true after it runs.
                        if ((GameMain.currentScene == 19 || GameMain.currentScene == 51 || GameMain.currentScene == 82 || GameMain.currentScene == 122 || GameMain.currentScene == 158 || GameMain.currentScene == 199 || GameMain.currentScene == 235 || GameMain.currentScene == 273 || GameMain.currentScene == 288) && !GameMain.isBattle) {
                            GameMain.dialog.runRatingScreen(GameMain.graphics, GameMain.countWarnings());
                            GameMain.isBattle = true;
                        }
                        // When the player is facing left the scene changes only if showSmsReward
                        // returns true; facing right it always changes.
                        if (this.engine.playerSprite.facingLeft && GameMain.showSmsReward(GameMain.graphics, 1)) {
                            // extraPoints holds the four scene change arguments, so exit sprites
                            // need at least four points.
                            GameMain.changeSceneAlt(this.extraPoints[0], this.extraPoints[1], this.extraPoints[2], this.extraPoints[3]);
                        }
                        else if (!this.engine.playerSprite.facingLeft) {
                            GameMain.changeSceneAlt(this.extraPoints[0], this.extraPoints[1], this.extraPoints[2], this.extraPoints[3]);
                        }
                    }
                    break;
                }
                if (this.collidesWith(this.engine.playerSprite, true) && this.engine.playerSprite.isOffscreen() && ((GameSprite)this.engine.playerSprite).inRange) {
                    GameMain.changeSceneAlt(this.extraPoints[0], this.extraPoints[1], this.extraPoints[2], this.extraPoints[3]);
                    break;
                }
                if (GameMain.currentScene == 9 && GameMain.flags[56] == 0 && ((this.engine.playerSprite.isOffscreen() && this.engine.playerSprite.velocityX > 0) || (this.engine.playerSprite.isOffscreen() && this.engine.playerSprite.velocityX < 0)) && ((GameSprite)this.engine.playerSprite).inRange) {
                    MenuScreen.textColor = 16777215;
                    MenuScreen.showMessage(GameMain.graphics, "\u8bf7\u5148\u5bf9\u8bdd", 100);
                }
                break;
            }
        }
    }

    /**
     * Only the last four digits are shown. The text is shifted left by half its width, counting 1,
     * 2 or 3 digits, so 250 moves left by 3*spriteSpacing/2. Values above the player's attack use
     * style 1.
     */
    public void showDamage(final int n) {
        final int value = ((n < 0) ? -n : n) % 10000;
        final int thousands = value / 1000;
        final int hundreds = (value - thousands * 1000) / 100;
        final int tens = (value - thousands * 1000 - hundreds * 100) / 10;
        if (n > this.engine.playerSprite.getAttackPower()) {
            this.engine.addEffect(this.posX - ((hundreds == 0) ? ((tens == 0) ? 1 : 2) : 3) * Level.spriteSpacing / 2, this.posY - Level.effectSlotCount, value, 1, this.facingLeft);
        }
        else {
            this.engine.addEffect(this.posX - ((hundreds == 0) ? ((tens == 0) ? 1 : 2) : 3) * Level.spriteSpacing / 2, this.posY - Level.effectSlotCount, value, 0, this.facingLeft);
        }
    }

    /**
     * True when the next horizontal step would put the hitbox at or past either side of the map.
     */
    public boolean isOffscreen() {
        return this.posX + this.hitbox[0] + this.velocityX <= 0 || this.posX + this.hitbox[2] + this.velocityX >= this.engine.mapWidth;
    }

    public boolean hasEnoughLevel(final int n) {
        return this.engine.playerSprite.getZero() >= n;
    }

    public boolean hasItem() {
        return GameMain.rollChance(GameMain.effects.getSkillRank(TaskScreen.slots[0].getExtraBonus()) + TaskScreen.slots[0].getLevel() * 1);
    }

    public void spawnShot(final int type) {
        // The shot appears bulletSpawnDist in front of the sprite and moves bulletOffsetX per step
        // in the facing direction.
        final GameSprite enemy = (Enemy)this.engine.spawnSprite(44, 6, this.facingLeft ? (this.posX - GameSprite.bulletSpawnDist) : (this.posX + GameSprite.bulletSpawnDist), this.posY);
        enemy.actionType = type;
        enemy.stunTimer = 9;
        enemy.facingLeft = this.facingLeft;
        enemy.knockbackX = (this.facingLeft ? (-GameSprite.bulletOffsetX) : GameSprite.bulletOffsetX);
        enemy.knockbackTimer = 0;
        enemy.setMode(0);
        enemy.bulletType = 0;
        enemy.attackPower = this.attackPower;
        enemy.level = this.level;
    }

    public void spawnProjectile(final int type, final int targetX, final int targetY, final int bulletType) {
        final GameSprite enemy = (Enemy)this.engine.spawnSprite(44, 6, targetX, targetY);
        enemy.targetX = targetX;
        enemy.targetY = targetY;
        enemy.actionType = type;
        enemy.stunTimer = 9;
        enemy.facingLeft = this.facingLeft;
        enemy.velocityX = 0;
        // Here bulletType is also the horizontal step, signed by the facing direction.
        enemy.knockbackX = (this.facingLeft ? (-bulletType) : bulletType);
        enemy.bulletType = bulletType;
        enemy.bulletStep = 0;
        enemy.knockbackTimer = 0;
        enemy.setMode(0);
        enemy.level = this.level;
    }

    public void spawnEnemyEffect() {
        final GameSprite effect = (Enemy)this.engine.spawnSprite(2, 4, this.posX, this.posY - 30);
        effect.stunTimer = 15;
        effect.actionType = Enemy.MAX_ARC_SPEED;
    }

    public void onAction() {
    }

    public void spawnSpecialEffect() {
    }

    public void onStop() {
    }

    public void checkOverlaps() {
        final int[] values = { 0 };
        final GameSprite[] sprites = this.engine.getSprites(values);
        for (int i = 0; i < values[0]; ++i) {
            final GameSprite gameSprite = sprites[i];
            if (!this.ignoresCollision(gameSprite) && gameSprite != null && this.overlapsRect(gameSprite, 0) && gameSprite.canBeHitBy(this)) {
                this.canInteract(this);
            }
        }
    }

    public static int calcDamage(final Hero hero) {
        return (hero.getLevel() + 1) * hero.getSoldiers();
    }

    public int calcHitScore(final int n) {
        // Each level of difference removes 10/7 of a point from the 100 percent base; n = 10
        // against player level 3 gives (100 - 10) * 10 = 900.
        return (100 - Math.abs(n - this.engine.playerSprite.level) * 10 / 7) * n;
    }

    public int calcCost(final int n) {
        // For n = 10: 100 + 90 + 20 = 210.
        return n * 10 + 90 + n * n / 5;
    }

    public int calcLevelCost(final int n) {
        // For n = 10: 200 + 40 + 160 = 400; calcMaxExp returns seven times this, 2800.
        return n * 20 + 40 + n * n * 16 / 10;
    }

    public int calcMaxExp(final int n) {
        return (n * 20 + 40 + n * n * 16 / 10) * 7;
    }

    public int calcSpawnX(final Hero hero) {
        return this.engine.playerSprite.getXp() / 4 + 30 + (11 - hero.getLevel()) * 5;
    }

    public void updateRelativePos() {
        this.relativeX = this.posX - (this.engine.playerSprite.posX + this.engine.playerSprite.velocityX);
        this.relativeY = this.posY - this.engine.playerSprite.posY;
    }

    public void updateRelativeWithOffset() {
        this.relativeX = this.posX - (this.engine.playerSprite.posX + this.engine.playerSprite.velocityX);
        // The 30-pixel offset measures height from a point above the player's position, taking
        // into account the player's next step.
        this.relativeY = this.posY - (this.engine.playerSprite.posY - 30 + this.engine.playerSprite.velocityY);
    }

    public void updateRelativeSimple() {
        this.relativeX = this.posX - (this.engine.playerSprite.posX + this.engine.playerSprite.velocityX);
        this.relativeY = this.posY - this.engine.playerSprite.posY;
    }

    public void spawnShootAction(final int n) {
    }

    public void showValue(final int n) {
        this.engine.playerSprite.onValueShown(n);
        final int value = ((n < 0) ? -n : n) % 1000;
        final int tens = (value - value / 100 * 100) / 10;
        this.engine.addSpark(this.posX, this.posY - 30, value);
    }

    public void onValueShown(final int n) {
    }

    public void gainGold(final int n) {
        final int value = ((n < 0) ? -n : n) % 1000;
        final int tens = (value - value / 100 * 100) / 10;
        // The number shown is the count of whole hundreds gained, computed before the player's
        // gold changes, and never less than 1.
        this.engine.addHit(this.engine.playerSprite.facingLeft ? (this.engine.playerSprite.posX + 30) : (this.engine.playerSprite.posX - 30), this.engine.playerSprite.posY - 20, (this.engine.playerSprite.gold + n) / 100 - this.engine.playerSprite.gold / 100 <= 0 ? 1 : ((this.engine.playerSprite.gold + n) / 100 - this.engine.playerSprite.gold / 100));
        this.engine.playerSprite.onGoldGained(n);
    }

    public void onGoldGained(final int n) {
    }

    public void onPreUpdate() {
    }

    public void setPoint(final int n, final int n2) {
        if (n < this.extraPoints.length) {
            this.extraPoints[n] = (short)n2;
        }
    }

    /**
     * Touching the player runs script 4 for the hitbox and 5 for the bodyBox. Sprites with bit
     * 0x100 also run scripts 6 and 7 against other active 0x100 sprites, with both sprites' ids
     * stored in the slots.
     */
    public void handleEvents() {
        if (this.collidesWith(this.engine.playerSprite, true)) {
            this.engine.stateSlot1 = this.spriteType;
            this.engine.stateSlot2 = this.spriteIndex;
            this.engine.stateSlot3 = this.frameIndex;
            GameMain.levelIndex = this.spriteIndex;
            this.engine.runScriptAt(4);
        }
        if (this.hitsBox(this.engine.playerSprite, true)) {
            this.engine.stateSlot1 = this.spriteType;
            this.engine.stateSlot2 = this.spriteIndex;
            this.engine.stateSlot3 = this.frameIndex;
            this.engine.runScriptAt(5);
        }
        if ((this.flagBits & 0x100) != 0x0) {
            for (int i = 0; i < this.engine.visibleCount; ++i) {
                if (this.engine.visibleSprites[i] != null && this.engine.visibleSprites[i].active && (this.engine.visibleSprites[i].flagBits & 0x100) != 0x0) {
                    if (this.collidesWith(this.engine.visibleSprites[i], true)) {
                        this.engine.stateSlot1 = this.spriteType;
                        this.engine.stateSlot2 = this.spriteIndex;
                        this.engine.stateSlot3 = this.frameIndex;
                        this.engine.stateSlot4 = this.engine.visibleSprites[i].spriteType;
                        this.engine.stateSlot5 = ((GameSprite)this.engine.visibleSprites[i]).spriteIndex;
                        this.engine.stateSlot6 = this.engine.visibleSprites[i].frameIndex;
                        this.engine.runScriptAt(6);
                    }
                    if (this.hitsBox(this.engine.visibleSprites[i], true)) {
                        this.engine.stateSlot1 = this.spriteType;
                        this.engine.stateSlot2 = this.spriteIndex;
                        this.engine.stateSlot3 = this.frameIndex;
                        this.engine.stateSlot4 = this.engine.visibleSprites[i].spriteType;
                        this.engine.stateSlot5 = ((GameSprite)this.engine.visibleSprites[i]).spriteIndex;
                        this.engine.stateSlot6 = this.engine.visibleSprites[i].frameIndex;
                        this.engine.runScriptAt(7);
                    }
                }
            }
        }
        // A blocking sprite removes itself once its animation has finished.
        if (this.blocking && this.animFinished) {
            this.deactivate(false);
        }
    }

    /**
     * Counts task progress first, then for key types sets flag 49 and runs script 3, and only then
     * turns the sprite off. Script 11 runs only when it is deactivated rather than kept active.
     */
    public void deactivate(final boolean b) {
        GameMain.dialog.onTaskProgress(this.spriteType);
        if (this.handleKeyAction(this.spriteType)) {
            GameMain.flags[49] = 1;
            this.engine.runScriptAt(3);
        }
        this.active = b;
        this.canMove = false;
        this.onScreen = false;
        if (!b) {
            this.engine.stateSlot1 = this.spriteType;
            this.engine.stateSlot2 = this.spriteIndex;
            this.engine.stateSlot3 = this.frameIndex;
            this.engine.runScriptAt(11);
        }
    }

    public void onDeactivate(final boolean b) {
    }

    /**
     * These are the key sprite types; each adds 100 to its own slot, and type 43 also adds 0 to
     * slot 1.
     */
    private boolean handleKeyAction(final int type) {
        boolean b;
        if (type == 33 || type == 42 || type == 34 || type == 35 || type == 36 || type == 37 || type == 38 || type == 39 || type == 43) {
            GameMain.dialog.appendValue(this.keyToSlot(type), 100);
            if (GameMain.isTimeUp()) {
                GameMain.dialog.unlockAchievement(GameMain.dialog.mapKindToIndex(type), TaskScreen.maxLevel);
            }
            if (type == 43) {
                GameMain.dialog.appendValue(1, 0);
            }
            b = true;
        }
        else {
            b = false;
        }
        return b;
    }

    /**
     * Types 42 and 43 are not listed and map to -1.
     */
    private int keyToSlot(final int n) {
        int n2 = -1;
        switch (n) {
            case 36: {
                n2 = 0;
                break;
            }
            case 38: {
                n2 = 1;
                break;
            }
            case 35: {
                n2 = 2;
                break;
            }
            case 39: {
                n2 = 3;
                break;
            }
            case 33: {
                n2 = 4;
                break;
            }
            case 34: {
                n2 = 5;
                break;
            }
            case 37: {
                n2 = 6;
                break;
            }
        }
        return n2;
    }
}
