/*
 * Saves and reloads an optimization analysis's results as an XML file in the data directory, named
 * from the analysis name. afterUpdate builds the document from the run's current state, has the
 * run and the base class add their content, and writes it out. loadFromXml, which the constructor
 * calls, parses that file under the inherited lock and refills the same state. The basin and
 * meteorologic model names, time window, interval and execution time are kept in the base class's
 * generic name, description, window, count and start-time fields. The lazily built optimizer and
 * the variable list are cleared by reset, and the search type read before the optimizer is first
 * requested decides which optimizer class is created.
 */
package hms.results;

import hec.heclib.util.HecDouble;

import hms.model.UncertaintyParameter;
import hms.model.basin.BasinElement;
import hms.model.data.DataPaths;
import hms.model.data.DataStore;
import hms.model.text.HmsTextFiles;
import hms.model.optimization.OptimizationAnalysis;
import hms.model.optimization.ResultStage;
import hms.model.optimization.SearchMethod;
import hms.model.optimization.SearchType;
import hms.model.project.ComputeType;
import hms.model.project.ElementType;
import hms.util.DateTimes;
import hms.util.StringUtil;

import java.io.BufferedReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.time.LocalDateTime;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.math3.optim.PointValuePair;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * Persistent results from an optimization run.
 */
public class OptimizationResultsFile extends ElementStore {

	/**
	 * The analysis this store belongs to; loadFromXml can replace it with the run the optimization
	 * manager finds under the file's AnalysisName.
	 */
	private OptimizationAnalysis run;
	/**
	 * Created on first use by getVariables; reset clears this same list rather than replacing it,
	 * so callers holding it see it emptied.
	 */
	private List<FrequencyParameters> optimizationVariables;
	/**
	 * Null until getOptimizer builds it and null again after reset; its class depends on
	 * searchType at the moment it is built.
	 */
	private OptimizationSettings optimizer;
	/**
	 * Holds whichever search type parseSearchType parsed last, or UNDEFINED.
	 */
	private SearchType searchType;

	/**
	 * Set from the file's status attribute when loading, or from the run's result stage when
	 * writing; isReady tests it.
	 */
	private ResultStage status;

	/**
	 * Create an accessor for results from an optimization run.
	 */
	public OptimizationResultsFile(OptimizationAnalysis optimizationAnalysis) {
		// The defaults are set before loading, so a missing or unparsable file leaves the type
		// UNDEFINED and the status UNKNOWN.
		super(optimizationAnalysis);
		// This assignment must come before loadFromXml, because the file name is derived from this
		// run's name.
		this.run = optimizationAnalysis;
		searchType = SearchType.UNDEFINED;
		status = ResultStage.UNKNOWN;
		loadFromXml();
	}

	// -- Properties --

	private OptimizationAnalysis getRun() {
		return run;
	}

	private String getAnalysisName() {
		return getRun().getName();
	}

	private String getRunTag() {
		return getRun().getIdentifier();
	}

	@Override
	public String getStoreName() {
		return getAnalysisName();
	}

	@Override
	protected ComputeType getEventType() {
		return ComputeType.OPTIM_ANALYSIS;
	}


	private void setStatus(ResultStage number) {
		status = number;
	}

	private ResultStage deriveStatus(List<SearchMethod> searches) {
		// Reduces the searches' statuses to the least finished one: {FINAL, INTERMEDIATE} gives
		// INTERMEDIATE, and any UNKNOWN gives UNKNOWN. An empty search list gives FINAL.
		Set<ResultStage> values = searches.stream().map(SearchMethod::getStatus).collect(Collectors.toSet());
		if (values.contains(ResultStage.UNKNOWN))
			return ResultStage.UNKNOWN;
		else if (values.contains(ResultStage.INTERMEDIATE))
			return ResultStage.INTERMEDIATE;
		else
			return ResultStage.FINAL;
	}

