/*
 * Enumerates soil moisture accounting parameters for the soil layer, two groundwater layers and
 * impervious area, plus UNDEFINED; most base parameters have a scale-factor twin. Every constant
 * carries an internal name, a message key and an order index. Switch-based methods map the ten
 * base capacity, rate and routing parameters to a description token, metric and US customary units
 * and a grid data type. Scale factors, initial storages and PERCENT_IMPERVIOUS fall through to the
 * defaults. getParent links each _SF constant back to its base, and isDerived flags the three
 * initial storages.
 */
package app.model.basin.loss;

import hms.Messages;
import hms.model.CategoryType;
import hms.model.ModelOption;
import hms.model.data.grid.DataType;
import hms.util.StringUtil;

import javax.measure.MetricPrefix;
import javax.measure.Unit;

import systems.uom.common.USCustomary;

import tech.units.indriya.AbstractUnit;
import tech.units.indriya.unit.Units;

public enum SmaParameter implements ModelOption {
	/**
	 * Order indexes group by layer: the 10s for soil, the 20s for groundwater 1, the 30s for
	 * groundwater 2 and 40 for impervious area. Each scale factor takes its base index plus one,
	 * for example SOIL_STORAGE_CAPACITY 12 and SOIL_STORAGE_CAPACITY_SF 13.
	 */
	SOIL_INITIAL_STORAGE("Initial Soil Storage Percent", "SMAInitialSoilStorageKey", 10),
	SOIL_INITIAL_STORAGE_SF("Initial Soil Storage Scale Factor", "SMAInitialSoilStorage_SFKey", 11),

	GW1_INITIAL_STORAGE("Initial Gw1 Storage Percent", "SMAInitialGw1StorageKey", 20),
	GW1_INITIAL_STORAGE_SF("Initial Gw1 Storage Scale Factor", "SMAInitialGw1Storage_SFKey", 21),

	GW2_INITIAL_STORAGE("Initial Gw2 Storage Percent", "SMAInitialGw2StorageKey", 30),
	GW2_INITIAL_STORAGE_SF("Initial Gw2 Storage Scale Factor", "SMAInitialGw2Storage_SFKey", 31),

	SOIL_INFILTRATION_RATE("Soil Maximum Infiltration", "SMASoilInfiltrationRateKey", 16),
	SOIL_INFILTRATION_RATE_SF("Soil Maximum Infiltration Scale Factor", "SMASoilInfiltrationRate_SFKey", 17),
	SOIL_STORAGE_CAPACITY("Soil Storage Capacity", "SMASoilStorageKey", 12),
	SOIL_STORAGE_CAPACITY_SF("Soil Capacity Scale Factor", "SMASoilStorage_SFKey", 13),
	SOIL_TENSION_CAPACITY("Soil Tension Capacity", "SMASoilTensionStorageKey", 14),
	SOIL_TENSION_CAPACITY_SF("Soil Tension Capacity Scale Factor", "SMASoilTensionStorage_SFKey", 15),
	SOIL_PERC_RATE("Soil Maximum Percolation", "SMASoilPercRateKey", 18),
	SOIL_PERC_RATE_SF("Soil Maximum Percolation Scale Factor", "SMASoilPercRate_SFKey", 19),

	GW1_STORAGE_CAPACITY("Groundwater 1 Storage Capacity", "SMAGw1StorageKey", 22),
	GW1_STORAGE_CAPACITY_SF("Groundwater 1 Storage Capacity Scale Factor", "SMAGw1Storage_SFKey", 23),
	GW1_ROUTE_COEFF("Groundwater 1 Routing Coefficient", "SMAGw1RouteCoeffKey", 24),
	GW1_ROUTE_COEFF_SF("Groundwater 1 Routing Coefficient Scale Factor", "SMAGw1RouteCoeff_SFKey", 25),
	GW1_PERC_RATE("Groundwater 1 Maximum Percolation", "SMAGw1PercRateKey", 26),
	GW1_PERC_RATE_SF("Groundwater 1 Maximum Percolation Scale Factor", "SMAGw1PercRate_SFKey", 27),

