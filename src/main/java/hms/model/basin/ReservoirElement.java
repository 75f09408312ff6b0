package hms.model.basin;

import hms.model.data.results.BasinResults;
import hms.model.data.results.ReservoirResults;
import hms.model.project.ElementType;
import hms.util.ParameterLine;

import java.time.LocalDateTime;
import java.util.List;

/**
 * A reservoir routes its inflow through its storage to its outflow. It may also send flow to an
 * auxiliary element through a diversion link.
 */
public class ReservoirElement extends BasinElement {

    private Diversion2 diversionLink;
    private String observedInflow = "";
    private String observedStorage = "";

    /**
     * @param model the model that owns the reservoir
     */
    public ReservoirElement(BasinModel model) {
        super(model);
    }

    /**
     * Copies a reservoir into a model; the copy starts without its auxiliary connection.
     */
    public ReservoirElement(BasinModel model, ReservoirElement source) {
        super(model, source);
        observedInflow = source.observedInflow;
        observedStorage = source.observedStorage;
    }

    @Override
    public ElementType getElementType() {
        return ElementType.RESERVOIR;
    }

    /**
     * Reads the reservoir's records: its observed inflow and storage gages.
     */
    public void readReservoirProperties(List<ParameterLine> lines) {
        for (ParameterLine line : lines) {
            if (line.done || line.key == null || line.value == null) {
                continue;
            }
            // Keys are compared without their blanks, as the file may write "Flow Method" for
            // FlowMethod.
            String key = line.key.replace(" ", "");
            if (key.equalsIgnoreCase("ObservedInflowGage")) {
                observedInflow = line.value;
                line.done = true;
            } else if (key.equalsIgnoreCase("ObservedStorageGage")) {
                observedStorage = line.value;
                line.done = true;
            }
        }
    }

    /**
     * Connects the reservoir's auxiliary flow to an element.
     *
     * @return 0 on success, -1 when refused
     */
    public int connectDivertTo(DivertTarget target, boolean checkDraw) {
        if (diversionLink != null) {
            if (diversionLink.getTarget() == target) {
                return 0;
            }
            diversionLink.remove();
            diversionLink = null;
        }
        new Diversion2(this, target);
        return diversionLink == null ? -1 : 0;
    }

    /**
     * Takes the link of the auxiliary flow.
     *
     * @return 0
     */
    public int addDiversionLink(Diversion2 link) {
        diversionLink = link;
        return 0;
    }

    @Override
    public void removeOutflowLink(Link link) {
        if (link == diversionLink) {
            diversionLink = null;
        }
        super.removeOutflowLink(link);
    }

    /**
     * @return the element that receives the auxiliary flow, or null
     */
    public BasinElement getDiversionTarget() {
        return diversionLink == null || diversionLink.getTarget() == null ? null : diversionLink.getTarget().getElement();
    }

    /**
     * @return true when an observed stage gage is set
     */
    public boolean hasObservedStage() {
        return getObservedStageName() != null && !getObservedStageName().isEmpty();
    }

    /**
     * @return true when an observed inflow gage is set
     */
    public boolean hasObservedInflow() {
        return !observedInflow.isEmpty();
    }

    /**
     * @return true when an observed storage gage is set
     */
    public boolean hasObservedStorage() {
        return !observedStorage.isEmpty();
    }

    /**
     * @return the decimal places of the reservoir's output
     */
    public int getDecimals() {
        return getPrecision();
    }

    @Override
    protected BasinResults createResults(LocalDateTime start, int stepMinutes) {
        return new ReservoirResults(this, start, stepMinutes);
    }
}
