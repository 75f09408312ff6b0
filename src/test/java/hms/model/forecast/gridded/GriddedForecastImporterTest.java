package hms.model.forecast.gridded;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import hec.heclib.dss.HecTimeSeries;
import hec.io.TimeSeriesContainer;

import hms.basin.task.ForecastRunTask;
import hms.fileio.FeatureSet;
import hms.grid.FloatGrid;
import hms.fileio.SpatialFeature;
import hms.fileio.StringAttribute;
import hms.fileio.VectorFileWriter;
import hms.model.Project;
import hms.model.ProjectManager;
import hms.model.data.DataStore;
import hms.model.data.grid.DataType;
import hms.model.forecast.ForecastAlternative;
import hms.model.met.depthArea.PrecipMethodType;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.util.Arrays;
import java.util.List;

import mil.army.usace.hec.vortex.geo.WktFactory;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import org.locationtech.jts.geom.Envelope;
import org.locationtech.jts.io.WKTReader;

import ucar.ma2.Array;
import ucar.nc2.Attribute;
import ucar.nc2.NetcdfFileWriter;
import ucar.nc2.Variable;

/**
 * Imports a gridded forecast from a server on this machine, which the settings point the GFS
 * source at, over a basin whose subbasin is gridded.
 */
class GriddedForecastImporterTest {

    @TempDir
    Path dir;

    private final String home = System.getProperty("user.home");

    @AfterEach
    void clear() {
        DataStore.clear();
        System.setProperty("user.home", home);
        System.clearProperty("gridded.gfs.dataset.url");
        System.clearProperty("gridded.gfs.query.url");
        System.clearProperty("gridded.rtma.dataset.url");
        System.clearProperty("gridded.rtma.query.url");
    }

