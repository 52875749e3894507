/**
 * Item and pickup sprite.
 *
 * actionType selects the behaviour:
 *   MODE_FLY     item flies along an arc to the player and is then cashed in
 *   MODE_HOLD    idle object that reacts to player contact
 *   MODE_COLLECT item that is picked up when the player comes close
 *   MODE_WAIT    not updated
 *   MODE_PICKUP  item that is picked up with the 5 key
 *   MODE_MENU    healing point that restores life and rage for gold
 *   MODE_DONE    not updated
 */
public class Projectile extends GameSprite {

    public static int MAX_SPAWN_SPEED_X = 15;

    public static int MAX_SPAWN_SPEED_Y = 10;

    /**
     * Upward speed of the first bounce on landing.
     */
    public static int JUMP_SPEED = 5;

    public static int ANGLE_QUARTER_A = 90;
    public static int ANGLE_QUARTER_B = 90;

    public static int ANGLE_MAX_A = 130;

    public static int ANGLE_MIN = 60;

    /**
     * Start angle of the arc when the player is to the left of the item.
     */
    public static int FACING_LEFT_ANGLE = 45;

    /**
     * Start angle of the arc when the player is to the right of the item.
     */
    public static int FACING_RIGHT_ANGLE = 135;

    /**
     * swingLeft(): angle at which the arc starts to close in.
     */
    public static int SWING_END_DOWN = 270;

    /**
     * swingRight(): angle at which the arc starts to close in.
     */
    public static int SWING_START_UP = 200;

    /**
     * swingLeft(): angle at which the final approach starts.
     */
    public static int SWING_LIMIT_DOWN = 230;

    /**
     * swingRight(): angle at which the final approach starts.
     */
    public static int SWING_LIMIT_UP = 270;

    /**
     * Height of the arc centre above the player's position.
     */
    public static int VERTICAL_OFFSET = 30;

    // ── actionType values ────────────────────────────────────────────────────

    /** actionType=0: flies along an arc to the player. */
    public static int MODE_FLY = 0;
    /** actionType=1: idle object that reacts to player contact. */
    public static int MODE_HOLD = 1;
    /** actionType=2: picked up when the player comes close. */
    public static int MODE_COLLECT = 2;
    /** actionType=3: not updated. */
    public static int MODE_WAIT = 3;
    /** actionType=4: picked up with the 5 key. */
    public static int MODE_PICKUP = 4;
    /** actionType=5: healing point. */
    public static int MODE_MENU = 5;
    /** actionType=6: not updated. */
    public static int MODE_DONE = 6;

    // ── Arc state ───────────────────────────────────────────────────────────

    /** Horizontal radius of the arc around the player. */
    public int radiusX;
    /** Vertical radius of the arc around the player. */
    public int radiusY;
    /** Per-frame decrease of radiusX during the final approach. */
    public int shrinkX;
    /** Per-frame decrease of radiusY during the final approach. */
    public int shrinkY;

    /**
     * Value passed to awardMoney when the item reaches the player.
     */
    public int rewardAmount;

    /**
     * Id of the item this sprite grants.
     */
    public int itemId;

    /**
     * Item grade passed to the inventory with the item; 10 or more needs confirmation on pickup.
     */
    public int itemGrade;

    /**
     * Current angle of the arc in degrees.
     */
    public int angle;
    /** Set after the first bounce on landing. */
    public boolean bounced;
    /** Angle change per frame; grows by 3 every frame. */
    public byte angleStep;
    /** Tile collision is skipped while set. */
    public boolean skipTileChecks;
    /** Waits for the player to come close instead of flying. */
    public boolean armed;
    /** Hint message has already been shown. */
    public boolean hintShown;
    /** The arc has started to close in. */
    public boolean peakReached;
    /** Final approach to the player. */
    public boolean finalApproach;
    /** Swing with decreasing angle (player to the left). */
    public boolean swingsLeft;
    public boolean idle;
    /** Set through setFrozen; the stored velocity is restored while the countdown runs out. */
    public boolean frozen = false;
    /** The stored velocity still has to be restored. */
    public boolean pendingReset = false;
    /** Number of items granted. */
    public int quantity = 1;
    /** Do not count the pickup in the scene's collected total. */
    public boolean skipCount = false;

    public Projectile(Level instance) {
        this.engine = instance;
    }

    public Projectile(Level instance, int mode) {
        this.engine = instance;
        this.actionType = mode;
    }

    // ── Mode updaters ───────────────────────────────────────────────────────

