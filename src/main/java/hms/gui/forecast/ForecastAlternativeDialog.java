/*
 * Edits a forecast alternative in a tabbed dialog with up to three fixed panels (loss rate,
 * initial baseflow, reservoirs) and one ElementPanel for each loss, transform, baseflow, snow or
 * route method that is not a none or unspecified method and whose link name is set. Each
 * constructor calls init to create fields, panels and listeners; build then puts together the
 * menu, tabs and buttons in one task on the event thread, so tabs stays null until that task has
 * run. Panels are added and removed later by tasks queued with SwingUtilities.invokeLater, and
 * these tasks place panels with tabIndex and insertIndex so that elementPanels keeps the same
 * order as the element tabs. Apply pushes edits from every panel, and close can first offer to
 * apply, then releases panels and listeners and disposes the dialog.
 */
package hms.gui.forecast;

import hms.Hms;
import hms.Icons;
import hms.Messages;
import hms.gui.HmsDialog;
import hms.gui.ComputePanel;
import hms.gui.actions.ShowDetailsAction;
import hms.gui.actions.ShowInfoAction;
import hms.gui.workspace.WorkspaceFrame;
import hms.model.CategoryType;
import hms.model.ElementType;
import hms.model.Project;
import hms.model.UncertaintyParameter;
import hms.model.basin.BasinElement;
import hms.model.basin.BasinFilter;
import hms.model.basin.BasinProxy;
import hms.model.basin.RouteMethod;
import hms.model.basin.baseflow.BaseflowMethod;
import app.model.basin.loss.LossMethod;
import hms.model.basin.snow.SnowMethod;
import hms.model.basin.transform.TransformMethod;
import hms.model.data.DataStore;
import hms.model.forecast.ForecastAlternative;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * This is the <code>ForecastAlternativeDialog</code>, the dialog for the
 * Forecast/Combined settings.<br> It shows tabs for the forecast model
 * components. The list of element tabs is constructed from the available
 * elements in the basin model.
 */
public class ForecastAlternativeDialog extends HmsDialog implements ActionListener, ChangeListener {

    // <editor-fold defaultstate="collapsed" desc="Fields">
    final static Logger logger = Logger.getLogger(ForecastAlternativeDialog.class.getName());
    /**
     * The alternative being edited, set once by init; the fixed panels, element panels and
     * listeners are all created from it.
     */
    private ForecastAlternative alternative;
    LossRatePanel lossRatePanel;
    /**
     * Element panels in the same order as their tabs, without the loss-rate tab; tabIndex,
     * insertIndex, countPanels and the add and removal tasks all read or change it.
     */
    List<ElementPanel> elementPanels;
    InitialBaseflowPanel initialBaseflowPanel;
    ReservoirsPanel reservoirsPanel;
    /**
     * Created only inside the task that build queues, so it is null until that task runs; addPanel
     * and the removal tasks use it, and because invokeLater runs tasks in the order they were
     * queued, tasks queued after build see it set.
     */
    JTabbedPane tabs;
    private JButton applyButton;
    private JButton resetButton;
    private JButton closeButton;
    private ComputePanel computePanel;
    private BasinProxy basin;
    private ProjectListener projectListener;
    private EngineListener engineListener;
    private AlternativeListener alternativeListener;
    // </editor-fold>

    /**
     * Creates a new dialog owned by a dialog.
     */
    public ForecastAlternativeDialog(Dialog dialog, Project modelDirectory, ForecastAlternative alternative) {

        super(dialog);

        // Initialize fields and decorate the main window.
        this.init(alternative);

        // Finalize:
        this.setLocationRelativeTo(this.getParent());
        // This overrides setLocationRelativeTo at once: the final corner is the parent's corner
        // moved 310 right and 150 down, so a parent at (100, 50) puts the dialog at (410, 200).
        Point parentLocation = this.getParent().getLocation();
        this.setLocation(new Point(parentLocation.x + 310, parentLocation.y + 150));

    }

    /**
     * Creates a new dialog owned by a frame.
     */
    public ForecastAlternativeDialog(Frame frame, Project modelDirectory, ForecastAlternative alternative) {

        super(frame);

        // Initialize fields and decorate the main window.
        this.init(alternative);

        // Finalize:
        this.setLocationRelativeTo(this.getParent());
        // Same placement as the dialog-owned constructor: the parent's location plus (310, 150).
        Point parentLocation = this.getParent().getLocation();
        this.setLocation(new Point(parentLocation.x + 310, parentLocation.y + 150));

    }

    /**
     * Creates a new dialog placed relative to the main frame, or centered on
     * the screen when there is none.
     */
    public ForecastAlternativeDialog(Project modelDirectory, ForecastAlternative alternative) {

        // Initialize fields and decorate the main window.
        this.init(alternative);

        // Finalize:
        WorkspaceFrame owner = Hms.hmsFrame();

        // With no main frame, the dialog is centered on the screen using the size set in init;
        // with a center point of (960, 540) and the 720 by 540 size, the corner lands at (600,
        // 270).
        if (owner == null) {
            this.setLocationRelativeTo(null);
            Point storedCenterPoint = GraphicsEnvironment.getLocalGraphicsEnvironment().getCenterPoint();
            this.setLocation(new Point(storedCenterPoint.x - this.getSize().width / 2,
                    storedCenterPoint.y - this.getSize().height / 2));
        } else {
            this.setLocationRelativeTo(owner);
            // The dialog lands 310 right and 150 down from the main frame's corner, replacing the
            // placement from setLocationRelativeTo.
            Point frameLocation = Hms.hmsFrame().getLocation();
            this.setLocation(new Point(frameLocation.x + 310, frameLocation.y + 150));
        }
    }