    /**
     * The server's file rains k mod 4 mm, as a rate, in the hour ending k hours after midnight of
     * 15 December, for k up to 31, over half-degree cells around the basin, and holds 280 K. The
     * import makes the meteorologic model of gridded precipitation whose grid holds 3 mm in every
     * cell for the hour ending at 03:00 on the 16th (k = 27), and the forecast from a day after the
     * first hour's start to the last hour's end, which computes with gridded temperature too, twice
     * in a row: the subbasin receives the hours k = 24 to 31, twice 0 + 1 + 2 + 3 = 12 mm. Its
     * gridded Hamon evapotranspiration at 39.75 degrees north, 0.17 mm x 9.19 hours of daylight /
     * 12 x 7.670 g/m3 of saturated vapor at 6.85 degrees Celsius per day, is 0.0208 mm each half
     * hour (9.1922 hours on the 15th, 9.1886 on the 16th). The cells are the basin's own, or those
     * of a file that the subbasin's editor names, whose system is not the basin's.
     */
    @ParameterizedTest
    @CsvSource({"'', 26915", "'     Discretization: File-Specified', 5070"})
    void forecastDownloadedFromTheServerBecomesTheMetModelsGrid(String discretization, int basinSystem) throws Exception {
        System.setProperty("user.home", dir.toString());
        writeForecast(dir.resolve("gfs.nc"), "Temperature_surface");
        HttpServer server = serve("gfs");
        try {
            Project project = new ProjectManager(false).createProject("Creek", dir.resolve("Creek").toString(), "");
            String utm = WktFactory.fromEpsg(26915);
            WKTReader shapes = new WKTReader();
            VectorFileWriter.builder().setPath(dir.resolve("Creek").resolve("Creek.sqlite").toString())
                    .setLayerName("discretization").build().write(FeatureSet.of(List.of(SpatialFeature.builder()
                            .setGeometry(shapes.read("POLYGON ((500000 4400000, 502000 4400000, 502000 4402000, "
                                    + "500000 4402000, 500000 4400000))"))
                            .setAttributes(List.of(StringAttribute.of("subbasin", "Upland"))).build()), utm));
            Path basin = dir.resolve("Creek.basin");
            Files.writeString(basin, String.join("\n", "Basin: Creek", "     Unit System: Metric", "     Version: 4.13", "End:", "",
                    "Basin Spatial Properties:", "     Coordinate System: " + WktFactory.fromEpsg(basinSystem), "End:", "",
                    "Subbasin: Upland", "     Latitude Degrees: 39.75", "     Area: 4", "     Canopy: Simple Canopy",
                    "     Initial Canopy Storage Percent: 100", "     Canopy Storage Capacity: 100", discretization, "     File: Creek.sqlite",
                    "     Transform: ModClark", "     Time of Concentration: 1", "     Storage Coefficient: 1", "End:", ""));
            project.importBasin(basin.toString(), "Creek");

            GriddedForecastImporter.builder().basinName("Creek").metName("GFS")
                    .outputDir(dir.resolve("Creek").resolve("GFS").toString()).dataset(GfsSource.create())
                    .variable(ForecastVariable.PRECIPITATION).variable(ForecastVariable.TEMPERATURE).build().run();

            ForecastAlternative forecast = project.getForecastManager().getForecast("GFS");
            assertEquals(LocalDateTime.of(2026, 12, 15, 23, 0), forecast.getStartTime());
            assertEquals(LocalDateTime.of(2026, 12, 16, 7, 0), forecast.getEndTime());
            assertEquals(PrecipMethodType.GRIDDED_PRECIP, project.getMetProxy("GFS").acquireModel().getPrecipMethod());
            FloatGrid grid = DataStore.getInstance().getGridData("GFS", DataType.PRECIPITATION)
                    .getGrid(LocalDateTime.of(2026, 12, 16, 2, 0), LocalDateTime.of(2026, 12, 16, 3, 0), 2);
            // The grid lies over the cell, in the cell file's coordinates.
            assertTrue(grid.getEnvelope().contains(new Envelope(500000, 502000, 4400000, 4402000)));
            float[] hour = grid.getData();
            float[] three = new float[hour.length];
            Arrays.fill(three, 3f);
            assertArrayEquals(three, hour, 1e-4f);

            // Computed as the import computes it, and again on a fresh copy of the met model, and
            // found where the Results tab looks.
            assertEquals(0, new ForecastRunTask("GFS", "GFS", false).call());
            assertEquals(0, new ForecastRunTask("GFS", "GFS", false).call());
            assertNotNull(DataStore.forecastAccess().getForecastResults("GFS", "GFS", "Upland", false));
            HecTimeSeries results = new HecTimeSeries(forecast.getDssFileName());
            TimeSeriesContainer precipitation = new TimeSeriesContainer();
            precipitation.fullName = "//Upland/PRECIP-INC/01DEC2026/30MIN/FOR:GFS:GFS/";
            results.read(precipitation, false);
            TimeSeriesContainer excess = new TimeSeriesContainer();
            excess.fullName = "//Upland/PRECIP-EXCESS/01DEC2026/30MIN/FOR:GFS:GFS/";
            results.read(excess, false);
            results.done();
            assertEquals(12, Arrays.stream(precipitation.values).sum(), 1e-4);
            // A full canopy gives back the Hamon depth of each dry half hour, from 23:00 on the 15th
            // and from 03:00 on the 16th, and lets that much less of the next half hour's 0.5 mm
            // through.
            assertEquals(0.5 - 2 * 0.0208086, excess.values[2], 1e-6);
            assertEquals(0.5 - 2 * 0.0208006, excess.values[10], 1e-6);
        } finally {
            server.stop(0);
        }
    }

