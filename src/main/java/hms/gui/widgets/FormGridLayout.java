package hms.gui.widgets;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JComponent;

/**
 * The layout of an editor form: a grid with a fixed number of columns, filled with the
 * container's components in order, row by row. Each column is as wide and each row as high as
 * its largest component wants; the space left over goes to the columns and rows by their
 * weights. Within its cell a component is placed by the alignment of its cell, else of its
 * column, else of the whole layout.
 * <p>
 * Without weights the last column takes the space left over, so the label and field columns of
 * a form keep their widths and the filler column at the right grows.
 */
public class FormGridLayout implements LayoutManager2 {

   /** Use the setting of the column, row or layout. */
   public static final int DEFAULT = -1;
   /** Use the setting of the column, row or layout. */
   public static final int CELL_DEFAULT = DEFAULT;
   /** Use the setting of the column, row or layout. */
   public static final int ROW_DEFAULT = DEFAULT;
   /** Use the setting of the column, row or layout. */
   public static final int DEFAULT_ALIGNMENT = DEFAULT;
   /** Use the setting of the column, row or layout. */
   public static final int CELL_ALIGNMENT = DEFAULT;
   /** Use the setting of the column, row or layout. */
   public static final int CELL_STYLE = DEFAULT;
   /** Use the setting of the column, row or layout. */
   public static final int ROW_ALIGNMENT = DEFAULT;

   /** Preferred size, at the leading (left or top) edge of the cell. */
   public static final int LEADING = 0;
   /** Preferred size, at the leading edge of the cell. */
   public static final int LEFT = LEADING;
   /** Preferred size, at the leading edge of the cell. */
   public static final int WEST = LEADING;
   /** Preferred size, at the leading edge of the cell. */
   public static final int ALIGN_LEFT = LEADING;
   /** Preferred size, at the leading edge of the cell, as labels sit. */
   public static final int ALIGN_LABEL = LEADING;
   /** Preferred size, at the leading edge of the cell, as labels sit. */
   public static final int LABEL_ALIGNMENT = LEADING;
   /** Preferred size, at the leading edge of the cell: not stretched. */
   public static final int FILL_NONE = LEADING;

   /** Preferred size, in the middle of the cell. */
   public static final int CENTER = 1;
   /** Preferred size, in the middle of the cell. */
   public static final int ALIGN_CENTER = CENTER;

   /** Preferred size, at the trailing (right or bottom) edge of the cell. */
   public static final int TRAILING = 2;
   /** Preferred size, at the trailing edge of the cell. */
   public static final int RIGHT = TRAILING;
   /** Preferred size, at the trailing edge of the cell. */
   public static final int ALIGN_RIGHT = TRAILING;
   /** Preferred size, at the trailing edge of the cell, as buttons sit. */
   public static final int ALIGN_BUTTON = TRAILING;
   /** Preferred size, at the trailing edge of the cell, as buttons sit. */
   public static final int BUTTON_ALIGNMENT = TRAILING;

   /** Stretched over the cell. */
   public static final int FILL = 3;
   /** Stretched over the cell. */
   public static final int ALIGN_FILL = FILL;
   /** Stretched over the width of the cell. */
   public static final int FILL_HORIZONTAL = FILL;
   /** Stretched over the cell. */
   public static final int STRETCH = FILL;
   /** Stretched over the cell, as fields sit. */
   public static final int ALIGN_FIELD = FILL;
   /** Stretched over the cell, as fields sit. */
   public static final int FIELD_ALIGNMENT = FILL;

   /** Preferred height, at the top of the cell. */
   public static final int TOP = 4;
   /** Preferred height, at the top of the cell. */
   public static final int ALIGN_TOP = TOP;

