/*
 * Holds the shades GraphColor.forCurrentTheme returns when the luminance mode is DARK, all as
 * package-private static final Colors. There are no black, observed or marker fields: GraphColor's
 * BLACK, OBSERVED and MARKER read defaultForeground, white and white2 instead. The class is
 * initialized once, when GraphColor's constants are first built.
 */
package hms.gui.colors;

import java.awt.Color;

import javax.swing.JPanel;

class LowLuminanceColors
{
	static final Color pink     = new Color(237, 140, 210);
	static final Color darkPink = new Color(255, 70, 100);
	static final Color magenta  = new Color(255, 80, 255);
	
	static final Color lightRed      = new Color(255, 170, 170);
	static final Color red           = new Color(240, 60, 80);
	static final Color darkRed       = new Color(200, 60, 60);
	
	static final Color lightOrange = new Color(255, 200, 130);
	static final Color orange = new Color(255, 150, 50);
	static final Color darkOrange = new Color(255, 145, 30);
	
	static final Color yellow      = new Color(240, 240, 60);
	
	static final Color lightBlue = new Color(140, 200, 240);
	static final Color mediumBlue = new Color(120, 170, 255);
	static final Color blue = new Color(70, 150, 220);
	static final Color darkBlue = new Color(100, 130, 220);

	static final Color cyan          = new Color(60, 210, 225);
	static final Color blueGreen     = new Color(100, 190, 190);
	static final Color lightGreen    = new Color(160, 230, 140);
	static final Color green         = new Color(70, 180, 70);
	static final Color darkGreen     = new Color(80, 200, 75);

	static final Color lightPurple = new Color(210, 190, 230);
	static final Color purple      = new Color(175, 130, 220);
	static final Color darkPurple = new Color(180, 90, 240);
	
	static final Color lightBrown = new Color(220, 170, 120);
	static final Color brown = new Color(185, 125, 105);
	static final Color darkBrown = new Color(210, 120, 60);
	
	static final Color lightGray = new Color(199, 199, 199); 
	static final Color gray = new Color(170, 170, 170);
	static final Color darkGray = new Color(120, 120, 120);
	
	/**
	 * Computed once at class initialization from whatever look and feel is installed then; a look
	 * and feel set later does not change the value GraphColor.BLACK returns in DARK mode.
	 */
	static final Color defaultForeground   = new JPanel().getForeground(); // Foreground of a plain panel under the current look and feel
	static final Color white      = new Color(240, 240, 240);
	/**
	 * white2 has the same value as white but is a separate field, read only by MARKER, while white
	 * is read only by OBSERVED.
	 */
	static final Color white2     = new Color(240, 240, 240);
}
