package hms.gui.results;

import hec.gfx2d.G2dLineProperties;
import hec.heclib.dss.DssDataType;

import hms.gui.colors.GraphColor;

/**
 * Creates the line properties of the curves of the results graphs. Computed curves take their
 * colour from a palette, by a number the caller gives or by the order their names were first
 * seen in the graph; observed curves are drawn in the observed colour with symbols. Period
 * values (averages and accumulations over a time step) are drawn as steps that hold each value
 * back over its period.
 */
public final class CurveFactory {

	/** The colours of computed curves, in the order they are handed out. */
	private static final GraphColor[] PALETTE = {GraphColor.BLUE, GraphColor.RED, GraphColor.GREEN,
		GraphColor.MAGENTA, GraphColor.ORANGE, GraphColor.CYAN, GraphColor.PURPLE, GraphColor.BROWN,
		GraphColor.DARK_BLUE, GraphColor.DARK_GREEN, GraphColor.DARK_RED, GraphColor.GRAY};

	/** The symbol drawn at the points of observed curves. */
	private static final int OBSERVED_SYMBOL = 4;

	private CurveFactory() {
	}

	/**
	 * @param number a style number; any number wraps into the palette
	 * @return a solid line of the palette colour of that number
	 */
	private static G2dLineProperties paletteLine(int number) {
		G2dLineProperties properties = new G2dLineProperties();
		properties.setLineColor(PALETTE[Math.floorMod(number, PALETTE.length)].forCurrentTheme());
		properties.setLineWidth(1.5f);
		properties.setLinePattern(G2dLineProperties.SOLID_STYLE_PATTERN);
		properties.setDrawLine(true);
		properties.setDrawPoints(false);
		return properties;
	}

	/**
	 * Draws period values as steps held back over their period.
	 */
	private static G2dLineProperties stepped(G2dLineProperties properties, DssDataType type) {
		if (type == DssDataType.PER_AVER || type == DssDataType.PER_CUM) {
			properties.setLineStepStyle(1);
			properties.setPeriodStepStyle(1);
		}
		return properties;
	}

	/**
	 * @return a line in the observed colour with a symbol at each point, skipped where they crowd
	 */
	private static G2dLineProperties observedLine() {
		G2dLineProperties properties = new G2dLineProperties();
		properties.setLineColor(GraphColor.OBSERVED.forCurrentTheme());
		properties.setLineWidth(1.0f);
		properties.setDrawLine(true);
		properties.setDrawPoints(true);
		properties.setSymbolType(OBSERVED_SYMBOL);
		properties.setSymbolSize(4.0f);
		properties.setSymbolLineColor(GraphColor.OBSERVED.forCurrentTheme());
		properties.setSymbolFillColor(GraphColor.OBSERVED.forCurrentTheme());
		properties.setAutoSkipPoints(true);
		return properties;
	}

	/**
	 * The properties of a curve by its name: the style a template sets, in the colour the graph
	 * gave that name.
	 *
	 * @param name the curve's name
	 * @param context the graph's curves
	 * @param template the style to copy, or null for a solid line
	 * @return the properties
	 */
	public static G2dLineProperties createLineProperties(String name, SeriesLookup context,
			G2dLineProperties template) {
		G2dLineProperties properties = paletteLine(context.styleOf(name));
		if (template != null) {
			properties.setLineWidth(template.lineWidth);
			properties.setLinePattern(template.linePattern);
			properties.setDrawLine(template.drawLine);
			properties.setDrawPoints(template.drawPoints);
			properties.setSymbolType(template.symbolType);
			properties.setSymbolSize(template.symbolSize);
			properties.setSymbolLineColor(properties.getLineColor());
			properties.setSymbolFillColor(properties.getLineColor());
			properties.setFillType(template.fillType);
			properties.setFillColor(properties.getLineColor());
			properties.setFillPattern(template.fillPattern);
			properties.setLineStepStyle(template.lineStepStyle);
			properties.setPeriodStepStyle(template.periodStepStyle);
			properties.setAutoSkipPoints(template.autoSkipPoints);
		}
		return properties;
	}

	/**
	 * The properties of a computed curve in the palette colour of a number.
	 *
	 * @param context the graph's curves, which learn the curve's name
	 * @param number the style number
	 * @param type the data type of the curve's values
	 * @param name the curve's name
	 * @return the properties
	 */
	public static G2dLineProperties createLineProperties(SeriesLookup context, int number, DssDataType type,
			String name) {
		context.styleOf(name);
		return stepped(paletteLine(number), type);
	}

	/**
	 * The properties of a computed curve of instantaneous values in the palette colour of a
	 * number.
	 *
	 * @param context the graph's curves, which learn the curve's name
	 * @param number the style number
	 * @param name the curve's name
	 * @return the properties
	 */
	public static G2dLineProperties createLineProperties(SeriesLookup context, int number, String name) {
		return createLineProperties(context, number, DssDataType.INST_VAL, name);
	}