    /**
     * Shared set-up for all three constructors; it runs before any placement, because the
     * centering in the ownerless constructor reads the size set here.
     */
    private void init(ForecastAlternative alternative) {
        this.alternative = alternative;
        // The list exists before build runs, so tasks that reach it early find an empty list
        // rather than null.
        this.elementPanels = new ArrayList<>();
        this.projectListener = new ProjectListener(this, this);
        this.engineListener = new EngineListener(this, this, Hms.hmsEngine());
        this.alternativeListener = new AlternativeListener(this, this, alternative);
        // The three fixed panels are created here but are built and added to the tabs only inside
        // build's task.
        this.lossRatePanel = new LossRatePanel(alternative);
        this.initialBaseflowPanel = new InitialBaseflowPanel(alternative);
        this.reservoirsPanel = new ReservoirsPanel(alternative);
        // Enabling window events makes processWindowEvent receive them, and that method turns a
        // closing event into close(true).
        this.enableEvents(AWTEvent.WINDOW_EVENT_MASK);
        this.setTitle(this.buildTitle());
        this.setIconImage(Icons.get("PROG_16").getImage());
        this.setSize(720, 540);
        this.setResizable(true);

        // We will need the basin model later. Go get it:
        this.basin = DataStore.get().getBasinProxy(alternative.getBasinModelName());
    }

    /**
     * Reads through to the alternative on each call, so the title and the close prompts show its
     * current model directory.
     */
    final String getModelDirectory() {
        return this.getAlternative().getModelDirectory();
    }

    final ForecastAlternative getAlternative() {
        return this.alternative;
    }

    /**
     * The subbasins feed the loss, transform, baseflow and snow panels, and getReaches feeds the
     * route panels.
     */
    final List<BasinElement> getSubbasins() {
        List<BasinElement> subbasins = null;
        subbasins = BasinFilter.filterByType(this.getAlternative().getElements(), hms.model.project.ElementType.SUBBASIN);
        return subbasins;
    }

    final List<BasinElement> getReaches() {
        List<BasinElement> reaches = null;
        reaches = BasinFilter.filterByType(this.getAlternative().getElements(), hms.model.project.ElementType.REACH);
        return reaches;
    }

    private String buildTitle() {

        // The title is the localized text followed by the model directory in brackets; for a
        // directory named basinA the suffix is " [basinA]".
        return Messages.get("ForeCombined_Title").concat(" [" + this.getModelDirectory() + "]");
    }

    protected void updateTitle() {

        // The title is built on the calling thread and then handed to a TitleTask that is queued
        // on the event thread.
        String title = this.buildTitle();

        SwingUtilities.invokeLater(new TitleTask(this, title));
    }

    private void removeCategory(CategoryType category) {

        // The removal is queued rather than run here, so it happens after tasks already in the
        // event queue, such as a pending build or addPanel.
        SwingUtilities.invokeLater(new CategoryRemovalTask(this, category));
    }

    final void removeType(ElementType type) {
        // A TypeRemovalTask removes every panel of the type and calls close(false) only when no
        // element panels remain and all three fixed panel fields are null.
        SwingUtilities.invokeLater(new TypeRemovalTask(this, type));
    }

    /**
     * Tells whether the category is a "none" or unspecified method.
     */
    private static boolean isNoneCategory(CategoryType category) {

        // Each comparison calls equals on the category, so a null category throws; a match makes
        // addPanel and build skip the method without making a panel.
        return (category.equals(LossMethod.LOSS_RATE_NONE)
                || category.equals(LossMethod.UNSPECIFIED_LOSS_RATE)
                || category.equals(TransformMethod.TRANSFORM_NONE)
                || category.equals(TransformMethod.UNSPECIFIED_TRANSFORM)
                || category.equals(BaseflowMethod.BASEFLOW_NONE)
                || category.equals(BaseflowMethod.UNSPECIFIED_BASEFLOW)
                || category.equals(RouteMethod.ROUTE_NONE)
                || category.equals(RouteMethod.UNSPECIFIED_ROUTE)
                || category.equals(SnowMethod.NONE)
                || category.equals(SnowMethod.UNDEFINED));
    }

