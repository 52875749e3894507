/*
 * Runs short-lived game objects: boss and monster projectiles, hero attack hitboxes, sprites that
 * trail the player or focusSprite, and one-off effects. Each tick, updateBehavior picks a private
 * routine by actionType. update then moves the sprite by its velocity, with gravity or floor
 * handling for a few kinds, and onLand reacts when one of those lands. Most projectile routines
 * share one pattern: bulletType counts down a spawn delay in mode 0, then the launch velocities
 * are copied in, and mode 10 waits for the animation to end before deactivating. Hostile kinds
 * test contact with engine.playerSprite, while hero kinds scan other sprites through checkOverlaps
 * and onContact, which pass hits to the player sprite and update the shared combo counters.
 */
import javax.microedition.lcdui.Graphics;

/**
 * Sprite whose behaviour is selected by {@code actionType}, one of the
 * constants below.
 */
public class Enemy extends GameSprite {
	// Values of actionType
	public static int KIND_EFFECT = 0;
	public static int KIND_MONSTER_SHOT = 1;
	public static int KIND_TRAIL_PLAYER = 2;
	public static int KIND_BOSS_SPIKE = 3;
	public static int KIND_BOSS_WAVE = 4;
	public static int KIND_METEOR = 5;
	public static int KIND_BOSS_AXE = 6;
	public static int KIND_BOSS_ORB = 7;
	public static int KIND_MONSTER_BLAST = 8;
	public static int KIND_HERO_SINGLE_SHOT = 9;
	public static int KIND_HERO_PIERCING_SHOT = 10;
	public static int KIND_HERO_DIVE = 11;	
	public static int KIND_HERO_DIVE_IMPACT = 12;
	public static int KIND_HERO_SLASH = 13;
	public static int KIND_HERO_RANGED = 14;
	public static int KIND_HERO_AURA = 15;
	public static int KIND_HERO_HURT_EFFECT = 16;
	public static int KIND_BOSS_AURA = 17;
	/**
	 * Despite its prefix, this value is another actionType kind, and updateBehavior dispatches on
	 * it like the others.
	 */
	public static int MODE_FLY = 18;
	public static int KIND_BOSS_BULLET = 19;
	public static int KIND_SKY_STRIKE = 20;
	public static int KIND_BOSS_SHOT = 21;
	public static int KIND_TRAIL_FOCUS = 22;
	public static int KIND_BOSS_BEAM = 23;
	public static int KIND_BOSS_FIREBALL = 24;
	public static int KIND_BOSS_CAPTURE = 25;
	public static int KIND_LEVEL_UP_EFFECT = 26;
	/**
	 * No constant here takes 27 or 28. The value 29 is routed to updateSweep.
	 */
	public static int KIND_HERO_SWEEP = 29;
	
	/**
	 * The newest trail point sits this far behind the followed sprite. It is added to posX when
	 * that sprite faces left and subtracted when it faces right, so with posX 200 facing right the
	 * point is 188.
	 */
	public static int TRAIL_OFFSET_X = 12;
	/**
	 * This value is subtracted from the followed sprite's posY. At 0 the trail point is at the
	 * same height.
	 */
	public static int TRAIL_OFFSET_Y = 0;
	/**
	 * Fixed divisor in followTrail. It stays 3 even when some trail slots are skipped as zero.
	 */
	public static int AVERAGE_COUNT = 3;
	/**
	 * stopMotion clears this flag together with both velocities.
	 */
	public boolean launched;
	/**
	 * Set once the dive landing has snapped and spawned its impact. initSprite's aura branch
	 * resets it, and spawnStrike clears it on the new sprite.
	 */
	public boolean strikeSpawned = false;
	/**
	 * Three-point position history. Index 0 is the oldest point and the last index is the newest.
	 * A zero entry is treated as empty by followTrail.
	 */
	public int[] trailXs = new int[3];
	/**
	 * Same layout as trailXs. The pushTrail methods replace both arrays together, so matching
	 * indices always describe the same point.
	 */
	public int[] trailYs = new int[3];

	/**
	 * Stores the level through which every lookup of playerSprite, focusSprite, camera and screen
	 * size is made.
	 */
	public Enemy(Level engine) {
		super.engine = engine;
	}

	/**
	 * Also sets actionType, which chooses which branch of updateBehavior, update, onLand and
	 * onContact this sprite takes.
	 */
	public Enemy(Level engine, int ownerType) {
		super.engine = engine;
		this.actionType = ownerType;
	}

  /**
   * Overlaps are checked only on animation steps 3, 5 and 7, so the impact can hit on up to three
   * separate steps instead of every tick. It removes itself once the animation finishes.
   */
  private void updateDiveImpact() {
    if (super.animFinished) {
      deactivate(false);
    } else {
      if ((this.frameStep == 3) || (this.frameStep == 5)
          || (this.frameStep == 7)) {
        checkOverlaps();
      }
    }
  }

