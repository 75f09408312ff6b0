package hms.gui.basin;

/**
 * Writes text into the owner's space-step field unless the owner is disposed.
 */
class TextUpdater implements Runnable
{

    final String text;
    final BasinPanel owner;

    TextUpdater(BasinPanel ownerIn, String textIn)
    {
        this.owner=ownerIn;
        this.text=textIn;
    }

    @Override
    public void run()
    {
        if (owner.disposed)
            return;
        owner.spaceStepField.updateText(text);
    }
}
