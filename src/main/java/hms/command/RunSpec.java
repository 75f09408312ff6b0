/*
 * Reads a run request from an XML element into a name, a compute type and optional compute
 * options. parse() takes the name attribute and chooses Monte Carlo only for an MCA type
 * attribute. It builds a RunOptions only when a ComputeOptions child is present. The getters read
 * through to those options. When there are no options they return fixed defaults: empty strings,
 * NaN, null times, -1 for numbers and false for fraCompute.
 */
package hms.command;

import hms.model.project.ComputeType;
import hms.util.DateTimes;

import java.time.LocalDateTime;

import org.jdom.Element;

public class RunSpec {

    private String name;
    private ComputeType type;
    private RunOptions options;

    /**
     * Defaults that stand until parse() sets each field: an empty name, the plain RUN type and no
     * options.
     */
    protected RunSpec() {
        this.name = "";
        this.type = ComputeType.RUN;
        this.options = null;
    }

    /**
     * e must be non-null, since its attributes are read before parseComputeOptions checks for
     * null.
     */
    protected static RunSpec parse(Element e) {
        RunSpec instance = new RunSpec();

        instance.setName(e.getAttributeValue("name"));

        ComputeType type = ComputeType.RUN;
        // For example, type="mca" or "MCA" gives MONTE_CARLO, while a missing type or any other
        // value, such as "RUN", leaves RUN.
        if ("MCA".equalsIgnoreCase(e.getAttributeValue("type"))) {
            type = ComputeType.MONTE_CARLO;
        }
        instance.setType(type);

        instance.setOptions(instance.parseComputeOptions(e));

        return instance;
    }

    /**
     * Returns null when the element is null or has no ComputeOptions child. Otherwise each field
     * is filled from child elements or attributes, and malformed numbers throw
     * NumberFormatException out of parse().
     */
    private RunOptions parseComputeOptions(Element runConfigTypeElement) {
        RunOptions options = null;

        if (runConfigTypeElement == null) {
            return null;
        }

        Element computeOptionsElement = runConfigTypeElement.getChild("ComputeOptions");
        if (computeOptionsElement != null) {
            options = new RunOptions();
            options.hasComputeOptions = true;

            String fraComputeText = computeOptionsElement.getChildText("FRACompute");
            if (fraComputeText == null) {
                options.fraCompute = false;
            } else {
                // Only the text Yes, in any case, turns this on; "true" or "1" give false.
                options.fraCompute = fraComputeText.equalsIgnoreCase("Yes");
            }

            Element realizationElement = computeOptionsElement.getChild("Realization");
            if (realizationElement != null) {
                String number = realizationElement.getAttributeValue("number");
                if (number != null) {
                    // A missing Realization element or number attribute leaves the default 0, and
                    // the same holds for the other counts below.
                    options.realization = Integer.parseInt(number);
                }
            }

            Element lifeCycleElement = computeOptionsElement.getChild("LifeCycle");
            if (lifeCycleElement != null) {
                String number = lifeCycleElement.getAttributeValue("number");
                if (number != null) {
                    options.lifeCycle = Integer.parseInt(number);
                }
                String countText = lifeCycleElement.getAttributeValue("totalLifecycles");
                if (countText != null) {
                    options.totalLifecycles = Integer.parseInt(countText);
                }
            }

            Element eventElement = computeOptionsElement.getChild("Event");
            // Set before the Event check so NaN, not 0, marks an absent seed; <Event number="3"/>
            // with no EventSeed child gives event 3 and seed NaN.
            options.eventSeed = Double.NaN;
            if (eventElement != null) {
                String number = eventElement.getAttributeValue("number");
                if (number != null) {
                    options.event = Integer.parseInt(number);
                }
                String countText = eventElement.getAttributeValue("totalEvents");
                if (countText != null) {
                    options.totalEvents = Integer.parseInt(countText);
                }
                String eventSeedText = eventElement.getChildText("EventSeed");
                if (eventSeedText != null) {
                    options.eventSeed = Double.parseDouble(eventSeedText);
                }
            }

            Element isModelFirstTimeElement = computeOptionsElement.getChild("isModelFirstTime");
            if (isModelFirstTimeElement != null) {
                String isModelFirstTimeText = isModelFirstTimeElement.getText();
                if (isModelFirstTimeText != null) {
                    // parseBoolean is true only for "true" in any case, so "Yes" gives false here,
                    // unlike FRACompute.
                    options.isModelFirstTime = Boolean.parseBoolean(isModelFirstTimeText);
                }
            }

            // Missing children leave these strings null, so their getters can return null even
            // when options exist.
            options.dssFileName = computeOptionsElement.getChildText("DssFileName");
            options.outputFPart = computeOptionsElement.getChildText("OutputFPart");
            options.computeDirectory = computeOptionsElement.getChildText("ComputeDirectory");

            // Child text is passed as is, including null when the child is missing.
            options.runStartTime = DateTimes.parseDateTimeValue(computeOptionsElement.getChildText("RunStartTime"));
            options.runEndTime = DateTimes.parseDateTimeValue(computeOptionsElement.getChildText("RunEndTime"));

            options.simulationName = computeOptionsElement.getChildText("SimulationName");
            // A missing ForceRecompute child gives false, since parseBoolean(null) returns false.
            options.forceRecompute = Boolean.parseBoolean(computeOptionsElement.getChildText("ForceRecompute"));
        }

        return options;
    }

