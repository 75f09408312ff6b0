package hms.results;

import hms.model.Project;
import hms.model.ProjectManager;
import hms.model.TimeStep;
import hms.model.basin.BasinProxy;
import hms.model.basin.BasinElement;
import hms.model.basin.BasinModel;
import hms.model.data.DataStore;
import hms.model.data.gage.GageType;
import hms.model.data.gage.RecordUnits;
import hms.model.data.gage.SeriesRecord;
import hms.model.met.MetFile;
import hms.model.met.MeteorologicModel;
import hms.model.met.depthArea.PrecipMethodType;
import hms.model.project.ComputeRun;
import hms.model.project.SimulationRun;
import hms.model.project.TimingControl;
import hms.util.HecTimeConverter;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import hec.io.TimeSeriesContainer;
import java.util.function.Consumer;

/**
 * For the tests of results and reports: a project made in a folder, with one basin model read
 * from a basin file's text, a meteorologic model without precipitation and a run over six hourly
 * steps, computed through the project's own run.
 */
public final class ComputedRun implements AutoCloseable {

    private final ProjectManager manager;
    private final BasinProxy basinFile;
    private final MetFile metFile;
    /** The computed basin model. */
    public final BasinModel basin;
    /** The run as the project holds it, with its results store. */
    public final SimulationRun simulation;
    /** The compute of the run. */
    public final ComputeRun run;
    /** True when the compute finished. */
    public final boolean computed;

    /**
     * @param dir the folder for the project and the basin file
     * @param basinText the basin file's text; its basin is named "Network"
     * @throws IOException when the basin file cannot be written
     * @throws Exception when the compute fails
     */
    public ComputedRun(Path dir, String basinText) throws Exception {
        this(dir, basinText, null);
    }

    /**
     * @param dir the folder for the project and the basin and meteorologic files
     * @param basinText the basin file's text; its basin is named "Network"
     * @param metText the meteorologic file's text, for a model named "Storm"; null for one
     *        without precipitation
     * @throws Exception when the compute fails
     */
    public ComputedRun(Path dir, String basinText, String metText) throws Exception {
        this(dir, basinText, metText, project -> { });
    }

    /**
     * @param dir the folder for the project and the basin and meteorologic files
     * @param basinText the basin file's text; its basin is named "Network"
     * @param metText the meteorologic file's text, for a model named "Storm"; null for one
     *        without precipitation
     * @param data adds the data the models read, such as gages, to the new project before the
     *        models are read
     * @throws Exception when the compute fails
     */
    public ComputedRun(Path dir, String basinText, String metText, Consumer<Project> data) throws Exception {
        Path file = dir.resolve("Network.basin");
        Files.writeString(file, basinText);
        manager = new ProjectManager(false);
        Project project = manager.createProject("Creek", dir.resolve("Creek").toString(), "");
        data.accept(project);
        basinFile = project.importBasin(file.toString(), "Network");
        if (metText != null) {
            Files.writeString(dir.resolve("Storm.met"), metText);
        }
        metFile = metText == null ? project.createNewMet("No Precipitation", "", false)
                : project.importMet(dir.resolve("Storm.met").toString(), "Storm");
        TimingControl control = project.createNewControl("Six Hours", "", true);
        LocalDateTime start = LocalDateTime.of(2020, 1, 1, 0, 0);
        control.setStartDateTime(start);
        control.setEndDateTime(start.plusHours(6));
        control.setTimeInterval(60);
        simulation = new SimulationRun("Run 1");
        simulation.setBasinName("Network");
        simulation.setMetName(metFile.getName());
        simulation.setControlName("Six Hours");
        project.getRunManager().addRun(simulation);

        // The compute runs on copies of the models, as it releases the models it ran on.
        basin = new BasinModel(basinFile.acquire());
        run = new ComputeRun(project, simulation, true);
        run.setSpecification(simulation);
        run.setBasin(basin);
        MeteorologicModel met = new MeteorologicModel(metFile.acquireModel());
        if (metText == null) {
            met.setPrecipMethod(PrecipMethodType.NONE_PRECIP);
        }
        run.setMet(met);
        run.setSubbasins(basin.getElementList());
        computed = run.runCompute();
    }

    /**
     * @param element an element of the basin
     * @return the largest flow the compute sent downstream from the element
     */
    public double peakOutflow(BasinElement element) {
        double peak = Double.NEGATIVE_INFINITY;
        TimeStep step = TimeStep.first(run);
        for (int i = 1; i <= run.getStepTotal(); i++) {
            peak = Math.max(peak, element.getOutflowSeries().getEndValue(step));
            step = step.next();
        }
        return peak;
    }

    /** Records a gage of hourly values of a parameter in its units, the first at the run's start. */
    public static void gage(String name, GageType type, String parameter, String units, double... values) {
        SeriesRecord gage = DataStore.getGageStore().createGage(name, "gage", type);
        gage.setUnitsFromName("//" + name + "/" + parameter + "//1HOUR/GAGE/");
        TimeSeriesContainer series = new TimeSeriesContainer();
        series.times = new int[values.length];
        for (int i = 0; i < values.length; i++) {
            series.times[i] = HecTimeConverter.localToHecTime(LocalDateTime.of(2020, 1, 1, i, 0)).value();
        }
        series.values = values;
        series.numberValues = values.length;
        series.interval = 60;
        series.setUnits(units);
        series.setType("INST-VAL");
        RecordUnits.forRecord(gage).addSeries(series);
    }

    @Override
    public void close() {
        basinFile.release();
        metFile.release();
        manager.closeProject();
    }
}
