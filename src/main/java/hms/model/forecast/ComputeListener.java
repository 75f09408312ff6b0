package hms.model.forecast;

import hms.model.data.DataListener;
import hms.model.data.DataPaths;
import hms.model.data.DataStore;
import hms.model.project.ComputeSpecification;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class listens for compute specification changes and performs
 * the matching actions in the forecast cache.
 */
class ComputeListener extends DataListener {

    /** indicates the forecast instance that this listener connects to **/
    private ForecastAlternative cache;

    /**
     * Constructs an instance of this class.
     * @param alternative indicates the forecast entity that utilizes this listener
     */
    public ComputeListener(ForecastAlternative alternative) {
        // Cleared by dispose, so later events fail inside the try blocks below.
        cache = alternative;
    }

    /**
     * Dispose of this resource.
     */
    @Override
    public void dispose() {
        super.dispose();
        cache = null;
    }

    /**
     * Accepts the compute specification instance that was selected.
     * A check is made to determine if the currently available compute
     * specification references the same basin model as this simulation.
     * If the expected path matches the selected specification the links
     * are checked; otherwise, the basin is released. Events raised by the
     * forecast cache itself are ignored.
     * @param value indicates the current compute specification instance
     * @param category indicates the type of action that was used to set the value
     */
    @Override
    public void onSpecificationChanged(ComputeSpecification value,
                                       Class<?> category) {
        try {
            // Changes raised by the cache itself are skipped, so its own updates do not make it
            // save, release or recheck itself.
            if (category.equals(ForecastAlternative.class)) {
                return;
            }
            // A missing specification or another basin name means this basin is no longer in use.
            // Pending changes are saved before the basin is released, so they are written while it
            // is still held.
            if (value == null || !value.getBasinName().equals(cache.getBasinName())) {
                cache.saveIfNeeded(false);
                cache.releaseBasin();
            } else if (DataPaths.getInstance().equals(value.getModelDirectory(),
                    cache.getModelDirectory())) {
                cache.checkLinks();
            } else {
                cache.saveIfNeeded(false);
                cache.releaseBasin();
            }
        } catch(NullPointerException ignore) {}
    }

    /**
     * Accepts the select compute specification to use with this simulation.
     * A check is made to determine if the currently available compute
     * specification references the same basin model as this simulation.
     * If the expected path matches the selected specification the links
     * are checked and the compute name is set; otherwise, the basin is
     * released. Events raised by the forecast cache itself are ignored.
     * @param path indicates the current compute specification path
     * @param category indicates the type of action that was used to set the value
     */
    @Override
    public void onDataChanged(String path, Class<?> category) {
        try {
            if (category.equals(ForecastAlternative.class)) {
                return;
            }
            // This handler reads the current specification from the store rather than taking it as
            // an argument.
            ComputeSpecification value = DataStore.getSpecification();
            if (value == null || !value.getBasinName().equals(cache.getBasinName())) {
                cache.saveIfNeeded(false);
                cache.releaseBasin();
            } else if (DataPaths.getInstance().equals(value.getModelDirectory(),
                    cache.getModelDirectory())) {
                cache.checkLinks();
                // The compute name is set only after the links have been checked, and only when
                // basin and directory both match.
                cache.setComputeName(path);
            } else {
                cache.saveIfNeeded(false);
                cache.releaseBasin();
            }
        } catch (NullPointerException exception) {
            // Unlike onSpecificationChanged, a NullPointerException here is logged as a warning
            // instead of being dropped.
            Logger log = Logger.getAnonymousLogger();
            log.log(Level.WARNING, exception, exception::getMessage);
        }
    }
}
