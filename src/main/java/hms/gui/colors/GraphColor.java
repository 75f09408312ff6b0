/*
 * Maps each named graph color to four shades, one from each palette class, and picks among them at
 * call time. forCurrentTheme reads the luminance mode from the shared DataStore on every call. It
 * returns the HighLuminanceColors shade in LIGHT mode, the LowLuminanceColors shade in DARK mode
 * and the ClassicColors shade otherwise. The IntenseColors shade is reachable only through
 * getIntense. fromAwtColor lets callers holding a plain java.awt.Color constant get its themed
 * equivalent, and since nothing is cached, a mode change in DataStore shows up on the next call
 * without rebuilding anything.
 */
package hms.gui.colors;

import hms.model.data.DataStore;
import hms.util.LuminanceMode;

import java.awt.Color;

/**
 * A collection of common graph lines, points, and segments colors.
 * The enumerator's name provides hints on it's brightness and hue
 * 
 */
public enum GraphColor
{
	   /*                  Classic                       Intense                       LowLuminance                            HighLuminance */
	/* Pinks/Magentas */
	MAGENTA (               ClassicColors.magenta,        IntenseColors.magenta,        LowLuminanceColors.magenta,             HighLuminanceColors.magenta     ),
	/**
	 * Each constant passes its shades in the fixed order classic, intense, low luminance, high
	 * luminance, matching the constructor; swapping two arguments silently swaps the palettes they
	 * appear in.
	 */
	PINK(                   ClassicColors.pink,           IntenseColors.pink,           LowLuminanceColors.pink,                HighLuminanceColors.pink        ),
	DARK_PINK(              ClassicColors.darkPink,       IntenseColors.darkPink,       LowLuminanceColors.darkPink,            HighLuminanceColors.darkPink    ),
	
	LIGHT_RED(              ClassicColors.lightRed,       IntenseColors.lightRed,       LowLuminanceColors.lightRed,            HighLuminanceColors.lightRed    ),
	RED(                    ClassicColors.red,            IntenseColors.red,            LowLuminanceColors.red,                 HighLuminanceColors.red         ),
	DARK_RED(               ClassicColors.darkRed,        IntenseColors.darkRed,        LowLuminanceColors.darkRed,             HighLuminanceColors.darkRed     ),
	
	LIGHT_ORANGE(           ClassicColors.lightOrange,    IntenseColors.lightOrange,    LowLuminanceColors.lightOrange,         HighLuminanceColors.lightOrange ),
	ORANGE(                 ClassicColors.orange,         IntenseColors.orange,         LowLuminanceColors.orange,              HighLuminanceColors.orange      ),
	DARK_ORANGE(            ClassicColors.darkOrange,     IntenseColors.darkOrange,     LowLuminanceColors.darkOrange,          HighLuminanceColors.darkOrange  ),
	
	YELLOW(                 ClassicColors.yellow,         IntenseColors.yellow,         LowLuminanceColors.yellow,              HighLuminanceColors.yellow      ),
	
	LIGHT_BLUE(             ClassicColors.lightBlue,      IntenseColors.lightBlue,      LowLuminanceColors.lightBlue,           HighLuminanceColors.lightBlue   ),
	MEDIUM_BLUE(            ClassicColors.mediumBlue,     IntenseColors.mediumBlue,     LowLuminanceColors.mediumBlue,          HighLuminanceColors.mediumBlue  ),
	BLUE(                   ClassicColors.blue,           IntenseColors.blue,           LowLuminanceColors.blue,                HighLuminanceColors.blue        ),
	DARK_BLUE(              ClassicColors.darkBlue,       IntenseColors.darkBlue,       LowLuminanceColors.darkBlue,            HighLuminanceColors.darkBlue    ),
	
	CYAN(                   ClassicColors.cyan,           IntenseColors.cyan,           LowLuminanceColors.cyan,                HighLuminanceColors.cyan        ),
	BLUE_GREEN(             ClassicColors.blueGreen,      IntenseColors.blueGreen,      LowLuminanceColors.blueGreen,           HighLuminanceColors.blueGreen   ),
	LIGHT_GREEN(            ClassicColors.lightGreen,     IntenseColors.lightGreen,     LowLuminanceColors.lightGreen,          HighLuminanceColors.lightGreen  ),
	GREEN(                  ClassicColors.green,          IntenseColors.green,          LowLuminanceColors.green,               HighLuminanceColors.green       ),
	DARK_GREEN(             ClassicColors.darkGreen,      IntenseColors.darkGreen,      LowLuminanceColors.darkGreen,           HighLuminanceColors.darkGreen   ),
	
	LIGHT_PURPLE(           ClassicColors.lightPurple,    IntenseColors.lightPurple,    LowLuminanceColors.lightPurple,         HighLuminanceColors.lightPurple ),
	PURPLE(                 ClassicColors.purple,         IntenseColors.purple,         LowLuminanceColors.purple,              HighLuminanceColors.purple      ),
	DARK_PURPLE(            ClassicColors.darkPurple,     IntenseColors.darkPurple,     LowLuminanceColors.darkPurple,          HighLuminanceColors.darkPurple  ),
	
