package hms.results;

import hms.model.analysis.AnalysisPoint;
import hms.model.analysis.DepthAreaAnalysis;
import hms.model.basin.BasinElement;
import hms.model.basin.BasinElementNameComparator;
import hms.model.data.DataPaths;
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
import java.nio.charset.StandardCharsets;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * The results of a depth-area analysis: for each analysis point, the records of the elements that
 * drain to it, as computed with the storm over the point's drainage area. The records are kept in
 * the analysis's results file; their series are in the analysis's .dss file.
 */
public class DssDataStore extends ElementStore
{
	private final DepthAreaAnalysis analysis;
	/** The records of each point, by the point's name, in the order the points were computed. */
	private final Map<String, List<ResultData>> points = new LinkedHashMap<>();

	/**
	 * Reads the analysis's results file, when there is one.
	 *
	 * @param analysis the analysis
	 */
	public DssDataStore(DepthAreaAnalysis analysis)
	{
		super(analysis);
		this.analysis = analysis;
		loadFromXml();
	}

	/**
	 * Records the results of the elements that drain to a point, as the compute left them.
	 *
	 * @param point the point just computed
	 * @param time when the point was computed
	 */
	public void write(AnalysisPoint point, ZonedDateTime time)
	{
		BasinElement location = point.getLocation();
		if (location == null)
		{
			return;
		}
		TreeSet<BasinElement> elements = new TreeSet<>(new BasinElementNameComparator());
		elements.add(location);
		location.collectChildren(elements, true, true);

		List<ResultData> records = new ArrayList<>();
		for (BasinElement element : elements)
		{
			ResultData record = createElement(element);
			record.update(element, time);
			records.add(record);
		}
		lock.lock();
		try
		{
			points.put(point.getName(), records);
			setStartTime(time);
			setDirty(true);
		}
		finally
		{
			lock.unlock();
		}
	}

	/**
	 * Writes the results file when records changed since it was read or written.
	 */
	public void flush()
	{
		if (isDirty())
		{
			afterUpdate();
		}
	}

	/**
	 * @param pointName the point
	 * @return the records of the point's elements, empty when the point was not computed
	 */
	public List<ResultData> getElementsOf(String pointName)
	{
		lock.lock();
		try
		{
			return new ArrayList<>(points.getOrDefault(pointName, List.of()));
		}
		finally
		{
			lock.unlock();
		}
	}

	/**
	 * @param pointName the point
	 * @param elementName an element that drains to the point
	 * @return the element's record at the point, or null when the point's compute left none
	 */
	public ResultData getElementResult(String pointName, String elementName)
	{
		lock.lock();
		try
		{
			List<ResultData> records = points.get(pointName);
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
	 * @param pointName the point
	 * @param elementName an element that drains to the point
	 * @return when the element was computed for the point; minDateTime when it was not, so it
	 *         compares as older than any change
	 */
	public ZonedDateTime getCompletionTime(String pointName, String elementName)
	{
		ResultData record = getElementResult(pointName, elementName);
		return record == null ? DateTimes.minDateTime : record.getComputeTime();
	}

	/**
	 * Same as {@link #getCompletionTime(String, String)}.
	 */
	public ZonedDateTime getTime(String pointName, String elementName)
	{
		return getCompletionTime(pointName, elementName);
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
		return ComputeType.DEPTH_AREA;
	}

	@Override
	public String getFileName()
	{
		return StringUtil.withExtension("DAA_" + analysis.getName(), ".results");
	}

	/**
	 * Writes every point with its records. A failed write leaves the store dirty.
	 */
	@Override
	public void afterUpdate()
	{
		Element root = new Element("DepthAreaResults");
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
			for (Map.Entry<String, List<ResultData>> point : points.entrySet())
			{
				Element pointNode = new Element("AnalysisPoint");
				pointNode.setAttribute("name", point.getKey());
				for (ResultData record : point.getValue())
				{
					Element node = new Element("BasinElement");
					node.setAttribute("name", record.getName());
					node.setAttribute("type", record.getElementType().toString());
					record.writeXml(node);
					pointNode.addContent(node);
				}
				root.addContent(pointNode);
			}
			setDirty(false);
		}
		finally
		{
			lock.unlock();
		}
		new File(getDataFolder()).mkdirs();
		String path = StringUtil.joinPath(getDataFolder(), getFileName());
		try (Writer writer = new FileWriter(path, StandardCharsets.UTF_8))
		{
			new XMLOutputter(Format.getPrettyFormat()).output(new Document(root), writer);
		}
		catch (IOException e)
		{
			setDirty(true);
			Logger.getAnonymousLogger().log(Level.WARNING, e, e::getMessage);
		}
	}

	/**
	 * Reads the points and their records; a missing or unreadable file leaves the store as it
	 * was.
	 */
	@Override
	@SuppressWarnings("unchecked")
	protected void loadFromXml()
	{
		String path = StringUtil.joinPath(getDataFolder(), getFileName());
		Document document;
		try (BufferedReader reader = HmsTextFiles.openReader(path))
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
			points.clear();
			Element root = document.getRootElement();
			String time = root.getChildText("ExecutionTime");
			if (time != null)
			{
				setStartTime(DateTimes.toSystemZone(DateTimes.parseZonedDateTime(time)));
			}
			for (Element pointNode : (List<Element>) root.getChildren("AnalysisPoint"))
			{
				List<ResultData> records = new ArrayList<>();
				readElements(pointNode, records);
				points.put(pointNode.getAttributeValue("name"), records);
			}
			setDirty(false);
		}
		finally
		{
			lock.unlock();
		}
	}
}
