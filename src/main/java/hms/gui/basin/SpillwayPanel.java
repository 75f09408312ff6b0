package hms.gui.basin;

import hms.gui.widgets.SelectableComboBox;
import hms.gui.widgets.ValueField;
import hms.model.basin.BasinModel;
import hms.model.basin.ReservoirElement;
import hms.model.basin.hydraulics.MultiLink;
import hms.model.basin.reservoir.HydraulicElement;

import javax.swing.JButton;

/**
 * Fields of one spillway of a reservoir, which the tasks of this package fill and enable on the
 * event dispatch thread.
 */
public class SpillwayPanel extends ReservoirStructurePanel {

    /** The spillway shown; null when the reservoir has none at the index. */
    final transient MultiLink spillway;

    SelectableComboBox<String> methodCombo = new SelectableComboBox<>();
    SelectableComboBox<String> directionCombo = new SelectableComboBox<>();
    ValueField elevationField = new ValueField(10);
    ValueField lengthField = new ValueField(10);
    ValueField widthField = new ValueField(10);
    ValueField heightField = new ValueField(10);
    ValueField gateCountField = new ValueField(10);
    ValueField areaField = new ValueField(10);
    ValueField coefficientField = new ValueField(10);
    ValueField flowField = new ValueField(10);
    SelectableComboBox<String> curveCombo = new SelectableComboBox<>();
    JButton curveButton = new JButton();

    /**
     * @param element the reservoir
     * @param basin   the basin model that holds it
     * @param index   the spillway's index among the reservoir's spillways
     */
    public SpillwayPanel(ReservoirElement element, BasinModel basin, int index) {
        super(element, basin);
        spillway = element.getRoute() instanceof HydraulicElement structures
                && index < structures.getSpillwayCount() ? structures.getSpillway(index) : null;
    }
}
