/*
 * Offers continuous and daily labels, starts on continuous, and maps the selected label to the
 * matching UsgsService value.
 */
package hms.gui.combo;

import java.util.Map;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

import hms.Messages;
import mil.army.usace.hec.usgs.io.UsgsService;

public class UsgsDataTypeCombo extends JComboBox<String> {
    private static final String continuousLabel = Messages.get("UsgsGageDataType_Continuous");
    private static final String dailyLabel = Messages.get("UsgsGageDataType_Daily");
    /**
     * Map.ofEntries rejects equal keys, so the two message texts must differ or class loading
     * fails.
     */
    private static final Map<String, UsgsService> serviceByLabel = Map.ofEntries(
            Map.entry(continuousLabel, UsgsService.CONTINUOUS),
            Map.entry(dailyLabel, UsgsService.DAILY)
    );

    public UsgsDataTypeCombo() {
        String[] items = { continuousLabel, dailyLabel };
        setModel(new DefaultComboBoxModel<>(items));
        setSelectedItem(continuousLabel);
    }

    public UsgsService selectedService() {
        var name = String.valueOf(getSelectedItem());
        // A selection matching neither label returns null; String.valueOf turns a null selection
        // into text that also misses.
        return serviceByLabel.get(name);
    }
}
