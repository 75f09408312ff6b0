/*
 * Drives the forecast command handler end to end: each test serializes a Request element carrying
 * command and id attributes, passes the XML string to processCommand, and parses the returned
 * string back into a root element. The assertions then check its status, id, command and child
 * elements. Before each test a fresh handler is built after user.home has been pointed at a JUnit
 * temporary directory, and the property is restored afterwards. Some tests build basin and
 * forecast state directly through the handler's project between commands, so later commands see
 * that state.
 */
package hms.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import hms.model.Project;
import hms.model.basin.BasinProxy;
import hms.model.basin.BasinModel;
import hms.model.forecast.ForecastAlternative;
import hms.model.forecast.ForecastManager;
import hms.model.project.ElementType;

import java.io.IOException;
import java.io.StringReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Hands command documents to the forecast command handler as a host does and reads the status of
 * each response. The program's own files go to a temporary home directory, so the user's project
 * list is left alone.
 */
class RtsForecastCommandHandlerTest {

    /**
     * A fresh directory per test, set as user.home and used as the parent of the project
     * directories the tests create.
     */
    @TempDir
    Path home;

    /**
     * The user.home value from before the test, which restoreHome puts back so later tests see the
     * original home.
     */
    private String savedHome;

    private RtsForecastCommandHandler handler;

    @BeforeEach
    void startHandler() {
        // Saved before overwriting, and the new value is set before the handler is constructed, so
        // the handler is created with the temporary home already in place.
        savedHome = System.getProperty("user.home");
        System.setProperty("user.home", home.toString());
        handler = new RtsForecastCommandHandler();
    }

    @AfterEach
    void restoreHome() {
        // Runs even when a test fails, so a failed assertion doesn't leave user.home pointing at a
        // temporary directory that JUnit deletes.
        System.setProperty("user.home", savedHome);
    }

    @Test
    void projectCommandsSucceedAndDocumentWithoutCommandFails() throws Exception {
        String directory = home.resolve("Creek").toString();
        // CreateProject reads the name and directory from text children, and the response echoes
        // the request's id attribute, so id 1 comes back as 1.
        Element response = send(request("CreateProject", "1",
                text("ProjectName", "Creek"), text("ProjectDirectory", directory)));
        assertEquals("OK", response.getAttributeValue("status"));
        assertEquals("1", response.getAttributeValue("id"));

        response = send(request("GetVersion", "2"));
        assertEquals("OK", response.getAttributeValue("status"));
        assertTrue(response.getChild("HmsVersion") != null);
        // the build's time comes from the build resources, in the form VersionInfo parses
        assertFalse(response.getChild("HmsVersion").getChildText("Time").isEmpty());

        // CreateProject left the project open, so GetProjectName answers with the name it was
        // created with.
        response = send(request("GetProjectName", "3"));
        assertEquals("OK", response.getAttributeValue("status"));
        assertEquals("Creek", response.getChildText("ProjectName"));

        // The basin and forecast are built through the model rather than through commands, so the
        // later commands have something to list: basin Upper with Headwater connected downstream
        // to Outlet, and forecast Spring using that basin.
        Project project = handler.getProject();
        BasinProxy basin = project.createNewBasin("Upper", "", false);
        // acquire and release bracket the edits to the basin model, with release after the last
        // edit.
        BasinModel model = basin.acquire();
        model.createElement("Outlet", ElementType.JUNCTION);
        model.createElement("Headwater", ElementType.SUBBASIN);
        model.connectDownstream("Headwater", "Outlet", false);
        basin.release();
        ForecastManager forecasts = project.getForecastManager();
        ForecastAlternative forecast = forecasts.createForecast("Spring", new HashMap<>());
        forecast.setBasinModelName("Upper");
        forecasts.addForecast(forecast);

        response = send(request("GetForecastAlternatives", "4"));
        assertEquals("OK", response.getAttributeValue("status"));
        // Each alternative comes back as an Alternative child whose Name carries the name in a
        // value attribute rather than as text.
        assertEquals("Spring", response.getChild("Alternative").getChild("Name").getAttributeValue("value"));

        Element alternative = new Element("ForecastAlternative");
        alternative.setAttribute("name", "Spring");
        response = send(request("GetGraphicElements", "5", alternative));
        assertEquals("OK", response.getAttributeValue("status"));
        // The two elements of basin Upper, the junction and the subbasin, give two GraphicElement
        // children.
        assertEquals(2, response.getChildren("GraphicElement").size());

        assertEquals("OK", send(request("SaveProject", "6")).getAttributeValue("status"));
        assertEquals("OK", send(request("CloseProject", "7")).getAttributeValue("status"));

        // A Request with an id but no command attribute is answered as an unknown command,
        // reported as UnrecognizedDocument, with the id still echoed.
        Element unnamed = new Element("Request");
        unnamed.setAttribute("id", "8");
        response = send(new XMLOutputter().outputString(new Document(unnamed)));
        assertEquals("Error_UnknownCommand", response.getAttributeValue("status"));
        assertEquals("UnrecognizedDocument", response.getAttributeValue("command"));
        assertEquals("8", response.getAttributeValue("id"));
    }