    /**
     * Pickup mode handler.
     * In state 10 the item is granted; if the bag is full a message is shown instead.
     */
    private void updatePickup() {
        switch (currentMode) {
            case 0:
            case 1:
                // hintShown also serves as "pickup hint shown" for onContact. Clearing it when
                // contact ends lets the hint appear again on the next contact.
                if (!tryContact(engine.playerSprite)) { // player no longer in contact
                    hintShown = false;
                }
                break;

            case 10:
                // For weapon types, tryAddItem has already granted the item, so grantItem below is
                // called only for the other types. This avoids granting twice.
                if (tryAddItem(itemId, quantity)) {
                    if (!skipCount) {
                        GameMain.sceneCollectCounts[GameMain.currentScene]++; // collected count += 1
                    }
                    engine.addMessage(new StringBuffer().append("\u62fe\u53d6\u7269\u54c1")
                            .append(GameMain.effects.getTitle(itemId))
                            .toString()); // 拾取物品 + name
                    if (!GameMain.dialog.isStackable(itemId)) {
                        GameMain.dialog.grantItem(itemId, quantity, itemGrade);
                    }
                    // Flag 1 marks the item as taken for good; initSprite deactivates the
                    // sprite on a later load. Flag 2, set in onContact, means it was accepted
                    // but not yet granted, and reloads resume at state 10.
                    GameMain.pickupStates[extraPoints[1]] = 1;
                    deactivate(false);

                    // Item 55 also sets the ability flag. initSprite checks this flag before
                    // spawning the scene-158 item.
                    if (itemId == 55) {
                        GameMain.hasAbility = true;
                    }

                    // Items of grade 10 or more write records right away, so the pickup persists.
                    if (itemGrade >= 10) {
                        GameMain.saveRecords(2);
                    }
                    break;
                }
                // Inventory full
                updateRelativePos();
                int absRelX = Math.abs(relativeX);
                int absRelY = Math.abs(relativeY);

                // Same cross-shaped zone as checkNearPlayer. While the player stays inside it, the
                // full-bag hint shows only once.
                if ((super.onGround && absRelX < 10 && absRelY < 10) || (absRelX < 10 && absRelY < 20) || (absRelX < 20 && absRelY < 10)) {
                    if (!hintShown) {
                        hintShown = true;
                        engine.addMessage("\u80cc\u5305\u5df2\u6ee1"); // 背包已满
                    }
                    // Each press of key 256 inside the zone repeats the full-bag message, even
                    // after the hint has been shown.
                    if (GameCanvas.wasKeyPressed(256)) {
                        engine.addMessage("\u80cc\u5305\u5df2\u6ee1"); // 背包已满
                    }
                    break;
                }
                hintShown = false;
                break;
        }
    }

    /**
     * Collect mode handler.
     * Goes to state 10 when the player comes close; there the item is granted and the sprite deactivated.
     */
    private void updateCollect() {
        switch (currentMode) {
            case 0:
            case 1:
                checkNearPlayer();
                break;

            case 10:
                // Ids 57 to 60 change player stats directly and never touch the inventory. They
                // always count toward the scene total, even when skipCount is set.
                if (itemId >= 57 && itemId < 61) { // stat upgrades, not stored in the inventory
                    if (itemId == 57) { // life +20
                        engine.playerSprite.baseMaxLife += 20;
                        // Effects are suppressed only while the blocking message is drawn.
                        Level.suppressEffects = true;
                        MenuScreen.showMessage(GameMain.graphics, "\u6700\u5927\u751f\u547d\uff0b20", 100); // 最大生命+20
                        Level.suppressEffects = false;
                    } else if (itemId == 58) { // rage +10
                        engine.playerSprite.baseMaxRage += 10;
                        Level.suppressEffects = true;
                        MenuScreen.showMessage(GameMain.graphics, "\u6700\u5927\u6012\u6c14\uff0b10", 100); // 最大怒气+10
                        Level.suppressEffects = false;
                    } else if (itemId == 59) { // attack +10
                        engine.playerSprite.attackPower += 10;
                        Level.suppressEffects = true;
                        MenuScreen.showMessage(GameMain.graphics, "\u6700\u5927\u653b\u51fb\uff0b10", 100); // 最大攻击+10
                        Level.suppressEffects = false;
                    } else if (itemId == 60) { // defense +10
                        engine.playerSprite.defense += 10;
                        Level.suppressEffects = true;
                        MenuScreen.showMessage(GameMain.graphics, "\u6700\u5927\u9632\u5fa1\uff0b10", 100); // 最大防御+10
                        Level.suppressEffects = false;
                    }
                    GameMain.pickupStates[extraPoints[1]] = 1;
                    GameMain.sceneCollectCounts[GameMain.currentScene]++;
                    deactivate(false);
                    break;
                }
                // Same grant path as updatePickup, but without the ability and save steps.
                if (tryAddItem(itemId, quantity)) {
                    if (!skipCount) {
                        GameMain.sceneCollectCounts[GameMain.currentScene]++; // collected count += 1
                    }
                    engine.addMessage(new StringBuffer().append("\u62fe\u53d6\u7269\u54c1")
                            .append(GameMain.effects.getTitle(itemId))
                            .toString()); // 拾取物品 + name
                    if (!GameMain.dialog.isStackable(itemId)) {
                        GameMain.dialog.grantItem(itemId, quantity, itemGrade);
                    }
                    GameMain.pickupStates[extraPoints[1]] = 1;
                    deactivate(false);
                    break;
                }
                // Inventory full; back to state 0 once the player has left
                updateRelativePos();
                int absRelX2 = Math.abs(relativeX);
                int absRelY2 = Math.abs(relativeY);

                if ((super.onGround && absRelX2 < 10 && absRelY2 < 10) || (absRelX2 < 10 && absRelY2 < 20) || (absRelX2 < 20 && absRelY2 < 10)) {
                    if (!hintShown) {
                        hintShown = true;
                        engine.addMessage("\u80cc\u5305\u5df2\u6ee1");
                    }
                    break;
                }
                hintShown = false;
                // With the bag full and the player gone, the item goes back to waiting, so it can
                // be tried again on the next approach.
                setMode(0);
                break;
        }
    }

