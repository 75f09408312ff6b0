/*
 * Stand-in for the outside mesh library's boundary holder: one boundary condition line of a
 * two-dimensional flow area, as read from and written to the mesh file.
 */
package hec.surface;

/**
 * A boundary condition line of a flow area mesh: where it lies on the mesh and which condition
 * applies along it.
 */
public class MeshBoundary
{
    /** The condition kind. */
    private MeshBoundaryType boundaryType;

    /** The flow area the line belongs to. */
    private String flowAreaName;

    /** The name of the boundary line. */
    private String bcLineName;

    /** The share of the line on each of its faces. */
    private double[] faceFractions;

    /** The mesh faces the line crosses. */
    private int[] faceIndexes;

    /** The face points along the line. */
    private int[] nodeIndexes;

    /** The friction slope of a normal depth condition. */
    private double slope;

    /** Whether a stage condition starts from its first stage. */
    private boolean useInitialStage;

    /** The gage holding a flow hydrograph. */
    private String flowGageName;

    /** The gage holding a stage hydrograph. */
    private String stageGageName;

    /** The stored rating curve. */
    private String ratingCurveName;

    /** The share of the subbasin's baseflow entering along the line. */
    private double ratioOfSubbasinBaseflow;

    /** The rating curve stages. */
    private double[] ratingCurveStage;

    /** The rating curve flows, one per stage. */
    private double[] ratingCurveFlow;

    /**
     * @return the condition kind, or null when not set
     */
    public MeshBoundaryType getBoundaryType()
    {
        return boundaryType;
    }

    /**
     * @param boundaryType the condition kind
     */
    public void setBoundaryType(MeshBoundaryType boundaryType)
    {
        this.boundaryType = boundaryType;
    }

    /**
     * @return the name of the flow area the line belongs to
     */
    public String getFlowAreaName()
    {
        return flowAreaName;
    }

    /**
     * @param flowAreaName the name of the flow area the line belongs to
     */
    public void setFlowAreaName(String flowAreaName)
    {
        this.flowAreaName = flowAreaName;
    }

    /**
     * @return the name of the boundary line
     */
    public String getBCLineName()
    {
        return bcLineName;
    }

    /**
     * @param bcLineName the name of the boundary line
     */
    public void setBCLineName(String bcLineName)
    {
        this.bcLineName = bcLineName;
    }

    /**
     * @return the share of the line that falls on each of its faces
     */
    public double[] getFaceFractions()
    {
        return faceFractions;
    }

    /**
     * The file stores the fractions in single precision; they are held in double precision.
     *
     * @param faceFractions the share of the line that falls on each of its faces
     */
    public void setFaceFractions(float[] faceFractions)
    {
        if (faceFractions == null)
        {
            this.faceFractions = null;
            return;
        }
        this.faceFractions = new double[faceFractions.length];
        for (int i = 0; i < faceFractions.length; i++)
        {
            this.faceFractions[i] = faceFractions[i];
        }
    }

    /**
     * @return the indexes of the mesh faces the line crosses
     */
    public int[] getFaceIndexes()
    {
        return faceIndexes;
    }

    /**
     * @param faceIndexes the indexes of the mesh faces the line crosses
     */
    public void setFaceIndexes(int[] faceIndexes)
    {
        this.faceIndexes = faceIndexes;
    }

    /**
     * @return the indexes of the face points along the line
     */
    public int[] getNodeIndexes()
    {
        return nodeIndexes;
    }

    /**
     * @param nodeIndexes the indexes of the face points along the line
     */
    public void setNodeIndexes(int[] nodeIndexes)
    {
        this.nodeIndexes = nodeIndexes;
    }

    /**
     * @return the friction slope of a normal depth condition
     */
    public double getSlope()
    {
        return slope;
    }

    /**
     * @param slope the friction slope of a normal depth condition
     */
    public void setSlope(float slope)
    {
        this.slope = slope;
    }

    /**
     * @return whether a stage condition starts from its first stage
     */
    public boolean isUseInitialStage()
    {
        return useInitialStage;
    }

    /**
     * @param useInitialStage whether a stage condition starts from its first stage
     */
    public void setUseInitialStage(boolean useInitialStage)
    {
        this.useInitialStage = useInitialStage;
    }

    /**
     * @return the name of the gage holding a flow hydrograph
     */
    public String getFlowGageName()
    {
        return flowGageName;
    }

    /**
     * @param flowGageName the name of the gage holding a flow hydrograph
     */
    public void setFlowGageName(String flowGageName)
    {
        this.flowGageName = flowGageName;
    }

    /**
     * @return the name of the gage holding a stage hydrograph
     */
    public String getStageGageName()
    {
        return stageGageName;
    }

    /**
     * @param stageGageName the name of the gage holding a stage hydrograph
     */
    public void setStageGageName(String stageGageName)
    {
        this.stageGageName = stageGageName;
    }

    /**
     * @return the name of the stored rating curve
     */
    public String getRatingCurveName()
    {
        return ratingCurveName;
    }

    /**
     * @param ratingCurveName the name of the stored rating curve
     */
    public void setRatingCurveName(String ratingCurveName)
    {
        this.ratingCurveName = ratingCurveName;
    }

    /**
     * @return the share of the subbasin baseflow entering along the line
     */
    public double getRatioOfSubbasinBaseflow()
    {
        return ratioOfSubbasinBaseflow;
    }

    /**
     * @param ratioOfSubbasinBaseflow the share of the subbasin baseflow entering along the line
     */
    public void setRatioOfSubbasinBaseflow(float ratioOfSubbasinBaseflow)
    {
        this.ratioOfSubbasinBaseflow = ratioOfSubbasinBaseflow;
    }

    /**
     * Sets the rating curve of the line; entry i of each array forms one pair.
     *
     * @param stages the stages
     * @param flows the flow at each stage
     */
    public void setRatingCurve(double[] stages, double[] flows)
    {
        this.ratingCurveStage = stages;
        this.ratingCurveFlow = flows;
    }

    /**
     * @return the stages of the rating curve
     */
    public double[] getRatingCurveStage()
    {
        return ratingCurveStage;
    }

    /**
     * @return the flows of the rating curve
     */
    public double[] getRatingCurveFlow()
    {
        return ratingCurveFlow;
    }
}
