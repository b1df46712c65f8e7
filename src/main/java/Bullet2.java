/**
 * A shot. Kinds 0 to 3 are the player's and fly up unless given a speed; kinds 4 to 13 are the
 * enemies' and fly along the speed they are given. A guided shot, and every kind 2 missile, steers
 * toward the actor in target, taking the nearest active actor when it has none. A shot ends once it
 * has left the screen in the direction it flies.
 */
public final class Bullet2 extends Entity {

    private static final int PLAYER_SPEED = 405;
    private static final int ENEMY_SPEED = 135;
    private static final int GUIDED_SPEED = 270;

    public boolean active;
    public boolean guided;
    public Actor target;
    public int health;
    public int points;
    public long lastHitTime;

    public Bullet2(byte kind) {
        this.kind = kind;
    }

    public final void reset() {
        this.guided = false;
        this.target = null;
        this.fromBurst = false;
        this.lastHitTime = 0;
        this.health = MathUtil.toFixed(1);
        this.setSpeedX(0);
        if (this.getSide() == 0) {
            this.setSpeedY(-PLAYER_SPEED);
            this.points = 0;
        } else {
            this.setSpeedY(ENEMY_SPEED);
            this.points = 10;
        }
        this.sprite.reset();
    }

    /**
     * 0 for the player's shots, 1 for the enemies'.
     */
    public final int getSide() {
        return this.kind < 4 ? 0 : 1;
    }

    /**
     * Whether this shot goes on after touching a shot of the given side. Shots only stop each
     * other across sides, and the electro line and the boss shots stop for nothing.
     */
    public final boolean canHit(int side) {
        return side == this.getSide() || this.kind == 3 || this.kind >= 12;
    }

    public final boolean update(int delta) {
        if (this.guided || this.kind == 2) {
            this.steer();
        }
        this.position.x += MathUtil.multiply(this.velocityX, delta);
        this.position.y += MathUtil.multiply(this.velocityY, delta);
        this.updateBounds();
        int x = this.getX();
        int y = this.getY();
        return !((this.velocityY < 0 && y + this.height < 0)
                || (this.velocityY > 0 && y > this.world.getScreenHeight())
                || (this.velocityX < 0 && x + this.width < 0)
                || (this.velocityX > 0 && x > this.world.getScreenWidth()));
    }

    private void steer() {
        if (this.target == null || !this.target.active) {
            this.target = this.nearestActor();
            if (this.target == null) {
                return;
            }
        }
        int dx = this.target.getX() + this.target.getWidth() / 2 - (this.getX() + this.width / 2);
        int dy = this.target.getY() + this.target.getHeight() / 2 - (this.getY() + this.height / 2);
        int distance = (int) Math.sqrt((double) dx * dx + (double) dy * dy);
        if (distance > 0) {
            this.setSpeedX(GUIDED_SPEED * dx / distance);
            this.setSpeedY(GUIDED_SPEED * dy / distance);
        }
    }

    private Actor nearestActor() {
        Actor nearest = null;
        int best = Integer.MAX_VALUE;
        for (byte kind = 0; kind <= 15; kind++) {
            EntityList pool = this.world.getActorPool(kind);
            for (Entity e = pool == null ? null : pool.getHead(); e != null; e = e.getNext()) {
                int d = Math.abs(e.getX() - this.getX()) + Math.abs(e.getY() - this.getY());
                if (d < best && e.getY() >= 0) {
                    best = d;
                    nearest = (Actor) e;
                }
            }
        }
        return nearest;
    }
}