  /**
   * Mode 0 counts bulletType down as a delay. Mode 1 reuses the same field as a counter,
   * starting from 0 because the delay exits at -1. With a start of 2, it waits three ticks, then
   * launches. In mode 1 the ticks run: 0 accelerates, 1 sets drawDepth, 2 and 3 accelerate, 4
   * stops and enters mode 10.
   */
  private void updatePiercingShot() {
    switch (this.currentMode) {
      case 0:
        if (--this.bulletType < 0) {
          setMode(1);
          // The velocities stay untouched during the delay and are copied from the launch values
          // only when it runs out.
          this.velocityX = this.launchVelocityX;
          this.velocityY = this.launchVelocityY;
        }
        break;
      case 1:
        checkOverlaps();
        if (++this.bulletType > 3) {
          this.velocityY = 0;
          this.velocityX = 0;
          setMode(10);

        } else if (this.bulletType == 1) {
          this.drawDepth = 11;
        } else {
          // Speed grows away from zero. A launch of 30 becomes 40, then 50 and 60 on the later
          // accelerating ticks, while a launch of 0 is treated as leftward and becomes -10. A zero
          // vertical speed stays zero.
          this.velocityX += ((this.velocityX > 0) ? 10 : -10);
          if (this.velocityY != 0)
            if (this.velocityY > 0)
              this.velocityY += 5;
            else
              this.velocityY -= 5;
        }
        break;
      case 10:
        // Velocities are already zero from the stop step. The sprite lingers until the closing
        // animation ends.
        if (super.animFinished) {
          this.velocityY = 0;
          this.velocityX = 0;
          deactivate(false);
        }
        break;
    }
  }

  /**
   * Same delay and launch as updatePiercingShot, but mode 1 pushes the player instead of checking
   * overlaps. It stops one tick sooner, at a count of 2.
   */
  private void updateBossBullet() {
    switch (this.currentMode) {
      case 0:
        if (--this.bulletType < 0) {
          setMode(1);
          this.velocityX = this.launchVelocityX;
          this.velocityY = this.launchVelocityY;
        }
        break;
      case 1:
        tryContact(super.engine.playerSprite);
        // Counting up from -1: tick 0 accelerates, 1 sets drawDepth 11, and 2 stops. A launch of
        // 30 therefore peaks at 40.
        if (++this.bulletType >= 2) {
          this.velocityY = 0;
          this.velocityX = 0;
          setMode(10);

        } else if (this.bulletType == 1) {
          this.drawDepth = 11;
        } else {
          this.velocityX += ((this.velocityX > 0) ? 10 : -10);
          if (this.velocityY != 0)
            if (this.velocityY > 0)
              this.velocityY += 5;
            else
              this.velocityY -= 5;
        }
        break;
      case 10:
        if (super.animFinished) {
          this.velocityY = 0;
          this.velocityX = 0;
          deactivate(false);
        }
        break;
    }
  }

  /**
   * Unlike the other recoil variants, there is no drawDepth tick here. Every tick below the limit
   * accelerates.
   */
  private void updateHeroShot() {
    switch (this.currentMode) {
      case 0:
        if (--this.bulletType < 0) {
          setMode(1);
          this.velocityX = this.launchVelocityX;
          this.velocityY = this.launchVelocityY;
        }
        break;
      case 1:
        checkOverlaps();
        // Counting up from -1: ticks 0, 1 and 2 each accelerate, and 3 stops. A launch of 30
        // reaches 60.
        if (++this.bulletType > 2) {
          this.velocityY = 0;
          this.velocityX = 0;

          // Frame 6 is kept as it is. Any other frame switches to frame 5 for the closing
          // animation, the same frame onContact sets on a hit.
          if (this.frameIndex != 6) {
            setFrame(5, false);
          }
          setMode(10);

        } else {
          this.velocityX += ((this.velocityX > 0) ? 10 : -10);
          if (this.velocityY != 0)
            if (this.velocityY > 0)
              this.velocityY += 5;
            else
              this.velocityY -= 5;
        }
        break;
      case 10:
        if (super.animFinished) {
          this.velocityY = 0;
          this.velocityX = 0;
          deactivate(false);
        }
        break;
    }
  }

  /**
   * Waits out bulletType, plays frame 0 to its end, and then launches on frame 2 in mode 4. In
   * mode 4 it tests contact with the player and sets canMove from whether its hitbox touches the
   * camera view widened by viewMargin. Leaving that view only clears canMove here; it does not
   * remove the sprite.
   */
  private void updateBossOrb() {
    switch (this.currentMode) {
      case 0:
        if (--this.bulletType < 0) {
          setFrame(0, false);
          setMode(1);
        }
        break;
      case 1:
        if (super.animFinished) {
          this.velocityX = this.launchVelocityX;
          this.velocityY = this.launchVelocityY;
          setFrame(2, false);
          setMode(4);
        }
        break;
      case 4:
        tryContact(super.engine.playerSprite);
        // hitbox holds left, top, right and bottom offsets. The sprite counts as in view when its
        // right edge is at least cameraX minus viewMargin, its left edge at most cameraX plus
        // screenWidth plus viewMargin, and the same holds vertically. For example, with cameraX
        // 100 and width 240, the left edge must not pass 340 plus the margin.
        super.canMove = (((this.posX + super.hitbox[2] >= super.engine.cameraX
            - viewMargin) && (this.posX + super.hitbox[0] <= super.engine.cameraX
            + super.engine.screenWidth + viewMargin))
            && ((this.posY + super.hitbox[3] >= super.engine.cameraY
                - viewMargin) && (this.posY + super.hitbox[1] <= super.engine.cameraY
                + super.engine.screenHeight + viewMargin)));
    }
  }

  private void updateBossAxe() {
    // bulletType counts down. At 1 the horizontal speed is set. Once it goes below zero, the
    // sprite pushes the player and removes itself after leaving the widened view.
    if (--this.bulletType < 0) {
      tryContact(super.engine.playerSprite);
      super.canMove = (((this.posX + super.hitbox[2] >= super.engine.cameraX
          - viewMargin) && (this.posX + super.hitbox[0] <= super.engine.cameraX
          + super.engine.screenWidth + viewMargin))
          && ((this.posY + super.hitbox[3] >= super.engine.cameraY
              - viewMargin) && (this.posY + super.hitbox[1] <= super.engine.cameraY
              + super.engine.screenHeight + viewMargin)));
      if (!super.canMove) {
        deactivate(false);
      }
    } else if (this.bulletType == 1) {
      // Only the horizontal launch speed is applied. For this kind, update also calls
      // applyAcceleration each tick.
      this.velocityX = this.launchVelocityX;
    }
  }

