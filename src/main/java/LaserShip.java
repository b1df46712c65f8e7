import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Player ship. Every update it sets its animation frame, moves according to world input flags, and
 * fires shots borrowed from the world.
 */
public final class LaserShip extends Entity {

	private int laserDelay = 250;
	private int missileDelay = 500;

	private long lastLaserTime;
	private long lastMissileTime;

	// true if the laser should be rendered
	public boolean firing;
	// time accumulated toward using up one charge
	public int reloadTimer;

	// ship death flag
	public boolean dead = false;

	private Sprite laserSprite;

	/**
	 * Box is 32x24 with a 1-pixel inset on each side, giving a 30x22 hit area.
	 */
	public LaserShip() {
		this.width = 32;
		this.height = 24;
		this.setSpeedX(128);
		this.setSpeedY(128);
		this.offsetX = 1;
		this.offsetY = 1;
		this.hitWidth = this.width - 2;
		this.hitHeight = this.height - 2;
	}

	public final void loadImages(Animation animation) {
		this.sprite = new Sprite(animation, 1);
		try {
			Image image = Image.createImage("/laser.png");
			Animation ani = new Animation(1);
			// Cuts two side-by-side 2x135 frames from the laser image into one frame with advance
			// 150. If loading fails, laserSprite stays null.
			ani.addFrame(Animation.splitImage(image, 0, 0, 2, 1, 2, 135), 150);
			this.laserSprite = new Sprite(ani, 0);
		} catch (IOException e) {
			System.out.println("unable to load image");
		}
	}

	public final void reset() {
		// -9999 lets the first shot fire without waiting, as long as ticks start at or above zero.
		this.lastLaserTime = -9999;
		this.lastMissileTime = -9999;
		this.dead = false;
	}

