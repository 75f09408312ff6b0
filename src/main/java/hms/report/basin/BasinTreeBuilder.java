/*
 * Turns one basin element into a report tree: a ProjectInfo holding attribute leaves and a list of
 * ElementSummary components, whose children are ElementNode leaves or nested ElementNode groups.
 * Control starts in describeBasin, goes to basinAttributes and basinComponents, and from there
 * dispatches by element class to the loss, baseflow, transform, canopy, routing or reservoir
 * describers. Each describer returns null for an absent component or one whose method type prints
 * "None", and addIfPresent drops those. Leaves are produced by a few shared helpers:
 * describeParameters for parameter lists, addValue for single ParameterValues with a units label,
 * and addIfNotEmpty or addIfNotBlank for names. The class has no fields, so calls share no state.
 */
package hms.report.basin;

import hec.heclib.util.HecDoubleArray;

import hms.ParameterValue;
import hms.TriState;
import hms.geo.Angle;
import hms.model.Parameter;
import hms.model.UncertaintyParameter;
import hms.model.basin.BasinElement;
import hms.model.basin.routing.ChannelShape;
import hms.model.basin.ReachElement;
import hms.model.basin.ReservoirElement;
import hms.model.basin.Subbasin;
import hms.model.basin.baseflow.BaseflowLayer;
import hms.model.basin.baseflow.BoundedRecessionBaseflow;
import hms.model.basin.baseflow.Baseflow;
import hms.model.basin.baseflow.GroundwaterLayer;
import hms.model.basin.baseflow.LinearReservoirBaseflow;
import hms.model.basin.baseflow.MonthlyConstantBaseflow;
import hms.model.basin.baseflow.ParameterBaseflow;
import hms.model.basin.baseflow.RecessionBaseflow;
import hms.model.basin.baseflow.SmaGroundwaterTransform;
import hms.model.basin.canopy.EvapotranspirationElement;
import hms.model.basin.canopy.GriddedCanopyElement;
import hms.model.basin.canopy.DynamicCanopyElement;
import hms.model.basin.hydraulics.BreachProgression;
import hms.model.basin.hydraulics.BreachTrigger;
import hms.model.basin.hydraulics.Conduit;
import hms.model.basin.hydraulics.ControlledLink;
import hms.model.basin.hydraulics.CrossSectionDamTop;
import hms.model.basin.hydraulics.Culvert;
import hms.model.basin.hydraulics.DamBreach;
import hms.model.basin.hydraulics.DamTop;
import hms.model.basin.hydraulics.DesignHeadSpillway;
import hms.model.basin.hydraulics.FixedOpeningControl;
import hms.model.basin.hydraulics.GateControl;
import hms.model.basin.hydraulics.GatedConduit;
import hms.model.basin.hydraulics.GatedParameterConduit;
import hms.model.basin.hydraulics.HeadDischargePump;
import hms.model.basin.hydraulics.HeightLengthDamTop;
import hms.model.basin.hydraulics.MultiLink;
import hms.model.basin.hydraulics.OutletLevelStructure;
import hms.model.basin.hydraulics.ParameterConduit;
import hms.model.basin.hydraulics.PercentGageControl;
import hms.model.basin.hydraulics.PercentPatternControl;
import hms.model.basin.hydraulics.PipingDamBreach;
import hms.model.basin.hydraulics.Pump;
import hms.model.basin.hydraulics.RadialGate;
import hms.model.basin.hydraulics.RatingCurveConduit;
import hms.model.basin.hydraulics.RatingCurveDamTop;
import hms.model.basin.hydraulics.RatingCurveSpillway;
import hms.model.basin.hydraulics.SpillwayGate;
import hms.model.basin.hydraulics.WeirCoefficientSpillway;
import app.model.basin.loss.CapillarityMethod;
import app.model.basin.loss.GriddedDeficitConstantMethod;
import app.model.basin.loss.GreenAmptMethod;
import app.model.basin.loss.GreenAmptParameter;
import hms.model.basin.loss.GriddedGreenAmptLoss;
import hms.model.basin.loss.GriddedScsLoss;
import app.model.basin.loss.GriddedSoilMoistureAccount;
import app.model.basin.loss.InitialVariable;
import hms.model.basin.loss.SmithParlangeLoss;
import hms.model.basin.reservoir.AdditionalRelease;
import hms.model.basin.reservoir.BaseRoute;
import hms.model.basin.reservoir.ReservoirEvaporation;
import hms.model.basin.reservoir.DamSeepage;
import hms.model.basin.reservoir.EvaporationMethod;
import hms.model.basin.reservoir.GageRelease;
import hms.model.basin.reservoir.HydraulicElement;
import hms.model.basin.reservoir.ReservoirZone;
import hms.model.basin.reservoir.RoutingCurveType;
import hms.model.basin.reservoir.RuleBasedOutflow;
import hms.model.basin.reservoir.SpecifiedOutflowRoute;
import hms.model.basin.reservoir.TableDamSeepage;
import hms.model.basin.reservoir.Tailwater;
import hms.model.basin.reservoir.TailwaterCondition;
import hms.model.basin.reservoir.ZoneControl;
import hms.model.basin.routing.HdfRouting;
import hms.model.basin.routing.IndexRouting;
import hms.model.basin.routing.LagAndKRouting;
import hms.model.basin.routing.RoutingMethod;
import hms.model.basin.routing.RoutingState;
import hms.model.basin.routing.SpaceTimeRouting;
import hms.model.basin.routing.ModifiedPulsRouting;
import hms.model.basin.transform.TabularTransform;
import hms.model.basin.transform.ClarkSource;
import hms.model.basin.transform.ClarkTransform;
import hms.model.basin.transform.DiffusionParameters;
import hms.model.basin.transform.KinematicChannel;
import hms.model.basin.transform.KinematicParameters;
import hms.model.basin.transform.KinematicPlane;
import hms.model.basin.transform.SGraphTransform;
import hms.model.basin.transform.ModClarkTransform;
import hms.model.basin.snyder.SnyderTransform;
import hms.model.basin.transform.TimeStepMethod;
import hms.model.basin.transform.TransformElement;
import hms.model.basin.transform.UnitgraphTransform;
import hms.model.data.grid.DataType;
import hms.model.project.ElementType;
import hms.summary.ElementNode;
import hms.summary.ElementSummary;
import hms.summary.ProjectInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.function.IntFunction;

/**
 * Converts a basin element into a {@link ProjectInfo} summary tree for the report.
 *
 * <p>The tree carries the element's name, type and attributes, and one child per configured
 * component - loss, baseflow, transform and canopy for a subbasin, the routing method for a
 * reach, the reservoir method for a reservoir. Components whose method is {@code None}, and
 * absent components, contribute nothing.
 */
final class BasinTreeBuilder {

    /**
     * Builds the report tree for a basin element.
     *
     * @param element the basin element to describe.
     * @return the element's summary tree.
     */
    public static ProjectInfo describeBasin(BasinElement element) {
        // Name and type are copied from the element as they are; the attribute and component lists
        // are built in new ArrayLists on every call, so two calls on the same element give two
        // separate trees.
        return ProjectInfo.builder().name(element.getName()).elementType(element.getElementType())
                .attributes(basinAttributes(element)).components(basinComponents(element)).build();
    }

    /** The element's attributes: Area for a subbasin or source, Latitude/Longitude for a subbasin, then Downstream. */
    private static List<ElementNode> basinAttributes(BasinElement element) {
        // Leaves are added in a fixed order: Area, Latitude, Longitude, Downstream. For example, a
        // SOURCE gets Area then Downstream, and a SINK gets an empty list because it matches none
        // of the three tests.
        List<ElementNode> attributes = new ArrayList<>();
        ElementType type = element.getElementType();
        if (type == ElementType.SUBBASIN || type == ElementType.SOURCE) {
            ParameterValue area = element.getArea();
            // The label carries the units text for the element's unit system, and the value is
            // always two-decimal text from format(2), whatever the area's magnitude.
            attributes.add(leafNode("Area (" + area.getUnitsLabel(element.getUnitSystem()) + ")", area.format(2)));
        }
        if (type == ElementType.SUBBASIN) {
            Angle latitude = element.getLatitude();
            // A null or undefined coordinate adds no leaf, and each coordinate is tested on its
            // own, so a subbasin can show Latitude without Longitude; Double.toString gives the
            // full double text, not the two decimals used for Area.
            if (latitude != null && latitude.isDefined()) {
                attributes.add(leafNode("Latitude", Double.toString(latitude.getValue())));
            }
            Angle longitude = element.getLongitude();
            if (longitude != null && longitude.isDefined()) {
                attributes.add(leafNode("Longitude", Double.toString(longitude.getValue())));
            }
        }
        // Every type except SINK gets a Downstream leaf, with an empty string as its value when no
        // downstream element is connected, so the label is present even for an unconnected
        // element.
        if (type != ElementType.SINK) {
            BasinElement downstream = element.getDownstream();
            attributes.add(leafNode("Downstream", downstream == null ? "" : downstream.getName()));
        }
        return attributes;
    }

