package hms.model.met;

/**
 * Plain holder. All values start at 0.0, and the setters never check them against each other.
 */
public class MetStatistics {

	private double minimum;
	private double maximum;
	private double average;

	public double getMaximum() {
		return maximum;
	}//end getMaximum

	public double getMinimum() {
		return minimum;
	}//end getMinimum

	public double getAverage() {
		return average;
	}//end getAverage

	public void setMaximum(double val) {
		maximum = val;
	}//end setMaximum

	public void setMinimum(double val) {
		minimum = val;
	}//end setMinimum

	public void setAverage(double val) {
		average = val;
	}//end setAverage

}//end MetStatistics
