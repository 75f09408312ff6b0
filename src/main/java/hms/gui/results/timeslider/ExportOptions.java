package hms.gui.results.timeslider;

/**
 * How gridded results are exported over a range of dates: into one file, or into a file for
 * each time step.
 */
public class ExportOptions {

	private final boolean singleFile;

	/**
	 * @param singleFile true to export into one file, false for a file for each time step
	 */
	public ExportOptions(boolean singleFile) {
		this.singleFile = singleFile;
	}

	/**
	 * @return true when the export goes into one file
	 */
	public boolean isSingleFile() {
		return singleFile;
	}
}
