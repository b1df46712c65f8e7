/**
 * A hit or explosion marker: plays its animation once where it was placed, then ends. Kind 0 is
 * the explosion, kind 1 the small hit spark.
 */
public final class Bullet extends Entity {

    public boolean active;
    private int duration;
    private int age;

    public Bullet(byte kind) {
        this.kind = kind;
    }

    public final void loadImages(Animation animation) {
        super.loadImages(animation);
        this.duration = animation.getAdvance(0);
    }

    public final void reset() {
        this.age = 0;
        this.sprite.reset();
    }

    public final boolean update(int delta) {
        this.age += delta;
        return this.age < this.duration;
    }
}
