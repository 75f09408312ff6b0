package hms.gui.k.editors;

import hms.Messages;
import hms.gui.table.TableFillDialog;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.math.BigDecimal;
import java.math.MathContext;
import java.util.function.DoubleUnaryOperator;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * A global parameter table whose selected cells can be filled, as the fill dialog offers from
 * the table's pop-up menu. Each fill works down each selected column over the selected rows;
 * a cell that holds no number counts as missing, and cells that can't be edited are left alone.
 * A method with no table of its own is shown in a plain one of these.
 */
public class FillActions extends BasinTable {

  /** Significant digits a filled value keeps. */
  private static final MathContext DIGITS = new MathContext(10);

  /**
   * @param holder the context and the model of the rows
   */
  protected FillActions(BasinTypeHolder holder) {
    super(holder);
    // This menu takes the place of the pop-up menu of the table's row commands.
    setPopupMenuEnabled(false);
    JPopupMenu menu = new JPopupMenu();
    JMenuItem fill = new JMenuItem(Messages.getString("HmsTableFill_Title"));
    fill.addActionListener(e -> openFillDialog());
    menu.add(fill);
    addMouseListener(new MouseAdapter() {
      @Override
      public void mousePressed(MouseEvent e) {
        showMenu(e);
      }

      @Override
      public void mouseReleased(MouseEvent e) {
        showMenu(e);
      }

      private void showMenu(MouseEvent e) {
        if (e.isPopupTrigger()) {
          fill.setEnabled(getSelectedRowCount() > 0 && getSelectedColumnCount() > 0);
          menu.show(FillActions.this, e.getX(), e.getY());
        }
      }
    });
  }

  /**
   * A table that is never shown, whose static set-up of columns the other tables use.
   */
  protected FillActions() {
  }

  /**
   * Opens the fill dialog over the selected cells. Parameters are no time series, so the dialog
   * offers to repeat a value down the selection.
   */
  void openFillDialog() {
    stopEditing(true);
    TableFillDialog.create(this, false).setVisible(true);
  }

  // ---------------------------------------------------------------- fills

  /**
   * Sets the cells between the first and last selected rows on the straight line between their
   * values.
   */
  public void linearFirstLast() {
    for (int column : getSelectedColumns()) {
      int[] rows = getSelectedRows();
      if (rows.length < 3) {
        continue;
      }
      Double first = number(rows[0], column);
      Double last = number(rows[rows.length - 1], column);
      if (first == null || last == null) {
        continue;
      }
      for (int i = 1; i < rows.length - 1; i++) {
        double t = (double) i / (rows.length - 1);
        put(rows[i], column, first + (last - first) * t);
      }
    }
  }

  /**
   * Sets each missing cell to the value above it.
   */
  public void stepMissing() {
    for (int column : getSelectedColumns()) {
      Double previous = null;
      for (int row : getSelectedRows()) {
        Double value = number(row, column);
        if (value != null) {
          previous = value;
        } else if (previous != null) {
          put(row, column, previous);
        }
      }
    }
  }

  /**
   * Sets each run of missing cells on the straight line between the values around it.
   */
  public void linearMissing() {
    fillGaps((a, b, t) -> a + (b - a) * t);
  }

  /**
   * Sets each run of missing cells on a half cosine wave between the values around it, so the
   * filled values leave and reach those values level.
   */
  public void sineMissing() {
    fillGaps((a, b, t) -> a + (b - a) * (1.0 - Math.cos(Math.PI * t)) / 2.0);
  }

  /**
   * Sets each run of missing cells on the straight line between the logarithms of the values
   * around it. A run next to a value that is not above zero is left missing.
   */
  public void logMissing() {
    fillGaps((a, b, t) -> a > 0 && b > 0 ? Math.exp(Math.log(a) + (Math.log(b) - Math.log(a)) * t) : Double.NaN);
  }

  /**
   * Sets every selected cell below the first selected row to the value of that row.
   */
  public void repeat() {
    int[] rows = getSelectedRows();
    if (rows.length < 2) {
      return;
    }
    for (int column : getSelectedColumns()) {
      Object value = getValueAt(rows[0], column);
      for (int i = 1; i < rows.length; i++) {
        if (isCellEditable(rows[i], column)) {
          setValueAt(value, rows[i], column);
        }
      }
    }
  }

  /**
   * Adds a number to every selected cell that holds one.
   *
   * @param text the number
   */
  public void add(String text) {
    double amount = Double.parseDouble(text.trim());
    map(value -> value + amount);
  }

  /**
   * Multiplies every selected cell that holds a number by a number.
   *
   * @param text the number
   */
  public void multiply(String text) {
    double factor = Double.parseDouble(text.trim());
    map(value -> value * factor);
  }

  /**
   * Sets every selected missing cell to a value.
   *
   * @param text the value
   */
  public void replaceMissing(String text) {
    for (int column : getSelectedColumns()) {
      for (int row : getSelectedRows()) {
        if (number(row, column) == null && isCellEditable(row, column)) {
          setValueAt(text.trim(), row, column);
        }
      }
    }
  }

  /**
   * Applies a function to every selected cell that holds a number.
   *
   * @param function the function
   */
  private void map(DoubleUnaryOperator function) {
    for (int column : getSelectedColumns()) {
      for (int row : getSelectedRows()) {
        Double value = number(row, column);
        if (value != null) {
          put(row, column, function.applyAsDouble(value));
        }
      }
    }
  }

  /**
   * Fills each run of missing cells that has a value above and below it in the selection.
   *
   * @param curve the value at a fraction of the way between the values around the run
   */
  private void fillGaps(Curve curve) {
    for (int column : getSelectedColumns()) {
      int[] rows = getSelectedRows();
      int known = -1;
      for (int i = 0; i < rows.length; i++) {
        if (number(rows[i], column) == null) {
          continue;
        }
        if (known >= 0 && i - known > 1) {
          double a = number(rows[known], column);
          double b = number(rows[i], column);
          for (int j = known + 1; j < i; j++) {
            put(rows[j], column, curve.at(a, b, (double) (j - known) / (i - known)));
          }
        }
        known = i;
      }
    }
  }

  /**
   * @param row a row on screen
   * @param column a column on screen
   * @return the number in the cell, or null when it is missing
   */
  private Double number(int row, int column) {
    Object value = getValueAt(row, column);
    if (value == null) {
      return null;
    }
    try {
      double number = Double.parseDouble(value.toString().trim());
      return Double.isNaN(number) ? null : number;
    } catch (NumberFormatException e) {
      return null;
    }
  }

  /**
   * Writes a number into an editable cell as text; NaN leaves the cell alone.
   *
   * @param row a row on screen
   * @param column a column on screen
   * @param value the number
   */
  private void put(int row, int column, double value) {
    if (Double.isNaN(value) || Double.isInfinite(value) || !isCellEditable(row, column)) {
      return;
    }
    setValueAt(new BigDecimal(value, DIGITS).stripTrailingZeros().toPlainString(), row, column);
  }

  /**
   * A value between two values.
   */
  @FunctionalInterface
  private interface Curve {

    /**
     * @param a the value before the run
     * @param b the value after the run
     * @param t the fraction of the way from a to b, above 0 and below 1
     * @return the value there
     */
    double at(double a, double b, double t);
  }
}
