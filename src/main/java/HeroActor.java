/*
 * Runs the player-controlled hero: updateBehavior does the bookkeeping for one frame (automatic
 * potions, the combo timeout, the attack-chain timer and the hurt stun countdown) and then
 * dispatches on currentMode to a handler. Each handler reads GameCanvas key bits and sets
 * velocity, mode and animation frame. update then moves the sprite: it copies velocity into
 * moveDeltaX/moveDeltaY and runs ceiling, wall, slope and floor passes over the tile map's
 * mainLayer, which trim those deltas or snap the position before the deltas are added. Outgoing
 * hits go through computeDamage, checkOverlaps and onContact; incoming hits go through receiveHit
 * and adjustDamage, and a hero at zero life moves to mode 10. Stat getters add up every equipped
 * slot, the equipped title and the base stat, and checkLevelUp turns experience into levels, while
 * the static attackStep, attackTimer and attackFrames, GameSprite's combo counters and many
 * GameMain globals carry shared state across these methods and across frames.
 */
import java.lang.reflect.Array;

/**
 * Player-controlled hero. Reads the keys, moves and jumps over the tile map,
 * attacks, uses weapon skills and keeps the hero's stats and level.
 */
public class HeroActor extends GameSprite {

    /**
     * Height recorded when a fall or drop begins. onLand and onStop compare the landing height
     * posY + moveDeltaY against it: a descent of more than 100 pixels gives the mode-40 landing
     * frame, and anything shorter returns straight to idle.
     */
    public int startY;
    /**
     * Set once a second jump key has been read in mode 8; from then on updateJumpState reads only
     * steering and the air attack until onLand clears it. updateBehavior passes it to
     * updateJumpState to pick the branch.
     */
    public boolean airborne;
    /**
     * Guards startY so it is written only once per descent; startJump clears it, and the fall
     * handlers set it right after recording.
     */
    public boolean yRecorded;
    /**
     * Upward speed of a jump; startJump and updateJumpState store its negation in velocityY.
     */
    public int jumpSpeed = 30;
    public int dashSpeed = 10;
    /**
     * Gold balance, read through getMoney, changed by addMoney (capped at 999999) and spent by
     * hasEnoughMoney only when enough remains.
     */
    public int money;
    /**
     * The single reusable hurt-effect sprite. showHurtEffect spawns or restarts it, and
     * updateBehavior deactivates and forgets it once the stun countdown in bulletStep has expired.
     */
    Enemy hurtEffect;
    /**
     * Extra damage that computeDamage adds to every roll. castSkill sets it to the skill rank of
     * the weapon type; updateAttack, castSkill itself and each skill ending in updateSkillState
     * reset it to 0, so the bonus lasts only while the skill animation plays.
     */
    private int skillBonus = 0;
    /**
     * When true, key 16 no longer starts a crouch in the idle and walk handlers; every other key
     * still works there.
     */
    public boolean inputLocked = false;
    /**
     * Damage rolled by the most recent computeDamage call; getAttackPower and every attack start
     * overwrite it.
     */
    public int finalDamage;
    /**
     * Cleared by checkOverlaps whenever the current frame step carries an attack box.
     */
    public boolean pendingSkill;
    /** Set once an HP potion has been used automatically. */
    public static boolean autoHealedHp = false;
    /** Set once a rage potion has been used automatically. */
    public static boolean autoHealedQi = false;
    public boolean visible2 = true;
    /**
     * Length of the hurt stun in frames. receiveHit loads it into both bulletStep, the countdown,
     * and bulletType, the starting value, and updateHurtState hands control back once three
     * quarters of it have passed.
     */
    public static int hurtStunFrames = 12;
    /**
     * Frames of the current ground combo: index 0 holds the first swing and index 1 the queued
     * second swing, with 0 meaning nothing is queued. updateBehavior zeroes both when attackTimer
     * runs out.
     */
    public static final int[] attackFrames = new int[2];
    /**
     * Number of frames a ground combo stays open after each press; updateAttack and
     * updateAttackAlt reload attackTimer with it.
     */
    public static int comboTimeout = 10;
    public static final int[] hitFrames = {10, 11};
    /**
     * Stage of the ground combo: 0 means no chain, 1 means the first swing was started, 2 means a
     * further press was taken. It returns to 0 only when attackTimer goes negative in
     * updateBehavior, or to 1 when updateAttack restarts the chain from stage 2.
     */
    public static int attackStep;
    /**
     * Countdown decremented once per updateBehavior pass before any handler runs. With
     * comboTimeout 10, a press keeps the chain open for the next ten passes; on the eleventh the
     * timer reaches -1 and the stage and frames are cleared.
     */
    public static int attackTimer;

    public HeroActor() {
    }

    /**
     * Stores the level as engine; every collision pass, sprite spawn, message and camera read in
     * this class goes through that reference.
     */
    public HeroActor(Level gameLevel) {
        this.engine = gameLevel;
    }

    /**
     * Handler for mode 39, which resolveWallDown enters when a hero dropping in mode 37 meets a
     * one-way tile. Keys are tested in a fixed priority and the first one present wins: 1 jumps
     * straight up, 16 drops again, 64 walks left, 4 walks right, 128 and 2 jump left and right,
     * and a fresh 256 press starts the air attack. With none of them the hero keeps its current
     * motion and mode.
     */
    private void updateGuardState() {
        if (GameCanvas.wasKeyPressed(1) || GameCanvas.isKeyHeld(1)) {
            startJump(false, false);
        } else if (!GameCanvas.wasKeyPressed(16) && !GameCanvas.isKeyHeld(16)) {
            if (!GameCanvas.wasKeyPressed(64) && !GameCanvas.isKeyHeld(64)) {
                if (!GameCanvas.wasKeyPressed(4) && !GameCanvas.isKeyHeld(4)) {
                    if (!GameCanvas.wasKeyPressed(128) && !GameCanvas.isKeyHeld(128)) {
                        if (!GameCanvas.wasKeyPressed(2) && !GameCanvas.isKeyHeld(2)) {
                            if (GameCanvas.wasKeyPressed(256)) {
                                this.updateAttack(true);
                            }
                        } else {
                            this.startJump(true, false);
                            GameCanvas.toggleKeys(2);
                        }
                    } else {
                        this.startJump(true, true);
                        GameCanvas.toggleKeys(128);
                    }
                } else {
                    this.startAdvance();
                }
            } else {
                this.startRetreat();
            }
        } else if (this.onGround && this.floorKind != 0 && this.floorKind != 3 && this.floorKind != 2) {
            this.velocityY = walkSpeed;
            this.setMode(37);
            this.loopAnim = true;
            this.setFrame(4, false);
            // Records the height the drop starts from so onLand can measure the fall; yRecorded
            // keeps later frames of the same drop from moving it.
            if (!this.yRecorded) {
                this.startY = this.posY;
                this.yRecorded = true;
            }
        }
    }

    /**
     * Handler for mode 38, entered through startCrouch. Keys are tested from 1 inward and the
     * first one present wins: 1 jumps, 16 drops through a one-way floor, 64 and 4 walk, 256
     * attacks, 128 and 2 jump sideways, 32 only cancels the aura of a type-9 weapon, and a fresh
     * 1024 press repaints the stage.
     */
    private void updateCrouch() {
        if (!GameCanvas.wasKeyPressed(1) && !GameCanvas.isKeyHeld(1)) {
            if (!GameCanvas.wasKeyPressed(16) && !GameCanvas.isKeyHeld(16)) {
                if (!GameCanvas.wasKeyPressed(64) && !GameCanvas.isKeyHeld(64)) {
                    if (!GameCanvas.wasKeyPressed(4) && !GameCanvas.isKeyHeld(4)) {
                        if (!GameCanvas.wasKeyPressed(256) && !GameCanvas.isKeyHeld(256)) {
                            if (!GameCanvas.wasKeyPressed(128) && !GameCanvas.isKeyHeld(128)) {
                                if (!GameCanvas.wasKeyPressed(2) && !GameCanvas.isKeyHeld(2)) {
                                    if (!GameCanvas.wasKeyPressed(32) && !GameCanvas.isKeyHeld(32)) {
                                        if (GameCanvas.wasKeyPressed(1024)) {
                                            GameMain.stage.paint(GameMain.graphics);
                                        }
                                    } else if (GameMain.heroAuraActive == 1 && GameMain.dialog.slots[0].getTypeIndex() == 9) {
                                        GameMain.heroAuraActive = 0;
                                    }
                                } else {
                                    this.startJump(true, false);
                                    GameCanvas.toggleKeys(2);
                                }
                            } else {
                                this.startJump(true, true);
                                GameCanvas.toggleKeys(128);
                            }
                        } else {
                            // The hero may still be moving down in this mode, so the attack kind
                            // follows onGround: the ground combo when standing, the air attack in
                            // mode 41 otherwise.
                            if (this.onGround) {
                                this.updateAttack(false);
                            } else {
                                this.updateAttack(true);
                            }

                            GameCanvas.clearKeyQueue();
                        }
                    } else {
                        this.startAdvance();
                    }
                } else {
                    this.startRetreat();
                }
            } else if (this.onGround && this.floorKind != 0 && this.floorKind != 3 && this.floorKind != 2) {
                this.velocityY = walkSpeed;
                this.setMode(37);
                this.loopAnim = true;
                this.setFrame(4, false);
                if (!this.yRecorded) {
                    this.startY = this.posY;
                    this.yRecorded = true;
                }
            }
        } else {
            this.startJump(false, false);
        }
    }

    /**
     * Handler for mode 1, entered by startRetreat and startAdvance. The keys are read again every
     * frame; when no movement, jump or attack key is present the hero stops and returns to mode 0
     * with frame 0, so walking lasts only while a direction key is held or pressed.
     */
    private void updateWalkState() {
        if (!GameCanvas.wasKeyPressed(1) && !GameCanvas.isKeyHeld(1)) {
            if (!this.inputLocked && (GameCanvas.wasKeyPressed(16) || GameCanvas.isKeyHeld(16))) {
                this.startCrouch();
                GameCanvas.resetKeys();
            } else if (GameCanvas.wasKeyPressed(64) || GameCanvas.isKeyHeld(64)) {
                this.startRetreat();
            } else if (!GameCanvas.wasKeyPressed(4) && !GameCanvas.isKeyHeld(4)) {
                if (!GameCanvas.wasKeyPressed(128) && !GameCanvas.isKeyHeld(128)) {
                    if (!GameCanvas.wasKeyPressed(2) && !GameCanvas.isKeyHeld(2)) {
                        if (GameCanvas.wasKeyPressed(256)) {
                            this.updateAttack(false);
                            GameCanvas.clearKeyQueue();
                            GameCanvas.toggleKeys(256);
                        } else {
                            this.velocityX = 0;
                            this.setMode(0);
                            this.setFrame(0, false);
                        }
                    } else {
                        this.startJump(true, false);
                        GameCanvas.toggleKeys(2);
                    }
                } else {
                    this.startJump(true, true);
                    GameCanvas.toggleKeys(128);
                }
            } else {
                this.startAdvance();
            }
        } else {
            this.startJump(false, false);
            GameCanvas.toggleKeys(1);
        }

        // Checked after the ladder whichever branch it took, so a fresh attack press on a frame
        // where a direction or jump key also matched still starts an attack.
        if (GameCanvas.wasKeyPressed(256)) {
            this.updateAttack(false);
            GameCanvas.clearKeyQueue();
            GameCanvas.toggleKeys(256);
        }

        // resolveWallDown clears onGround when no floor lies under the next step, so walking off a
        // ledge turns into the fall mode 8 with frame 2; startY is taken here as the height the
        // fall starts from.
        if (!this.onGround) {
            this.startY = this.posY;
            this.setMode(8);
            this.loopAnim = true;
            this.setFrame(2, false);
        }
    }

    /**
     * Handler for mode 0, the idle state, which updateHurtState also falls back to. On the ground
     * the keys are tested in priority order: 1 jump, 16 crouch unless inputLocked, 64 and 4 walk,
     * 128 jump left, 8 offerRevive, 2 jump right, 32 castSkill, then a fresh 256 press. Off the
     * ground the hero is put straight into the falling mode.
     */
    private void updateMainState() {
        if (this.onGround) {
            if (!GameCanvas.wasKeyPressed(1) && !GameCanvas.isKeyHeld(1)) {
                if (!this.inputLocked && (GameCanvas.wasKeyPressed(16) || GameCanvas.isKeyHeld(16))) {
                    this.startCrouch();
                    GameCanvas.resetKeys();
                } else if (GameCanvas.wasKeyPressed(64) || GameCanvas.isKeyHeld(64)) {
                    this.startRetreat();
                } else if (!GameCanvas.wasKeyPressed(4) && !GameCanvas.isKeyHeld(4)) {
                    if (!GameCanvas.wasKeyPressed(128) && !GameCanvas.isKeyHeld(128)) {
                        if (!GameCanvas.wasKeyPressed(8) && !GameCanvas.isKeyHeld(8)) {
                            if (!GameCanvas.wasKeyPressed(2) && !GameCanvas.isKeyHeld(2)) {
                                if (!GameCanvas.wasKeyPressed(32) && !GameCanvas.isKeyHeld(32)) {
                                    if (GameCanvas.wasKeyPressed(256)) {
                                        // A fresh attack press first goes to checkNearbyPickup;
                                        // when the hero overlaps a pickup-type sprite the press is
                                        // used there and no attack starts.
                                        if (!this.checkNearbyPickup()) {
                                            this.updateAttack(false);
                                            GameCanvas.toggleKeys(256);
                                        }

                                        GameCanvas.clearKeyQueue();
                                    } else if (!GameCanvas.wasKeyPressed(512)) {
                                        if (GameCanvas.wasKeyPressed(1024)) {
                                            GameMain.stage.paint(GameMain.graphics);
                                        } else if (!GameCanvas.wasKeyPressed(2048)) {
                                            this.setFrame(0, false);
                                        }
                                    }
                                } else {
                                    this.castSkill(false);
                                    GameCanvas.resetKeys();
                                }
                            } else {
                                this.startJump(true, false);
                                GameCanvas.toggleKeys(2);
                            }
                        } else {
                            this.offerRevive();
                            GameCanvas.resetKeys();
                        }
                    } else {
                        this.startJump(true, true);
                        GameCanvas.toggleKeys(128);
                    }
                } else {
                    this.startAdvance();
                }
            } else {
                this.startJump(false, false);
                GameCanvas.toggleKeys(1);
            }
        } else if (!this.onGround) {
            this.startY = this.posY;
            this.setMode(8);
            this.loopAnim = true;
            this.setFrame(2, false);
        }

    }

