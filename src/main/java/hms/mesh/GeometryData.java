package hms.mesh;

/**
 * The polylines of the boundary condition lines of a mesh HDF file: for each line the first point
 * and the number of its points, and the points themselves, in the unit system they were read in.
 */
public class GeometryData {

    private int unitSystem;
    private int[][] polylineInfo;
    private double[][] polylinePoints;

    /** @param unitSystem 1 for US customary, 2 for SI, 0 when unknown */
    public void setUnitSystem(int unitSystem) {
        this.unitSystem = unitSystem;
    }

    /** @return one row for each line: the index of its first point and the number of its points */
    public int[][] getPolylineInfo() {
        return polylineInfo;
    }

    /** @param polylineInfo one row for each line: its first point and the number of its points */
    public void setPolylineInfo(int[][] polylineInfo) {
        this.polylineInfo = polylineInfo;
    }

    /** @return the x and y of every point of every line */
    public double[][] getPolylinePoints() {
        return polylinePoints;
    }

    /** @param polylinePoints the x and y of every point of every line */
    public void setPolylinePoints(double[][] polylinePoints) {
        this.polylinePoints = polylinePoints;
    }
}
