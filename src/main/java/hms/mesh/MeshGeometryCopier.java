/*
 * Builds a copy of a MeshGeometry whose arrays are separate from the source's, so writing into an
 * array of either geometry leaves the other unchanged. copy(MeshGeometry) first moves the name,
 * the unit system and the two counts across directly. It then passes each array getter's result
 * through the matching private overload, which Java picks from the array's type. The
 * one-dimensional overloads copy the elements, and the two-dimensional ones build a new outer
 * array and copy each row through the one-dimensional overloads.
 */
package hms.mesh;

import hec.surface.MeshGeometry;

import java.util.Arrays;

public final class MeshGeometryCopier {

    /**
     * Return a value-equal and mutation-isolated copy of the supplied geometry.
     *
     * @param source the source geometry, or {@code null}
     * @return a geometry with the same values and array contents; {@code null} when the source is {@code null}
     */
    public static MeshGeometry copy(MeshGeometry source) {
        // A null source gives a null result rather than an empty geometry.
        if (source == null) {
            return null;
        }
        // Any value not set below keeps whatever a new MeshGeometry starts with.
        MeshGeometry copy = new MeshGeometry();
        copy.setName(source.getName());
        copy.setOriginalUnitSystem(source.getOriginalUnitSystem());
        copy.setNumberInternalCells(source.getNumberInternalCells());
        copy.setMaxNumberNodesPerCell(source.getMaxNumberNodesPerCell());
        
        // Cell geometry
        copy.setCellCoordinates(copy(source.getCellCoordinates()));
        copy.setCellAreas(copy(source.getCellAreas()));
        copy.setCellFaceOrientationInfo(copy(source.getCellFaceOrientationInfo()));
        copy.setCellFaceOrientationValues(copy(source.getCellFaceOrientationValues()));
        copy.setCellNodeIndices(copy(source.getCellNodeIndices()));
        copy.setCellTravelLength(copy(source.getCellTravelLength()));
        
        // Node and face geometry
        copy.setNodeCellInfo(copy(source.getNodeCellInfo()));
        copy.setNodeCellValues(copy(source.getNodeCellValues()));
        copy.setNodeCoordinates(copy(source.getNodeCoordinates()));
        copy.setNodeFaceOrientationInfo(copy(source.getNodeFaceOrientationInfo()));
        copy.setNodeFaceOrientationValues(copy(source.getNodeFaceOrientationValues()));
        copy.setFaceNodeIndices(copy(source.getFaceNodeIndices()));
        copy.setFaceNormalVector(copy(source.getFaceNormalVector()));
        copy.setFaceVectorLength(copy(source.getFaceVectorLength()));
        return copy;
    }

    /**
     * Arrays.copyOf at the full length gives a new array with the same elements, and a null array
     * passes through as null.
     */
    private static double[] copy(double[] values) {
        return values == null ? null : Arrays.copyOf(values, values.length);
    }

    private static int[] copy(int[] values) {
        return values == null ? null : Arrays.copyOf(values, values.length);
    }

    /**
     * Each row keeps its length, so a ragged array stays ragged, and a null row stays null through
     * copy(double[]).
     */
    private static double[][] copy(double[][] values) {
        if (values == null) {
            return null;
        }
        double[][] copy = new double[values.length][];
        for (int index = 0; index < values.length; index++) {
            copy[index] = copy(values[index]);
        }
        return copy;
    }

    /**
     * This is the same row-by-row copy as the double version, but for int arrays, with null rows
     * kept as null.
     */
    private static int[][] copy(int[][] values) {
        if (values == null) {
            return null;
        }
        int[][] copy = new int[values.length][];
        for (int index = 0; index < values.length; index++) {
            copy[index] = copy(values[index]);
        }
        return copy;
    }
}
