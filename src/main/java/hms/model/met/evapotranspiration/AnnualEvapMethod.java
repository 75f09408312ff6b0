package hms.model.met.evapotranspiration;

import hms.model.SpatialElement;
import hms.model.TimeStep;
import hms.model.data.DataChangeSet;
import hms.model.met.Measure;
import hms.model.met.MetStation;
import hms.model.met.MeteorologicModel;
import hms.model.met.MetRecord;
import hms.model.project.AbstractComputeRun;
import hms.util.ParameterLine;

import java.io.PrintWriter;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * Implementation of the annual evaporation time series method.
 */
public class AnnualEvapMethod extends EvapotranspirationMethod {


    /**
     * Constructor.
     * 
     * @param parent Containing object.
     */
    AnnualEvapMethod(MeteorologicModel parent) {
        super(parent);
    }


    /**
     * Copy constructor.
     * 
     * @param source Instance to copy.
     * @param parent Containing object.
     */
    AnnualEvapMethod(AnnualEvapMethod source, MeteorologicModel parent) {
        super(source, parent);
    }


    @Override
    public void dispose3() {
        // Only delegates; this class holds no fields of its own to release.
        super.dispose3();
    }


    /**
     * Get the enumeration designator.
     */
    @Override
    public final EvapotranspirationKind getType() {

        return EvapotranspirationKind.ANNUAL_EVAP;
    }


    /**
     * Evapotranspiration data is not directly calculated.
     * 
     * @return Empty set.
     */
    @Override
    public final Set<Measure> latestDataTime() {

        return Collections.emptySet();
    }


    /**
     * Locality of item creation.
     * 
     * @return {@code true}
     */
    @Override
    public boolean isLocal() {

        return true;
    }


    /**
     * Read model-specific data line commands of the evapotranspiration data block.
     * 
     * @param theCommands Serialized model input within evapotranspiration data block.
     */
    @Override
    public void loadFromRecords(List<ParameterLine> theCommands) {

        // Notifications are off while lines are read and are turned back on at the end.
        this.setNotifying(false);

        // Pass the command queue to the superclass.
        super.readCommonRecords(theCommands);

        // Mark all remaining end commands as consumed.
        for (ParameterLine command : theCommands) {
            // Skip commands already consumed.
            if (command.done) {
                // The loop does not stop at the first End. Every unconsumed End line in the list
                // is marked done.
                continue;
            } else if (command.key.equalsIgnoreCase("End")) {
                // Consume the end command.
                command.done = true;
            }
        }

        this.setNotifying(true);
    }


    /**
     * Write model-specific evapotranspiration data out to a report file used for model input.
     * 
     * @param report The paper being written to.
     * @return Result of the superclass write.
     */
    @Override
    public int writeSummary(PrintWriter report) {

        report.println();
        report.println("Evapotranspiration Method Parameters: " + this.getType().toString());

        this.writeParameters(report);

        report.println("End:");

        return super.writeSummary(report);
    }


    /**
     * Create an annual evapotranspiration time series object.
     * 
     * @param parent The station that owns this component.
     * @return A new evapotranspiration object.
     */
    @Override
    public synchronized BaseEtMethod createComponent(MetStation parent) {

        // The annual method is backed by PatternEvapotranspiration components, each taking the
        // next index.
        return new PatternEvapotranspiration(this.nextComponentIndex(), parent);
    }


    /**
     * Create an annual evapotranspiration time series as a copy of the parameter.
     * 
     * @param instance The instance to copy.
     * @param parent The station that owns the copy.
     * @return A new copied series object.
     */
    @Override
    public synchronized BaseEtMethod copyComponent(BaseEtMethod instance, MetStation parent) {

        // instance must be a PatternEvapotranspiration or the cast fails.
        BaseEtMethod result = new PatternEvapotranspiration((PatternEvapotranspiration) instance, parent);
        return result;
    }


    /**
     * Nothing to add.
     * 
     * @param target Container for changes to apply within a single save operation.
     */
    @Override
    public void collectItems(DataChangeSet target) {

        // No special fields to check on this level.

    }


    /**
     * Reload the data of the affected stations.
     * 
     * @param data Input being refreshed.
     * @param dataName Name of the input being refreshed.
     */
    @Override
    public void attachRecords(List<? extends MetRecord> data, String dataName) {

        // Nothing to do if the data ends before the simulation start.
        AbstractComputeRun run = this.getRun();
        // The simulation start. When it is null, the time checks are skipped and every station is
        // loaded.
        ZonedDateTime oldStartTime = run.getSimStart();
        if (oldStartTime != null) {
            ZonedDateTime recordEnd = findLatestTime(data);
            // When all records end before the start, nothing is loaded.
            if (oldStartTime.isAfter(recordEnd)) {
                // Nothing to process.
                return;
            }
        }

        // A one-element list is reused to test each station on its own.
        List<MetRecord> dataList = new ArrayList<>();
        for (MetRecord dataItem : data) {
            // Non-MetStation records are ignored. A station's ET component must be a
            // PatternEvapotranspiration or the cast fails.
            if (dataItem instanceof MetStation theWatershed) {
                // Skip stations whose data ends before the simulation start.
                dataList.clear();
                dataList.add(dataItem);
                if (oldStartTime != null) {
                    ZonedDateTime itemEnd = findLatestTime(dataList);
                    if (oldStartTime.isAfter(itemEnd)) {
                        continue;
                    }
                }

                PatternEvapotranspiration item = (PatternEvapotranspiration) theWatershed.getEtComponent();
                item.initialize(run);
            }
        }

        // Allow other tasks to complete.
        Thread.yield();
    }


    /**
     * Get the evaporation amount for a station at the desired time.
     * 
     * @param eleme Basin element requesting the amount.
     * @param unit Time step of interest.
     * @return Evaporation amount for the time step.
     */
    @Override
    protected double computeEtValue(SpatialElement eleme, TimeStep unit) {

        var component = eleme.getComponent();
        // Looked up by the element's component id; computeEt runs before getEtValue is read.
        PatternEvapotranspiration etData = (PatternEvapotranspiration) this.findComponent(component.getId());
        etData.computeEt(unit);

        double result = etData.getEtValue();
        return result;
    }

}