	LIGHT_BROWN(            ClassicColors.lightBrown,     IntenseColors.lightBrown,     LowLuminanceColors.lightBrown,          HighLuminanceColors.lightBrown  ),
	BROWN(                  ClassicColors.brown,          IntenseColors.brown,          LowLuminanceColors.brown,               HighLuminanceColors.brown       ),
	DARK_BROWN(             ClassicColors.darkBrown,      IntenseColors.darkBrown,      LowLuminanceColors.darkBrown,           HighLuminanceColors.darkBrown   ),

	LIGHT_GRAY(             ClassicColors.lightGray,      IntenseColors.lightGray,      LowLuminanceColors.lightGray,           HighLuminanceColors.lightGray   ),
	GRAY(                   ClassicColors.gray,           IntenseColors.gray,           LowLuminanceColors.gray,                HighLuminanceColors.gray        ),
	DARK_GRAY(              ClassicColors.darkGray,       IntenseColors.darkGray,       LowLuminanceColors.darkGray,            HighLuminanceColors.darkGray    ),
	
	/**
	 * In DARK mode BLACK resolves to the foreground of a plain JPanel rather than a fixed color,
	 * while the classic, intense and light palettes all give pure black.
	 */
	BLACK(                  ClassicColors.black,          IntenseColors.black,          LowLuminanceColors.defaultForeground,   HighLuminanceColors.black       ),
	/**
	 * OBSERVED and MARKER are black in the classic, intense and light palettes but become the
	 * near-white (240, 240, 240) in DARK mode.
	 */
	OBSERVED(               ClassicColors.observed,       IntenseColors.observed,       LowLuminanceColors.white,               HighLuminanceColors.observed    ),
	MARKER(                 ClassicColors.marker,         IntenseColors.marker,         LowLuminanceColors.white2,              HighLuminanceColors.marker      );
	
	/* The implementation details behind the Enum */
	private final Color
			classic,
			intense,
			lowLuminance,
			highLuminance;
	
	/**
	 * Instantiate the enumerator with a four different shades of the needed color.
	 * @param classic Color used when neither the light nor the dark luminance mode is active
	 * @param intense Color returned by getIntense()
	 * @param lowLuminance Color used in the dark luminance mode
	 * @param highLuminance Color used in the light luminance mode
	 */
	GraphColor(final Color classic, final Color intense, final Color lowLuminance, final Color highLuminance)
	{
		// Shades are stored as given with no null check; a null argument would come back as null
		// from forCurrentTheme or getIntense.
		this.classic = classic;
		this.intense = intense;
		this.lowLuminance = lowLuminance;
		this.highLuminance = highLuminance;
	}
	
	/**
	 * Retrieves the color to use based on the current luminance mode
	 * @return The light or dark shade for those modes, otherwise the classic one
	 */
	public Color forCurrentTheme()
	{
		// The mode is fetched on each call rather than stored in the constant, so one constant
		// gives different shades as the mode changes.
		final LuminanceMode luminance = DataStore.getInstance().getLuminanceMode();
		if (luminance == LuminanceMode.LIGHT)
			return highLuminance;
		else if (luminance == LuminanceMode.DARK)
			return lowLuminance;
		// Any other mode value, null included, falls through to the classic shade.
		return classic;
	}
	
	/** Maps a standard AWT color to the matching graph color for the current theme */
	public static Color fromAwtColor(final Color color)
	{
		// Matching uses Color.equals, which compares the packed RGB and alpha value, so any Color
		// with the same channels as a tested constant matches, not only that instance. For
		// example, Color.ORANGE is (255, 200, 0), and in classic mode it comes back as
		// ClassicColors.orange, (255, 153, 51), a visibly different shade. Each tested constant
		// has a distinct value, so the order of the checks does not change the result.
		if (Color.RED.equals(color))
			return GraphColor.RED.forCurrentTheme();
		if (Color.PINK.equals(color))
			return GraphColor.PINK.forCurrentTheme();
		if (Color.ORANGE.equals(color))
			return GraphColor.ORANGE.forCurrentTheme();
		if (Color.YELLOW.equals(color))
			return GraphColor.YELLOW.forCurrentTheme();
		if (Color.MAGENTA.equals(color))
			return GraphColor.MAGENTA.forCurrentTheme();
		if (Color.GREEN.equals(color))
			return GraphColor.GREEN.forCurrentTheme();
		if (Color.LIGHT_GRAY.equals(color))
			return GraphColor.LIGHT_GRAY.forCurrentTheme();
		if (Color.GRAY.equals(color))
			return GraphColor.GRAY.forCurrentTheme();
		if (Color.DARK_GRAY.equals(color))
			return GraphColor.DARK_GRAY.forCurrentTheme();
		if (Color.CYAN.equals(color))
			return GraphColor.CYAN.forCurrentTheme();
		if (Color.BLUE.equals(color))
			return GraphColor.BLUE.forCurrentTheme();
		if (Color.BLACK.equals(color))
			return GraphColor.BLACK.forCurrentTheme();
		// White has no entry of its own and maps to LIGHT_GRAY; in LIGHT mode that yields (155,
		// 155, 155).
		if (Color.WHITE.equals(color))
			return GraphColor.LIGHT_GRAY.forCurrentTheme();
		// Colors not listed, and null as well since Color.RED.equals(null) is false, are returned
		// unchanged and so are not adapted to the theme.
		return color; // Return whatever we got in the first place
	}

	/**
	 * Returns the intense shade whatever the current luminance mode is.
	 */
	public Color getIntense()
	{
		return intense;
	}
}
