package hms.model.data;

/**
 * Names and paths of the project's data.
 *
 * <p>SKELETON: only the members written so far; the rest that callers use are still missing.
 */
public final class DataPaths {

	private DataPaths() {
	}

	/**
	 * Element and data names are matched without regard to case or surrounding blanks.
	 *
	 * @param a one name
	 * @param b another name
	 * @return true when the two name the same thing
	 */
	public static boolean namesMatch(String a, String b) {
		return a != null && b != null && a.trim().equalsIgnoreCase(b.trim());
	}
}
