/*
 * Holds the FAO-56 longwave settings for one meteorologic record and computes its net longwave
 * series. The elevation is a ParameterValue guarded by the inherited lock; it is read as fresh
 * ParameterValue objects and changed through setElevation, which tells ElevationListener instances
 * after the lock is released. reset copies basin longitude and latitude, elevation units and
 * value, and the vapor pressure type into a RadiationParams object. initialize then fills that
 * same object with temperature, humidity input and shortwave for each step of the run and stores
 * clear-sky minus actual longwave in the series. The vapor pressure type is never stored here; it
 * is always read from the model's dew point method.
 */
package hms.model.met.radiation.longwave;

import hec.heclib.util.HecDouble;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ParameterKind;
import hms.ParameterValue;
import hms.geo.Angle;
import hms.model.TimeStep;
import hms.model.basin.BasinElement;
import hms.model.data.DataChangeSet;
import hms.model.data.DataStore;
import hms.model.data.gage.GageType;
import hms.model.met.MetListener;
import hms.model.met.MetRecord;
import hms.model.met.Measure;
import hms.model.met.MetricType;
import hms.model.met.dewpoint.DewPointData;
import hms.model.met.radiation.RadiationCalc;
import hms.model.met.radiation.RadiationParams;
import hms.model.met.radiation.shortwave.ShortwaveRadiationBase;
import hms.model.met.temperature.MetDataSource;
import hms.model.project.AbstractComputeRun;
import hms.util.ParameterLine;

