package hms.command;

import java.io.IOException;
import java.io.StringReader;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

/**
 * Routes the command documents that a host sends to the command they name: it reads the text of
 * a document, finds the command in the root element's command attribute and the request's
 * identifier in its id attribute, and hands both to the handler. A document that cannot be read,
 * or that names no command, is answered with an error response of its own.
 */
class CommandRouter {

    /** The command name in the response to a document that names no command. */
    private static final String UNRECOGNIZED_DOCUMENT = "UnrecognizedDocument";

    /** The identifier in the response to a request that carries none. */
    private static final String NO_ID = "-1";

    /** The handler that carries the commands out and builds their responses. */
    private final HmsCommand hmsCommand;

    /**
     * @param hmsCommand the handler that carries the commands out; it may still be under
     *     construction, since it is only used once documents arrive
     */
    CommandRouter(HmsCommand hmsCommand) {
        this.hmsCommand = hmsCommand;
    }

    /**
     * Carries out the command of a document and returns the response.
     *
     * @param request the text of the command document
     * @return the text of the response document
     */
    String route(String request) {
        Document response;
        try {
            SAXBuilder builder = new SAXBuilder();
            builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
            builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            Document document = builder.build(new StringReader(request));
            response = route(document);
        } catch (JDOMException | IOException ex) {
            // Text that is no XML document gets the same label as a document without a command.
            response = HmsCommand.createExceptionResponse(UNRECOGNIZED_DOCUMENT, NO_ID,
                    CommandStatus.Error_UnknownCommand, "", ex);
        }
        return hmsCommand.documentToString(response);
    }

    /**
     * Carries out the command of a document, then gives the handler the response to complete.
     *
     * @param document the command document
     * @return the response document
     */
    private Document route(Document document) {
        Element root = document.getRootElement();
        String commandText = root.getAttributeValue("command");
        if (commandText == null) {
            // The error response labels a document without a command attribute itself.
            return HmsCommand.createErrorResponse(document, CommandStatus.Error_UnknownCommand,
                    "Unknown command: " + hmsCommand.documentToString(document));
        }
        String requestId = root.getAttributeValue("id");
        if (requestId == null) {
            requestId = NO_ID;
        }

        Document response = hmsCommand.handleCommand(document, RtsCommand.fromCommandString(commandText), requestId);
        return hmsCommand.completeCommand(document, hmsCommand.completeResponse(document, response));
    }
}
