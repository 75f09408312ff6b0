package hms.gui.results;

import hms.model.data.DataPaths;
import hms.model.data.DataStore;
import hms.model.data.SeriesDescriptor;
import hms.model.data.StatisticType;
import hms.model.project.ComputeType;

import java.awt.datatransfer.DataFlavor;
import java.util.Locale;
import java.util.Objects;

/**
 * Names one set of results to display: the kind of compute, the compute's name, the variant and
 * analysis within it, the element, and an extra item, usually the descriptor of one series.
 * Explorer nodes carry it, and the results windows read their series through it.
 * <p>
 * The variant slot holds the forecast variant, the trial variable's index or a frequency
 * ordinate's exceedance probability; the analysis slot holds the depth-area point or the
 * frequency analysis point's label. Empty slots hold empty text.
 */
public class DataDisplayInfo {

	/** The flavor under which dragged display infos travel, within this program. */
	private static final DataFlavor FLAVOR = new DataFlavor(DataDisplayInfo.class, "DataDisplayInfo");

	private final ComputeType type;
	private final String basinName;
	private final String runName;
	private final String analysisName;
	private final String elementName;
	private final Object extra;

	/**
	 * @param type         the kind of compute
	 * @param basinName    the compute's name
	 * @param runName      the variant within the compute, or empty
	 * @param analysisName the analysis point within the compute, or empty
	 * @param elementName  the element, or empty for the whole compute
	 * @param extra        the series descriptor, the alternate name of the element, or null
	 */
	public DataDisplayInfo(ComputeType type, String basinName, String runName, String analysisName,
			String elementName, Object extra) {
		this.type = type;
		this.basinName = basinName == null ? "" : basinName;
		this.runName = runName == null ? "" : runName;
		this.analysisName = analysisName == null ? "" : analysisName;
		this.elementName = elementName == null ? "" : elementName;
		this.extra = extra;
	}

	/**
	 * Copies another info.
	 *
	 * @param other the info to copy
	 */
	public DataDisplayInfo(DataDisplayInfo other) {
		this(other.type, other.basinName, other.runName, other.analysisName, other.elementName, other.extra);
	}

	/**
	 * @return the flavor of dragged display infos
	 */
	public static DataFlavor getFlavor() {
		return FLAVOR;
	}

