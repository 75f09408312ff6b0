/*
 * Configures the FAO-56 longwave radiation method for a meteorologic model. It holds one time zone
 * meridian, checks that it lies within -180 to 180 degrees, and pushes it into each
 * FaoLongwaveRadiation element when elements are updated, created or copied. When the model's
 * shortwave method is a Fao56ShortwaveComponent, the first element update attaches a
 * TimeZoneListener, which writes that method's meridian changes into this method's angle; dispose3
 * detaches it. At compute time, computeLongwave asks each qualifying MetStation's element to fill
 * its series, and computeValue reads a step's value back by element name.
 */
package hms.model.met.radiation.longwave;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.geo.Angle;
import hms.geo.AngleOwner;
import hms.model.SpatialElement;
import hms.model.TimeStep;
import hms.model.data.DataChangeSet;
import hms.model.met.Measure;
import hms.model.met.MetGroupMember;
import hms.model.met.MetStation;
import hms.model.met.MeteorologicModel;
import hms.model.met.MetRecord;
import hms.model.met.radiation.shortwave.Fao56ShortwaveComponent;
import hms.model.project.AbstractComputeRun;
import hms.util.ParameterLine;

import java.io.PrintWriter;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FaoLongwaveMethod
        extends LongwaveRadiationController
        implements AngleOwner {
    /**
     * Time zone meridian returned by getVariable. The same instance is handed out, so changes made
     * through it are seen by validate, writeParameters and the elements on their next update.
     */
    private final Angle parameters;
    /**
     * Set at most once, by updateElements, and cleared in dispose3 after it is detached.
     */
    private TimeZoneListener listener;

    FaoLongwaveMethod(MeteorologicModel parent) {
        super(parent);
        this.parameters = new Angle(this);
    }

    FaoLongwaveMethod(FaoLongwaveMethod method, MeteorologicModel parent) {
        super(method, parent);
        // The copy starts from the source method's meridian rather than from an empty angle.
        this.parameters = new Angle(this, method.getVariable());
    }

    @Override
    public void dispose3() {
        if (this.listener != null) {
            this.listener.detach();
            this.listener = null;
        }
        super.dispose3();
    }

    @Override
    public LongwaveMethod getMethod() {
        return LongwaveMethod.FAO_56_LONGWAVE;
    }

    @Override
    public boolean getParent() {
        return true;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public int validate(List<? extends MetRecord> stations) {
        // Each failed check adds one error. For example, a meridian of 190 degrees gives 1 plus
        // whatever the superclass counts.
        int count = 0;
        Angle time = this.getVariable();
        if (!time.hasValue()) {
            this.postMessage(24960, new Object[0], ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            ++count;
        } else {
            double ang = time.getDegrees();
            if (ang < -180.0 || ang > 180.0) {
                this.postMessage(24961, new Object[1], ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                ++count;
            }
        }
        return count + super.validate(stations);
    }

    /**
     * Besides resetting the elements and giving them the meridian, this follows the meridian of
     * the model's FAO-56 shortwave method once the model has one.
     */
    @Override
    public void updateElements(List<? extends MetRecord> targets) {
        super.updateElements(targets);
        // The null check keeps a single listener for the method's life, so it is not replaced if
        // the model's shortwave method changes later.
        if (this.listener == null && this.getModel().getShortwaveModel() instanceof Fao56ShortwaveComponent shortwave) {
            this.listener = new TimeZoneListener(shortwave, this);
        }
        double ang = this.getVariable().getDegrees();
        for (MetRecord record : targets) {
            FaoLongwaveRadiation model;
            LongwaveRadiationBase base = record.getLongwaveRadiation();
            // Elements of other longwave types keep their own values.
            if (!(base instanceof FaoLongwaveRadiation)) continue;
            model = (FaoLongwaveRadiation) base;
            model.setElevationValue(ang);
        }
    }

    @Override
    public void setTimeStep(int minutes) {
    }

    /**
     * The new element starts with this method's meridian.
     */
    @Override
    public LongwaveRadiationBase createElement(MetRecord record) {
        // The element's index is the number of elements that exist before it is added.
        FaoLongwaveRadiation base = new FaoLongwaveRadiation(record, this.getElementCount());
        base.setElevationValue(this.getVariable().getDegrees());
        return base;
    }

    @Override
    public LongwaveRadiationBase copyElement(LongwaveRadiationBase radiation, MetRecord record) {
        // The cast throws ClassCastException for any other element type, and the copy's meridian
        // is then replaced by this method's.
        FaoLongwaveRadiation base = new FaoLongwaveRadiation((FaoLongwaveRadiation) radiation, record);
        base.setElevationValue(this.getVariable().getDegrees());
        return base;
    }

    /**
     * Lines that applyProperties recognises are marked done first. This loop then takes
     * TimeZoneMeridian from what is left and stops at End. A value that is not a number throws
     * NumberFormatException. Hidden is set again only if parsing returns normally.
     */
    @Override
    public void markEndRecord(List<ParameterLine> lines) {
        this.setHidden(false);
        this.applyProperties(lines);
        for (ParameterLine line : lines) {
            if (line.done) continue;
            if (line.key.equalsIgnoreCase("TimeZoneMeridian")) {
                double ang = Double.parseDouble(line.value);
                this.getVariable().setDegrees(ang);
                line.done = true;
                continue;
            }
            if (!line.key.equalsIgnoreCase("End")) continue;
            line.done = true;
            // Lines after End are left undone for the caller.
            break;
        }
        this.setHidden(true);
    }

    @Override
    public int writeParameters(PrintWriter out) {
        // The meridian and End lines follow the superclass block, and the method always returns 0.
        super.writeParameters(out);
        out.println("     Time Zone Meridian: " + this.getVariable().getDegrees());
        out.println("End:");
        return 0;
    }

    public synchronized Angle getVariable() {
        return this.parameters;
    }

    private List<TimeZoneObserver> getObservers() {
        ArrayList<TimeZoneObserver> result = new ArrayList<TimeZoneObserver>();
        // The list is built while holding the members lock, so dispatchParameters calls the
        // observers without holding it.
        synchronized (this.members) {
            for (MetGroupMember member : this.members) {
                if (!(member instanceof TimeZoneObserver)) continue;
                TimeZoneObserver test = (TimeZoneObserver) member;
                result.add(test);
            }
        }
        return result;
    }

    @Override
    public void notifyObservers() {
        // Observers receive the live meridian angle, not a separate value.
        this.dispatchParameters(this.getVariable());
    }

    private void dispatchParameters(Angle angle) {
        for (TimeZoneObserver observer : this.getObservers()) {
            observer.onParameters(angle);
        }
    }

    @Override
    public boolean getItems() {
        return true;
    }

    @Override
    public boolean getOutputs() {
        return true;
    }

    @Override
    public boolean copyListeners() {
        return true;
    }

    @Override
    public final Set<Measure> latestDataTime() {
        // A new set is built on each call, so a caller may change it without affecting later
        // calls.
        HashSet<Measure> result = new HashSet<Measure>();
        result.add(Measure.AIR_TEMPERATURE);
        result.add(Measure.DEW_POINT);
        result.add(Measure.SHORTWAVE_RADIATION);
        return result;
    }

    /**
     * Nothing is computed when the run starts after the latest data of all records. Each MetStation
     * record is then checked on its own through the reused one-item list. Its longwave component
     * is cast to FaoLongwaveRadiation, and a different type throws ClassCastException.
     */
    @Override
    public void computeLongwave(List<? extends MetRecord> data, String name, Set<Measure> measures) {
        AbstractComputeRun run = this.getComputeRun();
        ZonedDateTime start = run.getSimStart();
        // A null simulation start skips both time checks, so every MetStation is computed.
        if (start != null && start.isAfter(this.computeTime(data))) {
            return;
        }
        ArrayList<MetRecord> list = new ArrayList<MetRecord>();
        for (MetRecord record : data) {
            MetStation model;
            if (!(record instanceof MetStation)) continue;
            model = (MetStation) record;
            list.clear();
            list.add(record);
            // Skip records whose data ends before the simulation starts
            if (start != null && start.isAfter(this.computeTime(list))) continue;
            ((FaoLongwaveRadiation) model.getLongwaveRadiation()).initialize(run);
        }
        Thread.yield();
    }

    @Override
    public double computeValue(SpatialElement element, TimeStep step) {
        // Elements are matched by the name of the spatial element's identifier. When there is no
        // match, the result is NaN rather than an exception.
        LongwaveRadiationBase base = this.findElement(element.getIdentifier().getName());
        if (base != null) {
            return base.getValue(step);
        }
        return Double.NaN;
    }

    @Override
    public void collectItems(DataChangeSet event) {
    }
}
