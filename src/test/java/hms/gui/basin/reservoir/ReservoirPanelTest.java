/*
 * Drives the reservoir element editor and the spillway editors against basin models loaded from
 * small files written to a temporary folder, and checks that edits reach the route's structures
 * and survive a write and a reload. Fields, combo boxes and spinners are found by recursive
 * searches of the Swing component tree: a field by the start of its text, a box by an item it
 * offers. Most tests follow one order: create a project, write and load the basin, build the
 * panel, edit, apply, then write the file and load it again. One test listens on the root logger
 * and requires that an apply logs nothing.
 */
package hms.gui.basin.reservoir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import hec.heclib.util.HecDoubleArray;

import hms.NodeType;
import hms.gui.combo.FunctionSelector;
import hms.gui.spillway.RadialGateEditor;
import hms.gui.spillway.RatingCurveEditor;
import hms.gui.spillway.WeirEditor;
import hms.gui.widgets.SelectableComboBox;
import hms.gui.widgets.SpinnerField;
import hms.gui.widgets.ValueField;
import hms.model.Project;
import hms.model.UncertaintyParameter;
import hms.model.basin.BasinModel;
import hms.model.basin.ReservoirElement;
import hms.model.basin.hydraulics.GateMethod;
import hms.model.basin.hydraulics.HeadCurve;
import hms.model.basin.hydraulics.LevelDamTop;
import hms.model.basin.hydraulics.ProgressIndicator;
import hms.model.basin.hydraulics.RadialGate;
import hms.model.basin.hydraulics.RatingCurve;
import hms.model.basin.hydraulics.Weir;
import hms.model.basin.reservoir.HydraulicElement;
import hms.model.basin.reservoir.OutflowMethod;
import hms.model.basin.reservoir.SpecifiedOutflowRoute;
import hms.model.data.DataStore;
import hms.model.data.RatingTable;
import hms.model.data.gage.GageType;
import hms.model.data.grid.DataType;
import hms.results.ComputedRun;

import java.awt.Component;
import java.awt.Container;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A reservoir's outlet and spillway as the element editor shows them: a value typed into the
 * structure's row is applied to it, saved with the basin model and read back when the file is
 * loaded again.
 */
class ReservoirPanelTest {

    /**
     * Each test gets a fresh temporary folder that holds its project and basin files.
     */
    @TempDir
    Path dir;

    /**
     * Every basin load in this class goes through this helper, so the folder and the remaining
     * arguments are the same each time.
     */
    private BasinModel load(Path file) {
        return BasinModel.load(file.toString(), dir.toString(), 2, false, false);
    }

    /**
     * assertInstanceOf fails the test if Pond is missing or its route is not a HydraulicElement;
     * outlets are numbered from 1, and the first parameter of outlet 1 is the value that the
     * file's CenterElevation sets in these tests.
     */
    private static double centerElevation(BasinModel basin) {
        ReservoirElement pond = assertInstanceOf(ReservoirElement.class, basin.getElement("Pond"));
        HydraulicElement outlets = assertInstanceOf(HydraulicElement.class, pond.getRoute());
        return ((UncertaintyParameter) outlets.getOutlet(1).getParameters().get(0)).getValue().value();
    }

    /** The first field of the panel that shows a text starting with the prefix, or null. */
    private static ValueField field(Container parent, String prefix) {
        // Searches depth-first in component order, testing each child before its own children, and
        // returns the first match; because the match is on a prefix, a field whose text starts
        // with the same digits earlier in the tree would be returned instead.
        for (Component child : parent.getComponents()) {
            if (child instanceof ValueField value && value.getText().startsWith(prefix)) {
                return value;
            }
            // The recursive result is matched with instanceof, so a null from a subtree with no
            // match falls through to the next sibling.
            if (child instanceof Container inner && field(inner, prefix) instanceof ValueField found) {
                return found;
            }
        }
        return null;
    }

