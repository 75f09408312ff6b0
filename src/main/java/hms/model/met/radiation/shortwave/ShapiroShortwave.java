/*
 * Computes shortwave radiation for each met record through its own element, which turns the cloud
 * cover of each step into a radiation value. latestDataTime names cloud cover as the only data the
 * method uses, so isTemperatureRequired gives false and validateAll never asks for a temperature
 * method. Each element created here is bound to the model's DSS file under the record's name and F
 * part. processRecords has the elements fill their series for the run, and computeRadiation reads
 * a basin's value back from the element found by the basin's name.
 */
package hms.model.met.radiation.shortwave;

import hms.model.data.DataChangeSet;
import hms.model.SpatialElement;
import hms.model.TimeStep;
import hms.model.met.Measure;
import hms.model.met.MeteorologicModel;
import hms.model.met.MetRecord;
import hms.model.project.AbstractComputeRun;
import hms.util.ParameterLine;

import java.io.PrintWriter;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ShapiroShortwave extends ShortwaveMethod
{

	ShapiroShortwave(MeteorologicModel model)
	{
		super(model);
	}
	
	
	ShapiroShortwave(ShapiroShortwave componentToCopy, MeteorologicModel referencedFrom)
	{
		super(componentToCopy, referencedFrom);
	}
	
	
	@SuppressWarnings("unused")
	@Override
	public void setTimeStep(int minutes)
	{
		// there are no parameters needed from this component
	}
	

	@Override
	public ShortwaveMethodType getMethod()
	{
		return ShortwaveMethodType.SHAPIRO_SHORTWAVE;
	}

	@Override
	public boolean getParent()
	{
		return true;
	}


	@Override
	public ShortwaveRadiationBase createElement(MetRecord component)
	{
	  ShapiroShortwaveElement element = new ShapiroShortwaveElement(component, getIntervalMinutes());
	  
	  // Associate the series with the element
	  element.storeValue(getModel().getDssPath(), component.getName(), component.getDssPath().fPart());
	  
		return element;
	}


	@Override
	public ShortwaveRadiationBase createElement(ShortwaveRadiationBase source, MetRecord component)
	{
	  ShapiroShortwaveElement element = new ShapiroShortwaveElement(source, component);
	  
	  // Associate the series with the element
	  element.storeValue(getModel().getDssPath(), component.getName(), component.getDssPath().fPart());
	  
		return element;
	}
	

	@Override
	public final Set<Measure> latestDataTime()
	{
		Set<Measure> types = new HashSet<>();
		types.add(Measure.CLOUD_COVER);
		return types;
	}
	
	
	@SuppressWarnings("boxing")
	@Override
	public void processRecords(List<? extends MetRecord> centers, String pathname, Set<Measure> updatedTypes)
	{
		// Get information from the simulation
		AbstractComputeRun info = this.getComputeRun();
		ZonedDateTime simStartTime = info.getSimStart();
		
		// Determine if the file has been modified
		ZonedDateTime lastModifiedTime = computeLastModifiedTime(centers);
		// If the run starts after the latest time computeLastModifiedTime gives for all records
		// together, no record changed since then, so nothing is recomputed.
		if (simStartTime != null && simStartTime.isAfter(lastModifiedTime))
			return;
		
		List<MetRecord> changedOnly = new ArrayList<>();
		for (MetRecord center : centers)
		{
			changedOnly.clear();
			changedOnly.add(center);

			// Determine if the data is before the start of the simulation or not. If it is, ignore it
			lastModifiedTime = computeLastModifiedTime(changedOnly);
			// The same test for one record at a time, so only the records that changed are
			// recomputed.
			if (simStartTime != null && simStartTime.isAfter(lastModifiedTime))
				continue;

			// Get the element to be updated and update it.
			ShapiroShortwaveElement element = (ShapiroShortwaveElement)center.getShortwaveRadiation();
			element.applyProject(info);
			// Lets other threads run between elements; the results do not depend on it.
			Thread.yield();
		}
	}

	
	@Override
	public double computeRadiation(SpatialElement element, TimeStep step)
	{
		// Returns NaN when no record matches the basin's name.
		ShortwaveRadiationBase temporary = findElement(element.getBasin().getName());
		if (temporary != null)
			return temporary.computeValue(step);
		
		return Double.NaN;
	}

	
	@Override
	public void collectItems(DataChangeSet items)
	{
		; // no items to tabulate
	}

	
	@Override
	public void readParameters(List<ParameterLine> lines)
	{
		setNotifying(false);
		applyProperties(lines);
		
		for (ParameterLine line : lines)
		{
			if (line.done)
				continue;
			
			// A line with a null or empty key is marked done; any other key is left undone for
			// other readers.
			if (line.key == null || line.key.length() < 1)
				line.done = true;
			
			else if (line.key.equalsIgnoreCase("End"))
			{
				line.done = true;
				// Lines after End are left unread.
				break;
			}
		}
		setNotifying(true);
	}
	

	@Override
	public int writeSummary(PrintWriter writer)
	{
		super.writeSummary(writer);
		// Closes the block that the base summary opened; zero is returned in every case.
		writer.println("End:");
		return 0;
	}
}
