/*
 * Holds the shades GraphColor.getIntense returns; forCurrentTheme never selects them, so these
 * values ignore the luminance mode. Each field is a package-private static final Color read by one
 * GraphColor constant. The palette matches ClassicColors except for darkBlue, blueGreen,
 * darkPurple and lightBrown, but the two classes keep separate fields, so editing a shared value
 * in one does not change the other.
 */
package hms.gui.colors;

import java.awt.Color;

class IntenseColors
{
	static final Color magenta     = Color.MAGENTA;
	static final Color pink        = Color.PINK;
	static final Color darkPink    = new Color(255, 0, 51);
	
	static final Color lightRed    = new Color(251, 154, 153);
	static final Color red         = Color.RED;
	static final Color darkRed     = new Color(227,26,28);

	static final Color lightOrange = new Color(253,191,111);
	static final Color orange      = new Color(255, 153, 51);
	static final Color darkOrange  = new Color(255,127,0);
	
	static final Color yellow = Color.YELLOW;
	
	static final Color lightBlue   = new Color(166,206,227);
	static final Color mediumBlue  = new Color(102,153,255);
	static final Color blue        = Color.BLUE;
	/**
	 * darkBlue (31, 120, 180) is one of the four values that differ from the classic palette,
	 * whose darkBlue is (51, 0, 255).
	 */
	static final Color darkBlue    = new Color(31, 120, 180);
	
	static final Color blueGreen  = new Color(102, 153, 153);
	static final Color cyan       = Color.CYAN;
	static final Color lightGreen = new Color(178,223,138);
	static final Color green      = new Color(102, 204, 51);
	static final Color darkGreen  = new Color(51,160,44);
	
	static final Color lightPurple = new Color(202,178,214);
	static final Color purple      = new Color(204, 0, 255);
	static final Color darkPurple  = new Color(106,61,154);

	static final Color lightBrown  = new Color(255, 255, 153);
	static final Color brown       = new Color(102, 51, 0);
	static final Color darkBrown   = new Color(177, 89, 40);
	
	static final Color lightGray   = Color.LIGHT_GRAY;
	static final Color gray        = Color.GRAY;
	static final Color darkGray    = Color.DARK_GRAY;

	static final Color black       = Color.BLACK;
	static final Color observed    = Color.BLACK;
	static final Color marker      = Color.BLACK;
}
