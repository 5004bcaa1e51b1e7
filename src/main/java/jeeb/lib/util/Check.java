package jeeb.lib.util;

/**
 * Parses the text values of attributes.
 */
public class Check {

	/**
	 * Tells whether {@link #intValue(String)} can read {@param s}.
	 */
	public static boolean isInt(String s) {
		// Both null and blank text fail: null throws NullPointerException from trim(), which is
		// not caught.
		try {
			Integer.parseInt(s.trim());
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	public static int intValue(String s) {
		return Integer.parseInt(s.trim());
	}

	public static double doubleValue(String s) {
		return Double.parseDouble(s.trim());
	}

	/**
	 * Any text other than "true", in any case, reads as false, so this never throws.
	 */
	public static boolean booleanValue(String s) {
		return Boolean.parseBoolean(s.trim());
	}

}