	GW2_STORAGE_CAPACITY("Groundwater 2 Storage Capacity", "SMAGw2StorageKey", 32),
	GW2_STORAGE_CAPACITY_SF("Groundwater 2 Storage Capacity Scale Factor", "SMAGw2Storage_SFKey", 33),
	GW2_ROUTE_COEFF("Groundwater 2 Routing Coefficient", "SMAGw2RouteCoeffKey", 34),
	GW2_ROUTE_COEFF_SF("Groundwater 2 Routing Coefficient Saclae Factor", "SMAGw2RouteCoeff_SFKey", 35),
	GW2_PERC_RATE("Groundwater 2 Maximum Percolation", "SMAGw2PercRateKey", 36),
	GW2_PERC_RATE_SF("Groundwater 2 Maximum Percolation Scale Factor", "SMAGw2PercRate_SFKey", 37),

	PERCENT_IMPERVIOUS("Percent Impervious Area", "SMAPercentImperviousKey", 40),
	UNDEFINED("Undefined", "UndefinedParameterKey", -1);

	private String _internalName;
	private String _noBlanksName;
	private String _displayStringKey;
	private int _orderIndex;
	
	SmaParameter(String internalName, String displayStringKey, int orderIndex) {
		_internalName = internalName;
		_displayStringKey = displayStringKey;
		_orderIndex = orderIndex;
		_noBlanksName = StringUtil.removeBlanks(internalName);
	}
	
	@Override
	public String getInternalName() {
		return _internalName;
	}

	@Override
	public int getIndex() {
		return _orderIndex;
	}
	
	@Override
	public String getDisplayName(boolean prefix) {
		String prepend = "";
		// forName accepts both this prefixed form and the plain form, so changing the prefix text
		// changes which strings it matches.
		if (prefix) {
			prepend = Messages.getString("LSM_Name") + " - ";
		}
		
		return prepend.concat(Messages.getString(_displayStringKey));
	}
	
	@Override
	public CategoryType getCategory() {
		return LossMethod.SOIL_MOISTURE_ACCOUNT;
	}

	/**
	 * Each constant is tried against four spellings, ignoring case: internal name, blank-free
	 * name, localized display text and prefixed display text. The first constant in declaration
	 * order that matches wins, and otherwise UNDEFINED is returned. name must be non-null, since
	 * it is the receiver of equalsIgnoreCase.
	 */
	public static SmaParameter forName(String name) {
		for (SmaParameter smaParameter :SmaParameter.values()) {
				if ((name.equalsIgnoreCase(smaParameter._internalName))
					||(name.equalsIgnoreCase(smaParameter._noBlanksName))
					||(name.equalsIgnoreCase(smaParameter.getDisplayName(false)))
					||(name.equalsIgnoreCase(smaParameter.getDisplayName(true)))) {
						return smaParameter;
			}
		}		
		
		return UNDEFINED;
	}

	@Override
	public String getDescription() {
		// Only the ten base capacity, rate and routing parameters get a token; scale factors,
		// initial storages, PERCENT_IMPERVIOUS and UNDEFINED return "undefined".
		String returnVal = "undefined";
		
		switch (this) {
			case SOIL_INFILTRATION_RATE:
				returnVal = "soil_infiltration_rate";
				break;

			case SOIL_STORAGE_CAPACITY:
				returnVal = "soil_storage_capacity";
				break;

			case SOIL_TENSION_CAPACITY:
				returnVal = "soil_tension_capacity";
				break;

			case SOIL_PERC_RATE:
				returnVal = "soil_perc_rate";
				break;

			case GW1_STORAGE_CAPACITY:
				returnVal = "gw1_storage_capacity";
				break;

			case GW1_ROUTE_COEFF:
				returnVal = "gw1_route_coeff";
				break;

			case GW1_PERC_RATE:
				returnVal = "gw1_perc_rate";
				break;

			case GW2_STORAGE_CAPACITY:
				returnVal = "gw2_storage_capacity";
				break;

			case GW2_ROUTE_COEFF:
				returnVal = "gw2_route_coeff";
				break;

			case GW2_PERC_RATE:
				returnVal = "gw2_perc_rate";
				break;
		}

		return returnVal;
	}

	public Unit<?> getMetricUnit() {
		// The dimensionless unit ONE is the default for every unlisted constant, so scale factors,
		// initial storage percents and percent impervious are unitless.
		Unit<?> returnVal = AbstractUnit.ONE;
		
		switch (this) {
			case SOIL_INFILTRATION_RATE:
			case SOIL_PERC_RATE:
			case GW1_PERC_RATE:
			case GW2_PERC_RATE:
				// The four maximum rates are depths per time, the capacities are depths, and the
				// routing coefficients are times.
				returnVal = MetricPrefix.MILLI(Units.METRE).divide(Units.HOUR);
			
				break;

			case SOIL_STORAGE_CAPACITY:
			case SOIL_TENSION_CAPACITY:
			case GW1_STORAGE_CAPACITY:
			case GW2_STORAGE_CAPACITY:
				returnVal = MetricPrefix.MILLI(Units.METRE);
				break;

			case GW1_ROUTE_COEFF:
			case GW2_ROUTE_COEFF:
				returnVal = Units.HOUR;
				break;
		}

		return returnVal;
	}

