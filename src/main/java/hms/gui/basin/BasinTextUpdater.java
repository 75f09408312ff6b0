package hms.gui.basin;

/**
 * Writes text into the owner's time-step field. Does nothing once the owner is disposed, so a late
 * run leaves the view untouched.
 */
class BasinTextUpdater implements Runnable {

    final String text;
    final ChannelRoutePanel owner;


    BasinTextUpdater(final ChannelRoutePanel ownerIn ,final String textIn)
    {
        this.owner=ownerIn;
        this.text=textIn;
    }

    @Override
    public void run() {
        // only update view if still active to avoid null pointer exception
        if (owner.disposed) {
            return;
        }

        this.owner.timeStepField.updateText( this.text );

    }
}
