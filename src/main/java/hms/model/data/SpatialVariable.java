package hms.model.data;

import hec.heclib.dss.DssDataType;
import hec.heclib.dss.HecDataConversion;

import hms.util.ParameterLine;

import java.io.PrintWriter;
import java.time.LocalDateTime;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Represents a spatial variable within the gridded data element.
 */
public class SpatialVariable implements Comparable {
	/** This is the type of spatial variable being represented. */
	private SpatialVariableType type;

	/**
	 * This is the name of the spatial variable represented. It defaults to the name of the SpatialVariableType.
	 */
	private String name;

	/**
	 * This specifies how often the spatial variable is written to DSS.
	 */
	private int writeInterval;

	/** This is the DSS data type */
	private DssDataType dataType;

	/** This is an optional description of the data */
	private String description;

	/**
	 * The copy constructor does not carry this over, so a copy starts with empty notes.
	 */
	private String notes = "";

	/** These are the actual values of data in the spatial variable */
	private double[] values;

	/**
	 * This specifies the time associated with the data in {@link #values}.
	 */
	private LocalDateTime time;

	/**
	 * The units associated with the variable.
	 */
	private DataUnits units;

	/**
	 * The unit system in which to express operations (1 for US Customary, 2 for SI), numbered as
	 * the program's other unit systems and the labels of the results file.
	 */
	private int unitSystem;

	/**
	 * Whether or not it is enabled for this run. This defaults to true.
	 */
	private boolean enabled;

	private int lastIndex;

	/**
	 * Default constructor. Creates and initializes members.
	 */
	public SpatialVariable() {
		// Because type starts as UNDEFINED, SpatialVariable(UNDEFINED) returns early from setType
		// and keeps these defaults.
		type = SpatialVariableType.UNDEFINED;
		name = "";
		writeInterval = 0;
		dataType = DssDataType.INVAL;
		description = "";
		values = null;
		time = null;
		units = new DataUnits("", "", 1.0);
		// Stored values are in system 2, SI. getFloatValues converts to US Customary only when this
		// field is 1, and setFloatValues converts US Customary input to system 2.
		unitSystem = 2;
		enabled = true;
		lastIndex = -1;
	}

	/**
	 * Shallow copy constructor to make a new spatial variable out of an existing one.
	 */
	public SpatialVariable(SpatialVariable original) {
		type = original.getType();
		name = original.getName();
		writeInterval = original.getWriteInterval();
		dataType = original.getDataType();
		description = original.getDescription();
		// Values, time and notes are not copied, and enabled is reset to true.
		values = null;
		time = null;
		units = new DataUnits(original.getUnits());
		unitSystem = original.getUnitSystem();
		enabled = true;
		lastIndex = -1;
	}

	/**
	 * Constructor for a spatial variable.
	 * 
	 * @param type   the SpatialVariableType to initialize this variable object to.
	 */
	public SpatialVariable(SpatialVariableType type) {
		this();
		setType(type);
	}

	/**
	 * Returns the type of this spatial variable.
	 */
	public SpatialVariableType getType() {
		return type;
	}

	/**
	 * Sets the type along with its default name, units and data type.
	 */
	private void setType(SpatialVariableType vt) {
		// The same type keeps the current name, units and data type. A new type overwrites any
		// name set earlier with its default.
		if (this.type == vt) {
			return;
		}

		type = vt;
		setName(vt.getDefaultName()); // set default name

		applyUnits(vt);
		applyDataType(vt);
	}

	public String getName() {
		return name;
	}

	public void setName(String val) {
		name = val;
	}