    /** The first box of the panel that offers the item, or null. */
    private static <T extends SelectableComboBox<?>> T box(Container parent, Class<T> kind, Object item) {
        // Each box of the requested class is scanned item by item with equals, so the item must
        // equal the stored object, not just look like its text.
        for (Component child : parent.getComponents()) {
            if (kind.isInstance(child)) {
                SelectableComboBox<?> combo = (SelectableComboBox<?>) child;
                for (int i = 0; i < combo.getItemCount(); i++) {
                    if (item.equals(combo.getItemAt(i))) {
                        return kind.cast(child);
                    }
                }
            }
            // The instanceof against the raw box type only screens out null; the nested match is
            // then cast back to the requested class.
            if (child instanceof Container inner && box(inner, kind, item) instanceof SelectableComboBox<?> found) {
                return kind.cast(found);
            }
        }
        return null;
    }

    /**
     * Adds a two-point table of the given name and type to the data store's source; the tests call
     * this before building the panel, and then search for a box that offers the name.
     */
    private static void addTable(String name, DataType type) {
        RatingTable table = new RatingTable(name, type);
        table.setValues(new HecDoubleArray(new double[]{0, 10}), new HecDoubleArray(new double[]{0, 100}));
        DataStore.getDataSource().add(table);
    }

    @Test
    void aSpecifiedReleaseChoosesItsPoolTableAndGageInTheEditor() throws IOException {
        // The project is built only for its side effects, and the basin file is written into the
        // same folder.
        new Project("Pond", dir.resolve("Pond.hms").toString(), "", null, null);
        addTable("Lake Curve", DataType.ELEVATION_STORAGE_TABLE);
        // A flow gage named Release is created before the panel so the specified-outflow layout
        // has a gage to choose.
        ComputedRun.gage("Release", GageType.FLOW_GAGE, "FLOW", "M3/S", 0, 10);
        Path file = dir.resolve("Pond.basin");
        Files.writeString(file, String.join("\n", "Basin: Pond", "End:", "", "Reservoir: Pond", "End:", ""));
        BasinModel basin = load(file);
        ReservoirElement pond = (ReservoirElement) basin.getElement("Pond");
        // The route is switched in code before the panel is built, so the panel opens on the
        // specified-outflow layout.
        pond.setRouteMethod(OutflowMethod.SPECIFIED_OUTFLOW);
        ReservoirPanel panel = new ReservoirPanel(pond, basin);
        // Each choice is given to the route at once, and the form is laid out again after it.
        box(panel, SelectableComboBox.class, "Lake Curve").setSelectedItem("Lake Curve");
        // The gage box is searched for anew after the first choice rather than found in advance,
        // since the form may have been laid out again in between.
        box(panel, SelectableComboBox.class, "Release").setSelectedItem("Release");

        // No apply is called: the written file carries both names only if each choice reached the
        // route when it was made.
        assertEquals(0, basin.write(file.toString()));
        SpecifiedOutflowRoute read = assertInstanceOf(SpecifiedOutflowRoute.class,
                ((ReservoirElement) load(file).getElement("Pond")).getRoute());
        assertEquals(List.of("Lake Curve", "Release"),
                List.of(read.getTable(DataType.ELEVATION_STORAGE_TABLE), read.getOutflowGageName()));
    }

    @Test
    void aPumpChoosesItsHeadDischargeTableInTheEditor() throws IOException {
        new Project("Pond", dir.resolve("Pond.hms").toString(), "", null, null);
        addTable("Pump Curve", DataType.STAGE_FLOW_TABLE);
        Path file = dir.resolve("Pond.basin");
        Files.writeString(file, String.join("\n", "Basin: Pond", "End:", "", "Reservoir: Pond",
                "     Route: Outflow Structures", "     Pump: Head-Discharge", "     End Pump:", "End:", ""));
        BasinModel basin = load(file);
        ReservoirPanel panel = new ReservoirPanel(basin.getElement("Pond"), basin);
        // The pump is fetched from the model, not the panel, so each apply's effect on it can be
        // read directly.
        HeadCurve pump = (HeadCurve) ((HydraulicElement) ((ReservoirElement) basin.getElement("Pond")).getRoute()).getPump(1);
        // The selector left at none names no table.
        assertTrue(panel.apply());
        assertEquals("", pump.getHeadCurve());
        // The table is chosen only after a first apply has stored an empty name, so the second
        // apply must replace it.
        box(panel, FunctionSelector.class, "Pump Curve").setSelectedItem("Pump Curve");
        assertTrue(panel.apply());

        assertEquals(0, basin.write(file.toString()));
        HydraulicElement read = (HydraulicElement) ((ReservoirElement) load(file).getElement("Pond")).getRoute();
        assertEquals("Pump Curve", assertInstanceOf(HeadCurve.class, read.getPump(1)).getHeadCurve());
    }

