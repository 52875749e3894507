/**
 * PlayerActor drives one hostile sprite per instance: its actionType picks a per-type state
 * machine, and currentMode picks the step within it. updateBehavior runs that machine, receiveHit
 * turns incoming hits into damage, and update moves the sprite. Moves are checked against walls,
 * map edges and floor tiles. bulletType and bulletStep serve as tick countdowns shared across
 * modes, and launchVelocityX/Y hold saved or knockback velocities. Mode 2 is the hurt state and
 * mode 10 the dying state. initSprite must run before the first hit because it fixes level,
 * attackPower and life, and a killing hit starts the countdown that updateDeath ends by dropping
 * loot and deactivating.
 */
public class PlayerActor extends GameSprite {
	/**
	 * On a killing hit these become launchVelocityX (signed by relativeX) and -launchVelocityY,
	 * and onUpdate applies them as the per-tick step while the sprite is in mode 10.
	 */
	public static int KNOCKBACK_X = 10;
	public static int KNOCKBACK_Y = 20;
	/**
	 * NEAR_RANGE and NEAR_HEIGHT form the melee box (|relativeX| < 30 and |relativeY| <= 5);
	 * NEAR_MARGIN widens the drop-trap trigger to |relativeX| < 40, and updateFly uses twice
	 * NEAR_RANGE, 60, as its explode distance.
	 */
	public static int NEAR_RANGE = 30;
	public static int NEAR_HEIGHT = 5;
	public static int NEAR_MARGIN = 10;
	/**
	 * Used as a tick budget for a charge in updateChase, not as a distance: a charge ends after
	 * 100 ticks if no other exit condition is met first.
	 */
	public static int MAX_RANGE = 100;
	/**
	 * Aim velocities are the relative offset divided by 8 with integer division, which truncates
	 * toward zero, so an offset between -7 and 7 gives a zero component.
	 */
	public static int AIM_DIVISOR = 8;
	public static int DROP_SPEED = 8;
	public static int WALK_SPEED = 2;
	public static int CREEP_SPEED = 1;
	/**
	 * In this class FRAME_PERIOD only sets the 6-tick delay between a drop trap triggering and
	 * starting to fall.
	 */
	public static int FRAME_PERIOD = 6;
	public static int SHOT_SPEED = 10;
	/**
	 * SHORT_RECOVER / 2 = 5 is the countdown value below which TYPE_TIMED sprites are held still;
	 * LONG_RECOVER = 30 is the walking countdown between shots for actionTypes 2 and 5.
	 */
	public static int SHORT_RECOVER = 10;
	public static int LONG_RECOVER = 30;
	/**
	 * Values of actionType that updateBehavior dispatches on; types 7, 8, 9 and 10 are handled
	 * with bare numbers instead of named constants.
	 */
	public static int TYPE_MAIN = 0;
	public static int TYPE_MOVE = 1;
	public static int TYPE_CHASE = 2;
	public static int TYPE_ATTACK = 3;
	public static int TYPE_WALL = 4;
	public static int TYPE_SLIDE = 5;
	public static int TYPE_TIMED = 6;
	/**
	 * Detection box used by the idle states (|relativeX| < 70, |relativeY| < 100); updatePatrol
	 * widens both sides by 20.
	 */
	public static int WIDE_RANGE = 70;
	public static int TALL_RANGE = 100;
	/**
	 * SPECIAL_FRAME is the frameStep after which a melee strike checks player contact;
	 * FRAME_TARGET is the frameStep on which updateCharge fires its shot.
	 */
	public static int SPECIAL_FRAME = 7;
	public static int FRAME_TARGET = 5;

	/**
	 * Item dropped on death instead of random loot when nonzero; it is read from extraPoints[1] in
	 * initSprite only when extraPoints[0] is nonzero.
	 */
	private int dropItemId;
	/**
	 * The linked sprites are only cleared here, by releaseData; linkA, linkC and linkD are also
	 * deactivated there, while linkB is only dropped.
	 */
	Enemy linkA;
	Enemy linkB;
	Enemy linkC;
	Enemy linkD;
	/**
	 * Working reference used inside spawnProjectileFor; it is set to null at the end of each call,
	 * so it does not keep a projectile between calls.
	 */
	Projectile projectile;
	/**
	 * Four child sprites controlled by actionType 7, filled in initSprite from sprite indices in
	 * extraPoints[1] to [4].
	 */
	PlayerActor[] minions;
	/**
	 * When false, a dying sprite whose actionType is neither 0 nor 10 spawns no fly-style
	 * projectile in onUpdate.
	 */
	private boolean spawnEnabled = true;

	/**
	 * Next minion that updateChildren waits on; it wraps to 0 after the last one is released.
	 */
	int minionIndex = 0;
	int spare = 0;

	public PlayerActor(Level level) {
		engine = level;
	}

	/**
	 * actorType becomes actionType, which selects the state machine in updateBehavior and the stat
	 * setup in initSprite.
	 */
	public PlayerActor(Level level, int actorType) {
		engine = level;
		actionType = actorType;
	}

	/**
	 * State machine for TYPE_MAIN: mode 0 starts creeping toward the player, mode 1 waits for
	 * melee range, mode 4 strikes, mode 2 is the hurt pause and mode 10 is death.
	 */
	private void tickMain() {
		switch (currentMode) {
		case 0:
			// startCreepToPlayer switches to mode 1 first, and startMeleeIfClose may then switch
			// again to mode 4 in the same tick when the player is already close.
			startCreepToPlayer();
			startMeleeIfClose();
			break;
		case 1:
			updateStillFrame();
			break;
		case 2:
			// bulletStep is set to 3 by a non-lethal hit; once it passes below zero it keeps
			// decreasing each tick while returnToIdle waits for the hurt animation to end.
			if (--bulletStep < 0)
				returnToIdle();
			break;
		case 4:
			updateMeleeStrike();
			break;
		case 10:
			updateDeath();
		}
	}

	private void updateMeleeStrike() {
		// Finishing the strike animation returns to mode 0, which re-aims the creep toward the
		// player on the next tick.
		if (animFinished) {
			setFrame(0, false);
			setMode(0);
		} else if (frameStep > SPECIAL_FRAME)
			tryContact(engine.playerSprite);
	}

	/**
	 * Drop-trap fall step (actionType 8, mode 1), driven by frameIndex: frame 1 waits out the
	 * bulletType delay, frame 2 falls at DROP_SPEED, and frame 3, set by onLand, hides the trap
	 * and starts a 50-tick return timer in mode 4.
	 */
	private void updateDrop() {
		// While frame 1 is still counting down, this test fails and the final else runs, so the
		// player is checked for contact during the delay as well.
		if (frameIndex == 1 && --bulletType < 0) {
			setFrame(2, true);
			velocityY = DROP_SPEED;
			tryContact(engine.playerSprite);
		} else if (frameIndex == 3) {
			if (animFinished) {
				onScreen = false;
				setMode(4);
				bulletType = 50;
			}
		} else
			tryContact(engine.playerSprite);
	}

	/**
	 * With bitwise & both tests are evaluated; they reduce to |relativeX| < 40 and relativeY < 5.
	 * For example, relativeX -35 gives 35 - 30 = 5 < 10, so with relativeY 0 the trap arms.
	 */
	private void waitForTargetBelow() {
		if (((Math.abs(relativeX) - NEAR_RANGE < NEAR_MARGIN ? 1 : 0) & (relativeY
				- NEAR_HEIGHT < 0 ? 1 : 0)) != 0) {
			setFrame(1, false);
			bulletType = FRAME_PERIOD;
			setMode(1);
		}
	}

	/**
	 * Mode 4 of actionType 7: contact with the player is tested only during the first two frame
	 * steps, and the sprite stops moving once its animation ends.
	 */
	private void updateFadeOut() {
		if (animFinished)
			canMove = false;
		if (frameStep <= 1)
			tryContact(engine.playerSprite);
	}

