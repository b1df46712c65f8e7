/**
 * An enemy: a meteor (kind 0), a crossing ship (2), a bonus carrier (3), a fighter (4 to 11), a
 * miniboss (12 to 14) or a boss (15 to 18). Its kind is the pool it belongs to and sets its hits,
 * points and guns; the stage script then sets its movement and may change the rest.
 *
 * Movements (setMovement), all starting at the first speed:
 * 1 straight on; with a third speed it drops along it at the far side, its x turned back.
 * 2 roams: turns at the sides, at y 15 and at stopY (half the screen when unset).
 * 3 and 20 cross, turning at the sides; 21 turns at a side only once.
 * 5 falls swaying, its x speed (41 unless set) turned every waitTime (1000 unless set).
 * 2, 3 and 5 turn their x speed every waitTime when one is set.
 * 6, 7, 16, 18, 22 and 23 go to the target y. Then 6 climbs back, 7 flies at the player, 22 and
 * 23 take the second speed, and 16 and 18 swing around that spot at the second speed: each axis
 * with a swing goes back and forth that far, an axis without one drifts. 18 holds still, and holds
 * its fire, until its phase is raised when holdPosition is set.
 * 8 and 9 head for the target point, then take the second speed.
 * 10 to 15, 17 and 24 go to the target x, take the second speed, its y turned toward the target
 * y, and at the target y take the third speed, if any.
 * 19 takes the second speed, its x keeping the direction, once past the middle of the screen.
 * 9, 11, 13, 15, 23 and 16 of group 1 mirror the second speed's x.
 * 25 to 28 are the bosses: they come down shielded to y 20, then roam the top of the screen; 26
 * to 28 also bob, and 28 follows the player.
 * Any movement stops coming down at stopY, when set.
 *
 * It fires every fireInterval ms (none for 0) while wholly on the screen. The shot kind is the
 * actor's kind for 4 to 11, 4 for kind 1, 9 to 11 for the minibosses and 12 for the bosses.
 * shotType: 0 one shot at the shot speed (135 down unless setShotSpeed), 3 one at the player, 4 a
 * fan of three, 5 a pair from both sides, 19 and 21 a pair from both sides flying apart.
 * Minibosses fire pairs and bosses fans; from kind 17 on they also aim a kind 13 shot at the player.
 *
 * A hit takes one unit of health, three for a missile or the electro line; hitPoints is the health
 * it starts with, read at its first update. A shielded or non-solid actor takes no harm from shots.
 * value, when set, gives the points in hundreds.
 */
public final class Actor extends Entity {

    private static final int[] HITS = {1, 1, 2, 3, 1, 1, 1, 2, 2, 2, 2, 3, 20, 25, 30, 40, 50, 60, 80};
    private static final int[] POINTS = {50, 100, 500, 0, 100, 100, 150, 200, 200, 250, 300, 400,
            2000, 2500, 3000, 10000, 15000, 20000, 25000};
    private static final int[] FIRE = {0, 3000, 0, 0, 3000, 3000, 3000, 2500, 3000, 3000, 3000, 3000,
            2000, 1800, 1600, 1500, 1300, 1100, 1000};

    public boolean active;
    public byte behavior;
    public int groupIndex;
    public int health;
    public int maxHealth;
    public int shotType;
    public int stopY;
    public int value;
    public int phase;
    public boolean holdPosition;
    public int hitPoints;
    public boolean solid;
    public int points;
    public boolean shielded;
    public long lastHitTime;

    private int leg;
    private int age;
    private int turnTime;
    private int fireInterval;
    private int fireTimer;
    private int secondX;
    private int secondY;
    private int thirdX;
    private int thirdY;
    private int targetX;
    private int targetY;
    private int waitTime;
    private int swingX;
    private int swingY;
    private int anchorX;
    private int anchorY;
    private int shotSpeedX;
    private int shotSpeedY;

    public Actor(byte kind) {
        this.kind = kind;
    }