    /** A pump's intake elevation typed in its rows is a change the editor still has to store. */
    @Test
    void anEditedPumpElevationIsAPendingChange() throws IOException {
        new Project("Pond", dir.resolve("Pond.hms").toString(), "", null, null);
        Path file = dir.resolve("Pond.basin");
        Files.writeString(file, String.join("\n", "Basin: Pond", "End:", "", "Reservoir: Pond",
                "     Route: Outflow Structures", "     Pump: Head-Discharge", "     IntakeElevation: 90",
                "     End Pump:", "End:", ""));
        BasinModel basin = load(file);
        ReservoirPanel panel = new ReservoirPanel(basin.getElement("Pond"), basin);
        // The intake elevation's field is found by its text 90; if no field matched, field would
        // return null and setText would throw.
        field(panel, "90").setText("91");

        // hasChanges is asked without any apply, so the edit must count while it is still only in
        // the field.
        assertTrue(panel.hasChanges(NodeType.BASIN));
    }

    /** The up arrow of a radial gate's count goes past the count the gate was loaded with. */
    @Test
    void aRadialGateCountCanBeRaised() {
        RadialGate gate = new RadialGate(null);
        // The count starts at 2 before the editor is created, so the editor's spinner opens on
        // that loaded count.
        gate.setGateCount("2");
        RadialGateEditor editor = new RadialGateEditor(gate);
        SpinnerField count = (SpinnerField) List.of(editor.getComponents()).stream()
                .filter(SpinnerField.class::isInstance).findFirst().orElseThrow();
        // The spinner's next value after 2 is set and applied, and the gate must then hold 3.
        count.setValue(count.getNextValue());
        editor.apply();

        assertEquals(3, gate.getGateCount().getIntValue());
    }

    /** A gate added to a specified spillway or a weir outside its editor is shown once the editor reloads. */
    @Test
    void spillwayEditorsReloadTheirGateCount() throws IOException {
        new Project("Pond", dir.resolve("Pond.hms").toString(), "", null, null);
        Path file = dir.resolve("Pond.basin");
        Files.writeString(file, String.join("\n", "Basin: Pond", "End:", "", "Reservoir: Pond",
                "     Route: Outflow Structures", "     Routing Curve: Elevation-Storage", "End:", ""));
        // Only the route is kept from this load; the editors work on it directly, without a panel
        // for the whole reservoir.
        HydraulicElement outlets = (HydraulicElement) ((ReservoirElement) load(file).getElement("Pond")).getRoute();
        // Spillway 1 becomes a rating curve here, and later a broad-crested weir in the same slot.
        outlets.setSpillwayType(ProgressIndicator.RATING_CURVE_SPILLWAY, 1);
        RatingCurve curve = (RatingCurve) outlets.getSpillway(1);
        RatingCurveEditor editor = new RatingCurveEditor(outlets, curve, 1);
        // The gate method is changed on the model after the editor exists, so the count of 1
        // checked below can come only from reload.
        curve.setGateMethod(GateMethod.DEFAULT, 1);
        editor.reload();

        SpinnerField count = (SpinnerField) List.of(editor.getComponents()).stream()
                .filter(SpinnerField.class::isInstance).findFirst().orElseThrow();
        assertEquals(1, count.getValue());

        // A weir editor's own reload refreshes the base controls too.
        outlets.setSpillwayType(ProgressIndicator.BROAD_CRESTED_SPILLWAY, 1);
        Weir weir = (Weir) outlets.getSpillway(1);
        WeirEditor weirEditor = new WeirEditor(outlets, weir, 1);
        weir.setGateMethod(GateMethod.DEFAULT, 1);
        weirEditor.reload();
        count = (SpinnerField) List.of(weirEditor.getComponents()).stream()
                .filter(SpinnerField.class::isInstance).findFirst().orElseThrow();
        assertEquals(1, count.getValue());
    }

