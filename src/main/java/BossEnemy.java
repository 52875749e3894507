/**
 * Boss actor for every boss kind; update() dispatches on type to one per-kind state machine. Most
 * tuning fields are static, so all bosses share them and the last init() call wins.
 */
public class BossEnemy extends GameSprite {
	public static int cycleIndex;
	public static int chainHitCount;
	public static int invulnerableTicks;
	public static boolean rising;
	public static boolean turnLocked;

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

	public static int KIND_SWORD = 0;
	public static int KIND_ROCK = 1;
	public static int KIND_CHARGE = 2;
	public static int KIND_SPIKE = 3;
	public static int KIND_BOW = 4;
	public static int KIND_FLAME = 5;
	public static int KIND_WIND = 6;
	public static int KIND_MAGE = 7;
	public static int KIND_GUARD = 8;

	public static int chaseRangeX = 60;
	public static int chaseRangeY = 30;
	public static int farRangeX = 160;
	public static int farRangeY = 250;
	public static int hitPauseTicks = 100;
	public static int retreatRangeY = 250;
	public static int nearRangeX = 80;
	public static int nearRangeY = 70;
	public static int nearRangeSmallY = 30;
	public static int wideRangeX = 125;
	public static int centerBand = 59;
	public static int midRangeX = 80;
	public static int stepDistance = 50;
	public static int shortCooldown = 100;
	public static int mediumRange = 80;
	public static int sideCount = 2;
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
	public static int returnTicks = 20;
	public static int jitterRange = 15;
	public static int recoverTicks = 25;
	public static int longRecoverTicks = 50;
	public static int comboStartId = 7;
	public static int comboEndId = 9;
	public static int strikeId = 7;
	public static int waveStartId = 7;
	public static int flyStartId = 7;
	public static int guardStartId = 7;
	public static int guardEndId = 11;
	public static int riseSpeed = 4;
	public static int tenTicks = 10;
	public static int thirtyTicks = 30;
	public static int tenTicksAlt = 10;
	public static int tenTicksBeta = 10;
	public static int fiveTicks = 5;
	public static int sevenTicks = 7;

	public static int[][] spawnPointInitActors = {
		{ 130, 150 }, { 230, 110 }, { 340, 150 }, { 340, 200 }, { 230, 260 }, { 130, 200 }
	};

	public static int spikeDx = 10;
	public static int spikeDy = 10;
	public static int spikeOffsetX = 30;
	public static int spikeSpacing = 30;
	public static int spikeOffsetY = 30;
	public static int spikeLife = 20;
	public static int waveGap = 10;
	public static int waveSpacing = 60;
	public static int waveRange = 100;
	public static int minionCooldown = 20;
	public static int threeCount = 3;
	public static int fifteenValue = 15;
	public static int eightCountA = 8;
	public static int eightCountB = 8;
	public static int projectileSpeed = 20;
	public static int fiveSpeed = 5;
	public static int throwOffsetX = 54;
	public static int throwOffsetY = 37;
	public static int edgeInset = 20;
	public static int orbCount = 10;

	Projectile guardA;
	Projectile guardB;
	Projectile guardC;
	Projectile guardD;
	Projectile orbChild;
	DropItem[] drops;
	Projectile[] spikes;
	Minion[] minions;
	Projectile[] waves;
	public boolean hitByPlayer;
	Projectile[] blades;
	Projectile[] orbs;

	public BossEnemy() {}

	public BossEnemy(Level level, int type) {
		super.level = level;
		this.type = type;
	}

