package hms.gui.basin.reservoir;

import hms.NodeType;
import hms.Messages;
import hms.gui.basin.BasinElementPanel;
import hms.gui.basin.DamTopPanel;
import hms.gui.basin.DamBreakPanel;
import hms.gui.basin.ElementPanel;
import hms.gui.basin.MethodChooser;
import hms.gui.basin.SedimentRows;
import hms.gui.combo.YesNoChooser;
import hms.gui.basin.editor.BasePanel.ParameterRows;
import hms.gui.spillway.SpillwayGatePanel;
import hms.gui.spillway.SpillwayPanel;
import hms.gui.structure.editor.PumpEditor;
import hms.gui.widgets.FormGridLayout;
import hms.gui.widgets.FormLabel;
import hms.gui.widgets.FormColumns;
import hms.gui.widgets.SelectableComboBox;
import hms.model.basin.BasinElement;
import hms.model.basin.BasinModel;
import hms.model.basin.ReservoirElement;
import hms.model.basin.hydraulics.HydraulicLink;
import hms.model.basin.hydraulics.Pump;
import hms.model.basin.reservoir.BaseRoute;
import hms.model.basin.reservoir.HydraulicElement;
import hms.model.basin.reservoir.OutflowMethod;
import hms.model.basin.reservoir.RoutingCurveType;
import hms.model.basin.reservoir.SpecifiedOutflowRoute;
import hms.model.basin.reservoir.StateVariable;
import hms.model.data.DataPaths;
import hms.model.data.DataRecord;
import hms.model.data.DataStore;
import hms.model.data.gage.GageType;
import hms.model.data.gage.SeriesRecord;
import hms.model.data.grid.DataType;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Main tab of a reservoir: the basin and element names, the description and the downstream
 * element, the choice of the reservoir's routing method with its curve, tables and initial
 * condition, the values of that method, and one section for each of its outlets, spillways and
 * pumps; a specified outflow also chooses the gage it releases. A reservoir routed through its outlet structures also chooses how many of each it has,
 * and shows a panel for each dam top and for the dam break.
 */
public class ReservoirPanel extends BasinElementPanel {

    /** The routing methods offered; a reservoir always has one. */
    private static final List<OutflowMethod> ROUTE_METHODS = List.of(OutflowMethod.OUTFLOW_CURVE,
            OutflowMethod.OUTFLOW_STRUCTURES, OutflowMethod.SPECIFIED_OUTFLOW, OutflowMethod.RULE_BASED);

    /** The numbers of outlets, spillways, dam tops or pumps offered. */
    private static final List<Integer> COUNTS = List.of(0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10);

    private final transient ReservoirElement reservoir;

    /** The header and the routing method's and outlet structures' rows. */
    private final JPanel form = new JPanel();

    /** The spillway, gate, dam top and dam break panels, one below another. */
    private final JPanel structures = new JPanel();

    private transient ParameterRows routeRows;

    /** The rows that choose the route, its curve and tables, its initial condition and structures. */
    private final transient List<MethodChooser<?>> routeChoices = new ArrayList<>();

    /** One row set for each outlet and pump, after its section label. */
    private final transient List<ParameterRows> linkRows = new ArrayList<>();
    private final List<FormLabel> linkLabels = new ArrayList<>();

    /** The editor of each pump, after its section label, with its head-discharge table. */
    private final transient List<PumpEditor> pumpEditors = new ArrayList<>();
    private final List<FormLabel> pumpLabels = new ArrayList<>();

    private final List<DamTopPanel> damTopPanels = new ArrayList<>();

    /** The editor of each spillway, then those of its gates, in the order shown. */
    private final List<ElementPanel> spillwayPanels = new ArrayList<>();
    private DamBreakPanel damBreakPanel;

    /**
     * @param element the reservoir edited
     * @param model   the basin model that holds it
     */
    public ReservoirPanel(BasinElement element, BasinModel model) {
        super(element, model);
        this.reservoir = (ReservoirElement) element;
        init();
    }

