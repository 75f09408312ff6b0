package hms.command;

import hec.heclib.dss.DSSPathname;

import hms.AppVersion;
import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.Hms;
import hms.Messages;
import hms.SimulationMessageProcessor;
import hms.gui.ProjectOpenResult;
import hms.gui.ProjectOpener;
import hms.gui.workspace.MainFrame;
import hms.map.MapView;
import hms.model.CanvasPosition;
import hms.model.Project;
import hms.model.ProjectManager;
import hms.model.basin.BasinProxy;
import hms.model.basin.Diversion;
import hms.model.basin.BasinElement;
import hms.model.basin.Subbasin;
import hms.model.basin.snow.SnowMethod;
import hms.model.data.DataStore;
import hms.model.data.HmsTimeSeries;
import hms.model.project.AbstractComputeRun;
import hms.model.project.ElementType;
import hms.model.project.ProgressTracker;
import hms.util.DateTimes;

import java.io.File;
import java.rmi.RemoteException;
import java.util.List;

import javax.swing.SwingUtilities;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.XMLOutputter;

import rma.swing.WindowUtilities;

/**
 * The HmsCommand class is the abstract superclass for HMS command variants.
 * The class handles some of the commands
 * that have the same behavior regardless of the compute engine.
 *
 */
public abstract class HmsCommand {
    /** Project whose results are viewable. */
    private AbstractComputeRun currentProject = null;
    /** Routes commands. */
    private CommandRouter commandRouter;
    /** Object that watches the model run. */
    private ProjectWatcher projectWatcher;
    /** Object that listens for messages from the computational engine. */
    private ModelWatcher modelWatcher;
    /** This is used to convert jdom documents into strings. */
    private XMLOutputter outputter;
    /** Object used to send callback messages. */
    private CallbackMessenger callbackMessenger = null;
    /** True if application shutdown was requested by the client. */
    private boolean shutdownRequested = false;
    /** True to show the gui when creating and/or opening project. */
    private boolean guiEnabled = false;
    /** Directory where the last attempt to open a project was made. */
    private String lastProjectDirectory;
    /** True if the user declines to convert a project from an earlier version. */
    private boolean conversionDeclined;
    /** True means the project's version is incompatible. */
    private boolean incompatibleProject;
    /** The command interface's start that created this handler, or null for one made alone. */
    CommandApplication application;

    /**
     * This constructor creates an HmsCommand object.
     */
    public HmsCommand() {
        // The engine is started before anything else, so getProjectManager has an engine to
        // return.
        initializeEngine();

        // The router receives this object, which is only partly built at this point.
        commandRouter = new CommandRouter(this);
        modelWatcher = null;
        outputter = new XMLOutputter();
        // Starts with no remembered directory, so the first attempt on a directory with several
        // project files always shows the warning.
        lastProjectDirectory = "";
    }

    /**
     * Initializes the HmsEngine.
     */
    private void initializeEngine() {
        // The Hms instance is created only for what its constructor does; the reference is not
        // kept.
        new Hms(true, true);
    }

    /**
     * Carries out a command document that the host sends and returns the response. The command
     * is named by the command attribute of the document's root element.
     *
     * @param command the text of the command document
     * @return the text of the response document
     */
    public String processCommand(String command) {
        return commandRouter.route(command);
    }

    /**
     * Carries out one command of this variant.
     *
     * @param document the command document
     * @param command the command the document names
     * @param requestId the identifier of the request, which the response carries back
     * @return the response document
     */
    protected abstract Document handleCommand(Document document, RtsCommand command, String requestId);

    /**
     * Returns the HmsEngine object.
     *
     * @return HmsEngine
     */
    protected ProjectManager getProjectManager() {
        return Hms.hmsEngine();
    }

    /**
     * Returns the current HmsEngine project or null if there is no current project.
     *
     * @return Project
     */
    protected Project getProject() {
        return getProjectManager().project();
    }

    /**
     * Returns the string representation of the specified JDOM document.
     *
     * @param doc jdom document object
     *
     * @return the string representation of the specified JDOM document
     */
    protected String documentToString(Document doc) {
        return outputter.outputString(doc);
    }

    /**
     * Returns an error reponse created from the specified parameters. An <ErrorMessage> element
     *  containing the text from errorMessage will be added to the reply document. If the
     *  errorMessage contains tabs, then these will also appear in the reply document.
     *
     * @param cmd jdom document containing the command
     * @param status specific error status code
     * @param errorMessage detailed text describing the error that occurred
     *
     * @return response document
     */
    protected static Document createErrorResponse(Document cmd, CommandStatus status, String errorMessage) {
        return createErrorResponseForRequest(cmd, status, errorMessage, null);
    }

