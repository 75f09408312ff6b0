package hms.gui.basin;

import hms.Messages;
import hms.model.basin.BasinModel;
import hms.model.basin.ReservoirElement;

import java.awt.BorderLayout;
import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * Base of the panels that edit one hydraulic structure of a reservoir. It builds the three cells of
 * the basin name row, which the subclass places first in its grid, and keeps the reservoir and its
 * basin model for the subclass.
 */
public abstract class ReservoirStructurePanel extends ElementPanel {

    /** The reservoir whose structure is edited. */
    protected ReservoirElement reservoir;

    /** The basin model that holds the reservoir; it tells whether edits may be saved. */
    protected BasinModel basinModel;

    /** The cells of the basin name row: caption, name and an empty cell. */
    protected JPanel topHeader;
    protected JPanel topheaderR2;
    protected JPanel topheaderR3;

    /** Set once the panel has let go of its listeners. */
    protected boolean released;

    /**
     * @param element the reservoir whose structure is edited
     * @param basin   the basin model that holds it
     */
    protected ReservoirStructurePanel(ReservoirElement element, BasinModel basin) {
        this.reservoir = element;
        this.basinModel = basin;
    }

    /**
     * Builds the cells of the basin name row.
     */
    public void initComponents() {
        Font base = getFont();
        Font bold = new Font(base.getName(), Font.BOLD, base.getSize());
        JLabel caption = new JLabel(Messages.getString("Element_BasinName_L"));
        caption.setToolTipText(Messages.getString("Element_BasinName_TT"));
        caption.setFont(bold);
        JLabel name = new JLabel(basinModel.name());
        name.setHorizontalAlignment(SwingConstants.LEADING);
        name.setFont(bold);
        topHeader = new JPanel(new BorderLayout());
        topHeader.add(caption, BorderLayout.WEST);
        topheaderR2 = new JPanel(new BorderLayout());
        topheaderR2.add(name, BorderLayout.WEST);
        topheaderR3 = new JPanel();
    }

    /**
     * Shows the reservoir's new name. Callable from any thread. Panels that show the name override
     * this; the others have nothing to change.
     *
     * @param s the reservoir's name
     */
    public void handleMessage(String s) {
    }

    @Override
    public void release() {
        super.release();
        released = true;
    }
}
