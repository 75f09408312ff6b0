package hms.network.channel;

import hms.model.basin.identifier.ElementIdentifier;
import hms.model.basin.identifier.Identifier;

/**
 * One computational part of a subbasin, such as a grid cell, through which its runoff is routed.
 * It is known by its identifier and, in tables of gridded parameters, by the same key that the
 * samples of the part carry.
 */
public class Channel {

    private final ElementIdentifier identifier;

    /**
     * @param identifier the part of the subbasin
     */
    public Channel(ElementIdentifier identifier) {
        this.identifier = identifier;
    }

    /**
     * @return the part of the subbasin
     */
    public ElementIdentifier getIdentifier() {
        return identifier;
    }

    /**
     * @return the key of the part: its name, followed for an indexed part by its two indices, as
     *     "Name,3,7"
     */
    public String getKey() {
        if (identifier instanceof Identifier id) {
            return id.getName() + "," + id.getFirstIndex() + "," + id.getSecondIndex();
        }
        return identifier.getName();
    }
}
