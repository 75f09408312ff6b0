package hms.model.forecast;

import hms.UnitDimension;
import hms.ParameterValue;
import hms.model.basin.blend.BlendMethod;
import hms.util.ParameterLine;

import java.io.PrintWriter;
import java.util.List;

/**
 * How a forecast alternative blends computed into observed flow at one element that blends: on or
 * off, the blend method, its weight and durations in hours, and whether the blend carries on.
 * Values left unset keep the element's own.
 */
public class ElementOverride extends Adjustment {

    private final String elementName;
    private boolean blendEnabled;
    private BlendMethod blendMethod;
    private final ParameterValue blendWeight;
    private final ParameterValue blendDuration;
    private final ParameterValue taperDuration;
    private boolean carryover;

    /**
     * A new override blends by a linear taper, with no value set.
     *
     * @param elementName the name of the element
     * @param alternative the alternative the override belongs to
     */
    public ElementOverride(String elementName, ForecastAlternative alternative) {
        super(alternative);
        this.elementName = elementName;
        this.blendEnabled = true;
        this.blendMethod = BlendMethod.LINEAR_TAPER_BLEND;
        this.blendWeight = new ParameterValue(0.0, 1.0, 2, UnitDimension.NON_DIMENSIONAL, "", "");
        this.blendDuration = new ParameterValue(0.0, 1.0e4, 2, UnitDimension.NON_DIMENSIONAL, "HR", "HR");
        this.taperDuration = new ParameterValue(0.0, 1.0e4, 2, UnitDimension.NON_DIMENSIONAL, "HR", "HR");
        this.carryover = false;
    }

    /**
     * @param other the override to copy
     * @param alternative the alternative the copy belongs to
     */
    public ElementOverride(ElementOverride other, ForecastAlternative alternative) {
        super(other, alternative);
        this.elementName = other.getElementName();
        this.blendEnabled = other.isBlendEnabled();
        this.blendMethod = other.getBlendMethod();
        this.blendWeight = new ParameterValue(other.getBlendWeight());
        this.blendDuration = new ParameterValue(other.getBlendDuration());
        this.taperDuration = new ParameterValue(other.getTaperDuration());
        this.carryover = other.getCarryover();
    }

    /**
     * @return the name of the element
     */
    @Override
    public String getName() {
        return elementName;
    }

    /**
     * @return true when the element blends during the forecast
     */
    public boolean isBlendEnabled() {
        return blendEnabled;
    }

    /**
     * @return the blend method used when blending is on
     */
    public BlendMethod getBlendMethod() {
        return blendMethod;
    }

    /**
     * @return the weight given to the observed flow
     */
    public ParameterValue getBlendWeight() {
        return blendWeight;
    }

    /**
     * @return the length of the blend, in hours
     */
    public ParameterValue getBlendDuration() {
        return blendDuration;
    }

    /**
     * @return the length of the linear taper, in hours
     */
    public ParameterValue getTaperDuration() {
        return taperDuration;
    }

    /**
     * @return true when what the blend carries goes on past the forecast time
     */
    public boolean getCarryover() {
        return carryover;
    }

    /**
     * @param other another override
     * @return true when both are for the same element with the same settings
     */
    public boolean isSameAs(ElementOverride other) {
        return elementName.equals(other.getElementName())
                && blendEnabled == other.isBlendEnabled()
                && blendMethod == other.getBlendMethod()
                && blendWeight.format(2).equals(other.getBlendWeight().format(2))
                && blendDuration.format(2).equals(other.getBlendDuration().format(2))
                && taperDuration.format(2).equals(other.getTaperDuration().format(2))
                && carryover == other.getCarryover();
    }

    /**
     * Reads the settings from the override's block; the caller starts the block at the element's
     * name.
     *
     * @param lines the lines of the block, its end line included
     */
    @Override
    public void readProperties(List<ParameterLine> lines) {
        super.readProperties(lines);
        for (ParameterLine line : lines) {
            if (line.done) {
                continue;
            }
            if (line.key.equalsIgnoreCase("Blend")) {
                blendEnabled = line.value.equalsIgnoreCase("Yes");
                line.done = true;
            } else if (line.key.equalsIgnoreCase("BlendMethod")) {
                blendMethod = BlendMethod.valueOf(line.value);
                line.done = true;
            } else if (line.key.equalsIgnoreCase("BlendWeight")) {
                blendWeight.setValue(line.value, 2);
                line.done = true;
            } else if (line.key.equalsIgnoreCase("BlendDuration")) {
                blendDuration.setValue(line.value, 2);
                line.done = true;
            } else if (line.key.equalsIgnoreCase("TaperDuration")) {
                taperDuration.setValue(line.value, 2);
                line.done = true;
            } else if (line.key.equalsIgnoreCase("Carryover")) {
                carryover = line.value.equalsIgnoreCase("Yes");
                line.done = true;
            }
        }
    }

    /**
     * Writes the override's block; unset values are left out.
     *
     * @param writer the forecast file
     */
    @Override
    public void writeProperties(PrintWriter writer) {
        writer.println();
        writer.println("     Blending Element: " + elementName);
        super.writeProperties(writer);
        writer.println("     Blend: " + (blendEnabled ? "Yes" : "No"));
        writer.println("     Blend Method: " + blendMethod.name());
        if (blendWeight.hasValue()) {
            writer.println("     Blend Weight: " + blendWeight.format(2));
        }
        if (blendDuration.hasValue()) {
            writer.println("     Blend Duration: " + blendDuration.format(2));
        }
        if (taperDuration.hasValue()) {
            writer.println("     Taper Duration: " + taperDuration.format(2));
        }
        writer.println("     Carryover: " + (carryover ? "Yes" : "No"));
        writer.println("     End Blending Element: ");
    }
}
