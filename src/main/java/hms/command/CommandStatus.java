package hms.command;

/**
 * The status of a command as the response reports it: the constant's name is the text of the
 * response's status attribute.
 */
public enum CommandStatus {
    /** The command was carried out. */
    OK,
    /** The command was understood but could not be carried out; the response tells why. */
    Error_CommandFailed,
    /** The document named no command, or one that is not known. */
    Error_UnknownCommand,
    /** The command is known but has no handling here. */
    Error_CommandNotImplemented,
    /** The user declined to convert the project from an earlier version. */
    Error_ProjectConversionCanceledByUser,
    /** The project's version cannot be opened by this version of the program. */
    Error_IncompatibleProject
}
