package hms.gui.structure.editor;

/**
 * Base for the editors of a diversion's area method that edit a diverter of their own.
 */
abstract class DiverterEditor extends ComponentEditor {
}