    /**
     * The analysis alone, with no forecast source beside it, gives its temperatures to a forecast
     * whose forecast time is its start, a day after its first reading: midnight on the 16th.
     */
    @Test
    void analysisAloneMakesAForecastFromItsStart() throws Exception {
        System.setProperty("user.home", dir.toString());
        writeForecast(dir.resolve("rtma.nc"), "Temperature_Analysis_height_above_ground");
        HttpServer server = serve("rtma");
        try {
            Project project = new ProjectManager(false).createProject("Creek", dir.resolve("Creek").toString(), "");
            Path basin = dir.resolve("Creek.basin");
            Files.writeString(basin, String.join("\n", "Basin: Creek", "     Unit System: Metric", "     Version: 4.13", "End:", "",
                    "Basin Spatial Properties:", "     Coordinate System: " + WktFactory.fromEpsg(26915), "End:", "",
                    "Subbasin: Upland", "     Latitude Degrees: 39.75", "     Area: 4", "End:", ""));
            project.importBasin(basin.toString(), "Creek");

            GriddedForecastImporter.builder().basinName("Creek").metName("RTMA")
                    .outputDir(dir.resolve("Creek").resolve("RTMA").toString()).dataset(RtmaSource.create())
                    .variable(ForecastVariable.TEMPERATURE).build().run();

            ForecastAlternative forecast = project.getForecastManager().getForecast("RTMA");
            assertEquals(LocalDateTime.of(2026, 12, 16, 0, 0), forecast.getForecastDate());
        } finally {
            server.stop(0);
        }
    }

    /**
     * Writes the forecast's rates and temperatures on a 3 by 3 grid of half degrees, as a NetCDF
     * file, the temperatures under the name given.
     */
    private static void writeForecast(Path file, String temperatureName) throws Exception {
        NetcdfFileWriter writer = NetcdfFileWriter.createNew(NetcdfFileWriter.Version.netcdf3, file.toString());
        writer.addGroupAttribute(null, new Attribute("Conventions", "CF-1.0"));
        writer.addDimension(null, "time", 32);
        writer.addDimension(null, "lat", 3);
        writer.addDimension(null, "lon", 3);
        Variable time = writer.addVariable(null, "time", ucar.ma2.DataType.DOUBLE, "time");
        time.addAttribute(new Attribute("units", "hours since 2026-12-15T00:00:00Z"));
        Variable lat = writer.addVariable(null, "lat", ucar.ma2.DataType.DOUBLE, "lat");
        lat.addAttribute(new Attribute("units", "degrees_north"));
        Variable lon = writer.addVariable(null, "lon", ucar.ma2.DataType.DOUBLE, "lon");
        lon.addAttribute(new Attribute("units", "degrees_east"));
        Variable rate = writer.addVariable(null, "Precipitation_rate_surface", ucar.ma2.DataType.FLOAT, "time lat lon");
        rate.addAttribute(new Attribute("units", "kg.m-2.s-1"));
        Variable temperature = writer.addVariable(null, temperatureName, ucar.ma2.DataType.FLOAT, "time lat lon");
        temperature.addAttribute(new Attribute("units", "K"));
        writer.create();
        double[] hours = new double[32];
        float[] rates = new float[32 * 9];
        for (int k = 0; k < 32; k++) {
            hours[k] = k;
            Arrays.fill(rates, k * 9, k * 9 + 9, (k % 4) / 3600f);
        }
        writer.write(time, Array.factory(hours));
        writer.write(lat, Array.factory(new double[] {39.5, 40, 40.5}));
        writer.write(lon, Array.factory(new double[] {-93.5, -93, -92.5}));
        writer.write(rate, Array.factory(float.class, new int[] {32, 3, 3}, rates));
        float[] kelvin = new float[32 * 9];
        Arrays.fill(kelvin, 280f);
        writer.write(temperature, Array.factory(float.class, new int[] {32, 3, 3}, kelvin));
        writer.close();
    }

    /**
     * Serves the files of the test's folder from this machine, and points the source's dataset and
     * query addresses at its {@code <source>.xml} and {@code <source>.nc}, whose time span is 15
     * December 00:00 to 16 December 07:00.
     */
    private HttpServer serve(String source) throws IOException {
        Files.writeString(dir.resolve(source + ".xml"),
                "<timeSpan><begin>2026-12-15T00:00:00Z</begin><end>2026-12-16T07:00:00Z</end></timeSpan>");
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = Files.readAllBytes(dir.resolve(exchange.getRequestURI().getPath().substring(1)));
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        String address = "http://localhost:" + server.getAddress().getPort();
        System.setProperty("gridded." + source + ".dataset.url", address + "/" + source + ".xml");
        System.setProperty("gridded." + source + ".query.url", address + "/" + source + ".nc");
        return server;
    }
}
