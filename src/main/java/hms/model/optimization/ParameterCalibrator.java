package hms.model.optimization;

import hec.heclib.dss.DSSPathname;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.model.Project;
import hms.model.basin.BasinElement;
import hms.model.data.DataChangeSet;
import hms.model.data.DataChange;
import hms.model.data.VariantSource;
import hms.model.data.DataStore;
import hms.model.data.DataVariant;
import hms.model.data.grid2.RecordLocation;
import hms.model.data.gage.SeriesRecord;
import hms.model.data.grid.DataReference;
import hms.model.forecast.BasinParameterEntry;
import hms.model.forecast.ForecastAlternative;
import hms.model.project.ComputeSpecification;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * The Class ParameterCalibrator. An optimization task that applies the models and data store entries of the
 * {@link ForecastAlternative} held by a {@link BasinParameterEntry} to the {@link BasinElement} subbasins.
 */
public class ParameterCalibrator extends OptimizationTask {
    private final BasinParameterEntry simulation;

    /**
     * Instantiates a new parameter calibrator.
     *
     * @param project      The project context.
     * @param calibration The optimization analysis.
     * @param force        The flag passed to the base task.
     * @param simulation   The entry holding the alternative.
     */
    ParameterCalibrator(Project project, OptimizationAnalysis calibration, boolean force, BasinParameterEntry simulation) {
        super(project, calibration, force);
        this.simulation = simulation;
    }

    /**
     * Sets the subbasins.
     *
     * @param basins The list of subbasins.
     */
    @Override
    public void setSubbasins(List<BasinElement> basins) {
        // The list is prepared before the base task stores it, so the base task only ever holds
        // subbasins that have the alternative's data and models applied, or null when null is
        // given.
        super.setSubbasins(prepareBasins(basins));
    }

    /**
     * Applies the models of the {@link ForecastAlternative} to the given {@link BasinElement} subbasins.
     *
     * @param basins The subbasins to execute.
     * @return the subbasins, or null when none are given
     */
    private List<BasinElement> prepareBasins(List<BasinElement> basins) {
        if (basins != null) {
            ForecastAlternative alt = simulation.getAlternative();
            // Without an alternative the subbasins are returned as they are: no data is prepared
            // and selection is left unchanged.
            if (alt == null) return basins;

            // The alternative itself is passed as the compute specification.
            prepareData(basins, alt);

            // All subbasins are deselected while the models are applied and selected again
            // afterwards, so every subbasin ends up selected whatever its earlier state.
            for (BasinElement basin : basins) {
                basin.setSelected(false);
            }

            Map bf = alt.getBaseflowModels();
            Map route = alt.getRoutingModels();
            Map res = alt.getReservoirModels();

            alt.applyBaseflowModels(basins, bf);
            alt.applyRoutingModels(basins, route);
            alt.applyReservoirModels(basins, res);

            for (BasinElement basin : basins) {
                basin.setSelected(true);
            }
            return basins;
        }
        return null;
    }

    /**
     * Resolves the data change events of the target against the data store named by the
     * {@link ForecastAlternative}.
     *
     * @param basins The subbasins to execute.
     * @param cs The computation specification.
     */
    @Override
    protected void prepareData(List<BasinElement> basins, ComputeSpecification cs) {
        ForecastAlternative alt = simulation.getAlternative();
        if (alt == null) {
            super.prepareData(basins, cs);
            return;
        }
        String variantName = alt.getDataStoreName();
        DataVariant dataContainer = DataStore.findVariant(variantName);
        // An empty name means no data store and gives no warning. A name that is not found gives a
        // warning but the run continues with no store, so every event takes the reload branch
        // below.
        if (!variantName.isEmpty() && dataContainer == null) {
            ErrorProcessor.notifyError(15450, new Object[]{variantName},
                    ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
        }

        DataChangeSet events = getTarget().getDataChanges();

        // Change events are pushed into each subbasin only when the task does not cover all
        // subbasins.
        if (!isAllSubbasins()) {
            for (BasinElement basin : basins) basin.applyChangeEvents(events);
        }

        for (DataChange ce : events) {
            VariantSource find = Optional.ofNullable(dataContainer)
                    .map(x -> x.findGage(ce.getName(), ce.getGageType()))
                    .orElse(null);

            DataReference r = ce.getReference();
            SeriesRecord s = ce.getSeriesRecord();

            // The reference's data source takes precedence; the record's reference is used only
            // when there is no reference.
            RecordLocation entry = Optional.ofNullable(r)
                    .map(DataReference::getDataSource)
                    .orElseGet(() -> Optional.ofNullable(s).map(SeriesRecord::getRecordRef).orElse(null));

            // Events with neither a reference nor a record have nothing to redirect and are
            // skipped.
            if (entry == null) continue;

            // Only an enabled entry with a matching gage in the store is redirected to the
            // alternate E and F parts, and its cached store is cleared. Every other event reloads
            // its original record.
            if (entry.getSettings().isEnabled() && find != null) {
                RecordLocation resovled = resolveSpec(entry, find, alt.getCompute().getSimulationVariant(), alt.getComputeName2());
                if (r != null) {
                    r.setPartEAlt(resovled.getPartE());
                    r.setPartFAlt(resovled.getPathname());
                    r.clearStore();
                }
                if (s != null) {
                    s.setPartEAlt(resovled.getPartE());
                    s.setPartFAlt(resovled.getPathname());
                    s.clearStore();
                }
            } else {
                if (r != null) r.reloadRecord();
                if (s != null) s.reloadRecord();
            }
        }
    }

    /**
     * Creates the specification to use if a {@link DataVariant} entry was applied to the change event.
     * @param def The change event defined entry.
     * @param app The applied entry from the {@link DataVariant}
     * @param en The name used unless the {@link VariantSource} gives a non-blank DSS file name
     * @param fn The text whose start replaces the F part when the {@link VariantSource} uses a link
     * @return The resolved specification to use.
     */
    private static RecordLocation resolveSpec(RecordLocation def, VariantSource app, String en, String fn) {
        String altName;
        String ext = app.getDssFileName();
        // The E part comes from a non-blank DSS file name, else a non-empty en, else the entry's
        // own E part. A blank but non-empty en is still used.
        if (ext != null && !ext.isBlank())  altName = ext;
        else if (en != null && !en.isEmpty()) altName = en;
        else altName = def.getPartE();

        String altPath;
        if (app.isUseLink()) {
            DSSPathname p = new DSSPathname(app.getDssPathname());
            // Keep the F part no longer than it was
            p.setFPart(fn.substring(0, Math.min(p.fPart().length(), fn.length())));
            altPath = p.getPathname();
        } else {
            altPath = app.getDssPathname();
        }

        return def.setPartE(altName).setPathname(altPath);
    }
}