	/**
	 * Runs only on even frameStep values. Minions are released one at a time: each must have
	 * finished its non-looping animation before it is switched to looping frame 2, allowed to move
	 * and put in mode 4.
	 */
	private void updateChildren() {
		if (frameStep % 2 == 0 && minions != null) {
			if (minionIndex < minions.length) {
				if (((GameSprite) minions[minionIndex]).animFinished) {
					minions[minionIndex].setFrame(2, true);
					((GameSprite) minions[minionIndex]).canMove = true;
					minions[minionIndex].setMode(4);
					minionIndex++;
				}
			} else
				minionIndex = 0;
		}
	}

	/**
	 * Mode 4 of TYPE_WALL, the charge launched from mode 8. It stops when within 20 by 50 or 50 by
	 * 20 pixels of the target, when more than 200 pixels away on either axis, or when the
	 * MAX_RANGE tick budget in bulletType runs out.
	 */
	private void updateChase() {
		tryContact(engine.playerSprite);
		if (Math.abs(posX - targetX) < 20 && Math.abs(posY - targetY) < 50
				|| Math.abs(posX - targetX) < 50
				&& Math.abs(posY - targetY) < 20) {
			// Either exit leads to the same result: the sprite stops, goes to mode 1 and waits 10
			// ticks before aiming again.
			velocityX = 0;
			velocityY = 0;
			setFrame(1, true);
			setMode(1);
			bulletType = 10;
		} else if (Math.abs(posX - targetX) > 200
				|| Math.abs(posY - targetY) > 200 || --bulletType < 0) {
			velocityX = 0;
			velocityY = 0;
			setFrame(1, true);
			setMode(1);
			bulletType = 10;
		}
	}

	/**
	 * Mode 4 of TYPE_TIMED: once the explosion animation ends, the sprite is disabled and hidden,
	 * and a blast sprite with the same level and attackPower takes its place.
	 */
	private void finishExplosion() {
		if (animFinished) {
			canMove = false;
			active = false;
			canMove = false;
			onScreen = false;
			spawnExplosionBlast();
		}
	}

	/**
	 * The velocity is the offset divided by AIM_DIVISOR, with its sign reversed, so the sprite
	 * moves in the direction it now faces. For example, relativeX 80 and relativeY -24 give
	 * velocity (-10, 3); both branches compute the same values.
	 */
	private void updateFly() {
		facingLeft = relativeX > 0;
		if (!facingLeft) {
			velocityX = -relativeX / AIM_DIVISOR;
			velocityY = -relativeY / AIM_DIVISOR;
		} else {
			velocityX = -relativeX / AIM_DIVISOR;
			velocityY = -relativeY / AIM_DIVISOR;
		}
		// Within 60 pixels on both axes the sprite stops, clears localFlag (set by onContact) and
		// enters mode 4, where finishExplosion waits for the animation.
		if (((Math.abs(relativeX) <= NEAR_RANGE * 2 ? 1 : 0) & (Math
				.abs(relativeY) <= NEAR_RANGE * 2 ? 1 : 0)) != 0) {
			setFrame(2, false);
			velocityY = 0;
			velocityX = 0;
			localFlag = false;
			setMode(4);
		}
	}

	/**
	 * Mode 0 of TYPE_TIMED. The direction flip below still runs on the tick that switches to mode
	 * 1.
	 */
	private void updatePatrol() {
		if (Math.abs(relativeX) < WIDE_RANGE + 20
				&& Math.abs(relativeY) < TALL_RANGE + 20)
			setMode(1);
		// Every 24 ticks the walking direction flips at WALK_SPEED.
		if (--bulletStep < 0) {
			if (velocityX >= 0) {
				velocityX = -WALK_SPEED;
				facingLeft = true;
			} else {
				velocityX = WALK_SPEED;
				facingLeft = false;
			}
			bulletStep = 23;
		}
	}

	/**
	 * Mode 4 of TYPE_SLIDE: the shot fires when frameStep reaches 6, after relativeX/Y are
	 * refreshed. When the animation ends, walking resumes in the facing direction and mode 1
	 * counts 30 ticks in updateCountdown before the next attack.
	 */
	private void updateRetreat() {
		if (frameStep == 6) {
			updateRelativePos();
			fireAimedShot();
			bulletType = LONG_RECOVER;
		} else if (animFinished) {
			if (facingLeft)
				velocityX = -WALK_SPEED;
			else
				velocityX = WALK_SPEED;
			setFrame(1, true);
			setMode(1);
			bulletType = LONG_RECOVER;
		}
	}

	/**
	 * Mode 0 of TYPE_SLIDE turns around every 21 ticks (bulletType 20 down to -1). The same
	 * bulletType carries over as the mode 1 countdown when the player comes within range.
	 */
	private void updateWander() {
		if (Math.abs(relativeX) < WIDE_RANGE
				&& Math.abs(relativeY) < TALL_RANGE)
			setMode(1);
		if (--bulletType < 0) {
			if (velocityX >= 0) {
				velocityX = -WALK_SPEED;
				facingLeft = true;
			} else {
				velocityX = WALK_SPEED;
				facingLeft = false;
			}
			bulletType = 20;
		}
	}

	/**
	 * Starts the mode 8 wind-up of 10 ticks and stores the launch velocity for later. For example,
	 * relativeX 64 and relativeY -40 store (-8, 5); mode 8 copies them into velocityX/Y when its
	 * countdown expires.
	 */
	private void aimCharge() {
		facingLeft = relativeX > 0;
		setFrame(1, false);
		setMode(8);
		bulletType = 10;
		if (relativeX > 0) {
			facingLeft = true;
			launchVelocityX = -relativeX / AIM_DIVISOR;
			launchVelocityY = -relativeY / AIM_DIVISOR;
		} else {
			facingLeft = false;
			launchVelocityX = -relativeX / AIM_DIVISOR;
			launchVelocityY = -relativeY / AIM_DIVISOR;
		}
	}

	/**
	 * Mode 0 of TYPE_ATTACK: the sprite becomes visible only when the player enters the 70 by 100
	 * box. The vertical test here is <=, where the other idle checks use <.
	 */
	private void updateSpecialIdle() {
		if (Math.abs(relativeX) < WIDE_RANGE
				&& Math.abs(relativeY) <= TALL_RANGE) {
			visible = true;
			setMode(1);
		}
	}

	/**
	 * Mode 1 of TYPE_ATTACK: each time the non-looping frame 1 ends, walking speed is set in the
	 * facing direction and the frame restarts; leaving the 70-pixel band stops movement.
	 */
	private void updateRunIn() {
		if (Math.abs(relativeX) < WIDE_RANGE) {
			if (animFinished) {
				if (facingLeft)
					velocityX = -WALK_SPEED;
				else
					velocityX = WALK_SPEED;
				setFrame(1, false);
				tryContact(engine.playerSprite);
			}
		} else
			canMove = false;
	}

	/**
	 * Mode 4 of TYPE_CHASE. It fires on frameStep FRAME_TARGET and sets a 30-tick countdown, which
	 * updateCountdown in mode 1 then spends walking before the next frame 2 attack.
	 */
	private void updateCharge() {
		if (frameStep == FRAME_TARGET) {
			updateRelativePos();
			fireAimedShot();
			bulletType = LONG_RECOVER;
		} else if (animFinished) {
			if (facingLeft)
				velocityX = -WALK_SPEED;
			else
				velocityX = WALK_SPEED;
			setFrame(1, true);
			setMode(1);
		}
	}

	private void updateSwing() {
		// The range check is repeated after the animation ends, so a player still inside the melee
		// box gets another strike without a walking step in between.
		if (animFinished) {
			updateRelativePos();
			if (Math.abs(relativeX) < NEAR_RANGE
					&& Math.abs(relativeY) <= NEAR_HEIGHT) {
				facingLeft = relativeX >= 0;
				setFrame(2, true);
				setMode(4);
			} else {
				// Walking resumes with the speed saved in launchVelocityX, and facing follows its sign.
				velocityX = launchVelocityX;
				// A saved speed of zero counts as facing left.
				facingLeft = velocityX <= 0;
				setFrame(1, false);
				setMode(1);
			}
		} else
			tryContact(engine.playerSprite);
	}

