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
 * Implementation of the specified ET method parameters for a met station or the model.
 */
public class SpecifiedEtMethodParams extends EvapotranspirationMethod {

    /**
     * Constructor.
     * 
     * @param parent Containing object.
     */
    SpecifiedEtMethodParams(MeteorologicModel parent) {
        super(parent);
    }


    /**
     * Copy constructor.
     * 
     * @param source Instance to copy.
     * @param parent Containing object.
     */
    SpecifiedEtMethodParams(EvapotranspirationMethod source, MeteorologicModel parent) {
        super(source, parent);
    }


    /**
     * Get the enumeration designator.
     */
    @Override
    public EvapotranspirationKind getType() {

        return EvapotranspirationKind.SPECIFIED_ET;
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
     * Evapotranspiration is not directly computed.
     * 
     * @return Empty set.
     */
    @Override
    public final Set<Measure> latestDataTime() {

        return Collections.emptySet();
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
        // The simulation start. When it is null, every station is loaded without the time check.
        ZonedDateTime oldEndTime = run.getSimStart();
        if (oldEndTime != null) {
            ZonedDateTime recordEnd = findLatestTime(data);
            // If the latest time across all records is before the start, no station is loaded.
            if (oldEndTime.isAfter(recordEnd)) {
                // Nothing to process.
                return;
            }
        }

        // A single-element list is reused so findLatestTime can check one station at a time.
        List<MetRecord> dataList = new ArrayList<>();
        for (MetRecord dataItem : data) {
            // Only MetStation records are processed and others are ignored. Each one's ET component
            // must be a SpecifiedEtMethod or the cast fails.
            if (dataItem instanceof MetStation theWatershed) {
                // Skip stations whose data ends before the simulation start.
                dataList.clear();
                dataList.add(dataItem);
                if (oldEndTime != null) {
                    ZonedDateTime itemEnd = findLatestTime(dataList);
                    if (oldEndTime.isAfter(itemEnd)) {
                        continue;
                    }
                }

                SpecifiedEtMethod item = (SpecifiedEtMethod) theWatershed.getEtComponent();
                // Rereads this station's whole series for the run.
                item.initialize(run);
            }
        }

        // Allow other tasks to complete.
        Thread.yield();
    }


    /**
     * Get the evapotranspiration amount for a station at the desired time.
     * 
     * @param eleme Basin element requesting the amount.
     * @param unit Time step of interest.
     * @return Evapotranspiration amount for the time step.
     */
    @Override
    protected double computeEtValue(SpatialElement eleme, TimeStep unit) {

        var component = eleme.getComponent();
        // The component is found by the basin element's component id. computeEt stores the value
        // in both the buffer and the cache that getEtValue reads next.
        SpecifiedEtMethod et = (SpecifiedEtMethod) this.findComponent(component.getId());
        et.computeEt(unit);

        double result = et.getEtValue();
        return result;
    }


    /**
     * Read model-specific data line commands up until the end of evapotranspiration data.
     * 
     * @param theCommands Serialized model input within evapotranspiration data block.
     */
    @Override
    public void loadFromRecords(List<ParameterLine> theCommands) {

        // Notifications stay off while common and local lines are read and are turned back on
        // afterwards.
        this.setNotifying(false);

        // Pass the command queue to the superclass.
        super.readCommonRecords(theCommands);

        // Process only this object's commands, up to this object's termination.
        for (ParameterLine command : theCommands) {
            // Skip commands already consumed.
            if (command.done) {
                continue;
            } else if (command.key.equalsIgnoreCase("End")) {
                // Consume the end command.
                command.done = true;
                // Only the first unconsumed End line is consumed; later lines stay for other
                // readers.
                break;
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
     * Create a specified evapotranspiration time series object.
     * 
     * @param parent The station that owns this component.
     * @return A new evapotranspiration object.
     */
    @Override
    public BaseEtMethod createComponent(MetStation parent) {

        // Each new component takes the next index from this parameter set.
        return new SpecifiedEtMethod(this.nextComponentIndex(), parent);
    }


    /**
     * Create a specified evapotranspiration time series object as a copy of the parameter.
     * 
     * @param instance The instance to copy.
     * @param parent The station that owns the copy.
     * @return A new copied series object.
     */
    @Override
    public BaseEtMethod copyComponent(BaseEtMethod instance, MetStation parent) {

        // instance must be a SpecifiedEtMethod. The copy records the name of its new parent
        // station.
        BaseEtMethod result = new SpecifiedEtMethod((SpecifiedEtMethod) instance, parent);
        result.setName(parent.getName());
        return result;
    }

}
