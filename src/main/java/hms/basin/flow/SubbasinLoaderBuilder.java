/*
 * Gathers the ten string settings for a SubbasinLoader through chained setters, then passes itself
 * to the SubbasinLoader constructor, which copies each field into a final field of the same name.
 * In loadSubbasins, segmentIds and linkIds are table paths joined on subbasinKey and lengthKey,
 * the result is joined onto the sourcePath features on reachKey and catchmentKey, and weightKey
 * and elevationKey name attributes read from each intersected feature.
 */
package hms.basin.flow;

/**
 * Class to build SubbasinLoader objects.
 *
 */
public class SubbasinLoaderBuilder
{
    String basinId;
    String sourcePath;
    String segmentIds;
    String linkIds;
    String catchmentKey;
    String reachKey;
    String subbasinKey;
    String lengthKey;
    String weightKey;
    String elevationKey;

    /**
     * Setter names differ from the fields they fill, such as kbTablePath setting linkIds.
     */
    public SubbasinLoaderBuilder basinName(String basinId)
    {
        this.basinId = basinId;
        return this;
    }

    public SubbasinLoaderBuilder shapefilePath(String sourcePath)
    {
        this.sourcePath = sourcePath;
        return this;
    }

    public SubbasinLoaderBuilder landUseTablePath(String segmentIds)
    {
        this.segmentIds = segmentIds;
        return this;
    }

    public SubbasinLoaderBuilder kbTablePath(String linkIds)
    {
        this.linkIds = linkIds;
        return this;
    }

    public SubbasinLoaderBuilder landUseTableJoin(String catchmentKey)
    {
        this.catchmentKey = catchmentKey;
        return this;
    }

    public SubbasinLoaderBuilder landUseShapefileJoin(String reachKey)
    {
        this.reachKey = reachKey;
        return this;
    }

    public SubbasinLoaderBuilder kbLandUseTableJoin(String subbasinKey)
    {
        this.subbasinKey = subbasinKey;
        return this;
    }

    public SubbasinLoaderBuilder kbTableJoin(String lengthKey)
    {
        this.lengthKey = lengthKey;
        return this;
    }

    public SubbasinLoaderBuilder kbMField(String weightKey)
    {
        this.weightKey = weightKey;
        return this;
    }

    public SubbasinLoaderBuilder kbBField(String elevationKey)
    {
        this.elevationKey = elevationKey;
        return this;
    }

    /**
     * No setting is checked here; an unset one reaches the loader as null.
     */
    public SubbasinLoader build()
    {
        return new SubbasinLoader(this);
    }
}
