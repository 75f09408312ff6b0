package hms.model.basin.blend;

import hec.heclib.util.HecDouble;

/**
 * The settings of a linear taper blend of computed flow into observed flow: the weight of the
 * observed flow at the forecast time, the time it holds, and the time it tapers to zero over.
 */
public class LinearTaperBlend {

    private HecDouble weight = new HecDouble();
    private HecDouble duration = new HecDouble();
    private HecDouble taperDuration = new HecDouble();

    /** @param weight the weight of the observed flow at the forecast time */
    public void setWeight(HecDouble weight) { this.weight = weight; }
    /** @param duration the time the full weight holds */
    public void setDuration(HecDouble duration) { this.duration = duration; }
    /** @param duration the time over which the weight tapers to zero */
    public void setTaperDuration(HecDouble duration) { taperDuration = duration; }

}