    /**
     * Hold mode handler.
     */
    private void updateHold() {
        if (!GameMain.ultimateActive) {
            handleEvents();
        }
        if (tryContact(engine.playerSprite)) {
        }
    }

    /**
     * Fly mode handler: counts down the start delay, then swings the item toward the player.
     * In state 10 the gold text is shown and the sprite deactivated.
     */
    private void updateFlight() {
        // The countdown drops by one on every call, frozen or not. While not frozen, any delay
        // still left is cleared in one step and tile collision is switched off, so the swing below
        // starts on a later frame.
        if (--bulletType > 0 && !frozen) {
            bulletType = 0;
            pendingReset = true;
            skipTileChecks = true;
        } else {
            // While frozen, the stored velocity comes back one axis at a time as the countdown
            // passes 6 (vertical) and then 2 (horizontal).
            if (frozen) {
                if (bulletType == 6) {
                    velocityY = launchVelocityY;
                } else if (bulletType == 2) {
                    velocityX = launchVelocityX;
                }
            }
            // Once the countdown is below zero, both stored velocities are restored together and
            // tile collision is switched back on. pendingReset makes this happen only once.
            if (bulletType < 0 && frozen && pendingReset) {
                skipTileChecks = false;
                velocityX = launchVelocityX;
                velocityY = launchVelocityY;
                pendingReset = false;
            }
            // State 10 is only reached through checkNearPlayer when armed. Otherwise swingLeft and
            // swingRight end the flight on their own.
            switch (currentMode) {
                case 0:
                case 1:
                    if (armed) {
                        checkNearPlayer();
                    } else if (swingsLeft) {
                        swingLeft();
                    } else {
                        swingRight();
                    }
                    break;
                case 10:
                    awardMoney(rewardAmount);
                    deactivate(false);
                    break;
            }
        }
    }

    /**
     * Switches to state 10 when the player is close enough.
     */
    private void checkNearPlayer() {
        updateRelativePos();
        int absRelX = Math.abs(relativeX);
        int absRelY = Math.abs(relativeY);

        // The catch zone is cross-shaped. It is 10 by 20 or 20 by 10 pixels either way. The small
        // 10 by 10 square only counts while onGround, which the ground checks set on landing.
        if ((super.onGround && absRelX < 10 && absRelY < 10) || (absRelX < 10 && absRelY < 20) || (absRelX < 20 && absRelY < 10)) {
            setMode(10);
        }
    }

    /**
     * Sets up type-specific state.
     */
    @Override
    public void initSprite() {
        // Runs once per sprite setup. It may deactivate the sprite or jump straight to state 10,
        // depending on saved flags.
        switch (spriteType) {
            case 41:
                // Falls through into case 4 on purpose, so type 41 also gets accelY. Here the item
                // id is the frame index plus 26.
                itemId = frameIndex + 26;
            case 4:
                accelY = 10;
                break;
            case 57:
                drawDepth = 30;
                break;
            case 59:
                drawDepth = 0;
                break;
            case 62:
                // Each scene/flag pair below does the same thing. Flag 1 removes an item already
                // taken; flag 2 resumes an accepted pickup in state 10.
                if (GameMain.currentScene == 37 && GameMain.weaponFlag == 1) {
                    skipCount = false;
                    if (GameMain.pickupStates[extraPoints[1]] == 1) {
                        deactivate(false);
                    } else if (GameMain.pickupStates[extraPoints[1]] == 2) {
                        setMode(10);
                    }
                } else if (GameMain.currentScene == 80 && GameMain.potionFlag == 1) {
                    skipCount = false;
                    if (GameMain.pickupStates[extraPoints[1]] == 1) {
                        deactivate(false);
                    } else if (GameMain.pickupStates[extraPoints[1]] == 2) {
                        setMode(10);
                    }
                } else if (GameMain.currentScene == 117 && GameMain.spellFlag == 1) {
                    skipCount = false;
                    if (GameMain.pickupStates[extraPoints[1]] == 1) {
                        deactivate(false);
                    } else if (GameMain.pickupStates[extraPoints[1]] == 2) {
                        setMode(10);
                    }
                } else if (GameMain.currentScene == 188 && GameMain.skillFlag == 1) {
                    skipCount = false;
                    if (GameMain.pickupStates[extraPoints[1]] == 1) {
                        deactivate(false);
                    } else if (GameMain.pickupStates[extraPoints[1]] == 2) {
                        setMode(10);
                    }
                } else if (GameMain.currentScene == 233 && GameMain.materialFlag == 1) {
                    skipCount = false;
                    if (GameMain.pickupStates[extraPoints[1]] == 1) {
                        deactivate(false);
                    } else if (GameMain.pickupStates[extraPoints[1]] == 2) {
                        setMode(10);
                    }
                } else if (GameMain.currentScene == 272 && GameMain.bonusFlag == 1) {
                    skipCount = false;
                    if (GameMain.pickupStates[extraPoints[1]] == 1) {
                        deactivate(false);
                    } else if (GameMain.pickupStates[extraPoints[1]] == 2) {
                        setMode(10);
                    }
                } else if (GameMain.currentScene == 18 && GameMain.coinFlag == 1) {
                    skipCount = false;
                    if (GameMain.pickupStates[extraPoints[1]] == 1) {
                        deactivate(false);
                    } else if (GameMain.pickupStates[extraPoints[1]] == 2) {
                        setMode(10);
                    }
                } else if (GameMain.currentScene == 50 && GameMain.specialFlag == 1) {
                    skipCount = false;
                    if (GameMain.pickupStates[extraPoints[1]] == 1) {
                        deactivate(false);
                    } else if (GameMain.pickupStates[extraPoints[1]] == 2) {
                        setMode(10);
                    }
                } else if (GameMain.currentScene == 79 && GameMain.abilityFlag == 1) {
                    skipCount = false;
                    if (GameMain.pickupStates[extraPoints[1]] == 1) {
                        deactivate(false);
                    } else if (GameMain.pickupStates[extraPoints[1]] == 2) {
                        setMode(10);
                    }
                }

                // Spawns the id-55 item only once, tracked by hasSceneEvent. It appears at the
                // position stored in scoreBonus/rewardCount, which updateBehavior keeps updating
                // while an id-55 pickup sprite exists.
                if (GameMain.currentScene == 158 && GameMain.fightFlag == 1 && !GameMain.hasAbility && !GameMain.hasSceneEvent) {
                    GameMain.hasSceneEvent = true;
                    active = true;
                    super.canMove = true;
                    onScreen = true;
                    visible = true;
                    posX = GameMain.scoreBonus;
                    posY = GameMain.rewardCount;
                    itemId = 55;
                    itemGrade = 10;
                    drawDepth = 10;
                    armed = true;
                    setMode(0);
                    setFrame(9, false);
                } else {
                    // Frame 9 maps to item 9; other frames map to frame index plus 17.
                    itemId = frameIndex == 9 ? 9 : frameIndex + 17;
                    // Grade is capped at 10, the threshold that makes onContact ask for
                    // confirmation.
                    if (extraPoints[0] >= 10) {
                        itemGrade = 10;
                    } else {
                        itemGrade = extraPoints[0];
                    }
                }
                accelY = 10;
                break;
            case 69:
                setMode(0);
                break;
            case 70:
                drawDepth = 40;
                break;
        }
    }

