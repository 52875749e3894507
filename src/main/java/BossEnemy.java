/**
 * Drives several kinds of boss from one sprite class. Each tick, updateBehavior dispatches on
 * actionType to a per-kind state machine. That machine switches on currentMode and times itself
 * with bulletType, bulletStep and the static GameSprite.skillDelay. Idle modes roll 0 to 100
 * against thresholds loaded by initSprite, queue nextState and nextAnim, and then start the
 * attack, which spawns helper sprites, some of them kept in pools. receiveHit drains a life split
 * into bars and leads to death modes 10 and 11, after which updateDying pays rewards and
 * releaseData frees the helpers. Most configuration fields are static, so all instances share
 * them.
 */
public class BossEnemy extends GameSprite {
	/**
	 * Shared counter whose meaning depends on the kind. It is the patrol index for
	 * updateTeleportBoss and the count of rolls since the last forced pursuit for updateBladeBoss.
	 * For the walking bosses it counts ticks spent in mode 30. Being static, it is shared by all
	 * instances and is reset by initSprite.
	 */
	public static int cycleIndex;
	/**
	 * Reset to 0 whenever a mode 17 combo starts, either through beginAttack or through the blade
	 * boss's mode 31.
	 */
	public static int chainHitCount;
	/**
	 * Ticks of hit protection, set by receiveHit to 3 or 6 after a hit the boss survives.
	 * updateBehavior counts it down once per call and holds it at -1 instead of letting it fall
	 * further. receiveHit treats any value above 0 as protected.
	 */
	public static int invulnerableTicks;
	/**
	 * In updateFloatingBoss this is the drift direction, where true gives a negative velocityY. In
	 * updateMeteorBoss it is the phase flag. Both machines flip it from bulletStep timers.
	 */
	public static boolean rising;
	/**
	 * Set when the floating boss's timer asks for a drift. Mode 0 then hands over to mode 30,
	 * which clears it on reaching the target height. While it is set, the drift timer does not
	 * count.
	 */
	public static boolean driftPending;

	/**
	 * Percent widths of bands on a 0 to 100 roll. Each chain subtracts the earlier thresholds, so
	 * with attackThreshold 30 and comboThreshold 20 a roll of 0 to 29 picks the first attack and
	 * 30 to 49 the second. initSprite copies only the thresholds a kind uses from extraPoints; the
	 * others keep whatever value these shared statics already hold.
	 */
	public static int attackThreshold = 0;
	public static int comboThreshold = 0;
	public static int summonThreshold = 0;
	public static int shockThreshold = 0;
	public static int flyThreshold = 0;
	public static int waveThreshold = 0;
	public static int spinThreshold = 0;
	public static int guardThreshold = 0;
	public static int fireThreshold = 0;
	public static int thunderThreshold = 0;
	public static int extraThreshold = 0;
	public static int rockThreshold = 0;
	public static int slashThreshold = 0;
	public static int lightningThreshold = 0;
	public static int dodgeThreshold = 0;
	public static int skillAThreshold = 0;
	public static int skillBThreshold = 0;
	public static int skillCThreshold = 0;
	public static int skillDThreshold = 0;
	public static int sweepThreshold = 0;
	public static int stabThreshold = 0;
	public static int dashThreshold = 0;
	public static int leapThreshold = 0;

	/**
	 * Values of actionType, which the constructor takes from bossKind. updateBehavior, initSprite
	 * and update compare against them to choose the machine, the pools and whether tile collision
	 * runs.
	 */
	public static int KIND_SWORD = 0;
	public static int KIND_ROCK = 1;
	public static int KIND_CHARGE = 2;
	public static int KIND_SPIKE = 3;
	public static int KIND_BOW = 4;
	public static int KIND_FLAME = 5;
	public static int KIND_WIND = 6;
	public static int KIND_MAGE = 7;
	public static int KIND_GUARD = 8;

	/**
	 * Ranges for chooseAttack: the floating boss swings only when the hero is under 60 px away
	 * horizontally and under 30 vertically. farRangeX and farRangeY bound its mid-range attacks.
	 */
	public static int chaseRangeX = 60;
	public static int chaseRangeY = 30;
	public static int farRangeX = 160;
	public static int farRangeY = 250;
	public static int hitPauseTicks = 100;
	public static int retreatRangeY = 250;
	/**
	 * Close-range test of the chasing machines: under 80 px horizontally, plus under 30 vertically
	 * (nearRangeSmallY) for the free-moving kinds or under 70 (nearRangeY) for the walkers. The
	 * walkers quake instead when the hero is more than 70 px above or below.
	 */
	public static int nearRangeX = 80;
	public static int nearRangeY = 70;
	public static int nearRangeSmallY = 30;
	public static int wideRangeX = 125;
	/**
	 * The walkers treat an absolute vertical gap of exactly 59 px apart from other gaps. With the
	 * hero close horizontally they count ticks in mode 30 instead of attacking, and in mode 12
	 * they quake once more than wideRangeX away.
	 */
	public static int centerBand = 59;
	public static int midRangeX = 80;
	public static int stepDistance = 50;
	public static int shortCooldown = 100;
	public static int mediumRange = 80;
	public static int sideCount = 2;
	/**
	 * Divisor that turns a distance into a per-tick speed: relativeX 200 and relativeY -60 give
	 * velocityX -10 and velocityY 3, so the boss slows as it closes in. It must stay at 2 or more,
	 * because several callers also divide by chaseDivisor / 2, which throws ArithmeticException
	 * when it is 0.
	 */
	public static int chaseDivisor = 20;
	public static int speedDivisor = 20;
	public static int frameCount = 8;
	public static int rangeEight = 80;
	public static int rangeTwoHundred = 200;
	public static int longCooldown = 100;
	public static int chargeTicks = 60;
	public static int throwTicks = 36;
	public static int idleTicks = 10;
	public static int hundredValue = 100;
	public static int hundredValueAlt = 100;
	public static int halfHundred = 50;
	public static int smallSpeed = 5;
	/**
	 * Length of a walk before the walkers renew it through mode 19 or return to idle. bulletStep
	 * counts it down past zero, so 20 gives 21 ticks.
	 */
	public static int returnTicks = 20;
	public static int jitterRange = 15;
	/**
	 * Idle ticks after most attacks, loaded into bulletType by resetToIdle and by the mode
	 * endings. Idle decrements before it tests, so 25 means 26 ticks before the next roll; the
	 * patrolling kind uses longRecoverTicks instead.
	 */
	public static int recoverTicks = 25;
	public static int longRecoverTicks = 50;
	/**
	 * Frame windows of the quakes: a grounded, hittable hero is hit on frames 7 to 9, or 7 to 11
	 * for the summoner's quake. The combo and melee modes begin their contact checks at frame 7.
	 */
	public static int quakeStartFrame = 7;
	public static int quakeEndFrame = 9;
	public static int throwTrackFrame = 7;
	public static int comboStartFrame = 7;
	public static int meleeHitFrame = 7;
	public static int summonerQuakeStartFrame = 7;
	public static int summonerQuakeEndFrame = 11;
	/**
	 * Speed, in pixels per tick, of the floating boss's vertical drift and of its walk toward the
	 * hero.
	 */
	public static int riseSpeed = 4;
	public static int tenTicks = 10;
	public static int thirtyTicks = 30;
	public static int tenTicksAlt = 10;
	public static int tenTicksBeta = 10;
	public static int fiveTicks = 5;
	public static int sevenTicks = 7;

	/**
	 * Six waypoints visited in order by the patrolling boss, wrapping from the last back to the
	 * first. cycleIndex indexes them and must stay below patrolPoints.length.
	 */
	public static int[][] patrolPoints = {
		{ 130, 150 }, { 230, 110 }, { 340, 150 }, { 340, 200 }, { 230, 260 }, { 130, 200 }
	};

	/**
	 * Layout used by fireSpikes: eight spikes on a 3 by 3 grid of 30 px cells around the boss,
	 * with the centre cell left empty. Each spike is launched at 10 px per tick on every axis
	 * where it sits off-centre and lives spikeLife ticks.
	 */
	public static int spikeDx = 10;
	public static int spikeDy = 10;
	public static int spikeOffsetX = 30;
	public static int spikeSpacing = 30;
	public static int spikeOffsetY = 30;
	public static int spikeLife = 20;
	/**
	 * sendWaves places waves 60 px apart and delays each by another waveGap ticks, so the wave 120
	 * px out starts 20 ticks after the first. The strike and meteor volleys stagger their
	 * countdowns by waveGap plus or minus 5.
	 */
	public static int waveGap = 10;
	public static int waveSpacing = 60;
	public static int waveRange = 100;
	public static int minionCooldown = 20;
	public static int threeCount = 3;
	public static int fifteenValue = 15;
	public static int eightCountA = 8;
	public static int eightCountB = 8;
	/**
	 * Launch speed of the thrown axe and of the orbs, applied on each axis that moves.
	 */
	public static int projectileSpeed = 20;
	public static int fiveSpeed = 5;
	/**
	 * Spawn point of the thrown axe: 54 px ahead in the facing direction and 37 px above the
	 * boss's origin.
	 */
	public static int throwOffsetX = 54;
	public static int throwOffsetY = 37;
	/**
	 * Horizontal distance of the orbs' start points from the left and right edges of the view.
	 */
	public static int edgeInset = 20;
	public static int orbCount = 10;
	/**
	 * Size of one life bar. currentLife holds only the bar being drained and hpBars the full bars
	 * behind it, so total life is hpBars * 100 + currentLife. receiveHit and the drain attack move
	 * life between the two in steps of 100.
	 */
	public static int HP_PER_BAR = 100;
	/**
	 * Vertical margins added to cameraY for spawn points. At 0, strikes and meteors start at the
	 * top edge of the view and minions may appear anywhere in its height.
	 */
	public static int TOP_INSET = 0;
	public static int SPAWN_TOP_INSET = 0;
	public static int BOTTOM_INSET = 0;

	Enemy guardA;
	Enemy guardB;
	Enemy guardC;
	Enemy guardD;
	/**
	 * Aura sprite that updateBehavior creates on the first tick of the floating, quake and axe
	 * kinds; releaseData frees it.
	 */
	Enemy auraEffect;
	/**
	 * Pool of ten loot sprites made in initSprite. dropLoot fills empty slots and reuses sprites
	 * whose canMove is false.
	 */
	Projectile[] drops;
	/**
	 * Helper pools, sized per kind in initSprite. The attack methods index these arrays without
	 * null checks, so a kind must not reach an attack whose pool it never allocated.
	 */
	Enemy[] spikes;
	PlayerActor[] minions;
	Enemy[] waves;
	/**
	 * Set by onContact when another sprite reports touching the boss.
	 */
	public boolean hitByPlayer;
	Enemy[] blades;
	Enemy[] orbs;
	/**
	 * Attack queued by the last roll. nextState is the mode beginAttack switches to, and nextAnim
	 * is the frame set when that mode's windup reaches its trigger. If a roll falls outside every
	 * band, or a summon roll finds minions still active, the previous values stay.
	 */
	int nextState;
	int nextAnim;
	/**
	 * relativeX recorded at the walkers' last decision. The next decision compares
	 * Math.abs(relativeX) with it to detect a gap that has not changed.
	 */
	int lastDx;
	public int hpBars;
	int fallDistance;

	public BossEnemy() {}

	/**
	 * Stores only the level and the kind. Stats, thresholds and pools are set later by initSprite.
	 */
	public BossEnemy(Level gameLevel, int bossKind) {
		super.engine = gameLevel;
		this.actionType = bossKind;
	}

