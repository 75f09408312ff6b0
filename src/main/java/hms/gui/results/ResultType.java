package hms.gui.results;

/**
 * The groups of result series that a results graph lays out in its viewports. Each group gets
 * its own axis, and related groups share a viewport, one on each vertical axis.
 */
public enum ResultType {
	/** Depths per time step: incremental precipitation, excess and losses. */
	INCREMENTAL_DEPTHS,
	/** Depths accumulated from the start of the run. */
	CUMULATIVE_DEPTHS,
	/** Snow water equivalent. */
	SNOW_WATER_EQUIVALENT,
	/** Air, dew point, snow and soil temperatures. */
	TEMPERATURES,
	/** The antecedent temperature index of snowmelt, in degree-days. */
	SNOW_MELT_RATE_ATI,
	/** Radiation fluxes. */
	FLUX,
	/** Energy held by the snow pack. */
	SNOW_PACK_ENERGY,
	/** The liquid water saturation of the snow pack. */
	SNOW_PACK_POROSITY,
	/** The density of the snow pack. */
	SNOW_PACK_DENSITY,
	/** Snow depths. */
	SNOW_DEPTH,
	/** Snowmelt. */
	SNOW_MELT_RATE,
	/** Soil moisture deficits. */
	MOISTURE_DEFICIT,
	/** Evapotranspiration depths. */
	ET_DEPTHS,
	/** Albedo and other fractions of the area. */
	SATURATION_AND_ALBEDO_FRACTION,
	/** Infiltration and percolation into the soil layers. */
	INFILTRATION_DEPTHS,
	/** Water stored in the canopy, surface and soil layers. */
	STORAGE_DEPTHS,
	/** Percolation into the groundwater layers. */
	GROUNDWATER_PERCOLATION,
	/** Outflow from the groundwater layers. */
	GROUNDWATER_RELEASE,
	/** The surface area of a reservoir. */
	RESERVOIR_AREA,
	/** Volumes and reservoir storage. */
	VOLUMES,
	/** Reservoir pool elevation. */
	RESERVOIR_ELEVATION,
	/** Computed flows. */
	FLOW,
	/** Observed flows and the flows computed flows are compared against. */
	OBSERVED_AND_REFERENCE_FLOW,
	/** Stages. */
	STAGE,
	/** The opening of reservoir gates. */
	GATE_OPENING,
	/** Flow velocity. */
	FLOW_VELOCITY,
	/** Sediment and water quality concentrations. */
	SEDIMENT_CONCENTRATION,
	/** Sediment loads. */
	SEDIMENT_LOAD,
	/** Sediment volumes. */
	SEDIMENT_VOLUME,
	/** Bulk flow of water and sediment. */
	BULK_FLOW,
	/** Relative humidity at a gage. */
	HUMIDITY,
	/** Air pressure at a gage. */
	AIR_PRESSURE,
	/** Wind speed at a gage. */
	WIND_SPEED,
	/** A series that no viewport shows. */
	UNDEFINED
}
