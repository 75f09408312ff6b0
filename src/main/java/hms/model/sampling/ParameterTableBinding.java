package hms.model.sampling;

import hms.model.data.DataRecord;
import hms.model.data.TableSeriesBase;

/**
 * A listener for a parameter table that also keeps track of the 
 * owner so the AV can signal data changes.
 */
public class ParameterTableBinding extends TableSeriesBase {

	/** The table sampling method associated with the listened-to parameter table. */
	private TableSamplingMethod owner;
	
	/**
	 * Generates a new ParameterTableBinding for some context and table.
	 * 
	 * @param parent The TableSamplingMethod being bound to.
	 * @param table The parameter table that will provide database events.
	 */
	public ParameterTableBinding(TableSamplingMethod parent, DataRecord table) {
		super(table);
		
		// Every table event only touches the owner's AnalysisVariable, and none inspects the event
		// arguments.
		this.owner = parent;
	}
	
	/**
	 * Disposes of the binding and the superclass.
	 */
	@Override
	public void dispose() {
		super.dispose();
		// After this, owner is null, so event callbacks are expected only while the binding is
		// live.
		owner = null;
	}
	
	/**
	 * Signals the context that its data has been touched.
	 */
	@Override
	public void onModified() {
		owner.getContext().touch();
	}
	
	/**
	 * Signals the context that its data has been touched.
	 * 
	 * @param s Unused.
	 */
	@SuppressWarnings("javadoc")
	@Override
	public void onAdded(String s) {
		owner.getContext().touch();
	}
	
	/**
	 * Signals the context that its data has been touched.
	 * 
	 * @param s Unused.
	 */
	@SuppressWarnings("javadoc")
	@Override
	public void onRemoved(String s) {
		owner.getContext().touch();
	}
	
	/**
	 * Signals the context that its data has been touched.
	 * 
	 * @param s0 Through sN are unused.
	 */
	@SuppressWarnings("javadoc")
	@Override
	public void onRenamed(String s0, String s1) {
		owner.getContext().touch();
	}
	
	/**
	 * Signals the context that its data has been touched.
	 * 
	 * @param s Unused.
	 */
	@SuppressWarnings("javadoc")
	@Override
	public void onChanged(int s) {
		owner.getContext().touch();
	}
}
