package hms.mesh;

import hec.heclib.util.HecDouble;

/**
 * Holds a named set of mesh parameters.
 */
public class MeshParameters {

    /**
     * Name of a mesh parameters set
     */
    private String name;

    /**
     * Start time
     */
    private HecDouble startTime;

    /**
     * Status
     */
    private short status;

    /**
     * End time
     */
    private HecDouble endTime;

    /**
     * Interval
     */
    private HecDouble interval;

    /**
     * Minimum value
     */
    private HecDouble minimum;

    /**
     * Maximum value
     */
    private HecDouble maximum;

    /**
     * Initial value
     */
    private HecDouble initial;

    /**
     * Scale factor
     */
    private HecDouble scale;

    /**
     * Offset
     */
    private HecDouble offset;

    /**
     * Tolerance
     */
    private HecDouble tolerance;

    /**
     * Threshold
     */
    private HecDouble threshold;

    /**
     * Limit
     */
    private HecDouble limit;

    /**
     * Count
     */
    private int count;

    /**
     * Precision
     */
    private short precision;
    
    /**
     * Flags
     */
    private short flags;

    /**
     * Extra value
     */
    private HecDouble extra;


     /**
     * Initializes a new instance of the MeshParameters Class.
     */
    public MeshParameters() {
        // Each HecDouble field gets its own new instance, so two default objects never share one.
        // The name starts as an empty string, not null.
        setName("");
        setStartTime(new HecDouble());
        setEndTime(new HecDouble());
        setInterval(new HecDouble());
        setMinimum(new HecDouble());
        setMaximum(new HecDouble());
        setInitial(new HecDouble());
        setScale(new HecDouble());
        setOffset(new HecDouble());
        setTolerance(new HecDouble());
        setThreshold(new HecDouble());
        setLimit(new HecDouble());
        // Status is not set here and keeps the Java default of 0, the same as count, precision and
        // flags. Setting them explicitly changes nothing.
        setCount(0);
        setPrecision((short)0);
        setFlags((short)0);
        setExtra(new HecDouble());
    }

    /**
     * Initializes a new instance of the MeshParameters Class with the same values as another object.
     * @param rhp MeshParameters object to copy
     */
    public MeshParameters(MeshParameters rhp) {
        // The HecDouble fields are copied by reference, so this object and rhp share the same
        // HecDouble instances. Replacing a field through a setter on one object leaves the other
        // alone, but a change made inside a shared HecDouble is seen by both. A null rhp throws
        // NullPointerException here, before any field is set.
        setName(rhp.getName());
        setStartTime(rhp.getStartTime());
        // Unlike the default constructor, this one copies status explicitly.
        setStatus(rhp.getStatus());
        setEndTime(rhp.getEndTime());
        setInterval(rhp.getInterval());
        setMinimum(rhp.getMinimum());
        setMaximum(rhp.getMaximum());
        setInitial(rhp.getInitial());
        setScale(rhp.getScale());
        setOffset(rhp.getOffset());
        setTolerance(rhp.getTolerance());
        setThreshold(rhp.getThreshold());
        setLimit(rhp.getLimit());
        setCount(rhp.getCount());
        setPrecision(rhp.getPrecision());
        setFlags(rhp.getFlags());
        // The setters only assign fields, so the order of these calls has no effect. Whatever is
        // null in rhp stays null here.
        setExtra(rhp.getExtra());
    }
    

    /**
     * Gets a name of the MeshParameters set.
     * @return String with the name.
     */
    public String getName() { return this.name; }

    /**
     * Sets a name of the MeshParameters set.
     * @param value String with the name.
     */
    public void setName(String value) { this.name = value; }


    /**
     * Gets a start time of the MeshParameters set.
     * @return HecDouble object with the start time.
     */
    public HecDouble getStartTime() { return this.startTime; }

    /**
     * Sets a start time of the MeshParameters set.
     * @param value the start time
     */
    public void setStartTime(HecDouble value) { this.startTime = value; }

    /**
     * Gets status of the MeshParameters set.
     * @return the status as flag
     */
    public short getStatus() { return status; }

    /**
     * Sets status of the MeshParameters set.
     * @param value the status flag
     */
    public void setStatus(short value) { this.status = value; }


    /**
     * Gets an end time of the MeshParameters set.
     * @return HecDouble object with the end time.
     */
    public HecDouble getEndTime() { return this.endTime; }

