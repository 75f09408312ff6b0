/*
 * Chooses the icon and font for each explorer tree row from the type stored in the node's
 * NodeUserObject. All icons are loaded once in the constructor and reused for every row.
 * getTreeCellRendererComponent first lets the default renderer set the text and colors. It then
 * overrides the icon through a long type chain that falls back to folder or component icons for
 * unlisted types, and finally sets the font and enabled state.
 */
package hms.gui.explorer;

import hms.NodeType;
import hms.Icons;
import hms.NodeUserObject;
import hms.util.ThemeManager;

import java.awt.Component;
import java.awt.Font;

import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * Returns itself as the component for every row, so every piece of per-row state must be set again
 * on each call.
 */
class ProjectListTreeCellRenderer extends DefaultTreeCellRenderer {
    private ImageIcon subbasinIcon;
    private ImageIcon reservoirIcon;
    private ImageIcon sinkIcon;
    private ImageIcon sourceIcon;
    private ImageIcon reachIcon;
    private ImageIcon junctionIcon;
    private ImageIcon diversionIcon;
    /**
     * The Cp variants are shown for basin elements whose user object reports isComputePoint.
     */
    private ImageIcon subbasinCpIcon;
    private ImageIcon reservoirCpIcon;
    private ImageIcon sinkCpIcon;
    private ImageIcon sourceCpIcon;
    private ImageIcon reachCpIcon;
    private ImageIcon junctionCpIcon;
    private ImageIcon diversionCpIcon;
    private ImageIcon terrainIcon;
    private ImageIcon basinIcon;
    private ImageIcon controlIcon;
    private ImageIcon meteorologyIcon;
    private ImageIcon shortwaveIcon;
    private ImageIcon longwaveIcon;
    private ImageIcon precipitationIcon;
    private ImageIcon evapotranspirationIcon;
    private ImageIcon snowmeltIcon;
    private ImageIcon gageIcon;
    private ImageIcon pairedDataIcon;
    private ImageIcon gridDataIcon;
    private ImageIcon componentIcon;

    /**
     * Icons are looked up by key once here rather than on every paint, because the renderer is
     * called for each visible row.
     */
    ProjectListTreeCellRenderer() {
        this.subbasinIcon = Icons.getIcon("EX_Subbasin");
        this.reservoirIcon = Icons.getIcon("EX_Reservoir");
        this.sinkIcon = Icons.getIcon("EX_Sink");
        this.sourceIcon = Icons.getIcon("EX_Source");
        this.reachIcon = Icons.getIcon("EX_Reach");
        this.junctionIcon = Icons.getIcon("EX_Junction");
        this.diversionIcon = Icons.getIcon("EX_Diversion");
        this.subbasinCpIcon = Icons.getIcon("EX_SubbasinCP");
        this.reservoirCpIcon = Icons.getIcon("EX_ReservoirCP");
        this.sinkCpIcon = Icons.getIcon("EX_SinkCP");
        this.sourceCpIcon = Icons.getIcon("EX_SourceCP");
        this.reachCpIcon = Icons.getIcon("EX_ReachCP");
        this.junctionCpIcon = Icons.getIcon("EX_JunctionCP");
        this.diversionCpIcon = Icons.getIcon("EX_DiversionCP");
        this.terrainIcon = Icons.getIcon("EX_Terrain");
        this.basinIcon = Icons.getIcon("EX_Basin");
        this.meteorologyIcon = Icons.getIcon("EX_Meteorology");
        this.shortwaveIcon = Icons.getIcon("EX_Shortwave");
        this.longwaveIcon = Icons.getIcon("EX_Longwave");
        this.precipitationIcon = Icons.getIcon("EX_Precipitation");
        this.evapotranspirationIcon = Icons.getIcon("EX_Evapotranspiration");
        this.snowmeltIcon = Icons.getIcon("EX_Snowmelt");
        this.controlIcon = Icons.getIcon("EX_ControlSpecifications");
        this.gageIcon = Icons.getIcon("EX_Gage");
        this.pairedDataIcon = Icons.getIcon("EX_PairedData");
        this.gridDataIcon = Icons.getIcon("EX_GridData");
        this.componentIcon = Icons.getIcon("EX_Component");
    }

