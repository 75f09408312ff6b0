/*
 * Example of the host's part of the command interface. The forecasting program that hosts this
 * program through hms.command can't be had, so this example does what that host does and no
 * more: it starts the command interface, hands its handler command documents and prints what
 * comes back.
 */
package host;

import hms.Hms;
import hms.command.CommandApplication;
import hms.command.HmsCommand;
import hms.model.Project;
import hms.model.basin.BasinProxy;
import hms.model.basin.BasinModel;
import hms.model.forecast.ForecastAlternative;
import hms.model.forecast.ForecastManager;
import hms.model.project.ElementType;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;

import javax.swing.SwingUtilities;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.XMLOutputter;

/**
 * Drives the command handler as the forecasting host does: creates a project in a folder, asks
 * for the program's version and the project's name, lists the project's forecast alternatives
 * and the basin elements of one, saves and closes the project, and at last sends a document that
 * names no command, which is answered with an error status. Each response and each notification
 * the handler sends back is printed.
 */
public final class ForecastHostExample {

    /** The name of the forecast alternative whose basin elements are listed. */
    private static final String ALTERNATIVE = "Forecast 1";

    /** The name of the alternative's basin model. */
    private static final String BASIN = "Basin 1";

    /** Turns the command documents into the text the handler takes. */
    private static final XMLOutputter OUTPUTTER = new XMLOutputter();

    /** The identifier of the next request. */
    private static int nextId = 1;

    private ForecastHostExample() {
    }

    /**
     * Runs the example.
     *
     * @param args the folder to create the project in; a new temporary folder when none is given
     * @throws Exception when the temporary folder cannot be made or the wait for the engine's
     *     shutdown is interrupted
     */
    public static void main(String[] args) throws Exception {
        Path folder = args.length > 0 ? Path.of(args[0]) : Files.createTempDirectory("forecast-host");
        // A folder of its own, because a project is not created where a project file lies.
        String directory = folder.resolve("ExampleProject").toAbsolutePath().toString();

        // The host starts the command interface, handing in its listener for the forecaster's
        // edits of an alternative, and gives the handler its callback for notifications.
        CommandApplication application = new CommandApplication(
                container -> System.out.println("Alternative edited: " + container.getBasinModelName()));
        HmsCommand handler = application.getCommand();
        handler.setCallbackMessenger(message -> System.out.println("Notification: " + message));

        send(handler, request("CreateProject",
                element("ProjectName", "Example"),
                element("ProjectDirectory", directory),
                element("ProjectDescription", "Created by the host example")));
        send(handler, request("GetVersion"));
        send(handler, request("GetProjectName"));

        makeAlternative();

        send(handler, request("GetForecastAlternatives"));
        Element alternative = new Element("ForecastAlternative");
        alternative.setAttribute("name", ALTERNATIVE);
        send(handler, request("GetGraphicElements", alternative));
        send(handler, request("SaveProject"));
        send(handler, request("CloseProject"));

        // A document that names no command.
        Element unnamed = new Element("Request");
        unnamed.setAttribute("id", Integer.toString(nextId++));
        send(handler, OUTPUTTER.outputString(new Document(unnamed)));

        // The host ends the session; the engine shuts down on the event dispatch thread, so the
        // example waits for that thread before it leaves.
        send(handler, request("Exit"));
        SwingUtilities.invokeAndWait(() -> { });
        System.exit(0);
    }

    /**
     * Makes the forecast alternative, with a basin model of one subbasin draining to a junction,
     * that the forecaster would make in the program's own windows (the host opens them with the
     * edit actions); with no forecaster here, the example makes it through the open project.
     */
    private static void makeAlternative() {
        Project project = Hms.hmsEngine().project();
        BasinProxy basin = project.createNewBasin(BASIN, "", false);
        BasinModel model = basin.acquire();
        try {
            model.createElement("Outlet", ElementType.JUNCTION);
            model.createElement("Subbasin 1", ElementType.SUBBASIN);
            model.connectDownstream("Subbasin 1", "Outlet", false);
        } finally {
            basin.release();
        }

        ForecastManager forecasts = project.getForecastManager();
        ForecastAlternative forecast = forecasts.createForecast(ALTERNATIVE, new HashMap<>());
        forecast.setBasinModelName(BASIN);
        forecasts.addForecast(forecast);
    }

    /**
     * Hands a command document to the handler and prints it with the response.
     *
     * @param handler the handler
     * @param command the text of the command document
     */
    private static void send(HmsCommand handler, String command) {
        System.out.println("Command:  " + command);
        System.out.println("Response: " + handler.processCommand(command));
    }

    /**
     * @param command the command's name
     * @param children the command's elements
     * @return the text of a command document with the next request identifier
     */
    private static String request(String command, Element... children) {
        Element root = new Element("Request");
        root.setAttribute("command", command);
        root.setAttribute("id", Integer.toString(nextId++));
        for (Element child : children) {
            root.addContent(child);
        }
        return OUTPUTTER.outputString(new Document(root));
    }

    /**
     * @param name the element's name
     * @param text the element's text
     * @return an element holding the text
     */
    private static Element element(String name, String text) {
        Element element = new Element(name);
        element.setText(text);
        return element;
    }
}
