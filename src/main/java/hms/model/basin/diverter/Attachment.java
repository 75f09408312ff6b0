package hms.model.basin.diverter;

import java.util.logging.Logger;

public class Attachment {

    private static final Logger LOGGER = Logger.getLogger(
          hms.model.basin.diverter.Attachment.class.getName());

    SedimentMethod2 owner;

    /**
     * Registers itself with the owner on construction; detach undoes this and may be called more
     * than once.
     */
    public Attachment(SedimentMethod2 c) {
        owner = c;
        owner.addListener(this);
    }

    public void detach() {
        if (owner != null) {
            owner.removeListener(this);
        }
        owner = null;
    }

    public void onAttach(SedimentMethod2 c) {
    }
}