    /**
     * The element's configured components: the four subbasin processes, the reach routing
     * method, or the reservoir method.
     */
    private static List<ElementSummary> basinComponents(BasinElement element) {
        List<ElementSummary> components = new ArrayList<>();
        // The value from getUnitSystem is passed under the name precision to every describer;
        // along those paths it only reaches getUnitsLabel, so it picks the units text, while the
        // decimal count stays fixed at two through format(2).
        int precision = element.getUnitSystem();
        // A subbasin contributes up to four components in the fixed order loss, baseflow,
        // transform, canopy; a reach and a reservoir contribute at most one each; any other
        // element class falls to default and gets an empty component list.
        switch (element) {
            case Subbasin subbasin -> {
                addIfPresent(components, describeLoss(subbasin.getLoss(), precision));
                addIfPresent(components, describeBaseflow(subbasin.getBaseflow(), precision));
                addIfPresent(components, describeTransform(subbasin.getTransform(), precision));
                addIfPresent(components, describeEvapotranspiration(subbasin.getCanopy(), precision));
            }
            case ReachElement reach -> addIfPresent(components, describeRoutingMethod(reach.getRoute(), precision));
            // The guard sends a reservoir with no method to default; describeReservoir would also
            // return null for it, so either path yields no component.
            case ReservoirElement reservoir when reservoir.getReservoirMethod() != null ->
                    addIfPresent(components, describeReservoir(reservoir.getReservoirMethod(), precision));
            default -> { }
        }
        return components;
    }

    /**
     * Keeps null out of the component list: the describers return null for absent components and
     * "None" methods, and this is the only place their results are added.
     */
    private static void addIfPresent(List<ElementSummary> children, ElementSummary child) {
        if (child != null) {
            children.add(child);
        }
    }

    /** Loss component: its parameters plus the fields specific to the loss method. */
    private static ElementSummary describeLoss(app.model.basin.loss.LossRateMethod element, int precision) {
        // The null check and the "None" check below are the same first step in every component
        // describer; both return null, which addIfPresent discards.
        if (element == null) {
            return null;
        }
        String methodName = element.getMethodType().toString();
        // The test compares the method type's toString text, so it depends on that enum printing
        // exactly "None" for the empty method.
        if ("None".equals(methodName)) {
            return null;
        }
        // Parameter leaves are built first and the switch appends the method-specific leaves after
        // them, so the class-specific fields always follow the parameters in the report.
        List<ElementNode> children = describeParameters(element.getParameters(), precision);
        switch (element) {
            case GreenAmptMethod greenAmpt -> {
                // Each Green and Ampt setting is left out only when it holds its unset constant
                // (UNSPECIFIED_VARIABLE or UNDEFINED), and the two tests are independent, so
                // either leaf can appear alone.
                InitialVariable variable = greenAmpt.getInitialVariable();
                if (variable != InitialVariable.UNSPECIFIED_VARIABLE) {
                    children.add(leafNode("Initial Variable", variable.toString()));
                }
                CapillarityMethod capillarity = greenAmpt.getCapillarityMethod();
                if (capillarity != CapillarityMethod.UNDEFINED) {
                    children.add(leafNode("Capillarity Method", capillarity.toString()));
                }
            }
            case SmithParlangeLoss temperature -> {
                // The case variable is named temperature but holds the SmithParlangeLoss; its gage
                // name is reported only when non-null and not blank, so a name of only spaces adds
                // nothing.
                String gageName = temperature.getTemperatureGage();
                if (gageName != null && !gageName.isBlank()) {
                    children.add(leafNode("Temperature Gage", gageName));
                }
            }
            // The four gridded loss kinds each add initial-type and grid-name pairs built by their
            // own helper below, after the parameter leaves.
            case GriddedDeficitConstantMethod deficit -> children.addAll(deficitLossParams(deficit));
            case GriddedGreenAmptLoss greenAmpt -> children.addAll(greenAmptParams(greenAmpt));
            case GriddedScsLoss scs -> children.addAll(scsCurveParams(scs));
            case GriddedSoilMoistureAccount soil -> children.addAll(soilParams(soil));
            default -> { } // methods described purely by the parameters above
        }
        // The method type's category becomes the component type and its printed name becomes the
        // node name, the same pattern every component describer ends with.
        return buildNode(element.getMethodType().getCategory(), methodName, children);
    }

    /**
     * The gridded soil moisture parameters - soil, groundwater layer 1, and for a two-layer
     * configuration groundwater layer 2 - each with its initial type and grid name.
     */
    private static List<ElementNode> soilParams(GriddedSoilMoistureAccount soil) {
        List<ElementNode> children = new ArrayList<>();
        // Each of the four soil settings always gets its Initial Type leaf, while its grid leaf is
        // added only for a non-blank name, so an unnamed grid shows just the type.
        children.add(leafNode("Soil Capacity Initial Type", soil.getSoilCapacityType().toString()));
        addIfNotBlank(children, "Soil Capacity Grid", soil.getSoilCapacityGrid());
        children.add(leafNode("Soil Infiltration Rate Initial Type", soil.getSoilInfiltrationRateType().toString()));
        addIfNotBlank(children, "Soil Infiltration Rate Grid", soil.getSoilInfiltrationRateGrid());
        children.add(leafNode("Soil Tension Zone Capacity Initial Type", soil.getTensionZoneCapacityType().toString()));
        addIfNotBlank(children, "Soil Tension Zone Capacity Grid", soil.getTensionZoneCapacityGrid());
        children.add(leafNode("Soil Percolation Rate Initial Type", soil.getSoilPercolationRateType().toString()));
        addIfNotBlank(children, "Soil Percolation Rate Grid", soil.getSoilPercolationRateGrid());
        // The layer count decides the groundwater blocks: 0 adds none, 1 adds layer 1, 2 adds
        // layers 1 and 2; a count of 3 adds only layer 1, because the second block tests for
        // exactly 2.
        int layers = soil.getGroundwaterLayerCount();
        if (layers >= 1) {
            // Both layers use the same leaf labels, so this "Groundwater Layer" leaf with value 1
            // or 2 is what separates the two blocks in the flat child list.
            children.add(leafNode("Groundwater Layer", "1"));
            children.add(leafNode("Groundwater Capacity Initial Type", soil.getGroundwaterCapacityType1().toString()));
            addIfNotBlank(children, "Groundwater Capacity Grid", soil.getGroundwaterCapacityGrid1());
            children.add(leafNode("Groundwater Storage Coefficient Initial Type", soil.getGroundwaterStorageCoefficientType1().toString()));
            addIfNotBlank(children, "Groundwater Storage Coefficient Grid", soil.getGroundwaterStorageCoefficientGrid1());
            children.add(leafNode("Groundwater Percolation Rate Initial Type", soil.getGroundwaterPercolationRateType1().toString()));
            addIfNotBlank(children, "Groundwater Percolation Rate Grid", soil.getGroundwaterPercolationRateGrid1());
        }
        if (layers == 2) {
            children.add(leafNode("Groundwater Layer", "2"));
            children.add(leafNode("Groundwater Capacity Initial Type", soil.getGroundwaterCapacityType2().toString()));
            addIfNotBlank(children, "Groundwater Capacity Grid", soil.getGroundwaterCapacityGrid2());
            children.add(leafNode("Groundwater Storage Coefficient Initial Type", soil.getGroundwaterStorageCoefficientType2().toString()));
            addIfNotBlank(children, "Groundwater Storage Coefficient Grid", soil.getGroundwaterStorageCoefficientGrid2());
            children.add(leafNode("Groundwater Percolation Rate Initial Type", soil.getGroundwaterPercolationRateType2().toString()));
            addIfNotBlank(children, "Groundwater Percolation Rate Grid", soil.getGroundwaterPercolationRateGrid2());
        }
        return children;
    }

    /** The gridded SCS Curve Number parameters: the curve-number initial type and grid name. */
    private static List<ElementNode> scsCurveParams(GriddedScsLoss element) {
        List<ElementNode> children = new ArrayList<>();
        // Same pattern as the other gridded helpers: the initial-type leaf is unconditional and
        // the grid leaf depends on a non-blank name.
        children.add(leafNode("Curve Number Initial Type", element.getCurveNumberType().toString()));
        addIfNotBlank(children, "Curve Number Grid", element.getCurveNumberGrid());
        return children;
    }

    /**
     * The gridded Green & Ampt parameters: impervious, suction and conductivity, then either
     * moisture deficit or initial and saturated water content depending on the initial variable,
     * each as an initial type and grid name.
     */
    private static List<ElementNode> greenAmptParams(GriddedGreenAmptLoss element) {
        List<ElementNode> children = new ArrayList<>();
        // The initial variable is read once and drives both the first leaf and the choice below:
        // MOISTURE_DEFICIT adds one more pair, WATER_CONTENT adds two (initial and maximum
        // content), and any other value adds neither.
        InitialVariable variable = element.getInitialVariable();
        // Unlike the non-gridded Green and Ampt case in describeLoss, this leaf is added for every
        // value of the initial variable, including the unset one.
        children.add(leafNode("Initial Variable", variable.toString()));
        // Initial types are looked up through getInitialType with a GreenAmptParameter key, while
        // each grid name comes from its own getter.
        children.add(leafNode("Impervious Initial Type", element.getInitialType(GreenAmptParameter.PERCENT_IMPERVIOUS).toString()));
        addIfNotBlank(children, "Impervious Grid", element.getImperviousGrid());
        children.add(leafNode("Suction Initial Type", element.getInitialType(GreenAmptParameter.WETTING_FRONT_SUCTION).toString()));
        addIfNotBlank(children, "Suction Grid", element.getSuctionGrid());
        children.add(leafNode("Conductivity Initial Type", element.getInitialType(GreenAmptParameter.HYDRAULIC_CONDUCTIVITY).toString()));
        addIfNotBlank(children, "Conductivity Grid", element.getConductivityGrid());
        if (variable.equals(InitialVariable.MOISTURE_DEFICIT)) {
            children.add(leafNode("Moisture Deficit Initial Type", element.getInitialType(GreenAmptParameter.MOISTURE_DEFICIT).toString()));
            addIfNotBlank(children, "Moisture Deficit Grid", element.getMoistureDeficitGrid());
        } else if (variable.equals(InitialVariable.WATER_CONTENT)) {
            children.add(leafNode("Initial Content Initial Type", element.getInitialType(GreenAmptParameter.INITIAL_CONTENT).toString()));
            addIfNotBlank(children, "Initial Content Grid", element.getInitialContentGrid());
            children.add(leafNode("Maximum Content Initial Type", element.getInitialType(GreenAmptParameter.SATURATED_CONTENT).toString()));
            addIfNotBlank(children, "Maximum Content Grid", element.getMaximumContentGrid());
        }
        return children;
    }