    /**
     * Returns an error reponse created from the specified parameters. An <ErrorMessage> element
     *  containing the text from errorMessage will be added to the reply document. If the
     *  errorMessage contains tabs, then these will also appear in the reply document. This
     *  method also creates an <ExceptionMessage> element if ex is an Exception object.
     *
     * @param cmd jdom document containing the command
     * @param status specific error status code
     * @param errorMessage detailed text describing the error that occurred
     * @param ex Exception
     *
     * @return response document
     */
    protected static Document createErrorResponseForRequest(Document cmd, CommandStatus status, String errorMessage, Exception ex) {
        // cmd must be non-null and have a root element.
        Element cmdroot = cmd.getRootElement();

        // A missing command attribute still yields a well-formed response, labelled
        // "UnrecognizedDocument".
        String cmdType = cmdroot.getAttributeValue("command");
        if (cmdType == null) {
            cmdType = "UnrecognizedDocument";
        }

        // The response always carries an id attribute, even when the request had none.
        String cmdId = cmdroot.getAttributeValue("id");
        if (cmdId == null) {
            cmdId = "-1"; // indicates no id was found
        }

        return createExceptionResponse(cmdType, cmdId, status, errorMessage, ex);
    }

    /**
     * Returns an error response created from the specified parameters. The status
     *  indicates the nature of the error that occurred and the errorMessage provides
     *  greater detail.
     *
     * @param cmdType type of command
     * @param cmdId an identifier for this command
     * @param status specific error status code
     * @param errorMessage detailed text describing the error that occurred
     * @return response document
     */
    protected static Document createErrorResponseFor(String cmdType, String cmdId, CommandStatus status, String errorMessage) {
        return createExceptionResponse(cmdType, cmdId, status, errorMessage, null);
    }

    /**
     * Creates a document containing an error or exception response message. This method also
     *  creates an <ExceptionMessage> element if ex is not null.
     *
     * @param cmdType type of command
     * @param cmdId identifier for the command
     * @param status specific error status code
     * @param errorMessage detailed text describing the error that occurred
     * @param ex Exception
     *
     * @return the new JDOM document.
     */
    protected static Document createExceptionResponse(String cmdType, String cmdId, CommandStatus status, String errorMessage, Exception ex) {
        Document doc = createResponse(cmdType, cmdId, status);

        // add the error message (if there is one) to the document:
        Element root = doc.getRootElement();
        // A null or empty message adds no ErrorMessage element, so the response carries only its
        // status.
        if (errorMessage != null) {
            if (errorMessage.length() > 0) {
                Element emel = new Element("ErrorMessage");
                emel.addContent(errorMessage);
                root.addContent(emel);
            }
        }

        // Add the info about the exception (if there is one) to the document:
        if (ex != null) {
            // Only the exception's message text is reported. A null or empty message adds nothing,
            // and the exception type is never included.
            String exceptionMessage = ex.getMessage();
            if (exceptionMessage != null) {
                if (exceptionMessage.length() > 0) {
                    Element emel = new Element("ExceptionMessage");
                    emel.addContent(exceptionMessage);
                    root.addContent(emel);
                }
            }
        }
        return doc;
    }

    /**
     * Returns a document containing a response. The response has the form:
     *
     * <Response command="command" id="myid" status="Error_NoProjectOpen"/>
     *
     * where the command is the text in commandType, myid is the text in commandId,
     *  and Error_NoProjectOpen is the status of the command.
     *
     * @param commandType type of command associated with this comman response
     * @param commandId identifier for the command
     * @param status status of the command
     * @return resultDoc
     */
    protected static Document createResponse(String commandType, String commandId, CommandStatus status) {
        // Attribute order is command, id, status. The status attribute holds status.toString(), so
        // status must be non-null.
        Element root = new Element("Response");
        root.setAttribute("command", commandType);
        root.setAttribute("id", commandId);
        root.setAttribute("status", status.toString());
        Document out = new Document(root);

        return out;
    }

    /**
     * Performs any processing required on the response document after
     * a command has finished executing.
     *
     * This method has default behavior for all commands. This
     * method should be overriden if a different behavior is required.
     *
     * @param cmd document containing the command that was processed
     * @param response document containing a response to the command
     *
     * @return Document containing a response to the command
     */
    protected Document completeResponse(Document cmd, Document response) {
        return response;
    }

    /**
     * Resets any system attributes modified during the execution of a command.
     * The default implementation of this method does nothing. It should be overridden if
     * a particular subclass needs to reset something.
     *
     * @param cmd JDOM Document containing the command
     * @param reply JDOM Document containing a response
     * @return response document
     */
    protected Document completeCommand(Document cmd, Document reply) {
        return reply;
    }

    /**
     * Handles a command. This method is called when the engine receives
     *  the &lt;ShutdownApplication&gt; command. The response is:
     *
     *  <Response command="ShutdownApplication" id="0" status="OK"/>
     *
     * The engine is shut down later on the event dispatch thread.
     *
     * @param cmd a command to be executed
     * @param reply prepared response document
     * @return response document
     */
    protected Document shutdownApplication(Document cmd, Document reply) {

        // The flag is set before anything is closed, so isShutdownRequested is already true while
        // shutdown is in progress.
        setShutdownRequested(true);
        // The project manager is closed before the interface is shut down.
        getProjectManager().close();

        // Shut down the interface only if the main frame was created.
        if (Hms.hmsFrame() != null) {
            Hms.shutdownInterface();
        }

        // The session of the command interface's start ends with the engine.
        if (application != null) {
            application.close();
        }

        // Shut down the engine on the event dispatch thread.
        SwingUtilities.invokeLater(new EngineShutdownTask(this));

        // The reply goes back while the engine shutdown is still queued, so the client still
        // receives it.
        return reply;
    }

