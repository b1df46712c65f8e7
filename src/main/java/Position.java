/**
 * This class represents a coordinate for an object.
 * 
 */
public final class Position {

	// x and y coordinates in fixed precision
	/**
	 * This field represents the position of this object on the horizontal axis.
	 */
	public int x;
	/**
	 * This field represents the position of this object on the vertical axis.
	 */
	public int y;

}
