package hms.spatial.hdfwriter;

import hms.model.data.SpatialVariableType;
import hms.model.data.SpatialVariable;

import java.time.LocalDateTime;
import java.time.ZonedDateTime;

/**
 * Holds everything one queued row write needs, taken from the result, buffer and time window when
 * the task is built. The count is read before takeRecords.
 */
class ResultWriteTask {
	LocalDateTime time;
	long cellCount;
	int interval;
	String name;
	SpatialVariableType variableType;
	float[][] values;
	ZonedDateTime windowStart;

	ResultWriteTask(SpatialVariable result, RecordBuffer buffer, TimeWindow window) {
		time = result.getTime();
		cellCount = buffer.getRecordCount(result);
		interval = result.getWriteInterval();
		name = result.getDescription();
		variableType = result.getType();
		values = buffer.takeRecords(result);
		windowStart = window.getStart();
	}
}