  /**
   * Launches when the countdown reaches exactly 0. On each later tick it speeds up by 5 away from
   * zero on each nonzero axis, so a launch of (20, 0) becomes 25, 30, 35 while the vertical speed
   * stays 0. Contact and the widened-view test run on every tick, including during the delay, so a
   * spike that is out of view is removed on that same tick.
   */
  private void updateBossSpike() {
    if (--this.bulletType == 0) {
      this.velocityX = this.launchVelocityX;
      this.velocityY = this.launchVelocityY;
    } else if (this.bulletType < 0) {
      if (this.velocityX != 0) {
        this.velocityX += ((this.velocityX > 0) ? 5 : -5);
      }
      if (this.velocityY != 0) {
        if (this.velocityY > 0) {
          this.velocityY += 5;
        } else {
          this.velocityY -= 5;
        }
      }
    }
    tryContact(super.engine.playerSprite);
    super.canMove = (((this.posX + super.hitbox[2] >= super.engine.cameraX
        - viewMargin) && (this.posX + super.hitbox[0] <= super.engine.cameraX
        + super.engine.screenWidth + viewMargin))
        && ((this.posY + super.hitbox[3] >= super.engine.cameraY
            - viewMargin) && (this.posY + super.hitbox[1] <= super.engine.cameraY
            + super.engine.screenHeight + viewMargin)));
    if (!super.canMove) {
      deactivate(false);
    }
  }

  /**
   * After the delay it switches to frame 1 and mode 4. Contact with the player is tested only in
   * mode 4, and only until that animation finishes, which removes the wave.
   */
  private void updateBossWave() {
    switch (this.currentMode) {
      case 0:
        if (--this.bulletType < 0) {
          setFrame(1, true);
          setMode(4);
        }
        break;
      case 4:
        if (super.animFinished) {
          deactivate(false);
        } else {
          tryContact(super.engine.playerSprite);
        }
    }
  }

  /**
   * Mode 1 never leaves on its own. After frame 2 it falls with speed and acceleration 10 until
   * onLand switches it to mode 4.
   */
  private void updateMeteor() {
    switch (this.currentMode) {
      case 0:
        if (--this.bulletType < 0) {
          setFrame(1, true);
          setMode(1);
        }
        // Contact is tested in modes 0 and 1 as well, so the meteor checks the player while it
        // waits and while it starts to fall.
        tryContact(super.engine.playerSprite);
        break;
      case 1:
        if (super.animFinished) {
          setFrame(2, true);
          this.velocityY = 10;
          this.accelY = 10;
        }
        tryContact(super.engine.playerSprite);
        break;
      // Mode 4 is entered from onLand on frame 3. The meteor is removed when that landing
      // animation ends.
      case 4:
        if (super.animFinished) {
          deactivate(false);
        } else {
          tryContact(super.engine.playerSprite);
        }
    }
  }

  /**
   * Writes the global GameMain.screenShaking flag, which all sprites share. Only the sky strike
   * uses it here: it sets the flag in onLand and clears it when its closing animation ends.
   */
  private void setShaking(boolean value) {
    GameMain.screenShaking = value;
  }

  /**
   * True while the player shows one of the frames at weaponFrameOffset+9 through weaponFrameOffset+14. draw uses
   * this to hide the KIND_TRAIL_PLAYER sprite during those frames.
   */
  private boolean playerInHiddenFrame() {
    // The six comparisons cover offset+9 through offset+14, written in two styles. With
    // weaponFrameOffset 6 they are frames 15 to 20.
    return (super.engine.playerSprite.frameIndex == GameMain.weaponFrameOffset + 10)
        || (super.engine.playerSprite.frameIndex == GameMain.weaponFrameOffset + 9)
        || (super.engine.playerSprite.frameIndex == GameMain.weaponFrameOffset + 11)
        || (super.engine.playerSprite.frameIndex == 11 + GameMain.weaponFrameOffset + 1)
        || (super.engine.playerSprite.frameIndex == 11 + GameMain.weaponFrameOffset + 2)
        || (super.engine.playerSprite.frameIndex == 11 + GameMain.weaponFrameOffset + 3);
  }

  /**
   * True for focusSprite frames 2, 7, 8 and 9. draw uses this to hide the KIND_TRAIL_FOCUS sprite.
   */
  private boolean focusInHiddenFrame() {
    return (super.engine.focusSprite.frameIndex == 2)
        || (super.engine.focusSprite.frameIndex == 7)
        || (super.engine.focusSprite.frameIndex == 8)
        || (super.engine.focusSprite.frameIndex == 9);
  }

  /**
   * Each pass waits out bulletType, snaps posX back to targetX, and launches. It then speeds up by
   * 10 per tick until the hitbox leaves the widened view on the side it is heading to. Between
   * passes bulletType is already below zero from the earlier delay, so the next pass launches on
   * the following tick.
   */
  private void updateSweep() {
    switch (this.currentMode) {
      case 0:
        if (--this.bulletType < 0) {
          this.posX = this.targetX;
          setMode(1);
          this.velocityX = this.launchVelocityX;
          this.velocityY = this.launchVelocityY;
          this.drawDepth = 31;
        }
        break;
      case 1:
        checkOverlaps();
        // Only the edge ahead is tested. Moving left ends when the right edge passes cameraX minus
        // viewMargin, and moving right ends when the left edge passes the view's right side plus
        // the margin. A launch speed of 0 turns into -10 on the first tick, so such a sweep
        // travels left.
        if (((this.velocityX < 0) && (this.posX + super.hitbox[2] <= super.engine.cameraX
            - viewMargin))
            || ((this.velocityX > 0) && (this.posX + super.hitbox[0] > super.engine.cameraX
                + super.engine.screenWidth + viewMargin))) {
          // bulletStep is checked before it is incremented. Values 0 to 3 restart the sweep, so it
          // runs five passes in all before ending.
          if (this.bulletStep++ < 4) {
            setMode(0);
            this.velocityX = 0;
            this.velocityY = 0;
          } else {
            setMode(10);
          }
        } else {
          this.velocityX += ((this.velocityX > 0) ? 10 : -10);
          return;
        }
        break;
      case 10:
        if (super.animFinished) {
          this.velocityY = 0;
          this.velocityX = 0;
          deactivate(false);
        }
        break;
    }
  }

