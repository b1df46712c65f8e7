import javax.microedition.lcdui.game.GameCanvas;

public final class GameScreen extends GameCanvas implements Runnable
{
	private int screenWidth;
	private int screenHeight;

	public byte gameState = 0;

	private int len;

	public int charXBorder1;

	private EntityList actorPool0;
	private EntityList actorPool2;
	private EntityList actorPool3;
	private EntityList actorPool4;
	private EntityList actorPool5;
	private EntityList actorPool6;
	private EntityList actorPool7;
	private EntityList actorPool8;
	private EntityList actorPool9;
	private EntityList actorPool10;
	private EntityList actorPool11;
	private EntityList actorPool12;
	private EntityList actorPool13;
	private EntityList actorPool14;
	private EntityList arrowSprite;

	private LaserShip player;

	private int enemyInterval = 1000;
	private long bossTimer2;
	private int bonusX;
	private int bonusY;

	private int bulletInterval = 10000;
	private long bulletTimer;
	private int effectDelay;
	private byte pendingEffect;
	private int bulletCount;
	private long sideEnemyTimer;
	private int charXBorder2;
	private long enemyTimer;
	private int bossTimer;
	private long lastBossTime;
	private int randomChance;

	private int currentLevel;
	private long explodeTimer;
	private short shotsFired;
	private short spawnCount;
	private short killTimer;
	private byte hitCount;
	private long hitTimer;
	private boolean beginLeveling;
	private int pauseCount = 2000;
	private long countdownTimer;
	private boolean levelPaused;
	private short changeTimer;
	private byte bulletIndex;
	public boolean levelComplete;

