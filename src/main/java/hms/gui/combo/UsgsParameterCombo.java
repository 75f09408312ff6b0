/*
 * Offers flow and stage labels, starts on flow, and maps the selected label to the matching
 * UsgsParameter value.
 */
package hms.gui.combo;

import java.util.Map;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

import hms.Messages;
import mil.army.usace.hec.usgs.io.UsgsParameter;

public class UsgsParameterCombo extends JComboBox<String> {
    private static final String flowLabel = Messages.get("UsgsGageDataParam_Flow");
    private static final String stageLabel = Messages.get("UsgsGageDataParam_Stage");
    /**
     * Map.ofEntries rejects equal keys, so the two message texts must differ or class loading
     * fails.
     */
    private static final Map<String, UsgsParameter> parameterByLabel = Map.ofEntries(
            Map.entry(flowLabel, UsgsParameter.DISCHARGE_CFS),
            Map.entry(stageLabel, UsgsParameter.STAGE_FT)
    );
    public UsgsParameterCombo() {
        String[] items = { flowLabel, stageLabel };
        setModel(new DefaultComboBoxModel<>(items));
        setSelectedItem(flowLabel);
    }

    public UsgsParameter selectedParameter() {
        var name = String.valueOf(getSelectedItem());
        // A selection matching neither label returns null; String.valueOf turns a null selection
        // into text that also misses.
        return parameterByLabel.get(name);
    }
}