    /**
     * The gridded deficit and constant-rate parameters: initial deficit, maximum deficit,
     * constant rate and percent impervious, each with its initial type and grid name.
     */
    private static List<ElementNode> deficitLossParams(GriddedDeficitConstantMethod element) {
        List<ElementNode> children = new ArrayList<>();
        // Four initial-type and grid pairs in a fixed order; the percent-impervious type pairs
        // with the impervious-area grid name.
        children.add(leafNode("Initial Deficit Initial Type", element.getInitialDeficitType().toString()));
        addIfNotBlank(children, "Initial Deficit Grid", element.getInitialDeficitGrid());
        children.add(leafNode("Maximum Deficit Initial Type", element.getMaximumDeficitType().toString()));
        addIfNotBlank(children, "Maximum Deficit Grid", element.getMaximumDeficitGrid());
        children.add(leafNode("Constant Rate Initial Type", element.getConstantRateType().toString()));
        addIfNotBlank(children, "Constant Rate Grid", element.getConstantRateGrid());
        children.add(leafNode("Percent Impervious Initial Type", element.getPercentImperviousType().toString()));
        addIfNotBlank(children, "Impervious Area Grid", element.getImperviousAreaGrid());
        return children;
    }

    /** Appends a leaf only when the value is neither null nor blank. */
    private static void addIfNotBlank(List<ElementNode> children, String label, String value) {
        // Blank means empty or only whitespace, so a value of "  " is skipped here but would pass
        // addIfNotEmpty.
        if (value != null && !value.isBlank()) {
            children.add(leafNode(label, value));
        }
    }

    /**
     * Canopy component: its settings, the shared parameters, and the method-specific crop
     * coefficient, interception or gridded capacity fields.
     */
    private static ElementSummary describeEvapotranspiration(EvapotranspirationElement element, int precision) {
        if (element == null) {
            return null;
        }
        String methodName = element.getMethodType().toString();
        if ("None".equals(methodName)) {
            return null;
        }
        List<ElementNode> children = new ArrayList<>();
        // The simultaneous precipitation and ET leaf is always added, with TriState turning the
        // boolean into its display text; the plant-uptake leaf needs a non-null uptake object.
        children.add(leafNode("Allow Simultaneous Precip Et", TriState.fromBoolean(element.isSimultaneousPrecipEt()).toString()));
        if (element.getPlantUptake() != null) {
            children.add(leafNode("Plant Uptake Method", element.getPlantUptake().getMethod().toString()));
        }
        // Shared parameters go after the two settings and before the method-specific leaves.
        children.addAll(describeParameters(element.getParameters(), precision));
        // DynamicCanopyElement is tested first, so an element of both classes only gets the
        // crop-coefficient and interception leaves; an element of neither class gets just the
        // settings and parameters.
        if (element instanceof DynamicCanopyElement plant) {
            if (plant.getCropCoefficient() != null) {
                children.add(leafNode("Crop Coefficient Method", plant.getCropCoefficient().getMethodType().toString()));
            }
            if (plant.getInterceptionCapacity() != null) {
                children.add(leafNode("Interception Capacity Method", plant.getInterceptionCapacity().getMethod().toString()));
            }
        } else if (element instanceof GriddedCanopyElement simple) {
            children.add(leafNode("Capacity Initial Type", simple.getCapacityType().toString()));
            // The grid objects themselves are dereferenced without a null check, so a gridded
            // canopy must have both grids set; only their names are filtered for blank.
            addIfNotBlank(children, "Canopy Capacity Grid", simple.getCapacityGrid().getGridName());
            children.add(leafNode("Crop Coefficient Initial Type", simple.getCropCoefficientType().toString()));
            addIfNotBlank(children, "Crop Coefficient Grid", simple.getCropCoefficientGrid().getGridName());
        }
        return buildNode(element.getMethodType().getCategory(), methodName, children);
    }

    /** Transform component, dispatched on the transform method. */
    private static ElementSummary describeTransform(TransformElement element, int precision) {
        if (element == null) {
            return null;
        }
        String methodName = element.getMethodType().toString();
        if ("None".equals(methodName)) {
            return null;
        }
        // Case order decides which describer runs: ModClarkTransform is tested before
        // ClarkTransform, so an element matching both takes the ModClark path. Types matching no
        // case get the generic node in default.
        return switch (element) {
            case ModClarkTransform modClark -> describeModClarkTransform(modClark, methodName, precision);
            case ClarkTransform clark -> describeClarkTransform(clark, methodName, precision);
            case SnyderTransform snyder -> describeSnyderTransform(snyder, methodName, precision);
            case SGraphTransform lag -> describeLagTransform(lag, methodName, precision);
            // Diffusion parameters go to describeComputation and kinematic parameters to
            // describeReachRouting; both receive the method name already checked against "None".
            case DiffusionParameters diffusion -> describeComputation(diffusion, methodName, precision);
            case KinematicParameters kinematic -> describeReachRouting(kinematic, methodName, precision);
            default -> {
                List<ElementNode> children = new ArrayList<>();
                // Generic node, in this order: the hydrograph name for a user-specified unit hydrograph with
                // a non-blank name, then the parameters, then the unitgraph type for a unitgraph
                // transform.
                if (element instanceof TabularTransform stored) {
                    // A hydrograph name that is null or blank adds no leaf, but the parameter and
                    // unitgraph-type leaves are still added.
                    String hydrograph = stored.getUnitHydrographName();
                    if (hydrograph != null && !hydrograph.isBlank()) {
                        children.add(leafNode("Unit Hydrograph Name", hydrograph));
                    }
                }
                children.addAll(describeParameters(element.getParameters(), precision));
                if (element instanceof UnitgraphTransform unitgraph) {
                    children.add(leafNode("Unitgraph Type", unitgraph.getUnitgraphType().toString()));
                }
                yield buildNode(element.getMethodType().getCategory(), methodName, children);
            }
        };
    }

    /** Clark unit hydrograph: method, parameters, time-area curve, and the variable-method curves. */
    private static ElementSummary describeClarkTransform(ClarkTransform element, String methodName, int precision) {
        List<ElementNode> children = new ArrayList<>();
        // The Clark method leaf comes first because it also decides below whether the two excess
        // curves are reported.
        children.add(leafNode("Clark Method", element.getMethod().toString()));
        children.addAll(describeParameters(element.getParameters(), precision));
        children.add(leafNode("Time Area Method", element.getTimeAreaMethod().toString()));
        // The time-area curve is passed as a name string, so it is reported only when non-null and
        // non-empty, and it is reported whatever the Clark method is.
        addIfNotEmpty(children, "Time-Area Percentage Curve", element.getTimeAreaCurve());
        // the excess curves apply only to the variable method
        if (element.getMethod() == ClarkSource.VARIABLE) {
            addIfNotEmpty(children, "Excess-Tc Percentage Curve", element.getExcessTcCurve());
            addIfNotEmpty(children, "Excess-R Percentage Curve", element.getExcessRCurve());
        }
        return buildNode(element.getMethodType().getCategory(), methodName, children);
    }

    /** ModClark unit hydrograph: method, parameters, and the variable-method curves. */
    private static ElementSummary describeModClarkTransform(ModClarkTransform element, String methodName, int precision) {
        List<ElementNode> children = new ArrayList<>();
        // The same layout as the Clark node but with no time-area fields; the excess curves still
        // depend on the VARIABLE method.
        children.add(leafNode("Mod Clark Method", element.getMethod().toString()));
        children.addAll(describeParameters(element.getParameters(), precision));
        if (element.getMethod() == ClarkSource.VARIABLE) {
            addIfNotEmpty(children, "Excess-Tc Percentage Curve", element.getExcessTcCurve());
            addIfNotEmpty(children, "Excess-R Percentage Curve", element.getExcessRCurve());
        }
        return buildNode(element.getMethodType().getCategory(), methodName, children);
    }

    /** Snyder unit hydrograph: method and parameters. */
    private static ElementSummary describeSnyderTransform(SnyderTransform element, String methodName, int precision) {
        List<ElementNode> children = new ArrayList<>();
        // No curves or conditional fields: the method leaf and then the parameters.
        children.add(leafNode("Snyder Method", element.getMethod().toString()));
        children.addAll(describeParameters(element.getParameters(), precision));
        return buildNode(element.getMethodType().getCategory(), methodName, children);
    }

    /** Lag transform: S-graph, lag method and parameters. */
    private static ElementSummary describeLagTransform(SGraphTransform element, String methodName, int precision) {
        List<ElementNode> children = new ArrayList<>();
        // The S-graph name is reported first, and only when non-empty; the lag method leaf is
        // always added.
        addIfNotEmpty(children, "S-graph", element.getSGraph());
        children.add(leafNode("Lag Method", element.getLagMethod().toString()));
        children.addAll(describeParameters(element.getParameters(), precision));
        return buildNode(element.getMethodType().getCategory(), methodName, children);
    }

