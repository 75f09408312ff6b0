package hms.model.data;

import hms.grid.FloatGrid;

import java.time.LocalDateTime;

/**
 * A grid read for a time window, kept so that every subbasin of a compute step is sampled from the
 * same read: the grid and the window it covers. An empty window holds no grid and gives the
 * missing value everywhere; its ends lie at the earliest time, so that it covers no step and the
 * methods that keep it read their next step's grid again.
 */
public final class ModelConfig {

	private static final ModelConfig EMPTY = new ModelConfig(null, LocalDateTime.MIN, LocalDateTime.MIN);

	private final FloatGrid grid;
	private final LocalDateTime start;
	private final LocalDateTime end;

	private ModelConfig(FloatGrid grid, LocalDateTime start, LocalDateTime end) {
		this.grid = grid;
		this.start = start;
		this.end = end;
	}

	/** @return a window with no grid */
	public static ModelConfig empty() {
		return EMPTY;
	}

	/** @return a builder of a window */
	public static Builder builder() {
		return new Builder();
	}

	/** @return the start of the window, the earliest time when empty */
	public LocalDateTime getStart() {
		return start;
	}

	/** @return the end of the window, the earliest time when empty */
	public LocalDateTime getEnd() {
		return end;
	}

	/** @return the start of the window, the earliest time when empty */
	public LocalDateTime getStartTime() {
		return start;
	}

	/** @return the end of the window, the earliest time when empty */
	public LocalDateTime getEndTime() {
		return end;
	}

	/**
	 * The average of the grid's cells at some indices, leaving out cells without data.
	 *
	 * @param indices the indices of the cells, in the grid's order
	 * @return the average, or {@link DataRecord#UNDEFINED} when no cell has data
	 */
	public double valueAt(int[] indices) {
		if (grid == null || indices == null) {
			return DataRecord.UNDEFINED;
		}
		float[] data = grid.getData();
		float noData = grid.getNoDataValue();
		double sum = 0.0;
		int count = 0;
		for (int index : indices) {
			if (index >= 0 && index < data.length && data[index] != noData && !Float.isNaN(data[index])) {
				sum += data[index];
				count++;
			}
		}
		return count == 0 ? DataRecord.UNDEFINED : sum / count;
	}

	/**
	 * Builds a window from its grid and times.
	 */
	public static final class Builder {

		private FloatGrid grid;
		private LocalDateTime start;
		private LocalDateTime end;

		private Builder() {
		}

		/**
		 * @param value the grid read for the window
		 * @return this builder
		 */
		public Builder grid(FloatGrid value) {
			grid = value;
			return this;
		}

		/**
		 * @param value the start of the window
		 * @return this builder
		 */
		public Builder start(LocalDateTime value) {
			start = value;
			return this;
		}

		/**
		 * @param value the end of the window
		 * @return this builder
		 */
		public Builder end(LocalDateTime value) {
			end = value;
			return this;
		}

		/** @return the window */
		public ModelConfig build() {
			return new ModelConfig(grid, start, end);
		}
	}
}
