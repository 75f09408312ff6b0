package hms.shading;

/**
 * One tile of a terrain reconditioning: a file of shapes, such as streams, and how the terrain
 * under and around them is raised.
 */
public class ReconditioningTile {
    private final String path;
    private final int iterations;
    private final float totalIncrement;
    private final float finalIncrement;

    /**
     * @param path the file of shapes
     * @param iterations the number of buffers around the shapes
     * @param totalIncrement the rise shared out over the buffers and the shapes
     * @param finalIncrement the rise added to the cells of the shapes at the end
     */
    public ReconditioningTile(String path, int iterations, float totalIncrement, float finalIncrement) {
        this.path = path;
        this.iterations = iterations;
        this.totalIncrement = totalIncrement;
        this.finalIncrement = finalIncrement;
    }

    public String getPath() {
        return path;
    }

    public int getIterations() {
        return iterations;
    }

    public float getTotalIncrement() {
        return totalIncrement;
    }

    public float getFinalIncrement() {
        return finalIncrement;
    }
}