    /** Diffusion computation settings: solver tolerances, time stepping, warm-up and cores. */
    private static ElementSummary describeComputation(DiffusionParameters element, String methodName,
                                                      int precision) {
        List<ElementNode> children = new ArrayList<>();
        // Each setting goes through addValue, so an undefined value adds nothing; integer form is
        // used only for the iteration count and the number of cores.
        addValue(children, "Implicit Weighting Factor", element.getImplicitWeightingFactor(), precision, false);
        addValue(children, "Water Surface Tolerance", element.getWaterSurfaceTolerance(), precision, false);
        addValue(children, "Volume Tolerance", element.getVolumeTolerance(), precision, false);
        addValue(children, "Maximum Number Iterations", element.getMaximumIterations(), precision, true);
        // This enum is shown through getLabel rather than toString, unlike the other method leaves
        // in this class.
        children.add(leafNode("Time Step Method", element.getTimeStepMethod().getLabel()));
        // the Courant number applies only to adaptive time stepping
        if (TimeStepMethod.ADAPTIVE.equals(element.getTimeStepMethod())) {
            addValue(children, "Maximum Courant Number", element.getMaximumCourantNumber(), precision, false);
        }
        ParameterValue maximumTimeStep = element.getMaximumTimeStep();
        if (maximumTimeStep != null && maximumTimeStep.isDefined()) {
            // The integer flag is the negation of equality with 1.0: a time step of exactly 1.0 is
            // shown in two-decimal form, and any other defined value, such as 30, is shown through
            // intValue as "30".
            addValue(children, "Maximum Time Step", maximumTimeStep, precision, !maximumTimeStep.isEqualTo(1.0));
        }
        // The warm-up flag leaf is always present; the period and fraction are reported only when
        // the flag is on, and the period also needs a defined value.
        children.add(leafNode("Use Warm Up Period", TriState.fromBoolean(element.isUseWarmUpPeriod()).toString()));
        if (element.isUseWarmUpPeriod()) {
            ParameterValue warmUpPeriod = element.getWarmUpPeriod();
            if (warmUpPeriod != null && warmUpPeriod.isDefined()) {
                addValue(children, "Warm Up Period", warmUpPeriod, precision, !warmUpPeriod.isEqualTo(1.0));
            }
            addValue(children, "Warm Up Period Fraction", element.getWarmUpPeriodFraction(), precision, false);
        }
        addValue(children, "Number Of Cores", element.getNumberOfCores(), precision, true);
        return buildNode(element.getMethodType().getCategory(), methodName, children);
    }

    /**
     * Kinematic wave transform: its planes, channels, the "Route Upstream" flag and the
     * Muskingum-Cunge routing section.
     */
    private static ElementSummary describeReachRouting(KinematicParameters element, String methodName,
                                                       int precision) {
        List<ElementNode> children = new ArrayList<>();
        // Planes 1 to 2 and channels 1 to 3 are probed with hasPlane and hasChannel; missing ones
        // are skipped but the numbers are kept, so a transform with only plane 2 gets one "Plane"
        // node valued "2".
        for (int plane = 1; plane <= 2; plane++) {
            if (element.hasPlane(plane)) {
                children.add(describePlane(element.getPlane(plane), plane, precision));
            }
        }
        for (int channel = 1; channel <= 3; channel++) {
            if (element.hasChannel(channel)) {
                children.add(describeChannel(element.getChannel(channel), channel, precision));
            }
        }
        // Only a true flag adds a leaf, and it is always YES; a false flag leaves no "Route
        // Upstream" entry at all.
        if (element.isRouteUpstream()) {
            children.add(leafNode("Route Upstream", TriState.YES.toString()));
        }
        // The Muskingum-Cunge fields go in one nested node after all planes and channels.
        if (element.isMuskingumCunge()) {
            children.add(describeMuskingumCunge(element, precision));
        }
        return buildNode(element.getMethodType().getCategory(), methodName, children);
    }

    /** A plane's parameters, labeled by the plane number. */
    private static ElementNode describePlane(KinematicPlane element, int plane, int precision) {
        List<ElementNode> leaves = new ArrayList<>();
        addValue(leaves, "Length", element.getLength(), precision, false);
        addValue(leaves, "Slope", element.getSlope(), precision, false);
        addValue(leaves, "Mannings N", element.getManningsN(), precision, false);
        // Percent area and step count are shown in integer form through intValue; length, slope
        // and Manning's N use two decimals.
        addValue(leaves, "Percent Area", element.getPercentArea(), precision, true);
        addValue(leaves, "Number Steps", element.getNumberOfSteps(), precision, true);
        // Plane node: the name is always "Plane" and the value is the plane number as text, with
        // the parameter leaves as children.
        return ElementNode.builder().name("Plane").value(Integer.toString(plane)).children(leaves).build();
    }

    /** A channel's parameters, branched on its cross-section shape. */
    private static ElementNode describeChannel(KinematicChannel element, int channel, int precision) {
        List<ElementNode> leaves = new ArrayList<>();
        addValue(leaves, "Length", element.getLength(), precision, false);
        addValue(leaves, "Slope", element.getSlope(), precision, false);
        // Every listed shape except EIGHT_POINT puts Manning's N before the Shape leaf; width
        // follows for trapezoid, deep, circular and rectangular, side slope for trapezoid and
        // triangular. A null shape, or one not listed, adds no shape leaves.
        ChannelShape shape = element.getShape();
        if (shape != null) {
            if (shape == ChannelShape.TRAPEZOID) {
                addValue(leaves, "Mannings N", element.getManningsN(), precision, false);
                leaves.add(leafNode("Shape", shape.toString()));
                addValue(leaves, "Width", element.getWidth(), precision, false);
                addValue(leaves, "Side Slope", element.getSideSlope(), precision, false);
            } else if (shape == ChannelShape.DEEP) {
                addValue(leaves, "Mannings N", element.getManningsN(), precision, false);
                leaves.add(leafNode("Shape", shape.toString()));
                addValue(leaves, "Width", element.getWidth(), precision, false);
            } else if (shape == ChannelShape.CIRCULAR) {
                addValue(leaves, "Mannings N", element.getManningsN(), precision, false);
                leaves.add(leafNode("Shape", shape.toString()));
                addValue(leaves, "Width", element.getWidth(), precision, false);
            } else if (shape == ChannelShape.TRIANGULAR) {
                addValue(leaves, "Mannings N", element.getManningsN(), precision, false);
                leaves.add(leafNode("Shape", shape.toString()));
                addValue(leaves, "Side Slope", element.getSideSlope(), precision, false);
            } else if (shape == ChannelShape.RECTANGULAR) {
                addValue(leaves, "Mannings N", element.getManningsN(), precision, false);
                leaves.add(leafNode("Shape", shape.toString()));
                addValue(leaves, "Width", element.getWidth(), precision, false);
            } else if (shape == ChannelShape.EIGHT_POINT) {
                leaves.add(leafNode("Shape", shape.toString()));
            }
        }
        // Contributing area follows the shape fields for every channel, with or without a shape.
        addValue(leaves, "Contributing Area", element.getContributingArea(), precision, false);
        // the increment count shows only when defined and positive
        if (element.getNumberOfIncrements() != null && element.getNumberOfIncrements().isDefined()
                && element.getNumberOfIncrements().intValue() > 0) {
            addValue(leaves, "Number Increments", element.getNumberOfIncrements(), precision, true);
        }
        // channel 3 is the main channel
        String label = channel == 3 ? "Main" : Integer.toString(channel);
        return ElementNode.builder().name("Channel").value(label).children(leaves).build();
    }

    /** The Muskingum-Cunge section: Manning's values, then the cross-section name or its station/elevation points. */
    private static ElementNode describeMuskingumCunge(KinematicParameters element, int precision) {
        List<ElementNode> leaves = new ArrayList<>();
        // The three Manning's n values are reported before the cross-section data, each skipped
        // when undefined.
        addValue(leaves, "Left Overbank Mannings n", element.getLeftOverbankManningsN(), precision, false);
        addValue(leaves, "Main Channel Mannings n", element.getMainChannelManningsN(), precision, false);
        addValue(leaves, "Right Overbank Mannings n", element.getRightOverbankManningsN(), precision, false);
        String crossSection = element.getCrossSectionName();
        // A non-empty cross-section name is reported instead of the points, and then the station
        // and elevation arrays are not read.
        if (crossSection != null && !crossSection.isEmpty()) {
            leaves.add(leafNode("Cross Section Name", crossSection));
        } else {
            // the eight cross-section points, every defined value reported
            HecDoubleArray stations = element.getStations();
            HecDoubleArray elevations = element.getElevations();
            // Leaves alternate per point, station then elevation, and each undefined entry is
            // skipped on its own, so the counts of Station and Elevation leaves can differ; both
            // arrays must hold at least eight entries.
            for (int point = 0; point < 8; point++) {
                if (stations.element(point).isDefined()) {
                    leaves.add(leafNode("Station", stations.element(point).toString()));
                }
                if (elevations.element(point).isDefined()) {
                    leaves.add(leafNode("Elevation", elevations.element(point).toString()));
                }
            }
        }
        // The node value is YES because this method is only called when isMuskingumCunge is true.
        return ElementNode.builder().name("Route with Muskingum Cunge")
                      .value(TriState.YES.toString()).children(leaves).build();
    }

    /** Reservoir method, dispatched on the method kind. */
    private static ElementSummary describeReservoir(BaseRoute element, int precision) {
        if (element == null) {
            return null;
        }
        String methodName = element.getMethodType().toString();
        if ("None".equals(methodName)) {
            return null;
        }
        // Three method kinds have their own describers; any other BaseRoute gets only the shared
        // gage, curve and table leaves from addReservoirTables in default.
        return switch (element) {
            case SpecifiedOutflowRoute stageOutflow -> describeStageOutflow(stageOutflow, methodName, precision);
            case RuleBasedOutflow storage -> describeStorage(storage, methodName, precision);
            case HydraulicElement adaptive -> describeAdaptiveOutlet(adaptive, methodName, precision);
            default -> {
                List<ElementNode> children = new ArrayList<>();
                addReservoirTables(children, element, precision);
                yield buildNode(element.getMethodType().getCategory(), methodName, children);
            }
        };
    }

