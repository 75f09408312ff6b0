package hms.gui.forecast;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * The row commands of an ElementPanel's override table. Its rows are the
 * elements of the selected zone, so rows are neither inserted nor deleted by
 * hand: a row command loads the zone's rows again instead.
 */
class OverrideTableAction implements ActionListener {

    final ElementPanel panel;

    OverrideTableAction(ElementPanel panel) {
        this.panel = panel;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        panel.reloadOverrideRows();
    }
}
