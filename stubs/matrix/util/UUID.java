/*
 * Plain stand-in for the platform's matrix.util.UUID, which can't be had.
 */
package matrix.util;

public class UUID {

	public static String getNewUUIDString() {
		return java.util.UUID.randomUUID().toString();
	}
}