    /**
     * Outlet-structure reservoir: the shared tables, adaptive control, tailwater, and one node per
     * conduit, pump, spillway, dam top, dam breach, seepage and release, then evaporation.
     */
    private static ElementSummary describeAdaptiveOutlet(HydraulicElement element,
                                                         String methodName, int precision) {
        List<ElementNode> children = new ArrayList<>();
        // Children are added in a fixed order: shared tables, adaptive control, both tailwaters,
        // then conduits, pumps, spillways, dam tops, breach, seepage, release, evaporation.
        addReservoirTables(children, element, precision);
        // Adaptive control is shown as "On" or "Off", not as TriState text like the other flags.
        children.add(leafNode("Adaptive Control", element.isAdaptiveControl() ? "On" : "Off"));
        // Both tailwater sections go through the same helper; their labels are told apart by each
        // section's own isMain flag, not by which getter returned them.
        addTailwater(children, element.getTailwater(), precision);
        addTailwater(children, element.getAlternateTailwater(), precision);
        // Conduits, pumps, spillways and dam tops are fetched by 1-based index up to and including
        // their count, so a count of 0 adds no nodes of that kind.
        for (int conduit = 1; conduit <= element.getConduitCount(); conduit++) {
            children.add(describeConduit(element.getConduit(conduit), precision));
        }
        for (int pump = 1; pump <= element.getPumpCount(); pump++) {
            children.add(describePump(element.getPump(pump), precision));
        }
        for (int spillway = 1; spillway <= element.getSpillwayCount(); spillway++) {
            children.add(describeSpillway(element.getSpillway(spillway), precision));
        }
        for (int damTop = 1; damTop <= element.getDamTopCount(); damTop++) {
            children.add(describeDamTop(element.getDamTop(damTop), precision));
        }
        // Breach, seepage and release each add at most one node, and only when present.
        if (element.getDamBreach() != null) {
            children.add(describeDamBreach(element.getDamBreach(), precision));
        }
        if (element.getDamSeepage() != null) {
            children.add(describeDamSeepage(element.getDamSeepage()));
        }
        if (element.getRelease() != null) {
            children.add(describeRelease(element.getRelease()));
        }
        ReservoirEvaporation evaporation = element.getEvaporation();
        if (evaporation != null) {
            addEvaporation(children, evaporation);
        }
        return buildNode(element.getMethodType().getCategory(), methodName, children);
    }

    /** A tailwater section's leaves, prefixed with its side. */
    private static void addTailwater(List<ElementNode> children, Tailwater section, int precision) {
        if (section == null) {
            return;
        }
        // The side comes from the negated isMain flag: a main section gets "Main", any other gets
        // "Auxiliary", giving labels such as "Auxiliary Tailwater Condition".
        String side = sideLabel(!section.isMain());
        // A null or UNKNOWN condition adds no leaf, while the name, stage and pattern leaves below
        // are still checked one by one.
        if (section.getCondition() != null && section.getCondition() != TailwaterCondition.UNKNOWN) {
            children.add(leafNode(side + " Tailwater Condition", section.getCondition().toString()));
        }
        addIfNotEmpty(children, side + " Tailwater Rating Table Name", section.getRatingTableName());
        addIfNotEmpty(children, side + " Tailwater Stage Gage Name", section.getStageGageName());
        addValue(children, side + " Fixed Tailwater Stage", section.getFixedStage(), precision, false);
        addIfNotEmpty(children, side + " Fixed Tailwater Pattern Name", section.getFixedPatternName());
    }

    /** A conduit: its outlet side plus the fields of its kind. */
    private static ElementNode describeConduit(Conduit element, int precision) {
        List<ElementNode> leaves = new ArrayList<>();
        // The outlet-side leaf comes first for every conduit, before any type-specific fields.
        leaves.add(leafNode("Conduit Outlet", sideLabel(element.isAuxiliaryOutlet())));
        // When the GatedConduit guard fails because the gate or its control is null, matching goes
        // on to the later cases, so such a conduit adds only its outlet leaf unless it also
        // matches a later type.
        switch (element) {
            case ParameterConduit parametric -> leaves.addAll(describeParameters(parametric.getParameters(), precision));
            // For a gated parametric conduit the gate control is added as a nested node after the
            // parameters, and only when both the gate and its control exist.
            case GatedParameterConduit gatedParametric -> {
                leaves.addAll(describeParameters(gatedParametric.getParameters(), precision));
                if (gatedParametric.getGate() != null && gatedParametric.getGate().getGateControl() != null) {
                    leaves.add(describeGateControl(gatedParametric.getGate().getGateControl(), precision));
                }
            }
            case Culvert culvert -> addCulvert(leaves, culvert, precision);
            case GatedConduit gated when gated.getGate() != null && gated.getGate().getGateControl() != null ->
                    leaves.add(describeGateControl(gated.getGate().getGateControl(), precision));
            case OutletLevelStructure multiLevel -> addMultiLevel(leaves, multiLevel, precision);
            case RatingCurveConduit ratingCurve ->
                    addIfNotEmpty(leaves, "Outlet Rating Curve Name", ratingCurve.getRatingCurveName());
            default -> { }
        }
        // The conduit node's value is its type text, and its children are the leaves collected
        // above.
        return ElementNode.builder().name("Conduit").value(element.getType().toString()).children(leaves).build();
    }

    /**
     * Culvert leaves: shape and solution control first, then the culvert's parameters.
     */
    private static void addCulvert(List<ElementNode> leaves, Culvert culvert, int precision) {
        leaves.add(leafNode("Culvert Shape", culvert.getShape().toString()));
        leaves.add(leafNode("Solution Control", culvert.getSolutionControl().toString()));
        leaves.addAll(describeParameters(culvert.getParameters(), precision));
    }

    /**
     * The level count is an int, turned into text directly rather than through addValue, so it has
     * no units label.
     */
    private static void addMultiLevel(List<ElementNode> leaves, OutletLevelStructure multiLevel, int precision) {
        leaves.add(leafNode("Number Of Levels", Integer.toString(multiLevel.getLevelCount())));
        leaves.addAll(describeParameters(multiLevel.getParameters(), precision));
    }

    /** A pump: outlet side, pump settings, and the head-discharge fields where present. */
    private static ElementNode describePump(Pump element, int precision) {
        List<ElementNode> leaves = new ArrayList<>();
        // Pump leaves: outlet side, count in integer form, then elevations and run and rest times,
        // each skipped when undefined; head-discharge pumps add a table name and an equipment head
        // loss.
        leaves.add(leafNode("Pump Outlet", sideLabel(element.isAuxiliaryOutlet())));
        addValue(leaves, "Number Of Pumps", element.getNumberOfPumps(), precision, true);
        addValue(leaves, "Intake Elevation", element.getIntakeElevation(), precision, false);
        addValue(leaves, "Discharge Elevation", element.getDischargeElevation(), precision, false);
        addValue(leaves, "Switch-On Elevation", element.getSwitchOnElevation(), precision, false);
        addValue(leaves, "Switch-Off Elevation", element.getSwitchOffElevation(), precision, false);
        addValue(leaves, "Minimum Run Time", element.getMinimumRunTime(), precision, false);
        addValue(leaves, "Minimum Rest Time", element.getMinimumRestTime(), precision, false);
        if (element instanceof HeadDischargePump headDischarge) {
            addIfNotEmpty(leaves, "Head-Discharge Table Name", headDischarge.getHeadDischargeTableName());
            addValue(leaves, "Equipment Head Loss", headDischarge.getEquipmentHeadLoss(), precision, false);
        }
        return ElementNode.builder().name("Pump").value(element.getType().toString()).children(leaves).build();
    }

    /** A spillway: outlet side, then the rating curve or the crest fields and one node per gate. */
    private static ElementNode describeSpillway(MultiLink element, int precision) {
        List<ElementNode> leaves = new ArrayList<>();
        leaves.add(leafNode("Spillway Outlet", sideLabel(element.isAuxiliaryOutlet())));
        // A rating-curve spillway only reports its curve name; crest fields and gate nodes are
        // added only in the else branch.
        if (element instanceof RatingCurveSpillway ratingCurve) {
            addIfNotEmpty(leaves, "Spillway Rating Curve Name", ratingCurve.getRatingCurveName());
        } else {
            addValue(leaves, "Spillway Crest Length", element.getCrestLength(), precision, false);
            addValue(leaves, "Spillway Crest Elevation", element.getCrestElevation(), precision, false);
            // Weir-coefficient and design-head spillways are told apart by instanceof; a spillway
            // of neither kind gets only the crest length and elevation before its gates.
            if (element instanceof WeirCoefficientSpillway ogee) {
                addValue(leaves, "Weir Coefficient", ogee.getWeirCoefficient(), precision, false);
            } else if (element instanceof DesignHeadSpillway broad) {
                addValue(leaves, "Spillway Design Head", broad.getDesignHead(), precision, false);
                addValue(leaves, "Spillway Apron Elevation", broad.getApronElevation(), precision, false);
                addValue(leaves, "Spillway Apron Width", broad.getApronWidth(), precision, false);
                addValue(leaves, "Spillway Approach Depth", broad.getApproachDepth(), precision, false);
                addValue(leaves, "Spillway Approach Loss", broad.getApproachLoss(), precision, false);
                // The abutment count is the only integer value here; the abutment type is always
                // added as text.
                addValue(leaves, "Number of Spillway Abutments", broad.getAbutmentCount(), precision, true);
                leaves.add(leafNode("Spillway Abutment Type", broad.getAbutmentType().toString()));
            }
            // Gates are fetched by 1-based index up to the gate count, and a null gate is skipped
            // without changing the numbering of later gates.
            for (int gate = 1; gate <= element.getGateCount(); gate++) {
                SpillwayGate spillwayGate = element.getGate(gate);
                if (spillwayGate != null) {
                    leaves.add(describeSpillwayGate(spillwayGate, precision));
                }
            }
        }
        return ElementNode.builder().name("Spillway").value(element.getType().toString()).children(leaves).build();
    }