	public void setEnabled(boolean val) {
		enabled = val;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public synchronized int getWriteInterval() {
		return writeInterval;
	}

	/**
	 * @return the minutes between the variable's results, its write interval
	 */
	public int getTimeStepMinutes() {
		return getWriteInterval();
	}

	public synchronized void setWriteInterval(int interval) {
		if (getWriteInterval() == interval) {
			return;
		}
		writeInterval = interval;
	}

	public DssDataType getDataType() {
		return dataType;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getNotes() {
		return notes;
	}

	public void setNotes(String notes) {
		if (notes == null) {
			notes = "";
		}
		this.notes = notes;
	}

	private DataUnits getUnits() {
		return units;
	}

	public void setUnitSystem(int unitSystem) {
		this.unitSystem = unitSystem;
	}

	private int getUnitSystem() {
		return unitSystem;
	}

	/**
	 * Returns the label of the units in the current unit system.
	 */
	public String getUnitLabel() {
		// An unknown system gives "unitless" rather than a blank label.
		if(unitSystem == 1) {
			return getUnits().getUsLabel();
		}
		else if(unitSystem == 2) {
			return getUnits().getSiLabel();
		}
		else {
			return "unitless";
		}
	}

	/**
	 * Returns the values as floats, converted when the unit system is 1.
	 */
	public float[] getFloatValues() {
		int i;
		// allocateValues must run first, because values is null until then.
		float[] values_out = new float[values.length];
		for (i = 0; i < values.length; i++) {
			values_out[i] = (float) values[i];
		}

		if (getUnitSystem() == 1) {
			getUnits().convert(values_out, 1);
		}

		return values_out;
	}

	public LocalDateTime getTime() {
		return time;
	}

	public void setTime(LocalDateTime time) {
		this.time = time;
	}

	/**
	 * Allocates a value array for the spatial variable.
	 * 
	 * @param size
	 */
	public void allocateValues(int size) {
		values = new double[size];
	}

	/**
	 * Sets the values from floats given in the named units.
	 */
	public void setFloatValues(float[] value, String units) {
		// Input labelled with the US Customary unit is converted to system 2 before storing. Null
		// or any other label is taken as already in system 2.
		if(units != null && units.equals(getUnits().getUsLabel())) {
			value = Arrays.copyOf(value, value.length);
			getUnits().convert(value, 2);
		}

		// A length mismatch replaces the array with one of the input length and logs a warning
		// instead of failing.
		if(values.length != value.length) {
			Logger.getLogger(SpatialVariable.class.getName()).log(Level.WARNING,
					"Inconsistent size when settings values in SpatialVariable. Resettings array size.");
			values = new double[value.length];
		}
		for(int i = 0; i < values.length; i++) {
			values[i] = value[i];
		}
	}

	public void setValue(int i, double value) {
		values[i] = value;
	}

	public void addValue(int i, double value) {
		double oldValue = values[i];
		values[i] = oldValue + value;
	}

	/**
	 * Clears the values of periodic cumulative variables.
	 */
	public void resetCumulative() {
		// Only PER_CUM increments restart here. INST_CUM running totals keep accumulating.
		if(getDataType().equals(DssDataType.PER_CUM)) {
			clearValues();
		}
	}

	public void clearValues() {
		Arrays.fill(values, 0);
	}

	/**
	 * Writes this spatial variable.
	 * 
	 * @param out
	 *            the PrintWriter to write to
	 */
	public void writeTo(PrintWriter out) {
		out.println();
		out.println("     Spatial Variable Type: " + getType().toString());
		out.println("     Variable Write Interval: " + getWriteInterval());
		out.println("     End Spatial Variable:");
	}

	/**
	 * Reads this spatial variable.
	 * 
	 * @param array
	 *            the list of ParameterLines to read from.
	 */
	public void readFrom(List<ParameterLine> array) {
		// Lines already marked done are skipped, and consumed lines are marked, so one shared list
		// can be read by several owners in turn. Reading stops after EndSpatialVariable.
		for(ParameterLine line : array) {

			if(line.done) {
				continue;
			}

			if(line.key.equalsIgnoreCase("SpatialVariableType")) {
				// Setting the type also resets the name, units and data type to that type's
				// defaults.
				setType(SpatialVariableType.fromString(line.value));
				line.done = true;
			}
			else if(line.key.equalsIgnoreCase("VariableWriteInterval")) {
				// parseInt throws NumberFormatException on a value that is not an integer.
				setWriteInterval(Integer.parseInt(line.value));
				line.done = true;
			}
			else if(line.key.equalsIgnoreCase("EndSpatialVariable")) {
				line.done = true;
				break;
			}
		}
	}

	private void applyUnits(SpatialVariableType type) {
		double conv;
		// Every type must appear both here and in applyDataType, because an unlisted type throws
		// IllegalArgumentException.
		switch (type) {
		case ALBEDO:
		case SOLAR_SHADING_COEFFICIENT:
			units = new DataUnits("", "", 1.0);
			break;
                    case COLD_CONTENT:
                    case CUM_EXCESS:
                    case CUM_LOSS:
                    case CUM_PRECIP:
                    case HEAT_DEFICIT:
                    case INC_EXCESS:
                    case INC_LOSS:
                    case MOISTURE_DEFICIT:
                    case INC_PRECIP:
                    case LIQUID_WATER_CONTENT:
                    case PACK_CONDENSATION:
                    case PACK_SUBLIMATION:
                    case SNOW_DEPTH:
                    case SWE:
                        conv = DataUnits.factor(101, 201);
                        units = new DataUnits("MM", "IN", conv);
                        break;
                    case BED_CHANGE:
                    case CLAY_BED_CHANGE:
                    case SILT_BED_CHANGE:
                    case SAND_BED_CHANGE:
                    case GRAVEL_BED_CHANGE:
                    case FLOW_DEPTH:
                    case HYDRAULIC_DEPTH:
                    case WATER_SURFACE_ELEVATION:
                        conv = DataUnits.factor(100,200);
                        units = new DataUnits("M", "FT", conv);
                        break;	
                    case FACE_VELOCITY:
                    case CELL_VELOCITY:
                        conv = DataUnits.factor(100,200);
			units = new DataUnits("M/S", "FT/S", conv);
			break;
                    case PACK_ENERGY:
                        conv = 1055.056/HecDataConversion.conversionFactor(110,210);
                        units = new DataUnits("J/M2", "BTU/FT2", conv);
                        break;              
                    case AIR_TEMPERATURE:
                    case ATI:
                    case COLD_CONTENT_ATI:
                    case PACK_TEMPERATURE:
                    case SURFACE_TEMPERATURE:
			units = new DataUnits("DEG C", "DEG F", true);
			break;
		case MELT_RATE_ATI:
			conv = DataUnits.DEGREE_SCALE;
			units = new DataUnits("DEGC-D", "DEGF-D", conv);
			break;	
                    case SEDIMENT_CONCENTRATION:
                    case CLAY_SEDIMENT_CONCENTRATION:
                    case SILT_SEDIMENT_CONCENTRATION:
                    case SAND_SEDIMENT_CONCENTRATION:
                    case GRAVEL_SEDIMENT_CONCENTRATION:
                        units = new DataUnits("MG/L", "MG/L", 1.0);
                        break;		
                    case ATMOSPHERIC_PRESSURE:
                        conv = DataUnits.factor(180,280);
			units = new DataUnits("KPA", "IN HG", conv);
			break;
                    case HUMIDITY:
			units = new DataUnits("%", "%", 1.0);
			break;
                    case WIND_SPEED:
                        conv = DataUnits.factor(190,290);
                        units = new DataUnits("KPH", "MPH", conv);
                        break;	
                    case LONGWAVE_RADIATION:
                    case NET_SHORTWAVE_RADIATION:
			conv = DataUnits.factor(150,250);
			units = new DataUnits("WATT/M2", "LANG/MIN", conv);
			break;
                    case UNDEFINED:
                        units = new DataUnits("", "", 1.0);
                        break;
		default:
			throw new IllegalArgumentException("Unknown spatial variable type: " + type);
		}
	}

	private void applyDataType(SpatialVariableType type) {
		switch (type) {
		case ALBEDO:
		case SOLAR_SHADING_COEFFICIENT:
		case COLD_CONTENT:
		case HEAT_DEFICIT:
		case MOISTURE_DEFICIT:
		case LIQUID_WATER_CONTENT:
		case SNOW_DEPTH:
		case SWE:
                case BED_CHANGE:
                case CLAY_BED_CHANGE:
                case SILT_BED_CHANGE:
                case SAND_BED_CHANGE:
                case GRAVEL_BED_CHANGE:
                case FLOW_DEPTH:
                case HYDRAULIC_DEPTH:
                case WATER_SURFACE_ELEVATION:
		case FACE_VELOCITY:
                case CELL_VELOCITY:
                case PACK_ENERGY:
                case COLD_CONTENT_ATI:
                case MELT_RATE_ATI:
                case SEDIMENT_CONCENTRATION:
                case CLAY_SEDIMENT_CONCENTRATION:
                case SILT_SEDIMENT_CONCENTRATION:
                case SAND_SEDIMENT_CONCENTRATION:
                case GRAVEL_SEDIMENT_CONCENTRATION:
			dataType = DssDataType.INST_VAL;
			break;
		// Running totals are INST_CUM, while the increments below are PER_CUM, which
		// resetCumulative clears.
		case CUM_EXCESS:
		case CUM_LOSS:
		case CUM_PRECIP:
			dataType = DssDataType.INST_CUM;
			break;
		case INC_EXCESS:
		case INC_LOSS:
		case INC_PRECIP:
		case PACK_CONDENSATION:
		case PACK_SUBLIMATION:
			dataType = DssDataType.PER_CUM;
			break;
		case AIR_TEMPERATURE:
		case ATI:
		case PACK_TEMPERATURE:
		case SURFACE_TEMPERATURE:
		case ATMOSPHERIC_PRESSURE:
		case HUMIDITY:
		case WIND_SPEED:
		case LONGWAVE_RADIATION:
		case NET_SHORTWAVE_RADIATION:
			dataType = DssDataType.PER_AVER;
			break;
		case UNDEFINED:
			dataType = DssDataType.INVAL;
			break;
		default:
			throw new IllegalArgumentException("Unknown spatial variable type: " + type);
		}
	}

	/**
	 * Compares the types of two spatial variables.
	 * 
	 * @param o
	 *            the SpatialVariable object to compare to ({@code null} returns {@code 0}).
	 * 
	 * @return the comparison of this variable's type with that of {@code o}.
	 */
	public int compareToVariable(SpatialVariable o) {
		if(o != null) {
			// Only types are compared, so variables of the same type with different names compare
			// as equal.
			return getType().compareTo(o.getType());
		}
		return 0;
	}

	/**
	 * Implements {@link Comparable#compareTo(Object)} by comparing types.
	 * 
	 * @param o
	 *            the object to compare to ({@code null} returns {@code 0}).
	 * 
	 * @return the comparison of this variable's type with that of {@code o}.
	 */
	@Override
	public int compareTo(Object o) {
		// An argument that is not a SpatialVariable throws ClassCastException, while null returns
		// 0.
		return compareToVariable((SpatialVariable) o);
	}
}