    @Override
    public void init() {
        super.initComponents(false);
        setLayout(new BorderLayout());
        form.setLayout(FormGridLayout.create(FormColumns.THREE));
        structures.setLayout(new BoxLayout(structures, BoxLayout.Y_AXIS));
        add(form, BorderLayout.NORTH);
        add(structures, BorderLayout.CENTER);

        routeRows = new ParameterRows(() -> {
            BaseRoute route = reservoir.getRoute();
            if (route instanceof SpecifiedOutflowRoute specified) {
                // The release is held to the allowable discharge and the pool to its capacity.
                List<Object> rows = new ArrayList<>(route.getParameters());
                rows.add(specified.getAllowableDischarge());
                rows.add(specified.getStorageCapacity());
                return rows;
            }
            return route == null ? List.of() : route.getParameters();
        }, reservoir);
        buildChoices();
        buildStructures();
        layoutForm();
        setControlsEnabled(true);
    }

    /**
     * Builds the rows that choose the route and what the route it holds now is made of. The
     * route's method is given to the reservoir and the other choices to its route; either way
     * the reservoir's editor then loads every tab again.
     */
    private void buildChoices() {
        routeChoices.clear();
        routeChoices.add(new MethodChooser<>(reservoir, "ElementReservoir_Method_L", ROUTE_METHODS,
                OutflowMethod::toString,
                () -> reservoir.getRoute() == null ? OutflowMethod.NONE : reservoir.getRoute().getRouteType(),
                reservoir::setRouteMethod));
        BaseRoute route = reservoir.getRoute();
        if (route == null) {
            return;
        }
        List<RoutingCurveType> curves = new ArrayList<>(route.getRoutingCurveTypes());
        Collections.sort(curves);
        routeChoices.add(choice("ElementReservoir_RoutingCurve_L", curves, RoutingCurveType::toString,
                route::getRoutingCurve, route::setRoutingCurve));
        for (DataType table : tablesOf(route.getRoutingCurve())) {
            List<String> names = new ArrayList<>();
            for (Object record : DataStore.pairedData().getRecords(table)) {
                names.add(((DataRecord) record).getName());
            }
            names.sort(DataPaths.nameComparator());
            names.add(0, "");
            routeChoices.add(choice("ElementReservoir_" + table.name() + "_L", names,
                    name -> name.isEmpty() ? SelectableComboBox.NONE : name, () -> route.getTable(table),
                    name -> route.setTable(table, name)));
        }
        if (route instanceof SpecifiedOutflowRoute specified) {
            // The gage whose flow the route releases, chosen as the pool's tables are.
            List<String> gages = new ArrayList<>(DataStore.getGageManager().getRecords(GageType.FLOW_GAGE)
                    .stream().map(SeriesRecord::getName).toList());
            gages.add(0, "");
            routeChoices.add(choice("ElementReservoir_OutflowGage_L", gages,
                    name -> name.isEmpty() ? SelectableComboBox.NONE : name, specified::getOutflowGageName,
                    specified::setOutflowGageName));
        }
        routeChoices.add(choice("ElementReservoir_Initial_L", List.of(StateVariable.values()), StateVariable::toString,
                route::getStateVariable, variable -> route.setInitialValue(variable, null)));
        if (route instanceof HydraulicElement outlets) {
            routeChoices.add(choice("ElementReservoir_Outlets", COUNTS, String::valueOf, outlets::getOutletCount,
                    outlets::setOutletCount));
            routeChoices.add(choice("ElementReservoir_Spillways", COUNTS, String::valueOf, outlets::getSpillwayCount,
                    outlets::setSpillwayCount));
            routeChoices.add(choice("ElementReservoir_DamTops", COUNTS, String::valueOf, outlets::getDamTopCount,
                    outlets::setDamTopCount));
            routeChoices.add(choice("ElementReservoir_Pumps", COUNTS, String::valueOf, outlets::getPumpCount,
                    outlets::setPumpCount));
            routeChoices.add(choice("ElementReservoir_DamBreak", List.of(false, true),
                    flag -> flag ? YesNoChooser.yesLabel : YesNoChooser.noLabel, outlets::hasDamBreak,
                    outlets::setDamBreak));
        }
    }