    /**
     * Adds a panel for the category at its tab location, if the matching
     * alternative link exists.
     */
    final void addPanel(CategoryType category) {

        // None and unspecified methods never get a panel.
        if (ForecastAlternativeDialog.isNoneCategory(category)) {
            return;
        }

        String linkName = null;
        // Each element type reads its own link name from the alternative; any type not listed,
        // CANOPY and SURFACE included, leaves linkName null and so returns below.
        if (category.getElementType().equals(ElementType.LOSS_RATE)) {
            linkName = this.getAlternative().getBasinLinkName();
        } else if (category.getElementType().equals(ElementType.TRANSFORM)) {
            linkName = this.getAlternative().getMeteorologyLinkName();
        } else if (category.getElementType().equals(ElementType.BASEFLOW)) {
            linkName = this.getAlternative().getBaseflowZone();
        } else if (category.getElementType().equals(ElementType.CHANNEL_ROUTE)) {
            linkName = this.getAlternative().getGridLinkName();
        } else if (category.getElementType().equals(ElementType.SNOW)) {
            linkName = this.getAlternative().getOutputLinkName();
        }

        // If the alternative links do not exist, leave now.
        if (linkName == null || linkName.isEmpty()) {
            return;
        }

        // Otherwise, proceed:
        SwingUtilities.invokeLater(() -> {
            // The panel is created and placed on the event thread, after any tasks already queued,
            // build's task included.
            ElementPanel panel = new ElementPanel(ForecastAlternativeDialog.this.getAlternative(), category);
            // Both indexes are computed before the panel is added, because tabIndex counts the
            // panels already present; computing them after the add would count the new panel as
            // well.
            int panelSortIndex = ForecastAlternativeDialog.this.insertIndex(category);
            int panelOrderIndex = ForecastAlternativeDialog.this.tabIndex(category);
            panel.build();
            // The list index is the tab index less the loss-rate tab, so elementPanels stays in
            // tab order.
            ForecastAlternativeDialog.this.elementPanels.add(panelSortIndex, panel);
            ForecastAlternativeDialog.this.tabs.add(panel, panelOrderIndex);
        });
    }

    /**
     * Computes the tab position for a panel of the given category.
     */
    private int tabIndex(CategoryType category) {

        // Starting tab position; the loss-rate tab, when present, and each element group ahead of
        // this category's group move it to the right.
        int out = 0;
        // Only panels already in elementPanels are counted; the panel about to be added is not yet
        // among them.
        List<ElementPanel> panels = this.panelsFor(category);

        // All panels that match the category's element type are collected.
        // Sort their categories by the element type order.
        List<CategoryType> sortedCategories = panels.
                stream().
                map(ElementPanel::getCategory).
                sorted(Comparator.comparing(sortedCategory -> sortedCategory.getElementType().getOrder()))
                .toList();

        // Tabs are grouped in the order of the element types checked below.
        // The index within the sorted categories gives the additional shift.
        int increase = sortedCategories.indexOf(category);
        // indexOf gives the category's place among existing panels of its own element type; they
        // all share that type, so sorting by type order keeps their list order, and a category
        // with no panel yet gives -1, clamped here to 0, which puts it first in its group.
        increase = Math.max(increase, 0);

        // Only the loss-rate tab is counted ahead of the element groups, so the initial-baseflow
        // and reservoirs tabs added in build end up after the element tabs; with tabs [loss rate,
        // initial baseflow, reservoirs], a first loss method gets 1 and goes between loss rate and
        // initial baseflow.
        if (this.alternative.hasLossRateFactors()) {
            out++;
        }

        if (category.getElementType().equals(ElementType.CANOPY)) {

            out += increase;

        } else if (category.getElementType().equals(ElementType.SURFACE)) {

            out += this.countPanels(ElementType.CANOPY) + increase;

        } else if (category.getElementType().equals(ElementType.LOSS_RATE)) {

            out += this.countPanels(ElementType.CANOPY)
                    + this.countPanels(ElementType.SURFACE) + increase;

        } else if (category.getElementType().equals(ElementType.TRANSFORM)) {

            // Worked example: with the loss-rate tab, no canopy or surface panels and two loss
            // panels, a new transform category gets 1 + 0 + 0 + 2 + 0 = 3, and insertIndex turns
            // that into list position 2.
            out += this.countPanels(ElementType.CANOPY)
                    + this.countPanels(ElementType.SURFACE)
                    + this.countPanels(ElementType.LOSS_RATE) + increase;

        } else if (category.getElementType().equals(ElementType.BASEFLOW)) {

            out += this.countPanels(ElementType.CANOPY)
                    + this.countPanels(ElementType.SURFACE)
                    + this.countPanels(ElementType.LOSS_RATE)
                    + this.countPanels(ElementType.TRANSFORM) + increase;

        } else if (category.getElementType().equals(ElementType.CHANNEL_ROUTE)) {

            out += this.countPanels(ElementType.CANOPY)
                    + this.countPanels(ElementType.SURFACE)
                    + this.countPanels(ElementType.LOSS_RATE)
                    + this.countPanels(ElementType.TRANSFORM)
                    + this.countPanels(ElementType.BASEFLOW) + increase;

        } else if (category.getElementType().equals(ElementType.SNOW)) {

            out += this.countPanels(ElementType.CANOPY)
                    + this.countPanels(ElementType.SURFACE)
                    + this.countPanels(ElementType.LOSS_RATE)
                    + this.countPanels(ElementType.TRANSFORM)
                    + this.countPanels(ElementType.BASEFLOW)
                    + this.countPanels(ElementType.CHANNEL_ROUTE) + increase;
        }

        // An element type outside these seven branches gets only the loss-rate shift, 0 or 1.
        return out;
    }

