/*
 * Parses a .gage text file into a GageManager. The file is split into named text sections: the
 * first "Gage Manager" section supplies the manager's name, saved version and separator, and each
 * "Gage" section becomes a SeriesRecord put into the manager in file order. Settings gathered
 * through the with-methods are applied at build time, where they resolve data file paths against
 * the project directory or an option map keyed by file name. For DSS-backed gages a variant is
 * read, and placeholder time series filled with a fixed value are registered unless cached data
 * already exists for the source.
 */
package hms.model.data.gage;

import hec.io.TimeSeriesContainer;

import hms.model.Project;
import hms.model.data.grid2.RecordLocation;
import hms.model.data.grid2.EntryType;
import hms.model.data.window.DataLocationBuilder;
import hms.model.data.time.TimeWindow;
import hms.model.data.window.Variant;
import hms.model.text.HmsTextFiles;
import hms.model.text.TextSection;
import hms.util.FileUtils;
import hms.util.HecTimeConverter;
import hms.util.StringUtil;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.logging.Logger;

/**
 * Reads a {@link GageManager} from a {@literal .gage} file.
 */
public final class GageLoader {

	private static final Logger logger = Logger.getLogger(GageLoader.class.getName());

	private final String path;
	/**
	 * Reassigned by each with-method, because those calls return a new settings value rather than
	 * changing this one.
	 */
	private LoaderSettings settings;

	private GageLoader(String path) {
		this.path = path;
		settings = LoaderSettings.DEFAULT;
	}

	public static GageLoader create(String path) {
		return new GageLoader(path);
	}

	public GageLoader withProject(Project project) {
		settings = settings.withProject(project);
		return this;
	}

	public GageLoader withSource(String source) {
		settings = settings.withSource(source);
		return this;
	}

	public GageLoader withOptions(Map<String, String> options) {
		settings = settings.withOptions(options);
		return this;
	}

	public GageManager build() {
		return load(path, settings);
	}


	private static GageManager load(String path, LoaderSettings settings) {
		// A path that is null or lacks the .gage suffix yields a warning and null instead of an
		// exception, so callers of build must check for null.
		if (!isGageFile(path)) {
			logger.warning(() -> "Invalid input: " + path);
			return null;
		}

		var sections = HmsTextFiles.readSections(path);
		// Only the first matching section is used; any later "Gage Manager" sections are ignored.
		var manager = sections.stream().filter(section -> section.getName().equals("Gage Manager"))
				.findFirst().map(GageLoader::readManager).orElse(null);
		// If the gage manager section is missing, use a new manager
		if (manager == null) {
			manager = GageManager.create();
		}

		var gages = sections.stream().filter(section -> section.getName().equals("Gage"))
				.map(section -> readGage(section, settings)).toList();

		// Put read gages into the manager
		for (var gage : gages) {
			manager.putGage(gage);
		}
		return manager;
	}

	private static GageManager readManager(TextSection section) {
		var name = section.get("Gage Manager");
		var savedVersion = section.get("Version");
		var savedPathSeparator = section.get("Filepath Separator");

		var current = GageManager.create();
		current.setName(name);
		current.setSavedModelVersion(savedVersion);
		current.setSavedFilepathSeparator(savedPathSeparator);
		return current;
	}

	private static SeriesRecord readGage(TextSection section, LoaderSettings settings) {
		var gageName = section.get("Gage");
		var gageType = GageType.fromName(section.get("Gage Type"));
		var description = section.get("Description");
		var lastModifiedDate = section.get("Last Modified Date");
		var lastModifiedTime = section.get("Last Modified Time");
		var rawElevation = section.get("Reference Height");
		var rawElevationUnits = section.get("Reference Height Units");
		var rawLatitude = section.get("Latitude");
		var rawLongitude = section.get("Longitude");
		var latitudeDeg = section.get("Latitude Degrees");
		var longitudeDeg = section.get("Longitude Degrees");
		var heightUnits = section.get("Elevation Units");
		var height = section.get("Elevation");
		var stationId = section.get("Station Id");
		// Resolved before the builder is assembled, because the DSS check further down depends on
		// this source's type.
		var source = readDataSource(section, settings);
		var timeWindows = readTimeWindows(section);

		var builder = GageRecord.builder(gageName, gageType)
				.setDescription(description)
				.setSource(source)
				.setElevation(GageRecord.createElevation(rawElevation, rawElevationUnits))
				.setReferenceHeight(GageRecord.createReferenceHeight(height, heightUnits))
				.setStationId(stationId)
				.setLatitude(GageRecord.createCoordinate(rawLatitude, latitudeDeg))
				.setLongitude(GageRecord.createCoordinate(rawLongitude, longitudeDeg))
				.setTimeWindows(timeWindows);

		SeriesRecord gage;
		var variants = new ArrayList<Variant>();
		// Only DSS sources get a variant, and a section without a "Variant" key adds none, leaving
		// the list empty.
		if (source.getType().isDss()) {
			var variant = readVariant(section, source);
			if (variant != null) {
				variants.add(variant);
			}
		}
		gage = SeriesRecord.fromBuilder(builder);
		gage.addAllWindows(variants);
		// Runs after the variants are attached, so the placeholder series are built from the
		// gage's current windows.
		writeTimeSeries(gage, section.get("Units"), section.get("Data Type"));
		gage.setPathParts(lastModifiedDate, lastModifiedTime);
		return gage;
	}

