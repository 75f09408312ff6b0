package hms.gui.results;

import hec.gfx2d.G2dLineProperties;
import hec.heclib.dss.DssDataType;

import hms.gui.colors.GraphColor;

/**
 * Picks the style of a curve from the group of results it belongs to and the data type of its
 * values. The graphs colour each curve afterwards by its name; the style sets its width,
 * pattern, steps, fill and symbols.
 */
public class CurveStyler {

	/**
	 * The style of a curve.
	 *
	 * @param dataType the data type of the curve's values, such as "PER-CUM" or "INST-VAL"
	 * @param group the group of results the curve belongs to
	 * @return the style
	 */
	public G2dLineProperties getLineProperties(String dataType, ResultType group) {
		G2dLineProperties properties = new G2dLineProperties();
		properties.setLineWidth(1.5f);
		properties.setDrawLine(true);
		properties.setLinePattern(G2dLineProperties.SOLID_STYLE_PATTERN);
		DssDataType type = DssDataType.fromString(dataType);
		if (type == DssDataType.PER_AVER || type == DssDataType.PER_CUM) {
			properties.setLineStepStyle(1);
			properties.setPeriodStepStyle(1);
		}
		switch (group == null ? ResultType.UNDEFINED : group) {
			case INCREMENTAL_DEPTHS -> {
				// Depths per step hang from the top of the viewport as filled bars.
				properties.setLineStepStyle(1);
				properties.setPeriodStepStyle(1);
				properties.setFillType(1);
				properties.setFillColor(GraphColor.LIGHT_BLUE.forCurrentTheme());
				properties.setLineColor(GraphColor.BLUE.forCurrentTheme());
			}
			case OBSERVED_AND_REFERENCE_FLOW -> {
				properties.setLineColor(GraphColor.OBSERVED.forCurrentTheme());
				properties.setLineWidth(1.0f);
				properties.setDrawPoints(true);
				properties.setSymbolType(4);
				properties.setSymbolSize(4.0f);
				properties.setSymbolLineColor(GraphColor.OBSERVED.forCurrentTheme());
				properties.setSymbolFillColor(GraphColor.OBSERVED.forCurrentTheme());
				properties.setAutoSkipPoints(true);
			}
			case FLOW -> {
				properties.setLineWidth(2.0f);
				properties.setLineColor(GraphColor.BLUE.forCurrentTheme());
			}
			case TEMPERATURES -> properties.setLineColor(GraphColor.RED.forCurrentTheme());
			case STAGE, RESERVOIR_ELEVATION, CUMULATIVE_DEPTHS, GROUNDWATER_RELEASE, STORAGE_DEPTHS, SNOW_PACK_DENSITY,
					SNOW_PACK_ENERGY, SNOW_MELT_RATE, ET_DEPTHS -> {
				// The second group of a shared viewport sits on the right axis and is dashed.
				properties.setLinePattern(G2dLineProperties.DASH_STYLE_PATTERN);
				properties.setLineColor(GraphColor.DARK_GREEN.forCurrentTheme());
			}
			default -> properties.setLineColor(GraphColor.DARK_BLUE.forCurrentTheme());
		}
		return properties;
	}

	/**
	 * The style of a curve, as {@link #getLineProperties}.
	 *
	 * @param dataType the data type of the curve's values
	 * @param group the group of results the curve belongs to
	 * @return the style
	 */
	public G2dLineProperties getStyle(String dataType, ResultType group) {
		return getLineProperties(dataType, group);
	}
}