    // ── Overrides from GameSprite ────────────────────────────────────────────

    @Override
    public void setItemGrade(int grade) {
        this.itemGrade = grade;
    }

    public void setFrozen(boolean value) {
        this.frozen = value;
    }

    // ── Inventory helper ─────────────────────────────────────────────────────

    /**
     * Checks whether the item fits in the inventory (36 slots).
     * For items where isStackable is true the item is added here as well,
     * topping up an existing stack to at most 99.
     * Returns false when the inventory is full.
     *
     * @param itemId item id
     * @param amount number of items
     */
    public boolean tryAddItem(int itemId, int amount) {
        // Non-weapon items only have their space checked here. Each unit counts as one slot
        // against the 36-slot limit, for example 34 slots plus 3 units is rejected.
        if (!GameMain.dialog.isStackable(itemId)) { // only check capacity
            // A null item list counts as empty, so there is always room.
            if (GameMain.dialog.items == null) {
                return true;
            }
            if (GameMain.dialog.items.length + amount > 36) {
                return false;
            }
            return true;
        }
        if (GameMain.dialog.items != null) {
            for (int i = 0; i < GameMain.dialog.items.length; i++) {
                // Stacking applies only to weapon types. Each matching stack holds at most 99.
                if (GameMain.dialog.items[i].getUnitId() == itemId) {
                    if (GameMain.dialog.items[i].getCount() + amount <= 99) {
                        // Fits into the existing stack
                        GameMain.dialog.grantItem(this.itemId, this.quantity, itemGrade);
                        return true;
                    }
                    // Exceeds the 99 cap; a new slot is needed
                    if (GameMain.dialog.items.length >= 36) {
                        return false;
                    }
                    // Fill the existing stack up to 99
                    this.quantity -= 99 - GameMain.dialog.items[i].getCount();
                    GameMain.dialog.items[i].addCount(99 - GameMain.dialog.items[i].getCount());
                }
            }
            // One more slot is needed for the remainder, or for a weapon with no matching stack.
            if (GameMain.dialog.items != null && GameMain.dialog.items.length + 1 > 36) {
                return false;
            }
            GameMain.dialog.grantItem(this.itemId, this.quantity, itemGrade);
            return true;
        }
        GameMain.dialog.grantItem(this.itemId, this.quantity, itemGrade);
        return true;
    }

    // ── Collision / interaction callbacks ───────────────────────────────────