    /**
     * A row that chooses a part of the route without asking first. The basin model is told that
     * the route changed, so the editor lays this form out again for it and the explorer shows
     * the route's structures.
     */
    private <T> MethodChooser<T> choice(String labelKey, List<T> choices, Function<T, String> names,
            Supplier<T> current, Consumer<T> select) {
        return new MethodChooser<>(reservoir, labelKey, choices, names, current, value -> {
            select.accept(value);
            basin.methodChanged(reservoir, hms.model.ElementType.RESERVOIR);
        }).withoutWarning();
    }

    /**
     * @return the tables a curve type reads: the pool's elevation-storage or elevation-area
     *         table, and its storage-outflow or elevation-outflow table where the outflow comes
     *         from the curve
     */
    private static List<DataType> tablesOf(RoutingCurveType curve) {
        return switch (curve) {
            case STORAGE_OUTFLOW -> List.of(DataType.STORAGE_OUTFLOW_TABLE);
            case ELEVATION_STORAGE -> List.of(DataType.ELEVATION_STORAGE_TABLE);
            case ELEVATION_AREA -> List.of(DataType.ELEVATION_AREA_TABLE);
            case ELEVATION_STORAGE_OUTFLOW -> List.of(DataType.ELEVATION_STORAGE_TABLE, DataType.STORAGE_OUTFLOW_TABLE);
            case ELEVATION_AREA_OUTFLOW -> List.of(DataType.ELEVATION_AREA_TABLE, DataType.STAGE_FLOW_TABLE);
            default -> List.of();
        };
    }

    /**
     * Builds the rows of each outlet and pump, and the panels of the spillways, dam tops and the
     * dam break, for the structures the routing method holds now.
     */
    private void buildStructures() {
        linkRows.clear();
        linkLabels.clear();
        releasePumps();
        for (DamTopPanel panel : damTopPanels) {
            panel.release();
        }
        damTopPanels.clear();
        releaseSpillways();
        if (damBreakPanel != null) {
            damBreakPanel.release();
            damBreakPanel = null;
        }
        structures.removeAll();
        if (!(reservoir.getRoute() instanceof HydraulicElement outlets)) {
            return;
        }
        // The route numbers its structures from 1, as the explorer's nodes do.
        for (int i = 1; i <= outlets.getOutletCount(); i++) {
            addLink("ElementReservoir_Outlet", outlets.getOutlet(i));
        }
        for (int i = 1; i <= outlets.getSpillwayCount(); i++) {
            addSpillway(i);
        }
        for (int i = 1; i <= outlets.getPumpCount(); i++) {
            Pump pump = outlets.getPump(i);
            pumpLabels.add(sectionLabel("ElementReservoir_Pump", pump));
            pumpEditors.add(PumpEditor.create(pump));
        }
        for (int i = 1; i <= outlets.getDamTopCount(); i++) {
            DamTopPanel panel = new DamTopPanel(basin, reservoir, i);
            damTopPanels.add(panel);
            structures.add(panel);
        }
        if (outlets.hasDamBreak()) {
            damBreakPanel = new DamBreakPanel(reservoir, basin);
            structures.add(damBreakPanel);
        }
    }

    /**
     * Adds the editor of a spillway and one for each of its gates. The spillway editor sets the
     * gate count as soon as it is changed, so the gate editors are built again after it.
     */
    private void addSpillway(int index) {
        SpillwayPanel panel = new SpillwayPanel(basin, reservoir, index);
        spillwayPanels.add(panel);
        structures.add(panel);
        int count = ((HydraulicElement) reservoir.getRoute()).getSpillway(index).getGateCount();
        for (int gate = 1; gate <= count; gate++) {
            SpillwayGatePanel gatePanel = new SpillwayGatePanel(reservoir, basin, index, gate);
            spillwayPanels.add(gatePanel);
            structures.add(gatePanel);
        }
        panel.addPropertyChangeListener("GateCountChanged", e -> SwingUtilities.invokeLater(() -> {
            buildStructures();
            layoutForm();
            revalidate();
            repaint();
        }));
    }

    private void releaseSpillways() {
        for (ElementPanel panel : spillwayPanels) {
            panel.release();
        }
        spillwayPanels.clear();
    }

    private void releasePumps() {
        for (PumpEditor editor : pumpEditors) {
            editor.dispose();
        }
        pumpEditors.clear();
        pumpLabels.clear();
    }

