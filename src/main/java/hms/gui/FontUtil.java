package hms.gui;

import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphVector;
import java.time.LocalDate;
import java.time.Month;
import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;
import java.time.format.TextStyle;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import javax.swing.UIManager;

/// Provides locale-aware font selection based on [Font.canDisplayUpTo] coverage.
///
public final class FontUtil {

  /**
   * Holds one font per locale, shared across threads. computeIfAbsent searches once for each new
   * locale, and findFont never returns null, so every result is stored.
   */
  private static final ConcurrentMap<Locale, Font> fontCache = new ConcurrentHashMap<>();

  /// Returns a font that can render all characters for the specified locale. If no
  /// font is found, an alternative font is returned.
  ///
  /// @param locale the locale for which a font is desired.
  /// @param style  the desired font style.
  /// @param size   the desired font size.
  /// @return a font.
  ///
  public static Font deriveLocaleFont(Locale locale, int style, int size) {
    // return font for `locale` if one is cached; otherwise, find a font
    return fontCache.computeIfAbsent(locale, FontUtil::findFont).deriveFont(style, size);
  }

  /// Returns a font that can render all characters for the specified locale. If no font is found,
  /// JRE's "Dialog" font is returned.
  ///
  /// @param locale the locale for which a font is desired.
  /// @return a font.
  ///
  private static Font findFont(Locale locale) {

    // create sample string representing `locale`
    var sample = sampleText(locale);

    // our preferred choice is the `Label.font` default for the current look and feel
    var font = UIManager.getFont("Label.font");

    // if `font` is valid, not a standard family and can display the complete sample, then use it
    if (font != null && !isStandardFamily(font) && canDisplay(font, sample)) {
      return font;
    }

    // otherwise, find a font that can display the complete locale sample
    var env = GraphicsEnvironment.getLocalGraphicsEnvironment();
    // Families are tried in the order the environment lists them, so the first full match wins.
    for (var name : env.getAvailableFontFamilyNames()) {
      // Size 12 is used only for the coverage test. deriveLocaleFont applies the requested style
      // and size afterwards.
      font = new Font(name, Font.PLAIN, 12);
      if (!isStandardFamily(font) && canDisplay(font, sample)) {
        return font;
      }
    }

    // if we can't find a font that can display the sample, default to JRE's DIALOG
    return new Font(Font.DIALOG, Font.PLAIN, 12);
  }

  /// Returns `true` only if the specified font can display every character in `text`. If the font
  /// reports that it can display the text but a glyph is the `.notdef` glyph (index `0`), the
  /// method also returns `false`.
  ///
  /// @param font the font to evaluate.
  /// @param text the character string of glyphs to represent.
  /// @return `true` when `font` has glyphs for the complete `text`; `false` otherwise.
  ///
  /// #see [Font#canDisplayUpTo(String)]
  /// #see [GlyphVector#getGlyphCode(int)]
  ///
  private static boolean canDisplay(Font font, String text) {
    // canDisplayUpTo returns -1 only when every character maps. Any other value is the index of
    // the first character that fails.
    if (font.canDisplayUpTo(text) != -1) {
      return false;
    }

    // A null transform means identity. Only glyph codes are read here, not metrics.
    var context     = new FontRenderContext(null, false, false);
    var glyphVector = font.createGlyphVector(context, text);

    for (int i = 0; i < glyphVector.getNumGlyphs(); i++) {
      if (glyphVector.getGlyphCode(i) == 0) {
        return false;
      }
    }

    return true;
  }

  /// Returns `true` if `font` is one of the standard predefined font families.
  ///
  /// @param font the font to test
  /// @return `true` if the specified font is standard; `false` otherwise
  ///
  /// #see [Font#getFamily(Locale)]
  ///
  private static boolean isStandardFamily(Font font) {
    // The family is read in English so the comparison with the logical names works under any
    // default locale.
    final var name = font.getFamily(Locale.ENGLISH);
    return Font.DIALOG.equalsIgnoreCase(name)
            || Font.DIALOG_INPUT.equalsIgnoreCase(name)
            || Font.SANS_SERIF.equalsIgnoreCase(name)
            || Font.SERIF.equalsIgnoreCase(name)
            || Font.MONOSPACED.equalsIgnoreCase(name);
  }

  /// Returns a sample string that can be used to determine if a font can display glyphs necessary
  /// for the locale.
  ///
  /// @param locale the locale to sample.
  /// @return a string of characters with which to test a font.
  ///
  static String sampleText(Locale locale) {
    // The sample joins the display name, the date in each of the four FormatStyle values, and 24
    // month names (SHORT and FULL for all twelve). The date is fixed, so the sample and the chosen
    // font do not change from day to day.
    final var sb = new StringBuilder();

    // 1) Locale display name
    sb.append(locale.getDisplayName(locale));

    // 2) A fixed date formatted in every localized style
    final var date = LocalDate.of(2025, Month.DECEMBER, 31);
    for (FormatStyle style : FormatStyle.values()) {
      try {
        final var formatter = DateTimeFormatter.ofLocalizedDate(style).withLocale(locale);
        sb.append(formatter.format(date));
      } catch (RuntimeException _) {
        // some combinations may not be available for a given locale
      }
    }

    // 3) Month names in various text styles
    for (Month m : Month.values()) {
      sb.append(m.getDisplayName(TextStyle.SHORT, locale));
      sb.append(m.getDisplayName(TextStyle.FULL, locale));
    }

    return sb.toString();
  }
}