    public final void reset() {
        int kind = this.kind;
        this.behavior = 0;
        this.groupIndex = 0;
        this.phase = 0;
        this.holdPosition = false;
        this.solid = true;
        this.shielded = false;
        this.stopY = 0;
        this.value = 0;
        this.hitPoints = HITS[kind];
        this.maxHealth = MathUtil.toFixed(this.hitPoints);
        this.health = this.maxHealth;
        this.points = POINTS[kind];
        this.lastHitTime = -9999;
        this.shotType = kind >= 15 ? 4 : kind >= 12 ? 5 : 0;
        this.fireInterval = FIRE[kind];
        this.fireTimer = 0;
        this.shotSpeedX = 0;
        this.shotSpeedY = 135;
        this.leg = 0;
        this.age = -1;
        this.turnTime = 0;
        this.waitTime = 0;
        this.secondX = this.secondY = this.thirdX = this.thirdY = 0;
        this.targetX = this.targetY = 0;
        this.swingX = this.swingY = 0;
        this.setSpeed(kind == 2 ? 54 : 0, kind == 2 ? 0 : 68);
        this.sprite.setSequence(0, true);
    }

    public final void setMovement(byte movement) {
        this.behavior = movement;
        if (movement == 5) {
            this.setSpeedX(41);
            this.waitTime = 1000;
        }
    }

    public final void setSpeed(int speedX, int speedY) {
        this.setSpeedX(speedX);
        this.setSpeedY(speedY);
    }

    public final void setSecondSpeed(int speedX, int speedY) {
        this.secondX = speedX;
        this.secondY = speedY;
    }

    public final void setThirdSpeed(int speedX, int speedY) {
        this.thirdX = speedX;
        this.thirdY = speedY;
    }

    public final void setTarget(int x, int y) {
        this.targetX = x;
        this.targetY = y;
    }

    public final void setFireInterval(int interval) {
        this.fireInterval = interval;
    }

    public final void setWaitTime(int time) {
        this.waitTime = time;
    }

    public final void setSwing(int x, int y) {
        this.swingX = x;
        this.swingY = y;
    }

    public final void setShotSpeed(int speedX, int speedY) {
        this.shotSpeedX = speedX;
        this.shotSpeedY = speedY;
    }

    /**
     * False when the hit destroys it.
     */
    public final boolean absorbHit(int side, Bullet2 shot) {
        if (this.shielded || !this.solid) {
            return true;
        }
        this.health -= MathUtil.toFixed(shot.getKind() >= 2 ? 3 : 1);
        return this.health > 0;
    }

    public final void destroy() {
        this.world.onKill(this);
    }

