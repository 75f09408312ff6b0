package hms.command;

/**
 * The commands that {@link RtsForecastCommandHandler} answers, each with the text that names it
 * in the command attribute of a command document's root element.
 */
public enum RtsCommand {
    /** Adds a map layer. */
    ADD_MAP("AddMap"),
    /** Asks the current compute to report that it should stop. */
    CANCEL_COMPUTE("CancelCompute"),
    /** Creates a project in a directory. */
    CREATE_PROJECT("CreateProject"),
    /** Closes the project that lies in a forecast folder. */
    CLOSE_FORECAST("CloseForecast"),
    /** Closes the current project. */
    CLOSE_PROJECT("CloseProject"),
    /** Removes a map layer. */
    REMOVE_MAP("RemoveMap"),
    /** Computes a forecast alternative. */
    COMPUTE("Compute"),
    /** Copies the model files of a project to another directory. */
    COPY_MODEL_FILES("CopyModelFiles"),
    /** Gets the name of the project's log file. */
    GET_LOG_FILE("GetLogFile"),
    /** Opens the editor of a forecast alternative. */
    EDIT_ALTERNATIVE("EditAlternative"),
    /** Opens the editor of a basin element. */
    DISPLAY_ELEMENT_EDITOR("DisplayElementEditor"),
    /** Shows a graph or table of results. */
    DISPLAY_OUTPUT("DisplayOutput"),
    /** Carries out one of the edit actions. */
    EDIT_ACTION("EditAction"),
    /** Imports a project into a directory. */
    IMPORT_DATA("ImportData"),
    /** Opens a project and shows the main window. */
    DISPLAY_USER_INTERFACE("DisplayUserInterface"),
    /** Shuts the program down. */
    EXIT("Exit"),
    /** Saves the current project. */
    SAVE_PROJECT("SaveProject"),
    /** Lists the input or output data locations of a forecast alternative. */
    GET_DATA_LOCATIONS("GetDataLocations"),
    /** Lists the edit actions of a forecast alternative. */
    GET_EDIT_ACTIONS("GetEditActions"),
    /** Lists the forecast alternatives of a project. */
    GET_FORECAST_ALTERNATIVES("GetForecastAlternatives"),
    /** Lists the edit actions that need no forecast alternative. */
    GET_GLOBAL_EDIT_ACTIONS("GetGlobalEditActions"),
    /** Lists the basin elements of a forecast alternative. */
    GET_GRAPHIC_ELEMENTS("GetGraphicElements"),
    /** Lists the reports of a forecast alternative. */
    GET_OUTPUT_REPORTS("GetOutputReports"),
    /** Gets the directory of the current project. */
    GET_PROJECT_DIRECTORY("GetProjectDirectory"),
    /** Gets the name of the current project. */
    GET_PROJECT_NAME("GetProjectName"),
    /** Gets the version of the program. */
    GET_VERSION("GetVersion"),
    /** Opens the project of a directory. */
    OPEN_PROJECT("OpenProject"),
    /** Links the data locations of a forecast alternative to the host's data. */
    SET_DATA_LOCATIONS("SetDataLocations"),
    /** Tells whether a forecast alternative has to be computed again. */
    NEED_TO_COMPUTE("NeedToCompute"),
    /** Any command text that names none of the others. */
    UNKNOWN("Unknown");

    /** The text that names the command in a document. */
    private final String commandString;

    /**
     * @param commandString the text that names the command in a document
     */
    RtsCommand(String commandString) {
        this.commandString = commandString;
    }

    /**
     * @return the text that names the command in a document and in its response
     */
    public String commandString() {
        return commandString;
    }

    /**
     * Finds the command a document names. Letter case does not matter.
     *
     * @param text the command attribute of the document's root element
     * @return the command, or UNKNOWN when the text names none
     */
    public static RtsCommand fromCommandString(String text) {
        for (RtsCommand command : values()) {
            if (command != UNKNOWN && command.commandString.equalsIgnoreCase(text)) {
                return command;
            }
        }
        return UNKNOWN;
    }
}
