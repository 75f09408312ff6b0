/*
 * Checks that the writer that refills flow gages makes no request to the water-data service while
 * no licence is held. A local HTTP server stands in as the service, reached through the
 * usgs.waterdata.url property. The test counts every request that server receives and expects
 * none.
 */
package hms.model.data.usgs;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.sun.net.httpserver.HttpServer;

import hms.model.ProjectManager;
import hms.model.data.DataStore;
import hms.model.data.gage.GageType;
import hms.model.data.gage.SeriesRecord;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Path;
import java.time.ZonedDateTime;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The writer that refills flow gages from the water-data service, which the gridded forecast
 * import reaches through the gage manager, asks the service nothing while the program holds no
 * licence: a server on this machine, where the setting points the service, hears no request.
 */
class UsgsTimeSeriesWriterTest {

    @TempDir
    Path dir;

    private String savedHome;

    /**
     * Points user.home at the temporary directory so that whatever the program keeps under the
     * home directory is read from and written to an empty place.
     */
    @BeforeEach
    void useTemporaryHome() {
        savedHome = System.getProperty("user.home");
        System.setProperty("user.home", dir.toString());
    }

    @AfterEach
    void restoreHome() {
        // Restores the home directory and drops the service address so later tests see neither
        // change.
        System.setProperty("user.home", savedHome);
        System.clearProperty("usgs.waterdata.url");
        DataStore.clear();
    }

    @Test
    void noRequestReachesTheServiceWithoutALicence() throws Exception {
        AtomicInteger requests = new AtomicInteger();
        // Binding to port 0 on the loopback address lets the system pick a free port.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            requests.incrementAndGet();
            // Each request is counted and answered 404 with no body (length -1), so a request made
            // by the writer would show up in the count even though it gets no data.
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        server.start();
        try {
            // The address must be set before the manager and writer are built so that any request
            // would reach this server.
            System.setProperty("usgs.waterdata.url", "http://127.0.0.1:" + server.getAddress().getPort());
            ProjectManager manager = new ProjectManager(false);
            manager.createProject("Creek", dir.resolve("Creek").toString(), "");
            SeriesRecord gage = DataStore.getGageStore().createGage("River", "", GageType.FLOW_GAGE);
            // The C part gives the station number the writer would ask the service for.
            gage.setCPart("01646500");
            UsgsTimeSeriesWriter.builder().withGages(Set.of(gage)).withStartTime(ZonedDateTime.now().minusDays(1))
                    .build().run();
            manager.closeProject();
        } finally {
            // Stopping in finally frees the port even when the project steps throw.
            server.stop(0);
        }
        assertEquals(0, requests.get());
    }
}
