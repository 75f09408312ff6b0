package hms.gui.basin.reservoir;

import hms.NodeType;
import hms.gui.basin.ReservoirStructurePanel;
import hms.gui.widgets.FormGridLayout;
import hms.gui.widgets.FormColumns;
import hms.model.basin.BasinModel;
import hms.model.basin.ReservoirElement;

import java.awt.Component;

/**
 * Base of the panels that edit one part of a reservoir's outlet structures, laid out as rows of
 * three cells that the subclass supplies.
 */
public abstract class ReservoirOutletPanel extends ReservoirStructurePanel {

    /**
     * @param element the reservoir edited
     * @param basin   the basin model that holds it
     */
    protected ReservoirOutletPanel(ReservoirElement element, BasinModel basin) {
        super(element, basin);
    }

    /**
     * @return the reservoir edited
     */
    public ReservoirElement getElement() {
        return reservoir;
    }

    /**
     * @return true when a row was edited and not yet applied
     */
    public abstract boolean isModified();

    @Override
    public boolean hasChanges(NodeType event) {
        return NodeType.BASIN.equals(event) && isModified();
    }

    /**
     * Shows the given cells, three to a row, in place of the panel's rows.
     *
     * @param cells the cells in row order
     */
    public void layoutComponents(Component[] cells) {
        removeAll();
        setLayout(FormGridLayout.create(FormColumns.THREE));
        for (Component cell : cells) {
            add(cell);
        }
        revalidate();
        repaint();
    }
}
