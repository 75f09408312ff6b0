package hms.mesh;

import hec.heclib.util.HecDouble;

/**
 * A boundary condition line of a 2D flow area, one row of the boundary line table of a mesh HDF
 * file: where the line is in the table, its name, which is the name of the element it connects
 * to, the flow area it lies on, its type and its length.
 */
public class BoundaryLine {

    /** The row of the line in the table, and of its polyline in the polyline info. */
    private int index;
    private String name;
    private String flowArea;
    private String type;
    private HecDouble length;

    /** @return the row of the line in the boundary line table */
    public int getIndex() {
        return index;
    }

    /** @param index the row of the line in the boundary line table */
    public void setIndex(int index) {
        this.index = index;
    }

    /** @return the name of the line */
    public String getName() {
        return name;
    }

    /** @param name the name of the line */
    public void setName(String name) {
        this.name = name;
    }

    /** @return the name of the element the line connects the flow area to: the line's name */
    public String getElementName() {
        return name;
    }

    /** @return the name of the 2D flow area the line lies on */
    public String getAreaName() {
        return flowArea;
    }

    /** @param flowArea the name of the 2D flow area the line lies on */
    public void setFlowArea(String flowArea) {
        this.flowArea = flowArea;
    }

    /** @param type the type of the line, such as "External" */
    public void setType(String type) {
        this.type = type;
    }

    /** @param length the length of the line */
    public void setLength(HecDouble length) {
        this.length = length;
    }
}
