/**
 * An enemy ship, a pickup carrier or a boss. Its kind is the pool it belongs to.
 */
public final class Actor extends Entity {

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

    private int fireInterval;
    private long lastFireTime;

    public Actor(byte kind) {
        this.m_lives = kind;
    }

    public final void loadImages(Animation animation) {
        this.sprite = new Sprite(animation, 0);
        this.width = animation.frames[0][0].getWidth();
        this.height = animation.frames[0][0].getHeight();
        this.hitWidth = this.width;
        this.hitHeight = this.height;
    }

    public final void reset() {
        this.behavior = 0;
        this.groupIndex = 0;
        this.maxHealth = MathUtil.toFixed(1);
        this.health = this.maxHealth;
        this.points = 100;
        this.fireInterval = 0;
        this.lastFireTime = this.world.getTick();
        this.setSpeedX(0);
        this.setSpeedY(54);
        this.sprite.reset();
    }

    public final void setMovement(byte movement) {
        this.behavior = movement;
    }

    public final void setSpeed(int speedX, int speedY) {
        this.setSpeedX(speedX);
        this.setSpeedY(speedY);
    }

    public final void setSecondSpeed(int speedX, int speedY) {
    }

    public final void setThirdSpeed(int speedX, int speedY) {
    }

    public final void setTarget(int x, int y) {
    }

    public final void setFireInterval(int interval) {
        this.fireInterval = interval;
    }

    public final void setWaitTime(int time) {
    }

    public final void setSwing(int x, int y) {
    }

    public final void setShotSpeed(int speedX, int speedY) {
    }

    public final boolean absorbHit(int side, Bullet2 shot) {
        this.health -= MathUtil.toFixed(1);
        return this.health > 0;
    }

    public final void destroy() {
        this.world.onKill(this);
    }

    public final boolean update(int delta) {
        this.position.x += MathUtil.multiply(this.velocityX, delta);
        this.position.y += MathUtil.multiply(this.velocityY, delta);
        this.updateBounds();
        return this.getY() < this.world.getScreenHeight();
    }
}
