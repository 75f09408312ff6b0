package hms.model.objective;

import hms.Messages;

/**
 * Lists the objective statistics, each pairing a fixed internal name with a message key for a
 * localized label. toString returns the internal name and fromName maps such a name back to its
 * constant, so the internal name is the stored form of a choice. getDisplayName resolves the key
 * through Messages for display. The constant names returned by name() are what objective results
 * such as PeakWeightedRmsObjective use as value names.
 */
public enum ObjectiveType {
	
MAX_ABSOLUTE_RESIDUAL                    ("Max Absolute Residual"            , "OptimizationObjective_Statistic_MaxAbs"), 
SUM_ABSOLUTE_RESIDUALS                   ("Sum of Absolute Residuals"        , "OptimizationObjective_Statistic_SumAbs"), 
MEAN_ABSOLUTE_RESIDUAL                   ("Mean Absolute Residual"           , "OptimizationObjective_Statistic_MeanAbs"), 
VARIANCE_ABSOLUTE_RESIDUAL               ("Variance Absolute Residual"       , "OptimizationObjective_Statistic_VarianceAbs"), 
MAX_SQUARED_RESIDUAL                     ("Max Squared Residual"             , "OptimizationObjective_Statistic_MaxSquare"), 
SUM_SQUARED_RESIDUALS                    ("Sum of Squared Residuals"         , "OptimizationObjective_Statistic_SumSquare"), 
MEAN_SQUARED_RESIDUAL                    ("Mean Squared Residual"            , "OptimizationObjective_Statistic_MeanSquare"), 
VARIANCE_SQUARED_RESIDUAL                ("Variance Squared Residual"        , "OptimizationObjective_Statistic_VarianceSquare"), 
NASH_SUTCLIFFE                           ("Nash Sutcliffe"                   , "OptimizationObjective_Statistic_NashSutcliffe"), 
NORMALIZED_NASH_SUTCLIFFE                ("Normalized Nash Sutcliffe"        , "OptimizationObjective_Statistic_NormalizedNashSutcliffe"),
INDEX_AGREEMENT                          ("Index Agreement"                  , "OptimizationObjective_Statistic_IndexAgree"),
RELATIVE_NASH_SUTCLIFFE                  ("Relative Nash Sutcliffe"          , "OptimizationObjective_Statistic_RelNashSutcliffe"), 
RELATIVE_INDEX_AGREEMENT                 ("Relative Index Agreement"         , "OptimizationObjective_Statistic_RelIndexAgree"),
FIRST_LAG_AUTOCORRELATION                ("First Lag Autocorrelation"        , "OptimizationObjective_Statistic_LagAuto"), 
PERCENT_ERROR_PEAK_FLOW                  ("Percent Error in Peak Flow"       , "OptimizationObjective_Statistic_PercentErrorPeak"), 
PERCENT_BIAS                             ("Percent Bias"                     , "OptimizationObjective_Statistic_PercentBias"),
RMS_ERROR                                ("RMS Error"                        , "OptimizationObjective_Statistic_RMSE"),
RMSE_STANDARD_DEVIATION                  ("RMSE Standard Deviation"          , "OptimizationObjective_Statistic_RMSEStdDev"),
PEAK_WEIGHTED_RMS_ERROR                  ("Peak-Weighted RMS Error"          , "OptimizationObjective_Statistic_PeakWeightedRMSE"),
TIME_WEIGHTED_RMS_ERROR                  ("Time-Weighted RMS Error"          , "OptimizationObjective_Statistic_TimeWeightedRMSE"),
/**
 * Has no message key; fromName reaches this entry only through its internal name, Sum of Squared
 * Logs.
 */
RMS_LOGS                                 ("Sum of Squared Logs"              , ""),
PEAK_WEIGHTED_VARIABLE_POWER             ("Peak-Weighted Variable Power"     , "OptimizationObjective_Statistic_PeakWeightedVariablePower"),
COEFFICIENT_OF_DETERMINATION             ("Coefficient of Determination"             , "OptimizationObjective_Statistic_R2"),
MODIFIED_KLING_GUPTA                     ("Modified Kling Gupta"             , "OptimizationObjective_Statistic_ModifiedKlingGupta"),
CORRELATION_COEFFICIENT                  ("Correlation Coefficient"          , "OptimizationObjective_Statistic_CorrelationCoefficient"),
BIAS_RATIO                               ("Bias Ratio"                       , "OptimizationObjective_Statistic_BiasRatio"),
VARIABILITY_RATIO                        ("Variability Ratio"                , "OptimizationObjective_Statistic_VariabilityRatio"),
RESPONSE_OBJECTIVE_FUNCTION              ("Response"                         , "OptimizationObjective_Response"),

/**
 * Fallback that fromName returns for any name it cannot match.
 */
UNSPECIFIED_OBJECTIVE_FUNCTION           ("Unspecified"                      , "");

/**
 * Each internal name is distinct, so fromName finds at most one match. Renaming one changes both
 * the toString output and what fromName accepts.
 */
private String _internalName;
private String _displayStringKey;

private ObjectiveType ( String internalName, String displayStringKey ) {
	_internalName = internalName;
	_displayStringKey = displayStringKey;
}

/**
 * Looks the label up on every call rather than caching it, so the result follows whatever Messages
 * returns at that time.
 */
public String getDisplayName()
{
    return Messages.getString(_displayStringKey);
}

/**
 * Returns the internal name, not the constant name, so string concatenation shows values such as
 * Max Absolute Residual.
 */
@Override
public String toString()
{
    return _internalName;
}

/**
 * Compares against toString, not the constant name, and ignores case. fromName("nash sutcliffe")
 * gives NASH_SUTCLIFFE, while fromName("NASH_SUTCLIFFE") finds no match and gives
 * UNSPECIFIED_OBJECTIVE_FUNCTION. A null name matches nothing, because equalsIgnoreCase returns
 * false for null.
 */
public static ObjectiveType fromName(String name) {

    ObjectiveType[] values = ObjectiveType.values();
    for (int i = 0; i < values.length; ++i) {
        if (values[i].toString().equalsIgnoreCase(name)) {
            return values[i];
        }
    }
    return ObjectiveType.UNSPECIFIED_OBJECTIVE_FUNCTION;
}
}