   /** A column or row as large as its largest component wants, given no space left over. */
   public static final int PREFERRED = 10;
   /** A column or row as large as its largest component wants. */
   public static final int FIXED = PREFERRED;
   /** A row as high as its largest component wants. */
   public static final int ROW_FIXED = PREFERRED;
   /** A column as wide as its largest component wants. */
   public static final int COLUMN_FIXED = PREFERRED;
   /** A column of labels, as wide as its largest label. */
   public static final int COLUMN_LABEL = PREFERRED;
   /** A column of labels, as wide as its largest label. */
   public static final int LABEL_COLUMN = PREFERRED;
   /** A column of buttons, as wide as its largest button. */
   public static final int COLUMN_BUTTON = PREFERRED;

   /** A column or row that takes the space left over. */
   public static final int REMAINDER = 11;
   /** A column that takes the space left over. */
   public static final int COLUMN_FILL = REMAINDER;
   /** A column of fields, which takes the space left over. */
   public static final int COLUMN_FIELD = REMAINDER;
   /** A column of fields, which takes the space left over. */
   public static final int FIELD_COLUMN = REMAINDER;

   /** A column that takes its share of the space left over by its width fraction. */
   public static final int FRACTION = 12;

   /** The number of columns. */
   private final int columns;

   /** The alignment of cells that neither their cell nor their column sets. */
   private int defaultAlignment = FILL;

   /** The share of the space left over for each column, where set. */
   private final Map<Integer, Double> columnWeights = new HashMap<>();

   /** The share of the space left over for each row, where set. */
   private final Map<Integer, Double> rowWeights = new HashMap<>();

   /** The horizontal alignment of each column, where set. */
   private final Map<Integer, Integer> columnAlignments = new HashMap<>();

   /** The vertical alignment of each row, where set. */
   private final Map<Integer, Integer> rowAlignments = new HashMap<>();

   /** The horizontal alignment of single cells, by row and column, where set. */
   private final Map<Long, Integer> cellAlignments = new HashMap<>();

   /** The vertical alignment of single cells, by row and column, where set. */
   private final Map<Long, Integer> cellVerticalAlignments = new HashMap<>();

   /** The space between columns. */
   private int horizontalGap = 4;

   /** The space between rows. */
   private int verticalGap = 4;

   /** The margins around the grid. */
   private Insets insets = new Insets(0, 0, 0, 0);

   /**
    * Create a layout.
    *
    * @param rows the number of rows planned; the grid grows past it as components are added
    * @param columns the number of columns
    */
   public FormGridLayout(int rows, int columns) {
      this.columns = Math.max(1, columns);
   }

   /**
    * Create a layout with its default alignment, row sizing and gaps.
    *
    * @param rows the number of rows planned
    * @param columns the number of columns
    * @param alignment the alignment of cells that set none
    * @param rowMode how rows are sized, {@link #PREFERRED} or {@link #REMAINDER}
    * @param horizontalGap the space between columns
    * @param verticalGap the space between rows
    */
   public FormGridLayout(int rows, int columns, int alignment, int rowMode, int horizontalGap,
         int verticalGap) {
      this(rows, columns);
      this.defaultAlignment = horizontal(alignment, FILL);
      this.horizontalGap = horizontalGap;
      this.verticalGap = verticalGap;
      if (rowMode == REMAINDER) {
         for (int row = 0; row < rows; row++) {
            rowWeights.put(row, 1.0);
         }
      }
   }

   /**
    * Create a layout of as many rows as its components need.
    *
    * @param columns the number of columns
    * @return the layout
    */
   public static FormGridLayout create(FormColumns columns) {
      return new FormGridLayout(0, columns.getColumns());
   }

   /**
    * Create an empty component that fills a cell of a form.
    *
    * @return the component
    */
   public static Component createFiller() {
      return new Filler();
   }

   /**
    * Create an empty component that fills a cell; the same as {@link #createFiller()}.
    *
    * @return the component
    */
   public static Component filler() {
      return createFiller();
   }

   /**
    * Create an empty component that fills a cell; the same as {@link #createFiller()}.
    *
    * @return the component
    */
   public static Component createSpacer() {
      return createFiller();
   }

