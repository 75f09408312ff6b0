package hms.model.data;

import java.util.Objects;

/**
 * Names a kind of time series as results keep it: its series type, the statistic it holds when
 * it summarizes an ensemble, an optional label that tells apart series of the same type, and the
 * A part of the records it is written under.
 */
public class SeriesDescriptor {

	private final SeriesType type;
	private StatisticType statistic = StatisticType.UNMODIFIED;
	private String label = "";
	private String partA = "";
	private String displayString;

	private SeriesDescriptor(SeriesType type, String label) {
		this.type = type;
		this.label = label == null ? "" : label;
	}

	/**
	 * @param type a series type
	 * @return a descriptor of that type, with no label
	 */
	public static SeriesDescriptor of(SeriesType type) {
		return new SeriesDescriptor(type, "");
	}

	/**
	 * @param type a series type
	 * @param label the label that tells it apart from others of the type
	 * @return a descriptor of that type and label
	 */
	public static SeriesDescriptor of(SeriesType type, String label) {
		return new SeriesDescriptor(type, label);
	}

	/**
	 * @param type a series type
	 * @return a descriptor of that type, as {@link #of(SeriesType)}
	 */
	public static SeriesDescriptor forType(SeriesType type) {
		return of(type);
	}

	/** @return the series type */
	public SeriesType getType() {
		return type;
	}

	/** @return the series type */
	public SeriesType getSeriesType() {
		return type;
	}

	/** @return the statistic the series holds */
	public StatisticType getStatisticType() {
		return statistic;
	}

	/** @return the statistic the series holds */
	public StatisticType getModifier() {
		return statistic;
	}

	/** @param value the statistic the series holds */
	public void setStatistic(StatisticType value) {
		statistic = value == null ? StatisticType.UNMODIFIED : value;
	}

	/** @param value the statistic the series holds, as {@link #setStatistic(StatisticType)} */
	public void setModifier(StatisticType value) {
		setStatistic(value);
	}

	/** @return true when the descriptor has a label */
	public boolean hasLabel() {
		return !label.isEmpty();
	}

	/** @return the label, or empty */
	public String getLabel() {
		return label;
	}

	/** @return true for kinds that computes keep for themselves: those of unknown type */
	public boolean isInternal() {
		return type == SeriesType.UNKNOWN;
	}

	/** @param value the A part of the records the series is written under */
	public void setPartA(String value) {
		partA = value == null ? "" : value;
	}

	/** @return the A part of the records the series is written under */
	public String getPartA() {
		return partA;
	}

	/** @return the C part of the records: the type's, followed by the label when there is one */
	public String getPartC() {
		return hasLabel() ? type.getPartC() + "-" + label.toUpperCase() : type.getPartC();
	}

	/** @return the name of the series type */
	public String getName() {
		return type.getName();
	}

	/** @return the text shown for the series: the one set, else the type's name with the label */
	public String getDisplayString() {
		if (displayString != null) {
			return displayString;
		}
		return hasLabel() ? type.getDisplayName() + " (" + label + ")" : type.getDisplayName();
	}

	/** @return the text shown for the series */
	public String getDisplayName() {
		return getDisplayString();
	}

	/** @return the text shown for the series */
	public String getDescription() {
		return getDisplayString();
	}

	/** @param value the text shown for the series */
	public void setDisplayString(String value) {
		displayString = value;
	}

	/**
	 * Two descriptors name the same series when type, statistic and label match.
	 */
	@Override
	public boolean equals(Object other) {
		return other instanceof SeriesDescriptor d && d.type == type && d.statistic == statistic
				&& d.label.equalsIgnoreCase(label);
	}

	@Override
	public int hashCode() {
		return Objects.hash(type, statistic, label.toLowerCase());
	}

	@Override
	public String toString() {
		return getDisplayString();
	}
}
