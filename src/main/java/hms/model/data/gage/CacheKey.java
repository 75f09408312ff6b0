package hms.model.data.gage;

import java.util.Objects;

/**
 * Key of one entry of {@link TimeSeriesCache}: what is kept, for which series source. Sources are
 * matched by their record (file and pathname), so two gages that read the same record share it.
 */
final class CacheKey {

	private final CacheKind kind;
	private final SeriesSource series;

	CacheKey(CacheKind kind, SeriesSource series) {
		this.kind = kind;
		this.series = series;
	}

	/** @return the series source */
	SeriesSource getSeries() {
		return series;
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof CacheKey k && kind == k.kind && Objects.equals(series.getSource(), k.series.getSource());
	}

	@Override
	public int hashCode() {
		return Objects.hash(kind, series.getSource());
	}
}
