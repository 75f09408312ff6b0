package hms.model.forecast.gridded;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Gathers the settings of a gridded forecast import: the basin model to cover, the name of the
 * meteorologic model and forecast to make, the directory for the downloaded and converted files,
 * the sources in order of precedence, the variables and how many days analyses reach back.
 */
public class GriddedImporterBuilder {

    String basinName = "";
    String metName = "";
    String outputDir = "";
    final List<GriddedSource> datasets = new ArrayList<>();
    final Set<ForecastVariable> variables = EnumSet.noneOf(ForecastVariable.class);
    int lookbackDays = 1;
    /**
     * Shared with the importer, so a caller holding the builder can stop the import.
     */
    final AtomicBoolean cancelled = new AtomicBoolean(false);

    GriddedImporterBuilder() {
    }

    /**
     * @param name the basin model whose area the grids cover
     * @return this builder
     */
    public GriddedImporterBuilder basinName(String name) {
        basinName = name;
        return this;
    }

    /**
     * @param name the name of the meteorologic model and forecast made
     * @return this builder
     */
    public GriddedImporterBuilder metName(String name) {
        metName = name;
        return this;
    }

    /**
     * @param directory the directory of the downloaded and converted files
     * @return this builder
     */
    public GriddedImporterBuilder outputDir(String directory) {
        outputDir = directory;
        return this;
    }

    /**
     * @param source a source; grids of sources added earlier win where they overlap
     * @return this builder
     */
    public GriddedImporterBuilder dataset(GriddedSource source) {
        datasets.add(source);
        return this;
    }

    /**
     * @param variable a variable to import
     * @return this builder
     */
    public GriddedImporterBuilder variable(ForecastVariable variable) {
        variables.add(variable);
        return this;
    }

    /**
     * @param days how many days back analyses are fetched at most
     * @return this builder
     */
    public GriddedImporterBuilder lookbackDays(int days) {
        lookbackDays = days;
        return this;
    }

    /**
     * Stops an import that is running; it ends at its next check.
     */
    public void cancel() {
        cancelled.set(true);
    }

    /**
     * @return an importer with these settings
     */
    public GriddedForecastImporter build() {
        return new GriddedForecastImporter(this);
    }
}
