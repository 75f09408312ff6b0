/*
 * Base for graph dialogs built on the gfx2d G2dDialog: it holds the graph panel, trims unwanted
 * entries from the inherited File, Edit and View menus, and appends two check items for
 * auto-resetting the Y and X axes. The two flags start from PlotComputeSettings and each check
 * item writes its new state back there, so the choice carries over to dialogs made later.
 * initialize fixes the call order: the subclass builds its contents first, attaching the panel is
 * queued behind that, and only then are the menus edited. After every action it handles, the
 * dialog queues a return of the panel to pointer mode.
 */
package hms.gui.results;

import hec.gfx2d.G2dDialog;
import hms.Messages;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

/**
 *    Base graphing dialog.
 *
 */
@SuppressWarnings("serial")
public abstract class GraphDialogBase extends G2dDialog
{
    /**
     * Null until a subclass creates the panel and again after closing, which is why updatePanel
     * and refreshGraphPanel test it first.
     */
    public BaseGraphPanel graphPanel;

    //Auto-reset axis menu items on the "View" menu and their states
    private JCheckBoxMenuItem autoResetYItem;
    private JCheckBoxMenuItem autoResetXItem;
    /**
     * Mirrors of the check items' states, seeded in the constructor and updated by their
     * listeners.
     */
    private boolean autoResetY;
    private boolean autoResetX;

    protected GraphDialogBase()
    {
        super();
        autoResetY = PlotComputeSettings.getAutoResetYAxis();
        autoResetX = PlotComputeSettings.getAutoResetXAxis();
    }

    public boolean isAutoResetY()
    {
        return autoResetY;
    }
    
    public boolean isAutoResetX()
    {
        return autoResetX;
    }

    /* (non-Javadoc)
     * @see hec.gfx2d.G2dDialog#close()
     */
    @Override
    public void close()
    {
        // Closing is left entirely to G2dDialog.
        super.close();
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        // After G2dDialog handles the action, the panel is put back into pointer mode in a later
        // event-dispatch task.
        super.actionPerformed(e);
        SwingUtilities.invokeLater(this::refreshGraphPanel);
    }

    /**
     * Title bar, window size, and other specifics should be set here.
     */
    protected abstract void initContents();

    /**
     * Calls initContents, attaches the graph panel and adjusts the menus.
     *
     */
    public void initialize()
    {
        // When initContents only queues its work, as GraphDialog's does, updatePanel is queued
        // behind it and so sees the new panel, while the direct refreshGraphPanel call may still
        // find graphPanel null and do nothing.
        initContents();
        SwingUtilities.invokeLater(this::updatePanel);
        refreshGraphPanel();
        // remove unwanted items from File menu
        removeFileMenuItems();
        removeEditMenuItems();
        removeUnusedViewItems();
        addAutoResetMenuItems();
    }

    /**
     * Remove unwanted items from File menu.
     */
    private void removeFileMenuItems()
    {
        // The positions follow the layout of the File menu inherited from G2dDialog; all targets
        // are gathered before any is removed because each removal shifts the positions after it,
        // and positions 0 and 7 are kept.
        JPopupMenu menu = getFileMenu().getPopupMenu();

        ArrayList<JComponent> removes = new ArrayList<>();
        removes.add((JPopupMenu.Separator) menu.getComponents()[1]);
        removes.add((JMenuItem) menu.getComponents()[2]);
        removes.add((JMenuItem) menu.getComponents()[3]);
        removes.add((JMenuItem) menu.getComponents()[4]);
        removes.add((JMenuItem) menu.getComponents()[5]);
        removes.add((JPopupMenu.Separator) menu.getComponents()[6]);
        removes.add((JMenuItem) menu.getComponents()[8]);
        removes.add((JMenuItem) menu.getComponents()[9]);
        removes.add((JMenuItem) menu.getComponents()[10]);
        removes.add((JPopupMenu.Separator) menu.getComponents()[11]);

        for (JComponent comp : removes)
        {
            menu.remove(comp);
        }
    }

    private void removeEditMenuItems()
    {
        // Removes the components at positions 2 to 4 of the inherited Edit menu, gathered first
        // for the same shifting reason as in the File menu.
        JPopupMenu menu = getEditMenu().getPopupMenu();

        ArrayList<JComponent> removes = new ArrayList<>();
        removes.add((JPopupMenu.Separator) menu.getComponents()[2]);
        removes.add((JMenuItem) menu.getComponents()[3]);
        removes.add((JMenuItem) menu.getComponents()[4]);

        for (JComponent comp : removes)
        {
            menu.remove(comp);
        }
    }

    /**
     * Add the items to menu to allow auto-resetting of viewport axes.
     *
     * 
     */
    protected void addAutoResetMenuItems()
    {
        // A separator and both check items are appended to the end of the View menu, after the
        // unused items have been removed.
        JMenu menu = getViewMenu();

        menu.addSeparator();

        autoResetYItem =
                new JCheckBoxMenuItem(Messages.getString("Graph_AutoResetYAxis"), autoResetY);
        autoResetYItem.setToolTipText(Messages.getString("Graph_AutoResetYAxis_TT"));
        autoResetYItem.addActionListener(event ->
        {
            // The field and the stored setting are both updated, so later dialogs start with the
            // same choice.
            autoResetY = autoResetYItem.isSelected();
            PlotComputeSettings.setAutoResetYAxis(autoResetY);
        });
        menu.add(autoResetYItem);

        autoResetXItem =
                new JCheckBoxMenuItem(Messages.getString("Graph_AutoResetXAxis"), autoResetX);
        autoResetXItem.setToolTipText(Messages.getString("Graph_AutoResetXAxis_TT"));
        autoResetXItem.addActionListener(event ->
        {
            autoResetX = autoResetXItem.isSelected();
            PlotComputeSettings.setAutoResetXAxis(autoResetX);
        });
        menu.add(autoResetXItem);
    }

    /**
     * Remove the unused viewport options from the "View" menu.
     *
     */
    private void removeUnusedViewItems()
    {
        // Items are matched by their displayed text.
        Set<String> menuItemsToRemove =
                new HashSet<>(
                        List.of(
                                "Use Line Styles",
                                "Legend Placement"));

        JMenu menu = getViewMenu();

        for (int i = 0; i < menu.getItemCount(); i++)
        {
            JMenuItem item = menu.getItem(i);

            if (menuItemsToRemove.contains(item.getText()))
            {
                menu.remove(item);
            }
        }
    }

    /**
     * Attach the graph panel, if there is one.
     *
     */
    public void updatePanel()
    {
        // Attaching points the inherited plot reference at this panel's plot.
        if (graphPanel != null)
        {
            this.attachPanel(graphPanel);
        }
    }

    /**
     * Put the graph panel back into arrow mode.
     *
     */
    void refreshGraphPanel()
    {
        // Puts the graph panel back into pointer mode when there is one.
        if (graphPanel != null)
        {
            graphPanel.setPointerMode();
        }
    }

    /**
     * @param component the BaseGraphPanel to attach
     */
    public void attachPanel(BaseGraphPanel component)
    {
        // Sets the inherited _gfxPanel field to the panel's plot.
        _gfxPanel = component.getPlot();
    }
}
