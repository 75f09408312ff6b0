/*
 * Holds the shades GraphColor.forCurrentTheme returns when the luminance mode is LIGHT. Every
 * field is a package-private static final Color read by one GraphColor constant, with channels in
 * the 0 to 255 range. Most values are custom RGB triples, while gray, darkGray, black, observed
 * and marker reuse java.awt.Color constants.
 */
package hms.gui.colors;

import java.awt.Color;

class HighLuminanceColors
{
	static final Color pink     = new Color(210, 90, 170);
	static final Color darkPink = new Color(220, 0, 50);
	static final Color magenta  = new Color(200, 0, 200);
	
	static final Color lightRed      = new Color(230, 120, 120);
	static final Color red    = new Color(214, 39, 40);
	static final Color darkRed    = new Color(139, 0, 0);
	
	static final Color lightOrange = new Color(230, 155, 70);
	static final Color orange      = new Color(230, 110, 10);
	static final Color darkOrange  = new Color(200, 100, 0);
	
	static final Color yellow      = new Color(190, 170, 0);
	
	static final Color lightBlue = new Color(120, 175, 210);
	static final Color mediumBlue = new Color(70, 120, 230);
	static final Color blue     = new Color(31, 119, 180);
	static final Color darkBlue = new Color(20, 60, 150);
	
	static final Color cyan          = new Color(0, 155, 170);
	static final Color blueGreen     = new Color(40, 90, 90);
	static final Color lightGreen    = new Color(120, 185, 90);
	static final Color green         = new Color(30, 120, 30);
	static final Color darkGreen     = new Color(30, 120, 30);
	
	static final Color lightPurple = new Color(170, 140, 190);
	static final Color purple      = new Color(130, 80, 170);
	static final Color darkPurple = new Color(90, 0, 90);
	
	static final Color lightBrown = new Color(175, 125, 75);
	static final Color brown = new Color(140, 86, 75);
	static final Color darkBrown = new Color(140, 70, 25);
	
	/**
	 * lightGray is (155, 155, 155), darker than the (192, 192, 192) of Color.LIGHT_GRAY;
	 * GraphColor.fromAwtColor also sends Color.WHITE here in LIGHT mode.
	 */
	static final Color lightGray = new Color(155, 155, 155); 
	static final Color gray = Color.GRAY;
	static final Color darkGray = Color.DARK_GRAY;
	
	static final Color black = Color.BLACK;
	/**
	 * observed and marker match black, so OBSERVED, MARKER and BLACK all give pure black in this
	 * mode.
	 */
	static final Color observed = Color.BLACK;
	static final Color marker = Color.BLACK;
}
