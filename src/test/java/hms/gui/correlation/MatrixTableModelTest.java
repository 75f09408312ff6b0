package hms.gui.correlation;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import hms.model.sampling.AnalysisVariable;

import java.util.List;

import org.junit.jupiter.api.Test;

/** The correlation matrix typed in the dialog stays symmetric. */
class MatrixTableModelTest {

    /** A lower-triangle entry is mirrored; the upper triangle can't be written. */
    @Test
    void editsKeepTheMatrixSymmetric() {
        MatrixTableModel model = new MatrixTableModel(List.of(
                new AnalysisVariable(null), new AnalysisVariable(null), new AnalysisVariable(null)));

        model.setValueAt("0.4", 2, 1);
        model.setValueAt(0.9, 0, 3);

        double[][] matrix = model.toDoubleMatrix();
        assertArrayEquals(new double[] {1.0, 0.0, 0.4}, matrix[0]);
        assertArrayEquals(new double[] {0.0, 1.0, 0.0}, matrix[1]);
        assertArrayEquals(new double[] {0.4, 0.0, 1.0}, matrix[2]);
    }
}
