package hms.gui.basin;

import hms.model.basin.source.SourceDetail;

/**
 * Keeps the options panel's ratio in step with a source's detail settings. The detail reports no
 * changes of its own, so the panel reads it again whenever the source reports a change; this
 * holder only ties the detail to the panel until either is disposed.
 */
class OptionsSourceDetailListener {

    /** The panel updated; null once disposed. */
    private ElementOptionsPanel panel;

    /** The detail shown; null once disposed. */
    private SourceDetail detail;

    /**
     * @param source unused
     * @param panel  the panel updated
     * @param detail the source's detail settings
     */
    OptionsSourceDetailListener(ElementOptionsPanel source, ElementOptionsPanel panel, SourceDetail detail) {
        this.panel = panel;
        this.detail = detail;
    }

    /**
     * Lets go of the panel and the detail.
     */
    void dispose() {
        panel = null;
        detail = null;
    }
}
