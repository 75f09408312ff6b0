package hms.model.basin;

import hms.ParameterKind;
import hms.ParameterValue;
import hms.model.TimeStep;
import hms.model.basin.source.SourceDetail;
import hms.model.basin.sourcesediment.SourceSedimentMethod;
import hec.heclib.util.doubleContainer;
import hms.model.data.DataChangeSet;
import hms.model.data.DataChange;
import hms.model.data.DataStore;
import hms.model.data.gage.GageType;
import hms.model.data.gage.SeriesRecord;
import hms.model.data.results.BasinResults;
import hms.model.data.results.JunctionResults;
import hms.model.project.ElementType;
import hms.util.ParameterLine;

import java.io.PrintWriter;
import java.time.LocalDateTime;
import java.util.List;

/**
 * A source puts flow into the network: none, a constant discharge, or the flow of a gage. It has
 * no upstream elements.
 */
public class SourceElement extends BasinElement {

    private SourceFlowType flowType = SourceFlowType.ZERO_FLOW;
    /** The constant discharge, in the model's units. */
    private final ParameterValue discharge = new ParameterValue(ParameterKind.FLOW, getUnitSystem());
    private String flowGage = "";
    private final SourceDetail sourceDetail = new SourceDetail();
    private SourceSedimentMethod sedimentMethod;

    /**
     * @param model the model that owns the source
     */
    public SourceElement(BasinModel model) {
        super(model);
    }

    /**
     * Copies a source into a model.
     */
    public SourceElement(BasinModel model, SourceElement source) {
        super(model, source);
        flowType = source.flowType;
        discharge.copyFrom(source.discharge);
        flowGage = source.flowGage;
        sourceDetail.getRatio().copyFrom(source.sourceDetail.getRatio());
        sourceDetail.setSedimentType(source.sourceDetail.getSedimentType());
        // The sediment method holds nothing but its type, so the copy may share it.
        sedimentMethod = source.sedimentMethod;
    }

    @Override
    public ElementType getElementType() {
        return ElementType.SOURCE;
    }

    /**
     * @return how the source gets its flow
     */
    public SourceFlowType getFlowType() {
        return flowType;
    }

    /**
     * @param type how the source gets its flow
     */
    public void setFlowType(SourceFlowType type) {
        if (type != flowType) {
            flowType = type;
            notifyMethodChanged(hms.model.ElementType.INFLOW);
        }
        setModified();
    }

    /**
     * @return the constant discharge of the source
     */
    public ParameterValue getDischarge() {
        return discharge;
    }

    /**
     * @return the gage whose flow the source sends
     */
    public String getFlowGageName() {
        return flowGage;
    }

    /** Gives the new name of a renamed gage to the element's gages and the gage whose flow it sends. */
    @Override
    public int updateGageReferences(String oldName, String newName, GageType type) {
        int count = super.updateGageReferences(oldName, newName, type);
        if (type == GageType.FLOW_GAGE && oldName.equals(flowGage)) {
            flowGage = newName;
            count++;
        }
        return count;
    }

    /**
     * @return the ratio and other details of the source
     */
    public SourceDetail getSourceDetail() {
        return sourceDetail;
    }

    /**
     * @return the sediment settings of the source
     */
    public SourceDetail getSedimentSetting() {
        return sourceDetail;
    }

    /**
     * @return the sediment method of the source, or null without one
     */
    public SourceSedimentMethod getSedimentMethod() {
        return sedimentMethod;
    }

    /**
     * Reads the source's records: its flow method, its constant discharge and its flow gage.
     */
    public void readSourceProperties(List<ParameterLine> lines) {
        for (ParameterLine line : lines) {
            if (line.done || line.key == null || line.value == null) {
                continue;
            }
            // Keys are compared without their blanks, as the file may write "Flow Method" for
            // FlowMethod.
            String key = line.key.replace(" ", "");
            if (key.equalsIgnoreCase("FlowMethod") || key.equalsIgnoreCase("SourceFlow")) {
                flowType = SourceFlowType.fromString(line.value);
                line.done = true;
            } else if (key.equalsIgnoreCase("Discharge") || key.equalsIgnoreCase("ConstantFlow")) {
                discharge.setValue(line.value, 2);
                if (flowType == SourceFlowType.ZERO_FLOW) {
                    flowType = SourceFlowType.CONSTANT_FLOW;
                }
                line.done = true;
            } else if (key.equalsIgnoreCase("FlowGage")) {
                flowGage = line.value;
                line.done = true;
            }
        }
    }

    @Override
    public int writeParameters(PrintWriter writer) {
        writer.println("     Flow Method: " + flowType);
        if (discharge.isDefined()) {
            writer.println("     Discharge: " + discharge.format(2));
        }
        if (flowGage != null && !flowGage.isEmpty()) {
            writer.println("     Flow Gage: " + flowGage);
        }
        return 0;
    }

    @Override
    protected BasinResults createResults(LocalDateTime start, int stepMinutes) {
        return new JunctionResults(this, start, stepMinutes);
    }

    /**
     * The source's flow at the window's start: its constant discharge, or the flow its gage
     * records at the start.
     */
    @Override
    protected double startOutflow(TimeStep first, double startInflow) {
        return flowType == SourceFlowType.GAGE_FLOW
                ? gageFlow(first.getStart().minusMinutes(first.getIntervalMinutes()), first.getStart())
                : computeOutflow(first, startInflow);
    }

    /**
     * The source's flow in a step: its constant discharge, the flow its gage records at the step,
     * or nothing. A source has no inflow, so the inflow is not used.
     *
     * @return the flow, or the lowest float when the gage has no value for the step
     */
    @Override
    protected double computeOutflow(TimeStep time, double inflow) {
        if (flowType == SourceFlowType.CONSTANT_FLOW && discharge.isDefined()) {
            return discharge.getSiValue().value();
        }
        if (flowType == SourceFlowType.GAGE_FLOW) {
            return gageFlow(time.getStart(), time.getEnd());
        }
        return 0.0;
    }

    /**
     * @param start the start of a span
     * @param end the end of the span
     * @return the flow the source's gage records at the span's end, or the lowest float when the
     *         gage has no value there
     */
    private double gageFlow(LocalDateTime start, LocalDateTime end) {
        SeriesRecord record = findFlowGage();
        doubleContainer value = new doubleContainer();
        // The gage is read in SI units, interpolated at the span's end, as the network computes.
        if (record == null || record.getSource().readValues(start, end, 2, 0, value) < 1) {
            return -Float.MAX_VALUE;
        }
        return value.value;
    }

    /**
     * @return the record of the source's flow gage, or null when the project has none of the name
     */
    private SeriesRecord findFlowGage() {
        return flowGage == null || flowGage.isEmpty() ? null : DataStore.getGageStore().findGage(flowGage, GageType.FLOW_GAGE);
    }

    /**
     * Adds the source's flow gage to a set of changes, so the run reads its record afresh.
     */
    @Override
    public void collectDataChanges(DataChangeSet changes) {
        SeriesRecord record = flowType == SourceFlowType.GAGE_FLOW ? findFlowGage() : null;
        if (record != null) {
            changes.add(new DataChange(changes, flowGage, GageType.FLOW_GAGE, record));
        }
    }

    /**
     * A source takes no flow from upstream.
     *
     * @return -1
     */
    @Override
    public int addInflowLink(Link link) {
        return -1;
    }
}
