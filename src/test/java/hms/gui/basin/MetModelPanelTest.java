package hms.gui.basin;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import hms.TemporaryHomeTest;
import hms.gui.combo.GridCombo;
import hms.gui.widgets.SelectableComboBox;
import hms.gui.widgets.ValueField;
import hms.model.Project;
import hms.model.ProjectManager;
import hms.model.TimeStep;
import hms.model.data.DataStore;
import hms.model.data.PrecipGage;
import hms.model.data.PrecipGageType;
import hms.model.data.gage.GageType;
import hms.model.data.gage.SeriesRecord;
import hms.model.data.grid.DataReference;
import hms.model.data.grid.DataType;
import hms.model.data.time.TimeWindow;
import hms.model.met.MetFile;
import hms.model.met.MeteorologicModel;
import hms.model.met.depthArea.GriddedPrecip;
import hms.model.met.depthArea.InverseDistanceSubbasinData;
import hms.model.met.evapotranspiration.EvapotranspirationKind;
import hms.model.met.evapotranspiration.HamonMethod;
import hms.model.met.MetStation;
import hms.model.met.depthArea.PrecipMethodType;
import hms.model.met.depthArea.SpecifiedAverageSubbasinData;
import hms.model.met.temperature.TemperatureGrid;
import hms.model.met.temperature.TemperatureMethod;
import hms.model.met.wind.DataWindMethod;
import hms.model.met.wind.WindSpeedMethod;
import hms.model.project.ComputeRun;
import hms.model.project.SimulationRun;
import hms.model.met.depthArea.WeightedGagesSubbasinData;

import java.awt.Component;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JTable;

import org.junit.jupiter.api.Test;

/**
 * A meteorologic model built with the editors that the explorer shows below its node: the
 * model's editor chooses weighted gages and the basin model it serves, the method's editor puts
 * the gages in the model and a subbasin's editor gives them their weights, as the explorer makes
 * it.
 */
class MetModelPanelTest extends TemporaryHomeTest {

    /** The weights typed are written to the model's file and read back with the model. */
    @Test
    void weightedGagesMadeInTheEditorsAreSavedAndReadBack() throws Exception {
        ProjectManager manager = new ProjectManager(false);
        Project project = manager.createProject("Creek", home.resolve("Creek").toString(), "");
        Path basinFile = home.resolve("Creek.basin");
        Files.writeString(basinFile, String.join("\n", "Basin: Creek", "     Unit System: Metric", "End:", "",
                "Subbasin: Upland", "     Area: 10", "     Downstream: Outlet", "End:", "", "Sink: Outlet", "End:", ""));
        project.importBasin(basinFile.toString(), "Creek");
        DataStore.getGageStore().createGage("North", "", GageType.PRECIP_GAGE);
        DataStore.getGageStore().createGage("South", "", GageType.PRECIP_GAGE);
        DataStore.getPreferences().setDisplayWarningChangingMethods(false);
        MetFile met = project.createNewMet("Rain", "", false);
        MeteorologicModel model = met.acquireModel();

        Component[] cells = new MetModelPanel(model, project.getBasinNameList(), () -> { }).getComponents();
        ((SelectableComboBox<?>) cells[1]).setSelectedItem(PrecipMethodType.WEIGHTED_GAGES);
        ((JCheckBox) cells[cells.length - 2]).doClick();
        cells = new MetGagesPanel(model.getGageData()).getComponents();
        ((JCheckBox) cells[1]).doClick();
        ((JCheckBox) cells[7]).doClick();
        WeightedGagesSubbasinData upland = (WeightedGagesSubbasinData) model.getSubbasin("Upland").getSubbasinData();
        WeightedGagesSubbasinData data = upland;
        List<String> gages = List.of("North", "South");
        MetValuesPanel weights = new MetValuesPanel(gages, List.of("Depth", "Time"), i -> data.getWeights(gages.get(i)),
                (i, values) -> data.setWeights(gages.get(i), values[0], values[1]));
        cells = weights.getComponents();
        ((ValueField) cells[4]).setText("0.75");
        ((ValueField) cells[5]).setText("1");
        ((ValueField) cells[7]).setText("0.25");
        assertTrue(weights.isModified());
        weights.apply();
        met.release();

        model = met.acquireModel();
        assertEquals(PrecipMethodType.WEIGHTED_GAGES, model.getPrecipMethod());
        assertTrue(model.isBasinUsed("Creek"));
        assertEquals(2, model.getGageData().getSeriesList().size());
        upland = (WeightedGagesSubbasinData) model.getSubbasin("Upland").getSubbasinData();
        assertArrayEquals(new double[] {0.75, 1}, upland.getWeights("North"));
        assertArrayEquals(new double[] {0.25, 0}, upland.getWeights("South"));
        met.release();
        manager.closeProject();
    }

