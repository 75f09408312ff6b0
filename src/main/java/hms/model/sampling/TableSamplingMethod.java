package hms.model.sampling;

import hec.heclib.util.HecDouble;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.model.Parameter;
import hms.model.data.DataPaths;
import hms.model.data.DataRecord;
import hms.model.data.grid.DataType;
import hms.model.data.DataStore;
import hms.model.data.distribution.ProbabilityDistribution;
import hms.model.data.distribution.UniformDistribution;
import hms.util.ParameterLine;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A sampling method for specified value tables.
 */
public abstract class TableSamplingMethod extends SamplingMethod {

	/**
	 * storage, values and count are rebuilt by validate(). Until it succeeds, storage and values
	 * are null and sampling cannot run.
	 */
	private ProbabilityDistribution storage;
	String tableName;
	protected String[] values; // Values from the parameter table.
	/**
	 * Listens to the named table's events. It is replaced whenever the table name changes and
	 * released in dispose().
	 */
	private ParameterTableBinding binding;
	int count;

	/**
	 * Creates a new TableSamplingMethod for the given context/parent.
	 * 
	 * @param owner The AnalysisVariable that owns this TableSamplingMethod.
	 */
	public TableSamplingMethod(AnalysisVariable owner) {
		super(owner);

		this.storage = null;
		this.tableName = ""; //$NON-NLS-1$
		this.values = null;
	}

	/**
	 * Creates a copy of a TableSamplingMethod for a given context/parent.
	 * 
	 * @param smp The table sampling method to copy.
	 * @param owner The AnalysisVariable that will own the copy.
	 */
	public TableSamplingMethod(TableSamplingMethod smp, AnalysisVariable owner) {
		super(owner);

		this.tableName = smp.getTableName();

		// Set the originating listener to null, but copy links.
		this.binding = null;

		// Try to bind to the named table, if valid.
		if (tableName != null && tableName.length() > 0) {
			// binding is still null here, so findTable() falls back to looking the table up by
			// name in the DataStore.
			DataRecord rec = findTable(true);
			if (rec != null) {
				this.binding = new ParameterTableBinding(this, rec);
			}
		}

		// count is not carried over, so the copy reports 0 values until it is validated.
		this.storage = copyStorage(smp.getDistribution());

		this.values = null;

		if (smp.getValues() != null) {
			// Copy the array, shouldn't be terribly long anyways.
			this.values = new String[smp.getValues().length];
			System.arraycopy(smp.getValues(), 0, values, 0, smp.getValues().length);
		}
	}

	/**
	 * Copies a distribution for this sampling method's owner.
	 */
	private ProbabilityDistribution copyStorage(ProbabilityDistribution ipd) {
		return ProbabilityDistribution.copy(ipd, getContext());
	}

	/**
	 * Disposes of all of the data owned by this sampling method.
	 */
	@Override
	public void dispose() {
		// super.dispose() runs first so observers detach before the distribution and binding are
		// released.
		super.dispose();

		if (storage != null) {
			storage.refreshListeners();
			storage = null;
		}
		
		if (binding != null) {
			binding.dispose();
			binding = null;
		}

		values = null;
	}

	/**
	 * Reports the value count from the last successful table read in validate(), which is 0 before
	 * validate() has run.
	 */
	@Override
	List<Integer> getSelectedIndexes() {
		// The number of table values.
		return Collections.singletonList(count);
	}

	@Override
	String describeItem(int i) {
		// Describe the table, the parameter and the number of values.
		String parameter = getContext().getParameter().getLabel(true);

		Object[] args = { tableName, parameter, count };

		return ErrorProcessor.getFormattedMessage(ErrorLevel.NOTE, 15775, args);
	}

	/**
	 * Returns the table specified by this parent table sampling method.
	 * 
	 * @param create True if this method should look the table up by name 
	 *            when no bound table is found.
	 * 
	 * @return The table described by this TableSamplingMethod.
	 */
	private DataRecord findTable(boolean create) {
		DataRecord r = null;

		// With no binding, getSource() throws NullPointerException. Catching it routes to the same
		// by-name lookup used for an unbound record. With create false, a missing binding yields
		// null.
		try {
			r = this.binding.getSource();
			if (r == null && create)
				r = DataStore.findRecord(this.tableName, DataType.PARAMETER_VALUE);

		} catch (NullPointerException npe) {
			if (create)
				r = DataStore.findRecord(this.tableName, DataType.PARAMETER_VALUE);
		}
		
		return r;
	}