    /**
     * Triggered by key 8 on the ground, and does nothing while maxEnergyBeans is 0. With beans
     * left it spends one and enters mode 13, the sweep that updateBehavior plays. With none left
     * it asks through a choice dialog; on acceptance it charges 5000 gold if the hero has it, or
     * goes through showSmsReward type 2, and either path refills the beans, spends one, fills life
     * and rage to their full totals and enters mode 13.
     */
    private void offerRevive() {
        if (GameMain.dialog.maxEnergyBeans != 0) {
            if (GameMain.dialog.energyBeans > 0) {
                --GameMain.dialog.energyBeans;
                GameMain.ultimateActive = true;
                this.setMode(13);
                this.setFrame(33, false);
                // Mode 13 uses bulletType as its frame counter in updateBehavior, so it must start
                // from 0: the sweep projectiles are spawned when the counter reaches 1 and the
                // mode ends once it passes 65.
                this.bulletType = 0;
            } else if (GameMain.dialog.showChoiceDialog(GameMain.graphics, "\u662f\u5426\u6d88\u80175000\u91d1\uff0c\u7acb\u523b\u8865\u6ee1\u80fd\u91cf\u5e76\u56de\u6ee1\u751f\u547d\u4e0e\u6012\u6c14\uff1f", true)) {
                if (this.engine.playerSprite.getMoney() >= 5000) {
                    this.engine.playerSprite.addMoney(-5000);
                    // Refills the beans to maxEnergyBeans and then takes the one this use costs,
                    // so with a maximum of 3 the hero is left with 2.
                    GameMain.dialog.energyBeans = GameMain.dialog.maxEnergyBeans;
                    --GameMain.dialog.energyBeans;
                    GameMain.ultimateActive = true;
                    this.setMode(13);
                    this.setFrame(33, false);
                    this.bulletType = 0;
                    // Fills the two resources to the getMaxLife/getMaxRage totals, including
                    // equipment.
                    this.engine.playerSprite.currentLife = this.engine.playerSprite.getMaxLife();
                    this.engine.playerSprite.currentRage = this.engine.playerSprite.getMaxRage();
                } else if (GameMain.showSmsReward(GameMain.graphics, 2)) {
                    this.engine.playerSprite.addMoney(-5000);
                    GameMain.dialog.energyBeans = GameMain.dialog.maxEnergyBeans;
                    --GameMain.dialog.energyBeans;
                    GameMain.ultimateActive = true;
                    this.setMode(13);
                    this.setFrame(33, false);
                    this.bulletType = 0;
                    this.engine.playerSprite.currentLife = this.engine.playerSprite.getMaxLife();
                    this.engine.playerSprite.currentRage = this.engine.playerSprite.getMaxRage();
                }
            }

        }
    }

    /**
     * Enters mode 38 with no horizontal speed and a downward speed of walkSpeed; updateCrouch then
     * reads the keys on each following frame.
     */
    private void startCrouch() {
        this.velocityX = 0;
        this.velocityY = walkSpeed;
        this.setMode(38);
        this.loopAnim = true;
        this.setFrame(5, false);
    }

    /**
     * Starts walking left in mode 1; updateWalkState keeps or cancels the walk on following
     * frames.
     */
    private void startRetreat() {
        this.velocityX = -walkSpeed;
        this.setMode(1);
        this.facingLeft = true;
        this.loopAnim = true;
        this.setFrame(1, false);
    }

    /**
     * Starts walking right in mode 1 with facingLeft cleared; updateWalkState takes over on
     * following frames.
     */
    private void startAdvance() {
        this.velocityX = walkSpeed;
        this.setMode(1);
        this.facingLeft = false;
        this.setFrame(1, false);
    }

    /**
     * Runs in update after resolveWallLeft, only while moving right and not rising. top and bottom
     * are the same value, so it tests a single tile row two pixels below the feet at the end of
     * this step, across the columns from posX to posX + moveDeltaX. A tile 2 whose right neighbour
     * is -1 hands over to alignLeftSlope, which snaps the position. Example: with 32-pixel tiles,
     * posX 100 and moveDeltaX 10, only column 3 is tested.
     */
    private void checkWallAhead() {
        if (this.velocityX > 0 && this.moveDeltaY >= 0) {
            int left = this.posX;
            int right = this.posX + this.moveDeltaX;
            int top = this.posY + this.moveDeltaY + this.hitbox[3] + 2;
            int bottom = this.posY + this.moveDeltaY + this.hitbox[3] + 2;
            int firstCol = left / this.engine.tileMap.tileW;
            int firstRow = top / this.engine.tileMap.tileH;
            int lastCol = right / this.engine.tileMap.tileW;
            int lastRow = bottom / this.engine.tileMap.tileH;
            firstCol = GameHelper.clamp(firstCol, 0, this.engine.tileMap.columns - 1);
            lastCol = GameHelper.clamp(lastCol, 0, this.engine.tileMap.columns - 1);
            firstRow = GameHelper.clamp(firstRow, 0, this.engine.tileMap.rows - 1);
            lastRow = GameHelper.clamp(lastRow, 0, this.engine.tileMap.rows - 1);

            for (int col = firstCol; col <= lastCol; ++col) {
                for (int row = firstRow; row <= lastRow; ++row) {
                    byte tile = this.engine.tileMap.mainLayer.tileIndices[this.engine.tileMap.columns * row + col];
                    // Reads the tile to the right, clamped to the last column.
                    byte nextTile = this.engine.tileMap.mainLayer.tileIndices[this.engine.tileMap.columns * row + GameHelper.clamp(col + 1, 0, this.engine.tileMap.columns - 1)];
                    if (tile == 2 && nextTile == -1) {
                        this.alignLeftSlope();
                        return;
                    }
                }
            }
        }

    }

    /**
     * Snaps the hero onto tile-2 ground while moving left; resolveWallLeft calls it. It works on a
     * half-tile grid where each cell is tileW/2 by tileH/2 and belongs to map tile (row / 2, col /
     * 2). Cells are marked 1 where their map tile is 2 or 0, except cells with an odd column and
     * even row, which stay 0. The first 1 found, rows top to bottom and columns left to right,
     * sets posX two pixels left of that cell's right edge, stops horizontal motion and puts the
     * feet one pixel above the cell's top.
     */
    private void alignRightSlope() {
        if (this.moveDeltaY >= 0) {
            // Columns run from the destination x to the current x because the hero moves left;
            // rows run from the feet now to the feet after this step.
            int firstCol = (this.posX + this.moveDeltaX) / (this.engine.tileMap.tileW / 2);
            int lastCol = this.posX / (this.engine.tileMap.tileW / 2);
            int firstRow = (this.posY + this.hitbox[3] - 1) / (this.engine.tileMap.tileH / 2);
            int lastRow = (this.posY + this.moveDeltaY + this.hitbox[3] - 1) / (this.engine.tileMap.tileH / 2);
            // Array.newInstance with the two lengths builds a zero-filled int[rows][cols] covering
            // exactly the scanned cells, indexed relative to firstRow and firstCol. The moveDeltaY
            // >= 0 guard keeps the row count at least 1.
            int[][] grid = (int[][]) Array.newInstance(Integer.TYPE, new int[]{lastRow - firstRow + 1, lastCol - firstCol + 1});

            int col;
            for (col = firstCol; col <= lastCol; ++col) {
                for (int row = firstRow; row <= lastRow; ++row) {
                    if (col % 2 == 1 && row % 2 == 0) {
                        byte tile = this.engine.tileMap.mainLayer.tileIndices[row / 2 * this.engine.tileMap.columns + col / 2];
                        if (tile != 2) {
                            grid[row - firstRow][col - firstCol] = 0;
                        } else {
                            grid[row - firstRow][col - firstCol] = 0;
                        }
                    } else {
                        byte tile = this.engine.tileMap.mainLayer.tileIndices[row / 2 * this.engine.tileMap.columns + col / 2];
                        if (tile != 2 && this.engine.tileMap.mainLayer.tileIndices[row / 2 * this.engine.tileMap.columns + col / 2] != 0) {
                            grid[row - firstRow][col - firstCol] = 0;
                        } else {
                            grid[row - firstRow][col - firstCol] = 1;
                        }
                    }
                }
            }

            for (int row = firstRow; row <= lastRow; ++row) {
                if (firstCol != lastCol) {
                    col = firstCol;
                } else {
                    col = firstCol;
                }

                for (; col <= lastCol; ++col) {
                    if (grid[row - firstRow][col - firstCol] == 1) {
                        // posX += target - posX amounts to posX = target. Example: tileW 32 gives
                        // 16-pixel cells, so cell column 5 sets posX to 6 * 16 - 2 = 94; with
                        // tileH 32, cell row 8 moves posY so that posY + hitbox[3] becomes 8 * 16
                        // - 1 = 127.
                        this.posX += (col + 1) * (this.engine.tileMap.tileW / 2) - this.posX - 2;
                        this.moveDeltaX = 0;
                        this.posY += this.engine.tileMap.tileH / 2 * row - (this.posY + this.hitbox[3]) - 1;
                        return;
                    }
                }
            }
        }

    }

    /**
     * Counterpart of alignRightSlope for rightward motion, called from checkWallAhead. The
     * half-tile columns run from posX + 5 to the destination x, and cells are marked 1 where their
     * map tile is 2.
     */
    private void alignLeftSlope() {
        if (this.moveDeltaY >= 0) {
            int lastCol = (this.posX + this.moveDeltaX) / (this.engine.tileMap.tileW / 2);
            int firstCol = (this.posX + 5) / (this.engine.tileMap.tileW / 2);
            int firstRow = (this.posY + this.hitbox[3] - 1) / (this.engine.tileMap.tileH / 2);
            int lastRow = (this.posY + this.moveDeltaY + this.hitbox[3] - 1) / (this.engine.tileMap.tileH / 2);
            int[][] grid = (int[][]) Array.newInstance(Integer.TYPE, new int[]{lastRow - firstRow + 1, lastCol - firstCol + 1});

            int col;
            byte tile;
            for (col = firstCol; col <= lastCol; ++col) {
                for (int row = firstRow; row <= lastRow; ++row) {
                    if (col % 2 == 1 && row % 2 == 0) {
                        // (row - 2) / 2 is the map row just above row / 2, so cells with an odd
                        // column and even row follow the tile one map row higher.
                        tile = this.engine.tileMap.mainLayer.tileIndices[(row - 2) / 2 * this.engine.tileMap.columns + col / 2];
                        if (tile == 2) {
                            grid[row - firstRow][col - firstCol] = 1;
                        } else {
                            grid[row - firstRow][col - firstCol] = 0;
                        }
                    } else {
                        tile = this.engine.tileMap.mainLayer.tileIndices[row / 2 * this.engine.tileMap.columns + col / 2];
                        if (tile == 2) {
                            grid[row - firstRow][col - firstCol] = 1;
                        } else {
                            grid[row - firstRow][col - firstCol] = 0;
                        }
                    }
                }
            }

            for (int row = firstRow; row <= lastRow; ++row) {
                if (firstCol != lastCol) {
                    col = firstCol;
                } else {
                    col = firstCol;
                }

                for (; col <= lastCol; ++col) {
                    if (grid[row - firstRow][col - firstCol] == 1) {
                        // Before snapping vertically it reads the full map tile under the hero's
                        // current position. If that tile is 0 and the map tile one column left of
                        // the hit cell (col - 2 in half cells) is also 0, only the x position is
                        // snapped and the height stays; otherwise the feet are also set flush with
                        // the top of the hit cell, without the one-pixel gap that alignRightSlope
                        // leaves.
                        tile = this.engine.tileMap.mainLayer.tileIndices[this.posY / this.engine.tileMap.tileH * this.engine.tileMap.columns + this.posX / this.engine.tileMap.tileW];
                        if (tile == 0) {
                            tile = this.engine.tileMap.mainLayer.tileIndices[row / 2 * this.engine.tileMap.columns + (col - 2) / 2];
                            if (tile == 0) {
                                this.posX += (col + 1) * (this.engine.tileMap.tileW / 2) - this.posX - 2;
                                this.moveDeltaX = 0;
                                return;
                            }
                        }

                        this.posX += (col + 1) * (this.engine.tileMap.tileW / 2) - this.posX - 2;
                        this.moveDeltaX = 0;
                        this.posY += this.engine.tileMap.tileH / 2 * row - (this.posY + this.hitbox[3]);
                        return;
                    }
                }
            }
        }

    }

    /**
     * Runs in update after resolveWallRight, only while moving left and not rising. It scans,
     * right to left, the columns from the destination x to posX and the rows from two pixels below
     * the current feet to two pixels below the feet after this step. A tile 3 whose left neighbour
     * is -1 hands over to alignToLeftWall.
     */
    private void checkWallLeft() {
        if (this.velocityX < 0 && this.moveDeltaY >= 0) {
            int left = this.posX + this.moveDeltaX;
            int right = this.posX;
            int top = this.posY + this.hitbox[3] + 2;
            int bottom = this.posY + this.moveDeltaY + this.hitbox[3] + 2;
            int firstCol = left / this.engine.tileMap.tileW;
            int firstRow = top / this.engine.tileMap.tileH;
            int lastCol = right / this.engine.tileMap.tileW;
            int lastRow = bottom / this.engine.tileMap.tileH;
            firstCol = GameHelper.clamp(firstCol, 0, this.engine.tileMap.columns - 1);
            lastCol = GameHelper.clamp(lastCol, 0, this.engine.tileMap.columns - 1);
            firstRow = GameHelper.clamp(firstRow, 0, this.engine.tileMap.rows - 1);
            lastRow = GameHelper.clamp(lastRow, 0, this.engine.tileMap.rows - 1);

            for (int col = lastCol; col >= firstCol; --col) {
                for (int row = firstRow; row <= lastRow; ++row) {
                    byte tile = this.engine.tileMap.mainLayer.tileIndices[this.engine.tileMap.columns * row + col];
                    // Reads the tile to the left, clamped to the first column.
                    byte previousTile = this.engine.tileMap.mainLayer.tileIndices[this.engine.tileMap.columns * row + GameHelper.clamp(col - 1, 0, this.engine.tileMap.columns - 1)];
                    if (tile == 3 && previousTile == -1) {
                        this.alignToLeftWall();
                        return;
                    }
                }
            }
        }

    }

    /**
     * Half-tile counterpart of alignToRightWall for leftward motion; checkWallLeft calls it only
     * when moveDeltaY >= 0, which keeps the row count at least 1. Cells are marked 1 where their
     * map tile is 3 or 0, except cells with even column and even row, which stay 0. Columns are
     * scanned right to left starting from posX - 3, and the first 1 found decides the snap.
     */
    private void alignToLeftWall() {
        int lastCol = (this.posX - 3) / (this.engine.tileMap.tileW / 2);
        int firstCol = (this.posX + this.moveDeltaX) / (this.engine.tileMap.tileW / 2);
        int firstRow = (this.posY + this.hitbox[3] - 1) / (this.engine.tileMap.tileH / 2);
        int lastRow = (this.posY + this.moveDeltaY + this.hitbox[3] - 1) / (this.engine.tileMap.tileH / 2);
        int[][] grid = (int[][]) Array.newInstance(Integer.TYPE, new int[]{lastRow - firstRow + 1, lastCol - firstCol + 1});

        for (int col = lastCol; col >= firstCol; --col) {
            for (int row = firstRow; row <= lastRow; ++row) {
                if (col % 2 == 0 && row % 2 == 0) {
                    byte tile = this.engine.tileMap.mainLayer.tileIndices[row / 2 * this.engine.tileMap.columns + col / 2];
                    if (tile == 3) {
                        grid[row - firstRow][col - firstCol] = 0;
                    } else {
                        grid[row - firstRow][col - firstCol] = 0;
                    }
                } else {
                    byte tile = this.engine.tileMap.mainLayer.tileIndices[row / 2 * this.engine.tileMap.columns + col / 2];
                    if (tile != 3 && this.engine.tileMap.mainLayer.tileIndices[row / 2 * this.engine.tileMap.columns + col / 2] != 0) {
                        grid[row - firstRow][col - firstCol] = 0;
                    } else {
                        grid[row - firstRow][col - firstCol] = 1;
                    }
                }
            }
        }

        for (int col = lastCol; col >= firstCol; --col) {
            for (int row = firstRow; row <= lastRow; ++row) {
                if (grid[row - firstRow][col - firstCol] == 1) {
                    // If the full tile under the hero is 0 and the map tile one column right of
                    // the hit cell is also 0, only posX is set, two pixels left of the cell's left
                    // edge; otherwise posX goes two pixels right of that edge and the feet one
                    // pixel above the cell's top. Example with 16-pixel cells: column 7 gives posX
                    // 110 on the first path and 114 on the second.
                    byte tile = this.engine.tileMap.mainLayer.tileIndices[this.posY / this.engine.tileMap.tileH * this.engine.tileMap.columns + this.posX / this.engine.tileMap.tileW];
                    if (tile == 0) {
                        tile = this.engine.tileMap.mainLayer.tileIndices[row / 2 * this.engine.tileMap.columns + (col + 2) / 2];
                        if (tile == 0) {
                            this.posX += col * (this.engine.tileMap.tileW / 2) - this.posX - 2;
                            this.moveDeltaX = 0;
                            return;
                        }
                    }

                    this.posX += this.engine.tileMap.tileW / 2 * col - this.posX + 2;
                    this.moveDeltaX = 0;
                    this.posY += col % 2 == 0 ? row * (this.engine.tileMap.tileH / 2) - (this.posY + this.hitbox[3]) - 1 : row * (this.engine.tileMap.tileH / 2) - (this.posY + this.hitbox[3]) - 1;
                    return;
                }
            }
        }

    }