	public final boolean update(int delta) {

		// Every branch below sets frame 0, 1 or 2 of sequence 0. draw and the secondary gun
		// offsets read that frame, and draw relies on this reset after it switches sequences.
		this.sprite.setSequence(0, false);

		// With leftPressed and rightPressed both set, the ship holds still. leftPressed alone moves it
		// left to x 0. rightPressed alone moves it right until its right edge meets the screen
		// edge.
		if (this.world.leftPressed && this.world.rightPressed) {
			this.sprite.setFrame(1);

		} else {
			if (this.world.leftPressed) {
				this.position.x -= MathUtil.multiply(this.velocityX, delta);
				if (MathUtil.toPixels(this.position.x) < 0) {
					this.position.x = 0;
				}
				this.sprite.setFrame(0);
			} else {
				if (this.world.rightPressed) {
					this.position.x += MathUtil.multiply(this.velocityX, delta);
					if (MathUtil.toPixels(this.position.x) > this.world
							.getScreenWidth()
							- this.width) {
						this.position.x = MathUtil.fromPixels(this.world
								.getScreenWidth()
								- this.width);
					}
					this.sprite.setFrame(2);

				} else {
					this.sprite.setFrame(1);
				}
			}
		}

		// Moves up when only upPressed is set and down when only downPressed is set. When both or
		// neither are set, y is unchanged.
		if (this.world.upPressed && !this.world.downPressed) {
			this.position.y -= MathUtil.multiply(this.velocityY, delta);
			if (MathUtil.toPixels(this.position.y) < 15) {
				this.position.y = MathUtil.fromPixels(15);
			}
		} else if (this.world.downPressed && !this.world.upPressed) {
			this.position.y += MathUtil.multiply(this.velocityY, delta);
			if (MathUtil.toPixels(this.position.y) > this.world
					.getScreenHeight()
					- this.height) {
				this.position.y = MathUtil.fromPixels(this.world
						.getScreenHeight()
						- this.height);
			}
		}

		if (!this.dead) {

			if (this.firing) {
				// every reload amount of time subtract one charge
				this.reloadTimer += delta;
				if (this.reloadTimer >= 1500) {
					this.world.alternateCharges -= 1;
					this.reloadTimer = this.reloadTimer - 1500;
				}
				// cease firing when out of charges
				if (this.world.alternateCharges <= 0) {
					this.firing = false;
				}
			}

			// Sends message 13 when the action key is held with no alternate weapon or no charges left,
			// and message 14 when alt is held with blastMode 0.
			if (this.world.alternatePressed
					&& (this.world.alternateWeapon == 0 || this.world.alternateCharges <= 0)) {
				this.world.setMessage((byte) 13,
						"", "");
			}

			if (this.world.specialPressed && this.world.blastMode == 0) {
				this.world.setMessage((byte) 14,
						"", "");
			}

			// Only one weapon branch runs per update: alternate weapon first, then the special blast,
			// then the normal guns.
			if ((this.world.alternatePressed && this.world.alternateCharges > 0 && this.world.alternateWeapon != 0)
					|| this.firing) {
				if (this.world.alternateWeapon == 2) {
					// laser fires continuously
					this.laserSprite.reset();

				} else {
					this.world.alternatePressed = false; // one shot per key press
					// Formation shots are spaced by missileDelay, which is 500 ticks.
					long ticks = this.world.getTick() - this.lastMissileTime;
					if (ticks > this.missileDelay) {
						Bullet2 missile;
						if (this.world.alternateWeapon == 3) {
							missile = this.world.borrowShot(3);
						} else {
							missile = this.world.borrowShot(2);
						}
						// Centres the shot on the 32-pixel ship. For example, a 4-pixel shot
						// starts at x + 14.
						missile
								.setX((MathUtil.toPixels(this.position.x))
										+ (16 - missile.width / 2)); // 16 = half
																		// of
																		// player
																		// width
						missile.setY(MathUtil.toPixels(this.position.y)
								- missile.height);
						// decrement charge
						this.world.alternateCharges -= 1;

						this.lastMissileTime = this.world.getTick();

					}
				}
			} else if (this.world.specialPressed && this.world.blastMode != 0) {
				// if enough time has passed, then create missile object(s)

				// fire at a certain speed
				long ticks = this.world.getTick() - this.lastMissileTime;
				// The blast uses laserDelay but shares lastMissileTime with alternate weapon shots, so
				// the two weapons cool down together.
				if (ticks > this.laserDelay) {
					// specialPressed is cleared only once a blast actually fires.
					this.world.specialPressed = false;

					// single guided shot from the ship
					if (this.world.blastMode == 1) {
						Bullet2 missile = this.world.borrowShot(1);
						missile.sprite.setSequence(0, true);
						missile
								.setX((MathUtil.toPixels(this.position.x))
										+ (16 - missile.width / 2)); // 16 = half
																		// of
																		// player
																		// width
						missile.setY(MathUtil.toPixels(this.position.y)
								- missile.height);
						missile.guided = true;
						// row of shots from the bottom of the screen
					} else if (this.world.blastMode == 3) {
						// Fires a centre shot plus mirrored pairs every 15 pixels until the offset
						// passes middleX - 10. For example, a 240-wide screen gives offsets 15 to
						// 105, which is 7 pairs plus the centre, 15 shots in all.
						int middleX = this.world.getScreenWidth() / 2;
						Bullet2 bullet = this.world.borrowShot(1);
						bullet.sprite.setSequence(0, true);
						bullet.setX(middleX - bullet.width / 2);
						bullet.setY(this.world.getScreenHeight());
						int offset = 0;
						while (true) {
							offset += 15;
							if (offset > middleX - 10) {
								break;
							}
							bullet = this.world.borrowShot(1);
							bullet.sprite.setSequence(0, true);
							bullet.setX(middleX + offset);
							bullet.setY(this.world.getScreenHeight());
							bullet = this.world.borrowShot(1);
							bullet.sprite.setSequence(0, true);
							// The left shot's right edge sits at offset from the centre, mirroring
							// the right shot.
							bullet.setX(middleX - (offset + bullet.width));
							bullet.setY(this.world.getScreenHeight());
						}
						// shots from both sides of the screen
					} else if (this.world.blastMode == 2) {
						// Four shots enter from the left at y 25, 55, 85 and 115. Four enter from
						// the right at 40, 70, 100 and 130, so the two columns are staggered by
						// 15.
						int startY = 25;
						Bullet2 missile;
						for (int i = 0; i < 4; i += 1) {
							missile = this.world.borrowShot(1);
							missile.sprite.setSequence(2, true);
							missile.setX(-missile.width);
							missile.setY(startY);
							missile.setSpeedX(270);
							missile.setSpeedY(0);
							startY = startY + 30;
						}
						startY = 40;
						for (int i = 0; i < 4; i += 1) {
							missile = this.world.borrowShot(1);
							missile.sprite.setSequence(6, true);
							missile.setX(this.world.getScreenWidth());
							missile.setY(startY);
							missile.setSpeedX(-270);
							missile.setSpeedY(0);
							startY = startY + 30;
						}
					}

					this.world.processPending();
					this.lastMissileTime = this.world.getTick();

				}
			} else {
				if (this.world.firePressed
						|| SpaceFalconCommander.getInstance().autoFire) {
					// if enough time has passed, then create laser(s)
					long ticks = this.world.getTick() - this.lastLaserTime;
					if (ticks > this.laserDelay) {
						// gunCount 1 and 3 fire a centre shot. Above 1, two edge shots are added 4
						// pixels in from each side, and count 3 spreads them at speed 41. Count 4
						// adds a pair at speed 68 that starts at the ship's y rather than above
						// it.
						if (this.world.gunCount == 1 || this.world.gunCount == 3) {
							Bullet2 laser = this.world.borrowShot(0);
							laser
									.setX((MathUtil.toPixels(this.position.x))
											+ (16 - laser.width / 2)); // 16 =
																		// half
																		// of
																		// player
																		// width
							laser.setY(MathUtil.toPixels(this.position.y)
									- laser.height);
						}
						if (this.world.gunCount > 1) {
							// two shots from the ship's edges
							Bullet2 laser1 = this.world.borrowShot(0);
							Bullet2 laser2 = this.world.borrowShot(0);
							laser1.setX((MathUtil.toPixels(this.position.x)) + 4);
							laser1.setY(MathUtil.toPixels(this.position.y)
									- laser1.height);
							laser2
									.setX((MathUtil.toPixels(this.position.x))
											+ 32 - (4 + laser2.width));
							laser2.setY(MathUtil.toPixels(this.position.y)
									- laser2.height);
							if (this.world.gunCount == 3) {
								laser1.setSpeedX(-41);
								laser2.setSpeedX(41);
							}
						}
						if (this.world.gunCount == 4) {
							// two more angled shots
							Bullet2 laser1 = this.world.borrowShot(0);
							Bullet2 laser2 = this.world.borrowShot(0);
							laser1.setX((MathUtil.toPixels(this.position.x)) + 4);
							laser1.setY((MathUtil.toPixels(this.position.y)));
							laser2
									.setX((MathUtil.toPixels(this.position.x))
											+ 32 - (4 + laser2.width));
							laser2.setY(MathUtil.toPixels(this.position.y));
							laser1.setSpeedX(-68);
							laser2.setSpeedX(68);
						}
						if (this.world.secondaryWeapon != -1) {
							// Pipe shot offsets follow the current frame 0, 1 or 2. Any other
							// frame leaves x as borrowShot returned it.
							int direction = this.sprite.getFrame();

							// shoot laser from left pipe
							if (this.world.secondaryWeapon == 0
									|| this.world.secondaryWeapon == 1) {
								Bullet2 laser = this.world.borrowShot(0);
								switch (direction) {
								case 0:
									laser.setX(MathUtil
											.toPixels(this.position.x) - 8);
									break;
								case 1:
									laser.setX(MathUtil
											.toPixels(this.position.x) - 9);
									break;
								case 2:
									laser.setX(MathUtil
											.toPixels(this.position.x) - 4);
									break;
								}

								laser.setY(MathUtil.toPixels(this.position.y));
							}

							// shoot laser from right pipe
							if (this.world.secondaryWeapon == 0
									|| this.world.secondaryWeapon == 2) {
								Bullet2 laser = this.world.borrowShot(0);
								switch (direction) {
								case 0:
									laser.setX(MathUtil
											.toPixels(this.position.x) + 32 - 4);
									break;
								case 1:
									laser.setX(MathUtil
											.toPixels(this.position.x) + 32 + 1);
									break;
								case 2:
									laser.setX(MathUtil
											.toPixels(this.position.x) + 32);
									break;
								}

								laser.setY(MathUtil.toPixels(this.position.y));
							}
						}
						// The gun timer restarts only when the guns actually fire.
						this.lastLaserTime = this.world.getTick();
					}
				}
			}
		} else {
			this.firing = false;
		}

		this.updateBounds();

		return true;

	}