	private void updateDeath() {
		// When bulletType drops below zero the sprite drops its reward, spawns a replacement
		// enemy, releases linked sprites in releaseData and then deactivates.
		if (--bulletType < 0) {

			// A one-time reward: autoCount is set to 1 here, so the special drop happens at most
			// once until something resets it. If slot 0's kind matches none of the three columns,
			// nothing drops on that death; once autoCount is 1, later deaths use the normal drop
			// below.
			if (spriteType == 26 && GameMain.currentScene == 13
					&& spriteIndex == 100 && GameMain.autoCount == 0) {
				GameMain.autoCount = 1;
				if (TaskScreen.slots[0].getKind() == ResourceTables.COLUMN_TWO)
					dropPickupVariant(0x3e, 0x17, 6);
				else if (TaskScreen.slots[0].getKind() == ResourceTables.COLUMN_THREE)
					dropPickupVariant(0x3e, 0x11, 0);
				else if (TaskScreen.slots[0].getKind() == ResourceTables.COLUMN_ONE)
					dropPickupVariant(0x3e, 0x14, 3);
			} else if (actionType != TYPE_TIMED && actionType != 10)
				if (dropItemId != 0)
					dropCollectItem(dropItemId, 0);
				else
					dropLoot();
			spawnDeathPuff();
			releaseData();
			deactivate(false);
		} else if (bulletType == 1) {
			awardExperience(calcKillExperience(level) * GameMain.mapFlag);
			bulletType--;
			launchVelocityX = 0;
			launchVelocityY = 0;
		}
	}

	/**
	 * Two independent rolls are made. The first picks a scene-specific item pair, and the second
	 * picks items 29/30 in every band, both with chance player level / 500 plus a base that falls
	 * from 12 to 5 across eight scene bands. Scenes above 273 drop nothing.
	 */
	private void dropLoot() {
		if (GameMain.currentScene <= 19) {
			int roll = GameHelper.randomInRange(0, 100);
			// Example: player level 1000 in scene 40 gives 1000 / 500 + 11 = 13; a roll of 12
			// passes and, being even, drops item 36.
			if (roll < engine.playerSprite.getLevel() / 500 + 12)
				dropCollectItem(roll % 2 != 0 ? 35 : 34, 0);
		} else if (GameMain.currentScene <= 51) {
			int roll = GameHelper.randomInRange(0, 100);
			if (roll < engine.playerSprite.getLevel() / 500 + 11)
				dropCollectItem(roll % 2 != 0 ? 37 : 36, 0);
		} else if (GameMain.currentScene <= 82) {
			int roll = GameHelper.randomInRange(0, 100);
			if (roll < engine.playerSprite.getLevel() / 500 + 10)
				dropCollectItem(roll % 2 != 0 ? 39 : 38, 0);
		} else if (GameMain.currentScene <= 122) {
			int roll = GameHelper.randomInRange(0, 100);
			if (roll < engine.playerSprite.getLevel() / 500 + 9)
				dropCollectItem(roll % 2 != 0 ? 41 : 40, 0);
		} else if (GameMain.currentScene <= 158) {
			int roll = GameHelper.randomInRange(0, 100);
			if (roll < engine.playerSprite.getLevel() / 500 + 8)
				dropCollectItem(roll % 2 != 0 ? 43 : 42, 0);
		} else if (GameMain.currentScene <= 199) {
			int roll = GameHelper.randomInRange(0, 100);
			if (roll < engine.playerSprite.getLevel() / 500 + 7)
				dropCollectItem(roll % 2 != 0 ? 45 : 44, 0);
		} else if (GameMain.currentScene <= 235) {
			int roll = GameHelper.randomInRange(0, 100);
			if (roll < engine.playerSprite.getLevel() / 500 + 6)
				dropCollectItem(roll % 2 != 0 ? 47 : 46, 0);
		} else if (GameMain.currentScene <= 273) {
			int roll = GameHelper.randomInRange(0, 100);
			if (roll < engine.playerSprite.getLevel() / 500 + 5)
				dropCollectItem(roll % 2 != 0 ? 49 : 48, 0);
		}
		if (GameMain.currentScene <= 19) {
			int roll = GameHelper.randomInRange(0, 100);
			if (roll < engine.playerSprite.getLevel() / 500 + 12)
				dropCollectItem(roll % 2 != 0 ? 30 : 29, 0);
		} else if (GameMain.currentScene <= 51) {
			int roll = GameHelper.randomInRange(0, 100);
			if (roll < engine.playerSprite.getLevel() / 500 + 11)
				dropCollectItem(roll % 2 != 0 ? 30 : 29, 0);
		} else if (GameMain.currentScene <= 82) {
			int roll = GameHelper.randomInRange(0, 100);
			if (roll < engine.playerSprite.getLevel() / 500 + 10)
				dropCollectItem(roll % 2 != 0 ? 30 : 29, 0);
		} else if (GameMain.currentScene <= 122) {
			int roll = GameHelper.randomInRange(0, 100);
			if (roll < engine.playerSprite.getLevel() / 500 + 9)
				dropCollectItem(roll % 2 != 0 ? 30 : 29, 0);
		} else if (GameMain.currentScene <= 158) {
			int roll = GameHelper.randomInRange(0, 100);
			if (roll < engine.playerSprite.getLevel() / 500 + 8)
				dropCollectItem(roll % 2 != 0 ? 30 : 29, 0);
		} else if (GameMain.currentScene <= 199) {
			int roll = GameHelper.randomInRange(0, 100);
			if (roll < engine.playerSprite.getLevel() / 500 + 7)
				dropCollectItem(roll % 2 != 0 ? 30 : 29, 0);
		} else if (GameMain.currentScene <= 235) {
			int roll = GameHelper.randomInRange(0, 100);
			if (roll < engine.playerSprite.getLevel() / 500 + 6)
				dropCollectItem(roll % 2 != 0 ? 30 : 29, 0);
		} else if (GameMain.currentScene <= 273) {
			int roll = GameHelper.randomInRange(0, 100);
			if (roll < engine.playerSprite.getLevel() / 500 + 5)
				dropCollectItem(roll % 2 != 0 ? 30 : 29, 0);
		}
	}

	/**
	 * Waits for the current animation to finish before returning to frame 0 and mode 0, so a hurt
	 * animation always plays out.
	 */
	private void returnToIdle() {
		if (animFinished) {
			setFrame(0, false);
			setMode(0);
		}
	}

	private void updateStillFrame() {
		// Uses updateRelativeSimple, unlike the other states, which call updateRelativePos, before
		// testing melee range.
		updateRelativeSimple();
		startMeleeIfClose();
	}

	/**
	 * Mode 1 of TYPE_MOVE only checks contact; the movement comes from the velocity set in
	 * startWalkToPlayer and reversed by the wall and edge handlers.
	 */
	private void updateWalkOnly() {
		tryContact(engine.playerSprite);
	}

	/**
	 * On expiry it always switches to frame 2 and mode 4. Each actionType that uses it gives mode
	 * 4 its own meaning, such as a shot or a wall-charge.
	 */
	private void updateCountdown() {
		if (--bulletType < 0) {
			setFrame(2, false);
			setMode(4);
		}
	}

	/**
	 * relativeX of 0 or more means walking left. For example, relativeX 0 sets velocityX to -2 and
	 * faces left.
	 */
	private void startWalkToPlayer() {
		updateRelativePos();
		velocityX = relativeX >= 0 ? -WALK_SPEED : WALK_SPEED;
		facingLeft = relativeX >= 0;
		setFrame(1, false);
		setMode(1);
	}

