package hms.model.met.interp;

import hec.heclib.dss.DssDataType;
import hec.heclib.dss.HecDss;
import hec.heclib.grid.AlbersInfo;
import hec.heclib.grid.GridInfo;
import hec.heclib.grid.GriddedData;
import hec.heclib.util.doubleArrayContainer;

import hms.Messages;
import hms.geo.Terrain;
import hms.geo.adjust.AdjustedGrid;
import hms.geo.adjust.AdjustedGridBuilder;
import hms.geo.adjust.Adjuster;
import hms.met.adjust.AdjusterBuilder;
import hms.geo.adjust.AdjustmentInput;
import hms.geo.adjust.AdjustmentInputBuilder;
import hms.met.adjust.AdjustmentType;
import hms.geo.adjust.Gage;
import hms.geo.adjust.GageSet;
import hms.geo.adjust.GridDefinition;
import hms.met.adjust.GridPoints;
import hms.geo.adjust.GridSelection;
import hms.grid.GridGeometry;
import hms.grid.DoubleGrid;
import hms.geo.transform.CoordinateTransformer;
import hms.geo.DefaultSpatialReference;
import hms.model.basin.BasinModel;
import hms.model.data.DataStore;
import hms.model.data.gage.GageType;
import hms.model.data.gage.SeriesRecord;
import hms.model.met.MeteorologicModel;
import hms.model.met.MetRecord;
import hms.model.project.AbstractComputeRun;
import hms.util.DateTimes;
import hms.util.StringUtil;

import java.time.LocalDateTime;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.measure.Unit;

import tech.units.indriya.unit.Units;

/**
 * Coordinates interpolation of grid values.
 *
 */
public class GridInterpolator {
	private InterpolationSettings settings;
	private AdjustedGrid grid;
	private GridDefinition dataSource;
	private boolean overwriteMode;
	private List<doubleArrayContainer> gridValues;
	private GridSink gridWriter;
	private GageSet allGages;

	/**
	 * Creates a new object with default settings
	 * @param gType the gage type to interpolate
	 */	
	public GridInterpolator(GageType gType) {		
		this.settings = InterpolationSettings.builder()
				.gageType(gType)
				.gridSelection(GridSelection.UNSPECIFIED)
				.adjustmentType(AdjustmentType.NONE)
				.build();
	}

	/**
	 * Copy constructor.
	 * @param gridInterpolator
	 */
	public GridInterpolator( GridInterpolator gridInterpolator) {
		this.settings = new InterpolationSettings(gridInterpolator.settings);
	}