	/**
	 * Finds the viewport group of a series from its parameter, the C part of its path. Observed
	 * and target parameters are tested before the computed ones they start with.
	 *
	 * @param parameter the parameter, in any case
	 * @return the group, or {@link ResultType#UNDEFINED} for a parameter no viewport shows
	 */
	public static ResultType toResultType(String parameter) {
		if (parameter == null) {
			return ResultType.UNDEFINED;
		}
		String p = parameter.trim().toUpperCase(Locale.ROOT);
		if (p.equals(DataPaths.precipParam2()) || p.equals(DataPaths.flowParam11())
				|| p.equals(DataPaths.flowParam12())) {
			return p.startsWith("FLOW") ? ResultType.OBSERVED_AND_REFERENCE_FLOW : ResultType.CUMULATIVE_DEPTHS;
		}
		if (p.startsWith("PRECIP")) {
			return ResultType.INCREMENTAL_DEPTHS;
		}
		if (p.startsWith("SWE")) {
			return ResultType.SNOW_WATER_EQUIVALENT;
		}
		if (p.startsWith("TEMPERATURE")) {
			return ResultType.TEMPERATURES;
		}
		if (p.equals(DataPaths.degDayParam())) {
			return ResultType.SNOW_MELT_RATE_ATI;
		}
		if (p.startsWith("RADIATION")) {
			return ResultType.FLUX;
		}
		if (p.equals(DataPaths.energyParam())) {
			return ResultType.SNOW_PACK_ENERGY;
		}
		if (p.equals(DataPaths.snowSatParam())) {
			return ResultType.SNOW_PACK_POROSITY;
		}
		if (p.startsWith("DENSITY")) {
			return ResultType.SNOW_PACK_DENSITY;
		}
		if (p.equals(DataPaths.snowDepthParam3())) {
			return ResultType.SNOW_MELT_RATE;
		}
		if (p.startsWith("DEPTH-SNOW")) {
			return ResultType.SNOW_DEPTH;
		}
		if (p.startsWith(DataPaths.moistDefParam1())) {
			return ResultType.MOISTURE_DEFICIT;
		}
		if (p.startsWith("ET")) {
			return ResultType.ET_DEPTHS;
		}
		if (p.startsWith("ALBEDO") || p.startsWith(DataPaths.fractionParam()) || p.equals(DataPaths.solarShadingParam())) {
			return ResultType.SATURATION_AND_ALBEDO_FRACTION;
		}
		if (p.equals(DataPaths.smaPercParam2()) || p.startsWith(DataPaths.smaPercParam2() + "-")) {
			return ResultType.GROUNDWATER_PERCOLATION;
		}
		if (p.equals(DataPaths.smaOutflowParam()) || p.startsWith(DataPaths.smaOutflowParam() + "-")) {
			return ResultType.GROUNDWATER_RELEASE;
		}
		if (p.startsWith("PERC") || p.equals(DataPaths.smaPercParam3())) {
			return ResultType.INFILTRATION_DEPTHS;
		}
		if (p.startsWith(DataPaths.smaStoreParam1()) || p.equals(DataPaths.smaStoreParam2())
				|| p.equals(DataPaths.smaStoreParam3()) || p.equals(DataPaths.smaStoreParam4())) {
			return ResultType.STORAGE_DEPTHS;
		}
		if (p.equals(DataPaths.resAreaParam())) {
			return ResultType.RESERVOIR_AREA;
		}
		if (p.startsWith("CONC")) {
			return ResultType.SEDIMENT_CONCENTRATION;
		}
		if (p.startsWith("LOAD")) {
			return ResultType.SEDIMENT_LOAD;
		}
		if (p.startsWith(DataPaths.sedVolParam1()) || p.equals(DataPaths.sedVolParam2())
				|| p.equals(DataPaths.sedVolParam3())) {
			return ResultType.SEDIMENT_VOLUME;
		}
		if (p.startsWith(DataPaths.bulkFlowParam1())) {
			return ResultType.BULK_FLOW;
		}
		if (p.startsWith("VOLUME") || p.startsWith(DataPaths.resStorageParam1())) {
			return ResultType.VOLUMES;
		}
		if (p.startsWith(DataPaths.resElevParam1())) {
			return ResultType.RESERVOIR_ELEVATION;
		}
		if (p.equals(DataPaths.flowParam2()) || p.equals(DataPaths.flowParam14()) || p.endsWith("-OBSERVED")) {
			return ResultType.OBSERVED_AND_REFERENCE_FLOW;
		}
		if (p.startsWith("FLOW")) {
			return ResultType.FLOW;
		}
		if (p.startsWith("STAGE")) {
			return ResultType.STAGE;
		}
		if (p.startsWith("OPENING") || p.startsWith("GATE")) {
			return ResultType.GATE_OPENING;
		}
		if (p.equals(DataPaths.flowVelocityParam())) {
			return ResultType.FLOW_VELOCITY;
		}
		if (p.equals(DataPaths.humidityParameter())) {
			return ResultType.HUMIDITY;
		}
		if (p.equals(DataPaths.airPressureParameter())) {
			return ResultType.AIR_PRESSURE;
		}
		if (p.equals(DataPaths.windspeedParameter())) {
			return ResultType.WIND_SPEED;
		}
		return ResultType.UNDEFINED;
	}

	/**
	 * @return the kind of compute
	 */
	public ComputeType getType() {
		return type;
	}

	/**
	 * @return the kind of compute, as {@link #getType}
	 */
	public ComputeType getComputeType() {
		return type;
	}

	/**
	 * @return the compute's name
	 */
	public String getBasinName() {
		return basinName;
	}

	/**
	 * @return the compute's name, as {@link #getBasinName}
	 */
	public String getComputeName() {
		return basinName;
	}

	/**
	 * @return the variant within the compute
	 */
	public String getRunName() {
		return runName;
	}

	/**
	 * @return the forecast variant or frequency ordinate, as {@link #getRunName}
	 */
	public String getAlternative() {
		return runName;
	}

	/**
	 * @return the variant, as {@link #getRunName}
	 */
	public String getVariableName() {
		return runName;
	}

	/**
	 * @return the variant, as {@link #getRunName}
	 */
	public String getEnsembleName() {
		return runName;
	}

	/**
	 * @return the analysis point within the compute
	 */
	public String getAnalysisName() {
		return analysisName;
	}

	/**
	 * @return the depth-area or frequency analysis point, as {@link #getAnalysisName}
	 */
	public String getDepth() {
		return analysisName;
	}