    /** A spillway gate: an optional gate-control child, then the gate coefficients and dimensions. */
    private static ElementNode describeSpillwayGate(SpillwayGate element, int precision) {
        List<ElementNode> leaves = new ArrayList<>();
        // The gate control, when set, is the first child, ahead of the coefficient and dimension
        // leaves.
        if (element.getGateControl() != null) {
            leaves.add(describeGateControl(element.getGateControl(), precision));
        }
        addValue(leaves, "Gate Coefficient", element.getGateCoefficient(), precision, false);
        addValue(leaves, "Orifice Coefficient", element.getOrificeCoefficient(), precision, false);
        addValue(leaves, "Gate Width", element.getGateWidth(), precision, false);
        addValue(leaves, "Number Gates", element.getGateCount(), precision, true);
        if (element instanceof RadialGate radial) {
            addValue(leaves, "Trunnion Height", radial.getTrunnionHeight(), precision, false);
            addValue(leaves, "Opening Exponent", radial.getOpeningExponent(), precision, false);
            addValue(leaves, "Trunnion Exponent", radial.getTrunnionExponent(), precision, false);
            addValue(leaves, "Head Exponent", radial.getHeadExponent(), precision, false);
        }
        return ElementNode.builder().name("Spillway Gate").value(element.getGateType().toString()).children(leaves).build();
    }

    /** A gate control: its type and the fields of that type. */
    private static ElementNode describeGateControl(GateControl element, int precision) {
        List<ElementNode> leaves = new ArrayList<>();
        // The instanceof tests run in order and the first match wins; a control matching none
        // still gets a node valued by its control type, with no leaves.
        if (element instanceof FixedOpeningControl openingControl) {
            addValue(leaves, "Gate Opening", openingControl.getGateOpening(), precision, false);
        } else if (element instanceof ControlledLink stagePriority) {
            // The priority is a plain int, shown without units and never skipped.
            leaves.add(leafNode("Gate Priority", Integer.toString(stagePriority.getPriority())));
            addValue(leaves, "Initial Percent Open", stagePriority.getInitialPercentOpen(), precision, false);
            addValue(leaves, "Initial Gate Opening", stagePriority.getInitialGateOpening(), precision, false);
            addValue(leaves, "Maximum Gate Opening", stagePriority.getMaximumGateOpening(), precision, false);
            addValue(leaves, "Minimum Time Between Adjustments", stagePriority.getMinimumTimeBetweenAdjustments(), precision, false);
        } else if (element instanceof PercentGageControl percentGage) {
            addValue(leaves, "Maximum Gate Opening", percentGage.getMaximumGateOpening(), precision, false);
            addIfNotEmpty(leaves, "Percent Gage Name", percentGage.getPercentGageName());
        } else if (element instanceof PercentPatternControl percentPattern) {
            addValue(leaves, "Maximum Gate Opening", percentPattern.getMaximumGateOpening(), precision, false);
            addIfNotEmpty(leaves, "Percent Pattern Name", percentPattern.getPercentPatternName());
        }
        return ElementNode.builder().name("Gate Control").value(element.getControlType().toString()).children(leaves).build();
    }

    /** A dam top: outlet side plus its parameters, cross section, or rating curve by kind. */
    private static ElementNode describeDamTop(DamTop element, int precision) {
        List<ElementNode> leaves = new ArrayList<>();
        // The outlet leaf comes first; the switch then adds parameters, a cross-section name, or a
        // rating-curve name by dam-top kind, and other kinds add nothing more.
        leaves.add(leafNode("Dam Top Outlet", sideLabel(element.isAuxiliaryOutlet())));
        switch (element) {
            case HeightLengthDamTop heightLength ->
                    leaves.addAll(describeParameters(heightLength.getParameters(), precision));
            case CrossSectionDamTop crossSection -> {
                addIfNotEmpty(leaves, "Top Cross-Section", crossSection.getCrossSectionName());
                leaves.addAll(describeParameters(crossSection.getParameters(), precision));
            }
            case RatingCurveDamTop ratingCurve -> addIfNotEmpty(leaves, "Dam Top Rating Curve Name", ratingCurve.getRatingCurveName());
            default -> { }
        }
        return ElementNode.builder().name("Dam Top").value(element.getType().toString()).children(leaves).build();
    }

    /** A dam breach: outlet side, geometry, trigger, development, progression, and piping fields when present. */
    private static ElementNode describeDamBreach(DamBreach element, int precision) {
        List<ElementNode> leaves = new ArrayList<>();
        leaves.add(leafNode("Dam Breach Outlet", sideLabel(element.isAuxiliaryOutlet())));
        addValue(leaves, "Top Elevation", element.getTopElevation(), precision, false);
        addValue(leaves, "Bottom Elevation", element.getBottomElevation(), precision, false);
        addValue(leaves, "Bottom Width", element.getBottomWidth(), precision, false);
        addValue(leaves, "Left Side Slope", element.getLeftSideSlope(), precision, false);
        addValue(leaves, "Right Side Slope", element.getRightSideSlope(), precision, false);
        // The trigger type leaf is always added; the branches below choose the trigger fields from
        // that same value.
        leaves.add(leafNode("Trigger Type", element.getTrigger().toString()));
        BreachTrigger trigger = element.getTrigger();
        // ELEVATION adds the trigger elevation; ELEVATION_DURATION adds elevation and duration;
        // SPECIFIC_TIME adds the trigger time when it is non-null; any other trigger adds no
        // trigger fields.
        if (trigger == BreachTrigger.ELEVATION || trigger == BreachTrigger.ELEVATION_DURATION) {
            addValue(leaves, "Trigger Elevation", element.getTriggerElevation(), precision, false);
        }
        if (trigger == BreachTrigger.ELEVATION_DURATION) {
            addValue(leaves, "Trigger Duration", element.getTriggerDuration(), precision, false);
        } else if (trigger == BreachTrigger.SPECIFIC_TIME && element.getTriggerTime() != null) {
            leaves.add(leafNode("Trigger Time", element.getTriggerTime().toString()));
        }
        addValue(leaves, "Development Time", element.getDevelopmentTime(), precision, false);
        // Progression type is always reported; its table name only for the TABLE progression and
        // only when non-empty.
        leaves.add(leafNode("Progression Type", element.getProgression().toString()));
        if (element.getProgression() == BreachProgression.TABLE) {
            addIfNotEmpty(leaves, "Progression Table Name", element.getProgressionTableName());
        }
        // Piping breaches append their coefficient and initial piping elevation after the shared
        // breach fields.
        if (element instanceof PipingDamBreach piping) {
            addValue(leaves, "Piping Coefficient", piping.getPipingCoefficient(), precision, false);
            addValue(leaves, "Initial Piping Elevation", piping.getInitialPipingElevation(), precision, false);
        }
        return ElementNode.builder().name("Dam Breach").value(element.getType().toString()).children(leaves).build();
    }

    /** Dam seepage: outlet side, and the two table names for the table variant. */
    private static ElementNode describeDamSeepage(DamSeepage element) {
        List<ElementNode> leaves = new ArrayList<>();
        leaves.add(leafNode("Dam Seepage Outlet", sideLabel(element.isAuxiliaryOutlet())));
        // Seepage outside the table variant reports only its outlet side.
        if (element instanceof TableDamSeepage seepageTable) {
            addIfNotEmpty(leaves, "Pool-To-Tailwater Table Name", seepageTable.getPoolToTailwaterTableName());
            addIfNotEmpty(leaves, "Tailwater-To-Pool Table Name", seepageTable.getTailwaterToPoolTableName());
        }
        return ElementNode.builder().name("Dam Seepage").value(element.getType().toString()).children(leaves).build();
    }

    /** A release: outlet side, plus the gage name for the gage variant. */
    private static ElementNode describeRelease(AdditionalRelease element) {
        List<ElementNode> leaves = new ArrayList<>();
        leaves.add(leafNode("Release Outlet", sideLabel(element.isAuxiliaryOutlet())));
        // A release outside the gage variant reports only its outlet side.
        if (element instanceof GageRelease gageReference) {
            addIfNotEmpty(leaves, "Release Gage Name", gageReference.getReleaseGageName());
        }
        return ElementNode.builder().name("Release").value(element.getType().toString()).children(leaves).build();
    }

    /** Rule-based outflow: the shared tables, tolerances, and one "Storage Zone" node per zone. */
    private static ElementSummary describeStorage(RuleBasedOutflow element, String methodName, int precision) {
        List<ElementNode> children = new ArrayList<>();
        addReservoirTables(children, element, precision);
        // Tolerance uses two decimals and the pass count uses integer form; both are skipped when
        // undefined.
        addValue(children, "Outflow Tolerance", element.getOutflowTolerance(), precision, false);
        addValue(children, "Maximum Number Passes", element.getMaximumPasses(), precision, true);
        // Zones become nodes in the order getZones returns them.
        for (ReservoirZone zone : element.getZones()) {
            children.add(describeStorageZone(zone, precision));
        }
        return buildNode(element.getMethodType().getCategory(), methodName, children);
    }