  /**
   * Same timing as updatePiercingShot: accelerate, set drawDepth 11, accelerate twice, then stop
   * on the fifth tick. The difference is that it tests contact with the player instead of scanning
   * other sprites.
   */
  private void updateBossShot() {
    switch (this.currentMode) {
      case 0:
        if (--this.bulletType < 0) {
          setMode(1);
          this.velocityX = this.launchVelocityX;
          this.velocityY = this.launchVelocityY;
        }
        break;
      case 1:
        tryContact(super.engine.playerSprite);
        if (++this.bulletType > 3) {
          this.velocityY = 0;
          this.velocityX = 0;
          setMode(10);

        } else if (this.bulletType == 1) {
          this.drawDepth = 11;
        } else {
          this.velocityX += ((this.velocityX > 0) ? 10 : -10);
          if (this.velocityY != 0)
            if (this.velocityY > 0)
              this.velocityY += 5;
            else
              this.velocityY -= 5;
        }
        break;
      case 10:
        if (super.animFinished) {
          this.velocityY = 0;
          this.velocityX = 0;
          deactivate(false);
        }
        break;
    }
  }

  private void updateHeroAura() {
    // A heroAuraActive of 0 means the effect is no longer wanted. The sprite removes itself on the next
    // tick.
    if (GameMain.heroAuraActive == 0)
      deactivate(false);
    else {
      // Overlaps are checked only on steps 0, 3, 6 and so on, which limits how often the aura can
      // hit.
      if (this.frameStep % 3 == 0) {
        checkOverlaps();
      }
      // The effect sticks to the player and costs 2 rage each tick. It lasts only while slot 0 has
      // type index 9 and the player's rage exceeds 5. Otherwise it ends and clears heroAuraActive.
      if ((TaskScreen.slots[0].getTypeIndex() == 9)
          && (super.engine.playerSprite.getRage() > 5)) {
        this.posX = super.engine.playerSprite.posX;
        this.posY = super.engine.playerSprite.posY;
        super.engine.playerSprite.addRage(-2);
      } else {
        deactivate(false);
        GameMain.heroAuraActive = 0;
      }
    }
  }

  /**
   * Checks overlaps on every tick, the last one included, before it looks at animFinished. It
   * removes itself when the animation ends.
   */
  private void updateHeroRanged() {
    checkOverlaps();
    if (super.animFinished) {
      this.velocityY = 0;
      this.velocityX = 0;
      deactivate(false);
    }
  }

  /**
   * Counts bulletType up while checking overlaps on each tick, and enters mode 1 once the count
   * passes 7. From a start of 0 that is eight ticks of checks, and the sprite is removed on the
   * ninth.
   */
  private void updateHeroSlash() {
    switch (this.currentMode) {
      case 0:
        checkOverlaps();
        if (++this.bulletType > 7) {
          setMode(1);
        }
        break;
      case 1:
        this.velocityY = 0;
        this.velocityX = 0;
        deactivate(false);
        break;
    }
  }

  /**
   * Rises at 20 per tick until the first animation ends, then holds still through frame 1. After
   * that it dives at 20 on both axes, horizontally in its facing direction, toward targetY. On
   * landing it plays frame 3, while bulletType, set to 10 before the dive, counts down eleven
   * ticks before removal.
   */
  private void updateHeroDive() {
    switch (this.currentMode) {
      case 0:
        if (super.animFinished) {
          this.velocityY = 0;
          setFrame(1, false);
          setMode(1);
        } else {
          this.velocityY = -20;
        }
        break;
      case 1:
        if (super.animFinished) {
          setFrame(2, false);
          this.velocityY = 20;
          this.velocityX = (this.facingLeft) ? -20 : 20;
          this.bulletType = 10;
          setMode(2);
        }
        break;
      case 2:
        // Landing is triggered when the next step would bring posY within 5 of targetY or past it.
        // For example, with posY 80, speed 20 and targetY 105, the check gives 100-105 = -5, so
        // the sprite lands and posY becomes 105. From posY 70 the check gives -15, so it keeps
        // falling.
        if (this.posY + this.velocityY - this.targetY >= -5) {
          // The strikeSpawned flag makes the landing snap and the spawnStrike spawn happen once, even if
          // this branch is reached again.
          if (!this.strikeSpawned) {
            this.velocityY = 0;
            this.velocityX = 0;
            this.posY = this.targetY;
            spawnStrike();
            this.strikeSpawned = true;
          }
          setFrame(3, false);
          setMode(10);
        }
        break;
      case 10:
        if (--this.bulletType < 0) {
          deactivate(false);
        }
        break;
    }
  }

  @Override
  public int getAttackPower() {
    // These types report the player's attack power instead of their own. All others report 0.
    if ((this.actionType == KIND_HERO_SINGLE_SHOT) || (this.actionType == KIND_HERO_PIERCING_SHOT)
        || (this.actionType == KIND_HERO_DIVE_IMPACT) || (this.actionType == KIND_HERO_SLASH)
        || (this.actionType == KIND_HERO_RANGED) || (this.actionType == KIND_HERO_AURA)) {
      return super.engine.playerSprite.getAttackPower();
    }
    return 0;
  }

