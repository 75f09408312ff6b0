package hms.gui.basin;

import hms.Messages;
import hms.model.basin.BasinModel;
import hms.model.basin.Subbasin;

import java.awt.Font;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * The base class for basin element editing panels.
 */
public abstract class BasinElementPanel4 extends ElementPanel {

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

    // ------------------------------------------------------------------------
    /**
     * Create instance with a data source.
     *
     * @param basinModel The current basin zone that contains contents of the panel to create.
     * @param basin The current basin.
     */
    public BasinElementPanel4(Subbasin basinModel, BasinModel basin) {
        // The bridge is built from this.basin, so both fields are assigned before it. It stays
        // attached until dispose() detaches it.
        this.basinModel = basinModel;
        this.basin = basin;
        listener = new StringChangeBridge(this, this, this.basin);
    }

    // ------------------------------------------------------------------------
    /**
     * Updates the panel with the given text. Implemented by subclasses.
     *
     * @param newName The new basin element name.
     */
    public abstract void updateText(String newName);

    /**
     * Helper to update in a threaded context.
     *
     * @param param To be passed to the abstract updateText(String) method.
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
