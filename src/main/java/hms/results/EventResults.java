/*
 * Keeps per-element results for one Monte Carlo event of a sampling model and stores them as an
 * XML file in the project's results folder. The constructor loads that file at once. loadFromXml
 * replaces the elements, times and parameter entries while holding the shared lock. afterUpdate
 * rebuilds the whole document from the project and the store and writes it back. Parameter entries
 * come from ParameterVariable children and sit in a lazily created list that findEntry searches.
 * addSeries attaches series records to an element and marks the store dirty, so the next
 * afterUpdate saves them.
 */
package hms.results;

import hms.model.basin.BasinElement;
import hms.model.data.HmsTimeSeries;
import hms.model.project.ComputeType;
import hms.model.project.ElementType;
import hms.model.sampling.SamplingModel;
import hms.model.text.HmsTextFiles;
import hms.util.DateTimes;
import hms.util.StringUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

public class EventResults extends ElementStore {

  /**
   * Source of the event name, event date, time window, element names and project directory; every
   * store and file name here is derived from it.
   */
  private SamplingModel model;
  /**
   * Created on first use by getEntries, so it can be null until then; reach it only through
   * getEntries.
   */
  private List<ResultEntry> entries;

  public EventResults(SamplingModel model) {
    super(model);
    // Must be assigned before loadFromXml runs, because getFileName and getDataFolder reach the
    // model through getProject.
    this.model = model;
    this.loadFromXml();
  }

  /**
   * Linear scan that returns the first entry whose target name and parameter name both equal the
   * arguments, or null when none does; a later entry with the same pair is never returned.
   */
  public ResultEntry findEntry(String targetName, String parameterName) {
    Iterator iterator = this.getEntries().iterator();

    ResultEntry entry;
    do {
      if (!iterator.hasNext()) {
        return null;
      }

      entry = (ResultEntry) iterator.next();
    } while (!entry.getTargetName().equals(targetName) || !entry.getParameterName().equals(parameterName));

    return entry;
  }

  private SamplingModel getProject() {
    return this.model;
  }

  private String getEventName() {
    return this.getProject().getName();
  }

  private String getEventDate() {
    return this.getProject().getEventDate();
  }

  @Override
  public String getStoreName() {
    return this.getEventName();
  }

  @Override
  protected ResultData createElement(BasinElement element) {
    // The event name serves as the store name and the event date is passed along, so every element
    // built here carries both.
    return this.createBasinElement(this.getEventName(), element, this.getEventDate());
  }

  @Override
  protected ResultData createElementOfType(ElementType elementType, String elementName) {
    // Same as createElement but for an element known only by type and name, with the same event
    // name and date.
    return this.createNamedElement(this.getEventName(), elementType, elementName, this.getEventDate());
  }

  @Override
  protected String getDataFolder() {
    // The results folder sits under the project directory and is created when missing, so both the
    // reader and the writer get a path whose parent exists.
    String path = StringUtil.joinPath(this.getProject().getProjectDirectory(), "results");
    File folder = new File(path);
    if (!folder.exists()) {
      folder.mkdirs();
    }

    return path;
  }

  @Override
  public void afterUpdate() {
    // Children are added in this order: EventName, ExecutionTime (only when valid), StartTime,
    // EndTime, then the project's XML, then the store's elements; loadFromXml finds them by name,
    // not by position.
    Element root = new Element("FraEventResults");
    Document document = new Document(root);
    Element eventName = new Element("EventName");
    eventName.addContent(this.getEventName());
    root.addContent(eventName);
    SamplingModel project = this.getProject();
    // Drops stored elements whose names the project no longer has, so the file holds only current
    // elements.
    this.removeElementsExcept(project.getElementNames());
    // The window is copied from the project first, so the StartTime and EndTime written below
    // match the project, not the last load.
    this.setWindowStart(project.getStartTime());
    this.setWindowEnd(project.getEndTime());
    Element executionTime = new Element("ExecutionTime");
    ZonedDateTime startTime = this.getStartTime();
    // The execution time is written in UTC and only when valid; loadFromXml converts it back to
    // the system zone, so a round trip keeps the same instant.
    if (DateTimes.isValid(startTime)) {
      executionTime.addContent(DateTimes.formatDateAndTime(DateTimes.toUtc(startTime)));
      root.addContent(executionTime);
    }

    Element windowStart = new Element("StartTime");
    windowStart.addContent(DateTimes.formatDateAndHourMinute(this.getWindowStart()));
    root.addContent(windowStart);
    Element windowEnd = new Element("EndTime");
    windowEnd.addContent(DateTimes.formatDateAndHourMinute(this.getWindowEnd()));
    root.addContent(windowEnd);
    // The project writes its settings into the root first, then saveToXml adds the store's
    // elements to the same root.
    project.writeXml(root);
    this.saveToXml(root);
    String fileName = this.getFileName();
    String path = StringUtil.joinPath(this.getDataFolder(), fileName);
    Writer writer = null;

    try {
      // FileWriter replaces any earlier file of the same name and writes UTF-8.
      writer = new FileWriter(path, StandardCharsets.UTF_8);
      XMLOutputter outputter = new XMLOutputter(Format.getPrettyFormat());
      outputter.output(document, writer);
      // Dirty is cleared only after output succeeds; an IOException skips this line, so the store
      // stays dirty and the warning is logged.
      this.setDirty(false);
    } catch (IOException e) {
      Logger.getAnonymousLogger().log(Level.WARNING, e, e::getMessage);
    } finally {
      // Closing in finally releases the file even when the write failed; a failure to close is
      // logged like a write failure.
      try {
        if (writer != null) {
          writer.close();
        }
      } catch (IOException e) {
        Logger.getAnonymousLogger().log(Level.WARNING, e, e::getMessage);
      }

    }

  }

