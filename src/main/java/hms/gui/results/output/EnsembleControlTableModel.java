/*
 * Table model for ensemble analyses that shows only rows every member project would produce. Each
 * member's basin and meteorologic model are loaded to build its rows. The first member's rows are
 * kept, and each later member's row keys filter them down. The unavailable-data check uses the
 * specification's own basin and met model with a segment-aware catalog query.
 */
package hms.gui.results.output;

import hms.model.Project;
import hms.model.basin.BasinProxy;
import hms.model.basin.BasinModel;
import hms.model.data.DataStore;
import hms.model.data.SeriesDescriptor;
import hms.model.met.MetFile;
import hms.model.met.MeteorologicModel;
import hms.model.project.ComputeSpecification;
import hms.model.project.ModelPair;
import hms.model.project.OutputControl;
import hms.model.project.ProjectBase;
import hms.model.ensemble.EnsembleAnalysis;
import hms.results.cache.TimeSeriesResultsManager;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

public class EnsembleControlTableModel extends OutputControlTableModel {

    public EnsembleControlTableModel(BasinModel basin,
            ComputeSpecification specification) {
        super(basin, specification);
    }

    /**
     * Called from the base constructor after catalog and pathFinder are set. The rows kept are the
     * first member's objects, so their intervals and include states come from that member.
     */
    @Override
    protected void loadRows() {
        List<ProjectBase> members = ((EnsembleAnalysis) specification).getProjects();
        for (int i = 0; i < members.size(); i++) {
            List<OutputControlRow> rows = rowsForSpec(members.get(i));
            if (i == 0) {
                this.rows.addAll(rows);
            } else {
                retainRows(rows);
            }
        }
    }

    private List<OutputControlRow> rowsForSpec(ProjectBase spec) {
        BasinProxy basinProxy = DataStore.getProject().getBasinProxy(spec.getBasinName());
        MetFile metProxy = DataStore.getProject().getMetProxy(spec.getMetName());
        try {
            // Acquired inside try so both proxies are released even when acquiring or collecting
            // fails.
            BasinModel basin = basinProxy.acquire();
            MeteorologicModel met = metProxy.acquireModel();
            ModelPair pair = ModelPair.create(basin, met);
            List<OutputControlRow> rows = collectRows(basin, met);
            pair.dispose();
            return rows;
        } finally {
            basinProxy.release();
            metProxy.release();
        }
    }

    /**
     * Unlike the base loadRows, grouped series are discarded here, so no TimeSeriesRequiredRow
     * appears. Each supported series becomes a group row plus its interval children through
     * createRows.
     */
    private List<OutputControlRow> collectRows(BasinModel basin, MeteorologicModel met) {
        List<OutputControlRow> collected = new ArrayList<>();
        List segments = basin.getNetwork().getSegments();
        for (String element : TimeSeriesResultsManager.getElementNames(basin)) {
            Set<SeriesDescriptor> seriesTypes = new LinkedHashSet<>();
            TimeSeriesResultsManager.collectSeriesTypes(
                    seriesTypes, new LinkedHashSet<>(), element, segments, met);
            for (SeriesDescriptor descriptor : seriesTypes) {
                if (!pathFinder.isSupportedType(descriptor.getType())) {
                    continue;
                }

                boolean included = pathFinder.isSeriesIncluded(
                        element, descriptor, -9999, OutputControl.ALL, segments);
                collected.addAll(createRows(element, descriptor, included));
            }
        }
        return collected;
    }

    /**
     * Keeps a row only if its element and series key appears in compareTo. Children carry their
     * group's key, so a group and its children stay or go together.
     */
    private void retainRows(List<OutputControlRow> compareTo) {
        Set<RowKey> keys = compareTo.stream()
                .map(OutputControlRow::key)
                .collect(Collectors.toSet());
        rows.removeIf(row -> !keys.contains(row.key()));
    }

    @Override
    public boolean hasUnavailableData() {
        Project project = DataStore.getProject();
        BasinProxy basinProxy = project.getBasinProxy(specification.getBasinName());
        BasinModel basin = basinProxy.acquire();
        List segments = basin.getNetwork().getSegments();

        MetFile metProxy = project.getMetProxy(specification.getMetName());
        ModelPair pair = ModelPair.create(basin, metProxy.acquireModel());

        // The basin, met model and pair stay open while the predicate queries the catalog, and are
        // released in finally.
        try {
            return this.differsFrom((element, descriptor) -> catalog.isSeriesIncluded(
                    element, descriptor, -9999, OutputControl.ALL, segments));
        } finally {
            metProxy.release();
            basinProxy.release();
            pair.dispose();
        }
    }
}
