package hms.model.data.distribution;

import hms.model.Parameter;
import hms.util.ParameterLine;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * Base of the distributions that are given by a list of values, each written under the key
 * "Value" in list order.
 */
abstract class ValueListDistribution extends ProbabilityDistribution {

	private final List<String> values = new ArrayList<>();

	ValueListDistribution(DistributionOwner owner, boolean isShiftAllowed) {
		super(owner, isShiftAllowed);
	}

	ValueListDistribution(ValueListDistribution src, DistributionOwner owner) {
		super(src, owner);
		values.addAll(src.values);
	}

	/** @return the values, in list order */
	public synchronized String[] getValues() {
		return values.toArray(String[]::new);
	}

	/** @return the values as numbers */
	double[] numbers() {
		return values.stream().mapToDouble(Double::parseDouble).toArray();
	}

	@Override
	void onRecordChanged(Parameter<?> record) {
		// The values are plain numbers, so they don't follow the record's option.
	}

	/**
	 * Counts an empty list, and each value that is not a number.
	 */
	@Override
	public int validate() {
		int r = super.validate();
		if (values.isEmpty()) {
			r++;
		}
		for (String value : values) {
			try {
				Double.parseDouble(value);
			} catch (NumberFormatException e) {
				r++;
			}
		}
		return r;
	}

	@Override
	public void setPrecision(int precision) {
		// The values are kept as they were read.
	}

	@Override
	public void readProperties(List<ParameterLine> lines) {
		super.readProperties(lines);
		synchronized (this) {
			values.clear();
			for (ParameterLine line : lines) {
				if (line.done) {
					continue;
				}
				if (line.key.equalsIgnoreCase("EndProbabilityDistribution")) {
					line.done = true;
					break;
				}
				if (line.key.equalsIgnoreCase("Value")) {
					line.done = true;
					values.add(line.value.trim());
				}
			}
		}
		notifyChanged();
	}

	@Override
	public void writeSummary(PrintWriter writer) {
		super.writeSummary(writer);
		for (String value : getValues()) {
			writer.println("     Value: " + value);
		}
		writer.println("     End Probability Distribution: ");
	}
}
