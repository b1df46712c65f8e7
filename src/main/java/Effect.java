/**
 * A pickup. It falls from where it was placed and ends once it has left the bottom of the screen;
 * its kind is the power-up that catching it gives.
 */
public final class Effect extends Entity {

    public boolean active;

    public Effect(byte kind) {
        this.kind = kind;
    }

    public final void reset() {
        this.setSpeedY(54);
        this.sprite.reset();
    }

    public final boolean update(int delta) {
        this.position.y += MathUtil.multiply(this.velocityY, delta);
        this.updateBounds();
        return this.getY() < this.world.getScreenHeight();
    }
}