	@Override
	public void afterUpdate() {
		// Optimization Results tag
		reset();
		// The reset just above drops the cached optimizer and variables; this method does not
		// rebuild them, so the getters that depend on them fall back to their defaults until the
		// next load.
		Element rootElement = new Element("OptimizationResults");
		Document optResult = new Document(rootElement);
		// This attribute comes from the searches, while the status field below comes from the
		// run's own result stage, so the two can differ.
		rootElement.setAttribute("status", deriveStatus(getRun().getSearchMethods()).toString());

		// Analysis name tag
		Element aNameTag = new Element("AnalysisName");
		aNameTag.addContent(getAnalysisName());
		rootElement.addContent(aNameTag);
		OptimizationAnalysis run = getRun();
		setStatus(run.getResultStage());
		// The base class's generic fields carry the run's descriptors: name is the basin model,
		// description is the met model, the window is the run's time window and count is its
		// interval.
		setName(run.getBasinModelName());
		setDescription(run.getMetModelName());
		setWindowStart(run.getStartDateTime());
		setWindowEnd(run.getEndDateTime());
		setCount(run.getTimeInterval());
		// The trial's last run marks its results, as a simulation run's do.
		setStartTime(run.getLastExecuted());
		// Execution Time tag
		Element eTimeTag = new Element("ExecutionTime");
		ZonedDateTime datetime = getStartTime();
		// The ExecutionTime tag is written only for a valid time, converted to UTC; without it, a
		// later load leaves the start time as it was.
		if (hms.util.DateTimes.isValid(datetime)){
			datetime = hms.util.DateTimes.toUtc(datetime);
			String lastTime = hms.util.DateTimes.formatDateAndTime(datetime);
			eTimeTag.addContent(lastTime);
			rootElement.addContent(eTimeTag);
		}
		// Basin name tag
		Element bFileTag = new Element("BasinName");
		bFileTag.addContent(getName());
		rootElement.addContent(bFileTag);

		// Meteorology name tag
		Element mFileTag = new Element("MeteorologyName");
		mFileTag.addContent(getDescription());
		rootElement.addContent(mFileTag);

		// Start Time tag
		Element sTimeTag = new Element("StartTime");
		String startTime = hms.util.DateTimes.formatDateAndHourMinute(getWindowStart());
		sTimeTag.addContent(startTime);
		rootElement.addContent(sTimeTag);

		// EndTime tag
		Element lTimeTag = new Element("EndTime");
		lTimeTag.addContent(hms.util.DateTimes.formatDateAndHourMinute(getWindowEnd()));
		rootElement.addContent(lTimeTag);
		// Time Interval tag
		Element tiTag = new Element("TimeInterval");
		// The interval is written from getCount() and labeled minutes; loadFromXml reads it back
		// with setCount().
		tiTag.addContent(Integer.toString(getCount()));
		tiTag.setAttribute("units", "minutes");
		rootElement.addContent(tiTag);

		// The run's own XML and then the base class's element records are appended after the
		// header tags; the loader finds tags by name, so only the position of the first Search
		// matters.
		run.writeXml(rootElement);

		saveToXml(rootElement);

		// Write to file
		String fname = getFileName();
		String pathname = hms.util.StringUtil.joinPath(DataPaths.getDataDirectory(), fname);

		Writer out = null;
		try {
			// FileWriter truncates any existing file at this path, so each update replaces the
			// whole document.
			out = new FileWriter(pathname);
			XMLOutputter outp = new XMLOutputter(Format.getPrettyFormat());
			outp.output(optResult, out);
		} catch(IOException ex) {
			// write failures are ignored
		} finally {
			if(out != null) {
				try {
					out.close();
				} catch(IOException ex) {
					// close failures are ignored
				}
			}
		}
	}