    /**
     * Sets an end time of the MeshParameters set.
     * @param value the end time
     */
    public void setEndTime(HecDouble value) { this.endTime = value; }

    /**
     * Gets an interval of the MeshParameters set.
     * @return HecDouble object with the interval.
     */
    public HecDouble getInterval() { return this.interval; }

    /**
     * Sets an interval of the MeshParameters set.
     * @param value the interval
     */
    public void setInterval(HecDouble value) { this.interval = value; }

    /**
    * Gets a minimum of the MeshParameters set.
    * @return HecDouble object with the minimum.
    */
    public HecDouble getMinimum() { return this.minimum; }

    /**
     * Sets a minimum of the MeshParameters set.
     * @param value the minimum
     */
    public void setMinimum(HecDouble value) { this.minimum = value; }

    /**
    * Gets a maximum of the MeshParameters set.
    * @return HecDouble object with the maximum.
    */
    public HecDouble getMaximum() { return this.maximum; }

    /**
     * Sets a maximum of the MeshParameters set.
     * @param value the maximum
     */
    public void setMaximum(HecDouble value) { this.maximum = value; }

    /**
     * Gets an initial value of the MeshParameters set.
     * @return HecDouble object with the initial value.
     */
    public HecDouble getInitial() { return this.initial; }

    /**
     * Sets an initial value of the MeshParameters set.
     * @param value the initial value
     */
    public void setInitial(HecDouble value) { this.initial = value; }

    /**
     * Gets a scale of the MeshParameters set.
     * @return HecDouble object with the scale.
     */
    public HecDouble getScale() { return this.scale; }

    /**
     * Sets a scale of the MeshParameters set.
     * @param value the scale
     */
    public void setScale(HecDouble value) { this.scale = value; }

    /**
     * Gets an offset of the MeshParameters set.
     * @return HecDouble object with the offset.
     */
    public HecDouble getOffset() { return this.offset; }

    /**
     * Sets an offset of the MeshParameters set.
     * @param value the offset
     */
    public void setOffset(HecDouble value) { this.offset = value; }

    /**
     * Gets a tolerance of the MeshParameters set.
     * @return HecDouble object with the tolerance.
     */
    public HecDouble getTolerance() { return this.tolerance; }

    /**
     * Sets a tolerance of the MeshParameters set.
     * @param value the tolerance
     */
    public void setTolerance(HecDouble value) { this.tolerance = value; }

    /**
     * Gets a threshold of the MeshParameters set.
     * @return HecDouble object with the threshold.
     */
    public HecDouble getThreshold() { return this.threshold; }

    /**
     * Sets a threshold of the MeshParameters set.
     * @param value the threshold
     */
    public void setThreshold(HecDouble value) { this.threshold = value; }

    /**
     * Gets a limit of the MeshParameters set.
     * @return HecDouble object with the limit.
     */
    public HecDouble getLimit() { return this.limit; }

    /**
     * Sets a limit of the MeshParameters set.
     * @param value the limit
     */
    public void setLimit(HecDouble value) { this.limit = value; }

    /**
     * Gets a count of the MeshParameters set.
     * @return the count.
     */
    public int getCount() { return this.count; }

    /**
     * Gets the number of cells of the 2D flow area, as {@link #getCount()}.
     * @return the cell count
     */
    public int getCellCount() { return getCount(); }

    /**
     * Sets a count of the MeshParameters set.
     * @param value the count
     */
    public void setCount(int value) { this.count = value; }

    /**
     * Gets precision of the MeshParameters set.
     * @return the precision as flag
     */
    public short getPrecision() { return precision; }

    /**
     * Sets precision of the MeshParameters set.
     * @param value the precision flag
     */
    public void setPrecision(short value) { this.precision = value; }

    /**
     * Gets flags of the MeshParameters set.
     * @return the flags
     */
    public short getFlags() { return flags; }

    /**
     * Sets flags of the MeshParameters set.
     * @param value the flags
     */
    public void setFlags(short value) { this.flags = value; }


    /**
     * Gets the extra value of the MeshParameters set.
     * @return the extra parameter value (HecDouble object)
     */
    public HecDouble getExtra() {
        // This can only be null after setExtra(null), or after copying an object whose extra was
        // null.
        return extra;
    }

    /**
     * Sets the extra value of the MeshParameters set.
     * @param extra parameters value (HecDouble object)
     */
    public void setExtra(HecDouble extra) { this.extra = extra; }
}
