/*
 * Builds the element and result-type choices for an ensemble analysis as the intersection over all
 * member projects, so only entries every member offers remain. Each member's basin and
 * meteorologic model are acquired, read and released in turn. The first member also supplies the
 * basin for the EnsembleControlTableModel.
 */
package hms.gui.results.output;

import hms.model.basin.BasinProxy;
import hms.model.basin.BasinModel;
import hms.model.data.DataStore;
import hms.model.data.SeriesDescriptor;
import hms.model.met.MetFile;
import hms.model.project.ComputeSpecification;
import hms.model.project.ModelPair;
import hms.model.project.ProjectBase;
import hms.model.ensemble.EnsembleAnalysis;
import hms.results.cache.TimeSeriesResultsManager;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JDialog;

public class EnsembleControlPanel extends OutputControls {
    public EnsembleControlPanel(ComputeSpecification specification, JDialog dialog) {
        super(specification, dialog);
    }

    @Override
    void loadData() {
        List<ProjectBase> members = ((EnsembleAnalysis) specification).getProjects();
        for (int i = 0; i < members.size(); i++) {
            ProjectBase projectBase = members.get(i);
            BasinProxy basinProxy = DataStore.getProject().getBasinProxy(projectBase.getBasinName());
            BasinModel basin = basinProxy.acquire();
            MetFile metProxy = DataStore.getProject().getMetProxy(projectBase.getMetName());
            ModelPair pair = ModelPair.create(basin, metProxy.acquireModel());

            List<String> names = new ArrayList<>();
            List<SeriesDescriptor> seriesTypes = new ArrayList<>();
            ArrayList<String> typeNames = new ArrayList<>();
            try {
                names.addAll(basin.getNetwork().getElementNames());
                List segments = basin.getNetwork().getSegments();
                seriesTypes.addAll(TimeSeriesResultsManager.getSeriesTypesFor(metProxy.getName(), segments));
                TimeSeriesResultsManager resultsManager = specification.getResultWriter();
                // Types that the specification's result writer can't store are dropped first, so
                // display names are made only for the types that are kept.
                seriesTypes.removeIf(series -> !resultsManager.isSupportedType(series.getType()));
                seriesTypes.forEach(series -> typeNames.add(series.toString()));
            } finally {
                if (i == 0) {
                    tableModel = new EnsembleControlTableModel(basin, specification);
                    elementNames.addAll(names);
                    resultTypes.addAll(seriesTypes);
                    this.typeNames.addAll(typeNames);
                } else {
                    elementNames.retainAll(names);
                    resultTypes.retainAll(seriesTypes);
                    this.typeNames.retainAll(typeNames);
                }

                basinProxy.release();
                metProxy.release();
                pair.dispose();
            }
        }

        //put the none entry first in both lists
        elementNames.add(0, noneLabel);
        typeNames.add(0, noneLabel);
    }
}