    /**
     * Called from resolveWallRight when a tile 3 lies ahead. Half-tile columns run from posX + 10
     * to the destination x, and cells are 1 only where the map tile is 3 and the cell is not in an
     * even column and even row. The first 1 found, columns left to right and rows top to bottom,
     * sets posX two pixels right of the cell's left edge, stops horizontal motion and places the
     * feet one pixel above the cell's top.
     */
    private void alignToRightWall() {
        if (this.moveDeltaY >= 0) {
            int lastCol = (this.posX + this.moveDeltaX) / (this.engine.tileMap.tileW / 2);
            int firstCol = (this.posX + 10) / (this.engine.tileMap.tileW / 2);
            int firstRow = (this.posY + this.hitbox[3] - 1) / (this.engine.tileMap.tileH / 2);
            int lastRow = (this.posY + this.moveDeltaY + this.hitbox[3] - 1) / (this.engine.tileMap.tileH / 2);
            int[][] grid = (int[][]) Array.newInstance(Integer.TYPE, new int[]{lastRow - firstRow + 1, lastCol - firstCol + 1});

            for (int col = firstCol; col <= lastCol; ++col) {
                for (int row = firstRow; row <= lastRow; ++row) {
                    if (col % 2 == 0 && row % 2 == 0) {
                        byte tile = this.engine.tileMap.mainLayer.tileIndices[row / 2 * this.engine.tileMap.columns + col / 2];
                        if (tile != 3) {
                            grid[row - firstRow][col - firstCol] = 0;
                        } else {
                            grid[row - firstRow][col - firstCol] = 0;
                        }
                    } else {
                        byte tile = this.engine.tileMap.mainLayer.tileIndices[row / 2 * this.engine.tileMap.columns + col / 2];
                        if (tile != 3) {
                            grid[row - firstRow][col - firstCol] = 0;
                        } else {
                            grid[row - firstRow][col - firstCol] = 1;
                        }
                    }
                }
            }

            for (int col = firstCol; col <= lastCol; ++col) {
                for (int row = firstRow; row <= lastRow; ++row) {
                    if (grid[row - firstRow][col - firstCol] == 1) {
                        this.posX += this.engine.tileMap.tileW / 2 * col - this.posX + 2;
                        this.moveDeltaX = 0;
                        this.posY += col % 2 == 0 ? row * (this.engine.tileMap.tileH / 2) - (this.posY + this.hitbox[3]) - 1 : row * (this.engine.tileMap.tileH / 2) - (this.posY + this.hitbox[3]) - 1;
                        return;
                    }
                }
            }
        }

    }

    /**
     * Turns the raw attack of a hit into the damage the hero takes; receiveHit subtracts the
     * result from currentLife.
     */
    private int adjustDamage(int incomingAttack, GameSprite attacker) {
        if (GameMain.dialog.slots != null && GameMain.dialog.slots[0] != null
                && GameMain.dialog.slots[0].getSpecialIndex() == 3) {
            if (this.rollWeaponSpecial()) {
                // Weapons with penalty 3 cut incoming attack by 14 per weapon level, and only when
                // rollWeaponSpecial() holds. This cut happens before defense is applied.
                incomingAttack -= GameMain.dialog.slots[0].getLevel() * 14;
            }
        }
        // Defense absorbs twice its value; the attacker's level is then added back
        int attackBonusTotal = this.getTotalDefense();
        // Example with attacker level 5 and an attack of 100: total defense 30 gives 100 - 60 + 5
        // = 45, while total defense 60 would go below zero, so the damage is just the attacker's
        // level, 5. With total defense 0 or less the attack passes through unchanged and the level
        // is not added.
        if (attackBonusTotal > 0) {
            if (incomingAttack - attackBonusTotal * 2 < 0) {
                incomingAttack = attacker.level;
            } else {
                incomingAttack = incomingAttack - attackBonusTotal * 2 + attacker.level;
            }
        }
        return incomingAttack;
    }

    /**
     * Handler for mode 8, jumping or falling. The first branch runs once airborne is set and reads
     * only steering (64 left, 4 right) and a fresh attack press. The second runs after startJump
     * while airborne is still false: keys 1, 128 and 2 set the upward speed again and set
     * airborne, giving a second jump, while 64, 4 and 256 act as in the first branch.
     */
    private void updateJumpState(boolean airborneJump) {
        if (airborneJump) {
            if (!GameCanvas.wasKeyPressed(64) && !GameCanvas.isKeyHeld(64)) {
                if (!GameCanvas.wasKeyPressed(4) && !GameCanvas.isKeyHeld(4)) {
                    if (GameCanvas.wasKeyPressed(256)) {
                        this.updateAttack(true);
                        GameCanvas.clearKeyQueue();
                    }
                } else {
                    this.velocityX = walkSpeed;
                    this.facingLeft = false;
                }
            } else {
                this.velocityX = -walkSpeed;
                this.facingLeft = true;
            }

            // Once the hero moves down, startY is taken once for the landing check and the fall
            // frame 4 replaces the jump frame, except while the air-attack frame
            // (weaponFrameOffset + 9) is still playing.
            if (this.velocityY > 0) {
                if (!this.yRecorded) {
                    this.startY = this.posY;
                    this.yRecorded = true;
                }

                if (this.frameIndex != GameMain.weaponFrameOffset + 9 || this.animFinished) {
                    this.setFrame(4, false);
                }
            }
        } else {
            if (!GameCanvas.wasKeyPressed(1) && !GameCanvas.isKeyHeld(1)) {
                if (!GameCanvas.wasKeyPressed(128) && !GameCanvas.isKeyHeld(128)) {
                    if (!GameCanvas.wasKeyPressed(2) && !GameCanvas.isKeyHeld(2)) {
                        if (!GameCanvas.wasKeyPressed(64) && !GameCanvas.isKeyHeld(64)) {
                            if (!GameCanvas.wasKeyPressed(4) && !GameCanvas.isKeyHeld(4)) {
                                if (GameCanvas.wasKeyPressed(256)) {
                                    this.updateAttack(true);
                                    GameCanvas.clearKeyQueue();
                                }
                            } else {
                                this.velocityX = walkSpeed;
                                this.facingLeft = false;
                            }
                        } else {
                            this.velocityX = -walkSpeed;
                            this.facingLeft = true;
                        }
                    } else {
                        this.velocityX = walkSpeed;
                        this.velocityY = -this.jumpSpeed;
                        this.facingLeft = false;
                        this.loopAnim = true;
                        this.setFrame(3, false);
                        this.airborne = true;
                    }
                } else {
                    this.velocityX = -walkSpeed;
                    this.velocityY = -this.jumpSpeed;
                    this.facingLeft = true;
                    this.loopAnim = true;
                    this.setFrame(3, false);
                    this.airborne = true;
                }
            } else {
                this.velocityY = -this.jumpSpeed;
                this.velocityX = 0;
                this.loopAnim = true;
                this.setFrame(3, false);
                this.airborne = true;
            }

            if (this.velocityY > 0) {
                if (!this.yRecorded) {
                    this.startY = this.posY;
                    this.yRecorded = true;
                }

                if (this.frameIndex != GameMain.weaponFrameOffset + 9 || this.animFinished) {
                    this.setFrame(4, false);
                }
            }
        }

    }

    /**
     * Launches a jump in mode 8. With withDirection false velocityX is left as it is, so a walking
     * hero keeps its speed; otherwise toLeft picks the side and the facing.
     */
    private void startJump(boolean withDirection, boolean toLeft) {
        if (withDirection) {
            if (toLeft) {
                this.velocityX = -walkSpeed;
                this.facingLeft = true;
            } else {
                this.velocityX = walkSpeed;
                this.facingLeft = false;
            }
        }

        // With the accelY of 10 from initSprite and moveDeltaY taken before acceleration, a jump
        // moves -30, -20, -10 and then 0 pixels on its first four updates, a rise of 60 pixels,
        // before falling. Clearing yRecorded lets the descent record a fresh startY.
        this.velocityY = -this.jumpSpeed;
        this.yRecorded = false;
        this.setMode(8);
        this.loopAnim = true;
        this.setFrame(2, false);
    }

    /**
     * Spawns the level-up effect sprite at the hero's position; checkLevelUp calls it once for
     * each level gained below 70.
     */
    private void spawnLevelEffect() {
        Enemy effect = (Enemy) this.engine.spawnSprite(2, 14, this.posX, this.posY);
        effect.drawDepth = 45;
        effect.actionType = Enemy.KIND_LEVEL_UP_EFFECT;
        effect.setMode(0);
    }

    /**
     * Called by updateBehavior while life is below a third of getMaxLife and automatic potions are
     * on. It takes the first inventory item of kind COLUMN_SIX with a non-zero life stat, adds
     * that stat to life, posts messages and removes one unit.
     */
    private void autoUseHpPotion() {
        int found = -1;
        if (GameMain.dialog.items != null) {
            for (int index = 0; index < GameMain.dialog.items.length; ++index) {
                // Picks the first item of this kind that restores life (getLifeStat non-zero). Item
                // unit 31 also restores the other resource.
                if (GameMain.dialog.items[index].getKind() == ResourceTables.COLUMN_SIX && GameMain.dialog.items[index].getLifeStat() != 0) {
                    found = index;
                    break;
                }
            }
        }
        // With no such item nothing happens, and the search repeats on every later frame while
        // life stays below the threshold.
        if (found != -1) {
            this.addLife(GameMain.dialog.items[found].getLifeStat());
            HeroActor.autoHealedHp = true;
            this.engine.addMessage("自动补充生命");
            if (GameMain.dialog.items[found].getUnitId() == 31) {
                this.addRage(GameMain.dialog.items[found].getRageStat());
            }

            // A count of 1 is treated as the last unit, so the out-of-stock messages are
            // shown before the item is removed.
            if (GameMain.dialog.items[found].getCount() == 1) {
                this.engine.addMessage(GameMain.effects.getTitle(GameMain.dialog.items[found].getUnitId()) + "已用光");
                this.engine.addMessage("随身商店及时补充");
            }

            GameMain.dialog.removeItem(GameMain.dialog.items[found], 1);
        }
    }

    /**
     * Rage counterpart of autoUseHpPotion, called while rage is below a third of getMaxRage. An
     * item that has both a life and a rage stat can be picked by either search.
     */
    private void autoUseQiPotion() {
        int found = -1;
        if (GameMain.dialog.items != null) {
            for (int index = 0; index < GameMain.dialog.items.length; ++index) {
                if (GameMain.dialog.items[index].getKind() == ResourceTables.COLUMN_SIX && GameMain.dialog.items[index].getRageStat() != 0) {
                    found = index;
                    break;
                }
            }
        }
        if (found != -1) {
            this.addRage(GameMain.dialog.items[found].getRageStat());
            HeroActor.autoHealedQi = true;
            this.engine.addMessage("自动补充怒气");
            if (GameMain.dialog.items[found].getUnitId() == 31) {
                this.addLife(GameMain.dialog.items[found].getLifeStat());
            }

            if (GameMain.dialog.items[found].getCount() == 1) {
                this.engine.addMessage(GameMain.effects.getTitle(GameMain.dialog.items[found].getUnitId()) + "已用光");
                this.engine.addMessage("随身商店及时补充");
            }

            GameMain.dialog.removeItem(GameMain.dialog.items[found], 1);
        }
    }

