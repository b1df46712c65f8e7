import javax.microedition.lcdui.Image;

/**
 * This class represents a collection of images which can be sequenced together
 * with a frame delay.
 * 
 */
public final class Animation {
	/**
	 * This is the collection of images sequences contained in this object.
	 */
	public Image[][] frames;
	/**
	 * Counts the frames added so far. The arrays may be longer.
	 */
	private int frameCount;
	private int[] advances;
	private int[] frameWidths;
	private int[] frameHeights;

	/**
	 * Create an empty animation.
	 * 
	 * @param numFrames
	 *            the number of frames to allocate for this animation.
	 */
	public Animation(final int numFrames) {
		this.advances = new int[numFrames];
		this.frameWidths = new int[numFrames];
		this.frameHeights = new int[numFrames];
		this.frames = new Image[numFrames][];
	}

	/**
	 * Adds a frame to this animation.
	 * 
	 * @param frames
	 *            the frame images to use
	 * @param advance
	 *            the amount of time to turn over to the next frame.
	 */
	public final void addFrame(final Image[] frames, final int advance) {

		// Post-increment makes this the slot to fill. Once capacity is reached, each new frame
		// grows every array by one, so Animation(0) also works.
		int frameToSet = this.frameCount++;

		if (frameToSet >= this.frames.length) {
			// automatically grows the number of frames by one.
			this.advances = ArrayUtil.grow(this.advances, 1);
			this.frameWidths = ArrayUtil.grow(this.frameWidths, 1);
			this.frameHeights = ArrayUtil.grow(this.frameHeights, 1);
			this.frames = ArrayUtil.grow(this.frames, 1);
		}
		this.advances[frameToSet] = advance;
		// Width and height are taken from the first image, so the array must hold at least one
		// image.
		this.frameWidths[frameToSet] = frames[0].getWidth();
		this.frameHeights[frameToSet] = frames[0].getHeight();
		this.frames[frameToSet] = frames;
	}

	/**
	 * Gets the advance property for a specific frame.
	 * 
	 * @param frame
	 *            frame index for which to obtain the advance property
	 * @return advance the amount of time to advance by AFTER this frame
	 *         finishes
	 */
	public final int getAdvance(final int frame) {
		return this.advances[frame];
	}

	/**
	 * Gets the per-image advance property for a specific frame.
	 * 
	 * @param frame
	 *            the index of the frame from which to get the property
	 * @return the per-image advance time for this frame
	 */
	public final int getFrameAdvance(final int frame) {
		// Integer division spreads the frame advance over its images. For example, 150 over 2
		// images gives 75.
		return this.advances[frame] / this.frames[frame].length;
	}

	/**
	 * Cuts a grid of equally sized sub-images from a larger image.
	 * 
	 * @param source
	 *            The source image
	 * @param atX
	 *            The x offset to read from the source image.
	 * @param atY
	 *            The y offset to start reading from the source image.
	 * @param w
	 *            The number of frames across.
	 * @param h
	 *            The number of rows of frames.
	 * @param frameWidth
	 *            The width of the frame.
	 * @param frameHeight
	 *            The height of the frame.
	 * @return the frames cut from the source image, row by row.
	 */
	public static Image[] splitImage(final Image source, final int atX,
			final int atY, final int w, final int h, final int frameWidth,
			final int frameHeight) {
		// Images are stored row by row, so cell (i, j) lands at index j * w + i.
		Image[] images = new Image[w * h];

		int count = 0;
		for (int j = 0; j < h; j++) {
			for (int i = 0; i < w; i++) {
				int imgIndex = count++;
				Image subImage;
				int x = atX + (i * frameWidth);
				int y = atY + (j * frameHeight);
				// A request covering the whole source returns the source itself instead of a copy.
				if (x == 0 && y == 0 && frameWidth == source.getWidth()
						&& frameHeight == source.getHeight()) {
					subImage = source;
				} else {
					// copy the frame's pixels into a new image
					int[] dataBuffer = new int[frameWidth * frameHeight];
					// The region must lie inside the source image, or getRGB throws.
					// createRGBImage with alpha true keeps transparency.
					source.getRGB(dataBuffer, 0, frameWidth, x, y, frameWidth,
							frameHeight);
					subImage = Image.createRGBImage(dataBuffer, frameWidth,
							frameHeight, true);
				}
				images[imgIndex] = subImage;
			}
		}

		return images;
	}
}