    @Override // javax.swing.tree.DefaultTreeCellRenderer, javax.swing.tree.TreeCellRenderer
    public Component getTreeCellRendererComponent(JTree jTree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
        // The superclass call comes first so that its text, colors and default icon can then be
        // overridden.
        super.getTreeCellRendererComponent(jTree, value, selected, expanded, leaf, row, hasFocus);
        // Every value passed in must be a ProjectListTreeNode holding a NodeUserObject, or these
        // casts throw ClassCastException.
        NodeUserObject nodeUserObject = (NodeUserObject) ((ProjectListTreeNode) value).getUserObject();
        NodeType nodeType = nodeUserObject.getType();
        // Basin element types pick the compute-point icon when isComputePoint is true; for
        // example, a REACH flagged as a compute point gets reachCpIcon, otherwise reachIcon.
        if (nodeType.equals(NodeType.SUBBASIN)) {
            if (nodeUserObject.isComputePoint()) {
                setIcon(this.subbasinCpIcon);
            } else {
                setIcon(this.subbasinIcon);
            }
        } else if (nodeType.equals(NodeType.CANOPY)) {
            setIcon(this.componentIcon);
        } else if (nodeType.equals(NodeType.CANOPY_2)) {
            setIcon(this.componentIcon);
        } else if (nodeType.equals(NodeType.SNOW)) {
            setIcon(this.componentIcon);
        } else if (nodeType.equals(NodeType.SURFACE)) {
            setIcon(this.componentIcon);
        } else if (nodeType.equals(NodeType.SURFACE_2)) {
            setIcon(this.componentIcon);
        } else if (nodeType.equals(NodeType.LOSS_RATE)) {
            setIcon(this.componentIcon);
        } else if (nodeType.equals(NodeType.LOSS_RATE_2)) {
            setIcon(this.componentIcon);
        } else if (nodeType.equals(NodeType.TRANSFORM)) {
            setIcon(this.componentIcon);
        } else if (nodeType.equals(NodeType.BASEFLOW)) {
            setIcon(this.componentIcon);
        } else if (nodeType.equals(NodeType.EROSION)) {
            setIcon(this.componentIcon);
        } else if (nodeType.equals(NodeType.RESERVOIR)) {
            if (nodeUserObject.isComputePoint()) {
                setIcon(this.reservoirCpIcon);
            } else {
                setIcon(this.reservoirIcon);
            }
        } else if (nodeType.equals(NodeType.RESERVOIR_STRUCT_DAMBREAK)) {
            setIcon(this.componentIcon);
        } else if (nodeType.equals(NodeType.RESERVOIR_STRUCT_DAMSEEPAGE)) {
            setIcon(this.componentIcon);
        } else if (nodeType.equals(NodeType.RESERVOIR_STRUCT_ADDRELEASE)) {
            setIcon(this.componentIcon);
        } else if (nodeType.equals(NodeType.RESERVOIR_STRUCT_DAMTOP)) {
            setIcon(this.componentIcon);
        } else if (nodeType.equals(NodeType.RESERVOIR_STRUCT_OUTLET)) {
            setIcon(this.componentIcon);
        } else if (nodeType.equals(NodeType.RESERVOIR_STRUCT_ZONE)) {
            setIcon(this.componentIcon);
        } else if (nodeType.equals(NodeType.RESERVOIR_STRUCT_RULE)) {
            setIcon(this.componentIcon);
        } else if (nodeType.equals(NodeType.RESERVOIR_STRUCT_STORAGE_OBJECTIVE)) {
            setIcon(this.componentIcon);
        } else if (nodeType.equals(NodeType.RESERVOIR_STRUCT_PUMP)) {
            setIcon(this.componentIcon);
        } else if (nodeType.equals(NodeType.RESERVOIR_STRUCT_SPILLWAY)) {
            setIcon(this.componentIcon);
        } else if (nodeType.equals(NodeType.RESERVOIR_STRUCT_SPILLWAY_GATE)) {
            setIcon(this.componentIcon);
        } else if (nodeType.equals(NodeType.RESERVOIR_STRUCT_EVAPORATION)) {
            setIcon(this.componentIcon);
        } else if (nodeType.equals(NodeType.SINK)) {
            if (nodeUserObject.isComputePoint()) {
                setIcon(this.sinkCpIcon);
            } else {
                setIcon(this.sinkIcon);
            }
        } else if (nodeType.equals(NodeType.SOURCE)) {
            if (nodeUserObject.isComputePoint()) {
                setIcon(this.sourceCpIcon);
            } else {
                setIcon(this.sourceIcon);
            }
        } else if (nodeType.equals(NodeType.SOURCE_FLOW)) {
            setIcon(this.componentIcon);
        } else if (nodeType.equals(NodeType.SOURCE_SEDIMENT)) {
            setIcon(this.componentIcon);
        } else if (nodeType.equals(NodeType.REACH)) {
            if (nodeUserObject.isComputePoint()) {
                setIcon(this.reachCpIcon);
            } else {
                setIcon(this.reachIcon);
            }
        } else if (nodeType.equals(NodeType.ROUTE)) {
            setIcon(this.componentIcon);
        } else if (nodeType.equals(NodeType.CHANNELLOSS)) {
            setIcon(this.componentIcon);
        } else if (nodeType.equals(NodeType.CHANNELSEDIMENT)) {
            setIcon(this.componentIcon);
        } else if (nodeType.equals(NodeType.DIVERSION)) {
            if (nodeUserObject.isComputePoint()) {
                setIcon(this.diversionCpIcon);
            } else {
                setIcon(this.diversionIcon);
            }
        } else if (nodeType.equals(NodeType.DIVERSION_FLOW)) {
            setIcon(this.componentIcon);
        } else if (nodeType.equals(NodeType.DIVERSION_SEDIMENT)) {
            setIcon(this.componentIcon);
        } else if (nodeType.equals(NodeType.JUNCTION)) {
            if (nodeUserObject.isComputePoint()) {
                setIcon(this.junctionCpIcon);
            } else {
                setIcon(this.junctionIcon);
            }
        } else if (nodeType.equals(NodeType.TERRAIN)) {
            setIcon(this.terrainIcon);
        } else if (nodeType.equals(NodeType.BASIN)) {
            setIcon(this.basinIcon);
        } else if (nodeType.equals(NodeType.MET)) {
            setIcon(this.meteorologyIcon);
        } else if (nodeType.equals(NodeType.SHORTWAVE)) {
            setIcon(this.shortwaveIcon);
        } else if (nodeType.equals(NodeType.LONGWAVE)) {
            setIcon(this.longwaveIcon);
        } else if (nodeType.equals(NodeType.PRECIPITATION)) {
            setIcon(this.precipitationIcon);
        } else if (nodeType.equals(NodeType.EVAPOTRANSPIRATION)) {
            setIcon(this.evapotranspirationIcon);
        } else if (nodeType.equals(NodeType.METEOROLOGY_SUBBASIN)) {
            setIcon(this.subbasinIcon);
        } else if (nodeType.equals(NodeType.SHORTWAVE_SUBBASIN)) {
            setIcon(this.shortwaveIcon);
        } else if (nodeType.equals(NodeType.LONGWAVE_SUBBASIN)) {
            setIcon(this.longwaveIcon);
        } else if (nodeType.equals(NodeType.PRECIPITATION_SUBBASIN)) {
            setIcon(this.precipitationIcon);
        } else if (nodeType.equals(NodeType.EVAPOTRANS_SUBBASIN)) {
            setIcon(this.evapotranspirationIcon);
        } else if (nodeType.equals(NodeType.CONTROL)) {
            setIcon(this.controlIcon);
        } else if (nodeType.equals(NodeType.GAGE)) {
            setIcon(this.gageIcon);
        } else if (nodeType.equals(NodeType.MET_PRECIP_GAGE)) {
            setIcon(this.gageIcon);
        } else if (nodeType.equals(NodeType.MET_TOTAL_STORM_GAGE)) {
            setIcon(this.gageIcon);
        } else if (nodeType.equals(NodeType.MET_TEMP_GAGE)) {
            setIcon(this.gageIcon);
        } else if (nodeType.equals(NodeType.PAIRED_DATA_TABLE)) {
            setIcon(this.pairedDataIcon);
        } else if (nodeType.equals(NodeType.GRID)) {
            setIcon(this.gridDataIcon);
        } else if (row == 0 && leaf) {
            setIcon(getClosedIcon());
        } else if (leaf) {
            setIcon(this.componentIcon);
        } else if (expanded) {
            setIcon(getOpenIcon());
        } else {
            setIcon(getClosedIcon());
        }
        // The font is set on every call because the same label is reused across rows.
        applyFont(jTree, nodeType);
        // Rows are always painted enabled, overriding the enabled state the superclass copied from
        // the tree.
        setEnabled(true);
        // The superclass reads this field when painting the selection background.
        this.selected = selected;
        return this;
    }

    /**
     * Only TIME_WINDOW rows use the theme font, and only when ThemeManager returns one. Every
     * other row, and a TIME_WINDOW row without a theme font, gets the tree's font, so a font set
     * for one row does not carry over to the next.
     */
    private void applyFont(JTree jTree, NodeType nodeType) {
        Font font = ThemeManager.getFont();
        if (nodeType.equals(NodeType.TIME_WINDOW) && font != null) {
            setFont(font);
        } else {
            setFont(jTree.getFont());
        }
    }
}