	private void updateBeamBoss() {
		preUpdate();
		switch (state) {
			case 0: {
				trackTarget(level.hero);
				if (--timer < 0) {
					faceLeft = dx > 0;
					int roll = MathUtil.random(0, 100);
					// below 40% health the boss uses a second set of odds
					if (getTotalHp() < getMaxTotalHp() * 40 / 100) {
						// The roll is walked through cumulative bands: each branch subtracts the
						// earlier thresholds, so the thresholds act as slice widths out of 100.
						if (roll < dodgeThreshold) {
							// Summon is picked only if recallMinions found no active minion;
							// otherwise nextState keeps its previous value.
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
						} else if (roll - dodgeThreshold - sweepThreshold - stabThreshold - slashThreshold >= dashThreshold) {
							nextState = 25;
							nextAnim = 3;
						}
					} else if (roll < summonThreshold) {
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
					setState(1);
				}
				break;
			}
			// Homes in at 1/chaseDivisor of the offset per tick; both facing branches set the same
			// speeds.
			case 1: {
				trackTarget(level.hero);
				faceLeft = dx > 0;
				if (!faceLeft) {
					speedX = -dx / chaseDivisor;
					speedY = -dy / chaseDivisor;
				} else {
					speedX = -dx / chaseDivisor;
					speedY = -dy / chaseDivisor;
				}
				// Non-short-circuit &; both comparisons are evaluated, with the same result as &&.
				if (Math.abs(dx) <= nearRangeX & Math.abs(dy) <= nearRangeSmallY) {
					speedY = 0;
					speedX = 0;
					beginAttack(false);
				}
				break;
			}
			// Waits out the windup, fires once when skillDelay hits exactly 0, then returns to
			// idle once the animation ends.
			case 4:
				if (--GameSprite.skillDelay < 0) {
					if (animDone) {
						setState(0);
						setAnimation(0, false);
						timer = recoverTicks;
					}
					break;
				}
				if (GameSprite.skillDelay == 0) {
					shootFireball();
				}
				break;
			case 10: {
				speedY = 0;
				speedX = 0;
				spawnDeathEffect();
				Level.beamActive = false;
				setState(11);
				break;
			}
			// Dying: loot drops at frame 5 and updateDying runs after the animation ends.
			case 11:
				solid = true;
				if (animDone) {
					updateDying();
					break;
				}
				if (frame == 5) {
					dropLoot(GameSprite.STYLE_SCATTER);
				}
				break;
			case 13: {
				trackTarget(level.hero);
				if (--GameSprite.skillDelay < 0) {
					if (animDone) {
						setState(0);
						setAnimation(0, false);
						timer = recoverTicks;
					}
					break;
				}
				if (GameSprite.skillDelay == 0) {
					summonMinions(68);
				}
				break;
			}
			case 14:
				if (--GameSprite.skillDelay < 0) {
					setState(0);
					setAnimation(0, false);
					timer = recoverTicks;
					break;
				}
				// heals while draining the hero
				if (GameSprite.skillDelay < 7 && trackTarget(level.hero)) {
					hp += hpForRank(rank) * 10 / 100;
					while (hp > PlayerData.HP_PER_BAR) {
						hpBars++;
						hp -= PlayerData.HP_PER_BAR;
					}
				}
				break;
			// Teleport: vanish animation, then 10 ticks without collision in state 26, then
			// reappear.
			case 25:
				if (--GameSprite.skillDelay < 0) {
					if (animDone) {
						solid = false;
						timer = 10;
						setState(26);
						break;
					}
					if (frame == 6) {
						spawnEffect(10, posX, posY);
					}
					break;
				}
				if (GameSprite.skillDelay == 0) {
					setAnimation(nextAnim, false);
				}
				break;
			case 26:
				if (--timer < 0) {
					solid = true;
					setState(31);
					setAnimation(7, false);
					break;
				}
				// Relocates onto the hero at timer 4, mid-way through the hidden window.
				if (timer == 4) {
					posX = level.hero.posX;
					posY = level.hero.posY;
					spawnEffect(11, posX, posY);
				}
				break;
			// After reappearing this kind follows up directly with a short attack.
			case 31:
				if (animDone) {
					setState(4);
					setAnimation(0, false);
					level.showSkillName("\u653b\u51fb");
					setSkillDelay(5);
				}
				break;
			case 33: {
				trackTarget(level.hero);
				if (--GameSprite.skillDelay < 0) {
					if (animDone) {
						setState(0);
						setAnimation(0, false);
						timer = recoverTicks;
					}
					break;
				}
				if (GameSprite.skillDelay == 0) {
					fireSpikes();
				}
				break;
			}
			case 34:
				setState(12);
				((GameSprite) level.hero).canMove = false;
				level.hero.speedX = 0;
				level.hero.speedY = 0;
				level.hero.setAnimation(0, false);
				level.showSkillName("\u5438\u8840");
				setSkillDelay(10);
				castCapture();
				break;
			// Beam: windup plays the animation and spawns the beam, frame 4 lights it, later
			// frames hurt a hero inside heroInBeam, and the end clears Level.beamActive.
			case 35: {
				if (--GameSprite.skillDelay < 0) {
					if (animDone) {
						setState(0);
						setAnimation(0, false);
						timer = recoverTicks;
						Level.beamActive = false;
					} else if (frame == 4) {
						Level.beamActive = true;
					} else if (frame >= 4 && level.hero.isHittable() && heroInBeam()) {
						level.hero.hurtBy(this);
					}
				} else if (GameSprite.skillDelay == 0) {
					setAnimation(nextAnim, false);
					castBeam();
				}
				trackTarget(level.hero);
				break;
			}
			case 36:
				if (--timer < 0) {
					setState(0);
				}
				break;
			default:
				break;
		}
	}

	private void updateTeleportBoss() {
		preUpdate();
		switch (state) {
			case 0: {
				trackTarget(level.hero);
				if (--timer < 0) {
					faceLeft = dx > 0;
					int roll = MathUtil.random(0, 100);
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
					int offsetX = posX - spawnPointInitActors[cycleIndex][0];
					int offsetY = posY - spawnPointInitActors[cycleIndex][1];
					targetX = spawnPointInitActors[cycleIndex][0];
					targetY = spawnPointInitActors[cycleIndex][1];
					faceLeft = offsetX > 0;
					speedX = -offsetX / chaseDivisor;
					speedY = -offsetY / chaseDivisor;
					// Integer division can zero a speed on a short offset; halving the divisor
					// doubles the step so it still moves. E.g. offset 15 gives 15/20 = 0, but
					// 15/10 = 1.
					if (speedX == 0 || speedY == 0) {
						speedX = -offsetX / (chaseDivisor / 2);
						speedY = -offsetY / (chaseDivisor / 2);
					}
					setState(1);
				}
				break;
			}
			case 1: {
				trackTarget(level.hero);
				// Arrives within 15 px of the waypoint, advances the index with wraparound and
				// attacks.
				if (Math.abs(posX - targetX) <= 15 && Math.abs(posY - targetY) <= 15) {
					cycleIndex++;
					if (cycleIndex >= spawnPointInitActors.length) {
						cycleIndex = 0;
					}
					speedY = 0;
					speedX = 0;
					beginAttack(false);
				}
				break;
			}
			case 10:
				speedY = 0;
				speedX = 0;
				spawnDeathEffect();
				setState(11);
				break;
			case 11:
				solid = true;
				if (animDone) {
					updateDying();
					break;
				}
				if (frame == 5) {
					dropLoot(GameSprite.STYLE_SCATTER);
				}
				break;
			case 13: {
				trackTarget(level.hero);
				if (--GameSprite.skillDelay < 0) {
					if (animDone) {
						setState(0);
						setAnimation(0, false);
						timer = longRecoverTicks;
					}
					break;
				}
				if (GameSprite.skillDelay == 0) {
					summonMinions(21);
				}
				break;
			}
			case 20: {
				trackTarget(level.hero);
				if (--GameSprite.skillDelay < 0) {
					if (animDone) {
						setState(0);
						setAnimation(0, false);
						timer = longRecoverTicks;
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
					if (animDone) {
						solid = false;
						timer = 10;
						// The teleport destination is a random waypoint rather than the hero.
						cycleIndex = MathUtil.random(0, spawnPointInitActors.length - 1);
						setState(26);
						break;
					}
					if (frame == 6) {
						spawnEffect(10, posX, posY);
					}
					break;
				}
				if (GameSprite.skillDelay == 0) {
					setAnimation(nextAnim, false);
				}
				break;
			case 26:
				if (--timer < 0) {
					solid = true;
					setState(31);
					setAnimation(7, false);
					break;
				}
				if (timer == 4) {
					posX = spawnPointInitActors[cycleIndex][0];
					posY = spawnPointInitActors[cycleIndex][1];
					spawnEffect(11, posX, posY);
				}
				break;
			case 31:
				if (animDone) {
					setState(0);
					setAnimation(0, false);
					timer = longRecoverTicks;
				}
				break;
			case 33: {
				trackTarget(level.hero);
				if (--GameSprite.skillDelay < 0) {
					if (animDone) {
						setState(0);
						setAnimation(0, false);
						timer = longRecoverTicks;
					}
					break;
				}
				if (GameSprite.skillDelay == 0) {
					fireSpikes();
				}
				break;
			}
			case 36:
				if (--timer < 0) {
					setState(0);
				}
				break;
			default:
				break;
		}
	}

	private void updateBladeBoss() {
		preUpdate();
		switch (state) {
			case 0: {
				trackTarget(level.hero);
				if (--timer < 0) {
					faceLeft = dx > 0;
					int roll = MathUtil.random(0, 100);
					// Counts decisions; when it reaches 5, a pursuit (state 32) is forced unless
					// one was already chosen.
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
					// A hero already in range is attacked at once without walking.
					if (Math.abs(dx) < nearRangeX && Math.abs(dy) < nearRangeSmallY) {
						speedY = 0;
						speedX = 0;
						beginAttack(false);
						break;
					}
					setAnimation(1, false);
					setState(1);
					counter = returnTicks;
				}
				break;
			}
			case 1: {
				trackTarget(level.hero);
				faceLeft = dx > 0;
				if (!faceLeft) {
					speedX = -dx / chaseDivisor;
					speedY = -dy / chaseDivisor;
				} else {
					speedX = -dx / chaseDivisor;
					speedY = -dy / chaseDivisor;
				}
				if (Math.abs(dx) <= nearRangeX & Math.abs(dy) <= nearRangeSmallY) {
					speedY = 0;
					speedX = 0;
					beginAttack(false);
				}
				break;
			}
			case 4:
				if (--GameSprite.skillDelay < 0) {
					if (animDone) {
						setScreenShake(false);
						setState(0);
						setAnimation(0, false);
						trackTarget(level.hero);
						timer = recoverTicks;
						break;
					}
					if (frame > 8 && frame < 11) {
						if (frame == 9) {
							setScreenShake(true);
						}
						trackTarget(level.hero);
					}
					break;
				}
				if (GameSprite.skillDelay == 0) {
					setAnimation(nextAnim, false);
				}
				break;
			case 10:
				speedY = 0;
				speedX = 0;
				spawnDeathEffect();
				setScreenShake(true);
				setState(11);
				break;
			case 11:
				solid = true;
				if (animDone) {
					setScreenShake(false);
					updateDying();
					break;
				}
				if (frame == 5) {
					dropLoot(GameSprite.STYLE_SCATTER);
				}
				break;
			case 17: {
				trackTarget(level.hero);
				if (--GameSprite.skillDelay < 0) {
					if (animDone) {
						setState(0);
						setAnimation(0, false);
						trackTarget(level.hero);
						timer = recoverTicks;
					}
					break;
				}
				if (GameSprite.skillDelay == 0) {
					setAnimation(nextAnim, false);
				}
				break;
			}
			case 25:
				if (--GameSprite.skillDelay < 0) {
					if (animDone) {
						solid = false;
						timer = 10;
						setState(26);
						break;
					}
					if (frame == 4) {
						spawnEffect(10, posX, posY);
					}
					break;
				}
				if (GameSprite.skillDelay == 0) {
					setAnimation(nextAnim, false);
				}
				break;
			case 26:
				if (--timer < 0) {
					solid = true;
					setState(31);
					setAnimation(9, false);
					break;
				}
				if (timer == 4) {
					posX = level.hero.posX;
					posY = level.hero.posY;
					spawnEffect(11, posX, posY);
				}
				break;
			case 28:
				if (--GameSprite.skillDelay < 0) {
					if (animDone) {
						setState(0);
						setAnimation(0, false);
						timer = recoverTicks;
						break;
					}
					if (frame == 7) {
						castSkill(Projectile.TYPE_FLYING_SWORD);
					}
					break;
				}
				if (GameSprite.skillDelay == 0) {
					setAnimation(nextAnim, false);
				}
				break;
			case 31:
				if (animDone) {
					setState(17);
					level.showSkillName("\u8fde\u7eed\u653b\u51fb");
					nextAnim = 8;
					setSkillDelay(5);
					chainHitCount = 0;
				}
				break;
			// Pursuit: at the end of windup it dashes at 1/10 of the offset for up to 50 ticks,
			// zeroing an axis once it is closer than that axis's speed.
			case 32:
				if (--GameSprite.skillDelay < 0) {
					trackTarget(level.hero);
					if (--timer < 0) {
						speedY = 0;
						speedX = 0;
						setState(0);
						setAnimation(0, false);
						break;
					}
					if (Math.abs(dx) < speedX) {
						speedX = 0;
					}
					if (Math.abs(dy) < speedY) {
						speedY = 0;
					}
					break;
				}
				if (GameSprite.skillDelay == 0) {
					timer = 50;
					faceLeft = dx > 0;
					if (!faceLeft) {
						speedX = -dx / 10;
						speedY = -dy / 10;
					} else {
						speedX = -dx / 10;
						speedY = -dy / 10;
					}
					// Small offsets on an axis give no motion on that axis.
					if (Math.abs(dx) < 10) {
						speedX = 0;
					}
					if (Math.abs(dy) < 10) {
						speedY = 0;
					}
				}
				break;
			case 36:
				if (--timer < 0) {
					setState(0);
				}
				break;
			default:
				break;
		}
	}

	private void updateAxeBoss() {
		preUpdateGround();
		switch (state) {
			case 0: {
				if (--timer < 0) {
					faceLeft = dx > 0;
					int roll = MathUtil.random(0, 100);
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
					// lastDx records the last horizontal offset; an unchanged offset or the exact
					// centerBand vertical offset counts as a stall and sends the boss to state 30.
					if (Math.abs(dx) == lastDx) {
						cycleIndex++;
						setState(30);
						break;
					}
					if (Math.abs(dx) < nearRangeX && Math.abs(dy) == centerBand) {
						cycleIndex++;
						lastDx = dx;
						setState(30);
						break;
					}
					if (Math.abs(dx) < nearRangeX && Math.abs(dy) < nearRangeY) {
						cycleIndex = 0;
						speedX = 0;
						lastDx = dx;
						beginAttack(false);
						break;
					}
					if (Math.abs(dx) < nearRangeX && Math.abs(dy) > nearRangeY) {
						speedX = 0;
						cycleIndex = 0;
						lastDx = dx;
						level.showSkillName("\u9707\u5730");
						setSkillDelay(10);
						nextAnim = 8;
						setState(16);
						break;
					}
					lastDx = dx;
					speedX = 0;
					cycleIndex = 0;
					setAnimation(0, false);
					setState(19);
					counter = returnTicks;
					break;
				}
				trackTarget(level.hero);
				break;
			}
			case 1: {
				trackTarget(level.hero);
				if (Math.abs(dx) < nearRangeX && Math.abs(dy) < nearRangeY) {
					speedY = 0;
					speedX = 0;
					beginAttack(false);
					break;
				}
				if (Math.abs(dx) < nearRangeX && Math.abs(dy) > nearRangeY) {
					speedY = 0;
					speedX = 0;
					level.showSkillName("\u9707\u5730");
					setSkillDelay(10);
					nextAnim = 8;
					setState(16);
					break;
				}
				if (--counter < 0) {
					speedY = 0;
					speedX = 0;
					setAnimation(0, false);
					setState(19);
					counter = returnTicks;
				}
				break;
			}
			case 2:
				finishHurt();
				break;
			case 4:
				if (--GameSprite.skillDelay < 0) {
					if (animDone) {
						resetToIdle();
						break;
					}
					if (frame >= flyStartId) {
						trackTarget(level.hero);
					}
					break;
				}
				if (GameSprite.skillDelay == 0) {
					setAnimation(nextAnim, true);
				}
				break;
			case 10:
				speedY = 0;
				speedX = 0;
				spawnDeathEffect();
				setScreenShake(true);
				setState(11);
				break;
			case 11:
				if (animDone) {
					setScreenShake(false);
					updateDying();
					break;
				}
				if (frame == 5) {
					dropLoot(GameSprite.STYLE_SCATTER);
				}
				break;
			case 12: {
				trackTarget(level.hero);
				speedX = !faceLeft ? -8 : 8;
				// A far hero at exactly centerBand height triggers the ground quake.
				if (Math.abs(dx) > wideRangeX && Math.abs(dy) == centerBand) {
					speedX = 0;
					level.showSkillName("\u9707\u5730");
					setSkillDelay(10);
					nextAnim = 8;
					setState(16);
					break;
				}
				if (Math.abs(dx) < nearRangeX && Math.abs(dy) != centerBand && Math.abs(dy) < nearRangeY) {
					speedX = 0;
					cycleIndex = 0;
					beginAttack(false);
					break;
				}
				if (Math.abs(dx) < nearRangeX && Math.abs(dy) != centerBand && Math.abs(dy) > nearRangeY) {
					speedX = 0;
					cycleIndex = 0;
					level.showSkillName("\u9707\u5730");
					setSkillDelay(10);
					nextAnim = 8;
					setState(16);
					break;
				}
				// Once the vertical offset leaves centerBand, the dash ends and the boss walks
				// toward the hero.
				if (Math.abs(dy) != centerBand) {
					speedX = 0;
					cycleIndex = 0;
					setAnimation(0, false);
					setState(19);
					counter = returnTicks;
				}
				break;
			}
			// Ground quake: the windup starts the animation, frame comboStartId shakes the screen,
			// frames comboStartId..comboEndId hurt a grounded hero, and a meteor drops at the end.
			case 16:
				if (--GameSprite.skillDelay < 0) {
					if (animDone) {
						setScreenShake(false);
						dropMeteor();
						resetToIdle();
					} else if (frame == comboStartId) {
						setScreenShake(true);
						spawnQuakeEffect();
					}
					if (frame >= comboStartId && frame <= comboEndId && ((GameSprite) level.hero).onGround && level.hero.isHittable()) {
						level.hero.hurtBy(this);
					}
					break;
				}
				if (GameSprite.skillDelay == 0) {
					setAnimation(nextAnim, true);
				}
				break;
			// Combo: tracking is refreshed in three frame windows so each swing re-aims.
			case 17:
				if (--GameSprite.skillDelay < 0) {
					if (animDone) {
						resetToIdle();
						break;
					}
					if (frame >= waveStartId && frame <= waveStartId + 3) {
						trackTarget(level.hero);
						break;
					}
					if (frame >= waveStartId + 5 && frame <= waveStartId + 3 + 5) {
						trackTarget(level.hero);
						break;
					}
					if (frame >= waveStartId + 10 && frame <= waveStartId + 3 + 10) {
						trackTarget(level.hero);
					}
					break;
				}
				if (GameSprite.skillDelay == 0) {
					setAnimation(nextAnim, true);
				}
				break;
			// Axe throw: released at frame 4; from strikeId on the boss only tracks.
			case 18:
				if (--GameSprite.skillDelay < 0) {
					if (frame == strikeId) {
						trackTarget(level.hero);
						break;
					}
					if (animDone) {
						resetToIdle();
						break;
					}
					if (frame >= strikeId) {
						trackTarget(level.hero);
						break;
					}
					if (frame == 4) {
						throwAxe();
					}
					break;
				}
				if (GameSprite.skillDelay == 0) {
					setAnimation(nextAnim, true);
				}
				break;
			case 19: {
				trackTarget(level.hero);
				speedX = faceLeft ? -8 : 8;
				setState(1);
				break;
			}
			case 27: {
				trackTarget(level.hero);
				if (--GameSprite.skillDelay < 0) {
					resetToIdle();
					break;
				}
				if (GameSprite.skillDelay == 0) {
					launchOrbs();
				}
				break;
			}
			// Counts stalled ticks; after 10 it switches to state 12, a sideways dash that breaks
			// the stall.
			case 30:
				if (cycleIndex != 0 && Math.abs(dx) == lastDx) {
					cycleIndex++;
				} else if (Math.abs(dx) < nearRangeX && Math.abs(dy) == centerBand) {
					cycleIndex++;
				} else if (Math.abs(dx) < nearRangeX && Math.abs(dy) < nearRangeY) {
					speedX = 0;
					cycleIndex = 0;
					lastDx = dx;
					beginAttack(false);
				} else if (Math.abs(dx) < nearRangeX && Math.abs(dy) > nearRangeY) {
					speedX = 0;
					cycleIndex = 0;
					lastDx = dx;
					level.showSkillName("\u9707\u5730");
					setSkillDelay(10);
					nextAnim = 8;
					setState(16);
				} else {
					speedX = 0;
					cycleIndex = 0;
					lastDx = dx;
					setAnimation(0, false);
					setState(19);
					counter = returnTicks;
				}
				if (cycleIndex == 10) {
					cycleIndex = 0;
					setState(12);
				}
				break;
			case 36:
				if (--timer < 0) {
					setState(0);
				}
				break;
			default:
				break;
		}
	}

	private void updateQuakeBoss() {
		preUpdateGround();
		switch (state) {
			case 0: {
				if (--timer < 0) {
					faceLeft = dx > 0;
					int roll = MathUtil.random(0, 100);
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
					if (Math.abs(dx) == lastDx) {
						cycleIndex++;
						setState(30);
						break;
					}
					if (Math.abs(dx) < nearRangeX && Math.abs(dy) == centerBand) {
						cycleIndex++;
						lastDx = dx;
						setState(30);
						break;
					}
					if (Math.abs(dx) < nearRangeX && Math.abs(dy) < nearRangeY) {
						cycleIndex = 0;
						speedX = 0;
						lastDx = dx;
						beginAttack(false);
						break;
					}
					if (Math.abs(dx) < nearRangeX && Math.abs(dy) > nearRangeY) {
						speedX = 0;
						cycleIndex = 0;
						lastDx = dx;
						level.showSkillName("\u9707\u5730");
						setSkillDelay(10);
						nextAnim = 8;
						setState(16);
						break;
					}
					lastDx = dx;
					speedX = 0;
					cycleIndex = 0;
					setAnimation(0, false);
					setState(19);
					counter = returnTicks;
					break;
				}
				trackTarget(level.hero);
				break;
			}
			case 1: {
				trackTarget(level.hero);
				if (Math.abs(dx) < nearRangeX && Math.abs(dy) < nearRangeY) {
					speedY = 0;
					speedX = 0;
					beginAttack(false);
					break;
				}
				if (Math.abs(dx) < nearRangeX && Math.abs(dy) > nearRangeY) {
					speedY = 0;
					speedX = 0;
					level.showSkillName("\u9707\u5730");
					setSkillDelay(10);
					nextAnim = 8;
					setState(16);
					break;
				}
				if (--counter < 0) {
					speedY = 0;
					speedX = 0;
					setAnimation(0, false);
					setState(19);
					counter = returnTicks;
				}
				break;
			}
			case 2:
				finishHurt();
				break;
			case 4:
				if (--GameSprite.skillDelay < 0) {
					if (animDone) {
						resetToIdle();
						break;
					}
					if (frame >= flyStartId) {
						trackTarget(level.hero);
					}
					break;
				}
				// This kind starts its animation at skillDelay 1 rather than 0.
				if (GameSprite.skillDelay == 1) {
					setAnimation(nextAnim, true);
				}
				break;
			case 10:
				speedY = 0;
				speedX = 0;
				spawnDeathEffect();
				setScreenShake(true);
				setState(11);
				break;
			case 11:
				if (animDone) {
					setScreenShake(false);
					updateDying();
					break;
				}
				if (frame == 5) {
					dropLoot(GameSprite.STYLE_SCATTER);
				}
				break;
			case 12: {
				trackTarget(level.hero);
				speedX = !faceLeft ? -8 : 8;
				if (Math.abs(dx) > wideRangeX && Math.abs(dy) == centerBand) {
					speedX = 0;
					level.showSkillName("\u9707\u5730");
					setSkillDelay(10);
					nextAnim = 8;
					setState(16);
					break;
				}
				if (Math.abs(dx) < nearRangeX && Math.abs(dy) != centerBand && Math.abs(dy) < nearRangeY) {
					speedX = 0;
					cycleIndex = 0;
					beginAttack(false);
					break;
				}
				if (Math.abs(dx) < nearRangeX && Math.abs(dy) != centerBand && Math.abs(dy) > nearRangeY) {
					speedX = 0;
					cycleIndex = 0;
					level.showSkillName("\u9707\u5730");
					setSkillDelay(10);
					nextAnim = 8;
					setState(16);
					break;
				}
				if (Math.abs(dy) != centerBand) {
					speedX = 0;
					cycleIndex = 0;
					setAnimation(0, false);
					setState(19);
					counter = returnTicks;
				}
				break;
			}
			case 16:
				if (--GameSprite.skillDelay < 0) {
					if (animDone) {
						setScreenShake(false);
						dropMeteor();
						resetToIdle();
					} else if (frame == comboStartId) {
						setScreenShake(true);
						spawnQuakeEffect();
					}
					if (frame >= comboStartId && frame <= comboEndId && ((GameSprite) level.hero).onGround && level.hero.isHittable()) {
						level.hero.hurtBy(this);
					}
					break;
				}
				if (GameSprite.skillDelay == 1) {
					setAnimation(nextAnim, true);
				}
				break;
			case 17:
				if (--GameSprite.skillDelay < 0) {
					if (animDone) {
						resetToIdle();
						break;
					}
					if (frame >= waveStartId && frame <= waveStartId + 3) {
						trackTarget(level.hero);
						break;
					}
					if (frame >= waveStartId + 5 && frame <= waveStartId + 3 + 5) {
						trackTarget(level.hero);
						break;
					}
					if (frame >= waveStartId + 10 && frame <= waveStartId + 3 + 10) {
						trackTarget(level.hero);
					}
					break;
				}
				if (GameSprite.skillDelay == 1) {
					setAnimation(nextAnim, true);
				}
				break;
			case 18:
				if (--GameSprite.skillDelay < 0) {
					if (frame == strikeId) {
						trackTarget(level.hero);
						break;
					}
					if (animDone) {
						resetToIdle();
						break;
					}
					if (frame >= strikeId) {
						trackTarget(level.hero);
						break;
					}
					if (frame == 4) {
						throwAxe();
					}
					break;
				}
				if (GameSprite.skillDelay == 1) {
					setAnimation(nextAnim, true);
				}
				break;
			case 19: {
				trackTarget(level.hero);
				speedX = faceLeft ? -8 : 8;
				setState(1);
				break;
			}
			case 30:
				if (cycleIndex != 0 && Math.abs(dx) == lastDx) {
					cycleIndex++;
				} else if (Math.abs(dx) < nearRangeX && Math.abs(dy) == centerBand) {
					cycleIndex++;
				} else if (Math.abs(dx) < nearRangeX && Math.abs(dy) < nearRangeY) {
					speedX = 0;
					cycleIndex = 0;
					lastDx = dx;
					beginAttack(false);
				} else if (Math.abs(dx) < nearRangeX && Math.abs(dy) > nearRangeY) {
					speedX = 0;
					cycleIndex = 0;
					lastDx = dx;
					level.showSkillName("\u9707\u5730");
					setSkillDelay(10);
					nextAnim = 8;
					setState(16);
				} else {
					speedX = 0;
					cycleIndex = 0;
					lastDx = dx;
					setAnimation(0, false);
					setState(19);
					counter = returnTicks;
				}
				if (cycleIndex == 10) {
					cycleIndex = 0;
					setState(12);
				}
				break;
			case 36:
				if (--timer < 0) {
					setState(0);
				}
				break;
			default:
				break;
		}
	}

	private void resetToIdle() {
		setAnimation(0, false);
		setState(0);
		timer = recoverTicks;
	}

	private void updateSummonerBoss() {
		preUpdateGround();
		switch (state) {
			case 0: {
				trackTarget(level.hero);
				faceLeft = dx > 0;
				if (--timer < 0) {
					int roll = MathUtil.random(0, 100);
					if (roll < attackThreshold) {
						nextState = 4;
						nextAnim = 2;
					} else if (roll - attackThreshold < summonThreshold) {
						if (recallMinions()) {
							nextState = 13;
							nextAnim = 0;
							timer = 100;
						}
					} else if (roll - attackThreshold - summonThreshold < shockThreshold) {
						nextState = 16;
						nextAnim = 8;
					}
					if (Math.abs(dx) == lastDx) {
						cycleIndex++;
						setState(30);
						break;
					}
					if (Math.abs(dx) < nearRangeX && Math.abs(dy) == centerBand) {
						cycleIndex++;
						lastDx = dx;
						setState(30);
						break;
					}
					if (Math.abs(dx) < nearRangeX && Math.abs(dy) < nearRangeY) {
						cycleIndex = 0;
						speedX = 0;
						lastDx = dx;
						beginAttack(false);
						break;
					}
					if (Math.abs(dx) < nearRangeX && Math.abs(dy) > nearRangeY) {
						speedX = 0;
						cycleIndex = 0;
						lastDx = dx;
						level.showSkillName("\u9707\u5730");
						setSkillDelay(10);
						nextAnim = 8;
						setState(16);
						break;
					}
					lastDx = dx;
					speedX = 0;
					cycleIndex = 0;
					faceLeft = dx > 0;
					speedX = faceLeft ? -8 : 8;
					setAnimation(1, false);
					setState(1);
					counter = returnTicks;
				}
				break;
			}
			case 1: {
				trackTarget(level.hero);
				if (Math.abs(dx) < nearRangeX && Math.abs(dy) < nearRangeY) {
					speedY = 0;
					speedX = 0;
					beginAttack(false);
					break;
				}
				if (Math.abs(dx) < nearRangeX && Math.abs(dy) > nearRangeY) {
					speedY = 0;
					speedX = 0;
					level.showSkillName("\u9707\u5730");
					setSkillDelay(10);
					nextAnim = 8;
					setState(16);
					break;
				}
				if (--counter < 0) {
					speedY = 0;
					speedX = 0;
					setAnimation(0, false);
					setState(0);
				}
				break;
			}
			case 2:
				finishHurt();
				break;
			case 4: {
				trackTarget(level.hero);
				if (--GameSprite.skillDelay < 0) {
					if (animDone) {
						setAnimation(0, false);
						setState(0);
						timer = recoverTicks;
						break;
					}
					if (frame == 6) {
						shootBullet();
					}
					break;
				}
				if (GameSprite.skillDelay == 1) {
					setAnimation(nextAnim, true);
				}
				break;
			}
			case 10:
				speedY = 0;
				speedX = 0;
				spawnDeathEffect();
				setScreenShake(true);
				setState(11);
				break;
			case 11:
				if (animDone) {
					setScreenShake(false);
					updateDying();
					break;
				}
				if (frame == 5) {
					dropLoot(GameSprite.STYLE_SCATTER);
				}
				break;
			case 12: {
				trackTarget(level.hero);
				speedX = !faceLeft ? -8 : 8;
				if (Math.abs(dx) > wideRangeX && Math.abs(dy) == centerBand) {
					speedX = 0;
					level.showSkillName("\u9707\u5730");
					setSkillDelay(10);
					nextAnim = 8;
					setState(16);
					break;
				}
				if (Math.abs(dx) < nearRangeX && Math.abs(dy) != centerBand && Math.abs(dy) < nearRangeY) {
					speedX = 0;
					cycleIndex = 0;
					beginAttack(false);
					break;
				}
				if (Math.abs(dx) < nearRangeX && Math.abs(dy) != centerBand && Math.abs(dy) > nearRangeY) {
					speedX = 0;
					cycleIndex = 0;
					level.showSkillName("\u9707\u5730");
					setSkillDelay(10);
					nextAnim = 8;
					setState(16);
					break;
				}
				if (Math.abs(dy) != centerBand) {
					speedX = 0;
					cycleIndex = 0;
					setAnimation(0, false);
					setState(0);
					counter = returnTicks;
				}
				break;
			}
			// The summoner waits timer ticks after summoning before going idle.
			case 13: {
				faceLeft = dx > 0;
				trackTarget(level.hero);
				if (--GameSprite.skillDelay < 0) {
					if (--timer < 0) {
						setState(0);
					}
					break;
				}
				if (GameSprite.skillDelay == 1) {
					summonImps();
					timer = recoverTicks;
					setAnimation(nextAnim, true);
				}
				break;
			}
			case 16: {
				trackTarget(level.hero);
				if (--GameSprite.skillDelay < 0) {
					if (animDone) {
						setScreenShake(false);
						dropMeteorVolley();
						resetToIdle();
					} else if (frame == guardStartId) {
						setScreenShake(true);
						spawnQuakeEffect();
					}
					if (frame >= guardStartId && frame <= guardEndId && ((GameSprite) level.hero).onGround && level.hero.isHittable()) {
						level.hero.hurtBy(this);
					}
					break;
				}
				if (GameSprite.skillDelay == 1) {
					setAnimation(nextAnim, true);
				}
				break;
			}
			case 30: {
				trackTarget(level.hero);
				if (cycleIndex != 0 && Math.abs(dx) == lastDx) {
					cycleIndex++;
				} else if (Math.abs(dx) < nearRangeX && Math.abs(dy) == centerBand) {
					cycleIndex++;
				} else if (Math.abs(dx) < nearRangeX && Math.abs(dy) < nearRangeY) {
					speedX = 0;
					cycleIndex = 0;
					lastDx = dx;
					beginAttack(false);
				} else if (Math.abs(dx) < nearRangeX && Math.abs(dy) > nearRangeY) {
					speedX = 0;
					cycleIndex = 0;
					lastDx = dx;
					level.showSkillName("\u9707\u5730");
					setSkillDelay(10);
					nextAnim = 8;
					setState(16);
				} else {
					speedX = 0;
					cycleIndex = 0;
					faceLeft = dx > 0;
					speedX = faceLeft ? -8 : 8;
					setAnimation(1, false);
					setState(1);
					counter = returnTicks;
				}
				if (cycleIndex == 10) {
					cycleIndex = 0;
					setState(12);
				}
				break;
			}
			case 36:
				if (--timer < 0) {
					setState(0);
				}
				break;
			default:
				break;
		}
	}

	private void updateFloatingBoss() {
		preUpdateGround();
		// periodically drift up or down, moving the lifts with it
		if (rising) {
			if (!turnLocked && counter++ > 200) {
				counter = 0;
				rising = false;
				turnLocked = true;
			}
		} else if (!turnLocked && counter++ > 400) {
			counter = 0;
			rising = true;
			turnLocked = true;
		}
		switch (state) {
			case 0: {
				if (turnLocked) {
					setState(30);
					break;
				}
				trackTarget(level.hero);
				approachTarget();
				break;
			}
			case 1: {
				trackTarget(level.hero);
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
				speedY = 0;
				speedX = 0;
				spawnDeathEffect();
				setState(11);
				break;
			case 11:
				solid = true;
				if (animDone) {
					updateDying();
					break;
				}
				if (frame == 5) {
					dropLoot(GameSprite.STYLE_SCATTER);
				}
				break;
			case 13: {
				trackTarget(level.hero);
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
				trackTarget(level.hero);
				if (--GameSprite.skillDelay < 0) {
					afterThunder();
					break;
				}
				if (GameSprite.skillDelay == 0) {
					sendWaves();
				}
				break;
			}
			// Moves vertically at riseSpeed until y reaches 105 going up or 205 going down, then
			// moves the lifts to match.
			case 30:
				speedX = 0;
				if (rising) {
					speedY = -riseSpeed;
				} else {
					speedY = riseSpeed;
				}
				if (rising && posY <= 105) {
					turnLocked = false;
					speedY = 0;
					setState(0);
					moveLifts(true);
					break;
				}
				if (!rising && posY >= 205) {
					turnLocked = false;
					speedY = 0;
					moveLifts(false);
					setState(0);
				}
				break;
			case 36:
				if (--timer < 0) {
					setState(0);
				}
				break;
			default:
				break;
		}
	}

	private void waitFlameEnd() {
		if (--timer < 0) {
			timer = idleTicks;
			setState(0);
		}
	}

	private void afterThunder() {
		if (--timer < 0) {
			// Compares hp, the current bar only, with 40% of total HP; below that it follows up
			// with spikes.
			if (hp < getTotalHp() * 40 / 100) {
				fireSpikes();
				timer = throwTicks;
				setState(13);
			} else {
				timer = idleTicks;
				setState(0);
			}
		}
	}

	private void approachTarget() {
		if (--timer < 0) {
			setState(1);
		} else if (Math.abs(dx) >= 10) {
			faceLeft = dx > 0;
			speedX = faceLeft ? -riseSpeed : riseSpeed;
		}
	}

	private void afterMelee() {
		trackTarget(level.hero);
		if (animDone) {
			if (hp < getTotalHp() * 40 / 100) {
				sendTrackingWaves();
				timer = longCooldown;
				setState(20);
			} else {
				setState(0);
				speedY = 0;
				speedX = 0;
				timer = idleTicks;
				faceLeft = dx > 0;
				setAnimation(0, false);
			}
		}
	}

	private void updateMeteorBoss() {
		// The meteor boss alternates calm (300 ticks) and rising (400 ticks) phases. While rising
		// it calls in ground strikes and summons.
		if (rising) {
			if (counter++ > 400) {
				counter = 0;
				rising = false;
			}
		} else if (counter++ > 300) {
			counter = 0;
			rising = true;
		}
		preUpdateGround();
		switch (state) {
			case 0: {
				trackTarget(level.hero);
				faceLeft = dx > 0;
				setAnimation(0, false);
				if (!rising) {
					if (--timer < 0) {
						if (MathUtil.random(0, 100) < attackThreshold) {
							setState(4);
							nextAnim = 1;
							level.showSkillName("\u5927\u9668\u77f3");
							setSkillDelay(10);
							timer = 80;
							break;
						}
						setState(13);
						nextAnim = 1;
						level.showSkillName("\u5c0f\u9668\u77f3");
						setSkillDelay(10);
						timer = 80;
					}
					break;
				}
				// Rising phase: one ground strike on counter 1, then the summon sequence once
				// counter passes 10.
				if (counter > 10) {
					setState(21);
					setAnimation(10, false);
					break;
				}
				if (counter == 1) {
					spawnGroundStrike(1, posX);
				}
				break;
			}
			case 4:
				if (--GameSprite.skillDelay < 0) {
					setState(0);
					break;
				}
				if (GameSprite.skillDelay == 0) {
					spawnSkyStrike(0, level.hero.posX);
				}
				break;
			case 10:
				speedY = 0;
				speedX = 0;
				spawnDeathEffect();
				setScreenShake(true);
				setState(11);
				break;
			case 11:
				if (animDone) {
					setScreenShake(false);
					updateDying();
					break;
				}
				if (frame == 5) {
					dropLoot(GameSprite.STYLE_SCATTER);
				}
				break;
			case 13:
				if (--GameSprite.skillDelay < 0) {
					setState(0);
					break;
				}
				if (GameSprite.skillDelay == 0) {
					spawnStrikeVolley(2, 100);
				}
				break;
			case 21:
				if (--timer < 0) {
					setState(30);
					level.showSkillName("\u53ec\u5524\u5927\u62db");
					setSkillDelay(10);
					timer = 50;
				}
				break;
			// While rising, minions are summoned once and then a missing minion is respawned every
			// 15 ticks.
			case 30:
				if (rising) {
					if (--GameSprite.skillDelay < 0) {
						if (--timer < 0) {
							respawnMinion();
							timer = 15;
						}
						break;
					}
					if (GameSprite.skillDelay == 0) {
						summonMinions(68);
					}
					break;
				}
				if (counter > 10) {
					setState(0);
					setAnimation(0, false);
					break;
				}
				if (counter == 1) {
					spawnGroundStrike(1, posX);
				}
				break;
			case 36:
				if (--timer < 0) {
					setState(0);
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Enters nextState after zeroing speed, announces the skill by name and arms the shared
	 * skillDelay at 10 ticks. States without a branch here (such as 0 or 30) are entered with no
	 * announcement and no delay reset.
	 */
	private void beginAttack(boolean playAnimation) {
		speedY = 0;
		speedX = 0;
		if (playAnimation) {
			setAnimation(nextAnim, false);
		}
		setState(nextState);
		if (nextState == 4) {
			level.showSkillName("\u653b\u51fb");
			setSkillDelay(10);
		} else if (nextState == 16) {
			level.showSkillName("\u9707\u5730");
			setSkillDelay(10);
		} else if (nextState == 17) {
			level.showSkillName("\u8fde\u7eed\u653b\u51fb");
			setSkillDelay(10);
			chainHitCount = 0;
		} else if (nextState == 18) {
			level.showSkillName("\u98de\u65a7");
			setSkillDelay(10);
		} else if (nextState == 13) {
			level.showSkillName("\u53ec\u5524");
			setSkillDelay(10);
		} else if (nextState == 28) {
			level.showSkillName("\u5fa1\u5251\u672f");
			setSkillDelay(10);
		} else if (nextState == 25) {
			level.showSkillName("\u77ac\u79fb");
			setSkillDelay(10);
		} else if (nextState == 32) {
			level.showSkillName("\u8ffd\u51fb");
			setSkillDelay(10);
		} else if (nextState == 20) {
			level.showSkillName("\u96f7\u7535");
			setSkillDelay(10);
		} else if (nextState == 33) {
			level.showSkillName("\u706b\u7130\u55b7\u5c04");
			setSkillDelay(10);
		} else if (nextState == 34) {
			level.showSkillName("\u6355\u83b7");
			setSkillDelay(10);
		} else if (nextState == 35) {
			level.showSkillName("\u6b7b\u4ea1\u5149\u675f");
			setSkillDelay(10);
		} else if (nextState == 27) {
			level.showSkillName("\u65e0\u9650\u6b66\u5668");
			setSkillDelay(10);
		}
	}

	/**
	 * Melee at close range; at mid range a 50/50 choice between thunder and flame; otherwise it
	 * only turns to face the hero.
	 */
	private void chooseAttack() {
		if (--timer < 0) {
			speedX = 0;
			if (Math.abs(dx) < chaseRangeX && Math.abs(dy) < chaseRangeY) {
				setSkillDelay(5);
				level.showSkillName("\u653b\u51fb");
				setState(4);
				setAnimation(2, false);
			} else if (Math.abs(dx) < farRangeX && Math.abs(dy) < farRangeY) {
				if (GameState.chance(50)) {
					setSkillDelay(5);
					level.showSkillName("\u96f7\u7535\u53ec\u5524");
					timer = chargeTicks;
					setState(20);
				} else {
					setSkillDelay(5);
					level.showSkillName("\u706b\u7130\u55b7\u5c04");
					timer = 36;
					setState(13);
				}
			} else {
				faceLeft = dx > 0;
				setAnimation(1, true);
			}
		}
	}

	private void finishHurt() {
		if (animDone) {
			setAnimation(0, false);
			setState(0);
			timer = 0;
		}
	}

	/**
	 * Waits out the timer, then rolls drops by kind (mostly 70%, guaranteed when the kind's drop
	 * counter is 0), grants exp, frees children and disables itself.
	 */
	private void updateDying() {
		if (--timer < 0) {
			int roll = MathUtil.random(0, 100);
			if (kind == 33) {
				if (GameState.dropCountA == 0) {
					dropEquipment(18, Progress.currentLevel() + 1);
				} else if (roll < 70) {
					dropEquipment(18, Progress.currentLevel() + 1);
				}
			} else if (kind == 34) {
				if (roll < 70) {
					dropEquipment(21, Progress.currentLevel() + 1);
				}
			} else if (kind == 35) {
				if (roll < 70) {
					dropEquipment(24, Progress.currentLevel() + 1);
				}
			} else if (kind == 36) {
				if (roll < 70) {
					dropMaterial(27, Progress.currentLevel() + 1);
				}
			} else if (kind == 37) {
				if (GameState.dropCountB == 0) {
					dropEquipment(55, 10);
				} else if (roll < 70) {
					dropEquipment(19, Progress.currentLevel() + 1);
				}
			} else if (kind == 42) {
				if (roll < 70) {
					dropEquipment(22, Progress.currentLevel() + 1);
				}
			} else if (kind == 38) {
				if (roll < 70) {
					dropEquipment(25, Progress.currentLevel() + 1);
				}
			} else if (kind == 39) {
				if (roll < 70) {
					dropMaterial(28, Progress.currentLevel() + 1);
				}
			} else if (kind == 43 && roll < 70) {
				dropMaterial(28, Progress.currentLevel() + 1);
			}
			giveExp(expForRank(rank) * GameState.expMultiplier * 100);
			release();
			solid = true;
			setEnabled(false);
		} else if (timer == 1) {
			timer--;
			velX = 0;
			velY = 0;
		}
	}

	private void spawnQuakeEffect() {
		GameSprite effect = (Projectile) level.spawn(2, 7, faceLeft ? posX - 50 : posX + 50, posY);
		effect.faceLeft = faceLeft;
		effect.shown = true;
		effect.zOrder = 15;
		effect.type = Projectile.TYPE_EFFECT;
	}

	private void throwAxe() {
		faceLeft = dx > 0;
		GameSprite axe = (Projectile) level.spawn(10, 2, faceLeft ? posX - throwOffsetX : posX + throwOffsetX, posY - throwOffsetY);
		axe.zOrder = 10;
		axe.velX = faceLeft ? -projectileSpeed : projectileSpeed;
		axe.timer = 5;
		axe.speedX = 0;
		axe.attackPower = attackPower;
		axe.rank = rank;
		axe.type = Projectile.TYPE_AXE;
	}

	private void shootBullet() {
		GameSprite bullet = (Projectile) level.spawn(51, 0, faceLeft ? posX - GameSprite.SHOT_OFFSET : posX + GameSprite.SHOT_OFFSET, posY);
		bullet.type = Projectile.TYPE_BULLET;
		bullet.zOrder = 9;
		bullet.faceLeft = faceLeft;
		bullet.velX = faceLeft ? -GameSprite.SHOT_SPEED : GameSprite.SHOT_SPEED;
		bullet.velY = 0;
		bullet.setState(0);
		bullet.timer = 0;
		bullet.rank = rank;
		bullet.attackPower = getAttack();
	}

	private void launchOrbs() {
		if (orbs[0] == null) {
			for (int i = 0; i < orbs.length; i++) {
				orbs[i] = (Projectile) level.spawn(10, 0, posX, posY);
				orbs[i].zOrder = 10;
				orbs[i].timer = orbCount;
				orbs[i].setState(0);
				orbs[i].attackPower = attackPower;
				orbs[i].rank = attackPower;
				placeOrb(i);
				orbs[i].type = Projectile.TYPE_ORB;
			}
		} else {
			for (int i = 0; i < orbs.length; i++) {
				GameSprite orb = orbs[i];
				orbs[i].speedY = 0;
				orb.speedX = 0;
				placeOrb(i);
				orbs[i].timer = orbCount;
				((GameSprite) orbs[i]).shown = true;
				orbs[i].attackPower = attackPower;
				orbs[i].rank = attackPower;
				orbs[i].setState(0);
				orbs[i].setAnimation(0, true);
			}
		}
	}

	/**
	 * Beam hitbox runs from the boss to the view edge it faces, 86 px tall above the boss's y;
	 * true when the hero's hitbox overlaps it.
	 */
	private boolean heroInBeam() {
		int left;
		int bottom;
		int right;
		int top;
		if (level.boss.faceLeft) {
			left = level.viewX;
			top = level.boss.posY - 86;
			right = level.boss.posX - 25 - 4;
			bottom = level.boss.posY;
		} else {
			left = level.boss.posX + 6;
			top = level.boss.posY - 86;
			right = level.viewX + level.viewWidth;
			bottom = level.boss.posY;
		}
		short boxLeft = ((GameSprite) level.hero).hitBox[0];
		short boxRight = ((GameSprite) level.hero).hitBox[2];
		short boxTop = ((GameSprite) level.hero).hitBox[1];
		short boxBottom = ((GameSprite) level.hero).hitBox[3];
		int heroLeft = boxLeft + level.hero.posX;
		int heroRight = boxRight + level.hero.posX;
		int heroTop = boxTop + level.hero.posY;
		int heroBottom = boxBottom + level.hero.posY;
		return heroRight >= left && heroLeft <= right && heroBottom >= top && heroTop <= bottom;
	}

	// sends every active minion away; true when none was active
	private boolean recallMinions() {
		boolean noneActive = true;
		for (int i = 0; i < minions.length; i++) {
			if (minions[i] != null && ((GameSprite) minions[i]).shown && minions[i].active) {
				minions[i].setState(4);
				noneActive = false;
			}
		}
		return noneActive;
	}

	private void moveLifts(boolean up) {
		for (int i = 0; i < level.lifts.length; i++) {
			if (up) {
				level.lifts[i].setState(1);
			} else {
				level.lifts[i].setState(10);
			}
		}
	}

	private void setScreenShake(boolean screenShake) {
		GameState.screenShake = screenShake;
	}

	/**
	 * skillDelay is static on GameSprite, so every sprite counting it down shares one windup
	 * clock. Most states decrement it once per tick and act when it reaches 0 (or 1 in some ground
	 * bosses).
	 */
	private void setSkillDelay(int delay) {
		GameSprite.skillDelayMax = delay;
		GameSprite.skillDelay = GameSprite.skillDelayMax;
	}

	/**
	 * Fills every drop slot: empty slots spawn new items, hidden ones are reused. Scatter gives
	 * each item a random sideways and upward launch with bounce.
	 */
	private void dropLoot(int style) {
		for (int i = 0; i < drops.length; i++) {
			if (drops[i] == null) {
				if (style == GameSprite.STYLE_STILL) {
					drops[i] = (DropItem) level.spawn(4, 0, posX, posY);
					drops[i].reset();
					drops[i].type = DropItem.TYPE_LOOT;
				} else {
					drops[i] = (DropItem) level.spawn(4, 0, posX, posY - 30);
					drops[i].reset();
					drops[i].type = DropItem.TYPE_LOOT;
				}
				drops[i].pickupDelay = 20;
				drops[i].zOrder = 40;
				drops[i].setState(0);
				drops[i].refreshBounds();
				drops[i].setMoving(true);
				if (style == GameSprite.STYLE_SCATTER) {
					// Staggers pickup by slot index so items settle one after another.
					drops[i].timer = i + 6;
					int spread = MathUtil.random(0, 10);
					drops[i].velX = MathUtil.random(0, 3) % 2 == 0 ? spread + DropItem.SCATTER_SPEED : -spread - DropItem.SCATTER_SPEED;
					drops[i].velY = -DropItem.JUMP_SPEED - MathUtil.random(15, 25);
					drops[i].gravity = 10;
					drops[i].bouncing = true;
				} else {
					drops[i].settle();
				}
			} else if (!((GameSprite) drops[i]).shown) {
				drops[i].timer = i + 1;
				GameSprite drop = drops[i];
				drops[i].speedY = 0;
				drop.speedX = 0;
				drops[i].setMoving(true);
				((GameSprite) drops[i]).shown = true;
				drops[i].setAnimation(0, true);
				drops[i].setState(0);
				drops[i].posX = posX;
				drops[i].pickupDelay = 20;
				if (style == GameSprite.STYLE_STILL) {
					drops[i].posY = posY;
				} else {
					drops[i].posY = posY - 30;
				}
				drops[i].zOrder = 10;
				drops[i].reset();
				drops[i].refreshBounds();
				if (style == GameSprite.STYLE_SCATTER) {
					int spread = MathUtil.random(0, 100);
					drops[i].velX = MathUtil.random(0, 3) % 2 == 0 ? spread % DropItem.SCATTER_SPEED : -spread % DropItem.SCATTER_SPEED;
					drops[i].velY = -DropItem.JUMP_SPEED;
					drops[i].gravity = 10;
					drops[i].bouncing = true;
				} else {
					drops[i].settle();
				}
			}
		}
	}

	// puts orb i in a corner of the view, heading inwards
	private void placeOrb(int index) {
		switch (index) {
			case 0:
				orbs[0].posX = level.viewX + edgeInset;
				orbs[0].posY = level.viewY + Layout.SPAWN_TOP_INSET + 70;
				orbs[0].velX = projectileSpeed;
				orbs[0].velY = projectileSpeed;
				break;
			case 1:
				orbs[1].posX = level.viewX + level.viewWidth - edgeInset;
				orbs[1].posY = level.viewY + Layout.SPAWN_TOP_INSET + 70;
				orbs[1].velX = -projectileSpeed;
				orbs[1].velY = projectileSpeed;
				break;
			case 2:
				orbs[2].posX = level.viewX + edgeInset;
				orbs[2].posY = level.viewY + level.viewHeight - 30;
				orbs[2].velX = projectileSpeed;
				orbs[2].velY = -projectileSpeed;
				break;
			case 3:
				orbs[3].posX = level.viewX + level.viewWidth - edgeInset;
				orbs[3].posY = level.viewY + level.viewHeight - 30;
				orbs[3].velX = -projectileSpeed;
				orbs[3].velY = -projectileSpeed;
				break;
			default:
				break;
		}
	}

	/**
	 * Reuses the first inactive or hidden minion slot at a random spot in the view. Assumes the
	 * array is already filled.
	 */
	public void respawnMinion() {
		int i = 0;
		while (i < minions.length) {
			if (minions[i].active && ((GameSprite) minions[i]).shown) {
				i++;
				continue;
			}
			minions[i].timer = minionCooldown;
			minions[i].posX = level.viewX + MathUtil.random(0, level.viewWidth);
			minions[i].posY = level.viewY + Layout.TOP_INSET + MathUtil.random(0, level.viewHeight - Layout.TOP_INSET - Layout.BOTTOM_INSET);
			spawnEffect(10, minions[i].posX, minions[i].posY);
			((GameSprite) minions[i]).shown = true;
			minions[i].active = true;
			minions[i].solid = false;
			minions[i].type = Minion.TYPE_SUMMONED;
			minions[i].setState(12);
			minions[i].setAnimation(0, true);
			minions[i].setHostile(false);
			minions[i].attackPower = getAttack();
			minions[i].rank = rank;
			break;
		}
	}

	@Override
	public int getDamage(int target) {
		return attackPower;
	}

	@Override
	public void init() {
		setState(36);
		invulnerableTicks = 0;
		timer = 10;
		if (GameState.progress > 1 && GameState.stageId == 276 || GameState.progress > 2 && GameState.stageId == 278
				|| GameState.progress > 3 && GameState.stageId == 280 || GameState.progress > 4 && GameState.stageId == 282
				|| GameState.progress > 5 && GameState.stageId == 283 || GameState.progress > 6 && GameState.stageId == 286
				|| GameState.progress > 7 && GameState.stageId == 288) {
			active = active;
			super.shown = false;
			GameState.flags[49] = 1;
		} else if (GameState.flags[49] == 1) {
			active = active;
			super.shown = false;
		} else {
			drops = new DropItem[10];
			recoverState = 11;
			zOrder = 10;
			rank = GameState.stageId / 2;
			attackPower = stats[0];
			// stats[1] * 120 is the total HP, split into full bars plus a partial bar; the partial
			// bar then starts full at HP_PER_BAR.
			hp = stats[1] * 120;
			hpBars = hp / PlayerData.HP_PER_BAR - 1;
			if (hpBars < 0) {
				hpBars = 0;
			}
			hpMax = hp = PlayerData.HP_PER_BAR;
			cycleIndex = 0;
			// Each kind allocates only the projectile and minion arrays its update routine uses;
			// the others stay null, so the helpers that index them must only run for matching
			// kinds.
			if (type == KIND_SWORD) {
				spikes = new Projectile[8];
				waves = new Projectile[6];
			} else if (type == KIND_ROCK) {
				minions = new Minion[4];
				attackThreshold = stats[2];
				summonThreshold = stats[3];
			} else if (type == KIND_CHARGE) {
				spikes = new Projectile[8];
				minions = new Minion[4];
				attackThreshold = stats[2];
				summonThreshold = stats[3];
				shockThreshold = stats[4];
				flyThreshold = 0;
				comboThreshold = 0;
				gravity = 10;
			} else if (type == KIND_SPIKE) {
				attackThreshold = stats[2];
				comboThreshold = stats[3];
				shockThreshold = stats[4];
				flyThreshold = stats[5];
				gravity = 10;
			} else if (type == KIND_WIND) {
				orbs = new Projectile[4];
				attackThreshold = stats[2];
				comboThreshold = stats[3];
				shockThreshold = stats[4];
				flyThreshold = stats[5];
				rockThreshold = stats[6];
				gravity = 10;
			} else if (type == KIND_BOW) {
				blades = new Projectile[4];
				minions = new Minion[6];
				attackThreshold = stats[2];
				comboThreshold = stats[3];
				shockThreshold = stats[4];
				waveThreshold = stats[5];
				spinThreshold = stats[6];
			} else if (type == KIND_FLAME && this == level.boss) {
				spikes = new Projectile[8];
				waves = new Projectile[4];
				minions = new Minion[6];
				summonThreshold = stats[2];
				guardThreshold = stats[3];
				fireThreshold = stats[4];
				thunderThreshold = stats[5];
				cycleIndex = 1;
			} else if (type == KIND_MAGE || type == KIND_GUARD) {
				spikes = new Projectile[8];
				waves = new Projectile[4];
				minions = new Minion[6];
				attackThreshold = stats[2];
				summonThreshold = stats[3];
				guardThreshold = stats[4];
				fireThreshold = stats[5];
				thunderThreshold = stats[6];
				slashThreshold = stats[7];
				dodgeThreshold = stats[8];
				sweepThreshold = stats[9];
				stabThreshold = stats[10];
				dashThreshold = stats[11];
				leapThreshold = stats[12];
			}
		}
	}

	public void spawnGroundStrike(int anim, int x) {
		GameSprite strike = (Projectile) level.spawn(52, anim, x, 259);
		strike.zOrder = 15;
		strike.type = Projectile.TYPE_STRIKE;
		strike.setState(30);
		strike.gravity = 0;
		strike.speedX = 0;
		strike.speedY = 0;
		strike.attackPower = attackPower;
		strike.rank = rank;
	}

	@Override
	public boolean isHittable() {
		return true;
	}

	@Override
	public boolean onCollide(GameSprite other) {
		hitByPlayer = true;
		return true;
	}

	/**
	 * invulnerableTicks bottoms out at -1 so the decrement cannot run away.
	 */
	@Override
	public void update() {
		if (--invulnerableTicks < 0) {
			invulnerableTicks = -1;
		}
		// Kinds SWORD, SPIKE and WIND lazily spawn one aura child on their first update.
		if (type == KIND_SWORD) {
			if (orbChild == null) {
				orbChild = (Projectile) level.spawn(2, 9, posX, posY);
				orbChild.type = Projectile.TYPE_AURA;
				orbChild.zOrder = 20;
			}
			updateFloatingBoss();
		} else if (type == KIND_ROCK) {
			updateMeteorBoss();
		} else if (type == KIND_CHARGE) {
			updateSummonerBoss();
		} else if (type == KIND_SPIKE) {
			if (orbChild == null) {
				orbChild = (Projectile) level.spawn(2, 8, posX, posY);
				orbChild.type = Projectile.TYPE_AURA;
				orbChild.zOrder = 20;
			}
			updateQuakeBoss();
		} else if (type == KIND_BOW) {
			updateBladeBoss();
		} else if (type == KIND_FLAME) {
			updateTeleportBoss();
		} else if (type == KIND_WIND) {
			if (orbChild == null) {
				orbChild = (Projectile) level.spawn(2, 8, posX, posY);
				orbChild.type = Projectile.TYPE_AURA;
				orbChild.zOrder = 20;
			}
			updateAxeBoss();
		} else if (type == KIND_MAGE) {
			updateBeamBoss();
		} else if (type == KIND_GUARD) {
			updateBeamBoss();
		}
	}

	@Override
	public void showDamageNumber(int damage) {
		// Shows at most the last four digits of the magnitude and centres by digit count: 3 digits
		// shift by 1.5 digit widths, 2 by 1, 1 by 0.5. Both branches are identical.
		int shown = (damage < 0 ? -damage : damage) % 10000;
		int thousands = shown / 1000;
		int hundreds = (shown - thousands * 1000) / 100;
		int tens = (shown - thousands * 1000 - hundreds * 100) / 10;
		if (thousands == 0 && (hundreds != 0 || hundreds == 0 && tens != 0)) {
			level.showDamage(posX - (hundreds == 0 ? tens == 0 ? 1 : 2 : 3) * Level.DIGIT_WIDTH / 2, posY - Level.DAMAGE_OFFSET_Y, shown, 0, faceLeft);
		} else {
			level.showDamage(posX - (hundreds == 0 ? tens == 0 ? 1 : 2 : 3) * Level.DIGIT_WIDTH / 2, posY - Level.DAMAGE_OFFSET_Y, shown, 0, faceLeft);
		}
	}

	public void spawnSkyStrike(int anim, int x) {
		Projectile strike = (Projectile) level.spawn(52, anim, x, level.viewY + Layout.TOP_INSET);
		strike.zOrder = 15;
		strike.type = Projectile.TYPE_STRIKE;
		strike.setState(0);
		strike.gravity = 0;
		strike.speedX = 0;
		strike.speedY = 0;
		strike.attackPower = attackPower;
		strike.rank = rank;
		strike.activate();
	}

	/**
	 * Returns false when the hit is ignored and true when damage was applied (possibly 0). States
	 * 10 and 11 (dying) never take damage.
	 */
	@Override
	public boolean hurtBy(GameSprite attacker) {
		// after a hit only some kinds of attacks get through for a few ticks
		if (invulnerableTicks > 0) {
			if (attacker.kind != 44 && attacker.kind != 47 && attacker.kind != 48 && attacker.kind != 45 && attacker.kind != 44) {
				return false;
			}
			if (attacker.kind == 44 && attacker.attackLevel == 1) {
				return false;
			}
			if (attacker.kind == 44 && attacker.attackLevel != 3 && attacker.attackLevel != 6) {
				return false;
			}
			if (attacker.kind == 47) {
				return false;
			}
			if (attacker.kind == 45) {
				return false;
			}
			if (attacker.kind == 48) {
				return false;
			}
			if (attacker.kind == 44) {
				return false;
			}
		}
		// Damage is chosen per attacker kind; states 10 and 11 fall through to 0 damage in most
		// branches.
		int damage;
		switch (attacker.kind) {
			case 1:
				if (state != 2 && state != 10 && state != 11) {
					if (GameState.difficulty == 0) {
						if (PlayerData.equipment[0].getType() == 6) {
							damage = attacker.getAttack() * 85 / 100;
							break;
						}
					}
					damage = attacker.getAttack();
					break;
				}
				if (state == 2) {
					if (GameState.difficulty == 0) {
						if (PlayerData.equipment[0].getType() == 6) {
							damage = attacker.getAttack() * 85 / 100;
							break;
						}
					}
					damage = attacker.getAttack();
					break;
				}
				damage = 0;
				break;
			case 44:
				if (state != 2 && state != 10 && state != 11) {
					if (attacker.type == Projectile.TYPE_FIXED_DAMAGE) {
						damage = stats[1] * 100 * 6 / 100;
						break;
					}
					if (attacker.type == Projectile.TYPE_HERO_SLASH) {
						if (attacker.attackLevel == 1) {
							damage = attacker.getAttack() * 70 / 100;
							break;
						}
						damage = attacker.getAttack() + GameState.skills.bonusFor(PlayerData.equipment[0].getType()) * (PlayerData.equipment[0].getGrade() + 2);
						if (PlayerData.equipment[0].getTier() != Tier.NORMAL) {
							if (PlayerData.equipment[0].getTier() == Tier.REDUCED) {
								damage = damage * 85 / 100;
							} else if (PlayerData.equipment[0].getTier() == Tier.WEAK) {
								damage = damage * 70 / 100;
							}
						}
						break;
					}
					if (attacker.type == Projectile.TYPE_HERO_SHOT) {
						damage = attacker.getAttack() + GameState.skills.bonusFor(PlayerData.equipment[0].getType()) * (PlayerData.equipment[0].getGrade() + 2);
						if (PlayerData.equipment[0].getTier() != Tier.NORMAL) {
							if (PlayerData.equipment[0].getTier() == Tier.REDUCED) {
								damage = damage * 85 / 100;
							} else if (PlayerData.equipment[0].getTier() == Tier.WEAK) {
								damage = damage * 70 / 100;
							}
						}
						break;
					}
					damage = 0;
					break;
				}
				if (state == 2) {
					if (attacker.type == Projectile.TYPE_FIXED_DAMAGE) {
						damage = stats[1] * 100 * 6 / 100;
						break;
					}
					if (attacker.type == Projectile.TYPE_HERO_SLASH) {
						if (attacker.attackLevel == 1) {
							damage = attacker.getAttack() * 70 / 100;
							break;
						}
						damage = attacker.getAttack() + GameState.skills.bonusFor(PlayerData.equipment[0].getType()) * (PlayerData.equipment[0].getGrade() + 2);
						if (PlayerData.equipment[0].getTier() != Tier.NORMAL) {
							if (PlayerData.equipment[0].getTier() == Tier.REDUCED) {
								damage = damage * 85 / 100;
							} else if (PlayerData.equipment[0].getTier() == Tier.WEAK) {
								damage = damage * 70 / 100;
							}
						}
						break;
					}
					if (attacker.type == Projectile.TYPE_HERO_SHOT) {
						damage = attacker.getAttack() + GameState.skills.bonusFor(PlayerData.equipment[0].getType()) * (PlayerData.equipment[0].getGrade() + 2);
						if (PlayerData.equipment[0].getTier() != Tier.NORMAL) {
							if (PlayerData.equipment[0].getTier() == Tier.REDUCED) {
								damage = damage * 85 / 100;
							} else if (PlayerData.equipment[0].getTier() == Tier.WEAK) {
								damage = damage * 70 / 100;
							}
						}
						break;
					}
				}
				damage = 0;
				break;
			case 45:
				if (state != 2 && state != 10 && state != 11) {
					damage = attacker.getAttack() + GameState.skills.bonusFor(PlayerData.equipment[0].getType()) * (PlayerData.equipment[0].getGrade() + 2);
					if (PlayerData.equipment[0].getTier() != Tier.NORMAL) {
						if (PlayerData.equipment[0].getTier() == Tier.REDUCED) {
							damage = damage * 85 / 100;
						} else if (PlayerData.equipment[0].getTier() == Tier.WEAK) {
							damage = damage * 70 / 100;
						}
					}
					break;
				}
				if (state == 2) {
					damage = attacker.getAttack() + GameState.skills.bonusFor(PlayerData.equipment[0].getType()) * (PlayerData.equipment[0].getGrade() + 2);
					if (PlayerData.equipment[0].getTier() != Tier.NORMAL) {
						if (PlayerData.equipment[0].getTier() == Tier.REDUCED) {
							damage = damage * 85 / 100;
						} else if (PlayerData.equipment[0].getTier() == Tier.WEAK) {
							damage = damage * 70 / 100;
						}
					}
					break;
				}
				damage = 0;
				break;
			case 47:
			case 48:
				if (state != 2 && state != 10 && state != 11) {
					damage = attacker.getAttack() + GameState.skills.bonusFor(PlayerData.equipment[0].getType()) * (PlayerData.equipment[0].getGrade() + 2);
					if (PlayerData.equipment[0].getTier() != Tier.NORMAL) {
						if (PlayerData.equipment[0].getTier() == Tier.REDUCED) {
							damage = damage * 85 / 100;
						} else if (PlayerData.equipment[0].getTier() == Tier.WEAK) {
							damage = damage * 70 / 100;
						}
					}
					break;
				}
				if (state == 2) {
					damage = attacker.getAttack() + GameState.skills.bonusFor(PlayerData.equipment[0].getType()) * (PlayerData.equipment[0].getGrade() + 2);
					if (PlayerData.equipment[0].getTier() != Tier.NORMAL) {
						if (PlayerData.equipment[0].getTier() == Tier.REDUCED) {
							damage = damage * 85 / 100;
						} else if (PlayerData.equipment[0].getTier() == Tier.WEAK) {
							damage = damage * 70 / 100;
						}
					}
					break;
				}
				damage = 0;
				break;
			case 49:
				if (state != 10 && state != 2) {
					if (GameState.difficulty == 0) {
						damage = attacker.getAttack();
						break;
					}
					if (GameState.difficulty == 6) {
						damage = attacker.getAttack() * 85 / 100;
						break;
					}
					if (GameState.difficulty == 12) {
						damage = attacker.getAttack() * 70 / 100;
						break;
					}
					damage = attacker.getAttack();
					break;
				}
				return false;
			default:
				if (type == KIND_BOW && state == 24) {
					level.hero.hurtBy(level.hero);
					damage = 0;
					break;
				}
				if (state != 2 && state != 10 && state != 11) {
					damage = attacker.getAttack();
					break;
				}
				if (state == 10 && state == 2 && state != 11) {
					return false;
				}
				damage = 0;
				break;
		}
		boolean hit;
		// Crit doubles damage; a total chance of 100 or more always crits, and TYPE_FIXED_DAMAGE
		// never crits.
		if (state != 10 && state != 11) {
			int critChance = critRate + (PlayerData.equipment[0] != null ? PlayerData.equipment[0].getCritRate() : 0);
			int totalCritChance = critChance + PlayerData.buffs.getCritBonus();
			if (attacker.type != Projectile.TYPE_FIXED_DAMAGE) {
				if (totalCritChance >= 100) {
					damage *= 2;
				} else if (MathUtil.random(0, 100) < totalCritChance) {
					damage *= 2;
				}
			}
			// HP is stored as a partial bar plus hpBars full bars of PlayerData.HP_PER_BAR; this
			// borrows whole bars while the current one is empty. E.g. hp 30, hpBars 2, damage 50
			// gives hp -20, then 80 with one bar if HP_PER_BAR is 100.
			prevHp = hp;
			hp -= damage;
			while (hpBars > 0 && hp <= 0) {
				hpBars--;
				hp += PlayerData.HP_PER_BAR;
				prevHp = PlayerData.HP_PER_BAR;
			}
			// Only a negative remainder kills; hp exactly 0 with no bars left counts as a hit the
			// boss survives.
			if (hp < 0) {
				showDamageNumber(damage);
				onHit();
				timer = 1;
				if (state != 11) {
					setAnimation(6, false);
					setState(10);
				}
			} else {
				// Sets the window that blocks further hits; kinds 44, 45, 47 and 48 get 6 ticks,
				// everything else 3.
				if (attacker.kind == 44 && attacker.type == Projectile.TYPE_FIXED_DAMAGE) {
					invulnerableTicks = 6;
				} else if (attacker.kind != 48 && attacker.kind != 47) {
					if (attacker.kind == 44) {
						invulnerableTicks = 6;
					} else if (attacker.kind == 45) {
						invulnerableTicks = 6;
					} else {
						invulnerableTicks = 3;
					}
				} else {
					invulnerableTicks = 6;
				}
				showDamageNumber(damage);
				onHit();
			}
			hit = true;
		} else {
			hit = false;
		}
		return hit;
	}

	@Override
	public void release() {
		if (guardB != null) {
			guardB.active = active;
			((GameSprite) guardB).shown = false;
			guardB = null;
		}
		if (guardA != null) {
			guardA.active = active;
			((GameSprite) guardA).shown = false;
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
					((GameSprite) spikes[i]).shown = false;
					spikes[i] = null;
				}
			}
			spikes = null;
		}
		if (waves != null) {
			for (int i = 0; i < waves.length; i++) {
				if (waves[i] != null) {
					waves[i].active = active;
					((GameSprite) waves[i]).shown = false;
					waves[i] = null;
				}
			}
			waves = null;
		}
		if (blades != null) {
			for (int i = 0; i < blades.length; i++) {
				if (blades[i] != null) {
					blades[i].active = active;
					((GameSprite) blades[i]).shown = false;
					blades[i] = null;
				}
			}
			blades = null;
		}
		if (minions != null) {
			for (int i = 0; i < minions.length; i++) {
				if (minions[i] != null) {
					minions[i].active = active;
					((GameSprite) minions[i]).shown = false;
					minions[i] = null;
				}
			}
			minions = null;
		}
		if (guardD != null) {
			guardD.active = active;
			((GameSprite) guardD).shown = false;
			guardD = null;
		}
		if (guardC != null) {
			guardC.active = active;
			((GameSprite) guardC).shown = false;
			guardC = null;
		}
		if (orbs != null) {
			for (int i = 0; i < orbs.length; i++) {
				if (orbs[i] != null) {
					orbs[i].active = active;
					((GameSprite) orbs[i]).shown = false;
					orbs[i] = null;
				}
			}
			orbs = null;
		}
		if (orbChild != null) {
			orbChild.active = active;
			((GameSprite) orbChild).shown = false;
			orbChild = null;
		}
	}

	/**
	 * The first call spawns every slot; later calls reposition and revive the same minions, so
	 * slot 0 being null marks the first use.
	 */
	public void summonMinions(int minionType) {
		if (minions[0] == null) {
			for (int i = 0; i < minions.length; i++) {
				minions[i] = (Minion) level.spawn(minionType, 0, level.viewX + MathUtil.random(0, level.viewWidth),
						level.viewY + Layout.SPAWN_TOP_INSET + MathUtil.random(0, level.viewHeight - Layout.SPAWN_TOP_INSET - Layout.BOTTOM_INSET));
				spawnEffect(10, minions[i].posX, minions[i].posY);
				minions[i].timer = minionCooldown;
				minions[i].setHostile(false);
				minions[i].solid = false;
				minions[i].type = Minion.TYPE_SUMMONED;
				minions[i].setState(12);
				minions[i].zOrder = 20;
				minions[i].attackPower = attackPower;
				minions[i].rank = rank;
			}
		} else {
			for (int i = 0; i < minions.length; i++) {
				minions[i].timer = minionCooldown;
				minions[i].posX = level.viewX + MathUtil.random(0, level.viewWidth);
				minions[i].posY = level.viewY + Layout.SPAWN_TOP_INSET + MathUtil.random(0, level.viewHeight - Layout.SPAWN_TOP_INSET - Layout.BOTTOM_INSET);
				spawnEffect(10, minions[i].posX, minions[i].posY);
				((GameSprite) minions[i]).shown = true;
				minions[i].active = true;
				minions[i].solid = false;
				minions[i].setState(12);
				minions[i].setAnimation(0, true);
				minions[i].setHostile(false);
				minions[i].attackPower = attackPower;
				minions[i].rank = rank;
			}
		}
	}

	/**
	 * Five sky strikes around the hero at offsets -60, -30, 0, 30, 60, with delays staggered
	 * outward by waveGap plus or minus 5.
	 */
	public void spawnStrikeVolley(int anim, int unused) {
		Projectile center = (Projectile) level.spawn(52, anim, level.hero.posX, level.viewY + Layout.TOP_INSET);
		center.timer = waveGap - 5;
		center.type = Projectile.TYPE_STRIKE;
		center.zOrder = 15;
		center.activate();
		center.setState(0);
		center.gravity = 0;
		center.speedX = 0;
		center.speedY = 0;
		center.attackPower = attackPower;
		center.rank = rank;
		Projectile nearLeft = (Projectile) level.spawn(52, anim, level.hero.posX - 30, level.viewY + Layout.TOP_INSET);
		nearLeft.timer = waveGap;
		nearLeft.type = Projectile.TYPE_STRIKE;
		nearLeft.zOrder = 15;
		nearLeft.activate();
		nearLeft.setState(0);
		nearLeft.gravity = 0;
		nearLeft.speedX = 0;
		nearLeft.speedY = 0;
		nearLeft.attackPower = attackPower;
		nearLeft.rank = rank;
		Projectile nearRight = (Projectile) level.spawn(52, anim, level.hero.posX + 30, level.viewY + Layout.TOP_INSET);
		nearRight.timer = waveGap;
		nearRight.type = Projectile.TYPE_STRIKE;
		nearRight.zOrder = 15;
		nearRight.activate();
		nearRight.setState(0);
		nearRight.gravity = 0;
		nearRight.speedX = 0;
		nearRight.speedY = 0;
		nearRight.attackPower = attackPower;
		nearRight.rank = rank;
		Projectile farRight = (Projectile) level.spawn(52, anim, level.hero.posX + 60, level.viewY + Layout.TOP_INSET);
		farRight.timer = waveGap + 5;
		farRight.type = Projectile.TYPE_STRIKE;
		farRight.zOrder = 15;
		farRight.activate();
		farRight.setState(0);
		farRight.gravity = 0;
		farRight.speedX = 0;
		farRight.speedY = 0;
		farRight.attackPower = attackPower;
		farRight.rank = rank;
		Projectile farLeft = (Projectile) level.spawn(52, anim, level.hero.posX - 60, level.viewY + Layout.TOP_INSET);
		farLeft.timer = waveGap + 5;
		farLeft.type = Projectile.TYPE_STRIKE;
		farLeft.zOrder = 15;
		farLeft.activate();
		farLeft.setState(0);
		farLeft.gravity = 0;
		farLeft.speedX = 0;
		farLeft.speedY = 0;
		farLeft.attackPower = attackPower;
		farLeft.rank = rank;
	}

	@Override
	public boolean shouldIgnore(GameSprite other) {
		// Skips the hero, itself, hidden or inactive sprites, kinds 7 to 12 and sprites in state
		// 2.
		return other == null || !other.active || !other.shown || other == this || other == level.hero || other.kind == 7 || other.kind == 8
				|| other.kind == 9 || other.kind == 10 || other.kind == 11 || other.kind == 12 || other.state == 2;
	}

	@Override
	public void checkRightWall() {
		// Sweeps the tiles between the current and next right edge; a 0 cell is a wall and clamps
		// the move to stop one pixel short.
		if (speedX >= 0) {
			int left = posX + hitBox[2];
			int right = posX + moveX + hitBox[2];
			int top = posY + hitBox[1] - 1;
			int bottom = posY + hitBox[3] - 1;
			int startCol = left / level.tileMap.tileWidth;
			int startRow = top / level.tileMap.tileHeight;
			int endCol = right / level.tileMap.tileWidth;
			int endRow = bottom / level.tileMap.tileHeight;
			int col = MathUtil.clamp(startCol, 0, level.tileMap.columns - 1);
			int lastCol = MathUtil.clamp(endCol, 0, level.tileMap.columns - 1);
			int firstRow = MathUtil.clamp(startRow, 0, level.tileMap.rows - 1);
			int lastRow = MathUtil.clamp(endRow, 0, level.tileMap.rows - 1);
			for (; col <= lastCol; col++) {
				for (int row = firstRow; row <= lastRow; row++) {
					byte cell = level.tileMap.layer.cells[level.tileMap.columns * row + col];
					if (cell == 0) {
						speedX = 0;
						moveX = col * level.tileMap.tileWidth - (posX + hitBox[2]) - 1;
						onBlockedRight();
						return;
					}
				}
			}
		}
	}

	public void finishAnimation() {
		if (animDone) {
			setAnimation(idleAnim, false);
			setState(recoverState);
			timer = 0;
		}
	}

	public void spawnDeathEffect() {
		GameSprite effect = (Projectile) level.spawn(2, 20, posX, posY);
		effect.shown = true;
		effect.zOrder = 15;
		effect.type = Projectile.TYPE_EFFECT;
	}

	/**
	 * Mirror of the right check: it stops at the first column right of the blocking cell, plus one
	 * pixel.
	 */
	@Override
	public void checkLeftWall() {
		if (speedX <= 0) {
			int left = posX + moveX + hitBox[0];
			int right = posX + hitBox[0];
			int top = posY + hitBox[1] - 1;
			int bottom = posY + hitBox[3] - 1;
			int startCol = left / level.tileMap.tileWidth;
			int startRow = top / level.tileMap.tileHeight;
			int endCol = right / level.tileMap.tileWidth;
			int endRow = bottom / level.tileMap.tileHeight;
			int col = MathUtil.clamp(startCol, 0, level.tileMap.columns - 1);
			int lastCol = MathUtil.clamp(endCol, 0, level.tileMap.columns - 1);
			int firstRow = MathUtil.clamp(startRow, 0, level.tileMap.rows - 1);
			int lastRow = MathUtil.clamp(endRow, 0, level.tileMap.rows - 1);
			for (; col <= lastCol; col++) {
				for (int row = firstRow; row <= lastRow; row++) {
					byte cell = level.tileMap.layer.cells[level.tileMap.columns * row + col];
					if (cell == 0) {
						speedX = 0;
						col++;
						moveX = col * level.tileMap.tileWidth - (posX + hitBox[0]) + 1;
						onBlockedLeft();
						return;
					}
				}
			}
		}
	}

	@Override
	public void move() {
		prevX = posX;
		prevY = posY;
		moveX = speedX;
		moveY = speedY;
		beginMove();
		// flying bosses ignore the tile map
		if (type != GameSprite.STYLE_STILL && type != KIND_BOW && type != KIND_MAGE && type != KIND_GUARD && type != KIND_FLAME) {
			checkTop();
			checkLeftWall();
			checkRightWall();
			checkBounds();
			checkFloor();
		}
		applyExtraMotion();
		endMove();
		posX += moveX;
		posY += moveY;
	}

	@Override
	public void applyExtraMotion() {}

	@Override
	public void onLand() {
		if (type == KIND_CHARGE) {
			if (state == 4) {}
		} else if ((type == KIND_SPIKE || type == KIND_WIND) && state == 1 && fallDistance != 0) {
			speedY = 0;
			speedX = 0;
			timer = 5;
			setAnimation(10, true);
			setState(15);
		}
	}

	/**
	 * Scans from the hitbox top to the projected bottom; the first 0 cell snaps the boss onto that
	 * row and lands it. Moving upward clears onGround.
	 */
	@Override
	public void checkFloor() {
		if (moveY >= 0) {
			int left = posX + hitBox[0];
			int right = posX + hitBox[2];
			int top = posY + hitBox[1];
			int bottom = posY + moveY + hitBox[3];
			int startCol = left / level.tileMap.tileWidth;
			int startRow = top / level.tileMap.tileHeight;
			int endCol = right / level.tileMap.tileWidth;
			int endRow = bottom / level.tileMap.tileHeight;
			int col = MathUtil.clamp(startCol, 0, level.tileMap.columns - 1);
			int lastCol = MathUtil.clamp(endCol, 0, level.tileMap.columns - 1);
			int firstRow = MathUtil.clamp(startRow, 0, level.tileMap.rows - 1);
			int lastRow = MathUtil.clamp(endRow, 0, level.tileMap.rows - 1);
			for (; col <= lastCol; col++) {
				for (int row = firstRow; row <= lastRow; row++) {
					byte cell = level.tileMap.layer.cells[level.tileMap.columns * row + col];
					if (cell == 0) {
						speedY = 0;
						moveY = level.tileMap.tileHeight * row - (posY + hitBox[3]);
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
	 * Eight spikes in a 3x3 ring around the boss, without the centre, each flying outward. Each
	 * slot is nulled after setup, so every call takes the spawn branch.
	 */
	public void fireSpikes() {
		if (spikes[0] == null) {
			for (int i = 0; i < spikes.length; i++) {
				if (i == 0) {
					spikes[i] = (Projectile) level.spawn(7, 0, posX - spikeOffsetX, posY - spikeOffsetY);
					spikes[i].velX = -spikeDx;
					spikes[i].velY = -spikeDy;
				} else if (i == 1) {
					spikes[i] = (Projectile) level.spawn(7, 0, posX - spikeOffsetX + (i - 0) * spikeSpacing, posY - spikeOffsetY);
					spikes[i].velY = -spikeDy;
				} else if (i == 2) {
					spikes[i] = (Projectile) level.spawn(7, 0, posX - spikeOffsetX + (i - 0) * spikeSpacing, posY - spikeOffsetY);
					spikes[i].velX = spikeDx;
					spikes[i].velY = -spikeDy;
				} else if (i == 3) {
					spikes[i] = (Projectile) level.spawn(7, 0, posX - spikeOffsetX + (i - 3) * spikeSpacing, posY);
					spikes[i].velX = -spikeDx;
				} else if (i == 4) {
					spikes[i] = (Projectile) level.spawn(7, 0, posX - spikeOffsetX + (i - 2) * spikeSpacing, posY);
					spikes[i].velX = spikeDx;
				} else if (i == 5) {
					spikes[i] = (Projectile) level.spawn(7, 0, posX - spikeOffsetX + (i - 5) * spikeSpacing, posY + spikeOffsetY);
					spikes[i].velX = -spikeDx;
					spikes[i].velY = spikeDy;
				} else if (i == 6) {
					spikes[i] = (Projectile) level.spawn(7, 0, posX - spikeOffsetX + (i - 5) * spikeSpacing, posY + spikeOffsetY);
					spikes[i].velY = spikeDy;
				} else if (i == 7) {
					spikes[i] = (Projectile) level.spawn(7, 0, posX - spikeOffsetX + (i - 5) * spikeSpacing, posY + spikeOffsetY);
					spikes[i].velX = spikeDx;
					spikes[i].velY = spikeDy;
				}
				spikes[i].timer = spikeLife;
				spikes[i].type = Projectile.TYPE_SPIKE;
				spikes[i].zOrder = 30;
				spikes[i].setState(0);
				spikes[i].attackPower = attackPower;
				spikes[i].rank = rank;
				spikes[i] = null;
			}
		} else {
			for (int i = 0; i < spikes.length; i++) {
				((GameSprite) spikes[i]).shown = true;
				spikes[i].timer = spikeLife;
				GameSprite spike = spikes[i];
				spikes[i].speedY = 0;
				spike.speedX = 0;
				((GameSprite) spikes[i]).hasHit = false;
				if (i == 0) {
					spikes[i].posX = posX - spikeOffsetX;
					spikes[i].posY = posY - spikeOffsetY;
					spikes[i].velX = -spikeDx;
					spikes[i].velY = -spikeDy;
				} else if (i == 1) {
					spikes[i].posX = posX - spikeOffsetX + (i - 0) * spikeSpacing;
					spikes[i].posY = posY - spikeOffsetY;
					spikes[i].velY = -spikeDy;
				} else if (i == 2) {
					spikes[i].posX = posX - spikeOffsetX + (i - 0) * spikeSpacing;
					spikes[i].posY = posY - spikeOffsetY;
					spikes[i].velX = spikeDx;
					spikes[i].velY = -spikeDy;
				} else if (i == 3) {
					spikes[i].posX = posX - spikeOffsetX + (i - 3) * spikeSpacing;
					spikes[i].posY = posY;
					spikes[i].velX = -spikeDx;
				} else if (i == 4) {
					spikes[i].posX = posX - spikeOffsetX + (i - 2) * spikeSpacing;
					spikes[i].posY = posY;
					spikes[i].velX = spikeDx;
				} else if (i == 5) {
					spikes[i].posX = posX - spikeOffsetX + (i - 5) * spikeSpacing;
					spikes[i].posY = posY + spikeOffsetY;
					spikes[i].velX = -spikeDx;
					spikes[i].velY = spikeDy;
				} else if (i == 6) {
					spikes[i].posX = posX - spikeOffsetX + (i - 5) * spikeSpacing;
					spikes[i].posY = posY + spikeOffsetY;
					spikes[i].velY = spikeDy;
				} else if (i == 7) {
					spikes[i].posX = posX - spikeOffsetX + (i - 5) * spikeSpacing;
					spikes[i].posY = posY + spikeOffsetY;
					spikes[i].velX = spikeDx;
					spikes[i].velY = spikeDy;
				}
				spikes[i].attackPower = attackPower;
				spikes[i].rank = rank;
				spikes[i] = null;
			}
		}
	}

	/**
	 * Half of the waves go right of the boss and half left, spaced waveSpacing apart, each delayed
	 * waveGap longer. Slots are nulled after setup, so the reuse branch is never reached.
	 */
	public void sendWaves() {
		if (waves[0] == null) {
			for (int i = 0; i < waves.length; i++) {
				if (i < waves.length / 2) {
					waves[i] = (Projectile) level.spawn(8, 0, posX + waveSpacing * i, posY);
					waves[i].timer = waveGap + waveGap * i;
				} else {
					waves[i] = (Projectile) level.spawn(8, 0, posX - waveSpacing * (i - waves.length / 2), posY);
					waves[i].timer = waveGap + (i - waves.length / 2) * waveGap;
				}
				waves[i].type = Projectile.TYPE_WAVE;
				waves[i].setAnimation(0, true);
				waves[i].setState(0);
				waves[i].attackPower = attackPower;
				waves[i].rank = rank;
				waves[i] = null;
			}
		} else {
			for (int i = 0; i < waves.length; i++) {
				if (i < waves.length / 2) {
					waves[i].posX = posX + waveSpacing * i;
					waves[i].timer = waveGap + waveGap * i;
				} else {
					waves[i].posX = posX - waveSpacing * (i - waves.length / 2);
					waves[i].timer = waveGap + (i - waves.length / 2) * waveGap;
				}
				waves[i].type = Projectile.TYPE_WAVE;
				waves[i].posY = level.hero.posY;
				((GameSprite) waves[i]).shown = true;
				waves[i].timer = waveGap;
				((GameSprite) waves[i]).hasHit = false;
				waves[i].setAnimation(0, true);
				waves[i].setState(0);
				waves[i].attackPower = attackPower;
				waves[i].rank = rank;
				waves[i] = null;
			}
		}
	}

	public void castBeam() {
		GameSprite beam = (Projectile) level.spawn(53, 2, posX, posY);
		beam.faceLeft = faceLeft;
		beam.timer = 0;
		beam.type = Projectile.TYPE_BEAM;
		beam.setState(0);
	}

	public void shootFireball() {
		GameSprite fireball = (Projectile) level.spawn(53, 5, posX, posY);
		fireball.faceLeft = faceLeft;
		fireball.timer = 3;
		fireball.velX = faceLeft ? -8 : 8;
		fireball.type = Projectile.TYPE_FIREBALL;
		fireball.setState(0);
		fireball.rank = rank;
	}

	/**
	 * The capture effect starts on the hero and moves toward the boss at 1/chaseDivisor of the
	 * gap, with the same small-offset fallback as the patrol.
	 */
	public void castCapture() {
		GameSprite capture = (Projectile) level.spawn(53, 4, level.hero.posX, level.hero.posY);
		capture.faceLeft = faceLeft;
		capture.timer = 0;
		capture.type = Projectile.TYPE_CAPTURE;
		capture.dx = posX - level.hero.posX;
		capture.dy = posY - level.hero.posY;
		capture.faceLeft = capture.dx > 0;
		capture.speedX = capture.dx / chaseDivisor;
		capture.speedY = capture.dy / chaseDivisor;
		if (capture.speedX == 0 || capture.speedY == 0) {
			capture.speedX = capture.dx / (chaseDivisor / 2);
			capture.speedY = capture.dy / (chaseDivisor / 2);
		}
		capture.targetX = posX;
		capture.targetY = posY;
	}

	/**
	 * Waves line up on the hero's row, extending away from the boss on the hero's side, each
	 * delayed a further waveGap.
	 */
	public void sendTrackingWaves() {
		if (waves[0] == null) {
			for (int i = 0; i < waves.length; i++) {
				if (dx < 0) {
					waves[i] = (Projectile) level.spawn(8, 0, posX + waveSpacing * i, level.hero.posY);
				} else {
					waves[i] = (Projectile) level.spawn(8, 0, posX - waveSpacing * i, level.hero.posY);
				}
				waves[i].timer = waveGap + waveGap * i;
				waves[i].type = Projectile.TYPE_WAVE;
			}
		} else {
			for (int i = 0; i < waves.length; i++) {
				if (dx < 0) {
					waves[i].posX = posX + waveSpacing * i;
				} else {
					waves[i].posX = posX - waveSpacing * i;
				}
				waves[i].posY = level.hero.posY;
				((GameSprite) waves[i]).shown = true;
				waves[i].active = true;
				waves[i].timer = waveGap + waveGap * i;
				((GameSprite) waves[i]).hasHit = false;
				waves[i].setAnimation(0, true);
				waves[i].setState(0);
			}
		}
	}

	public void dropMeteor() {
		GameSprite meteor = (Projectile) level.spawn(9, 0, level.hero.posX, level.viewY + Layout.TOP_INSET * 2);
		meteor.timer = waveGap;
		meteor.type = Projectile.TYPE_METEOR;
		meteor.zOrder = 10;
		meteor.rank = rank;
		meteor.attackPower = attackPower;
		meteor.setState(0);
		meteor.setAnimation(0, true);
		meteor.gravity = 0;
		meteor.speedX = 0;
		meteor.speedY = 0;
	}

	/**
	 * Five meteors over the hero at offsets of 0, ±35 and ±70, delayed waveGap -5, 0 and +5 from
	 * the centre out.
	 */
	public void dropMeteorVolley() {
		GameSprite center = (Projectile) level.spawn(9, 0, level.hero.posX, level.viewY + Layout.TOP_INSET * 2);
		center.timer = waveGap - 5;
		center.type = Projectile.TYPE_METEOR;
		center.zOrder = 10;
		center.setState(0);
		center.setAnimation(0, true);
		center.gravity = 0;
		center.speedX = 0;
		center.speedY = 0;
		center.attackPower = attackPower;
		center.rank = rank;
		GameSprite nearLeft = (Projectile) level.spawn(9, 0, level.hero.posX - 35, level.viewY + Layout.TOP_INSET * 2);
		nearLeft.timer = waveGap;
		nearLeft.type = Projectile.TYPE_METEOR;
		nearLeft.zOrder = 10;
		nearLeft.setState(0);
		nearLeft.setAnimation(0, true);
		nearLeft.gravity = 0;
		nearLeft.speedX = 0;
		nearLeft.speedY = 0;
		nearLeft.attackPower = attackPower;
		nearLeft.rank = rank;
		GameSprite nearRight = (Projectile) level.spawn(9, 0, level.hero.posX + 35, level.viewY + Layout.TOP_INSET * 2);
		nearRight.timer = waveGap;
		nearRight.type = Projectile.TYPE_METEOR;
		nearRight.zOrder = 10;
		nearRight.setState(0);
		nearRight.setAnimation(0, true);
		nearRight.gravity = 0;
		nearRight.speedX = 0;
		nearRight.speedY = 0;
		nearRight.attackPower = attackPower;
		nearRight.rank = rank;
		GameSprite farLeft = (Projectile) level.spawn(9, 0, level.hero.posX - 70, level.viewY + Layout.TOP_INSET * 2);
		farLeft.timer = waveGap + 5;
		farLeft.type = Projectile.TYPE_METEOR;
		farLeft.zOrder = 10;
		farLeft.setState(0);
		farLeft.setAnimation(0, true);
		farLeft.gravity = 0;
		farLeft.speedX = 0;
		farLeft.speedY = 0;
		farLeft.attackPower = attackPower;
		farLeft.rank = rank;
		GameSprite farRight = (Projectile) level.spawn(9, 0, level.hero.posX + 70, level.viewY + Layout.TOP_INSET * 2);
		farRight.timer = waveGap + 5;
		farRight.type = Projectile.TYPE_METEOR;
		farRight.zOrder = 10;
		farRight.setState(0);
		farRight.setAnimation(0, true);
		farRight.gravity = 0;
		farRight.speedX = 0;
		farRight.speedY = 0;
		farRight.attackPower = attackPower;
		farRight.rank = rank;
	}

	/**
	 * Like summonMinions but with type 21 imps, spawned below TOP_INSET, and with speeds zeroed.
	 */
	public void summonImps() {
		if (minions[0] == null) {
			for (int i = 0; i < minions.length; i++) {
				minions[i] = (Minion) level.spawn(21, 0, level.viewX + MathUtil.random(0, level.viewWidth),
						level.viewY + Layout.TOP_INSET + MathUtil.random(0, level.viewHeight - Layout.TOP_INSET - Layout.BOTTOM_INSET));
				spawnEffect(10, minions[i].posX, minions[i].posY);
				minions[i].timer = minionCooldown;
				minions[i].setHostile(false);
				minions[i].solid = false;
				minions[i].setState(12);
				minions[i].zOrder = 20;
				GameSprite imp = minions[i];
				minions[i].speedY = 0;
				imp.speedX = 0;
				minions[i].attackPower = attackPower;
				minions[i].rank = rank;
			}
		} else {
			for (int i = 0; i < minions.length; i++) {
				minions[i].timer = minionCooldown;
				minions[i].posX = level.viewX + MathUtil.random(0, level.viewWidth);
				minions[i].posY = level.viewY + Layout.TOP_INSET + MathUtil.random(0, level.viewHeight - Layout.TOP_INSET - Layout.BOTTOM_INSET);
				spawnEffect(10, minions[i].posX, minions[i].posY);
				((GameSprite) minions[i]).shown = true;
				minions[i].active = true;
				minions[i].solid = false;
				minions[i].setState(12);
				minions[i].setAnimation(0, true);
				minions[i].setHostile(false);
				GameSprite imp = minions[i];
				minions[i].speedY = 0;
				imp.speedX = 0;
				minions[i].attackPower = attackPower;
				minions[i].rank = rank;
			}
		}
	}
}