    /**
     * Counts the element panels of the given element type.
     */
    private int countPanels(ElementType elementType) {

        // A linear scan over all element panels; tabIndex calls it once for each group that comes
        // before the category's group.
        int out = 0;

        for (int index = 0; index < this.elementPanels.size(); index++) {
            ElementPanel panel = this.elementPanels.get(index);

            if (panel.getCategory().getElementType().equals(elementType)) {
                out++;
            }
        }

        return out;
    }

    /**
     * Collects the element panels sharing the category's element type.
     */
    private List<ElementPanel> panelsFor(CategoryType category) {

        // Matches on element type, not on the exact category, so all loss methods, for example,
        // come back together.
        List<ElementPanel> out = new ArrayList<>();

        for (int index = 0; index < this.elementPanels.size(); index++) {
            ElementPanel panel = this.elementPanels.get(index);

            if (panel.getCategory().getElementType().equals(category.getElementType())) {
                out.add(panel);
            }
        }

        return out;
    }

    /**
     * Passes the parameter value to all panels of the parameter's element type.
     */
    public void updatePanels(String configItemName, UncertaintyParameter parameter, String value) {

        // Because panelsFor matches on element type, every panel of that type receives the value,
        // not only the panel for the parameter's exact category.
        List<ElementPanel> panels = this.panelsFor(parameter.getCategory());

        for (ElementPanel panel : panels) {
            panel.updatePrimaryValue(configItemName, parameter, value);
        }
    }

    /**
     * Computes the position in the element panel list for the category.
     */
    private int insertIndex(CategoryType category) {

        // The list index is the tab index minus one when the loss-rate tab sits at position 0,
        // since that tab is not in elementPanels; with no loss-rate tab the two indexes are equal.
        int out = tabIndex(category);

        if (this.alternative.hasLossRateFactors()) {
            out--;
        }

        return out;
    }

    /**
     * Invokes 'apply' methods of all panels.
     */
    public void apply() {

        // The three fixed panels apply their changes first, then the element panels commit their
        // table edits to the alternative.
        this.lossRatePanel.apply();
        this.initialBaseflowPanel.apply();
        this.reservoirsPanel.apply();

        // Element panels are committed in list order, which matches their tab order.
        for (int i = 0; i < this.elementPanels.size(); i++) {
            ElementPanel panel = this.elementPanels.get(i);
            panel.commitEdits();
        }
    }

