package hms.model.objective;

import hms.util.DateTimes;

import java.io.PrintWriter;
import java.time.LocalDateTime;
import java.util.Objects;

/**
 * The ObjectiveTarget class names a target element and the time window
 * used for an objective function calculation.
 */
public class ObjectiveTarget {

	/**
	 * Name of the target element.
	 */
	private String elementName;
	/**
	 * Target number; 0 when not set.
	 */
	private int targetNumber = 0;
	/**
	 * StartTime identifies the starting time for a target value.
	 */
	private LocalDateTime startTime;
	/**
	 * EndTime identifies the ending time for a target value.
	 */
	private LocalDateTime endTime;

	/**
	 * Creates an empty target.
	 */
	
	public ObjectiveTarget() {
	}
	
	/**
	 * Copies parameters from an existing ObjectiveTarget; null leaves the defaults.
	 * @param other the ObjectiveTarget to be copied
	 */
	public ObjectiveTarget (final ObjectiveTarget other) {
		// LocalDateTime is immutable, so the copy and other can share the same time objects.
		if (other != null) {
			this.elementName = other.elementName;
			this.targetNumber = other.targetNumber;
			this.startTime = other.startTime;
			this.endTime = other.endTime;
		}
	}

	/**
	 * Setters return this so calls can be chained.
	 */
	public ObjectiveTarget setElementName(final String elementName) {
	    this.elementName = elementName;
	    return this;
	}

	public String getElementName() {
	    return elementName;
	}
	
	 public ObjectiveTarget setTargetNumber(final int targetNumber) {
	    this.targetNumber = targetNumber;
	    return this;
	}
	
	public ObjectiveTarget setStartTime(final LocalDateTime startTime) {
	    this.startTime = startTime;
	    return this;
	}

	public LocalDateTime getStartTime() {
	    return startTime;
	}
	
	public ObjectiveTarget setEndTime(final LocalDateTime endTime) {
	    this.endTime = endTime;
	    return this;
	}

	public LocalDateTime getEndTime() {
	    return endTime;
	}

	public ObjectiveTarget copy() { 
	    return new ObjectiveTarget(this); 
	}

	@Override
	public boolean equals(Object obj) {
	    if (this == obj) {
	        return true;
	    }
	    // Uses getClass rather than instanceof, so a subclass instance never equals a plain
	    // ObjectiveTarget.
	    if ((obj == null) || (this.getClass() != obj.getClass())) {
	        return false;
	    }
	    final ObjectiveTarget other = (ObjectiveTarget) obj;
	    return this.targetNumber == other.targetNumber 
	            && Objects.equals(this.elementName, other.elementName) 
	            && Objects.equals(this.startTime, other.startTime)
	            && Objects.equals(this.endTime, other.endTime);
	}

	@Override
	public int hashCode() {
	    // Uses the same four fields as equals, keeping equal targets at equal hash codes.
	    return Objects.hash(this.elementName, this.targetNumber, this.startTime, this.endTime);
	}

	/**
	 * Displays (prints) ObjectiveTarget parameters.
	 * @param out the PrintWriter to which data will be written
	 */
	public void print(final PrintWriter out) {

		out.println();
		out.println("Objective Target:");
		if (this.elementName != null){
			out.println("     Target Element Name: " + this.elementName);
		}
		// Zero means not set, so it is left out; null names and times are skipped the same way.
		if (this.targetNumber != 0) {
			out.println("     Target Number: " + this.targetNumber);
		}
		if(this.startTime != null){
			out.println("     Target Start Date: " + DateTimes.formatDateTimeLocal(startTime));
			out.println("     Target Start Time: " + DateTimes.formatHourMinute(this.startTime));
		}
		if(this.endTime != null){
			out.println("     Target End Date: " + DateTimes.formatDateTimeLocal(endTime));
			out.println("     Target End Time: " + DateTimes.formatHourMinute(this.endTime));
		}
		out.println("End Objective Target:");
	}

	/**
	 * Determines if all required parameters exist, the target number is not negative
	 * and the end time is not before the start time.
	 *
	 * @return true if the target is complete, otherwise false
	 */
	public boolean isValid() {
		// A blank name after trimming fails; target number 0 passes; equal start and end times
		// pass, so a zero-length window is valid.
		return this.elementName != null
		    && !this.elementName.trim().isEmpty()
			&& this.targetNumber >= 0
				&& this.startTime != null
				&& this.endTime != null
				&& !endTime.isBefore(startTime);
	}

	public DataSeries toImmutable() {
	    return new DataSeries(elementName, targetNumber, startTime, endTime);
	}

}
