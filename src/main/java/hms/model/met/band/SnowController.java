package hms.model.met.band;

import hms.model.basin.BasinElement;
import hms.model.basin.BasinModel;
import hms.model.basin.Subbasin;
import hms.model.basin.snow.SnowMethod;
import hms.model.met.MetMethodBase;
import hms.model.met.MeteorologicModel;
import hms.util.ParameterLine;

import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;

/**
 * The snow method of a meteorologic model, from the time snow was computed there. It keeps the
 * method and the snow records read with the model, so that they can be carried over to the
 * subbasins of a basin model, where snow is now computed.
 */
public class SnowController implements MetMethodBase {

    private final SnowMethod method;
    /** The model the controller belongs to. */
    protected final MeteorologicModel model;
    private final List<ParameterLine> records = new ArrayList<>();
    private boolean active;
    private ZonedDateTime lastModified = ZonedDateTime.now();
    private ZonedDateTime generatedTime = ZonedDateTime.now();

    /**
     * @param method the snow method
     * @param model the meteorologic model
     */
    protected SnowController(SnowMethod method, MeteorologicModel model) {
        this.method = method;
        this.model = model;
    }

    /**
     * Copies a controller into another model, with its records.
     *
     * @param source the controller to copy
     * @param model the meteorologic model of the copy
     */
    protected SnowController(SnowController source, MeteorologicModel model) {
        this(source.method, model);
        source.records.forEach(r -> records.add(ParameterLine.of(r.key, r.value)));
        active = source.active;
    }

    /**
     * Makes the controller of a snow method.
     *
     * @param method the snow method
     * @param model the meteorologic model
     * @return the controller
     */
    public static SnowController create(SnowMethod method, MeteorologicModel model) {
        return new BandSnowController(method, model);
    }

    /** @return the snow method */
    public SnowMethod getMethod() { return method; }

    /** @return true when the controller is in use */
    public boolean isActive() { return active; }

    /** @param state true when the controller is in use */
    public void setActive(boolean state) { active = state; }

    /** @return when the controller's records last changed */
    public ZonedDateTime getLastModified() { return lastModified; }

    /** @return when the controller was made */
    public ZonedDateTime getGeneratedTime() { return generatedTime; }

    /**
     * Snow is no longer computed here, so the records have no times of their own.
     *
     * @param records the records of the model
     * @return the time the controller last changed
     */
    @Override
    public ZonedDateTime computeLastModifiedTime(List<?> records) {
        return lastModified;
    }

    /**
     * Keeps the snow records of the model's file, up to the end of the snow block.
     *
     * @param lines the records of the file
     */
    public void loadParameters(List<ParameterLine> lines) {
        records.clear();
        for (ParameterLine line : lines) {
            if (line.done) {
                continue;
            }
            line.done = true;
            if (line.key.equalsIgnoreCase("end")) {
                break;
            }
            records.add(ParameterLine.of(line.key, line.value));
        }
        lastModified = ZonedDateTime.now();
    }

    /**
     * Carries the snow method and its records over to every subbasin of a basin model.
     *
     * @param basin the basin model
     */
    public void copyModel(BasinModel basin) {
        for (BasinElement element : basin.getElementList()) {
            if (element instanceof Subbasin subbasin) {
                List<ParameterLine> copy = new ArrayList<>();
                records.forEach(r -> copy.add(ParameterLine.of(r.key, r.value)));
                subbasin.snowElement(method).applyRecords(copy);
            }
        }
    }

    /**
     * Forgets the records, as for a new run.
     */
    public void reset() {
        records.clear();
        lastModified = ZonedDateTime.now();
    }

    /**
     * Lets go of the model; the controller is not used afterward.
     */
    public void dispose() {
        active = false;
        records.clear();
    }
}