	private void startCreepToPlayer() {
		updateRelativePos();
		velocityX = relativeX >= 0 ? -CREEP_SPEED : CREEP_SPEED;
		facingLeft = relativeX >= 0;
		setFrame(1, false);
		setMode(1);
	}

	/**
	 * The horizontal span runs from the leading edge now to the leading edge after moveDeltaX. The
	 * row is taken one pixel below the hitbox bottom, and all indices are clamped to the grid so
	 * the tile lookup stays inside the array.
	 */
	private void resolveTileCollision() {
		if (velocityX == 0)
			return;
		int startX, endX;
		int topY, bottomY;
		if (velocityX > 0) {
			startX = posX + hitbox[2];
			endX = posX + moveDeltaX + hitbox[2];
		} else {
			startX = posX + moveDeltaX + hitbox[0];
			endX = posX + hitbox[0];
		}
		topY = posY + hitbox[1] + 1;
		bottomY = posY + hitbox[3] + 1;
		int startCol = startX / engine.tileMap.tileW;
		int topRow = topY / engine.tileMap.tileH;
		int endCol = endX / engine.tileMap.tileW;
		int bottomRow = bottomY / engine.tileMap.tileH;
		startCol = GameHelper.clamp(startCol, 0, engine.tileMap.columns - 1);
		endCol = GameHelper.clamp(endCol, 0, engine.tileMap.columns - 1);
		topRow = GameHelper.clamp(topRow, 0, engine.tileMap.rows - 1);
		bottomRow = GameHelper.clamp(bottomRow, 0, engine.tileMap.rows - 1);
		for (int col = startCol; col <= endCol; col++) {
			// Only one tile is sampled, at the bottom row and the leading column (endCol moving
			// right, startCol moving left), regardless of col; the snap is to that column's edge.
			int tile = velocityX > 0 ? 
					engine.tileMap.mainLayer.tileIndices[engine.tileMap.columns * bottomRow + endCol] : 
						engine.tileMap.mainLayer.tileIndices[engine.tileMap.columns * bottomRow + startCol];
			if (tile == -1) {
				if (velocityX > 0) {
					// Example: tileW 16, endCol 5, posX + hitbox[2] = 70 gives moveDeltaX = 80 - 70 -
					// 1 = 9, stopping the right edge at pixel 79.
					moveDeltaX = engine.tileMap.tileW * endCol - (posX + hitbox[2]) - 1;
					switch (spriteType) {
					case 15: // '\017'
					case 16: // '\020'
					case 17: // '\021'
						velocityX = -CREEP_SPEED;
						facingLeft = true;
						return;
					}
					velocityX = -WALK_SPEED;
					facingLeft = true;
					return;
				}
				// As the sampled tile ignores col, this branch returns on the first pass, where
				// col equals startCol. Example: tileW 16, startCol 3, posX + hitbox[0] = 66 gives
				// 64 - 66 + 1 = -1, leaving the left edge at pixel 65.
				moveDeltaX = (col + 1) * engine.tileMap.tileW - (posX + hitbox[0]) + 1;
				switch (spriteType) {
				case 15: // '\017'
				case 16: // '\020'
				case 17: // '\021'
					velocityX = CREEP_SPEED;
					facingLeft = false;
					return;
				}
				velocityX = WALK_SPEED;
				facingLeft = false;
				return;
			}
		}

	}

	/**
	 * Only dropStyleScatter changes the result: both branches of the first test spawn the same
	 * fly-mode projectile. Scatter gives it a random horizontal speed signed by its relativeX and
	 * arms it; any other style calls startFlight.
	 */
	private void spawnProjectileFor(int spawnState) {
		if (projectile == null) {
			if (spawnState == GameSprite.dropStyleFly) {
				projectile = (Projectile) engine.spawnSprite(4, 0, posX, posY);
				projectile.resetState();
				projectile.actionType = Projectile.MODE_FLY;
			} else {
				projectile = (Projectile) engine.spawnSprite(4, 0, posX, posY);
				projectile.resetState();
				projectile.actionType = Projectile.MODE_FLY;
			}
			projectile.rewardAmount = 5;
			projectile.drawDepth = 10;
			projectile.setMode(0);
			projectile.updateRelativeWithOffset();
			if (spawnState == GameSprite.dropStyleScatter) {
				int roll = GameHelper.randomInRange(0, 100);
				// Java's % keeps the sign of the dividend. For example, a roll of 37 with a limit
				// of 10 gives 7 or -7.
				projectile.velocityX = projectile.relativeX > 0 ? 
						roll % Projectile.MAX_SPAWN_SPEED_X : -roll % Projectile.MAX_SPAWN_SPEED_X;
				projectile.velocityY = 0;
				projectile.armed = true;
			} else
				projectile.startFlight();
			
			if (actionType == 64) 
				projectile.setFrame(1, false);
		} else if (!((GameSprite) projectile).canMove) {
			((GameSprite) projectile).canMove = true;
			projectile.setFrame(0, true);
			projectile.setMode(0);
			projectile.posX = posX + GameHelper.randomInRange(0, 3) % 3;
			if (spawnState == GameSprite.dropStyleFly)
				projectile.posY = posY + GameHelper.randomInRange(0, 3) % 3;
			else
				projectile.posY = posY - 30 + GameHelper.randomInRange(0, 3) % 3;
			projectile.rewardAmount = 5;
			projectile.drawDepth = 10;
			projectile.resetState();
			projectile.updateRelativeWithOffset();
			if (spawnState == GameSprite.dropStyleScatter) {
				int roll = GameHelper.randomInRange(0, 100);
				projectile.velocityX = projectile.relativeX > 0 ? 
						roll % Projectile.MAX_SPAWN_SPEED_X : -roll % Projectile.MAX_SPAWN_SPEED_X;
				projectile.velocityY = -roll % Projectile.MAX_SPAWN_SPEED_Y;
				projectile.armed = true;
			} else
				projectile.startFlight();
			
		}
		projectile = null;
	}

	private void updateDropTrap() {
		updateRelativePos();
		switch (currentMode) {
		case 0:
			waitForTargetBelow();
			break;
		case 1:
			updateDrop();
			break;
		case 4:
			updateReturnTimer();
		}
	}

	/**
	 * The else pairs with the inner countdown test, so the timer only runs while on the ground.
	 * When it expires, the trap jumps back to the spawn point saved in initSprite and becomes
	 * visible again.
	 */
	private void updateReturnTimer() {
		if (onGround)
			if (--bulletType < 0) {
				posX = targetX;
				posY = targetY;
				setFrame(0, true);
				setMode(0);
				onScreen = true;
			} else
				onScreen = false;
	}

	/**
	 * actionType 7 has three steps: mode 0 wakes all four minions in mode 3 in a single tick, mode
	 * 1 releases them one by one, and mode 4 fades this sprite out.
	 */
	private void updateSpawnPhase() {
		updateRelativePos();
		switch (currentMode) {
		case 0:
			// Requires minions to be set, which initSprite does only for actionType 7 with a
			// nonzero extraPoints[0].
			for (int i = 0; i < minions.length; i++) {
				minions[i].active = true;
				((GameSprite) minions[i]).canMove = true;
				minions[i].visible = true;
				minions[i].onScreen = true;
				minions[i].setMode(3);
			}
			setMode(1);
			break;
		case 1:
			updateChildren();
			break;
		case 4:
			updateFadeOut();
		}
	}