    /**
     * Closes the current project.
     *
     * @param cmd a command to be executed
     * @param reply prepared response document
     * @return response document
     */
    protected Document closeProject2(Document cmd, Document reply) {

        // No check for an open project is made here. The prepared reply is always returned
        // unchanged.
        getProjectManager().closeProject();

        return reply;
    }

    /**
     * Returns true if the command interface has been asked to shutdown.
     *
     * @return true if the command interface has been asked to shutdown
     */
    protected boolean isShutdownRequested() {
        return shutdownRequested;
    }

    /**
     * Indicates whether the engine has been asked to shutdown.
     *
     * @param shutdownRequested True if the engine has been sent a shutdown command
     */
    private void setShutdownRequested(boolean shutdownRequested) {
        this.shutdownRequested = shutdownRequested;
    }

    /**
     * Returns true if a GUI interface should be displayed while the command interface
     *  is being used.
     *
     * @return true if a GUI interface should be displayed while the command interface
     *  is being used
     */
    private boolean isGuiEnabled() {
        return guiEnabled;
    }

    /**
     * Indicates whether the GUI should be displayed while the command interface
     *  is being used.
     *
     * @param guiEnabled true if the GUI should be displayed while the command interface
     *  is being used
     */
    protected void setGuiEnabled(boolean guiEnabled) {
        this.guiEnabled = guiEnabled;
    }


    /**
     * Handles the &lt;SaveProject&gt; command by notifying the current compute run.
     *
     * @param cmd document containing the command
     * @param resp prepared response document
     *
     * @return response document
     */
    protected Document saveProject(Document cmd, Document resp) {

        // Only the current compute run is notified. With none attached, the response is returned
        // unchanged and no error is reported.
        AbstractComputeRun project = getCurrentProject();
        if (project != null) {
            project.requestNotify();
        }

        return resp;
    }

