package hms.model.forecast;

import hms.model.basin.BasinModelAdapter;
import hms.model.basin.BasinElement;
import hms.model.basin.BasinModel;

/**
 * Follows the elements of a forecast alternative's basin model: a renamed element is renamed in
 * the alternative's adjustments, a removed one is dropped from them, and an added one has the
 * alternative check its links and rebuild its element tables.
 */
class BasinListener extends BasinModelAdapter {

    private ForecastAlternative alternative;

    /**
     * @param model the basin model
     * @param alternative the alternative that uses it
     */
    BasinListener(BasinModel model, ForecastAlternative alternative) {
        super(model);
        this.alternative = alternative;
    }

    @Override
    public void elementRenamed(String oldName, String newName) {
        if (alternative != null) {
            alternative.renameElement(oldName, newName);
        }
    }

    /**
     * An empty new name has renameElement drop what it keeps for the element.
     */
    @Override
    public void elementRemoved(BasinElement oldElement) {
        if (alternative != null) {
            alternative.renameElement(oldElement.getName(), "");
        }
    }

    @Override
    public void elementAdded(BasinElement element) {
        if (alternative != null) {
            alternative.checkLinks();
        }
    }

    @Override
    public void detach() {
        super.detach();
        alternative = null;
    }
}
