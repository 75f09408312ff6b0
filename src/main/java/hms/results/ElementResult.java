package hms.results;

import hms.model.project.ElementType;

/**
 * Result status of a single element of a depth-area analysis.
 */
public  class ElementResult {
	// Data
	private String name;
	private ElementType type;
	private boolean enabled;
	private ResultsStatus status;

	
	/**
	 * Creates an instance of the class.
	 * 
	 * @param name - Name of the element
	 * @param type - Type of Model Element
	 * @param enabled - True if Element is Enabled False if Skipped
	 */
	protected ElementResult(String name, ElementType type, boolean enabled) {
		super();
		
		this.name = name;
		this.type = type;
		this.enabled = enabled;
		// A result starts NOT_AVAILABLE until the manager sets its status.
		this.status = ResultsStatus.NOT_AVAILABLE;
	}


	/**
	 * Obtains the name of the element.
	 * 
	 * @return Name of the element.
	 */
	public String getName() {
		return this.name;
	}


	/**
	 * Obtains the type of the element.
	 * 
	 * @return Type of the element.
	 */
	public ElementType getType() {
		return this.type;
	}


	/**
	 * Obtains the the status of this result,
	 * 
	 * @return Status of this result.
	 */
	public ResultsStatus getStatus()
	{
		return this.status;
	}

	/**
	 * Indicates if the element is considered to be "active" for results. It may or may not
	 * actually have any results.
	 * 
	 * @return True if the element is active
	 */
	public boolean isActive() {
		// Reflects the enabled flag given at construction and is independent of status.
		return this.enabled;
	}


	/**
	 * Sets the status of this result.
	 */
	protected void setStatus(ResultsStatus status)
	{
		this.status = status;
	}
}
