/*
 * Base for game objects: it keeps a fixed-point Position and velocity, a Sprite painted at the
 * pixel position, a size and hit box, and prev/next links that EntityList rewires to chain
 * entities. The pixel getters and setters convert through MathUtil, so callers work in whole
 * pixels while subclasses move position in fixed-point units in update(). updateBounds derives
 * screenX and screenY from the pixel position plus the offset.
 */
import javax.microedition.lcdui.Graphics;

abstract public class Entity {

	/**
	 * Taken from GameScreen.getInstance() in the constructor, so that instance must exist before
	 * any entity is created.
	 */
	protected GameScreen world;
	protected byte kind;
	/**
	 * Owned by EntityList, which relinks these on every take and addLast; changing them elsewhere
	 * corrupts its chains.
	 */
	private Entity next;
	private Entity prev;

    protected Position position;

    public Sprite sprite;

	protected int width;
	protected int height;
	public int hitWidth;
	public int hitHeight;
	protected int velocityX;
	protected int velocityY;

    public int screenX;
	public int screenY;

    protected int offsetX;
	protected int offsetY;

    public boolean fromBurst = false;

	public Entity() {
		this.position = new Position();
		this.world = GameScreen.getInstance();
	}

	abstract public boolean update(int delta);

	public void draw(Graphics g) {
		this.sprite.paint(g, this.getX(), this.getY());
	}

	public void reset() {
	}

	/**
	 * Takes the animation's first sequence as the sprite; the size and the hit box are those of
	 * its first image.
	 */
	public void loadImages(Animation animation) {
		this.sprite = new Sprite(animation, 0);
		this.width = animation.frames[0][0].getWidth();
		this.height = animation.frames[0][0].getHeight();
		this.hitWidth = this.width;
		this.hitHeight = this.height;
	}

	/**
	 * @return the kind
	 */
	public final byte getKind() {
		return this.kind;
	}

	public final Entity getNext() {
		return this.next;
	}

	public final void setNext(Entity next) {
		this.next = next;
	}

	public final Entity getPrev() {
		return this.prev;
	}

	public final void setPrev(Entity prev) {
		this.prev = prev;
	}

	public final int getX() {
		return MathUtil.toPixels(this.position.x);
	}

	public final void setX(int value) {
		this.position.x = MathUtil.fromPixels(value);
	}

	public final int getY() {
		return MathUtil.toPixels(this.position.y);
	}

	public final void setY(int value) {
		this.position.y = MathUtil.fromPixels(value);
	}

	public final int getWidth() {
		return this.width;
	}

	public final int getHeight() {
		return this.height;
	}

	public final void setSpeedX(final int speed) {
		this.velocityX = MathUtil.fromPixels(speed);
	}

	public final int getSpeedX() {
		return MathUtil.toPixels(this.velocityX);
	}

	public final void setSpeedY(final int speed) {
		this.velocityY = MathUtil.fromPixels(speed);
	}

	public final int getSpeedY() {
		return MathUtil.toPixels(this.velocityY);
	}

	/**
	 * Must be called after moving, or screenX and screenY stay stale; at pixel x 50 with offsetX
	 * 1, screenX becomes 51.
	 */
	protected final void updateBounds() {
		this.screenX = this.getX() + this.offsetX;
		this.screenY = this.getY() + this.offsetY;
	}

}
