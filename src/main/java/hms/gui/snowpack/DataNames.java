package hms.gui.snowpack;

// simple holder of three related name strings
class DataNames {
	/**
	 * Three package-private fields, each null until assigned.
	 */
	String name;
	String alias;
	String note;
}
