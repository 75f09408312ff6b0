/*
 * Holds a diverted area as a ParameterValue, reads it from DivertedArea records, checks it against
 * the owner's basin area, and prints it. Every change goes through setAreaText or setAreaValue.
 * These compare before writing and update under areaLock. Only when the value changed do they tell
 * the owning Diversion and then each AreaDependent listener, after the lock is released.
 */
package hms.model.basin.diverter;

import hec.heclib.util.HecDouble;

import hms.UnitDimension;
import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ParameterValue;
import hms.model.basin.Diversion;
import hms.model.data.DataStore;
import hms.util.ParameterLine;
import hms.util.StringUtil;

import java.io.PrintWriter;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Diverter whose diverted area is a specified value, kept in a ParameterValue guarded by areaLock.
 */
public class AreaDiverter extends AreaDiversionMethod {

    private final ParameterValue area;
    private final ReentrantLock areaLock;

    public AreaDiverter(Diversion b) {
        super(b);
        areaLock = new ReentrantLock();
        // Allowed range is 0 to 100000000 with KM2 and MI2 units; precision follows the owning
        // diversion.
        area = new ParameterValue(0.0, 100000000.0, 2, UnitDimension.AREA_LARGE, "KM2", "MI2");
        area.setPrecision(b.getPrecision());
    }

    public AreaDiverter(AreaDiverter prototype, Diversion b) {
        super(b);
        areaLock = new ReentrantLock();
        // The area is built from the prototype's area; the new owner's precision is not applied
        // here.
        area = new ParameterValue(prototype.area);
    }

    @Override
    public AreaType getMethodType() {
        return AreaType.SPECIFIED;
    }

    @Override
    public HecDouble getArea() {
        return area.getValue();
    }

    @Override
    public int validate() {
        int error = 0;
        final Diversion div = getOwner();
        Object[] param1 = {
            div.getName()
        };

        // Validation works on a copy taken under the lock, so a concurrent edit cannot change the
        // value between checks.
        ParameterValue p = getParams();
        // An invalid value gives error 50050, and a valid value with nonzero status gives 50051;
        // each problem adds one to the returned count.
        if (!p.isValid()) {
            postError(50050, param1, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            error++;
        } else if (p.getStatus() != 0) {
            postError(50051, param1, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            error++;
        }

        // The basin-area check runs only when the diverted area itself is valid. The diverted
        // area must not exceed the basin area.
        if (p.isValid()) {
            ParameterValue pa = div.getBasinArea();
            if (!pa.isValid()) {
                postError(50052, param1, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                error++;
            } else if (p.getValue().value() > pa.getValue().value()) {
                Object[] params = new Object[3];
                params[0] = pa.toString();
                params[1] = pa.getUnits();
                params[2] = div.getName();
                postError(50053, params, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                error++;
            }
        }

        return error;
    }

    @Override
    public void setPrecision(int precision) {
        area.setPrecision(precision);
    }

    @Override
    public void copyFrom(AreaDiversionMethod ad) {
        if (ad instanceof AreaDiverter) {
            AreaDiverter areaDiv = (AreaDiverter) ad;
            setAreaValue(areaDiv.area.getValue());
        }
    }

    @Override
    public void readProperties(List<ParameterLine> params) {
        // temp receives each parsed DivertedArea so that area itself changes only through
        // setAreaValue under the lock.
        final ParameterValue temp = new ParameterValue();
        for (ParameterLine line : params) {
            // Consumed records are skipped, and reading stops at EndAreaDiverter so later sections
            // stay unread. A repeated DivertedArea before the end replaces the earlier one.
            if (line.done) {
                continue;
            } else if (line.key.equalsIgnoreCase("DivertedArea")) {
                line.done = true;
                temp.parse(line.value, 2);
                setAreaValue(temp.getValue());
                
            } else if (line.key.equalsIgnoreCase("EndAreaDiverter")) {
                line.done = true;
                break;
            }
        }
    }

    @Override
    public void printSummary(PrintWriter out) {
        super.printSummary(out);
        out.println("     Diverted Area: " + area.format(2));
        out.println("     End Area Diverter:");
    }

    public ParameterValue getParams() {
        areaLock.lock();
        try {
            // Returns a copy so callers cannot change the held area without going through the
            // setters.
            return new ParameterValue(area);
        } finally {
            areaLock.unlock();
        }
    }

    public void setAreaText(String text) {
        boolean changed = false;
        areaLock.lock();
        try {
            // Text equal, ignoring case, to the current display leaves the area untouched and
            // notifies no one.
            if (area.toString().equalsIgnoreCase(text)) {
                return;
            }
            changed = true;

            // The text is parsed in the data store's current unit system.
            int units = DataStore.getInstance().getUnitSystem();
            area.parse(text, units);
        } finally {
            areaLock.unlock();
            // Notification happens after unlock, so listener code runs without areaLock held.
            if (changed) {
                getListeners();
            }
        }
    }

    /**
     * Set the area of the diverted subbasin.
     *
     * @param value The new area value.
     */
    private void setAreaValue(HecDouble value) {
        boolean changed = false;
        areaLock.lock();
        try {
            if (StringUtil.isSameValue(area, value)) {
                return;
            }
            changed = true;

            area.setValue(value);
        } finally {
            areaLock.unlock();
            if (changed) {
                getListeners();
            }
        }
    }

    /**
     * The owner is told first, then each AreaDependent in the listener snapshot receives the
     * current area value.
     */
    private void getListeners() {
        getOwner().propagateAreaMethod();
        // report to dependents
        snapshotListeners().stream()
              .filter(AreaDependent.class::isInstance)
              .map(AreaDependent.class::cast)
              .forEach(dependent -> dependent.onAreaChanged(area.getValue()));
    }
}