   /**
    * Create an empty component that fills a cell; the same as {@link #createFiller()}.
    *
    * @return the component
    */
   public static Component spacer() {
      return createFiller();
   }

   /**
    * Create an empty component that fills the last cell of a row; the same as
    * {@link #createFiller()}.
    *
    * @return the component
    */
   public static Component createRowEnd() {
      return createFiller();
   }

   /**
    * Create an empty component that fills the last cell of a row; the same as
    * {@link #createFiller()}.
    *
    * @return the component
    */
   public static Component rowBreak() {
      return createFiller();
   }

   /**
    * Create an empty component that fills the last cell of a row; the same as
    * {@link #createFiller()}.
    *
    * @return the component
    */
   public static Component createRowFiller() {
      return createFiller();
   }

   /**
    * Create an empty component that fills a cell of the grid; the same as
    * {@link #createFiller()}.
    *
    * @return the component
    */
   public static Component grid() {
      return createFiller();
   }

   /**
    * Set the share of the space left over that a column takes.
    *
    * @param column the column
    * @param weight the share, relative to the other columns
    */
   public void setColumnWeight(int column, double weight) {
      columnWeights.put(column, weight);
   }

   /**
    * Set the share of the space left over that a column takes; the same as
    * {@link #setColumnWeight(int, double)}.
    *
    * @param column the column
    * @param fraction the share
    */
   public void setColumnWidth(int column, double fraction) {
      setColumnWeight(column, fraction);
   }

   /**
    * Set the share of the space left over that a column takes; the same as
    * {@link #setColumnWeight(int, double)}.
    *
    * @param column the column
    * @param fraction the share
    */
   public void setColumnWidthFraction(int column, double fraction) {
      setColumnWeight(column, fraction);
   }

   /**
    * Set the share of the space left over that a column takes; the same as
    * {@link #setColumnWeight(int, double)}.
    *
    * @param column the column
    * @param fraction the share
    */
   public void setColumnScale(int column, double fraction) {
      setColumnWeight(column, fraction);
   }

   /**
    * Set the share of the space left over that a column takes; the same as
    * {@link #setColumnWeight(int, double)}.
    *
    * @param column the column
    * @param fraction the share
    */
   public void setColumnWidthRatio(int column, double fraction) {
      setColumnWeight(column, fraction);
   }

   /**
    * Set how a column is sized: {@link #PREFERRED} takes no space left over, {@link #REMAINDER}
    * takes it, {@link #FRACTION} takes the share of its width fraction.
    *
    * @param column the column
    * @param mode the mode
    */
   public void setColumnMode(int column, int mode) {
      if (mode == PREFERRED) {
         columnWeights.put(column, 0.0);
      } else if (mode == REMAINDER) {
         columnWeights.put(column, 1.0);
      } else if (mode == FRACTION) {
         columnWeights.putIfAbsent(column, 1.0);
      }
   }

   /**
    * Set how a column is sized; the same as {@link #setColumnMode(int, int)}.
    *
    * @param column the column
    * @param type the mode
    */
   public void setColumnType(int column, int type) {
      setColumnMode(column, type);
   }

   /**
    * Set how the components of a column sit in their cells.
    *
    * @param column the column
    * @param alignment the alignment, or {@link #DEFAULT} for the layout's
    */
   public void setColumnAlignment(int column, int alignment) {
      if (alignment == DEFAULT) {
         columnAlignments.remove(column);
      } else {
         columnAlignments.put(column, horizontal(alignment, defaultAlignment));
      }
   }

   /**
    * Set how the components of a column sit; the same as {@link #setColumnAlignment(int, int)}.
    *
    * @param column the column
    * @param alignment the alignment
    */
   public void setColumnAlign(int column, int alignment) {
      setColumnAlignment(column, alignment);
   }

   /**
    * Set how the components of a column sit; the same as {@link #setColumnAlignment(int, int)}.
    *
    * @param column the column
    * @param fill the alignment
    */
   public void setColumnFill(int column, int fill) {
      setColumnAlignment(column, fill);
   }

