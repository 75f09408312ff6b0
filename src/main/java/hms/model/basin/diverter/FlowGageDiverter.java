/*
 * Diverts flow whose amount comes from a named flow gage, read once per time step. The gage name
 * is guarded by lock. When the name changes, the old DiverterSeriesListener is detached and a new
 * one attached to the record found in the gage store. After the lock is released, the owning
 * diversion and each GageDependent are told. routeFlowState reads the gage value for the step,
 * replaces missing or negative readings by zero as its rules allow, and passes it with the
 * looked-up parameter to applyDiversion. Those replacements are counted, reported by reportCounts
 * and cleared by reset.
 */
package hms.model.basin.diverter;

import hec.heclib.util.doubleContainer;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.model.ModelException;
import hms.model.Parameter;
import hms.model.TimeStep;
import hms.model.basin.Diversion;
import hms.model.data.DataChangeSet;
import hms.model.data.DataChange;
import hms.model.data.DataPaths;
import hms.model.data.DataStore;
import hms.model.data.gage.GageType;
import hms.model.data.gage.SeriesRecord;
import hms.util.DateTimes;
import hms.util.ParameterLine;

import java.io.PrintWriter;
import java.util.List;

public class FlowGageDiverter extends FlowDiversionMethod {

    private String gageName;
    /**
     * When true, a missing gage reading counts as zero instead of stopping the run.
     */
    private boolean ignoreMissing;
    /**
     * Steps whose reading was missing and replaced by zero since the last reset.
     */
    private int missingCount;
    /**
     * Steps whose reading was negative and set to zero since the last reset.
     */
    private int invalidCount;
    /**
     * Listener on the gage's series record; null when no name is set or no record with that name
     * was found.
     */
    private DiverterSeriesListener gage;

    /**
     * Create a new flow gage diverter.
     *
     * @param b The owner.
     */
    public FlowGageDiverter(Diversion b) {
        super(b);
        gageName = "";
        ignoreMissing = false;
        gage = null;
    }

    public FlowGageDiverter(FlowGageDiverter prototype, Diversion b) {
        super(prototype, b);
        gageName = prototype.gageName;
        ignoreMissing = prototype.ignoreMissing;
        gage = null;
        // The new diverter gets its own listener on the record the prototype is attached to. When
        // the prototype has none, it uses the record found by name.
        if ((gageName != null) && (gageName.length() > 0)) {

            // Find series record
            SeriesRecord g = prototype.findGage(true);
            if (g != null) {
                gage = new DiverterSeriesListener(this, g);
            }
        }
    }

    @Override
    public void dispose() {
        if (gage != null) {
            gage.detach();
            gage = null;
        }
        super.dispose();
    }

    /**
     * A null listener throws inside the try. The catch then looks the name up in the gage store
     * only when next is true, so with next false an unattached diverter yields null.
     */
    private SeriesRecord findGage(boolean next) {
        SeriesRecord result = null;
        try {
            result = gage.getRecord();
        } catch (java.lang.NullPointerException ex) {
            if (next) {
                result = DataStore.getGageStore().findGage(gageName, GageType.FLOW_GAGE);
            }
        }
        return result;
    }

    @Override
    public synchronized void copyLimits(FlowDiversionMethod fd) {
        super.copyLimits(fd);
        if (fd instanceof FlowGageDiverter) {
            FlowGageDiverter fgd = (FlowGageDiverter) fd;
            // Takes the other diverter's gage name through setGageName, so listeners are swapped
            // and dependents told when the name differs.
            setGageName(fgd.notifyDemand());
        }
    }

    @Override
    public void onRunEvent(DataChangeSet e) {
        super.onRunEvent(e);
        // With a gage named, the run event gets a change entry for it, carrying the series record
        // when one is attached and only the name otherwise.
        if ((gageName != null) && (gageName.length() > 0)) {
            DataChange g;
            try {
                SeriesRecord r = findGage(false);
                if (r != null) {
                    g = new DataChange(e, gageName, GageType.FLOW_GAGE, r);
                } else {
                    g = new DataChange(e, gageName, GageType.FLOW_GAGE);
                }
            } catch (java.lang.NullPointerException ex) {
                g = new DataChange(e, gageName, GageType.FLOW_GAGE);
            }
            e.addChange(g);
        }
    }