	/**
	 * Same grouping as getMetricUnit, with inches in place of millimetres; routing coefficients
	 * stay in hours in both systems.
	 */
	public Unit<?> getUsCustomaryUnit() {
		Unit<?> returnVal = AbstractUnit.ONE;
		
		switch (this) {
			case SOIL_INFILTRATION_RATE:
			case SOIL_PERC_RATE:
			case GW1_PERC_RATE:
			case GW2_PERC_RATE:
				returnVal = USCustomary.INCH.divide(Units.HOUR);
				break;

			case SOIL_STORAGE_CAPACITY:
			case SOIL_TENSION_CAPACITY:
			case GW1_STORAGE_CAPACITY:
			case GW2_STORAGE_CAPACITY:
				returnVal = USCustomary.INCH;
				break;

			case GW1_ROUTE_COEFF:
			case GW2_ROUTE_COEFF:
				returnVal = Units.HOUR;
				break;
		}

		return returnVal;
	}

	@Override
	public DataType getDataSet() {
		// Infiltration rate shares PERCOLATION_RATE with the three percolation rates, and every
		// unlisted constant yields UNKNOWN.
		DataType returnVal = DataType.UNKNOWN;
		switch (this) {
			case SOIL_INFILTRATION_RATE:
			case SOIL_PERC_RATE:
			case GW1_PERC_RATE:
			case GW2_PERC_RATE:
			
				returnVal = DataType.PERCOLATION_RATE;
				break;

			case SOIL_STORAGE_CAPACITY:
			case SOIL_TENSION_CAPACITY:
			case GW1_STORAGE_CAPACITY:
			case GW2_STORAGE_CAPACITY:
				returnVal = DataType.STORAGE_CAPACITY;
				break;

			case GW1_ROUTE_COEFF:
			case GW2_ROUTE_COEFF:
				returnVal = DataType.STORAGE_COEFFICIENT;
				break;
		}

		return returnVal;
	}

	@Override
	public boolean isDerived() {
		// Only the three initial storage percents count as derived; their scale factors do not.
		return this == SOIL_INITIAL_STORAGE || 
			this == GW1_INITIAL_STORAGE || this == GW2_INITIAL_STORAGE;
	}

	@Override
	public ModelOption getParent() {
		// A null result marks a base parameter or UNDEFINED. Each _SF constant maps to the
		// constant of the same name without the suffix, for example GW1_ROUTE_COEFF_SF to
		// GW1_ROUTE_COEFF.
		ModelOption parent = null;
		switch (this) {
			case SOIL_INITIAL_STORAGE_SF:
				parent = SOIL_INITIAL_STORAGE;
				break;

			case GW1_INITIAL_STORAGE_SF:
				parent = GW1_INITIAL_STORAGE;
				break;

			case GW2_INITIAL_STORAGE_SF:
				parent = GW2_INITIAL_STORAGE;
				break;

			case SOIL_INFILTRATION_RATE_SF:
				parent = SOIL_INFILTRATION_RATE;
				break;

			case SOIL_STORAGE_CAPACITY_SF:
				parent = SOIL_STORAGE_CAPACITY;
				break;

			case SOIL_TENSION_CAPACITY_SF:
				parent = SOIL_TENSION_CAPACITY;
				break;

			case SOIL_PERC_RATE_SF:
				parent = SOIL_PERC_RATE;
				break;

			case GW1_STORAGE_CAPACITY_SF:
				parent = GW1_STORAGE_CAPACITY;
				break;

			case GW1_ROUTE_COEFF_SF:
				parent = GW1_ROUTE_COEFF;
				break;

			case GW1_PERC_RATE_SF:
				parent = GW1_PERC_RATE;
				break;

			case GW2_STORAGE_CAPACITY_SF:
				parent = GW2_STORAGE_CAPACITY;
				break;

			case GW2_ROUTE_COEFF_SF:
				parent = GW2_ROUTE_COEFF;
				break;

			case GW2_PERC_RATE_SF:
				parent = GW2_PERC_RATE;
				break;
			default:
				break;
		}

		return parent;
	}
}
