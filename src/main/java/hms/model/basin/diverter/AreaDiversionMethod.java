package hms.model.basin.diverter;

import hec.heclib.util.HecDouble;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.model.basin.Diversion;
import hms.util.ParameterLine;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Abstract class that defines diverter behavior.  Does not implement validation, but
 * provides a template for a listener framework.
 */
public abstract class AreaDiversionMethod {
    private final Diversion owner;
    private final List<DiverterRegistration> listeners;

    /**
     * Creates a new diverter object based on the supplied type.
     *
     * @param type Type of diverter (none or specified)
     * @param source The diversion with which the created diverter is associated.
     * @return A new diverter.
     */
    public static AreaDiversionMethod createDiverter(AreaType type, Diversion source) {
        AreaDiversionMethod div;
        // A null type fails here with a NullPointerException; any constant not listed below is
        // rejected with IllegalArgumentException.
        switch (type) {
            case NONE:
                div = new EndAreaDiverter(source);
                break;
            case SPECIFIED:
                div = new AreaDiverter(source);
                break;
            default:
                throw new IllegalArgumentException("Unknown area diversion method: " + type);
        }
        return div;
    }

    /**
     * Creates a copy of the supplied diverter.
     *
     * @param type Diverter to copy
     * @param source The diversion with which the created diverter is associated.
     * @return A new diverter.
     */
    public static AreaDiversionMethod copyDiverter(AreaDiversionMethod type, Diversion source) {
        AreaDiversionMethod div;
        // The new class follows the source's reported method type, so a SPECIFIED source must be
        // an AreaDiverter or the cast below fails. A NONE copy takes nothing from the source.
        AreaType areaType = type.getMethodType();
        switch (areaType) {
            case NONE:
                div = new EndAreaDiverter(source);
                break;
            case SPECIFIED:
                div = new AreaDiverter((AreaDiverter)type, source);
                break;
            default:
                throw new IllegalArgumentException("Unknown area diversion method: " + areaType);
        }
        return div;
    }

    /**
     * Package-private constructor.  Calling classes should use one of the class methods to create
     * an instance of this class.
     */
    AreaDiversionMethod(Diversion source) {
        owner = source;
        // The list is guarded by its own monitor, not by this object, so listener changes do not
        // contend with the synchronized methods.
        listeners = new ArrayList<>();
    }

    /**
     * Provides the current area diversion method.
     *
     * @return Current area diversion method.
     */
    public abstract AreaType getMethodType();

    /**
     * Retrieves the owner (diversion object) associated with this diverter.
     *
     * @return The owning diversion.
     */
    Diversion getOwner() {
        return owner;
    }

    /**
     * Provides the current area of the diverter.
     *
     * @return The current area of the diverter.
     */
    public abstract HecDouble getArea();

    /**
     * Validate the internal data of this object.
     *
     * @return the number of validation errors found.
     */
    public abstract int validate();

    /**
     * Sets the precision of the internal parameters.
     *
     * @param numiter Precision to apply.
     */
    public abstract void setPrecision(int numiter);

    /**
     * Copies the contents of the source to this object.
     *
     * @param source Object from which to copy values.
     */
    public abstract void copyFrom(AreaDiversionMethod source);

    /**
     * Reads properties from the supplied list.
     *
     * @param properties List of parameter lines.
     */
    public abstract void readProperties(List<ParameterLine> properties);

    /**
     * Writes a summary listing the area diversion method.
     *
     * @param writer Output location.
     */
    public synchronized void printSummary(PrintWriter writer) {
        writer.println();
        writer.println("     Area Diverter: " + getMethodType());
    }

    /**
     * Same as {@link #getMethodType()}.
     *
     * @return Current area diversion method.
     */
    public AreaType getType() {
        return getMethodType();
    }

    /**
     * Same as {@link #printSummary(PrintWriter)}.
     *
     * @param writer Output location.
     */
    public void writeSummary(PrintWriter writer) {
        printSummary(writer);
    }

    public void dispose() {
        if (!listeners.isEmpty()) {
            synchronized (listeners) {
                // Iterates over a copy because release() calls removeListener, which changes the
                // list; walking the live list would throw ConcurrentModificationException. The
                // monitor is reentrant, so that nested call succeeds on this thread.
                Iterator<DiverterRegistration> it = new ArrayList<>(listeners).iterator();
                while (it.hasNext()) {
                    it.next().release();
                }
                // Drops any entry whose release() did not remove itself.
                listeners.clear();
            }
        }
    }

    public void addListener(DiverterRegistration listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    public void removeListener(DiverterRegistration listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    List<DiverterRegistration> snapshotListeners() {
        synchronized (listeners) {
            // Callers get a copy and can walk it without holding the lock while others register or
            // release.
            return new ArrayList<>(listeners);
        }
    }

    void postError(int key, Object[] args, ErrorLevel level, ErrorDestination dest) {
        // Errors are posted through the owning diversion.
        getOwner().postMessage(key, args, level, dest);
    }
}
