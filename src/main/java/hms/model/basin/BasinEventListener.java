package hms.model.basin;

import java.time.ZonedDateTime;

/**
 * Listens to a basin holder for the loading and unloading of its model and for changes of its
 * time. It registers with the holder on construction; every callback does nothing.
 */
public class BasinEventListener {

    /**
     * The holder listened to; null once detached.
     */
    protected BasinProxy basin;

    /**
     * Registers with a holder.
     *
     * @param basin the holder to listen to
     */
    public BasinEventListener(BasinProxy basin) {
        this.basin = basin;
        if (basin != null) {
            basin.addListener(this);
        }
    }

    /**
     * Leaves the holder; a second call does nothing.
     */
    public void detach() {
        if (basin != null) {
            basin.removeListener(this);
            basin = null;
        }
    }

    /**
     * Leaves the holder.
     */
    public void dispose() {
        detach();
    }

    /** Called when the model was loaded; hands the time to {@link #refresh()} listeners. */
    public void basinLoaded(BasinModel model) {
        refresh();
    }

    /** Called before the model is unloaded; tells {@link #onClose()}. */
    public void basinUnloading() {
        onClose();
    }

    /** Called after the model was released; does nothing here. */
    public void basinReleased() {
    }

    /** Called when the holder's time changed; tells {@link #onTimeChanged(ZonedDateTime)}. */
    public void lastModifiedChanged(ZonedDateTime time) {
        onTimeChanged(time);
    }

    /** Called when the model is about to close; does nothing here. */
    public void onClose() {
    }

    /** Called when the holder's time changed; does nothing here. */
    public void onTimeChanged(ZonedDateTime time) {
    }

    /** Called when the model was loaded again; does nothing here. */
    public void refresh() {
    }
}
