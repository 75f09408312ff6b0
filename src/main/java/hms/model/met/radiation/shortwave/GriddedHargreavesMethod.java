/*
 * Configures the gridded Hargreaves shortwave method. It owns one adjustment coefficient and one
 * time zone meridian, reads and writes them, validates them and passes them to the radiation
 * records. createElement gives each new record the coefficient, and updateAll later copies both
 * the coefficient and the meridian into every GriddedHargreavesRadiation. During a run,
 * interpolateBasins has each active subbasin's record load min and max air temperature for the
 * step, and processRecords fills the station series. computeValue either evaluates a
 * HargreavesCalculator directly for derived elements or reads a stored series. The air temperature
 * grid name is kept on the model's temperature method, which this class both reads and sets.
 */
package hms.model.met.radiation.shortwave;

import hec.heclib.util.HecDouble;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ParameterValue;
import hms.UnitDimension;
import hms.geo.Angle;
import hms.geo.AngleOwner;
import hms.model.SpatialElement;
import hms.model.Parameter;
import hms.model.TimeStep;
import hms.model.UncertaintyParameter;
import hms.model.basin.Subbasin;
import hms.model.data.DataChangeSet;
import hms.model.met.MetGroupMember;
import hms.model.met.MetStation;
import hms.model.met.MeteorologicModel;
import hms.model.met.MetRecord;
import hms.model.met.Measure;
import hms.model.met.temperature.AirTemperatureMethod;
import hms.model.project.AbstractComputeRun;
import hms.util.ParameterLine;

import java.io.PrintWriter;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

public class GriddedHargreavesMethod extends ShortwaveMethod implements AngleOwner {

    /**
     * Template for the coefficient. Its option is COEFFICIENT, which is how checkValue, getValue2
     * and onItemChanged recognise it, and it carries the metric and English unit labels that
     * HargreavesParameterType converts between.
     */
    private static final UncertaintyParameter DEFAULT_COEFFICIENT = new UncertaintyParameter(HargreavesParameterType.COEFFICIENT, 
                                                                                     new ParameterValue(0.01, 0.5, 4, UnitDimension.OTHER_DIMENSION,
                                                                                                            "1/\u221a(DEG C)",
                                                                                                            "1/\u221a(DEG F)"));
    
    /**
     * Static list of parameter definitions, filled once with the default coefficient by the
     * initializer below.
     */
    private static final List<Parameter<?>> parameterDefinitions = new ArrayList<>();
    static {
        parameterDefinitions.add(DEFAULT_COEFFICIENT);
    }
    
    /**
     * Per-instance coefficient built from the template. The field is final, so the setters change
     * its value rather than replace the object.
     */
    private final UncertaintyParameter coefficient;
    /**
     * Meridian angle owned by this method, which passes itself as the AngleOwner. validateAll,
     * updateAll, writeSummary and computeValue read it in degrees.
     */
    private final Angle meridian;

    /**
     * The coefficient starts at 0.17, and its precision is taken from this method's unit system.
     * The meridian is a new Angle owned by this method.
     */
    GriddedHargreavesMethod(MeteorologicModel model) {
        super(model);
        coefficient = new UncertaintyParameter(DEFAULT_COEFFICIENT, 2);
        coefficient.getValue().setHecValue(new HecDouble(0.17, 4));
        coefficient.setPrecision(this.getUnitSystem());
        meridian = new Angle(this);
    }
    
    /**
     * Builds a new coefficient parameter and a new Angle from the other method's, with this
     * instance as the angle's owner.
     */
    GriddedHargreavesMethod(GriddedHargreavesMethod other, MeteorologicModel metModel) {
        super(other, metModel);
        coefficient = new UncertaintyParameter(other.getCoefficientSet());
        meridian = new Angle(this, other.getMeridianParameters());
    }
    
    @Override
    public ShortwaveMethodType getMethod() {
        return ShortwaveMethodType.GRIDDED_HARGREAVES;
    }
    
    @Override
    public boolean getParent() {
        return false;
    }

    private UncertaintyParameter getCoefficientSet() {
        return coefficient;
    }
    
    /**
     * Returns the coefficient's ParameterValue. createElement, updateAll, getValue2 and
     * computeValue all read the coefficient through it.
     */
    public synchronized ParameterValue getShortwaveStations() {
        return this.getCoefficientSet().getValue();
    }
    