	/**
	 * State machine for TYPE_TIMED: patrol, fly, explode. Mode 12 keeps the sprite hidden until
	 * its countdown ends, then it flies.
	 */
	private void updateSkillPhase() {
		updateRelativePos();
		switch (currentMode) {
		case 0: // '\0'
			updatePatrol();
			break;
		case 1: // '\001'
			updateFly();
			break;
		case 2: // '\002'
			// After the hurt animation, it goes back to the frame and mode held in prevFrameIndex
			// and prevMode instead of a fixed state.
			if (animFinished) {
				setFrame(prevFrameIndex, false);
				setMode(prevMode);
			}
			break;
		case 4: // '\004'
			finishExplosion();
			break;
		case 10: // '\n'
			updateDeath();
			break;
		case 12: // '\f'
			if (--bulletType < 0) {
				setMode(1);
				onScreen = true;
			} else
				onScreen = false;
			break;
		}
	}

	/**
	 * State machine for TYPE_SLIDE: wander, walk-countdown, attack with shot, hurt, death. After a
	 * hurt animation it returns to the walking countdown.
	 */
	private void updateSkillPhaseB() {
		updateRelativePos();
		switch (currentMode) {
		case 0: // '\0'
			updateWander();
			break;
		case 1: // '\001'
			updateCountdown();
			break;
		case 2: // '\002'
			if (animFinished) {
				setFrame(1, false);
				setMode(1);
			}
			break;
		case 4: // '\004'
			updateRetreat();
			break;
		case 10: // '\n'
			updateDeath();
			break;
		}
	}

	/**
	 * State machine for TYPE_WALL: detect, wait, aim (mode 8), charge (mode 4), hurt, death. It is
	 * skipped while the hitbox lies more than 40 pixels outside the camera view, except while
	 * dying.
	 */
	private void updateChaseAdvanced() 
	{
		int minX = engine.cameraX - 40;
		int maxX = engine.cameraX + engine.screenWidth + 40;
		int minY = engine.cameraY - 40;
		int maxY = engine.cameraY + engine.screenHeight + 40;
		// only act while near the visible area, unless already dying
		if (currentMode != 10 && (posX + hitbox[2] < minX || posX + hitbox[0] > maxX))
			return;
		if (currentMode != 10 && (posY + hitbox[3] < minY || posY + hitbox[1] > maxY))
			return;
		updateRelativePos();
		switch (currentMode) {
		case 0:
			if (Math.abs(relativeX) < WIDE_RANGE
					&& Math.abs(relativeY) < TALL_RANGE) 
				setMode(1);
			break;
		case 1:
			if (--bulletType < 0) {
				aimCharge();
				// The target is fixed at the player's position when the aim starts, so the charge
				// in updateChase ends near that spot even if the player moves.
				targetX = engine.playerSprite.posX;
				targetY = engine.playerSprite.posY;
			}
			break;
		case 2:
			returnToIdle();
			break;
		case 4:
			updateChase();
			break;
		case 8:
			if (--bulletType < 0) {
				setFrame(2, false);
				setMode(4);
				// The charge velocity was already fixed by aimCharge; bulletType becomes the
				// 100-tick charge budget.
				velocityX = launchVelocityX;
				velocityY = launchVelocityY;
				bulletType = MAX_RANGE;
			}
			break;
		case 10:
			updateDeath();
			break;
		}
	}

	/**
	 * State machine for TYPE_ATTACK: appear, walk, hurt, swing, death.
	 */
	private void updateAttackPhase() {
		updateRelativePos();
		switch (currentMode) {
		case 0:
			updateSpecialIdle();
			break;
		case 1:
			updateRunIn();
			break;
		case 2:
			returnToIdle();
			break;
		case 4:
			updateSwing();
			break;
		case 10:
			updateDeath();
			break;
		}
	}

	/**
	 * State machine for TYPE_CHASE: modes 0 and 1 both run the walking countdown, mode 4 is the
	 * shooting attack and mode 2 is the hurt pause.
	 */
	private void updateFloatPhase() {
		switch (currentMode) {
		case 0:
			updateCountdown();
			break;
		case 1:
			updateCountdown();
			break;
		case 2:
			if (--bulletStep < 0)
				returnToIdle();
			break;
		case 4:
			updateCharge();
			break;
		case 10:
			updateDeath();
			break;
		}
	}

	/**
	 * State machine for TYPE_MOVE: mode 0 re-aims toward the player and enters mode 1, which keeps
	 * walking while checking contact.
	 */
	private void updateGroundPhase() {
		switch (currentMode) {
		case 0:
			startWalkToPlayer();
			break;
		case 1:
			updateWalkOnly();
			break;
		case 2:
			if (--bulletStep < 0)
				returnToIdle();
			break;
		case 10:
			updateDeath();
			break;
		}
	}

	@Override 
	public void initSprite() {
		
		// level sets both attackPower and currentLife through calcAttackForLevel and calcLifeForLevel:
		// actionType 10 is fixed at 1, extraPoints overrides it when its first entry is nonzero,
		// otherwise it is currentScene / 4 + 1 (scene 13 gives 4).
		if(actionType == 10) level = 1;
		else if(extraPoints != null && extraPoints[0] != 0) {
			level = extraPoints[0];
			dropItemId = extraPoints[1];
		} else {
			level = GameMain.currentScene / 4;
			level++;
		}
		if (actionType == 7) {
			// actionType 7 reads extraPoints without a null check and expects four sprite indices
			// in entries 1 to 4 that refer to PlayerActor instances.
			if (extraPoints[0] != 0) {
				minions = new PlayerActor[4];
				minions[0] = (PlayerActor) engine.sprites[extraPoints[1]];
				minions[1] = (PlayerActor) engine.sprites[extraPoints[2]];
				minions[2] = (PlayerActor) engine.sprites[extraPoints[3]];
				minions[3] = (PlayerActor) engine.sprites[extraPoints[4]];
				((GameSprite) minions[0]).loopAnim = false;
				((GameSprite) minions[1]).loopAnim = false;
				((GameSprite) minions[2]).loopAnim = false;
				((GameSprite) minions[3]).loopAnim = false;
			}
		} else if(actionType == TYPE_MAIN || actionType == TYPE_MOVE || actionType == TYPE_CHASE) 
			accelY = 10;
		else if (actionType == 8) {
			// The spawn point is saved as the drop trap's home position, which updateReturnTimer
			// teleports back to.
			targetX = posX;
			targetY = posY;
		} else if(actionType == 9) 
			loopAnim = false;

		if(actionType == TYPE_MAIN || actionType == TYPE_MOVE || actionType == TYPE_CHASE || actionType == TYPE_ATTACK || 
				actionType == TYPE_WALL || actionType == TYPE_SLIDE || actionType == TYPE_TIMED) {
			attackPower = calcAttackForLevel(level);
			// Only actionTypes 0 to 6 get life from level; actionType 10 gets 1 life, and types 7,
			// 8 and 9 keep whatever currentLife they already held.
			currentLife = calcLifeForLevel(level);
			baseMaxLife = currentLife;
		} 
		else if(actionType == 10) {
			currentLife = 1;
		}
		
		// snap the spawn height to the 10-pixel grid
		if(actionType != 10) if(posY % 10 != 0 && actionType != TYPE_SLIDE && actionType != TYPE_TIMED) posY += 10 - (posY % 10);
	}

	public void setSpawnEnabled(boolean enabled) {
		spawnEnabled = enabled;
	}

	@Override
	public boolean isHittable() {
		return true;
	}

	@Override
	public boolean onContact(GameSprite sprite) {
		localFlag = true;
		return false;
	}

	/**
	 * Empty hook, called by receiveHit each time nonzero damage lands.
	 */
	public void onHitEffect() {
	}