	/**
	 * @return the analysis point, as {@link #getAnalysisName}
	 */
	public String getPointName() {
		return analysisName;
	}

	/**
	 * @return the analysis point the results come from, as {@link #getAnalysisName}
	 */
	public String getSourceName() {
		return analysisName;
	}

	/**
	 * @return the element, or empty for the whole compute
	 */
	public String getElementName() {
		return elementName;
	}

	/**
	 * @return the element whose results are the data set, as {@link #getElementName}
	 */
	public String getDatasetName() {
		return elementName;
	}

	/**
	 * @return the series descriptor, the alternate name of the element, or null
	 */
	public Object getExtra() {
		return extra;
	}

	/**
	 * @return the descriptor of the one series shown, or null when the info names no series
	 */
	private SeriesDescriptor descriptor() {
		return extra instanceof SeriesDescriptor descriptor ? descriptor : null;
	}

	/**
	 * @return the parameter of the series shown, the C part of its path, or null when the info
	 *         names no series
	 */
	public String getSeriesName() {
		SeriesDescriptor descriptor = descriptor();
		return descriptor == null ? null : descriptor.getPartC();
	}

	/**
	 * @return the parameter of the series shown, as {@link #getSeriesName}
	 */
	public String getParameterName() {
		return getSeriesName();
	}

	/**
	 * @return the parameter that decides the series' viewport, as {@link #getSeriesName}
	 */
	public String getTypeKey() {
		return getSeriesName();
	}

	/**
	 * @return the parameter of the series shown, as {@link #getSeriesName}
	 */
	public String getDataType() {
		return getSeriesName();
	}

	/**
	 * @return whether the element's series carry another name than the element's own
	 */
	public boolean hasAlternateName() {
		return extra instanceof String name && !name.isEmpty();
	}

	/**
	 * @return the other name the element's series carry, or null
	 */
	public String getAlternateName() {
		return hasAlternateName() ? (String) extra : null;
	}

	/**
	 * @return whether the info carries a title of its own, as {@link #hasAlternateName}
	 */
	public boolean hasTitle() {
		return hasAlternateName();
	}

	/**
	 * @return the info's own title, as {@link #getAlternateName}
	 */
	public String getTitle() {
		return getAlternateName();
	}

	/**
	 * @return the statistic of the series shown, unmodified when the info names no series
	 */
	public StatisticType getModificationStatus() {
		SeriesDescriptor descriptor = descriptor();
		return descriptor == null ? StatisticType.UNMODIFIED : descriptor.getStatisticType();
	}

	/**
	 * The name of the series shown, for legends.
	 *
	 * @param withStatistic whether a statistic other than unmodified is named too
	 * @return the name, or the element's name when the info names no series
	 */
	public String getResultName(boolean withStatistic) {
		SeriesDescriptor descriptor = descriptor();
		if (descriptor == null) {
			return elementName;
		}
		String name = descriptor.getDisplayString();
		if (withStatistic && descriptor.getStatisticType() != StatisticType.UNMODIFIED) {
			name = name + " (" + descriptor.getStatisticType().name() + ")";
		}
		return name;
	}

	/**
	 * Whether the results shown are no longer those of the compute's last execution: the element
	 * has no current results in its store.
	 *
	 * @return true when the results have expired
	 */
	public boolean isExpired() {
		if (type == null) {
			return false;
		}
		return switch (type) {
			case RUN -> !DataStore.getRunStore().hasResults(basinName, elementName);
			case TRIAL -> !DataStore.getTrialStore().hasResults(basinName, elementName);
			case FORECAST -> !DataStore.getForecastStore().hasResults(basinName, runName, elementName);
			case DEPTH_AREA -> !DataStore.getDepthAreaStore().hasResults(basinName, analysisName, elementName);
			case FREQUENCY_ANALYSIS -> !DataStore.getFrequencyStore().hasResults(basinName, runName, analysisName, elementName);
			default -> false;
		};
	}

	/**
	 * Two infos are equal when they name the same results of the same series.
	 */
	@Override
	public boolean equals(Object other) {
		return other instanceof DataDisplayInfo info && type == info.type && basinName.equals(info.basinName)
				&& runName.equals(info.runName) && analysisName.equals(info.analysisName)
				&& elementName.equals(info.elementName) && Objects.equals(extra, info.extra);
	}

	@Override
	public int hashCode() {
		return Objects.hash(type, basinName, runName, analysisName, elementName, extra);
	}
}