   /**
    * Set the share of the width left over that the cells of a row's position take: the forms
    * call it after the column widths with 0 for the label and button columns and 1 for the field
    * column, so it weighs the columns, as {@link #setColumnWeight(int, double)} does.
    *
    * @param column the position of the cells in their rows
    * @param weight the share, relative to the other columns
    */
   public void setRowWeight(int column, double weight) {
      setColumnWeight(column, weight);
   }

   /**
    * Set how a row is sized: {@link #PREFERRED} takes no space left over, {@link #REMAINDER}
    * takes it.
    *
    * @param row the row
    * @param mode the mode
    */
   public void setRowMode(int row, int mode) {
      if (mode == PREFERRED) {
         rowWeights.put(row, 0.0);
      } else if (mode == REMAINDER || mode == FRACTION) {
         rowWeights.put(row, 1.0);
      }
   }

   /**
    * Set how a row is sized; the same as {@link #setRowMode(int, int)}.
    *
    * @param row the row
    * @param type the mode
    */
   public void setRowType(int row, int type) {
      setRowMode(row, type);
   }

   /**
    * Set how a row is sized; the same as {@link #setRowMode(int, int)}.
    *
    * @param row the row
    * @param mode the mode
    */
   public void setRowHeightMode(int row, int mode) {
      setRowMode(row, mode);
   }

   /**
    * Set how the components of a row sit in their cells from top to bottom.
    *
    * @param row the row
    * @param alignment the alignment, or {@link #DEFAULT} for centered
    */
   public void setRowAlignment(int row, int alignment) {
      if (alignment == DEFAULT) {
         rowAlignments.remove(row);
      } else {
         rowAlignments.put(row, vertical(alignment));
      }
   }

   /**
    * Set how the components of a row sit; the same as {@link #setRowAlignment(int, int)}.
    *
    * @param row the row
    * @param fill the alignment
    */
   public void setRowFill(int row, int fill) {
      setRowAlignment(row, fill);
   }

   /**
    * Set how the component of one cell sits in it. {@link #TOP} sets where it sits from top to
    * bottom, the other alignments where it sits from left to right.
    *
    * @param row the row
    * @param column the column
    * @param alignment the alignment, or {@link #DEFAULT} for the column's
    */
   public void setCellAlignment(int row, int column, int alignment) {
      long key = cellKey(row, column);
      if (alignment == DEFAULT) {
         cellAlignments.remove(key);
         cellVerticalAlignments.remove(key);
      } else if (alignment == TOP) {
         cellVerticalAlignments.put(key, LEADING);
      } else {
         cellAlignments.put(key, horizontal(alignment, defaultAlignment));
      }
   }

   /**
    * Set how the component of one cell sits; the same as
    * {@link #setCellAlignment(int, int, int)}.
    *
    * @param row the row
    * @param column the column
    * @param alignment the alignment
    */
   public void setCellAlign(int row, int column, int alignment) {
      setCellAlignment(row, column, alignment);
   }

   /**
    * Set how the component of one cell sits; the same as
    * {@link #setCellAlignment(int, int, int)}.
    *
    * @param row the row
    * @param column the column
    * @param fill the alignment
    */
   public void setCellFill(int row, int column, int fill) {
      setCellAlignment(row, column, fill);
   }

   /**
    * Set how the component of one cell sits; the same as
    * {@link #setCellAlignment(int, int, int)}.
    *
    * @param row the row
    * @param column the column
    * @param anchor the alignment
    */
   public void setCellAnchor(int row, int column, int anchor) {
      setCellAlignment(row, column, anchor);
   }

   /**
    * Set how the component of one cell sits; the same as
    * {@link #setCellAlignment(int, int, int)}.
    *
    * @param row the row
    * @param column the column
    * @param type the alignment
    */
   public void setCellType(int row, int column, int type) {
      setCellAlignment(row, column, type);
   }