	/**
	 * Returns the underlying probability distribution for this sampling method.
	 * 
	 * @return The table-based probability distribution.
	 */
	public ProbabilityDistribution getDistribution() {
		return storage;
	}

	/**
	 * Returns the type of this sampling method.
	 * 
	 * @return The sampling method type, specific to table-based sampling.
	 */
	@Override
	public abstract SamplingMethodType getType();

	/**
	 * Returns the list of values that may be sampled.
	 * 
	 * @return The list of values that may be sampled.
	 */
	private String[] getValues() {
		return values;
	}

	/**
	 * Parses records from the global editor for a table sampling method. A table 
	 * sampling method just determines which table into which to map.
	 * 
	 * @param cache The list of parameter lines.
	 */
	@Override
	public void parseRecords(List<ParameterLine> cache) {
		
		// Iterate and parse any known keywords.
		for (ParameterLine line : cache) {
			if (line.done)
				continue;

			// Stops at the end of this method's block so later lines stay for other parsers. Lines
			// already marked done are skipped, so each line is claimed only once.
			if (line.key.equalsIgnoreCase("EndSamplingMethod")) { //$NON-NLS-1$
				line.done = true;
				break;
			}
			
			if (line.key.equalsIgnoreCase("ParameterTableName")) { //$NON-NLS-1$
				line.done = true;
				// setTableName() also rebinds and notifies listeners. If the key repeats, the last
				// value wins.
				setTableName(line.value);
			}
		}
	}
	
	/**
	 * Writes the sampling method configuration to a stream in a standard form 
	 * for program saving.
	 * 
	 * @param out The stream to write to.
	 */
	@Override
	public void write(PrintWriter out) {
		out.println();
		// getType().toString() is the internal name that fromLabel() reads back.
		out.println("     Sampling Method: " + getType().toString()); //$NON-NLS-1$
		out.println("     Parameter Table Name: " + tableName); //$NON-NLS-1$
		out.println("     End Sampling Method:"); //$NON-NLS-1$
	}
	
	/**
	 * Sets the number of samples to be acquired in the current simulation.
	 * 
	 * @param cnt The sample count.
	 */
	@Override
	public void setCount(int cnt) {
	}