	/**
	 * The beam is drawn 135 pixels above the ship from x + 15, shifted by -2, 0 or +2 according to
	 * the frame.
	 */
	public final void draw(Graphics graphics) {
			this.sprite.paint(graphics, this.getX(), this.getY());
			if (this.firing) {
				switch (this.sprite.getFrame()) {
				case 0:
					this.laserSprite.paint(graphics, this.getX() + 15 - 2,
							this.getY() - 135);
					break;
				case 1:
					this.laserSprite
							.paint(graphics, this.getX() + 15, this.getY() - 135);
					break;
				case 2:
					this.laserSprite.paint(graphics, this.getX() + 15 + 2,
							this.getY() - 135);
					break;
				}
			}
			// The frame is saved before the pipes switch the sprite to sequence 1, which changes
			// getFrame.
			int dir = this.sprite.getFrame();
			if (this.world.secondaryWeapon == 0
					|| this.world.secondaryWeapon == 1) {
				switch (dir) {
				case 0:
					this.sprite.setSequence(1, false);
					this.sprite.setFrame(0);
					this.sprite.paint(graphics, this.getX() - 6, this.getY()
							+ 1);
					break;
				case 1:
					this.sprite.setSequence(1, false);
					this.sprite.setFrame(0);
					this.sprite.paint(graphics, this.getX() - 7, this.getY()
							+ 1);
					break;
				case 2:
					this.sprite.setSequence(1, false);
					this.sprite.setFrame(0);
					this.sprite.paint(graphics, this.getX() - 3, this.getY()
							+ 1);
					break;
				}
			}

			if (this.world.secondaryWeapon == 0
					|| this.world.secondaryWeapon == 2) {
				switch (dir) {
				case 0:
					this.sprite.setSequence(1, false);
					this.sprite.setFrame(1);
					this.sprite.paint(graphics, this.getX() + 20, this.getY()
							+ 1);
					break;
				case 1:
					this.sprite.setSequence(1, false);
					this.sprite.setFrame(1);
					this.sprite.paint(graphics, this.getX() + 32, this.getY()
							+ 1);
					break;
				case 2:
					this.sprite.setSequence(1, false);
					this.sprite.setFrame(1);
					this.sprite.paint(graphics, this.getX() + 31, this.getY()
							+ 1);
					break;
				}
			}

	}

}
