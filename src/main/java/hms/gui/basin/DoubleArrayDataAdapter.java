/*
 * Relays change events from a UnitHydrographTable to a ChartPanel. The base class is built on the
 * table. enabledChanged forwards the flag to setEnabledState, and every other overridden callback,
 * including row count changes, triggers a full refresh. dispose clears chartPanel, so a callback
 * arriving afterwards raises a NullPointerException that each handler catches and logs as a
 * warning.
 */
package hms.gui.basin;

import hms.model.data.TableSeriesBase;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Listens for events on a double array source and relays them to the
 * ChartPanel
 */
class DoubleArrayDataAdapter extends TableSeriesBase
{
    /**
     * Null once dispose has run; the handlers rely on their try blocks for that case.
     */
    protected ChartPanel chartPanel;

    public DoubleArrayDataAdapter(ChartPanel view, ChartPanel chartPanel, hms.model.data.UnitHydrographTable source)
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
     * Overridden alongside rowChanged, so inserting or deleting rows also redraws the chart; the
     * row argument is not used.
     */
    @Override
    public void rowCountChanged(int row)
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

    /**
     * Every data, row, label and name change produces the same full redraw, regardless of which
     * row or label changed.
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
