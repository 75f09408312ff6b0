package hms.model.basin.channelloss;

/**
 * Listens to a channel loss method: it registers itself on construction, and is told after each
 * change of a parameter. The method releases it when the method is disposed; a view detaches it
 * when the view closes. Either may happen more than once.
 */
public class ChannelLossObserver
{
    private ChannelLoss parent;

    /**
     * @param parent the channel loss method to listen to
     */
    public ChannelLossObserver(ChannelLoss parent)
    {
        this.parent = parent;
        parent.addListener(this);
    }

    /**
     * Stops listening to the method.
     */
    public void detach()
    {
        if (parent != null)
        {
            parent.removeListener(this);
            parent = null;
        }
    }

    /**
     * Stops listening because the method is disposed; see detach.
     */
    public void release()
    {
        detach();
    }

    /**
     * Called after a parameter of the method changed; does nothing here.
     */
    public void onChange()
    {
    }
}
