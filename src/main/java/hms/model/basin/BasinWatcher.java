package hms.model.basin;

/**
 * Watches a basin model for its owner, such as a chooser that follows the model's zones.
 */
public class BasinWatcher extends BasinModelAdapter {

    /**
     * @param model the model to watch
     */
    public BasinWatcher(BasinModel model) {
        super(model);
    }
}
