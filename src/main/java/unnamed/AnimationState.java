package unnamed;

/**
 * Collects what one animation step of the display produced: whether the screen has to be painted
 * again.
 */
public class AnimationState {

	/**
	 * set when an element changed its look during this step
	 */
	private boolean repaintNeeded;

	/**
	 * Notes that the screen has to be painted again after this step.
	 */
	public void requestRepaint () {
		this.repaintNeeded = true;
	}

	/**
	 * Tells whether some element asked for a repaint since the last {@link #reset()}.
	 *
	 * @return true when the screen has to be painted again
	 */
	public boolean isRepaintNeeded () {
		return this.repaintNeeded;
	}

	/**
	 * Starts a new step.
	 */
	public void reset () {
		this.repaintNeeded = false;
	}
}