import java.io.PrintWriter;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FaoLongwaveRadiation
        extends LongwaveRadiationBase {
    /**
     * Its precision follows the element order through setOrder, and it is written only while the
     * lock is held.
     */
    private final ParameterValue elevation;
    /**
     * Per-element calculation inputs shared by setElevationValue, reset and initialize. initialize
     * overwrites the per-step fields on every step.
     */
    private final RadiationParams dataModel = new RadiationParams();

    public FaoLongwaveRadiation(MetRecord record, int n) {
        super(record, n);
        this.elevation = new ParameterValue(ParameterKind.ELEVATION, n);
    }

    public FaoLongwaveRadiation(FaoLongwaveRadiation source, MetRecord record) {
        super(source, record);
        this.elevation = new ParameterValue(source.getElevation());
    }

    @Override
    public LongwaveMethod getMethodType() {
        return LongwaveMethod.FAO_56_LONGWAVE;
    }

    @Override
    public Collection<? extends Measure> getRequiredTypes() {
        return this.getRequiredTypes2();
    }

    /**
     * Air temperature is always required. Dew point and relative humidity both come from the dew
     * point method's measure, and any other type adds nothing more.
     */
    public Set<Measure> getRequiredTypes2() {
        HashSet<Measure> result = new HashSet<Measure>();
        result.add(Measure.AIR_TEMPERATURE);
        // For example, DAILY_MIN_TEMPERATURE yields only air temperature, even though initialize
        // reads minimum temperature for it.
        switch (this.getVaporPressureType()) {
            case DEW_POINT: {
                result.add(Measure.DEW_POINT);
                break;
            }
            case RELATIVE_HUMIDITY: {
                result.add(Measure.DEW_POINT);
            }
        }
        return result;
    }

    @Override
    public int applyParameter(String name, String value, GageType source) {
        return super.applyParameter(name, value, source);
    }

    @Override
    public void collectItems2(DataChangeSet event) {
        super.collectItems2(event);
    }

    /**
     * @param meridian longitude of the centre of the time zone, in degrees
     */
    protected void setElevationValue(double meridian) {
        // The meridian is stored as the calculation parameters' base value and is not kept in the
        // elevation field.
        this.getModel().setBaseValue(meridian);
    }

    /**
     * Modified is false while parsing and set true at the end. VaporPressureType is read and
     * discarded because the type comes from the dew point method. Parsing stops at the first end key of
     * either spelling, or at End, leaving later lines for the caller.
     */
    @Override
    public void readProperties(List<ParameterLine> lines) {
        this.setModified(false);
        // One scratch value is reused for each Elevation line. setElevation ignores it when its
        // text matches the current elevation.
        ParameterValue value = new ParameterValue();
        for (ParameterLine line : lines) {
            if (line.done) continue;
            if (line.key.equalsIgnoreCase("Elevation")) {
                value.parse(line.value, 2);
                this.setElevation(value.getHecValue());
                line.done = true;
                continue;
            }
            if (line.key.equalsIgnoreCase("VaporPressureType")) {
                line.done = true;
                continue;
            }
            if (line.key.equalsIgnoreCase("EndLongwaveRadiation") || line.key.equalsIgnoreCase("EndLong-WaveRadiation")) {
                line.done = true;
                break;
            }
            if (!line.key.equalsIgnoreCase("End")) continue;
            line.done = true;
            break;
        }
        this.setModified(true);
    }

    @Override
    public synchronized int writeModifiedInfo2(PrintWriter out) {
        super.writeModifiedInfo2(out);
        ParameterValue v = this.getElevation();
        // An unset elevation writes no line, and getItemCount reports that as an error on its next
        // check.
        if (v.isSet()) {
            out.println("     Elevation: " + v.format(2));
        }
        out.println("     Vapor Pressure Type: " + this.getVaporPressureType());
        out.println("     End Longwave Radiation: ");
        return 0;
    }

    @Override
    public int getItemCount() {
        // Counts problems and posts one message for each, giving at most three, because an unset
        // elevation and a bad status exclude each other. A basin without longitude or latitude
        // together with an unset elevation gives 3.
        int result = 0;
        BasinElement basin = this.getBasin();
        if (basin != null) {
            if (!basin.getLongitudeAngle().hasValue()) {
                ++result;
                this.postMessage(24950, new Object[]{basin.getBasinName()}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            }
            if (!basin.getLatitudeAngle().hasValue()) {
                ++result;
                this.postMessage(24951, new Object[]{basin.getBasinName()}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            }
        }
        ParameterValue v = this.getElevation();
        if (!v.isSet()) {
            ++result;
            this.postMessage(25070, new Object[]{this.getName3(), null}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
        } else if (v.getStatus() != 0) {
            ++result;
            this.postMessage(25071, new Object[]{this.getName3(), null}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
        }
        return result;
    }

    @Override
    public synchronized void setOrder(int newOrder) {
        super.setOrder(newOrder);
        // The elevation's display precision tracks the new order.
        this.elevation.setPrecision(newOrder);
    }

    public MetricType getVaporPressureType() {
        // Looked up through the parent model on every call, so a change of dew point metric
        // applies at the next reset or initialize without touching this element.
        return this.getParent().getModel().getDewPointModel().getDewPointMetric();
    }

    public ParameterValue getElevation() {
        this.lock.lock();
        try {
            // Returns a new ParameterValue built from the field while the lock is held.
            return new ParameterValue(this.elevation);
        } finally {
            this.lock.unlock();
        }
    }

    public void setElevation(HecDouble value) {
        ParameterValue notification = null;
        boolean dirty = false;
        this.lock.lock();
        try {
            // Equal text forms count as no change: nothing is set and no listener is told.
            if (this.elevation.toString().equals(value.toString())) {
                return;
            }
            this.elevation.setValue(value);
            dirty = true;
            // Listeners receive the field object itself.
            notification = this.elevation;
        } finally {
            this.lock.unlock();
            // Notification runs in finally after unlock, so listeners never run while the lock is
            // held. An early return leaves dirty false, so no listener is told.
            if (dirty) {
                this.notifyListeners(notification);
            }
        }
    }

    public void setElevation(String value) {
        ParameterValue source = null;
        boolean dirty = false;
        this.lock.lock();
        try {
            if (this.elevation.toString().equals(value)) {
                return;
            }
            // The string is parsed with the data store's default unit setting.
            int size = DataStore.getInstance().getDefaultUnits();
            this.elevation.parse(value, size);
            dirty = true;
            source = this.elevation;
        } finally {
            this.lock.unlock();
            if (dirty) {
                this.notifyListeners(source);
            }
        }
    }

    /**
     * The superclass resize runs first. The basin is skipped when null, as in
     * getItemCount. Units, elevation and method are then copied into the calculation parameters.
     */
    @Override
    public void reset() {
        super.reset();
        BasinElement basin = this.getBasin();
        if (basin != null) {
            this.applyLongitude(basin.getLongitudeAngle());
            this.applyDerived(basin.getLatitudeAngle());
        }
        RadiationParams model = this.getModel();
        // Elevation is read twice through getElevation, and each read takes the lock.
        model.setUnits(this.getElevation().getUnitSystem());
        model.setElevation(this.getElevation().value());
        model.setMethod(this.getVaporPressureType());
    }

    @Override
    public void onUpdate(TimeStep step) {
    }

    private RadiationParams getModel() {
        return this.dataModel;
    }

    private void applyLongitude(Angle longitude) {
        this.getModel().setLongitude(longitude.getDegrees());
    }

    private void applyDerived(Angle latitude) {
        this.getModel().setLatitude(latitude.getDegrees());
    }

    private List<ElevationListener> getListeners3() {
        ArrayList<ElevationListener> result = new ArrayList<ElevationListener>();
        // The listeners are copied while holding this lock, so notifyListeners calls them without
        // it.
        synchronized (this.listeners) {
            for (MetListener listener : this.listeners) {
                if (!(listener instanceof ElevationListener)) continue;
                ElevationListener test = (ElevationListener) listener;
                result.add(test);
            }
        }
        return result;
    }

    private void notifyListeners(ParameterValue source) {
        // touch runs before any listener is told.
        this.touch();
        for (ElevationListener listener : this.getListeners3()) {
            listener.onValueChanged(source);
        }
    }

    /**
     * Walks the run from its first step while the step end is not after the run end, so a step ending
     * exactly at the end time is computed.
     */
    @Override
    public void initialize(AbstractComputeRun project) {
        MetDataSource pressureModel = this.getParent().getTemperatureModel();
        DewPointData evapModel = this.getParent().getDewPointModel();
        ShortwaveRadiationBase radiationModel = this.getParent().getShortwaveRadiation();
        RadiationParams model = this.getModel();
        // The type is read once, so every step of this run uses the same input branch.
        MetricType method = this.getVaporPressureType();
        model.setMethod(method);
        LocalDateTime end = project.getEndTime();
        TimeStep step = TimeStep.of(project);
        while (!step.getEnd().isAfter(end)) {
            model.setTemperature(pressureModel.getTemperature(step));
            // Types outside these three set no humidity or minimum field, leaving whatever the
            // parameters already held.
            switch (method) {
                case DEW_POINT: {
                    model.setDewPoint(evapModel.getDewPoint(step));
                    break;
                }
                case RELATIVE_HUMIDITY: {
                    model.setRelativeHumidity(evapModel.getRelativeHumidity(step));
                    break;
                }
                case DAILY_MIN_TEMPERATURE: {
                    model.setMinTemperature(pressureModel.getMinTemperature(step));
                    break;
                }
            }
            model.setShortwave(radiationModel.getShortWaveValue(step));
            // Net longwave is the clear-sky value less the actual value
            double actual = RadiationCalc.computeActual(step, model);
            double clear = RadiationCalc.computeClearSky(model);
            double value = clear - actual;
            this.getSeries().setEndValue(step, value);
            step = step.next();
        }
        this.getSeries().flush();
    }
}