	@Override
	public void updateBehavior() {
		// The hitbox contact check runs every tick before any state logic, whatever the actionType
		// or mode.
		tryContactHitbox(engine.playerSprite);

		if(actionType == TYPE_MAIN) tickMain();
		else if(actionType == TYPE_MOVE) updateGroundPhase();
		else if(actionType == TYPE_CHASE) updateFloatPhase();
		else if(actionType == TYPE_ATTACK) updateAttackPhase();
		else if(actionType == TYPE_WALL) updateChaseAdvanced();
		else if(actionType == TYPE_SLIDE) updateSkillPhaseB();
		else if(actionType == TYPE_TIMED) {
			// TYPE_TIMED runs its state machine only after bulletType runs out or while dying;
			// in the second half of the countdown it is held still.
			if (--bulletType < 0 || currentMode == 10)
				updateSkillPhase();
			else if (bulletType <= SHORT_RECOVER / 2) {
				velocityY = 0;
				velocityX = 0;
			}

		}
		else if(actionType == 7) updateSpawnPhase();
		else if(actionType == 8) updateDropTrap();
		else if(actionType == 9) {
			updateRelativePos();
			switch (currentMode) {
			case 0:
				// actionType 9 sets loopAnim false in initSprite, so its frame 2 can finish and
				// return to looping frame 0; the rest of the time it pushes the player aside.
				if (animFinished && frameIndex == 2)
					setFrame(0, true);
				else
					pushAside(engine.playerSprite);
			}
		}
		else if (actionType == 10) {
			switch (currentMode) {
			case 1:
				if (animFinished) {
					// A 2 percent roll gives loot at most once until sceneLootDropped is cleared;
					// otherwise a projectile spawns and every 50th such spawn also gives item 54.
					if (!GameMain.sceneLootDropped && GameHelper.randomInRange(0, 100) < 2) {
						dropLoot();
						GameMain.sceneLootDropped = true;
					} else {
						Projectile spawned = (Projectile) engine.spawnSprite(4, 1, posX, posY);
						spawned.resetState();
						spawned.rewardAmount = 1;
						spawned.actionType = Projectile.MODE_FLY;
						spawned.drawDepth = 10;
						spawned.setMode(0);
						spawned.updateRelativeWithOffset();
						spawned.armed = true;
						spawned.velocityY = 0;
						spawned.velocityX = 0;
						GameMain.killCount++;
						// Example: the 50th spawn here drops item 54 and resets the count, so the
						// next bonus comes after another 50 spawns.
						if (GameMain.killCount == 50) {
							dropCollectItem(54, 0);
							GameMain.killCount = 0;
						}
					}
					releaseData();
					deactivate(false);
				}
				break;
			case 10:
				// A hit puts the sprite in mode 10, which here only switches it to frame 1 and
				// mode 1; the payout then happens when that animation finishes.
				setFrame(1, false);
				setMode(1);
				break;
			}
		}
	}

	@Override
	public boolean receiveHit(GameSprite sprite) {
		int damage;
		// The damage source is chosen by the attacker's spriteType. Mode 10 (dying) always rejects
		// the hit. In mode 2 (hurt) the hit is accepted for types 1, 44 and 45, but gives 0 damage
		// for types 47 and 48 and is rejected for type 49 and any other type.
		switch (sprite.spriteType) {
		case 1: // '\001'
			// Damage for sprite type 1 is scaled by weaponFrameOffset: 6 gives 85 percent and 12 gives 70
			// percent, every other slot full damage. Example: getAttackPower 40 in slot 12 gives
			// 40 * 70 / 100 = 28.
			if (currentMode != 10 && currentMode != 2) {
				if (GameMain.weaponFrameOffset == 0)
					damage = sprite.getAttackPower();
				else if (GameMain.weaponFrameOffset == 6)
					damage = sprite.getAttackPower() * 85 / 100;
				else if (GameMain.weaponFrameOffset == 12)
					damage = sprite.getAttackPower() * 70 / 100;
				else
					damage = sprite.getAttackPower();
			} else if (currentMode == 2) {
				if (GameMain.weaponFrameOffset == 0)
					damage = sprite.getAttackPower();
				else if (GameMain.weaponFrameOffset == 6)
					damage = sprite.getAttackPower() * 85 / 100;
				else if (GameMain.weaponFrameOffset == 12)
					damage = sprite.getAttackPower() * 70 / 100;
				else
					damage = sprite.getAttackPower();
			} else
				return false;
			break;

		case 44:
			if (currentMode != 10 && currentMode != 2) {
				// A sweep does a fixed share of this sprite's own maximum life, whatever the
				// attacker's power: baseMaxLife 100 gives 100 / 5 + 2 = 22.
				if (sprite.actionType == Enemy.KIND_HERO_SWEEP)
					damage = baseMaxLife / 5 + 2;
				else if (sprite.actionType == Enemy.KIND_HERO_PIERCING_SHOT) {
					if (sprite.volleySize == 1)
						damage = sprite.getAttackPower() * 70 / 100;
					else {
						// Skill damage is base attack power plus getSkillRank times (upgrade level +
						// 2), then cut to 85 or 70 percent for COLUMN_TWO or COLUMN_THREE. Example:
						// attack power 20, rank 3, upgrade 1 gives 20 + 3 * 3 = 29, or 24 for
						// COLUMN_TWO.
						damage = sprite.getAttackPower()
								+ GameMain.effects.getSkillRank(TaskScreen.slots[0].getTypeIndex())
								* (TaskScreen.slots[0].getLevel() + 2);
						if (TaskScreen.slots[0].getKind() != ResourceTables.COLUMN_ONE)
							if (TaskScreen.slots[0].getKind() == ResourceTables.COLUMN_TWO)
								damage = damage * 85 / 100;
							else if (TaskScreen.slots[0].getKind() == ResourceTables.COLUMN_THREE)
								damage = damage * 70 / 100;
					}
				} else if (sprite.actionType == Enemy.KIND_HERO_SINGLE_SHOT) {
					damage = sprite.getAttackPower()
							+ GameMain.effects.getSkillRank(TaskScreen.slots[0].getTypeIndex())
							* (TaskScreen.slots[0].getLevel() + 2);
					if (TaskScreen.slots[0].getKind() != ResourceTables.COLUMN_ONE)
						if (TaskScreen.slots[0].getKind() == ResourceTables.COLUMN_TWO)
							damage = damage * 85 / 100;
						else if (TaskScreen.slots[0].getKind() == ResourceTables.COLUMN_THREE)
							damage = damage * 70 / 100;
				} else
					damage = 0;
			} else if (currentMode == 2) {
				if (sprite.actionType == Enemy.KIND_HERO_SWEEP)
					damage = baseMaxLife / 5 + 2;
				else if (sprite.actionType == Enemy.KIND_HERO_PIERCING_SHOT) {
					if (sprite.volleySize == 1)
						damage = sprite.getAttackPower() * 70 / 100;
					else {
						damage = sprite.getAttackPower()
								+ GameMain.effects.getSkillRank(TaskScreen.slots[0].getTypeIndex())
								* (TaskScreen.slots[0].getLevel() + 2);
						if (TaskScreen.slots[0].getKind() != ResourceTables.COLUMN_ONE)
							if (TaskScreen.slots[0].getKind() == ResourceTables.COLUMN_TWO)
								damage = damage * 85 / 100;
							else if (TaskScreen.slots[0].getKind() == ResourceTables.COLUMN_THREE)
								damage = damage * 70 / 100;
					}
				} else if (sprite.actionType == Enemy.KIND_HERO_SINGLE_SHOT) {
					if (currentMode != 10) {
						damage = sprite.getAttackPower()
								+ GameMain.effects.getSkillRank(TaskScreen.slots[0].getTypeIndex())
								* (TaskScreen.slots[0].getLevel() + 2);
						if (TaskScreen.slots[0].getKind() != ResourceTables.COLUMN_ONE)
							if (TaskScreen.slots[0].getKind() == ResourceTables.COLUMN_TWO)
								damage = damage * 85 / 100;
							else if (TaskScreen.slots[0].getKind() == ResourceTables.COLUMN_THREE)
								damage = damage * 70 / 100;
					} else
						return false;
				} else
					damage = 0;
			} else if (currentMode == 10)
				return false;
			else
				damage = 0;
			break;

		case 45:
			if (currentMode != 10 && currentMode != 2) {
				damage = sprite.getAttackPower()
						+ GameMain.effects.getSkillRank(TaskScreen.slots[0].getTypeIndex())
						* (TaskScreen.slots[0].getLevel() + 2);
				if (TaskScreen.slots[0].getKind() != ResourceTables.COLUMN_ONE)
					if (TaskScreen.slots[0].getKind() == ResourceTables.COLUMN_TWO)
						damage = damage * 85 / 100;
					else if (TaskScreen.slots[0].getKind() == ResourceTables.COLUMN_THREE)
						damage = damage * 70 / 100;
			} else if (currentMode == 2) {
				damage = sprite.getAttackPower()
						+ GameMain.effects.getSkillRank(TaskScreen.slots[0].getTypeIndex())
						* (TaskScreen.slots[0].getLevel() + 2);
				if (TaskScreen.slots[0].getKind() != ResourceTables.COLUMN_ONE)
					if (TaskScreen.slots[0].getKind() == ResourceTables.COLUMN_TWO)
						damage = damage * 85 / 100;
					else if (TaskScreen.slots[0].getKind() == ResourceTables.COLUMN_THREE)
						damage = damage * 70 / 100;
			} else if (currentMode == 10)
				return false;
			else
				damage = 0;
			break;

		case 47:
		case 48:
			if (currentMode != 10 && currentMode != 2) {
				damage = sprite.getAttackPower()
						+ GameMain.effects.getSkillRank(TaskScreen.slots[0].getTypeIndex())
						* (TaskScreen.slots[0].getLevel() + 2);
				if (TaskScreen.slots[0].getKind() != ResourceTables.COLUMN_ONE)
					if (TaskScreen.slots[0].getKind() == ResourceTables.COLUMN_TWO)
						damage = damage * 85 / 100;
					else if (TaskScreen.slots[0].getKind() == ResourceTables.COLUMN_THREE)
						damage = damage * 70 / 100;
			} else if (currentMode == 2)
				damage = 0;
			else if (currentMode == 10)
				return false;
			else
				damage = 0;
			break;

		case 49:
			if (currentMode == 10 || currentMode == 2)
				return false;
			if (GameMain.weaponFrameOffset == 0)
				damage = sprite.getAttackPower();
			else if (GameMain.weaponFrameOffset == 6)
				damage = sprite.getAttackPower() * 85 / 100;
			else if (GameMain.weaponFrameOffset == 12)
				damage = sprite.getAttackPower() * 70 / 100;
			else
				damage = sprite.getAttackPower();
			break;

		default:
			if (currentMode == 10 || currentMode == 2)
				return false;
			damage = sprite.getAttackPower();
			break;
		}
		boolean hit;
		switch (actionType) {
		// actionType 10 never takes damage; any hit just switches it to mode 10, which resets it to
		// mode 1 on its next tick.
		case 10:
			setMode(10);
			hit = false;
			break;
		default:
			// critical hits double the damage
			if (sprite.actionType != Enemy.KIND_HERO_SWEEP) {
				int baseChance = critRate + (TaskScreen.slots[0] != null ? TaskScreen.slots[0].getCritStat() : 0);
				int critChance = baseChance + (TaskScreen.equippedTitle != null ? TaskScreen.equippedTitle.getCritStatCopy() : 0);
				if (critChance >= 100)
					damage *= 2;
				else if (GameHelper.randomInRange(0, 100) < critChance)
					damage *= 2;
			}
			// A zero-damage hit shows nothing and leaves life unchanged, but still falls through
			// to the hurt handling below.
			if (damage != 0) {
				showDamage(damage);
				spawnHitSpark();
				onHitEffect();
				// lifeBeforeHit keeps the value before this hit, so the pre-hit amount stays available
				// after currentLife is reduced.
				lifeBeforeHit = currentLife;
				currentLife -= damage;
			}
			// currentLife is the remaining life here; reaching zero or below moves the sprite
			// into state 10 with bulletType 3, which starts the death countdown in
			// updateDeath.
			if (currentLife <= 0) {
				GameMain.enemiesKilled++;
				// Achievements unlock only on exact equality, so each threshold fires once as
				// enemiesKilled passes 1000 and 10000.
				if (GameMain.enemiesKilled == 1000) {
					GameMain.dialog.unlockAchievement(10, TaskScreen.maxLevel);
					GameMain.dialog.appendValue(10, 600);
				} else if (GameMain.enemiesKilled == 10000) {
					GameMain.dialog.unlockAchievement(11, TaskScreen.maxLevel);
					GameMain.dialog.appendValue(11, 600);
				}
				bulletType = 3;
				setFrame(5, false);
				setMode(10);
				updateRelativeWithOffset();
				// The knockback pushes away from the side given by relativeX, 10 pixels sideways
				// and -20 vertically per tick, until updateDeath zeroes it.
				launchVelocityX = relativeX > 0 ? KNOCKBACK_X : -KNOCKBACK_X;
				launchVelocityY = -KNOCKBACK_Y;
				hit = true;
				break;
			}
			velocityX = 0;
			// relativeX is not refreshed on this path, so the facing comes from the last update of
			// the relative position.
			facingLeft = relativeX > 0;
			// spriteTypes 18 to 23 keep their current mode when hit; all others enter the 3-tick
			// hurt state in mode 2.
			if (spriteType != 18 && spriteType != 19 && spriteType != 20
					&& spriteType != 21 && spriteType != 22 && spriteType != 23) {
				bulletStep = 3;
				setFrame(5, false);
				setMode(2);
			}
			hit = true;
			break;
		}
		return hit;
	}

