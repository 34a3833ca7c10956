/*
 * Contract for objects that convert to and from a serial string.
 */
package unnamed;

@SuppressWarnings("unused")
public interface SerialStringable {

	String VERSION_ID = "version";

	public void fromSerialString(String inputString);
	public String toSerialString();
}
