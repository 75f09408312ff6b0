/*
 * Base class for a run's stored results. It keeps an ordered list of per-element ResultData
 * records, the time window and start time they belong to, a dirty flag and a lock. Subclasses
 * supply the file name, the record factories and the afterUpdate hook. updateElements merges a
 * basin element list into the records, creating or replacing records by name and type and ordering
 * them like the input. saveToXml and loadFromXml write and read the records as BasinElement nodes,
 * and loading clears the dirty flag. Name matches use the data-path collator, not plain string
 * equality.
 */
package hms.results;

import hms.model.basin.BasinElement;
import hms.model.text.HmsTextFiles;
import hms.model.project.ComputeType;
import hms.model.project.ElementType;
import hms.model.project.ProjectBase;
import hms.model.project.TimeWindow;
import hms.model.data.DataPaths;
import hms.util.DateTimes;
import hms.util.StringUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.time.LocalDateTime;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

public abstract class ElementStore {

	private final ProjectBase owner;

	private List<ResultData> elements;
	private String name;
	private String description;

	private ZonedDateTime startTime;

	private LocalDateTime windowStart;
	private LocalDateTime windowEnd;

	private int count;

	/**
	 * Set by removals and updates, cleared after a load from file.
	 */
	private boolean dirty;

	/**
	 * Reentrant, because locked methods here call other locked methods, such as
	 * removeElementsExcept calling removeElement and updateElements reaching findElement.
	 */
	protected ReentrantLock lock;

	ElementStore(ProjectBase owner) {
		this.owner = owner;
		this.elements = new ArrayList<>();
		this.lock = new ReentrantLock();
		this.dirty = false;

		this.name = "";
		this.description = "";
		// setStartTime ignores null, so the field keeps this or a later non-null value.
		this.startTime = DateTimes.minDateTime;
	}

	public boolean isDirty() {
		return this.dirty;
	}

	protected void setDirty(boolean dirty) {
		this.dirty = dirty;
	}

	/**
	 * The manager's status-checked getElement returns records only from stores that report
	 * editable here.
	 */
	public boolean isEditable() {
		return true;
	}

	public String getName() {
		return this.name;
	}

