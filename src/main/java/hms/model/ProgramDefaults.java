package hms.model;

/**
 * The program's built-in defaults, shared by every ProgramSettings instance. The defaults
 * themselves are set in ProgramSettings' constructor; this object stands for them.
 */
public class ProgramDefaults {
}