  @Override
  public void initSprite() {
    // Sets up only the kinds that need state at spawn time. Both trail followers get drawDepth 9,
    // and a type-49 sprite spawned while GameMain.heroAuraActive is 1 is turned into a fresh
    // KIND_HERO_AURA.
    if (this.actionType == KIND_TRAIL_FOCUS) {
      this.drawDepth = 9;
      // A scriptVars[49] value of 1 removes the focus trail as soon as it is created.
      if (GameMain.scriptVars[49] == 1)
        deactivate(false);
    } else if (this.actionType == KIND_TRAIL_PLAYER) {
      this.drawDepth = 9;
      // Frames 0 to 3 match weaponFrameOffset 0, 6, 12 and 18. Any other offset leaves the frame
      // unchanged. updateBehavior repeats this mapping on every tick.
      if (GameMain.weaponFrameOffset == 0)
        setFrame(0, false);
      else if (GameMain.weaponFrameOffset == 6)
        setFrame(1, false);
      else if (GameMain.weaponFrameOffset == 12)
        setFrame(2, false);
      else if (GameMain.weaponFrameOffset == 18)
        setFrame(3, false);

    } else if ((GameMain.heroAuraActive == 1) && (this.spriteType == 49)) {
      // Raises active, onScreen, canMove and visible and restarts mode and animation, so the aura
      // starts live and at rest from frame 0 whatever state the sprite was in.
      this.active = true;
      this.onScreen = true;
      super.canMove = true;
      this.visible = true;
      setMode(0);
      setFrame(0, true);
      this.strikeSpawned = false;
      this.drawDepth = 15;
      this.velocityY = (this.velocityX = 0);
      this.bulletType = 0;
      this.actionType = KIND_HERO_AURA;
    }
  }

  @Override
  public void draw(Graphics g, int cameraX, int cameraY) {
    if (((this.actionType == KIND_TRAIL_PLAYER) && (playerInHiddenFrame()))
        || ((this.actionType == KIND_TRAIL_FOCUS) && (focusInHiddenFrame()))) {
      return;
    }
    // Sprites with usesScreenCoords keep posX and posY as screen positions. All others are shifted
    // by the camera.
    int drawX = this.posX;
    int drawY = this.posY;
    if (!super.usesScreenCoords) {
      drawX = this.posX - cameraX;
      drawY = this.posY - cameraY;
    }
    super.animation.drawRegions(g, drawX, drawY, this.facingLeft,
        this.flipVertical, this.currentFrame);
    // The animation advances here, once per draw, so a trail sprite that returned early above does
    // not advance on that frame. While Level.drawingOverlay is set, only spriteType 1 keeps
    // animating, and only while GameMain.ultimateActive is true.
    if (!Level.drawingOverlay || (GameMain.ultimateActive && this.spriteType == 1)) {
      advanceAnimation();
    }
    // Debug outlines: hitbox in green, read as left, top, right, bottom, and collisionBox in red,
    // read as left, right, top, bottom. Both are shifted down by GameCanvas.topInset, with the
    // clip reset to 240 by 320 before each one.
    if (super.engine.showOverlay) {
      g.setClip(0, 0, 240, 320);
      g.setColor(65280);
      g.drawRect(drawX + super.hitbox[0],
          drawY + super.hitbox[1] + GameCanvas.topInset,
          super.hitbox[2] - super.hitbox[0], super.hitbox[3] - super.hitbox[1]);
      g.setClip(0, 0, 240, 320);
      g.setColor(16711680);
      g.drawRect(drawX + super.collisionBox[0],
          drawY + super.collisionBox[2] + GameCanvas.topInset,
          super.collisionBox[1] - super.collisionBox[0], super.collisionBox[3]
              - super.collisionBox[2]);
    }
  }

  @Override
  public boolean onContact(GameSprite target) {
    // Returns true only for the aura and the single, piercing, slash and ranged hero shots. The
    // monster shot removes itself and returns false. Every other kind, the dive impact and the
    // sweep included, sets localFlag and returns false.
    if (this.actionType == KIND_MONSTER_SHOT) {
      deactivate(false);
    } else if (this.actionType == KIND_HERO_AURA) {
      // The target becomes lastHitSprite only when the level has no focusSprite. lastHitTimer
      // restarts at 20 and comboTimer at 0 on each aura hit, even once comboCount has reached 999.
      if (super.engine.focusSprite == null) {
        super.engine.lastHitSprite = target;
      }
      engine.lastHitTimer = 20;
      GameSprite.comboTimer = 0;
      // The counter stops rising at 999. It also raises GameMain.bestCombo and maxCombo
      // whenever it exceeds them.
      if (GameSprite.comboCount < 999) {
        GameSprite.comboCount += 1;
        if (GameSprite.comboCount > GameMain.bestCombo)
          GameMain.bestCombo = GameSprite.comboCount;
        if (GameSprite.comboCount > GameSprite.maxCombo)
          GameSprite.maxCombo = GameSprite.comboCount;
        // comboHistory works as a ring buffer. The write index wraps to 0 at the array length, so
        // the oldest entry is overwritten.
        GameSprite.comboHistory[(GameSprite.comboHistoryIndex++)] = GameSprite.comboCount;
        if (GameSprite.comboHistoryIndex >= GameSprite.comboHistory.length)
          GameSprite.comboHistoryIndex = 0;
      }
      return true;
    } else {
      if (this.actionType == KIND_HERO_SINGLE_SHOT) {
        // A single shot stops at its first hit. Frame 5 and mode 10 make updateHeroShot wait for
        // that animation and then remove the shot.
        setFrame(5, false);
        setMode(10);
        super.engine.playerSprite.onContact(target);
        return true;
      }
      if (this.actionType == KIND_HERO_DIVE_IMPACT) {
        // The dive impact marks itself through localFlag and passes the hit on to the player
        // sprite, then falls through to return false.
        super.localFlag = true;
        super.engine.playerSprite.onContact(target);
      } else if ((this.actionType == KIND_HERO_PIERCING_SHOT)
          || (this.actionType == KIND_HERO_DIVE_IMPACT)
          || (this.actionType == KIND_HERO_SLASH)
          || (this.actionType == KIND_HERO_RANGED)) {
        super.engine.playerSprite.onContact(target);
        return true;
      } else if (this.actionType == KIND_HERO_SWEEP) {
        super.localFlag = true;
        return false;
      }
      super.localFlag = true;
    }
    return false;
  }

