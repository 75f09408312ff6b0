package hms.gui.widgets;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;
import java.awt.Rectangle;
import java.util.HashMap;
import java.util.Map;

/**
 * A grid of equal cells, given as columns by rows, with space between them. Each component
 * covers the block of cells its {@link Rectangle} constraint gives, in cells: the column and row
 * of its top left cell, and how many columns and rows it spans. A component added without a
 * rectangle covers one cell, the next one in reading order.
 */
public class SpacedGridLayout implements LayoutManager2 {

   /** The number of columns and rows. */
   private final int columns;

   /** The number of rows. */
   private final int rows;

   /** The space between columns. */
   private final int horizontalGap;

   /** The space between rows. */
   private final int verticalGap;

   /** The block of cells of each component. */
   private final Map<Component, Rectangle> blocks = new HashMap<>();

   /** The cell the next component without a rectangle takes. */
   private int nextCell;

   /**
    * Create a layout.
    *
    * @param size the number of columns (width) and rows (height)
    * @param horizontalGap the space between columns
    * @param verticalGap the space between rows
    */
   public SpacedGridLayout(Dimension size, int horizontalGap, int verticalGap) {
      this.columns = Math.max(1, size.width);
      this.rows = Math.max(1, size.height);
      this.horizontalGap = horizontalGap;
      this.verticalGap = verticalGap;
   }

   @Override
   public void addLayoutComponent(Component comp, Object constraints) {
      if (constraints instanceof Rectangle block) {
         blocks.put(comp, new Rectangle(block));
      } else {
         addLayoutComponent((String) null, comp);
      }
   }

   @Override
   public void addLayoutComponent(String name, Component comp) {
      blocks.put(comp, new Rectangle(nextCell % columns, nextCell / columns, 1, 1));
      nextCell++;
   }

   @Override
   public void removeLayoutComponent(Component comp) {
      blocks.remove(comp);
   }

   @Override
   public Dimension preferredLayoutSize(Container parent) {
      return size(parent, true);
   }

   @Override
   public Dimension minimumLayoutSize(Container parent) {
      return size(parent, false);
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
         Insets insets = parent.getInsets();
         double cellWidth = (parent.getWidth() - insets.left - insets.right
               - (columns - 1) * horizontalGap) / (double) columns;
         double cellHeight = (parent.getHeight() - insets.top - insets.bottom
               - (rows - 1) * verticalGap) / (double) rows;
         for (Component comp : parent.getComponents()) {
            Rectangle block = blocks.get(comp);
            if (block == null) {
               continue;
            }
            int x = insets.left + (int) Math.round(block.x * (cellWidth + horizontalGap));
            int y = insets.top + (int) Math.round(block.y * (cellHeight + verticalGap));
            int width = (int) Math.round(block.width * cellWidth + (block.width - 1) * horizontalGap);
            int height = (int) Math.round(block.height * cellHeight + (block.height - 1) * verticalGap);
            comp.setBounds(x, y, Math.max(0, width), Math.max(0, height));
         }
      }
   }

   /**
    * The size of the grid when every cell is as large as the components want: a component
    * spread over several cells wants its share of each.
    *
    * @param parent the container
    * @param preferred true for the preferred sizes, false for the minimum sizes
    * @return the size, with insets and gaps
    */
   private Dimension size(Container parent, boolean preferred) {
      synchronized (parent.getTreeLock()) {
         int cellWidth = 0;
         int cellHeight = 0;
         for (Component comp : parent.getComponents()) {
            Rectangle block = blocks.get(comp);
            if (block == null || !comp.isVisible()) {
               continue;
            }
            Dimension d = preferred ? comp.getPreferredSize() : comp.getMinimumSize();
            int w = (d.width - (block.width - 1) * horizontalGap + block.width - 1) / Math.max(1, block.width);
            int h = (d.height - (block.height - 1) * verticalGap + block.height - 1) / Math.max(1, block.height);
            cellWidth = Math.max(cellWidth, w);
            cellHeight = Math.max(cellHeight, h);
         }
         Insets insets = parent.getInsets();
         return new Dimension(
               insets.left + insets.right + columns * cellWidth + (columns - 1) * horizontalGap,
               insets.top + insets.bottom + rows * cellHeight + (rows - 1) * verticalGap);
      }
   }
}
