package hms.results;

import hms.model.basin.BasinElement;
import hms.model.data.DataPaths;
import hms.model.frequency.AnalysisPoint;
import hms.model.frequency.FrequencyAnalysis;
import hms.model.project.ComputeType;
import hms.model.project.ElementType;
import hms.model.text.HmsTextFiles;
import hms.util.DateTimes;
import hms.util.StringUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * The results of a frequency analysis: for each exceedance probability computed, the records of
 * the elements of the analysis point. The records are kept in the analysis's results file; their
 * series are in the analysis's .dss file. The analysis has one point, so lookups go by element and
 * probability; the label they also take names the point and does not narrow them.
 */
public class FrequencyDataSet extends ElementStore
{
	private final FrequencyAnalysis analysis;
	/** The records of each probability, by the probability's text, in the order computed. */
	private final Map<String, List<ResultData>> ordinates = new LinkedHashMap<>();
	private boolean modified;

	/**
	 * Reads the analysis's results file, when there is one.
	 *
	 * @param analysis the analysis
	 */
	public FrequencyDataSet(FrequencyAnalysis analysis)
	{
		super(analysis);
		this.analysis = analysis;
		loadFromXml();
	}

	/**
	 * @param name the analysis's name
	 * @param absolute true for the path in the results directory, false for the file name alone
	 * @return the analysis's results file
	 */
	public static String buildFileName(String name, boolean absolute)
	{
		String fileName = StringUtil.withExtension("FRQ_" + name, ".results");
		return absolute ? StringUtil.joinPath(DataPaths.getResultsDirectory(), fileName) : fileName;
	}

	/**
	 * Records the results of the point's elements, as the compute of the point's probability left
	 * them.
	 *
	 * @param point the computed point
	 * @param time when the probability was computed
	 */
	public void addResult(AnalysisPoint point, ZonedDateTime time)
	{
		List<ResultData> records = new ArrayList<>();
		for (BasinElement element : point.getElements())
		{
			ResultData record = createElement(element);
			record.update(element, time);
			records.add(record);
		}
		lock.lock();
		try
		{
			ordinates.put(point.getAep(), records);
			setStartTime(time);
			modified = true;
		}
		finally
		{
			lock.unlock();
		}
	}

	/**
	 * Writes the results file once every probability of the point is computed.
	 *
	 * @param point the computed point
	 */
	public void storeResults(AnalysisPoint point)
	{
		afterUpdate();
	}

	/**
	 * Keeps, of the records of a probability, those of the elements that its compute selects, so
	 * that no record of an element left out stays behind.
	 *
	 * @param label the analysis point's label
	 * @param ordinate the exceedance probability
	 * @param elements the names of the selected elements
	 */
	public void setElements(String label, String ordinate, List<String> elements)
	{
		lock.lock();
		try
		{
			List<ResultData> records = ordinates.get(ordinate);
			if (records != null)
			{
				modified |= records.removeIf(r -> elements.stream()
						.noneMatch(name -> DataPaths.getNameCollator().equals(name, r.getName())));
			}
		}
		finally
		{
			lock.unlock();
		}
	}

	/**
	 * @param label the analysis point's label
	 * @param elementName the element
	 * @param ordinate the exceedance probability
	 * @return the element's record for the probability, or null when there is none
	 */
	public ResultData getResult(String label, String elementName, String ordinate)
	{
		lock.lock();
		try
		{
			List<ResultData> records = ordinates.get(ordinate);
			if (records != null)
			{
				for (ResultData record : records)
				{
					if (DataPaths.getNameCollator().equals(elementName, record.getName()))
					{
						return record;
					}
				}
			}
			return null;
		}
		finally
		{
			lock.unlock();
		}
	}

	/**
	 * Same as {@link #getResult(String, String, String)}.
	 */
	public ResultData getResults(String label, String elementName, String ordinate)
	{
		return getResult(label, elementName, ordinate);
	}

	/**
	 * @return when the element was computed for the probability; minDateTime when it was not
	 */
	public ZonedDateTime getComputationTime(String label, String elementName, String ordinate)
	{
		ResultData record = getResult(label, elementName, ordinate);
		return record == null ? DateTimes.minDateTime : record.getComputeTime();
	}

	/**
	 * Same as {@link #getComputationTime(String, String, String)}.
	 */
	public ZonedDateTime getTime(String label, String elementName, String ordinate)
	{
		return getComputationTime(label, elementName, ordinate);
	}