    /**
     * Called on contact with another sprite.
     * Hold and menu sprites take the interaction focus; pickup sprites
     * show the 5-key hint and are picked up when the key is pressed.
     */
    @Override
    public boolean onContact(GameSprite other) {
        if (actionType == MODE_COLLECT) {
        } else if (actionType == MODE_HOLD) {
            engine.focusedIndex = super.spriteIndex;
            GameMain.dialog.completeTask(other);
        } else if (actionType == MODE_MENU) {
            engine.focusedIndex = super.spriteIndex;
        } else if (actionType == MODE_PICKUP) {
            // hintShown doubles as "5-key hint shown". updatePickup clears it when contact ends.
            if (!hintShown) {
                hintShown = true;
                engine.addMessage("5\u952e\u62fe\u53d6"); // 5键拾取
            }
            // actionLocked is the player's pickup request. It is cleared whenever the item is taken or
            // the picker is declined, so one press acts once.
            if (GameSprite.pickupRequested) {
                if (itemGrade >= 10) {
                    // When there is no room, actionLocked stays set, and the full-bag message repeats on
                    // every contact frame until the key state changes.
                    if (GameMain.dialog.canAddItem(itemId, 1)) { // capacity check
                        if (GameMain.dialog.showItemPicker(GameMain.graphics, itemId)) {
                            // Flag 2 records the accepted pickup before the grant in state 10, so
                            // a reload resumes it.
                            GameMain.pickupStates[extraPoints[1]] = 2;
                            setMode(10);
                            GameSprite.pickupRequested = false;
                        } else {
                            GameSprite.pickupRequested = false;
                        }
                    } else {
                        engine.addMessage("\u80cc\u5305\u5df2\u6ee1"); // 背包已满
                    }
                } else {
                    GameMain.pickupStates[extraPoints[1]] = 2;
                    setMode(10);
                    GameSprite.pickupRequested = false;
                }
            }
        }
        return true;
    }

    /**
     * Per-frame logic, dispatched by actionType.
     */
    @Override
    public void updateBehavior() {
        if (actionType == MODE_FLY) {
            updateFlight();
        } else if (actionType == MODE_HOLD) {
            updateHold();
        } else if (actionType == MODE_COLLECT) {
            updateCollect();
        } else if (actionType == MODE_PICKUP) {
            updatePickup();
            // The id-55 item's position is saved every frame, so the scene-158 spawn in
            // initSprite reappears where it was left.
            if (itemId == 55) {
                GameMain.scoreBonus = posX;
                GameMain.rewardCount = posY;
            }
        } else if (actionType == MODE_WAIT) {
        } else if (actionType == MODE_DONE) {
        } else if (actionType == MODE_MENU) {
            switch (currentMode) {
                case 0:
                    handleEvents();
                    if (tryContact(engine.playerSprite)) {
                    }
                    break;
                // State 1 opens the healing dialog.
                case 1:{
                MenuScreen.textColor = 0;
                if (GameMain.dialog.showChoiceDialog(GameMain.graphics, "\u662f\u5426\u6d88\u8017200\u91d1\uff0c\u7acb\u523b\u56de\u6ee1\u751f\u547d\u4e0e\u6012\u6c14\uff1f", true)) { // spend 200 gold to fully restore life and rage?
                    // The cost of 200 is deducted through addMoney(-200). Life and rage are then
                    // set to their maximums.
                    if (engine.playerSprite.getMoney() >= 200) { // check gold
                        MenuScreen.showMessage(GameMain.graphics, "\u6062\u590d\u5b8c\u6bd5", 100); // 恢复完毕
                        engine.playerSprite.addMoney(-200);
                        engine.playerSprite.currentLife = engine.playerSprite.getMaxLife();
                        engine.playerSprite.currentRage = engine.playerSprite.getMaxRage();
                    } else {
                        GameMain.showSmsReward(GameMain.graphics, 2);
                    }
                }
                // Returns to state 0 whatever the answer, so the dialog does not reopen on the
                // next frame.
                setMode(0);
                break;}
                default:
                    break;
            }
        }
    }


    /**
     * Resolve collision with tiles while moving right.
     * Tile types 0 to 3 block movement.
     */
    @Override
    public void resolveWallRight() {
        // Only rightward or zero movement is handled here; resolveWallLeft covers leftward
        // movement.
        if (moveDeltaX < 0) {
            return;
        }

        int bboxLeft = posX + moveDeltaX + hitbox[0];
        int bboxRight = posX + moveDeltaX + hitbox[2];
        int bboxTop = posY + hitbox[1] - 1;
        int bboxBottom = posY + hitbox[3] - 1;
        int colLeft = bboxLeft / engine.tileMap.tileW;
        int rowTop = bboxTop / engine.tileMap.tileH;
        int colRight = bboxRight / engine.tileMap.tileW;
        int rowBottom = bboxBottom / engine.tileMap.tileH;
        // Cell indices are clamped to the map, so lookups into the row-major tile array never go
        // out of bounds.
        int col = GameHelper.clamp(colLeft, 0, engine.tileMap.columns - 1);
        int colMax = GameHelper.clamp(colRight, 0, engine.tileMap.columns - 1);
        int rowMin = GameHelper.clamp(rowTop, 0, engine.tileMap.rows - 1);
        int rowMax = GameHelper.clamp(rowBottom, 0, engine.tileMap.rows - 1);

        for (; col <= colMax; col++) {
            for (int row = rowMin; row <= rowMax; row++) {
                byte tileId = engine.tileMap.mainLayer.tileIndices[engine.tileMap.columns * row + col];
                if (tileId != 0 && tileId != 1 && tileId != 2 && tileId != 3) {
                    continue;
                }
                velocityX = 0;
                // Stops the right hitbox edge one pixel short of the blocking column. Example:
                // tileW 16, col 5 and a right edge at 70 give 80 - 70 - 1 = 9.
                moveDeltaX = col * engine.tileMap.tileW - (posX + hitbox[2]) - 1;
                onHitRightWall();
                return;
            }
        }
    }