	@Override
	public void loadFromXml() {
		// The lock is held for the whole parse, and the finally releases it even on an early
		// return or an exception.
		lock.lock();
		try {
			Document xmlDoc;
			SAXBuilder parser;

			String fname = getFileName();
			String pathname = hms.util.StringUtil.joinPath(DataPaths.getDataDirectory(), fname);
			parser = new SAXBuilder();
			// Do not resolve external entities from the results file.
			parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
			parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			// The reader is closed by try-with-resources. A read or parse failure returns before
			// reset, so state from an earlier load stays in place.
			try (BufferedReader reader = HmsTextFiles.openReader(pathname)) {
				xmlDoc = parser.build(reader);
			}
			catch (JDOMException   ex) {
				return;
			}
			catch (IOException ex) {
				return;
            }

			// The reset happens only once a document has been parsed; it clears the optimizer so
			// the type read below decides which class is built next.
			reset();

			if(xmlDoc == null)
				return;

			Element rootElement = xmlDoc.getRootElement();
			String stat = rootElement.getAttributeValue("status");
			if (stat != null)
				setStatus(ResultStage.fromLabel(stat));
			String name = rootElement.getChildText("AnalysisName");
			if (name != null)
				run = DataStore.getInstance().getOptimizationManager().findRun(name);
			String tVal = rootElement.getChildText("ExecutionTime");
			if (tVal != null)
				setStartTime(DateTimes.parseZonedDateTime(tVal));
			String temp = rootElement.getChildText("BasinName");
			if (temp != null)
				setName(temp);
			temp = rootElement.getChildText("MeteorologyName");
			if (temp != null)
				setDescription(temp);
			tVal = rootElement.getChildText("StartTime");
			if (tVal != null)
				setWindowStart(hms.util.DateTimes.parseDateTimeValue(tVal));
			tVal = rootElement.getChildText("EndTime");
			if (tVal != null)
				setWindowEnd(hms.util.DateTimes.parseDateTimeValue(tVal));
			tVal = rootElement.getChildText("TimeInterval");
			if (tVal != null)
				setCount(Integer.parseInt(tVal));
			// The search's type decides which kind of optimizer the objective's settings go to.
			Element firstSearch = rootElement.getChild("Search");
			// With no Search element the type is left as it was, which after construction is
			// UNDEFINED, so a plain OptimizationSettings is built.
			if (firstSearch != null)
				parseSearchType(firstSearch.getAttributeValue("type"));
			Element objElement = rootElement.getChild("Objective");
			// The goal attribute goes to the optimizer's name, ObjectiveType's text to its
			// objective type and ObjectiveFunction's type attribute to its objective id; each is
			// optional.
			if (objElement != null) {
				tVal = objElement.getAttributeValue("goal");
				if (tVal != null)
					getOptimizer().setName(tVal);
				Element el = objElement.getChild("ObjectiveType");
				if (el != null && el.getText() != null)
					getOptimizer().setObjectiveType(el.getText());
				el = objElement.getChild("ObjectiveFunction");
				if (el != null) {
					tVal = el.getAttributeValue("type");
					if (tVal != null)
						getOptimizer().setObjectiveId(tVal);
				}
			}
			parseSearches(rootElement);
			// allMatch over an empty list is true, so a file with no non-Markov search results is
			// reported as converged.
			boolean converged = getOptimizer().parameterList().stream().allMatch(SearchResult::isConverged);
			// The maximize flag is what isConverged reads back.
			optimizer.setMaximize(converged);

			readElements(rootElement, getElements());
			// Variables are parsed last; for Markov searches, parseSearches has already added
			// result entries to the same list.
			parseVariables(rootElement);
		} finally {
			lock.unlock();
		}
    }

	public OptimizationSettings getOptimizer() {
		// The optimizer is created once per reset, so the type that is current at the first call
		// fixes its class. A MARKOV type gives SeriesSummary, which the Markov parsing code casts
		// to.
		if (optimizer == null) {
			if (getSearchType().equals(SearchType.MARKOV)) {
				optimizer = new SeriesSummary();
			}
			else
				optimizer = new OptimizationSettings();
		}
		return optimizer;
	}