    @Override
    public int validate() {
        int count = super.validate();
        SeriesRecord g;

        // Error 44827 is posted when no gage is named, and 44825 with basin name, gage name and
        // basin type when none is found. Otherwise a positive index from the record adds that many
        // to the count, for example 3 adds 3 after one 44826 message.
        if ((notifyDemand() == null) || (notifyDemand().length() == 0)) {
            Object[] param1 = {
                getBasin().getName()
            };
            postError(44827, param1, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            count++;
        } else if ((g = findGage(true)) == null) {
            Object[] param1 = new Object[3];
            param1[0] = getBasin().getName();
            param1[1] = notifyDemand();
            param1[2] = getBasin().getType().name();
            postError(44825, param1, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            count++;
        } else {
            int n = g.getIndex();
            if (n > 0) {
                Object[] param1 = {
                    getBasin().getName()
                };
                postError(44826, param1, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                count += n;
            }
        }
        return count;
    }

    @Override
    public int applyParameter(String id, String value, GageType type) {
        int count = super.applyParameter(id, value, type);
        if (type.equals(GageType.FLOW_GAGE)) {
            // Renaming applies only to flow gages whose id matches the current name under the name
            // matcher; each match adds one to the parent's count.
            if (DataPaths.nameMatcher().equals(id, notifyDemand())) {
                setGageName(value);
                count++;
            }
        }
        return count;
    }

    @Override
    public int applyParameter(String id, GageType type) {
        int count = super.applyParameter(id, type);
        if (type.equals(GageType.FLOW_GAGE)) {
            if (DataPaths.nameMatcher().equals(id, notifyDemand())) {
                // Removing the matched gage clears the name, which also detaches the listener.
                setGageName("");
                count++;
            }
        }
        return count;
    }

    /**
     * Sets the ignore missing property, which if true, will cause the
     * diverter to silently ignore any missing values when its flow
     * series is computed.
     *
     * @param ignore The new setting for the ignore missing property.
     */
    public void setIgnoreMissing(boolean ignore) {
        // Unchanged settings return early, so the owner hears only of real changes.
        if (ignoreMissing == ignore) {
            return;
        } else {
            ignoreMissing = ignore;
            getBasin().propagateFlowMethod();
        }
    }

    public String notifyDemand() {
        lock.lock();
        try {
            return gageName;
        } finally {
            lock.unlock();
        }
    }

    /**
     * Sets the name of the flow gage.
     *
     * @param name The gage name.
     * @return Always <code>0</code>.
     */
    public int setGageName(String name) {
        boolean changed = false;
        lock.lock();
        try {
            // Names equal under the name matcher return before changed is set, so nothing is
            // swapped or notified.
            if (DataPaths.nameMatcher().compare(gageName, name) == 0) {
                return 0;
            }

            gageName = name;

            // The old listener is detached on every name change. A new one is attached only when
            // the store has a flow gage of that name, so a null or empty name leaves none.
            if (gage != null) {
                gage.detach();
                gage = null;
            }
            if ((gageName != null) && (gageName.length() > 0)) {
                SeriesRecord g = DataStore.getGageStore().findGage(gageName, GageType.FLOW_GAGE);

                if (g != null) {
                    gage = new DiverterSeriesListener(this, g);
                }
            }
            changed = true;
            return 0;
        } finally {
            lock.unlock();
            // Notification runs after the lock is released, so listener code runs without it.
            if (changed) {
                notifyVolume();
            }
        }
    }

    @Override
    public synchronized void printSummary(PrintWriter out) {
        super.printSummary(out);
        out.println("     Flow Gage: " + gageName);
        out.println("     End Flow Diverter:");
    }

    @Override
    public void readProperties(List<ParameterLine> params) {
        super.readProperties(params);
        for (ParameterLine parm : params) {
            // After the parent reads its records, this loop skips consumed ones, applies FlowGage
            // and stops at either end marker. A later FlowGage before the end replaces an earlier
            // one.
            if (parm.done) {
                continue;
            } else if (parm.key.equalsIgnoreCase("FlowGage")) {
                parm.done = true;
                setGageName(parm.value);
            } else if (parm.key.equalsIgnoreCase("EndFlowDiverter")
                  || parm.key.equalsIgnoreCase("EndDiverter")) {
                parm.done = true;
                break;
            }
        }

    }

    @Override
    public void routeFlowState(hms.model.TimeStep t) {

        double d, q;
        int n;
        doubleContainer dc;

        // A gage that cannot be found stops the step: error 44825 is posted and thrown as a
        // ModelException.
        SeriesRecord r = findGage(true);
        if (r == null) {
            Object[] param1 = new Object[3];
            param1[0] = getBasin().getName();
            param1[1] = gageName;
            param1[2] = getBasin().getType().name();
            ErrorProcessor.notifyError(44825, param1, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            throw new ModelException(ErrorProcessor.getMessage(44825, param1));
        }

        dc = new doubleContainer();
        // The reading covers the whole step from start to end; fewer than one value read raises
        // 44828.
        n = r.getSource().readValue(t.getStart(), t.getEnd(), 2, 0, dc);
        d = dc.value;
        if (n < 1) {
            Object[] param1 = new Object[2];
            param1[0] = gageName;
            param1[1] = getBasin().getName();
            ErrorProcessor.notifyError(44828, param1, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            throw new ModelException(ErrorProcessor.getMessage(44828, param1));
        } else if (d == -3.4028234663852886E38) {
            if (ignoreMissing) {
                d = 0.0;
                missingCount++;
            } else {
                Object[] param1 = new Object[2];
                param1[0] = gageName;
                param1[1] = getBasin().getName();
                ErrorProcessor.notifyError(44829, param1, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                throw new ModelException(ErrorProcessor.getMessage(44829, param1));
            }
        } else if (d < 0.0) {
            d = 0.0;
            invalidCount++;
        }

        // This is the parameter value for this step. When it is missing, run options decide
        // between a 44834 warning with zero and a thrown 44833 error, both naming the basin and
        // the step end time.
        q = getParams().lookup(t);
        if (q == -3.4028234663852886E38) {
            if (getBasin().getRunOptions().isMissingAllowed()) {
                Object[] param1 = new Object[2];
                param1[0] = getBasin().getName();
                param1[1] = DateTimes.formatDateAndLocalHourMinute(t.getEnd());
                ErrorProcessor.notifyError(44834, param1, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
                q = 0.0;
            } else {
                Object[] param1 = new Object[2];
                param1[0] = getBasin().getName();
                param1[1] = DateTimes.formatDateAndLocalHourMinute(t.getEnd());
                ErrorProcessor.notifyError(44833, param1, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                throw new ModelException(ErrorProcessor.getMessage(44833, param1));
            }
        }

        // The parameter value and the gage reading are passed in that order.
        applyDiversion(q, d);
    }

    @Override
    public void reportCounts() {

        super.reportCounts();

        // Missing replacements are reported as a note, negative ones as a warning, each with its
        // count and the basin name.
        if (missingCount > 0) {
            Object[] param1 = new Object[2];
            param1[0] = String.valueOf(missingCount);
            param1[1] = getBasin().getName();
            ErrorProcessor.notifyError(44830, param1, ErrorLevel.NOTE, ErrorDestination.DISPLAYLIST);
        }

        if (invalidCount > 0) {
            Object[] param1 = new Object[2];
            param1[0] = Integer.toString(invalidCount);
            param1[1] = getBasin().getName();
            ErrorProcessor.notifyError(44832, param1, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
        }
    }

    @Override
    public DiversionType getMethodType() {
        return DiversionType.SPECIFIED;
    }

    @Override
    public void reset() {
        super.reset();
        // Clearing the counters makes each run report only its own replacements.
        missingCount = 0;
        invalidCount = 0;
    }

    @Override
    public void routeFlow(hms.model.TimeStep t, boolean e) {
        // Only posts a warning when e is set and the current method differs from this type; no
        // flow is computed here.
        if (e && (getMethod() != getMethodType())) {
            Object[] param1 = new Object[2];
            param1[0] = getMethod().getDisplayName();
            param1[1] = getBasin().getName();
            postError(44833, param1, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
        }
    }

    @Override
    public int readProperties(String name, List<ParameterLine> params) {

        // The method comes from the given name. When it is this specified type, records up to the
        // end marker are skipped and the diverter is marked ended. Otherwise the end properties
        // are read instead. Either way the result is 0.
        setMethod(DiversionType.fromName(name));

        if (getMethod().equals(getMethodType())) {
            for (ParameterLine parm : params) {
                if (parm.done) {
                } else if (parm.key.equalsIgnoreCase("EndFlowDiverter")
                      || parm.key.equalsIgnoreCase("EndDiverter")) {
                    parm.done = true;
                    break;
                }
            }
            setEnded(true);
            return 0;
        }
        readEndProperties(params);
        return 0;
    }

    @Override
    public int printDescription(PrintWriter out) {
        super.printDescription(out);
        out.println("  End Flow Diverter:");
        return 0;
    }

    @Override
    protected void onChanged(Parameter<?> p) {
        super.notifyChange(p);
    }

    /**
     * The owner is told first, then each GageDependent from getListeners gets the new gage name.
     */
    private void notifyVolume() {
        getBasin().propagateFlowMethod();
        // report to dependents
        getListeners().stream()
              .filter(GageDependent.class::isInstance)
              .map(GageDependent.class::cast)
              .forEach(dependent -> dependent.onGageNameChanged(gageName));
    }
}