	private void updateEnvironment() {
		if (gameState != 3) {
			return;
		}

		long chatTime = this.len - bossTimer2;
		long gameTime = this.len - explodeTimer;

		if (beginLeveling) {
			if (pauseCount < this.len - countdownTimer) {
				beginLeveling = false;
				explodeTimer = this.len;
				bulletTimer = explodeTimer;
				sideEnemyTimer = explodeTimer;
				enemyTimer = explodeTimer;
				return;
			}

			if (!levelPaused) {
				switch (currentLevel) {
					case -8:
					case -6:
					case -4:
					case -2:
						setMessage( (byte) 15, "", "");
						levelPaused = true;
						break;
					case 1:
						setMessage( (byte) 17, "", "");
						levelPaused = true;
						break;
					case 2:
						setMessage( (byte) 18, "", "");
						levelPaused = true;
						break;
					case 3:
					case 13:
					case 23:
					case 33:
						setMessage( (byte) 20, "", "");

						changeTimer = bulletIndex = 0;
						levelPaused = true;
						break;
					case 5:
						setMessage( (byte) 19, "", "");
						levelPaused = true;
						break;
					case 6:
					case 16:
					case 26:
					case 36:
						setMessage( (byte) 16, "", "");
						levelPaused = true;
						break;
					case 10:
					case 20:
					case 30:
					case 40:
						setMessage( (byte) 21, "", "");
						levelPaused = true;
						break;
					case 11:
						Effect de2;

						de2 = borrowEffect(11);
						de2.setX(ArrayUtil.random(0,
												   this.screenWidth -
												   de2.getWidth()));
						de2.setY(0);
						levelPaused = true;
						break;
					case 15:
					case 35:
						setMessage( (byte) 22, "", "");
						levelPaused = true;
						break;
				}
			}

			return;
		}

		if (bulletInterval < this.len - bulletTimer) {
			bulletTimer = this.len;
			Effect effect = null;
			switch (currentLevel) {
				case 1:
				case 10:
				case 20:
				case 30:
				case 40:
					break;
				case 2:

					int random = ArrayUtil.random(1, 3);

					if (random == 1) {
						effect = borrowEffect(2);
					} else if (random == 2) {
						effect = borrowEffect(4);
					} else if (random == 3) {
						effect = borrowEffect(7);
					}
					break;
				case 6:
				case 16:
				case 26:
				case 36:
					int n = 80 + charXBorder1 * 5;
					if (n >= 100) {
						n = 99;
					}
					if (ArrayUtil.random(1, 100) < n) {
						effect = borrowEffect(8);
					} else {
						effect = borrowEffect(3);
					}
					break;

				default:
					int r;
					if (currentLevel < 10) {
						r = ArrayUtil.random(0, 4);
					} else if (currentLevel < 16) {
						r = ArrayUtil.random(0, 5);
					} else if (currentLevel < 20) {
						r = ArrayUtil.random(0, 6);
					} else if (currentLevel < 26) {
						r = ArrayUtil.random(0, 10);
					} else if (currentLevel < 30) {
						r = ArrayUtil.random(0, 11);
					} else if (currentLevel < 37) {
						r = ArrayUtil.random(0, 12);
					} else {
						r = ArrayUtil.random(0, 13);
					}

					if (r == 1) {
						effect = borrowEffect(2);
					} else if (r == 2 || r == 9) {
						effect = borrowEffect(4);
					} else if (r == 3 || r == 0) {
						effect = borrowEffect(7);
					} else if (r == 4) {
						effect = borrowEffect(8);
					} else if (r == 5 || r == 10) {
						effect = borrowEffect(5);
					} else if (r == 6) {
						effect = borrowEffect(9);
					} else if (r == 7) {
						effect = borrowEffect(1);
					} else if (r == 8) {
						effect = borrowEffect(3);
					} else if (r == 11 || r == 13) {
						effect = borrowEffect(6);
					} else if (r == 12) {
						effect = borrowEffect(11);
					}

					break;
			}

			if (effect != null) {
				effect.setX(ArrayUtil.random(0, this.screenWidth - effect.getWidth()));
				effect.setY(0);
			}
		}

		if (pendingEffect != 0 && effectDelay < gameTime) {
			Effect effect = borrowEffect(pendingEffect);
			effect.setX(ArrayUtil.random(0,
									   this.screenWidth -
									   effect.getWidth()));
			effect.setY(0);
			pendingEffect = 0;
		}

		if (bulletCount > 0 && bulletCount < this.len - sideEnemyTimer) {
			Actor actor;
			actor = borrowActor(2);
			actor.setX( -actor.width);
			actor.setY(ArrayUtil.random(15, 15 + actor.height * 2));
			actor.setMovement( (byte) 1);
			sideEnemyTimer = this.len;
		}

		if (charXBorder2 > 0 && charXBorder2 < this.len - enemyTimer) {
			Actor actor;
			actor = borrowActor(0);
			actor.setX(ArrayUtil.random(0, this.screenWidth - actor.getWidth()));
			actor.setY(0);
			actor.setMovement( (byte) 1);
			actor.setSpeed(0, ArrayUtil.random(70, 100));
			enemyTimer = this.len;
		}

		if (bossTimer > 0 && bossTimer < this.len - lastBossTime) {
			if (ArrayUtil.random(1, 100) < randomChance) {
				Actor actor2;
				actor2 = borrowActor(3);
				actor2.value = 6;
				actor2.setMovement( (byte) 3);

				int explGameSpeed;
				explGameSpeed = ArrayUtil.random(27, 47 + getProgress());
				if (ArrayUtil.random(1, 100) > 50) {
					explGameSpeed = -explGameSpeed;
				}

				switch (ArrayUtil.random(1, 3)) {
					case 1:
						actor2.setX( -actor2.getWidth());
						actor2.setY(ArrayUtil.random(15,
													 this.screenHeight /
													 3));
						actor2.setSpeed(47, explGameSpeed);
						break;
					case 2:
						actor2.setX(ArrayUtil.random(0,
													 this.screenWidth -
													 actor2.getWidth()));
						actor2.setY(0);
						actor2.setSpeed(explGameSpeed, 47);
						break;
					case 3:
						actor2.setX(this.screenWidth);
						actor2.setY(ArrayUtil.random(15,
													 this.screenHeight /
													 3));
						actor2.setSpeed( -47, explGameSpeed);
						break;
				}
			}
			lastBossTime = this.len;
		}

		if (chatTime < enemyInterval) {
			return;
		}

		Actor actor = null;

		switch (currentLevel) {
			case -99:

				if (gameTime > 5000) {
					updateStage(false);
				} else if (bonusX == 0) {
					setMessage( (byte) 24, "", "");
					bonusX = 1;
				}
				break;

			case -2:
			case -4:
			case -6:
			case -8:
				if (gameTime < 35000) {
					Actor actor2 = borrowActor(2);
					actor2.setX( -actor2.width);
					actor2.setY(ArrayUtil.random(15,
												 this.screenHeight /
												 2));
					actor2.setMovement( (byte) 1);
					actor2.setSpeed(ArrayUtil.random(34, 61), 0);
				} else if (actorPool2.getHead() == null) {
					updateStage(false);
				}
				break;

			case -3:
			case -5:
			case -7:
			case -1:
				if (gameTime < 5000) {

					if (arrowSprite.getHead() == null) {
						int id;

						if (currentLevel == -1) {
							id = 15;
						} else if (currentLevel == -3) {
							id = 16;
						} else if (currentLevel == -5) {
							id = 17;
						} else if (currentLevel == -7) {
							id = 18;
						} else {
							id = 15;
						}

						Actor actor3 = borrowActor(id);
						actor3.setX(this.screenWidth / 2 -
								   actor3.getWidth() / 2);
						actor3.setY(15 - actor3.getHeight());
						if (currentLevel == -1) {
							actor3.setMovement( (byte) 25);
						} else if (currentLevel == -3) {
							actor3.setMovement( (byte) 26);
						} else if (currentLevel == -5) {
							actor3.setMovement( (byte) 27);
						} else if (currentLevel == -7) {
							actor3.setMovement( (byte) 28);
						}
						actor3.setSpeed(0, 41);
					}
				} else if (arrowSprite.getHead() == null) {
					updateStage(false);
				}
				break;

			case 1:
				if (gameTime < 40000) {
					Actor actor4;
					actor4 = borrowActor(4);
					actor4.setX(ArrayUtil.random(0,
												 this.screenWidth -
												 actor4.getWidth()));
					actor4.setY(0);

					actor = actor4;
				}

				if (len - explodeTimer < 10000) {
					actor.setMovement( (byte) 1);
					if (ArrayUtil.random(1, 100) < 80 && charXBorder1 == 0) {
						actor.setFireInterval(0);
					}
				} else if (len - explodeTimer < 20000) {
					if (ArrayUtil.random(1, 100) < 50) {
						actor.setMovement( (byte) 1);
					} else {
						actor.setMovement( (byte) 5);
					}

					if (ArrayUtil.random(1, 100) < 70 && charXBorder1 == 0) {
						actor.setFireInterval(0);
					}
				} else if (len - explodeTimer < 40000) {
					actor.setMovement( (byte) 5);
					if (ArrayUtil.random(1, 100) < 60 && charXBorder1 == 0) {
						actor.setFireInterval(0);
					}
				} else if (actorPool4.getHead() == null) {
					updateStage(false);
				}

				break;

			case 2: {
				if (gameTime > 29000) {
					if (actorPool4.getHead() == null) {
						updateStage(false);
					}
					break;
				} else if ( (gameTime > 10000 && gameTime <= 12000) ||
						   (gameTime > 22000 && gameTime <= 24000)) {
					break;
				}

				Actor actor5;
				actor5 = borrowActor(4);
				actor5.setMovement( (byte) 1);
				actor5.setX(ArrayUtil.random(0,
											 this.screenWidth -
											 actor5.getWidth()));
				actor5.setY(0);
				if (ArrayUtil.random(1, 100) < 75 &&
					charXBorder1 == 0) {
					actor5.setFireInterval(0);
				} else {
					actor5.setFireInterval(2500);
				}
				if (gameTime <= 10000) {

					actor5.setX( -22);
					actor5.setSpeed(81, 95);
				} else if (gameTime > 12000 && gameTime <= 22000) {

					actor5.setX(this.screenWidth);
					actor5.setSpeed( -81, 95);
				} else if (gameTime > 24000 && gameTime <= 29000) {

					actor5.setX( -22);
					actor5.setSpeed(81, 95);

					Actor actor6;
					actor6 = borrowActor(4);
					actor6.setMovement( (byte) 1);
					actor6.setX(ArrayUtil.random(0,
												 this.screenWidth -
												 actor6.getWidth()));
					actor6.setY(0);
					actor6.setX(this.screenWidth);
					actor6.setSpeed( -81, 95);
				}

				break;
			}

			case 3:
			case 13:
			case 23:
			case 33: {

				int n;
				if (currentLevel == 23) {
					n = (hitCount - 1) * 8000;
				} else {
					n = (hitCount - 1) * 6000;
				}

				// levels 13 and 33 use the columns in reverse order
				int hc = hitCount;
				if (currentLevel == 13 || currentLevel == 33) {
					hc = 6 - hc;
				}

				if (hitCount > 5) {
					if (currentLevel == 3 && actorPool4.getHead() == null) {
						updateStage(false);
					} else if (currentLevel == 13 && actorPool6.getHead() == null) {
						updateStage(false);
					} else if (currentLevel == 23 && actorPool8.getHead() == null) {
						updateStage(false);
					} else if (currentLevel == 33 && actorPool10.getHead() == null) {
						updateStage(false);
					}
				} else if (n < gameTime) {
					int start = 0;

					switch (hc) {
						case 1:
							start = screenWidth / 4;
							break;
						case 2:
							start = screenWidth / 2;
							break;
						case 3:
							start = screenWidth - screenWidth / 4;
							break;
						case 4:
							start = screenWidth / 3;
							break;
						case 5:
							start = (screenWidth / 3) * 2;
							break;
					}

					levelComplete = true;

					for (int i = 0; i < 5; i++) {
						if (currentLevel == 3) {
							actor = borrowActor(4);
							if (ArrayUtil.random(1, 100) < 60 &&
								charXBorder1 == 0) {
								actor.setFireInterval(0);
							}
						} else if (currentLevel == 13) {
							actor = borrowActor(6);
							actor.setFireInterval(3500);
						} else if (currentLevel == 23) {
							actor = borrowActor(8);
						} else if (currentLevel == 33) {
							actor = borrowActor(10);
						}

						actor.setX(start - actor.width / 2);
						actor.setY(0);
						actor.setMovement( (byte) 7);
						actor.setTarget(0, this.screenHeight - 48);
						actor.groupIndex = hitCount;

						if (currentLevel == 3 || currentLevel == 13) {
							if (i == 0) {
								actor.setSpeed(0, 135);
							} else if (i == 1) {
								actor.setSpeed( -7, 135);
							} else if (i == 2) {
								actor.setSpeed( -14, 135);
							} else if (i == 3) {
								actor.setSpeed(7, 135);
							} else if (i == 4) {
								actor.setSpeed(14, 135);
							}
						} else {
							if (i == 0) {
								actor.setSpeed(14, 135);
							} else if (i == 1) {
								actor.setSpeed(7, 135);
							} else if (i == 2) {
								actor.setSpeed(0, 135);
							} else if (i == 3) {
								actor.setSpeed(20, 135);
							} else if (i == 4) {
								actor.setSpeed(27, 135);
							}
						}
					}
					hitCount++;
					bulletIndex = 0;
				}
				break;
			}

			case 4: {
				if (gameTime > 30000) {
					if (actorPool4.getHead() == null) {
						updateStage(false);
					}
					break;
				}
				Actor actor5;
				actor5 = borrowActor(4);
				actor5.setMovement( (byte) 6);
				actor5.setX(this.screenWidth / 3);
				actor5.setY(0);
				actor5.setTarget(0,
							this.screenHeight - 72);
				if (ArrayUtil.random(1, 100) < 70 &&
					charXBorder1 == 0) {
					actor5.setFireInterval(0);
				}

				actor5 = borrowActor(4);
				actor5.setMovement( (byte) 6);
				actor5.setX( (this.screenWidth / 3) * 2);
				actor5.setY(0);
				actor5.setTarget(0,
							this.screenHeight - 72);
				if (ArrayUtil.random(1, 100) < 70 &&
					charXBorder1 == 0) {
					actor5.setFireInterval(0);
				}

				break;
			}

			case 5:
			case 15: {
				int id;
				if (currentLevel == 5) {
					id = 4;
				} else {
					id = 6;
				}

				if (gameTime <= 10000) {

					Actor actor6;
					actor6 = borrowActor(id);
					actor6.setX(41);
					actor6.setY(0);
					actor6.setMovement( (byte) 8);
					actor6.setTarget(this.screenWidth / 2,
								 this.screenHeight / 2);
					actor6.setSecondSpeed(135, 0);
					if (currentLevel == 5 &&
						ArrayUtil.random(1, 100) < 75 && charXBorder1 == 0) {
						actor6.setFireInterval(0);
					}

					if (actorPool7.getHead() == null &&
						(currentLevel == 15 || gameTime > 5000)) {
						Actor actor7;
						actor7 = borrowActor(7);
						actor7.setX(ArrayUtil.random(0,
													 this.screenWidth -
													 actor7.getWidth()));
						actor7.setY(0);
						actor7.setMovement( (byte) 2);
						actor7.setSpeed(41, 54);
						actor7.setWaitTime(2000);
					}

				} else if ( (gameTime > 10000 && gameTime <= 15000)) {
					break;
				} else if (gameTime > 15000 && gameTime < 25000) {

					Actor actor13;
					actor13 = borrowActor(id);
					actor13.setX(this.screenWidth - 54);
					actor13.setY(0);
					actor13.setMovement( (byte) 9);
					actor13.setTarget(this.screenWidth / 2,
								  this.screenHeight / 2);
					actor13.setSecondSpeed(135, 0);
					if (currentLevel == 5 &&
						ArrayUtil.random(1, 100) < 60 &&
						charXBorder1 == 0) {
						actor13.setFireInterval(0);
					}

					if (actorPool7.getHead() == null) {
						Actor actor7;
						actor7 = borrowActor(7);
						actor7.setX(ArrayUtil.random(0,
													 this.screenWidth -
													 actor7.getWidth()));
						actor7.setY(0);
						actor7.setMovement( (byte) 2);
						actor7.setSpeed(41, 54);
						actor7.setWaitTime(2000);
					}

				} else {
					if (actorPool7.getHead() == null &&
						actorPool4.getHead() == null &&
						actorPool6.getHead() == null) {
						updateStage(false);
					}
				}
				break;
			}

			case 6:
			case 16:
			case 26:
			case 36: {
				int delay = (hitCount - 1) * 5000;

				if (hitCount > 12) {
					if (actorPool0.getHead() == null) {
						updateStage(false);
					}
					break;
				} else if (gameTime > delay) {
					hitCount++;
					enemyInterval -= 50;
				}

				Actor actor13;
				actor13 = borrowActor(0);
				actor13.setX(ArrayUtil.random(0, this.screenWidth -
											  actor13.getWidth()));
				actor13.setY(0);
				actor13.setMovement( (byte) 1);

				int prob = 25 + charXBorder1 * 5;
				actor13.setSpeed(0, ArrayUtil.random(95 +
											 hitCount, 122 +
											 hitCount));

				if (actorPool4.getHead() == null &&
					(currentLevel == 16 || (currentLevel == 6 && getProgress() > 0))) {
					actor13 = borrowActor(4);
					actor13.setX(ArrayUtil.random(0,
												  this.screenWidth -
												  actor13.getWidth()));
					actor13.setY(0);
					actor13.setMovement( (byte) 5);
					actor13.setSpeed(41, 54);
					actor13.setWaitTime(2000);

					if (charXBorder1 > 0 &&
						ArrayUtil.random(1, 100) < prob) {
						actor13 = borrowActor(4);
						actor13.setX(ArrayUtil.random(0,
													  this.screenWidth -
													  actor13.getWidth())
									 );
						actor13.setY(0);
						actor13.setMovement( (byte) 5);
						actor13.setSpeed(41, 54);
						actor13.setWaitTime(2000);
					}
				} else if (actorPool6.getHead() == null &&
						   currentLevel == 26) {
					actor13 = borrowActor(6);
					actor13.setX(ArrayUtil.random(0,
												  this.screenWidth -
												  actor13.getWidth()));
					actor13.setY(0);
					actor13.setMovement( (byte) 5);
					actor13.setSpeed(41, 54);
					actor13.setWaitTime(2000);

					if (charXBorder1 > 0 &&
						ArrayUtil.random(1, 100) < prob) {
						actor13 = borrowActor(6);
						actor13.setX(ArrayUtil.random(0,
													  this.screenWidth -
													  actor13.getWidth())
									 );
						actor13.setY(0);
						actor13.setMovement( (byte) 5);
						actor13.setSpeed(41, 54);
						actor13.setWaitTime(2000);
					}
				} else if (actorPool9.getHead() == null &&
						   currentLevel == 36) {
					actor13 = borrowActor(9);
					actor13.setX(ArrayUtil.random(0,
												  this.screenWidth -
												  actor13.getWidth()));
					actor13.setY(0);
					actor13.setMovement( (byte) 21);
					actor13.setSpeed(41, 54);

					if (charXBorder1 > 0 &&
						ArrayUtil.random(1, 100) < prob) {
						actor13 = borrowActor(9);
						actor13.setX(ArrayUtil.random(0,
													  this.screenWidth -
													  actor13.getWidth())
									 );
						actor13.setY(0);
						actor13.setMovement( (byte) 5);
						actor13.setSpeed(41, 54);
						actor13.setWaitTime(2000);
					}
				}

				break;
			}

			case 7:
				if (gameTime < 30000) {
					actor = borrowActor(5);
					actor.setX( -actor.getWidth());
					actor.setY(41);
					actor.setMovement( (byte) 12);
					actor.setTarget(this.screenWidth / 2,
								 this.screenHeight / 2);
					actor.setSpeed(81, 0);
					actor.setSecondSpeed(81, 95);
					actor.setFireInterval(3500);
				} else if (actorPool5.getHead() == null) {
					updateStage(false);
				}
				break;

			case 8:
				if (gameTime < 30000) {
					int random = ArrayUtil.random(1, 3);

					Actor actor7 = borrowActor(5);
					if (random == 1) {
						actor7.setX(this.screenWidth / 2 +
									actor7.width);
					} else if (random == 2) {
						actor7.setX(this.screenWidth / 2 -
									actor7.width * 2);
					} else {
						actor7.setX(this.screenWidth / 2 - actor7.width / 2);
					}
					actor7.setY(0);
					actor7.setMovement( (byte) 16);
					actor7.setTarget(this.screenWidth / 2,
								  this.screenHeight / 2);
					actor7.setSwing(this.screenWidth / 6,
								   this.screenWidth / 6);
					actor7.setSpeed(0, 108);
					actor7.setSecondSpeed(108, 27);
					actor7.setFireInterval(3000);
					actor7.groupIndex = bonusX;
					bonusX++;
					if (bonusX > 1) {
						bonusX = 0;
					}
				} else if (actorPool5.getHead() == null) {
					updateStage(false);
				}
				break;

			case 9:
			case 38: {
				int duration;
				if (currentLevel == 9) {
					duration = 30000;
				} else {
					duration = 45000;
				}
				if (gameTime < duration) {
					Actor actor7;
					if (currentLevel == 9) {
						actor7 = borrowActor(5);
					} else {
						actor7 = borrowActor(11);
					}

					actor7.setY(this.screenHeight - 72);
					actor7.setMovement( (byte) 17);
					actor7.setSecondSpeed(0, 95);

					if (bonusX == 1 || bonusX == 2) {
						if (currentLevel == 9) {
							actor7.shotType = 5;
						} else {
							actor7.shotType = 21;
							actor7.setShotSpeed(68, 14);
						}
					}
					if (bonusX == 0 || bonusX == 2) {
						actor7.setX( -actor7.width);
						actor7.setSpeed(81, 0);
						actor7.setTarget( (this.screenWidth / 5),
									  (this.screenHeight / 3) * 2);
					} else {
						actor7.setX(this.screenWidth);
						actor7.setSpeed( -81, 0);
						actor7.setTarget( (this.screenWidth -
									   this.screenWidth / 5),
									  (this.screenHeight / 3) * 2);
					}
					bonusX++;
					if (bonusX > 4) {
						bonusX = 0;
					}
				} else if (actorPool5.getHead() == null &&
						   actorPool11.getHead() == null) {
					updateStage(false);
				}
				break;
			}

			case 10:
			case 20:
			case 30:
			case 40: {
				int delay = (hitCount - 1) * 1000;

				if (hitCount == 5) {
					Actor actor13 = null;

					if (currentLevel == 10) {
						actor13 = (Actor) actorPool5.getHead();
					} else if (currentLevel == 20) {
						actor13 = (Actor) actorPool6.getHead();
					} else if (currentLevel == 30) {
						actor13 = (Actor) actorPool8.getHead();
					} else if (currentLevel == 40) {
						actor13 = (Actor) actorPool10.getHead();
					}

					while (actor13 != null) {
						actor13.phase++;
						actor13 = (Actor) actor13.getNext();
					}

					player.dead = false;
					hitCount++;
				} else if (hitCount > 5) {
					if (currentLevel == 10 && actorPool5.getHead() == null) {
						updateStage(false);
					} else if (currentLevel == 20 && actorPool6.getHead() == null) {
						updateStage(false);
					} else if (currentLevel == 30 && actorPool8.getHead() == null) {
						updateStage(false);
					} else if (currentLevel == 40 && actorPool10.getHead() == null) {
						updateStage(false);
					}
				} else {
					player.dead = true;

					if (gameTime > delay) {
						int start;
						start = this.screenWidth / 6;

						for (int i = 1; i <= 5; i++) {
							if (currentLevel == 10) {
								actor = borrowActor(5);
								actor.setFireInterval(12000);
							} else if (currentLevel == 20) {
								actor = borrowActor(6);
								actor.setFireInterval(10000);
							} else if (currentLevel == 30) {
								actor = borrowActor(8);
								actor.setFireInterval(12000);
							} else if (currentLevel == 40) {
								actor = borrowActor(10);
								actor.setFireInterval(15000);
							}

							actor.setX(start * i);
							actor.setY(0);
							actor.setMovement( (byte) 18);
							actor.setSpeed(0, 135);
							actor.setSecondSpeed(41, 7);
							actor.setTarget(start * i,
										  this.screenHeight -
										  (this.screenHeight / 2 +
										   (actor.height + actor.height / 2) *
										   (hitCount - 1)));

							actor.setSwing(actor.width, 0);
							actor.holdPosition = true;
						}
						hitCount++;
					}
				}
				break;
			}

			case 11: {
				if (gameTime > 26000) {
					if (actorPool6.getHead() == null) {
						updateStage(false);
					}
					break;
				} else if ( (gameTime > 8000 && gameTime <= 10000) ||
						   (gameTime > 18000 && gameTime <= 20000)) {
					break;
				}

				Actor actor13 = borrowActor(6);
				actor13.setMovement( (byte) 19);
				actor13.setY(15);
				if (gameTime <= 8000) {

					actor13.setX( -22);
					actor13.setSpeed(95, 68);
					actor13.setSecondSpeed(95, 0);
				} else if (gameTime > 10000 && gameTime <= 18000) {

					actor13.setX(this.screenWidth);
					actor13.setSpeed( -95, 68);
					actor13.setSecondSpeed(95, 0);
				} else if (gameTime > 20000 && gameTime <= 26000) {
					enemyInterval = 600;

					if (bonusX == 0) {
						bonusX = 1;
						actor13.setX( -22);
						actor13.setSpeed(95, 68);
					} else {
						bonusX = 0;
						actor13.setX(this.screenWidth);
						actor13.setSpeed( -95, 68);
					}
					actor13.setSecondSpeed(95, 0);
				}

				break;
			}

			case 12: {
				if (gameTime > 27000) {
					if (actorPool6.getHead() == null) {
						updateStage(false);
					}
					break;
				} else if ( (gameTime > 7000 && gameTime <= 10000) ||
						   (gameTime > 17000 && gameTime <= 22000)) {
					break;
				}

				Actor actor13 = borrowActor(6);
				actor13.setMovement( (byte) 21);
				actor13.setY(15);
				actor13.setFireInterval(3500);
				if (gameTime <= 7000) {
					actor13.setX( -22);
					actor13.setSpeed(108, 14);
				} else if (gameTime > 10000 && gameTime <= 17000) {
					actor13.setX(this.screenWidth);
					actor13.setSpeed( -108, 14);
				} else if (gameTime > 22000 && gameTime <= 27000) {

					if (bonusX == 0) {
						bonusX = 1;
						actor13.setX( -22);
						actor13.setSpeed(108, 14);
					} else {
						bonusX = 0;
						actor13.setX(this.screenWidth);
						actor13.setSpeed( -108, 14);
					}
				}

				break;
			}

			case 14: {
				if (gameTime > 30000) {
					if (actorPool6.getHead() == null) {
						updateStage(false);
					}
					break;
				} else if ( (gameTime > 8000 && gameTime <= 10000) ||
						   (gameTime > 18000 && gameTime <= 22000)) {
					break;
				}

				Actor actor13 = borrowActor(6);

				actor13.setY(15);
				if (gameTime <= 8000) {

					actor13.setMovement( (byte) 22);
					actor13.setX(this.screenWidth / 3);
					actor13.setSpeed(0, 95);
					actor13.setSecondSpeed(95, 0);
					actor13.setTarget(0, this.screenHeight / 2);
				} else if (gameTime > 10000 && gameTime <= 18000) {

					actor13.setMovement( (byte) 23);
					actor13.setX(this.screenWidth - 72);
					actor13.setSpeed(0, 95);
					actor13.setSecondSpeed(95, 0);
					actor13.setTarget(0,
									  (this.screenHeight / 3) *
									  2);
				} else if (gameTime > 22000 && gameTime <= 30000) {

					actor13.setMovement( (byte) 22);
					actor13.setX(this.screenWidth / 3);
					actor13.setSpeed(0, 95);
					actor13.setSecondSpeed(95, 0);
					actor13.setTarget(0, this.screenHeight / 2);

					actor13 = borrowActor(6);

					actor13.setY(15);
					actor13.setMovement( (byte) 23);
					actor13.setX(this.screenWidth - 72);
					actor13.setSpeed(0, 95);
					actor13.setSecondSpeed(95, 0);
					actor13.setTarget(0,
									  (this.screenHeight / 3) *
									  2);
				}

				break;
			}

			case 17:
			case 31: {
				if (killTimer >= 20) {

					if (currentLevel == 17 && actorPool7.getHead() == null) {
						updateStage(false);
					} else if (currentLevel == 31 &&
							   actorPool10.getHead() == null) {
						updateStage(false);
					}
				} else {
					int prob;
					if (shotsFired <= 4) {
						prob = 2;
					} else if (shotsFired <= 12) {
						prob = 3;
					} else {
						prob = 4;
					}

					if (spawnCount < 20 && spawnCount - killTimer < prob) {

						Actor actor7;

						if (currentLevel == 17) {
							actor7 = borrowActor(7);
						} else {
							actor7 = borrowActor(10);
							actor7.stopY = this.screenHeight - 48;
						}

						actor7.setX(ArrayUtil.random(0,
													 this.screenWidth -
													 actor7.getWidth()));
						actor7.setY(0);
						actor7.setMovement( (byte) 2);
						actor7.setSpeed(54, 68);
						actor7.setWaitTime(2000);
					}
				}

				break;
			}

			case 18: {
				if (gameTime > 44000) {
					if (actorPool7.getHead() == null) {
						updateStage(false);
					}
					break;
				} else if ( (gameTime > 8000 && gameTime <= 10000) ||
						   (gameTime > 18000 && gameTime <= 22000) ||
						   (gameTime > 30000 && gameTime <= 32000)) {
					break;
				}

				Actor actor13 = borrowActor(7);

				actor13.setY(15);
				if (gameTime <= 8000) {

					actor13.setMovement( (byte) 22);
					actor13.setX(this.screenWidth / 3);
					actor13.setSpeed(0, 95);
					actor13.setSecondSpeed(95, -68);
					actor13.setTarget(0,
									  (this.screenHeight / 2));
				} else if (gameTime > 10000 && gameTime <= 18000) {

					actor13.setMovement( (byte) 23);
					actor13.setX(this.screenWidth - 72);
					actor13.setSpeed(0, 95);
					actor13.setSecondSpeed(95, -68);
					actor13.setTarget(0,
									  (this.screenHeight / 3) *
									  2);
				} else if (gameTime > 22000) {

					actor13.setMovement( (byte) 22);
					actor13.setX(this.screenWidth / 3);
					actor13.setSpeed(0, 95);
					actor13.setSecondSpeed(95, -68);
					actor13.setTarget(0,
									  (this.screenHeight / 2));
					actor13.setFireInterval(6000);

					actor13 = borrowActor(7);

					actor13.setY(15);
					actor13.setMovement( (byte) 23);
					actor13.setX(this.screenWidth - 72);
					actor13.setSpeed(0, 95);
					actor13.setSecondSpeed(95, -68);
					actor13.setTarget(0,
									  (this.screenHeight / 3) *
									  2);
					actor13.setFireInterval(6000);
				}

				break;
			}

			case 19: {
				if (gameTime > 40000) {
					if (actorPool7.getHead() == null) {
						updateStage(false);
					}
					break;
				} else if ( (gameTime > 10000 && gameTime <= 13000) ||
						   (gameTime > 23000 && gameTime <= 28000)) {
					break;
				}

				Actor actor13 = borrowActor(7);

				actor13.setX(this.screenWidth);
				actor13.setY(this.screenHeight - 48);
				actor13.setMovement( (byte) 24);
				actor13.setSpeed( -81, -81);
				actor13.setSecondSpeed(27, -81);
				actor13.setThirdSpeed(41, 34);
				actor13.setTarget(this.screenWidth / 3, 0);
				actor13.shotType = 3;

				actor13 = borrowActor(7);

				actor13.setX( -actor13.width);
				actor13.setY(this.screenHeight - 48);
				actor13.setMovement( (byte) 24);
				actor13.setSpeed(81, -81);
				actor13.setSecondSpeed( -27, -81);
				actor13.setThirdSpeed(41, 34);
				actor13.setTarget( (this.screenWidth / 3) * 2, 0);
				actor13.shotType = 3;

				break;
			}

			case 21:
				if (gameTime < 40000) {
					actor = borrowActor(8);
					actor.setX(ArrayUtil.random(0,
												this.screenWidth -
												actor.getWidth()));
					actor.setY(0);
					actor.setMovement( (byte) 5);
				} else if (actorPool8.getHead() == null) {
					updateStage(false);
				}
				break;

			case 22: {
				if (gameTime > 55000) {
					if (actorPool8.getHead() == null) {
						updateStage(false);
					}
					break;
				} else if ( (gameTime > 25000 && gameTime <= 30000)) {
					break;
				} else if (gameTime < 25000) {

					Actor actor7 = borrowActor(8);
					actor7.setX( -actor7.getWidth());
					actor7.setY(this.screenHeight - 96);
					actor7.setMovement( (byte) 14);
					actor7.setTarget(this.screenWidth / 2,
								  this.screenHeight / 3);
					actor7.setSpeed(68, 0);
					actor7.setSecondSpeed(68, 68);
					actor7.setThirdSpeed(68, 0);
				} else if (gameTime < 55000) {
					Actor actor7 = borrowActor(8);
					actor7.setX(this.screenWidth);
					actor7.setY(this.screenHeight - 96);
					actor7.setMovement( (byte) 15);
					actor7.setTarget(this.screenWidth / 2,
								  this.screenHeight / 3);
					actor7.setSpeed( -68, 0);
					actor7.setSecondSpeed(68, 68);
					actor7.setThirdSpeed( -68, 0);
				}
				break;
			}

			case 24: {
				if (hitCount == 1) {

					Actor actor12;
					actor12 = borrowActor(12);
					actor12.setX(ArrayUtil.random(0,
												  this.screenWidth -
												  actor12.getWidth()));
					actor12.setY(0);
					actor12.setMovement( (byte) 2);
					actor12.setSpeed(27, 41);
					actor12.setWaitTime(3000);
					actor12.stopY = (this.screenHeight / 3) * 2;
					hitCount++;
					hitTimer = this.len;
				} else if (hitCount >= 2 && hitCount <= 5) {

					if (this.len - hitTimer < 8000) {

						Actor actor12 = borrowActor(8);

						actor12.setY(this.screenHeight - 48);
						actor12.setMovement( (byte) 24);
						actor12.setTarget(this.screenWidth / 2, 0);

						if (hitCount == 4 || hitCount == 5) {
							actor12.shotType = 3;
						}

						if (hitCount == 2 || hitCount == 4) {

							actor12.setX(this.screenWidth);
							actor12.setSpeed( -54, -54);
							actor12.setSecondSpeed( -41, 0);
							actor12.setThirdSpeed(41, 34);
						} else {

							actor12.setX( -actor12.width);
							actor12.setSpeed(54, -54);
							actor12.setSecondSpeed(41, 0);
							actor12.setThirdSpeed(41, 34);
						}

					} else {
						if (hitCount >= 3) {
							bonusX++;
							hitCount = 6;
						} else {
							hitCount++;
						}
						hitTimer = this.len;
					}
				} else if (hitCount == 6) {

					int delay = 3000;

					if (bonusX > 3) {
						delay = 6000;

						if (actorPool12.getHead() == null) {
							hitCount = 0;
						}
					}

					if (this.len - hitTimer > delay &&
						hitCount != 0) {
						if (bonusX < 3) {
							hitCount = 2;
						} else if ( (bonusX % 2) == 0) {
							hitCount = 4;
						} else {
							hitCount = 5;
						}
						hitTimer = this.len;
					}
				} else {
					if (actorPool8.getHead() == null) {
						updateStage(false);
					}
				}
				break;
			}

			case 25:
			case 35: {
				if (hitCount == 1) {

					Actor actor12;
					if (currentLevel == 25) {
						actor12 = borrowActor(12);
					} else {
						actor12 = borrowActor(14);
					}

					actor12.setX(ArrayUtil.random(0, this.screenWidth - actor12.getWidth()));
					actor12.setY(0);
					actor12.setMovement((byte) 2);
					actor12.setSpeed(27, 41);
					actor12.setWaitTime(3000);
					actor12.stopY = (this.screenHeight / 3) * 2;
					hitCount++;
					hitTimer = this.len;
				} else if (hitCount == 2 || hitCount == 3) {
					if (this.len - hitTimer < 8000) {

						Actor actor12;
						if (currentLevel == 25) {
							actor12 = borrowActor(8);
						} else {
							actor12 = borrowActor(10);
							actor12.setFireInterval(6000);
						}

						actor12.setY(this.screenHeight / 4);
						if (hitCount == 2) {

							actor12.setMovement((byte) 11);
							actor12.setTarget(this.screenWidth / 3, this.screenHeight / 2 - 24);
							actor12.setX(this.screenWidth);
							actor12.setSpeed(-54, 0);
							actor12.setSecondSpeed(54, 54);
							actor12.setThirdSpeed(54, 0);
						} else {
							actor12.setMovement((byte) 10);
							actor12.setTarget((this.screenWidth / 3) * 2, this.screenHeight / 2 - 24);
							actor12.setX(-actor12.width);
							actor12.setSpeed(54, 0);
							actor12.setSecondSpeed(54, 54);
							actor12.setThirdSpeed(-54, 0);
						}
					} else {
						bonusX++;
						hitCount = 4;
						hitTimer = this.len;
					}
				} else if (hitCount == 4) {
					if (currentLevel == 25) {
						if (bonusX > 2) {
							if (actorPool12.getHead() == null) {
								hitCount = 0;
							}
						}
					} else {
						if (bonusX > 2) {
							if (actorPool14.getHead() == null) {
								hitCount = 0;
							}
						}
					}

					if (this.len - hitTimer > 6000 &&
						hitCount != 0) {
						if ((bonusX % 2) == 0) {
							hitCount = 2;
						} else {
							hitCount = 3;
						}
						hitTimer = this.len;
					}
				} else {
					if (currentLevel == 25) {
						if (actorPool8.getHead() == null) {
							updateStage(false);
						}
					} else {
						if (actorPool10.getHead() == null) {
							updateStage(false);
						}
					}
				}
				break;
			}

			case 27: {
				if (gameTime > 55000) {
					if (actorPool9.getHead() == null && actorPool3.getHead() == null) {
						updateStage(false);
					}
					break;
				} else if ((gameTime > 10000 && gameTime <= 15000) ||
						   (gameTime > 25000 && gameTime <= 30000) ||
						   (gameTime > 40000 && gameTime <= 45000)) {
					if (hitCount != 0) {
						Actor a;
						a = borrowActor(3);
						a.value = 6;
						a.setMovement((byte) 3);

						int v;
						v = ArrayUtil.random(27, 47);
						if (ArrayUtil.random(1, 100) > 50) {
							v = -v;
						}

						int p;
						p = ArrayUtil.random(1, 3);
						switch (p) {
							case 1:
								a.setX(-a.getWidth());
								a.setY(ArrayUtil.random(15, this.screenHeight / 3));
								a.setSpeed(47, v);
								break;
							case 2:
								a.setX(ArrayUtil.random(0, this.screenWidth - a.getWidth()));
								a.setY(0);
								a.setSpeed(v, 47);
								break;
							case 3:
								a.setX(this.screenWidth);
								a.setY(ArrayUtil.random(15, this.screenHeight / 3));
								a.setSpeed(-47, v);
								break;
						}
					}
					hitCount = 0;
				} else if ((gameTime < 10000 || (gameTime > 30000 && gameTime < 40000))) {
					hitCount = 1;
					Actor a;
					a = borrowActor(9);
					a.setX(-a.getWidth());
					a.setY(this.screenHeight - 96);
					a.setMovement((byte) 14);
					a.setTarget(this.screenWidth / 2, this.screenHeight / 3 + a.getHeight());
					a.setSpeed(81, 0);
					a.setSecondSpeed(81, 81);
					a.setThirdSpeed(81, 0);
					a.hitPoints = 3;
				} else if (gameTime < 55000) {
					hitCount = 1;
					Actor a;
					a = borrowActor(9);
					a.setX( this.screenWidth);
					a.setY(this.screenHeight - 96);
					a.setMovement((byte) 15);
					a.setTarget(this.screenWidth / 2, this.screenHeight / 3 + a.getHeight());
					a.setSpeed(-81, 0);
					a.setSecondSpeed(81, 81);
					a.setThirdSpeed(-81, 0);
					a.hitPoints = 3;
				}
				break;
			}

			case 28: {
				if (gameTime > 37000) {
					if (actorPool9.getHead() == null && actorPool3.getHead() == null) {
						updateStage(false);
					}
					break;
				} else if ((gameTime > 7000 && gameTime <= 10000) ||
							(gameTime > 17000 && gameTime <= 22000) ||
							(gameTime > 27000 && gameTime <= 32000)) {
					if (hitCount != 0) {
						Actor a;
						a = borrowActor(3);
						a.value = 5;
						a.setMovement((byte) 3);

						int v;
						v = ArrayUtil.random(27, 47);
						if (ArrayUtil.random(1, 100) > 50) {
							v = -v;
						}

						int p;
						p = ArrayUtil.random(1, 3);
						switch (p) {
							case 1:
								a.setX(-a.getWidth());
								a.setY(ArrayUtil.random(15, this.screenHeight / 3));
								a.setSpeed(47, v);
								break;
							case 2:
								a.setX(ArrayUtil.random(0, this.screenWidth - a.getWidth()));
								a.setY(0);
								a.setSpeed(v, 47);
								break;
							case 3:
								a.setX(this.screenWidth);
								a.setY(ArrayUtil.random(15, this.screenHeight / 3));
								a.setSpeed(-47, v);
								break;
						}
					}
					hitCount = 0;
					break;
				}
				Actor a;
				a = borrowActor(9);
				a.setMovement((byte) 6);
				a.setX(this.screenWidth / 2 - (a.getWidth() / 2) );
				a.setY(0);
				a.setTarget(0, this.screenHeight - 72);

				a = borrowActor(9);
				a.setMovement((byte) 21);
				a.setY(15);
				if (gameTime <= 7000) {
					hitCount = 0;
					a.setX(-22);
					a.setSpeed(95, 14);
				} else if (gameTime > 10000 && gameTime <= 17000) {
					hitCount = 0;
					a.setX(this.screenWidth);
					a.setSpeed(-95, 14);
				} else	if (gameTime > 22000) {
					hitCount = 1;
					if (bonusX == 0) {
						bonusX = 1;
						a.setX(-22);
						a.setSpeed(95, 14);
					} else {
						bonusX = 0;
						a.setX(this.screenWidth);
						a.setSpeed(-95, 14);
					}
				}
				break;
			}

			case 29: {
				if (hitCount == 1) {

					Actor actor12;
					actor12 = borrowActor(13);
					actor12.setX(ArrayUtil.random(0,
												  this.screenWidth -
												  actor12.getWidth()));
					actor12.setY(0);
					actor12.setMovement( (byte) 3);
					actor12.setSpeed(27, 41);
					actor12.setWaitTime(3000);
					actor12.stopY = (this.screenHeight / 3) * 2;
					hitCount++;
					hitTimer = this.len;
				} else if (hitCount == 2 || hitCount == 3) {
					if (this.len - hitTimer < 8000) {

						Actor actor7 = borrowActor(9);
						actor7.setY(this.screenHeight / 4);
						actor7.setMovement( (byte) 24);
						actor7.setTarget(this.screenWidth / 2, 0);
						actor7.shotType = 19;
						if (hitCount == 2) {
							actor7.setX(this.screenWidth);
							actor7.setSpeed( -68, 41);
							actor7.setSecondSpeed(54, 0);
							actor7.setShotSpeed( -54, 0);
						} else {
							actor7.setX( -actor7.width);
							actor7.setSpeed(68, 47);
							actor7.setSecondSpeed( -54, 0);
							actor7.setShotSpeed(54, 0);
						}
					} else {
						bonusX++;
						hitCount = 4;
						hitTimer = this.len;
					}
				} else if (hitCount == 4) {
					if (bonusX > 4) {
						if (actorPool13.getHead() == null) {
							hitCount = 0;
						}
					}
					if (this.len - hitTimer > 4000 &&
						hitCount != 0) {
						if ( (bonusX % 2) == 0) {
							hitCount = 2;
						} else {
							hitCount = 3;
						}
						hitTimer = this.len;
					}
				} else {
					if (actorPool9.getHead() == null) {
						updateStage(false);
					}
				}
				break;
			}

			case 32: {
				if (gameTime > 40000) {
					if (actorPool10.getHead() == null) {
						updateStage(false);
					}
					break;
				} else if ( (gameTime > 10000 && gameTime <= 15000) ||
						   (gameTime > 25000 && gameTime <= 30000)) {
					if (bonusY != 0) {
						hitCount++;
						if (hitCount == 3) {
							enemyInterval = (enemyInterval / 4) * 3;
						}
					}
					bonusY = 0;
				} else {
					bonusY = 1;
					Actor guineveSprite;
					guineveSprite = borrowActor(10);
					guineveSprite.setFireInterval(5000);
					guineveSprite.setMovement( (byte) 20);
					guineveSprite.setY(15 - guineveSprite.getHeight());
					guineveSprite.stopY = this.screenHeight - 48;

					if (gameTime <= 10000) {

						guineveSprite.setX(0);
						guineveSprite.setSpeed(14, 68);
					} else if (gameTime > 15000 && gameTime <= 25000) {

						guineveSprite.setX(this.screenWidth -
										   guineveSprite.getWidth());
						guineveSprite.setSpeed( -14, 68);
					} else if (gameTime > 30000) {
						if (bonusX == 0) {
							bonusX = 1;
							guineveSprite.setX(0);
							guineveSprite.setSpeed(14, 68);
						} else {
							bonusX = 0;
							guineveSprite.setX(this.screenWidth -
											   guineveSprite.getWidth());
							guineveSprite.setSpeed( -14, 68);
						}
					}
				}
				break;
			}

			case 34: {
				if (gameTime > 40000) {
					if (actorPool10.getHead() == null) {
						updateStage(false);
					}
					break;
				} else if ( (gameTime > 10000 && gameTime <= 15000) ||
						   (gameTime > 25000 && gameTime <= 30000)) {
					break;
				}

				Actor actor13 = borrowActor(10);
				actor13.setX(this.screenWidth);
				actor13.setY(15);
				actor13.setMovement( (byte) 13);
				actor13.setTarget(this.screenWidth / 2,
								  this.screenHeight / 3);
				actor13.setSpeed( -54, 0);
				actor13.setSecondSpeed(54, 54);
				actor13.setFireInterval(5000);
				actor13.groupIndex = 0;
				if (bonusX == 0) {
					Actor ginevereSprite;
					ginevereSprite = borrowActor(10);
					ginevereSprite.setFireInterval(6000);
					ginevereSprite.setX( -ginevereSprite.getWidth());
					ginevereSprite.setY(this.screenHeight / 3);
					ginevereSprite.setMovement( (byte) 19);
					ginevereSprite.setSpeed(68, 0);
					ginevereSprite.setSecondSpeed(68, 0);
					ginevereSprite.shotType = 19;
					ginevereSprite.solid = false;
					ginevereSprite.groupIndex = 1;
					bonusX = 1;
				}
				if (bonusY == 0) {
					Actor lancelotSprite;
					lancelotSprite = borrowActor(10);
					lancelotSprite.setFireInterval(6000);
					lancelotSprite.setX(this.screenWidth);
					lancelotSprite.setY(this.screenHeight / 2);
					lancelotSprite.setMovement( (byte) 19);
					lancelotSprite.setSpeed( -68, 0);
					lancelotSprite.setSecondSpeed(68, 0);
					lancelotSprite.shotType = 19;
					lancelotSprite.solid = false;
					lancelotSprite.groupIndex = 2;
					bonusY = 1;
				}

				break;
			}

			case 37: {
				if (hitCount <= 4) {
					if (bonusX < 5) {

						Actor actor6;
						actor6 = borrowActor(11);
						actor6.setFireInterval(4000);
						actor6.setY(this.screenHeight / 2);
						actor6.setMovement( (byte) 1);
						actor6.shotType = 4;
						actor6.stopY = this.screenHeight - 48;

						if (hitCount == 1 || hitCount == 3) {
							actor6.setX(this.screenWidth);
							actor6.setSpeed( -68, 0);
							actor6.setThirdSpeed(68,
										 68);
						} else {
							actor6.setX( -actor6.getWidth());
							actor6.setSpeed(68, 0);
							actor6.setThirdSpeed(68,
										 68);
						}
						bonusX++;
					} else {
						if (actorPool11.getHead() == null) {
							bonusX = 0;
							hitCount++;
							if (hitCount > 2) {

								Actor actor6 = borrowActor(3);
								actor6.value = 10;
								actor6.setMovement( (byte) 3);
								int random = ArrayUtil.random(27, 47);
								if (ArrayUtil.random(1, 100) > 50) {
									random = -random;
								}

								switch (ArrayUtil.random(1, 3)) {
									case 1:
										actor6.setX( -actor6.getWidth());
										actor6.setY(ArrayUtil.random(15,
												this.screenHeight /
												3));
										actor6.setSpeed(47, random);
										break;
									case 2:
										actor6.setX(ArrayUtil.random(0,
												this.screenWidth -
												actor6.getWidth())
												);
										actor6.setY(0);
										actor6.setSpeed(random,
												47);
										break;
									case 3:
										actor6.setX(this.screenWidth);
										actor6.setY(ArrayUtil.random(15,
												this.screenHeight /
												3));
										actor6.setSpeed( -47, random);
										break;
								}
							}
						}
					}
				} else {
					if (actorPool11.getHead() == null) {
						updateStage(false);
					}
				}
				break;
			}

			case 39: {
				if (gameTime > 40000) {
					if (actorPool11.getHead() == null && actorPool3.getHead() == null) {
						updateStage(false);
					}
					break;
				} else	if ((gameTime > 8000 && gameTime <= 10000) ||
						(gameTime > 18000 && gameTime <= 20000) ||
						(gameTime > 28000 && gameTime <= 32000)) {
					if (hitCount != 0) {
						Actor a = borrowActor(3);
						a.value = 6;
						a.setMovement((byte) 3);

						int v = ArrayUtil.random(27, 47);
						if (ArrayUtil.random(1, 100) > 50) {
							v = -v;
						}

						int p = ArrayUtil.random(1, 3);
						switch (p) {
							case 1:
								a.setX(-a.getWidth());
								a.setY(ArrayUtil.random(15, this.screenHeight / 3));
								a.setSpeed(47, v);
								break;
							case 2:
								a.setX(ArrayUtil.random(0, this.screenWidth - a.getWidth()));
								a.setY(0);
								a.setSpeed(v, 47);
								break;
							case 3:
								a.setX(this.screenWidth);
								a.setY(ArrayUtil.random(15, this.screenHeight / 3));
								a.setSpeed(-47, v);
								break;
						}
					}
					hitCount = 0;
					break;
				}
				hitCount = 1;
				Actor a = borrowActor(11);
				a.setMovement((byte) 6);
				a.setX(this.screenWidth / 2 + a.getWidth());
				a.setY(0);
				a.setTarget(0, this.screenHeight - 72);
				a.setFireInterval(5000);

				a = borrowActor(11);
				a.setY(16);
				a.setFireInterval(4000);
				if (gameTime <= 8000) {
					a.setX(a.getWidth());
					a.setMovement((byte) 22);
					a.setTarget(0, (this.screenHeight / 3) * 2);
					a.setSpeed(41, 68);
					a.setSecondSpeed(14, -54);
				} else if (gameTime > 10000 && gameTime <= 18000) {
					a.setX(this.screenWidth);
					a.setMovement((byte) 23);
					a.setTarget(0, (this.screenHeight / 3) * 2);
					a.setSpeed(-41, 68);
					a.setSecondSpeed(14, -54);
				} else if (gameTime > 20000) {
					if (bonusX == 0) {
						bonusX = 1;
						a.setX(-a.getWidth());
						a.setMovement((byte) 22);
						a.setTarget(0, (this.screenHeight / 3) * 2);
						a.setSpeed(41, 68);
						a.setSecondSpeed(14, -54);
					} else {
						bonusX = 0;
						a.setX(this.screenWidth);
						a.setMovement((byte) 23);
						a.setTarget(0, (this.screenHeight / 3) * 2);
						a.setSpeed(-41, 68);
						a.setSecondSpeed(14, -54);
					}
				}
				break;
			}

		}

		bossTimer2 = this.len;
	}

}
