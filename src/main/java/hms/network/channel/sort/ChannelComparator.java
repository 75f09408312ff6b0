package hms.network.channel.sort;

import hms.model.basin.identifier.ElementIdentifier;
import hms.model.basin.identifier.Identifier;
import hms.network.channel.Channel;

import java.util.Comparator;

/**
 * Orders the channels of a subbasin by name and, for indexed parts such as grid cells, by their
 * first and then their second index, so that the cells of a grid come row by row.
 */
public class ChannelComparator implements Comparator<Channel> {

    @Override
    public int compare(Channel a, Channel b) {
        ElementIdentifier first = a.getIdentifier();
        ElementIdentifier second = b.getIdentifier();
        int order = first.compareTo(second);
        if (order == 0 && first instanceof Identifier x && second instanceof Identifier y) {
            order = Integer.compare(x.getFirstIndex(), y.getFirstIndex());
            if (order == 0) {
                order = Integer.compare(x.getSecondIndex(), y.getSecondIndex());
            }
        }
        return order;
    }
}