	private void prepare(List<? extends MetRecord> values) {

		String gridDataPath = "";
		// Requires a non-empty list, since the first record's owner supplies the basin model. The
		// path stays "" when there is no basin model or no grid properties.
		AbstractComputeRun run = values.iterator().next().getOwner().getProject();
		BasinModel model = run == null ? null : run.getBasin();
		if (model != null && model.getGridProperties() != null) {
			gridDataPath = model.getGridProperties().getGridDataPath();
		}

		//	Set up adjusted grid data grid
		dataSource = GridDataSources.findGridDefinition(values);

		// A GridPoints source supplies its own spatial reference, which then replaces the basin
		// grid path as the key for every settings lookup below.
		if (dataSource instanceof GridPoints) {
			gridDataPath = ((GridPoints) dataSource).getGrid().getSpatialReference();
		}

		AdjustmentInput input = new AdjustmentInputBuilder()
				.interpolation(settings.getInterpolation(gridDataPath))
				.options(settings.getOptions(gridDataPath))
				.gridDefinition(GridDataSources.findGridDefinition(values))
				.build();

		Adjuster adjuster;
		// There are three cases. BIAS and LAPSE build a configured adjuster, and any other type
		// falls through to a pass-through NONE adjuster.
		if (AdjustmentType.BIAS.equals(settings.getAdjustmentType())) {

			//	Set up adjuster 
			adjuster = new AdjusterBuilder()
					.bias(settings.getBias(gridDataPath, dataSource.getUnit()))
					.interpolation(settings.getInterpolation(gridDataPath))
					.adjustmentType(settings.getAdjustmentType())
					.gridDefinition(dataSource)
					.conversion(settings
							.getConversion(gridDataPath, dataSource.getUnit()))
					.build();

		} else if (AdjustmentType.LAPSE.equals(settings.getAdjustmentType())) {
			// Unlike the lookup above, this chain assumes the first record's basin model and grid
			// properties are present.
			Terrain basin = DataStore
					.findBasin(model
							.getGridProperties()
							.getBasinName());
			DoubleGrid eleGrid = MetInterpolation.readGridFile(basin);
			// Elevations are reprojected to the same reference as the interpolation grid so that
			// cells line up with interpolated values.
			eleGrid = CoordinateTransformer.builder()
					.from(eleGrid.getHeader().getSpatialReference())
					.to(gridDataPath)
					.build()
					.transform(eleGrid);

			double[] eleValues = eleGrid.getValues(1);
			float temp;

			// Each cell holds elevation times lapse rate, narrowed to float. For example,
			// elevation 1000 with rate 0.0065 gives 6.5.
			float[] eleNormalized = new float[eleValues.length];
			double lapseRate = basin.getTemperatureLapse().getRate();
			for (int i = 0; i < eleNormalized.length; i++) {
				temp = (float) (eleValues[i]*lapseRate);
				eleNormalized[i] = temp;
			}

			// Elevations are taken as metres, and the conversion is built from Celsius to that
			// unit.
			Unit eleFromUnit = Units.METRE;
			adjuster = Adjuster.builder()
					.header(eleGrid.getHeader())
					.elevations(eleNormalized)
					.interpolation(settings.getInterpolation(gridDataPath))
					.adjustmentType(settings.getAdjustmentType())
					.gridDefinition(dataSource)
					.conversion(settings
							.getUnitConversion(Units.CELSIUS, eleFromUnit))
					.build();
		} else {
			adjuster = new AdjusterBuilder()
					.adjustmentType(AdjustmentType.NONE)
					.build();
		}

		grid = new AdjustedGridBuilder()
				.input(input)
				.adjuster(adjuster)
				.build();
		allGages = grid.getGages();
	}

	/**
	 * @param run
	 * @return the number of intervals for interpolated gages for a given run
	 */
	public int countSteps(AbstractComputeRun run) {
		int interval;
		// Overwrite mode steps at the run interval, otherwise at the shortest gage interval. For
		// example, a 1440-minute window at 60 minutes gives 24; partial intervals are truncated.
		if (overwriteMode) {
			interval = run.getInterval();
		} else {
			interval = minimumInterval();
		}
		return (int)(run.getStartTime()
				.until(run.getEndTime(), ChronoUnit.MINUTES) / interval);
	}

	/**
	 * Interpolates an InterpolationSettings for an interval gridded data time series
	 */
	public void interpolate(AbstractComputeRun run) {
		LocalDateTime runStart = run.getStartTime();
		LocalDateTime runEnd = run.getEndTime();
		LocalDateTime simStart;
		int interval;
		int timeOffset = 0;
		if (overwriteMode) {
			interval = run.getInterval();
			simStart = runStart;
		} else {
			interval = minimumInterval();
			simStart = runStart;
			// Non-instantaneous data starts one interval late at index 1. For example, with a
			// 00:00 start and 60 minutes, the first write is step 1 at 01:00.
			if (!DssDataType.INST_VAL.equals(settings.getDataType())) {
				timeOffset = 1;
				simStart = simStart.plusMinutes(interval);
			}
		}

		// Values may already be loaded by canReuse; after clearValues they are read again here.
		if (gridValues == null || gridValues.isEmpty()) {
			prepareGrids(run, gridWriter);
		}

		LocalDateTime timeIndex = simStart;
		int timeStep = timeOffset;
		try { 
			int gageCount = gridValues.size();
			float[] gageValues = new float[gageCount];
			// The mask starts all false, so the first step is compared against "nothing missing".
			boolean[] missing = new boolean[gageCount];
			// The end time is inclusive. A pending notification from the run stops the loop after
			// the current step is written.
			while (timeIndex.isBefore(runEnd) || timeIndex.isEqual(runEnd)) {
				gageValues = collectValues(timeStep, gageCount, gageValues,
						missing); 
				float[] results = grid.interpolate(gageValues); 
				gridWriter.write(results, timeStep, interval, timeIndex);

				if (run.consumeNotify()) {
					break;
				} else {
					run.getComputeKind().incrementPrimary();
					run.getComputeKind().setName(Messages.getString("InterpolationComputing"));
					timeIndex = timeIndex.plusMinutes(interval);
					timeStep++;
					Thread.yield(); 
				}
			}

		} finally {
			// The writer is closed on completion, on cancellation and on exceptions alike.
			gridWriter.finish();
		}
	}

