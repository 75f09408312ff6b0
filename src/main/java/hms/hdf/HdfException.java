package hms.hdf;

/**
 * A failure to read or write an HDF5 file: a missing object, an unreadable value or an error of
 * the HDF5 library, which is kept as the cause.
 */
public class HdfException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * @param message what could not be done
	 */
	public HdfException(String message) {
		super(message);
	}

	/**
	 * @param message what could not be done
	 * @param cause the error that stopped it
	 */
	public HdfException(String message, Throwable cause) {
		super(message, cause);
	}
}