    /**
     * A name typed in the empty last row of a subbasin's inverse distance table adds a node, a
     * row whose name is cleared is dropped, and the nodes are written to the model's file.
     */
    @Test
    void inverseDistanceNodesTypedInTheTableAreSavedAndReadBack() throws Exception {
        ProjectManager manager = new ProjectManager(false);
        Project project = manager.createProject("Creek", home.resolve("Creek").toString(), "");
        Path basinFile = home.resolve("Creek.basin");
        Files.writeString(basinFile, String.join("\n", "Basin: Creek", "     Unit System: Metric", "End:", "",
                "Subbasin: Upland", "     Area: 10", "     Downstream: Outlet", "End:", "", "Sink: Outlet", "End:", ""));
        project.importBasin(basinFile.toString(), "Creek");
        MetFile met = project.createNewMet("Rain", "", false);
        MeteorologicModel model = met.acquireModel();
        model.setPrecipMethod(PrecipMethodType.INVERSE_DISTANCE);
        model.setBasinUsed("Creek", true);

        InverseDistancePanel nodes = new InverseDistancePanel(
                (InverseDistanceSubbasinData) model.getSubbasin("Upland").getSubbasinData());
        JTable table = nodes.getTable();
        table.setValueAt("Centre", 0, 0);
        table.setValueAt(40.0, 0, 1);
        table.setValueAt(-99.5, 0, 2);
        table.setValueAt(2.0, 0, 3);
        table.setValueAt("Dropped", 1, 0);
        table.setValueAt("", 1, 0);
        assertEquals(3, table.getRowCount());
        assertTrue(nodes.isModified());
        nodes.apply();
        met.release();

        model = met.acquireModel();
        List<Object[]> read = ((InverseDistanceSubbasinData) model.getSubbasin("Upland").getSubbasinData()).getNodes();
        assertEquals(1, read.size());
        assertArrayEquals(new Object[] {"Centre", 40.0, -99.5, 2.0}, read.get(0));
        met.release();
        manager.closeProject();
    }

    /**
     * Air temperature by gage, chosen in the model's editor, and a subbasin's temperature and
     * precipitation gages, chosen in its node's editor, are written to the model's file.
     */
    @Test
    void gagesChosenForASubbasinAreSavedAndReadBack() throws Exception {
        ProjectManager manager = new ProjectManager(false);
        Project project = manager.createProject("Creek", home.resolve("Creek").toString(), "");
        Path basinFile = home.resolve("Creek.basin");
        Files.writeString(basinFile, String.join("\n", "Basin: Creek", "     Unit System: Metric", "End:", "",
                "Subbasin: Upland", "     Area: 10", "End:", ""));
        project.importBasin(basinFile.toString(), "Creek");
        DataStore.getGageStore().createGage("Rain", "", GageType.PRECIP_GAGE);
        DataStore.getGageStore().createGage("Air", "", GageType.TEMPERATURE_GAGE);
        DataStore.getPreferences().setDisplayWarningChangingMethods(false);
        MetFile met = project.createNewMet("Warm", "", false);
        MeteorologicModel model = met.acquireModel();

        Component[] cells = new MetModelPanel(model, project.getBasinNameList(), () -> { }).getComponents();
        ((SelectableComboBox<?>) cells[1]).setSelectedItem(PrecipMethodType.SPECIFIED_AVERAGE);
        ((SelectableComboBox<?>) cells[4]).setSelectedItem(TemperatureMethod.GAGE_TEMPERATURE);
        ((JCheckBox) cells[cells.length - 2]).doClick();
        cells = new MetStationGagesPanel(model, model.getSubbasin("Upland")).getComponents();
        ((SelectableComboBox<?>) cells[1]).setSelectedItem("Rain");
        ((SelectableComboBox<?>) cells[4]).setSelectedItem("Air");
        met.release();

        model = met.acquireModel();
        assertEquals(TemperatureMethod.GAGE_TEMPERATURE, model.getTemperatureMethod());
        MetStation upland = model.getSubbasin("Upland");
        assertEquals("Air", upland.getTemperatureModel().getGageName());
        assertEquals("Rain", ((SpecifiedAverageSubbasinData) upland.getSubbasinData()).getGageName());
        met.release();
        manager.closeProject();
    }

