package hms.model.basin.erosion;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.model.basin.Subbasin;

import java.util.List;

/**
 * The USGS emergency assessment of debris-flow volume. Each runoff event above the threshold
 * yields a volume by the regression ln V = 4.22 + 0.39·√i + 0.36·ln B + 0.13·√R, with V in m³, i
 * the event's peak intensity in mm/hr, B the area burned at moderate to high severity in km² and R
 * the watershed relief in m. The volumes are then spread over the events' steps.
 */
public class UsgsEmergencyAssessment extends UsgsEmergencyDebrisFlow {

    private double burnArea;
    private double reliefValue;

    /**
     * @param subbasin the subbasin the method computes for
     */
    public UsgsEmergencyAssessment(Subbasin subbasin) {
        super(subbasin);
    }

    /**
     * @param other the method whose parameters are copied
     * @param subbasin the subbasin the copy computes for
     */
    public UsgsEmergencyAssessment(UsgsEmergencyAssessment other, Subbasin subbasin) {
        super(other, subbasin);
    }

    @Override
    public ErosionMethod getErosionMethod() {
        return ErosionMethod.USGS_EMERGENCY_ASSESSMENT;
    }

    /**
     * Takes the burn area and relief in SI units for the compute.
     */
    @Override
    public void updateStores() {
        super.updateStores();
        burnArea = getTotalBurnArea().getSiValue().value();
        reliefValue = getRelief().getSiValue().value();
    }

    /**
     * Computes the volume of each event and spreads it over the event's steps.
     *
     * @return 0
     */
    @Override
    public int getSegmentCount() {
        Subbasin subbasin = getModel();
        List<RunoffEvent> events = RunoffEvent.create(subbasin, getFlowRateThreshold());
        if (events.isEmpty()) {
            ErrorProcessor.notifyError(46676, new Object[]{subbasin.getName()}, ErrorLevel.NOTE,
                    ErrorDestination.DISPLAYLIST);
        }
        for (RunoffEvent event : events) {
            event.volume = volumeOf(event.intensity);
        }
        computeErosionPeriods(events);
        return 0;
    }

    /**
     * @param intensity the event's peak intensity, mm/hr
     * @return the debris-flow volume, m³; 0 without a burned area
     */
    double volumeOf(double intensity) {
        if (burnArea <= 0.0) {
            return 0.0;
        }
        return Math.exp(4.22 + 0.39 * Math.sqrt(intensity) + 0.36 * Math.log(burnArea) + 0.13 * Math.sqrt(reliefValue));
    }
}