	/**
	 * Checks to see if any gage goes missing or empty, creates new interpolation grid if one exists
	 */
	private float[] collectValues(int timeStep, int gageCount, 
			float[] gageValues, boolean[] missing) {
		// The caller's buffer is reused unless the missing pattern changed. In that case the
		// grid's gage set is replaced and a buffer sized to the present gages is returned.
		float[] values = gageValues;
		//	See if the missing list needs to be updated.
		//	If it has changed, create a new float array of only non-missing values.
		if (updateMissingMask(timeStep, gageCount, missing)) {      
			List<Gage> gages = new ArrayList<>();
			for (int j = 0; j < missing.length; j++) { 
				if(!missing[j]) {
					Gage gage = allGages.getGage(j);
					gages.add(gage);
				}
			}
			Gage[] queried = gages.toArray(new Gage[] {});
			grid.setGages(new GageSet(queried)); 
			values = new float[gages.size()];
		}

		//	Convert double[] to float[]
		int k = 0;
		// Values are packed in gage order, skipping missing ones, so index k must match the order
		// of the gage set given to the grid.
		for (int j = 0; j < missing.length; j++) { 
			if(!missing[j]) {
				values[k] = (float) gridValues.get(j).array[timeStep];
				k++;
			}
		}
		return values;
	}

	/**
	 * Examines timeStep to see if any values are missing.
	 * @param timeStep
	 * @return true if the structure of the missing array needs to change from the
	 * previous call.
	 */
	private boolean updateMissingMask(int timeStep, int gageCount, boolean[] missing) {
		boolean gageValuesChanged = false;
		for (int j = 0; j < gageCount; j++) { 
			// Validity is judged on the float-narrowed value, the same precision that gets
			// interpolated.
			boolean missingValue = !StringUtil.isValid( 
					(float) gridValues.get(j).array[timeStep]);

			if (missingValue != missing[j]) {
				gageValuesChanged = true;
				missing[j] = missingValue;
			}
		}
		return gageValuesChanged;
	}

	/**
	 * Looks up the unit of measurement based on data type.
	 * @return the unit name
	 */
	String unitLabel(int dimension) {
		String retval = null;
		if (getSettings() != null && getSettings().getGageType() != null) {
			retval =  unitLabelFor(dimension, getSettings());
		}
		return retval;
	}

	/**
	 * Dimension 1 yields English labels and any other value yields SI labels. Gage types not
	 * listed give null.
	 */
	static String unitLabelFor(int dimension, InterpolationSettings settings) {
		if (1 == dimension) {
			switch (settings.getGageType()) {
			case PRECIP_GAGE:
			case ET_GAGE:
				return "INCHES";

			case TEMPERATURE_GAGE:
				return "DEG F";

			case AIR_PRESSURE:
				return "IN HG";

			case RADIATION:
				return "LANG/MIN";

			case WINDSPEED:
				return "MPH";

			case HUMIDITY:
				return "%";
			default:
				return null;
			}
		}	else {
			switch (settings.getGageType()) {
			case PRECIP_GAGE:
			case ET_GAGE:
				return "MM";

			case TEMPERATURE_GAGE:
				return "DEG C";

			case AIR_PRESSURE:
				return "KPA";

			case RADIATION:
				return "W/M2";

			case WINDSPEED:
				return "KPH";

			case HUMIDITY:
				return "%";

			default:
				return null;
			}
		}
	}