    public void resetState() {
        skipTileChecks = false;
        bounced = false;

        finalApproach = false;
        peakReached = false;
        swingsLeft = false;
        idle = false;

        angle = 0;
        angleStep = 0;
        radiusX = 0;
        radiusY = 0;
        shrinkX = 0;
        shrinkY = 0;

        velocityX = 0;
        velocityY = 0;
        // bounced and skipTileChecks are cleared twice in this method; the later assignments have the
        // same effect.
        bounced = false;
        skipTileChecks = false;
        armed = false;
        rewardAmount = 0;
    }

    @Override
    public void updateRelativePos() {
        // The player's x includes its velocity this frame, but its y does not.
        relativeX = posX + velocityX - (engine.playerSprite.posX + engine.playerSprite.velocityX);
        relativeY = posY + velocityY - engine.playerSprite.posY;
    }

    /**
     * Starts the flight toward the player: sets the arc radii from the
     * distance to the player, a random start delay and the start angle.
     */
    public void startFlight() {
        // Call this before the flight. The flight runs through swingLeft/swingRight in updateFlight,
        // depending on swingsLeft.
        finalApproach = false;
        peakReached = false;
        skipTileChecks = true;
        drawDepth = 10;
        angleStep = 10;
        facingLeft = facingLeft;

        // Arc radius = distance from player to entity
        radiusY = Math.abs(engine.playerSprite.posY - VERTICAL_OFFSET - posY);
        radiusX = Math.abs(engine.playerSprite.posX - posX);
        // The start delay is 0, 1 or 2 frames.
        bulletType = GameHelper.randomInRange(0, 3) % 3;

        // A player to the right gives a start angle of 135 and an increasing swing. Otherwise the
        // swing starts at 45 and decreases.
        if (engine.playerSprite.posX - posX > 0) {
            swingsLeft = false;
            angle = FACING_RIGHT_ANGLE;
        } else {
            swingsLeft = true;
            angle = FACING_LEFT_ANGLE;
        }
    }

    // ── Wall collision resolution ────────────────────────────────────────────

    /**
     * Resolve collision with the tile above while moving up.
     */
    @Override
    public void onMove() {
        // Only tile 0 blocks upward movement, while tiles 0 to 3 block the other directions.
        if (moveDeltaY < 0) {
            int bboxLeft = posX + hitbox[0];
            int bboxRight = posX + hitbox[2];
            int topNext = posY + hitbox[1] + moveDeltaY;
            int topCur = posY + hitbox[1];

            int colL = bboxLeft / engine.tileMap.tileW;
            int rowNext = topNext / engine.tileMap.tileH;
            int colR = bboxRight / engine.tileMap.tileW;
            int rowCur = topCur / engine.tileMap.tileH;

            int col = GameHelper.clamp(colL, 0, engine.tileMap.columns - 1);
            int colEnd = GameHelper.clamp(colR, 0, engine.tileMap.columns - 1);
            int rowStart = GameHelper.clamp(rowNext, 0, engine.tileMap.rows - 1);
            int rowEnd = GameHelper.clamp(rowCur, 0, engine.tileMap.rows - 1);

            // The scan direction follows the horizontal velocity, so the first tile found is the
            // one on the leading side.
            if (velocityX < 0) {
                for (; rowEnd >= rowStart; rowEnd--) {
                    for (int col2 = col; col2 <= colEnd; col2++) {
                        // scan columns left to right
                        byte tile = engine.tileMap.mainLayer.tileIndices[engine.tileMap.columns * rowEnd + col2];
                        if (tile == 0) {
                            // Snaps the top of the hitbox to one pixel below the blocking row.
                            moveDeltaY = (rowEnd + 1) * engine.tileMap.tileH - (posY + hitbox[1]) + 1;
                            onStop();
                            return;
                        }
                    }
                }
                return;
            }
            for (; rowEnd >= rowStart; rowEnd--) {
                for (int col2 = colEnd; col2 >= col; col2--) {
                    // scan columns right to left
                    byte tile = engine.tileMap.mainLayer.tileIndices[engine.tileMap.columns * rowEnd + col2];
                    if (tile == 0) {
                        moveDeltaY = (rowEnd + 1) * engine.tileMap.tileH - (posY + hitbox[1]) + 1;
                        onStop();
                        return;
                    }
                }
            }
        }
    }