	public void fireAimedShot() {
		// The shot starts 30 pixels ahead of the sprite in its facing direction and 30 pixels
		// above it.
		GameSprite enemy = 
			(Enemy) engine.spawnSprite(5, 0, facingLeft ? posX - 30 : posX + 30, posY - 30);
		enemy.drawDepth = 10;
		if (spriteType == 30 || spriteType == 31 || spriteType == 32) {
			if (relativeX > 0) {
				// The 30-pixel spawn offset is removed from the horizontal distance. Example:
				// relativeX 110 and relativeY 40 give (-10, -5); relativeX 50 and relativeY 16
				// give (-2, -2), which the boost below doubles to (-4, -4).
				enemy.velocityX = -(relativeX - 30) / AIM_DIVISOR;
				enemy.velocityY = -relativeY / AIM_DIVISOR;
			} else {
				enemy.velocityX = -(relativeX + 30) / AIM_DIVISOR;
				enemy.velocityY = -relativeY / AIM_DIVISOR;
			}
			// A slow spawned hitbox is boosted: a zero component becomes 8, then a component of 15
			// or more is halved again.
			if (Math.abs(enemy.velocityX) < 4 || Math.abs(enemy.velocityY) < 4) {
				enemy.velocityX = 
					enemy.velocityX != 0 ? enemy.velocityX * 2 : 8;
				enemy.velocityY = 
					enemy.velocityY != 0 ? enemy.velocityY * 2 : 8;
			}
			// These signed comparisons only catch positive components of 15 or more; large
			// negative ones are left as they are.
			if (enemy.velocityX >= 15 || enemy.velocityY >= 15) {
				enemy.velocityX = 
					enemy.velocityX != 0 ? enemy.velocityX / 2 : 4;
				enemy.velocityY = 
					enemy.velocityY != 0 ? enemy.velocityY / 2 : 4;
			}
		} else if (spriteType == 24 || spriteType == 25 || spriteType == 26) {
			// spriteTypes 24 to 26 fire straight along the facing direction at SHOT_SPEED, with no
			// aiming.
			if (facingLeft) {
				facingLeft = true;
				enemy.velocityX = -SHOT_SPEED;
			} else {
				facingLeft = false;
				enemy.velocityX = SHOT_SPEED;
			}
		}
		// The shot takes this sprite's level and is marked as a monster shot.
		enemy.level = level;
		enemy.actionType = Enemy.KIND_MONSTER_SHOT;
	}

