/*
 * Registers itself as a listener of a SedimentDiversionMethod when built. detach removes it and
 * clears the owner, so a second detach does nothing.
 */
package hms.model.basin.diverter;

import java.util.logging.Logger;

public class Attachment {

    private static final Logger LOGGER = Logger.getLogger(
          hms.model.basin.diverter.Attachment.class.getName());

    SedimentDiversionMethod owner;

    public Attachment(SedimentDiversionMethod c) {
        owner = c;
        owner.addListener(this);
    }

    public void detach() {
        if (owner != null) {
            owner.removeListener(this);
        }
        owner = null;
    }

    public void onAttach(SedimentDiversionMethod c) {
    }
}