   /**
    * Set how the component of one cell sits; the same as
    * {@link #setCellAlignment(int, int, int)}.
    *
    * @param row the row
    * @param column the column
    * @param type the alignment
    */
   public void setDefaultCellType(int row, int column, int type) {
      setCellAlignment(row, column, type);
   }

   /**
    * Set how the component of one cell sits from left to right; the same as
    * {@link #setCellAlignment(int, int, int)}.
    *
    * @param row the row
    * @param column the column
    * @param alignment the alignment
    */
   public void setCellHorizontalAlignment(int row, int column, int alignment) {
      setCellAlignment(row, column, alignment);
   }

   /**
    * Set how the component of one cell sits from top to bottom.
    *
    * @param row the row
    * @param column the column
    * @param alignment the alignment, or {@link #DEFAULT} for the row's
    */
   public void setCellVerticalAlignment(int row, int column, int alignment) {
      if (alignment == DEFAULT) {
         cellVerticalAlignments.remove(cellKey(row, column));
      } else {
         cellVerticalAlignments.put(cellKey(row, column), vertical(alignment));
      }
   }

   /**
    * Keep every cell of a column equally wide. The cells of a grid column always are, so this
    * changes nothing.
    *
    * @param column the column
    */
   public void setUniformWidthColumn(int column) {
      // A grid column has one width for all of its cells.
   }

   /**
    * Keep every cell of a row equally high. The cells of a grid row always are, so this changes
    * nothing.
    *
    * @param row the row
    */
   public void setUniformHeightRow(int row) {
      // A grid row has one height for all of its cells.
   }

   /**
    * Set the space between columns.
    *
    * @param gap the space in pixels
    */
   public void setHorizontalGap(int gap) {
      this.horizontalGap = gap;
   }

   /**
    * Set the space between columns; the same as {@link #setHorizontalGap(int)}.
    *
    * @param gap the space in pixels
    */
   public void setColumnGap(int gap) {
      setHorizontalGap(gap);
   }

   /**
    * Set the space between columns; the same as {@link #setHorizontalGap(int)}.
    *
    * @param gap the space in pixels
    */
   public void setColumnSpacing(int gap) {
      setHorizontalGap(gap);
   }

   /**
    * Set the space between rows.
    *
    * @param gap the space in pixels
    */
   public void setVerticalGap(int gap) {
      this.verticalGap = gap;
   }

   /**
    * Set the space between rows; the same as {@link #setVerticalGap(int)}.
    *
    * @param gap the space in pixels
    */
   public void setRowGap(int gap) {
      setVerticalGap(gap);
   }

   /**
    * Set the space between rows; the same as {@link #setVerticalGap(int)}.
    *
    * @param gap the space in pixels
    */
   public void setRowSpacing(int gap) {
      setVerticalGap(gap);
   }

   /**
    * Set the margins around the grid, inside the container's own insets.
    *
    * @param top the top margin
    * @param left the left margin
    * @param bottom the bottom margin
    * @param right the right margin
    */
   public void setInsets(int top, int left, int bottom, int right) {
      this.insets = new Insets(top, left, bottom, right);
   }

   /**
    * Set the margins around the grid; the same as {@link #setInsets(int, int, int, int)}.
    *
    * @param top the top margin
    * @param left the left margin
    * @param bottom the bottom margin
    * @param right the right margin
    */
   public void setMargins(int top, int left, int bottom, int right) {
      setInsets(top, left, bottom, right);
   }

   /**
    * Set the margins around the grid; the same as {@link #setInsets(int, int, int, int)}.
    *
    * @param top the top margin
    * @param left the left margin
    * @param bottom the bottom margin
    * @param right the right margin
    */
   public void setPadding(int top, int left, int bottom, int right) {
      setInsets(top, left, bottom, right);
   }

   @Override
   public void addLayoutComponent(String name, Component comp) {
      // Components are placed by their order in the container.
   }

   @Override
   public void addLayoutComponent(Component comp, Object constraints) {
      // Components are placed by their order in the container.
   }

