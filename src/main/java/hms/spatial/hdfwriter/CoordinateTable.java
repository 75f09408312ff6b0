/*
 * Turns a list of spatial elements into the flat arrays of a coordinate table: latitude and
 * longitude interleaved per element, plus interleaved grid indices when every element carries an
 * Identifier. Element i fills slots 2i and 2i+1 in both arrays, so the element at position 3 lands
 * in slots 6 and 7. The getters hand out the internal arrays themselves, not copies.
 */
package hms.spatial.hdfwriter;

import hms.model.SpatialElement;
import hms.model.basin.identifier.Identifier;

import java.util.List;

class CoordinateTable
{
    private final String name;
    private final int count;
    private final boolean gridded;
    private final int[] gridIndices;
    private final double[] coordinates;
    private final String description;

    CoordinateTable(String name, List<SpatialElement> elements)
    {
        this.name = name;
        this.count = elements.size();
        this.coordinates = new double[count * 2];
        // An empty list makes the whole table non-gridded, as does a single null element or one
        // with another kind of identifier. A non-gridded table leaves gridIndices null.
        this.gridded = !elements.isEmpty() && elements.stream().allMatch(e -> e != null && e.getIdentifier() instanceof Identifier);
        this.gridIndices = gridded ? new int[count * 2] : null;
        this.description = ((gridded) ? "Cell centroid coordinates (latitude, longitude)" : "Subbasin centroid coordinates (latitude, longitude)")
                + ". Locations without a known latitude and longitude, such as cells indexed to an SHG or HRAP grid, are set to the missing value.";

        for (int i = 0; i < count; i++)
        {
            SpatialElement element = elements.get(i);

            if (gridded)
            {
                Identifier identifier = (Identifier) element.getIdentifier();
                gridIndices[i * 2] = identifier.getFirstIndex();
                gridIndices[(i * 2) + 1] = identifier.getSecondIndex();
            }

            storeCoordinates(i, element);
        }
    }

    private void storeCoordinates(int i, SpatialElement element)
    {
        // Null, excluded and unlocated elements all get -Float.MAX_VALUE in both slots, which is
        // the missing value the description refers to.
        if (isLocated(element))
        {
            coordinates[i * 2] = element.getLatitude();
            coordinates[(i * 2) + 1] = element.getLongitude();
        }
        else
        {
            // missing value
            coordinates[i * 2] = -Float.MAX_VALUE;
            coordinates[(i * 2) + 1] = -Float.MAX_VALUE;
        }
    }

    private static boolean isLocated(SpatialElement element)
    {
        return element != null && !element.isExcluded() && element.hasCoordinates();
    }

    String getName()
    {
        return name;
    }

    int getCount()
    {
        return count;
    }

    boolean isGridded()
    {
        return gridded;
    }

    int[] getGridIndices()
    {
        return gridIndices;
    }

    double[] getCoordinates()
    {
        return coordinates;
    }

    String getDescription()
    {
        return description;
    }
}