	/**
	 * The properties of a curve in the palette colour of a number, as
	 * {@link #createLineProperties(SeriesLookup, int, DssDataType, String)}.
	 */
	public static G2dLineProperties getIndexedLineProperties(SeriesLookup context, int number, DssDataType type,
			String name) {
		return createLineProperties(context, number, type, name);
	}

	/**
	 * The properties of a computed curve in the colour the graph gives its name.
	 *
	 * @param context the graph's curves
	 * @param type the data type of the curve's values
	 * @param name the curve's name
	 * @return the properties
	 */
	public static G2dLineProperties getLineProperties(SeriesLookup context, DssDataType type, String name) {
		return stepped(paletteLine(context.styleOf(name)), type);
	}

	/**
	 * The properties of a graph's main curve: the first palette colour, drawn wider.
	 *
	 * @param context the graph's curves, which learn the curve's name
	 * @param type the data type of the curve's values
	 * @param name the curve's name
	 * @return the properties
	 */
	public static G2dLineProperties getPrimaryLineProperties(SeriesLookup context, DssDataType type, String name) {
		G2dLineProperties properties = createLineProperties(context, 0, type, name);
		properties.setLineWidth(2.0f);
		return properties;
	}

	/**
	 * The properties of a reservoir's storage curve, drawn dashed to set it apart from flows.
	 *
	 * @param context the graph's curves, which learn the curve's name
	 * @param number the style number
	 * @param type the data type of the curve's values
	 * @param name the curve's name
	 * @return the properties
	 */
	public static G2dLineProperties createStorageProperties(SeriesLookup context, int number, DssDataType type,
			String name) {
		G2dLineProperties properties = createLineProperties(context, number, type, name);
		properties.setLinePattern(G2dLineProperties.DASH_STYLE_PATTERN);
		return properties;
	}

	/**
	 * The properties of a reservoir's pool elevation curve, drawn dotted to set it apart from
	 * flows.
	 *
	 * @param context the graph's curves, which learn the curve's name
	 * @param number the style number
	 * @param type the data type of the curve's values
	 * @param name the curve's name
	 * @return the properties
	 */
	public static G2dLineProperties createReservoirProperties(SeriesLookup context, int number, DssDataType type,
			String name) {
		G2dLineProperties properties = createLineProperties(context, number, type, name);
		properties.setLinePattern(G2dLineProperties.DOT_STYLE_PATTERN);
		return properties;
	}

	/**
	 * The properties of an observed curve.
	 *
	 * @param context the graph's curves, which learn the curve's name
	 * @param type the data type of the curve's values
	 * @param name the curve's name
	 * @return the properties
	 */
	public static G2dLineProperties createObservedLineProperties(SeriesLookup context, DssDataType type,
			String name) {
		context.styleOf(name);
		return stepped(observedLine(), type);
	}

	/**
	 * The properties of an observed reservoir storage or elevation curve: observed, dashed.
	 *
	 * @param context the graph's curves, which learn the curve's name
	 * @param type the data type of the curve's values
	 * @param name the curve's name
	 * @return the properties
	 */
	public static G2dLineProperties createObservedReservoirLineProperties(SeriesLookup context, DssDataType type,
			String name) {
		G2dLineProperties properties = createObservedLineProperties(context, type, name);
		properties.setLinePattern(G2dLineProperties.DASH_STYLE_PATTERN);
		return properties;
	}

	/**
	 * The properties of an observed outflow curve.
	 *
	 * @param context the graph's curves, which learn the curve's name
	 * @param name the curve's name
	 * @return the properties
	 */
	public static G2dLineProperties createObservedOutflowLineProperties(SeriesLookup context, String name) {
		return createObservedLineProperties(context, DssDataType.INST_VAL, name);
	}

	/**
	 * The properties of an observed inflow curve: symbols only, so it stands apart from the
	 * observed outflow.
	 *
	 * @param context the graph's curves, which learn the curve's name
	 * @param name the curve's name
	 * @return the properties
	 */
	public static G2dLineProperties createObservedInflowProperties(SeriesLookup context, String name) {
		G2dLineProperties properties = createObservedLineProperties(context, DssDataType.INST_VAL, name);
		properties.setDrawLine(false);
		return properties;
	}

	/**
	 * The properties of an observed stage curve: observed, dotted.
	 *
	 * @param context the graph's curves, which learn the curve's name
	 * @param name the curve's name
	 * @return the properties
	 */
	public static G2dLineProperties createObservedStageProperties(SeriesLookup context, String name) {
		G2dLineProperties properties = createObservedLineProperties(context, DssDataType.INST_VAL, name);
		properties.setLinePattern(G2dLineProperties.DOT_STYLE_PATTERN);
		return properties;
	}
}