	/**
	 *
	 * @return the shortest interval found for all gages in grid
	 */
	Integer minimumInterval() {
		// Non-positive intervals are ignored. For example, intervals 15, 60 and 0 give 15. If none
		// is positive, IllegalStateException is thrown.
		Integer min = null; 
		for (int j = 0; j < settings.getSeries().size(); j++) {

			int interval = settings.getSeries().get(j).getInterval();
			if (interval > 0 && (min == null || min > interval)) {
				min = interval;
			}
		}
		if (min == null) {
			throw new IllegalStateException("Unable to identify appropriate time interval to interpolate grids");
		}

		return min;
	}

	/**
	 * @param newSettings the configuration for interpolation
	 */
	public void setSettings(InterpolationSettings newSettings) { 
		// An equivalent settings object is not swapped in, so the existing instance is kept.
		if (settings == null || !settings.isSameAs(newSettings)) {
			this.settings = newSettings;
		}
	}

	/**
	 * @return interpolation settings for this time series
	 */
	public InterpolationSettings getSettings() {
		return settings;
	}

	/**
	 * @param records the met records that supply the gages
	 * @param model the met model holding the DSS file
	 * @param dssPath catalog filter for previously interpolated grids
	 * @param run the compute run
	 * @param writer destination for interpolated grids
	 * @return true if a grid has values that can be reused; grids are prepared in either case
	 */
	public boolean canReuse(List<? extends MetRecord> records, 
			MeteorologicModel model, 
			String dssPath, 
			AbstractComputeRun run, GridSink writer) {

		// The mode must be set before prepareGrids chooses an interval, and prepare must run first
		// because the writer opens against dataSource.
		this.overwriteMode = GridDataSources.isOverwriteRequired(records);
		prepare(records);
		prepareGrids(run, writer);

		boolean canUse = true; 
		ZonedDateTime latest = getSettings().getLastModified(); 
		// Settings changed after the simulation start make cached grids stale.
		if (latest != null && latest.isAfter(run.getSimStart())) { 
			canUse = false;
		}

		for (SeriesRecord series : settings.getSeries()) {
			latest = series.getLastModified();
			// A series with no modification time is treated as not reusable.
			if (latest == null || latest.isAfter(run.getSimStart())) {
				canUse = false;
				break;
			}
		}

		// Because of short-circuiting, the catalog check, including its overwrite-mode deletion,
		// runs only when settings and series are current.
		return canUse && checkCatalog(model, dssPath, true);
	}

	private void prepareGrids(AbstractComputeRun run, GridSink dssWriter) {
		LocalDateTime runStart = run.getStartTime();
		LocalDateTime runEnd = run.getEndTime();
		int interval;
		int dimension = run.getMet().getUnitSystem();
		if (overwriteMode) {
			interval = run.getInterval();
			// Overwrite mode always uses SI labels, whatever the met unit system is.
			dimension = 2;
		} else {
			interval = minimumInterval();
		}
		gridValues = settings.readValues(runStart, runEnd, interval, 
				unitLabel(dimension));
		// At least one series is required; the first series' length sets the number of steps the
		// writer expects.
		dssWriter.applyPoints(dataSource, unitLabel(dimension), gridValues.get(0).length);
		gridWriter = dssWriter;
	}

