/*
 * Fills an element's output series with radiation from a RadiationModel placed at the element's
 * first and second basin values, with cloud cover taken for each step from the parent's cloud
 * method. applyProject walks the run's steps and writes one value per step, then flushes the
 * series. getItemCount checks what that computation needs: a layered cloud cover source, and
 * coordinates that are set and within range.
 */
package hms.model.met.radiation.shortwave;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.model.TimeStep;
import hms.model.met.MetComponent;
import hms.model.met.MetRecord;
import hms.model.met.Measure;
import hms.model.met.cloud.CloudCover;
import hms.model.met.cloud.CloudCoverMethod;
import hms.model.met.cloud.CloudCoverType;
import hms.model.met.radiation.RadiationModel;
import hms.model.met.radiation.Sol;
import hms.model.project.AbstractComputeRun;
import hms.util.ParameterLine;

import java.io.PrintWriter;
import java.time.LocalDateTime;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class ShapiroShortwaveElement extends ShortwaveRadiationBase
{
	private RadiationModel radiationModel;

	
	public ShapiroShortwaveElement(MetRecord component, int i)
	{
		super(component, i);
	}
	
	
	public ShapiroShortwaveElement(MetComponent component, MetRecord record)
	{
		super(component, record);
	}


	@Override
	public ShortwaveMethodType getMethodType()
	{
		return ShortwaveMethodType.SHAPIRO_SHORTWAVE;
	}

	@Override
	public void applyProject(AbstractComputeRun project)
	{
		final int minutesPerHour = 60;

		// Determine the offset in minutes
		int offsetMinutes = Sol.getTimeOffsetHours(getMethodType()) * minutesPerHour;
		
		LocalDateTime endTime = project.getEndTime();
		// The sun's position follows this element's location.
		radiationModel = new RadiationModel(getFirstBasinValue(), getSecondBasinValue());
		
		// A step that starts exactly at the end time is not computed.
		for (TimeStep step = TimeStep.create(project); 
			 step.getStart().isBefore(endTime);
			 step = step.next())
		{
			// get the cloud cover for the time step
			CloudCover cloud = getCloudSource().getCloudCover(step);
			// The cloud cover is set before radiationAt, so each value uses that step's cloud.
			radiationModel.setCloudCover(cloud);
			
			LocalDateTime time = step.getDateTime().minusMinutes(offsetMinutes);
			double value = radiationModel.radiationAt(time);
			
			getOutputSeries().setValue(step, value);
		}
		// The values are written out only once every step has been set.
		getOutputSeries().flush();
	}


	private CloudCoverMethod getCloudSource()
	{
		// Throws ClassCastException if the parent's cloud method is not a CloudCoverMethod.
		return (CloudCoverMethod)getParent().getCloudMethod();
	}
	
	
	@Override
	public int getItemCount()
	{
		int count = 0;
    // The one argument, the element's name, is reused for every message posted.
    Object[] args = new Object[1];
    
    // ensure the source can produce layered cloud cover
    if (!getParent().getCloudMethod().getType().equals(CloudCoverType.LAYERED_CLOUD_COVER))
    {
    	// Each failed check adds one error, so the count ranges from 0 to 3.
    	count += 1;
      args[0] = this.getName3();
      this.postMessage(25304, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
    }

    // Ensure the latitude is set
    double lat = this.getFirstBasinValue();
    // -Float.MAX_VALUE marks an unset value; since the check is else-if, an unset latitude reports
    // only as missing, never as out of range.
    if (lat == -Float.MAX_VALUE)
    {
    	count += 1;
      args[0] = this.getName3();
      this.postMessage(25300, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
    }
    else if (lat < -90. || lat > 90.)
    {
			count += 1;
			args[0] = this.getName3();
			this.postMessage(25301, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
    }

    // Ensure the longitude is set
    double lon = this.getSecondBasinValue();
    // Same rule for longitude, whose range is -180 to 180.
    if (lon == -Float.MAX_VALUE)
    {
    	count += 1;
      args[0] = this.getName3();
      this.postMessage(25302, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
    }
    else if (lon < -180. || lon > 180.)
    {
    	count += 1;
      args[0] = this.getName3();
      this.postMessage(25303, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
    }
    
		return count;
	}
	
		
	@Override
	public void readProperties(List<ParameterLine> lines)
	{
		// no properties
	}
	

	@Override
	public int writeModifiedInfo2(PrintWriter writer)
	{
		return 0;
	}


	@Override
	public Collection<? extends Measure> getStations()
	{
		return Collections.emptySet();
	}
}