    /**
     * Handles the &lt;CreateProject&gt; command.
     *
     * @param cmd contains instructions for creating a new project
     * @param resp containing the response to sent to client
     * @return Document containing the response to sent to client
     */
    protected Document createProject2(Document cmd, Document resp) {

        Element root = cmd.getRootElement();

        // getChildText returns null for a missing child. ProjectDirectory is therefore required,
        // because new File(null) throws.
        String name = root.getChildText("ProjectName");
        String directory = root.getChildText("ProjectDirectory");
        // The description stays empty when ProjectDescription is absent.
        String description = "";
        Element projectDescriptionEl = root.getChild("ProjectDescription");
        if (projectDescriptionEl != null) {
            description = projectDescriptionEl.getText();
        }

        // Make sure the directory exists. If it doesn't we create it:
        File dirfile = new File(directory);
        if (dirfile.exists() == false) {
            // mkdirs also creates any missing parent directories.
            dirfile.mkdirs();
        }

        // Make sure that the directory contains no ".hms" files:
        Project project = null;

        // Any file ending in ".hms" blocks creation, so an existing project in the directory is
        // never replaced.
        File[] hmsfiles = dirfile.listFiles(new ProjectFileFilter());
        if (hmsfiles.length > 0) {
            Object[] args = new Object[1];
            args[0] = directory;
            // Error 16058 goes to the display list with the directory as its argument. project
            // stays null, so the command fails below.
            ErrorProcessor.notifyError(16058, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
        } else {
            project = getProjectManager().createProject(name, directory, description);
        }

        // This covers both a blocked directory and a null result from createProject. Either way
        // the response is Error_CommandFailed with message 16051.
        if (project == null) {
            String errorMessage = ErrorProcessor.getMessage(16051, new Object[]{});
            resp = createErrorResponse(cmd, CommandStatus.Error_CommandFailed, errorMessage);
        } else {
            // Saved right after creation. On success the prepared response is returned as is.
            project.saveProject();
        }

        return resp;
    }

    /**
     * Handles the &lt;OpenProject&gt; command.
     *
     * @param cmd JDOM Document containing the command to open the project
     * @param reply JDOM Document with a response to for the command
     *
     * @return JDOM Document with a response to  the command
     */
    protected Document openProjectCommand(Document cmd, Document reply) {

        DataStore.register((BasinProxy) null, MapView.class);

        // Extract info from the command:
        String filename = getRequestedProjectPath(cmd);

        // getRequestedProjectPath must not return null; only its length decides which branch runs.
        if (filename.length() > 0) {
            // A project path has been provided.
            reply = handleExistingProject(cmd, reply, filename);
        } else {
            // No project path was given: open the project named in the
            // command and show the main window.

            reply = openExistingProject(cmd, reply);

            // The main window is launched and shown after the open attempt, whether or not it
            // succeeded. hmsFrame must be non-null once launchInterface returns.
            Hms.launchInterface(false);
            MainFrame frame = Hms.hmsFrame();
            frame.setVisible(true);
            WindowUtilities.toFront(frame);

            // A basin model that the command names is shown in place of the one cleared above.
            String basinName = cmd.getRootElement().getChildText("BasinModel");
            if (basinName != null && application != null) {
                application.showBasin(basinName);
            }
        }

        return reply;
    }

    protected abstract String getRequestedProjectPath(Document cmd) ;

    protected abstract Document handleExistingProject(Document cmd, Document reply, String filename) ;

    /**
     * Performs the &lt;Directory&gt; command and returns the path of the current project.
     *
     * @param cmd a command to be executed
     * @param reply prepared response document
     * @return response document
     */
    protected Document getDirectory(Document cmd, Document reply) {
        // With no open project the prepared reply is dropped and a 16053 error response is
        // returned instead. The other getters below follow the same rule.
        Project project = getProjectManager().project();
        if (project == null) {
            return noProjectResponse(cmd);
        }

        String directory = project.projectDirectory();
        Element emel = new Element("Directory");
        emel.addContent(directory);

        Element root = reply.getRootElement();
        root.addContent(emel);

        return reply;
    }

    /**
     * Performs the &lt;LogFileName&gt; command and returns the log filename.
     *
     * @param cmd JDOM document containing the command to get the project log name
     * @param reply JDOM document with a response to the command
     * @return JDOM document containing a response to the command
     */
    protected Document getLogFileName(Document cmd, Document reply) {

        Project project = getProjectManager().project();
        if (project == null) {
            return noProjectResponse(cmd);
        }

        String filename = project.getProjectLogFileName();

        Element root = reply.getRootElement();
        Element emel = new Element("LogFileName");
        emel.addContent(filename);
        root.addContent(emel);

        return reply;
    }

    /**
     * Returns the input or output files, depending on the requested direction.
     *
     * @param cmd document containing the command
     * @param reply prepared response document
     * @return response document
     */
    protected Document getDataDirection(Document cmd, Document reply) {

        Project project = getProjectManager().project();
        if (project == null) {
            return noProjectResponse(cmd);
        }

        Element root = cmd.getRootElement();

        // Matching is case-insensitive. A missing Direction child gives null, which matches
        // neither value and leads to the 16052 error.
        String direction = root.getChildText("Direction");

        Document doc = reply;

        if ("Input".equalsIgnoreCase(direction)) {
            doc = getInputFiles(cmd, reply);
        } else if ("Output".equalsIgnoreCase(direction)) {
            doc = getOutputFiles(cmd, reply);
        } else {
            String errorMessage = ErrorProcessor.getMessage(16052, new Object[]{});
            doc = createErrorResponse(cmd, CommandStatus.Error_CommandFailed, errorMessage);
        }

        return doc;
    }

    protected abstract Document getInputFiles(Document cmd, Document reply) ;

    protected abstract Document getOutputFiles(Document cmd, Document reply);

    /**
     * Returns an XML element describing the specified time series.
     *
     * @param ts time series
     * @param batFuncName result battery function name
     * @param subbasinName basin element the time series belongs to
     * @param aPart E part of the pathname
     * @param cPart F part of the pathname
     * @return XML Element describing the specified time series
     */
    protected Element buildTimeSeriesElement(HmsTimeSeries ts, String batFuncName, BasinElement subbasinName, String aPart, String cPart) {
        // <DataLocation>
        //  <Name>Whitewater</Name>
        //  <Parameter>DISCHARGE</Parameter>
        //  <Pathname>/Whitewater/OUTLET/FLOW//1Hour/RUN:Storm 1/</Pathname>
        //  <SourceType>DSSTimeSeries</SourceType>
        //  <CanvasX>...</CanvasX>
        //  <CanvasY>...</CanvasY>
        //</DataLocation>

        Element emel;
        Element emel1;
        Element emel2;
        Element emel3;
        Element emel4;
        Element emel5;

        // Only the element's name and canvas position are used, so any BasinElement is accepted.
        emel = new Element("Name");
        emel.addContent(subbasinName.getName());

        emel1 = new Element("Parameter");
        emel1.addContent(batFuncName);

        // Only the E and F parts are replaced; the A to D parts come from the series. For example,
        // with aPart "1Hour" and cPart "RUN:Storm 1" the result has the form shown in the sample
        // above.
        DSSPathname cpath = new DSSPathname(ts.pathname());
        cpath.setEPart(aPart);
        cpath.setFPart(cPart);
        emel2 = new Element("Pathname");
        emel2.addContent(cpath.pathname());

        emel3 = new Element("SourceType");
        emel3.addContent("DSSTimeSeries");

        // Coordinates are written with Double.toString, e.g. 12.5 becomes "12.5".
        emel4 = new Element("CanvasX");
        emel4.addContent(Double.toString((subbasinName.getCanvasPosition()).getCanvasX()));

        emel5 = new Element("CanvasY");
        emel5.addContent(Double.toString((subbasinName.getCanvasPosition()).getCanvasY()));

        // Children are added in a fixed order: Name, Parameter, Pathname, SourceType, CanvasX,
        // CanvasY.
        Element root = new Element("DataLocation");
        root.addContent(emel);
        root.addContent(emel1);
        root.addContent(emel2);
        root.addContent(emel3);
        root.addContent(emel4);
        root.addContent(emel5);

        return root;
    }

    /**
     * Returns the name of this project
     *
     * Usage:
     * The following command gets the name of the current project.
     *
     * <GetProjectName/>
     *
     * And a successful response would be:
     *
     * <Response command="GetProjectName" status="OK">
     * <ProjectName>sleepy hollow</ProjectName>
     * </Response>
     *
     * @param cmd JDOM Document containing the command to get the project name
     * @param reply JDOM Document containing a response to get the project name
     *
     * @return JDOM Document containing a response to get the project name
     */
    protected Document getProjectName(Document cmd, Document reply) {

        Project project = getProjectManager().project();
        if (project == null) {
            return noProjectResponse(cmd);
        }

        String name = project.name();

        Element root = reply.getRootElement();
        Element emel = new Element("ProjectName");
        emel.addContent(name);
        root.addContent(emel);

        return reply;
    }


    /**
     * Returns the version of the current application
     *
     * Usage:
     * The following command gets the version of the current application.
     *
     * <GetVersionInfo/>
     *
     * And a successful response looks something like this:
     *
     * <Response command="GetVersionInfo" status="OK">
     * <HmsVersion>
     *    <Version>3</Version>
     *    <MajorRevision>0</MajorRevision>
     *    <MinorRevision>A</MinorRevision>
     *    <Type>Beta</Type>
     *    <Build>33</Build>
     *    <Time>Jul  7 1997  23:45:12</Time>
     * </HmsVersion>
     * </Response>
     *
     * @param cmd document containing the command
     * @param response prepared response document
     *
     * @return response document
     */
    protected Document getVersionInfo(Document cmd, Document response) {
        String version;
        int idx;
        String minorRev = "";
        String majorRev = "";

        // create a <HmsVersion> element:
        Element responseRoot = response.getRootElement();
        Element hmsVersionEl = new Element("HmsVersion");
        responseRoot.addContent(hmsVersionEl);

        // Add a <Version> element to <HmsVersion>:
        Element versionEl = new Element("Version");
        // Version holds the text of getVersionString(1) as is; only the getVersionString(3) text
        // is split.
        versionEl.addContent(AppVersion.getVersionString(1));
        hmsVersionEl.addContent(versionEl);

        // Add a <MajorRevision> element:
        version = AppVersion.getVersionString(3);
        // The text after the first dot is split at the next dot. "4.2.1" gives major "2" and minor
        // "1"; "4.2" gives major "2" and an empty minor; "4" leaves both empty. A dot at index 0
        // counts as no dot.
        idx = version.indexOf('.');
        if (idx > 0) {
            majorRev = version.substring(idx + 1);
            idx = majorRev.indexOf('.');
            if (idx > 0) {
                minorRev = majorRev.substring(idx + 1);
                majorRev = majorRev.substring(0, idx);
            }
        }
        // This element is written as <MajorRevision> and carries majorRev.
        Element minorRevisionEl = new Element("MajorRevision");
        minorRevisionEl.addContent(majorRev);
        hmsVersionEl.addContent(minorRevisionEl);

        // Add an <MinorRevision> element:
        Element majorRevisionEl = new Element("MinorRevision");
        majorRevisionEl.addContent(minorRev);
        hmsVersionEl.addContent(majorRevisionEl);

        // Add an <Type> element:
        Element typeEl = new Element("Type");
        typeEl.addContent(AppVersion.getType());
        hmsVersionEl.addContent(typeEl);

        // Add a <Build> element:
        Element buildEl = new Element("Build");
        buildEl.addContent(AppVersion.getBuild());
        hmsVersionEl.addContent(buildEl);

        // Add a <Time> element:
        Element timeEl = new Element("Time");
        timeEl.addContent(AppVersion.getTime());
        hmsVersionEl.addContent(timeEl);

        return response;
    }

    /**
     * Implements the &lt;OpenExistingProject&gt; command.
     *
     * @param cmd JDOM Document containing the command to open the project
     * @param reply JDOM Document with a response to for the command
     *
     * @return the resp
     */
    protected Document openExistingProject(Document cmd, Document reply) {

        // Extract info from the command:
        Element root = cmd.getRootElement();

        String projectName = root.getChildText("ProjectName");
        String projectDir = root.getChildText("ProjectDirectory");
        // A request without a name or a directory is answered as a project that cannot be
        // opened, as the other commands answer a request that lacks a part they need.
        if ((projectName == null) || (projectDir == null)) {
            String errorMessage = ErrorProcessor.getMessage(16056, new Object[]{projectName == null ? "" : projectName});
            return createErrorResponse(cmd, CommandStatus.Error_CommandFailed, errorMessage);
        }

        // If either value is empty, nothing is opened and the prepared reply is returned without
        // an error.
        if ((projectName.length() > 0) && (projectDir.length() > 0)) {
            String description = "";
            Element derel = root.getChild("Description");
            if (derel != null) {
                description = derel.getAttributeValue("value");
            }

            // Open the generic project:
            Project project = openProjectFromDirectory(projectDir);
            // Recorded after the attempt, so a second attempt on the same directory with several
            // project files skips the dialog and the notification.
            lastProjectDirectory = projectDir;
            if (project == null) {
                Object[] args = {projectName};

                // The flags were reset by openProjectFromDirectory, so they describe only this
                // attempt. A declined conversion is checked before incompatibility.
                if (isConversionDeclined()) {
                    String errorMessage = ErrorProcessor.getMessage(16059, args);
                    reply = createErrorResponse(cmd, CommandStatus.Error_ProjectConversionCanceledByUser, errorMessage);
                } else if (isIncompatibleProject()) {
                    String version = AppVersion.getVersionString(2);
                    String errorMessage = ErrorProcessor.getMessage(16060, new Object[]{projectName, version});

                    reply = createErrorResponse(cmd, CommandStatus.Error_IncompatibleProject, errorMessage);
                } else {
                    // Every other failure ends here with Error_CommandFailed and message 16056.
                    // This includes no project file, several project files and any other open
                    // result.
                    String errorMessage = ErrorProcessor.getMessage(16056, args);
                    reply = createErrorResponse(cmd, CommandStatus.Error_CommandFailed, errorMessage);
                }
            }
        }
        return reply;
    }

    /**
     * Opens the specified project file with the main frame as parent.
     *
     * @param name the project file path
     * @return the result of opening the project
     */
    static ProjectOpenResult showProjectSelection(String name) {

        return ProjectOpener.openProject(Hms.hmsFrame(), name);

    }

    /**
     * Opens the single HMS project file contained within the specified directory.
     * If the directory does not exist, it will be created. If multiple
     *  project files are present, a message will be generated and this method
     *  will return null.
     *
     * @param directory name of an existing project directory
     *
     * @return the opened project, or null if no project was opened
     */
    Project openProjectFromDirectory(String directory) {
        Project project;

        // Make sure the directory exists. If it doesn't we create it:
        File dirfile = new File(directory);
        // A missing directory is created empty, so the attempt then finds no project file and
        // returns null.
        if (dirfile.exists() == false) {
            dirfile.mkdirs();
        }

        // Get the list of ".hms" files and make sure that there is only one:
        File[] hmsfiles = dirfile.listFiles(new ProjectFileFilter());

        project = null;
        // Both flags are cleared first, so a result from an earlier call cannot affect this one.
        setConversionDeclined(false);
        setIncompatibleProject(false);
        // With zero ".hms" files neither branch runs, and null is returned without a message.
        if (hmsfiles.length == 1) { // we have a single HMS file:
            ProjectManager eng = getProjectManager();

            String filename = hmsfiles[0].getPath();
            ProjectOpenResult result = showProjectSelection(filename);

            // Only OPENED yields a project, taken from the engine after the open. The two failure
            // cases only set their flag.
            switch (result) {
                case OPENED:
                    project = eng.project();
                    break;
                case CONVERSION_DECLINED:
                    setConversionDeclined(true);
                    break;
                case INCOMPATIBLE:
                    setIncompatibleProject(true);
                    break;
                default:
                    break;
            }
        } else if (hmsfiles.length > 1) { // there are multiple HMS files in the directory:

            // Repeated attempts on the last directory stay silent, so a client retrying the same
            // path is warned once.
            if (directory.equals(lastProjectDirectory) == false) {
                Object[] args = {directory};

                String title = Messages.localize("Cmd_MultipleProjectsTitle");
                String message = ErrorProcessor.getMessage(16057, args);

                // The dialog is queued for the event dispatch thread, while the display-list
                // notification is made at once.
                SwingUtilities.invokeLater(new MessageDialogTask(this, message, title));
                ErrorProcessor.notifyError(16057, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            }
            project = null;
        }

        return project;
    }

    /**
     * This is used after we open a project from a specified directory
     * to determine if the user declined to convert the project from
     * a previous version.
     *
     * @param declined True means the conversion was declined.
     */
    private void setConversionDeclined(boolean declined) {
        conversionDeclined = declined;
    }

    /**
     * This is used after we open a project from a specified directory
     * to determine if the user declined to convert the project from
     * a previous version.
     *
     * @return True means the conversion was declined.
     */
    private boolean isConversionDeclined() {
        return conversionDeclined;
    }

    /**
     * This is used after we open a project from a specified directory
     * to determine if the project is compatible.
     *
     * @param incompatible True means the project in the specified directory is incompatible.
     */
    private void setIncompatibleProject(boolean incompatible) {
        incompatibleProject = incompatible;
    }

    /**
     * This is used after we open a project from a specified directory
     * to determine if the project is compatible.
     *
     * @return True means the project in the specified directory is incompatible.
     */
    private boolean isIncompatibleProject() {
        return incompatibleProject;
    }

    /**
     * Handles the &lt;SaveAllProjects&gt; command.
     *
     * @param cmd an XML document containing the &lt;SaveAllProjects&gt; command.
     * @param reply prepared response document
     * @return response document
     */
    protected Document saveAllProjects(Document cmd, Document reply) {

        Project project = getProjectManager().project();
        if (project == null) {
            String errorMessage = ErrorProcessor.getMessage(16053, new Object[]{});
            reply = createErrorResponse(cmd, CommandStatus.Error_CommandFailed, errorMessage);
        } else {
            int status = project.saveAll();
            // Only a negative status counts as failure; zero and positive values are success.
            if (status < 0) {
                String errorMessage = ErrorProcessor.getMessage(16051, new Object[]{});
                reply = createErrorResponse(cmd, CommandStatus.Error_CommandFailed, errorMessage);
            }
        }

        return reply;
    }

    /**
     * Returns the project that is currently running.
     *
     * @return The project that is currently running
     */
    final synchronized AbstractComputeRun getCurrentProject() {
        // Read under the same lock that attachProject uses to write.
        return currentProject;
    }

    /**
     * This is called after the client selects a previously run project
     * from the list of previously run projects.
     *
     * @param project recently run computation
     */
    protected synchronized void setCurrentProject(AbstractComputeRun project) {
        attachProject(project, false);
    }

    /**
     * Updates the current project and replaces the watchers
     *  for its progress and its compute messages.
     *
     * @param project recently run computation
     * @param avoidQuery passed on to the project watcher
     */
    protected synchronized void attachProject(AbstractComputeRun project, boolean avoidQuery) {

        // The old project watcher is always detached, even when the same run is attached again.
        currentProject = project;
        if (projectWatcher != null) {
            projectWatcher.detach();
            projectWatcher = null;
        }
        // A null run clears both watchers, leaving nothing attached.
        if (currentProject == null) {
            if (modelWatcher != null) {
                modelWatcher.detach();
                modelWatcher = null;
            }
        } else {
            // Watch the progress of the compute run.
            ProgressTracker listener = project.getComputeKind();
            // Each attach builds a new ProjectWatcher with this avoidQuery value.
            projectWatcher = new ProjectWatcher(listener, this, avoidQuery);
            // Watch the compute messages of the run.
            SimulationMessageProcessor msgListener = project.getMessageLog();
            if (modelWatcher != null) {
                modelWatcher.detach();
            }
            modelWatcher = new ModelWatcher(msgListener, this);
        }
    }

    /**
     * Sets the callback messenger object.
     *
     * @param callbackMessenger CallbackMessenger
     */
    public void setCallbackMessenger(CallbackMessenger callbackMessenger) {
        this.callbackMessenger = callbackMessenger;
    }

    /**
     * Sends a callback message.
     *
     * @param msg text message sent to callback
     */
    protected void sendCallbackMessage(String msg) {
        // Without a messenger the message is dropped. A RemoteException is ignored, so a failed
        // callback never interrupts the command.
        if (callbackMessenger != null) {
            try {
                callbackMessenger.send(msg);
            } catch (RemoteException re) {
            }
        }
    }

    /**
     * A utility function that returns an error message response if the current HEC-HMS
     * project is null. It saves subclasses having to mess with error responses.
     *
     * @param cmd document containing the command that was executed
     *
     * @return document containing an error response
     */
    protected Document noProjectResponse(Document cmd) {
        // The same 16053 message that saveAllProjects uses when no project is open.
        String errorMessage = ErrorProcessor.getMessage(16053, new Object[]{});
        return createErrorResponse(cmd, CommandStatus.Error_CommandFailed, errorMessage);
    }

    /**
     * Returns a document containing a response message.
     *
     * @param type message type
     * @param message text message sent to callback
     *
     * @return document containing a response message
     */
    private Document createMessageResponse(String type, String message) {
        Element emel = new Element("Message");
        emel.setAttribute("type", type);
        emel.setAttribute("program", "HMS");
        emel.addContent(message);

        Document doc = new Document(emel);

        return doc;
    }

    /**
     * Returns a compute message in a document object.
     *
     * @param type message type
     * @param message text message sent to callback
     *
     * @return compute message in a document objects
     */
    protected Document createComputeMessage(String type, String message) {
        Element emel = new Element("ComputeMessage");
        emel.setAttribute("type", type);
        emel.setAttribute("program", "HMS");
        emel.addContent(message);

        Document doc = new Document(emel);

        return doc;
    }

    /**
     * Returns a message indicating that the computation is in progress.
     *
     * @param status user-friendly message
     * @param percentDone percent complete
     *
     * @return document containing a message indicating that the computation is in progress
     */
    Document createComputeProgress(String status, int percentDone) {
        Element emel = new Element("ComputeProgress");

        Element stel = new Element("Status");
        stel.addContent(status);
        emel.addContent(stel);

        Element pel = new Element("PercentDone");
        pel.addContent(Integer.toString(percentDone));
        emel.addContent(pel);

        Document doc = new Document(emel);
        return doc;
    }

    /**
     * Returns a notification document object.
     *
     * @param notification notification message
     *
     * @return notification document object
     */
    protected Document createNotification(Element notification) {
        // The notification element must not already have a parent; JDOM rejects adding attached
        // content.
        Element root = new Element("Notification");
        root.setAttribute("program", "HMS");
        root.addContent(notification);

        Document doc = new Document(root);

        return doc;
    }



    /** Reads the &lt;ComputeOptions&gt; element from the specified document.
     *
     * @param cmd jdom document containing the compute options
     *
     * @return compute options
     */
    protected ComputeOptions readComputeOptions(Document cmd) {
        ComputeOptions options = new ComputeOptions();

        // Process <ComputeOptions> element:
        Element root = cmd.getRootElement();
        Element copel = root.getChild("ComputeOptions");
        // When the element is absent, every field keeps its default and only computeOptionsPresent
        // is set, to false.
        if (copel != null) {
            options.computeOptionsPresent = true;

            // A missing child leaves the matching field null.
            options.dssFileName = copel.getChildText("DssFileName");
            options.outputFPart = copel.getChildText("OutputFPart");

            options.computeDirectory = copel.getChildText("ComputeDirectory");
            options.lookbackStartTime     = DateTimes.parseDateTimeValue(copel.getChildText("LookbackStartTime"));
            options.forecastStartTime = DateTimes.parseDateTimeValue(copel.getChildText("ForecastStartTime"));
            options.forecastEndTime   = DateTimes.parseDateTimeValue(copel.getChildText("ForecastEndTime"));

            options.simulationName = copel.getChildText("SimulationName");
            String str = copel.getChildText("ForceRecompute");
            // Only "true", in any letter case, gives true. A missing value or "yes" gives false.
            options.forceRecompute = Boolean.parseBoolean(str);
        } else {
            options.computeOptionsPresent = false;
        }

        return options;
    }

    /**
     * Appends a list of basin elements to a document.
     */
    protected void writeGraphicElements(Document resp, List<BasinElement> elements) {

        Element root = resp.getRootElement();

        // Elements are appended in list order after any existing content of the root.
        for (BasinElement de : elements) {
            Element el = new Element("GraphicElement");
            el.setAttribute("name", de.getName());

            Element subel = new Element("Description");
            subel.addContent(de.getDescription());
            el.addContent(subel);

            subel = new Element("ComputationPoint");
            if (de.isComputationPoint()) {
                subel.addContent("Yes");
            } else {
                subel.addContent("No");
            }
            el.addContent(subel);

            // DownstreamElement is written only when the element has a downstream element.
            if (de.getDownstreamElement() != null) {
                subel = new Element("DownstreamElement");
                subel.setAttribute("name", de.getDownstreamElement().getName());
                el.addContent(subel);
            }

            // Every element must have a canvas position; its x and y become the BasePoint.
            CanvasPosition pos = de.getCanvasPosition();
            subel = new Element("BasePoint");
            subel.setAttribute("x", Double.toString(pos.getCanvasX()));
            subel.setAttribute("y", Double.toString(pos.getCanvasY()));
            el.addContent(subel);

            // Set the element type attribute.
            if (de.getElementType().equals(ElementType.REACH)) {
                el.setAttribute("type", "Reach");

                // Only reaches get a FromPoint, taken from their own from-coordinates.
                subel = new Element("FromPoint");
                subel.setAttribute("x", Double.toString(pos.getFromCanvasX()));
                subel.setAttribute("y", Double.toString(pos.getFromCanvasY()));
                el.addContent(subel);
            } else if (de.getElementType().equals(ElementType.JUNCTION)) {
                el.setAttribute("type", "Junction");
            } else if (de.getElementType().equals(ElementType.SUBBASIN)) {
                el.setAttribute("type", "Subbasin");

                // The cast relies on the SUBBASIN type always belonging to a Subbasin.
                Subbasin se = (Subbasin) de;
                SnowMethod bmethod = se.getSnowMethod();
                // "true" only when a snow method is set and it is not NONE.
                el.setAttribute("snowmeltModel", Boolean.toString((bmethod != null && bmethod != SnowMethod.NONE)));
            } else if (de.getElementType().equals(ElementType.DIVERSION)) {
                el.setAttribute("type", "Diversion");

                // The cast relies on the DIVERSION type always belonging to a Diversion.
                Diversion div = (Diversion)de;
                BasinElement ds = div.getDivertToElement();
                if (ds != null) {
                    CanvasPosition ds_pos = ds.getCanvasPosition();
                    subel = new Element("DivertToPoint");
                    // DivertToPoint uses the target's from-coordinates, not its base point, and is
                    // omitted when there is no target.
                    subel.setAttribute("x", Double.toString(ds_pos.getFromCanvasX()));
                    subel.setAttribute("y", Double.toString(ds_pos.getFromCanvasY()));
                    el.addContent(subel);
                }
            } else if (de.getElementType().equals(ElementType.RESERVOIR)) {
                el.setAttribute("type", "Reservoir");
            } else if (de.getElementType().equals(ElementType.SOURCE)) {
                el.setAttribute("type", "Source");
            } else if (de.getElementType().equals(ElementType.SINK)) {
                el.setAttribute("type", "Sink");
            }

            root.addContent(el);
        }
    }
}