    /**
     * Both setters delegate to the base class's setStringValue and setDoubleValue and return their
     * int result. readParameters and checkValue use the HecDouble form.
     */
    public synchronized int setCoefficient(String value) {
        return this.setStringValue(this.getCoefficientSet(), value);
    }
    
    public synchronized int setCoefficient(HecDouble value) {
        return this.setDoubleValue(this.getCoefficientSet(), value);
    }
    
    public synchronized Angle getMeridianParameters() { 
        return meridian;    
    }
    
    /**
     * Applies the meridian to all child parameters.
     */
    @Override
    public void onParametersChanged() {
        this.applyMeridianToChildren(this.getMeridianParameters());
    }

    /**
     * The name is stored on the model's temperature method, not on this class, so readParameters
     * and writeSummary both go through that method.
     */
    public synchronized String getAirTemperatureGridName() {
        return this.getModel().getTemperatureModel().getDataName();
    }

    /**
     * After the base class switches the unit system, the coefficient's precision follows the same
     * argument.
     */
    @Override
    public void setUnitSystem(int precisionInWholeDigits) {
        super.setUnitSystem(precisionInWholeDigits);
        this.getCoefficientSet().setPrecision(precisionInWholeDigits);
    }


    /**
     * Only the coefficient is set here, from this method; updateAll later sets both coefficient
     * and meridian.
     */
    @Override
    public ShortwaveRadiationBase createElement(MetRecord element) {
        GriddedHargreavesRadiation temp = new GriddedHargreavesRadiation(element, this.getUnitSystem());
        // The coefficient is passed as a plain double, so later edits to the parameter reach this
        // record only when updateAll runs.
        temp.setCoefficient(this.getShortwaveStations().getHecValue().value());
        return temp;
    }

    @Override
    public ShortwaveRadiationBase createElement(ShortwaveRadiationBase base, MetRecord element) {
        // The cast requires base to be a GriddedHargreavesRadiation and throws ClassCastException
        // otherwise. Its copy constructor carries over the coefficient and meridian, and the
        // coefficient is then replaced with this method's current value.
        GriddedHargreavesRadiation temp = new GriddedHargreavesRadiation((GriddedHargreavesRadiation)base,
                                                                 element);
        temp.setCoefficient(this.getShortwaveStations().getHecValue().value());
        return temp;
    }

    //
    // File IO methods:
    //
    @Override
    public void readParameters(List<ParameterLine> descLines) {
        // Hidden is cleared while the lines are applied and set back to true at the end.
        // applyProperties runs first, and any line already marked done is skipped in the loop.
        this.setHidden(false);
        this.applyProperties(descLines);
        
        for (ParameterLine desc : descLines) {
            if (desc.done) {
                continue;
            }
            // forName compares the key, ignoring case, with each type's blank-free name. "End" and
            // other keys give UNDEFINED and fall through to the checks below.
            if (HargreavesParameterType.forName(desc.key) == HargreavesParameterType.COEFFICIENT) {
                this.setCoefficient(UncertaintyParameter.parseHecDouble(desc.value));
                desc.done = true;
            }
            // The empty branch keeps a line just consumed as the coefficient from being tested
            // against the other keys.
            if (desc.done) {
            } else if (desc.key.equalsIgnoreCase("TimeZoneMeridian")) {
                // Double.parseDouble throws NumberFormatException on text that is not a number.
                // The exception leaves the method before setHidden(true) runs.
                double temp = Double.parseDouble(desc.value);
                this.getMeridianParameters().setDegrees(temp);
                desc.done = true;
            } else if (desc.key.equalsIgnoreCase("AirTemperatureGridName")) {
                // Sets the name on the shared temperature method, which getAirTemperatureGridName
                // and writeSummary read back.
                this.getModel().getTemperatureModel().setDataName(desc.value);
                desc.done = true;
            } else if (desc.key.equalsIgnoreCase("End")) {
                // End is only marked done here; the loop keeps scanning and may still consume
                // later lines.
                desc.done = true;
            }
            
        }
        this.setHidden(true);
    }
    
    @Override
    public int writeSummary(PrintWriter out) {
        // After the base summary, writes the coefficient, the meridian in degrees, the grid name
        // only when it is non-null and non-empty, and then the End: line. Always returns 0.
        super.writeSummary(out);
        this.getCoefficientSet().printTo(out);
        out.println("     Time Zone Meridian: " + this.getMeridianParameters().getDegrees());
        String temperatureName = this.getAirTemperatureGridName();
        if (temperatureName != null && temperatureName.length() > 0){
           out.println("     Air Temperature Grid Name: " + temperatureName);
        }
        out.println("End:");
        return 0;
    }

