package hms.model.project;

import hms.model.data.DataPaths;
import hms.model.data.DataStore;
import hms.util.DateFields;
import hms.util.DateTimes;
import hms.util.ParameterLine;
import hms.util.StringUtil;

import java.io.PrintWriter;
import java.time.ZonedDateTime;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A simulation run variant with its data variant, input DSS file, output
 * F-part and execution time.
 */
public class RunVariant implements Comparable  {

	private String	dataVariantName;
	private String	inputDssFileName;
	private String	simulationVariant;
	private String	outputFPart;
	private ZonedDateTime executionDateTime;

	/**
	 *  Constructor for the RunVariant object, creating an empty run variant.
	 */

	public RunVariant() {
		dataVariantName = "";
		inputDssFileName = "";
		simulationVariant = "";
		outputFPart = "";
		// The execution time starts at DateTimes.minDateTime rather than null. Together with
		// setExecutionDateTime, this means getExecutionDateTime never returns null.
		executionDateTime = DateTimes.minDateTime;
	}

	/**
	 *  Copy constructor; the execution time is not copied.
	 *
	 *@param  that  The run variant to copy.
	 */
	public RunVariant(RunVariant that) {
		this.dataVariantName = that.getSimulationVariant();
		this.inputDssFileName = that.getDataVariantName();
		this.simulationVariant = that.getInputDssFileName();
		this.outputFPart = that.getOutputFPart();
		this.executionDateTime = DateTimes.minDateTime;
	}
	// Getter/Setter methods

	/**
	 *  Gets the _dataVariantName attribute of the RunVariant object
	 *
	 *@return    The _dataVariantName value
	 */
	public String getDataVariantName() {
		return inputDssFileName;
	}


	/**
	 *  Sets the _dataVariantName attribute of the RunVariant object
	 *
	 *@param  value  The new _dataVariantName value
	 */
	public void setDataVariantName(String value) {
		this.inputDssFileName = value;
	}


	/**
	 *  Gets the _inputDSSFileName attribute of the RunVariant object
	 *
	 *@return    The _inputDSSFileName value
	 */
	public String getInputDssFileName() {
		return simulationVariant;
	}


	/**
	 *  Sets the _inputDSSFileName attribute of the RunVariant object
	 *
	 *@param  value  The new _inputDSSFileName value
	 */
	public void setInputDssFileName(String value) {
		this.simulationVariant = value;
	}


	/**
	 *  Gets the _simulationVariant attribute of the RunVariant object
	 *
	 *@return    The _simulationVariant value
	 */
	public String getSimulationVariant() {
		return dataVariantName;
	}


	/**
	 *  Sets the _simulationVariant attribute of the RunVariant object
	 *
	 *@param  value  The new _simulationVariant value
	 */
	public void setSimulationVariant(String value) {
		this.dataVariantName = value;
	}


	/**
	 *  Gets the _outputFPart attribute of the RunVariant object
	 *
	 *@return    The _outputFPart value
	 */
	public String getOutputFPart() {
		return outputFPart;
	}


	/**
	 *  Sets the _outputFPart attribute of the RunVariant object
	 *
	 *@param  value  The new _outputFPart value
	 */
	public void setOutputFPart(String value) {
		this.outputFPart = value;
	}

	public ZonedDateTime getExecutionDateTime() {
		return executionDateTime;
	}
	public void setExecutionDateTime(ZonedDateTime time) {
		// A null time is stored as DateTimes.minDateTime, so the field is never null.
		this.executionDateTime = Objects.requireNonNullElse(time,DateTimes.minDateTime);
	}

