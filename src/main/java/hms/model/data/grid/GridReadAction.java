package hms.model.data.grid;

import mil.army.usace.hec.vortex.io.DataReadException;

/**
 * Callable that may throw a checked {@link DataReadException}.
 *
 */
@FunctionalInterface
interface GridReadAction<T> {
	/**
	 * Lets read lambdas throw DataReadException for readOrThrow to convert.
	 */
	T call() throws DataReadException;
}
