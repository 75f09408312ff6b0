/*
 * Result record for a junction element. It reports JUNCTION as its type whatever it was built
 * from, and fills a JunctionStatistics from the shared ResultData values. It builds a BasinSeries
 * by filling one builder twice, once as itself and once cast to ResultSink, so that the other fill
 * overload also runs.
 */
package hms.results;

import hms.model.basin.BasinElement;
import hms.model.project.ElementType;

public class JunctionElement extends ResultData {

	JunctionElement(ElementStore manager,
			 BasinElement element,
			String appVersion) {
		super(manager, element, appVersion);
	}

	JunctionElement(ElementStore manager, String name,
			String description) {
		super(manager, name, ElementType.JUNCTION, description);
	}

	@Override
	public ElementType getElementType() {
		return ElementType.JUNCTION;
	}

	@Override
	public ElementStatistics getStatistics() {
		JunctionStatistics statistics = new JunctionStatistics();
		super.fill(statistics);

		return statistics;
	}

	public  BasinSeries toRecord() {
		BasinSeriesBuilder builder = new BasinSeriesBuilder();
		this.fill(builder);
		this.fill((ResultSink) builder);

		return builder.build();
	}
}