    private void setOptions(RunOptions options) {
        this.options = options;
    }

    @SuppressWarnings("WeakerAccess")
    protected String getName() {
        return name;
    }

    private void setName(String name) {
        // A missing name attribute arrives as null and is stored as an empty string, so getName()
        // never returns null.
        if (name == null) {
            this.name = "";
        } else {
            this.name = name;
        }
    }

    @SuppressWarnings("WeakerAccess")
    protected ComputeType getType() {
        return type;
    }

    private void setType(ComputeType type) {
        this.type = type;
    }

    @SuppressWarnings("WeakerAccess")
    protected boolean isFraCompute() {
        if (options != null) {
            return options.fraCompute;
        }
        return false;
    }

    @SuppressWarnings("WeakerAccess")
    public String getDssFileName() {
        if (options != null) {
            return options.dssFileName;
        }
        return "";
    }

    @SuppressWarnings("WeakerAccess")
    public String getOutputFPart() {
        if (options != null) {
            return options.outputFPart;
        }
        return "";
    }

    @SuppressWarnings("WeakerAccess")
    public String getComputeDirectory() {
        if (options != null) {
            return options.computeDirectory;
        }
        return "";
    }

    @SuppressWarnings("WeakerAccess")
    public double getEventSeed() {
        // NaN both with no options and with options lacking EventSeed; test it with Double.isNaN,
        // because NaN never equals itself.
        if (options != null) {
            return options.eventSeed;
        }
        return Double.NaN;
    }

    @SuppressWarnings("WeakerAccess")
    public LocalDateTime getRunStartTime() {
        if (options != null) {
            return options.runStartTime;
        }
        return null;
    }

    @SuppressWarnings("WeakerAccess")
    public LocalDateTime getRunEndTime() {
        if (options != null) {
            return options.runEndTime;
        }
        return null;
    }

    @SuppressWarnings("WeakerAccess")
    public int getRealization() {
        // -1 means there was no ComputeOptions element, while an element without Realization gives
        // 0, so the two cases can be told apart.
        if (options != null) {
            return options.realization;
        }
        return -1;
    }

    @SuppressWarnings("WeakerAccess")
    public int getLifeCycle() {
        // The same -1 versus 0 split holds here and in the three getters below.
        if (options != null) {
            return options.lifeCycle;
        }
        return -1;
    }

    @SuppressWarnings("WeakerAccess")
    public int getTotalLifecycles() {
        if (options != null) {
            return options.totalLifecycles;
        }
        return -1;
    }

    @SuppressWarnings("WeakerAccess")
    public int getEvent() {
        if (options != null) {
            return options.event;
        }
        return -1;
    }

    @SuppressWarnings("WeakerAccess")
    public int getTotalEvents() {
        if (options != null) {
            return options.totalEvents;
        }
        return -1;
    }

}
