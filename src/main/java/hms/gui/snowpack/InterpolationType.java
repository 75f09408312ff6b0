/*
 * Lists the two interpolation choices the snow pack table model uses.
 */
package hms.gui.snowpack;

enum InterpolationType {
    LINEAR, SPLINE
}