    /**
     * Builds up the dialog's menu, tabs and buttons and shows it.
     */
    public void build() {

        // All of this is done as a single task on the event thread.
        SwingUtilities.invokeLater(() -> {

            // Build the fixed panels.
            ForecastAlternativeDialog.this.lossRatePanel.build();
            ForecastAlternativeDialog.this.initialBaseflowPanel.build();
            ForecastAlternativeDialog.this.reservoirsPanel.build();

            // Menu bar.
            JMenuBar jMenuBar = new JMenuBar();
            // A single menu holds the info and details actions and an item whose "open_sliders"
            // command actionPerformed turns into the sliders dialog.
            JMenu jMenuHelp = new JMenu(Messages.get("ForeCombined_Menu"));
            jMenuHelp.add(new JMenuItem(new ShowInfoAction()));
            jMenuHelp.add(new JMenuItem(new ShowDetailsAction()));
            JMenuItem item = new JMenuItem(Messages.get("ForeCombined_Menu_Sliders_L"));
            item.setActionCommand("open_sliders");
            item.addActionListener(ForecastAlternativeDialog.this);
            jMenuHelp.add(item);
            jMenuBar.add(jMenuHelp);
            ForecastAlternativeDialog.this.setJMenuBar(jMenuBar);

            // The tabs themselves.
            ForecastAlternativeDialog.this.tabs = new JTabbedPane(SwingConstants.TOP, JTabbedPane.WRAP_TAB_LAYOUT);
            ForecastAlternativeDialog.this.tabs.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

            // Fixed panels go in first, so the loss-rate tab, when present, is at index 0 as
            // tabIndex and insertIndex expect; JTabbedPane.add(Component) titles each tab with the
            // component's name, which stateChanged and the reset command later compare with the
            // localized tab names.
            if (ForecastAlternativeDialog.this.alternative.hasLossRateFactors()) {
                ForecastAlternativeDialog.this.tabs.add(ForecastAlternativeDialog.this.lossRatePanel);
            }

            // Each fixed panel is shown only when its flag holds; tabIndex counts only the
            // loss-rate flag, so these two tabs fall after the element tabs inserted below.
            if (ForecastAlternativeDialog.this.alternative.hasTransformFactors()) {
                ForecastAlternativeDialog.this.tabs.add(ForecastAlternativeDialog.this.initialBaseflowPanel);
            }

            if (ForecastAlternativeDialog.this.alternative.hasBaseflowFactors()) {
                ForecastAlternativeDialog.this.tabs.add(ForecastAlternativeDialog.this.reservoirsPanel);
            }

            // Subbasin groups are added in loss, transform, baseflow, snow order, then route for
            // reaches; each insert places itself from the panels already added, so the final tab
            // order follows tabIndex's group order, with route ahead of snow, not the order of
            // this code.
            List<BasinElement> subbasins = ForecastAlternativeDialog.this.getSubbasins();

            if (!subbasins.isEmpty()) {
                List<LossMethod> lossMethods = BasinFilter.lossMethods(subbasins);
                String linkName = ForecastAlternativeDialog.this.getAlternative().getBasinLinkName();
                // Each group is skipped when its link name is null or empty, the same check
                // addPanel makes.
                if (linkName != null && !linkName.isEmpty()) {
                    for (LossMethod lossMethod : lossMethods) {
                        if (ForecastAlternativeDialog.isNoneCategory(lossMethod)) {
                            continue;
                        }
                        ElementPanel panel = new ElementPanel(getAlternative(), lossMethod);
                        // Both indexes are taken before the add, as in addPanel.
                        int sortIndex = ForecastAlternativeDialog.this.insertIndex(lossMethod);
                        int orderIndex = ForecastAlternativeDialog.this.tabIndex(lossMethod);
                        panel.build();
                        ForecastAlternativeDialog.this.elementPanels.add(sortIndex, panel);
                        ForecastAlternativeDialog.this.tabs.add(panel, orderIndex);
                    }
                }

                List<TransformMethod> transformMethods = BasinFilter.transformMethods(subbasins);
                linkName = ForecastAlternativeDialog.this.getAlternative().getMeteorologyLinkName();
                if (linkName != null && !linkName.isEmpty()) {
                    for (TransformMethod transformMethod : transformMethods) {
                        if (ForecastAlternativeDialog.isNoneCategory(transformMethod)) {
                            continue;
                        }
                        ElementPanel panel = new ElementPanel(getAlternative(), transformMethod);
                        int sortIndex = ForecastAlternativeDialog.this.insertIndex(transformMethod);
                        int orderIndex = ForecastAlternativeDialog.this.tabIndex(transformMethod);;
                        panel.build();
                        ForecastAlternativeDialog.this.elementPanels.add(sortIndex, panel);
                        ForecastAlternativeDialog.this.tabs.add(panel, orderIndex);
                    }

                }

                List<BaseflowMethod> baseflowMethods = BasinFilter.baseflowMethods(subbasins);
                // Baseflow panels depend on the baseflow zone instead of a link name, the same
                // value BaseflowAddTask checks.
                linkName = ForecastAlternativeDialog.this.getAlternative().getBaseflowZone();
                if (linkName != null && !linkName.isEmpty()) {
                    for (BaseflowMethod baseflowMethod : baseflowMethods) {
                        if (ForecastAlternativeDialog.isNoneCategory(baseflowMethod)) {
                            continue;
                        }
                        ElementPanel panel = new ElementPanel(getAlternative(), baseflowMethod);
                        int sortIndex = ForecastAlternativeDialog.this.insertIndex(baseflowMethod);
                        int orderIndex = ForecastAlternativeDialog.this.tabIndex(baseflowMethod);
                        panel.build();
                        ForecastAlternativeDialog.this.elementPanels.add(sortIndex, panel);
                        ForecastAlternativeDialog.this.tabs.add(panel, orderIndex);
                    }
                }

                List<SnowMethod> snowMethods = BasinFilter.snowMethods(subbasins);
                linkName = ForecastAlternativeDialog.this.getAlternative().getOutputLinkName();
                if (linkName != null && !linkName.isEmpty()) {
                    for (SnowMethod snowMethod : snowMethods) {
                        if (ForecastAlternativeDialog.isNoneCategory(snowMethod)) {
                            continue;
                        }
                        ElementPanel panel = new ElementPanel(getAlternative(), snowMethod);
                        int sortIndex = ForecastAlternativeDialog.this.insertIndex(snowMethod);
                        int orderIndex = ForecastAlternativeDialog.this.tabIndex(snowMethod);
                        panel.build();
                        ForecastAlternativeDialog.this.elementPanels.add(sortIndex, panel);
                        ForecastAlternativeDialog.this.tabs.add(panel, orderIndex);
                    }
                }
            }

            List<BasinElement> reaches = ForecastAlternativeDialog.this.getReaches();

            // Route panels come from reaches and the grid link name; tabIndex still places them
            // before any snow panels added above.
            if (!reaches.isEmpty()) {
                List<RouteMethod> routeMethods = BasinFilter.routeMethods(reaches);
                String linkNameY = ForecastAlternativeDialog.this.getAlternative().getGridLinkName();
                if (linkNameY != null && !linkNameY.isEmpty()) {
                    for (RouteMethod routeMethod : routeMethods) {
                        if (ForecastAlternativeDialog.isNoneCategory(routeMethod)) {
                            continue;
                        }
                        ElementPanel panel = new ElementPanel(getAlternative(), routeMethod);
                        int sortIndex = ForecastAlternativeDialog.this.insertIndex(routeMethod);
                        int orderIndex = ForecastAlternativeDialog.this.tabIndex(routeMethod);
                        panel.build();
                        ForecastAlternativeDialog.this.elementPanels.add(sortIndex, panel);
                        ForecastAlternativeDialog.this.tabs.add(panel, orderIndex);
                    }
                }
            }

            // Buttons:
            ForecastAlternativeDialog.this.applyButton = new JButton(Messages.get("ForeCombined_Apply_L"));
            ForecastAlternativeDialog.this.applyButton.setToolTipText(Messages.get("ForeCombined_Apply_TT"));
            ForecastAlternativeDialog.this.applyButton.setActionCommand("apply");
            ForecastAlternativeDialog.this.applyButton.setEnabled(true);
            ForecastAlternativeDialog.this.applyButton.addActionListener(ForecastAlternativeDialog.this);
            ForecastAlternativeDialog.this.resetButton = new JButton(Messages.get("ForeCombined_Reset_L"));
            ForecastAlternativeDialog.this.resetButton.setToolTipText(Messages.get("ForeCombined_Reset_TT"));
            ForecastAlternativeDialog.this.resetButton.setActionCommand("reset");
            // Reset starts disabled; stateChanged enables it only while the initial-baseflow or
            // reservoirs tab is selected.
            ForecastAlternativeDialog.this.resetButton.setEnabled(false);
            ForecastAlternativeDialog.this.resetButton.addActionListener(ForecastAlternativeDialog.this);
            ForecastAlternativeDialog.this.closeButton = new JButton(Messages.get("ForeCombined_Close_L"));
            ForecastAlternativeDialog.this.closeButton.setToolTipText(Messages.get("ForeCombined_Close_TT"));
            ForecastAlternativeDialog.this.closeButton.setActionCommand("close");
            ForecastAlternativeDialog.this.closeButton.setEnabled(true);
            ForecastAlternativeDialog.this.closeButton.addActionListener(ForecastAlternativeDialog.this);

            // Compute Panel.
            computePanel = new ComputePanel(basin);

            // Button Panel.
            JPanel buttonPanel = new JPanel();
            buttonPanel.setLayout(new FlowLayout(FlowLayout.TRAILING));
            buttonPanel.add(ForecastAlternativeDialog.this.applyButton);
            buttonPanel.add(ForecastAlternativeDialog.this.resetButton);
            buttonPanel.add(ForecastAlternativeDialog.this.closeButton);

            // Bottom Panel
            JPanel bottomPanel = new JPanel();
            bottomPanel.setBorder(BorderFactory.createEmptyBorder(0, 8, 10, 8));
            bottomPanel.setLayout(new BorderLayout());
            // The compute panel, built from the basin proxy fetched in init, takes the west side
            // and the buttons the east side.
            bottomPanel.add(computePanel, BorderLayout.WEST);
            bottomPanel.add(buttonPanel, BorderLayout.EAST);

            // Assemble:
            JPanel pane = new JPanel();
            // The tabs stack above the bottom panel along the vertical axis.
            pane.setLayout(new BoxLayout(pane, BoxLayout.Y_AXIS));
            pane.add(ForecastAlternativeDialog.this.tabs);
            pane.add(bottomPanel);

            // Tab changes update the reset button state.
            ForecastAlternativeDialog.this.tabs.getModel().addChangeListener(ForecastAlternativeDialog.this);
            
            // Set Active
            int activeIndex = ForecastAlternativeDialog.this.tabs.indexOfComponent(ForecastAlternativeDialog.this.lossRatePanel);
            
            // The first element panel takes precedence over the loss-rate tab; indexOfComponent
            // returns -1 for a component not among the tabs, such as the loss-rate panel when
            // hasLossRateFactors is false.
            if (!elementPanels.isEmpty()) {
                activeIndex = ForecastAlternativeDialog.this.tabs.indexOfComponent(ForecastAlternativeDialog.this.elementPanels.get(0));
            }
            
            // The change listener is already registered, so a change of selection here already
            // reaches stateChanged. Without either tab the first tab added stays selected.
            if (activeIndex >= 0) {
                ForecastAlternativeDialog.this.tabs.setSelectedIndex(activeIndex);
            }

            // Make the dialog visible.
            ForecastAlternativeDialog.this.getContentPane().add(pane);
            // The dialog becomes visible only at the end of this task, after every tab is in
            // place.
            ForecastAlternativeDialog.this.setVisible(true);
        });
    }