	public void clearExecutionDateTime() {
		// The cast selects the ZonedDateTime setter; clearing resets the time to
		// DateTimes.minDateTime.
		setExecutionDateTime((ZonedDateTime)null);
	}
	
	
	/**
	 *  Applies the parameter lines of a simulation variant block to this
	 *  run variant, up to the end of the block.
	 *
	 *@param  pl         parameter lines to apply
	 *@param  projDir    directory used to convert the input file name
	 *@param  fileList   input file names and their replacement paths
	 */
	public void applyItems(List<ParameterLine> pl, String projDir, HashMap<String,String> fileList) {
		//Apply ParameterLines to this RunVariant
		String pstr;
		// Date and time lines may arrive in either order. They are collected here and applied
		// together after the loop.
		DateFields df = DateFields.create();

		// Lines already marked done are skipped, so one list can hold several blocks. Each call
		// consumes lines up to and including the first EndSimulationVariant. Unknown keys stay not
		// done for the caller to report.
		for(ParameterLine p : pl) {
			if(p.done) continue;
			if (p.key.equalsIgnoreCase("SimulationVariant") ) {
				setSimulationVariant(p.value);
				p.done = true;
			} else if (p.key.equalsIgnoreCase("DataVariantName") ) {
				setDataVariantName(p.value);
				p.done = true;
			} else if (p.key.equalsIgnoreCase("InputDSSFileName") ) {
				// An empty InputDSSFileName keeps the current file name, but the line is still
				// marked done.
				if (p.value.length() > 0) {
					String projectDir = "";
					try {
						// Without a loaded project the exception is only logged, and
						// projectDirectory keeps its empty default.
						projectDir = DataStore.getInstance().projectDirectory();
					} catch (NullPointerException np) {
						Logger.getAnonymousLogger().log(Level.WARNING, np, np::getMessage);
					}
					String fullPath;
					// A replacement name from fileList takes precedence. Otherwise the value is
					// made relative to projDir and re-rooted at the current project directory.
					String fn = fileList.get(p.value);
					if ( fn!=null ) {
						fullPath = StringUtil.joinPath(projectDir, fn);
					} else {
						pstr = StringUtil.relativePath(p.value, projDir);
						fullPath = StringUtil.joinPath(projectDir, pstr);
					}
					setInputDssFileName(fullPath);
				}
				p.done = true;
			} else if (p.key.equalsIgnoreCase("OutputF-Part") ) {
				setOutputFPart(p.value);
				p.done = true;
			} else if (p.key.equalsIgnoreCase("VariantExecutionDate") ) {
				df.setDate(p.value);
				p.done = true;
			} else if (p.key.equalsIgnoreCase("VariantExecutionTime") ) {
				df.setTime(p.value);
				p.done = true;
			} else if (p.key.equalsIgnoreCase("EndSimulationVariant")) {
				p.done = true;
				break;
			}
		}
		// The execution time changes only when df reports both parts complete; otherwise the
		// previous value is kept.
		if (df.isComplete())
			setExecutionDateTime(DateTimes.parseZonedDateTime(df.getDateTimeText()));
	}


	/**
	 *  Writes this run variant to the given writer.
	 *
	 *@param  out  writer to write to
	 */
	public void writeTo(PrintWriter out) {

		out.println();
		out.println("     Simulation Variant: " + getSimulationVariant());
		out.println("     Data Variant Name: " + getDataVariantName());
		out.println("     Input DSS File Name: " +
				StringUtil.makeRelative(DataPaths.projectPath(), getInputDssFileName()));
		out.println("     Output F-Part: " + getOutputFPart());
		ZonedDateTime time = getExecutionDateTime();
		// Date and time lines are written only for a time DateTimes.isValid accepts, and always in
		// UTC.
		if (DateTimes.isValid(time)) {
			time = DateTimes.toUtc(time);
			out.println("     Variant Execution Date: " + DateTimes.formatDate(time));
			out.println("     Variant Execution Time: " + DateTimes.formatTime(time));
		}
		// The end marker repeats the simulation variant name.
		out.println("     End Simulation Variant: " +  getSimulationVariant());
		return ;
	}


	@Override
	public boolean equals(final Object v) {
		// Equality uses only the simulation variant and data variant name; the input file, F-part
		// and execution time are ignored.
		boolean result = true;
		
		if (v instanceof RunVariant) {
		  final RunVariant that = (RunVariant) v;
		  if (!this.getSimulationVariant().equals(that.getSimulationVariant()))
		    result = false;
		  else if (!this.getDataVariantName().equals(that.getDataVariantName()))
		    result = false;
		} else {
		  result = false;
		}

		return result;
	}


	@Override
	public int hashCode() {
		int result = 0;
		// This uses the same two fields as equals, so equal variants hash alike. With hashes h1
		// and h2 the result is 31*h1 + h2.
		result = 31 * result + this.getSimulationVariant().hashCode();
		result = 31 * result + this.getDataVariantName().hashCode();
		return result;		
	}

	
	/**
	 * Compares the simulation variant of this RunVariant with that of
	 * another RunVariant.
	 *
	 * @param	that RunVariant to compare against this one.
	 * @return	the result of the name comparison of the two simulation variants
	 */
	public int compareWith(RunVariant that) {
		String svThis = this.getSimulationVariant();
		String svThat = that.getSimulationVariant();
		// Ordering uses only the simulation variant. Two variants differing only in data variant
		// name compare as 0 while equals returns false.
		return DataPaths.nameComparator().compare(svThis,svThat);
	}


	/***** declared implements Comparable *****/
	@Override
	public int compareTo(Object o1) {
		// An argument that is not a RunVariant throws ClassCastException.
		return compareWith((RunVariant)o1);
	}

}
