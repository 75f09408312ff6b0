/*
 * Lists the summary statistics the results code can name; each constant pairs an internal name, a
 * key for a localized label and a flag that marks statistics whose value is a time. The internal
 * name is what toString returns and what fromInternalName matches. getDisplayName resolves the key
 * through Messages on every call, and fromDisplayName matches against those resolved labels. Both
 * lookups scan the constants in declaration order, ignore case and return null when nothing
 * matches, so reordering constants changes which one wins if two names or labels ever compare
 * equal. Every field is final, so the enum holds no mutable state.
 */
package hms.model.data.results;

import hms.Messages;

/**
 * Constants are grouped by quantity. The usual pattern in a group is the base series, its minimum
 * and maximum each followed by the time it occurs, then volume, depth and average. Groups that
 * leave some of these out simply have no constant for them, so callers must not assume that every
 * quantity has every statistic.
 */
public enum SummaryStatistic {
	/**
	 * The first argument is the internal name returned by toString and the second is a message
	 * key; constants built with two arguments get isTime false.
	 */
	INFLOW("Inflow", "STAT_Inflow_Label"),
	INFLOW_MINIMUM("Inflow Minimum","STAT_InflowMinimum_Label"),
	/**
	 * Passing true as the third argument marks a statistic whose value is a time rather than an
	 * amount. Every constant whose name ends in _TIME passes true and no other constant does, so
	 * INFLOW_MINIMUM_TIME.isTime() is true while INFLOW_MINIMUM.isTime() is false.
	 */
	INFLOW_MINIMUM_TIME("Inflow Minimum Time", "STAT_InflowMinimumTime_Label", true),
	INFLOW_MAXIMUM("Inflow Maximum", "STAT_InflowMaximum_Label"),
	INFLOW_MAXIMUM_TIME("Inflow Maximum Time", "STAT_InflowMaximumTime_Label", true),
	INFLOW_VOLUME("Inflow Volume", "STAT_InflowVolume_Label"),
	INFLOW_DEPTH("Inflow Depth", "STAT_InflowDepth_Label"),
	INFLOW_AVERAGE("Inflow Average", "STAT_InflowAverage_Label"),
	/**
	 * Observed series repeat the plain statistics of the matching simulated quantity and then add
	 * comparison statistics, starting at the Nash Sutcliffe entry below.
	 */
	OBSERVED_INFLOW("Observed Inflow", "STAT_ObservedInflow_Label"),
	OBSERVED_INFLOW_MINIMUM("Observed Inflow Minimum", "STAT_ObservedInflowMinimum_Label" ),
	OBSERVED_INFLOW_MINIMUM_TIME("Observed Inflow Minimum Time", "STAT_ObservedInflowMinimumTime_Label", true),
	OBSERVED_INFLOW_MAXIMUM("Observed Inflow Maximum", "STAT_ObservedInflowMaximum_Label"),
	OBSERVED_INFLOW_MAXIMUM_TIME("Observed Inflow Maximum Time", "STAT_ObservedInflowMaximumTime_Label", true),
	OBSERVED_INFLOW_VOLUME("Observed Inflow Volume", "STAT_ObservedInflowVolume_Label"),
	OBSERVED_INFLOW_DEPTH("Observed Inflow Depth", "STAT_ObservedInflowDepth_Label"),
	OBSERVED_INFLOW_AVERAGE("Observed Inflow Average", "STAT_ObservedInflowAverage_Label"),
	/**
	 * Comparison entries use keys without the _Label suffix that most other keys carry, so a key
	 * cannot be built from the constant name by a fixed pattern; copy the exact key form when
	 * adding a similar constant.
	 */
	OBSERVED_INFLOW_NASH_SUTCLIFFE("Observed Inflow Nash Sutcliffe", "STAT_ObservedInflowNashSutcliffe"),
	OBSERVED_INFLOW_PERCENT_BIAS("Observed Inflow Percent Bias", "STAT_ObservedInflowPercentBias"),
	OBSERVED_INFLOW_RMSESTDEV("Observed Inflow RMSE Stdev", "STAT_ObservedInflowRMSESTDEV"),
	/**
	 * A coefficient of determination entry exists only for observed inflow, observed SWE and
	 * observed flow; observed pool elevation, storage and stage have no such constant.
	 */
	OBSERVED_INFLOW_COEFF_DETERMINATION("Observed Inflow Coefficient of Determination", "STAT_ObservedInflowR2"),
	OBSERVED_INFLOW_MODIFIED_KLING_GUPTA("Observed Inflow Modified Kling-Gupta", "STAT_ObservedInflowModifiedKlingGupta"),
	OBSERVED_INFLOW_CORRELATION_COEFFICIENT("Observed Inflow Correlation Coefficient", "STAT_ObservedInflowCorrelationCoefficient"),
	OBSERVED_INFLOW_BIAS_RATIO("Observed Inflow Bias Ratio", "STAT_ObservedInflowBiasRatio"),
	OBSERVED_INFLOW_VARIABILITY_RATIO("Observed Inflow Variability Ratio", "STAT_ObservedInflowVariabilityRatio"),
	/**
	 * Unregulated inflow has the same eight plain statistics as inflow but no comparison
	 * statistics.
	 */
	UNREGULATED_INFLOW("Unregulated Inflow", "STAT_UnregulatedInflow_Label"),
	UNREGULATED_INFLOW_MINIMUM("Unregulated Inflow Minimum", "STAT_UnregulatedInflowMinimum_Label"),
	UNREGULATED_INFLOW_MINIMUM_TIME("Unregulated Inflow Minimum Time", "STAT_UnregulatedInflowMinimumTime_Label", true),
	UNREGULATED_INFLOW_MAXIMUM("Unregulated Inflow Maximum", "STAT_UnregulatedInflowMaximum_Label"),
	UNREGULATED_INFLOW_MAXIMUM_TIME("Unregulated Inflow Maximum Time", "STAT_UnregulatedInflowMaximumTime_Label", true),
	UNREGULATED_INFLOW_VOLUME("Unregulated Inflow Volume", "STAT_UnregulatedInflowVolume_Label"),
	UNREGULATED_INFLOW_DEPTH("Unregulated Inflow Depth", "STAT_UnregulatedInflowDepth_Label"),
	UNREGULATED_INFLOW_AVERAGE("Unregulated Inflow Average", "STAT_UnregulatedInflowAverage_Label"),
	OUTFLOW("Outflow", "STAT_Outflow_Label"),
	OUTFLOW_MINIMUM("Outflow Minimum", "STAT_OutflowMinimum_Label"),
	OUTFLOW_MINIMUM_TIME("Outflow Minimum Time", "STAT_OutflowMinimumTime_Label", true),
	OUTFLOW_MAXIMUM("Outflow Maximum", "STAT_OutflowMaximum_Label"),
	OUTFLOW_MAXIMUM_TIME("Outflow Maximum Time", "STAT_OutflowMaximumTime_Label", true),
	OUTFLOW_VOLUME("Outflow Volume", "STAT_OutflowVolume_Label"),
	OUTFLOW_DEPTH("Outflow Depth", "STAT_OutflowDepth_Label"),
	OUTFLOW_AVERAGE("Outflow Average", "STAT_OutflowAverage_Label"),
	UNREGULATED_OUTFLOW("Unregulated Outflow", "STAT_UnregulatedOutflow_Label"),
	UNREGULATED_OUTFLOW_MINIMUM("Unregulated Outflow Minimum", "STAT_UnregulatedOutflowMinimum_Label"),
	UNREGULATED_OUTFLOW_MINIMUM_TIME("Unregulated Outflow Minimum Time", "STAT_UnregulatedOutflowMinimumTime_Label", true),
	UNREGULATED_OUTFLOW_MAXIMUM("Unregulated Outflow Maximum", "STAT_UnregulatedOutflowMaximum_Label"),
	UNREGULATED_OUTFLOW_MAXIMUM_TIME("Unregulated Outflow Maximum Time", "STAT_UnregulatedOutflowMaximumTime_Label", true),
	UNREGULATED_OUTFLOW_VOLUME("Unregulated Outflow Volume", "STAT_UnregulatedOutflowVolume_Label"),
	UNREGULATED_OUTFLOW_DEPTH("Unregulated Outflow Depth", "STAT_UnregulatedOutflowDepth_Label"),
	UNREGULATED_OUTFLOW_AVERAGE("Unregulated Outflow Average", "STAT_UnregulatedOutflowAverage_Label"),
	/**
	 * Diversion flow, channel loss, direct flow and baseflow each follow the same eight-entry
	 * pattern as outflow, with no comparison statistics.
	 */
	DIVERSIONFLOW("Diversion Flow", "STAT_DiversionFlow_Label"),
	DIVERSIONFLOW_MINIMUM("Diversion Flow Minimum", "STAT_DiversionFlowMinimum_Label"),
	DIVERSIONFLOW_MINIMUM_TIME("Diversion Flow Minimum Time", "STAT_DiversionFlowMinimumTime_Label", true),
	DIVERSIONFLOW_MAXIMUM("Diversion Flow Maximum", "STAT_DiversionFlowMaximum_Label"),
	DIVERSIONFLOW_MAXIMUM_TIME("Diversion Flow Maximum Time", "STAT_DiversionFlowMaximumTime_Label", true),
	DIVERSIONFLOW_VOLUME("Diversion Flow Volume", "STAT_DiversionFlowVolume_Label"),
	DIVERSIONFLOW_DEPTH("Diversion Flow Depth", "STAT_DiversionFlowDepth_Label"),
	DIVERSIONFLOW_AVERAGE("Diversion Flow Average", "STAT_DiversionFlowAverage_Label"),
	CHANNELLOSS("Channel Loss", "STAT_ChannelLoss_Label"),
	CHANNELLOSS_MINIMUM("Channel Loss Minimum", "STAT_ChannelLossMinimum_Label"),
	CHANNELLOSS_MINIMUM_TIME("Channel Loss Minimum Time", "STAT_ChannelLossMinimumTime_Label", true),
	CHANNELLOSS_MAXIMUM("Channel Loss Maximum", "STAT_ChannelLossMaximum_Label"),
	CHANNELLOSS_MAXIMUM_TIME("Channel Loss Maximum Time", "STAT_ChannelLossMaximumTime_Label", true),
	CHANNELLOSS_VOLUME("Channel Loss Volume", "STAT_ChannelLossVolume_Label"),
	CHANNELLOSS_DEPTH("Channel Loss Depth", "STAT_ChannelLossDepth_Label"),
	CHANNELLOSS_AVERAGE("Channel Loss Average", "STAT_ChannelLossAverage_Label"),
	DIRECTFLOW("Direct Flow", "STAT_DirectFlow_Label"),
	DIRECTFLOW_MINIMUM("Direct Flow Minimum", "STAT_DirectFlowMinimum_Label"),
	DIRECTFLOW_MINIMUM_TIME("Direct Flow Minimum Time", "STAT_DirectFlowMinimumTime_Label", true),
	DIRECTFLOW_MAXIMUM("Direct Flow Maximum", "STAT_DirectFlowMaximum_Label"),
	DIRECTFLOW_MAXIMUM_TIME("Direct Flow Maximum Time", "STAT_DirectFlowMaximumTime_Label", true),
	DIRECTFLOW_VOLUME("Direct Flow Volume", "STAT_DirectFlowVolume_Label"),
	DIRECTFLOW_DEPTH("Direct Flow Depth", "STAT_DirectFlowDepth_Label"),
	DIRECTFLOW_AVERAGE("Direct Flow Average", "STAT_DirectFlowAverage_Label"),
	BASEFLOW("Baseflow", "STAT_Baseflow_Label"),
	BASEFLOW_MINIMUM("Baseflow Minimum", "STAT_BaseflowMinimum_Label"),
	BASEFLOW_MINIMUM_TIME("Baseflow Minimum Time", "STAT_BaseflowMinimumTime_Label", true),
	BASEFLOW_MAXIMUM("Baseflow Maximum", "STAT_BaseflowMaximum_Label"),
	BASEFLOW_MAXIMUM_TIME("Baseflow Maximum Time", "STAT_BaseflowMaximumTime_Label", true),
	BASEFLOW_VOLUME("Baseflow Volume", "STAT_BaseflowVolume_Label"),
	BASEFLOW_DEPTH("Baseflow Depth", "STAT_BaseflowDepth_Label"),
	BASEFLOW_AVERAGE("Baseflow Average", "STAT_BaseflowAverage_Label"),
	/**
	 * Pool elevation has only minimum, maximum and their times, with no volume, depth or average
	 * constant.
	 */
	POOL_ELEVATION("Pool Elevation", "STAT_PoolElevation_Label"),
	POOL_ELEVATION_MINIMUM("Pool Elevation Minimum", "STAT_PoolElevationMinimum_Label"),
	POOL_ELEVATION_MINIMUM_TIME("Pool Elevation Minimum Time", "STAT_PoolElevationMinimumTime_Label", true),
	POOL_ELEVATION_MAXIMUM("Pool Elevation Maximum", "STAT_PoolElevationMaximum_Label"),
	POOL_ELEVATION_MAXIMUM_TIME("Pool Elevation Maximum Time", "STAT_PoolElevationMaximumTime_Label", true),
	/**
	 * Observed pool elevation adds seven comparison statistics to its four extremes but has no
	 * coefficient of determination.
	 */
	OBSERVED_POOL_ELEVATION("Observed Pool Elevation", "STAT_ObservedPoolElevation_Label"),
	OBSERVED_POOL_ELEVATION_MINIMUM("Observed Pool Elevation Minimum", "STAT_ObservedPoolElevationMinimum_Label"),
	OBSERVED_POOL_ELEVATION_MINIMUM_TIME("Observed Pool Elevation Minimum Time", "STAT_ObservedPoolElevationMinimumTime_Label", true),
	OBSERVED_POOL_ELEVATION_MAXIMUM("Observed Pool Elevation Maximum", "STAT_ObservedPoolElevationMaximum_Label"),
	OBSERVED_POOL_ELEVATION_MAXIMUM_TIME("Observed Pool Elevation Maximum Time", "STAT_ObservedPoolElevationMaximumTime_Label", true),
	OBSERVED_POOL_ELEVATION_NASH_SUTCLIFFE("Observed Pool Elevation Nash Sutcliffe", "STAT_ObservedPoolElevationNashSutcliffe"),
	OBSERVED_POOL_ELEVATION_PERCENT_BIAS("Observed Pool Elevation Percent Bias", "STAT_ObservedPoolElevationPercentBias"),
	OBSERVED_POOL_ELEVATION_RMSESTDEV("Observed Pool Elevation RMSE Stdev", "STAT_ObservedPoolElevationRMSESTDEV"),
	OBSERVED_POOL_ELEVATION_MODIFIED_KLING_GUPTA("Observed Pool Elevation Modified Kling-Gupta", "STAT_ObservedPoolElevationModifiedKlingGupta"),
	OBSERVED_POOL_ELEVATION_CORRELATION_COEFFICIENT("Observed Pool Elevation Correlation Coefficient", "STAT_ObservedPoolElevationCorrelationCoefficient"),
	OBSERVED_POOL_ELEVATION_BIAS_RATIO("Observed Pool Elevation Bias Ratio", "STAT_ObservedPoolElevationBiasRatio"),
	OBSERVED_POOL_ELEVATION_VARIABILITY_RATIO("Observed Pool Elevation Variability Ratio", "STAT_ObservedPoolElevationVariabilityRatio"),
	/**
	 * Storage mirrors pool elevation: four extremes for the simulated series, and the same four
	 * plus seven comparison statistics for the observed one.
	 */
	STORAGE("Storage", "STAT_Storage_Label"),
	STORAGE_MINIMUM("Storage Minimum", "STAT_StorageMinimum_Label"),
	STORAGE_MINIMUM_TIME("Storage Minimum Time", "STAT_StorageMinimumTime_Label", true),
	STORAGE_MAXIMUM("Storage Maximum", "STAT_StorageMaximum_Label"),
	STORAGE_MAXIMUM_TIME("Storage Maximum Time", "STAT_StorageMaximumTime_Label", true),
	OBSERVED_STORAGE("Observed Storage", "STAT_ObservedStorage_Label"),
	OBSERVED_STORAGE_MINIMUM("Observed Storage Minimum", "STAT_ObservedStorageMinimum_Label"),
	OBSERVED_STORAGE_MINIMUM_TIME("Observed Storage Minimum Time", "STAT_ObservedStorageMinimumTime_Label", true),
	OBSERVED_STORAGE_MAXIMUM("Observed Storage Maximum", "STAT_ObservedStorageMaximum_Label"),
	OBSERVED_STORAGE_MAXIMUM_TIME("Observed Storage Maximum Time", "STAT_ObservedStorageMaximumTime_Label", true),
	OBSERVED_STORAGE_NASH_SUTCLIFFE("Observed Storage Nash Sutcliffe", "STAT_ObservedStorageNashSutcliffe"),
	OBSERVED_STORAGE_PERCENT_BIAS("Observed Storage Percent Bias", "STAT_ObservedStoragePercentBias"),
	OBSERVED_STORAGE_RMSESTDEV("Observed Storage RMSE Stdev", "STAT_ObservedStorageRMSESTDEV"),
	OBSERVED_STORAGE_MODIFIED_KLING_GUPTA("Observed Storage Modified Kling-Gupta", "STAT_ObservedStorageModifiedKlingGupta"),
	OBSERVED_STORAGE_CORRELATION_COEFFICIENT("Observed Storage Correlation Coefficient", "STAT_ObservedStorageCorrelationCoefficient"),
	OBSERVED_STORAGE_BIAS_RATIO("Observed Storage Bias Ratio", "STAT_ObservedStorageBiasRatio"),
	OBSERVED_STORAGE_VARIABILITY_RATIO("Observed Storage Variability Ratio", "STAT_ObservedStorageVariabilityRatio"),
	/**
	 * Stage appears as simulated, unregulated and observed series, and only the observed form
	 * carries comparison statistics.
	 */
	STAGE("Stage", "STAT_Stage_Label"),
	STAGE_MINIMUM("Stage Minimum", "STAT_StageMinimum_Label"),
	STAGE_MINIMUM_TIME("Stage Minimum Time", "STAT_StageMinimumTime_Label", true),
	STAGE_MAXIMUM("Stage Maximum", "STAT_StageMaximum_Label"),
	STAGE_MAXIMUM_TIME("Stage Maximum Time", "STAT_StageMaximumTime_Label", true),
	UNREGULATED_STAGE("Unregulated Stage", "STAT_UnregulatedStage_Label"),
	UNREGULATED_STAGE_MINIMUM("Unregulated Stage Minimum", "STAT_UnregulatedStageMinimum_Label"),
	UNREGULATED_STAGE_MINIMUM_TIME("Unregulated Stage Minimum Time", "STAT_UnregulatedStageMinimumTime_Label", true),
	UNREGULATED_STAGE_MAXIMUM("Unregulated Stage Maximum", "STAT_UnregulatedStageMaximum_Label"),
	UNREGULATED_STAGE_MAXIMUM_TIME("Unregulated Stage Maximum Time", "STAT_UnregulatedStageMaximumTime_Label", true),
	OBSERVED_STAGE("Observed Stage", "STAT_ObservedStage_Label"),
	OBSERVED_STAGE_MINIMUM("Observed Stage Minimum", "STAT_ObservedStageMinimum_Label"),
	OBSERVED_STAGE_MINIMUM_TIME("Observed Stage Minimum Time", "STAT_ObservedStageMinimumTime_Label", true),
	OBSERVED_STAGE_MAXIMUM("Observed Stage Maximum", "STAT_ObservedStageMaximum_Label"),
	OBSERVED_STAGE_MAXIMUM_TIME("Observed Stage Maximum Time", "STAT_ObservedStageMaximumTime_Label", true),
	OBSERVED_STAGE_NASH_SUTCLIFFE("Observed Stage Nash Sutcliffe", "STAT_ObservedStageNashSutcliffe"),
	OBSERVED_STAGE_PERCENT_BIAS("Observed Stage Percent Bias", "STAT_ObservedStagePercentBias"),
	OBSERVED_STAGE_RMSESTDEV("Observed Stage RMSE Stdev", "STAT_ObservedStageRMSESTDEV"),
	OBSERVED_STAGE_MODIFIED_KLING_GUPTA("Observed Stage Modified Kling-Gupta", "STAT_ObservedStageModifiedKlingGupta"),
	OBSERVED_STAGE_CORRELATION_COEFFICIENT("Observed Stage Correlation Coefficient", "STAT_ObservedStageCorrelationCoefficient"),
	OBSERVED_STAGE_BIAS_RATIO("Observed Stage Bias Ratio", "STAT_ObservedStageBiasRatio"),
	OBSERVED_STAGE_VARIABILITY_RATIO("Observed Stage Variability Ratio", "STAT_ObservedStageVariabilityRatio"),
	/**
	 * Precipitation, loss, excess and LWASS use a different pattern: maximum, its time, a total
	 * and a volume, with no minimum or average.
	 */
	PRECIPITATION("Precipitation", "STAT_Precipitation_Label"),
	PRECIPITATION_MAXIMUM("Precipitation Maximum", "STAT_PrecipitationMaximum_Label"),
	PRECIPITATION_MAXIMUM_TIME("Precipitation Maximum Time", "STAT_PrecipitationMaximumTime_Label", true),
	PRECIPITATION_TOTAL("Precipitation Total", "STAT_PrecipitationTotal_Label"),
	PRECIPITATION_VOLUME("Precipitation Volume", "STAT_PrecipitationVolume_Label"),
	LOSS("Loss", "STAT_Loss_Label"),
	LOSS_MAXIMUM("Loss Maximum", "STAT_LossMaximum_Label"),
	LOSS_MAXIMUM_TIME("Loss Maximum Time", "STAT_LossMaximumTime_Label", true),
	LOSS_TOTAL("Loss Total", "STAT_LossTotal_Label"),
	LOSS_VOLUME("Loss Volume", "STAT_LossVolume_Label"),
	EXCESS("Excess", "STAT_Excess_Label"),
	EXCESS_MAXIMUM("Excess Maximum", "STAT_ExcessMaximum_Label"),
	EXCESS_MAXIMUM_TIME("Excess Maximum Time", "STAT_ExcessMaximumTime_Label", true),
	EXCESS_TOTAL("Excess Total", "STAT_ExcessTotal_Label"),
	EXCESS_VOLUME("Excess Volume", "STAT_ExcessVolume_Label"),
	LWASS("LWASS", "STAT_Lwass_Label"),
	LWASS_MAXIMUM("LWASS Maximum", "STAT_LwassMaximum_Label"),
	LWASS_MAXIMUM_TIME("LWASS Maximum Time", "STAT_LwassMaximumTime_Label", true),
	LWASS_TOTAL("LWASS Total", "STAT_LwassTotal_Label"),
	LWASS_VOLUME("LWASS Volume", "STAT_LwassVolume_Label"),
	/**
	 * SWE and moisture deficit keep maximum, its time and total but have no volume entry.
	 */
	SWE("SWE", "STAT_Swe_Label"),
	SWE_MAXIMUM("SWE Maximum", "STAT_SweMaximum_Label"),
	SWE_MAXIMUM_TIME("SWE Maximum Time", "STAT_SweMaximumTime_Label", true),
	SWE_TOTAL("SWE Total", "STAT_SweTotal_Label"),
	/**
	 * These keys shorten the name to MoistureDef while the internal name spells it out, so
	 * searching message files by the internal name will not find them.
	 */
	MOISTURE_DEFICIT("Moisture Deficit", "STAT_MoistureDef_Label"),
	MOISTURE_DEFICIT_MAXIMUM("Moisture Deficit Maximum", "STAT_MoistureDefMaximum_Label"),
	MOISTURE_DEFICIT_MAXIMUM_TIME("Moisture Deficit Maximum Time", "STAT_MoistureDefMaximumTime_Label", true),
	MOISTURE_DEFICIT_TOTAL("Moisture Deficit Total", "STAT_MoistureDefTotal_Label"),
	/**
	 * Air temperature has minimum and maximum with their times but no total, volume, depth or
	 * average.
	 */
	AIR_TEMP("Air Temperature", "STAT_AirTemp_Label"),
	AIR_TEMP_MINIMUM("Air Temperature Minimum", "STAT_AirTempMinimum_Label"),
	AIR_TEMP_MINIMUM_TIME("Air Temperature Minimum Time", "STAT_AirTempMinimumTime_Label", true),
	AIR_TEMP_MAXIMUM("Air Temperature Maximum", "STAT_AirTempMaximum_Label"),
	AIR_TEMP_MAXIMUM_TIME("Air Temperature Maximum Time", "STAT_AirTempMaximumTime_Label", true),
	/**
	 * Observed SWE combines the SWE pattern of maximum, time and total with eight comparison
	 * statistics, including coefficient of determination, and has no minimum entries.
	 */
	OBSERVED_SWE("Observed SWE", "STAT_ObservedSwe_Label"),
	OBSERVED_SWE_MAXIMUM("Observed SWE Maximum", "STAT_ObservedSweMaximum_Label"),
	OBSERVED_SWE_MAXIMUM_TIME("Observed SWE Maximum Time", "STAT_ObservedSweMaximumTime_Label", true),
	OBSERVED_SWE_TOTAL("Observed SWE Total", "STAT_ObservedSweTotal_Label"),
	OBSERVED_SWE_NASH_SUTCLIFFE("Observed SWE Nash Sutcliffe", "STAT_ObservedSweNashSutcliffe"),
	OBSERVED_SWE_PERCENT_BIAS("Observed SWE Percent Bias", "STAT_ObservedSwePercentBias"),
	OBSERVED_SWE_RMSESTDEV("Observed SWE RMSE Stdev", "STAT_ObservedSweRMSESTDEV"),
	OBSERVED_SWE_COEFF_DETERMINATION("Observed SWE Coefficient of Determination", "STAT_ObservedSweR2"),
	OBSERVED_SWE_MODIFIED_KLING_GUPTA("Observed SWE Modified Kling-Gupta", "STAT_ObservedSweModifiedKlingGupta"),
	OBSERVED_SWE_CORRELATION_COEFFICIENT("Observed SWE Correlation Coefficient", "STAT_ObservedSweCorrelationCoefficient"),
	OBSERVED_SWE_BIAS_RATIO("Observed SWE Bias Ratio", "STAT_ObservedSweBiasRatio"),
	OBSERVED_SWE_VARIABILITY_RATIO("Observed SWE Variability Ratio", "STAT_ObservedSweVariabilityRatio"),
	/**
	 * Observed flow has the eight plain flow statistics and eight comparison statistics, the same
	 * sixteen kinds of entry as observed inflow.
	 */
	OBSERVED_FLOW("Observed Flow", "STAT_ObservedFlow_Label"),
	OBSERVED_FLOW_MINIMUM("Observed Flow Minimum", "STAT_ObservedFlowMinimum_Label"),
	OBSERVED_FLOW_MINIMUM_TIME("Observed Flow Minimum Time", "STAT_ObservedFlowMinimumTime_Label", true),
	OBSERVED_FLOW_MAXIMUM("Observed Flow Maximum", "STAT_ObservedFlowMaximum_Label"),
	OBSERVED_FLOW_MAXIMUM_TIME("Observed Flow Maximum Time", "STAT_ObservedFlowMaximumTime_Label", true),
	OBSERVED_FLOW_VOLUME("Observed Flow Volume", "STAT_ObservedFlowVolume_Label"),
	OBSERVED_FLOW_DEPTH("Observed Flow Depth", "STAT_ObservedFlowDepth_Label"),
	OBSERVED_FLOW_AVERAGE("Observed Flow Average", "STAT_ObservedFlowAverage_Label"),
	OBSERVED_FLOW_NASH_SUTCLIFFE("Observed Flow Nash Sutcliffe", "STAT_ObservedFlowNashSutcliffe"),
	OBSERVED_FLOW_PERCENT_BIAS("Observed Flow Percent Bias", "STAT_ObservedFlowPercentBias"),
	/**
	 * The constant name here is spelled RMSE_STDEV while the other observed groups use RMSESTDEV.
	 * Code that names constants directly, or calls Enum.valueOf, needs the exact spelling.
	 * fromInternalName sees only the label text, which follows the same pattern in every group.
	 */
	OBSERVED_FLOW_RMSE_STDEV("Observed Flow RMSE Stdev", "STAT_ObservedFlowRMSESTDEV"),
	OBSERVED_FLOW_COEFF_DETERMINATION("Observed Flow Coefficient of Determination", "STAT_ObservedFlowR2"),
	OBSERVED_FLOW_MODIFIED_KLING_GUPTA("Observed Flow Modified Kling-Gupta", "STAT_ObservedFlowModifiedKlingGupta"),
	OBSERVED_FLOW_CORRELATION_COEFFICIENT("Observed Flow Correlation Coefficient", "STAT_ObservedFlowCorrelationCoefficient"),
	OBSERVED_FLOW_BIAS_RATIO("Observed Flow Bias Ratio", "STAT_ObservedFlowBiasRatio"),
	OBSERVED_FLOW_VARIABILITY_RATIO("Observed Flow Variability Ratio", "STAT_ObservedFlowVariabilityRatio"),
	/**
	 * Reference flow repeats the eight plain flow statistics with no comparison statistics.
	 */
	REFERENCE_FLOW("Reference Flow", "STAT_ReferenceFlow_Label"),
	REFERENCE_FLOW_MINIMUM("Reference Flow Minimum", "STAT_ReferenceFlowMinimum_Label"),
	REFERENCE_FLOW_MINIMUM_TIME("Reference Flow Minimum Time", "STAT_ReferenceFlowMinimumTime_Label", true),
	REFERENCE_FLOW_MAXIMUM("Reference Flow Maximum", "STAT_ReferenceFlowMaximum_Label"),
	REFERENCE_FLOW_MAXIMUM_TIME("Reference Flow Maximum Time", "STAT_ReferenceFlowMaximumTime_Label", true),
	REFERENCE_FLOW_VOLUME("Reference Flow Volume", "STAT_ReferenceFlowVolume_Label"),
	REFERENCE_FLOW_DEPTH("Reference Flow Depth", "STAT_ReferenceFlowDepth_Label"),
	REFERENCE_FLOW_AVERAGE("Reference Flow Average", "STAT_ReferenceFlowAverage_Label"),
	/**
	 * Bulk flow and the sediment entries have no time constants, so isTime is false for every
	 * constant from here to the end of the list.
	 */
	BULK_FLOW_VOLUME("Bulk Flow Volume", "STAT_BulkFlowVolume_Label"),
	BULK_FLOW_MAXIMUM("Bulk Flow Maximum", "STAT_BulkFlowMaximum_Label"),
	/**
	 * This internal name puts Average first, unlike the others that end with the statistic, so a
	 * lookup by internal name must use Average Sediment Concentration.
	 */
	SEDIMENT_CONCENTRATION_AVERAGE("Average Sediment Concentration", "STAT_SedimentConcentrationAverage_Label"),
	SEDIMENT_CONCENTRATION_MAXIMUM("Sediment Concentration Maximum", "STAT_SedimentConcentrationMaximum_Label"),
	/**
	 * Each sediment load class (clay, silt, sand, gravel) and the total has a base entry and a
	 * maximum.
	 */
	SEDIMENT_LOAD_CLAY("Sediment Load Clay", "STAT_SedimentLoadClay_Label"),
	SEDIMENT_LOAD_CLAY_MAXIMUM("Sediment Load Clay Maximum", "STAT_SedimentLoadClayMaximum_Label"),
	SEDIMENT_LOAD_SILT("Sediment Load Silt", "STAT_SedimentLoadSilt_Label"),
	SEDIMENT_LOAD_SILT_MAXIMUM("Sediment Load Silt Maximum", "STAT_SedimentLoadSiltMaximum_Label"),
	SEDIMENT_LOAD_SAND("Sediment Load Sand", "STAT_SedimentLoadSand_Label"),
	SEDIMENT_LOAD_SAND_MAXIMUM("Sediment Load Sand Maximum", "STAT_SedimentLoadSandMaximum_Label"),
	SEDIMENT_LOAD_GRAVEL("Sediment Load Gravel", "STAT_SedimentLoadGravel_Label"),
	SEDIMENT_LOAD_GRAVEL_MAXIMUM("Sediment Load Gravel Maximum", "STAT_SedimentLoadGravelMaximum_Label"),
	SEDIMENT_LOAD_TOTAL("Sediment Load Total", "STAT_SedimentLoadTotal_Label"),
	/**
	 * The key drops Total, so it does not follow the pattern of the constant name.
	 */
	SEDIMENT_LOAD_TOTAL_MAXIMUM("Sediment Load Total Maximum", "STAT_SedimentLoadMaximum_Label"),
	/**
	 * The grain-class keys use SedimentFlow, while the total entries below use SedimentOutflow and
	 * shorten Maximum to Max in the last key.
	 */
	SEDIMENT_OUTFLOW_CLAY_VOLUME("Sediment Outflow Clay Volume", "STAT_SedimentFlowClayVolume_Label"),
	SEDIMENT_OUTFLOW_CLAY_DEPTH("Sediment Outflow Clay Depth", "STAT_SedimentFlowClayDepth_Label"),
	SEDIMENT_OUTFLOW_CLAY_MAXIMUM("Sediment Outflow Clay Maximum", "STAT_SedimentFlowClayMaximum_Label"),
	SEDIMENT_OUTFLOW_SILT_VOLUME("Sediment Outflow Silt Volume", "STAT_SedimentFlowSiltVolume_Label"),
	SEDIMENT_OUTFLOW_SILT_DEPTH("Sediment Outflow Silt Depth", "STAT_SedimentFlowSiltDepth_Label"),
	SEDIMENT_OUTFLOW_SILT_MAXIMUM("Sediment Outflow Silt Maximum", "STAT_SedimentFlowSiltMaximum_Label"),
	SEDIMENT_OUTFLOW_SAND_VOLUME("Sediment Outflow Sand Volume", "STAT_SedimentFlowSandVolume_Label"),
	SEDIMENT_OUTFLOW_SAND_DEPTH("Sediment Outflow Sand Depth", "STAT_SedimentFlowSandDepth_Label"),
	SEDIMENT_OUTFLOW_SAND_MAXIMUM("Sediment Outflow Sand Maximum", "STAT_SedimentFlowSandMaximum_Label"),
	SEDIMENT_OUTFLOW_GRAVEL_VOLUME("Sediment Outflow Gravel Volume", "STAT_SedimentFlowGravelVolume_Label"),
	SEDIMENT_OUTFLOW_GRAVEL_DEPTH("Sediment Outflow Gravel Depth", "STAT_SedimentFlowGravelDepth_Label"),
	SEDIMENT_OUTFLOW_GRAVEL_MAXIMUM("Sediment Outflow Gravel Maximum", "STAT_SedimentFlowGravelMaximum_Label"),
	SEDIMENT_OUTFLOW_TOTAL_VOLUME("Sediment Outflow Total Volume", "STAT_SedimentOutflowVolume_Label"),
	SEDIMENT_OUTFLOW_TOTAL_DEPTH("Sediment Outflow Total Depth", "STAT_SedimentOutflowDepth_Label"),
	/**
	 * The semicolon ends the constant list. A new constant must go before it, and its position
	 * decides where it falls in values() and so in both lookup scans.
	 */
	SEDIMENT_OUTFLOW_TOTAL_MAXIMUM("Sediment Outflow Total Maximum", "STAT_SedimentOutflowMax_Label");


	
	/**
	 * Label text used by toString and fromInternalName; it is never passed through Messages.
	 */
	private final String _internalName;
	/**
	 * Key handed to Messages.getString. The enum stores the key rather than the resolved text, so
	 * the display name follows whatever Messages returns at call time.
	 */
	private final String _displayStringKey;
	/**
	 * True for the time-of-occurrence statistics; fixed when the constant is built.
	 */
	private final boolean isTime;
	/**
	 * Used by every non-time constant; isTime must be assigned here because the field is final.
	 */
	SummaryStatistic(String internalName, String displayStringKey) {
		_internalName =  internalName;
		_displayStringKey = displayStringKey;
		isTime = false;
	}
	
