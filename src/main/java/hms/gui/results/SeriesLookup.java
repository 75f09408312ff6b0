package hms.gui.results;

import hec.gfx2d.G2dGlyph;
import hec.gfx2d.Viewport;

import java.util.HashMap;
import java.util.Map;

/**
 * Remembers, for the curves of one graph, which viewport each sits in and which style each was
 * given, so that a curve keeps its place and colour when the graph is laid out or loaded again.
 * Viewports are keyed by their position, top to bottom.
 */
public class SeriesLookup {

	/** The viewport key of each curve, by the curve's name. */
	private final Map<String, String> viewports = new HashMap<>();

	/** The style number of each curve, by the curve's name, in the order they were first seen. */
	private final Map<String, Integer> styles = new HashMap<>();

	/**
	 * @param name a curve's name
	 * @return the key of the viewport the curve sits in, or null for a curve not laid out
	 */
	public String lookup(String name) {
		return name == null ? null : viewports.get(name);
	}

	/**
	 * The style number of a curve: the next free one the first time its name is seen, the same one
	 * afterwards.
	 *
	 * @param name the curve's name
	 * @return the style number
	 */
	int styleOf(String name) {
		return styles.computeIfAbsent(String.valueOf(name), key -> styles.size());
	}

	/**
	 * Records the viewport of every curve of a newly laid out graph.
	 *
	 * @param laidOut the graph's viewports, top to bottom
	 */
	void record(Viewport[] laidOut) {
		viewports.clear();
		for (int i = 0; i < laidOut.length; i++) {
			for (G2dGlyph glyph : laidOut[i].getGlyphVector()) {
				if (glyph.getLine() != null && glyph.getLine().getName() != null) {
					viewports.put(glyph.getLine().getName(), String.valueOf(i));
				}
			}
		}
	}

	/**
	 * Finds a viewport by its key.
	 *
	 * @param laidOut the graph's viewports, top to bottom
	 * @param key the key, or null
	 * @return the viewport, or null for a key that names none
	 */
	Viewport viewport(Viewport[] laidOut, String key) {
		if (key == null) {
			return null;
		}
		try {
			int position = Integer.parseInt(key);
			return position >= 0 && position < laidOut.length ? laidOut[position] : null;
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/**
	 * Forgets every curve.
	 */
	void clear() {
		viewports.clear();
		styles.clear();
	}
}
