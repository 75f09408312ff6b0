package hms.model.forecast;

import hms.model.data.DataStore;
import hms.model.optimization.OptimizationAnalysis;

import java.io.PrintWriter;

/**
 * Links a forecast to an optimization analysis, both held by name. The fields are final, and the
 * with methods return changed copies instead of modifying this entry.
 */
public class BasinParameterEntry
{

    private final String forecastName;
    private final String optimizationName;
    private final String zoneConfiguration;
    private final boolean timeWindowsLinked;

    public BasinParameterEntry(String forecastName, String optimizationName,
            String zoneConfiguration, boolean timeWindowsLinked)
    {
        this.forecastName = forecastName;
        this.optimizationName = optimizationName;
        this.zoneConfiguration = zoneConfiguration;
        this.timeWindowsLinked = timeWindowsLinked;
    }

    /**
     * Resolved by name through the current project on each call, so this returns null when no
     * forecast has that name.
     */
    public ForecastAlternative getForecast()
    {
        return DataStore.getProject().getForecastManager()
                .findAlternative(forecastName);
    }

    public String getOptimizationName()
    {
        return optimizationName;
    }

    public OptimizationAnalysis getOptimization()
    {
        return DataStore.getProject().getOptimizationManager().findAnalysis(optimizationName);
    }

    public String getZoneConfiguration()
    {
        return zoneConfiguration;
    }

    BasinParameterEntry withZoneConfiguration(String zoneConfiguration)
    {
        return new BasinParameterEntry(forecastName, optimizationName,
                zoneConfiguration, timeWindowsLinked);
    }

    BasinParameterEntry withOptimizationName(String optimizationName)
    {
        return new BasinParameterEntry(forecastName, optimizationName,
                zoneConfiguration, timeWindowsLinked);
    }

    public boolean isTimeWindowsLinked()
    {
        return timeWindowsLinked;
    }

    /**
     * Writes one block opened and closed by lines carrying the optimization name. The time-window
     * flag is written as Yes or No.
     */
    void writeTo(PrintWriter writer)
    {
        writer.println();
        writer.println("     Forecast Optimization Link: " + optimizationName);
        writer.println("     Zone Configuration: " + zoneConfiguration);
        if (timeWindowsLinked)
        {
            writer.println("     Is Time Windows Linked: Yes");
        }
        else
        {
            writer.println("     Is Time Windows Linked: No");
        }
        writer.println("     End Forecast Optimization Link: "
                + optimizationName);
    }

    /**
     * @return the forecast alternative the entry belongs to; see getForecast
     */
    public ForecastAlternative getAlternative()
    {
        return getForecast();
    }

    /**
     * @return the name of the forecast alternative the entry belongs to
     */
    public String getBasinName()
    {
        return forecastName;
    }

    /**
     * @return the name of the optimization analysis linked
     */
    public String getName()
    {
        return optimizationName;
    }

    /**
     * @return the name of the optimization analysis linked; see getOptimizationName
     */
    public String getAnalysisName()
    {
        return optimizationName;
    }

    /**
     * @return the name of the optimization analysis linked; see getOptimizationName
     */
    public String getOptimizationTrial()
    {
        return optimizationName;
    }

    /**
     * @return the optimization analysis linked; see getOptimization
     */
    public OptimizationAnalysis getAnalysis()
    {
        return getOptimization();
    }

    /**
     * @return the optimization analysis linked; see getOptimization
     */
    public OptimizationAnalysis getOptimizationAnalysis()
    {
        return getOptimization();
    }

    /**
     * @return the zone configuration the optimization adjusts; see getZoneConfiguration
     */
    public String getLinkName()
    {
        return zoneConfiguration;
    }

    /**
     * @return true when the optimization takes the forecast's time window; see isTimeWindowsLinked
     */
    public boolean isEnabled()
    {
        return timeWindowsLinked;
    }

    /**
     * @param analysisName the name of another optimization analysis
     * @return a copy linking that analysis; see withOptimizationName
     */
    BasinParameterEntry withAnalysisName(String analysisName)
    {
        return withOptimizationName(analysisName);
    }

    /**
     * @param name the new name of the forecast alternative
     * @return a copy belonging to the renamed alternative
     */
    BasinParameterEntry withBasinName(String name)
    {
        return new BasinParameterEntry(name, optimizationName,
                zoneConfiguration, timeWindowsLinked);
    }

    /**
     * @param writer the forecast file; see writeTo
     */
    void print(PrintWriter writer)
    {
        writeTo(writer);
    }
}
