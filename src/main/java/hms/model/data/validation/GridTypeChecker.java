package hms.model.data.validation;

import hec.heclib.dss.DSSPathname;
import hec.heclib.dss.DssDataType;
import hec.heclib.grid.GridInfo;

import hms.model.data.DataPaths;
import hms.model.data.grid.DataType;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Checks that a gridded record holds data of a grid type: that its variable (the C part of a .dss
 * pathname) names that kind of data, and that precipitation is stored as amounts per period.
 * Problems are told to the listeners as {@link GridValidator#PROPERTY_ERROR} events.
 */
class GridTypeChecker {

	private final DataType dataType;
	private final PropertyChangeSupport listeners = new PropertyChangeSupport(this);

	/**
	 * @param dataType the grid type the records must hold
	 */
	GridTypeChecker(DataType dataType) {
		this.dataType = dataType;
	}

	/** @param listener told of each problem found */
	void addListener(PropertyChangeListener listener) {
		listeners.addPropertyChangeListener(listener);
	}

	/**
	 * The names a variable of a grid type may have, in upper case: the type's own name, written
	 * with blanks or dashes, and the C part its gages are stored under.
	 *
	 * @param type a grid type
	 * @return the names
	 * @throws UnsupportedOperationException for a type whose records cannot be checked
	 */
	static Set<String> getVariableNames(DataType type) {
		if (type == null || type == DataType.UNKNOWN || type.isPairedData()) {
			throw new UnsupportedOperationException("Variables of type " + type + " cannot be checked.");
		}
		Set<String> names = new LinkedHashSet<>();
		names.add(type.name());
		names.add(type.name().replace('_', ' '));
		names.add(type.name().replace('_', '-'));
		String gageParameter = switch (type) {
			case AIR_PRESSURE -> DataPaths.airPressureParameter();
			case CROP_COEFFICIENT -> DataPaths.cropCoefficientParameter();
			case HUMIDITY -> DataPaths.humidityParameter();
			case PRECIPITATION -> DataPaths.incrementalPrecipParameter();
			case RADIATION -> DataPaths.radiationParameter();
			case SNOW_WATER_EQUIVALENT -> DataPaths.snowWaterEquivalentParameter();
			case TEMPERATURE -> DataPaths.temperatureParameter();
			case WIND_SPEED -> DataPaths.windspeedParameter();
			default -> type.name();
		};
		names.add(gageParameter.toUpperCase(Locale.ROOT));
		return names;
	}

	/**
	 * @param pathname the record's pathname
	 * @param info what the record states of its grid
	 * @return true when the record holds data of the grid type
	 * @throws UnsupportedOperationException for a type whose records cannot be checked
	 */
	boolean validate(DSSPathname pathname, GridInfo info) {
		boolean valid = true;
		String variable = pathname.cPart().trim().toUpperCase(Locale.ROOT);
		if (!getVariableNames(dataType).contains(variable)) {
			error("Record " + pathname.pathname() + " does not hold " + dataType + " data.");
			valid = false;
		}
		if (dataType == DataType.PRECIPITATION && info != null && info.getDataType() != DssDataType.PER_CUM) {
			error("Precipitation record " + pathname.pathname() + " is not stored as amounts per period.");
			valid = false;
		}
		return valid;
	}

	private void error(String message) {
		listeners.firePropertyChange(GridValidator.PROPERTY_ERROR, null, message);
	}
}