	/**
	 * Parse details of each search.
	 */
	private void parseSearches(Element root) {
		// getChildren returns a raw list in this JDOM version, so items that are not Elements are
		// skipped by the pattern test.
		for(Object o : root.getChildren("Search")) {
			if(! (o instanceof Element searchElement))
				continue;

			// Parse parameters that apply to all search types.
			SearchType type = parseSearchType(searchElement.getAttributeValue("type"));
			boolean converged;
			try {
				// parseBoolean does not throw: a missing attribute, or any text other than "true"
				// in any case, gives false.
				converged = Boolean.parseBoolean(searchElement.getAttributeValue("converged"));
			} catch (Exception e) {
				converged = false;
			}
			double tolerance;
			int iterations;
			int evaluations;
			double[][] simplex;
			List<PointValuePair> population;
			List<ObjectiveTarget> targetList;

			// Parse out the type-specific information.
			if (! type.equals(SearchType.MARKOV)) {
				try {
					// A missing attribute makes the parse throw, and the catch turns it into NaN;
					// the counts below fall back to 0 in the same way.
					tolerance = Double.parseDouble(searchElement.getAttributeValue("tolerance"));
				} catch (Exception e) {
					tolerance = Double.NaN;
				}
				try {
					iterations = Integer.parseInt(searchElement.getAttributeValue("numberIterations"));
				} catch (Exception e) {
					iterations = 0;
				}
				try {
					evaluations = Integer.parseInt(searchElement.getAttributeValue("numberEvaluations"));
				} catch (Exception e) {
					evaluations = 0;
				}
				simplex = parseSimplex(searchElement);
				population = parsePopulation(searchElement);
				targetList = new ArrayList<>();
				parseObjectiveTargets(searchElement, targetList);
				// Each non-Markov search becomes one SearchResult in the optimizer's list, in file
				// order; getIteration reads the last one.
				SearchResult result = new SearchResult(type, tolerance, iterations, evaluations,
						converged, targetList, simplex, population);
				getOptimizer().parameterList().add(result);
			} // Not MARKOV
			else {
				// The cast holds only if the optimizer was first created while the type was
				// MARKOV, which is the case when the first Search is MARKOV.
				SeriesSummary series = (SeriesSummary) getOptimizer();
				String numStr = searchElement.getAttributeValue("threshold");
				if (numStr != null) {
					// Unlike the non-Markov attributes, malformed numbers here are not caught and
					// propagate out of the load.
					double dVal = Double.parseDouble(numStr);
					// The Markov attributes map onto SeriesSummary's generic setters: threshold to
					// maximum, evolutionsAtEquilibrium to index, numberEvolutions to count and
					// sampleSize to offset.
					series.setMaximum(dVal);
				}
				numStr = searchElement.getAttributeValue("evolutionsAtEquilibrium");
				if (numStr != null) {
					iterations = Integer.parseInt(numStr);
					series.setIndex(iterations);
				}
				numStr = searchElement.getAttributeValue("numberEvolutions");
				if (numStr != null) {
					iterations = Integer.parseInt(numStr);
					series.setCount(iterations);
				}
				numStr = searchElement.getAttributeValue("sampleSize");
				if (numStr != null) {
					iterations = Integer.parseInt(numStr);
					series.setOffset(iterations);
				}
				parseLikelihoods(searchElement);

			}


		}	//	search
	}

	private double[][] parseSimplex(Element searchElement) {
		double[][] simplex;
		Element spxElement = searchElement.getChild("Simplex");
		if (spxElement != null) {
			List<?> children = spxElement.getChildren("Point");
			int rows = children.size();
			// A simplex in n dimensions has n + 1 points, so the column count is one less than the
			// number of Point elements. For example, 3 points give a 3 by 2 array that uses the
			// first two comma-separated numbers of each point. Null is returned when there is no
			// Simplex or only one point.
			if (rows > 1) {
				int columns = rows - 1;
				simplex = new double[rows][columns];
				for (int i = 0; i < rows; i++) {
					Element pointElement = (Element)children.get(i);
					String[] numbers = pointElement.getText().split("[,]");
					for (int j = 0; j < columns; j++) {
						// Extra numbers in a point are ignored; fewer than the column count throws
						// ArrayIndexOutOfBoundsException.
						simplex[i][j] = Double.parseDouble(numbers[j]);
					}
				}
				return simplex;
			}
		}
		return null;
	}

	private List<PointValuePair> parsePopulation(Element searchElement) {
		List<PointValuePair> pointList;
		Element popElement = searchElement.getChild("Population");
		if (popElement != null) {
			List<?> children = popElement.getChildren("Point");
			int rows = children.size();
			// As with the simplex, fewer than two points returns null, not an empty list.
			if (rows > 1) {
				pointList = new ArrayList<>(rows);
				for(Object o : children) {
					if(!(o instanceof Element pointElement))
						continue;

					// Each point has a value and elements of a vector.
					String numStr = pointElement.getAttributeValue("value");
					String[] numbers = pointElement.getText().split("[,]");
					// Each point's length comes from its own text, so the population points need
					// not share a length with the simplex.
					int columns = numbers.length;
					double[] point = new double[columns];
					for (int j = 0; j < columns; j++) {
						point[j] = Double.parseDouble(numbers[j]);
					}
					// The value attribute is required here; when it is missing, parseDouble throws
					// NullPointerException.
					double value = Double.parseDouble(numStr);
					pointList.add(new PointValuePair(point, value));
				}
				return pointList;
			}
		}
		return null;
	}

	public SearchType getSearchType() {
		return searchType;
	}
	private SearchType parseSearchType(String typeName) {

		// Both a null and an empty name map to UNDEFINED; other names go through fromInternalName.
		if (typeName != null && ! typeName.isEmpty())
			searchType = SearchType.fromInternalName(typeName);
		else
			searchType = SearchType.UNDEFINED;
		return searchType;
	}

