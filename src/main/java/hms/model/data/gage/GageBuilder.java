/*
 * Collects gage fields in mutable form and turns them into an immutable GageRecord through build,
 * which hands the builder itself to the GageRecord constructor so that the record can fill in a
 * default for each field left null. copyOf goes through build and then GageRecord.toBuilder, so
 * the copy carries the defaulted values rather than the raw nulls. The time-window list belongs to
 * the builder and is cleared and refilled in place rather than replaced.
 */
package hms.model.data.gage;

import hms.ParameterValue;
import hms.geo.Angle;
import hms.model.data.grid2.RecordLocation;
import hms.model.data.time.TimeWindow;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds {@link GageRecord} instances.
 */
@SuppressWarnings("unused")
public class GageBuilder {

	String name;
	final GageType type;
	RecordLocation source;
	String description;
	ParameterValue elevation;
	Angle latitude;
	Angle longitude;
	ParameterValue referenceHeight;
	String stationId;

	/**
	 * Boxed so that null can mean "never set"; GageRecord then substitutes the data store's
	 * default interval, while setInterval can only store a real value.
	 */
	Integer interval;
	final List<TimeWindow> timeWindows = new ArrayList<>();

	GageBuilder(String name, GageType type) {
		this.name = name;
		this.type = type;
	}

	public static GageBuilder copyOf(GageBuilder builder) {
		return GageRecord.toBuilder(builder.build());
	}

	public GageBuilder setName(String name) {
		this.name = name;
		return this;
	}

	public GageBuilder setSource(RecordLocation source) {
		this.source = source;
		return this;
	}

	public GageBuilder setDescription(String description) {
		this.description = description;
		return this;
	}

	public GageBuilder setElevation(ParameterValue elevation) {
		this.elevation = elevation;
		return this;
	}

	public GageBuilder setLatitude(Angle latitude) {
		this.latitude = latitude;
		return this;
	}

	public GageBuilder setLongitude(Angle longitude) {
		this.longitude = longitude;
		return this;
	}

	public GageBuilder setReferenceHeight(ParameterValue referenceHeight) {
		this.referenceHeight = referenceHeight;
		return this;
	}

	public GageBuilder setStationId(String stationId) {
		this.stationId = stationId;
		return this;
	}

	public GageBuilder setInterval(int interval) {
		this.interval = interval;
		return this;
	}

	/**
	 * A null list leaves the current windows untouched rather than clearing them.
	 */
	public GageBuilder setTimeWindows(List<TimeWindow> windows) {
		if (windows != null) {
			timeWindows.clear();
			timeWindows.addAll(windows);
		}
		return this;
	}

	void addTimeWindow(TimeWindow window) {
		timeWindows.add(window);
	}

	void clearTimeWindows() {
		timeWindows.clear();
	}

	void removeTimeWindow(TimeWindow window) {
		timeWindows.remove(window);
	}

	GageRecord build() {
		return new GageRecord(this);
	}
}