	/**
	 * @param model the met model holding the DSS file
	 * @param path catalog filter for previously interpolated grids
	 * @param canUse set to false if previously calculated grids are stale or will not fit
	 * simulation or grid data source. If true, depends on the validity of other conditions in the time window.
	 * @return true if catalog reflects previously calculated grids match data source and 
	 * their time window fits the run's simulation period
	 */
	boolean checkCatalog(MeteorologicModel model, String path, boolean canUse) {
		GriddedData data = new GriddedData();
		try {
			data.setDSSFileName(model.getDssPath());
			String[] catalog = data.getCatalog(true, path);
			// In overwrite mode any matching record blocks reuse and is deleted. A failed delete
			// is only logged.
			if (overwriteMode) {
				if (catalog != null && catalog.length > 0) {
					canUse = false;
					//	Clean it all up!	
					HecDss dss = null;
					try {
						dss = HecDss.open(model.getDssPath());
						dss.delete(catalog);
					} catch (Exception e) { 
						Logger.getLogger(GridInterpolator.class.getName())
						.log(Level.WARNING, "Unable to clear stale interpolated grids.", e);
					} finally {
						if (dss != null) {
							dss.close();
						}
					}
				}

			}	else {
				//	Is what's in DSS as good/current as this run?
				GridInfo info = null;
				// Only the first record's grid is compared with the current GridPoints definition.
				// That cast requires a GridPoints source.
				if (catalog != null && catalog.length > 0) {
					data.setPathname(catalog[0]);
					info = data.retrieveGriddedData();
				}
				GridInfo currentInfo = GridInfoFactory.createGridInfo(
						((GridPoints) dataSource).getGrid(), "in", DssDataType.PER_CUM);

				if (info != null && describeGrid(info).equals(
						describeGrid(currentInfo)
						)
						) { 
					AbstractComputeRun project =  model.getProject();
					LocalDateTime runStart = project.getStartTime(); 
					// The first entry is treated as the earliest and the last as the latest.
					// Stored grids must cover the project's whole start-to-end window.
					data.setPathname(catalog[0]);  
					if (runStart.isBefore(DateTimes.parseDateTimeValue(
							data.retrieveGriddedData().getStartTime()))) {
						canUse = false;
					}

					LocalDateTime runEnd = project.getEndTime(); 
					data.setPathname(catalog[catalog.length - 1]); 
					if (runEnd.isAfter(DateTimes.parseDateTimeValue(
							data.retrieveGriddedData().getEndTime()))) {
						canUse = false;
					}
				}	else {
					canUse = false;
				}
			}
		}	finally {
			// The catalog handle is released on every path, including exceptions.
			data.done();
		}
		return canUse;

	}

	private GridGeometry describeGrid(GridInfo info) {
		double cellSize = info.getCellSize();
		// The origin is the lower-left cell index scaled by cell size. For example, cell 10 at
		// 2000 gives 20000.
		double llx = info.getLowerLeftCellX() * cellSize;
		double lly = info.getLowerLeftCellY() * cellSize;
		int columnCount = info.getNumberOfCellsX();
		int rowCount = info.getNumberOfCellsY(); 
		String wkt = info.getSpatialReferenceSystem();
		// Albers grids are described with the default spatial reference so both sides of the
		// comparison use the same text.
		if (info instanceof AlbersInfo) {
			wkt = DefaultSpatialReference.getWkt();
		}
		return GridGeometry.builder()
				.originX(llx)
				.originY(lly)
				.cellWidth(cellSize)
				.cellHeight(cellSize)
				.columns(columnCount)
				.rows(rowCount)
				.spatialReference(wkt)
				.build();
	}

	/**
	 * @return true if overwrite mode is set for the current records
	 */
	public boolean isOverwriteMode() {
		return overwriteMode;
	}

	/**
	 * Clears out all the grid values
	 */
	public void clearValues() {
		if (gridValues != null) {
			gridValues.clear();
		}
	}

	public GridInfo getGridInfo() {
		GridInfo info = null;
		// Returns null unless the current writer is a GridInfoWriter.
		if (gridWriter instanceof GridInfoWriter) {
			info = ((GridInfoWriter)gridWriter).gridInfo();
		}
		return info;
	}
}