	public boolean isConverged() {
		// Returns the flag loadFromXml set from whether every search result converged; after reset
		// it is whatever a newly built optimizer holds.
		return getOptimizer().isMaximize();
	}

	private void parseObjectiveTargets(Element searchElement, List<ObjectiveTarget> targetList) {
		List<?> children = searchElement.getChildren("ObjectiveTarget");
		// A search with no ObjectiveTarget children gets a single target built from the
		// analysis-level Objective.
		if (children.isEmpty()) {
			parseObjectiveFunction(searchElement, targetList);
		}
		else for(Object o : children) {
			if(!(o instanceof Element objectiveElement))
				continue;

			// StartTime, EndTime and TargetNumber are required children; if one is missing,
			// getChild returns null and the getText call throws.
			String timeStr = objectiveElement.getChild("StartTime").getText();
			String startTime = timeStr;
			timeStr = objectiveElement.getChild("EndTime").getText();
			String endTime = timeStr;

			Element element = objectiveElement.getChild("TargetElementName");
			String element_name = element != null ? element.getText() : "";

			timeStr = objectiveElement.getChild("TargetNumber").getText();
			int target_number = Integer.parseInt(timeStr);

			Element fval = objectiveElement.getChild("FinalValue");
			// With no FinalValue, the value text and units are both empty strings.
			String center = fval != null ? fval.getText() : "";
			String units = fval != null ? fval.getAttributeValue("units") : "";
			HecDouble centerVal = new HecDouble();
			centerVal.set(center);

			Element recd = objectiveElement.getChild("EvaluationValueRecord");
			String dssFileName;
			String pathName;
			// When there is no EvaluationValueRecord, both the DSS file name and the pathname are
			// empty.
			if (recd != null) {
				element = recd.getChild("DssFileName");
				dssFileName = element != null ? element.getText() : "";
				element = recd.getChild("DssPathname");
				pathName = element != null ? element.getText() : "";
			}
			else {
				dssFileName = "";
				pathName = "";
			}

			// Get objective function properties and add an objective.
			ObjectiveTarget target = new ObjectiveTarget(element_name, target_number, startTime, endTime,
					centerVal, units, dssFileName, pathName);
			targetList.add(target);

		}
	}

	private void parseObjectiveFunction(Element searchElement, List<ObjectiveTarget> targetList) {
		String startTime;
		String endTime;
		// This requires the Search's parent to have an Objective child; the times come from its
		// ObjectiveFunction, and the other fields come from the Objective itself.
		Element ofElement = searchElement.getParentElement().getChild("Objective");
		Element funcElement = ofElement.getChild("ObjectiveFunction");
		if (funcElement != null) {
			startTime = funcElement.getChild("StartTime").getText();
			endTime = funcElement.getChild("EndTime").getText();
		}
		else {
			startTime = "";
			endTime = "";
		}
		Element element = ofElement.getChild("TargetElementName");
		String element_name = element != null ? element.getText() : "";
		// The single target built this way is numbered 1.
		int target_number = 1;

		Element fval = ofElement.getChild("FinalValue");
		String center = fval != null ? fval.getText() : "";
		String units = fval != null ? fval.getAttributeValue("units") : "";
		HecDouble centerVal = new HecDouble();
		centerVal.set(center);

		Element recd = ofElement.getChild("EvaluationValueRecord");
		String dssFileName;
		String pathName;
		if (recd != null) {
			element = recd.getChild("DssFileName");
			dssFileName = element != null ? element.getText() : "";
			element = recd.getChild("DssPathname");
			pathName = element != null ? element.getText() : "";
		}
		else {
			dssFileName = "";
			pathName = "";
		}

		// Get objective function properties and add an objective.
		ObjectiveTarget target = new ObjectiveTarget(element_name, target_number, startTime, endTime,
				centerVal, units, dssFileName, pathName);
		targetList.add(target);
	}