	@Override
	public void releaseData() {
		if (linkA != null) {
			linkA.active = false;
			((GameSprite) linkA).canMove = false;
			linkA = null;
		}
		if (linkB != null)
			linkB = null;
		if (linkC != null) {
			linkC.active = false;
			((GameSprite) linkC).canMove = false;
			linkC = null;
		}
		if (projectile != null)
			projectile = null;
		if (linkD != null) {
			linkD.active = false;
			((GameSprite) linkD).canMove = false;
			linkD = null;
		}
		// Each minion is deactivated and removed from the array before the array itself is
		// dropped.
		if (minions != null) {
			for (int i = 0; i < minions.length; i++) {
				minions[i].active = false;
				((GameSprite) minions[i]).canMove = false;
				minions[i] = null;
			}
			minions = null;
		}
	}

	public void startMeleeIfClose() {
		if (Math.abs(relativeX) < NEAR_RANGE
				&& Math.abs(relativeY) <= NEAR_HEIGHT) {
			// The current walking speed is stored in launchVelocityX so updateSwing can restore it
			// after the close-range attack.
			launchVelocityX = velocityX;
			velocityX = 0;
			facingLeft = relativeX >= 0;
			setFrame(2, false);
			setMode(4);
		}
	}

	public void spawnExplosionBlast() {
		GameSprite enemy = 
			(Enemy) engine.spawnSprite(2, 5, posX, posY);
		enemy.drawDepth = 20;
		enemy.setMode(0);
		enemy.actionType = Enemy.KIND_MONSTER_BLAST;
		enemy.level = level;
		// The blast takes this sprite's level and attackPower.
		enemy.attackPower = attackPower;
	}

	public void spawnDeathPuff() {
		GameSprite enemy = 
			(Enemy) engine.spawnSprite(2, GameHelper.randomInRange(0, 4), posX, posY);
		enemy.setMode(0);
		enemy.actionType = Enemy.KIND_EFFECT;
		enemy.canMove = true;
		enemy.drawDepth = 20;
	}

	@Override
	public void checkOverlaps() {
	}

	@Override
	public void update() 
	{
		// The step is taken from the current velocity. Collision and clamp handlers then trim
		// moveDeltaX/Y or reverse velocity, and the position moves only at the end, after onUpdate
		// and returnToTarget.
		prevPosX = posX;
		prevY = posY;
		moveDeltaX = velocityX;
		moveDeltaY = velocityY;
		applyAcceleration();
		// The listed spriteTypes (11, 13, 18 to 23, 30 to 32, 64 and 67) skip onMove and wall
		// resolution entirely.
		if (!(spriteType >= 30 && spriteType <= 32 || spriteType == 20 ||
				spriteType == 19 || spriteType == 18 || spriteType >= 21
				&& spriteType <= 23 || spriteType == 11 || spriteType == 13 || 
				spriteType == 0x40 || spriteType == 0x43)) 
		{
			onMove();
			resolveWallDown();
			resolveWallLeft();
			resolveWallRight();
			clampToMap();
		}
		// TYPE_SLIDE sprites get a second pass of horizontal wall and map-edge handling; other
		// sprites outside the listed types get only the map-edge stop.
		if (actionType == TYPE_SLIDE) {
			resolveWallLeft();
			resolveWallRight();
			clampToMap();
		} 
		else if (spriteType != 18 && spriteType != 20 && spriteType != 19 && spriteType != 64 && spriteType != 67)
			clampHorizontalOnly();
		onUpdate();
		returnToTarget();
		posX += moveDeltaX;
		posY += moveDeltaY;
		updateOnScreen();
	}

	@Override
	public void onUpdate() {
		// While dying, a projectile is spawned only on the tick where bulletType is 3, the
		// value set on the killing hit, so it fires once per death.
		if (currentMode == 10) {
			if (bulletType == 3)
				if (actionType == TYPE_MAIN)
					spawnProjectileFor(GameSprite.dropStyleScatter);
				else if (actionType != 10 && spawnEnabled)
					spawnProjectileFor(GameSprite.dropStyleFly);
			// During the death state the knockback fields drive movement directly; launchVelocityY
			// is used here as the vertical step, not as a timer.
			moveDeltaX = launchVelocityX;
			moveDeltaY = launchVelocityY;
		} else if (((actionType != TYPE_WALL ? 1 : 0)
				& (actionType != TYPE_SLIDE ? 1 : 0)
				& (actionType != TYPE_TIMED ? 1 : 0)
				& (actionType != 7 ? 1 : 0)
				& (actionType != 8 ? 1 : 0)
				& (actionType != 9 ? 1 : 0)) != 0
				&& currentMode != 2)
			resolveTileCollision();
	}

	@Override
	public void clampToMap() {
		// At a left or right map edge the step is cancelled and the sprite turns around. The new
		// direction comes from the sign of velocityX, at creep speed for spriteTypes 15 to 17 and
		// walking speed otherwise.
		if (posX + hitbox[0] + moveDeltaX <= 0
				|| posX + hitbox[2] + moveDeltaX >= engine.mapWidth) 
		{
			if (velocityX > 0) {
				moveDeltaX = 0;
				switch (spriteType) {
				case 15: // '\017'
				case 16: // '\020'
				case 17: // '\021'
					velocityX = -CREEP_SPEED;
					facingLeft = true;
					break;
				default:
					velocityX = -WALK_SPEED;
					facingLeft = true;
					break;
				}
			} else {
				moveDeltaX = 0;
				switch (spriteType) {
				case 15: // '\017'
				case 16: // '\020'
				case 17: // '\021'
					velocityX = CREEP_SPEED;
					facingLeft = false;
					break;
				default:
					velocityX = WALK_SPEED;
					facingLeft = false;
					break;
				}
			}
		}
		if (posY + hitbox[1] + moveDeltaY <= 0) {
			velocityY = 0;
			moveDeltaY = 0;
		} else if (posY + hitbox[3] + moveDeltaY >= engine.mapHeight) {
			velocityY = 0;
			moveDeltaY = (engine.mapHeight - (posY + hitbox[3])) - 1;
		}
	}

	/**
	 * Same edge tests as clampToMap, but the sprite stops at a left or right edge instead of
	 * turning around.
	 */
	public void clampHorizontalOnly() {
		if (posX + hitbox[0] + moveDeltaX <= 0
				|| posX + hitbox[2] + moveDeltaX >= engine.mapWidth) 
		{
			velocityX = 0;
			moveDeltaX = 0;
		}
		if (posY + hitbox[1] + moveDeltaY <= 0) {
			velocityY = 0;
			moveDeltaY = 0;
		} else if (posY + hitbox[3] + moveDeltaY >= engine.mapHeight) {
			velocityY = 0;
			moveDeltaY = (engine.mapHeight - (posY + hitbox[3])) - 1;
		}
	}

	@Override
	public void onHitLeftWall() {
		// Turns the sprite to the right after a left wall: creep speed for spriteTypes 15 to 17,
		// walking speed for all others.
		switch (spriteType) {
		case 15: // '\017'
		case 16: // '\020'
		case 17: // '\021'
			velocityX = CREEP_SPEED;
			facingLeft = false;
			break;
		default:
			velocityX = WALK_SPEED;
			facingLeft = false;
			break;
		}
	}

	@Override
	public void onLand() {
		velocityY = 0;
		// Frame 3 marks a landed drop trap; updateDrop waits for this frame's animation to end
		// before hiding the trap.
		if (actionType == 8 && frameIndex != 3)
			setFrame(3, true);
	}

	@Override
	public void onHitRightWall() {
		// Turns the sprite to the left after a right wall, at the same speeds as onHitLeftWall.
		switch (spriteType) {
		case 15: // '\017'
		case 16: // '\020'
		case 17: // '\021'
			velocityX = -CREEP_SPEED;
			facingLeft = true;
			break;

		default:
			velocityX = -WALK_SPEED;
			facingLeft = true;
			break;

		}
	}
}
