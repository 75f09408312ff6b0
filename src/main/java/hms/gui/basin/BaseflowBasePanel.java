package hms.gui.basin;

import hms.NodeType;
import hms.Messages;
import hms.gui.basin.editor.BasePanel.ParameterRows;
import hms.gui.widgets.FormGridLayout;
import hms.gui.widgets.FormColumns;
import hms.model.basin.BasinModel;
import hms.model.basin.Subbasin;

import java.awt.Component;
import java.awt.Font;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * Base of the tabs that edit a subbasin's baseflow method. The element editor finds the baseflow
 * tab by this class when it orders and counts the tabs.
 */
public abstract class BaseflowBasePanel extends ElementPanel {

    /** The current basin. */
    protected BasinModel basin;

    /** The current basin zone that contains panel contents. */
    protected Subbasin basinModel;

    /** The current basin name. */
    protected JLabel nameValue;

    /** Name label. */
    protected JLabel nameLabel;

    /** A hidden dummy button. */
    protected JButton hiddenButton;

    /** Listens to name changes. */
    private StringChangeBridge listener;

    /** The method's parameter rows, for panels laid out by showRows; else null. */
    private transient ParameterRows rows;

    /** The element name shown by showRows. */
    private JLabel elementValue;

    // ------------------------------------------------------------------------
    /**
     * Create instance with a data source.
     *
     * @param basinModel The current basin zone that contains contents of the panel to create.
     * @param basin The current basin.
     */
    public BaseflowBasePanel(Subbasin basinModel, BasinModel basin) {
        // The bridge is built from this.basin, so both fields are assigned before it. It stays
        // attached until dispose() detaches it.
        this.basinModel = basinModel;
        this.basin = basin;
        listener = new StringChangeBridge(this, this, this.basin);
    }

    // ------------------------------------------------------------------------

    /**
     * Helper to update in a threaded context.
     *
     * @param param To be passed to the updateText(String) method.
     */
    protected void runLater(String param) {
        // Defers updateText to the Swing event thread, so this can be called from another thread.
        // The name is passed to the task unchanged.
        SwingUtilities.invokeLater(new UpdateTextTask(this, param));
    }

    /**
     * Initialize panel components.
     */
    public void initComponents() {
        // The name label and its value share one font: the panel's own face and size, in bold.
        Font base = getFont();
        Font font = new Font(base.getName(), Font.BOLD, base.getSize());

        nameLabel = new JLabel(Messages.getString("Element_BasinName_L"));
        nameLabel.setHorizontalTextPosition(JLabel.RIGHT);
        nameLabel.setToolTipText(Messages.getString("Element_BasinName_TT"));
        nameLabel.setFont(font);

        // Reads the basin name once, when the components are built.
        nameValue = new JLabel(basin.name());
        nameValue.setHorizontalAlignment(SwingConstants.LEADING);
        nameValue.setFont(font);

        // Created invisible and never made visible by this class.
        hiddenButton = new JButton();
        hiddenButton.setVisible(false);
    }

    /**
     * Lays out the basin name row, the element name row and the given parameter rows on a
     * three-column form. Panels that edit their method's parameters as plain rows call this from
     * initComponents, after super.initComponents.
     *
     * @param parameterRows the rows of the method's parameters
     */
    protected void showRows(ParameterRows parameterRows) {
        this.rows = parameterRows;
        Font base = getFont();
        Font font = new Font(base.getName(), Font.BOLD, base.getSize());
        JLabel elementLabel = new JLabel(Messages.getString("Element_Name_L"));
        elementLabel.setToolTipText(Messages.getString("Element_Name_TT"));
        elementLabel.setFont(font);
        elementValue = new JLabel(basinModel.getName());
        elementValue.setFont(font);

        removeAll();
        setLayout(FormGridLayout.create(FormColumns.THREE));
        add(nameLabel);
        add(nameValue);
        add(hiddenButton);
        add(elementLabel);
        add(elementValue);
        add(FormGridLayout.filler());
        for (Component cell : parameterRows.getComponents()) {
            add(cell);
        }
        revalidate();
        repaint();
    }

    /**
     * Only BASIN changes are held, when a parameter row was edited.
     */
    @Override
    public boolean hasChanges(NodeType event) {
        return rows != null && NodeType.BASIN.equals(event) && rows.isModified();
    }

    /**
     * Stores the edited parameter rows and shows the stored values.
     */
    @Override
    public boolean apply() {
        if (rows == null) {
            return true;
        }
        boolean stored = rows.commit();
        refresh();
        return stored;
    }

    /**
     * Shows the method's current values in the parameter rows again.
     */
    @Override
    public void refresh() {
        if (rows != null) {
            rows.refresh();
            showRows(rows);
        }
    }

    /**
     * Shows the basin's new name. Always deferred to the event thread.
     *
     * @param newName the basin's new name
     */
    public void updateText(String newName) {
        SwingUtilities.invokeLater(() -> {
            if (!disposed && nameValue != null) {
                nameValue.setText(newName);
            }
        });
    }

    /**
     * Dispose of this object.
     */
    @Override
    public void dispose() {
        // Detaches at most once, so a second dispose() does nothing to the listener. The model
        // fields are cleared after it.
        if (listener != null) {
            listener.detach();
            listener = null;
        }
        basin = null;
        basinModel = null;
    }
}