	/**
	 * Parse the variable specifications, called "Optimization Variables".
	 */
	private void parseVariables(Element root) {
		List<FrequencyParameters> variables = getVariables();
		List<?> children = root.getChildren("OptimizationVariable");
		// Top-level variables take precedence. Otherwise the first Search element is read, when
		// there is one.
		if (children.isEmpty()) {
			// Fall back to variables stored inside the search element.
			Element searchElement = root.getChild("Search");
			// The fallback reads only the first Search element's variables.
			if (searchElement != null)
				children = searchElement.getChildren("OptimizationVariable");
		}
		for(Object o : children) {
			if(! (o instanceof Element pairElement))
				continue;

			Element eElement;
			HecDouble skew = new HecDouble();
			HecDouble ers = new HecDouble();
			HecDouble meBar = new HecDouble();
			String dssFileName = "";
			String pathName = "";

			String label = pairElement.getAttributeValue("displayString");
			// Variables whose displayString names no parameter of the run are skipped.
			UncertaintyParameter up = run.findElementParameter(label);
			if (up ==  null)
				continue;
			FrequencyParameters fp = new FrequencyParameters();
			fp.setPath(up);

			// Attributes and children map onto FrequencyParameters' setters as they stand: units
			// to label, minConstraint to mean, maxConstraint to standard deviation, locked to
			// valid, and InitialValue, FinalValue and LastValue to skewness, equivalent record
			// length and mean error.
			String temp = pairElement.getAttributeValue("units");
			if (temp != null)
				fp.setLabel(temp);

			temp = pairElement.getAttributeValue("minConstraint");
			if (temp != null) {
				double dVal = Double.parseDouble(temp);
				fp.setMean(new HecDouble(dVal));
			}

			temp = pairElement.getAttributeValue("maxConstraint");
			if (temp != null) {
				double dVal = Double.parseDouble(temp);
				fp.setStandardDeviation(new HecDouble(dVal));
			}

			temp = pairElement.getAttributeValue("locked");
			if (temp != null) {
				boolean bVal = Boolean.parseBoolean(temp);
				fp.setValid(bVal);
			}

			eElement = pairElement.getChild("ElementName");
			if (eElement != null && eElement.getText() != null)
				fp.setName(eElement.getText());

			eElement = pairElement.getChild("InitialValue");
			if (eElement != null && eElement.getText() != null)
				skew.set(eElement.getText());

			eElement = pairElement.getChild("FinalValue");
			if (eElement != null && eElement.getText() != null)
				ers.set(eElement.getText());

			eElement = pairElement.getChild("LastValue");
			if (eElement != null && eElement.getText() != null)
				meBar.set(eElement.getText());

			Element recElement = pairElement.getChild("EvaluationValueRecord");
			if (recElement == null)
				recElement = pairElement.getChild("EvaluationValueRecord");
			if (recElement != null) {
				eElement = recElement.getChild("DssFileName");
				if (eElement != null)
					dssFileName = eElement.getText();
				eElement = recElement.getChild("DssPathname");
				if (eElement != null)
					pathName = eElement.getText();
			}
			// A value with no matching child keeps its freshly constructed HecDouble, and missing
			// DSS fields stay empty strings.
			fp.setSkewness(skew);
			fp.setEquivalentRecordLength(ers);
			fp.setMeanError(meBar);
			fp.setDssFileName(dssFileName);
			fp.setPathname(pathName);
			variables.add(fp);
		}

	}

