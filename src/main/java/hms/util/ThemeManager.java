/*
 * Sets up the Swing look and feel and UI font sizes once from the saved program settings, and lets
 * either be reapplied later. initialize runs under a lock and an initialized flag. It picks a
 * FlatLaf light or dark theme or the system look and feel, resizes every font default, derives a
 * locale font for the settings and, on macOS, sets menu and taskbar properties. Theme and font
 * changes both finish by refreshing every open window's component tree. A theme change also
 * recomputes the contrasting "modified" backgrounds used by input fields.
 */
package hms.util;

import com.formdev.flatlaf.FlatDarkLaf;
import com.formdev.flatlaf.FlatLightLaf;
import com.formdev.flatlaf.themes.FlatMacDarkLaf;
import com.formdev.flatlaf.themes.FlatMacLightLaf;

import hms.Icons;
import hms.gui.FontUtil;
import hms.gui.ChartUtil;
import hms.model.ProgramSettings;
import hms.model.data.DataStore;

import java.awt.Color;
import java.awt.Font;
import java.awt.Taskbar;
import java.awt.Window;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.border.TitledBorder;
import javax.swing.plaf.ColorUIResource;
import javax.swing.plaf.FontUIResource;

public class ThemeManager {
	private static final Logger log = Logger.getLogger(ThemeManager.class.getName());

	/**
	 * The lock serializes initialize and applyLookAndFeel, and the flag makes repeat initialize
	 * calls return early.
	 */
	private static final ReentrantLock lock = new ReentrantLock();
    private static boolean initialized = false;

	private ThemeManager() {
	}

	public static void initialize() {
		lock.lock();
		try {
			if (initialized)
				return;
			try {
				String osName = System.getProperty("os.name").toLowerCase();

				// Let the click that closes a popup menu reach the component beneath it.
				UIManager.put("PopupMenu.consumeEventOnClose", false);

				ProgramSettings settings = DataStore.getSettings();
				// With no settings, the null theme falls through to the system look and feel, and
				// the font size defaults to 12.
				LuminanceMode theme = (settings == null ? null : settings.getTheme());
				int fontSize = (settings == null ? 12 : settings.getFontSize());

				// applyLookAndFeel reacquires the lock already held here, which ReentrantLock
				// permits, and clears initialized; the finally below sets the flag back.
				applyLookAndFeel(theme);
				// Fonts are resized after the look and feel is installed, so applyFontSize walks
				// the new look and feel's font keys.
				applyFontSize(fontSize);

				Locale loc = (settings == null ? Locale.getDefault() : settings.getLocale());
				Font font = FontUtil.deriveLocaleFont(loc, Font.PLAIN, fontSize);

				// Store the derived font in the settings when they are available
				if (settings != null)
					settings.setFont(font);

				if (osName.startsWith("mac os x")) {
					System.setProperty("apple.laf.useScreenMenuBar", "true");
					System.setProperty("com.apple.mrj.application.apple.menu.about.name", "WikiStar");
					System.setProperty("apple.awt.brushMetalLook", "true");
					System.setProperty("apple.awt.textantialiasing", "true");
					Taskbar.getTaskbar().setIconImage(Icons.getIcon("PROG_48").getImage());
				}
			} finally {
				// Because this runs in a finally block, a step that throws still marks
				// initialization done, and later calls do not retry.
				initialized = true;
			}
		} finally {
			lock.unlock();
		}
	}

	public static Font getFont() {
		ProgramSettings settings = DataStore.getSettings();
		// getFont2 is read as it stands, and null is returned when no settings exist.
		return (settings == null ? null : settings.getFont2());
	}

	public static TitledBorder createTitledBorder(String title) {
		TitledBorder border = BorderFactory.createTitledBorder(title);
		Font font = getFont();
		// A null font leaves the border's default title font in place.
		if (font != null)
			border.setTitleFont(font);
		return border;
	}

	public static void applyFontSize(int fontSize) {
		Enumeration<Object> keys = UIManager.getDefaults().keys();
		while (keys.hasMoreElements()) {
			Object key = keys.nextElement();
			Object value = UIManager.get(key);

			// Only FontUIResource entries are resized, and each keeps its name and style, so a
			// bold 13-point entry becomes bold at fontSize; other values are skipped.
			if (value instanceof FontUIResource) {
				FontUIResource resource = (FontUIResource) value;
				UIManager.put(key, new FontUIResource(resource.getName(), resource.getStyle(), fontSize));
			}
		}
		// Refreshing the open windows makes already-built components pick up the new sizes.
		updateAllWindows();
	}

	public static void applyLookAndFeel(LuminanceMode theme) {
		String osName = System.getProperty("os.name").toLowerCase();
		initialized = false;
		lock.lock();
		try {
			if (LuminanceMode.LIGHT.equals(theme)) {
				if (osName.startsWith("mac os x"))
					FlatMacLightLaf.setup();
				else
					FlatLightLaf.setup();
			} else if (LuminanceMode.DARK.equals(theme)) {
				if (osName.startsWith("mac os x"))
					FlatMacDarkLaf.setup();
				else
					FlatDarkLaf.setup();
			} else {
				// Any theme other than LIGHT or DARK, including null, uses the system look and
				// feel; its reflective exceptions are wrapped below.
				UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
			}

			// Recompute the modified background colors for the new look and feel
			// and refresh the open windows.
			syncModifiedBackgrounds();
			updateAllWindows();
		} catch (UnsupportedLookAndFeelException | ClassNotFoundException | InstantiationException
				| IllegalAccessException e) {
			throw new RuntimeException(e);
		} finally {
			lock.unlock();
		}
	}

	private static void updateAllWindows() {
		Window[] windows = Window.getWindows();
		for (Window w : windows)
			SwingUtilities.updateComponentTreeUI(w);
	}

	public static void syncModifiedBackgrounds() {
		// Each background key maps to the key that receives its contrasting color.
		Map<Object, String> backgroundKeysAndModifiedKeys = new HashMap<Object, String>();
		backgroundKeysAndModifiedKeys.put("ComboBox.background", "ComboBox.modified");
		backgroundKeysAndModifiedKeys.put("TextField.background", "TextField.modified");
		backgroundKeysAndModifiedKeys.put("Spinner.background", "Spinner.modified");
		backgroundKeysAndModifiedKeys.put("TextArea.background", "TextArea.modified");

		Enumeration<Object> keys = UIManager.getDefaults().keys();
		while (keys.hasMoreElements()) {
			Object key = keys.nextElement();
			Object value = UIManager.get(key);

			// Only ColorUIResource values under these four keys are processed; a look and feel
			// lacking one leaves its modified key untouched.
			if ((value instanceof ColorUIResource) && (backgroundKeysAndModifiedKeys.containsKey(key))) {
				ColorUIResource color = (ColorUIResource) value;
				// contrastingColor receives a plain Color rebuilt from the resource's RGB value.
				Color newColor = ChartUtil.contrastingColor(new Color(color.getRGB()));
				UIManager.put(backgroundKeysAndModifiedKeys.get(key), newColor);
			}
		}
	}
}