    @Test
    void unknownUnreadableAndRefusedCommandsGetErrorStatus() throws Exception {
        Element response = send(request("Launch", "1"));
        assertEquals("Error_UnknownCommand", response.getAttributeValue("status"));

        // Text that isn't XML has no id to echo, so the response carries -1.
        response = send("not a document");
        assertEquals("Error_UnknownCommand", response.getAttributeValue("status"));
        assertEquals("-1", response.getAttributeValue("id"));

        // With no project open, commands that need one fail.
        response = send(request("GetProjectName", "2"));
        assertEquals("Error_CommandFailed", response.getAttributeValue("status"));

        // A project to open needs its name.
        response = send(request("OpenProject", "4", text("ProjectDirectory", home.toString())));
        assertEquals("Error_CommandFailed", response.getAttributeValue("status"));
        // The message begins with a numeric code, and only that prefix is checked.
        assertTrue(response.getChildText("ErrorMessage").startsWith("16056"));

        // A folder that holds a project already is not used for another.
        Path occupied = Files.createDirectories(home.resolve("Occupied"));
        // A project file with the .hms extension already in the folder is what CreateProject meets
        // here, and it refuses the folder.
        Files.writeString(occupied.resolve("Other.hms"), "Project: Other\n");
        response = send(request("CreateProject", "3",
                text("ProjectName", "Second"), text("ProjectDirectory", occupied.toString())));
        assertEquals("Error_CommandFailed", response.getAttributeValue("status"));
    }

    @Test
    void summaryOfAnElementWithoutResultsIsRefused() throws Exception {
        // The response is ignored, and the test relies on the project being open afterwards
        // through handler.getProject.
        send(request("CreateProject", "1",
                text("ProjectName", "Creek"), text("ProjectDirectory", home.resolve("Creek").toString())));
        Project project = handler.getProject();
        BasinProxy basin = project.createNewBasin("Upper", "", false);
        basin.acquire().createElement("Headwater", ElementType.SUBBASIN);
        basin.release();
        ForecastManager forecasts = project.getForecastManager();
        ForecastAlternative forecast = forecasts.createForecast("Spring", new HashMap<>());
        forecast.setBasinModelName("Upper");
        forecasts.addForecast(forecast);

        // The alternative never computed: no summary is made, and the host is told so.
        Element alternative = new Element("ForecastAlternative");
        alternative.setAttribute("name", "Spring");
        // OutputElement names the kind of output and GraphicElement names the element whose
        // summary is asked for.
        Element response = send(request("DisplayOutput", "2", alternative,
                text("OutputElement", "displayElementSummaryTable"), text("GraphicElement", "Headwater")));
        assertEquals("Error_CommandFailed", response.getAttributeValue("status"));
        assertTrue(response.getChildText("ErrorMessage").startsWith("16154"));
    }

    /**
     * A request for the interface or the output of an alternative is refused with the handler's
     * error answer, with no project open, for an alternative that the open project doesn't hold
     * and for a project directory that holds none, and the session goes on.
     */
    @Test
    void userInterfaceOfAnUnknownAlternativeIsRefused() throws Exception {
        Element alternative = new Element("ForecastAlternative");
        alternative.setAttribute("name", "Nowhere");
        // Clones are sent because a JDOM element can have only one parent, and adding the same
        // element to a second Request would throw.
        Element response = send(request("DisplayUserInterface", "1", (Element) alternative.clone()));
        assertEquals("Error_CommandFailed", response.getAttributeValue("status"));
        assertTrue(response.getChildText("ErrorMessage").startsWith("16053"));

        send(request("CreateProject", "2",
                text("ProjectName", "Creek"), text("ProjectDirectory", home.resolve("Creek").toString())));
        response = send(request("DisplayUserInterface", "3", (Element) alternative.clone()));
        assertEquals("Error_CommandFailed", response.getAttributeValue("status"));
        // For an alternative the open project lacks, the message ends with the requested name.
        assertEquals("16150: Nowhere", response.getChildText("ErrorMessage"));
        response = send(request("DisplayOutput", "4", (Element) alternative.clone(),
                text("OutputElement", "displayElementSummaryTable")));
        assertEquals("16150: Nowhere", response.getChildText("ErrorMessage"));
        // After two refused requests, the project opened by CreateProject is still open, so the
        // session goes on.
        assertEquals("OK", send(request("GetProjectName", "5")).getAttributeValue("status"));

        // A project directory that holds no project answers that no project is open.
        response = send(request("GetOutputReports", "6", alternative,
                text("ProjectDirectory", home.resolve("Empty").toString())));
        assertEquals("Error_CommandFailed", response.getAttributeValue("status"));
    }

    /**
     * Hands a command document to the handler.
     *
     * @return the root element of the response
     */
    private Element send(String command) throws JDOMException, IOException {
        String response = handler.processCommand(command);
        // processCommand returns the response as an XML string, and parsing it again lets the
        // tests read attributes instead of matching text.
        return new SAXBuilder().build(new StringReader(response)).getRootElement();
    }

    /**
     * The command and id become attributes of a Request root, and the children are appended in the
     * order given.
     */
    private static String request(String command, String id, Element... children) {
        Element root = new Element("Request");
        root.setAttribute("command", command);
        root.setAttribute("id", id);
        for (Element child : children) {
            root.addContent(child);
        }
        return new XMLOutputter().outputString(new Document(root));
    }

    /**
     * An element holding only text, the form the handler reads for names, directories and output
     * choices.
     */
    private static Element text(String name, String value) {
        Element element = new Element(name);
        element.setText(value);
        return element;
    }
}