   @Override
   public void removeLayoutComponent(Component comp) {
      // Components are placed by their order in the container.
   }

   @Override
   public Dimension preferredLayoutSize(Container parent) {
      return layoutSize(parent, true);
   }

   @Override
   public Dimension minimumLayoutSize(Container parent) {
      return layoutSize(parent, false);
   }

   @Override
   public Dimension maximumLayoutSize(Container target) {
      return new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
   }

   @Override
   public float getLayoutAlignmentX(Container target) {
      return 0.5f;
   }

   @Override
   public float getLayoutAlignmentY(Container target) {
      return 0.5f;
   }

   @Override
   public void invalidateLayout(Container target) {
      // Nothing is cached between layouts.
   }

   @Override
   public void layoutContainer(Container parent) {
      synchronized (parent.getTreeLock()) {
         Component[] comps = parent.getComponents();
         int rows = rowCount(comps.length);
         int[] widths = new int[columns];
         int[] heights = new int[rows];
         measure(comps, widths, heights, true);

         Insets outer = parent.getInsets();
         int availableWidth = parent.getWidth() - outer.left - outer.right - insets.left - insets.right;
         int availableHeight = parent.getHeight() - outer.top - outer.bottom - insets.top - insets.bottom;
         share(widths, availableWidth - total(widths, horizontalGap), columnWeights, true);
         share(heights, availableHeight - total(heights, verticalGap), rowWeights, false);

         int y = outer.top + insets.top;
         for (int row = 0; row < rows; row++) {
            int x = outer.left + insets.left;
            for (int column = 0; column < columns; column++) {
               int index = row * columns + column;
               if (index < comps.length) {
                  place(comps[index], row, column, x, y, widths[column], heights[row]);
               }
               x += widths[column] + horizontalGap;
            }
            y += heights[row] + verticalGap;
         }
      }
   }

   /**
    * Set a component's bounds within its cell by the alignments of the cell.
    *
    * @param comp the component
    * @param row its row
    * @param column its column
    * @param x the left edge of the cell
    * @param y the top edge of the cell
    * @param width the width of the cell
    * @param height the height of the cell
    */
   private void place(Component comp, int row, int column, int x, int y, int width, int height) {
      Dimension pref = comp.getPreferredSize();
      int w = Math.min(pref.width, width);
      int h = Math.min(pref.height, height);
      int horizontal = cellAlignments.getOrDefault(cellKey(row, column),
            columnAlignments.getOrDefault(column, defaultAlignment));
      int vertical = cellVerticalAlignments.getOrDefault(cellKey(row, column),
            rowAlignments.getOrDefault(row, CENTER));
      int left = switch (horizontal) {
         case CENTER -> x + (width - w) / 2;
         case TRAILING -> x + width - w;
         case FILL -> x;
         default -> x;
      };
      if (horizontal == FILL) {
         w = width;
      }
      int top = switch (vertical) {
         case LEADING -> y;
         case TRAILING -> y + height - h;
         case FILL -> y;
         default -> y + (height - h) / 2;
      };
      if (vertical == FILL) {
         h = height;
      }
      comp.setBounds(left, top, w, h);
   }

   /**
    * The size of the grid when each column and row has the size its components want.
    *
    * @param parent the container
    * @param preferred true for the preferred sizes, false for the minimum sizes
    * @return the size, with insets and gaps
    */
   private Dimension layoutSize(Container parent, boolean preferred) {
      synchronized (parent.getTreeLock()) {
         Component[] comps = parent.getComponents();
         int[] widths = new int[columns];
         int[] heights = new int[rowCount(comps.length)];
         measure(comps, widths, heights, preferred);
         Insets outer = parent.getInsets();
         return new Dimension(
               total(widths, horizontalGap) + outer.left + outer.right + insets.left + insets.right,
               total(heights, verticalGap) + outer.top + outer.bottom + insets.top + insets.bottom);
      }
   }

