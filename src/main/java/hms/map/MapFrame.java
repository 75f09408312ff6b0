package hms.map;

import hms.model.basin.BasinProxy;

import java.awt.BorderLayout;

import javax.swing.JInternalFrame;

/**
 * The window of the desktop that holds the map of one basin model, titled with the model's name.
 * The map starts with the interaction tool, which selects, moves and pans.
 */
public class MapFrame extends JInternalFrame {

    private static final long serialVersionUID = 1L;

    private final BasinProxy basin;
    private final MapPanel mapPanel;

    /**
     * @param basin the basin model shown
     */
    public MapFrame(BasinProxy basin) {
        super(basin.readName(), true, true, true, true);
        this.basin = basin;
        this.mapPanel = new MapPanel(basin);
        mapPanel.setActiveTool(new MapInteractionTool());
        getContentPane().add(mapPanel, BorderLayout.CENTER);
        setSize(640, 480);
    }

    /**
     * @return the name of the basin model shown
     */
    public String basinName() {
        return basin.readName();
    }

    /**
     * @return the map
     */
    public MapPanel mapPanel() {
        return mapPanel;
    }

    /**
     * Closes the map, which releases the basin model.
     */
    public void release() {
        mapPanel.close();
    }
}
