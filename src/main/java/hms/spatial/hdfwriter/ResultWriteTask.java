package hms.spatial.hdfwriter;

import hms.model.data.SpatialVariableType;
import hms.model.data.SpatialVariable;

import java.time.LocalDateTime;

/**
 * Holds everything one queued row write needs, taken from the result and buffer when the task is
 * built. The count is read before takeRecords.
 */
class ResultWriteTask {
	LocalDateTime time;
	long cellCount;
	int interval;
	String name;
	SpatialVariableType variableType;
	float[][] values;

	ResultWriteTask(SpatialVariable result, RecordBuffer buffer) {
		time = result.getTime();
		cellCount = buffer.getRecordCount(result);
		interval = result.getWriteInterval();
		name = result.getDescription();
		variableType = result.getType();
		values = buffer.takeRecords(result);
	}
}