    /** One zone: its description and curves plus a "Release Rule" node per rule. */
    private static ElementNode describeStorageZone(ReservoirZone element, int precision) {
        List<ElementNode> children = new ArrayList<>();
        // The description leaf is added without a check, unlike the curve names, which need
        // non-empty text.
        children.add(leafNode("Description", element.getDescription()));
        addIfNotEmpty(children, "Top Elevation Curve Name", element.getTopElevationCurveName());
        children.add(leafNode("Guide Curve Type", element.getGuideCurveType().toString()));
        addIfNotEmpty(children, "Storage Guide Curve Name", element.getStorageGuideCurveName());
        // Each release rule becomes a nested node under its zone, in list order.
        for (ZoneControl releaseControl : element.getReleaseRules()) {
            children.add(describeReleaseRule(releaseControl, precision));
        }
        return ElementNode.builder().name("Storage Zone").value(element.getName()).children(children).build();
    }

    /** A release rule: target flow, allowable deviation, downstream location and travel time. */
    private static ElementNode describeReleaseRule(ZoneControl element, int precision) {
        List<ElementNode> children = new ArrayList<>();
        addValue(children, "Target Flow", element.getTargetFlow(), precision, false);
        // the allowable deviation shows only when defined and positive
        ParameterValue deviation = element.getAllowableDeviation();
        // For example, a deviation of 0.0 adds no leaf even though it is defined.
        if (deviation != null && deviation.isDefined() && deviation.doubleValue() > 0.0) {
            addValue(children, "Allowable Deviation", deviation, precision, false);
        }
        addIfNotEmpty(children, "Downstream Location Name", element.getDownstreamLocationName());
        // Travel time is reported through addValue, so it is skipped when undefined.
        addValue(children, "Travel Time", element.getTravelTime(), precision, false);
        return ElementNode.builder().name("Release Rule").value(element.getRuleType().toString()).children(children).build();
    }

    /** Specified outflow: the shared tables, the outflow gage, its two parameters, and evaporation. */
    private static ElementSummary describeStageOutflow(SpecifiedOutflowRoute element, String methodName, int precision) {
        List<ElementNode> children = new ArrayList<>();
        // Shared tables first, then the outflow gage and the two parameters, then evaporation
        // last.
        addReservoirTables(children, element, precision);
        addIfNotEmpty(children, "Outflow Gage Name", element.getOutflowGageName());
        // List.of rejects null elements, so both the release and the floor parameter must be
        // non-null for this line to run.
        children.addAll(describeParameters(List.of(element.getReleaseParameter(), element.getFloorParameter()), precision));
        ReservoirEvaporation evaporation = element.getEvaporation();
        if (evaporation != null) {
            addEvaporation(children, evaporation);
        }
        return buildNode(element.getMethodType().getCategory(), methodName, children);
    }

    /**
     * Gages, routing curve, initial conditions and tables shared by every {@code BaseRoute} descendant.
     */
    private static void addReservoirTables(List<ElementNode> children, BaseRoute element, int precision) {
        // The shared leaves come in a fixed order: three observed gages, routing curve,
        // parameters, initial-outflow flag, four table names, then the primary table.
        addIfNotEmpty(children, "Observed Inflow Gage", element.getObservedInflowGage());
        addIfNotEmpty(children, "Observed Storage Gage", element.getObservedStorageGage());
        addIfNotEmpty(children, "Observed Pool Elevation Gage", element.getObservedPoolElevationGage());
        // The routing curve is always reported and its toString is called directly, so every
        // BaseRoute must have one.
        children.add(leafNode("Routing Curve", element.getRoutingCurve().toString()));
        children.addAll(describeParameters(element.getParameters(), precision));
        // Only a true flag adds a leaf, valued YES; false adds nothing.
        if (element.isInitialOutflowEqualsInflow()) {
            children.add(leafNode("Initial Outflow Equals Inflow", TriState.YES.toString()));
        }
        addIfNotEmpty(children, "Storage-Outflow Table", element.getStorageOutflowTable());
        addIfNotEmpty(children, "Elevation-Storage Table", element.getElevationStorageTable());
        addIfNotEmpty(children, "Elevation-Area Table", element.getElevationAreaTable());
        addIfNotEmpty(children, "Elevation-Outflow Table", element.getElevationOutflowTable());
        // The primary-table leaf appears only for curve and table pairs allowed by
        // primaryTableName, which returns null otherwise.
        String primaryTable = primaryTableName(element.getRoutingCurve(), element.getPrimaryTable());
        if (primaryTable != null) {
            children.add(leafNode("Primary Table", primaryTable));
        }
    }

    /** The primary-table label permitted by the routing curve, else {@code null} (no leaf). */
    private static String primaryTableName(RoutingCurveType curveType, DataType primary) {
        // For example, ELEVATION_STORAGE_OUTFLOW with ELEVATION_STORAGE_TABLE returns that table's
        // text, ELEVATION_AREA_OUTFLOW with STORAGE_OUTFLOW_TABLE returns null, and any other
        // curve type returns null whatever the table.
        if (curveType == RoutingCurveType.ELEVATION_STORAGE_OUTFLOW) {
            if (primary == DataType.STORAGE_OUTFLOW_TABLE
                    || primary == DataType.ELEVATION_STORAGE_TABLE) {
                return primary.toString();
            }
        } else if (curveType == RoutingCurveType.ELEVATION_AREA_OUTFLOW) {
            if (primary == DataType.ELEVATION_AREA_TABLE) {
                return primary.toString();
            }
            if (primary == DataType.STAGE_FLOW_TABLE) {
                // A stage-flow table is shown with the fixed label "Elevation-Outflow", not with
                // its own toString text.
                return "Elevation-Outflow";
            }
        }
        return null;
    }

    /** Reservoir evaporation: the method name plus one leaf per defined monthly rate. */
    private static void addEvaporation(List<ElementNode> children, ReservoirEvaporation evaporation) {
        // The method leaf is always added; monthly rates are reported only when the object is an
        // EvaporationMethod.
        children.add(leafNode("Evaporation Method", evaporation.getMethod().toString()));
        if (evaporation instanceof EvaporationMethod monthly) {
            // Rates are listed in the order returned, null or undefined ones are skipped, and
            // every leaf shares the label "Evaporation Rate", so the month is only implied by
            // position.
            for (ParameterValue rate : monthly.getMonthlyRates()) {
                if (rate != null && rate.isDefined()) {
                    children.add(leafNode("Evaporation Rate", rate.format(2)));
                }
            }
        }
    }

    /** Appends a leaf only when the value is neither null nor empty. */
    private static void addIfNotEmpty(List<ElementNode> children, String label, String value) {
        // Only null and "" are rejected here; whitespace-only text passes, unlike addIfNotBlank.
        if (value != null && !value.isEmpty()) {
            children.add(leafNode(label, value));
        }
    }

    /**
     * Adds one leaf per defined monthly value; a null or undefined value is skipped.
     *
     * @param label the leaf label.
     * @param rate selector returning the value for month index 0..11.
     */
    private static void addMonthlyValues(List<ElementNode> children, String label, IntFunction<ParameterValue> rate) {
        // The selector is called exactly twelve times with indexes 0 to 11; the index is not
        // written into the label, so with only months 0 and 5 defined there are two leaves with
        // the same label.
        for (int month = 0; month < 12; month++) {
            ParameterValue value = rate.apply(month);
            if (value != null && value.isDefined()) {
                children.add(leafNode(label, value.format(2)));
            }
        }
    }

    /**
     * Adds a leaf for {@code value} if it is defined; an undefined value is skipped.
     *
     * @param label the leaf label.
     * @param value the parameter value.
     * @param precision the unit system whose units label is appended to the leaf label.
     * @param integer integer form when true, two decimals otherwise.
     */
    private static void addValue(List<ElementNode> children, String label, ParameterValue value, int precision,
                                 boolean integer) {
        // A null or undefined value adds nothing, which is why callers can pass optional values
        // without checking them first.
        if (value == null || !value.isDefined()) {
            return;
        }
        // The units text goes through labelWithValue: label "Width" with units text "m" becomes
        // "Width (m)", and an empty units text leaves "Width". Integer mode uses intValue,
        // otherwise format(2).
        children.add(leafNode(labelWithValue(label, value.getUnitsLabel(precision)),
                integer ? Integer.toString(value.intValue()) : value.format(2)));
    }

    /** Baseflow component: its layers, each described by the baseflow kind. */
    private static ElementSummary describeBaseflow(Baseflow element, int precision) {
        if (element == null) {
            return null;
        }
        String methodName = element.getMethodType().toString();
        if ("None".equals(methodName)) {
            return null;
        }
        List<List<ElementNode>> layers;
        // Each branch builds a list of layers, each layer a list of leaves, for
        // describeLayeredBaseflow; only the SMA branch returns its own node directly.
        if (element instanceof RecessionBaseflow || element instanceof ParameterBaseflow) {
            List<ElementNode> fields = describeParameters(element.getParameters(), precision);
            // Monthly limits are checked only inside this branch: a bounded recession baseflow is a
            // parameter baseflow, and its limits follow its parameter leaves.
            if (element instanceof BoundedRecessionBaseflow limited) {
                addMonthlyValues(fields, "Monthly limit", limited::getMonthlyLimit);
            }
            // Recession and parameter baseflows produce exactly one layer, so their node holds a
            // single layer named "1".
            layers = List.of(fields);
        } else if (element instanceof MonthlyConstantBaseflow monthly) {
            List<ElementNode> fields = new ArrayList<>();
            // The monthly-constant kind also produces one layer, holding only its defined monthly
            // rates.
            addMonthlyValues(fields, "Monthly rate", monthly::getMonthlyRate);
            layers = List.of(fields);
        } else if (element instanceof LinearReservoirBaseflow state) {
            layers = new ArrayList<>();
            // A linear reservoir produces one layer per BaseflowLayer, in list order, each
            // starting with an Interflow leaf before its parameters.
            for (BaseflowLayer ratio : state.getLayers()) {
                List<ElementNode> fields = new ArrayList<>();
                fields.add(leafNode("Interflow", TriState.fromBoolean(ratio.isInterflow()).toString()));
                fields.addAll(describeParameters(ratio.getParameters(), precision));
                layers.add(fields);
            }
        } else if (element instanceof SmaGroundwaterTransform smaBaseflow) {
            // SMA baseflow skips describeLayeredBaseflow because it puts a transform leaf next to
            // the layer list and numbers layers by their own index.
            return describeSmaBaseflow(smaBaseflow, methodName, precision);
        } else {
            // Any other baseflow kind gets one empty layer, so the report shows a layer "1" with
            // no children.
            layers = List.of(List.of());
        }
        return describeLayeredBaseflow(element.getMethodType().getCategory(), methodName, layers);
    }