    /**
     * Spawns the hero's piercing shots in the facing direction, bulletSpawnDist ahead and 30
     * pixels above posY, each carrying the base attackPower. A value of 1 gives one straight shot
     * (variant 2). Any other value gives three: variant 1 rising at shotSpeed, variant 2 straight
     * and variant 3 falling at shotSpeed, all with volleySize 3 and bulletType 0. Callers in this
     * class pass 1, 3 and 6.
     */
    private void spawnShotVolley(int shots) {
        Enemy upper;
        Enemy middle;
        Enemy lower;
        if (shots == 1) {
            // 命中特效
            middle = (Enemy) this.engine.spawnSprite(44, 2,
                    this.facingLeft ? this.posX - bulletSpawnDist : this.posX + bulletSpawnDist,
                    this.posY - 30);
            middle.drawDepth = 11;
            middle.actionType = Enemy.KIND_HERO_PIERCING_SHOT;
            middle.facingLeft = this.facingLeft;
            middle.launchVelocityX = this.facingLeft ? -shotSpeed : shotSpeed;
            middle.launchVelocityY = 0;
            middle.attackPower = this.attackPower;
            middle.volleySize = 1;
            middle.setMode(0);
            middle.bulletType = 0;
        } else {
            upper = (Enemy) this.engine.spawnSprite(44, 1,
                    this.facingLeft ? this.posX - bulletSpawnDist : this.posX + bulletSpawnDist,
                    this.posY - 30);
            upper.drawDepth = 11;
            upper.facingLeft = this.facingLeft;
            upper.actionType = Enemy.KIND_HERO_PIERCING_SHOT;
            upper.launchVelocityX = this.facingLeft ? -shotSpeed : shotSpeed;
            upper.launchVelocityY = -shotSpeed;
            upper.setMode(0);
            upper.bulletType = 0;
            upper.volleySize = 3;
            upper.attackPower = this.attackPower;
            middle = (Enemy) this.engine.spawnSprite(44, 2,
                    this.facingLeft ? this.posX - bulletSpawnDist : this.posX + bulletSpawnDist,
                    this.posY - 30);
            middle.drawDepth = 11;
            middle.facingLeft = this.facingLeft;
            middle.actionType = Enemy.KIND_HERO_PIERCING_SHOT;
            middle.launchVelocityX = this.facingLeft ? -shotSpeed : shotSpeed;
            middle.launchVelocityY = 0;
            middle.setMode(0);
            middle.bulletType = 0;
            middle.volleySize = 3;
            middle.attackPower = this.attackPower;
            lower = (Enemy) this.engine.spawnSprite(44, 3,
                    this.facingLeft ? this.posX - bulletSpawnDist : this.posX + bulletSpawnDist,
                    this.posY - 30);
            lower.drawDepth = 11;
            lower.facingLeft = this.facingLeft;
            lower.actionType = Enemy.KIND_HERO_PIERCING_SHOT;
            lower.launchVelocityX = this.facingLeft ? -shotSpeed : shotSpeed;
            lower.launchVelocityY = shotSpeed;
            lower.setMode(0);
            lower.bulletType = 0;
            lower.volleySize = 3;
            lower.attackPower = this.attackPower;
            // For 6 a second set of the same three directions is added with bulletType 2 and
            // volleySize 6, so six sprites exist in all and the first three keep volleySize 3.
            if (shots == 6) {
                upper = (Enemy) this.engine.spawnSprite(44, 1,
                        this.facingLeft ? this.posX - bulletSpawnDist : this.posX + bulletSpawnDist,
                        this.posY - 30);
                upper.drawDepth = 11;
                upper.facingLeft = this.facingLeft;
                upper.actionType = Enemy.KIND_HERO_PIERCING_SHOT;
                upper.launchVelocityX = this.facingLeft ? -shotSpeed : shotSpeed;
                upper.launchVelocityY = -shotSpeed;
                upper.setMode(0);
                upper.bulletType = 2;
                upper.volleySize = 6;
                upper.attackPower = this.attackPower;
                middle = (Enemy) this.engine.spawnSprite(44, 2,
                        this.facingLeft ? this.posX - bulletSpawnDist : this.posX + bulletSpawnDist,
                        this.posY - 30);
                middle.drawDepth = 11;
                middle.facingLeft = this.facingLeft;
                middle.actionType = Enemy.KIND_HERO_PIERCING_SHOT;
                middle.launchVelocityX = this.facingLeft ? -shotSpeed : shotSpeed;
                middle.launchVelocityY = 0;
                middle.setMode(0);
                middle.bulletType = 2;
                middle.volleySize = 6;
                middle.attackPower = this.attackPower;
                lower = (Enemy) this.engine.spawnSprite(44, 3,
                        this.facingLeft ? this.posX - bulletSpawnDist : this.posX + bulletSpawnDist,
                        this.posY - 30);
                lower.drawDepth = 11;
                lower.facingLeft = this.facingLeft;
                lower.actionType = Enemy.KIND_HERO_PIERCING_SHOT;
                lower.launchVelocityX = this.facingLeft ? -shotSpeed : shotSpeed;
                lower.launchVelocityY = shotSpeed;
                lower.setMode(0);
                lower.bulletType = 2;
                lower.volleySize = 6;
                lower.attackPower = this.attackPower;
            }
        }
    }

