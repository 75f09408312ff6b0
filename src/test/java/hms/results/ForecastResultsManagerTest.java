package hms.results;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import hms.ErrorObserver;
import hms.ErrorProcessor;
import hms.TemporaryHomeTest;
import hms.model.Project;
import hms.model.ProjectManager;
import hms.model.data.DataStore;
import hms.model.forecast.ForecastAlternative;
import hms.model.project.ProjectBase;
import hms.util.TaskRunner;

import java.time.ZonedDateTime;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * The results of a project's forecasts let the project close while its results windows are still
 * told of changes.
 */
class ForecastResultsManagerTest extends TemporaryHomeTest {

    /**
     * The project closes while a change is told to a results window whose listener asks the data
     * store for the forecast results, as a time-series table does: the results are handed over
     * while the close waits for the telling to end.
     */
    @Test
    void projectClosesWhileAResultsWindowAsksForTheResults() throws Exception {
        ProjectManager manager = new ProjectManager(false);
        manager.createProject("Creek", home.resolve("Creek").toString(), "");
        ForecastResultsManager results = DataStore.forecastStore();
        CountDownLatch told = new CountDownLatch(1);
        Thread[] closing = new Thread[1];
        AtomicBoolean answered = new AtomicBoolean();
        new ProjectListener(results) {
            @Override
            public void onTimeChange(ProjectBase project, boolean success) {
                told.countDown();
                long end = System.currentTimeMillis() + 2000;
                while ((closing[0] == null || closing[0].getState() != Thread.State.WAITING)
                        && System.currentTimeMillis() < end) {
                    Thread.onSpinWait();
                }
                // Asked on a thread of its own, so that a close that holds the store keeps no
                // thread of this test for good.
                FutureTask<ForecastResultsManager> ask = new FutureTask<>(DataStore::forecastStore);
                Thread.ofPlatform().daemon().start(ask);
                try {
                    ask.get(5, TimeUnit.SECONDS);
                    answered.set(true);
                } catch (Exception e) {
                    // not answered while the close waits
                }
            }
        };
        Thread telling = Thread.ofPlatform().daemon().start(() -> results.notifyChanged(null, true));
        told.await();
        closing[0] = Thread.ofPlatform().daemon().start(manager::closeProject);
        closing[0].join(10000);
        telling.join(10000);
        assertTrue(answered.get(), "the results were handed over while the project closed");
        assertFalse(closing[0].isAlive(), "the project closed");
    }

    /**
     * A project that closes on the engine, as File > Close Project closes it, tells its results
     * windows of none of the changes that the closing makes to its forecasts, such as releasing
     * the basin model that a forecast holds.
     */
    @Test
    void closingTellsTheResultsWindowsNoChange() throws Exception {
        ProjectManager manager = new ProjectManager(false);
        Project project = manager.createProject("Creek", home.resolve("Creek").toString(), "");
        project.createNewBasin("Upper", "", false);
        ForecastAlternative spring = project.getForecastManager().createForecast("Spring", new HashMap<>());
        spring.setBasinModelName("Upper");
        project.getForecastManager().addForecast(spring);
        spring.getBasinCopy();
        ForecastResultsManager results = DataStore.forecastStore();
        TaskRunner.submit(() -> null).get();
        AtomicInteger told = new AtomicInteger();
        new ProjectListener(results) {
            @Override
            public void onTimeChange(ProjectBase changed, boolean success) {
                told.incrementAndGet();
            }
        };
        TaskRunner.submit(() -> {
            manager.closeProject();
            return null;
        }).get();
        assertEquals(0, told.get());
    }

    /**
     * A change to a forecast alternative that waits for the engine while the project closes runs
     * once the project closed, and reports no error.
     */
    @Test
    @Timeout(value = 30, unit = TimeUnit.SECONDS)
    void changeQueuedBeforeTheCloseRunsAfterItQuietly() throws Exception {
        ProjectManager manager = new ProjectManager(false);
        Project project = manager.createProject("Creek", home.resolve("Creek").toString(), "");
        ForecastAlternative spring = project.getForecastManager().createForecast("Spring", new HashMap<>());
        project.getForecastManager().addForecast(spring);
        DataStore.forecastStore();
        List<String> errors = new CopyOnWriteArrayList<>();
        ErrorObserver observer = new ErrorObserver() {
            @Override
            public void observeError(String message) {
                errors.add(message);
            }
        };
        ErrorProcessor.registerObserver(observer);
        try {
            CountDownLatch closed = new CountDownLatch(1);
            TaskRunner.submit(() -> closed.await(10, TimeUnit.SECONDS));
            spring.setLastModified(ZonedDateTime.now());
            manager.closeProject();
            closed.countDown();
            TaskRunner.submit(() -> null).get();
        } finally {
            ErrorProcessor.unregisterObserver(observer);
        }
        assertEquals(List.of(), errors);
    }
}