    public final boolean update(int delta) {
        int w = this.world.getScreenWidth();
        int h = this.world.getScreenHeight();
        int x = this.getX();
        int y = this.getY();
        if (this.age < 0) {
            this.age = 0;
            this.maxHealth = MathUtil.toFixed(this.hitPoints);
            this.health = this.maxHealth;
            if (this.value > 0) {
                this.points = this.value * 100;
            }
            if (this.behavior == 8 || this.behavior == 9) {
                aim(this, this.targetX - x, this.targetY - y, this.speed());
            }
        }
        this.age += delta;

        switch (this.behavior) {
        case 1:
            if (this.leg == 0 && (this.thirdX != 0 || this.thirdY != 0) && this.atSide(w)) {
                this.leg = 1;
                this.setSpeed(this.velocityX > 0 ? -Math.abs(this.thirdX) : Math.abs(this.thirdX), this.thirdY);
            }
            break;
        case 2:
            this.velocityY = turn(y, 15, this.stopY > 0 ? this.stopY : h / 2, this.velocityY);
            // fall through
        case 3:
        case 5:
            if (this.waitTime > 0 && this.age >= this.turnTime + this.waitTime) {
                this.turnTime += this.waitTime;
                this.velocityX = -this.velocityX;
            }
            // fall through
        case 20:
            if (this.atSide(w)) {
                this.velocityX = -this.velocityX;
            }
            break;
        case 21:
            if (this.leg == 0 && this.atSide(w)) {
                this.leg = 1;
                this.velocityX = -this.velocityX;
            }
            break;
        case 6:
        case 7:
        case 16:
        case 18:
        case 22:
        case 23:
            if (this.leg == 0 && reached(y, this.targetY, this.velocityY)) {
                this.leg = 1;
                this.anchorX = x;
                this.anchorY = y;
                if (this.behavior == 6) {
                    this.velocityY = -this.velocityY;
                } else if (this.behavior == 7) {
                    LaserShip player = this.world.getPlayer();
                    aim(this, player.getX() + player.getWidth() / 2 - (x + this.width / 2),
                            player.getY() + player.getHeight() / 2 - (y + this.height / 2), this.speed());
                } else if (this.behavior == 22 || this.behavior == 23) {
                    this.setSpeed(this.mirror(this.secondX), this.secondY);
                } else {
                    this.setSpeed(0, 0);
                }
            }
            if (this.leg == 1 && (this.behavior == 16 || this.behavior == 18)
                    && (!this.holdPosition || this.phase > 0)) {
                this.leg = 2;
                this.setSpeed(this.mirror(this.secondX), this.secondY);
            }
            if (this.leg == 2) {
                if (this.swingX > 0) {
                    this.velocityX = turn(x, this.anchorX - this.swingX, this.anchorX + this.swingX, this.velocityX);
                }
                if (this.swingY > 0) {
                    this.velocityY = turn(y, this.anchorY - this.swingY, this.anchorY + this.swingY, this.velocityY);
                }
            }
            break;
        case 8:
        case 9:
            if (this.leg == 0 && reached(y, this.targetY, this.velocityY)) {
                this.leg = 1;
                this.setSpeed(this.mirror(this.secondX), this.secondY);
            }
            break;
        case 10:
        case 11:
        case 12:
        case 13:
        case 14:
        case 15:
        case 17:
        case 24:
            if (this.leg == 0 && reached(x, this.targetX, this.velocityX)) {
                this.leg = 1;
                this.setSpeed(this.mirror(this.secondX),
                        this.targetY < y ? -Math.abs(this.secondY) : Math.abs(this.secondY));
            } else if (this.leg == 1 && reached(y, this.targetY, this.velocityY)) {
                this.leg = 2;
                if (this.thirdX != 0 || this.thirdY != 0) {
                    this.setSpeed(this.thirdX, this.thirdY);
                }
            }
            break;
        case 19:
            if (this.leg == 0 && reached(x + this.width / 2, w / 2, this.velocityX)) {
                this.leg = 1;
                this.setSpeed(this.velocityX < 0 ? -Math.abs(this.secondX) : Math.abs(this.secondX), this.secondY);
            }
            break;
        case 25:
        case 26:
        case 27:
        case 28:
            if (this.leg == 0) {
                this.shielded = true;
                if (reached(y, 20, this.velocityY)) {
                    this.leg = 1;
                    this.shielded = false;
                    this.setSpeed(41 + 13 * (this.behavior - 25), this.behavior == 25 ? 0 : 20);
                }
            } else {
                if (this.behavior == 28) {
                    LaserShip player = this.world.getPlayer();
                    int dx = player.getX() + player.getWidth() / 2 - (x + this.width / 2);
                    this.setSpeedX(dx > 4 ? 54 : dx < -4 ? -54 : 0);
                }
                if (this.atSide(w)) {
                    this.velocityX = -this.velocityX;
                }
                this.velocityY = turn(y, 15, h / 4, this.velocityY);
            }
            break;
        }

        if (this.stopY > 0 && this.velocityY > 0 && y > this.stopY) {
            this.setY(this.stopY);
            this.velocityY = 0;
        }

        this.position.x += MathUtil.multiply(this.velocityX, delta);
        this.position.y += MathUtil.multiply(this.velocityY, delta);
        this.updateBounds();
        x = this.getX();
        y = this.getY();

        if (this.fireInterval > 0 && x >= 0 && x + this.width <= w && y >= 15 && y + this.height <= h
                && (!this.holdPosition || this.phase > 0)) {
            this.fireTimer += delta;
            if (this.fireTimer >= this.fireInterval) {
                this.fireTimer = 0;
                this.fire();
            }
        }

        // Like the player's ship: frame 0 banks left, 1 flies straight, 2 banks right.
        int direction = this.velocityX < 0 ? 0 : this.velocityX > 0 ? 2 : 1;
        if (this.kind >= 4 && this.kind <= 7) {
            this.sprite.setFrame(direction);
        } else if (this.kind == 18) {
            this.sprite.setSequence(direction == 1 ? 0 : direction == 0 ? 1 : 2, false);
        }

        return !((x + this.width < 0 && this.velocityX < 0) || (x > w && this.velocityX > 0)
                || (y + this.height < 0 && this.velocityY < 0) || (y > h && this.velocityY > 0));
    }

