package hms.gui.basin;

import hms.Messages;
import hms.gui.widgets.FormLabel;
import hms.gui.widgets.ValueField;
import hms.model.basin.BasinModel;
import hms.model.basin.Subbasin;

/**
 * Base of the display panels of a subbasin: it builds the basin name and description rows, which
 * the subclass lays out with its own rows.
 */
public abstract class BasinEditPanel extends ElementPanel {

    /** The subbasin shown. */
    protected final transient Subbasin subbasin;

    /** The basin model that holds it. */
    protected final transient BasinModel basin;

    protected FormLabel basinLabel;
    protected FormLabel basinValue;
    protected FormLabel descriptionLabel;
    protected ValueField descriptionValue;

    /**
     * Builds the basin name and description rows.
     *
     * @param subbasin the subbasin shown
     * @param basin    the basin model that holds it
     */
    protected BasinEditPanel(Subbasin subbasin, BasinModel basin) {
        this.subbasin = subbasin;
        this.basin = basin;

        basinLabel = new FormLabel(Messages.getString("Element_BasinName_L"));
        basinLabel.setToolTipText(Messages.getString("Element_BasinName_TT"));
        basinLabel.setBold(true);
        basinValue = new FormLabel(basin.name());
        basinValue.setBold(true);

        descriptionLabel = new FormLabel(Messages.getString("Element_Description_L"), false);
        descriptionLabel.setToolTipText(Messages.getString("Element_Description_TT"));
        descriptionValue = new ValueField(20);
        descriptionValue.setValue(subbasin.getDescription());
        descriptionValue.setEditable(false);
    }
}
