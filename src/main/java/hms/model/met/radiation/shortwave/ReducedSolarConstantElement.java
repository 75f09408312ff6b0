package hms.model.met.radiation.shortwave;

import hms.geo.GridPoint;
import hms.model.SpatialElement;
import hms.model.TimeStep;
import hms.model.met.Measure;
import hms.model.met.MetRecord;
import hms.model.met.radiation.AspectReductionFactory;
import hms.model.met.radiation.AspectReductionMethod;
import hms.model.met.radiation.AtmosphericAbsorptionFactory;
import hms.model.met.radiation.AtmosphericAbsorptionMethod;
import hms.model.met.radiation.EarthDistanceFactory;
import hms.model.met.radiation.EarthDistanceMethod;
import hms.model.met.radiation.SolarDeclinationMethod;
import hms.model.project.AbstractComputeRun;
import hms.util.ParameterLine;

import java.time.LocalDateTime;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * The reduced solar constant radiation of one met record, computed for each step at the record's
 * elevation and slope and at the latitude, aspect and shading of its grid point.
 */
public class ReducedSolarConstantElement extends ShortwaveRadiationBase {

    private SolarDeclinationMethod solarDeclination = SolarDeclinationMethod.HANDBOOK_OF_HYDROLOGY;
    private AspectReductionMethod aspectReduction = AspectReductionMethod.DUFFIE_AND_BECKMAN_1991;
    private EarthDistanceMethod earthDistance = EarthDistanceMethod.BRAS_1990;
    private AtmosphericAbsorptionMethod atmospheric = AtmosphericAbsorptionMethod.ASCE_2005;
    /** Where the record lies on the grid; null until the method sets it. */
    private GridPoint gridPoint;

    /**
     * @param record the record
     * @param interval order of the component
     */
    public ReducedSolarConstantElement(MetRecord record, int interval) {
        super(record, interval);
    }

    /**
     * @param source the component to copy
     * @param record the record of the copy
     */
    public ReducedSolarConstantElement(ReducedSolarConstantElement source, MetRecord record) {
        super(source, record);
        solarDeclination = source.solarDeclination;
        aspectReduction = source.aspectReduction;
        earthDistance = source.earthDistance;
        atmospheric = source.atmospheric;
        gridPoint = source.gridPoint;
    }

    @Override
    public ShortwaveMethodType getMethodType() {
        return ShortwaveMethodType.REDUCED_SOLAR_CONSTANT;
    }

    /** @param method how the declination is computed */
    public void setSolarDeclinationType(SolarDeclinationMethod method) {
        this.solarDeclination = method;
    }

    /** @param method how the slope and aspect reduce the radiation */
    public void setAspectReductionType(AspectReductionMethod method) {
        this.aspectReduction = method;
    }

    /** @param method how the distance to the sun corrects the radiation */
    public void setEarthDistanceType(EarthDistanceMethod method) {
        this.earthDistance = method;
    }

    /** @param method how the atmosphere reduces the radiation */
    public void setAtmosphericType(AtmosphericAbsorptionMethod method) {
        this.atmospheric = method;
    }

    /** @param point where the record lies on the grid */
    public void setGridPoint(GridPoint point) {
        this.gridPoint = point;
    }

    /**
     * Computes the series of the run, from its first step up to its end.
     */
    @Override
    public void applyProject(AbstractComputeRun project) {
        SpatialElement element = getParent().getElement();
        SolarRadiationCalculator calculator = SolarRadiationCalculator.builder()
                .solarDeclination(solarDeclination)
                .aspectReduction(AspectReductionFactory.forMethod(aspectReduction))
                .atmosphericAbsorption(AtmosphericAbsorptionFactory.forMethod(atmospheric))
                .earthDistance(EarthDistanceFactory.forMethod(earthDistance))
                .elevation(element.getElevation())
                .slope(element.getSlope())
                .latitude(gridPoint.getLatitude())
                .aspect(gridPoint.getAspect())
                .exposure(gridPoint.getExposure())
                .build();
        LocalDateTime end = project.getEndTime();
        for (TimeStep step = TimeStep.first(project); step.getTime().isBefore(end); step = step.next()) {
            int day = Math.min(365, step.getDate().getDayOfYear());
            double value = calculator.compute(day, step.getDateTime().getHour());
            getShortWaveSeries().setEndValue(step, value);
        }
        getShortWaveSeries().flush();
    }

    @Override
    public void readProperties(List<ParameterLine> properties) {
        // The settings belong to the method.
    }

    @Override
    public Collection<? extends Measure> getStations() {
        return Collections.emptySet();
    }
}
