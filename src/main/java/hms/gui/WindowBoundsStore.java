package hms.gui;

import hms.util.StringUtil;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.OpenOption;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Uses properties file in user folder to store and load a window location and
 * size.
 * <p>
 * The location of the window is expected to be in the screen space of one or
 * more displays. If the location cannot be loaded and used, null is returned.
 */
public interface WindowBoundsStore {

	/**
	 * Component whose location and size are stored.
	 */
	public Component getComponent();

	/**
	 * Store the location and size of this component.
	 * 
	 */
	public default void saveBounds() {
		final Logger logger = Logger.getLogger(this.getClass().getName());

		final Component component = getComponent();
		final String className = getClass().getSimpleName();

		final String ds = File.separator;
		// The file name is the simple class name plus ".properties", so a class MainFrame uses
		// MainFrame.properties. Two implementations with the same simple name in different
		// packages share one file.
		final Path path = Paths.get(StringUtil.getSettingsDirectory() + ds + className
				+ ".properties");
		try {
			// If the directory cannot be created, the failure is only logged. The write below then
			// fails and is logged separately.
			Files.createDirectories(path.getParent());
		} catch (final IOException ioe) {
			logger.log(Level.SEVERE, ioe, ioe::getMessage);
		}

		// CREATE with TRUNCATE_EXISTING replaces any earlier contents instead of appending to
		// them.
		final OpenOption[] options = { StandardOpenOption.CREATE,
				StandardOpenOption.TRUNCATE_EXISTING };
		try (OutputStream os = Files.newOutputStream(path, options)) {
			final Properties p = new Properties();
			// The keys x, y, w and h must match the ones read by loadLocation and loadSize.
			p.setProperty("x", String.valueOf(component.getX()));
			p.setProperty("y", String.valueOf(component.getY()));
			p.setProperty("w", String.valueOf(component.getWidth()));
			p.setProperty("h", String.valueOf(component.getHeight()));
			p.store(os, null);
		} catch (final IOException ioe) {
			logger.log(Level.SEVERE, ioe, ioe::getMessage);
		}
	}

	/**
	 * Load the saved location based on the class name of this instance. If the
	 * the location is not on any screen or is invalid for any reason, this
	 * method will return null.
	 * 
	 * @return saved location or null
	 */
	public default Point loadLocation() {
		final String className = getClass().getSimpleName();

		final String ds = File.separator;
		final Path path = Paths.get(StringUtil.getSettingsDirectory() + ds + className
				+ ".properties");
		if (Files.exists(path)) {
			try (InputStream is = Files.newInputStream(path)) {
				final Properties p = new Properties();
				p.load(is);

				final String xs = p.getProperty("x");
				final String ys = p.getProperty("y");

				// A missing key gives null, and Integer.parseInt(null) throws
				// NumberFormatException. That is caught below, so a partial file yields null.
				final int x = Integer.parseInt(xs);
				final int y = Integer.parseInt(ys);

				final Point newLocation = new Point(x, y);
				// A location on no current screen is rejected, for example after a display is
				// removed. Only the location is checked here.
				if (ChartUtil.isOnAnyScreen(newLocation)) {
					return newLocation;
				} else {
					return null;
				}
			} catch (final IOException | NumberFormatException nfe) {
				final Logger logger = Logger.getLogger(this.getClass()
						.getName());
				logger.log(Level.SEVERE, nfe, nfe::getMessage);
			}
		}

		return null;
	}

	/**
	 * Load the saved size based on the class name of this instance. If the
	 * size is invalid for any reason, this method will return null.
	 * 
	 * @return saved size or null
	 */
	public default Dimension loadSize() {
		final String className = getClass().getSimpleName();

		final String ds = File.separator;
		final Path path = Paths.get(StringUtil.getSettingsDirectory() + ds + className
				+ ".properties");
		if (Files.exists(path)) {
			try (InputStream is = Files.newInputStream(path)) {
				final Properties p = new Properties();
				p.load(is);

				final String ws = p.getProperty("w");
				final String hs = p.getProperty("h");

				final int w = Integer.parseInt(ws);
				final int h = Integer.parseInt(hs);

				// The size is returned without range checks, so zero or negative saved values pass
				// through.
				final Dimension newLocation = new Dimension(w, h);
				return newLocation;
			} catch (final IOException | NumberFormatException nfe) {
				final Logger logger = Logger.getLogger(this.getClass()
						.getName());
				logger.log(Level.SEVERE, nfe, nfe::getMessage);
			}
		}

		return null;
	}
}
