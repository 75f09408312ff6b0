package hms.model.data;

import hec.heclib.dss.HecDataManager;

import java.util.Arrays;
import java.util.List;

/**
 * Lists the records that DSS files hold.
 */
public enum DssCatalog {

	/** The one catalog. */
	INSTANCE;

	/**
	 * Returns the pathnames of every record in a DSS file.
	 *
	 * @param fileName the DSS file
	 * @return its pathnames, empty when it holds none
	 */
	public List<String> getPathnames(String fileName) {
		HecDataManager dss = new HecDataManager(fileName);
		try {
			String[] paths = dss.getCatalog(false, null);
			return paths == null ? List.of() : Arrays.asList(paths);
		} finally {
			dss.done();
		}
	}

	/**
	 * The size of the fields that take a value to put into a record's table.
	 */
	public static final class DssDataType {

		private DssDataType() {
		}

		/** @return the columns of a field that takes one value */
		public static int inst() {
			return TextSize.VALUE.getValue();
		}
	}
}
