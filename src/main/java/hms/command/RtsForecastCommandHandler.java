package hms.command;

import hms.model.data.DataChangeSet;
import hec.heclib.dss.DSSPathname;
import hec.heclib.dss.HecDSSFileAccess;
import hec.heclib.dss.HecDSSUtilities;
import hec.heclib.dss.HecDataManager;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.Hms;
import hms.Messages;
import hms.gui.BasinElementEditor;
import hms.gui.ChartUtil;
import hms.gui.ProjectOpenResult;
import hms.gui.forecast.ForecastAlternativeDialog;
import hms.gui.widgets.DssFileFilter;
import hms.model.ModelException;
import hms.model.Project;
import hms.model.basin.BasinElement;
import hms.model.basin.BasinFilter;
import hms.model.basin.BasinModel;
import hms.model.basin.BasinProxy;
import hms.model.basin.RouteMethod;
import hms.model.basin.baseflow.BaseflowMethod;
import app.model.basin.loss.LossMethod;
import hms.model.basin.snow.SnowMethod;
import hms.model.basin.transform.TransformMethod;
import hms.model.data.DataChange;
import hms.model.data.AnnualPattern;
import hms.model.data.VariantSource;
import hms.model.data.DataPaths;
import hms.model.data.DataRecord;
import hms.model.data.DataStore;
import hms.model.data.DataVariant;
import hms.model.data.HmsTimeSeries;
import hms.model.data.SeriesDescriptor;
import hms.model.data.SeriesType;
import hms.model.data.grid2.EntryType;
import hms.model.data.gage.SeriesRecord;
import hms.model.data.grid.DataReference;
import hms.model.data.grid.DataType;
import hms.model.data.window.DataLocationBuilder;
import hms.model.data.window.Variant;
import hms.model.forecast.BasinParameterEntry;
import hms.model.forecast.ForecastAlternative;
import hms.model.forecast.ForecastManager;
import hms.model.met.MetFile;
import hms.model.met.MeteorologicModel;
import hms.model.optimization.OptimizationAnalysis;
import hms.model.project.AbstractComputeRun;
import hms.model.project.ComputeType;
import hms.model.project.ElementType;
import hms.util.DateTimes;
import hms.util.StringUtil;
import hms.util.TaskRunner;
import hms.basin.task.AnalysisRunTask;
import hms.basin.task.OptimizationRunTask;
import hms.basin.task.ProjectCopyTask;

import java.awt.Point;
import java.awt.Window;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.text.MessageFormat;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.jdom.Document;
import org.jdom.Element;

import rma.swing.WindowUtilities;
import rma.util.RMAIO;

/**
 * Handles RTS commands for forecast alternatives.
 * Besides processing the command strings, it opens the HMS dialogs
 * so the user can view and edit the forecast models.
 */
public class RtsForecastCommandHandler extends HmsCommand {

	/**
	 * Log that can be used to write information about commands.
	 */
	private static final Logger logger = Logger.getLogger(RtsForecastCommandHandler.class.getName());

	/**
	 * Tracks the forecast alternative of the current compute.
	 */
	ForecastEditor forecastEditor;

	/**
	 * Handlers attached to the optimization analyses of the current compute.
	 */
	private final List<ProjectOpenCloseForwarder> graphicHandlers;

	/**
	 * Creates a handler with no compute in progress.
	 */
	public RtsForecastCommandHandler() {
		super();
		graphicHandlers = new ArrayList<>();
		forecastEditor = null;
	}

	/**
	 * Handles all commands for forecast models.
	 * 
	 * @param document the incoming command.
	 * @param command the specific command to handle.
	 * 
	 * @return the response.
	 */
	protected Document handleCommand(Document document, RtsCommand command, String requestId) {
		Document response;
		response = createResponse(command.commandString(), requestId, CommandStatus.OK);
		Document result;
		
		switch (command) {
			case ADD_MAP:
				result = completeResponse(document, response);
				break;
			case CANCEL_COMPUTE:
				result =  saveProject(document, response);
				break;
			case CREATE_PROJECT:
				result =  createProject2(document, response);
				break;
			case CLOSE_FORECAST:
				result =  closeForecast(document, response);
				break;
			case CLOSE_PROJECT:
				result =  closeProject2(document, response);
				break;
			case REMOVE_MAP:
				result =  completeCommand(document, response);
				break;
			case COMPUTE:
				result =  compute(document, response);
				break;
			case COPY_MODEL_FILES:
				result =  copyModelFiles(document, response);
				break;
			case GET_LOG_FILE:
				result =  getLogFileName(document, response);
				break;
			case EDIT_ALTERNATIVE:
				result =  editAlternative(document, response);
				break;
			case DISPLAY_ELEMENT_EDITOR:
				result =  displayElementEditor(document, response);
				break;
			case DISPLAY_OUTPUT:
				result =  displayOutput(document, response);
				break;
			case EDIT_ACTION:
				result =  performEditAction(document, response);
				break;
			case IMPORT_DATA:
				result =  importProject(document, response);
				break;			
			case DISPLAY_USER_INTERFACE:
				result =  openProjectCommand(document, response);
				break;
			case EXIT:
				result =  shutdownApplication(document, response);
				break;
			case SAVE_PROJECT:
				result =  saveAllProjects(document, response);
				break;
			case GET_DATA_LOCATIONS:
				result =  getDataDirection(document, response);
				break;
			case GET_EDIT_ACTIONS:
				result =  getEditActions(document, response);
				break;
			case GET_FORECAST_ALTERNATIVES:
				result =  getForecastAlternatives(document, response);
				break;
			case GET_GLOBAL_EDIT_ACTIONS:
				result =  getGlobalEditActions(document, response);
				break;
			case GET_GRAPHIC_ELEMENTS:
				result =  getGraphicElements(document, response);
				break;
			case GET_OUTPUT_REPORTS:
				result =  getOutputReports(document, response);
				break;
			case GET_PROJECT_DIRECTORY:
				result =  getDirectory(document, response);
				break;
			case GET_PROJECT_NAME:
				result =  getProjectName(document, response);
				break;
			case GET_VERSION:
				result =  getVersionInfo(document, response);
				break;
			case OPEN_PROJECT:
				result =  openExistingProject(document, response);
				break;
			case SET_DATA_LOCATIONS:
				result =  setDataLocations(document, response);
				break;
			case NEED_TO_COMPUTE:
				result =  needToCompute(document, response);
				break;
			case UNKNOWN:
				String message = "Unknown command: " + documentToString(document);
				result =  createErrorResponseFor(command.commandString(), requestId, CommandStatus.Error_UnknownCommand, message);
				break;
			default:
				message = "Command not implemented: " + documentToString(document);
				result = createErrorResponseFor(command.commandString(), requestId,
												CommandStatus.Error_CommandNotImplemented, message);
				break;
		}

		return result;
	}

	/**
	 * Closes down the modeling project associated with the forecast model.
	 * 
	 * @param document the incoming command, that specifies the forecast alternative folder to close.
	 * @param response the response.  For info messages.
	 * 
	 * @return the response document.
	 */
	private Document closeForecast(Document document, Document response) {
		Project project = getProjectManager().project();
		if (project == null) {
			return response;
		}

		Element forecastFolder = document.getRootElement().getChild("ForecastFolder");

		if (forecastFolder != null) {
			String fullForecastFolderName = RMAIO.replace(forecastFolder.getText(),"\\", "/");
			String fullProjectDirectory = RMAIO.replace(project.projectDirectory(),"\\", "/");
			if (fullProjectDirectory.startsWith(fullForecastFolderName)) {
				getProjectManager().closeProject();
			}
		}

		return response;
	}

	/**
	 * Handles opening an existing hms modeling project.
	 */
	@Override
	protected Document handleExistingProject(Document document, Document response, String projectFile) {

		if (!applyForecastSettings(document, response)) {
			return response;
		}

		// Open HMS Window, so that the current user can interact with the forecast
		// model while it is loaded in RTS.
		Hms.launchInterface(false);

		JFrame frame = Hms.hmsFrame();
		frame.setVisible(true);
		WindowUtilities.toFront(frame);

		return response;
	}

	/**
	 * Displays the forecast alternative dialog so that the current user may make
	 * changes to the forecast parameters.
	 * 
	 * @param document the command. 
	 * @param response the response.
	 * 
	 * @return the response document.
	 */
	private Document editAlternative(Document document, Document response) {
		Project project = findProject(document);
		if (project == null) {
			return noProjectResponse(document);
		}

		ForecastAlternative forecast = findForecast(document, project);

		if (forecast == null) {
			return errorForecastNotFound(document);
		}

		// The forecaster's edits in the dialog go back to the host.
		if (application != null) {
			application.watchAlternative(forecast);
		}

		// Show the dialog on the event dispatch thread.
		SwingUtilities.invokeLater(new ShowDialogTask(this, project, forecast));
		
		return response;
	}


	/**
	 * Gets the forecast alternatives for the project specified in the command.
	 * 
	 * @param document the command.
	 * @param response the response.
	 * 
	 * @return the response document.
	 */
	private Document getForecastAlternatives(Document document, Document response) {
		Project project = findProject(document);

		if (project == null) {
			String errorMessage = ErrorProcessor.getMessage(16157, new Object[0]);
			return createErrorResponse(document, CommandStatus.Error_CommandFailed, errorMessage);
		}

		List<ForecastAlternative> cats = project.getForecastManager().getAlternatives();

		// Add an entry to the response for each alternative.
		Element rootElement = response.getRootElement();
		for (ForecastAlternative forecast : cats) {
			Element alternative = new Element("Alternative");
			Element e = new Element("Name");
			e.setAttribute("value", forecast.getModelDirectory());
			alternative.addContent(e);

			e = new Element("Description");
			e.setAttribute("value", forecast.getDescription());
			alternative.addContent(e);

			e = new Element("Filename");
			e.setAttribute("value", forecast.getForecastFilePath());
			alternative.addContent(e);
			
			rootElement.addContent(alternative);
		}

		return response;
	}