    @Override
    public int interpolateBasins(List<Subbasin> basins, TimeStep currentTime) {
        // Each active subbasin reads its own temperature values for this time step.
        int errorCount = 0;
        // The temperature method is looked up once and shared by every subbasin for this step.
        AirTemperatureMethod grid = this.getModel().getTemperatureModel();
        for (Subbasin basin : basins) {
            if (basin.isActive() == false) {
                continue;
            }
            // The record is found by subbasin name. A missing record causes a
            // NullPointerException, and a record of another type causes a ClassCastException.
            Object element = this.findElement(basin.getName());
            GriddedHargreavesRadiation temp = (GriddedHargreavesRadiation)element;
            // Bad temperatures are reported by the ModelException that applyTemperatureGrids
            // throws, not through errorCount, which this loop never changes.
            temp.applyTemperatureGrids(currentTime,grid);
        }
        
        return errorCount;
    }

    @Override
    public int validateAll(List<? extends MetRecord> elements) {
        int errorCount = 0;
        //Basically go through all of the parameters in the method - to make sure they
        // are valid and then pass along for children validation.
        // coefficient
        ParameterValue value = this.getCoefficientSet().getValue();
        // At most one coefficient error is counted: an invalid value is reported first, and the
        // status check runs only for a valid value.
        if (value.isValid() == false) {
            this.postMessage(23302, new Object[0],
                             ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            errorCount++;
        } else if (value.getStatus() != 0) {
            this.postMessage(23303, new Object[0],
                             ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            errorCount++;
        }
        // A missing meridian and an out-of-range meridian are separate branches, so the meridian
        // adds at most one error.
        Angle tempMeridian = this.getMeridianParameters();
        if (tempMeridian.hasValue() == false) {
            this.postMessage(23304, new Object[0],
                             ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            errorCount++;
        } else {
            double degrees = tempMeridian.getDegrees();
            // The bounds are inclusive: -180.0 and 180.0 pass, while 180.5 is reported.
            if (degrees < -180.0 || degrees > 180.0) {
                this.postMessage(23305, new Object[0],
                                 ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                errorCount++;
            }
        }

        // Adds the base class's count for the elements, so the total includes any errors it finds
        // there.
        errorCount += super.validateAll(elements);
        return errorCount;
    }

    @Override
    public void collectItems(DataChangeSet event) {
    }

    // -- UI and Computational methods --

    @Override
    public int checkValue(Parameter<?> coefficientSet, HecDouble hecDouble) {
        // Adds to the base class's handled count. Options that are not a HargreavesParameterType
        // are left to the base class, and UNDEFINED throws IllegalArgumentException.
        int handled = super.checkValue(coefficientSet, hecDouble);
        Object type = coefficientSet.getOption();
        if (type instanceof HargreavesParameterType) {
            switch ((HargreavesParameterType) type) {
                case COEFFICIENT:
                    setCoefficient(hecDouble);
                    handled++;
                    break;
                default:
                    throw new IllegalArgumentException("parameter type = " + type);
            }
        }
        return handled;
    }

    @Override
    public ParameterValue getValue2(Parameter<?> coefficientSet) {
        // Options that are not a HargreavesParameterType get this fresh empty ParameterValue.
        ParameterValue value = new ParameterValue();
        Object type = coefficientSet.getOption();
        if (type instanceof HargreavesParameterType) {
            switch ((HargreavesParameterType) type) {
                case COEFFICIENT:
                    value = getShortwaveStations();
                    break;
                default:
                    throw new IllegalArgumentException("parameter type = " + type);
            }
        }
        return value;
    }

    /**
     * Builds a new list on each call from the visible group members, keeping only
     * GriddedHargreavesChildParameter instances.
     */
    private List<GriddedHargreavesChildParameter> getChildParameters() {
        List<GriddedHargreavesChildParameter> elements = new ArrayList<>();
        for (MetGroupMember member : getVisible()) {
            if (member instanceof GriddedHargreavesChildParameter) {
                elements.add((GriddedHargreavesChildParameter)member);
            }
        }
        return elements;
    }
    @Override
    protected void onItemChanged(Parameter<?> coefficientSet) {
        this.touch();
        // Copy the new value once and pass it to every child.
        ParameterValue newValue = new ParameterValue((ParameterValue)coefficientSet.getValueObject());
        // The option must be a HargreavesParameterType, or the cast fails. Only COEFFICIENT is
        // forwarded; other types leave the children unchanged.
        HargreavesParameterType type = (HargreavesParameterType)coefficientSet.getOption();
        for (GriddedHargreavesChildParameter element : this.getChildParameters()) {
            switch (type) {
                case COEFFICIENT:
                    element.setCoefficient(newValue);
                    break;
                default:
                    break;
            }
        }
    }

    private void applyMeridianToChildren(Angle meridian) {
        // touch is called before the loop, so it runs even when there are no children.
        this.touch();
        for (GriddedHargreavesChildParameter element : this.getChildParameters()) {
            element.setMeridian(meridian);
        }
    }

    @Override
    public boolean getItems() {
        return true;
    }

    @Override
    public final Set<Measure> latestDataTime() {
        // Returns an empty set, whereas the non-gridded method reports air temperature. The method
        // is final, so subclasses cannot change it.
        return Collections.emptySet();
    }
    
    @Override
    public void updateAll(List<? extends MetRecord> elements) {
        super.updateAll(elements);
        // The coefficient and meridian are read once and copied into every record whose shortwave
        // radiation is a GriddedHargreavesRadiation; other records are skipped. In this class,
        // this is the only place that sets the records' meridian.
        double alt = this.getShortwaveStations().getHecValue().value();
        double timeZoneMeridian = this.getMeridianParameters().getDegrees();
        for (MetRecord element : elements) {
            Object object = element.getShortwaveRadiation();
            if (object instanceof GriddedHargreavesRadiation) {
                GriddedHargreavesRadiation temp = (GriddedHargreavesRadiation)object;
                temp.setCoefficient(alt);
                temp.setTimeZoneMeridian(timeZoneMeridian);
            }
        }
        
    }
    
    @Override
    public void processRecords(List<? extends MetRecord> elements, String basinName, Set<Measure> desired) {
        // Nothing is done unless the requested measures include this method's data source.
        if (false == desired.contains(this.getDataSource())) {
            return; //not our responsibility.
        }
        AbstractComputeRun project = this.getComputeRun();
        ZonedDateTime startTime = project.getSimStart();
        // The whole batch is skipped when the simulation start is after the time that computeTime
        // gives for all elements. The same test is then repeated for each record.
        if (startTime != null && startTime.isAfter(this.computeTime(elements))){
            return;
        }
        // A one-element list is reused so that computeTime can be asked about each record on its
        // own.
        List<MetRecord> test2 = new ArrayList<>();
        for (MetRecord element : elements) {
            // Only records that are MetStation instances get a series; others are skipped.
            if (element instanceof MetStation model) {
                test2.clear();
                test2.add(element);
                if (startTime != null && startTime.isAfter(this.computeTime(test2))){
                    continue;
                }
                // Fills that station's shortwave series over the compute run.
                model.getShortwaveRadiation().applyProject(project);
            }
        }
        // Yields once after the whole batch, not after each record.
        Thread.yield();
    }
    @Override
    public double computeValue(SpatialElement element, TimeStep step) {
        // Derived elements get a new HargreavesCalculator on every call. It is built from the
        // element's two values, the meridian, the coefficient, and the model's max and min
        // temperature for this element and step.
        if (element.isDerived()) {
            //Compute it from the grid directly
            double firstValue = element.getFirstValue();
            double secondValue = element.getSecondValue();
            double timeZoneMeridian = this.getMeridianParameters().getDegrees();
            double coefficient = this.getShortwaveStations().getHecValue().value();
            MeteorologicModel temp = this.getModel();
            double maxValue = temp.temperatureMaxAt(element, step);
            double minValue = temp.temperatureMinAt(element, step);
            
            double result = HargreavesCalculator.builder().setFirstValue(firstValue).setSecondValue(secondValue).setTimeZoneMeridian(timeZoneMeridian).setCoefficient(coefficient).setMaxTemp(maxValue).setMinTemp(minValue).build().computeAt(step);
            return result;
        }
        // Other elements read the series stored on the record found by identifier name. NaN is
        // returned when no record matches.
        String id = element.getIdentifier().getName();
        ShortwaveRadiationBase radiation = this.findElement(id);
        if (radiation != null) {
            return radiation.getShortWaveValue(step);
        }
        //Something has gone wrong
        return Double.NaN;
    }
}
