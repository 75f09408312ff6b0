package hms.model.data.validation;

import hms.model.data.grid.DataReference;
import hms.model.data.time.TimeWindow;

import java.util.Arrays;
import java.util.Objects;

/**
 * A request to validate a grid: the grid, the parts of it to check and the time window to check
 * over. Equal requests share one cached result.
 */
public final class ValidationRequest {

	private final DataReference reference;
	private final ValidationTarget[] parts;
	private final TimeWindow window;

	/**
	 * @param reference the grid
	 * @param window the time window to check over
	 * @param parts the parts of the grid to check
	 */
	public ValidationRequest(DataReference reference, TimeWindow window, ValidationTarget... parts) {
		this.reference = reference;
		this.window = window;
		this.parts = parts.clone();
	}

	/** @return the grid */
	public DataReference getReference() {
		return reference;
	}

	/** @return the parts of the grid to check */
	public ValidationTarget[] getParts() {
		return parts.clone();
	}

	/** @return the time window to check over */
	public TimeWindow getWindow() {
		return window;
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof ValidationRequest request && Objects.equals(request.reference, reference)
				&& Arrays.equals(request.parts, parts) && Objects.equals(request.window, window);
	}

	@Override
	public int hashCode() {
		return Objects.hash(reference, Arrays.hashCode(parts), window);
	}
}