    private void addLink(String key, HydraulicLink link) {
        if (link == null) {
            return;
        }
        linkLabels.add(sectionLabel(key, link));
        linkRows.add(new ParameterRows(link::getParameters, reservoir));
    }

    /** @return the bold caption of an outlet's or a pump's section */
    private static FormLabel sectionLabel(String key, HydraulicLink link) {
        FormLabel label = new FormLabel(Messages.getString(key) + " " + link.getLabel());
        label.setBold(true);
        return label;
    }

    private void layoutForm() {
        form.removeAll();
        List<Component> cells = new ArrayList<>(List.of(
                basinNameCaptionLabel, basinNameLabel, basinNameButton,
                nameCaptionLabel, nameLabel, nameButton,
                descriptionCaptionLabel, descriptionField, descriptionButton,
                downstreamCaptionLabel, downstreamCombo, downstreamButton));
        for (MethodChooser<?> choice : routeChoices) {
            cells.addAll(List.of(choice.getComponents()));
        }
        cells.addAll(List.of(routeRows.getComponents()));
        // Whether the reservoir routes sediment and by which method.
        cells.addAll(List.of(new SedimentRows(reservoir).getComponents()));
        for (int i = 0; i < linkRows.size(); i++) {
            cells.add(linkLabels.get(i));
            cells.add(FormGridLayout.filler());
            cells.add(FormGridLayout.filler());
            cells.addAll(List.of(linkRows.get(i).getComponents()));
        }
        for (int i = 0; i < pumpEditors.size(); i++) {
            cells.add(pumpLabels.get(i));
            cells.add(FormGridLayout.filler());
            cells.add(FormGridLayout.filler());
            cells.addAll(List.of(pumpEditors.get(i).getComponents()));
        }
        for (Component cell : cells) {
            form.add(cell);
        }
        revalidate();
        repaint();
    }

    @Override
    public boolean hasChanges(NodeType event) {
        if (super.hasChanges(event)) {
            return true;
        }
        if (!NodeType.BASIN.equals(event)) {
            return false;
        }
        boolean changed = routeRows.isModified() || linkRows.stream().anyMatch(ParameterRows::isModified)
                || pumpEditors.stream().anyMatch(PumpEditor::isModified);
        for (DamTopPanel panel : damTopPanels) {
            changed |= panel.hasChanges(event);
        }
        for (ElementPanel panel : spillwayPanels) {
            changed |= panel.hasChanges(event);
        }
        return changed || damBreakPanel != null && damBreakPanel.hasChanges(event);
    }

    /**
     * Stores the description and downstream element, the routing method's values and those of
     * every outlet structure.
     */
    @Override
    public boolean apply() {
        // The spillway editors store the element's description and downstream element as they
        // were shown to them, so they go first and this panel's own fields win.
        boolean stored = true;
        for (ElementPanel panel : spillwayPanels) {
            stored &= panel.apply();
        }
        // The fields are shown again only after every value is stored, which they would drop.
        stored &= applyFields(false);
        stored &= routeRows.commit();
        for (ParameterRows rows : linkRows) {
            stored &= rows.commit();
        }
        for (PumpEditor editor : pumpEditors) {
            editor.apply();
        }
        for (DamTopPanel panel : damTopPanels) {
            stored &= panel.apply();
        }
        if (damBreakPanel != null) {
            stored &= damBreakPanel.apply();
        }
        updateState();
        return stored;
    }

    /**
     * Shows the reservoir's values again, with the outlet structures it holds now.
     */
    @Override
    public void updateState() {
        super.updateState();
        routeRows.refresh();
        buildChoices();
        buildStructures();
        layoutForm();
    }

    /**
     * Shows the reservoir as it is now, after its route was chosen anew.
     */
    @Override
    public void refresh() {
        updateState();
    }

    @Override
    public void dispose() {
        super.dispose();
        releasePumps();
        for (DamTopPanel panel : damTopPanels) {
            panel.release();
        }
        damTopPanels.clear();
        releaseSpillways();
        if (damBreakPanel != null) {
            damBreakPanel.release();
            damBreakPanel = null;
        }
        disposed = true;
    }
}
