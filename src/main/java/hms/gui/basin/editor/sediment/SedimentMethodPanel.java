package hms.gui.basin.editor.sediment;

import hms.gui.basin.editor.SedimentComponentsFactory;
import hms.gui.element.ElementView;
import hms.gui.element.editors.EfficiencyEditor;
import hms.gui.element.editors.ParameterRow;
import hms.model.basin.Diversion;
import hms.model.basin.ReservoirElement;
import hms.model.basin.Subbasin;
import hms.model.basin.reservoir.SedimentEfficiency;
import hms.model.basin.BasinModel;
import hms.model.basin.BasinElement;
import hms.model.basin.diverter.SedimentDiverter;
import hms.model.basin.diverter.SedimentMethod;
import hms.model.basin.diverter.SedimentDiversionMethod;
import hms.model.basin.diverter.SpecifiedLoadSedimentMethod;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/**
 * Base for the diversion sediment method editors. It holds the property change support that
 * listeners register with.
 */
public abstract class SedimentMethodPanel implements SedimentComponentsFactory
{
	/*
	------------------------------------------------------------
	Data Members
	------------------------------------------------------------
	*/

	private final PropertyChangeSupport changeSupport;

	/*
	------------------------------------------------------------
	Constructor
	------------------------------------------------------------
	*/

	public SedimentMethodPanel()
	{
		changeSupport = new PropertyChangeSupport(this);
	}

	/*
	------------------------------------------------------------
	Factory Methods
	------------------------------------------------------------
	*/

	public static SedimentMethodPanel create(Diversion diversion)
	{
		// get user selected sediment method
		SedimentDiversionMethod method = diversion.getSedimentMethod();
		// A diversion with no method is treated as UNSPECIFIED, which falls through to the default
		// panel.
		final SedimentMethod sedimentMethod;
		if(method != null)
			sedimentMethod = method.getType();
		else
			sedimentMethod = SedimentMethod.UNSPECIFIED;

		final SedimentMethodPanel panel;
		switch(sedimentMethod)
		{
			case SPECIFIED_LOAD:
			{
				// These casts rely on the method's type matching its class. A mismatch throws
				// ClassCastException.
				panel = new SpecifiedLoadPanel((SpecifiedLoadSedimentMethod) method);
				break;
			}

			case EFFICIENCY:
			{
				panel = new GradationPanel((SedimentDiverter) method);
				break;
			}

			// Every other type, including ZERO and UNSPECIFIED, gets an empty panel.
			default:
			{
				panel = createDefault();
				break;
			}
		}
		return panel;
	}

	/*
	------------------------------------------------------------
	Listeners
	------------------------------------------------------------
	*/

	@Override
	public void addPropertyChangeListener(PropertyChangeListener listener)
	{changeSupport.addPropertyChangeListener(listener);}

	@Override
	public void removePropertyChangeListener(PropertyChangeListener listener)
	{changeSupport.removePropertyChangeListener(listener);}

	/*
	------------------------------------------------------------
	Default methods
	------------------------------------------------------------
	*/

	/**
	 * The sediment method rows of an element's sediment tab: a diversion's sediment method, the
	 * parameters and gradation curve of a subbasin's erosion, the efficiencies of a reservoir that
	 * releases by them, and no rows for the other elements, whose sediment values are all in their
	 * own editor.
	 *
	 * @param element the element edited
	 * @param model   the basin model that holds it
	 * @return the panel of the element's sediment method
	 */
	public static SedimentMethodPanel create(BasinElement element, BasinModel model)
	{
		if (element instanceof Diversion diversion)
			return create(diversion);
		if (element instanceof Subbasin subbasin && subbasin.getErosionModel() != null)
		{
			try
			{
				if (ElementView.createErosionView(subbasin.getErosionModel()) instanceof ParameterRow)
					return new ParameterRowPanel(() -> (ParameterRow) ElementView.createErosionView(subbasin.getErosionModel()),
						subbasin.getSedimentData().getTotals());
			}
			catch (IllegalStateException noView)
			{
				// A method without a row of values has no rows here either.
			}
		}
		if (element instanceof ReservoirElement reservoir && reservoir.getSedimentMethod() instanceof SedimentEfficiency efficiency)
			return new ParameterRowPanel(() -> new EfficiencyEditor(efficiency), null);
		return createDefault();
	}

	private static SedimentMethodPanel createDefault()
	{return new NullSedimentPanel();}
}