	protected void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return this.description;
	}

	protected void setDescription(String description) {
		this.description = description;
	}

	public LocalDateTime getWindowStart() {
		return this.windowStart;
	}

	void setWindowStart(LocalDateTime windowStart) {
		this.windowStart = windowStart;
	}

	public LocalDateTime getWindowEnd() {
		return this.windowEnd;
	}

	void setWindowEnd(LocalDateTime windowEnd) {
		this.windowEnd = windowEnd;
	}

	public int getCount() {
		return this.count;
	}

	protected void setCount(int count) {
		this.count = count;
	}

	public ZonedDateTime getStartTime() {
		return this.startTime;
	}

	protected void setStartTime(ZonedDateTime startTime) {
		if (startTime != null) {
			this.startTime = startTime;
		}
	}

	/**
	 * An unknown element reads as the minimum date time, so the status checks treat it as out of
	 * date unless its required time is also that minimum.
	 */
	public ZonedDateTime getElementTime(String name) {
		ZonedDateTime time;
		this.lock.lock();
		try {
			ResultData element = this.findElement(name);
			if (element != null) {
				time = element.getComputeTime();
			} else {
				time = DateTimes.minDateTime;
			}
		} finally {
			this.lock.unlock();
		}

		return time;
	}

	/**
	 * Returns the live list. Every change to it in this class is made while lock is held.
	 */
	protected List<ResultData> getElements() {
		return this.elements;
	}

	/**
	 * The copy is taken under lock, so callers can iterate it while the store changes.
	 */
	public List<ResultData> getElementsCopy() {
		this.lock.lock();
		try {
			return new ArrayList<>(this.elements);
		} finally {
			this.lock.unlock();
		}
	}

	/**
	 * The first collator match wins; null when none matches.
	 */
	public ResultData findElement(String elementName) {
		this.lock.lock();
		try {
			for (ResultData element : this.getElements()) {
				if (DataPaths.getNameCollator().equals(elementName, element
						.getName())) {
					return element;
				}
			}
		} finally {
			this.lock.unlock();
		}

		return null;
	}

	/**
	 * The outputs stored for an element: the records of its result series.
	 *
	 * @param elementName the element
	 * @return the outputs, or null when the store holds no record of the element
	 */
	public ElementOutputs getElementOutputs(String elementName) {
		ResultData record = this.findElement(elementName);
		if (record == null) {
			return null;
		}
		ElementOutputs outputs = new ElementOutputs(record.getName());
		for (TimeSeriesRecord series : record.getSeriesRecords()) {
			outputs.addTimeSeries(series);
		}
		return outputs;
	}

	/**
	 * Removing inside the for-each loop works only because the method returns straight after the
	 * removal.
	 */
	public ResultData removeElement(String elementName) {
		this.lock.lock();
		try {
			List<ResultData> elements = this.getElements();
			for (ResultData element : elements) {
				if (DataPaths.getNameCollator().equals(elementName, element
						.getName())) {
					elements.remove(element);
					this.setDirty(true);
					return element;
				}
			}
		} finally {
			this.lock.unlock();
		}

		return null;
	}

	/**
	 * The keep list is matched by exact string, but removal goes through removeElement's collator
	 * match. Example: keep list ["A"] with records "A" and "B" removes only "B". Names in the keep
	 * list that have no record are ignored.
	 */
	public void removeElementsExcept(List<String> itemList) {
		this.lock.lock();
		try {
			List<ResultData> records = this.getElements();

			List<String> itemsToRemove = new ArrayList<>();
			for (ResultData record : records) {
				itemsToRemove.add(record.getName());
			}

			for (String item : itemList) {
				itemsToRemove.remove(item);
			}

			for (String name : itemsToRemove) {
				this.removeElement(name);
			}
		} finally {
			this.lock.unlock();
		}
	}

	/**
	 * A record whose name already matches by collator is not added again; the existing one stays.
	 */
	private void addElement(ResultData element) {
		List<ResultData> elements = this.getElements();
		for (ResultData record : elements) {
			if (DataPaths.getNameCollator().equals(record
					.getName(), element.getName())) {
				return;
			}
		}
		elements.add(element);
	}

	/**
	 * Example: [a, b, c] with c moved to index 0 gives [c, a, b]. The one caller adds the record
	 * before moving it.
	 */
	private void moveElement(ResultData element, int newIndex) {
		List<ResultData> elements = this.getElements();
		int currentIndex = elements.indexOf(element);
		if (currentIndex != newIndex) {
			elements.remove(currentIndex);
			elements.add(newIndex, element);
		}
	}

	/**
	 * A change of element type replaces the record, because createElement builds a record class
	 * for each type; a record of the same type is updated in place.
	 */
	private void updateElement(BasinElement element,
			ZonedDateTime elementTime, int index) {
		ResultData data = this.findElement(element.getName());

		if (data == null) {
			data = this.createElement(element);
			this.addElement(data);
		} else {
			if (!element.getElementType().equals(data.getElementType())) {
				this.removeElement(element.getName());
				data = this.createElement(element);
				this.addElement(data);
			}
		}

		// elementTime here is the startTime passed to updateElements.
		data.update(element, elementTime);

		this.moveElement(data, index);
	}

	protected abstract ResultData createElement(BasinElement element);

	public abstract String getStoreName();

	protected abstract ComputeType getEventType();

	public abstract void afterUpdate();

	/**
	 * Entries that are not BasinElement are skipped without moving index. So [b0, "x", b1] puts
	 * b0 at 0 and b1 at 1. Records not in the input are kept after them. The store is marked dirty
	 * even for an empty list, and afterUpdate runs while lock is held.
	 */
	public void updateElements(List<?> elements, ZonedDateTime startTime) {
		this.lock.lock();
		try {
			// The window is taken from the owner on every update, overwriting any window read from
			// file.
			TimeWindow timeWindow = this.owner.getTimeWindow();
			LocalDateTime windowStart = timeWindow.getStart();
			LocalDateTime windowEnd = timeWindow.getEnd();
			this.setWindowStart(windowStart);
			this.setWindowEnd(windowEnd);

			int index = 0;
			int count = elements.size();
			for (int i = 0; i < count; ++i) {
				Object elementObj = elements.get(i);
				try {
					BasinElement element = (BasinElement) elementObj;
					this.updateElement(element, startTime, index);
					++index;
				} catch (ClassCastException e) {
					continue;
				}
			}

			this.setDirty(true);

			this.afterUpdate();
		} finally {
			this.lock.unlock();
		}
	}

	public abstract String getFileName();

	protected String getDataFolder() {
		return DataPaths.getResultsDirectory();
	}

	/**
	 * Only a file that exists is deleted.
	 */
	public void deleteFile() {
		this.lock.lock();
		try {
			String filename = this.getFileName();
			String fullPath = StringUtil.resolvePath(
					this.getDataFolder(), filename);
			File file = new File(fullPath);
			if (file.exists()) {
				file.delete();
			}
		} finally {
			this.lock.unlock();
		}
	}

	/**
	 * Adds one node per record to the given root. The ExecutionTime, StartTime and EndTime
	 * children that loadFromXml reads are not written here.
	 */
	protected void saveToXml(Element root) {
		this.lock.lock();
		try {
			for (ResultData resultData : this.getElements()) {
				// Each record writes under its own node, which readElements reads back by name and
				// type.
				Element node = new Element("BasinElement");
				node.setAttribute("name", resultData.getName());
				node.setAttribute("type", resultData.getElementType().toString());
				root.addContent(node);
				resultData.writeXml(node);
			}
		} finally {
			this.lock.unlock();
		}
	}

	/**
	 * A missing, unreadable or malformed file makes this return early, leaving the records, times
	 * and dirty flag as they were; the outer finally still unlocks.
	 */
	protected void loadFromXml() {
		this.lock.lock();
		try {
			String filename = this.getFileName();
			String fullPath = StringUtil.resolvePath(
					this.getDataFolder(), filename);

			Element root;
			Document document = null;
			SAXBuilder builder = new SAXBuilder();
			BufferedReader reader = null;
			try {
				reader = HmsTextFiles.openReader(fullPath);
				document = builder.build(reader);
			} catch (FileNotFoundException e) {
				return;
			} catch (JDOMException e) {
				return;
			} catch (IOException e) {
				return;
			} finally {
				if (reader != null) {
					try {
						reader.close();
					} catch (IOException e) {
					}
				}
			}

			// Records are cleared only once a document has parsed. A missing child text leaves the
			// matching time unchanged.
			List<ResultData> elements = this.getElements();
			elements.clear();
			if (document != null) {
				root = document.getRootElement();

				String startTimeString = root.getChildText("ExecutionTime");
				if (startTimeString != null) {
					ZonedDateTime startTime = DateTimes
							.toZonedDateTime(DateTimes.parseTimestamp(startTimeString));
					this.setStartTime(startTime);
				}

				String startString = root.getChildText("StartTime");
				if (startString != null) {
					LocalDateTime start = DateTimes.parseLocalDateTime(
							startString);
					this.setWindowStart(start);
				}

				String endString = root.getChildText("EndTime");
				if (endString != null) {
					LocalDateTime end = DateTimes.parseLocalDateTime(endString);
					this.setWindowEnd(end);
				}

				this.readElements(root, elements);
			}

			// The loaded state matches the file, so the store is marked clean.
			this.setDirty(false);
		} finally {
			this.lock.unlock();
		}
	}

	/**
	 * Each node's type attribute selects the record class through createElementOfType, which
	 * receives the name as its second argument.
	 */
	protected void readElements(Element root, List<ResultData> elements) {
		@SuppressWarnings("unchecked")
		List<Element> dataElements = root.getChildren("BasinElement");
		for (Element configElement : dataElements) {
			String name = configElement.getAttributeValue("name");
			ElementType type = ElementType.fromString(
					configElement.getAttributeValue("type"));

			ResultData resultData = this.createElementOfType(type, name);
			resultData.readXml(configElement);
			elements.add(resultData);
		}
	}

	protected abstract ResultData createElementOfType(
			ElementType type, String elementType);

	/**
	 * Maps each concrete element type to its result record class. UNSPECIFIED, or any type not
	 * listed, throws IllegalArgumentException. filePath is not read.
	 */
	protected ResultData createBasinElement(String filePath,
			hms.model.basin.BasinElement element, String description) {
		ResultData elementData = null;

		ElementType type = element.getElementType();
		switch (type) {
		case DIVERSION:
			elementData = new DiversionElementResult(this, element,
					description);
			break;
		case SOURCE:
			elementData = new SourceElement(this, element, description);
			break;
		case SINK:
			elementData = new SinkElement(this, element, description);
			break;
		case RESERVOIR:
			elementData = new ReservoirResults(this, element,
					description);
			break;
		case SUBBASIN:
			elementData = new SubbasinResults(this, element, description);
			break;
		case REACH:
			elementData = new ReachDataRecord(this, element,
					description);
			break;
		case JUNCTION:
			elementData = new JunctionElement(this, element, description);
			break;
		case UNSPECIFIED:
		default:
			throw new IllegalArgumentException(
					"Invalid component type " + type.toString() + " for Basin Element: " + element.getName());
		}

		return elementData;
	}

	/**
	 * The same type-to-class mapping as createBasinElement, but each record is built from a name
	 * alone.
	 */
	protected ResultData createNamedElement(String filePath,
			ElementType type, String name, String description) {
		ResultData elementData = null;

		switch (type) {
		case DIVERSION:
			elementData = new DiversionElementResult(this, name,
					description);
			break;
		case SOURCE:
			elementData = new SourceElement(this, name, description);
			break;
		case SINK:
			elementData = new SinkElement(this, name, description);
			break;
		case RESERVOIR:
			elementData = new ReservoirResults(this, name, description);
			break;
		case SUBBASIN:
			elementData = new SubbasinResults(this, name, description);
			break;
		case REACH:
			elementData = new ReachDataRecord(this, name, description);
			break;
		case JUNCTION:
			elementData = new JunctionElement(this, name, description);
			break;
		case UNSPECIFIED:
		default:
			throw new IllegalArgumentException(
					"Invalid component type " + type.toString() + " for Basin Element: " + name);
		}

		return elementData;
	}

	/**
	 * Converts one kind of slash to the platform separator, checking backslashes first, so only
	 * backslashes change when both kinds appear. It adds the dss extension when ".dss" appears
	 * nowhere in the path, ignoring case, and resolves the result against basePath. If that file
	 * does not exist, it falls back to the bare file name under basePath. Example: runs\a becomes
	 * runs/a on a slash system before the extension is added. A null path gives an empty string.
	 */
	protected String resolveFilePath(String basePath, String filePath) {
		String dssPath = filePath;
		String dssFile = "";
		if (dssPath != null) {
			String sep = System.getProperty("file.separator");
			if (filePath.contains("\\")) {
				dssPath = filePath.replace("\\", sep);
			} else if (filePath.contains("/")) {
				dssPath = filePath.replace("/", sep);
			}

			int index = dssPath.toLowerCase()
					.indexOf(".dss");
			if (index < 0) {
				/*
				 * If the dss extension is missing, add it.
				 */
				dssPath = StringUtil.addExtension(dssPath, "dss");
			}

			dssFile = StringUtil.resolvePath(basePath, dssPath);
			File f = new File(dssFile);
			if (!f.exists()) {
				// Fall back to the file name alone under the base path
				dssFile = StringUtil.resolvePath(basePath,
						StringUtil.getFileName(dssFile));
			}

		}
		return dssFile;
	}
}
