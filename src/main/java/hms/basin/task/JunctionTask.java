/*
 * Writes every junction in the model's element registry to the destination through JunctionWriter,
 * tagged with the project reference system name from the node source; the attribute flag is not
 * read.
 */
package hms.basin.task;

import hms.basin.flow.JunctionWriter;
import hms.model.basin.ElementRegistry;
import hms.model.basin.Junction;
import hms.model.project.ElementType;

import java.util.List;

public class JunctionTask extends LayerTask {

	JunctionTask(LayerTaskBuilder builder) {
		super(builder);
	}

	@Override
	public void run() {
		ElementRegistry registry = basin.getElementRegistry();
		String crs = basin.getNodeSource().getProjectName();
		List<Junction> junctions = registry.getElementsOfType(ElementType.JUNCTION).stream()
			.map(Junction.class::cast)
			.toList();
		JunctionWriter.builder()
			.withJunctions(junctions)
			.withOutputPath(destination.toString())
			.withCrs(crs)
			.build().write();
	}
}
