package hms.model.data.distribution;

import hec.heclib.util.HecDouble;

import hms.ParameterValue;
import hms.model.Parameter;
import hms.util.ParameterLine;

import java.io.PrintWriter;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Base of the distributions that are given by a few named numbers, such as a location and a scale.
 * Each number is a ParameterValue shaped like the owner's parameter value; it is read from and
 * written to the file under its key.
 */
public abstract class ParameterizedDistribution extends ProbabilityDistribution {

	/** The numbers by key, in the order they are written. */
	private final Map<String, ParameterValue> values = new LinkedHashMap<>();

	/** Labels by key, as the summary shows them. */
	private final Map<String, String> labels = new LinkedHashMap<>();

	/**
	 * Starts every number empty.
	 *
	 * @param keys pairs of key and label
	 */
	ParameterizedDistribution(DistributionOwner owner, boolean isShiftAllowed, String... keys) {
		super(owner, isShiftAllowed);
		ParameterValue template = (ParameterValue) owner.getParameter().getValue();
		for (int i = 0; i < keys.length; i += 2) {
			ParameterValue value = new ParameterValue(template);
			value.setValue(new HecDouble());
			values.put(keys[i], value);
			labels.put(keys[i], keys[i + 1]);
		}
	}

	/**
	 * Copies the numbers of another distribution of the same kind.
	 */
	ParameterizedDistribution(ParameterizedDistribution src, DistributionOwner owner) {
		super(src, owner);
		src.values.forEach((key, value) -> values.put(key, new ParameterValue(value)));
		labels.putAll(src.labels);
	}

	/**
	 * @param key the key of a number
	 * @return the number as a plain value
	 */
	double number(String key) {
		return values.get(key).doubleValue();
	}

	/**
	 * @return the keys of the numbers, in the order they are written
	 */
	public List<String> keys() {
		return List.copyOf(values.keySet());
	}

	/**
	 * @param key the key of a number
	 * @return the number's label, as the summary and the parameter editor show it
	 */
	public String label(String key) {
		return labels.get(key);
	}

	/**
	 * @param key the key of a number
	 * @return the number
	 */
	public synchronized ParameterValue get(String key) {
		return values.get(key);
	}

	/**
	 * Sets a number; an equal value changes nothing.
	 *
	 * @return the status of the set, 0 when unchanged
	 */
	public synchronized int set(String key, HecDouble value) {
		ParameterValue current = values.get(key);
		if (current.getHecDouble().equals(value)) {
			return 0;
		}
		int result = current.setValue(value);
		notifyChanged();
		return result;
	}

	@Override
	void onRecordChanged(Parameter<?> record) {
		// Numbers kept for another option than the record's take a copy of the record's value.
		if (record != null && record.getValue() instanceof ParameterValue value) {
			for (Map.Entry<String, ParameterValue> entry : values.entrySet()) {
				if (!entry.getValue().getOption().equals(record.getOption())) {
					entry.setValue(new ParameterValue(value));
				}
			}
			clearCache();
		}
	}

	/**
	 * Counts each number that is not set.
	 */
	@Override
	public int validate() {
		int r = super.validate();
		for (ParameterValue value : values.values()) {
			if (!value.hasValue()) {
				r++;
			}
		}
		return r;
	}

	@Override
	public void setPrecision(int precision) {
		values.values().forEach(value -> value.setPrecision(precision));
		clearCache();
	}

	/**
	 * Reads the numbers by key, after the base class took the shift, up to the end marker.
	 */
	@Override
	public void readProperties(List<ParameterLine> lines) {
		super.readProperties(lines);
		ParameterValue pv = new ParameterValue();
		for (ParameterLine line : lines) {
			if (line.done) {
				continue;
			}
			if (line.key.equalsIgnoreCase("EndProbabilityDistribution")) {
				line.done = true;
				break;
			}
			for (String key : values.keySet()) {
				if (line.key.equalsIgnoreCase(key)) {
					line.done = true;
					pv.setValue(line.value, 2);
					set(key, pv.getHecDouble());
				}
			}
		}
	}

	@Override
	public void writeSummary(PrintWriter writer) {
		super.writeSummary(writer);
		values.forEach((key, value) -> writer.println("     " + labels.get(key) + ": " + value.format(2)));
		writer.println("     End Probability Distribution: ");
	}
}
