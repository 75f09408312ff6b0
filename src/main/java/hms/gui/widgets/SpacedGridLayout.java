package hms.gui.widgets;

import java.awt.Dimension;
import java.awt.GridLayout;

/**
 * A grid of equal cells, given as columns by rows, with space between them.
 */
public class SpacedGridLayout extends GridLayout {

   /**
    * Create a layout.
    *
    * @param size the number of columns (width) and rows (height)
    * @param horizontalGap the space between columns
    * @param verticalGap the space between rows
    */
   public SpacedGridLayout(Dimension size, int horizontalGap, int verticalGap) {
      super(size.height, size.width, horizontalGap, verticalGap);
   }
}
