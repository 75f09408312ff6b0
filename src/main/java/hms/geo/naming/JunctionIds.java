package hms.geo.naming;

import hms.model.basin.BasinModel;
import hms.model.project.ElementType;

/**
 * Names the junctions that edits of a basin's geometry add.
 */
public final class JunctionIds
{
    private JunctionIds()
    {
    }

    /**
     * @param model a basin model
     * @return "Junction-" and the lowest number no element of the model has yet
     */
    public static String next(BasinModel model)
    {
        return model.generateName(ElementType.JUNCTION, "Junction-");
    }
}