    @Test
    void anEditedOutletIsSavedAndReadBack() throws IOException {
        new Project("Pond", dir.resolve("Pond.hms").toString(), "", null, null);
        Path file = dir.resolve("Pond.basin");
        Files.writeString(file, String.join("\n",
                "Basin: Pond",
                "End:",
                "",
                "Reservoir: Pond",
                "     Route: Outflow Structures",
                "     Routing Curve: Elevation-Storage",
                "     Initial Elevation: 100",
                "     Conduit: Orifice",
                "     CenterElevation: 95",
                "     Area: 2",
                "     Coefficient: 0.6",
                "     End Conduit:",
                "End:",
                ""));
        BasinModel basin = load(file);
        ReservoirPanel panel = new ReservoirPanel(basin.getElement("Pond"), basin);
        // The outlet's row shows the value read from the file.
        ValueField center = field(panel, "95");
        // A null here would mean no field starts with 95; the message names that cause before
        // setText could fail.
        assertTrue(center != null, "the outlet's center elevation is shown");

        center.setText("96.5");
        assertTrue(panel.apply());
        // The value is read from the in-memory model right after apply, before anything is
        // written.
        assertEquals(96.5, centerElevation(basin), 1e-9);

        assertEquals(0, basin.write(file.toString()));
        // Reloading the written file shows the value was saved, not only held in memory.
        assertEquals(96.5, centerElevation(load(file)), 1e-9);
    }

    /** After a spillway's gate count changes, a value typed into the outlet's row is still applied. */
    @Test
    void anOutletEditedAfterAGateIsAddedIsApplied() throws Exception {
        new Project("Pond", dir.resolve("Pond.hms").toString(), "", null, null);
        Path file = dir.resolve("Pond.basin");
        Files.writeString(file, String.join("\n", "Basin: Pond", "End:", "", "Reservoir: Pond",
                "     Route: Outflow Structures", "     Routing Curve: Elevation-Storage", "     Initial Elevation: 100",
                "     Conduit: Orifice", "     CenterElevation: 95", "     Area: 2", "     Coefficient: 0.6", "     End Conduit:",
                "     Spillway: Broad-Crested Spillway", "     CrestElevation: 105", "     CrestLength: 25",
                "     WeirCoefficient: 1.7", "     End Spillway:", "End:", ""));
        BasinModel basin = load(file);
        ReservoirPanel panel = new ReservoirPanel(basin.getElement("Pond"), basin);
        // The first spinner in the tree is set to 1, and invokeAndWait blocks until that set has
        // run on the event thread.
        SwingUtilities.invokeAndWait(() -> spinner(panel).setValue(1));
        // The structures are built again on the event thread after the gate count changed.
        SwingUtilities.invokeAndWait(() -> { });

        // The field is searched again after the rebuild, so the text is typed into a row that
        // exists now; the check below shows apply still reaches the outlet.
        field(panel, "95").setText("96.5");
        assertTrue(panel.apply());
        assertEquals(96.5, centerElevation(basin), 1e-9);
    }

    /** The first spinner of the panel, or null. */
    private static SpinnerField spinner(Container parent) {
        // Uses the same depth-first order as field and stops at the first SpinnerField found.
        for (Component child : parent.getComponents()) {
            if (child instanceof SpinnerField found) {
                return found;
            }
            if (child instanceof Container inner && spinner(inner) instanceof SpinnerField found) {
                return found;
            }
        }
        return null;
    }

    @Test
    void anEditedSpillwayIsSavedAndReadBack() throws IOException {
        new Project("Pond", dir.resolve("Pond.hms").toString(), "", null, null);
        Path file = dir.resolve("Pond.basin");
        Files.writeString(file, String.join("\n",
                "Basin: Pond",
                "End:",
                "",
                "Reservoir: Pond",
                "     Route: Outflow Structures",
                "     Routing Curve: Elevation-Storage",
                "     Initial Elevation: 100",
                "     Spillway: Broad-Crested Spillway",
                "     CrestElevation: 105",
                "     CrestLength: 25",
                "     WeirCoefficient: 1.7",
                "     End Spillway:",
                "End:",
                ""));
        BasinModel basin = load(file);
        ReservoirPanel panel = new ReservoirPanel(basin.getElement("Pond"), basin);
        // The spillway's own editor shows the crest read from the file.
        ValueField crest = field(panel, "105");
        // A null here would mean no field starts with 105, and the message names that cause.
        assertTrue(crest != null, "the spillway's crest elevation is shown");

        crest.setText("106.5");
        assertTrue(panel.apply());
        assertEquals(0, basin.write(file.toString()));
        ReservoirElement pond = (ReservoirElement) load(file).getElement("Pond");
        Weir weir = assertInstanceOf(Weir.class, ((HydraulicElement) pond.getRoute()).getSpillway(1));
        // The crest is read from a fresh load of the written file, so it shows that apply and
        // write both kept the new value.
        assertEquals(106.5, weir.getCrest().doubleValue(), 1e-9);
    }

