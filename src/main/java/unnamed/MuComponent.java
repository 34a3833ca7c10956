package unnamed;

/**
 * Implemented by MU components that need initialization after construction.
 */
public interface MuComponent {

	/**
	 * Called only for the first environment created, after all its components exist.
	 */
	public void muInit();

}
