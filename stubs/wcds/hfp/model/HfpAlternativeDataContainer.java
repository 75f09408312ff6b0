/*
 * Stand-in for the outside forecasting program that hosts the command interface: the data holder
 * in which this program sends the state of a forecast alternative to that host.
 */
package wcds.hfp.model;

import java.io.Serializable;

/**
 * The state of a forecast alternative as the host sees it. It is serializable because it is sent
 * to the host process.
 */
public class HfpAlternativeDataContainer implements Serializable
{
    private static final long serialVersionUID = 1L;

    /** The alternative's basin model. */
    private String basinModelName;

    /** The loss zone configuration. */
    private String lossZoneConfigName;

    /** The transform zone configuration. */
    private String transformZoneConfigName;

    /** The baseflow zone configuration. */
    private String baseflowZoneConfigName;

    /** The computation time step. */
    private int computationTimeStep;

    /**
     * @return the alternative's basin model
     */
    public String getBasinModelName()
    {
        return basinModelName;
    }

    /**
     * @param basinModelName the alternative's basin model
     */
    public void setBasinModelName(String basinModelName)
    {
        this.basinModelName = basinModelName;
    }

    /**
     * @return the loss zone configuration
     */
    public String getLossZoneConfigName()
    {
        return lossZoneConfigName;
    }

    /**
     * @param lossZoneConfigName the loss zone configuration
     */
    public void setLossZoneConfigName(String lossZoneConfigName)
    {
        this.lossZoneConfigName = lossZoneConfigName;
    }

    /**
     * @return the transform zone configuration
     */
    public String getTransformZoneConfigName()
    {
        return transformZoneConfigName;
    }

    /**
     * @param transformZoneConfigName the transform zone configuration
     */
    public void setTransformZoneConfigName(String transformZoneConfigName)
    {
        this.transformZoneConfigName = transformZoneConfigName;
    }

    /**
     * @return the baseflow zone configuration
     */
    public String getBaseflowZoneConfigName()
    {
        return baseflowZoneConfigName;
    }

    /**
     * @param baseflowZoneConfigName the baseflow zone configuration
     */
    public void setBaseflowZoneConfigName(String baseflowZoneConfigName)
    {
        this.baseflowZoneConfigName = baseflowZoneConfigName;
    }

    /**
     * @return the computation time step
     */
    public int getComputationTimeStep()
    {
        return computationTimeStep;
    }

    /**
     * @param computationTimeStep the computation time step
     */
    public void setComputationTimeStep(int computationTimeStep)
    {
        this.computationTimeStep = computationTimeStep;
    }
}
