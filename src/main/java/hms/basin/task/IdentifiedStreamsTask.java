/*
 * Writes flow paths for the model's identified streams to the destination, traced by
 * FlowPathWriter from the model's elevation, flow direction and stream binary rasters; neither the
 * layer name nor the attribute flag is read.
 */
package hms.basin.task;

import hms.basin.flow.FlowPathWriter;
import hms.model.basin.BasinFiles;

public class IdentifiedStreamsTask extends LayerTask {

	IdentifiedStreamsTask(LayerTaskBuilder builder) {
		super(builder);
	}

	@Override
	public void run() {
		BasinFiles files = basin.getFiles();
		String elevationPath = files.getElevationPath();
		String flowPath = files.getFlowDirectionPath();
		String streamPath = files.getStreamBinaryPath();
		FlowPathWriter.builder()
			.withElevationPath(elevationPath)
			.withFlowDirectionPath(flowPath)
			.withStreamBinaryPath(streamPath)
			.withOutputPath(destination.toString())
			.build()
			.writeFlowPaths();
	}
}
