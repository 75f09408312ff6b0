package hms.gui.basin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import hms.Messages;
import hms.model.project.TimingControl;

import java.awt.Component;
import java.time.LocalDateTime;

import org.junit.jupiter.api.Test;

/**
 * A control specification's editor laid out in more room than it needs: its rows stay packed at
 * the top, the labels keep their width, and the width left over goes to the column of fields.
 */
class ControlPanelTest {

    @Test
    void rowsStayPackedAndFieldsTakeTheWidth() {
        ControlPanel panel = new ControlPanel(new TimingControl("Day"));
        panel.setSize(900, 900);
        panel.doLayout();
        Component[] components = panel.getComponents();
        int labelWidth = 0;
        for (int i = 0; i < components.length; i += 3) {
            if (components[i].isVisible()) {
                labelWidth = Math.max(labelWidth, components[i].getPreferredSize().width);
            }
        }
        Component last = components[components.length - 1];
        assertTrue(last.getY() + last.getHeight() <= panel.getPreferredSize().height);
        // The second row holds the description's label and field; the field starts after the
        // widest label and reaches as far as the button column leaves it.
        assertTrue(components[4].getX() < labelWidth + 20);
        assertTrue(components[4].getWidth() > 900 - 2 * labelWidth);
    }

    /**
     * The window typed in the editor reaches the control; an end typed at 24:00 is the midnight
     * that ends its day, not the one that starts it.
     */
    @Test
    void typedWindowEndingAtTwentyFourHundredKeepsItsLastDay() {
        TimingControl control = new TimingControl("Day");
        ControlPanel panel = new ControlPanel(control);
        panel.startDateField.setText("01Jan2000");
        panel.startTimeField.setText("00:00");
        panel.endDateField.setText("02Jan2000");
        panel.endTimeField.setText("24:00");
        panel.apply();
        assertEquals(LocalDateTime.of(2000, 1, 1, 0, 0), control.getStartDateTime());
        assertEquals(LocalDateTime.of(2000, 1, 3, 0, 0), control.getEndDateTime());
    }

    /**
     * A stored interval that the list does not offer is shown as 15 minutes, not as the list's
     * first entry, which a save would then write back.
     */
    @Test
    void unlistedIntervalFallsBackToFifteenMinutes() {
        TimingControl control = new TimingControl("Day");
        control.setTimeInterval(45);
        ControlPanel panel = new ControlPanel(control);
        assertEquals(Messages.get("Control_15min"), panel.intervalBox.getSelectedItem());
    }
}