    /**
     * Places a falling hero on a slope tile; resolveWallDown calls it with the tile value, 2 or 3,
     * while the hero is not yet on the ground. Only one half-tile column is tested, the one under
     * the destination x, over the rows from one pixel below the feet to one pixel below the feet
     * after this step. For tile 2, cells with an odd column and even row are 0 and the rest are 1
     * where the map tile is 2; for tile 3, even-column even-row cells are 0 and the rest are 1
     * where the map tile is 3 or 0.
     */
    private boolean snapToSlope(int slopeTile) {
        int lastCol = (this.posX + this.moveDeltaX) / (this.engine.tileMap.tileW / 2);
        int firstCol = (this.posX + this.moveDeltaX) / (this.engine.tileMap.tileW / 2);
        int firstRow = (this.posY + this.hitbox[3] + 1) / (this.engine.tileMap.tileH / 2);
        int lastRow = (this.posY + this.moveDeltaY + this.hitbox[3] + 1) / (this.engine.tileMap.tileH / 2);
        int[][] grid = (int[][]) Array.newInstance(Integer.TYPE, new int[]{lastRow - firstRow + 1, lastCol - firstCol + 1});

        int outer;
        int inner;
        byte tile;
        for (outer = lastCol; outer >= firstCol; --outer) {
            for (inner = firstRow; inner <= lastRow; ++inner) {
                if (slopeTile == 2) {
                    if (outer % 2 == 1 && inner % 2 == 0) {
                        grid[inner - firstRow][outer - firstCol] = 0;
                    } else {
                        tile = this.engine.tileMap.mainLayer.tileIndices[inner / 2 * this.engine.tileMap.columns + outer / 2];
                        if (tile == 2) {
                            grid[inner - firstRow][outer - firstCol] = 1;
                        } else {
                            grid[inner - firstRow][outer - firstCol] = 0;
                        }
                    }
                } else if (outer % 2 == 0 && inner % 2 == 0) {
                    grid[inner - firstRow][outer - firstCol] = 0;
                } else {
                    tile = this.engine.tileMap.mainLayer.tileIndices[inner / 2 * this.engine.tileMap.columns + outer / 2];
                    if (tile != 3 && this.engine.tileMap.mainLayer.tileIndices[inner / 2 * this.engine.tileMap.columns + outer / 2] != 0) {
                        grid[inner - firstRow][outer - firstCol] = 0;
                    } else {
                        grid[inner - firstRow][outer - firstCol] = 1;
                    }
                }
            }
        }

        for (outer = firstRow; outer <= lastRow; ++outer) {
            for (inner = firstCol; inner <= lastCol; ++inner) {
                // The first marked cell from the top decides: posX snaps to the cell edge (two
                // pixels left of its right edge for tile 2, two right of its left edge for tile
                // 3), and moveDeltaY is set rather than posY, so update's final step leaves the
                // feet one pixel above the cell's top. Example with tileH 32 and feet at 120
                // moving down 10: rows 7 and 8 are tested, and a hit in row 8 gives moveDeltaY =
                // 128 - 120 - 1 = 7. Without a hit it returns false and resolveWallDown keeps
                // scanning.
                if (grid[outer - firstRow][inner - firstCol] == 1) {
                    if (slopeTile == 2) {
                        this.posX += (inner + 1) * (this.engine.tileMap.tileW / 2) - this.posX - 2;
                        this.moveDeltaX = 0;
                        this.moveDeltaY = this.engine.tileMap.tileH / 2 * outer - (this.posY + this.hitbox[3]) - 1;
                    } else {
                        this.posX += this.engine.tileMap.tileW / 2 * inner + 2 - this.posX;
                        this.moveDeltaX = 0;
                        this.moveDeltaY = this.engine.tileMap.tileH / 2 * outer - (this.posY + this.hitbox[3]) - 1;
                    }

                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Decides whether the dead hero continues. It returns true only after a successful paid or
     * reward path, which updateDeathState turns into a return to idle; false lets updateDeathState
     * end the run.
     */
    private boolean trySkillUpgrade() {
        switch (9) {
            case 1:
                if (GameMain.dialog.showChoiceDialog(GameMain.graphics, "一将成名万骨枯！5000金使用复活功能，生命和怒气全满连升两级，等级上限70级！", true)) {
                    if (this.engine.playerSprite.getMoney() >= 5000) {
                        this.engine.playerSprite.addMoney(-5000);
                        this.engine.playerSprite.currentLife = this.engine.playerSprite.getMaxLife();
                        this.engine.playerSprite.currentRage = this.engine.playerSprite.getMaxRage();
                        // Grants the experience for two level thresholds at once: 150 *
                        // ((2(L+1)+14)(L+1) + (2L+14)L). At level 10 this is 150 * (36*11 + 34*10)
                        // = 110400, which checkLevelUp then turns into levels.
                        this.engine.playerSprite.addExperience(150 * ((((this.engine.playerSprite.level + 1) * 2 + 14) * (this.engine.playerSprite.level + 1)) + (((this.engine.playerSprite.level * 2) + 14) * this.engine.playerSprite.level)));
                        return true;
                    } else if (GameMain.showSmsReward(GameMain.graphics, 2)) {
                        this.engine.playerSprite.addMoney(-5000);
                        this.engine.playerSprite.currentLife = this.engine.playerSprite.getMaxLife();
                        this.engine.playerSprite.currentRage = this.engine.playerSprite.getMaxRage();
                        this.engine.playerSprite.addExperience(150 * ((((this.engine.playerSprite.level + 1) * 2 + 14) * (this.engine.playerSprite.level + 1)) + (((this.engine.playerSprite.level * 2) + 14) * this.engine.playerSprite.level)));
                        return true;
                    } else {
                        this.engine.playerSprite.currentLife = this.engine.playerSprite.getMaxLife();
                        this.engine.playerSprite.currentRage = this.engine.playerSprite.getMaxRage();
                    }
                } else {
                    this.engine.playerSprite.currentLife = this.engine.playerSprite.getMaxLife();
                    this.engine.playerSprite.currentRage = this.engine.playerSprite.getMaxRage();
                }
                break;
            default:
                if (GameMain.showSmsReward(GameMain.graphics, 3)) {
                    return true;
                }
                break;
        }

        return false;
    }

    /**
     * Starts an attack on a key press, and does nothing while pickupRequested is set.
     * computeDamage rolls finalDamage first, so each swing gets its own roll. In the air it
     * switches to mode 41 with the air-attack frame; on the ground it stops the hero and advances
     * the combo in attackStep.
     */
    private void updateAttack(boolean jumping) {
        if (!GameSprite.pickupRequested) {
            this.computeDamage();
            if (jumping) {
                this.setMode(41);
                // weaponFrameOffset is 0, 6 or 12 for the three weapon families, cycled by
                // updateSelectMenu, so each family has its own air frame at offset + 9, combo
                // swings at + 10 and + 11 and skills at + 12 to + 14.
                this.setFrame(GameMain.weaponFrameOffset + 9 + this.computeAttackCost(), true);
                this.skillBonus = 0;
            } else {
                this.skillBonus = 0;
                this.velocityY = 0;
                this.velocityX = 0;
                // Combo stage 0 may only start once the previous chain has fully expired
                // (attackTimer < 0). Each stage refreshes the timer to comboTimeout.
                if (HeroActor.attackStep == 0 && HeroActor.attackTimer < 0) {
                    this.setMode(4);
                    HeroActor.attackFrames[0] = GameMain.weaponFrameOffset + 10;
                    this.setFrame(GameMain.weaponFrameOffset + 10, true);
                    ++HeroActor.attackStep;
                    HeroActor.attackTimer = HeroActor.comboTimeout;
                } else if (HeroActor.attackStep == 2) {
                    this.setMode(4);
                    HeroActor.attackFrames[0] = GameMain.weaponFrameOffset + 10;
                    HeroActor.attackFrames[1] = 0;
                    this.setFrame(GameMain.weaponFrameOffset + 10, true);
                    HeroActor.attackStep = 1;
                    HeroActor.attackTimer = HeroActor.comboTimeout;
                } else if (HeroActor.attackStep == 1) {
                    this.setMode(4);
                    // The second combo frame is queued only for weapon type indices 1–9, and it is
                    // played by updateComboAttack when the first frame finishes.
                    if (this.frameIndex == HeroActor.attackFrames[0]) {
                        if (GameMain.dialog.slots[0].getTypeIndex() != 1 && GameMain.dialog.slots[0].getTypeIndex() != 4 && GameMain.dialog.slots[0].getTypeIndex() != 7 && GameMain.dialog.slots[0].getTypeIndex() != 2 && GameMain.dialog.slots[0].getTypeIndex() != 5 && GameMain.dialog.slots[0].getTypeIndex() != 8 && GameMain.dialog.slots[0].getTypeIndex() != 3 && GameMain.dialog.slots[0].getTypeIndex() != 6) {
                            if (GameMain.dialog.slots[0].getTypeIndex() == 9) {
                                HeroActor.attackFrames[1] = GameMain.weaponFrameOffset + 11;
                            }
                        } else {
                            HeroActor.attackFrames[1] = GameMain.weaponFrameOffset + 11;
                        }
                    } else {
                        this.setFrame(GameMain.weaponFrameOffset + 11, true);
                    }

                    HeroActor.attackTimer = HeroActor.comboTimeout;
                    ++HeroActor.attackStep;
                }
            }
        }

    }

    /**
     * Looks for an active sprite of one of the listed pickup-like types that overlaps the hero,
     * taking the first one found; getSprites fills count[0] with the number of entries to scan.
     * For type 62 not in mode 10 it triggers that sprite's onContact and sets pickupRequested,
     * which blocks attacks; for the other listed types it only returns true. With no overlap it
     * clears pickupRequested and returns false.
     */
    private boolean checkNearbyPickup() {
        int[] count = new int[]{0};
        GameSprite[] sprites = this.engine.getSprites(count);
        int index = 0;

        while (index < count[0]) {
            GameSprite sprite = sprites[index];
            if (sprite == null || !sprite.active || (sprite.spriteType != 14 && sprite.spriteType != 54 && sprite.spriteType != 55 && sprite.spriteType != 56 && sprite.spriteType != 61 && sprite.spriteType != 63 && sprite.spriteType != 62 && sprite.spriteType != 69) || sprite == null || !this.overlapsRect(sprite, 0)) {
                ++index;
                continue;
            }

            if (sprite.spriteType == 62 && sprite.currentMode != 10) {
                sprite.onContact(this);
                this.setPickupRequest(true);
            }
            return true;
        }

        this.setPickupRequest(false);
        return false;
    }

    /**
     * Combo starter used by updateComboAttack for the families other than 12. It differs from
     * updateAttack in two ways: skillBonus is left as it is, and there is no stage-2 branch, so
     * once the chain reaches stage 2 further presses do nothing until attackTimer expires and
     * resets it.
     */
    private void updateAttackAlt(boolean jumping) {
        if (!GameSprite.pickupRequested) {
            this.computeDamage();
            if (jumping) {
                this.setMode(41);
                this.setFrame(GameMain.weaponFrameOffset + 9 + this.computeAttackCost(), true);
            } else {
                this.velocityY = 0;
                this.velocityX = 0;
                if (HeroActor.attackStep == 0 && HeroActor.attackTimer < 0) {
                    this.setMode(4);
                    HeroActor.attackFrames[0] = GameMain.weaponFrameOffset + 10;
                    this.setFrame(GameMain.weaponFrameOffset + 10, true);
                    ++HeroActor.attackStep;
                    HeroActor.attackTimer = HeroActor.comboTimeout;
                } else if (HeroActor.attackStep == 1) {
                    this.setMode(4);
                    if (this.frameIndex == HeroActor.attackFrames[0]) {
                        if (GameMain.dialog.slots[0].getTypeIndex() != 1 && GameMain.dialog.slots[0].getTypeIndex() != 4 && GameMain.dialog.slots[0].getTypeIndex() != 7 && GameMain.dialog.slots[0].getTypeIndex() != 2 && GameMain.dialog.slots[0].getTypeIndex() != 5 && GameMain.dialog.slots[0].getTypeIndex() != 8 && GameMain.dialog.slots[0].getTypeIndex() != 3 && GameMain.dialog.slots[0].getTypeIndex() != 6) {
                            if (GameMain.dialog.slots[0].getTypeIndex() == 9) {
                                HeroActor.attackFrames[1] = GameMain.weaponFrameOffset + 11;
                            }
                        } else {
                            HeroActor.attackFrames[1] = GameMain.weaponFrameOffset + 11;
                        }
                    } else {
                        this.setFrame(GameMain.weaponFrameOffset + 11, true);
                    }

                    HeroActor.attackTimer = HeroActor.comboTimeout;
                    ++HeroActor.attackStep;
                }
            }
        }

    }

    /**
     * Spends rage on the skill of the weapon in slot 0 and plays its animation in mode 12, where
     * updateSkillState spawns the effect. Horizontal and vertical speed are zeroed so the skill is
     * cast standing.
     */
    private void castSkill(boolean jumping) {
        this.skillBonus = 0;
        if (jumping) {
            this.setFrame(GameMain.weaponFrameOffset + 9, true);
        } else {
            this.velocityY = 0;
            this.velocityX = 0;
            // With heroAuraActive set, a type-9 weapon cancels auto mode and does not cast again.
            if (GameMain.heroAuraActive == 1 && GameMain.dialog.slots[0].getTypeIndex() == 9) {
                GameMain.heroAuraActive = 0;
                return;
            }

            int rage = this.getRage();
            // The test allows the exact cost: with 30 rage and a cost of 30 the skill fires and
            // rage drops to 0.
            if (rage - GameMain.dialog.slots[0].getRageCost() >= 0) {
                this.addRage(-GameMain.dialog.slots[0].getRageCost());
                // The skill animation depends on the weapon's tier within its family
                if (GameMain.dialog.slots[0].getTypeIndex() == 1 || GameMain.dialog.slots[0].getTypeIndex() == 4 || GameMain.dialog.slots[0].getTypeIndex() == 7) {
                    this.setFrame(GameMain.weaponFrameOffset + 11 + 1, true);
                    this.setMode(12);
                } else if (GameMain.dialog.slots[0].getTypeIndex() == 2 || GameMain.dialog.slots[0].getTypeIndex() == 5 || GameMain.dialog.slots[0].getTypeIndex() == 8) {
                    this.setFrame(GameMain.weaponFrameOffset + 11 + 2, true);
                    this.setMode(12);
                } else if (GameMain.dialog.slots[0].getTypeIndex() == 3 || GameMain.dialog.slots[0].getTypeIndex() == 6 || GameMain.dialog.slots[0].getTypeIndex() == 9) {
                    this.setFrame(GameMain.weaponFrameOffset + 11 + 3, true);
                    this.setMode(12);
                }

                // skillBonus holds the skill rank until updateSkillState ends the animation, so
                // every damage roll made meanwhile includes it. A type index outside 1 to 9 still
                // pays the rage and sets the bonus but leaves the mode unchanged.
                this.skillBonus = GameMain.effects.getSkillRank(GameMain.dialog.slots[0].getTypeIndex());
            } else {
                // Either branch posts the same shortage message and returns the hero to mode 0.
                if ((GameMain.dialog.slots[0].getTypeIndex() == 3 || GameMain.dialog.slots[0].getTypeIndex() == 6 || GameMain.dialog.slots[0].getTypeIndex() == 9) && HeroActor.attackStep != 2) {
                    this.engine.addMessage("怒气不足");
                    this.setMode(0);
                    return;
                }

                this.engine.addMessage("怒气不足");
                this.setMode(0);
            }
        }
    }

    private int computeAttackCost() {
        return 0;
    }

    /**
     * Handler for mode 10, entered when receiveHit leaves life at 0 or below. If trySkillUpgrade
     * succeeds the hero returns to idle. Otherwise, when maxScene is above 20, the game jumps to
     * endScene, resetting tickCount when leaving a scene numbered 275 to 289; else it requests the
     * title screen. Setting isLoading and stopping scene.running ends the current scene loop.
     */
    private void updateDeathState() {
        if (this.trySkillUpgrade()) {
            this.setMode(0);
        } else {
            if (GameMain.maxScene > 20) {
                if (GameMain.currentScene >= 275 && GameMain.currentScene <= 289) {
                    GameMain.tickCount = 0;
                }

                GameMain.currentScene = GameMain.endScene;
            } else {
                GameMain.returnToTitle = true;
            }

            GameMain.isLoading = true;
            GameMain.scene.running = false;
        }
    }

    /**
     * Runs instead of the normal states on the home scene, where the hero previews the three
     * weapon families and bulletType counts frames since the last change. Key 4 cycles
     * weaponFrameOffset forward 0 → 6 → 12 → 0 and key 64 backward 12 → 6 → 0 → 12; both reset the
     * counter and the ready flag, set scrollRows from the line count of that family's description
     * and show frame 32. A fresh 256 press, or the menu key once the preview is ready, starts the
     * chosen stage.
     */
    private void updateSelectMenu() {
        // Once ready and the current preview animation ends, the pose chains on: frame 10 goes to
        // 11 and 16 to 17, while 22 or any other frame goes to 32 and clears the ready flag.
        if (GameMain.isSaving && this.animFinished) {
            if (GameMain.weaponFrameOffset == 0 && this.frameIndex == 10) {
                this.setFrame(11, false);
            } else if (GameMain.weaponFrameOffset == 6 && this.frameIndex == 16) {
                this.setFrame(17, false);
            } else if (GameMain.weaponFrameOffset == 12 && this.frameIndex == 22) {
                this.setFrame(32, false);
                GameMain.isSaving = false;
            } else {
                GameMain.isSaving = false;
                this.setFrame(32, false);
            }
        } else if (this.frameIndex == 22 && this.frameStep == 1) {
            this.spawnShotVolley(1);
        }

        // bulletType is reused here as a frame counter. At 9 frames the preview pose starts,
        // and after 10 the selection is ready.
        if (this.bulletType++ > 10) {
            GameMain.isSaving = true;
        } else if (this.bulletType == 9) {
            if (GameMain.weaponFrameOffset == 12) {
                this.setFrame(22, false);
            } else if (GameMain.weaponFrameOffset == 6) {
                this.setFrame(16, false);
            } else if (GameMain.weaponFrameOffset == 0) {
                this.setFrame(10, false);
            }
        }

        if (!GameCanvas.wasKeyPressed(64) && !GameCanvas.isKeyHeld(64)) {
            if (GameCanvas.wasKeyPressed(4) || GameCanvas.isKeyHeld(4)) {
                GameMain.isSaving = false;
                this.bulletType = 0;
                if (GameMain.weaponFrameOffset == 12) {
                    GameMain.weaponFrameOffset = 0;
                    this.engine.scrollRows = MenuScreen.countTextLines(GameMain.graphics, GameMain.weaponDescriptions[0], 4, 285, GameCanvas.screenWidth - 96);
                    this.setFrame(32, false);
                } else if (GameMain.weaponFrameOffset == 0) {
                    GameMain.weaponFrameOffset = 6;
                    this.engine.scrollRows = MenuScreen.countTextLines(GameMain.graphics, GameMain.weaponDescriptions[1], 4, 285, GameCanvas.screenWidth - 96);
                    this.setFrame(32, false);
                } else if (GameMain.weaponFrameOffset == 6) {
                    GameMain.weaponFrameOffset = 12;
                    this.engine.scrollRows = MenuScreen.countTextLines(GameMain.graphics, GameMain.weaponDescriptions[2], 4, 285, GameCanvas.screenWidth - 96);
                    this.setFrame(32, false);
                }

                this.engine.scrollOffset = -5;
                GameCanvas.resetKeys();
            }
        } else {
            GameMain.isSaving = false;
            this.bulletType = 0;
            if (GameMain.weaponFrameOffset == 12) {
                GameMain.weaponFrameOffset = 6;
                this.engine.scrollRows = MenuScreen.countTextLines(GameMain.graphics, GameMain.weaponDescriptions[1], 4, 285, GameCanvas.screenWidth - 96);
                this.setFrame(32, false);
            } else if (GameMain.weaponFrameOffset == 6) {
                GameMain.weaponFrameOffset = 0;
                this.engine.scrollRows = MenuScreen.countTextLines(GameMain.graphics, GameMain.weaponDescriptions[0], 4, 285, GameCanvas.screenWidth - 96);
                this.setFrame(32, false);
            } else if (GameMain.weaponFrameOffset == 0) {
                GameMain.weaponFrameOffset = 12;
                this.engine.scrollRows = MenuScreen.countTextLines(GameMain.graphics, GameMain.weaponDescriptions[2], 4, 285, GameCanvas.screenWidth - 96);
                this.setFrame(32, false);
            }

            this.engine.scrollOffset = -5;
            GameCanvas.resetKeys();
        }

        // && binds tighter than ||, so a fresh 256 press starts the stage even before the preview
        // is ready. initStage gets the chosen family, and records are saved only when changeScene
        // actually moved to stageCounter.
        if (GameMain.isSaving && GameCanvas.isMenuPressed() || GameCanvas.wasKeyPressed(256)) {
            GameMain.dialog.initStage(GameMain.weaponFrameOffset);
            GameMain.changeScene(GameMain.stageCounter, -1, -1, -1);
            if (GameMain.currentScene == GameMain.stageCounter) {
                GameMain.isTalking = true;
                GameMain.saveRecords(1);
                GameMain.isTalking = false;
            }

            GameMain.isLoading = true;
        } else if (GameMain.isSaving && GameCanvas.isLeftSoftPressed()) {
            this.setFrame(32, false);
            GameMain.isSaving = false;
        }

    }

    /**
     * Handler for mode 12, the skill started by castSkill. The family in weaponFrameOffset and the
     * type in slot 0 pick the effect: types 7 and 8 fire three and six shots on frame step 3, 9
     * spawns the aura and returns to idle at once, 4 a slash on step 1, 5 a ranged effect on step
     * 2, 2 a dive on step 2, 1 a single shot on step 2, and 3 and 6 hit through checkOverlaps
     * every frame. Each ends by going to frame 0 in mode 0 and clearing skillBonus.
     */
    private void updateSkillState() {
        if (GameMain.weaponFrameOffset == 12) {
            if (GameMain.dialog.slots[0].getTypeIndex() == 7) {
                if (this.frameStep == 3) {
                    this.spawnShotVolley(3);
                } else if (this.animFinished) {
                    this.setFrame(0, false);
                    this.setMode(0);
                    this.skillBonus = 0;
                }
            } else if (GameMain.dialog.slots[0].getTypeIndex() == 8) {
                if (this.frameStep == 3) {
                    this.spawnShotVolley(6);
                } else if (this.animFinished) {
                    this.setFrame(0, false);
                    this.setMode(0);
                    this.skillBonus = 0;
                }
            } else if (GameMain.dialog.slots[0].getTypeIndex() == 9) {
                this.spawnSpecialEffect();
                this.setFrame(0, false);
                this.setMode(0);
                this.skillBonus = 0;
            }
        } else if (GameMain.weaponFrameOffset == 6) {
            if (GameMain.dialog.slots[0].getTypeIndex() == 4) {
                if (this.animFinished) {
                    this.setFrame(0, false);
                    this.setMode(0);
                    this.skillBonus = 0;
                } else if (this.frameStep == 1) {
                    this.spawnSlashEffect();
                }
            } else if (GameMain.dialog.slots[0].getTypeIndex() == 5) {
                if (this.animFinished) {
                    this.setFrame(0, false);
                    this.setMode(0);
                    this.skillBonus = 0;
                } else if (this.frameStep == 2) {
                    this.spawnRangedEffect();
                }
            } else if (GameMain.dialog.slots[0].getTypeIndex() == 6) {
                if (this.animFinished) {
                    this.setFrame(0, false);
                    this.setMode(0);
                    this.skillBonus = 0;
                }

                this.checkOverlaps();
            }
        } else {
            if (GameMain.dialog.slots[0].getTypeIndex() == 2) {
                if (this.animFinished) {
                    this.setFrame(0, false);
                    this.setMode(0);
                    this.skillBonus = 0;
                } else if (this.frameStep == 2) {
                    this.spawnDiveEffect();
                }
            } else if (GameMain.dialog.slots[0].getTypeIndex() == 1) {
                if (this.animFinished) {
                    this.setFrame(0, false);
                    this.setMode(0);
                    this.skillBonus = 0;
                } else if (this.frameStep == 2) {
                    this.spawnShot(Enemy.KIND_HERO_SINGLE_SHOT);
                }
            } else if (GameMain.dialog.slots[0].getTypeIndex() == 3) {
                if (this.animFinished) {
                    this.setFrame(0, false);
                    this.setMode(0);
                    this.skillBonus = 0;
                }

                this.checkOverlaps();
            }

        }
        // If the air-attack frame is showing and has finished, the hero switches to the fall frame
        // and records startY once for the landing check.
        if (this.frameIndex == GameMain.weaponFrameOffset + 9 && this.animFinished) {
            if (!this.yRecorded) {
                this.startY = this.posY;
                this.yRecorded = true;
            }

            this.setFrame(4, false);
        }

    }

    /**
     * Handler for mode 2, the stun set by receiveHit; updateBehavior has already decremented
     * bulletStep this frame.
     */
    private void updateHurtState() {
        // updateBehavior holds an expired stun at -1, so this returns the hero to idle and clears
        // bulletType.
        if (this.bulletStep < 0) {
            this.bulletType = 0;
            this.setMode(0);
        }

        // The hero regains control once three quarters of the stun has passed. For example, with
        // 12 frames, control returns when bulletStep is 9 or less.
        if (this.bulletStep <= this.bulletType * 3 / 4) {
            this.setFrame(0, false);
            this.updateMainState();
        }

    }

    /**
     * Handler for mode 41, the air attack. Keys 64 and 4 steer in the air. Family 12 fires one
     * shot on step 1 of the air frame, while the other families hit through checkOverlaps during
     * that frame. onLand returns the hero to idle on touching ground.
     */
    private void updateAirAttack() {
        if (GameCanvas.wasKeyPressed(64) || GameCanvas.isKeyHeld(64)) {
            this.velocityX = -walkSpeed;
            this.facingLeft = true;
        } else if (GameCanvas.wasKeyPressed(4) || GameCanvas.isKeyHeld(4)) {
            this.velocityX = walkSpeed;
            this.facingLeft = false;
        }

        if (GameMain.weaponFrameOffset == 12) {
            if (this.frameIndex == GameMain.weaponFrameOffset + 9) {
                if (this.frameStep == 1) {
                    this.spawnShotVolley(1);
                }
            }
        } else if (this.frameIndex == GameMain.weaponFrameOffset + 9) {
            this.checkOverlaps();
        }

        if (this.frameIndex == GameMain.weaponFrameOffset + 9 && this.animFinished) {
            if (!this.yRecorded) {
                this.startY = this.posY;
                this.yRecorded = true;
            }

            this.setFrame(4, false);
        }

    }

    /**
     * Handler for mode 4, the ground combo. For family 12, when a swing finishes: after the first
     * swing a queued 256 from pollKey can restart the chain, then the queued second swing plays or
     * the hero returns to idle; after the second swing a queued 32 casts the skill. A single shot
     * fires on frame step 3 while a swing plays.
     */
    private void updateComboAttack() {
        if (GameMain.weaponFrameOffset == 12) {
            if (this.animFinished) {
                if (this.frameIndex == HeroActor.attackFrames[0]) {
                    if (GameCanvas.pollKey() == 256) {
                        if (!this.checkNearbyPickup()) {
                            this.updateAttack(false);
                        }
                    }

                    if (HeroActor.attackFrames[1] != 0) {
                        this.setFrame(HeroActor.attackFrames[1], false);
                    } else {
                        this.setFrame(0, false);
                        this.setMode(0);
                    }
                } else if (this.frameIndex == HeroActor.attackFrames[1]) {
                    if (GameCanvas.pollKey() == 32) {
                        this.castSkill(false);
                    } else {
                        this.setFrame(0, false);
                        this.setMode(0);
                    }
                } else {
                    this.setFrame(0, false);
                    this.setMode(0);
                }
            } else if (this.frameStep == 3) {
                this.spawnShotVolley(1);
            }
        } else {
            // The other families test for melee hits on every frame of the combo. They follow the
            // same finishing rules but restart through updateAttackAlt, and a queued 32 after the
            // second swing also goes to updateAttackAlt rather than castSkill.
            this.checkOverlaps();
            if (this.animFinished) {
                if (this.frameIndex == HeroActor.attackFrames[0]) {
                    if (GameCanvas.pollKey() == 256) {
                        if (!this.checkNearbyPickup()) {
                            this.updateAttackAlt(false);
                        }
                    }

                    if (HeroActor.attackFrames[1] != 0) {
                        this.setFrame(HeroActor.attackFrames[1], false);
                    } else {
                        this.setFrame(0, false);
                        this.setMode(0);
                    }
                } else if (this.frameIndex == HeroActor.attackFrames[1]) {
                    if (GameCanvas.pollKey() == 32) {
                        this.updateAttackAlt(false);
                    } else {
                        this.setFrame(0, false);
                        this.setMode(0);
                    }
                } else {
                    this.setFrame(0, false);
                    this.setMode(0);
                }
            } else {
                int key;
                // On step 5 of the first swing the queued second swing can cut in before the first
                // animation ends, after an optional restart from a queued 256.
                if (this.frameIndex == HeroActor.attackFrames[0]) {
                    if (this.frameStep == 5) {
                        if (this.frameIndex == HeroActor.attackFrames[0]) {
                            key = GameCanvas.pollKey();
                            if (key == 256) {
                                if (!this.checkNearbyPickup()) {
                                    this.updateAttackAlt(false);
                                }
                            }

                            if (HeroActor.attackFrames[1] != 0) {
                                this.setFrame(HeroActor.attackFrames[1], false);
                            }
                        } else if (this.frameIndex == HeroActor.attackFrames[1]) {
                            key = GameCanvas.pollKey();
                            if (key == 32) {
                                this.castSkill(false);
                            }
                        }
                    }
                }
            }
        }

        // A fresh attack press on any frame of the combo also feeds updateAttackAlt, after the
        // pickup check.
        if (GameCanvas.wasKeyPressed(256)) {
            if (!this.checkNearbyPickup()) {
                this.updateAttackAlt(false);
            }
        }
    }

    /**
     * Adds acceleration to velocity and caps the speed at 20 only in the direction the
     * acceleration points. With accelY 10 the fall speed built up by acceleration stops at 20
     * pixels per frame, while a jump's -30 is not clamped, because the upward cap applies only
     * when accelY is negative.
     */
    @Override
    public void applyAcceleration() {
        this.velocityX += this.accelX;
        if (this.accelX > 0 && this.velocityX > 20) {
            this.velocityX = 20;
        } else if (this.accelX < 0 && this.velocityX < -20) {
            this.velocityX = -20;
        }

        this.velocityY += this.accelY;
        if (this.accelY > 0 && this.velocityY > 20) {
            this.velocityY = 20;
        } else if (this.accelY < 0 && this.velocityY < -20) {
            this.velocityY = -20;
        }

    }

    /**
     * Called by onMove when the head meets a ceiling tile. For sprite type 1 in the jump or drop
     * modes (8, 37, 39) it stops horizontal motion and picks the pose by the same 100-pixel rule
     * as onLand: startY 200 and posY + moveDeltaY 320 give 120, which selects mode 40 and frame 5.
     */
    @Override
    public void onStop() {
        switch (this.spriteType) {
            case 1:
                if (this.currentMode == 8) {
                    this.velocityX = 0;
                    if (this.posY + this.moveDeltaY - this.startY > 100) {
                        this.setMode(40);
                        this.setFrame(5, false);
                    } else {
                        this.setMode(0);
                        this.setFrame(0, false);
                    }
                } else if (this.currentMode == 37) {
                    this.velocityX = 0;
                    if (this.posY + this.moveDeltaY - this.startY > 100) {
                        this.setMode(40);
                        this.setFrame(5, false);
                    } else {
                        this.setMode(0);
                        this.setFrame(0, false);
                    }
                } else if (this.currentMode == 39) {
                    this.velocityX = 0;
                    if (this.posY + this.moveDeltaY - this.startY > 100) {
                        this.setMode(40);
                        this.setFrame(5, false);
                    } else {
                        this.setMode(0);
                        this.setFrame(0, false);
                    }
                }
        }

    }

    /**
     * Spawns the aura of the type-9 skill and sets heroAuraActive, which makes the next key 32
     * with that weapon cancel the aura instead of casting again.
     */
    @Override
    public void spawnSpecialEffect() {
        GameMain.heroAuraActive = 1;
        Enemy effect = (Enemy) this.engine.spawnSprite(49, 0, this.facingLeft ? this.posX : this.posX, this.posY);
        if (effect != null) {
            effect.actionType = Enemy.KIND_HERO_AURA;
            effect.drawDepth = 15;
            effect.facingLeft = this.facingLeft;
            effect.strikeSpawned = false;
            effect.velocityX = 0;
            effect.velocityY = 0;
            effect.setMode(0);
            effect.bulletType = 0;
        }
    }

    /**
     * Each call rolls new damage through computeDamage and overwrites finalDamage, so two calls in
     * one frame can return different values.
     */
    @Override
    public int getAttackPower() {
        return this.computeDamage();
    }

    /**
     * accelY 10 is the gravity added to velocityY on every update. level is read from savedLevel
     * before the branch, so a new hero overwrites it with 1 and writes 1 back to savedLevel.
     */
    @Override
    public void initSprite() {
        this.accelY = 10;
        this.level = GameMain.savedLevel;
        this.drawDepth = 10;
        // A savedLife of 0 means there is no saved hero, so starting stats are used. Otherwise
        // every stat is restored from the GameMain fields.
        if (GameMain.savedLife == 0) {
            this.baseMaxLife = 308;
            this.baseMaxRage = 286;
            // getMaxLife and getMaxRage already include any equipped slots and title, so the
            // starting values are those full totals rather than just the base 308 and 286.
            this.currentLife = this.getMaxLife();
            this.currentRage = this.getMaxRage();
            this.defense = 5;
            this.critRate = 4;
            this.luck = 8;
            this.attackPower = 21;
            this.level = 1;
            GameMain.savedLevel = 1;
            this.money = 1000;
        } else {
            this.currentLife = GameMain.savedLife;
            this.baseMaxLife = GameMain.savedBaseMaxLife;
            this.currentRage = GameMain.savedRage;
            this.baseMaxRage = GameMain.savedBaseMaxRage;
            this.defense = GameMain.savedDefense;
            this.critRate = GameMain.savedCritRate;
            this.luck = GameMain.savedLuck;
            this.experience = GameMain.savedExperience;
            this.attackPower = GameMain.savedAttackPower;
            this.money = GameMain.savedMoney;
        }

    }

    /**
     * The hero cannot be hit during the mode-13 sweep, nor while the stun countdown in bulletStep
     * is 0 or more; updateBehavior holds it at -1 once expired.
     */
    @Override
    public boolean isHittable() {
        if (this.currentMode == 13) {
            return false;
        } else {
            return this.bulletStep < 0;
        }
    }

    /**
     * Called by checkOverlaps for each sprite that accepted a hit from the hero. It records the
     * target when no focusSprite is set, keeps lastHitTimer at 20, restarts comboTimer and raises
     * the combo count, updating the best and maximum combos. The count stops rising at 999, and
     * the history ring is written only while it rises.
     */
    @Override
    public boolean onContact(GameSprite attackedSprite) {
        if (this.engine.focusSprite == null) {
            this.engine.lastHitSprite = attackedSprite;
        }

        this.engine.lastHitTimer = 20;
        GameSprite.comboTimer = 0;
        if (GameSprite.comboCount < 999) {
            ++GameSprite.comboCount;
            if (GameSprite.comboCount > GameMain.bestCombo) {
                GameMain.bestCombo = GameSprite.comboCount;
            }

            if (GameSprite.comboCount > GameSprite.maxCombo) {
                GameSprite.maxCombo = GameSprite.comboCount;
            }

            // comboHistory works as a ring buffer of combo counts. The write index wraps to 0 once
            // it reaches the array length.
            GameSprite.comboHistory[GameSprite.comboHistoryIndex++] = GameSprite.comboCount;
            if (GameSprite.comboHistoryIndex >= GameSprite.comboHistory.length) {
                GameSprite.comboHistoryIndex = 0;
            }
        }

        // Weapon penalty 0 or 1 restores life or rage in proportion to the hit sprite's level.
        // This applies only to sprite types 15–43, excluding 41.
        if (attackedSprite.spriteType >= 15 && attackedSprite.spriteType <= 43 && attackedSprite.spriteType != 41) {
            if (GameMain.dialog.slots[0].getSpecialIndex() == 0) {
                if (this.rollWeaponSpecial()) {
                    this.addLife(attackedSprite.level * 2);
                }
            } else if (GameMain.dialog.slots[0].getSpecialIndex() == 1) {
                if (this.rollWeaponSpecial()) {
                    this.addRage(attackedSprite.level * 7);
                }
            }
        }

        return true;
    }

    @Override
    public int getMoney() {
        return this.money;
    }

    /**
     * Runs the hero's logic for one frame. On the home scene only the weapon preview runs;
     * elsewhere nothing happens unless controlEnabled. The potion checks, combo timeout,
     * attack-chain timer and stun countdown all update before the mode handler, so every handler
     * sees this frame's timer values.
     */
    @Override
    public void updateBehavior() {
        if (GameMain.currentScene == GameMain.homeScene) {
            this.updateSelectMenu();
        } else if (this.controlEnabled) {
            // Each check compares against a third of the current maximum with integer division: a
            // maximum life of 308 gives 102, so life 101 triggers a potion and 102 does not.
            if (GameMain.autoPotionEnabled) {
                if (this.getLife() < this.getMaxLife() / 3) {
                    this.autoUseHpPotion();
                }

                if (this.getRage() < this.getMaxRage() / 3) {
                    this.autoUseQiPotion();
                }
            }

            // comboTimer counts frames since the last hit; onContact resets it to 0. After
            // 20 idle frames the combo and its ring index are cleared.
            if (GameSprite.comboTimer++ >= 20 && GameSprite.comboCount != 0) {
                GameSprite.comboHistoryIndex = 0;
                GameSprite.comboCount = 0;
            }

            // The combo chain and its frames are cleared as soon as attackTimer goes negative,
            // before any handler can read them this frame.
            --HeroActor.attackTimer;
            if (HeroActor.attackTimer < 0) {
                HeroActor.attackStep = 0;
                HeroActor.attackFrames[0] = 0;
                HeroActor.attackFrames[1] = 0;
            }

            // bulletStep counts down the hurt stun. It is held at -1 once expired, so isHittable()
            // reports true and any leftover hurt effect is deactivated.
            --this.bulletStep;
            if (this.bulletStep < 0) {
                this.bulletStep = -1;
                if (this.hurtEffect != null && this.hurtEffect.active) {
                    this.hurtEffect.setActive(false);
                    this.hurtEffect = null;
                }
            }

            switch (this.currentMode) {
                case 0:
                    this.updateMainState();
                    break;
                case 1:
                    this.updateWalkState();
                    break;
                case 2:
                    this.updateHurtState();
                    break;
                case 4:
                    this.updateComboAttack();
                    break;
                case 8:
                    if (!this.airborne) {
                        this.updateJumpState(false);
                    } else {
                        this.updateJumpState(true);
                    }
                    break;
                case 10:
                    this.updateDeathState();
                    break;
                case 12:
                    this.updateSkillState();
                    break;
                // Mode 13, the sweep from offerRevive, with bulletType as its frame counter. On
                // the first frame five sweep projectiles are spawned at 75, 145, 210, 265 and 330
                // pixels below the camera top, off-screen on the right when facing left and on the
                // left otherwise, each with a value from randomInRange(1, 10) made non-negative by
                // Math.abs. On the 66th frame the hero returns to idle and ultimateActive is
                // cleared.
                case 13:
                    ++this.bulletType;
                    if (this.bulletType > 65) {
                        this.setMode(0);
                        GameMain.ultimateActive = false;
                    } else {
                        if (this.bulletType == 1) {
                            if (this.facingLeft) {
                                this.spawnProjectile(Enemy.KIND_HERO_SWEEP,
                                        this.engine.cameraX + this.engine.screenWidth + 80,
                                        this.engine.cameraY + 75,
                                        Math.abs(GameHelper.randomInRange(1, 10)));
                                this.spawnProjectile(Enemy.KIND_HERO_SWEEP,
                                        this.engine.cameraX + this.engine.screenWidth + 80,
                                        this.engine.cameraY + 145,
                                        Math.abs(GameHelper.randomInRange(1, 10)));
                                this.spawnProjectile(Enemy.KIND_HERO_SWEEP,
                                        this.engine.cameraX + this.engine.screenWidth + 80,
                                        this.engine.cameraY + 210,
                                        Math.abs(GameHelper.randomInRange(1, 10)));
                                this.spawnProjectile(Enemy.KIND_HERO_SWEEP,
                                        this.engine.cameraX + this.engine.screenWidth + 80,
                                        this.engine.cameraY + 265,
                                        Math.abs(GameHelper.randomInRange(1, 10)));
                                this.spawnProjectile(Enemy.KIND_HERO_SWEEP,
                                        this.engine.cameraX + this.engine.screenWidth + 80,
                                        this.engine.cameraY + 330,
                                        Math.abs(GameHelper.randomInRange(1, 10)));
                            } else {
                                this.spawnProjectile(Enemy.KIND_HERO_SWEEP,
                                        this.engine.cameraX - 75,
                                        this.engine.cameraY + 75,
                                        Math.abs(GameHelper.randomInRange(1, 10)));
                                this.spawnProjectile(Enemy.KIND_HERO_SWEEP,
                                        this.engine.cameraX - 75,
                                        this.engine.cameraY + 145,
                                        Math.abs(GameHelper.randomInRange(1, 10)));
                                this.spawnProjectile(Enemy.KIND_HERO_SWEEP,
                                        this.engine.cameraX - 75,
                                        this.engine.cameraY + 210,
                                        Math.abs(GameHelper.randomInRange(1, 10)));
                                this.spawnProjectile(Enemy.KIND_HERO_SWEEP,
                                        this.engine.cameraX - 75,
                                        this.engine.cameraY + 265,
                                        Math.abs(GameHelper.randomInRange(1, 10)));
                                this.spawnProjectile(Enemy.KIND_HERO_SWEEP,
                                        this.engine.cameraX - 75,
                                        this.engine.cameraY + 330,
                                        Math.abs(GameHelper.randomInRange(1, 10)));
                            }
                        }
                        break;
                    }
                    break;
                case 38:
                    this.updateCrouch();
                    break;
                case 39:
                    this.updateGuardState();
                    break;
                // Mode 40, the hard-landing pose from onLand or onStop, lasts a single pass before
                // idle.
                case 40:
                    this.setMode(0);
                    break;
                case 41:
                    this.updateAirAttack();
            }
        }
    }

    /**
     * Shows a damage or heal number over the hero; the sign is dropped and only the last four
     * digits are kept. Example: -245 gives 245 with hundreds 2, so a width of 3 digits shifts the
     * effect left by 3 * digitSpacing / 2.
     */
    @Override
    public void showDamage(int amount) {
        int shown = (amount < 0 ? -amount : amount) % 10000;
        int thousands = shown / 1000;
        int hundreds = (shown - thousands * 1000) / 100;
        int tens = (shown - thousands * 1000 - hundreds * 100) / 10;
        // Centre the number over the hero according to its digit count
        this.engine.addEffect(this.posX - (hundreds == 0 ? (tens == 0 ? 1 : 2) : 3) * Level.digitSpacing / 2, this.posY - Level.effectSlotCount, shown, 0, this.facingLeft);
    }

    @Override
    public boolean hasEnoughMoney(int moneyCost) {
        // Spends money only when enough remains. On failure money is left unchanged and false is
        // returned.
        if (this.money - moneyCost >= 0) {
            this.money -= moneyCost;
            return true;
        } else {
            return false;
        }
    }

    /**
     * Handles a hit on the hero. The listed attacker types cause no damage and return true. Any
     * other attacker stuns the hero in mode 2, spawns the spark and hurt effect, takes the damage
     * from adjustDamage, shows it and counts it in hitsTaken.
     */
    @Override
    public boolean receiveHit(GameSprite attacker) {
        switch (attacker.spriteType) {
            case 14:
            case 41:
            case 54:
            case 55:
            case 56:
            case 61:
            case 62:
            case 63:
            case 64:
            case 67:
            case 69:
                break;
            default:
                // While already hurt (state 2), a new hit lands only on the first frame of the
                // stun, when bulletStep still equals hurtStunFrames. This gives the player brief
                // invulnerability.
                if (this.bulletStep != HeroActor.hurtStunFrames && this.currentMode == 2) {
                    break;
                }

                this.velocityX = 0;
                this.setFrame(7, false);
                this.setMode(2);
                this.bulletStep = HeroActor.hurtStunFrames;
                this.bulletType = HeroActor.hurtStunFrames;
                this.spawnHitSpark();
                this.showHurtEffect();
                // Evaluated on every hit but used only when the attacker's own attackPower is 0.
                int cost = attacker.calcAttackForLevel(attacker.level);
                // The sprite's own attack power is used as the attack when it is non-zero. Otherwise
                // the cost derived from the sprite's level is used.
                int damage = this.adjustDamage(attacker.attackPower != 0 ? attacker.attackPower : cost, attacker);
                // Life is not clamped here and may go below zero.
                this.currentLife -= damage;
                this.showDamage(damage);
                ++GameMain.hitsTaken;
                // Reaching zero or less life switches the hero to state 10, the game-over/continue
                // flow in updateDeathState.
                if (this.currentLife <= 0) {
                    this.setMode(10);
                }

                switch (attacker.spriteType) {
                    case 38:
                        this.bulletStep = HeroActor.hurtStunFrames;
                        this.bulletType = HeroActor.hurtStunFrames;
                        return true;
                    default:
                        return true;
                }
        }

        return true;
    }

    /**
     * Sums the attack stat of every non-null equipment slot and the equipped title, then adds the
     * base attackPower that checkLevelUp raises by 4 per level. The other total getters below
     * follow the same pattern for their own stat.
     */
    @Override
    public int getTotalAttack() {
        int total = 0;
        if (GameMain.dialog.slots != null) {
            for (int index = 0; index < GameMain.dialog.slots.length; ++index) {
                if (GameMain.dialog.slots[index] != null) {
                    total += GameMain.dialog.slots[index].getAttackStat();
                }
            }
        }

        if (GameMain.dialog.equippedTitle != null) {
            total += GameMain.dialog.equippedTitle.getAttackStat();
        }

        return total + this.attackPower;
    }

    /**
     * Blocks rightward motion. It scans, from the hitbox's right edge (hitbox[2]) to that edge
     * after this step, the rows from hitbox[1] to one pixel above the feet. A tile 0 stops the
     * hero only when the tile above it is not -1, with row 0 treating the tile above as -1, so a
     * tile 0 with -1 above is passed over here. A tile 3 hands over to alignToRightWall.
     */
    @Override
    public void resolveWallRight() {
        if (this.velocityX >= 0) {
            int left = this.posX + this.hitbox[2];
            int right = this.posX + this.moveDeltaX + this.hitbox[2];
            int top = this.posY + this.hitbox[1];
            int bottom = this.posY + this.hitbox[3] - 1;
            int firstCol = left / this.engine.tileMap.tileW;
            int firstRow = top / this.engine.tileMap.tileH;
            int lastCol = right / this.engine.tileMap.tileW;
            int lastRow = bottom / this.engine.tileMap.tileH;
            firstCol = GameHelper.clamp(firstCol, 0, this.engine.tileMap.columns - 1);
            lastCol = GameHelper.clamp(lastCol, 0, this.engine.tileMap.columns - 1);
            firstRow = GameHelper.clamp(firstRow, 0, this.engine.tileMap.rows - 1);
            lastRow = GameHelper.clamp(lastRow, 0, this.engine.tileMap.rows - 1);

            for (int col = firstCol; col <= lastCol; ++col) {
                for (int row = firstRow; row <= lastRow; ++row) {
                    byte tile = this.engine.tileMap.mainLayer.tileIndices[this.engine.tileMap.columns * row + col];
                    byte tileAbove;
                    if (row - 1 < 0) {
                        tileAbove = -1;
                    } else {
                        tileAbove = this.engine.tileMap.mainLayer.tileIndices[this.engine.tileMap.columns * (row - 1) + col];
                    }

                    if (tile == 0 && tileAbove != -1) {
                        this.velocityX = 0;
                        // Leaves the right edge one pixel short of the wall. Example with tileW
                        // 32: wall column 5 and right edge at 150 give moveDeltaX = 160 - 150 - 1
                        // = 9.
                        this.moveDeltaX = this.engine.tileMap.tileW * col - (this.posX + this.hitbox[2]) - 1;
                        this.onHitRightWall();
                        return;
                    }

                    if (tile == 3) {
                        this.alignToRightWall();
                        return;
                    }
                }
            }
        }

    }

    /**
     * Shows the hurt effect. An active effect is restarted at the hero's position only when its
     * canMove is false, which it then sets true; an active effect already moving is left alone.
     * Otherwise a new effect is spawned 30 pixels above posY and kept for reuse.
     */
    public void showHurtEffect() {
        if (this.hurtEffect != null && this.hurtEffect.active) {
            if (!((GameSprite) this.hurtEffect).canMove) {
                ((GameSprite) this.hurtEffect).canMove = true;
                this.hurtEffect.setFrame(6, true);
                this.hurtEffect.posX = this.posX;
                this.hurtEffect.posY = this.posY;
                this.hurtEffect.actionType = Enemy.KIND_HERO_HURT_EFFECT;
                this.hurtEffect.drawDepth = 15;
                this.hurtEffect.setMode(0);
            }
        } else {
            this.hurtEffect = (Enemy) this.engine.spawnSprite(2, 6, this.posX, this.posY - 30);
            this.hurtEffect.drawDepth = 15;
            this.hurtEffect.actionType = Enemy.KIND_HERO_HURT_EFFECT;
            this.hurtEffect.setMode(0);
        }
    }

    /**
     * frameBoxes holds a code for each step of each animation frame; a code of 10 or more means
     * that step carries an attack box.
     */
    public boolean isHitFrame() {
        return this.frameBoxes[this.frameIndex][this.frameStep] / 10 > 0;
    }

    /**
     * Maximum rage: equipment and title rage stats plus baseMaxRage, which checkLevelUp raises by
     * 6 per level.
     */
    @Override
    public int getMaxRage() {
        int total = 0;
        if (GameMain.dialog.slots != null) {
            for (int index = 0; index < GameMain.dialog.slots.length; ++index) {
                if (GameMain.dialog.slots[index] != null) {
                    total += GameMain.dialog.slots[index].getRageStat();
                }
            }
        }

        if (GameMain.dialog.equippedTitle != null) {
            total += GameMain.dialog.equippedTitle.getRageStat();
        }

        return total + this.baseMaxRage;
    }

    public void checkLevelUp() {
        // Level-up loop: the experience threshold for the current level is (2L+14)*L*150, e.g. level 10
        // needs (20+14)*10*150 = 51000. Several levels can be gained from one large experience gain
        // because the loop repeats until experience falls below the next threshold.
        while (this.experience >= (this.level * 2 + 14) * this.level * 100 * 150 / 100) {
            ++this.level;
            // Only levels below 70 grant stats. Reaching 70 clamps the level there and pins experience
            // to exactly the level-70 threshold, which is (140+14)*70*150 = 1617000, and then
            // leaves the loop.
            if (this.level < 70) {
                // Subtracts the threshold of the level just left, so leftover experience carries
                // into the next level. Example: at level 10 with 60000 experience, 51000 is taken,
                // level 11 keeps 9000, and its threshold (22 + 14) * 11 * 150 = 59400 ends the
                // loop.
                this.experience -= ((this.level - 1) * 2 + 14) * (this.level - 1) * 100 * 150 / 100;
                this.baseMaxLife += 28;
                this.currentLife = this.baseMaxLife;
                this.baseMaxRage += 6;
                this.currentRage = this.baseMaxRage;
                this.attackPower += 4;
                this.defense += 3;
                // Critical rate grows only on levels that are multiples of 10 and luck on
                // multiples of 5, so reaching level 20 raises both by one.
                this.critRate += this.level % 10 == 0 ? 1 : 0;
                this.luck += this.level % 5 == 0 ? 1 : 0;
                GameMain.dialog.unlockForLevel(this.level, 500);
                this.spawnLevelEffect();
                this.addLife(this.baseMaxLife);
                this.addRage(this.baseMaxRage);
            } else if (!GameMain.levelCapNoticeShown) {
                MenuScreen.showMessage(GameMain.graphics, "等级已达上限", 100);
                GameMain.levelCapNoticeShown = true;
                this.level = 70;
                this.experience = (this.level * 2 + 14) * this.level * 100 * 150 / 100;
                break;
            } else {
                // Later passes at the cap reset level and experience the same way without showing
                // the notice again.
                this.level = 70;
                this.experience = (this.level * 2 + 14) * this.level * 100 * 150 / 100;
                break;
            }
        }

    }

    /**
     * pickupRequested is static in GameSprite, so this flag is shared by every sprite rather than
     * kept per hero.
     */
    @Override
    public void setPickupRequest(boolean actionLocked) {
        GameSprite.pickupRequested = actionLocked;
    }

    /**
     * Ceiling check, run first in update and only while moving up. It scans from the bottom row of
     * the hitbox after this step up to its top row, across the hitbox columns. A tile 0 in the row
     * under the scanned one stops the hero below that lower tile, and a tile 0 in the scanned row
     * stops it below that one; either way upward speed is zeroed and onStop picks the pose.
     */
    @Override
    public void onMove() {
        if (this.moveDeltaY < 0) {
            int left = this.posX + this.hitbox[0];
            int right = this.posX + this.hitbox[2];
            int top = this.posY + this.moveDeltaY + this.hitbox[1] - 1;
            int bottom = this.posY + this.moveDeltaY + this.hitbox[3] - 1;
            int leftCol = left / this.engine.tileMap.tileW;
            int topRow = top / this.engine.tileMap.tileH;
            int rightCol = right / this.engine.tileMap.tileW;
            int bottomRow = bottom / this.engine.tileMap.tileH;
            int firstCol = GameHelper.clamp(leftCol, 0, this.engine.tileMap.columns - 1);
            int lastCol = GameHelper.clamp(rightCol, 0, this.engine.tileMap.columns - 1);
            int firstRow = GameHelper.clamp(topRow, 0, this.engine.tileMap.rows - 1);
            int lastRow = GameHelper.clamp(bottomRow, 0, this.engine.tileMap.rows - 1);

            for (int row = lastRow; row >= firstRow; --row) {
                for (int col = firstCol; col <= lastCol; ++col) {
                    byte tile = this.engine.tileMap.mainLayer.tileIndices[this.engine.tileMap.columns * row + col];
                    // Below the hitbox's last row (the ground he rises from) -1 stands in.
                    byte tileBelow = row == lastRow ? -1 : this.engine.tileMap.mainLayer.tileIndices[(row + 1) * this.engine.tileMap.columns + col];
                    if (tileBelow == 0) {
                        this.velocityY = 0;
                        this.moveDeltaY = (row + 2) * this.engine.tileMap.tileH - (this.posY + this.hitbox[1]) + 1;
                        this.onStop();
                        return;
                    }

                    if (tile == 0) {
                        this.velocityY = 0;
                        // Puts the hitbox top one pixel below the blocking tile. Example with
                        // tileH 32: a tile in row 3 and a hitbox top at 150 give moveDeltaY = 128
                        // - 150 + 1 = -21, so the top ends at 129.
                        this.moveDeltaY = (row + 1) * this.engine.tileMap.tileH - (this.posY + this.hitbox[1]) + 1;
                        this.onStop();
                        return;
                    }
                }
            }
        }

    }

    /**
     * Maximum life: equipment and title life stats plus baseMaxLife. The automatic potion
     * threshold and every full refill use this total.
     */
    @Override
    public int getMaxLife() {
        int total = 0;
        if (GameMain.dialog.slots != null) {
            for (int index = 0; index < GameMain.dialog.slots.length; ++index) {
                if (GameMain.dialog.slots[index] != null) {
                    total += GameMain.dialog.slots[index].getLifeStat();
                }
            }
        }

        if (GameMain.dialog.equippedTitle != null) {
            total += GameMain.dialog.equippedTitle.getLifeStat();
        }

        total += this.baseMaxLife;
        return total;
    }

    /**
     * Mirror of resolveWallRight for leftward motion, scanning columns right to left from the
     * hitbox's left edge (hitbox[0]). A blocking tile 0 leaves the left edge one pixel right of
     * the tile: column 2 with tileW 32 and a left edge at 100 gives moveDeltaX = 96 - 100 + 1 =
     * -3. A tile 2 hands over to alignRightSlope.
     */
    @Override
    public void resolveWallLeft() {
        if (this.velocityX <= 0) {
            int left = this.posX + this.moveDeltaX + this.hitbox[0];
            int right = this.posX + this.hitbox[0];
            int top = this.posY + this.hitbox[1];
            int bottom = this.posY + this.hitbox[3] - 1;
            int firstCol = left / this.engine.tileMap.tileW;
            int firstRow = top / this.engine.tileMap.tileH;
            int lastCol = right / this.engine.tileMap.tileW;
            int lastRow = bottom / this.engine.tileMap.tileH;
            firstCol = GameHelper.clamp(firstCol, 0, this.engine.tileMap.columns - 1);
            lastCol = GameHelper.clamp(lastCol, 0, this.engine.tileMap.columns - 1);
            firstRow = GameHelper.clamp(firstRow, 0, this.engine.tileMap.rows - 1);
            lastRow = GameHelper.clamp(lastRow, 0, this.engine.tileMap.rows - 1);

            for (int col = lastCol; col >= firstCol; --col) {
                for (int row = firstRow; row <= lastRow; ++row) {
                    byte tile = this.engine.tileMap.mainLayer.tileIndices[this.engine.tileMap.columns * row + col];
                    byte tileAbove;
                    if (row - 1 < 0) {
                        tileAbove = -1;
                    } else {
                        tileAbove = this.engine.tileMap.mainLayer.tileIndices[this.engine.tileMap.columns * (row - 1) + col];
                    }

                    if (tile == 0 && tileAbove != -1) {
                        this.velocityX = 0;
                        this.moveDeltaX = (col + 1) * this.engine.tileMap.tileW - (this.posX + this.hitbox[0]) + 1;
                        this.onHitLeftWall();
                        return;
                    }

                    if (tile == 2) {
                        this.alignRightSlope();
                        return;
                    }
                }
            }
        }

    }

    @Override
    public void addMoney(int amount) {
        this.money += amount;
        // Money is capped at 999999 from above but has no lower bound. The callers check the
        // balance before passing -5000.
        if (this.money >= 999999) {
            this.money = 999999;
        }

    }

    /**
     * Applies the hero's melee hit to every overlapping sprite while the current frame step
     * carries an attack box. receiveHit on the target decides whether the hit counts, and
     * onContact then updates the combo.
     */
    @Override
    public void checkOverlaps() {
        if (this.isHitFrame()) {
            this.pendingSkill = false;
            int[] count = new int[]{0};
            GameSprite[] sprites = this.engine.getSprites(count);

            for (int index = 0; index < count[0]; ++index) {
                GameSprite sprite = sprites[index];
                // Short-circuit evaluation applies the hit to every sprite that overlaps and accepts it
                if (this.ignoresCollision(sprite) || sprite == null || !this.overlapsRect(sprite, 0) || !sprite.receiveHit(this) || !this.onContact(sprite)) {
                }
            }

            // After the hit pass, attack codes from the current step onward are set to 0 up to the
            // first step whose code is below 10, so that block of attack steps is not applied
            // again on later frames. The change is made in frameBoxes itself.
            for (int step = this.frameStep; step < this.frameBoxes[this.frameIndex].length; ++step) {
                if (this.frameBoxes[this.frameIndex][step] / 10 > 0) {
                    this.frameBoxes[this.frameIndex][step] = 0;
                } else if (this.frameBoxes[this.frameIndex][step] / 10 == 0) {
                    return;
                }
            }
        }

    }

    /**
     * Adds experience and runs the level-up loop at once, so a large gain can raise several levels
     * in one call.
     */
    @Override
    public void addExperience(int amount) {
        this.experience += amount;
        this.checkLevelUp();
    }

    @Override
    public int getTotalDefense() {
        int total = 0;
        if (GameMain.dialog.slots != null) {
            for (int index = 0; index < GameMain.dialog.slots.length; ++index) {
                if (GameMain.dialog.slots[index] != null) {
                    total += GameMain.dialog.slots[index].getDefense();
                }
            }
        }

        if (GameMain.dialog.equippedTitle != null) {
            total += GameMain.dialog.equippedTitle.getDefense();
        }

        total += this.defense;
        return total;
    }

    /**
     * Moves the hero for one frame. moveDeltaX/moveDeltaY are taken from velocity before
     * applyAcceleration, so acceleration only affects the next frame. The passes run in a fixed
     * order, onMove for the ceiling, then resolveWallLeft, checkWallAhead, resolveWallRight,
     * checkWallLeft, clampToMap and finally resolveWallDown for the floor, each trimming the
     * deltas or snapping the position; only after all of them are the deltas added, with the
     * previous position kept first in prevPosX/prevY.
     */
    @Override
    public void update() {
        this.prevPosX = this.posX;
        this.prevY = this.posY;
        this.moveDeltaX = this.velocityX;
        this.moveDeltaY = this.velocityY;
        this.applyAcceleration();
        this.onMove();
        this.resolveWallLeft();
        this.checkWallAhead();
        this.resolveWallRight();
        this.checkWallLeft();
        this.clampToMap();
        this.resolveWallDown();
        this.onUpdate();
        this.returnToTarget();
        this.posX += this.moveDeltaX;
        this.posY += this.moveDeltaY;
        this.updateOnScreen();
    }

    /**
     * Total critical rate from equipment, title and base critRate. computeDamage's special-2 roll
     * uses only the base critRate, not this total.
     */
    @Override
    public int getTotalCritRate() {
        int total = 0;
        if (GameMain.dialog.slots != null) {
            for (int index = 0; index < GameMain.dialog.slots.length; ++index) {
                if (GameMain.dialog.slots[index] != null) {
                    total += GameMain.dialog.slots[index].getCritStat();
                }
            }
        }

        if (GameMain.dialog.equippedTitle != null) {
            total += GameMain.dialog.equippedTitle.getCritStat();
        }

        total += this.critRate;
        return total;
    }

    @Override
    public void onUpdate() {
    }

    /**
     * Total luck from equipment, title and base luck, which checkLevelUp raises on every fifth
     * level.
     */
    @Override
    public int getTotalLuck() {
        int total = 0;
        if (GameMain.dialog.slots != null) {
            for (int index = 0; index < GameMain.dialog.slots.length; ++index) {
                if (GameMain.dialog.slots[index] != null) {
                    total += GameMain.dialog.slots[index].getLuckStat();
                }
            }
        }

        if (GameMain.dialog.equippedTitle != null) {
            total += GameMain.dialog.equippedTitle.getLuckStat();
        }

        total += this.luck;
        return total;
    }

    @Override
    public void onHitLeftWall() {
        switch (this.spriteType) {
        }
    }

    public int computeDamage() {
        // Base damage is getTotalAttack() minus a random roll up to the level, plus skillBonus. Level
        // 0 is treated as 1 so the random range is never empty.
        this.finalDamage = this.getTotalAttack() - GameHelper.randomInRange(0, this.level == 0 ? 1 : this.level) + this.skillBonus;
        // The weapon's bonus type can scale the damage
        if (GameMain.dialog.slots[0].getSpecialIndex() == 2) {
            // Special 2 uses its own chance: the rank of the weapon's special skill plus its level
            // plus the base critRate. Multipliers use integer arithmetic, so 101 becomes 151 at
            // 1.5x, 202 at 2x and 252 at 2.5x.
            if (GameMain.rollChance(GameMain.effects.getSkillRank(GameMain.dialog.slots[0].getSpecialSkillId()) + GameMain.dialog.slots[0].getLevel() * 1 + this.critRate)) {
                this.finalDamage = this.finalDamage * 15 / 10;
            }
        } else if (GameMain.dialog.slots[0].getSpecialIndex() == 4) {
            if (this.rollWeaponSpecial()) {
                this.finalDamage = this.finalDamage * 20 / 10;
            }
        } else if (GameMain.dialog.slots[0].getSpecialIndex() == 5) {
            if (this.rollWeaponSpecial()) {
                this.finalDamage = this.finalDamage * 25 / 10;
            }
        }

        return this.finalDamage;
    }

    /**
     * Runs whenever resolveWallDown finds a floor. For sprite type 1 in jump or air-attack mode it
     * clears airborne and picks the landing pose by the 100-pixel rule; modes 37 and 39 use the
     * same rule without touching airborne, and other modes are left unchanged.
     */
    @Override
    public void onLand() {
        switch (this.spriteType) {
            case 1:
                if (this.currentMode != 8 && this.currentMode != 41) {
                    if (this.currentMode == 37) {
                        this.velocityX = 0;
                        if (this.posY + this.moveDeltaY - this.startY > 100) {
                            this.setMode(40);
                            this.setFrame(5, false);
                        } else {
                            this.setMode(0);
                            this.setFrame(0, false);
                        }
                    } else if (this.currentMode == 39) {
                        this.velocityX = 0;
                        if (this.posY + this.moveDeltaY - this.startY > 100) {
                            this.setMode(40);
                            this.setFrame(5, false);
                        } else {
                            this.setMode(0);
                            this.setFrame(0, false);
                        }
                    }
                } else {
                    this.airborne = false;
                    this.velocityX = 0;
                    if (this.posY + this.moveDeltaY - this.startY > 100) {
                        this.setMode(40);
                        this.setFrame(5, false);
                    } else {
                        this.setMode(0);
                        this.setFrame(0, false);
                    }
                }
        }

    }

    @Override
    public void onHitRightWall() {
        switch (this.spriteType) {
        }
    }

    /**
     * Floor check, run last before the position is applied and only while not rising. It tests a
     * single column, the one under the destination x, over the rows from one pixel above the feet
     * to the feet after this step. With no floor in that range, or while rising, onGround is
     * cleared.
     */
    @Override
    public void resolveWallDown() {
        if (this.moveDeltaY >= 0) {
            int left = this.posX + this.moveDeltaX;
            int right = this.posX + this.moveDeltaX;
            int top = this.posY + this.hitbox[3] - 1;
            int bottom = this.posY + this.moveDeltaY + this.hitbox[3];
            int leftCol = left / this.engine.tileMap.tileW;
            int topRow = top / this.engine.tileMap.tileH;
            int rightCol = right / this.engine.tileMap.tileW;
            int bottomRow = bottom / this.engine.tileMap.tileH;
            int firstCol = GameHelper.clamp(leftCol, 0, this.engine.tileMap.columns - 1);
            int lastCol = GameHelper.clamp(rightCol, 0, this.engine.tileMap.columns - 1);
            int firstRow = GameHelper.clamp(topRow, 0, this.engine.tileMap.rows - 1);
            int lastRow = GameHelper.clamp(bottomRow, 0, this.engine.tileMap.rows - 1);
            byte tile;
            int col;
            if (this.velocityX > 0) {
                for (col = lastCol; col >= firstCol; --col) {
                    for (int row = firstRow; row <= lastRow; ++row) {
                        tile = this.engine.tileMap.mainLayer.tileIndices[this.engine.tileMap.columns * row + col];
                        // Solid floor: the feet are set flush with the tile top. Example with
                        // tileH 32, feet at 95 and moveDeltaY 20: rows 2 and 3 are tested, and a
                        // tile 0 in row 3 gives moveDeltaY = 96 - 95 = 1.
                        if (tile == 0) {
                            this.floorKind = 0;
                            this.moveDeltaY = this.engine.tileMap.tileH * row - (this.posY + this.hitbox[3]);
                            this.onGround = true;
                            this.onLand();
                            return;
                        }

                        // While dropping in mode 37 a one-way tile switches the mode to 39 without
                        // trimming moveDeltaY, so the hero falls through it; a later one-way tile
                        // can then be landed on, since mode 39 is not 37.
                        if (this.currentMode == 37 && tile == 1) {
                            this.floorKind = 1;
                            this.currentMode = 39;
                            return;
                        }

                        if (this.currentMode != 37 && tile == 1) {
                            // One-way platform: land only when coming from above
                            if (this.posY <= this.engine.tileMap.tileH * row) {
                                this.floorKind = 1;
                                this.moveDeltaY = this.engine.tileMap.tileH * row - (this.posY + this.hitbox[3]);
                                this.onGround = true;
                                this.onLand();
                                return;
                            }
                            continue;
                        }

                        if (tile != 2 && tile != 3) {
                            continue;
                        }

                        // On slope tiles (2 and 3) a hero already on the ground keeps its height.
                        // Otherwise snapToSlope snaps the hero onto the slope.
                        if (this.onGround) {
                            this.floorKind = 2;
                            this.moveDeltaY = 0;
                            this.onGround = true;
                            this.onLand();
                            return;
                        }

                        if (this.snapToSlope(tile)) {
                            this.floorKind = 2;
                            this.onGround = true;
                            this.onLand();
                            return;
                        }
                    }
                }

                this.onGround = false;
            } else {
                for (col = firstCol; col <= lastCol; ++col) {
                    for (int row = firstRow; row <= lastRow; ++row) {
                        tile = this.engine.tileMap.mainLayer.tileIndices[this.engine.tileMap.columns * row + col];
                        if (tile == 0) {
                            this.floorKind = 0;
                            this.moveDeltaY = this.engine.tileMap.tileH * row - (this.posY + this.hitbox[3]);
                            this.onGround = true;
                            this.onLand();
                            return;
                        }

                        if (this.currentMode == 37 && tile == 1) {
                            this.floorKind = 1;
                            this.currentMode = 39;
                            return;
                        }

                        if (this.currentMode != 37 && tile == 1) {
                            // One-way platform: land only when coming from above
                            if (this.posY <= this.engine.tileMap.tileH * row) {
                                this.floorKind = 1;
                                this.moveDeltaY = this.engine.tileMap.tileH * row - (this.posY + this.hitbox[3]);
                                this.onGround = true;
                                this.onLand();
                                return;
                            }
                            continue;
                        }

                        if (tile != 2 && tile != 3) {
                            continue;
                        }

                        if (this.onGround) {
                            this.floorKind = 2;
                            this.moveDeltaY = 0;
                            this.onGround = true;
                            this.onLand();
                            return;
                        }

                        if (this.snapToSlope(tile)) {
                            this.floorKind = 2;
                            this.onGround = true;
                            this.onLand();
                            return;
                        }
                    }
                }

                this.onGround = false;
            }
        } else {
            this.onGround = false;
        }

    }

    /**
     * Spawns the dive effect of skill type 2 at the hero's position, moving up at 10 pixels per
     * frame, with the hero's position as its target and the base attackPower rather than
     * finalDamage.
     */
    public void spawnDiveEffect() {
        Enemy effect = (Enemy) this.engine.spawnSprite(46, 0, this.facingLeft ? this.posX : this.posX, this.posY);
        effect.actionType = Enemy.KIND_HERO_DIVE;
        effect.drawDepth = 9;
        effect.facingLeft = this.facingLeft;
        effect.targetX = this.posX;
        effect.targetY = this.posY;
        effect.strikeSpawned = false;
        effect.velocityX = 0;
        effect.velocityY = -10;
        effect.setMode(0);
        effect.bulletType = 0;
        effect.attackPower = this.attackPower;
    }

    /**
     * Spawns the slash of skill type 4, travelling 15 pixels per frame in the facing direction and
     * carrying the base attackPower.
     */
    public void spawnSlashEffect() {
        Enemy effect = (Enemy) this.engine.spawnSprite(47, 0, this.facingLeft ? this.posX : this.posX, this.posY);
        effect.actionType = Enemy.KIND_HERO_SLASH;
        effect.drawDepth = 15;
        effect.facingLeft = this.facingLeft;
        effect.targetX = this.posX;
        effect.targetY = this.posY;
        effect.strikeSpawned = false;
        effect.velocityX = effect.facingLeft ? -15 : 15;
        effect.velocityY = 0;
        effect.setMode(0);
        effect.bulletType = 0;
        effect.attackPower = this.attackPower;
    }

    /**
     * Spawns the stationary ranged effect of skill type 5, 45 pixels ahead of the hero in the
     * facing direction.
     */
    public void spawnRangedEffect() {
        Enemy effect = (Enemy) this.engine.spawnSprite(48, 1, this.facingLeft ? this.posX - 45 : this.posX + 45, this.posY);
        effect.actionType = Enemy.KIND_HERO_RANGED;
        effect.drawDepth = 15;
        effect.facingLeft = this.facingLeft;
        effect.targetX = this.posX;
        effect.targetY = this.posY;
        effect.strikeSpawned = false;
        effect.velocityX = 0;
        effect.velocityY = 0;
        effect.setMode(0);
        effect.bulletType = 0;
        effect.attackPower = this.attackPower;
    }
}