	/**
	 * Machine shared by KIND_MAGE and KIND_GUARD, a boss that moves on both axes. It rolls an
	 * attack, chases the hero until close, then fires, summons, sprays spikes, casts a beam or
	 * vanishes and reappears on the hero. Most attack modes end in mode 0 with bulletType at
	 * recoverTicks.
	 */
	private void updateBeamBoss() {
		updateRelativePos();
		switch (currentMode) {
			case 0: {
				tryContact(engine.playerSprite);
				// bulletType is the idle countdown. When it passes below zero, the boss faces the
				// hero and rolls.
				if (--bulletType < 0) {
					facingLeft = relativeX > 0;
					int roll = GameHelper.randomInRange(0, 100);
					// below 40% life the boss uses a second set of odds
					if (getTotalHp() < getMaxTotalHp() * 40 / 100) {
						// With extraPoints[1] at 50, getMaxTotalHp is 6000, so the second set of
						// odds applies below 2400. A roll beyond all five bands leaves nextState
						// as it was.
						if (roll < dodgeThreshold) {
							if (recallMinions()) {
								nextState = 13;
								nextAnim = 0;
							}
						} else if (roll - dodgeThreshold < sweepThreshold) {
							nextState = 35;
							nextAnim = 8;
						} else if (roll - dodgeThreshold - sweepThreshold < stabThreshold) {
							nextState = 33;
							nextAnim = 0;
						} else if (roll - dodgeThreshold - sweepThreshold - stabThreshold < slashThreshold) {
							nextState = 4;
							nextAnim = 2;
						} else if (roll - dodgeThreshold - sweepThreshold - stabThreshold - slashThreshold < dashThreshold) {
							nextState = 25;
							nextAnim = 3;
						}
					} else if (roll < summonThreshold) {
						// A summon is queued only when recallMinions finds no active minion.
						// Otherwise any active minions are sent into mode 4 and the previous
						// nextState stands.
						if (recallMinions()) {
							nextState = 13;
							nextAnim = 0;
						}
					} else if (roll - summonThreshold < guardThreshold) {
						nextState = 35;
						nextAnim = 8;
					} else if (roll - summonThreshold - guardThreshold < fireThreshold) {
						nextState = 33;
						nextAnim = 0;
					} else if (roll - summonThreshold - guardThreshold - fireThreshold < attackThreshold) {
						nextState = 4;
						nextAnim = 3;
					} else {
						nextState = 25;
						nextAnim = 3;
					}
					// Each roll goes to the chase in mode 1, even when the hero is already close.
					// The range test there starts the attack on the next tick.
					setMode(1);
				}
				break;
			}
			case 1: {
				tryContact(engine.playerSprite);
				facingLeft = relativeX > 0;
				if (!facingLeft) {
					// Speed is a fraction of the remaining gap, so relativeX 160 gives -8 per tick
					// and 100 gives -5.
					velocityX = -relativeX / chaseDivisor;
					velocityY = -relativeY / chaseDivisor;
				} else {
					velocityX = -relativeX / chaseDivisor;
					velocityY = -relativeY / chaseDivisor;
				}
				if (Math.abs(relativeX) <= nearRangeX & Math.abs(relativeY) <= nearRangeSmallY) {
					velocityY = 0;
					velocityX = 0;
					// beginAttack(false) leaves the frame alone. Modes such as 25 and 35 set
					// nextAnim themselves when skillDelay reaches 0.
					beginAttack(false);
				}
				break;
			}
			// Skill-delay pattern used by the attack modes. beginAttack or setSkillDelay loads the
			// static GameSprite.skillDelay, and each tick decrements it. The action fires on the
			// tick it equals 0, and from -1 on the mode waits for animFinished before going idle.
			// With a delay of 10, the fireball leaves on the 10th tick.
			case 4:
				if (--GameSprite.skillDelay < 0) {
					if (animFinished) {
						setMode(0);
						setFrame(0, false);
						bulletType = recoverTicks;
					}
					break;
				}
				if (GameSprite.skillDelay == 0) {
					shootFireball();
				}
				break;
			case 10: {
				velocityY = 0;
				velocityX = 0;
				spawnDeathEffect();
				// Clearing beamActive here keeps a beam cut short by death from leaving the flag
				// set.
				Level.beamActive = false;
				setMode(11);
				break;
			}
			case 11:
				onScreen = true;
				if (animFinished) {
					// Loot is thrown while frame 5 is shown. After the animation ends, updateDying
					// runs each tick and counts down bulletType before paying rewards.
					updateDying();
					break;
				}
				if (frameStep == 5) {
					dropLoot(GameSprite.dropStyleScatter);
				}
				break;
			case 13: {
				tryContact(engine.playerSprite);
				if (--GameSprite.skillDelay < 0) {
					if (animFinished) {
						setMode(0);
						setFrame(0, false);
						bulletType = recoverTicks;
					}
					break;
				}
				if (GameSprite.skillDelay == 0) {
					summonMinions(68);
				}
				break;
			}
			// Drain: on each tick from skillDelay 6 down to 0 that the boss touches the hero, it
			// gains 10% of calcLifeForLevel(level). Life above one bar moves into hpBars, so 95
			// plus 30 becomes one more bar and 25 left over. The mode ends on the tick skillDelay
			// would pass below zero.
			case 14:
				if (--GameSprite.skillDelay < 0) {
					setMode(0);
					setFrame(0, false);
					bulletType = recoverTicks;
					break;
				}
				// heals while draining the hero
				if (GameSprite.skillDelay < 7 && tryContact(engine.playerSprite)) {
					currentLife += calcLifeForLevel(level) * 10 / 100;
					while (currentLife > HP_PER_BAR) {
						hpBars++;
						currentLife -= HP_PER_BAR;
					}
				}
				break;
			// Vanish: the windup sets the nextAnim frame at skillDelay 0, and frame 6 leaves
			// effect 10 where the boss stood. When the animation ends, the boss is hidden with
			// bulletType 10 for mode 26.
			case 25:
				if (--GameSprite.skillDelay < 0) {
					if (animFinished) {
						onScreen = false;
						bulletType = 10;
						setMode(26);
						break;
					}
					if (frameStep == 6) {
						spawnEffect(10, posX, posY);
					}
					break;
				}
				if (GameSprite.skillDelay == 0) {
					setFrame(nextAnim, false);
				}
				break;
			// Hidden countdown from 10. On the tick bulletType reaches 4, the boss jumps onto the
			// hero's current position and shows effect 11 there. Five ticks later it is shown
			// again and plays frame 7 in mode 31.
			case 26:
				if (--bulletType < 0) {
					onScreen = true;
					setMode(31);
					setFrame(7, false);
					break;
				}
				if (bulletType == 4) {
					posX = engine.playerSprite.posX;
					posY = engine.playerSprite.posY;
					spawnEffect(11, posX, posY);
				}
				break;
			// The reappearance chains straight into the mode 4 fireball with a shorter delay of 5,
			// shown under a skill name.
			case 31:
				if (animFinished) {
					setMode(4);
					setFrame(0, false);
					engine.showSkillName("\u653b\u51fb");
					setSkillDelay(5);
				}
				break;
			case 33: {
				tryContact(engine.playerSprite);
				if (--GameSprite.skillDelay < 0) {
					if (animFinished) {
						setMode(0);
						setFrame(0, false);
						bulletType = recoverTicks;
					}
					break;
				}
				if (GameSprite.skillDelay == 0) {
					fireSpikes();
				}
				break;
			}
			// Capture: takes away the hero's control and stops it. It then sends a capture sprite
			// from the hero toward the boss and sets mode 12.
			case 34:
				setMode(12);
				engine.playerSprite.controlEnabled = false;
				engine.playerSprite.velocityX = 0;
				engine.playerSprite.velocityY = 0;
				engine.playerSprite.setFrame(0, false);
				engine.showSkillName("\u5438\u8840");
				setSkillDelay(10);
				castCapture();
				break;
			// Beam: the windup at skillDelay 0 sets the frame and spawns the beam sprite. Frame 4
			// then sets Level.beamActive, each later frame hits a hittable hero inside
			// heroInBeam's box, and the end of the animation clears the flag and goes idle.
			// Contact is tested on every tick of this mode.
			case 35: {
				if (--GameSprite.skillDelay < 0) {
					if (animFinished) {
						setMode(0);
						setFrame(0, false);
						bulletType = recoverTicks;
						Level.beamActive = false;
					} else if (frameStep == 4) {
						// Because of the else-if, the frame that switches the beam on does not
						// hit; damage starts on the frame after it.
						Level.beamActive = true;
					} else if (frameStep >= 4 && engine.playerSprite.isHittable() && heroInBeam()) {
						engine.playerSprite.receiveHit(this);
					}
				} else if (GameSprite.skillDelay == 0) {
					setFrame(nextAnim, false);
					castBeam();
				}
				tryContact(engine.playerSprite);
				break;
			}
			// Entry delay set by initSprite: bulletType 10 holds the boss for 11 ticks before its
			// first idle roll.
			case 36:
				if (--bulletType < 0) {
					setMode(0);
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Machine of KIND_FLAME, a boss that moves on both axes. It queues an attack, glides to the
	 * current patrol point, attacks on arrival and advances the route. Its vanish moves it to a
	 * random waypoint instead of onto the hero, and after each attack it idles for
	 * longRecoverTicks.
	 */
	private void updateTeleportBoss() {
		updateRelativePos();
		switch (currentMode) {
			case 0: {
				tryContact(engine.playerSprite);
				if (--bulletType < 0) {
					facingLeft = relativeX > 0;
					int roll = GameHelper.randomInRange(0, 100);
					if (roll < summonThreshold) {
						if (recallMinions()) {
							nextState = 13;
							nextAnim = 0;
						}
					} else if (roll - summonThreshold < guardThreshold) {
						nextState = 20;
						nextAnim = 0;
					} else if (roll - summonThreshold - guardThreshold < fireThreshold) {
						nextState = 33;
						nextAnim = 0;
					} else {
						nextState = 25;
						nextAnim = 3;
					}
					// head for the current point of the patrol route
					int offsetX = posX - patrolPoints[cycleIndex][0];
					int offsetY = posY - patrolPoints[cycleIndex][1];
					targetX = patrolPoints[cycleIndex][0];
					targetY = patrolPoints[cycleIndex][1];
					facingLeft = offsetX > 0;
					// Speed is the gap to the waypoint divided by chaseDivisor. When either part
					// rounds to 0, both are recomputed with half the divisor. Offsets 120 and 50
					// give -6 and -2, while 10 and 90 give 0 and -4, which then become -1 and -9.
					velocityX = -offsetX / chaseDivisor;
					velocityY = -offsetY / chaseDivisor;
					if (velocityX == 0 || velocityY == 0) {
						velocityX = -offsetX / (chaseDivisor / 2);
						velocityY = -offsetY / (chaseDivisor / 2);
					}
					setMode(1);
				}
				break;
			}
			case 1: {
				tryContact(engine.playerSprite);
				// Arrival needs both axes within 15 px of the waypoint, since the integer speed
				// fixed at departure need not land on it exactly.
				if (Math.abs(posX - targetX) <= 15 && Math.abs(posY - targetY) <= 15) {
					// Advancing past the sixth waypoint wraps cycleIndex to 0 before the queued
					// attack starts.
					cycleIndex++;
					if (cycleIndex >= patrolPoints.length) {
						cycleIndex = 0;
					}
					velocityY = 0;
					velocityX = 0;
					beginAttack(false);
				}
				break;
			}
			case 10:
				velocityY = 0;
				velocityX = 0;
				spawnDeathEffect();
				setMode(11);
				break;
			case 11:
				onScreen = true;
				if (animFinished) {
					updateDying();
					break;
				}
				if (frameStep == 5) {
					dropLoot(GameSprite.dropStyleScatter);
				}
				break;
			case 13: {
				tryContact(engine.playerSprite);
				if (--GameSprite.skillDelay < 0) {
					if (animFinished) {
						setMode(0);
						setFrame(0, false);
						bulletType = longRecoverTicks;
					}
					break;
				}
				if (GameSprite.skillDelay == 0) {
					// Spawns type 21 here, where the beam machine uses 68. The type matters only
					// on the first summon; later summons reuse the pool.
					summonMinions(21);
				}
				break;
			}
			case 20: {
				tryContact(engine.playerSprite);
				if (--GameSprite.skillDelay < 0) {
					if (animFinished) {
						setMode(0);
						setFrame(0, false);
						bulletType = longRecoverTicks;
					}
					break;
				}
				if (GameSprite.skillDelay == 0) {
					sendWaves();
				}
				break;
			}
			case 25:
				if (--GameSprite.skillDelay < 0) {
					if (animFinished) {
						onScreen = false;
						bulletType = 10;
						// The random waypoint is stored in cycleIndex, so the patrol continues
						// from where the boss reappears.
						cycleIndex = GameHelper.randomInRange(0, patrolPoints.length - 1);
						setMode(26);
						break;
					}
					if (frameStep == 6) {
						spawnEffect(10, posX, posY);
					}
					break;
				}
				if (GameSprite.skillDelay == 0) {
					setFrame(nextAnim, false);
				}
				break;
			case 26:
				if (--bulletType < 0) {
					onScreen = true;
					setMode(31);
					setFrame(7, false);
					break;
				}
				if (bulletType == 4) {
					// Reappears on the chosen waypoint rather than on the hero.
					posX = patrolPoints[cycleIndex][0];
					posY = patrolPoints[cycleIndex][1];
					spawnEffect(11, posX, posY);
				}
				break;
			// Unlike the beam machine, this reappearance ends in idle without an attack.
			case 31:
				if (animFinished) {
					setMode(0);
					setFrame(0, false);
					bulletType = longRecoverTicks;
				}
				break;
			case 33: {
				tryContact(engine.playerSprite);
				if (--GameSprite.skillDelay < 0) {
					if (animFinished) {
						setMode(0);
						setFrame(0, false);
						bulletType = longRecoverTicks;
					}
					break;
				}
				if (GameSprite.skillDelay == 0) {
					fireSpikes();
				}
				break;
			}
			case 36:
				if (--bulletType < 0) {
					setMode(0);
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Machine of KIND_BOW, a boss that moves on both axes. It rolls among a heavy strike, a shot,
	 * a combo, a pursuit dash and a vanish, and chases the hero first unless it is already close.
	 */
	private void updateBladeBoss() {
		updateRelativePos();
		switch (currentMode) {
			case 0: {
				tryContact(engine.playerSprite);
				if (--bulletType < 0) {
					facingLeft = relativeX > 0;
					int roll = GameHelper.randomInRange(0, 100);
					// Counts rolls since the last forced pursuit; the check below turns the queued
					// attack into mode 32 once the count reaches 5. A roll that picks 32 by itself
					// does not reset the count.
					cycleIndex++;
					if (roll < attackThreshold) {
						nextState = 4;
						nextAnim = 2;
					} else if (roll - attackThreshold < waveThreshold) {
						nextState = 28;
						nextAnim = 7;
					} else if (roll - attackThreshold - waveThreshold < comboThreshold) {
						nextState = 17;
						nextAnim = 8;
					} else if (roll - attackThreshold - waveThreshold - comboThreshold < spinThreshold) {
						nextState = 32;
						nextAnim = 1;
					} else {
						nextState = 25;
						nextAnim = 9;
					}
					// every fifth decision forces a pursuit
					if (cycleIndex >= 5 && nextState != 32) {
						cycleIndex = 0;
						nextState = 32;
						nextAnim = 1;
					}
					// Already close: the attack starts at once without a chase. Otherwise mode 1
					// chases until the hero is within 80 by 30 px.
					if (Math.abs(relativeX) < nearRangeX && Math.abs(relativeY) < nearRangeSmallY) {
						velocityY = 0;
						velocityX = 0;
						beginAttack(false);
						break;
					}
					setFrame(1, false);
					setMode(1);
					bulletStep = returnTicks;
				}
				break;
			}
			case 1: {
				tryContact(engine.playerSprite);
				facingLeft = relativeX > 0;
				if (!facingLeft) {
					velocityX = -relativeX / chaseDivisor;
					velocityY = -relativeY / chaseDivisor;
				} else {
					velocityX = -relativeX / chaseDivisor;
					velocityY = -relativeY / chaseDivisor;
				}
				if (Math.abs(relativeX) <= nearRangeX & Math.abs(relativeY) <= nearRangeSmallY) {
					velocityY = 0;
					velocityX = 0;
					beginAttack(false);
				}
				break;
			}
			// Heavy strike: after the windup sets the frame, contact is tested on frames 9 and 10,
			// and frame 9 starts the screen shake. When the animation ends, the shake stops,
			// contact is tested once more and the boss goes idle.
			case 4:
				if (--GameSprite.skillDelay < 0) {
					if (animFinished) {
						setScreenShake(false);
						setMode(0);
						setFrame(0, false);
						tryContact(engine.playerSprite);
						bulletType = recoverTicks;
						break;
					}
					if (frameStep > 8 && frameStep < 11) {
						if (frameStep == 9) {
							setScreenShake(true);
						}
						tryContact(engine.playerSprite);
					}
					break;
				}
				if (GameSprite.skillDelay == 0) {
					setFrame(nextAnim, false);
				}
				break;
			case 10:
				velocityY = 0;
				velocityX = 0;
				spawnDeathEffect();
				setScreenShake(true);
				setMode(11);
				break;
			case 11:
				onScreen = true;
				if (animFinished) {
					setScreenShake(false);
					updateDying();
					break;
				}
				if (frameStep == 5) {
					dropLoot(GameSprite.dropStyleScatter);
				}
				break;
			case 17: {
				tryContact(engine.playerSprite);
				if (--GameSprite.skillDelay < 0) {
					if (animFinished) {
						setMode(0);
						setFrame(0, false);
						tryContact(engine.playerSprite);
						bulletType = recoverTicks;
					}
					break;
				}
				if (GameSprite.skillDelay == 0) {
					setFrame(nextAnim, false);
				}
				break;
			}
			case 25:
				if (--GameSprite.skillDelay < 0) {
					if (animFinished) {
						onScreen = false;
						bulletType = 10;
						setMode(26);
						break;
					}
					if (frameStep == 4) {
						spawnEffect(10, posX, posY);
					}
					break;
				}
				if (GameSprite.skillDelay == 0) {
					setFrame(nextAnim, false);
				}
				break;
			case 26:
				if (--bulletType < 0) {
					onScreen = true;
					setMode(31);
					// Reappears on the hero like the beam machine, then plays frame 9 and moves on
					// to the combo.
					setFrame(9, false);
					break;
				}
				if (bulletType == 4) {
					posX = engine.playerSprite.posX;
					posY = engine.playerSprite.posY;
					spawnEffect(11, posX, posY);
				}
				break;
			case 28:
				if (--GameSprite.skillDelay < 0) {
					if (animFinished) {
						setMode(0);
						setFrame(0, false);
						bulletType = recoverTicks;
						break;
					}
					// Frame 7 spawns a shot of kind Enemy.KIND_BOSS_SHOT through the inherited
					// spawnShot.
					if (frameStep == 7) {
						spawnShot(Enemy.KIND_BOSS_SHOT);
					}
					break;
				}
				if (GameSprite.skillDelay == 0) {
					setFrame(nextAnim, false);
				}
				break;
			case 31:
				if (animFinished) {
					// Starts the combo with a delay of 5, matching what beginAttack does for mode
					// 17 apart from the shorter delay.
					setMode(17);
					engine.showSkillName("\u8fde\u7eed\u653b\u51fb");
					nextAnim = 8;
					setSkillDelay(5);
					chainHitCount = 0;
				}
				break;
			// Pursuit dash. On the tick skillDelay reaches 0, the boss aims at the hero at a tenth
			// of the gap per tick (relativeX 150 gives -15) and sets a 50-tick limit. Any axis
			// already within 10 px gets no speed.
			case 32:
				if (--GameSprite.skillDelay < 0) {
					tryContact(engine.playerSprite);
					if (--bulletType < 0) {
						velocityY = 0;
						velocityX = 0;
						setMode(0);
						setFrame(0, false);
						break;
					}
					// On later ticks an axis stops once its remaining gap is smaller than one
					// step, so the dash ends on the hero rather than past it. The dash ends
					// outright 51 ticks after it starts.
					if (Math.abs(relativeX) < Math.abs(velocityX)) {
						velocityX = 0;
					}
					if (Math.abs(relativeY) < Math.abs(velocityY)) {
						velocityY = 0;
					}
					break;
				}
				if (GameSprite.skillDelay == 0) {
					bulletType = 50;
					facingLeft = relativeX > 0;
					if (!facingLeft) {
						velocityX = -relativeX / 10;
						velocityY = -relativeY / 10;
					} else {
						velocityX = -relativeX / 10;
						velocityY = -relativeY / 10;
					}
					if (Math.abs(relativeX) < 10) {
						velocityX = 0;
					}
					if (Math.abs(relativeY) < 10) {
						velocityY = 0;
					}
				}
				break;
			case 36:
				if (--bulletType < 0) {
					setMode(0);
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Machine of KIND_WIND, a walker that moves only horizontally in its own code. It rolls one of
	 * five attacks, then uses the hero's position to choose between attacking, quaking, walking
	 * toward the hero, or counting ticks in mode 30 while the gap does not change. Ten such ticks
	 * send it into mode 12, which walks the other way until one of that mode's range tests
	 * matches.
	 */
	private void updateAxeBoss() {
		updateRelativeSimple();
		switch (currentMode) {
			case 0: {
				// Contact is tested only on ticks without a decision, because every path of the
				// decision ends in break.
				if (--bulletType < 0) {
					facingLeft = relativeX > 0;
					int roll = GameHelper.randomInRange(0, 100);
					if (roll < attackThreshold) {
						nextState = 4;
						nextAnim = 2;
					} else if (roll - attackThreshold < comboThreshold) {
						nextState = 17;
						nextAnim = 7;
					} else if (roll - attackThreshold - comboThreshold < flyThreshold) {
						nextState = 16;
						nextAnim = 8;
					} else if (roll - attackThreshold - comboThreshold - flyThreshold < rockThreshold) {
						nextState = 18;
						nextAnim = 9;
					} else {
						nextState = 27;
						nextAnim = 0;
					}
					// Position checks run in order. An unchanged gap, or an exact 59 px vertical
					// gap with the hero close, sends the boss to mode 30. Close with under 70 px
					// vertically attacks, and close with over 70 px quakes. Anything else,
					// including exactly 70, walks via mode 19.
					if (Math.abs(relativeX) == lastDx) {
						cycleIndex++;
						setMode(30);
						break;
					}
					if (Math.abs(relativeX) < nearRangeX && Math.abs(relativeY) == centerBand) {
						cycleIndex++;
						lastDx = relativeX;
						setMode(30);
						break;
					}
					if (Math.abs(relativeX) < nearRangeX && Math.abs(relativeY) < nearRangeY) {
						cycleIndex = 0;
						velocityX = 0;
						lastDx = relativeX;
						beginAttack(false);
						break;
					}
					if (Math.abs(relativeX) < nearRangeX && Math.abs(relativeY) > nearRangeY) {
						velocityX = 0;
						cycleIndex = 0;
						lastDx = relativeX;
						engine.showSkillName("\u9707\u5730");
						setSkillDelay(10);
						nextAnim = 8;
						setMode(16);
						break;
					}
					lastDx = relativeX;
					velocityX = 0;
					cycleIndex = 0;
					setFrame(0, false);
					setMode(19);
					bulletStep = returnTicks;
					break;
				}
				tryContact(engine.playerSprite);
				break;
			}
			case 1: {
				tryContact(engine.playerSprite);
				if (Math.abs(relativeX) < nearRangeX && Math.abs(relativeY) < nearRangeY) {
					velocityY = 0;
					velocityX = 0;
					beginAttack(false);
					break;
				}
				if (Math.abs(relativeX) < nearRangeX && Math.abs(relativeY) > nearRangeY) {
					velocityY = 0;
					velocityX = 0;
					engine.showSkillName("\u9707\u5730");
					setSkillDelay(10);
					nextAnim = 8;
					setMode(16);
					break;
				}
				if (--bulletStep < 0) {
					velocityY = 0;
					velocityX = 0;
					setFrame(0, false);
					setMode(19);
					bulletStep = returnTicks;
				}
				break;
			}
			case 2:
				finishHurt();
				break;
			// Melee: the windup sets nextAnim with setFrame's second argument true at skillDelay
			// 0. Contact is then tested from meleeHitFrame until the animation ends.
			case 4:
				if (--GameSprite.skillDelay < 0) {
					if (animFinished) {
						resetToIdle();
						break;
					}
					if (frameStep >= meleeHitFrame) {
						tryContact(engine.playerSprite);
					}
					break;
				}
				if (GameSprite.skillDelay == 0) {
					setFrame(nextAnim, true);
				}
				break;
			case 10:
				velocityY = 0;
				velocityX = 0;
				spawnDeathEffect();
				setScreenShake(true);
				setMode(11);
				break;
			case 11:
				if (animFinished) {
					setScreenShake(false);
					updateDying();
					break;
				}
				if (frameStep == 5) {
					dropLoot(GameSprite.dropStyleScatter);
				}
				break;
			// Moves at 8 px per tick opposite to mode 19's direction while testing contact. It
			// quakes when more than 125 px away with the hero at the 59 px band, and attacks or
			// quakes when close and off that band. Once the vertical gap leaves the band, it walks
			// back toward the hero via mode 19.
			case 12: {
				tryContact(engine.playerSprite);
				velocityX = !facingLeft ? -8 : 8;
				if (Math.abs(relativeX) > wideRangeX && Math.abs(relativeY) == centerBand) {
					velocityX = 0;
					engine.showSkillName("\u9707\u5730");
					setSkillDelay(10);
					nextAnim = 8;
					setMode(16);
					break;
				}
				if (Math.abs(relativeX) < nearRangeX && Math.abs(relativeY) != centerBand && Math.abs(relativeY) < nearRangeY) {
					velocityX = 0;
					cycleIndex = 0;
					beginAttack(false);
					break;
				}
				if (Math.abs(relativeX) < nearRangeX && Math.abs(relativeY) != centerBand && Math.abs(relativeY) > nearRangeY) {
					velocityX = 0;
					cycleIndex = 0;
					engine.showSkillName("\u9707\u5730");
					setSkillDelay(10);
					nextAnim = 8;
					setMode(16);
					break;
				}
				if (Math.abs(relativeY) != centerBand) {
					velocityX = 0;
					cycleIndex = 0;
					setFrame(0, false);
					setMode(19);
					bulletStep = returnTicks;
				}
				break;
			}
			// Ground quake: the windup starts the animation, frame quakeStartFrame shakes the screen,
			// frames quakeStartFrame..quakeEndFrame hurt a grounded hero, and a meteor drops at the end.
			case 16:
				if (--GameSprite.skillDelay < 0) {
					if (animFinished) {
						setScreenShake(false);
						// Once the quake animation ends, a meteor follows above the hero.
						dropMeteor();
						resetToIdle();
					} else if (frameStep == quakeStartFrame) {
						setScreenShake(true);
						spawnQuakeEffect();
					}
					if (frameStep >= quakeStartFrame && frameStep <= quakeEndFrame && engine.playerSprite.onGround && engine.playerSprite.isHittable()) {
						engine.playerSprite.receiveHit(this);
					}
					break;
				}
				if (GameSprite.skillDelay == 0) {
					setFrame(nextAnim, true);
				}
				break;
			// Combo with three contact windows relative to comboStartFrame: frames 7 to 10, 12 to
			// 15 and 17 to 20. Frames 11 and 16 between them do no damage.
			case 17:
				if (--GameSprite.skillDelay < 0) {
					if (animFinished) {
						resetToIdle();
						break;
					}
					if (frameStep >= comboStartFrame && frameStep <= comboStartFrame + 3) {
						tryContact(engine.playerSprite);
						break;
					}
					if (frameStep >= comboStartFrame + 5 && frameStep <= comboStartFrame + 3 + 5) {
						tryContact(engine.playerSprite);
						break;
					}
					if (frameStep >= comboStartFrame + 10 && frameStep <= comboStartFrame + 3 + 10) {
						tryContact(engine.playerSprite);
					}
					break;
				}
				if (GameSprite.skillDelay == 0) {
					setFrame(nextAnim, true);
				}
				break;
			// Axe throw: released at frame 4; from throwTrackFrame on the boss only tracks.
			case 18:
				if (--GameSprite.skillDelay < 0) {
					if (frameStep == throwTrackFrame) {
						tryContact(engine.playerSprite);
						break;
					}
					if (animFinished) {
						resetToIdle();
						break;
					}
					if (frameStep >= throwTrackFrame) {
						tryContact(engine.playerSprite);
						break;
					}
					if (frameStep == 4) {
						throwAxe();
					}
					break;
				}
				if (GameSprite.skillDelay == 0) {
					setFrame(nextAnim, true);
				}
				break;
			// Walk: sets 8 px per tick toward the side facingLeft points to and passes to mode 1.
			// Mode 1 re-tests range every tick and renews the walk here every 21 ticks, keeping
			// the facing from the last decision.
			case 19: {
				tryContact(engine.playerSprite);
				velocityX = facingLeft ? -8 : 8;
				setMode(1);
				break;
			}
			// launchOrbs fires on the tick skillDelay reaches 0, and the next tick already returns
			// to idle without waiting for an animation.
			case 27: {
				tryContact(engine.playerSprite);
				if (--GameSprite.skillDelay < 0) {
					resetToIdle();
					break;
				}
				if (GameSprite.skillDelay == 0) {
					launchOrbs();
				}
				break;
			}
			// Stuck counter: cycleIndex grows by one per tick while the absolute gap matches
			// lastDx or the hero sits close at the 59 px band. Any other position resets it and
			// acts as mode 0 would. Starting from 1 out of mode 0, nine more such ticks reach 10.
			case 30:
				if (cycleIndex != 0 && Math.abs(relativeX) == lastDx) {
					cycleIndex++;
				} else if (Math.abs(relativeX) < nearRangeX && Math.abs(relativeY) == centerBand) {
					cycleIndex++;
				} else if (Math.abs(relativeX) < nearRangeX && Math.abs(relativeY) < nearRangeY) {
					velocityX = 0;
					cycleIndex = 0;
					lastDx = relativeX;
					beginAttack(false);
				} else if (Math.abs(relativeX) < nearRangeX && Math.abs(relativeY) > nearRangeY) {
					velocityX = 0;
					cycleIndex = 0;
					lastDx = relativeX;
					engine.showSkillName("\u9707\u5730");
					setSkillDelay(10);
					nextAnim = 8;
					setMode(16);
				} else {
					velocityX = 0;
					cycleIndex = 0;
					lastDx = relativeX;
					setFrame(0, false);
					setMode(19);
					bulletStep = returnTicks;
				}
				// The limit is tested after the branches, so a branch that resets cycleIndex to 0
				// cannot reach mode 12 on the same tick.
				if (cycleIndex == 10) {
					cycleIndex = 0;
					setMode(12);
				}
				break;
			case 36:
				if (--bulletType < 0) {
					setMode(0);
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Machine of KIND_SPIKE, the same walker as updateAxeBoss but without the orb attack, so a
	 * roll past the first three bands throws the axe. Its windups fire at skillDelay 1, one tick
	 * earlier than the axe machine's; with a delay of 10 that is the 9th tick.
	 */
	private void updateQuakeBoss() {
		updateRelativeSimple();
		switch (currentMode) {
			case 0: {
				if (--bulletType < 0) {
					facingLeft = relativeX > 0;
					int roll = GameHelper.randomInRange(0, 100);
					if (roll < attackThreshold) {
						nextState = 4;
						nextAnim = 2;
					} else if (roll - attackThreshold < comboThreshold) {
						nextState = 17;
						nextAnim = 7;
					} else if (roll - attackThreshold - comboThreshold < flyThreshold) {
						nextState = 16;
						nextAnim = 8;
					} else {
						nextState = 18;
						nextAnim = 9;
					}
					if (Math.abs(relativeX) == lastDx) {
						cycleIndex++;
						setMode(30);
						break;
					}
					if (Math.abs(relativeX) < nearRangeX && Math.abs(relativeY) == centerBand) {
						cycleIndex++;
						lastDx = relativeX;
						setMode(30);
						break;
					}
					if (Math.abs(relativeX) < nearRangeX && Math.abs(relativeY) < nearRangeY) {
						cycleIndex = 0;
						velocityX = 0;
						lastDx = relativeX;
						beginAttack(false);
						break;
					}
					if (Math.abs(relativeX) < nearRangeX && Math.abs(relativeY) > nearRangeY) {
						velocityX = 0;
						cycleIndex = 0;
						lastDx = relativeX;
						engine.showSkillName("\u9707\u5730");
						setSkillDelay(10);
						nextAnim = 8;
						setMode(16);
						break;
					}
					lastDx = relativeX;
					velocityX = 0;
					cycleIndex = 0;
					setFrame(0, false);
					setMode(19);
					bulletStep = returnTicks;
					break;
				}
				tryContact(engine.playerSprite);
				break;
			}
			case 1: {
				tryContact(engine.playerSprite);
				if (Math.abs(relativeX) < nearRangeX && Math.abs(relativeY) < nearRangeY) {
					velocityY = 0;
					velocityX = 0;
					beginAttack(false);
					break;
				}
				if (Math.abs(relativeX) < nearRangeX && Math.abs(relativeY) > nearRangeY) {
					velocityY = 0;
					velocityX = 0;
					engine.showSkillName("\u9707\u5730");
					setSkillDelay(10);
					nextAnim = 8;
					setMode(16);
					break;
				}
				if (--bulletStep < 0) {
					velocityY = 0;
					velocityX = 0;
					setFrame(0, false);
					setMode(19);
					bulletStep = returnTicks;
				}
				break;
			}
			case 2:
				finishHurt();
				break;
			case 4:
				if (--GameSprite.skillDelay < 0) {
					if (animFinished) {
						resetToIdle();
						break;
					}
					if (frameStep >= meleeHitFrame) {
						tryContact(engine.playerSprite);
					}
					break;
				}
				if (GameSprite.skillDelay == 1) {
					setFrame(nextAnim, true);
				}
				break;
			case 10:
				velocityY = 0;
				velocityX = 0;
				spawnDeathEffect();
				setScreenShake(true);
				setMode(11);
				break;
			case 11:
				if (animFinished) {
					setScreenShake(false);
					updateDying();
					break;
				}
				if (frameStep == 5) {
					dropLoot(GameSprite.dropStyleScatter);
				}
				break;
			case 12: {
				tryContact(engine.playerSprite);
				velocityX = !facingLeft ? -8 : 8;
				if (Math.abs(relativeX) > wideRangeX && Math.abs(relativeY) == centerBand) {
					velocityX = 0;
					engine.showSkillName("\u9707\u5730");
					setSkillDelay(10);
					nextAnim = 8;
					setMode(16);
					break;
				}
				if (Math.abs(relativeX) < nearRangeX && Math.abs(relativeY) != centerBand && Math.abs(relativeY) < nearRangeY) {
					velocityX = 0;
					cycleIndex = 0;
					beginAttack(false);
					break;
				}
				if (Math.abs(relativeX) < nearRangeX && Math.abs(relativeY) != centerBand && Math.abs(relativeY) > nearRangeY) {
					velocityX = 0;
					cycleIndex = 0;
					engine.showSkillName("\u9707\u5730");
					setSkillDelay(10);
					nextAnim = 8;
					setMode(16);
					break;
				}
				if (Math.abs(relativeY) != centerBand) {
					velocityX = 0;
					cycleIndex = 0;
					setFrame(0, false);
					setMode(19);
					bulletStep = returnTicks;
				}
				break;
			}
			case 16:
				if (--GameSprite.skillDelay < 0) {
					if (animFinished) {
						setScreenShake(false);
						dropMeteor();
						resetToIdle();
					} else if (frameStep == quakeStartFrame) {
						setScreenShake(true);
						spawnQuakeEffect();
					}
					if (frameStep >= quakeStartFrame && frameStep <= quakeEndFrame && engine.playerSprite.onGround && engine.playerSprite.isHittable()) {
						engine.playerSprite.receiveHit(this);
					}
					break;
				}
				if (GameSprite.skillDelay == 1) {
					setFrame(nextAnim, true);
				}
				break;
			case 17:
				if (--GameSprite.skillDelay < 0) {
					if (animFinished) {
						resetToIdle();
						break;
					}
					if (frameStep >= comboStartFrame && frameStep <= comboStartFrame + 3) {
						tryContact(engine.playerSprite);
						break;
					}
					if (frameStep >= comboStartFrame + 5 && frameStep <= comboStartFrame + 3 + 5) {
						tryContact(engine.playerSprite);
						break;
					}
					if (frameStep >= comboStartFrame + 10 && frameStep <= comboStartFrame + 3 + 10) {
						tryContact(engine.playerSprite);
					}
					break;
				}
				if (GameSprite.skillDelay == 1) {
					setFrame(nextAnim, true);
				}
				break;
			case 18:
				if (--GameSprite.skillDelay < 0) {
					if (frameStep == throwTrackFrame) {
						tryContact(engine.playerSprite);
						break;
					}
					if (animFinished) {
						resetToIdle();
						break;
					}
					if (frameStep >= throwTrackFrame) {
						tryContact(engine.playerSprite);
						break;
					}
					if (frameStep == 4) {
						throwAxe();
					}
					break;
				}
				if (GameSprite.skillDelay == 1) {
					setFrame(nextAnim, true);
				}
				break;
			case 19: {
				tryContact(engine.playerSprite);
				velocityX = facingLeft ? -8 : 8;
				setMode(1);
				break;
			}
			case 30:
				if (cycleIndex != 0 && Math.abs(relativeX) == lastDx) {
					cycleIndex++;
				} else if (Math.abs(relativeX) < nearRangeX && Math.abs(relativeY) == centerBand) {
					cycleIndex++;
				} else if (Math.abs(relativeX) < nearRangeX && Math.abs(relativeY) < nearRangeY) {
					velocityX = 0;
					cycleIndex = 0;
					lastDx = relativeX;
					beginAttack(false);
				} else if (Math.abs(relativeX) < nearRangeX && Math.abs(relativeY) > nearRangeY) {
					velocityX = 0;
					cycleIndex = 0;
					lastDx = relativeX;
					engine.showSkillName("\u9707\u5730");
					setSkillDelay(10);
					nextAnim = 8;
					setMode(16);
				} else {
					velocityX = 0;
					cycleIndex = 0;
					lastDx = relativeX;
					setFrame(0, false);
					setMode(19);
					bulletStep = returnTicks;
				}
				if (cycleIndex == 10) {
					cycleIndex = 0;
					setMode(12);
				}
				break;
			case 36:
				if (--bulletType < 0) {
					setMode(0);
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Common end of the walkers' attacks: frame 0, mode 0 and recoverTicks of idle before the next
	 * roll.
	 */
	private void resetToIdle() {
		setFrame(0, false);
		setMode(0);
		bulletType = recoverTicks;
	}

	/**
	 * Machine of KIND_CHARGE, a walker that shoots, summons imps and quakes with a five-meteor
	 * volley. It follows the position rules of updateAxeBoss, but it faces and touches the hero on
	 * every idle tick and starts its walk directly from mode 0 instead of going through mode 19.
	 */
	private void updateSummonerBoss() {
		updateRelativeSimple();
		switch (currentMode) {
			case 0: {
				tryContact(engine.playerSprite);
				facingLeft = relativeX > 0;
				if (--bulletType < 0) {
					int roll = GameHelper.randomInRange(0, 100);
					if (roll < attackThreshold) {
						nextState = 4;
						nextAnim = 2;
					} else if (roll - attackThreshold < summonThreshold) {
						if (recallMinions()) {
							nextState = 13;
							nextAnim = 0;
							// The 100-tick wait applies only if the boss returns to idle before
							// mode 13 summons, because the summon replaces bulletType with
							// recoverTicks.
							bulletType = 100;
						}
					} else if (roll - attackThreshold - summonThreshold < shockThreshold) {
						// A roll beyond the shock band changes nothing, so the previous nextState
						// is used again.
						nextState = 16;
						nextAnim = 8;
					}
					if (Math.abs(relativeX) == lastDx) {
						cycleIndex++;
						setMode(30);
						break;
					}
					if (Math.abs(relativeX) < nearRangeX && Math.abs(relativeY) == centerBand) {
						cycleIndex++;
						lastDx = relativeX;
						setMode(30);
						break;
					}
					if (Math.abs(relativeX) < nearRangeX && Math.abs(relativeY) < nearRangeY) {
						cycleIndex = 0;
						velocityX = 0;
						lastDx = relativeX;
						beginAttack(false);
						break;
					}
					if (Math.abs(relativeX) < nearRangeX && Math.abs(relativeY) > nearRangeY) {
						velocityX = 0;
						cycleIndex = 0;
						lastDx = relativeX;
						engine.showSkillName("\u9707\u5730");
						setSkillDelay(10);
						nextAnim = 8;
						setMode(16);
						break;
					}
					lastDx = relativeX;
					velocityX = 0;
					cycleIndex = 0;
					facingLeft = relativeX > 0;
					// Speed toward the hero is set at once. Mode 1 stops and returns to idle after
					// 21 ticks if the hero never comes within range.
					velocityX = facingLeft ? -8 : 8;
					setFrame(1, false);
					setMode(1);
					bulletStep = returnTicks;
				}
				break;
			}
			case 1: {
				tryContact(engine.playerSprite);
				if (Math.abs(relativeX) < nearRangeX && Math.abs(relativeY) < nearRangeY) {
					velocityY = 0;
					velocityX = 0;
					beginAttack(false);
					break;
				}
				if (Math.abs(relativeX) < nearRangeX && Math.abs(relativeY) > nearRangeY) {
					velocityY = 0;
					velocityX = 0;
					engine.showSkillName("\u9707\u5730");
					setSkillDelay(10);
					nextAnim = 8;
					setMode(16);
					break;
				}
				if (--bulletStep < 0) {
					velocityY = 0;
					velocityX = 0;
					setFrame(0, false);
					setMode(0);
				}
				break;
			}
			case 2:
				finishHurt();
				break;
			case 4: {
				tryContact(engine.playerSprite);
				if (--GameSprite.skillDelay < 0) {
					if (animFinished) {
						setFrame(0, false);
						setMode(0);
						bulletType = recoverTicks;
						break;
					}
					// Frame 6 fires the bullet. Contact is tested on every tick of this mode,
					// windup included.
					if (frameStep == 6) {
						shootBullet();
					}
					break;
				}
				if (GameSprite.skillDelay == 1) {
					setFrame(nextAnim, true);
				}
				break;
			}
			case 10:
				velocityY = 0;
				velocityX = 0;
				spawnDeathEffect();
				setScreenShake(true);
				setMode(11);
				break;
			case 11:
				if (animFinished) {
					setScreenShake(false);
					updateDying();
					break;
				}
				if (frameStep == 5) {
					dropLoot(GameSprite.dropStyleScatter);
				}
				break;
			case 12: {
				tryContact(engine.playerSprite);
				velocityX = !facingLeft ? -8 : 8;
				if (Math.abs(relativeX) > wideRangeX && Math.abs(relativeY) == centerBand) {
					velocityX = 0;
					engine.showSkillName("\u9707\u5730");
					setSkillDelay(10);
					nextAnim = 8;
					setMode(16);
					break;
				}
				if (Math.abs(relativeX) < nearRangeX && Math.abs(relativeY) != centerBand && Math.abs(relativeY) < nearRangeY) {
					velocityX = 0;
					cycleIndex = 0;
					beginAttack(false);
					break;
				}
				if (Math.abs(relativeX) < nearRangeX && Math.abs(relativeY) != centerBand && Math.abs(relativeY) > nearRangeY) {
					velocityX = 0;
					cycleIndex = 0;
					engine.showSkillName("\u9707\u5730");
					setSkillDelay(10);
					nextAnim = 8;
					setMode(16);
					break;
				}
				if (Math.abs(relativeY) != centerBand) {
					velocityX = 0;
					cycleIndex = 0;
					setFrame(0, false);
					setMode(0);
					bulletStep = returnTicks;
				}
				break;
			}
			// Imp summon: at skillDelay 1 it spawns or revives the imps, sets the frame and loads
			// recoverTicks. Once skillDelay passes below zero, that count runs down and the mode
			// returns to idle. The boss keeps facing the hero throughout.
			case 13: {
				facingLeft = relativeX > 0;
				tryContact(engine.playerSprite);
				if (--GameSprite.skillDelay < 0) {
					if (--bulletType < 0) {
						setMode(0);
					}
					break;
				}
				if (GameSprite.skillDelay == 1) {
					summonImps();
					bulletType = recoverTicks;
					setFrame(nextAnim, true);
				}
				break;
			}
			// Uses a longer hurt window, frames 7 to 11, and ends with a five-meteor volley
			// instead of one meteor.
			case 16: {
				tryContact(engine.playerSprite);
				if (--GameSprite.skillDelay < 0) {
					if (animFinished) {
						setScreenShake(false);
						dropMeteorVolley();
						resetToIdle();
					} else if (frameStep == summonerQuakeStartFrame) {
						setScreenShake(true);
						spawnQuakeEffect();
					}
					if (frameStep >= summonerQuakeStartFrame && frameStep <= summonerQuakeEndFrame && engine.playerSprite.onGround && engine.playerSprite.isHittable()) {
						engine.playerSprite.receiveHit(this);
					}
					break;
				}
				if (GameSprite.skillDelay == 1) {
					setFrame(nextAnim, true);
				}
				break;
			}
			// Unlike the other walkers, leaving the count here starts the walk at once in mode 1.
			case 30: {
				tryContact(engine.playerSprite);
				if (cycleIndex != 0 && Math.abs(relativeX) == lastDx) {
					cycleIndex++;
				} else if (Math.abs(relativeX) < nearRangeX && Math.abs(relativeY) == centerBand) {
					cycleIndex++;
				} else if (Math.abs(relativeX) < nearRangeX && Math.abs(relativeY) < nearRangeY) {
					velocityX = 0;
					cycleIndex = 0;
					lastDx = relativeX;
					beginAttack(false);
				} else if (Math.abs(relativeX) < nearRangeX && Math.abs(relativeY) > nearRangeY) {
					velocityX = 0;
					cycleIndex = 0;
					lastDx = relativeX;
					engine.showSkillName("\u9707\u5730");
					setSkillDelay(10);
					nextAnim = 8;
					setMode(16);
				} else {
					velocityX = 0;
					cycleIndex = 0;
					facingLeft = relativeX > 0;
					velocityX = facingLeft ? -8 : 8;
					setFrame(1, false);
					setMode(1);
					bulletStep = returnTicks;
				}
				if (cycleIndex == 10) {
					cycleIndex = 0;
					setMode(12);
				}
				break;
			}
			case 36:
				if (--bulletType < 0) {
					setMode(0);
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Machine of KIND_SWORD, a boss that moves on both axes. Between its timed drifts it walks
	 * toward the hero, and chooseAttack then picks an attack by distance. afterMelee, afterThunder
	 * and waitFlameEnd decide what follows each attack.
	 */
	private void updateFloatingBoss() {
		updateRelativeSimple();
		// periodically drift up or down, moving the lifts with it
		if (rising) {
			// bulletStep counts ticks in each phase while no drift is pending: about 200 ticks
			// high before sinking and 400 low before rising. The post-increment compares the old
			// value, so the switch comes when the counter was already 201 or 401.
			if (!driftPending && bulletStep++ > 200) {
				bulletStep = 0;
				rising = false;
				driftPending = true;
			}
		} else if (!driftPending && bulletStep++ > 400) {
			bulletStep = 0;
			rising = true;
			driftPending = true;
		}
		switch (currentMode) {
			case 0: {
				// A pending drift waits until the boss is back in mode 0, so an attack in progress
				// is not cut short.
				if (driftPending) {
					setMode(30);
					break;
				}
				tryContact(engine.playerSprite);
				approachTarget();
				break;
			}
			case 1: {
				tryContact(engine.playerSprite);
				chooseAttack();
				break;
			}
			case 2:
				finishAnimation();
				break;
			case 4:
				if (--GameSprite.skillDelay < 0) {
					afterMelee();
				}
				break;
			case 10:
				velocityY = 0;
				velocityX = 0;
				spawnDeathEffect();
				setMode(11);
				break;
			case 11:
				onScreen = true;
				if (animFinished) {
					updateDying();
					break;
				}
				if (frameStep == 5) {
					dropLoot(GameSprite.dropStyleScatter);
				}
				break;
			case 13: {
				tryContact(engine.playerSprite);
				if (--GameSprite.skillDelay < 0) {
					waitFlameEnd();
					break;
				}
				if (GameSprite.skillDelay == 0) {
					fireSpikes();
				}
				break;
			}
			case 20: {
				tryContact(engine.playerSprite);
				if (--GameSprite.skillDelay < 0) {
					afterThunder();
					break;
				}
				if (GameSprite.skillDelay == 0) {
					sendWaves();
				}
				break;
			}
			// Moves 4 px per tick until posY is at most 105 going up or at least 205 going down.
			// It then stops, clears driftPending and moves the lifts to match: mode 1 when up,
			// mode 10 when down.
			case 30:
				velocityX = 0;
				if (rising) {
					velocityY = -riseSpeed;
				} else {
					velocityY = riseSpeed;
				}
				if (rising && posY <= 105) {
					driftPending = false;
					velocityY = 0;
					setMode(0);
					moveLifts(true);
					break;
				}
				if (!rising && posY >= 205) {
					driftPending = false;
					velocityY = 0;
					moveLifts(false);
					setMode(0);
				}
				break;
			case 36:
				if (--bulletType < 0) {
					setMode(0);
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Ends the spike spray once bulletType runs out; chooseAttack loads it with 36, afterThunder
	 * with throwTicks. The next approach then lasts idleTicks.
	 */
	private void waitFlameEnd() {
		if (--bulletType < 0) {
			bulletType = idleTicks;
			setMode(0);
		}
	}

	/**
	 * After the waves' chargeTicks wait, low life chains into a spike spray at once. Mode 13 then
	 * only waits throwTicks, because skillDelay is already below zero and does not pass 0 again
	 * there. The 40% test compares currentLife, the current bar alone, with 40% of getTotalHp.
	 */
	private void afterThunder() {
		if (--bulletType < 0) {
			if (currentLife < getTotalHp() * 40 / 100) {
				fireSpikes();
				bulletType = throwTicks;
				setMode(13);
			} else {
				bulletType = idleTicks;
				setMode(0);
			}
		}
	}

	/**
	 * Counts bulletType down while walking toward the hero at riseSpeed. Within 10 px horizontally
	 * it keeps its last velocity. When the count runs out, mode 1 hands the choice to
	 * chooseAttack.
	 */
	private void approachTarget() {
		if (--bulletType < 0) {
			setMode(1);
		} else if (Math.abs(relativeX) >= 10) {
			facingLeft = relativeX > 0;
			velocityX = facingLeft ? -riseSpeed : riseSpeed;
		}
	}

	/**
	 * Runs once skillDelay is below zero and tests contact each tick. When the swing ends, low
	 * life sends tracking waves and 100 ticks in mode 20: with hpBars 3 and currentLife 50, 50 is
	 * under 40% of 350. Otherwise the boss stops, faces the hero and idles for idleTicks.
	 */
	private void afterMelee() {
		tryContact(engine.playerSprite);
		if (animFinished) {
			if (currentLife < getTotalHp() * 40 / 100) {
				sendTrackingWaves();
				bulletType = longCooldown;
				setMode(20);
			} else {
				setMode(0);
				velocityY = 0;
				velocityX = 0;
				bulletType = idleTicks;
				facingLeft = relativeX > 0;
				setFrame(0, false);
			}
		}
	}

	/**
	 * Machine of KIND_ROCK. A timer alternates a calm phase of about 300 ticks, where idle rolls
	 * call down one sky strike or a five-strike volley on the hero, with a rising phase of about
	 * 400 ticks, where it summons minions and replaces fallen ones. A ground strike under the boss
	 * opens the rising phase in mode 0 and closes it in mode 30.
	 */
	private void updateMeteorBoss() {
		if (rising) {
			if (bulletStep++ > 400) {
				bulletStep = 0;
				rising = false;
			}
		} else if (bulletStep++ > 300) {
			bulletStep = 0;
			rising = true;
		}
		// The phase timer runs before the switch in every mode, so a phase can change in the
		// middle of an attack.
		updateRelativeSimple();
		switch (currentMode) {
			case 0: {
				tryContact(engine.playerSprite);
				facingLeft = relativeX > 0;
				setFrame(0, false);
				if (!rising) {
					if (--bulletType < 0) {
						// Each calm-phase roll shows a skill name, sets skillDelay 10 and an
						// 80-tick wait. Under attackThreshold the result is one strike at the
						// hero's x; otherwise it is the volley of mode 13.
						if (GameHelper.randomInRange(0, 100) < attackThreshold) {
							setMode(4);
							nextAnim = 1;
							engine.showSkillName("\u5927\u9668\u77f3");
							setSkillDelay(10);
							bulletType = 80;
							break;
						}
						setMode(13);
						nextAnim = 1;
						engine.showSkillName("\u5c0f\u9668\u77f3");
						setSkillDelay(10);
						bulletType = 80;
					}
					break;
				}
				// On the second tick of a rising phase bulletStep is 1, and a ground strike rises
				// under the boss. After 10 ticks the boss plays frame 10 and moves to mode 21.
				if (bulletStep > 10) {
					setMode(21);
					setFrame(10, false);
					break;
				}
				if (bulletStep == 1) {
					spawnGroundStrike(1, posX);
				}
				break;
			}
			case 4:
				if (--GameSprite.skillDelay < 0) {
					setMode(0);
					break;
				}
				if (GameSprite.skillDelay == 0) {
					spawnSkyStrike(0, engine.playerSprite.posX);
				}
				break;
			case 10:
				velocityY = 0;
				velocityX = 0;
				spawnDeathEffect();
				setScreenShake(true);
				setMode(11);
				break;
			case 11:
				if (animFinished) {
					setScreenShake(false);
					updateDying();
					break;
				}
				if (frameStep == 5) {
					dropLoot(GameSprite.dropStyleScatter);
				}
				break;
			case 13:
				if (--GameSprite.skillDelay < 0) {
					setMode(0);
					break;
				}
				if (GameSprite.skillDelay == 0) {
					// The volley is centred on the hero's x at the moment skillDelay reaches 0,
					// not at the time of the roll.
					spawnStrikeVolley(2, 100);
				}
				break;
			// Waits out whatever is left of bulletType, then starts the summon with a 50-tick gap.
			case 21:
				if (--bulletType < 0) {
					setMode(30);
					engine.showSkillName("\u53ec\u5524\u5927\u62db");
					setSkillDelay(10);
					bulletType = 50;
				}
				break;
			// While rising, it calls summonMinions(68) at skillDelay 0, then respawnMinion every
			// 16 ticks as bulletType 15 runs down past zero. When the phase ends, a ground strike
			// marks it, and the boss returns to idle 11 ticks into the calm phase.
			case 30:
				if (rising) {
					if (--GameSprite.skillDelay < 0) {
						if (--bulletType < 0) {
							respawnMinion();
							bulletType = 15;
						}
						break;
					}
					if (GameSprite.skillDelay == 0) {
						summonMinions(68);
					}
					break;
				}
				if (bulletStep > 10) {
					setMode(0);
					setFrame(0, false);
					break;
				}
				if (bulletStep == 1) {
					spawnGroundStrike(1, posX);
				}
				break;
			case 36:
				if (--bulletType < 0) {
					setMode(0);
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Starts the queued attack: switches to nextState and, for the listed modes, shows a skill
	 * name and loads skillDelay 10 so the windup has a fixed length. A nextState outside the list
	 * changes mode and leaves skillDelay as it was. Every call in this class passes false, so the
	 * frame is left to the attack mode.
	 */
	private void beginAttack(boolean playAnimation) {
		velocityY = 0;
		velocityX = 0;
		if (playAnimation) {
			setFrame(nextAnim, false);
		}
		setMode(nextState);
		if (nextState == 4) {
			engine.showSkillName("\u653b\u51fb");
			setSkillDelay(10);
		} else if (nextState == 16) {
			engine.showSkillName("\u9707\u5730");
			setSkillDelay(10);
		} else if (nextState == 17) {
			engine.showSkillName("\u8fde\u7eed\u653b\u51fb");
			setSkillDelay(10);
			chainHitCount = 0;
		} else if (nextState == 18) {
			engine.showSkillName("\u98de\u65a7");
			setSkillDelay(10);
		} else if (nextState == 13) {
			engine.showSkillName("\u53ec\u5524");
			setSkillDelay(10);
		} else if (nextState == 28) {
			engine.showSkillName("\u5fa1\u5251\u672f");
			setSkillDelay(10);
		} else if (nextState == 25) {
			engine.showSkillName("\u77ac\u79fb");
			setSkillDelay(10);
		} else if (nextState == 32) {
			engine.showSkillName("\u8ffd\u51fb");
			setSkillDelay(10);
		} else if (nextState == 20) {
			engine.showSkillName("\u96f7\u7535");
			setSkillDelay(10);
		} else if (nextState == 33) {
			engine.showSkillName("\u706b\u7130\u55b7\u5c04");
			setSkillDelay(10);
		} else if (nextState == 34) {
			engine.showSkillName("\u6355\u83b7");
			setSkillDelay(10);
		} else if (nextState == 35) {
			engine.showSkillName("\u6b7b\u4ea1\u5149\u675f");
			setSkillDelay(10);
		} else if (nextState == 27) {
			engine.showSkillName("\u65e0\u9650\u6b66\u5668");
			setSkillDelay(10);
		}
	}

	/**
	 * Runs each tick of the floating boss's mode 1 once bulletType is below zero. Close range
	 * (under 60 by 30 px) gives a melee in mode 4 with delay 5 from frame 2. Mid range (under 160
	 * by 250) has GameMain.rollChance(50) pick thunder waves for 60 ticks or a spike spray for 36.
	 * Farther away the boss only turns and tests again on the next tick.
	 */
	private void chooseAttack() {
		if (--bulletType < 0) {
			velocityX = 0;
			if (Math.abs(relativeX) < chaseRangeX && Math.abs(relativeY) < chaseRangeY) {
				setSkillDelay(5);
				engine.showSkillName("\u653b\u51fb");
				setMode(4);
				setFrame(2, false);
			} else if (Math.abs(relativeX) < farRangeX && Math.abs(relativeY) < farRangeY) {
				if (GameMain.rollChance(50)) {
					setSkillDelay(5);
					engine.showSkillName("\u96f7\u7535\u53ec\u5524");
					bulletType = chargeTicks;
					setMode(20);
				} else {
					setSkillDelay(5);
					engine.showSkillName("\u706b\u7130\u55b7\u5c04");
					bulletType = 36;
					setMode(13);
				}
			} else {
				facingLeft = relativeX > 0;
				setFrame(1, true);
			}
		}
	}

	/**
	 * Remaining life across all bars: 3 full bars and 40 in the current one give 340.
	 */
	public int getTotalHp() {
		return hpBars * HP_PER_BAR + currentLife;
	}

	/**
	 * Starting total used by initSprite, extraPoints[1] times 120; for example, 6000 when it is
	 * 50.
	 */
	public int getMaxTotalHp() {
		return extraPoints[1] * 120;
	}

	/**
	 * Leaves zero idle time, so the next idle tick takes bulletType to -1 and rolls at once.
	 */
	private void finishHurt() {
		if (animFinished) {
			setFrame(0, false);
			setMode(0);
			bulletType = 0;
		}
	}

	/**
	 * Reward step of the death sequence, run each tick after the death animation. bulletType
	 * counts down first. Only when it passes below zero does the boss drop its item, pay
	 * experience, free its helpers and deactivate. The item depends on spriteType and, in most
	 * cases, on a roll under 70, with MenuState.stageTier() + 1 as the second argument.
	 */
	private void updateDying() {
		if (--bulletType < 0) {
			int roll = GameHelper.randomInRange(0, 100);
			// spriteType 33 drops item 18 without a roll while GameMain.stageCounter is 0.
			// Likewise, spriteType 37 drops item 55 with argument 10 while GameMain.fightFlag is
			// 0. Both use the roll otherwise.
			if (spriteType == 33) {
				if (GameMain.stageCounter == 0) {
					dropPickupItem(18, MenuState.stageTier() + 1);
				} else if (roll < 70) {
					dropPickupItem(18, MenuState.stageTier() + 1);
				}
			} else if (spriteType == 34) {
				if (roll < 70) {
					dropPickupItem(21, MenuState.stageTier() + 1);
				}
			} else if (spriteType == 35) {
				if (roll < 70) {
					dropPickupItem(24, MenuState.stageTier() + 1);
				}
			} else if (spriteType == 36) {
				if (roll < 70) {
					dropCollectItem(27, MenuState.stageTier() + 1);
				}
			} else if (spriteType == 37) {
				if (GameMain.fightFlag == 0) {
					dropPickupItem(55, 10);
				} else if (roll < 70) {
					dropPickupItem(19, MenuState.stageTier() + 1);
				}
			} else if (spriteType == 42) {
				if (roll < 70) {
					dropPickupItem(22, MenuState.stageTier() + 1);
				}
			} else if (spriteType == 38) {
				if (roll < 70) {
					dropPickupItem(25, MenuState.stageTier() + 1);
				}
			} else if (spriteType == 39) {
				if (roll < 70) {
					dropCollectItem(28, MenuState.stageTier() + 1);
				}
			} else if (spriteType == 43 && roll < 70) {
				dropCollectItem(28, MenuState.stageTier() + 1);
			}
			// Experience is calcKillExperience(level) scaled by GameMain.mapFlag and then by 100.
			awardExperience(calcKillExperience(level) * GameMain.mapFlag * 100);
			releaseData();
			onScreen = true;
			deactivate(false);
		} else if (bulletType == 1) {
			// When the decremented count is 1, it drops straight to 0 and the launch speeds are
			// cleared, so the rewards come on the next call.
			bulletType--;
			launchVelocityX = 0;
			launchVelocityY = 0;
		}
	}

	/**
	 * Effect sprite placed 50 px in front of the boss in its facing direction.
	 */
	private void spawnQuakeEffect() {
		GameSprite effect = (Enemy) engine.spawnSprite(2, 7, facingLeft ? posX - 50 : posX + 50, posY);
		effect.facingLeft = facingLeft;
		effect.canMove = true;
		effect.drawDepth = 15;
		effect.actionType = Enemy.KIND_EFFECT;
	}

	/**
	 * Turns to the hero first, so the axe spawns on the hero's side and flies toward it at
	 * projectileSpeed, carrying the boss's attackPower and level.
	 */
	private void throwAxe() {
		facingLeft = relativeX > 0;
		GameSprite axe = (Enemy) engine.spawnSprite(10, 2, facingLeft ? posX - throwOffsetX : posX + throwOffsetX, posY - throwOffsetY);
		axe.drawDepth = 10;
		axe.launchVelocityX = facingLeft ? -projectileSpeed : projectileSpeed;
		axe.bulletType = 5;
		axe.velocityX = 0;
		axe.attackPower = attackPower;
		axe.level = level;
		axe.actionType = Enemy.KIND_BOSS_AXE;
	}

	/**
	 * The bullet starts bulletSpawnDist ahead of the boss and flies level at shotSpeed in the
	 * facing direction, with damage from getAttack().
	 */
	private void shootBullet() {
		GameSprite bullet = (Enemy) engine.spawnSprite(51, 0, facingLeft ? posX - GameSprite.bulletSpawnDist : posX + GameSprite.bulletSpawnDist, posY);
		bullet.actionType = Enemy.KIND_BOSS_BULLET;
		bullet.drawDepth = 9;
		bullet.facingLeft = facingLeft;
		bullet.launchVelocityX = facingLeft ? -GameSprite.shotSpeed : GameSprite.shotSpeed;
		bullet.launchVelocityY = 0;
		bullet.setMode(0);
		bullet.bulletType = 0;
		bullet.level = level;
		bullet.attackPower = getAttack();
	}

	/**
	 * The first call spawns one orb per slot of orbs, which is four for KIND_WIND. Later calls
	 * reuse the same sprites, stopping them and placing them at the corners again with a fresh
	 * countdown. placeOrb only places indices 0 to 3.
	 */
	private void launchOrbs() {
		if (orbs[0] == null) {
			for (int i = 0; i < orbs.length; i++) {
				orbs[i] = (Enemy) engine.spawnSprite(10, 0, posX, posY);
				orbs[i].drawDepth = 10;
				orbs[i].bulletType = orbCount;
				orbs[i].setMode(0);
				orbs[i].attackPower = attackPower;
				orbs[i].level = level;
				placeOrb(i);
				orbs[i].actionType = Enemy.KIND_BOSS_ORB;
			}
		} else {
			for (int i = 0; i < orbs.length; i++) {
				GameSprite orb = orbs[i];
				orbs[i].velocityY = 0;
				orb.velocityX = 0;
				placeOrb(i);
				orbs[i].bulletType = orbCount;
				((GameSprite) orbs[i]).canMove = true;
				orbs[i].attackPower = attackPower;
				orbs[i].level = level;
				orbs[i].setMode(0);
				orbs[i].setFrame(0, true);
			}
		}
	}

	/**
	 * True when the hero's hitbox overlaps the beam's box. The box runs from the view's edge to
	 * just beside engine.focusSprite on the side it faces, and 86 px up from its posY. With
	 * focusSprite at (300, 200) facing left and cameraX 100, the box spans x 100 to 271 and y 114
	 * to 200; touching edges count.
	 */
	private boolean heroInBeam() {
		int left;
		int bottom;
		int right;
		int top;
		if (engine.focusSprite.facingLeft) {
			left = engine.cameraX;
			top = engine.focusSprite.posY - 86;
			right = engine.focusSprite.posX - 25 - 4;
			bottom = engine.focusSprite.posY;
		} else {
			left = engine.focusSprite.posX + 6;
			top = engine.focusSprite.posY - 86;
			right = engine.cameraX + engine.screenWidth;
			bottom = engine.focusSprite.posY;
		}
		short boxLeft = engine.playerSprite.hitbox[0];
		short boxRight = engine.playerSprite.hitbox[2];
		short boxTop = engine.playerSprite.hitbox[1];
		short boxBottom = engine.playerSprite.hitbox[3];
		// Hitbox values are offsets from the hero's position, so they are added to posX and posY
		// to get world edges.
		int heroLeft = boxLeft + engine.playerSprite.posX;
		int heroRight = boxRight + engine.playerSprite.posX;
		int heroTop = boxTop + engine.playerSprite.posY;
		int heroBottom = boxBottom + engine.playerSprite.posY;
		return heroRight >= left && heroLeft <= right && heroBottom >= top && heroTop <= bottom;
	}

	// sends every active minion away; true when none was active
	private boolean recallMinions() {
		// Also true when every slot is null, as before the first summon. The minions array itself
		// must be allocated.
		boolean noneActive = true;
		for (int i = 0; i < minions.length; i++) {
			if (minions[i] != null && ((GameSprite) minions[i]).canMove && minions[i].active) {
				minions[i].setMode(4);
				noneActive = false;
			}
		}
		return noneActive;
	}

	/**
	 * Every entry of engine.specialSprites gets the mode, so no entry may be null.
	 */
	private void moveLifts(boolean up) {
		for (int i = 0; i < engine.specialSprites.length; i++) {
			if (up) {
				engine.specialSprites[i].setMode(1);
			} else {
				engine.specialSprites[i].setMode(10);
			}
		}
	}

	/**
	 * Writes the global GameMain.screenShaking flag, so a shake started here lasts until some
	 * later call clears it.
	 */
	private void setScreenShake(boolean screenShake) {
		GameMain.screenShaking = screenShake;
	}

	/**
	 * Keeps skillDelayStart equal to the starting value. Both are static on GameSprite, so the
	 * countdown is not kept per boss.
	 */
	private void setSkillDelay(int delay) {
		GameSprite.skillDelayStart = delay;
		GameSprite.skillDelay = GameSprite.skillDelayStart;
	}

	/**
	 * Throws loot from the pool. Each empty slot gets a new sprite and each slot with canMove
	 * false is reset and reused; slots whose canMove is true are skipped. Drops in the style other
	 * than dropStyleFly start 30 px above the boss, and the scatter style throws each drop up and
	 * to a random side while the others call startFlight. Each drop carries rewardAmount 20.
	 */
	private void dropLoot(int style) {
		for (int i = 0; i < drops.length; i++) {
			if (drops[i] == null) {
				if (style == GameSprite.dropStyleFly) {
					drops[i] = (Projectile) engine.spawnSprite(4, 0, posX, posY);
					drops[i].resetState();
					drops[i].actionType = Projectile.MODE_FLY;
				} else {
					drops[i] = (Projectile) engine.spawnSprite(4, 0, posX, posY - 30);
					drops[i].resetState();
					drops[i].actionType = Projectile.MODE_FLY;
				}
				drops[i].rewardAmount = 20;
				drops[i].drawDepth = 40;
				drops[i].setMode(0);
				drops[i].updateRelativeWithOffset();
				drops[i].setFrozen(true);
				if (style == GameSprite.dropStyleScatter) {
					drops[i].bulletType = i + 6;
					int spread = GameHelper.randomInRange(0, 10);
					// New drops get a horizontal speed of MAX_SPAWN_SPEED_X plus a random spread,
					// in a direction chosen by the parity of randomInRange(0, 3). Their upward
					// speed is JUMP_SPEED plus randomInRange(15, 25), and accelY 10 then pulls
					// them back down.
					drops[i].launchVelocityX = GameHelper.randomInRange(0, 3) % 2 == 0 ? spread + Projectile.MAX_SPAWN_SPEED_X : -spread - Projectile.MAX_SPAWN_SPEED_X;
					drops[i].launchVelocityY = -Projectile.JUMP_SPEED - GameHelper.randomInRange(15, 25);
					drops[i].accelY = 10;
					drops[i].armed = true;
				} else {
					drops[i].startFlight();
				}
			} else if (!((GameSprite) drops[i]).canMove) {
				drops[i].bulletType = i + 1;
				GameSprite drop = drops[i];
				drops[i].velocityY = 0;
				drop.velocityX = 0;
				drops[i].setFrozen(true);
				((GameSprite) drops[i]).canMove = true;
				drops[i].setFrame(0, true);
				drops[i].setMode(0);
				drops[i].posX = posX;
				drops[i].rewardAmount = 20;
				if (style == GameSprite.dropStyleFly) {
					drops[i].posY = posY;
				} else {
					drops[i].posY = posY - 30;
				}
				drops[i].drawDepth = 10;
				drops[i].resetState();
				drops[i].updateRelativeWithOffset();
				if (style == GameSprite.dropStyleScatter) {
					int spread = GameHelper.randomInRange(0, 100);
					// Reused drops take their horizontal speed as the spread modulo
					// MAX_SPAWN_SPEED_X, so it stays below that maximum in size, and they rise at
					// exactly JUMP_SPEED.
					drops[i].launchVelocityX = GameHelper.randomInRange(0, 3) % 2 == 0 ? spread % Projectile.MAX_SPAWN_SPEED_X : -spread % Projectile.MAX_SPAWN_SPEED_X;
					drops[i].launchVelocityY = -Projectile.JUMP_SPEED;
					drops[i].accelY = 10;
					drops[i].armed = true;
				} else {
					drops[i].startFlight();
				}
			}
		}
	}

	// puts orb i in a corner of the view, heading inwards
	private void placeOrb(int index) {
		// Top corners sit at cameraY + SPAWN_TOP_INSET + 70 and bottom corners 30 px above the
		// view's lower edge, each edgeInset from its side, with projectileSpeed on both axes. With
		// a 240 px wide view at cameraX 0, orb 1 starts at x 220 moving left and down.
		switch (index) {
			case 0:
				orbs[0].posX = engine.cameraX + edgeInset;
				orbs[0].posY = engine.cameraY + SPAWN_TOP_INSET + 70;
				orbs[0].launchVelocityX = projectileSpeed;
				orbs[0].launchVelocityY = projectileSpeed;
				break;
			case 1:
				orbs[1].posX = engine.cameraX + engine.screenWidth - edgeInset;
				orbs[1].posY = engine.cameraY + SPAWN_TOP_INSET + 70;
				orbs[1].launchVelocityX = -projectileSpeed;
				orbs[1].launchVelocityY = projectileSpeed;
				break;
			case 2:
				orbs[2].posX = engine.cameraX + edgeInset;
				orbs[2].posY = engine.cameraY + engine.screenHeight - 30;
				orbs[2].launchVelocityX = projectileSpeed;
				orbs[2].launchVelocityY = -projectileSpeed;
				break;
			case 3:
				orbs[3].posX = engine.cameraX + engine.screenWidth - edgeInset;
				orbs[3].posY = engine.cameraY + engine.screenHeight - 30;
				orbs[3].launchVelocityX = -projectileSpeed;
				orbs[3].launchVelocityY = -projectileSpeed;
				break;
			default:
				break;
		}
	}

	/**
	 * Revives at most one minion per call: the first that is not both active and movable. It is
	 * placed at a random point in the view with a spawn effect and restarted in mode 12. Every
	 * slot must hold a sprite, so summonMinions has to run first; when all minions are alive,
	 * nothing happens.
	 */
	public void respawnMinion() {
		int i = 0;
		while (i < minions.length) {
			if (minions[i].active && ((GameSprite) minions[i]).canMove) {
				i++;
				continue;
			}
			minions[i].bulletType = minionCooldown;
			minions[i].posX = engine.cameraX + GameHelper.randomInRange(0, engine.screenWidth);
			minions[i].posY = engine.cameraY + TOP_INSET + GameHelper.randomInRange(0, engine.screenHeight - TOP_INSET - BOTTOM_INSET);
			spawnEffect(10, minions[i].posX, minions[i].posY);
			((GameSprite) minions[i]).canMove = true;
			minions[i].active = true;
			minions[i].onScreen = false;
			minions[i].actionType = PlayerActor.TYPE_TIMED;
			minions[i].setMode(12);
			minions[i].setFrame(0, true);
			minions[i].setSpawnEnabled(false);
			minions[i].attackPower = getAttack();
			minions[i].level = level;
			break;
		}
	}

	/**
	 * Ignores the target level and returns the attackPower set by initSprite.
	 */
	@Override
	public int calcAttackForLevel(int target) {
		return attackPower;
	}

	/**
	 * Sets up the boss when it enters play, starting in mode 36 with a 10-tick delay. The boss is
	 * stopped and gets no stats when GameMain.saveStage has passed the step paired with the
	 * current scene, or when script variable 49 is already 1. The pairs are scene 276 with more
	 * than 1, 278 with more than 2, up to 288 with more than 7. Otherwise stats, life bars, pools
	 * and thresholds are loaded.
	 */
	@Override
	public void initSprite() {
		setMode(36);
		invulnerableTicks = 0;
		bulletType = 10;
		if (GameMain.saveStage > 1 && GameMain.currentScene == 276 || GameMain.saveStage > 2 && GameMain.currentScene == 278
				|| GameMain.saveStage > 3 && GameMain.currentScene == 280 || GameMain.saveStage > 4 && GameMain.currentScene == 282
				|| GameMain.saveStage > 5 && GameMain.currentScene == 283 || GameMain.saveStage > 6 && GameMain.currentScene == 286
				|| GameMain.saveStage > 7 && GameMain.currentScene == 288) {
			active = active;
			super.canMove = false;
			GameMain.scriptVars[49] = 1;
		} else if (GameMain.scriptVars[49] == 1) {
			active = active;
			super.canMove = false;
		} else {
			drops = new Projectile[10];
			prevMode = 11;
			drawDepth = 10;
			// Level is half the scene number, so scene 280 gives 140.
			level = GameMain.currentScene / 2;
			attackPower = extraPoints[0];
			// Life starts as extraPoints[1] * 120 and is split into bars. For 50 that is 6000,
			// giving hpBars 59 and currentLife 100, which getTotalHp adds back up to 6000. Below
			// one bar in total, hpBars is clamped at 0 and currentLife still becomes 100.
			currentLife = extraPoints[1] * 120;
			hpBars = currentLife / HP_PER_BAR - 1;
			if (hpBars < 0) {
				hpBars = 0;
			}
			baseMaxLife = currentLife = HP_PER_BAR;
			cycleIndex = 0;
			// Each kind allocates only the pools its machine indexes and loads its thresholds from
			// its own extraPoints positions, which differ from kind to kind.
			if (actionType == KIND_SWORD) {
				spikes = new Enemy[8];
				waves = new Enemy[6];
			} else if (actionType == KIND_ROCK) {
				minions = new PlayerActor[4];
				attackThreshold = extraPoints[2];
				summonThreshold = extraPoints[3];
			} else if (actionType == KIND_CHARGE) {
				spikes = new Enemy[8];
				minions = new PlayerActor[4];
				attackThreshold = extraPoints[2];
				summonThreshold = extraPoints[3];
				shockThreshold = extraPoints[4];
				flyThreshold = 0;
				comboThreshold = 0;
				accelY = 10;
			} else if (actionType == KIND_SPIKE) {
				attackThreshold = extraPoints[2];
				comboThreshold = extraPoints[3];
				shockThreshold = extraPoints[4];
				flyThreshold = extraPoints[5];
				accelY = 10;
			} else if (actionType == KIND_WIND) {
				orbs = new Enemy[4];
				attackThreshold = extraPoints[2];
				comboThreshold = extraPoints[3];
				shockThreshold = extraPoints[4];
				flyThreshold = extraPoints[5];
				rockThreshold = extraPoints[6];
				accelY = 10;
			} else if (actionType == KIND_BOW) {
				blades = new Enemy[4];
				minions = new PlayerActor[6];
				attackThreshold = extraPoints[2];
				comboThreshold = extraPoints[3];
				shockThreshold = extraPoints[4];
				waveThreshold = extraPoints[5];
				spinThreshold = extraPoints[6];
			} else if (actionType == KIND_FLAME && this == engine.focusSprite) {
				spikes = new Enemy[8];
				waves = new Enemy[4];
				minions = new PlayerActor[6];
				summonThreshold = extraPoints[2];
				guardThreshold = extraPoints[3];
				fireThreshold = extraPoints[4];
				thunderThreshold = extraPoints[5];
				cycleIndex = 1;
			} else if (actionType == KIND_MAGE || actionType == KIND_GUARD) {
				spikes = new Enemy[8];
				waves = new Enemy[4];
				minions = new PlayerActor[6];
				attackThreshold = extraPoints[2];
				summonThreshold = extraPoints[3];
				guardThreshold = extraPoints[4];
				fireThreshold = extraPoints[5];
				thunderThreshold = extraPoints[6];
				slashThreshold = extraPoints[7];
				dodgeThreshold = extraPoints[8];
				sweepThreshold = extraPoints[9];
				stabThreshold = extraPoints[10];
				dashThreshold = extraPoints[11];
				leapThreshold = extraPoints[12];
			}
		}
	}

	/**
	 * Strike sprite on the fixed line y 259 under the given x, started in mode 30 without motion.
	 */
	public void spawnGroundStrike(int anim, int x) {
		GameSprite strike = (Enemy) engine.spawnSprite(52, anim, x, 259);
		strike.drawDepth = 15;
		strike.actionType = Enemy.KIND_SKY_STRIKE;
		strike.setMode(30);
		strike.accelY = 0;
		strike.velocityX = 0;
		strike.velocityY = 0;
		strike.attackPower = attackPower;
		strike.level = level;
	}

	@Override
	public boolean isHittable() {
		return true;
	}

	/**
	 * Records the contact and accepts it; damage to the boss is handled in receiveHit.
	 */
	@Override
	public boolean onContact(GameSprite other) {
		hitByPlayer = true;
		return true;
	}

	/**
	 * Runs once per tick: counts down hit protection, then dispatches on actionType. The floating,
	 * quake and axe kinds spawn their aura on the first tick, using effect 9 for the floating boss
	 * and 8 for the other two.
	 */
	@Override
	public void updateBehavior() {
		if (--invulnerableTicks < 0) {
			invulnerableTicks = -1;
		}
		if (actionType == KIND_SWORD) {
			if (auraEffect == null) {
				auraEffect = (Enemy) engine.spawnSprite(2, 9, posX, posY);
				auraEffect.actionType = Enemy.KIND_BOSS_AURA;
				auraEffect.drawDepth = 20;
			}
			updateFloatingBoss();
		} else if (actionType == KIND_ROCK) {
			updateMeteorBoss();
		} else if (actionType == KIND_CHARGE) {
			updateSummonerBoss();
		} else if (actionType == KIND_SPIKE) {
			if (auraEffect == null) {
				auraEffect = (Enemy) engine.spawnSprite(2, 8, posX, posY);
				auraEffect.actionType = Enemy.KIND_BOSS_AURA;
				auraEffect.drawDepth = 20;
			}
			updateQuakeBoss();
		} else if (actionType == KIND_BOW) {
			updateBladeBoss();
		} else if (actionType == KIND_FLAME) {
			updateTeleportBoss();
		} else if (actionType == KIND_WIND) {
			if (auraEffect == null) {
				auraEffect = (Enemy) engine.spawnSprite(2, 8, posX, posY);
				auraEffect.actionType = Enemy.KIND_BOSS_AURA;
				auraEffect.drawDepth = 20;
			}
			updateAxeBoss();
		} else if (actionType == KIND_MAGE) {
			updateBeamBoss();
		} else if (actionType == KIND_GUARD) {
			updateBeamBoss();
		}
	}

	/**
	 * Shows damage below 10000 as a number effect centred on the boss. The x offset is half the
	 * digit spacing times 3 when the hundreds digit is set, 2 when only the tens digit is, and 1
	 * otherwise. For 57 the offset is 2 * digitSpacing / 2; for 1234 the thousands digit adds
	 * nothing, giving 3 * digitSpacing / 2.
	 */
	@Override
	public void showDamage(int damage) {
		int shown = (damage < 0 ? -damage : damage) % 10000;
		int thousands = shown / 1000;
		int hundreds = (shown - thousands * 1000) / 100;
		int tens = (shown - thousands * 1000 - hundreds * 100) / 10;
		if (thousands == 0 && (hundreds != 0 || hundreds == 0 && tens != 0)) {
			engine.addEffect(posX - (hundreds == 0 ? tens == 0 ? 1 : 2 : 3) * Level.digitSpacing / 2, posY - Level.effectSlotCount, shown, 0, facingLeft);
		} else {
			engine.addEffect(posX - (hundreds == 0 ? tens == 0 ? 1 : 2 : 3) * Level.digitSpacing / 2, posY - Level.effectSlotCount, shown, 0, facingLeft);
		}
	}

	/**
	 * Strike sprite at the top of the view above x, started in mode 0 with its motion stopped.
	 */
	public void spawnSkyStrike(int anim, int x) {
		Enemy strike = (Enemy) engine.spawnSprite(52, anim, x, engine.cameraY + TOP_INSET);
		strike.drawDepth = 15;
		strike.actionType = Enemy.KIND_SKY_STRIKE;
		strike.setMode(0);
		strike.accelY = 0;
		strike.velocityX = 0;
		strike.velocityY = 0;
		strike.attackPower = attackPower;
		strike.level = level;
		strike.stopMotion();
	}

	/**
	 * Applies an attack. During protection the checks below end in return false for every attacker
	 * type. Otherwise damage is chosen by attacker.spriteType, doubled on a crit and taken from
	 * the life bars; the hit then either kills the boss or starts a new protection window. The
	 * result is false in modes 10 and 11, and for type 49 also in mode 2.
	 */
	@Override
	public boolean receiveHit(GameSprite attacker) {
		// after a hit only some kinds of attacks get through for a few ticks
		if (invulnerableTicks > 0) {
			if (attacker.spriteType != 44 && attacker.spriteType != 47 && attacker.spriteType != 48 && attacker.spriteType != 45 && attacker.spriteType != 44) {
				return false;
			}
			if (attacker.spriteType == 44 && attacker.volleySize == 1) {
				return false;
			}
			if (attacker.spriteType == 44 && attacker.volleySize != 3 && attacker.volleySize != 6) {
				return false;
			}
			if (attacker.spriteType == 47) {
				return false;
			}
			if (attacker.spriteType == 45) {
				return false;
			}
			if (attacker.spriteType == 48) {
				return false;
			}
			if (attacker.spriteType == 44) {
				return false;
			}
		}
		int damage;
		switch (attacker.spriteType) {
			// Type 1 hits deal the attacker's power, cut to 85% when GameMain.weaponFrameOffset is
			// 0 and the first task slot's type index is 6. In modes 10 and 11 the damage is 0.
			case 1:
				if (currentMode != 2 && currentMode != 10 && currentMode != 11) {
					if (GameMain.weaponFrameOffset == 0) {
						if (TaskScreen.slots[0].getTypeIndex() == 6) {
							damage = attacker.getAttackPower() * 85 / 100;
							break;
						}
					}
					damage = attacker.getAttackPower();
					break;
				}
				if (currentMode == 2) {
					if (GameMain.weaponFrameOffset == 0) {
						if (TaskScreen.slots[0].getTypeIndex() == 6) {
							damage = attacker.getAttackPower() * 85 / 100;
							break;
						}
					}
					damage = attacker.getAttackPower();
					break;
				}
				damage = 0;
				break;
			case 44:
				if (currentMode != 2 && currentMode != 10 && currentMode != 11) {
					// A sweep deals extraPoints[1] * 6, one twentieth of the starting life (300 of
					// 6000 for 50), and cannot crit.
					if (attacker.actionType == Enemy.KIND_HERO_SWEEP) {
						damage = extraPoints[1] * 100 * 6 / 100;
						break;
					}
					// A piercing shot with volleySize 1 deals 70% of its power. Otherwise, as with
					// single shots and types 45, 47 and 48, damage is power plus skill rank times
					// (slot level + 2). It is cut to 85% for COLUMN_TWO kinds and 70% for
					// COLUMN_THREE: power 100, rank 3 and level 4 give 118, or 100 for COLUMN_TWO.
					if (attacker.actionType == Enemy.KIND_HERO_PIERCING_SHOT) {
						if (attacker.volleySize == 1) {
							damage = attacker.getAttackPower() * 70 / 100;
							break;
						}
						damage = attacker.getAttackPower() + GameMain.effects.getSkillRank(TaskScreen.slots[0].getTypeIndex()) * (TaskScreen.slots[0].getLevel() + 2);
						if (TaskScreen.slots[0].getKind() != ResourceTables.COLUMN_ONE) {
							if (TaskScreen.slots[0].getKind() == ResourceTables.COLUMN_TWO) {
								damage = damage * 85 / 100;
							} else if (TaskScreen.slots[0].getKind() == ResourceTables.COLUMN_THREE) {
								damage = damage * 70 / 100;
							}
						}
						break;
					}
					if (attacker.actionType == Enemy.KIND_HERO_SINGLE_SHOT) {
						damage = attacker.getAttackPower() + GameMain.effects.getSkillRank(TaskScreen.slots[0].getTypeIndex()) * (TaskScreen.slots[0].getLevel() + 2);
						if (TaskScreen.slots[0].getKind() != ResourceTables.COLUMN_ONE) {
							if (TaskScreen.slots[0].getKind() == ResourceTables.COLUMN_TWO) {
								damage = damage * 85 / 100;
							} else if (TaskScreen.slots[0].getKind() == ResourceTables.COLUMN_THREE) {
								damage = damage * 70 / 100;
							}
						}
						break;
					}
					damage = 0;
					break;
				}
				if (currentMode == 2) {
					if (attacker.actionType == Enemy.KIND_HERO_SWEEP) {
						damage = extraPoints[1] * 100 * 6 / 100;
						break;
					}
					if (attacker.actionType == Enemy.KIND_HERO_PIERCING_SHOT) {
						if (attacker.volleySize == 1) {
							damage = attacker.getAttackPower() * 70 / 100;
							break;
						}
						damage = attacker.getAttackPower() + GameMain.effects.getSkillRank(TaskScreen.slots[0].getTypeIndex()) * (TaskScreen.slots[0].getLevel() + 2);
						if (TaskScreen.slots[0].getKind() != ResourceTables.COLUMN_ONE) {
							if (TaskScreen.slots[0].getKind() == ResourceTables.COLUMN_TWO) {
								damage = damage * 85 / 100;
							} else if (TaskScreen.slots[0].getKind() == ResourceTables.COLUMN_THREE) {
								damage = damage * 70 / 100;
							}
						}
						break;
					}
					if (attacker.actionType == Enemy.KIND_HERO_SINGLE_SHOT) {
						damage = attacker.getAttackPower() + GameMain.effects.getSkillRank(TaskScreen.slots[0].getTypeIndex()) * (TaskScreen.slots[0].getLevel() + 2);
						if (TaskScreen.slots[0].getKind() != ResourceTables.COLUMN_ONE) {
							if (TaskScreen.slots[0].getKind() == ResourceTables.COLUMN_TWO) {
								damage = damage * 85 / 100;
							} else if (TaskScreen.slots[0].getKind() == ResourceTables.COLUMN_THREE) {
								damage = damage * 70 / 100;
							}
						}
						break;
					}
				}
				damage = 0;
				break;
			case 45:
				if (currentMode != 2 && currentMode != 10 && currentMode != 11) {
					damage = attacker.getAttackPower() + GameMain.effects.getSkillRank(TaskScreen.slots[0].getTypeIndex()) * (TaskScreen.slots[0].getLevel() + 2);
					if (TaskScreen.slots[0].getKind() != ResourceTables.COLUMN_ONE) {
						if (TaskScreen.slots[0].getKind() == ResourceTables.COLUMN_TWO) {
							damage = damage * 85 / 100;
						} else if (TaskScreen.slots[0].getKind() == ResourceTables.COLUMN_THREE) {
							damage = damage * 70 / 100;
						}
					}
					break;
				}
				if (currentMode == 2) {
					damage = attacker.getAttackPower() + GameMain.effects.getSkillRank(TaskScreen.slots[0].getTypeIndex()) * (TaskScreen.slots[0].getLevel() + 2);
					if (TaskScreen.slots[0].getKind() != ResourceTables.COLUMN_ONE) {
						if (TaskScreen.slots[0].getKind() == ResourceTables.COLUMN_TWO) {
							damage = damage * 85 / 100;
						} else if (TaskScreen.slots[0].getKind() == ResourceTables.COLUMN_THREE) {
							damage = damage * 70 / 100;
						}
					}
					break;
				}
				damage = 0;
				break;
			case 47:
			case 48:
				if (currentMode != 2 && currentMode != 10 && currentMode != 11) {
					damage = attacker.getAttackPower() + GameMain.effects.getSkillRank(TaskScreen.slots[0].getTypeIndex()) * (TaskScreen.slots[0].getLevel() + 2);
					if (TaskScreen.slots[0].getKind() != ResourceTables.COLUMN_ONE) {
						if (TaskScreen.slots[0].getKind() == ResourceTables.COLUMN_TWO) {
							damage = damage * 85 / 100;
						} else if (TaskScreen.slots[0].getKind() == ResourceTables.COLUMN_THREE) {
							damage = damage * 70 / 100;
						}
					}
					break;
				}
				if (currentMode == 2) {
					damage = attacker.getAttackPower() + GameMain.effects.getSkillRank(TaskScreen.slots[0].getTypeIndex()) * (TaskScreen.slots[0].getLevel() + 2);
					if (TaskScreen.slots[0].getKind() != ResourceTables.COLUMN_ONE) {
						if (TaskScreen.slots[0].getKind() == ResourceTables.COLUMN_TWO) {
							damage = damage * 85 / 100;
						} else if (TaskScreen.slots[0].getKind() == ResourceTables.COLUMN_THREE) {
							damage = damage * 70 / 100;
						}
					}
					break;
				}
				damage = 0;
				break;
			// Type 49 damage scales with GameMain.weaponFrameOffset: full at 0, 85% at 6, 70% at
			// 12 and full for any other value. In modes 2 and 10 the hit is refused outright.
			case 49:
				if (currentMode != 10 && currentMode != 2) {
					if (GameMain.weaponFrameOffset == 0) {
						damage = attacker.getAttackPower();
						break;
					}
					if (GameMain.weaponFrameOffset == 6) {
						damage = attacker.getAttackPower() * 85 / 100;
						break;
					}
					if (GameMain.weaponFrameOffset == 12) {
						damage = attacker.getAttackPower() * 70 / 100;
						break;
					}
					damage = attacker.getAttackPower();
					break;
				}
				return false;
			default:
				// For KIND_BOW in mode 24, the hit is turned back on the player sprite and the
				// boss takes nothing.
				if (actionType == KIND_BOW && currentMode == 24) {
					engine.playerSprite.receiveHit(engine.playerSprite);
					damage = 0;
					break;
				}
				if (currentMode != 2 && currentMode != 10 && currentMode != 11) {
					damage = attacker.getAttackPower();
					break;
				}
				if (currentMode == 10 && currentMode == 2 && currentMode != 11) {
					return false;
				}
				damage = 0;
				break;
		}
		boolean hit;
		// In modes 10 and 11 the hit reports false, leaving life and the death sequence alone.
		if (currentMode != 10 && currentMode != 11) {
			// Crit chance adds critRate, the first slot's crit stat and the equipped title's. At
			// 100 or more every eligible hit doubles; below that, a roll decides.
			int critChance = critRate + (TaskScreen.slots[0] != null ? TaskScreen.slots[0].getCritStat() : 0);
			int totalCritChance = critChance + (TaskScreen.equippedTitle != null ? TaskScreen.equippedTitle.getCritStatCopy() : 0);
			if (attacker.actionType != Enemy.KIND_HERO_SWEEP) {
				if (totalCritChance >= 100) {
					damage *= 2;
				} else if (GameHelper.randomInRange(0, 100) < totalCritChance) {
					damage *= 2;
				}
			}
			// lifeBeforeHit keeps the value before this hit, or a full bar once bars are spent.
			lifeBeforeHit = currentLife;
			currentLife -= damage;
			// Each spent bar refills currentLife by 100. From 2 bars and 30, damage 130 leaves 0
			// bars and 100, because exactly 0 also takes a bar; damage 250 ends at -20 with no
			// bars left. Only a value below zero kills, so 0 on the last bar survives.
			while (hpBars > 0 && currentLife <= 0) {
				hpBars--;
				currentLife += HP_PER_BAR;
				lifeBeforeHit = HP_PER_BAR;
			}
			// Death: bulletType 1 feeds updateDying's countdown, and frame 6 with mode 10 start
			// the death sequence unless mode 11 is already running.
			if (currentLife < 0) {
				showDamage(damage);
				spawnHitSpark();
				bulletType = 1;
				if (currentMode != 11) {
					setFrame(6, false);
					setMode(10);
				}
			} else {
				// Protection after a survived hit lasts 6 ticks for types 44, 45, 47 and 48, and 3
				// ticks for any other type.
				if (attacker.spriteType == 44 && attacker.actionType == Enemy.KIND_HERO_SWEEP) {
					invulnerableTicks = 6;
				} else if (attacker.spriteType != 48 && attacker.spriteType != 47) {
					if (attacker.spriteType == 44) {
						invulnerableTicks = 6;
					} else if (attacker.spriteType == 45) {
						invulnerableTicks = 6;
					} else {
						invulnerableTicks = 3;
					}
				} else {
					invulnerableTicks = 6;
				}
				showDamage(damage);
				spawnHitSpark();
			}
			hit = true;
		} else {
			hit = false;
		}
		return hit;
	}

	/**
	 * Frees the boss's helpers when it dies. Each referenced guard, pooled sprite and aura gets
	 * its active flag set to this boss's own value and has canMove cleared, then its reference is
	 * dropped and each array is set to null. Loot references are only dropped; their sprites are
	 * not touched.
	 */
	@Override
	public void releaseData() {
		if (guardB != null) {
			guardB.active = active;
			((GameSprite) guardB).canMove = false;
			guardB = null;
		}
		if (guardA != null) {
			guardA.active = active;
			((GameSprite) guardA).canMove = false;
			guardA = null;
		}
		if (drops != null) {
			for (int i = 0; i < drops.length; i++) {
				if (drops[i] != null) {
					drops[i] = null;
				}
			}
			drops = null;
		}
		if (spikes != null) {
			for (int i = 0; i < spikes.length; i++) {
				if (spikes[i] != null) {
					spikes[i].active = active;
					((GameSprite) spikes[i]).canMove = false;
					spikes[i] = null;
				}
			}
			spikes = null;
		}
		if (waves != null) {
			for (int i = 0; i < waves.length; i++) {
				if (waves[i] != null) {
					waves[i].active = active;
					((GameSprite) waves[i]).canMove = false;
					waves[i] = null;
				}
			}
			waves = null;
		}
		if (blades != null) {
			for (int i = 0; i < blades.length; i++) {
				if (blades[i] != null) {
					blades[i].active = active;
					((GameSprite) blades[i]).canMove = false;
					blades[i] = null;
				}
			}
			blades = null;
		}
		if (minions != null) {
			for (int i = 0; i < minions.length; i++) {
				if (minions[i] != null) {
					minions[i].active = active;
					((GameSprite) minions[i]).canMove = false;
					minions[i] = null;
				}
			}
			minions = null;
		}
		if (guardD != null) {
			guardD.active = active;
			((GameSprite) guardD).canMove = false;
			guardD = null;
		}
		if (guardC != null) {
			guardC.active = active;
			((GameSprite) guardC).canMove = false;
			guardC = null;
		}
		if (orbs != null) {
			for (int i = 0; i < orbs.length; i++) {
				if (orbs[i] != null) {
					orbs[i].active = active;
					((GameSprite) orbs[i]).canMove = false;
					orbs[i] = null;
				}
			}
			orbs = null;
		}
		if (auraEffect != null) {
			auraEffect.active = active;
			((GameSprite) auraEffect).canMove = false;
			auraEffect = null;
		}
	}

	/**
	 * The first call spawns one sprite of minionType per slot at random points in the view. Later
	 * calls reuse the pooled sprites, move them to new random points and restart them, whatever
	 * minionType is. Each starts hidden in mode 12 with minionCooldown in bulletType and the
	 * boss's attackPower and level.
	 */
	public void summonMinions(int minionType) {
		if (minions[0] == null) {
			for (int i = 0; i < minions.length; i++) {
				minions[i] = (PlayerActor) engine.spawnSprite(minionType, 0, engine.cameraX + GameHelper.randomInRange(0, engine.screenWidth),
						engine.cameraY + SPAWN_TOP_INSET + GameHelper.randomInRange(0, engine.screenHeight - SPAWN_TOP_INSET - BOTTOM_INSET));
				spawnEffect(10, minions[i].posX, minions[i].posY);
				minions[i].bulletType = minionCooldown;
				minions[i].setSpawnEnabled(false);
				minions[i].onScreen = false;
				minions[i].actionType = PlayerActor.TYPE_TIMED;
				minions[i].setMode(12);
				minions[i].drawDepth = 20;
				minions[i].attackPower = attackPower;
				minions[i].level = level;
			}
		} else {
			for (int i = 0; i < minions.length; i++) {
				minions[i].bulletType = minionCooldown;
				minions[i].posX = engine.cameraX + GameHelper.randomInRange(0, engine.screenWidth);
				minions[i].posY = engine.cameraY + SPAWN_TOP_INSET + GameHelper.randomInRange(0, engine.screenHeight - SPAWN_TOP_INSET - BOTTOM_INSET);
				spawnEffect(10, minions[i].posX, minions[i].posY);
				((GameSprite) minions[i]).canMove = true;
				minions[i].active = true;
				minions[i].onScreen = false;
				minions[i].setMode(12);
				minions[i].setFrame(0, true);
				minions[i].setSpawnEnabled(false);
				minions[i].attackPower = attackPower;
				minions[i].level = level;
			}
		}
	}

	/**
	 * Five strikes above the hero: at its x and at 30 and 60 px to either side. Their countdowns
	 * of 5, 10 and 15 make the centre start 5 ticks before the inner pair and 10 before the outer
	 * pair.
	 */
	public void spawnStrikeVolley(int anim, int unused) {
		Enemy center = (Enemy) engine.spawnSprite(52, anim, engine.playerSprite.posX, engine.cameraY + TOP_INSET);
		center.bulletType = waveGap - 5;
		center.actionType = Enemy.KIND_SKY_STRIKE;
		center.drawDepth = 15;
		center.stopMotion();
		center.setMode(0);
		center.accelY = 0;
		center.velocityX = 0;
		center.velocityY = 0;
		center.attackPower = attackPower;
		center.level = level;
		Enemy nearLeft = (Enemy) engine.spawnSprite(52, anim, engine.playerSprite.posX - 30, engine.cameraY + TOP_INSET);
		nearLeft.bulletType = waveGap;
		nearLeft.actionType = Enemy.KIND_SKY_STRIKE;
		nearLeft.drawDepth = 15;
		nearLeft.stopMotion();
		nearLeft.setMode(0);
		nearLeft.accelY = 0;
		nearLeft.velocityX = 0;
		nearLeft.velocityY = 0;
		nearLeft.attackPower = attackPower;
		nearLeft.level = level;
		Enemy nearRight = (Enemy) engine.spawnSprite(52, anim, engine.playerSprite.posX + 30, engine.cameraY + TOP_INSET);
		nearRight.bulletType = waveGap;
		nearRight.actionType = Enemy.KIND_SKY_STRIKE;
		nearRight.drawDepth = 15;
		nearRight.stopMotion();
		nearRight.setMode(0);
		nearRight.accelY = 0;
		nearRight.velocityX = 0;
		nearRight.velocityY = 0;
		nearRight.attackPower = attackPower;
		nearRight.level = level;
		Enemy farRight = (Enemy) engine.spawnSprite(52, anim, engine.playerSprite.posX + 60, engine.cameraY + TOP_INSET);
		farRight.bulletType = waveGap + 5;
		farRight.actionType = Enemy.KIND_SKY_STRIKE;
		farRight.drawDepth = 15;
		farRight.stopMotion();
		farRight.setMode(0);
		farRight.accelY = 0;
		farRight.velocityX = 0;
		farRight.velocityY = 0;
		farRight.attackPower = attackPower;
		farRight.level = level;
		Enemy farLeft = (Enemy) engine.spawnSprite(52, anim, engine.playerSprite.posX - 60, engine.cameraY + TOP_INSET);
		farLeft.bulletType = waveGap + 5;
		farLeft.actionType = Enemy.KIND_SKY_STRIKE;
		farLeft.drawDepth = 15;
		farLeft.stopMotion();
		farLeft.setMode(0);
		farLeft.accelY = 0;
		farLeft.velocityX = 0;
		farLeft.velocityY = 0;
		farLeft.attackPower = attackPower;
		farLeft.level = level;
	}

	/**
	 * True for sprites the boss must not collide with: missing, inactive or non-moving ones,
	 * itself, the player sprite, spriteTypes 7 to 12, and any sprite in mode 2.
	 */
	@Override
	public boolean ignoresCollision(GameSprite other) {
		return other == null || !other.active || !other.canMove || other == this || other == engine.playerSprite || other.spriteType == 7 || other.spriteType == 8
				|| other.spriteType == 9 || other.spriteType == 10 || other.spriteType == 11 || other.spriteType == 12 || other.currentMode == 2;
	}

	/**
	 * Stops rightward motion at the first cell with tile index 0 in the columns swept by the
	 * hitbox's right edge. Indices are clamped to the map, and the boss ends one pixel short of
	 * that column. With 16 px tiles, a wall at column 10 and the edge at 150, moveDeltaX becomes 9
	 * and the edge ends at 159.
	 */
	@Override
	public void resolveWallRight() {
		if (velocityX >= 0) {
			int left = posX + hitbox[2];
			int right = posX + moveDeltaX + hitbox[2];
			int top = posY + hitbox[1] - 1;
			int bottom = posY + hitbox[3] - 1;
			int startCol = left / engine.tileMap.tileW;
			int startRow = top / engine.tileMap.tileH;
			int endCol = right / engine.tileMap.tileW;
			int endRow = bottom / engine.tileMap.tileH;
			int col = GameHelper.clamp(startCol, 0, engine.tileMap.columns - 1);
			int lastCol = GameHelper.clamp(endCol, 0, engine.tileMap.columns - 1);
			int firstRow = GameHelper.clamp(startRow, 0, engine.tileMap.rows - 1);
			int lastRow = GameHelper.clamp(endRow, 0, engine.tileMap.rows - 1);
			for (; col <= lastCol; col++) {
				for (int row = firstRow; row <= lastRow; row++) {
					byte cell = engine.tileMap.mainLayer.tileIndices[engine.tileMap.columns * row + col];
					if (cell == 0) {
						velocityX = 0;
						moveDeltaX = col * engine.tileMap.tileW - (posX + hitbox[2]) - 1;
						onHitRightWall();
						return;
					}
				}
			}
		}
	}

	public void finishAnimation() {
		if (animFinished) {
			setFrame(prevFrameIndex, false);
			setMode(prevMode);
			bulletType = 0;
		}
	}

	public void spawnDeathEffect() {
		GameSprite effect = (Enemy) engine.spawnSprite(2, 20, posX, posY);
		effect.canMove = true;
		effect.drawDepth = 15;
		effect.actionType = Enemy.KIND_EFFECT;
	}

	/**
	 * Mirror of resolveWallRight: the cell found is stepped one column right, and the left edge
	 * lands one pixel past that boundary. A wall at column 4 with 16 px tiles and the edge at 90
	 * gives moveDeltaX -9 and an edge at 81.
	 */
	@Override
	public void resolveWallLeft() {
		if (velocityX <= 0) {
			int left = posX + moveDeltaX + hitbox[0];
			int right = posX + hitbox[0];
			int top = posY + hitbox[1] - 1;
			int bottom = posY + hitbox[3] - 1;
			int startCol = left / engine.tileMap.tileW;
			int startRow = top / engine.tileMap.tileH;
			int endCol = right / engine.tileMap.tileW;
			int endRow = bottom / engine.tileMap.tileH;
			int col = GameHelper.clamp(startCol, 0, engine.tileMap.columns - 1);
			int lastCol = GameHelper.clamp(endCol, 0, engine.tileMap.columns - 1);
			int firstRow = GameHelper.clamp(startRow, 0, engine.tileMap.rows - 1);
			int lastRow = GameHelper.clamp(endRow, 0, engine.tileMap.rows - 1);
			for (; col <= lastCol; col++) {
				for (int row = firstRow; row <= lastRow; row++) {
					byte cell = engine.tileMap.mainLayer.tileIndices[engine.tileMap.columns * row + col];
					if (cell == 0) {
						velocityX = 0;
						col++;
						moveDeltaX = col * engine.tileMap.tileW - (posX + hitbox[0]) + 1;
						onHitLeftWall();
						return;
					}
				}
			}
		}
	}

	/**
	 * Per-tick movement: stores the old position and turns velocity into this tick's move. For the
	 * walking kinds, walls, map bounds and the floor then trim that move before it is applied. The
	 * collision methods change moveDeltaX and moveDeltaY rather than posX and posY, so they must
	 * run before the final addition.
	 */
	@Override
	public void update() {
		prevPosX = posX;
		prevY = posY;
		moveDeltaX = velocityX;
		moveDeltaY = velocityY;
		applyAcceleration();
		// flying bosses ignore the tile map
		if (actionType != KIND_SWORD && actionType != KIND_BOW && actionType != KIND_MAGE && actionType != KIND_GUARD && actionType != KIND_FLAME) {
			onMove();
			resolveWallLeft();
			resolveWallRight();
			clampToMap();
			resolveWallDown();
		}
		onUpdate();
		returnToTarget();
		posX += moveDeltaX;
		posY += moveDeltaY;
	}

	@Override
	public void onUpdate() {}

	/**
	 * Landing while walking in mode 1 with a nonzero fallDistance puts the quake and axe kinds
	 * into mode 15, with frame 10 and a 5-tick count.
	 */
	@Override
	public void onLand() {
		if (actionType == KIND_CHARGE) {
			if (currentMode == 4) {}
		} else if ((actionType == KIND_SPIKE || actionType == KIND_WIND) && currentMode == 1 && fallDistance != 0) {
			velocityY = 0;
			velocityX = 0;
			bulletType = 5;
			setFrame(10, true);
			setMode(15);
		}
	}

	/**
	 * Snaps the boss onto the first cell with tile index 0 under its swept bottom edge when moving
	 * down or standing still. With 16 px tiles, row 12 and the bottom at 185, moveDeltaY becomes
	 * 7. It then sets onGround and calls onLand. Finding no floor leaves onGround as it was; only
	 * upward motion clears it.
	 */
	@Override
	public void resolveWallDown() {
		if (moveDeltaY >= 0) {
			int left = posX + hitbox[0];
			int right = posX + hitbox[2];
			int top = posY + hitbox[1];
			int bottom = posY + moveDeltaY + hitbox[3];
			int startCol = left / engine.tileMap.tileW;
			int startRow = top / engine.tileMap.tileH;
			int endCol = right / engine.tileMap.tileW;
			int endRow = bottom / engine.tileMap.tileH;
			int col = GameHelper.clamp(startCol, 0, engine.tileMap.columns - 1);
			int lastCol = GameHelper.clamp(endCol, 0, engine.tileMap.columns - 1);
			int firstRow = GameHelper.clamp(startRow, 0, engine.tileMap.rows - 1);
			int lastRow = GameHelper.clamp(endRow, 0, engine.tileMap.rows - 1);
			for (; col <= lastCol; col++) {
				for (int row = firstRow; row <= lastRow; row++) {
					byte cell = engine.tileMap.mainLayer.tileIndices[engine.tileMap.columns * row + col];
					if (cell == 0) {
						velocityY = 0;
						moveDeltaY = engine.tileMap.tileH * row - (posY + hitbox[3]);
						super.onGround = true;
						onLand();
						return;
					}
				}
			}
			return;
		}
		super.onGround = false;
	}

	/**
	 * Fires eight spikes from a 3 by 3 grid around the boss. The index formulas give x offsets of
	 * -30, 0 or +30; index 4, for example, gives (4 - 2) * 30 - 30 = +30. Corner spikes move
	 * diagonally and edge spikes straight out, all with spikeLife and the boss's attackPower and
	 * level.
	 */
	public void fireSpikes() {
		if (spikes[0] == null) {
			for (int i = 0; i < spikes.length; i++) {
				if (i == 0) {
					spikes[i] = (Enemy) engine.spawnSprite(7, 0, posX - spikeOffsetX, posY - spikeOffsetY);
					spikes[i].launchVelocityX = -spikeDx;
					spikes[i].launchVelocityY = -spikeDy;
				} else if (i == 1) {
					spikes[i] = (Enemy) engine.spawnSprite(7, 0, posX - spikeOffsetX + (i - 0) * spikeSpacing, posY - spikeOffsetY);
					spikes[i].launchVelocityY = -spikeDy;
				} else if (i == 2) {
					spikes[i] = (Enemy) engine.spawnSprite(7, 0, posX - spikeOffsetX + (i - 0) * spikeSpacing, posY - spikeOffsetY);
					spikes[i].launchVelocityX = spikeDx;
					spikes[i].launchVelocityY = -spikeDy;
				} else if (i == 3) {
					spikes[i] = (Enemy) engine.spawnSprite(7, 0, posX - spikeOffsetX + (i - 3) * spikeSpacing, posY);
					spikes[i].launchVelocityX = -spikeDx;
				} else if (i == 4) {
					spikes[i] = (Enemy) engine.spawnSprite(7, 0, posX - spikeOffsetX + (i - 2) * spikeSpacing, posY);
					spikes[i].launchVelocityX = spikeDx;
				} else if (i == 5) {
					spikes[i] = (Enemy) engine.spawnSprite(7, 0, posX - spikeOffsetX + (i - 5) * spikeSpacing, posY + spikeOffsetY);
					spikes[i].launchVelocityX = -spikeDx;
					spikes[i].launchVelocityY = spikeDy;
				} else if (i == 6) {
					spikes[i] = (Enemy) engine.spawnSprite(7, 0, posX - spikeOffsetX + (i - 5) * spikeSpacing, posY + spikeOffsetY);
					spikes[i].launchVelocityY = spikeDy;
				} else if (i == 7) {
					spikes[i] = (Enemy) engine.spawnSprite(7, 0, posX - spikeOffsetX + (i - 5) * spikeSpacing, posY + spikeOffsetY);
					spikes[i].launchVelocityX = spikeDx;
					spikes[i].launchVelocityY = spikeDy;
				}
				spikes[i].bulletType = spikeLife;
				spikes[i].actionType = Enemy.KIND_BOSS_SPIKE;
				spikes[i].drawDepth = 30;
				spikes[i].setMode(0);
				spikes[i].attackPower = attackPower;
				spikes[i].level = level;
				spikes[i] = null;
			}
		} else {
			// The reuse branch clears each spike's velocity and localFlag and places it again
			// before setting the same launch speeds as the spawn branch.
			for (int i = 0; i < spikes.length; i++) {
				((GameSprite) spikes[i]).canMove = true;
				spikes[i].bulletType = spikeLife;
				GameSprite spike = spikes[i];
				spikes[i].velocityY = 0;
				spike.velocityX = 0;
				((GameSprite) spikes[i]).localFlag = false;
				if (i == 0) {
					spikes[i].posX = posX - spikeOffsetX;
					spikes[i].posY = posY - spikeOffsetY;
					spikes[i].launchVelocityX = -spikeDx;
					spikes[i].launchVelocityY = -spikeDy;
				} else if (i == 1) {
					spikes[i].posX = posX - spikeOffsetX + (i - 0) * spikeSpacing;
					spikes[i].posY = posY - spikeOffsetY;
					spikes[i].launchVelocityY = -spikeDy;
				} else if (i == 2) {
					spikes[i].posX = posX - spikeOffsetX + (i - 0) * spikeSpacing;
					spikes[i].posY = posY - spikeOffsetY;
					spikes[i].launchVelocityX = spikeDx;
					spikes[i].launchVelocityY = -spikeDy;
				} else if (i == 3) {
					spikes[i].posX = posX - spikeOffsetX + (i - 3) * spikeSpacing;
					spikes[i].posY = posY;
					spikes[i].launchVelocityX = -spikeDx;
				} else if (i == 4) {
					spikes[i].posX = posX - spikeOffsetX + (i - 2) * spikeSpacing;
					spikes[i].posY = posY;
					spikes[i].launchVelocityX = spikeDx;
				} else if (i == 5) {
					spikes[i].posX = posX - spikeOffsetX + (i - 5) * spikeSpacing;
					spikes[i].posY = posY + spikeOffsetY;
					spikes[i].launchVelocityX = -spikeDx;
					spikes[i].launchVelocityY = spikeDy;
				} else if (i == 6) {
					spikes[i].posX = posX - spikeOffsetX + (i - 5) * spikeSpacing;
					spikes[i].posY = posY + spikeOffsetY;
					spikes[i].launchVelocityY = spikeDy;
				} else if (i == 7) {
					spikes[i].posX = posX - spikeOffsetX + (i - 5) * spikeSpacing;
					spikes[i].posY = posY + spikeOffsetY;
					spikes[i].launchVelocityX = spikeDx;
					spikes[i].launchVelocityY = spikeDy;
				}
				spikes[i].attackPower = attackPower;
				spikes[i].level = level;
				spikes[i] = null;
			}
		}
	}

	/**
	 * Sends two rows of waves from the boss. The first half go right at 0, 60, 120 px and the
	 * second half go left by the same steps, each step delayed waveGap more than the last. With
	 * four waves the delays are 10, 20, 10 and 20 at offsets 0, +60, 0 and -60. New waves start at
	 * the boss's height, while reused ones are moved to the hero's.
	 */
	public void sendWaves() {
		if (waves[0] == null) {
			for (int i = 0; i < waves.length; i++) {
				if (i < waves.length / 2) {
					waves[i] = (Enemy) engine.spawnSprite(8, 0, posX + waveSpacing * i, posY);
					waves[i].bulletType = waveGap + waveGap * i;
				} else {
					waves[i] = (Enemy) engine.spawnSprite(8, 0, posX - waveSpacing * (i - waves.length / 2), posY);
					waves[i].bulletType = waveGap + (i - waves.length / 2) * waveGap;
				}
				waves[i].actionType = Enemy.KIND_BOSS_WAVE;
				waves[i].setFrame(0, true);
				waves[i].setMode(0);
				waves[i].attackPower = attackPower;
				waves[i].level = level;
				waves[i] = null;
			}
		} else {
			for (int i = 0; i < waves.length; i++) {
				if (i < waves.length / 2) {
					waves[i].posX = posX + waveSpacing * i;
					waves[i].bulletType = waveGap + waveGap * i;
				} else {
					waves[i].posX = posX - waveSpacing * (i - waves.length / 2);
					waves[i].bulletType = waveGap + (i - waves.length / 2) * waveGap;
				}
				waves[i].actionType = Enemy.KIND_BOSS_WAVE;
				waves[i].posY = engine.playerSprite.posY;
				((GameSprite) waves[i]).canMove = true;
				waves[i].bulletType = waveGap;
				((GameSprite) waves[i]).localFlag = false;
				waves[i].setFrame(0, true);
				waves[i].setMode(0);
				waves[i].attackPower = attackPower;
				waves[i].level = level;
				waves[i] = null;
			}
		}
	}

	/**
	 * Beam sprite on the boss, facing its way; the hits themselves come from heroInBeam in mode
	 * 35.
	 */
	public void castBeam() {
		GameSprite beam = (Enemy) engine.spawnSprite(53, 2, posX, posY);
		beam.facingLeft = facingLeft;
		beam.bulletType = 0;
		beam.actionType = Enemy.KIND_BOSS_BEAM;
		beam.setMode(0);
	}

	/**
	 * Fireball flying 8 px per tick in the facing direction, with bulletType 3 and the boss's
	 * level.
	 */
	public void shootFireball() {
		GameSprite fireball = (Enemy) engine.spawnSprite(53, 5, posX, posY);
		fireball.facingLeft = facingLeft;
		fireball.bulletType = 3;
		fireball.launchVelocityX = facingLeft ? -8 : 8;
		fireball.actionType = Enemy.KIND_BOSS_FIREBALL;
		fireball.setMode(0);
		fireball.level = level;
	}

	/**
	 * The capture sprite starts on the hero and heads for the boss at a twentieth of the gap per
	 * tick, or a tenth when either part rounds to 0; a gap of 200 by 40 gives 10 and 2. targetX
	 * and targetY hold the boss's position.
	 */
	public void castCapture() {
		GameSprite capture = (Enemy) engine.spawnSprite(53, 4, engine.playerSprite.posX, engine.playerSprite.posY);
		capture.facingLeft = facingLeft;
		capture.bulletType = 0;
		capture.actionType = Enemy.KIND_BOSS_CAPTURE;
		capture.relativeX = posX - engine.playerSprite.posX;
		capture.relativeY = posY - engine.playerSprite.posY;
		capture.facingLeft = capture.relativeX > 0;
		capture.velocityX = capture.relativeX / chaseDivisor;
		capture.velocityY = capture.relativeY / chaseDivisor;
		if (capture.velocityX == 0 || capture.velocityY == 0) {
			capture.velocityX = capture.relativeX / (chaseDivisor / 2);
			capture.velocityY = capture.relativeY / (chaseDivisor / 2);
		}
		capture.targetX = posX;
		capture.targetY = posY;
	}

	/**
	 * Lines the waves up at the hero's height on one side of the boss, 60 px apart, each 10 ticks
	 * later than the one before. They go toward increasing x when relativeX is negative, the same
	 * side the chase code moves toward.
	 */
	public void sendTrackingWaves() {
		if (waves[0] == null) {
			for (int i = 0; i < waves.length; i++) {
				if (relativeX < 0) {
					waves[i] = (Enemy) engine.spawnSprite(8, 0, posX + waveSpacing * i, engine.playerSprite.posY);
				} else {
					waves[i] = (Enemy) engine.spawnSprite(8, 0, posX - waveSpacing * i, engine.playerSprite.posY);
				}
				waves[i].bulletType = waveGap + waveGap * i;
				waves[i].actionType = Enemy.KIND_BOSS_WAVE;
			}
		} else {
			for (int i = 0; i < waves.length; i++) {
				if (relativeX < 0) {
					waves[i].posX = posX + waveSpacing * i;
				} else {
					waves[i].posX = posX - waveSpacing * i;
				}
				waves[i].posY = engine.playerSprite.posY;
				((GameSprite) waves[i]).canMove = true;
				waves[i].active = true;
				waves[i].bulletType = waveGap + waveGap * i;
				((GameSprite) waves[i]).localFlag = false;
				waves[i].setFrame(0, true);
				waves[i].setMode(0);
			}
		}
	}

	/**
	 * One meteor above the hero at cameraY + 2 * TOP_INSET, counting waveGap ticks, with the
	 * boss's level and attackPower.
	 */
	public void dropMeteor() {
		GameSprite meteor = (Enemy) engine.spawnSprite(9, 0, engine.playerSprite.posX, engine.cameraY + TOP_INSET * 2);
		meteor.bulletType = waveGap;
		meteor.actionType = Enemy.KIND_METEOR;
		meteor.drawDepth = 10;
		meteor.level = level;
		meteor.attackPower = attackPower;
		meteor.setMode(0);
		meteor.setFrame(0, true);
		meteor.accelY = 0;
		meteor.velocityX = 0;
		meteor.velocityY = 0;
	}

	/**
	 * Five meteors above the hero, at its x and at 35 and 70 px to each side, staggered 5, 10 and
	 * 15 ticks from the centre outward.
	 */
	public void dropMeteorVolley() {
		GameSprite center = (Enemy) engine.spawnSprite(9, 0, engine.playerSprite.posX, engine.cameraY + TOP_INSET * 2);
		center.bulletType = waveGap - 5;
		center.actionType = Enemy.KIND_METEOR;
		center.drawDepth = 10;
		center.setMode(0);
		center.setFrame(0, true);
		center.accelY = 0;
		center.velocityX = 0;
		center.velocityY = 0;
		center.attackPower = attackPower;
		center.level = level;
		GameSprite nearLeft = (Enemy) engine.spawnSprite(9, 0, engine.playerSprite.posX - 35, engine.cameraY + TOP_INSET * 2);
		nearLeft.bulletType = waveGap;
		nearLeft.actionType = Enemy.KIND_METEOR;
		nearLeft.drawDepth = 10;
		nearLeft.setMode(0);
		nearLeft.setFrame(0, true);
		nearLeft.accelY = 0;
		nearLeft.velocityX = 0;
		nearLeft.velocityY = 0;
		nearLeft.attackPower = attackPower;
		nearLeft.level = level;
		GameSprite nearRight = (Enemy) engine.spawnSprite(9, 0, engine.playerSprite.posX + 35, engine.cameraY + TOP_INSET * 2);
		nearRight.bulletType = waveGap;
		nearRight.actionType = Enemy.KIND_METEOR;
		nearRight.drawDepth = 10;
		nearRight.setMode(0);
		nearRight.setFrame(0, true);
		nearRight.accelY = 0;
		nearRight.velocityX = 0;
		nearRight.velocityY = 0;
		nearRight.attackPower = attackPower;
		nearRight.level = level;
		GameSprite farLeft = (Enemy) engine.spawnSprite(9, 0, engine.playerSprite.posX - 70, engine.cameraY + TOP_INSET * 2);
		farLeft.bulletType = waveGap + 5;
		farLeft.actionType = Enemy.KIND_METEOR;
		farLeft.drawDepth = 10;
		farLeft.setMode(0);
		farLeft.setFrame(0, true);
		farLeft.accelY = 0;
		farLeft.velocityX = 0;
		farLeft.velocityY = 0;
		farLeft.attackPower = attackPower;
		farLeft.level = level;
		GameSprite farRight = (Enemy) engine.spawnSprite(9, 0, engine.playerSprite.posX + 70, engine.cameraY + TOP_INSET * 2);
		farRight.bulletType = waveGap + 5;
		farRight.actionType = Enemy.KIND_METEOR;
		farRight.drawDepth = 10;
		farRight.setMode(0);
		farRight.setFrame(0, true);
		farRight.accelY = 0;
		farRight.velocityX = 0;
		farRight.velocityY = 0;
		farRight.attackPower = attackPower;
		farRight.level = level;
	}

	/**
	 * Works like summonMinions with type 21 fixed: imps appear at random points between TOP_INSET
	 * and BOTTOM_INSET of the view, stopped, hidden and in mode 12. After the first call the
	 * pooled sprites are reused.
	 */
	public void summonImps() {
		if (minions[0] == null) {
			for (int i = 0; i < minions.length; i++) {
				minions[i] = (PlayerActor) engine.spawnSprite(21, 0, engine.cameraX + GameHelper.randomInRange(0, engine.screenWidth),
						engine.cameraY + TOP_INSET + GameHelper.randomInRange(0, engine.screenHeight - TOP_INSET - BOTTOM_INSET));
				spawnEffect(10, minions[i].posX, minions[i].posY);
				minions[i].bulletType = minionCooldown;
				minions[i].setSpawnEnabled(false);
				minions[i].onScreen = false;
				minions[i].setMode(12);
				minions[i].drawDepth = 20;
				GameSprite imp = minions[i];
				minions[i].velocityY = 0;
				imp.velocityX = 0;
				minions[i].attackPower = attackPower;
				minions[i].level = level;
			}
		} else {
			for (int i = 0; i < minions.length; i++) {
				minions[i].bulletType = minionCooldown;
				minions[i].posX = engine.cameraX + GameHelper.randomInRange(0, engine.screenWidth);
				minions[i].posY = engine.cameraY + TOP_INSET + GameHelper.randomInRange(0, engine.screenHeight - TOP_INSET - BOTTOM_INSET);
				spawnEffect(10, minions[i].posX, minions[i].posY);
				((GameSprite) minions[i]).canMove = true;
				minions[i].active = true;
				minions[i].onScreen = false;
				minions[i].setMode(12);
				minions[i].setFrame(0, true);
				minions[i].setSpawnEnabled(false);
				GameSprite imp = minions[i];
				minions[i].velocityY = 0;
				imp.velocityX = 0;
				minions[i].attackPower = attackPower;
				minions[i].level = level;
			}
		}
	}
}