  @Override
  public void updateBehavior() {
    // Each actionType constant above has a branch in this chain. Any other value does nothing on
    // this tick.
    if (this.actionType == KIND_EFFECT) {
      // Frame 20 marks an effect tied to focusSprite: it lasts while focusSprite is active instead
      // of until its own animation ends.
      if (this.frameIndex == 20) {
        if (!super.engine.focusSprite.active) {
          deactivate(false);
        }
      } else if (super.animFinished) {
        deactivate(false);
      }
    } else if (this.actionType == KIND_HERO_HURT_EFFECT) {
      // In mode 0 the hurt effect follows the player. Mode 1 removes it on the next update.
      switch (this.currentMode) {
        case 0:
          this.posX = super.engine.playerSprite.posX;
          this.posY = super.engine.playerSprite.posY;
          break;
        case 1:
          deactivate(false);
      }
    } else if (this.actionType == KIND_MONSTER_SHOT) {
      tryContact(super.engine.playerSprite);
      // Only the horizontal bounds are checked, with one tile width of slack. With cameraX 100,
      // tileW 16 and width 240, the shot is removed when posX is below 84 or above 356.
      if ((this.posX < super.engine.cameraX - super.engine.tileMap.tileW)
          || (this.posX > super.engine.cameraX + super.engine.screenWidth
              + super.engine.tileMap.tileW)) {
        deactivate(false);
      }
    } else if (this.actionType == KIND_TRAIL_PLAYER) {
      if (GameMain.weaponFrameOffset == 0) {
        setFrame(0, false);
      } else if (GameMain.weaponFrameOffset == 6) {
        setFrame(1, false);
      } else if (GameMain.weaponFrameOffset == 12) {
        setFrame(2, false);
      } else if (GameMain.weaponFrameOffset == 18) {
        setFrame(3, false);
      }
      // The player's new position is pushed before averaging, so followTrail already includes the
      // newest point.
      pushTrailFromTarget();
      followTrail();
    } else if (this.actionType == KIND_TRAIL_FOCUS) {
      // The focus trail is removed once focusSprite's currentLife is negative. Otherwise it uses
      // frame 3 and trails focusSprite.
      if (super.engine.focusSprite.currentLife < 0) {
        deactivate(false);
      } else {
        setFrame(3, false);
        pushTrailFromPartner();
        followTrail();
      }
    } else if (this.actionType == KIND_BOSS_SPIKE) {
      updateBossSpike();
    } else if (this.actionType == KIND_BOSS_WAVE) {
      updateBossWave();
    } else if (this.actionType == KIND_METEOR) {
      updateMeteor();
    } else if (this.actionType == KIND_BOSS_AXE) {
      updateBossAxe();
    } else if (this.actionType == KIND_BOSS_ORB) {
      updateBossOrb();
    } else if (this.actionType == KIND_MONSTER_BLAST) {
      // The blast tests contact until its animation ends. It then clears canMove and removes
      // itself.
      if (super.animFinished) {
        super.canMove = false;
        deactivate(false);
      } else {
        tryContact(super.engine.playerSprite);
      }
    } else if (this.actionType == KIND_HERO_SINGLE_SHOT) {
      updateHeroShot();
    } else if (this.actionType == KIND_HERO_PIERCING_SHOT) {
      updatePiercingShot();
    } else if (this.actionType == KIND_HERO_SWEEP) {
      updateSweep();
    } else if (this.actionType == KIND_BOSS_SHOT) {
      updateBossShot();
    } else if (this.actionType == KIND_BOSS_BULLET) {
      updateBossBullet();
    } else if (this.actionType == KIND_HERO_DIVE_IMPACT) {
      updateDiveImpact();
    } else if (this.actionType == KIND_HERO_DIVE) {
      updateHeroDive();
    } else if (this.actionType == KIND_HERO_SLASH) {
      updateHeroSlash();
    } else if (this.actionType == KIND_HERO_RANGED) {
      updateHeroRanged();
    } else if (this.actionType == KIND_HERO_AURA) {
      updateHeroAura();
    } else if (this.actionType == KIND_BOSS_AURA) {
      // The boss aura copies focusSprite's position each tick and ends when that sprite's life
      // reaches zero or below.
      this.posX = super.engine.focusSprite.posX;
      this.posY = super.engine.focusSprite.posY;
      if (super.engine.focusSprite.currentLife <= 0) {
        deactivate(false);
      }
    } else if (this.actionType == MODE_FLY) {
      // The sprite mirrors focusSprite's attack power and level every tick.
      this.attackPower = super.engine.focusSprite.attackPower;
      this.level = super.engine.focusSprite.level;
      if (super.engine.focusSprite.currentLife <= 0) {
        deactivate(false);
      }
      // The switch still runs on the tick the sprite deactivates. Mode 1 moves to frame 2 and mode
      // 4, mode 4 tests contact, mode 10 returns to frame 0 and mode 0, and mode 0 idles.
      switch (currentMode) {
        case 1:
          if (super.animFinished) {
            setFrame(2, true);
            setMode(4);
          }
          break;
        case 4:
          tryContact(super.engine.playerSprite);
          break;
        case 10:
          if (super.animFinished) {
            setFrame(0, true);
            setMode(0);
          }
      }

    } else if (this.actionType == KIND_SKY_STRIKE) {
      tryContact(super.engine.playerSprite);
      // Contact with the player is tested before the switch, in every mode. Mode 4 has no case
      // here; onLand takes frame 2 on to frame 3 and mode 15.
      switch (currentMode) {
        case 0:
          // After the delay, frame 1 goes straight to the closing mode 30. Other frames start to
          // fall and trigger onLand on landing.
          if (--this.bulletType < 0) {
            if (this.frameIndex == 1) {
              setMode(30);
            } else {
              this.accelY = 10;
            }
          }
          break;
        case 1:
          if (super.animFinished) {
            setFrame(2, true);
            setMode(4);
          }
          break;
        case 15:
          if (super.animFinished) {
            // Unfreezes the game that onLand froze before this sprite is removed.
            setShaking(false);
            deactivate(false);
          }
          break;
        case 30:
          if (super.animFinished) {
            setShaking(false);
            deactivate(false);
          }
          break;
      }

    } else if (this.actionType == KIND_BOSS_BEAM) {
      this.posX = super.engine.focusSprite.posX;
      this.posY = super.engine.focusSprite.posY;
      // From step 4 on, beamInset alternates between 2 and 0 every step, which shakes the panel.
      if (this.frameStep >= 4) {
        if (this.frameStep % 2 == 0)
          Level.beamInset = 2;
        else
          Level.beamInset = 0;
      }
      // The sprite ends when focusSprite runs out of life or leaves mode 35.
      if (super.engine.focusSprite.currentLife <= 0)
        deactivate(false);
      else if (super.engine.focusSprite.currentMode != 35)
        deactivate(false);
    } else if (this.actionType == KIND_BOSS_FIREBALL) {
      // Like updateBossShot, but the launch switches to frame 1 and resets bulletType to 0. Mode 1
      // then counts 1 (drawDepth 11), 2 and 3 (accelerate), and 4 (stop), so a launch of 30 peaks
      // at 50. Mode 10 removes the fireball at once without waiting for an animation.
      switch (currentMode) {
        case 0:
          if (--this.bulletType < 0) {
            setMode(1);
            setFrame(1, false);
            this.bulletType = 0;
            this.velocityX = this.launchVelocityX;
            this.velocityY = this.launchVelocityY;
          }
          break;
        case 1:
          tryContact(super.engine.playerSprite);
          if (++this.bulletType > 3) {
            this.velocityY = 0;
            this.velocityX = 0;
            setMode(10);

          } else if (this.bulletType == 1) {
            this.drawDepth = 11;
          } else {
            this.velocityX += ((this.velocityX > 0) ? 10 : -10);
            if (this.velocityY != 0)
              if (this.velocityY > 0)
                this.velocityY += 5;
              else
                this.velocityY -= 5;
          }
          break;
        case 10:
          deactivate(false);
          break;
      }
    } else if (this.actionType == KIND_BOSS_CAPTURE) {
      // While the sprite is farther than BossEnemy.chaseDivisor from its target on either axis,
      // the player is pinned to it. For example, with chaseDivisor 8, position (100,50) and target
      // (106,45), both gaps are within 8. The capture then stops, puts focusSprite into mode 14,
      // gives control back to the player and removes itself.
      if ((Math.abs(this.posX - this.targetX) <= BossEnemy.chaseDivisor)
          && (Math.abs(this.posY - this.targetY) <= BossEnemy.chaseDivisor)) {
        this.velocityY = (this.velocityX = 0);
        super.engine.focusSprite.setMode(14);
        super.engine.playerSprite.controlEnabled = true;
        deactivate(false);
      } else {
        super.engine.playerSprite.posX = this.posX;
        super.engine.playerSprite.posY = this.posY;
      }
    } else if (this.actionType == KIND_LEVEL_UP_EFFECT) {
      // The level-up effect follows the player until its animation ends.
      if (super.animFinished)
        deactivate(false);
      else {
        this.posX = super.engine.playerSprite.posX;
        this.posY = super.engine.playerSprite.posY;
      }
    }
  }

