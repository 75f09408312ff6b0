/*
 * Holds an element's name and type, both fixed at creation, and a results status that starts as
 * NOT_AVAILABLE and can be changed only from this package or a subclass.
 */
package hms.results;

import hms.model.project.ElementType;

public class ElementInfo {
	private final String name;
	private final ElementType type;

	private ResultsStatus status;

	protected ElementInfo(String name, ElementType type) {
		super();

		this.name = name;
		this.type = type;
		this.status = ResultsStatus.NOT_AVAILABLE;
	}

	public String getName() {
		return this.name;
	}

	public ElementType getType() {
		return this.type;
	}

	public ResultsStatus getStatus() {
		return this.status;
	}

	protected void setStatus(ResultsStatus status) {
		this.status = status;
	}

}
