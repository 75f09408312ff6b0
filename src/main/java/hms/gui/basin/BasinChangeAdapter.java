/*
 * Relays change events from a ChannelRouting model to a ChannelRoutePanel by calling the panel's
 * matching refresh methods, one handler per event. dispose detaches the adapter through the
 * superclass and then clears owner, so a handler that runs after dispose calls through a null
 * reference. Each handler catches that NullPointerException, and any raised inside the refresh
 * calls. The start, stop, pause, resume, enable, disable, close, open and save handlers log it as
 * a warning. The method, shape, reset and restart handlers drop it without logging.
 */
package hms.gui.basin;

import hms.ParameterValue;
import hms.model.basin.routing.ChannelRouting;
import hms.model.basin.routing.ChannelRoutingAdapter;
import hms.model.basin.routing.ChannelShape;
import hms.model.basin.routing.InitialConditionType;

import java.util.logging.Level;
import java.util.logging.Logger;

class BasinChangeAdapter extends ChannelRoutingAdapter
{

	/**
	 * Panel being refreshed; null once dispose has run.
	 */
	private ChannelRoutePanel owner;

	public BasinChangeAdapter(ChannelRoutePanel baseOwner, ChannelRoutePanel ownerIn, ChannelRouting modelIn)
	{
		super(modelIn);
		this.owner = ownerIn;
	}

	/**
	 * Detaches through the superclass before dropping the panel reference.
	 */
	@Override
	public void dispose()
	{
		super.dispose();
		this.owner = null;
	}

	/**
	 * Refreshes the initial-condition control first and the parameter fields second, passing false
	 * to both.
	 */
	@Override
	public void onMethodChanged(InitialConditionType newMethod)
	{
		try
		{
			owner.refreshInitialCondition(false);
			owner.refreshParameterFields(false);
		}
		catch (NullPointerException exception)
		{
		}
	}

	/**
	 * The message supplier is evaluated only if WARNING is loggable; every logging handler here
	 * uses the same pattern.
	 */
	@Override
	public void onStartChanged(ParameterValue startDateTime)
	{
		try
		{
			owner.refreshStart();
		}
		catch (NullPointerException exception)
		{
			Logger.getAnonymousLogger().log(Level.WARNING, exception, exception::getMessage);
		}
	}

	@Override
	public void onStopChanged(ParameterValue endDateTime)
	{
		try
		{
			owner.refreshStop();
		}
		catch (NullPointerException exception)
		{
			Logger.getAnonymousLogger().log(Level.WARNING, exception, exception::getMessage);
		}
	}

	@Override
	public void onPauseChanged(ParameterValue pauseDateTime)
	{
		try
		{
			owner.refreshPause();
		}
		catch (NullPointerException exception)
		{
			Logger.getAnonymousLogger().log(Level.WARNING, exception, exception::getMessage);
		}
	}

	/**
	 * A shape change refreshes three things in order: the shape selection, the shape-specific
	 * fields, then the parameter fields with false.
	 */
	@Override
	public void onShapeChanged(ChannelShape newShape)
	{
		try
		{
			owner.refreshShape();
			owner.refreshShapeFields();
			owner.refreshParameterFields(false);
		}
		catch (NullPointerException exception)
		{
		}
	}

	@Override
	public void onResumeChanged(ParameterValue resumeDateTime)
	{
		try
		{
			owner.refreshResume();
		}
		catch (NullPointerException exception)
		{
			Logger.getAnonymousLogger().log(Level.WARNING, exception, exception::getMessage);
		}
	}

	/**
	 * Refreshes the reset value before the reset fields.
	 */
	@Override
	public void onReset(ParameterValue resetDateTime)
	{
		try
		{
			owner.refreshReset();

			owner.refreshResetFields();
		}
		catch (NullPointerException exception)
		{
		}
	}

	@Override
	public void onRestart(ParameterValue restartDateTime)
	{
		try
		{
			owner.refreshRestart();
			owner.refreshRestartFields();
		}
		catch (NullPointerException exception)
		{
		}
	}

	@Override
	public void onEnable(ParameterValue enableDateTime)
	{
		try
		{
			owner.refreshEnable();
		}
		catch (NullPointerException exception)
		{
			Logger.getAnonymousLogger().log(Level.WARNING, exception, exception::getMessage);
		}
	}

	@Override
	public void onDisable(ParameterValue disableDateTime)
	{
		try
		{
			owner.refreshDisable();
		}
		catch (NullPointerException exception)
		{
			Logger.getAnonymousLogger().log(Level.WARNING, exception, exception::getMessage);
		}
	}

	@Override
	public void onClose(ParameterValue closeValue)
	{
		try
		{
			owner.refreshClose();
		}
		catch (NullPointerException exception)
		{
			Logger.getAnonymousLogger().log(Level.WARNING, exception, exception::getMessage);
		}
	}

	@Override
	public void onOpen(ParameterValue openValue)
	{
		try
		{
			owner.refreshOpen();
		}
		catch (NullPointerException exception)
		{
			Logger.getAnonymousLogger().log(Level.WARNING, exception, exception::getMessage);
		}
	}

	@Override
	public void onSave(ParameterValue saveValue)
	{
		try
		{
			owner.refreshSave();
		}
		catch (NullPointerException exception)
		{
			Logger.getAnonymousLogger().log(Level.WARNING, exception, exception::getMessage);
		}

	}

}
