package hms.gui.k.editors;

import hms.Messages;
import app.model.basin.loss.ExponentialLossParameter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Defines the model of the subbasin exponential loss table.
 */
public class ExponentialLossTableModel extends LossMethodTableModel {

    /**
     * Constructs an {@code ExponentialLossTableModel} with the specified BasinTypeContext.
     */
    ExponentialLossTableModel(BasinTypeContext run) {
        super(run);
    }

    /**
     * Defines the column names of the table and the table data classes, then populates the table.
     */
    @Override
    public void populate() {
        // The unit system is read on every populate. Names and classes are set before
        // super.populate() runs.
        if (this.run.getUnitSystem() == 1) {
            this.columnNames = new String[]{
                    Messages.getString("Global_ExponentialLoss_Subbasin"), //$NON-NLS-1$
                    Messages.getString("Global_ExponentialLoss_Initial_En"), //$NON-NLS-1$
                    Messages.getString("Global_ExponentialLoss_InitCoeff_En"), //$NON-NLS-1$
                    Messages.getString("Global_ExponentialLoss_CoeffRatio"), //$NON-NLS-1$
                    Messages.getString("Global_ExponentialLoss_Exponent"), //$NON-NLS-1$
                    Messages.getString("Global_ExponentialLoss_Impervious") //$NON-NLS-1$
            };
        } else {
            this.columnNames = new String[]{
                    Messages.getString("Global_ExponentialLoss_Subbasin"), //$NON-NLS-1$
                    Messages.getString("Global_ExponentialLoss_Initial_SI"), //$NON-NLS-1$
                    Messages.getString("Global_ExponentialLoss_InitCoeff_SI"), //$NON-NLS-1$
                    Messages.getString("Global_ExponentialLoss_CoeffRatio"), //$NON-NLS-1$
                    Messages.getString("Global_ExponentialLoss_Exponent"), //$NON-NLS-1$
                    Messages.getString("Global_ExponentialLoss_Impervious") //$NON-NLS-1$
            };
        }

        final int columnCount = this.columnNames.length;
        this.columnClasses = new Class<?>[columnCount];
        // All six columns are String.class, so cells are edited as text.
        Arrays.fill(this.columnClasses, String.class);
        // Column names and classes are already set when the superclass populates the rows.
        super.populate();
    }

    /**
     * Determines if the table cell at the specified location has been modified by the user.
     *
     * @param row the table row number
     * @param column the table column number
     *
     * @return true if the table cell has been modified; false, otherwise
     */
    @Override
    public boolean isCellModified(final int row, final int column) {
        // Every row must be a LossMethodEntry, or the cast throws ClassCastException.
        final LossMethodEntry entry = (LossMethodEntry) this.rows.get(row);

        // Columns 1 to 5 map to initial loss, start coefficient, coefficient ratio, precip
        // exponent and percent impervious. Column 0 is never highlighted.
        if (0 == column) {
            // Subbasin
            return false;
        } else if (1 == column) {
            // Initial loss
            return entry.isInitialLossModified();
        } else if (2 == column) {
            // Start loss coefficient
            return entry.isStartLossCoeffModified();
        } else if (3 == column) {
            // Loss coefficient ratio
            return entry.isLossCoefficientRatioModified();
        } else if (4 == column) {
            // Precip Exponent
            return entry.isPrecipExponentModified();
        } else if (5 == column) {
            // Percent Impervious Area
            return entry.isPercentImperviousModified();
        }

        // Column indices above 5 are reported as unmodified.
        return false;
    }

    /**
     * Determines which table cells can be modified by the user.
     *
     * @param row the table row number
     * @param column the table column number
     *
     * @return true if the table cells can be modified; false, otherwise
     */
    @Override
    public boolean isCellEditable(final int row, final int column) {
        // All cells but Subbasin can be modified
        return column != 0;
    }

    /**
     * Defines the parameter values to reset for the table cells.
     *
     * @return the parameter objects whose default values will be used
     */
    @Override
    public List<String> getResetParameters() {
        // Keys are listed in column order 1 to 5 and use getKey(false), which is what
        // LossMethodEntry.setParameter matches.
        return new ArrayList<>(Arrays.asList(
                ExponentialLossParameter.INITIAL_LOSS.getKey(false),
                ExponentialLossParameter.START_LOSS_COEFF.getKey(false),
                ExponentialLossParameter.LOSS_COEFF_RATIO.getKey(false),
                ExponentialLossParameter.PRECIP_EXPONENT.getKey(false),
                ExponentialLossParameter.PERCENT_IMPERVIOUS.getKey(false)));
    }

    /**
     * Determines the object displayed in the specified table cell.
     *
     * @param row the table row
     * @param column the table column
     *
     * @return the displayed object; null, if the column is invalid
     */
    @Override
    public Object getValueAt(final int row, final int column) {
        final LossMethodEntry entry = (LossMethodEntry) this.rows.get(row);

        if (0 == column) {
            return entry.getName();
        } else if (1 == column) {
            return entry.getInitialLoss();
        } else if (2 == column) {
            return entry.getStartLossCoefficient();
        } else if (3 == column) {
            return entry.getLossCoefficientRatio();
        } else if (4 == column) {
            return entry.getPrecipExponent();
        } else if (5 == column) {
            return entry.getPercentImpervious();
        } else {
            return null;
        }
    }

    /**
     * Sets the object displayed in the specified table cell.
     *
     * @param value the new table cell object
     * @param row the table row
     * @param column the table column
     */
    @Override
    public void setValueAt(final Object value, final int row, final int column) {
        final LossMethodEntry entry = (LossMethodEntry) this.rows.get(row);

        // Column 0 and indices above 5 are ignored. Other columns need String values, or the cast
        // throws ClassCastException. A null value is stored as is.
        if (1 == column) {
            entry.setInitialLoss((String) value);
        } else if (2 == column) {
            entry.setStartLossCoefficient((String) value);
        } else if (3 == column) {
            entry.setLossCoefficientRatio((String) value);
        } else if (4 == column) {
            entry.setPrecipExponent((String) value);
        } else if (5 == column) {
            entry.setPercentImpervious((String) value);
        }
    }
}