    /**
     * SMA baseflow: the Sma Groundwater Transform leaf, then one node per groundwater layer
     * under a "baseflowLayerList" node.
     */
    private static ElementSummary describeSmaBaseflow(SmaGroundwaterTransform element, String methodName, int precision) {
        List<ElementNode> layerNodes = new ArrayList<>();
        // SMA layers are numbered 1 to the layer count through getLayerAt.
        int layerCount = element.getLayerCount();
        for (int layer = 1; layer <= layerCount; layer++) {
            // Layers that are not GroundwaterLayer are skipped and the numbers are kept, so if
            // only layer 2 qualifies, the list holds one node named "2".
            if (element.getLayerAt(layer) instanceof GroundwaterLayer sma) {
                layerNodes.add(ElementNode.builder()
                                                .name(String.valueOf(layer))
                                                .value("")
                                                .children(describeParameters(sma.getParameters(), precision)).build());
            }
        }
        ElementNode layerList = ElementNode.builder()
                                                 .name("baseflowLayerList")
                                                 .value("")
                                                 .children(layerNodes).build();
        // The transform leaf goes before the layer list in the component's two children.
        ElementNode transform = leafNode("Sma Groundwater Transform", element.getLayerType().toString());
        return buildNode(element.getMethodType().getCategory(), methodName, List.of(transform, layerList));
    }

    /** Layered baseflow: one node per layer, numbered from 1, under a "baseflowLayerList" node. */
    private static ElementSummary describeLayeredBaseflow(hms.model.ElementType elementType, String methodName,
                                                          List<List<ElementNode>> layers) {
        List<ElementNode> layerNodes = new ArrayList<>();
        // Layers are numbered by position from 1, so the names are always consecutive: 1, 2, 3 and
        // so on.
        for (int layer = 0; layer < layers.size(); layer++) {
            layerNodes.add(ElementNode.builder()
                                                .name(String.valueOf(layer + 1))
                                                .value("")
                                                .children(layers.get(layer)).build());
        }
        ElementNode layerList = ElementNode.builder()
                                                 .name("baseflowLayerList")
                                                 .value("")
                                                 .children(layerNodes).build();
        // The component has exactly one child, the "baseflowLayerList" node holding the numbered
        // layers.
        return buildNode(elementType, methodName, List.of(layerList));
    }

    /** Routing method: the state's and the method's parameters, then the fields of the routing kind. */
    private static ElementSummary describeRoutingMethod(RoutingMethod element, int precision) {
        if (element == null) {
            return null;
        }
        String methodName = element.getMethodType().toString();
        if ("None".equals(methodName)) {
            return null;
        }
        List<ElementNode> children = new ArrayList<>();
        // The routing state's parameters come before the method's own parameters, and are skipped
        // when there is no state.
        RoutingState state = element.getState();
        if (state != null) {
            children.addAll(describeParameters(state.getParameters(), precision));
        }
        children.addAll(describeParameters(element.getParameters(), precision));
        // Method-specific leaves go after all parameters; kinds matching no case add nothing more.
        switch (element) {
            case LagAndKRouting lagModel -> {
                // Both constant-value flags are always reported as TriState text, whether or not a
                // table name follows.
                children.add(leafNode("Use Constant Lag", TriState.fromBoolean(lagModel.isConstantLag()).toString()));
                children.add(leafNode("Use Constant K",
                        TriState.fromBoolean(lagModel.isConstantK()).toString()));
                // a table name shows only when the value is not constant
                if (!lagModel.isConstantLag()) {
                    String lagTable = lagModel.getInflowLagTableName();
                    if (lagTable != null && !lagTable.isBlank()) {
                        children.add(leafNode("Inflow-Lag Table Name", lagTable));
                    }
                }
                if (!lagModel.isConstantK()) {
                    String kTable = lagModel.getOutflowKTableName();
                    if (kTable != null && !kTable.isBlank()) {
                        children.add(leafNode("Outflow-K Table Name", kTable));
                    }
                }
            }
            case ModifiedPulsRouting dataMethod -> {
                // Each table name needs non-blank text, and the two are checked independently.
                String storageName = dataMethod.getStorageOutflowTableName();
                if (storageName != null && !storageName.isBlank()) {
                    children.add(leafNode("Storage Outflow Table Name", storageName));
                }
                String dischargeName = dataMethod.getElevationDischargeTableName();
                if (dischargeName != null && !dischargeName.isBlank()) {
                    children.add(leafNode("Elevation Discharge Table Name", dischargeName));
                }
            }
            case SpaceTimeRouting spaceTime -> {
                // The two iteration counts are read through intValue without a defined check, so
                // space-time routing must have both set.
                children.add(leafNode("Space-Time Method", spaceTime.getSpaceTimeMethod().toString()));
                children.add(leafNode("Index Parameter Type", spaceTime.getIndexParameterType().toString()));
                children.add(leafNode("Maximum Depth Iterations", Integer.toString(spaceTime.getMaximumDepthIterations().intValue())));
                children.add(leafNode("Maximum Route Step Iterations", Integer.toString(spaceTime.getMaximumRouteStepIterations().intValue())));
            }
            case HdfRouting hdfMethod -> {
                // The file name needs non-blank text to be reported.
                String hdfFileName = hdfMethod.getHdfFileName();
                if (hdfFileName != null && !hdfFileName.isBlank()) {
                    children.add(leafNode("HDF File Name", hdfFileName));
                }
            }
            // SpaceTimeRouting is tested first, so an element matching both cases gets the four
            // space-time leaves, including the index parameter type.
            case IndexRouting indexBasedMethod ->
                    children.add(leafNode("Index Parameter Type", indexBasedMethod.getIndexParameterType().toString()));
            default -> { } // no additional fields
        }
        return buildNode(element.getMethodType().getCategory(), methodName, children);
    }

    /**
     * One leaf per reportable parameter, in list order. A valued parameter shows its defined
     * value with units, and its variation type and name when it varies; any other parameter
     * shows its non-null value.
     */
    private static List<ElementNode> describeParameters(List<? extends Parameter<?>> parameters, int precision) {
        List<ElementNode> children = new ArrayList<>();
        // Parameters are reported in list order; each is either an UncertaintyParameter handled by
        // the first branch, or any other Parameter shown by its plain value.
        for (Parameter<?> parameter : parameters) {
            if (parameter instanceof UncertaintyParameter uncertainty) {
                ParameterValue value = uncertainty.getParameterValue();
                // The parameter value is dereferenced without a null check, so every
                // UncertaintyParameter must return a value object; an undefined one adds no leaves
                // at all, variation included.
                if (!value.isDefined()) {
                    continue;
                }
                String label = uncertainty.getLabel(false);
                // The parameter decides the form: an integer parameter holding 3 shows "3", any
                // other shows two decimals, and the label gets the units text as in addValue.
                children.add(leafNode(labelWithValue(label, value.getUnitsLabel(precision)),
                        uncertainty.isInteger() ? Integer.toString(value.intValue()) : value.format(2)));
                // A varying value adds two more leaves, type and name, whose labels are the base
                // label without units.
                if (value.hasVariation()) {
                    String variationLabel = uncertainty.getLabel(false);
                    children.add(leafNode(variationLabel + " Variation Type", value.getVariationType().toString()));
                    children.add(leafNode(variationLabel + " Variation Name", value.getVariationName()));
                }
                continue;
            }
            // Non-uncertainty parameters are skipped only when their value is null, and are
            // otherwise shown with toString and no units.
            Object value = parameter.getValue();
            if (value == null) {
                continue;
            }
            children.add(leafNode(parameter.getLabel(false), value.toString()));
        }
        return children;
    }

    /** Appends the units text to the label in parentheses when there is one. */
    private static String labelWithValue(String label, String unitsText) {
        // Null or empty units text leaves the label unchanged, so unitless values such as counts
        // have no empty parentheses.
        if (unitsText == null || unitsText.isEmpty()) {
            return label;
        }
        return label + " (" + unitsText + ")";
    }

    /** Builds a component node from its type, method name and children. */
    private static ElementSummary buildNode(hms.model.ElementType elementType, String methodName,
                                            List<ElementNode> children) {
        // Only component nodes are ElementSummary objects; everything below them is built as
        // ElementNode.
        return ElementSummary.builder().name(methodName).componentType(elementType).children(children).build();
    }

    /** "Auxiliary" for an auxiliary outlet, else "Main". */
    private static String sideLabel(boolean isAuxiliary) {
        // A false flag, including a non-auxiliary outlet, gives "Main".
        return isAuxiliary ? "Auxiliary" : "Main";
    }

    private static ElementNode leafNode(String label, String value) {
        // Each leaf gets its own new empty, mutable children list rather than a shared one.
        return ElementNode.builder().name(label).value(value).children(new ArrayList<>()).build();
    }
}
