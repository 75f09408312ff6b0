package hms;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The VersionInfo class retrieves build information from resource bundles.
 * The information is not loaded eagerly. Rather, it is lazily loaded in a
 * separate background thread. Hence the need for the CountDownLatch and the
 * blocking call in getResource. The caller will be blocked until the info is
 * available.
 */
public class VersionInfo {
    /** Bundle for the version information */
    private static ResourceBundle bundle;

    /** Current locale under which the application is running */
    private static Locale locale;

    /** CountDownLatch is used to prevent access to resources while they're loading */
    private static CountDownLatch loadLatch = new CountDownLatch(1);

    /** Started flag indicates whether or not startLoading() has been called */
    private static AtomicBoolean started = new AtomicBoolean(false);

    /**
     * Asynchronously load the locales and versions
     */
    public static synchronized void startLoading() {
        // The method is synchronized and checks this flag, so only the first call starts a loader
        // thread. A concurrent caller waits on the lock until the flag is set.
        if (started.get()) {
            return;
        }
        Runnable loader = () -> {
            locale = Locale.getDefault();
            try {
                bundle = ResourceBundle.getBundle("p4revision", locale);
            } catch (MissingResourceException exc) {
                System.out.println("Failed to load one or more build resource bundles");
                bundle = null;
            }
            // The latch is released after a missing bundle too, so waiting callers are not held
            // back by that failure.
            loadLatch.countDown();
        };
        Thread loaderThread = new Thread(loader);
        loaderThread.setName("HMS-UTILITY-VERSION");
        loaderThread.setPriority(Thread.NORM_PRIORITY + 1);
        loaderThread.start();
        started.set(true);
    }

    /**
     * Get a build resource, blocking until the resources are loaded
     *
     * @param key
     *            name of the resource
     *
     * @return value of the requested resource key
     */
    public static String getResource(String key) {
        // Blocks the caller until the resources are loaded
        try {
            if (!started.get()) {
                startLoading();
            }
            // Once await returns, the loader thread's writes to bundle and locale are visible to
            // this thread, because countDown happens-before that return. After an interrupt the
            // wait continues until loading finishes and the interrupt status is then restored.
            loadLatch.await();
        } catch (InterruptedException exc) {
            boolean done = false;
            while (!done) {
                try {
                    loadLatch.await();
                    done = true;
                } catch (InterruptedException again) {
                    // --- Keep waiting; interrupt status is restored below
                }
            }
            Thread.currentThread().interrupt();
        }
        // A failed load is reported as this fixed message, never as an exception.
        if (bundle == null) {
            return "Could not load resources";
        }
        /** If no key - return unspecified resource */
        if (key == null || key.length() <= 0) {
            return "Unspecified resource";
        }
        /** Fetch the specified property or return unspecified resource if not found */
        try {
            String resource = bundle.getString(key);
            // A key present in the bundle with an empty value is treated the same as a missing
            // key.
            if (resource.length() > 0) {
                return resource;
            }
            return "Unspecified resource";
        } catch (MissingResourceException exc) {
            return "Unspecified resource";
        }
    }

    /**
     * Attempt to parse a build date and time out of the information that is
     * placed in the Resource Bundles.
     *
     * @return LocalDateTime the constructed build date and time
     */
    static LocalDateTime getRevisionDateTime() {
        // The date and time resources, joined by one space, must match this pattern exactly. A
        // fallback message such as "Could not load resources" fails to parse.
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy/MM/dd HH:mm:ss", Locale.US);
        try {
            return LocalDateTime.parse(
                    getResource("Revision_Date") + " " + getResource("Revision_Time"),
                    formatter
            );
        } catch (DateTimeParseException dtpExc) {
            Logger.getAnonymousLogger().log(Level.WARNING, dtpExc, dtpExc::getMessage);
        }
        // Callers receive null whenever the resources cannot be parsed as a date and time.
        return null;
    }

}
