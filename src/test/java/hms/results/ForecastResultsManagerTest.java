package hms.results;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import hms.TemporaryHomeTest;
import hms.model.ProjectManager;
import hms.model.data.DataStore;
import hms.model.project.ProjectBase;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.jupiter.api.Test;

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
}