   /**
    * Find the width of each column and the height of each row from their components. A hidden
    * component keeps its cell but takes no space.
    *
    * @param comps the components in grid order
    * @param widths filled with the column widths
    * @param heights filled with the row heights
    * @param preferred true for the preferred sizes, false for the minimum sizes
    */
   private void measure(Component[] comps, int[] widths, int[] heights, boolean preferred) {
      for (int i = 0; i < comps.length; i++) {
         if (!comps[i].isVisible()) {
            continue;
         }
         Dimension size = preferred ? comps[i].getPreferredSize() : comps[i].getMinimumSize();
         widths[i % columns] = Math.max(widths[i % columns], size.width);
         heights[i / columns] = Math.max(heights[i / columns], size.height);
      }
   }

   /**
    * Hand out the space left over by weight. Without weights, columns give it all to the last
    * column and rows keep it below the grid.
    *
    * @param sizes the sizes to grow
    * @param extra the space left over
    * @param weights the weights that are set
    * @param lastTakesRest whether the last entry takes the space when no weight is set
    */
   private static void share(int[] sizes, int extra, Map<Integer, Double> weights, boolean lastTakesRest) {
      if (extra <= 0 || sizes.length == 0) {
         return;
      }
      double sum = 0;
      for (int i = 0; i < sizes.length; i++) {
         sum += Math.max(0, weights.getOrDefault(i, 0.0));
      }
      if (sum <= 0) {
         if (lastTakesRest) {
            sizes[sizes.length - 1] += extra;
         }
         return;
      }
      int given = 0;
      for (int i = 0; i < sizes.length; i++) {
         int part = (int) (extra * Math.max(0, weights.getOrDefault(i, 0.0)) / sum);
         sizes[i] += part;
         given += part;
      }
      // The pixels lost to rounding go to the last entry that takes a share.
      for (int i = sizes.length - 1; i >= 0; i--) {
         if (weights.getOrDefault(i, 0.0) > 0) {
            sizes[i] += extra - given;
            break;
         }
      }
   }

   /**
    * The sum of the sizes and the gaps between them.
    *
    * @param sizes the sizes
    * @param gap the gap between two entries
    * @return the total
    */
   private static int total(int[] sizes, int gap) {
      int sum = 0;
      for (int size : sizes) {
         sum += size;
      }
      return sum + Math.max(0, sizes.length - 1) * gap;
   }

   /**
    * The number of rows that the components fill.
    *
    * @param count the number of components
    * @return the number of rows
    */
   private int rowCount(int count) {
      return (count + columns - 1) / columns;
   }

   /**
    * The key of a cell in the maps of cell settings.
    *
    * @param row the row
    * @param column the column
    * @return the key
    */
   private static long cellKey(int row, int column) {
      return ((long) row << 32) | (column & 0xffffffffL);
   }

   /**
    * Turn any alignment or mode into one of the horizontal alignments.
    *
    * @param value the value given
    * @param fallback the alignment for {@link #DEFAULT}
    * @return {@link #LEADING}, {@link #CENTER}, {@link #TRAILING} or {@link #FILL}
    */
   private static int horizontal(int value, int fallback) {
      return switch (value) {
         case LEADING, CENTER, TRAILING, FILL -> value;
         case TOP, PREFERRED -> LEADING;
         case REMAINDER, FRACTION -> FILL;
         default -> fallback;
      };
   }

   /**
    * Turn any alignment into one of the vertical alignments.
    *
    * @param value the value given
    * @return {@link #LEADING} (top), {@link #CENTER}, {@link #TRAILING} (bottom) or {@link #FILL}
    */
   private static int vertical(int value) {
      return switch (value) {
         case TOP, LEADING, PREFERRED -> LEADING;
         case TRAILING, FILL -> value;
         case REMAINDER, FRACTION -> FILL;
         default -> CENTER;
      };
   }

   /**
    * The empty component that fills a cell of a form.
    */
   private static final class Filler extends JComponent {
      // Nothing is drawn: the cell only keeps the grid in step.
   }
}
