package hms.results;

import hms.model.basin.BasinElement;
import hms.model.data.DataPaths;
import hms.model.project.SimulationRun;
import hms.model.project.ComputeType;
import hms.model.project.ElementType;
import hms.model.project.TimeWindow;
import hms.util.DateTimes;
import hms.util.StringUtil;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.time.ZonedDateTime;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * Contains the results for a model run.
 */
public class RunResultsWriter extends ElementStore
{
    /**
     * The run this store writes. It also supplies the run name, directory, description, start time
     * and time window.
     */
    private final SimulationRun project;

    /**
     * Construct an instance for a run.
     */
    public RunResultsWriter(SimulationRun run)
    {
        super(run);
        project = run;
        // project must already be assigned here, because the element factory overrides below read
        // it.
        loadFromXml(); // initialize the element-specific collection of results
    }

    // ========================   class methods =========================

    /**
     * Returns the Element subclass for this type of element.
     */
    @Override
    protected ResultData createElement(BasinElement element)
    {
        return createBasinElement(getRunName(), element, getRunDirectory());
    }

    @Override
    protected ResultData createElementOfType(ElementType elementType, String elementName)
    {
        return createNamedElement(getRunName(), elementType, elementName, getRunDirectory());
    }

    /**
     * Return the name of the results file associated with a run.
     */
    public static String resultsFileName(String runName, boolean withPath)
    {
        
        // The file name is "RUN_" plus the run name with the results suffix. When withPath is true
        // it is joined to the results directory.
        String baseFileName = "RUN_" + runName;
        String resultsFileName  = StringUtil.appendToName(baseFileName,".results");
        String path = withPath ? StringUtil.joinPath(DataPaths.getResultsDirectory(),resultsFileName)
                               : resultsFileName;
        return path;
    }

    /**
     * Return the name of the associated results file, without a path.
     */
    @Override
    public String getFileName()
    {
        return resultsFileName(getRunName(),false);
    }

    /*
     * Called after Element items have been updated.
     * Overwrite the existing file with a new, complete result set.
     */
    @Override
    public void afterUpdate()
    {
        // The whole document is rebuilt each time, and the file is overwritten rather than
        // appended.
        Document doc = new Document();

        Element rootElement = new Element("RunResults");
        doc.setRootElement(rootElement);

        Element runName = new Element("RunName");
        runName.addContent(getRunName());
        rootElement.addContent(runName);

        Element description = new Element("Description");
        description.addContent(getProject().getDescription());
        rootElement.addContent(description);

        SimulationRun r = getProject();
        ZonedDateTime executionTime;
        // Stored start and window times are refreshed from the run before being written, so the
        // file matches this store.
        setStartTime(r.getLastExecuted());
        Element executionTimeElem = new Element("ExecutionTime");
        executionTime = getStartTime();
        // ExecutionTime is left out when the time is not valid. StartTime and EndTime are always
        // written.
        if ( DateTimes.isValid(executionTime))
        {
            // Execution time is written in UTC.
            executionTimeElem.addContent(DateTimes.formatDateAndTime(DateTimes.toUtc(executionTime)));
            rootElement.addContent(executionTimeElem);
        }

        TimeWindow window = r.getTimeWindow();
        setWindowStart(window.getStart());
        Element start = new Element("StartTime");
        start.addContent(DateTimes.formatDateAndHourMinute(getWindowStart()));
        rootElement.addContent(start);

        setWindowEnd(window.getEnd());
        Element end = new Element("EndTime");
        end.addContent(DateTimes.formatDateAndHourMinute(getWindowEnd()));
        rootElement.addContent(end);

        // Element results come after the header children.
        saveToXml(rootElement);

        String fileName = getFileName();
        String filePath = StringUtil.joinPath(DataPaths.getResultsDirectory(),fileName);
        Writer writer = null;
        try
        {
            // The results directory is not made with the project, so the first run makes it.
            new File(DataPaths.getResultsDirectory()).mkdirs();
            writer = new FileWriter(filePath);
            XMLOutputter xmlOutputter = new XMLOutputter( Format.getPrettyFormat() );
            xmlOutputter.output(doc, writer);
            // The dirty flag is cleared only when output returns without an IOException. A failed
            // write leaves the store dirty.
            setDirty(false);
        }
        catch (IOException ex)
        {
            // write failed
            Logger.getAnonymousLogger().log(Level.SEVERE,ex,ex::getMessage);
        }
        finally
        {
            if (writer != null)
            {
                try
                {
                    writer.close();
                }
                catch (IOException ex2)
                {
                    // A close failure is only logged. By then the dirty flag may already have been
                    // cleared.
                    Logger.getAnonymousLogger().log(Level.WARNING,ex2,ex2::getMessage);
                }
            }
        }
    }

    // ==========================   Getters/Setters ======================

    private SimulationRun getProject()
    {
        return project;
    }

    /**
     * Get the project's name.
     */
    private String getRunName()
    {
        return getProject().getRunName();
    }

    /**
     * Get the project's directory.
     */
    private String getRunDirectory()
    {
        return getProject().getRunDirectory();
    }

     /**
     * Return the name associated with this instance.
     */
    @Override
    public String getStoreName()
    {
        return getRunName();
    }

    /*
     * Get the type of execution this instance is bound to.
     *
     * @return the type
     */
    @Override
    protected ComputeType getEventType()
    {
        // Binds this store to the RUN compute type.
        return ComputeType.RUN;
    }
}