  /**
   * Shifts the history one slot toward index 0, dropping the oldest point, and appends the
   * player's position offset behind them. New arrays are built and swapped in, so each call
   * replaces both arrays. It also copies the player's facing, so the follower is drawn turned the
   * same way.
   */
  public void pushTrailFromTarget() {
    int[] newTrailXs = new int[3];
    int[] newTrailYs = new int[3];
    for (int i = 0; i < this.trailXs.length - 1; ++i) {
      newTrailXs[i] = this.trailXs[(i + 1)];
      newTrailYs[i] = this.trailYs[(i + 1)];
    }
    newTrailXs[(this.trailXs.length - 1)] = ((super.engine.playerSprite.facingLeft) ? super.engine.playerSprite.posX
        + TRAIL_OFFSET_X
        : super.engine.playerSprite.posX - TRAIL_OFFSET_X);
    newTrailYs[(this.trailYs.length - 1)] = (super.engine.playerSprite.posY - TRAIL_OFFSET_Y);
    this.trailXs = newTrailXs;
    this.trailYs = newTrailYs;
    this.facingLeft = super.engine.playerSprite.facingLeft;
  }

  /**
   * Same shift and append as pushTrailFromTarget, but it follows focusSprite's position and
   * facing.
   */
  public void pushTrailFromPartner() {
    int[] newTrailXs = new int[3];
    int[] newTrailYs = new int[3];
    for (int i = 0; i < this.trailXs.length - 1; ++i) {
      newTrailXs[i] = this.trailXs[(i + 1)];
      newTrailYs[i] = this.trailYs[(i + 1)];
    }
    newTrailXs[(this.trailXs.length - 1)] = ((super.engine.focusSprite.facingLeft) ? super.engine.focusSprite.posX
        + TRAIL_OFFSET_X
        : super.engine.focusSprite.posX - TRAIL_OFFSET_X);
    newTrailYs[(this.trailYs.length - 1)] = (super.engine.focusSprite.posY - TRAIL_OFFSET_Y);
    this.trailXs = newTrailXs;
    this.trailYs = newTrailYs;
    this.facingLeft = super.engine.focusSprite.facingLeft;
  }