    @Test
    void aReservoirRoutedThroughStructuresKeepsItsOutletSpillwayAndDamTop() throws IOException {
        new Project("Pond", dir.resolve("Pond.hms").toString(), "", null, null);
        Path file = dir.resolve("Pond.basin");
        Files.writeString(file, String.join("\n", "Basin: Pond", "End:", "", "Reservoir: Pond",
                "     Route: Outflow Curve", "End:", ""));
        BasinModel basin = load(file);
        ReservoirElement pond = (ReservoirElement) basin.getElement("Pond");
        // Switching the method changes which route the reservoir holds, so the route is fetched
        // only after the switch.
        pond.setRouteMethod(OutflowMethod.OUTFLOW_STRUCTURES);
        HydraulicElement outlets = (HydraulicElement) pond.getRoute();
        // Each count and the dam break flag is set on the route directly; the panel below is only
        // built and released.
        outlets.setOutletCount(1);
        outlets.setSpillwayCount(1);
        outlets.setDamTopCount(1);
        outlets.setDamBreak(true);
        // The panel builds a section for each structure of the new route.
        new ReservoirPanel(pond, basin).release();

        assertEquals(0, basin.write(file.toString()));
        HydraulicElement read = (HydraulicElement) ((ReservoirElement) load(file).getElement("Pond")).getRoute();
        // All four values are compared in one list, so a failure shows every one of them at once.
        assertEquals(List.of(1, 1, 1, true),
                List.of(read.getOutletCount(), read.getSpillwayCount(), read.getDamTopCount(), read.hasDamBreak()));

        // After the panel is released, the in-memory route must still accept a count of 0.
        outlets.setOutletCount(0);
        assertEquals(0, outlets.getOutletCount());
    }

    /** A level dam top's length typed in its section is applied, and the apply logs nothing. */
    @Test
    void anAppliedLevelDamTopLogsNothing() throws IOException {
        new Project("Pond", dir.resolve("Pond.hms").toString(), "", null, null);
        Path file = dir.resolve("Pond.basin");
        Files.writeString(file, String.join("\n", "Basin: Pond", "End:", "", "Reservoir: Pond",
                "     Route: Outflow Structures", "     Routing Curve: Elevation-Storage", "     Initial Elevation: 100",
                "     Dam Top: Level Dam Top", "     Crest Elevation: 103", "     Length: 50", "     Coefficient: 1.5",
                "     End Dam Top:", "End:", ""));
        BasinModel basin = load(file);
        ReservoirPanel panel = new ReservoirPanel(basin.getElement("Pond"), basin);
        // The length is edited before the handler is added, so only messages logged during apply
        // are collected.
        field(panel, "50").setText("60");
        List<String> logged = new ArrayList<>();
        Handler handler = new Handler() {
            @Override
            public void publish(LogRecord record) {
                logged.add(record.getMessage());
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        };
        // The handler is removed in finally so it never stays on the shared root logger for tests
        // that run afterwards.
        Logger.getLogger("").addHandler(handler);
        try {
            // The apply shows the structures again, releasing the sections it built before.
            assertTrue(panel.apply());
        } finally {
            Logger.getLogger("").removeHandler(handler);
        }

        assertEquals(List.of(), logged);
        HydraulicElement outlets = (HydraulicElement) ((ReservoirElement) basin.getElement("Pond")).getRoute();
        // The dam top is read from the model loaded at the start, with no write or reload, so this
        // check covers apply alone.
        assertEquals(60.0, assertInstanceOf(LevelDamTop.class, outlets.getDamTop(1)).getLength().value(), 1e-9);
    }
}