  @Override
  protected void loadFromXml() {
    // The lock covers the whole load, so addSeries and other locked callers never see the element
    // list between the clear and the refill.
    this.lock.lock();

    try {
      String fileName = this.getFileName();
      String path = StringUtil.joinPath(this.getDataFolder(), fileName);
      Document document = null;
      SAXBuilder builder = new SAXBuilder();
      BufferedReader reader = null;

      try {
        // This parser feature makes any document with a DOCTYPE declaration fail to parse, which
        // lands in the JDOMException branch.
        builder.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        reader = HmsTextFiles.openReader(path);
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

      // Elements and entries are cleared only after a successful parse, so loaded data is replaced
      // only by a document that was read in full.
      List elements = this.getElements();
      elements.clear();
      this.clearEntries();
      if (document != null) {
        Element root = document.getRootElement();
        String text = root.getChildText("ExecutionTime");
        // Each time tag is optional; an absent tag leaves the value that was set before.
        if (text != null) {
          this.setStartTime(DateTimes.toSystemZone(DateTimes.parseZonedDateTime(text)));
        }

        text = root.getChildText("StartTime");
        if (text != null) {
          this.setWindowStart(DateTimes.parseDateTimeValue(text));
        }

        text = root.getChildText("EndTime");
        if (text != null) {
          this.setWindowEnd(DateTimes.parseDateTimeValue(text));
        }

        // Parameters are read before elements; both fill lists that were emptied just above, so
        // repeated loads never duplicate entries.
        this.readParameters(root);
        this.readElements(root, elements);
      }

      // The store now matches the file on disk.
      this.setDirty(false);
    } finally {
      this.lock.unlock();
    }

  }

  private void clearEntries() {
    this.getEntries().clear();
  }

  private List<ResultEntry> getEntries() {
    if (this.entries == null) {
      this.entries = new ArrayList<>();
    }

    return this.entries;
  }

  /**
   * Each ParameterVariable needs TargetName, ParameterName and Value children. When one is absent,
   * getChild returns null and the call on it throws. Units come from the Value's units attribute,
   * which JDOM returns as null when absent. Entries are appended in document order, so findEntry
   * returns the first of any repeated pair.
   */
  private void readParameters(Element root) {
    List entryList = this.getEntries();
    Iterator iterator = root.getChildren("ParameterVariable").iterator();

    while (iterator.hasNext()) {
      Element parameter = (Element) iterator.next();
      ResultEntry entry = new ResultEntry();
      entry.setTargetName(parameter.getChild("TargetName").getText());
      entry.setParameterName(parameter.getChild("ParameterName").getText());
      Element value = parameter.getChild("Value");
      entry.setValue(value.getText());
      entry.setUnits(value.getAttributeValue("units"));
      entryList.add(entry);
    }

  }

  /**
   * Adds records of series that were written after the element's results were last updated, such
   * as the statistics of all realizations; the file is written with {@link #afterUpdate()}.
   *
   * @param elementName the element
   * @param records the series written, each with its descriptor, file and pathname
   */
  public void addSeries(String elementName, List<HmsTimeSeries> records) {
    this.lock.lock();
    try {
      // An unknown element name adds nothing and leaves the dirty flag unchanged.
      ResultData element = this.findElement(elementName);
      if (element != null) {
        records.forEach(element::addSeries);
        // Marking the store dirty leaves the saving to a later afterUpdate; nothing is written
        // here.
        this.setDirty(true);
      }
    } finally {
      this.lock.unlock();
    }
  }

  @Override
  public String getFileName() {
    // For example, an event named Storm gives FRA_Storm.results, which is joined to the results
    // folder by both the loader and the writer.
    return "FRA_" + this.getEventName() + ".results";
  }

  @Override
  protected ComputeType getEventType() {
    // Fixed type: this store only ever describes Monte Carlo computes.
    return ComputeType.MONTE_CARLO;
  }
}