    /**
     * Gridded precipitation, gridded air temperature and gridded Hamon evapotranspiration chosen
     * in the model's editor show their settings below their rows: the grids picked among the
     * project's grids of their kinds and the coefficient typed are written to the model's file and
     * read back.
     */
    @Test
    void griddedSettingsChosenInTheEditorAreSavedAndReadBack() throws Exception {
        ProjectManager manager = new ProjectManager(false);
        Project project = manager.createProject("Creek", home.resolve("Creek").toString(), "");
        DataStore.getGridStore().addGrid(DataReference.create("Radar", DataType.PRECIPITATION));
        DataStore.getGridStore().addGrid(DataReference.create("Air", DataType.TEMPERATURE));
        DataStore.getPreferences().setDisplayWarningChangingMethods(false);
        MetFile met = project.createNewMet("Gridded", "", false);
        MeteorologicModel model = met.acquireModel();

        MetModelPanel editor = new MetModelPanel(model, project.getBasinNameList(), () -> { });
        Component[] cells = editor.getComponents();
        ((SelectableComboBox<?>) cells[1]).setSelectedItem(PrecipMethodType.GRIDDED_PRECIP);
        ((SelectableComboBox<?>) cells[4]).setSelectedItem(TemperatureMethod.GRID_TEMPERATURE);
        ((SelectableComboBox<?>) cells[22]).setSelectedItem(EvapotranspirationKind.GRIDDED_HAMON);
        cells = editor.getComponents();
        GridCombo precipitation = (GridCombo) cells[4];
        assertEquals(List.of("--None--", "Radar"), List.of(precipitation.getItemAt(0), precipitation.getItemAt(1)));
        assertEquals(2, precipitation.getItemCount());
        precipitation.setSelectedItem("Radar");
        ((GridCombo) cells[10]).setSelectedItem("Air");
        ((ValueField) cells[31]).setText("0.25");
        assertTrue(editor.isModified());
        editor.apply();
        editor.dispose();
        met.release();

        model = met.acquireModel();
        assertEquals("Radar", ((GriddedPrecip) model.getPrecipModel()).getGridName());
        assertEquals("Air", ((TemperatureGrid) model.getTemperatureModel()).getDataName());
        assertEquals(0.25, ((HamonMethod) model.getEvapModel()).getCoefficientParams().value(), 1e-9);
        met.release();
        manager.closeProject();
    }

    /**
     * A gage put in the model as a total storm gage, with the total typed, is written to the
     * model's file and kept in the copy a run computes with.
     */
    @Test
    void totalStormGageIsSavedAndKeptForARun() throws Exception {
        ProjectManager manager = new ProjectManager(false);
        Project project = manager.createProject("Creek", home.resolve("Creek").toString(), "");
        DataStore.getGageStore().createGage("Total", "", GageType.PRECIP_GAGE);
        MetFile met = project.createNewMet("Storm", "", false);
        MeteorologicModel model = met.acquireModel();
        model.setPrecipMethod(PrecipMethodType.WEIGHTED_GAGES);

        MetGagesPanel gages = new MetGagesPanel(model.getGageData());
        Component[] cells = gages.getComponents();
        ((SelectableComboBox<?>) cells[2]).setSelectedItem(PrecipGageType.TOTAL_STORM);
        ((JCheckBox) cells[1]).doClick();
        ((ValueField) cells[4]).setText("30");
        gages.apply();
        met.release();

        model = met.acquireModel();
        PrecipGage total = new MeteorologicModel(model).getGageData().findSeries("Total");
        assertEquals(PrecipGageType.TOTAL_STORM, total.getGageType());
        assertEquals(30.0, total.getTotalPrecip().value(), 1e-9);
        met.release();
        manager.closeProject();
    }

    /**
     * A wind gage typed in metres a second and chosen for a subbasin gives the subbasin's wind in
     * km/h, the units of the model's wind: 7.2 m/s is 25.92 km/h.
     */
    @Test
    void windOfAGageInMetresASecondIsReadInKilometresAnHour() throws Exception {
        ProjectManager manager = new ProjectManager(false);
        Project project = manager.createProject("Creek", home.resolve("Creek").toString(), "");
        Path basinFile = home.resolve("Creek.basin");
        Files.writeString(basinFile, String.join("\n", "Basin: Creek", "     Unit System: Metric", "End:", "",
                "Subbasin: Upland", "     Area: 10", "End:", ""));
        project.importBasin(basinFile.toString(), "Creek");
        SeriesRecord gage = DataStore.getGageStore().createGage("Breeze", "", GageType.WINDSPEED);
        LocalDateTime start = LocalDateTime.of(2020, 6, 1, 0, 0);
        DataStore.getGageStore().applyTimeRange(gage, TimeWindow.of(start, start.plusHours(2)));
        GagePanel typed = new GagePanel(gage, null);
        for (int row = 0; row < typed.values.getRowCount(); row++) {
            typed.values.setValueAt("7.2", row, 1);
        }
        assertTrue(typed.apply());
        MeteorologicModel model = project.createNewMet("Windy", "", false).acquireModel();
        model.setWindMethod(WindSpeedMethod.GAGE_WIND);
        model.setBasinUsed("Creek", true);
        MetStation upland = model.getSubbasin("Upland");
        Component[] cells = new MetStationGagesPanel(model, upland).getComponents();
        // The first row chooses the gage of the model's specified average precipitation.
        ((SelectableComboBox<?>) cells[4]).setSelectedItem("Breeze");

        ComputeRun run = new ComputeRun(null, new SimulationRun("Run 1"), true) {
            @Override
            public int getInterval() {
                return 15;
            }
        };
        // An average over a step needs the value at its start, so the run starts at the first.
        run.setTimeOverride(start.plusMinutes(15), start.plusHours(1));
        DataWindMethod wind = (DataWindMethod) upland.getWindModel();
        // A run's start gives the series its units and window before it reads the gage.
        wind.getSeries().setOutputUnitSystem(2);
        wind.getSeries().setTimeWindow(run.getStartTime(), run.getEndTime(), 15);
        wind.applyRun(run);
        assertEquals(25.92, wind.getSeries().getEndValue(TimeStep.first(run).next()), 1e-6);
        manager.closeProject();
    }
}