	/**
	 * Does nothing unless the record is DSS and both units and data type are non-empty, and also
	 * stops if the cache already holds entries for the source. Otherwise each window gets one
	 * TimeSeriesContainer spanning its local start and end, converted to HEC time, with the
	 * record's pathname, the given units and type, and the gage interval.
	 */
	private static void writeTimeSeries(SeriesRecord gage, String units, String type) {
		var record = gage.getRecordRef();
		if (record.getType().isDss() && units != null && !units.isEmpty() && type != null && !type.isEmpty()) {
			// Skip when data for this source is already present
			var context = TimeSeriesCache.INSTANCE.getMetadata(gage.getSource());
			if (!context.getEntries().isEmpty()) {
				return;
			}
			var series = RecordUnits.forRecord(gage);
			for (var window : gage.getWindows()) {
				var timeSeries = new TimeSeriesContainer();
				timeSeries.setFullName(record.getPathname());
				timeSeries.setStartTime(HecTimeConverter.localToHecTime(window.getLocalStart()));
				timeSeries.setEndTime(HecTimeConverter.localToHecTime(window.getLocalEnd()));
				timeSeries.setUnits(units);
				timeSeries.setType(type);
				timeSeries.interval = gage.getInterval();
				// Fill values with -3.4028234663852886E38
				var data = new double[window.countValues(gage.getInterval())];
				var missVal = -3.4028234663852886E38;
				Arrays.fill(data, missVal);
				timeSeries.setValues(data);
				series.addSeries(timeSeries);
			}
		}
	}

	private static RecordLocation readDataSource(TextSection section, LoaderSettings settings) {
		var recordSourceType = section.get("Data Source Type");
		// Any of the listed key names can supply the file, so older and newer spellings are both
		// read.
		var recordFile = section.get("Filename", "DSS File Name", "DSS File");
		var recordPath = section.get("Pathname", "DSS Pathname");
		var isLocalToProject = section.get("Local to Project");
		var type = EntryType.fromInternalString(recordSourceType);
		// The type is inferred from the file name as written in the section, while the stored file
		// name is the resolved one.
		var source = resolveSource(type, isLocalToProject, recordFile);
		var fileName = resolvePath(recordFile, settings);
		return RecordLocation.of(source, fileName, recordPath);
	}

	/**
	 * Returns null when there is no "Variant" key. Otherwise the gage counts as linked whenever
	 * "Link To Model" is present, and that key's value also becomes the model name.
	 */
	private static Variant readVariant(TextSection section, RecordLocation source) {
		var name = section.get("Variant");
		if (name == null) {
			return null;
		}

		var isLinkedToModel = section.get("Link To Model");
		var linkLocation = section.get("Link Location");
		var linkParameter = section.get("Link Parameter");
		var linkDssFile = section.get("Link DSS File Name");
		return Variant.of(name, source, DataLocationBuilder.create()
				.setLinked(isLinkedToModel != null)
				.setModelName(isLinkedToModel)
				.setLocation(linkLocation)
				.setParameter(linkParameter)
				.setDssFileName(linkDssFile));
	}

	private static List<TimeWindow> readTimeWindows(TextSection section) {
		List<TimeWindow> windows = new ArrayList<>();
		var startWindowValues = section.getAll("Start Time");
		var endWindowValues = section.getAll("End Time");
		// Pairs the i-th Start Time with the i-th End Time by position; the number of windows
		// follows the start entries, and extra end entries are ignored.
		for (int i = 0; i < startWindowValues.size(); i++) {
			windows.add(TimeWindow.of(startWindowValues.get(i),endWindowValues.get(i)));
		}
		return windows;
	}

	private static boolean isGageFile(String path) {
		return path != null && path.endsWith(".gage");
	}

	/**
	 * An entry in the option map wins. Otherwise an absolute path is kept as is, and a relative
	 * one is resolved against the project directory. For example, "data/rain.dss" with project
	 * directory "/proj" becomes "/proj/data/rain.dss".
	 */
	private static String resolvePath(String path, LoaderSettings settings) {
		var normalized = FileUtils.normalizeSeparators(path);
		var resolved = resolveFromMap(normalized, settings);
		if (resolved != null) {
			return resolved;
		}
		var relative = Path.of(normalized);
		return !relative.isAbsolute() ? resolveRelative(relative, settings) : relative.toAbsolutePath().toString();
	}

	/**
	 * Looks up the map by bare file name, so directory parts of the stored path play no part. A
	 * mapped value whose type EntryType.fromFileName cannot tell is given a dss extension before
	 * it is joined to the project directory.
	 */
	private static String resolveFromMap(String path, LoaderSettings settings) {
		if (settings == null) {
			return null;
		}

		var name = Path.of(path).getFileName().toString();
		var mappedPath = Optional.ofNullable(settings.options())
				.map(map -> map.getOrDefault(name, null))
				.orElse(null);
		if (mappedPath == null) {
			return null;
		}
		EntryType type = EntryType.fromFileName(mappedPath);
		if (type.equals(EntryType.UNSPECIFIED)) {
			String extendedName = StringUtil.withExtension(mappedPath, "dss");
			return StringUtil.joinPath(settings.projectDir(), extendedName);
		}
		return StringUtil.joinPath(settings.projectDir(), mappedPath);
	}

	private static String resolveRelative(Path relative, LoaderSettings settings) {
		return Path.of(settings.projectDir()).resolve(relative).toString();
	}

	/**
	 * An explicit source type always wins. Without a "Local to Project" key the type is inferred
	 * from the file name. Otherwise only the exact value "YES" gives MANUAL_ENTRY, and any other
	 * value, "yes" included, gives EXTERNAL_DSS.
	 */
	private static EntryType resolveSource(EntryType type, String isLocalToProject, String recordFile) {
		if (type != EntryType.UNSPECIFIED) {
			return type;
		} else if (isLocalToProject == null) {
			return EntryType.fromFileName(recordFile);
		} else {
			return "YES".equals(isLocalToProject) ? EntryType.MANUAL_ENTRY : EntryType.EXTERNAL_DSS;
		}
	}

}
