/*
 * Stand-in for the outside plotting library's plot object: anything a graph can show under a
 * name. A renderer is not rebuilt; see G2dPanel for the plain stand-in renderer.
 */
package hec.gfx2d;

/**
 * An object a graph can show; its name appears in the legend.
 */
public abstract class G2dObject
{
    /** The name shown in the legend. */
    private String name = "";

    /**
     * @return the name shown in the legend
     */
    public String getName()
    {
        return name;
    }

    /**
     * @param name the name shown in the legend; null is kept as an empty name
     */
    public void setName(String name)
    {
        this.name = name == null ? "" : name;
    }
}