    private void fire() {
        int kind = this.kind;
        int shotKind = kind >= 15 ? 12 : kind >= 12 ? kind - 3 : kind < 4 ? 4 : kind;
        int centre = this.getX() + this.width / 2;
        int left = this.getX() + 4;
        int right = this.getX() + this.width - 4;
        int sx = this.shotSpeedX;
        int sy = this.shotSpeedY;
        switch (this.shotType) {
        case 3:
            this.aimShot(shotKind, centre);
            break;
        case 4:
            this.shoot(shotKind, centre, sx - 41, sy);
            this.shoot(shotKind, centre, sx, sy);
            this.shoot(shotKind, centre, sx + 41, sy);
            break;
        case 5:
            this.shoot(shotKind, left, sx, sy);
            this.shoot(shotKind, right, sx, sy);
            break;
        case 19:
        case 21:
            this.shoot(shotKind, left, -Math.abs(sx), sy);
            this.shoot(shotKind, right, Math.abs(sx), sy);
            break;
        default:
            this.shoot(shotKind, centre, sx, sy);
            break;
        }
        if (kind >= 17) {
            this.aimShot(13, centre);
        }
    }

    private Bullet2 shoot(int kind, int x, int speedX, int speedY) {
        Bullet2 shot = this.world.borrowShot(kind);
        shot.setX(x - shot.getWidth() / 2);
        shot.setY(this.getY() + this.height / 2);
        shot.setSpeedX(speedX);
        shot.setSpeedY(speedY);
        return shot;
    }

    private void aimShot(int kind, int x) {
        Bullet2 shot = this.shoot(kind, x, 0, 0);
        LaserShip player = this.world.getPlayer();
        aim(shot, player.getX() + player.getWidth() / 2 - x, player.getY() + player.getHeight() / 2
                - (this.getY() + this.height / 2), (int) Math.sqrt(this.shotSpeedX * this.shotSpeedX
                + this.shotSpeedY * this.shotSpeedY));
    }

    private int speed() {
        int sx = this.getSpeedX();
        int sy = this.getSpeedY();
        return (int) Math.sqrt(sx * sx + sy * sy);
    }

    private int mirror(int speedX) {
        int b = this.behavior;
        return b == 9 || b == 11 || b == 13 || b == 15 || b == 23 || (b == 16 && this.groupIndex == 1)
                ? -speedX : speedX;
    }

    /**
     * True when moving toward a side it has reached; an actor coming in from beyond a side is not
     * turned.
     */
    private boolean atSide(int screenWidth) {
        int x = this.getX();
        return (x < 0 && this.velocityX < 0) || (x + this.width > screenWidth && this.velocityX > 0);
    }

    /**
     * The velocity turned back once the position has passed low going down or high going up.
     */
    private static int turn(int position, int low, int high, int velocity) {
        return (position < low && velocity < 0) || (position > high && velocity > 0) ? -velocity : velocity;
    }

    /**
     * Whether moving at velocity has brought position to target; never when standing still.
     */
    private static boolean reached(int position, int target, int velocity) {
        return velocity > 0 ? position >= target : velocity < 0 && position <= target;
    }

    /**
     * Sets the mover's speed to speed pixels a second along dx, dy.
     */
    private static void aim(Entity mover, int dx, int dy, int speed) {
        int distance = (int) Math.sqrt((double) dx * dx + (double) dy * dy);
        if (distance > 0) {
            mover.setSpeedX(speed * dx / distance);
            mover.setSpeedY(speed * dy / distance);
        }
    }
}
