package hms.compute.sampling;

/**
 * The sampling of one part of a subbasin, such as a grid cell, whose parameter values a gridded
 * method sets up; the method names the part in its messages.
 */
public interface CombinationSamplingMethod {

    /**
     * @return the name of the sampled part
     */
    String getName();
}