    /**
     * Calls the dispose methods of all child (panel) objects and sets the
     * compute panel and listener references to null. Stops all listeners.
     */
    private void releaseAll() {

        // Dispose of the compute panel.
        if (this.computePanel != null) {
            // Nulling the field makes a later call skip the compute panel.
            this.computePanel.dispose();
            this.computePanel = null;
        }

        // Dispose loss rate section.
        this.lossRatePanel.dispose();

        // Dispose initial/baseflow section.
        this.initialBaseflowPanel.dispose();

        // Dispose reservoirs section.
        this.reservoirsPanel.dispose();

        // Next we remove panels from the dialog's list of panels. We iterate 
        // over a copy of that list.
        List<ElementPanel> panelsToDelete = new ArrayList<>(this.elementPanels);

        // Iterate over the panels and dispose of them.
        for (int i = 0; i < panelsToDelete.size(); i++) {
            ElementPanel panel = panelsToDelete.get(i);
            panel.dispose();
        }

        // Get rid of the panels:
        this.elementPanels.clear();

        // Release listeners:
        if (this.projectListener != null) {
            // Each listener is disposed and then nulled, so a repeated release skips it.
            this.projectListener.dispose();
            this.projectListener = null;
        }

        if (this.engineListener != null) {
            this.engineListener.dispose();
            this.engineListener = null;
        }

        if (this.alternativeListener != null) {
            this.alternativeListener.dispose();
            this.alternativeListener = null;
        }
    }

