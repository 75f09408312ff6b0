package hms.geo;

import hms.model.ModelObserver;

/**
 * Hears the events of the project's {@link TerrainSource}: terrains added, renamed and changed.
 * Subclasses override the events they need, and detach when done.
 */
public class TerrainSourceAdapter extends ModelObserver
{
    /**
     * Starts listening.
     *
     * @param source the project's terrains
     */
    public TerrainSourceAdapter(TerrainSource source)
    {
        super(source);
    }

    /**
     * Stops listening, as {@link #detach()}.
     */
    public void removeForwarding()
    {
        detach();
    }

    /**
     * Stops listening, as {@link #detach()}.
     */
    public void release()
    {
        detach();
    }

    /**
     * Called after a terrain was added.
     *
     * @param basin the terrain
     */
    public void basinAdded(Terrain basin)
    {
    }

    /**
     * Called after a terrain was renamed.
     *
     * @param basin   the terrain
     * @param oldName its name before
     */
    public void basinRenamed(Terrain basin, String oldName)
    {
    }

    /**
     * Called after a terrain's description, units or layers changed.
     *
     * @param basin the terrain
     */
    public void basinUpdated(Terrain basin)
    {
    }

    /**
     * Called after the overland function of the map changed.
     *
     * @param overlandFunction the new function
     */
    public void overlandFunctionChanged(int overlandFunction)
    {
    }

    /**
     * Called after the hydrologic flag of the map changed.
     *
     * @param hydrologicFlag the new flag
     */
    public void hydrologicFlagChanged(boolean hydrologicFlag)
    {
    }
}
