/*
 * Installs HeaderCellRenderer on a table and sets the header's preferred height to fit the tallest
 * column name, counting the name's newline-separated lines. Measuring uses a 1x1 image only for
 * its font render context, and that graphics object is disposed in finally.
 */
package hms.gui.table;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.Arrays;

import javax.swing.JTable;

public class TableHeaderSizer {

    public static void applyHeaderStyle(JTable table){
        table.getTableHeader()
                .setDefaultRenderer(new HeaderCellRenderer());

        Graphics2D graphics2D = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB).createGraphics();

        try {
            int maxHeight = Arrays.stream(columnNames(table))
                    .mapToInt(headerName -> measureHeight(headerName, table.getFont(), graphics2D))
                    .max()
                    .orElse(table.getTableHeader().getPreferredSize().height);

            // Adds 10 pixels of padding. For example, a two-line name with a 15.2-pixel line
            // height gives (int) 30.4 = 30, so 40.
            table.getTableHeader().setPreferredSize(new Dimension(0, maxHeight + 10));
        } finally {
            graphics2D.dispose();
        }

    }

    private static String[] columnNames(JTable table) {
        var model = table.getModel();
        var names = new String[model.getColumnCount()];

        for (int i = 0; i < names.length; i++) {
            names[i] = model.getColumnName(i);
        }

        return names;
    }

    private static int measureHeight(String value, Font font, Graphics2D graphics2D) {
        // Multiplies the line count by the line height that the table's font, not the header's,
        // gives for the whole string, then truncates. split drops trailing empty parts, so a name
        // ending in a newline counts one line fewer.
        return (int) (value.split("\n").length * font.getLineMetrics(value, graphics2D.getFontRenderContext()).getHeight());
    }
}