  @Override
  public void checkOverlaps()
  {
    // getSprites fills the one-element array, and the loop then reads the number of valid entries
    // from spriteCount[0].
    int[] spriteCount = { 0 };
    GameSprite[] sprites = super.engine.getSprites(spriteCount);
    for (int i = 0; i < spriteCount[0]; ++i) {
      GameSprite other = sprites[i];
      if (ignoresCollision(other))
        continue;
      if (other == null)
        continue;
      if (!overlapsRect(other, 0))
        continue;
      if (!other.isHittable())
        continue;
      // The other sprite's receiveHit runs before this sprite's onContact, so its side of the hit
      // is applied first.
      if (!other.receiveHit(this))
        continue;
      // onContact runs only for sprites that overlap, block, and accept a hit from this one.
      onContact(other);
    }
  }

  @Override
  public void update() {
    // The previous position is saved before moving. moveDeltaX and moveDeltaY start as the
    // velocities, and the steps below can change them before they are added to the position.
    this.prevPosX = this.posX;
    this.prevY = this.posY;
    super.moveDeltaX = this.velocityX;
    super.moveDeltaY = this.velocityY;
    // The meteor gets only resolveWallDown, the axe only applyAcceleration, and the sky strike
    // both. Other kinds move by their velocity, subject only to returnToTarget.
    if (this.actionType == KIND_METEOR) {
      resolveWallDown();
    } else if (this.actionType == KIND_BOSS_AXE) {
      applyAcceleration();
    } else if (this.actionType == KIND_HERO_DIVE) {
      if (this.currentMode == 2) {
      }
    } else if (this.actionType == KIND_SKY_STRIKE) {
      applyAcceleration();
      resolveWallDown();
    }
    // The snap to targetX/targetY runs after gravity and wall handling and before the position
    // changes, as in GameSprite.update.
    returnToTarget();

    this.posX += super.moveDeltaX;
    this.posY += super.moveDeltaY;
  }

  @Override
  public void onLand() {
    // The meteor switches to frame 3 and mode 4, where updateMeteor waits for the landing
    // animation. The sky strike shakes the screen and enters its closing mode 15 only from frame 0
    // or frame 2, and landing on any other frame changes nothing.
    if (this.actionType == KIND_METEOR) {
      setFrame(3, false);
      setMode(4);
    } else if (this.actionType == KIND_HERO_DIVE) {
    } else if (this.actionType == KIND_SKY_STRIKE) {
      if (this.frameIndex == 0) {
        setShaking(true);
        setFrame(1, false);
        setMode(15);
      } else if (this.frameIndex == 2) {
        setShaking(true);
        setFrame(3, false);
        setMode(15);
      }
    }
  }

  public void followTrail() {
    // Sums the gaps from posX to each nonzero trail point and divides by AVERAGE_COUNT with
    // integer division. With posX 100 and trail 0, 110, 120, the sum is 30, so velocityX is 10.
    // With trail 104, 110, 120 the sum is 34, so velocityX is 11.
    int offsetSumX = 0;
    for (int i = 0; i < this.trailXs.length; ++i) {
      if (this.trailXs[i] == 0)
        continue;
      offsetSumX += this.trailXs[i] - this.posX;
    }
    this.velocityX = (offsetSumX / AVERAGE_COUNT);

    // The vertical axis works the same way, so velocityY closes about a third of the summed gap
    // each tick. A sum of -7 gives -2, because the division rounds toward zero.
    int offsetSumY = 0;
    for (int i = 0; i < this.trailYs.length; ++i) {
      if (this.trailYs[i] == 0)
        continue;
      offsetSumY += this.trailYs[i] - this.posY;
    }
    this.velocityY = (offsetSumY / AVERAGE_COUNT);
  }

  public void spawnStrike() {
    // A KIND_HERO_DIVE_IMPACT sprite is spawned beside this one, at 10 to the left or 20 to the right
    // depending on facing. It starts in mode 0 with drawDepth 11.
    Enemy threadSprite = (Enemy) super.engine.spawnSprite(45, 0,
        (this.facingLeft) ? this.posX - 10 : this.posX + 20, this.posY);
    // The cast needs spawnSprite to return an Enemy for type 45; any other class would throw
    // ClassCastException here. The kind and flags are set after spawning, so the impact starts
    // unmarked, with strikeSpawned and localFlag false.
    threadSprite.actionType = KIND_HERO_DIVE_IMPACT;
    threadSprite.strikeSpawned = false;
    threadSprite.localFlag = false;
    threadSprite.drawDepth = 11;
    threadSprite.setMode(0);
  }

  /**
   * Halts the sprite without changing its mode or frame, and clears launched.
   */
  public void stopMotion() {
    this.launched = false;
    this.velocityY = (this.velocityX = 0);
  }
}