	/**
	 * Validates the TableSamplingMethod's configuration, turning a minimal table
	 * specification into an object with a full probability distribution object.
	 * 
	 * @return Count of errors.
	 */
	@Override
	public int validate() {
		// Rebuilt from scratch, so a failed validation leaves values and storage null rather than
		// stale.
		int nErrors = 0;

		// Start fresh before computing if we exist.
		values = null;

		// Dispose of past reference to a distribution before 
		// generating a new one from the table.
		if (storage != null) {
			storage.refreshListeners();
			storage = null;
		}

		AnalysisVariable av = getContext();

		if (this.tableName == null || this.tableName.length() == 0) {
			// Table name must be defined to validate a sampling method.
			Object[] args = { av.getParameter().getLabel(true), av.getTargetName() };		
			ErrorProcessor.notifyError(17650,
					args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			nErrors++;
		} else {
			DataRecord rec = findTable(true);
			if (rec == null) {
				// Table must exist.
				Object[] args = { this.tableName, av.getParameter().getLabel(true), av.getTargetName() };				
				ErrorProcessor.notifyError(17651,
						args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
				nErrors++;
			} else {
				// Add the table's own errors.
				nErrors += rec.validate();

				// The table's parameter must match the analysis parameter.
				Parameter<?> e = rec.getParameter();
				Parameter<?> p = av.getParameter();

				// Category and kind must both match. The unit system may differ and is converted
				// below.
				if (!e.getCategory().equals(p.getCategory()) || !e.getKind().equals(p.getKind())) {
					Object[] args = { rec.getName(), av.getParameter().getLabel(true), av.getTargetName() };

					ErrorProcessor.notifyError(17653,
							args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
					nErrors++;
				} else {
					// Now (at last) we can transform the record to some
					// values and (later) a probability model of this table.
					List<String> list = new ArrayList<String>(
							List.of(rec.getColumn(1)));
					// List.removeAll drops every empty string, and count is the size after that
					// removal.
					list.removeAll(Collections.singleton("")); //$NON-NLS-1$

					count = list.size();

					if (count == 0) {
						// This doesn't look like a table... 
						Object[] args = { this.tableName, av.getParameter().getLabel(true),
								av.getTargetName() };

						ErrorProcessor.notifyError(
								17652,
								args, ErrorLevel.ERROR,
								ErrorDestination.DISPLAYLIST);
						nErrors++;
					} else {
						// Convert the values when the unit systems differ.						
						if (e.getUnitSystem() != p.getUnitSystem()) {
							// Copy the analysis parameter as a converter.
							Parameter<?> range = p.copy();
							
							// Order matters here. The value is set while the converter is in the
							// table's unit system, and switching to the analysis unit system makes
							// getDoubleValue() return the converted number.
							for (int j = 0; j < this.count; j++) {
								// Set the table's unit system into the range param
								range.setUnitSystem(e.getUnitSystem());
								// Set the value we need to convert into the range param
								range.setValue(list.get(j));
								// Set the target unit system into the range param
								range.setUnitSystem(p.getUnitSystem());
								// Set the converted value into the list.
								list.set(j, String.valueOf(range.getDoubleValue()));
							}
						}
						
						// Get the list of values as an array.
						this.values = list.toArray(String[]::new);

						// Sample table positions uniformly over the table.
						this.storage = new UniformDistribution(av, false);
						
						UniformDistribution ur = (UniformDistribution) storage;
						ur.setMinimum(new HecDouble(0d, 0));
						// Uniform over [0, length). With 4 values, samples fall in [0, 4) and
						// floor to positions 0 to 3.
						ur.setMaximum(new HecDouble(values.length, 0));
					}
				}
			}
		}

		return nErrors;
	}

	/**
	 * Returns the name of this table sampling method's underlying table.
	 * 
	 * @return The name of the parameter table.
	 */
	public synchronized String getTableName() {
		return this.tableName;
	}

	/**
	 * Sets the name of this table sampling method's underlying table.
	 * 
	 * @param sn The name of the parameter table.
	 */
	public synchronized void setTableName(String sn) {

		// Names the comparator treats as equal are a no-op, with no rebinding and no listener
		// notification. A null sn clears the binding and notifies listeners with null.
		if (this.tableName != null && sn != null
				&& DataPaths.getNameComparator().compare(this.tableName, sn) == 0)
			return;

		this.tableName = sn;

		if (this.binding != null) {
			this.binding.dispose();
			this.binding = null;
		}

		// An unknown table name leaves binding null, and validate() reports the missing table
		// later.
		if (this.tableName != null && this.tableName.length() > 0) {
			DataRecord rec = DataStore.findRecord(this.tableName,
					DataType.PARAMETER_VALUE);

			if (rec != null) {
				this.binding = new ParameterTableBinding(this, rec);
			}
		}
		
		notifyTableName(this.tableName);
	}
	
	@Override
	public void clearCache() {
		super.clearCache();
		// Only values is cleared here. The distribution stays until validate() replaces it.
		this.values = null;
	}

	/**
	 * Notifies any TableNameListener observers that this sampling method's
	 * parameter table has changed.
	 * 
	 * @param newValue New table.
	 */
	private void notifyTableName(String newValue) {
		// The owner is marked touched before any listener runs.
		getContext().touch();

		for (TableNameListener tnl : listeners()) {
			tnl.onTableChanged(newValue);
		}
	}
	
	/**
	 * Returns the TableNameListeners observing this sampling method.
	 * 
	 * @return A list of the table name listeners being tracked by this object.
	 */
	private List<TableNameListener> listeners() {
		List<TableNameListener> list = new ArrayList<TableNameListener>();
		// Listeners are collected under the observers lock but called outside it, so a listener
		// may add or remove observers during the callback.
		synchronized (observers) {
			for (SamplingMethodObserver smo : observers) {
				if (smo instanceof TableNameListener)
					list.add((TableNameListener) smo);
			}
		}
		return list;
	}
}