	private void parseLikelihoods(Element searchElement) {
		List<FrequencyParameters> variables = getVariables();
		// The time-series data set.
		Element lElement = searchElement.getChild("LikelihoodFunction");
		if (lElement != null) {
			String dssFileName = "";
			String pathName = "";
			Element e = lElement.getChild("DssFileName");
			if (e != null)
				dssFileName = e.getText();
			e = lElement.getChild("DssPathname");
			if (e != null)
				pathName = e.getText();
			// A DSS reference is applied only when both its file name and its pathname are
			// non-empty.
			if (dssFileName.length() > 0 && pathName.length() > 0) {
				SeriesSummary series = (SeriesSummary) getOptimizer();
				// Both likelihood blocks call setName, so when both are present the sample file
				// name is the one kept.
				series.setName(dssFileName);
				series.setUnits(pathName);
			}
		}
		// The sampled data set.
		lElement = searchElement.getChild("SampleLikelihoodFunction");
		if (lElement != null) {
			String dssFileName = "";
			String pathName = "";
			Element e = lElement.getChild("DssFileName");
			if (e != null)
				dssFileName = e.getText();
			e = lElement.getChild("DssPathname");
			if (e != null)
				pathName = e.getText();
			if (dssFileName.length() > 0 && pathName.length() > 0) {
				SeriesSummary series = (SeriesSummary) getOptimizer();
				series.setName(dssFileName);
				series.setTypeName(pathName);
			}
		}

		List<?> uList = searchElement.getChildren("OptimizationVariable");
		for (Object o : uList) {
			if (!(o instanceof Element pairElement))
				continue;

			Element eElement;
			String dssFileName = "";
			String pathName = "";

			String label = pairElement.getAttributeValue("displayString");
			UncertaintyParameter up = run.findElementParameter(label);
			if (up ==  null)
				continue;
			// Stored in the same list as FrequencyParameters, so list readers receive
			// OptimizationVariableResult entries too.
			OptimizationVariableResult variableResult = new OptimizationVariableResult();
			variableResult.setPath(up);

			String temp = pairElement.getAttributeValue("units");
			if (temp != null)
				variableResult.setLabel(temp);

			temp = pairElement.getAttributeValue("locked");
			if (temp != null) {
				boolean bVal = Boolean.parseBoolean(temp);
				variableResult.setValid(bVal);
			}
			temp = pairElement.getAttributeValue("minConstraint");
			// Here the constraint text is passed to HecDouble as a string; parseVariables parses
			// it as a double first.
			if (temp != null)
				variableResult.setMean(new HecDouble(temp));
			temp = pairElement.getAttributeValue("maxConstraint");
			if (temp != null)
				variableResult.setStandardDeviation(new HecDouble(temp));

			eElement = pairElement.getChild("ElementName");
			if (eElement != null && eElement.getText() != null)
				variableResult.setName(eElement.getText());

			Element rec = pairElement.getChild("GelmanRubinRecord");
			if (rec != null) {
				temp = rec.getAttributeValue("value");
				// An empty or missing value attribute leaves the result's value unset, and any
				// other text must parse as a double.
				if (temp != null && temp.length() > 0) {
					double dVal = Double.parseDouble(temp);
					variableResult.setValue(dVal);
				}
				eElement = rec.getChild("DssFileName");
				// Each record's DssFileName overwrites the previous one, so the name stored below
				// comes from the last of the first three records that has one.
				if (eElement != null)
					dssFileName = eElement.getText();
				eElement = rec.getChild("DssPathname");
				if (eElement != null)
					variableResult.setGelmanRubinPathname(eElement.getText());
			}
			rec = pairElement.getChild("SampleGelmanRubinRecord");
			if (rec != null) {
				eElement = rec.getChild("DssFileName");
				if (eElement != null)
					dssFileName = eElement.getText();
				eElement = rec.getChild("DssPathname");
				if (eElement != null)
					variableResult.setSampleGelmanRubinPathname(eElement.getText());
			}

			rec = pairElement.getChild("ChainTraceRecord");
			if (rec != null) {
				eElement = rec.getChild("DssFileName");
				if (eElement != null)
					dssFileName = eElement.getText();
				List<?> children = rec.getChildren("DssPathname");
				// Every DssPathname child is appended in file order; the cast assumes all the
				// children are Elements.
				for (Object element : children) {
					Element child = (Element) element;
					String name = child.getText();
					variableResult.getPathnames().add(name);
				}
			}
			variableResult.setDssFileName(dssFileName);
			rec = pairElement.getChild("SampleTraceRecord");
			if (rec != null) {
				eElement = rec.getChild("DssFileName");
				if (eElement != null)
					dssFileName = eElement.getText();
				List<?> children = rec.getChildren("DssPathname");
				for (Object element : children) {
					Element child = (Element)element;
					String name = child.getText();
					variableResult.getSampleTracePathnames().add(name);
				}
			}
			variables.add(variableResult);
		}
	}

	private void reset() {
		// The optimizer is rebuilt on the next getOptimizer call, so the next search type parsed
		// can choose a different class.
		optimizer = null;
		getVariables().clear();
	}

	// -- Frequency Variables --

	public List<FrequencyParameters> getVariables() {
		if (optimizationVariables == null) {
			optimizationVariables = new ArrayList<>();
		}
		return optimizationVariables;
	}

	public List<String> getVariableNames() {
		List<String> names = new ArrayList<>();
		// Names are returned in list order, one for each entry, whether it is a
		// FrequencyParameters or an OptimizationVariableResult entry.
		for (FrequencyParameters fp : getVariables()) {
			String s = fp.getPathString();
			names.add(s);
		}
		return names;
	}

	public FrequencyParameters findVariable(String label) {
		// Returns the first entry whose path string equals the label, or null when none matches.
		for (FrequencyParameters fp : getVariables()) {
			if (fp.getPathString().equals(label))
				return fp;
		}
		return null;
	}

	// -- File Names --

