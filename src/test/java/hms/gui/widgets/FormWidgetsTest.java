package hms.gui.widgets;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The form kit tells the editors which values the user changed, and lays the forms out. */
class FormWidgetsTest {

    /** A field is unchanged once loaded, changed after an edit, and unchanged when edited back. */
    @Test
    void valueFieldTracksEditsAgainstTheLoadedText() {
        ValueField field = new ValueField(10);
        field.setValue("12.5");
        assertFalse(field.isModified());
        field.setText("13");
        assertTrue(field.isModified());
        field.setText("12.5");
        assertFalse(field.isModified());
        // A null value loads as an empty field, so clearing the text is no change.
        field.setOriginalText(null);
        assertEquals("", field.getText());
        assertFalse(field.isModified());
    }

    /** A choice loads by the text it shows; a value the box lacks leaves it unchanged. */
    @Test
    void comboSelectsByShownTextAndTracksChanges() {
        SelectableComboBox<Integer> box = new SelectableComboBox<>() {
            @Override
            protected String displayText(Integer item) {
                return item + " min";
            }
        };
        box.addItem(5);
        box.addItem(15);
        box.applySelection("15 min");
        assertEquals(15, box.getSelectedValue());
        assertEquals("15 min", box.getSelectedText());
        assertFalse(box.isModified());

        box.setSelectedItem(5);
        assertTrue(box.isModified());

        box.applySelection("30 min");
        assertEquals(5, box.getSelectedValue());
        assertFalse(box.isModified());
    }

    /** Labels and fields keep their widths; the last column takes the space left over. */
    @Test
    void formGridGivesTheRestToTheLastColumn() {
        JPanel form = new JPanel(FormGridLayout.create(FormColumns.THREE));
        JComponent label = sized(60, 20);
        JComponent field = sized(100, 24);
        JComponent hidden = sized(500, 300);
        hidden.setVisible(false);
        form.add(label);
        form.add(field);
        form.add(FormGridLayout.createFiller());
        form.add(hidden);
        form.add(sized(40, 20));

        Dimension preferred = form.getPreferredSize();
        // 60 + 100 + 0 and two gaps of 4; rows of 24 and 20 and one gap. The hidden field keeps
        // its cell but adds no size.
        assertEquals(new Dimension(168, 48), preferred);

        form.setSize(400, 100);
        form.doLayout();
        // The label keeps its height and sits in the middle of the row.
        assertEquals(new Rectangle(0, 2, 60, 20), label.getBounds());
        assertEquals(new Rectangle(64, 0, 100, 24), field.getBounds());
        assertEquals(400 - 168, form.getComponent(2).getWidth());
    }

    /** A component covers the block of cells its rectangle gives, gaps included. */
    @Test
    void spacedGridSpansBlocksOfCells() {
        JPanel panel = new JPanel(new SpacedGridLayout(new Dimension(3, 2), 10, 5));
        JComponent wide = sized(10, 10);
        JComponent single = sized(10, 10);
        panel.add(wide, new Rectangle(0, 0, 2, 1));
        panel.add(single, new Rectangle(2, 1, 1, 1));
        panel.setSize(320, 105);
        panel.doLayout();
        // Cells of 100 by 50, with 10 between columns and 5 between rows.
        assertEquals(new Rectangle(0, 0, 210, 50), wide.getBounds());
        assertEquals(new Rectangle(220, 55, 100, 50), single.getBounds());
    }

    /**
     * A component that wants a fixed size.
     *
     * @param width the width
     * @param height the height
     * @return the component
     */
    private static JComponent sized(int width, int height) {
        JComponent comp = new JPanel();
        comp.setPreferredSize(new Dimension(width, height));
        return comp;
    }

    /** A wizard's field choices of a table are its header's names, the default picked among them. */
    @Test
    void fieldChoicesOfATableAreItsHeader(@TempDir Path dir) throws IOException {
        Path table = Files.writeString(dir.resolve("soils.csv"), "MUKEY,\"KSAT, in/hr\",XKSAT\n1,0.4,0.3\n");
        PersistentComboBox box = new PersistentComboBox();
        box.reloadFields(new JTextField(table.toString()), List.of("XKSAT"));
        assertEquals(3, box.getItemCount());
        assertEquals("KSAT, in/hr", box.getItemAt(1));
        assertEquals("XKSAT", box.getSelectedItem());
    }
}
