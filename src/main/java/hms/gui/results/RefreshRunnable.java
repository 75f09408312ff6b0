/*
 * Runnable whose run calls refreshView on the ResultsView passed to its constructor.
 */
package hms.gui.results;

class RefreshRunnable implements Runnable
{
	final ResultsView results;

	RefreshRunnable(ResultsView results)
            {
        this.results = results;
	}

	@Override
	public void run()
	{
		results.refreshView();
	}
}