    /**
     * Resolve collision with tiles while moving left.
     */
    @Override
    public void resolveWallLeft() {
        if (moveDeltaX > 0) {
            return; // only when moving left
        }

        int bboxLeft = posX + moveDeltaX + hitbox[0];
        int bboxRight = posX + moveDeltaX + hitbox[2];
        int bboxTop = posY + hitbox[1];
        int bboxBottom = posY + hitbox[3] - 1;

        int colL = bboxLeft / engine.tileMap.tileW;
        int rowT = bboxTop / engine.tileMap.tileH;
        int colR = bboxRight / engine.tileMap.tileW;
        int rowB = bboxBottom / engine.tileMap.tileH;

        int startCol = GameHelper.clamp(colL, 0, engine.tileMap.columns - 1);
        int endCol = GameHelper.clamp(colR, 0, engine.tileMap.columns - 1);
        int startRow = GameHelper.clamp(rowT, 0, engine.tileMap.rows - 1);
        int endRow = GameHelper.clamp(rowB, 0, engine.tileMap.rows - 1);

        for (; endCol >= startCol; endCol--) {
            for (int row = startRow; row <= endRow; row++) {
                byte tileId = engine.tileMap.mainLayer.tileIndices[engine.tileMap.columns * row + endCol];
                if (tileId != 0 && tileId != 1 && tileId != 2 && tileId != 3) {
                    continue;
                }
                velocityX = 0;
                // Puts the left hitbox edge one pixel to the right of the blocking column. This
                // path ends in onHitLeftWall, not onHitRightWall.
                moveDeltaX = (endCol + 1) * engine.tileMap.tileW - (posX + hitbox[0]) + 1;
                onHitLeftWall();
                return;
            }
        }
    }

    // ── Core per-frame update ────────────────────────────────────────────────

    @Override
    public void update() {
        if (actionType == MODE_WAIT) {
            return;
        }
        if (actionType == MODE_DONE) {
            return;
        }
        // Hold and menu sprites never move. Only pickup, fly and collect sprites integrate their
        // velocity.
        if (actionType == MODE_PICKUP || actionType == MODE_FLY || actionType == MODE_COLLECT) {
            prevPosX = posX;
            prevY = posY;
            moveDeltaX = velocityX;
            moveDeltaY = velocityY;
            applyAcceleration();

            // The order matters: up, left, right, map edges, then landing. Each step trims
            // moveDeltaX/Y for the next. While skipTileChecks is set, the sprite moves without tile checks.
            if (!skipTileChecks) {
                onMove();
                resolveWallLeft();
                resolveWallRight();
                clampToMap();
                resolveWallDown();
            }
            returnToTarget();
            posX += moveDeltaX;
            posY += moveDeltaY;
            advanceAnimation();
        }
    }

    @Override
    public void onUpdate() {
    }

    /**
     * Keep the sprite inside the map horizontally, reversing its speed at the edges.
     */
    @Override
    public void clampToMap() {
        // At a map edge, the velocity is reversed and this frame's horizontal move is dropped.
        if (posX + hitbox[0] + moveDeltaX <= 0) { // left edge
            velocityX = -velocityX;
            moveDeltaX = 0;
        } else if (posX + hitbox[2] + moveDeltaX >= engine.mapWidth) { // right edge
            velocityX = -velocityX;
            moveDeltaX = 0;
        }
    }

    @Override
    public void onHitLeftWall() {
        switch (currentMode) {
            case 0:
                velocityY = 0;
                velocityX = 0;
                setMode(1);
                break;
            default:
                break;
        }
    }

    @Override
    public void onLand() {
        onGround = true;
        velocityX = 0;
        // Only the first landing bounces. Later landings stop the item, since velocityY was
        // already zeroed by resolveWallDown.
        if (!bounced) { // bounce once
            bounced = true;
            velocityY = -JUMP_SPEED;
        }
    }

    @Override
    public void onHitRightWall() {
        switch (currentMode) {
            case 0:
                velocityY = 0;
                velocityX = 0;
                setMode(1);
                break;
            default:
                break;
        }
    }

    /**
     * Resolve landing on tiles while moving down.
     */
    @Override
    public void resolveWallDown() {
        // Moving up clears onGround, which shrinks the catch zone in checkNearPlayer.
        if (moveDeltaY < 0) {
            onGround = false;
            return;
        }

        int bboxLeft = posX + moveDeltaX + hitbox[0];
        int bboxRight = posX + moveDeltaX + hitbox[2];
        int feetCur = posY + hitbox[3];
        int feetNext = posY + moveDeltaY + hitbox[3];

        int colL = bboxLeft / engine.tileMap.tileW;
        int rowCur = feetCur / engine.tileMap.tileH;
        int colR = bboxRight / engine.tileMap.tileW;
        int rowNext = feetNext / engine.tileMap.tileH;

        int startCol = GameHelper.clamp(colL, 0, engine.tileMap.columns - 1);
        int endCol = GameHelper.clamp(colR, 0, engine.tileMap.columns - 1);
        int startRow = GameHelper.clamp(rowCur, 0, engine.tileMap.rows - 1);
        int endRow = GameHelper.clamp(rowNext, 0, engine.tileMap.rows - 1);

        // When moving right, the scan runs right to left so the leading column is found first.
        if (velocityX > 0) { // scan right to left when moving right
            while (endCol >= startCol) {
                for (int row = startRow; row <= endRow; row++) {
                    byte tileId = engine.tileMap.mainLayer.tileIndices[engine.tileMap.columns * row + endCol];
                    if (tileId == 0 || tileId == 1 || tileId == 2 || tileId == 3) { // solid tile found
                        velocityY = 0;
                        // Places the hitbox bottom exactly on the tile top. Example: tileH 16, row
                        // 4 and a bottom at 60 give 64 - 60 = 4.
                        moveDeltaY = engine.tileMap.tileH * row - (posY + hitbox[3]);
                        onGround = true;
                        onLand();
                        return;
                    }
                }
                endCol--;
            }
            return;
        }
        for (; startCol <= endCol; startCol++) { // scan left to right
            for (int row = startRow; row <= endRow; row++) {
                byte tileId = engine.tileMap.mainLayer.tileIndices[engine.tileMap.columns * row + startCol];
                if (tileId != 0 && tileId != 1 && tileId != 2 && tileId != 3) {
                    continue; // not solid
                }
                velocityY = 0;
                moveDeltaY = engine.tileMap.tileH * row - (posY + hitbox[3]);
                onGround = true;
                onLand();
                return;
            }
        }
    }

