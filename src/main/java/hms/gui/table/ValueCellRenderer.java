package hms.gui.table;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;

import hms.ParameterValue;

/**
 * An extension of javax.swing.table.DefaultTableCellRenderer that can display
 * data that are CheckBoxValue, Boolean, FlaggedValue, etc. It also renders
 * editable cells against a different background color (when the highlight
 * editable option is active).
 */
public class ValueCellRenderer extends DefaultTableCellRenderer
{
  /**
   * Background for non-editable cells while highlighting is on; setBaseColor stores a fresh Color
   * built from the RGB value passed in.
   */
  private Color baseColor;
  private boolean highlightEditable;
  /** Whether every cell is drawn as one that can't be edited. */
  private boolean readOnly;

  /**
   * Constructor
   */
  public ValueCellRenderer()
  {
    super();

    // set base color from UIManager
    try
    {
      // A null from UIManager makes setBaseColor throw NullPointerException on getRGB, which
      // selects the light gray fallback below.
      setBaseColor(UIManager.getColor("TableHeader.background"));
    }
    catch (NullPointerException e)
    {
      setBaseColor(Color.lightGray);
    }

    highlightEditable = false;
  }

  /**
   * Accessor:  highlight editable
   *
   * @param t boolean
   */
  public void setHighlightEditable(boolean t)
  {
    highlightEditable = t;
  }

  /**
   * Draw every cell in the base color of cells that can't be edited, or not.
   *
   * @param t true to draw them so
   */
  public void setReadOnly(boolean t)
  {
    readOnly = t;
  }

  /**
   * Accessor: highlight editable
   *
   * @return boolean
   */
  public boolean isHighlightEditable()
  {
    return (highlightEditable);
  }

  /**
   * Accessor: Color for non-editable cells
   *
   * @param color new base shading color
   */
  public void setBaseColor(Color color)
  {
    // new Color(int) ignores the alpha byte, so the stored color is always opaque and always a
    // plain Color, whatever subclass was passed.
    baseColor = new Color(color.getRGB());
  }

  /**
   * Accessor: Color for non-editable cells
   *
   * @return base shading color
   */
  public Color getBaseColor()
  {
    return (baseColor);
  }

  /**
   * Get the renderer cell component
   */
  @Override
  public Component getTableCellRendererComponent(JTable table, Object value,
      boolean isSelected, boolean hasFocus,
      int row, int column)
  {
    // The superclass sets text, colors and border first. The branches below only replace the text,
    // and a value of any other type keeps the superclass text.
    Component comp = super.getTableCellRendererComponent(table, value, isSelected,
        hasFocus, row, column);

    // A value matching several of these types takes the first branch that matches, so the order of
    // the tests decides how it is shown.
    if (value instanceof String)
    {
      setText((String) value);
    }
    else if (value instanceof CheckBoxValue)
    {
      setText(value.toString());
    }
    else if (value instanceof CheckableValue)
    {
      CheckableValue cval = (CheckableValue) value;

      // An unset value renders as an empty cell instead of its toString text.
      if (cval.isSet())
      {
        setText(value.toString());
      }
      else
      {
        setText("");
      }
    }
    else if (value instanceof TextSupplier)
    {
      String txt = ((TextSupplier) value).getText();

      // Null or empty supplier text gives a blank cell.
      if (txt != null && txt.length() > 0)
      {
        setText(txt);
      }
      else
      {
        setText("");
      }
    }
    else if (value instanceof FlaggedValue)
    {
      FlaggedValue fval = (FlaggedValue) value;

      if (fval.isSet())
      {
        setText(value.toString());
      }
      else
      {
        setText("");
      }
    }
    else if (value instanceof NullableInt)
    {
      NullableInt nuint = (NullableInt) value;

      if (nuint.isSet())
      {
        setText(value.toString());
      }
      else
      {
        setText("");
      }
    }
    else if (value instanceof Integer)
    {
      setText(value.toString());
    }
    else if (value instanceof Double)
    {
      setText(value.toString());
    }
    else if (value instanceof Boolean)
    {
      setText(value.toString());
    }
    else if (value instanceof ParameterValue)
    {
      ParameterValue cval = (ParameterValue) value;

      if (cval.isSet())
      {
        setText(value.toString());
      }
      else
      {
        setText("");
      }
    }

    if (isHighlightEditable())
    {
      try
      {
        // Highlighting needs a LockableTableModel. With any other model the cast fails and the
        // background stays as the superclass set it.
        final LockableTableModel etm = (LockableTableModel) table.getModel();

        // Editability is asked in model coordinates, so view indices are converted; they differ
        // once rows are sorted or columns moved.
        if (etm.isCellEditable(table.convertRowIndexToModel(row), table.convertColumnIndexToModel(column)))
        {
          if (isSelected)
          {
            comp.setBackground(UIManager.getColor("Table.selectionBackground"));
          }
          else
          {
            comp.setBackground(UIManager.getColor("Table.background"));
          }
        }
        else
        {
          comp.setBackground(getBaseColor());
        }
      }
      catch (java.lang.ClassCastException e)
      {
      }//we don't do this if it's not possible to make the desired assumption.
    }
    else
    {
      if (isSelected)
      {
        comp.setBackground(UIManager.getColor("Table.selectionBackground"));
      }
      else
      {
        comp.setBackground(UIManager.getColor("Table.background"));
      }
    }
    if (readOnly && !isSelected)
    {
      comp.setBackground(getBaseColor());
    }
    // This runs for every cell, selected or not, and replaces the selection foreground set by the
    // superclass.
    comp.setForeground(UIManager.getColor("Table.foreground"));

    return (comp);
  }

}