	/**
	 * @return true when a probability was computed
	 */
	public boolean hasResults()
	{
		return !ordinates.isEmpty();
	}

	/**
	 * Drops every record, as the compute failed.
	 */
	public void clear()
	{
		lock.lock();
		try
		{
			ordinates.clear();
			modified = true;
		}
		finally
		{
			lock.unlock();
		}
	}

	/**
	 * Drops the records of an element, as it was renamed or removed.
	 *
	 * @param elementName the element
	 */
	public void clearElement(String elementName)
	{
		lock.lock();
		try
		{
			for (List<ResultData> records : ordinates.values())
			{
				modified |= records.removeIf(r -> DataPaths.getNameCollator().equals(elementName, r.getName()));
			}
		}
		finally
		{
			lock.unlock();
		}
	}

	/**
	 * @return true when records changed since the file was read or written
	 */
	public boolean isModified()
	{
		return modified;
	}

	/**
	 * Writes the results file.
	 */
	public void save()
	{
		afterUpdate();
	}

	/**
	 * Drops the records held, as the analysis is closed.
	 */
	public void dispose()
	{
		lock.lock();
		try
		{
			ordinates.clear();
		}
		finally
		{
			lock.unlock();
		}
	}

	@Override
	protected ResultData createElement(BasinElement element)
	{
		return createBasinElement(analysis.getName(), element, DataPaths.getProjectDirectory());
	}

	@Override
	protected ResultData createElementOfType(ElementType type, String name)
	{
		return createNamedElement(analysis.getName(), type, name, DataPaths.getProjectDirectory());
	}

	@Override
	public String getStoreName()
	{
		return analysis.getName();
	}

	@Override
	protected ComputeType getEventType()
	{
		return ComputeType.FREQUENCY_ANALYSIS;
	}

	@Override
	public String getFileName()
	{
		return buildFileName(analysis.getName(), false);
	}

	/**
	 * Writes every probability with its records. A failed write leaves the store modified.
	 */
	@Override
	public void afterUpdate()
	{
		Element root = new Element("FrequencyResults");
		Element name = new Element("AnalysisName");
		name.addContent(analysis.getName());
		root.addContent(name);
		ZonedDateTime time = getStartTime();
		if (DateTimes.isValid(time))
		{
			Element executionTime = new Element("ExecutionTime");
			executionTime.addContent(DateTimes.formatDateAndTime(DateTimes.toUtc(time)));
			root.addContent(executionTime);
		}
		lock.lock();
		try
		{
			for (Map.Entry<String, List<ResultData>> ordinate : ordinates.entrySet())
			{
				Element ordinateNode = new Element("Ordinate");
				ordinateNode.setAttribute("name", ordinate.getKey());
				for (ResultData record : ordinate.getValue())
				{
					Element node = new Element("BasinElement");
					node.setAttribute("name", record.getName());
					node.setAttribute("type", record.getElementType().toString());
					record.writeXml(node);
					ordinateNode.addContent(node);
				}
				root.addContent(ordinateNode);
			}
			modified = false;
		}
		finally
		{
			lock.unlock();
		}
		new File(getDataFolder()).mkdirs();
		try (Writer writer = new FileWriter(buildFileName(analysis.getName(), true)))
		{
			new XMLOutputter(Format.getPrettyFormat()).output(new Document(root), writer);
		}
		catch (IOException e)
		{
			modified = true;
			Logger.getAnonymousLogger().log(Level.WARNING, e, e::getMessage);
		}
	}

	/**
	 * Reads the probabilities and their records; a missing or unreadable file leaves the store as
	 * it was.
	 */
	@Override
	@SuppressWarnings("unchecked")
	protected void loadFromXml()
	{
		Document document;
		try (BufferedReader reader = HmsTextFiles.openReader(buildFileName(analysis.getName(), true)))
		{
			document = new SAXBuilder().build(reader);
		}
		catch (IOException | JDOMException e)
		{
			return;
		}
		lock.lock();
		try
		{
			ordinates.clear();
			Element root = document.getRootElement();
			String time = root.getChildText("ExecutionTime");
			if (time != null)
			{
				setStartTime(DateTimes.toSystemZone(DateTimes.parseZonedDateTime(time)));
			}
			for (Element ordinateNode : (List<Element>) root.getChildren("Ordinate"))
			{
				List<ResultData> records = new ArrayList<>();
				readElements(ordinateNode, records);
				ordinates.put(ordinateNode.getAttributeValue("name"), records);
			}
			modified = false;
		}
		finally
		{
			lock.unlock();
		}
	}
}
