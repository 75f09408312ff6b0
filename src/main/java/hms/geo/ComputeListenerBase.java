package hms.geo;

/**
 * Hears when layers computed from a terrain, such as its slope and aspect, are added to it or
 * removed. Subclasses override the events they need, and call {@link #release()} when done.
 */
public class ComputeListenerBase
{
    private Terrain basin;

    /**
     * Starts listening.
     *
     * @param basin the terrain to hear
     */
    public ComputeListenerBase(Terrain basin)
    {
        this.basin = basin;
        basin.addComputeListener(this);
    }

    /**
     * Stops listening; calling it again does nothing.
     */
    public void release()
    {
        if (basin != null)
        {
            basin.removeComputeListener(this);
            basin = null;
        }
    }

    /**
     * Called after a layer was computed for the terrain.
     */
    public void childAdded()
    {
    }

    /**
     * Called after a layer of the terrain was removed.
     */
    public void childRemoved()
    {
    }
}
