/*
 * Serves grid metadata and data for record locations through readers kept open between calls.
 * Every read goes through openCachedReader, which makes a new reader whenever the file's
 * modification time differs from the stored one, and then drops that source's cached grids.
 * Metadata getters turn any failure to open a reader into null or an empty string. getGrid,
 * getNearestGrid, getFullGrid and getMinMaxGrids wrap a DataReadException in a ModelException that
 * names the grid.
 */
package hms.model.data.grid;

import hec.heclib.dss.DSSPathname;

import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.model.ModelException;
import hms.model.data.grid2.RecordLocation;
import hms.grid.GridGeometry;

import java.lang.ref.SoftReference;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.time.ZonedDateTime;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import mil.army.usace.hec.vortex.VortexGrid;
import mil.army.usace.hec.vortex.io.DataReadException;
import mil.army.usace.hec.vortex.io.DataReader;
import mil.army.usace.hec.vortex.io.TemporalDataReader;

/**
 * Central cache of open grid readers and grid data.
 * <p>
 * Maintains three caches:
 * <ul>
 * <li>{@link #readerCache}: one reader per {@link RecordLocation}</li>
 * <li>{@link #gridDataCache}: grid instances keyed by source, start, and end</li>
 * <li>{@link #lastModifiedTimeCache}: last-modified timestamp per source</li>
 * </ul>
 * <p>
 * On each read request, the source's last-modified time is compared against the
 * cached timestamp. If the file changed on disk, the reader is recreated and all
 * grid data entries for that source are evicted.
 * <p>
 * Holds {@link SoftReference}s to grid data to allow the GC to reclaim memory
 * under pressure.
 *
 */
enum GridReaderCache {

	/**
	 * The single constant, so all callers share these maps and the lock taken by openCachedReader.
	 */
	INSTANCE;

	private static final Logger logger = Logger.getLogger(GridReaderCache.class.getName());

	// RecordLocation-based maps
	private final Map<RecordLocation, TemporalDataReader> readerCache = new ConcurrentHashMap<>();
	/**
	 * Keys hold source, start and end, so each time window of a source is cached on its own; a
	 * collected SoftReference yields null and that window is read again.
	 */
	private final Map<GridCacheKey, SoftReference<VortexGrid>> gridDataCache = new ConcurrentHashMap<>();
	/**
	 * Set only after a reader was created for the source, so a failed creation is retried on the
	 * next request.
	 */
	private final Map<RecordLocation, Instant> lastModifiedTimeCache = new ConcurrentHashMap<>();

	void clearCaches() {
		readerCache.values().forEach(GridReaderCache::closeReader);
		readerCache.clear();
		gridDataCache.clear();
		lastModifiedTimeCache.clear();
	}

	void evict(RecordLocation source) {
		TemporalDataReader reader = readerCache.remove(source);

		if (reader != null) {
			closeReader(reader);
		}

		for (GridCacheKey key : gridDataCache.keySet()) {
			if (Objects.equals(key.getSource(), source)) {
				gridDataCache.remove(key);
			}
		}

		// With no stored time, the next openCachedReader compares the file's time against
		// Instant.MIN and, for any other time, builds a fresh reader.
		lastModifiedTimeCache.remove(source);
	}

	/**
	 * Only a DataReadException is wrapped; runtime exceptions from the action, including a
	 * ModelException from a nested call, pass through unchanged.
	 */
	private static <T> T readOrThrow(RecordLocation source, GridReadAction<T> action) {

		try {
			return action.call();
		} catch (DataReadException e) {
			Object[] arguments = errorArguments(source);
			String msg = ErrorProcessor.getFormattedMessage(ErrorLevel.ERROR, 19924, arguments);
			throw new ModelException(msg, e);
		}

	}

	/**
	 * Uses the type display name and the name of the first grid in the current store with this
	 * source, or an empty type and the file path when none matches or there is no store.
	 */
	private static Object[] errorArguments(RecordLocation source) {
		return GridModelStore.findGrid(source)
				.map(grid -> new Object[] { grid.getType().getDisplayName(), grid.getName() })
				.orElseGet(() -> new Object[] { "", source.getFilePath() });
	}

	String getDataUnits(RecordLocation source) {
		return Optional.ofNullable(openReader(source))
				.flatMap(TemporalDataReader::getDataUnits)
				.orElse("");
	}

	ZonedDateTime getStartTime(RecordLocation source) {
		return Optional.ofNullable(openReader(source))
				.flatMap(TemporalDataReader::getStartTime)
				.orElse(null);
	}

	ZonedDateTime getEndTime(RecordLocation source) {
		return Optional.ofNullable(openReader(source))
				.flatMap(TemporalDataReader::getEndTime)
				.orElse(null);
	}

	GridGeometry getGridDefinition(RecordLocation source) {
		return Optional.ofNullable(openReader(source))
				.flatMap(TemporalDataReader::getGridDefinition)
				.map(GridGeometry::fromDefinition)
				.orElse(null);
	}

