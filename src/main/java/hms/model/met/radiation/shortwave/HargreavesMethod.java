/*
 * Configures the station-based Hargreaves shortwave method. It owns one adjustment coefficient and
 * one time zone meridian, reads and writes them, validates them and passes them to
 * HargreavesRadiation records. createElement gives new records the coefficient, and updateAll
 * copies the coefficient and meridian into the records. processRecords then has each record
 * compute its shortwave series over the compute run. computeValue returns the value stored on the
 * record found by element name.
 */
package hms.model.met.radiation.shortwave;

import hec.heclib.util.HecDouble;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.UnitDimension;
import hms.ParameterValue;
import hms.geo.Angle;
import hms.geo.AngleOwner;
import hms.model.SpatialElement;
import hms.model.Parameter;
import hms.model.TimeStep;
import hms.model.UncertaintyParameter;
import hms.model.data.DataChangeSet;
import hms.model.met.MetGroupMember;
import hms.model.met.MeteorologicModel;
import hms.model.met.MetRecord;
import hms.model.met.Measure;
import hms.model.project.AbstractComputeRun;
import hms.util.ParameterLine;

import java.io.PrintWriter;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class HargreavesMethod extends ShortwaveMethod implements AngleOwner {

    /**
     * Template for the coefficient with the option COEFFICIENT, which is how checkValue, getValue2
     * and onItemChanged recognise it. It carries the metric and English unit labels.
     */
    private static final UncertaintyParameter DEFAULT_COEFFICIENT = new UncertaintyParameter(HargreavesParameterType.COEFFICIENT, new ParameterValue(0.01, 0.5,
                                                                                                                                                   4,
                                                                                                                                                   UnitDimension.OTHER_DIMENSION,
                                                                                                                                                   "1/\u221a(DEG C)",
                                                                                                                                                   "1/\u221a(DEG F)"));
    /**
     * Static list of definitions, holding only the default coefficient.
     */
    private static final List<Parameter<?>> parameterDefinitions = new ArrayList<>();
    static {
        parameterDefinitions.add(DEFAULT_COEFFICIENT);
    }
    
    private final UncertaintyParameter coefficient;
    private final Angle meridian;

    /**
     * The coefficient starts at 0.17, with its precision taken from the model's unit system. The
     * meridian is a new Angle owned by this method.
     */
    HargreavesMethod(MeteorologicModel model) {
        super(model);
        coefficient = new UncertaintyParameter(DEFAULT_COEFFICIENT, 2);
        coefficient.getValue().setHecValue(new HecDouble(0.17, 4));
        coefficient.setPrecision(model.getUnitSystem());
        meridian = new Angle(this);
    }
    
    /**
     * Builds a new coefficient parameter and a new Angle from the other method's, with this
     * instance as the angle's owner.
     */
    HargreavesMethod(HargreavesMethod other, MeteorologicModel model) {
        super(other, model);
        coefficient = new UncertaintyParameter(other.getCoefficientSet());
        meridian = new Angle(this, other.getMeridianParameters());
    }
    
    @Override
    public ShortwaveMethodType getMethod() {
        return ShortwaveMethodType.HARGREAVES;
    }
    
    @Override
    public boolean getParent() {
        return false;
    }

    private UncertaintyParameter getCoefficientSet() {
        return coefficient;
    }
    
    /**
     * Returns the coefficient's ParameterValue. createElement, updateAll and getValue2 read the
     * coefficient through it.
     */
    public synchronized ParameterValue getShortwaveStations() {
        return this.getCoefficientSet().getValue();
    }
    
    /**
     * Both setters delegate to the base class's setStringValue and setDoubleValue and return their
     * result.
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

    @Override
    public int validateAll(List<? extends MetRecord> elements) {
        int errorCount = 0;
        
        //Basically go through all of the parameters in the method - to make sure they
        // are valid and then pass along for children validation.
        // coefficient
        ParameterValue value = this.getCoefficientSet().getValue();
        // At most one coefficient error is counted, because the status check runs only when the
        // value is valid.
        if (value.isValid() == false) {
            this.postMessage(23200, new Object[0],
                             ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            errorCount++;
        } else if (value.getStatus() != 0) {
            this.postMessage(23201, new Object[0],
                             ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            errorCount++;
        }
        Angle tempMeridian = this.getMeridianParameters();
        if (tempMeridian.hasValue() == false) {
            this.postMessage(23202, new Object[0],
                             ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            errorCount++;
        } else {
            double degrees = tempMeridian.getDegrees();
            // The bounds are inclusive: -180.0 and 180.0 pass, while 180.5 is reported.
            if (degrees < -180.0 || degrees > 180.0) {
                this.postMessage(23203, new Object[0],
                                 ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                errorCount++;
            }
        }

        // Adds the base class's count for the elements.
        errorCount += super.validateAll(elements);
        return errorCount;
    }

    @Override
    public void updateAll(List<? extends MetRecord> elements) {
        super.updateAll(elements);
        // The instanceof test also matches GriddedHargreavesRadiation, which extends
        // HargreavesRadiation, so such records receive the same two values.
        double alt = this.getShortwaveStations().getHecValue().value();
        double timeZoneMeridian = this.getMeridianParameters().getDegrees();
        for (MetRecord element : elements) {
            Object object = element.getShortwaveRadiation();
            if (object instanceof HargreavesRadiation) {
                HargreavesRadiation temp = (HargreavesRadiation)object;
                temp.setCoefficient(alt);
                temp.setTimeZoneMeridian(timeZoneMeridian);
            }
        }
        
    }
    
    @Override
    public void setUnitSystem(int precisionInWholeDigits) {
        super.setUnitSystem(precisionInWholeDigits);
        // After the base class switches the unit system, the coefficient's precision follows the
        // same argument.
        this.getCoefficientSet().setPrecision(precisionInWholeDigits);
    }


    @Override
    public ShortwaveRadiationBase createElement(MetRecord element) {
        HargreavesRadiation temp = new HargreavesRadiation(element, this.getUnitSystem());
        // The coefficient is passed as a plain double, so later edits reach this record only
        // through updateAll. The meridian is not set here.
        temp.setCoefficient(this.getShortwaveStations().getHecValue().value());
        return temp;
    }

    @Override
    public ShortwaveRadiationBase createElement(ShortwaveRadiationBase base, MetRecord element) {
        // Requires base to be a HargreavesRadiation and throws ClassCastException otherwise. Its
        // copy constructor carries over both values, and the coefficient is then replaced with
        // this method's current one.
        HargreavesRadiation temp = new HargreavesRadiation((HargreavesRadiation)base,
                                                                 element);
        temp.setCoefficient(this.getShortwaveStations().getHecValue().value());
        return temp;
    }

    //
    // File IO methods:
    //
    @Override
    public void readParameters(List<ParameterLine> descLines) {
        // Hidden is cleared during the read and set back to true afterwards. Lines already marked
        // done, including any consumed by applyProperties, are skipped.
        this.setHidden(false);
        this.applyProperties(descLines);
        
        // The loop is labelled so that the End line stops the scan, leaving any later lines with
        // done still false.
        done:
        for (ParameterLine desc : descLines) {
            if (desc.done) {
                continue;
            }
            // forName compares the key, ignoring case, with each type's blank-free name. Any other
            // key gives UNDEFINED and falls through.
            if (HargreavesParameterType.forName(desc.key) == HargreavesParameterType.COEFFICIENT) {
                this.setCoefficient(UncertaintyParameter.parseHecDouble(desc.value));
                desc.done = true;
            }
            // The empty branch keeps a line just consumed as the coefficient from matching the
            // other keys.
            if (desc.done) {
            } else if (desc.key.equalsIgnoreCase("TimeZoneMeridian")) {
                // Text that is not a number throws NumberFormatException, which leaves the method
                // with hidden still false.
                double temp = Double.parseDouble(desc.value);
                this.getMeridianParameters().setDegrees(temp);
                desc.done = true;
            } else if (desc.key.equalsIgnoreCase("End")) {
                desc.done = true;
                break done;
            }
            
        }
        this.setHidden(true);
    }
    
    @Override
    public int writeSummary(PrintWriter out) {
        // After the base summary, writes the coefficient, the meridian in degrees and End:. Always
        // returns 0.
        super.writeSummary(out);
        this.getCoefficientSet().printTo(out);
        out.println("     Time Zone Meridian: " + this.getMeridianParameters().getDegrees());
        out.println("End:");
        return 0;
    }

    @Override
    public void collectItems(DataChangeSet event) {
    }

    // -- UI and Computational methods --
    @Override
    public int checkValue(Parameter<?> coefficientSet, HecDouble hecDouble) {
        // Adds to the base class's handled count. Options that are not a HargreavesParameterType
        // pass through untouched, and UNDEFINED throws IllegalArgumentException.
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
        // Options that are not a HargreavesParameterType get this fresh empty value.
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
     * Builds a new list on each call of the visible members that are HargreavesChildParameter
     * instances.
     */
    private List<HargreavesChildParameter> getChildParameters() {
        List<HargreavesChildParameter> elements = new ArrayList<>();
        for (MetGroupMember member : getVisible()) {
            if (member instanceof HargreavesChildParameter) {
                elements.add((HargreavesChildParameter)member);
            }
        }
        return elements;
    }
    
    /**
     * This should have similar but different logic to the checkValue() and the getValue() methods - but it
     * sends the new value to all children
     */

    @Override
    protected void onItemChanged(Parameter<?> coefficientSet) {
        this.touch();
        // Copy the new value once and pass it to every child.
        ParameterValue newValue = new ParameterValue((ParameterValue)coefficientSet.getValueObject());
        // The option must be a HargreavesParameterType, or the cast fails. Only COEFFICIENT
        // reaches the children, and the copy above is made even when there are none.
        HargreavesParameterType type = (HargreavesParameterType)coefficientSet.getOption();
        for (HargreavesChildParameter element : this.getChildParameters()) {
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
       // Unlike the gridded method, no touch is made before the meridian is forwarded.
       for (HargreavesChildParameter element : this.getChildParameters()) {
            element.setMeridian(meridian);
        }
    }

    @Override
    public boolean getItems() {
        return true;
    }

    @Override
    public final Set<Measure> latestDataTime() {
        // Builds a new set on each call holding only AIR_TEMPERATURE. The method is final, so
        // subclasses cannot change it.
        Set<Measure> elements = new HashSet<Measure>();
        elements.add(Measure.AIR_TEMPERATURE);
        return elements;
    }
    
    
    @Override
    public double computeValue(SpatialElement element, TimeStep step) {
        // Reads the series stored on the record found by identifier name. NaN is returned when no
        // record matches.
        String id = element.getIdentifier().getName();
        ShortwaveRadiationBase radiation = this.findElement(id);
        if (radiation != null) {
            return radiation.getShortWaveValue(step);
        }
        //Something has gone wrong
        return Double.NaN;
    }
    @Override
    public void processRecords(List<? extends MetRecord> elements, String basinName, Set<Measure> desired) {
        // Unlike the gridded method, the desired measures are not checked. The batch is skipped
        // when the simulation start is after the time that computeTime gives for all elements.
        AbstractComputeRun project = this.getComputeRun();
        ZonedDateTime startTime = project.getSimStart();
        if (startTime != null && startTime.isAfter(this.computeTime(elements))){
            return;
        }
        // A one-element list is reused so that each record can be tested on its own with
        // computeTime.
        List<MetRecord> test2 = new ArrayList<>();
        // Each record's shortwave radiation is cast to HargreavesRadiation, so a record of another
        // type throws ClassCastException.
        for (MetRecord element : elements) {
            test2.clear();
            test2.add(element);
            if (startTime != null && startTime.isAfter(this.computeTime(test2))){
                continue;
            }
            ((HargreavesRadiation)(element.getShortwaveRadiation())).applyProject(project);
            // Yields after every record, not once per batch.
            Thread.yield();
        }
    }
}