	/**
	 * Gets the basin model proxy in use by a forecast alternative. 
	 * Issue an error if the basin model proxy is not defined.
	 * 
	 * @param forecastAlternative the forecast alternative
	 * 
	 * @return the basin model proxy, null if not found.
	 */
	private BasinProxy findBasinProxy(ForecastAlternative forecastAlternative) {
		BasinProxy basinProxy = null;

		// Verify there is a valid basin proxy.
		String basinProxyName = forecastAlternative.getBasinModelName();
		if ((basinProxyName != null) && (basinProxyName.length() != 0)) {
			basinProxy = DataStore.getCurrentProject().getBasinProxy(basinProxyName);
		}
		else {
			Object[] args = new Object[1];
			args[0] = forecastAlternative.getModelDirectory();
			ErrorProcessor.notifyError(16165, args, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
		}

		return basinProxy;
	}

	/**
	 * Gets the meteorologic model proxy in use by a forecast alternative.
	 * Logs an error with the name of the forecast alternative if the
	 * meteorologic model is not defined.
	 * 
	 * @param forecastAlternative the forecast alternative in use.
	 * 
	 * @return the meteorologic model proxy, null if not found.
	 */
	private MetFile findMetProxy(ForecastAlternative forecastAlternative) {
		MetFile metProxy = null;

		// Verify there is a valid met proxy.
		String metModelProxyName = forecastAlternative.getMetModelName();
		if ((metModelProxyName != null) && (metModelProxyName.length() != 0)) {
			metProxy = DataStore.getCurrentProject().getMetProxy(metModelProxyName);
		}
		else {
			Object[] args = new Object[1];
			args[0] = forecastAlternative.getModelDirectory();
			
			ErrorProcessor.notifyError(16166, args, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
		}

		return metProxy;
	}

	/**
	 * Gets the editing actions that can be applied to the alternative.
	 * The actions are limited by the methods used in the basin model of the
	 * specified alternative.
	 * 
	 * @param document the command.
	 * @param response the response to the command.
	 * 
	 * @return the response document.
	 */
	@SuppressWarnings("unchecked")
	public Document getEditActions(Document document, Document response) {
		// Verify that the alternative name is valid.
		ForecastAlternative forecastAlternative = findForecast(document, findProject(document));
		if (forecastAlternative == null) {
			String alternativeName = getRequestedProjectPath(document);
			String errorMessage = ErrorProcessor.getMessage(16150, new Object[] { alternativeName });
			return createErrorResponse(document, CommandStatus.Error_CommandFailed,
			                           errorMessage);
		}

		// Verify there is a valid basin proxy.
		BasinProxy basinProxy = findBasinProxy(forecastAlternative);

		BasinModel basinModel = null;
		if (basinProxy != null) {
			basinModel = basinProxy.acquire();
		}
		
		try {
			Element rootElement = response.getRootElement();
	
			// Add an entry for the compute command
			Element editAction = new Element("EditAction");
			Element e = new Element("Label");
			e.addContent(Messages.getString("RtsCommand_Compute"));
			editAction.addContent(e);
			e = new Element("EditCommand");
			e.addContent("ComputeForecastAlternative");
			editAction.addContent(e);
			rootElement.addContent(editAction);
	
			editAction = new Element("EditAction");
			e = new Element("Label");
			e.addContent(Messages.getString("RtsCommand_CombinedForecastAdjustmentEditor"));
			editAction.addContent(e);
			e = new Element("EditCommand");
			e.addContent("OpenCombinedForecastAdjustmentEditor");
			editAction.addContent(e);
			rootElement.addContent(editAction);
	
			// Provide editing actions for each methodology in the basin model that can
			// be edited based on the type of forecast alternative in use.
			if (basinModel != null) {
	
				List<BasinElement> elements = basinModel.getElements(ElementType.SUBBASIN);
	
				// Provide a list of loss methods that can be edited.
				if (forecastAlternative.getBasinLinkName().length() > 0) {
					List<LossMethod> methods = BasinFilter.lossMethods(elements);
					for (Iterator<LossMethod> pos = methods.iterator(); pos.hasNext();) {
						LossMethod m1 = pos.next();
						if (m1 != LossMethod.LOSS_RATE_NONE && m1 != LossMethod.UNSPECIFIED_LOSS_RATE) {
							editAction = new Element("EditAction");
							e = new Element("Label");
							e.addContent(hms.model.ElementType.LOSS_RATE.getLabel() + ": " + m1.getLabel());
							editAction.addContent(e);
							e = new Element("EditCommand");
							e.addContent("AdjustLoss:" + m1);
							editAction.addContent(e);
							rootElement.addContent(editAction);
						}
					}
				}
	
				// Provide a list of transform methods that can be edited.
				if (forecastAlternative.getMeteorologyLinkName().length() > 0) {
					List<TransformMethod> methods = BasinFilter.transformMethods(elements);
					for (Iterator<TransformMethod> pos = methods.iterator(); pos.hasNext();) {
						TransformMethod m1 = pos.next();
						if (m1 != TransformMethod.TRANSFORM_NONE && m1 != TransformMethod.UNSPECIFIED_TRANSFORM) {
							editAction = new Element("EditAction");
							e = new Element("Label");
							e.addContent(hms.model.ElementType.TRANSFORM.getLabel() + ": " + m1.getLabel());
							editAction.addContent(e);
							e = new Element("EditCommand");
							e.addContent("AdjustTransform:" + m1);
							editAction.addContent(e);
							rootElement.addContent(editAction);
						}
					}
				}
	
				// Provide a list of baseflow methods that can be edited.
				if (forecastAlternative.getBaseflowZone().length() > 0) {
					List<BaseflowMethod> methods = BasinFilter.baseflowMethods(elements);
					for (Iterator<BaseflowMethod> pos = methods.iterator(); pos.hasNext();) {
						BaseflowMethod m1 = pos.next();
						if (m1 != BaseflowMethod.BASEFLOW_NONE && m1 != BaseflowMethod.UNSPECIFIED_BASEFLOW) {
							editAction = new Element("EditAction");
							e = new Element("Label");
							e.addContent(hms.model.ElementType.BASEFLOW.getLabel() + ": " + m1.getLabel());
							editAction.addContent(e);
							e = new Element("EditCommand");
							e.addContent("AdjustBaseflow:" + m1);
							editAction.addContent(e);
							rootElement.addContent(editAction);
						}
					}
				}
	
				// Provide a list of channel methods that can be edited.
				if (forecastAlternative.getGridLinkName().length() > 0) {
					List<BasinElement> reaches = basinModel.getElements(ElementType.REACH);
	
					List<RouteMethod> methods = BasinFilter.routeMethods(reaches);
	
					for (RouteMethod m1 : methods) {
						if (m1 != RouteMethod.ROUTE_NONE && m1 != RouteMethod.UNSPECIFIED_ROUTE) {
							editAction = new Element("EditAction");
							e = new Element("Label");
							e.addContent(hms.model.ElementType.CHANNEL_ROUTE.getLabel() + ": " + m1.getLabel());
							editAction.addContent(e);
							e = new Element("EditCommand");
							e.addContent("AdjustRouting:" + m1);
							editAction.addContent(e);
							rootElement.addContent(editAction);
						}
					}
				}
	
				// Provide a list of snow methods that can be edited.
				if (forecastAlternative.getOutputLinkName().length() > 0) {
					List<SnowMethod> meth = BasinFilter.snowMethods(elements);
					for (Iterator<SnowMethod> pos = meth.iterator(); pos.hasNext();) {
						SnowMethod m1 = pos.next();
						if (m1 != SnowMethod.NONE && m1 != SnowMethod.UNDEFINED) {
							editAction = new Element("EditAction");
							e = new Element("Label");
							e.addContent(hms.model.ElementType.SNOW.getLabel() + ": " + m1.getLabel());
							editAction.addContent(e);
							e = new Element("EditCommand");
							e.addContent("AdjustSnow:" + m1);
							editAction.addContent(e);
							rootElement.addContent(editAction);
						}
					}
				}
	
				// Provide a means to edit the blending parameters for the basin model.
				editAction = new Element("EditAction");
				e = new Element("Label");
				e.addContent(hms.model.ElementType.BLENDING.getLabel());
				editAction.addContent(e);
				e = new Element("EditCommand");
				e.addContent("EditBlending");
				editAction.addContent(e);
				rootElement.addContent(editAction);
			}
		}
		finally {
			if (basinModel != null) {
				basinProxy.release();
			}
		}
		return response;
	}

	/**
	 * Gets all of the editing actions available when the selected alternative is not defined.
	 * 
	 * @param document the command.
	 * @param response the response.
	 * 
	 * @return the response document.
	 */
	public Document getGlobalEditActions(Document document, Document response) {
		// Manage choosing, adding and deleting alternatives.
		Element rootElement = response.getRootElement();
		Element e = new Element("EditAction");
		Element ee = new Element("Label");
		ee.addContent(Messages.getString("ForeMD_Title"));
		e.addContent(ee);
		ee = new Element("EditCommand");
		ee.addContent("OpenForecastAlternativeManager");
		e.addContent(ee);
		ee = new Element("RequiresAlternative");
		ee.addContent("false");
		e.addContent(ee);
		rootElement.addContent(e);

		return response;
	}

	/**
	 * Gets the basin elements used by the specified alternative to be used in 
	 * selecting TimeSeries data for input and output.
	 * 
	 * @param document the command.
	 * @param response the response.
	 * 
	 * @return the response document.
	 */
	public Document getGraphicElements(Document document, Document response) {
		// Verify that the project name is valid.
		Project project = findProject(document);
		if (project == null) {
			return noProjectResponse(document);
		}
		
		String alternativeName = getRequestedProjectPath(document);
		ForecastAlternative forecastAlternative = project.getForecastManager().getAlternative(alternativeName);

		if (forecastAlternative == null) {
			return errorForecastNotFound(document);
		}

		BasinProxy basinProxy = findBasinProxy(forecastAlternative);

		if (basinProxy != null) {
			BasinModel basinModel = basinProxy.acquire();
			try {
				List<BasinElement> elements = basinModel.getElements(ElementType.UNSPECIFIED);
				writeGraphicElements(response, elements);
			} catch (NullPointerException e) {
				// Ignore null errors and fall out.
			}
			finally {
				basinProxy.release();
			}
		}

		return response;
	}

	/**
	 * Gets all of the top level report elements used by the specified alternative.
	 * The report elements are reports that show entire simulations and are not tied to a
	 * specific basin hydrology element.
	 * 
	 * @param document the command.
	 * @param response the response.
	 * 
	 * @return the response document.
	 */
	public Document getOutputReports(Document document, Document response) {
		// Verify that the alternative name is valid.
		ForecastAlternative forecast = findForecast(document, findProject(document));
		if (forecast == null) {
			String alternativeName = getRequestedProjectPath(document);
			String errorMessage = ErrorProcessor.getMessage(16150, new Object[] { alternativeName });
			return createErrorResponse(document, CommandStatus.Error_CommandFailed,
			                           errorMessage);
		}

		// Verify there is a valid basin proxy.
		BasinProxy basinProxy = findBasinProxy(forecast);

		BasinModel basinModel = null;
		if (basinProxy != null) {
			basinModel = basinProxy.acquire();
		}

		try {
			// Add an entry for the calibration report.
			Element rootElement = response.getRootElement();
			Element reportElement = new Element("OutputReport");
			Element e = new Element("Label");
			e.addContent(Messages.getString("RM_Run_CalibrationTable_L"));
			reportElement.addContent(e);
			e = new Element("OutputCommand");
			e.addContent("ViewCalibrationTable");
			reportElement.addContent(e);
			rootElement.addContent(reportElement);
		} finally {
			if (basinModel != null) {
				basinProxy.release();
			}
		}

		return response;
	}

	/**
	 * Finds the project that is to be used.
	 * Returns the current project if it matches the requested directory,
	 * otherwise opens the project in the requested directory.
	 * 
	 * @param document the command.
	 * 
	 * @return the project.
	 */
	protected Project findProject(Document document) {
		// Get the compute directory from the supported HMS command syntax.  If not
		// present then it is an RTS command and will be found in the document.
		ComputeOptions computeOptions = readComputeOptions(document);
		String directory = null;

		if (computeOptions.computeDirectory != null) {
			directory = StringUtil.joinPath(computeOptions.computeDirectory, "hms");
		} else {
			directory = document.getRootElement().getChildText("ProjectDirectory");
		}

		// See if the target project is currently open.  If not
		// open it.
		Project project = getProjectManager().project();

		if ((directory != null) && (directory.length() > 0)) {
			if (project != null) {
				if (project.projectDirectory().compareToIgnoreCase(directory) == 0) {
					return project;
				}
				else
				{
					project = openProjectFromDirectory(directory);
				}
			}
			else
			{
				project = openProjectFromDirectory(directory);
			}
		}

		return project;
	}
	
	/**
	 * Finds the forecast alternative named in the command.
	 * 
	 * @param document the command.
	 * @param project the project holding the forecast alternatives.
	 * 
	 * @return the forecast alternative.
	 */
	private ForecastAlternative findForecast(Document document, Project project) {

		String forecastName = getRequestedProjectPath(document);
		if (project == null) {
			return null;
		}
		return project.getForecastManager().getAlternative(forecastName);
	}

	/**
	 * Applies settings to the forecast so that the GUI can be used.
	 * 
	 * @param document the command.
	 * @param response the response.
	 * 
	 * @return true if all settings were properly made.
	 */
	private boolean applyForecastSettings (Document document, Document response) {
		
		// Get the compute options.
		Project project = findProject(document);
		// Verify that a project has been opened.
		if (project == null) {
			response.setRootElement(noProjectResponse(document).detachRootElement());
			return false;
		}

		String forecastName = getRequestedProjectPath(document);
		ForecastAlternative forecastAlternative = project.getForecastManager().getAlternative(forecastName);
		if (forecastAlternative == null) {
			response.setRootElement(errorForecastNotFound(document).detachRootElement());
			return false;
		}
		
		// Register the forecast as the current alternative.
		DataStore.setActiveAlternative(forecastAlternative, RtsForecastCommandHandler.class);
		// The forecaster's edits in the windows about to open go back to the host.
		if (application != null) {
			application.watchAlternative(forecastAlternative);
		}

		// Set the data destination so data calculated by the forecast goes to the
		// specified place.
		ComputeOptions computeOptions = readComputeOptions(document);
		if (computeOptions.computeOptionsPresent) {
			String dssFileName = computeOptions.dssFileName;
			String destinationVariant = computeOptions.outputFPart;
			LocalDateTime startTime = computeOptions.lookbackStartTime;
			LocalDateTime endTime = computeOptions.forecastEndTime;
			LocalDateTime forecastTime = computeOptions.forecastStartTime;

			// Set up the headless session.
			Hms.hmsDialogManager().setHeadless(true);
	
			// The host's own settings are not sent back to it as edits.
			setSynchronizing(true);
			try {
				DataStore.setActiveVariant(destinationVariant, RtsForecastCommandHandler.class);
				forecastAlternative.setAlternativeName(forecastKey(forecastName));
				forecastAlternative.getCompute().setInputDssFileName(dssFileName);
				forecastAlternative.setRunDir(dssFileName);
				forecastAlternative.setModelDir(destinationVariant);
				forecastAlternative.setStartTime(startTime);
				forecastAlternative.setEndTime(endTime);
				forecastAlternative.setForecastDate(forecastTime);
			}
			catch (ModelException exp) {
				response.setRootElement(createErrorResponse(document, CommandStatus.Error_CommandFailed, "").getRootElement());
				return false;
			}
			finally {
				setSynchronizing(false);
			}
		}
		else
		{
			DataStore.setActiveVariant("", RtsForecastCommandHandler.class);
			forecastAlternative.setAlternativeName("");
		}
		
		return true;
	}

	/**
	 * Computes a forecast alternative.
	 * The compute command sets up the associated project and then calls the
	 * compute method for the forecast.
	 * 
	 * @param document the command for compute.
	 * @param response the response to the command.
	 * 
	 * @return the response document.
	 */
	private Document compute(Document document, Document response) {

		// Verify that a project has been opened.
		Project project = findProject(document);
		if (project == null) {
			return noProjectResponse(document);
		}

		// A simulation run or an uncertainty analysis is named in a Run element in place of an
		// alternative, and computed by the command interface's start.
		Element run = document.getRootElement().getChild("Run");
		if (run != null && application != null) {
			if (application.compute(run)) {
				return response;
			}
			return createErrorResponse(document, CommandStatus.Error_CommandFailed, ErrorProcessor.getMessage(16151, new Object[0]));
		}

		try {
			String forecastName = getRequestedProjectPath(document);
			ForecastAlternative forecast = project.getForecastManager().getAlternative(forecastName);
			
			if (forecast == null) {
				return errorForecastNotFound(document);
			}

			// Register the forecast as the current alternative.
			DataStore.setActiveAlternative(forecast, RtsForecastCommandHandler.class);
	
			// Enable the HMS GUI.
			setGuiEnabled(true);
	
			// Get the compute options.
			ComputeOptions computeOptions = readComputeOptions(document);
			String dssFileName = computeOptions.dssFileName;
			String destinationVariant = computeOptions.outputFPart;
			LocalDateTime startTime = computeOptions.lookbackStartTime;
			LocalDateTime endTime = computeOptions.forecastEndTime;
			LocalDateTime forecastTime = computeOptions.forecastStartTime;
			boolean recomputeAll = computeOptions.forceRecompute;

			// Set up the headless session.
			Hms.hmsDialogManager().setHeadless(true);
	
			applyMetSettings(forecast);
			
			// And perform the compute. The host's own settings are not sent back to it as edits.
			setSynchronizing(true);
			try {
				DataStore.setActiveVariant(destinationVariant, RtsForecastCommandHandler.class);
				forecast.setAlternativeName(forecastKey(forecastName));
				forecast.getCompute().setInputDssFileName(dssFileName);
				forecast.setRunDir(dssFileName);
				forecast.setModelDir(destinationVariant);
				forecast.setStartTime(startTime);
				forecast.setEndTime(endTime);
				forecast.setForecastDate(forecastTime);
			} finally {
				setSynchronizing(false);
			}
			
			replaceForecastEditor(forecast);
			TaskRunner.submit(createComputeTask(forecast, recomputeAll, dssFileName, destinationVariant));
		}
		catch (Exception exp) {
			ErrorProcessor.notifyError(exp);
			
			String errorMessage = ErrorProcessor.getMessage(16151, new Object[0]);
			response = createErrorResponseForRequest(document, CommandStatus.Error_CommandFailed, errorMessage, exp);
		}
		
		return response;
	}

	private AnalysisRunTask createComputeTask(ForecastAlternative forecast, boolean recomputeAll, String dssFileName, String destinationVariant) {
		if (shouldUseGraphics(forecast)) {
			registerGraphics(forecast);
			return new OptimizationRunTask(forecast, recomputeAll, dssFileName, destinationVariant);
		}
		return new AnalysisRunTask(forecast, recomputeAll, dssFileName, destinationVariant);
	}

	/**
	 * Attaches a handler to each optimization analysis of the forecast,
	 * replacing the handlers of any earlier compute.
	 * 
	 * @param forecast the current forecast alternative.
	 */
	private void registerGraphics(ForecastAlternative forecast) {
		initializeEngine();

		for (BasinParameterEntry calibrationElement : forecast.getListeners()) {
			OptimizationAnalysis engine = calibrationElement.getOptimizationAnalysis();

			if (engine != null) {
				graphicHandlers.add(new ProjectOpenCloseForwarder(engine, this));
			}
		}
	}

	private void initializeEngine() {
		for (ProjectOpenCloseForwarder handler : graphicHandlers) {
			handler.detach();
		}
		graphicHandlers.clear();
	}

	private boolean shouldUseGraphics(ForecastAlternative forecast) {
		return ! forecast.isExecuted() && ! forecast.getListeners().isEmpty();
	}

	private ForecastEditor replaceForecastEditor(ForecastAlternative forecast) {
		if (forecastEditor != null) {
			forecastEditor.detach();
		}

		forecastEditor = new ForecastEditor(forecast, this);
		return forecastEditor;
	}

	/**
	 * Notifies the client that the compute has ended.
	 */
	void setShutdownRequested(boolean computeSuccess) {
		initializeEngine();
		setCurrentProject((AbstractComputeRun)null);
		setGuiEnabled(false);

		Element messageParams = new Element("NotificationType");
		messageParams.addContent("EndCompute");

		Element params = new Element("Success");
		params.addContent(Boolean.toString(computeSuccess));
		messageParams.addContent(params);
		
		Document query = createNotification(messageParams);

		String notificationMessage = documentToString(query);

		sendCallbackMessage(notificationMessage);
		
		SwingUtilities.invokeLater(RtsForecastCommandHandler::isGuiEnabled);
	}
	
	/**
	 * Brings the first showing forecast dialog to the front.
	 */
	private static void isGuiEnabled() {
		
		for (Window window : Window.getWindows()) {
			if (window instanceof ForecastAlternativeDialog) {
				if (window.isShowing()) {
					if (window.isAlwaysOnTopSupported()) {
						window.setAlwaysOnTop(false);
						window.setAlwaysOnTop(true);
						window.toFront();
						return;
					}
				}
			}
		}
	}


	private void applyMetSettings(ForecastAlternative forecast) {
		MetFile met = findMetProxy(forecast);
		if (met != null) {
			MeteorologicModel metModel = met.acquireModel();
			metModel.addBasinName(forecast.getRunName());
			met.release();
		}
	}

	/**
	 * Tells the command interface's start, when there is one, whether the host is pushing its
	 * own settings into an alternative.
	 *
	 * @param synchronizing whether the host's settings are being applied
	 */
	private void setSynchronizing(boolean synchronizing) {
		if (application != null) {
			application.setSynchronizing(synchronizing);
		}
	}

	private String forecastKey(String forecastName) {
		return "FOR:" + forecastName;
	}
	
	private Document importProject(Document document, Document response) {
				
		Element rootElement = document.getRootElement();

		String projectTitle = rootElement.getChild("ProjectName").getText();
		String projectFolderPath = rootElement.getChild("DestinationDirectory").getText();
		Element child = rootElement.getChild("ProjectFileName");
		String hmsSourceProjectFile = null;
		
		if (child != null) {
			hmsSourceProjectFile = child.getText();
		}
		
		if (hmsSourceProjectFile == null) {

			JFrame frame = Hms.hmsFrame();
			if (frame == null) {
				// Open HMS Window, so that the current user can interact with the forecast
				Hms.launchInterface(false);
				frame = Hms.hmsFrame();
			}
			
			frame.setVisible(true);
			WindowUtilities.toFront(frame);

			// Display the open dialog to the user, so the current user can choose the
			// file to open.
			JFileChooser chooser = new JFileChooser();
			DssFileFilter filter = new DssFileFilter();
			filter.setExtension("hms");
			filter.setDescription(Messages.getString("OpenPrj_PrjFiles") + " (*.hms)");
			chooser.addChoosableFileFilter(filter);
			chooser.setFileFilter(filter);
			chooser.setDialogTitle(Messages.getString("OpenPrj_SelectPrjFile"));
	
			String openFolder = getProjectManager().programSettings().getProjectsHome();
			File folder = new File(openFolder);
			if (folder.exists()) {
				chooser.setCurrentDirectory(folder);
			}
			
			if (chooser.showDialog(frame, Messages.getString("OpenPrj_Select")) == JFileChooser.APPROVE_OPTION) {
				hmsSourceProjectFile = chooser.getSelectedFile().getPath();
			}
			
			frame.setVisible(false);
		}


		if (hmsSourceProjectFile == null) {
			String errorMessage = Messages.getString("Rts_ImportCancelled");
			return createErrorResponse(document, CommandStatus.Error_CommandFailed, errorMessage);
		}

		boolean remoteProjectOpenSuccess = false;
		String destinationProjectFolderPath = projectTitle;
		String destinationProjectFile = StringUtil.joinPath(projectFolderPath,StringUtil.addExtension(destinationProjectFolderPath,".hms"));

		// if the destination project already exists, warn the user and allow the user to bail out
		if (new File(destinationProjectFile).exists()) {
			
			Object [] args = new Object [] { destinationProjectFolderPath, projectFolderPath, hmsSourceProjectFile };
			String message = MessageFormat.format(Messages.getString("Rts_ReplaceProjectMsg"), args);

			String title = Messages.getString("Rts_ReplaceProjectTitle");
			JOptionPane pane = new JOptionPane(message, JOptionPane.QUESTION_MESSAGE, JOptionPane.YES_NO_OPTION);
			JDialog dlg = pane.createDialog(null, title);
			dlg.setAlwaysOnTop(true);
			dlg.toFront();
			dlg.setVisible(true);
			
			Object selection = pane.getValue();
			
			if (selection == null || selection.equals(JOptionPane.NO_OPTION)) {
				
				String errorMessage = Messages.getString("Rts_ImportCancelled");
				return createErrorResponse(document, CommandStatus.Error_CommandFailed, errorMessage);
				
			}
		}

		remoteProjectOpenSuccess = showProjectSelection(hmsSourceProjectFile) == ProjectOpenResult.OPENED;
		if (!remoteProjectOpenSuccess) {
			response = createErrorResponse(document, CommandStatus.Error_CommandFailed, "");
		}

		Project remoteProject = getProject();
		if (remoteProject != null) {
			// Remove old files from the destination project directory.
			File projectFolder = new File (projectFolderPath);
			if (projectFolder.exists()) {
				File [] files = projectFolder.listFiles(new ProjectFileFilter());
				for (File f : files) {
					f.delete();
				}
			}

			// Copy the project to the destination folder.
			String description = remoteProject.description();
			ProjectCopyTask copyTask = new ProjectCopyTask(destinationProjectFolderPath, projectFolderPath, description);
			copyTask.setCopyData(true);
			Object [] args = new Object [] { destinationProjectFolderPath, projectFolderPath};
			ErrorProcessor.notifyError(16158, args, ErrorLevel.NOTE, ErrorDestination.DISPLAYLIST);
			Future<Integer> status = TaskRunner.submit(copyTask);
			
			try {
				Integer copyResults = status.get(8, TimeUnit.MINUTES);
				if (copyResults.intValue() == 0) {
					
					// Remove forecast alternatives whose names contain drive-like ":" patterns.
					isConversionDeclined();
					ErrorProcessor.notifyError(16161, new Object [0], ErrorLevel.NOTE, ErrorDestination.DISPLAYLIST);
				}
			} catch (InterruptedException e) {
				response = createErrorResponse(document, CommandStatus.Error_CommandFailed, "");
			} catch (ExecutionException e) {
				response = createErrorResponse(document, CommandStatus.Error_CommandFailed, "");
			} catch (TimeoutException e) {
				String text = "Timed out waitng for copy to finish at " + DateTimes.formatDateAndLocalHourMinuteSecond(LocalDateTime.now());
				response = createErrorResponse(document, CommandStatus.Error_CommandFailed, text);
			}

		} else {
			response = createErrorResponse(document, CommandStatus.Error_CommandFailed, "");
		}
		
		return response;
	}

	private void isConversionDeclined() {
		ForecastManager forecastManager = getProject().getForecastManager();
		List<ForecastAlternative> forecasts = forecastManager.getAlternatives();
		List<ForecastAlternative> toRemove = new ArrayList<>(forecasts);
		Pattern re = Pattern.compile("^[a-zA-Z0-9]:|[a-zA-Z0-9][0-9]:");
		
		for (ForecastAlternative target : toRemove) {
			String folder = target.getModelDirectory();
			Matcher matcher = re.matcher(folder);
			if (matcher.find()) {
				Object [] args = new Object [] { folder };
				ErrorProcessor.notifyError(16159, args, ErrorLevel.NOTE, ErrorDestination.DISPLAYLIST);
				forecastManager.removeAlternative(target);
			}
		}
	}

	/**
	 * Copies model files (.basin, .config, .control, forecast files, etc.).
	 * 
	 * @param document the command.
	 * @param response the response.
	 * 
	 * @return the response document.
	 */
	private Document copyModelFiles(Document document, Document response) {
		// Get the project to acquire the source directory.
		String sourceProjectDir = document.getRootElement().getChild("SourceDirectory").getAttributeValue("value");
		Project project = openProjectFromDirectory(sourceProjectDir);
		if (project != null) {
			String sourceName = project.name();
			String destinationDir = document.getRootElement().getChild("DestinationDirectory").getAttributeValue("value");

			copyModelDirectory(sourceName, sourceProjectDir, destinationDir);			
			createMessageResponse(sourceProjectDir, destinationDir);
		}
		else {
			response = noProjectResponse(document);
		}

		return response;
	}

	/**
	 * Copies the contents of a directory.
	 * 
	 * @param projectName the name of the project.
	 * @param sourceDirectory the source of the copy.
	 * @param destinationDirectory the destination of the copy.
	 */
	private void copyModelDirectory(String projectName, String sourceDirectory, String destinationDirectory) {
		File sourceFile = new File(sourceDirectory);
		File[] directoryContents = sourceFile.listFiles();
		for (File f : directoryContents) {
			String fileName = f.getName();
			if (fileName.equals(StringUtil.addExtension(projectName, ".dss"))) {
				copyDssFile(f, destinationDirectory);
			}
			else if (!fileName.endsWith(".bak") && !fileName.endsWith("%") && !fileName.endsWith(".dss") && !fileName.endsWith(".dsc")
					   && !fileName.endsWith(".access") && !fileName.endsWith(".log") && !fileName.endsWith(".out")) {
				if (f.isDirectory()) {
					if ("datavar".equals(fileName) || "forecast".equals(fileName) || "montecarlo".equals(fileName) ||
						"optimizer".equals(fileName) || "results".equals(fileName) || "basinStates".equals(fileName) ||
					    "maps".equals(fileName) || "gis".equals(fileName) || "regions".equals(fileName) || "basinIntersects".equals(fileName) ||
						"scripts".equals(fileName) || "data".equals(fileName)) {
						copyForecastDirectory(f, new File(destinationDirectory, fileName));
					}
				}
				else {
					copyFile(f, new File(destinationDirectory, fileName));
				}
			}
		}
		
		copyDssRecords(sourceDirectory, destinationDirectory);
	}

	/**
	 * Rewrites the terrain directory entries of the .terrain files in the destination
	 * directory so that they point below the source directory.
	 */
	private void createMessageResponse(String projectName, String projectDir) {
		
		Path path = Path.of(projectDir);
		
		try (Stream<Path> stream = Files.walk(path, 1)) {
		    stream.forEach(p -> {
		    	if (p.toString().toLowerCase().endsWith(".terrain")) {
		    		try {
						List<String> lines = Files.readAllLines(p);
						List<String> updateLines = new ArrayList<>();
	
						for (String line : lines) {
							
							String [] parts = line.split(":");
							if (parts[0].matches("(?i)\\s+Terrain Directory")) {
								updateLines.add(parts[0] + ": " + projectName + File.separator + parts[1].trim());
							}
							else {
								updateLines.add(line);
							}
						}
						
						Files.deleteIfExists(p);
						Files.createFile(p);
	
						for (String line : updateLines) {
							Files.writeString(p, line, StandardOpenOption.APPEND );
							Files.writeString(p, System.lineSeparator(), StandardOpenOption.APPEND );
						}
						
					} catch (IOException e) {
						logger.log(Level.WARNING, e, e::getMessage);
					}
		    	}
		}
		);
		} catch (IOException e) {
			logger.log(Level.WARNING, e, e::getMessage);
		}
	}

	/**
	 * Copies all DSS records to match the set of records open in the current project
	 * into the destination DSS file.
	 * 
	 * @param sourceProjectDir the directory containing the current project.
	 * @param destinationDir the destination directory.
	 */
	private void copyDssRecords(String sourceProjectDir, String destinationDir) {
		
		String pathRoot = sourceProjectDir.toLowerCase();
		pathRoot = StringUtil.replaceSeparators(pathRoot, "/");
		
		ArrayList <DataRecord> all = new ArrayList<DataRecord>();
		all.addAll(DataStore.getRecordRegistry().getRecords());
		for (DataRecord dataRecord : all) {
			HecDSSUtilities sourceDSSFile = new HecDSSUtilities();
			HecDSSUtilities destinationDSSFile = new HecDSSUtilities();
			DSSPathname pathname = new DSSPathname(dataRecord.getPathname());
			String dpart = "";
			if (dataRecord instanceof AnnualPattern) {
				dpart = "01JAN2000";
				pathname.setDPart(dpart);
			}
			String sourceFileName = dataRecord.getFileName();
			sourceFileName = StringUtil.replaceSeparators(sourceFileName, "/");

			sourceDSSFile.setDSSFileName(sourceFileName);
			int index = sourceFileName.toLowerCase().indexOf(pathRoot);
			
			String destinationFileName;
			if (index >= 0) {
				destinationFileName = sourceFileName.substring(index + pathRoot.length());
			}
			else
			{
				destinationFileName = sourceFileName;
			}
			destinationFileName = StringUtil.joinPath(destinationDir, destinationFileName);
			
			// Make sure the directory exists for the destination file.
			File dssFile = new File(StringUtil.parentPath(destinationFileName));
			if (!dssFile.exists()) {
				dssFile.mkdirs();
			}
			
			destinationDSSFile.setDSSFileName(destinationFileName);
			Vector <String> recordsToCopy = new Vector<String>();
			recordsToCopy.add(pathname.getPathname());
			
			int status = destinationDSSFile.copyRecordsInto(sourceDSSFile, recordsToCopy);
			
			if (status < 0) {
				
				Object [] args = new Object [] { dataRecord.getName(), dataRecord.getFileName(), destinationFileName};
				ErrorProcessor.notifyError(16160, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			}
			
			sourceDSSFile.close();
			destinationDSSFile.close();
		}
	}

	/**
	 * Copies a dss file to the specified directory, leaving out forecast records.
	 * 
	 * @param f the source of the copy.
	 * @param destinationDirectory the destination directory.
	 */
	private void copyDssFile(File f, String destinationDirectory) {
		String sourceFileName = f.getAbsolutePath();
		String pathnamePart = f.getName();
		HecDSSUtilities sourceDSSFile = new HecDSSUtilities();
		HecDSSUtilities destinationDSSFile = new HecDSSUtilities();
		sourceDSSFile.setDSSFileName(sourceFileName);
		
		String destinationFileName = StringUtil.joinPath(destinationDirectory, pathnamePart);
		// Make sure the directory exists for the destination file.
		File dssFile = new File(StringUtil.parentPath(destinationFileName));
		if (!dssFile.exists()) {
			dssFile.mkdirs();
		}
		destinationDSSFile.setDSSFileName(destinationFileName);

		String paths[] = sourceDSSFile.getPathnameList(false);
		if (paths != null) {
			Vector<String> pathnames = new Vector<String>();
			for (String path : paths) {
				DSSPathname p = new DSSPathname(path);
				String fpart = p.fPart();
				if (!fpart.startsWith("FOR:")) {
					pathnames.add(path);
				}
			}
			
			sourceDSSFile.copyRecordsFrom(destinationDSSFile, pathnames);
		}
		sourceDSSFile.close();
		destinationDSSFile.close();
	}

	/**
	 * Copies files from the source file to the destination file.
	 * Assumes that if the source and destination files are the same
	 * that no copy is necessary. Directories leading to the destination
	 * file are created if they do not exist.
	 * 
	 * @param sourceFile the source of the copy.
	 * @param destinationFile the destination of the copy.
	 * 
	 * @return true if the copy suceeded.  False for any error.
	 */
	private boolean copyFile(File sourceFile, File destinationFile) {
		if (sourceFile.equals(destinationFile)) {
			return true;
		}
		
		BufferedInputStream copyingFrom;
		try {
			copyingFrom = new BufferedInputStream(new FileInputStream(sourceFile.getPath()));
		}
		catch (FileNotFoundException exp) {
			System.out.println("copyFile: source file not found " + sourceFile.getPath());
			Object [] args = new Object [] { sourceFile.getPath(), null };
			ErrorProcessor.notifyError(16169, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			return false;
		}

		try {
			String outputFileName = destinationFile.getPath();
			File folder = destinationFile.getParentFile();
			if (!folder.exists()) {
				folder.mkdirs();
			}
			
			try (copyingFrom; BufferedOutputStream copyingTo = new BufferedOutputStream(new FileOutputStream(outputFileName))) {
			int bufferSize = 1024;
			byte buffer[] = new byte[bufferSize];

			// Copy the entire file to the destination.
			int start = 0;
			int count = copyingFrom.read(buffer, start, bufferSize);
			while (count > -1) {
				copyingTo.write(buffer, start, count);
				count = copyingFrom.read(buffer, start, bufferSize);
			}

			copyingTo.flush();
			copyingFrom.close();
			copyingTo.close();
			}
		}
		catch (IOException exp) {
			Object [] args = new Object [] { sourceFile.getPath(), destinationFile.getPath() };
			ErrorProcessor.notifyError(16170, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			return false;
		}
		
		return true;
	}

	/**
	 * Copies a forecast file from the source file to the destination file.
	 * This is the same as a regular copy except that the named
	 * Simulation Variant blocks are left out.
	 * 
	 * @param sourceFile the source of the copy.
	 * @param destinationFile the destination of the copy.
	 * 
	 * @return true if the copy succeeded. False for any error.
	 */
	private boolean copyForecastFile(File sourceFile, File destinationFile) {
		
		if (sourceFile.equals(destinationFile)) {
			return true;
		}
		
		BufferedReader copyingFrom;
		try {
			copyingFrom = new BufferedReader(new FileReader(sourceFile.getPath()));
		}
		catch (FileNotFoundException exp) {
			System.out.println("copyFile: source file not found " + sourceFile.getPath());
			return false;
		}

		try {
			String outputFileName = destinationFile.getPath();
			File folder = destinationFile.getParentFile();
			if (!folder.exists()) {
				folder.mkdirs();
			}
			
			try (copyingFrom; PrintWriter copyingTo = new PrintWriter(new BufferedWriter(new FileWriter(outputFileName)))) {
			
			String line = copyingFrom.readLine();
			while (line != null) {
				String trimmed = line.trim();
				if (trimmed.startsWith("Simulation Variant") && trimmed.length() > 20) {
					while (line != null && line.indexOf("End Simulation Variant") < 0) {
						line = copyingFrom.readLine();
					}
					line = copyingFrom.readLine();
					if (line == null) {
						break;
					}
				}
				copyingTo.println(line);
				line = copyingFrom.readLine();
			}

			copyingTo.flush();
			copyingFrom.close();
			copyingTo.close();
			}
		}
		catch (IOException exp) {
			System.out.println("copyForecastFile: IOException copying file " + sourceFile.getPath() + " to " + destinationFile.getPath() + " Error: " + exp);
			return false;
		}
		
		return true;
	}

	/**
	 * Copies the contents of a directory.  It is assumed the second parameter
	 * specifies a new or empty directory.
	 * 
	 * @param f the source directory to be copied.
	 * @param destinationFile the destination directory.
	 * 
	 * @return false if the destination could not be created or a file in
	 *         this directory could not be copied.
	 */
	private boolean copyForecastDirectory(File f, File destinationFile) {
		boolean copySuccessful = true;

		if (!destinationFile.exists()) {
			copySuccessful = destinationFile.mkdirs();
			if (!copySuccessful) {
				return copySuccessful;
			}
		}

		File[] fileNames = f.listFiles();
		for (File source : fileNames) {
			String fileName = source.getName();
			if (fileName.endsWith(".bak") || fileName.endsWith(".dsc") 
					|| fileName.endsWith(".log") || fileName.endsWith(".out")) {
				continue;
			}

			File destination = new File(destinationFile, source.getName());
			if (source.isDirectory()) {
				copyForecastDirectory(source, destination);
			}
			else {
				String sourceFileName = source.getName();
				if (sourceFileName.endsWith(".forecast")) {
					File forecastFile = new File(destinationFile, fileName);
					if (!copyForecastFile(source, forecastFile)) {
						copySuccessful = false;
					}
				}
				else if (fileName.endsWith(".dss")) {
					copyDssFile(source, destinationFile.toString());
				}
				else if (!copyFile(source, destination)) {
					copySuccessful = false;
				}
			}
		}

		return copySuccessful;
	}

	/**
	 * Displays the element editor associated with the forecast alternative.
	 * 
	 * @param document the command.
	 * @param response the response.
	 * 
	 * @return the response document.
	 */
	private Document displayElementEditor(Document document, Document response) {

		Project project = findProject(document);
		if (project == null) {
			return noProjectResponse(document);
		}
		
		String forecastName = getRequestedProjectPath(document);
		ForecastAlternative forecastAlternative = project.getForecastManager().getAlternative(forecastName);
		if (forecastAlternative == null) {
			return errorForecastNotFound(document);
		}
		
		// Register the forecast as the current alternative.
		DataStore.setActiveAlternative(forecastAlternative, RtsForecastCommandHandler.class);

		// Get the compute options
		ComputeOptions computeOptions = readComputeOptions(document);
		String destinationVariant = computeOptions.outputFPart;
		if (destinationVariant != null && destinationVariant.length() > 0) {
			DataStore.setActiveVariant(destinationVariant, RtsForecastCommandHandler.class);
			forecastAlternative.setAlternativeName(forecastKey(forecastAlternative.getModelDirectory()));
		}
		else {
			DataStore.setActiveVariant("", RtsForecastCommandHandler.class);
			forecastAlternative.setAlternativeName("");
		}
		
		// Get the element to open.
		String elementName = document.getRootElement().getChildText("GraphicElement");
		
		// Get the basin proxy used by the current alternative.
		String basinModelName = forecastAlternative.getBasinModelName();

		// Provide the editor for the selected element.
		//  Basin Element Editor, built and shown on the event dispatch thread, not the host's.
		Point loc = null;
		BasinElementEditor editor = ChartUtil.getOnEdt(() -> {
			Hms.hmsDialogManager().resetElementEditors();
			BasinElementEditor shown = Hms.hmsDialogManager().showElementEditor(basinModelName, elementName, loc);
			if (shown != null) {
				WindowUtilities.toFront(shown);
			}
			return shown;
		}, null);

		if (editor == null) {
			response =  createErrorResponse(document, CommandStatus.Error_CommandFailed, "");
		}
		
		return response;
	}
	
	private Document displayOutput(Document document, Document response) {
		
		Project project = findProject(document);
		if (project == null) {
			return noProjectResponse(document);
		}
		
		String outputType = document.getRootElement().getChildText("OutputElement");
		ForecastAlternative forecastAlternative = findForecast(document, project);
		if (forecastAlternative == null) {
			return errorForecastNotFound(document);
		}
		
		// Register the forecast as the current alternative.
		DataStore.setActiveAlternative(forecastAlternative, RtsForecastCommandHandler.class);

		String forecastName = forecastAlternative.getModelDirectory();
		
		ComputeOptions computeOptions = readComputeOptions(document);
		// Without an OutputFPart the views show the alternative's own compute, whose id is empty.
		String destinationVariant = computeOptions.outputFPart == null ? "" : computeOptions.outputFPart;
		if (destinationVariant.length() > 0) {
			DataStore.setActiveVariant(destinationVariant, RtsForecastCommandHandler.class);
			forecastAlternative.setAlternativeName(forecastKey(forecastName));
		}
		else {
			DataStore.setActiveVariant("", RtsForecastCommandHandler.class);
			forecastAlternative.setAlternativeName("");
		}

		if (outputType.startsWith("ShowGraph")) {
			String elementName = outputType.substring(outputType.indexOf(':') + 1);
			if (!showGraph(forecastName, destinationVariant, elementName)) {
				String errorMessage = ErrorProcessor.getMessage(16152, new Object[] { elementName });
				response = createErrorResponse(document, CommandStatus.Error_CommandFailed, errorMessage);
			} 
		}
		else if (outputType.startsWith("ShowSnowMeltGraph")) {
			String elementName = outputType.substring(outputType.indexOf(':') + 1);
			if (!showSnowMeltGraph(forecastName, destinationVariant, elementName)) {
				String errorMessage = ErrorProcessor.getMessage(16168, new Object[] { elementName });
				response = createErrorResponse(document, CommandStatus.Error_CommandFailed, errorMessage);
			} 
		}
		else if (outputType.equals("displayElementGraph")) {
			String elementName = document.getRootElement().getChildText("GraphicElement");
			if (!showGraph(forecastName, destinationVariant, elementName)) {
				String errorMessage = ErrorProcessor.getMessage(16152, new Object[] { elementName });
				response = createErrorResponse(document, CommandStatus.Error_CommandFailed, errorMessage);
			} 
		}
		else if (outputType.equals("displayElementSnowGraph")) {
			String elementName = document.getRootElement().getChildText("GraphicElement");
			if (!showSnowMeltGraph(forecastName, destinationVariant, elementName)) {
				String errorMessage = ErrorProcessor.getMessage(16168, new Object[] { elementName });
				response = createErrorResponse(document, CommandStatus.Error_CommandFailed, errorMessage);
			} 
		}
		else if (outputType.equals("displayElementTimeSeriesTable")) {
			String elementName = document.getRootElement().getChildText("GraphicElement");
			if (!showTimeSeriesTable(forecastName, destinationVariant, elementName)) {
				String errorMessage = ErrorProcessor.getMessage(16153, new Object[] { elementName });
				response = createErrorResponse(document, CommandStatus.Error_CommandFailed, errorMessage);
			} 
		}
		else if (outputType.equals("displayElementSummaryTable")) {
			String elementName = document.getRootElement().getChildText("GraphicElement");
			if (!showSummaryTable(forecastName, destinationVariant, elementName)) {
				String errorMessage = ErrorProcessor.getMessage(16154, new Object[] { elementName });
				response = createErrorResponse(document, CommandStatus.Error_CommandFailed, errorMessage);
			} 
		}
		else if (outputType.equals("ViewCalibrationTable")) {
			
			SwingUtilities.invokeLater(() -> Hms.hmsDialogManager().showCalibrationTable(forecastName, ComputeType.FORECAST));
		}
		else {
			String errorMessage = ErrorProcessor.getMessage(16155, new Object[] { outputType });
			response = createErrorResponse(document, CommandStatus.Error_CommandFailed, errorMessage);
		}

		return response;
	}

	private boolean showGraph(String forecastName, String destinationVariant, String elementName) {
		List<String> basinNames = new ArrayList<>();
		basinNames.add(elementName);

		SwingUtilities.invokeLater(() -> {
			Hms.hmsDialogManager().resetResultViews();
			Hms.hmsDialogManager().showGraphs(ComputeType.FORECAST, forecastName, destinationVariant, "", basinNames);
		});

		return true;
	}

	private boolean showSnowMeltGraph(String forecastName, String destinationVariant, String elementName) {
		List<String> basinNames = new ArrayList<>();
		basinNames.add(elementName);

		SwingUtilities.invokeLater(() -> {
			Hms.hmsDialogManager().resetResultViews();
			Hms.hmsDialogManager().showSnowMeltGraphs(ComputeType.FORECAST, forecastName, destinationVariant, "", basinNames);
		});

		return true;
	}

	private boolean showTimeSeriesTable(String forecastName, String destinationVariant, String elementName) {
		boolean requestProcessed = true;

		List<String> basinNames = new ArrayList<>();
		basinNames.add(elementName);
		SwingUtilities.invokeLater(() -> {
			Hms.hmsDialogManager().resetResultViews();
			Hms.hmsDialogManager().showTimeSeriesTables(ComputeType.FORECAST,forecastName, destinationVariant, "", basinNames);
		});

		return requestProcessed;
	}

	/**
	 * Opens the summary of an element of a forecast's compute in place of the result views open
	 * before. As the results tree offers an element's summary only once the compute holds results
	 * for it, a compute that failed or never ran gets no summary, whose panels would find no results
	 * to read, and the host is told that the summary could not be shown.
	 *
	 * @return false when the compute holds no results for the element
	 */
	private boolean showSummaryTable(String forecastName, String destinationVariant, String elementName) {
		boolean requestProcessed = DataStore.forecastStore().hasExecutionData(forecastName, destinationVariant, elementName);
		if (!requestProcessed) {
			return requestProcessed;
		}

		List<String> basinNames = new ArrayList<>();
		basinNames.add(elementName);
		SwingUtilities.invokeLater(() -> {
			Hms.hmsDialogManager().resetResultViews();
			Hms.hmsDialogManager().showSummaryTables(ComputeType.FORECAST, forecastName, destinationVariant, "", basinNames);
		});

		return requestProcessed;
	}

	/**
	 * Takes an action from the edit actions tree in a forecast alternative.
	 * This action is either an editing of a methodology or the initiation of a compute.
	 * 
	 * @param document the command.
	 * @param response the response.
	 * 
	 * @return the response document.
	 */
	private Document performEditAction(Document document, Document response) {
		Project project = getProjectManager().project();
		// Verify that a project has been opened.
		if (project == null) {
			return noProjectResponse(document);
		}

		String action = document.getRootElement().getChildText("Action");
		
		
		// Check to see if this command manages the choice of alternatives.
		if ("OpenForecastAlternativeManager".equals(action)) {
			SwingUtilities.invokeLater(() -> Hms.hmsDialogManager().showForecastAlternativeManager(null));
			return response;
		}

		// Apply the forecast settings before any window is displayed.
		if (!applyForecastSettings(document, response)) {
			return createErrorResponse(document, CommandStatus.Error_CommandFailed, "");
		}
		
		String forecastName = getRequestedProjectPath(document);
		ForecastAlternative forecast = project.getForecastManager().getAlternative(forecastName);
		
		if (forecast == null) {
			return errorForecastNotFound(document);
		}
		
		if ("EditForecastAlternative".equals(action)) {
			SwingUtilities.invokeLater(() -> Hms.hmsDialogManager().showForecastAlternativeEditor(forecast, (Point)null));
		}
		else if ("EditZoneConfigurations".equals(action)) {
			SwingUtilities.invokeLater(() -> {
				BasinProxy basinProxy = project.getBasinProxy(forecast.getBasinModelName());
				if (basinProxy != null) {
					Hms.hmsDialogManager().showZoneConfigurationEditor(null, basinProxy);
				}
			});
		}
		else if ("ViewCalibrationTable".equals(action)) {
		
			SwingUtilities.invokeLater(() -> SwingUtilities.invokeLater(() ->
					Hms.hmsDialogManager().showCalibrationTable(forecastName, ComputeType.FORECAST)));
		}
		else if ("OpenCombinedForecastAdjustmentEditor".equals(action)) {
			SwingUtilities.invokeLater(() -> {
					Hms.hmsDialogManager().showCombinedAdjustmentEditor(null, forecast);
					SwingUtilities.invokeLater(RtsForecastCommandHandler::isGuiEnabled);
			});
		}
		else if (action.startsWith("AdjustLoss")) {
			String methodName = action.substring(action.indexOf(':') + 1);
			LossMethod method = LossMethod.fromString(methodName);
			SwingUtilities.invokeLater(() -> Hms.hmsDialogManager().showLossAdjustment(forecast, method));
		}
		else if (action.startsWith("AdjustTransform")) {
			String methodName = action.substring(action.indexOf(':') + 1);
			TransformMethod method = TransformMethod.fromString(methodName);
			SwingUtilities.invokeLater(() -> Hms.hmsDialogManager().showTransformAdjustment(forecast, method));
		}
		else if (action.startsWith("AdjustBaseflow")) {
			String methodName = action.substring(action.indexOf(':') + 1);
			BaseflowMethod method = BaseflowMethod.fromString(methodName);
			SwingUtilities.invokeLater(() -> Hms.hmsDialogManager().showBaseflowAdjustment(forecast, method));
		}
		else if (action.startsWith("AdjustRouting")) {
			String methodName = action.substring(action.indexOf(':') + 1);
			RouteMethod method = RouteMethod.fromString(methodName);
			SwingUtilities.invokeLater(() -> Hms.hmsDialogManager().showRoutingAdjustment(forecast, method));
		}
		else if (action.startsWith("AdjustSnow")) {
			String methodName = action.substring(action.indexOf(':') + 1);
			SnowMethod method = SnowMethod.fromString(methodName);
			SwingUtilities.invokeLater(() -> Hms.hmsDialogManager().showSnowAdjustment(forecast, method));
		}
		else if (action.startsWith("EditBlending")) {
			SwingUtilities.invokeLater(() -> Hms.hmsDialogManager().showBlendingEditor((Window)null, forecast));
		}
		else if ("ComputeForecastAlternative".equals(action)) {
			response = compute(document, response);
		}
		else {
			String errorMessage = ErrorProcessor.getMessage(16156, new Object[] { action });
			response = createErrorResponse(document, CommandStatus.Error_CommandFailed, errorMessage);
		}
		
		return response;
	}

	/**
	 * This method sets the meteorology, basin model and forecast data linkages.
	 * 
	 * @param document the command.
	 * @param response the response.
	 * 
	 * @return the response document.
	 */
	@SuppressWarnings("unchecked")
	private Document setDataLocations(Document document, Document response) {
		Project project = getProjectManager().project();
		
		// Verify that a project has been opened.
		if (project == null) {
			return noProjectResponse(document);
		}
		
		String forecastName = getRequestedProjectPath(document);
		ForecastAlternative forecast = project.getForecastManager().getAlternative(forecastName);
		
		if (forecast == null) {
			return errorForecastNotFound(document);
		}
		
		// Identify the id of the alternative.
		String variantId = forecastName;

		// Get the variant that holds the data connections and clear it.
		DataVariant variant = DataStore.acquireVariant(forecastKey(forecastName));
		variant.reset();

		// Verify there is a valid met proxy.
		MetFile metProxy = findMetProxy(forecast);
		if (metProxy == null) {
			return errorMetNotFound(document);
		}
		
		// Verify there is a valid basin proxy.
		BasinProxy basinProxy = findBasinProxy(forecast); 
		if (basinProxy == null) {
			return errorBasinNotFound(document);
		}
		

		MeteorologicModel metModel = null;
		BasinModel basinModel = null;
		try {
			metModel = metProxy.acquireModel();
			DataChangeSet changes = metModel.collectSummary();
			basinModel = basinProxy.acquire();
			changes.addAll(basinModel.getDataChanges());
			
			Element params = document.getRootElement();
			Element dataLocations = params.getChild("DataLocations");
			List<Element> locationList = (List<Element>) dataLocations.getChildren("DataLocation");
			for (Element location : locationList) {
				String elementName =  location.getAttributeValue("Name");
				String parameter = location.getAttributeValue("Parameter");
				String linkModelName = location.getAttributeValue("Model");
				if (linkModelName == null) {
					linkModelName = "";
				}
				
				for (Iterator<DataChange> p = changes.iterator(); p.hasNext();) {
					DataChange change = p.next();

					String idPart = change.getName();
					if (DataPaths.getNameMatcher().equals(elementName, idPart)) {
						String dtype = "";
						if (change.getParameterType().getCategory() == 2) {
							dtype = change.getParameterType().toString();
						}
						else if (change.getParameterType().getCategory() == 0) {
							dtype = change.getParameterType().toString();
						}

						if (parameter.equalsIgnoreCase(dtype)) {
							String linkToLocation;
							String dssFileName;
							String linkToDssFile;
							DSSPathname pathname;
							String linkToParameter;
							boolean setLink;
							
							Element downStream = location.getChild("DownStreamLocation");
							if (downStream == null) {
								linkToLocation = "";
								dssFileName = "";
								linkToDssFile = "";
								// No downstream connection so use the DSS path saved with the parameter.
								pathname = new DSSPathname(location.getAttributeValue("DssPath"));
								linkToParameter = "";
								setLink = false;
							}
							else {
								Element link = downStream.getChild("DataLocation");
								pathname = new DSSPathname(link.getAttributeValue("DssPath"));
								linkToDssFile = link.getAttributeValue("DSSFile");
								if (linkToDssFile == null) {
									dssFileName = "";
								}
								else if (linkToDssFile.startsWith("hms")) {
									dssFileName = linkToDssFile.substring(4);
								}
								else {
									dssFileName = linkToDssFile;
								}
								linkToLocation = link.getAttributeValue("Name");
								linkToParameter = link.getAttributeValue("Parameter");
								setLink = true;
							}
							
							DataLocationBuilder location2 = DataLocationBuilder.create()
									.linked(true)
									.model(linkModelName)
									.location(linkToLocation)
									.parameter(linkToParameter)
									.dssFile(linkToDssFile);
							
							VariantSource dataConnection = null;
							
							if (change.getParameterType().getCategory() == 2) {
								DataReference ref = change.getGridReference();
								if (ref != null) {
									ref.setEntryType(EntryType.MODIFIABLE_DSS);

									Variant variantReference = ref.createVariant(variantId, dssFileName, pathname.pathname());
									dataConnection = variant.createConnection(ref.getName(), ref.getParameter());
	
									ref.setVariant(variantReference.getKey(), location2);
								}
							}
							else if (change.getParameterType().getCategory() == 0) {
								SeriesRecord csRef = change.getSeriesRecord();
								if (csRef != null) {
									csRef.selectRecord(EntryType.MODIFIABLE_DSS);
	
									Variant variantReference = csRef.queryWindow(variantId, dssFileName, pathname.pathname());
									dataConnection = variant.createConnection(csRef.getName(), csRef.getVariableType());
	
									csRef.setWindowField(variantReference.getKey(), location2);
								}
							}
							
							if (dataConnection != null) {
								dataConnection.setDssFile(dssFileName);
								dataConnection.setPathname(pathname.getPathname());
								if (linkToLocation != null && linkToLocation.length() > 0) {
									dataConnection.setLocation(linkToLocation);
								}
								if (linkToParameter != null) {
									dataConnection.setParameter(linkToParameter);
								}
								if (linkToDssFile != null) {
									dataConnection.setLinkedDssFile(linkToDssFile);
								}
								dataConnection.setModel(linkModelName);
								dataConnection.setLinked(setLink);
							}
							
							// This parameter has been handled so break out to the outer loop.
							break;
						}
					}
				}
			}
		}
		catch (Exception e) {
			// Ignore errors when establishing the data linkages.
		}
		finally {
			if (metModel != null) {
				metProxy.release();			
			}
			
			if (basinModel != null) {
				basinProxy.release();
			}
			DataStore.saveVariants();
			DataStore.saveRecords();
			DataStore.getDataManager().save();
		}

		return response;
	}

	/**
	 * Lists the input data locations of the forecast alternative, with the
	 * data connections made for them.
	 * 
	 * @param document the command.
	 * @param response the response.
	 * 
	 * @return the response document.
	 */
	@Override
	protected Document getInputFiles(Document document, Document response) {
		
		// Verify that the alternative name is valid.
		Project project = findProject(document);
		if (project == null) {
			return noProjectResponse(document);
		}
		String name = getRequestedProjectPath(document);
		ForecastAlternative forecast = project.getForecastManager().getAlternative(name);
		
		if (forecast == null) {
			return errorForecastNotFound(document);
		}
		
		// Get the grid interval from the forecast.
		int interval = forecast.getTimeInterval();
		
		// Get a list of the data locations in use.
		MetFile metProxy = findMetProxy(forecast);
		if (metProxy == null) {
			return errorMetNotFound(document);
		}

		MeteorologicModel metModel = metProxy.acquireModel();
		DataChangeSet changes = metModel.collectSummary();
		
		// Get a list of data locations in the basin.
		BasinProxy basinProxy = findBasinProxy(forecast);
		if (basinProxy == null) {
			if (metModel != null) {
				metProxy.release();			
			}
			
			return errorBasinNotFound(document);
		}

		BasinModel basinModel = basinProxy.acquire();
		changes.addAll(basinModel.getDataChanges());
		
		try {
			Element params = response.getRootElement();

			DataVariant variant = DataStore.findVariant(forecastKey(name));

			// Convert the data locations to the appropriate identifiers in each case.
			for (Iterator<DataChange> pos = changes.iterator(); pos.hasNext();) {
				DataChange curChange = pos.next();
	
				DataReference ref;
				SeriesRecord csRef;
				
				Element nameElement = null;
				Element paramType = null;
				Element pathname = null;
				Element recordType = null;
				Element timeInterval = null;
				Element e;
	
				Element dataLocation = null;
	
				boolean addToSummary = false;
				boolean outOfDate = false;
				VariantSource proxy = null;
				
				if (curChange.getParameterType().getCategory() == 2) {
					DataType gridType = (DataType)curChange.getParameterType();
					if (gridType.equals(DataType.ALBEDO) ||
							gridType.equals(DataType.ELEVATION) ||
							gridType.equals(DataType.STORAGE_CAPACITY)) {
						continue;
					}
	
					ref = curChange.getGridReference();
					if (ref != null) {
						nameElement = new Element("Name");
						nameElement.addContent(ref.getName());
						
						paramType = new Element("Parameter");
						paramType.addContent(ref.getParameter().toString());
						
						pathname = new Element("Pathname");
						pathname.addContent(ref.getRecordRef().getPathname());
						
						recordType = new Element("SourceType");
						recordType.addContent("DSSGrid");
						
						timeInterval = new Element("TimeStep");
						timeInterval.setAttribute("increment", "Minute");
						timeInterval.addContent(Integer.toString(interval));
						
						if (variant != null) {
							proxy = variant.findConnection(ref.getName(), ref.getParameter());
							if (proxy != null) {
								ZonedDateTime bt = ref.getLastModified();
								outOfDate = proxy.getLastUpdate().isBefore(bt);
							}
						}
						addToSummary = true;
					}
				}
				else if (curChange.getParameterType().getCategory() == 0) {
					csRef = curChange.getSeriesRecord();
					if (csRef != null) {
						nameElement = new Element("Name");
						nameElement.addContent(csRef.getName());
						
						paramType = new Element("Parameter");
						paramType.addContent(csRef.getVariableType().toString());
						
						pathname = new Element("Pathname");
						pathname.addContent(csRef.getRecordRef().getPathname());
						
						recordType = new Element("SourceType");
						recordType.addContent("DSSTimeSeries");
						
						timeInterval = null;
						
						if (variant != null) {
							proxy = variant.findConnection(csRef.getName(), csRef.getVariableType());
							if (proxy != null) {
								outOfDate = proxy.getLastUpdate().isBefore(csRef.getLastModified());
							}
						}
						addToSummary = true;
					}
				}
				
				if (addToSummary) {
					dataLocation = new Element("DataLocation");
					dataLocation.addContent(nameElement);
					dataLocation.addContent(paramType);
					dataLocation.addContent(pathname);
					dataLocation.addContent(recordType);
					if (timeInterval != null) {
						dataLocation.addContent(timeInterval);
					}
					dataLocation.setAttribute("outOfDate", outOfDate ? "Yes" : "No");
					
					params.addContent(dataLocation);
					if (proxy != null && proxy.isLinked()) {
						Element linkToData = new Element("LinkToData");
						dataLocation.addContent(linkToData);
						
						e = new Element("Model");
						e.setAttribute("name", proxy.getModel());
						dataLocation.addContent(e);
						e = new Element("Location");
						e.setAttribute("name", proxy.getLocation());
						linkToData.addContent(e);
						e = new Element("Parameter");
						e.addContent(proxy.getParameter());
						linkToData.addContent(e);
						e = new Element("Pathname");
						e.addContent(proxy.getPathname());
						linkToData.addContent(e);
						
						String dssFileName = proxy.getLinkedDssFile();
						if (dssFileName.length() > 0) {
							Element dssFile = new Element("DssFile");
							dssFile.addContent(dssFileName);
							linkToData.addContent(dssFile);
						}
					}
				}
			}
		}
		finally {
			metProxy.release();			
			basinProxy.release();
		}

		return response;
	}

	/**
	 * Lists the output time series of the basin elements of the forecast alternative.
	 * 
	 * @param document the command.
	 * @param response the response.
	 * 
	 * @return the response document.
	 */
	@Override
	protected Document getOutputFiles(Document document, Document response) {

		Project project = findProject(document);
		if (project == null) {
			return noProjectResponse(document);
		}
		
		// Verify that the alternative name is valid.
		String name = getRequestedProjectPath(document);
		ForecastAlternative forecast = project.getForecastManager().getAlternative(name);
		
		if (forecast == null) {
			return errorForecastNotFound(document);
		}
		
		ComputeOptions computeOptions = readComputeOptions(document);
		String destinationVariant = computeOptions.outputFPart;
		if (destinationVariant == null) {
			destinationVariant = "";
		}
		
		// Get relevant forecast information regarding the DSS file name and parts.
		String dssFileName = forecast.getDssFileName();
		if ((dssFileName == null) || (dssFileName.length() == 0)) {
			String errorMessage = ErrorProcessor.getMessage(16167, new Object[0]);
			return createErrorResponse(document, CommandStatus.Error_CommandFailed, errorMessage);
		}
		
		File dssFile = new File(StringUtil.parentPath(dssFileName));
		
		// Make sure the DSS file the events are to be written to is valid.
		if (!dssFile.exists()) {
			dssFile.mkdirs();
		}
		if (!HecDSSFileAccess.doesDSSFileExist(dssFileName)) {
			HecDataManager manager = new HecDataManager(dssFileName);
			manager.close();
		}

		BasinProxy basinProxy = findBasinProxy(forecast);
		if (basinProxy == null) {
			return errorBasinNotFound(document);
		}
		
		BasinModel basinModel = basinProxy.acquire();
		Element params = response.getRootElement();
		try {
			basinModel.setOutputDss(dssFileName, destinationVariant);
			
			int interval = forecast.getTimeInterval();
			String ePart = "";
			if (interval > 0) {
				ePart = HmsTimeSeries.getEPartFromInterval(interval);
			}
			
			List<BasinElement> elements = basinModel.getElements(ElementType.UNSPECIFIED);
			for (BasinElement element : elements) {
	
				HmsTimeSeries dsc = element.getTimeSeries(SeriesDescriptor.of(SeriesType.OUTFLOW));		
				if (dsc != null) {
					params.addContent(buildTimeSeriesElement(dsc, "Flow", element, ePart, destinationVariant));
				}
	
				dsc = element.getTimeSeries(SeriesDescriptor.of(SeriesType.LOCAL_FLOW));		
				if (dsc != null) {
					params.addContent(buildTimeSeriesElement(dsc, "Local Flow", element, ePart, destinationVariant));
				}
				
				dsc = element.getTimeSeries(SeriesDescriptor.of(SeriesType.STAGE));		
				if (dsc != null) {
					params.addContent(buildTimeSeriesElement(dsc, "Stage", element, ePart, destinationVariant));
				}
				
				dsc = element.getTimeSeries(SeriesDescriptor.of(SeriesType.RESERVOIR_ELEVATION));		
				if (dsc != null) {
					params.addContent(buildTimeSeriesElement(dsc, "Pool Elevation", element, ePart, destinationVariant));
				}
				
				dsc = element.getTimeSeries(SeriesDescriptor.of(SeriesType.INCREMENTAL_PRECIP));		
				if (dsc != null) {
					params.addContent(buildTimeSeriesElement(dsc, "Precipitation", element, ePart, destinationVariant));
				}
				
				dsc = element.getTimeSeries(SeriesDescriptor.of(SeriesType.LWASS));		
				if (dsc != null) {
					params.addContent(buildTimeSeriesElement(dsc, "LWASS", element, ePart, destinationVariant));
				}
			}
		}
		finally {
			basinProxy.release();			
		}
		
		return response;
	}

	/**
	 * Determines if the forecast needs to be recomputed.
	 * 
	 * @param document the command.
	 * @param response the response.
	 * 
	 * @return the new response document.
	 */
	private Document needToCompute(Document document, Document response) {
		Project project = getProjectManager().project();
		
		// Verify that a project has been opened.
		if (project == null) {
			return noProjectResponse(document);
		}
		
		String forecastName = getRequestedProjectPath(document);
		ForecastAlternative forecast = project.getForecastManager().getAlternative(forecastName);
		
		if (forecast == null) {
			return errorForecastNotFound(document);
		}
		
		// Get the destination variant to be used for this alternative
		// so the destination can be checked for the latest compute.
		ComputeOptions computeOptions = readComputeOptions(document);
		// Without an OutputFPart the alternative's own compute is meant, whose id is empty.
		String outPart = computeOptions.outputFPart == null ? "" : computeOptions.outputFPart;
		
		boolean needToCompute = false;
		
		// Get the latest input data time for the currently selected alternative.
		ZonedDateTime inputChangeTime = forecast.latestDataTime();
		
		ZonedDateTime lastComputeTime = forecast.getComputeTime(outPart);
		
		// If the input data is modified since the last time the user
		// performed a compute, recompute is necessary.
		if (inputChangeTime.isAfter(lastComputeTime)) {
			needToCompute = true;
		}
		else {
			// Compare with the last compute time reported in the command.
			ZonedDateTime rtsLastComputeTime = DateTimes.parseDateTimeValue(document.getRootElement().getChild("LastComputeTime").getText()).atZone(ZoneId.systemDefault());
			if (inputChangeTime.isAfter(rtsLastComputeTime)) {
				needToCompute = true;
			}
		}
		
		Element params = new Element("NeedToCompute");
		params.addContent(needToCompute ? "true" : "false");
		response.getRootElement().addContent(params);
		
		return response;
	}

	/**
	 * Gets the name attribute from the ForecastAlternative element in the specified command.
	 * Returns an empty string if the element is missing.
	 */
	@Override
	protected String getRequestedProjectPath(Document document) {
		Element root = document.getRootElement();
		Element forecastAlternativeElement = root.getChild("ForecastAlternative");
		
		String projectPath = "";
		if (forecastAlternativeElement != null) {
			projectPath = forecastAlternativeElement.getAttributeValue("name");
		}
		
		return projectPath;
	}

	protected Document errorForecastNotFound(Document document) {
		Object[] params = new Object[] { getRequestedProjectPath(document) };
		String errorMesssage = ErrorProcessor.getMessage(16150, params);
		return createErrorResponse(document, CommandStatus.Error_CommandFailed, errorMesssage);
	}
	
	protected Document errorBasinNotFound(Document document) {
		Object[] params = new Object[] { getRequestedProjectPath(document) };
		String errorMesssage = ErrorProcessor.getMessage(16165, params);
		return createErrorResponse(document, CommandStatus.Error_CommandFailed, errorMesssage);
	}
	
	protected Document errorMetNotFound(Document document) {
		Object[] params = new Object[] { getRequestedProjectPath(document) };
		String errorMesssage = ErrorProcessor.getMessage(16166, params);
		return createErrorResponse(document, CommandStatus.Error_CommandFailed, errorMesssage);
	}

}