    // ── Arc flight toward the player ─────────────────────────────────────────

    /**
     * Moves the item along an arc around the player with decreasing angle.
     * The radii first grow, then shrink from SWING_END_DOWN on and close in
     * from SWING_LIMIT_DOWN on. Once both radii are 10 or less the gold text
     * is shown and the sprite is deactivated.
     */
    public void swingLeft() {
        if (angle <= 360) {
            // Arc centre above the player
            int baseX = engine.playerSprite.posX;
            int baseY = engine.playerSprite.posY - engine.playerSprite.moveDeltaY - VERTICAL_OFFSET;

            // Fixed-point trigonometry, scaled by 1024
            int arcX = (radiusX * GameHelper.cos(angle)) >> 10;
            int arcY = (radiusY * GameHelper.sin(angle)) >> 10;

            posX = baseX + arcX;
            // y grows downward, so a positive sine places the item above the arc centre.
            posY = baseY - arcY;

            // This uses the radii from the previous frame. The updates below still run after
            // deactivate.
            if (radiusX <= 10 && radiusY <= 10) { // reached the player
                awardMoney(rewardAmount);
                deactivate(false);
                peakReached = false;
            }

            // Before the peak, both radii grow by 10 per frame. After the peak they shrink by 30.
            // In the final approach they shrink by a sixth of their size at that moment, so they
            // reach the player in about six frames.
            if (!peakReached && !finalApproach) {
                radiusY += 10;
                radiusX += 10;
            } else if (peakReached && !finalApproach) {
                radiusY -= 30;
                radiusX -= 30;
            } else if (finalApproach && !peakReached) {
                radiusY -= shrinkY;
                radiusX -= shrinkX;
            }

            // Starting from 45 with steps of 10, 13 and 16, the angle reaches 6, then goes below 0
            // and is set to 360. That crosses both thresholds on the same frame, so the peak phase
            // is skipped.
            if (angle >= SWING_END_DOWN && !peakReached && !finalApproach) {
                peakReached = true;
            }

            if (angle >= SWING_LIMIT_DOWN && peakReached && !finalApproach) { // start the final approach
                finalApproach = true;
                peakReached = false;
                shrinkX = radiusX / 6;
                shrinkY = radiusY / 6;
            }

            // The step grows by 3 every frame, so the swing speeds up.
            angle -= angleStep;
            angleStep += 3;
            if (angle >= 360) {
                angle -= 360;
            } else if (angle < 0) {
                angle = 360;
            }
        }
    }

    /**
     * Mirror of swingLeft() with increasing angle, using SWING_START_UP
     * and SWING_LIMIT_UP as thresholds.
     */
    public void swingRight() {
        if (angle >= 0) {
            int baseX = engine.playerSprite.posX;
            int baseY = engine.playerSprite.posY - engine.playerSprite.moveDeltaY - VERTICAL_OFFSET;

            int arcX = (radiusX * GameHelper.cos(angle)) >> 10;
            int arcY = (radiusY * GameHelper.sin(angle)) >> 10;

            posX = baseX + arcX;
            posY = baseY - arcY;

            if (radiusX <= 10 && radiusY <= 10) { // reached the player
                awardMoney(rewardAmount);
                deactivate(false);
                peakReached = false;
            }

            if (!peakReached && !finalApproach) {
                radiusY += 10;
                radiusX += 10;
            } else if (peakReached && !finalApproach) {
                radiusY -= 30;
                radiusX -= 30;
            } else if (finalApproach && !peakReached) {
                radiusY -= shrinkY;
                radiusX -= shrinkX;
            }

            // Starting from 135, the angle runs 145, 158, 174, 193, 215. It passes 200 there, and
            // the radii then shrink by 30 until the angle reaches 270.
            if (angle >= SWING_START_UP && !peakReached && !finalApproach) {
                peakReached = true;
            }

            if (angle >= SWING_LIMIT_UP && peakReached && !finalApproach) { // start the final approach
                finalApproach = true;
                peakReached = false;
                shrinkX = radiusX / 6;
                shrinkY = radiusY / 6;
            }

            angle += angleStep;
            angleStep += 3;
            // A value of 360 or more is reset to 0, not reduced by 360.
            if (angle <= 0) {
                angle += 360;
            } else if (angle >= 360) {
                angle = 0;
            }
        }
    }

}
