/*
 * Holds one station's Hargreaves shortwave record. The owning method stores a coefficient and a
 * time zone meridian on it, applyProject fills its shortwave series step by step from the parent's
 * max and min temperatures, and getShortWaveValue reads that series back. getItemCount checks the
 * basin's latitude and longitude and returns the number of problems found. The record lists air
 * temperature as its required measure and skips description lines up to its end marker.
 */
package hms.model.met.radiation.shortwave;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.geo.Angle;
import hms.model.TimeStep;
import hms.model.met.MetRecord;
import hms.model.met.Measure;
import hms.model.met.temperature.MetDataSource;
import hms.model.project.AbstractComputeRun;
import hms.util.ParameterLine;

import java.io.PrintWriter;
import java.time.LocalDateTime;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Hargreaves estimated solar radiation.
 */
public class HargreavesRadiation extends ShortwaveRadiationBase {
    /**
     * Set through protected setters that GriddedHargreavesRadiation overrides to store its own
     * fields, so these two fields are left unset for gridded records.
     */
    private double coefficient;
    private double timeZoneMeridian; // in degrees
    public HargreavesRadiation(MetRecord element, int unitSystem) {
        super(element, unitSystem);
    }
    
    public HargreavesRadiation(HargreavesRadiation other, MetRecord element) {
        super(other, element);
        this.coefficient = other.coefficient;
        this.timeZoneMeridian = other.timeZoneMeridian;
    }
    @Override
    public ShortwaveMethodType getMethodType() {
        return ShortwaveMethodType.HARGREAVES;
    }
    /**
     * Builds a new set on each call. getStations returns the same content.
     */
    public Set<Measure> getRequiredTypes() {
        Set<Measure> elements = new HashSet<Measure>();
        elements.add(Measure.AIR_TEMPERATURE);
        return elements;
    }
    
    protected void setCoefficient(double coefficient) {
        this.coefficient = coefficient;
    }

    protected void setTimeZoneMeridian(double meridian) {
        this.timeZoneMeridian = meridian;
    }
    
    @Override
    public void readProperties(List<ParameterLine> descLines) {
        // Modified is cleared before and after the scan. Lines before EndShortwaveRadiation are
        // left untouched, and that line is marked done and ends the scan.
        this.setModified(false);
        for (ParameterLine desc : descLines) {
            if (desc.done) {
                continue;
            }
            
            if (desc.key.equalsIgnoreCase("EndShortwaveRadiation")) {
                desc.done = true;
                break;
            }
        }
        this.setModified(false);
    }
    
    
    @Override
    public synchronized int writeModifiedInfo2(PrintWriter out) {
        // Appends the end marker after the base class's output. Always returns 0.
        super.writeModifiedInfo2(out);
        out.println("     End Shortwave Radiation: ");
        return 0;
    }
    
    @Override
    public int getItemCount() {
        int errorCount = 0;
        // Every message carries the basin's method as its one argument.
        Object[] args = new Object[]{this.getBasin().getMethod()};
        Angle tempLatitude = this.getBasin().getLatitude();
        if (tempLatitude.hasValue() == false) {
            this.postMessage(23250, args,
                             ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            errorCount++;
        } else {
            double degrees = tempLatitude.getDegrees();
            // The ranges are inclusive, latitude -90 to 90 and longitude -180 to 180. Each angle
            // adds at most one error, either missing or out of range, so the result is 0 to 2.
            if (degrees < -90.0 || degrees > 90.0) {
                this.postMessage(23251, args,
                                 ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                errorCount++;
            }
        }
        Angle tempLongitude = this.getBasin().getLongitude();
        if (tempLongitude.hasValue() == false) {
            this.postMessage(23252, args,
                             ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            errorCount++;
        } else {
            double degrees = tempLongitude.getDegrees();
            if (degrees < -180.0 || degrees > 180.0) {
                this.postMessage(23253, args,
                                 ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                errorCount++;
            }
        }
        
        return errorCount;
    }

    @Override
    public void applyProject(AbstractComputeRun project) {
        // The calculator is built once from the basin's two values, the meridian and the
        // coefficient. It is then evaluated for each step with that step's max and min
        // temperature.
        HargreavesCalculator calculator = HargreavesCalculator.builder()
                .setFirstValue(this.getFirstBasinValue())
                .setSecondValue(this.getSecondBasinValue())
                .setTimeZoneMeridian(timeZoneMeridian)
                .setCoefficient(coefficient).build();
        MetDataSource source = this.getParent().getDataSource();
        LocalDateTime end = project.getEndTime();
        // Steps run from the first step of the run while their time is before the end, so the end
        // time itself gets no value. finish is called once after the loop.
        for (TimeStep i = TimeStep.first(project); i.getTime().isBefore(end); i = i.next()) {
            double result = calculator.computeAt(i, source.getMaxTemperature(i), source.getMinTemperature(i));
            this.getShortWaveSeries().setValueAt(i, result);
        }
        this.getShortWaveSeries().finish();
    }

    @Override
    public double getShortWaveValue(TimeStep time) {
        double value = this.getShortWaveSeries().getValueAt(time);
        return value;
    }
    
    @Override
    public Collection getStations() {
        return this.getRequiredTypes();
    }
}
