/*
 * Relays change events from a ParameterValueTable to a ChartPanel. The base class is built on the
 * source table. enabledChanged passes the enabled flag to setEnabledState, and every other
 * overridden callback asks the panel to refresh. After dispose, chartPanel is null, so a callback
 * that still arrives raises a NullPointerException; each handler catches it and logs it as a
 * warning instead of letting it reach the caller.
 */
package hms.gui.basin;

import hms.model.data.TableSeriesBase;
import hms.model.data.ParameterValueTable;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Listens for events on a string array source and relays them to the
 * ChartPanel
 */
class ArrayDataAdapter extends TableSeriesBase
{
    /**
     * Null after dispose; every handler below relies on its try block to absorb that case.
     */
    protected ChartPanel chartPanel;

    public ArrayDataAdapter(ChartPanel view, ChartPanel chartPanel, ParameterValueTable source)
    {
        super(source);
        this.chartPanel = chartPanel;
    }

    @Override
    public void dispose()
    {
        super.dispose();
        this.chartPanel = null;
    }

    @Override
    public void enabledChanged(boolean enabled)
    {
        try
        {
            chartPanel.setEnabledState(enabled);
        }
        catch (NullPointerException ex)
        {
            Logger.getAnonymousLogger().log(Level.WARNING, ex, ex::getMessage);
        }
    }

    /**
     * Row, data, label, name and labels changes all lead to the same full refresh; the row index
     * and label strings are not used.
     */
    @Override
    public void rowChanged(int row)
    {
        try
        {
            chartPanel.refresh();
        }
        catch (NullPointerException ex)
        {
            Logger.getAnonymousLogger().log(Level.WARNING, ex, ex::getMessage);
        }
    }

    @Override
    public void dataChanged()
    {
        try
        {
            chartPanel.refresh();
        }
        catch (NullPointerException ex)
        {
            Logger.getAnonymousLogger().log(Level.WARNING, ex, ex::getMessage);
        }
    }

    @Override
    public void labelChanged(String label)
    {
        try
        {
            chartPanel.refresh();
        }
        catch (NullPointerException ex)
        {
            Logger.getAnonymousLogger().log(Level.WARNING, ex, ex::getMessage);
        }
    }

    @Override
    public void nameChanged(String label)
    {
        try
        {
            chartPanel.refresh();
        }
        catch (NullPointerException ex)
        {
            Logger.getAnonymousLogger().log(Level.WARNING, ex, ex::getMessage);
        }
    }

    @Override
    public void labelsChanged(String label1, String label2)
    {
        try
        {
            chartPanel.refresh();
        }
        catch (NullPointerException ex)
        {
            Logger.getAnonymousLogger().log(Level.WARNING, ex, ex::getMessage);
        }
    }
}