	/**
	 * Passes null start and end to the reader and skips gridDataCache; only a DataReadException is
	 * logged and turned into an empty result.
	 */
	Optional<SampleValues> readGrid(RecordLocation source) {
		try {
			TemporalDataReader reader = openCachedReader(source);
			if (reader == null) {
				return Optional.empty();
			}

			return reader.read(null, null).map(SampleValues::fromGrid);
		} catch (DataReadException e) {
			logger.log(Level.WARNING, e, () -> "Unable to open " + source.getFilePath() + " [" + source.getPathname() + "]");
			return Optional.empty();
		}
	}

	private TemporalDataReader openReader(RecordLocation source) {
		try {
			return openCachedReader(source);
		} catch (DataReadException | RuntimeException e) {
			logger.log(Level.FINE, e, () -> "Metadata read failed for " + source.getFilePath() + " [" + source.getPathname() + "]");
			return null;
		}
	}

	/**
	 * Checks gridDataCache before reading and caches only a non-null grid, so a window the reader
	 * has no grid for is read again on every call.
	 */
	VortexGrid getGrid(RecordLocation source, ZonedDateTime start, ZonedDateTime end) {
		return readOrThrow(source, () -> {
			TemporalDataReader reader = openCachedReader(source);
			if (reader == null) {
				return null;
			}

			GridCacheKey key = new GridCacheKey(source, start, end);
			VortexGrid grid = Optional.ofNullable(gridDataCache.get(key))
					.map(SoftReference::get)
					.orElse(null);

			if (grid != null) {
				return grid;
			}

			grid = reader.read(start, end).orElse(null);

			if (grid != null) {
				gridDataCache.put(key, new SoftReference<>(grid));
			}

			return grid;
		});
	}

	VortexGrid getNearestGrid(RecordLocation source, ZonedDateTime time) {
		return readOrThrow(source, () -> {
			TemporalDataReader reader = openCachedReader(source);
			if (reader == null) {
				return null;
			}

			return reader.readNearest(time).orElse(null);
		});
	}

	/**
	 * Uses the reader's own start and end, or null for either one it lacks, so the whole span
	 * shares one cache entry through getGrid.
	 */
	VortexGrid getFullGrid(RecordLocation source) {
		return readOrThrow(source, () -> {
			TemporalDataReader reader = openCachedReader(source);
			if (reader == null) {
				return null;
			}
			return getGrid(source,
					reader.getStartTime().orElse(null),
					reader.getEndTime().orElse(null));
		});
	}

	VortexGrid[] getMinMaxGrids(RecordLocation source, ZonedDateTime start, ZonedDateTime end) {
		return readOrThrow(source, () -> {
			TemporalDataReader reader = openCachedReader(source);
			if (reader == null) {
				return new VortexGrid[0];
			}

			return reader.getMinMaxGridData(start, end);
		});
	}

	double getValueAt(RecordLocation source, ZonedDateTime start, ZonedDateTime end, int index) {

		return Optional.ofNullable(getGrid(source, start, end))
				.map(grid -> grid.getValue(index))
				.orElse(Double.NaN);

	}

	// Synchronized, so that reads of a source racing on its first use or a file change make one
	// reader, rather than each its own, of which one would be closed while its thread reads.
	private synchronized TemporalDataReader openCachedReader(RecordLocation source) throws DataReadException {
		// A path that is not a regular file returns null and leaves any cached reader, timestamp
		// and grids for the source in place.
		Path path = Path.of(source.getFilePath());

		if (!Files.isRegularFile(path) || Files.notExists(path)) {
			return null;
		}

		Instant lastModifiedTime = RecordLocation.getLastModifiedTime(source);
		if (!lastModifiedTime.equals(lastModifiedTimeCache.getOrDefault(source, Instant.MIN))) {
			TemporalDataReader reader = createReader(source);

			// The previous reader and timestamp stay in the maps, and the next call tries again
			// because the times still differ.
			if (reader == null) {
				return null;
			}

			// The new reader is stored before the old one is closed, and grids read from the old
			// file version are dropped afterwards.
			TemporalDataReader previous = readerCache.put(source, reader);
			lastModifiedTimeCache.put(source, lastModifiedTime);
			if (previous != null) {
				closeReader(previous);
			}
			gridDataCache.keySet().removeIf(key -> key.getSource().equals(source));

			return reader;
		} else {
			return readerCache.get(source);
		}
	}

	private static TemporalDataReader createReader(RecordLocation source) throws DataReadException {
		String dataSource = source.getFilePath();
		String variable = source.getPathname();

		if (source.getType().isDss()) {
			DSSPathname pathname = new DSSPathname(variable);
			pathname.setDPart("*");
			pathname.setEPart("*");
			variable = pathname.toString();
		}

		// IllegalStateException and IllegalArgumentException are logged and give null; a
		// DataReadException propagates.
		try {
			return TemporalDataReader.create(DataReader.builder()
					.path(dataSource)
					.variable(variable)
					.build());
		} catch (IllegalStateException | IllegalArgumentException e) {
			logger.log(Level.WARNING, e, e::getMessage);
			return null;
		}
	}

	private static void closeReader(TemporalDataReader reader) {
		try {
			reader.close();
		} catch (Exception e) {
			logger.warning(e.getMessage());
		}
	}
}