	/**
	 * Used only by the _TIME constants, each of which passes true; passing false would give the
	 * same result as the two-argument form.
	 */
	SummaryStatistic(String internalName, String displayStringKey, boolean isTime) {
		_internalName =  internalName;
		_displayStringKey = displayStringKey;
		this.isTime = isTime;
	}
	
	/**
	 * Lets callers tell a time-valued statistic from an amount without parsing the name.
	 */
	public boolean isTime() { return isTime; }
	
	/**
	 * Nothing is cached, so each call performs a fresh lookup, and repeated calls can differ if
	 * Messages changes what it returns.
	 */
	public String getDisplayName() {
		
		return Messages.getString(_displayStringKey); 
	}
	
	/**
	 * Reverse of getDisplayName. It resolves each constant's label in turn and compares it with
	 * the argument, so the cost grows with the position of the match, and a miss resolves every
	 * key once.
	 */
	public static SummaryStatistic fromDisplayName(String displayName) {
		
		for (SummaryStatistic statistic : SummaryStatistic.values()) {
			
			// equalsIgnoreCase returns false for a null argument, so fromDisplayName(null) runs
			// the whole loop and returns null. If two keys resolve to labels that compare equal,
			// the earlier constant is returned.
			if (statistic.getDisplayName().equalsIgnoreCase(displayName)) {
				
				return statistic;
			}
		}
		
		// Null signals no match, so callers must check for it before using the result.
		return null;
	}
	
	/**
	 * Returns the internal name rather than the constant name, so INFLOW_MAXIMUM prints as Inflow
	 * Maximum; name() still gives the constant name.
	 */
	@Override
	public String toString() {
		
		return _internalName;
	}
	
	/**
	 * Matches against toString, not name(). fromInternalName("inflow maximum") returns
	 * INFLOW_MAXIMUM, while fromInternalName("INFLOW_MAXIMUM") returns null because no internal
	 * name contains an underscore.
	 */
	public static SummaryStatistic fromInternalName(String internalName) {
		
		for (SummaryStatistic statistic : SummaryStatistic.values()) {
			
			// The comparison covers the whole string and ignores case, so a partial name such as
			// Inflow Max matches nothing rather than the first constant that starts with it.
			if (statistic.toString().equalsIgnoreCase(internalName)) {
				
				return statistic;
			}
		}
		// Reached only after every constant has been checked. It is also the result for a null
		// argument, since equalsIgnoreCase(null) is false.
		return null;
	}
}