    /**
     * Closes the dialog, first offering to apply unapplied changes when
     * queryUser is set.
     */
    public void close(boolean queryUser) {

        // Check for unapplied changes, query the user, and Apply as requested.
        if (!queryUser) {
            // Skip querying the user about unapplied changes.
        } else if (this.lossRatePanel.hasChanges()) {
            // Only the first source of changes found gives a prompt, checking the fixed panels in
            // order and then the element panels; yes applies every panel through apply, and no
            // goes on to close without applying.
            if (JOptionPane.showConfirmDialog(this,
                    Messages.get("ForeCombined_Close_Warning"),
                    this.getModelDirectory(), JOptionPane.YES_NO_OPTION,
                    JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION) {
                this.apply();
            }
        } else if (this.initialBaseflowPanel.hasChanges()) {
            if (JOptionPane.showConfirmDialog(this,
                    Messages.get("ForeCombined_Close_Warning"),
                    this.getModelDirectory(), JOptionPane.YES_NO_OPTION,
                    JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION) {
                this.apply();
            }
        } else if (this.reservoirsPanel.hasChanges()) {
            if (JOptionPane.showConfirmDialog(this,
                    Messages.get("ForeCombined_Close_Warning"),
                    this.getModelDirectory(), JOptionPane.YES_NO_OPTION,
                    JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION) {
                this.apply();
            }

            // Otherwise check the element panels for unapplied changes.
        } else if (this.elementPanels.size() > 0) {
            // The loop stops at the first element panel with changes, so at most one prompt is
            // shown.
            for (int i = 0; i < this.elementPanels.size(); i++) {
                ElementPanel elementPanel = this.elementPanels.get(i);

                if (elementPanel.hasChanges()) {
                    if (JOptionPane.showConfirmDialog(this,
                            Messages.get("ForeCombined_Close_Warning"),
                            this.getModelDirectory(), JOptionPane.YES_NO_OPTION,
                            JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION) {
                        this.apply();
                    }

                    break;
                }
            }
        }

        // Closing goes ahead after any answer: hide, call hideDialog on the dialog manager,
        // release panels and listeners, then dispose.
        this.setVisible(false);
        Hms.hmsDialogManager().hideDialog();

        // Release all panels and listeners.
        this.releaseAll();

        // Destroy this dialog.
        this.dispose();
    }

    /**
     * Adds panels for loss methods that have none yet.
     */
    final void addLossPanels() {
        // Queued so that LossAddTask sees elementPanels after any earlier queued build or add; it
        // calls addPanel for each loss method with no equal panel, and addPanel queues yet another
        // task.
        SwingUtilities.invokeLater(new LossAddTask(this));
    }

    /**
     * Adds panels for transform methods that have none yet.
     */
    final void addTransformPanels() {
        SwingUtilities.invokeLater(new TransformAddTask(this));
    }

    /**
     * Adds panels for baseflow methods that have none yet.
     */
    final void addBaseflowPanels() {
        // BaseflowAddTask checks the baseflow zone rather than a link name before adding anything.
        SwingUtilities.invokeLater(new BaseflowAddTask(this));
    }

    /**
     * Adds panels for route methods that have none yet.
     */
    final void addRoutePanels() {
        SwingUtilities.invokeLater(new RouteAddTask(this));
    }

    /**
     * Adds panels for snow methods that have none yet.
     */
    final void addSnowPanels() {

        // Same scheme as LossAddTask: collect the snow methods that have no panel with an equal
        // category, then call addPanel for each, which queues a further task, so the new tabs
        // appear only after this task ends.
        SwingUtilities.invokeLater(() -> {
            // No panels to add without a link name.
            String snowMethod = ForecastAlternativeDialog.this.getAlternative().getOutputLinkName();

            // A null or empty output link name means no snow panels are added at all.
            if (snowMethod == null || snowMethod.length() < 1) {
                return;
            }

            List<SnowMethod> aSnowMethods = BasinFilter.snowMethods(ForecastAlternativeDialog.this.getSubbasins());
            List<SnowMethod> snowMethods = new ArrayList<>();

            for (int index = 0; index < aSnowMethods.size(); index++) {
                boolean has = false;
                SnowMethod method = aSnowMethods.get(index);

                // Matching uses equals on the whole category, so a method already shown keeps its
                // single panel.
                for (int pindex = 0; pindex < ForecastAlternativeDialog.this.elementPanels.size(); pindex++) {
                    ElementPanel panel = ForecastAlternativeDialog.this.elementPanels.get(pindex);

                    if (panel.getCategory().equals(method)) {
                        has = true;
                        break;
                    }
                }

                // If no panel is found which has the method as a category, add it:
                if (!has) {
                    snowMethods.add(method);
                }
            }

            for (int index = 0; index < snowMethods.size(); index++) {
                SnowMethod snowMethod2 = snowMethods.get(index);
                ForecastAlternativeDialog.this.addPanel(snowMethod2);
            }
        });
    }

    /**
     * Removes the loss method panels.
     */
    final void removeLossPanels() {
        SwingUtilities.invokeLater(new LossRemovalTask(this));
    }

    /**
     * Removes the transform method panels.
     */
    final void removeTransformPanels() {
        SwingUtilities.invokeLater(new TransformRemovalTask(this));
    }

    /**
     * Removes the baseflow method panels.
     */
    final void removeBaseflowPanels() {
        SwingUtilities.invokeLater(new BaseflowRemovalTask(this));
    }

    /**
     * Removes the route method panels.
     */
    final void removeRoutePanels() {
        SwingUtilities.invokeLater(new RouteRemovalTask(this));
    }

    /**
     * Removes the snow method panels.
     */
    final void removeSnowPanels() {

        // Collecting first and removing later keeps the for-each over elementPanels from seeing
        // the list change; each removeCategory queues a CategoryRemovalTask that runs after this
        // task and removes the first panel with that category.
        SwingUtilities.invokeLater(() -> {
            // Collect the snow methods of all snow panels.
            List<SnowMethod> snowMethods = new ArrayList<>();

            for (ElementPanel panel : ForecastAlternativeDialog.this.elementPanels) {

                // The element type does not match.
                if (!panel.getCategory().getElementType().equals(ElementType.SNOW)) {
                    continue;
                }

                // The cast expects every SNOW panel to carry a SnowMethod category.
                SnowMethod method = (SnowMethod) panel.getCategory();
                snowMethods.add(method);
            }

            // For each snow method in the list of methods to delete:
            for (SnowMethod snowMethod : snowMethods) {
                // CategoryRemovalTask calls close(false) once elementPanels is empty, so removing
                // the last remaining snow panels can close the whole dialog.
                ForecastAlternativeDialog.this.removeCategory(snowMethod);
            }
        });
    }

    // <editor-fold defaultstate="collapsed" desc="Listeners">
    @Override
    public void actionPerformed(ActionEvent actionEvent) {

        String command = actionEvent.getActionCommand();

        // compareTo returning 0 means the command equals the string; the commands come from
        // setActionCommand in build.
        if (command.compareTo("apply") == 0) {
            this.apply();
        } else if (command.compareTo("close") == 0) {
            this.close(true);
        } else if (command.compareTo("reset") == 0) {

            // Reset acts on the selected tab, found by its component name; only the
            // initial-baseflow and reservoirs tabs have a reset, which matches when stateChanged
            // enables the button.
            int tabIndex = this.tabs.getSelectedIndex();
            String name = this.tabs.getComponentAt(tabIndex).getName();

            if (name.equals(Messages.get("ForeCombined_InitialBaseflowTab"))) {
                this.initialBaseflowPanel.reset();
            } else if (name.equals(Messages.get("ForeCombined_ReservoirsTab"))) {
                // Reservoir changes are discarded before the reset, while the initial-baseflow
                // panel only gets reset.
                this.reservoirsPanel.discardChanges();
                this.reservoirsPanel.reset();
            }
        } else if (command.compareTo("open_sliders") == 0) {
            // The dialog manager gets a null first argument together with this alternative.
            Hms.hmsDialogManager().openSlidersDialog(null, this.alternative);
        }
    }

    @Override
    public void stateChanged(ChangeEvent changeEvent) {

        // Cross Check.
        if (!changeEvent.getSource().equals(this.tabs.getModel())) {
            // Events from any source other than the tab model are ignored.
            return;
        }

        // The reset state follows the selected tab's component name, the same names the reset
        // command checks.
        int tabIndex = this.tabs.getSelectedIndex();
        Component component = this.tabs.getComponentAt(tabIndex);
        String name = component.getName();

        // Update the reset button state.
        if (name.equals(Messages.get("ForeCombined_InitialBaseflowTab"))) {
            this.resetButton.setEnabled(true);
        } else if (name.equals(Messages.get("ForeCombined_ReservoirsTab"))) {
            this.resetButton.setEnabled(true);
        } else {
            this.resetButton.setEnabled(false);
        }
    }

    /**
     * Closes the dialog on a window closing event and passes along all other
     * window events.
     */
    @Override
    public void processWindowEvent(WindowEvent windowEvent) {

        // 201 is the value of WindowEvent.WINDOW_CLOSING; closing the window goes through
        // close(true) and its prompt, and every other event gets the default handling.
        if (windowEvent.getID() == 201) {
            this.close(true);
        } else {
            super.processWindowEvent(windowEvent);
        }
    }
    // </editor-fold>
}