	public static String getResultsPath(String name, boolean prependDataDirectory){
		// The file name is the name with the "OPT_" prefix and the ".results" affix applied by
		// StringUtil.addAffixes.
		String fname = StringUtil.addAffixes("OPT_" + name, ".results");

		if (prependDataDirectory)
			fname = hms.util.StringUtil.joinPath(DataPaths.getDataDirectory(), fname);

		return fname;
	}


	@Override
	public String getFileName(){
		// Gives the bare file name; afterUpdate and loadFromXml join it to the data directory
		// themselves.
		return getResultsPath(getAnalysisName(), false);
	}

	@Override
	protected ResultData createElementOfType(ElementType type, String name) {
		// Element records are tagged with the analysis name and the current run's identifier.
		return createNamedElement(getAnalysisName(), type, name, getRunTag());
	}

	@Override
	protected ResultData createElement(BasinElement e) {
		return createBasinElement(getAnalysisName(), e, getRunTag());
	}

	/**
	 * @return the basin model the trial computed
	 */
	public String getBasinModelName() {
		return getName();
	}

	/**
	 * Same as {@link #getBasinModelName()}.
	 */
	public String getBasinName() {
		return getName();
	}

	/**
	 * @return the meteorologic model the trial computed
	 */
	public String getMetModelName() {
		return getDescription();
	}

	/**
	 * @return the start of the trial's time window
	 */
	public LocalDateTime getStartDateTime() {
		return getWindowStart();
	}

	/**
	 * @return the end of the trial's time window
	 */
	public LocalDateTime getEndDateTime() {
		return getWindowEnd();
	}

	/**
	 * Same as {@link #getEndDateTime()}.
	 */
	public LocalDateTime getEndTime() {
		return getWindowEnd();
	}

	/**
	 * @return the trial's time interval, in minutes
	 */
	public int getTimeInterval() {
		return getCount();
	}

	/**
	 * @return when the trial was executed
	 */
	public ZonedDateTime getExecutionTime() {
		return getStartTime();
	}

	/**
	 * Same as {@link #getExecutionTime()}.
	 */
	public ZonedDateTime getExecuteTime() {
		return getStartTime();
	}

	/**
	 * Same as {@link #getExecutionTime()}.
	 */
	public ZonedDateTime getComputeTime() {
		return getStartTime();
	}

	/**
	 * Same as {@link #getExecutionTime()}.
	 */
	public ZonedDateTime getRunTime() {
		return getStartTime();
	}

	/**
	 * The sample size of a Markov chain search is set with its compute, so it changed when the
	 * trial was executed.
	 *
	 * @return when the trial was executed
	 */
	public ZonedDateTime getSampleSizeModifiedTime() {
		return getStartTime();
	}

	/**
	 * @return the iterations of the last search the file holds, 0 when it holds none
	 */
	public int getIteration() {
		List<SearchResult> searches = getOptimizer().parameterList();
		// Markov searches add no SearchResult, so a file with only Markov searches reports 0.
		return searches.isEmpty() ? 0 : searches.get(searches.size() - 1).getConvergedIterations();
	}

	/**
	 * @return true once a search wrote its results, whether final or intermediate
	 */
	public boolean isReady() {
		// A file that failed to load, or that had no status attribute, leaves the constructor's
		// UNKNOWN.
		return status != ResultStage.UNKNOWN;
	}

	/**
	 * Keeps the records of the named elements and drops all others.
	 *
	 * @param names the elements the trial's searches compute
	 */
	public void setElementNames(List<String> names) {
		removeElementsExcept(names);
	}

	/**
	 * Writes the results file afresh from the trial.
	 */
	public void update() {
		afterUpdate();
	}

	/**
	 * Deletes the results file.
	 */
	public void delete() {
		// The boolean result of File.delete is discarded, so a missing file or a failed delete
		// goes unreported.
		new java.io.File(getResultsPath(getAnalysisName(), true)).delete();
	}

	/**
	 * Same as {@link #getResultsPath(String, boolean)}.
	 */
	public static String getFilePath(String name, boolean prependDataDirectory) {
		return getResultsPath(name, prependDataDirectory);
	}

	/**
	 * Same as {@link #getVariables()}.
	 */
	public List<FrequencyParameters> getParameters() {
		return getVariables();
	}

	/**
	 * Same as {@link #getVariables()}.
	 */
	public List<FrequencyParameters> getRows() {
		return getVariables();
	}
}
