package hms.model.basin.baseflow;

import hms.Messages;
import hms.util.StringUtil;
import hms.model.CategoryType;
import hms.model.ModelOption;

/**
 * Defines groundwater parameters for the mesh linear reservoir
 * interflow method that has separate sets of parameters for three
 * groundwater layers.
 */
public enum MeshGroundwaterParameter implements ModelOption {

    /**
     * This enum has no scale factor members, so the indices run 0 to 14 in blocks of five per
     * layer. They do not line up with the indices in LinearReservoirParameter.
     */
    GW1_BASEFLOW_FRACTION("GW-1 Baseflow Fraction", "BLR_GW1Fraction", 0),
    GW1_INITIAL_BASEFLOW("GW-1 Initial Baseflow", "BLR_GW1InitialBaseflow", 1), //Initial Baseflow Parameter
    GW1_INITIAL_FLOW_RATIO("GW-1 Initial Flow/Area Ratio", "BLR_GW1InitialFlowRatio", 2), //Initial Flow/Area Ratio for Reservoir Routing
    GW1_NUMBER_RESERVOIRS("GW-1 Number Reservoirs", "BLR_GW1NumberReservoirs", 3), // Number of Reservoirs for Routing
    GW1_ROUTE_COEFFICIENT("GW-1 Routing Coefficient", "BLR_GW1RouteCoefficient", 4), //Routing Coefficient
    GW2_BASEFLOW_FRACTION("GW-2 Baseflow Fraction", "BLR_GW2Fraction", 5),
    GW2_INITIAL_BASEFLOW("GW-2 Initial Baseflow", "BLR_GW2InitialBaseflow", 6), //Initial Baseflow Parameter
    GW2_INITIAL_FLOW_RATIO("GW-2 Initial Flow/Area Ratio", "BLR_GW2InitialFlowRatio", 7), //Initial Flow/Area Ratio for Reservoir Routing
    GW2_NUMBER_RESERVOIRS("GW-2 Number Reservoirs", "BLR_GW2NumberReservoirs", 8), // Number of Reservoirs for Routing
    GW2_ROUTE_COEFFICIENT("GW-2 Routing Coefficient", "BLR_GW2RouteCoefficient", 9), //Routing Coefficient
    GW3_BASEFLOW_FRACTION("GW-3 Baseflow Fraction", "BLR_GW3Fraction", 10),
    GW3_INITIAL_BASEFLOW("GW-3 Initial Baseflow", "BLR_GW3InitialBaseflow", 11), //Initial Baseflow Parameter
    GW3_INITIAL_FLOW_RATIO("GW-3 Initial Flow/Area Ratio", "BLR_GW3InitialFlowRatio", 12), //Initial Flow/Area Ratio for Reservoir Routing
    GW3_NUMBER_RESERVOIRS("GW-3 Number Reservoirs", "BLR_GW3NumberReservoirs", 13), // Number of Reservoirs for Routing
    GW3_ROUTE_COEFFICIENT("GW-3 Routing Coefficient", "BLR_GW3RouteCoefficient", 14), //Routing Coefficient
    UNDEFINED("Undefined", "Undefined", -1);

    private String _internalName;

    private String _displayStringKey;

    private String _noBlanksName;

    private int _orderIndex;
    
    MeshGroundwaterParameter(String internalName, String displayStringKey, int orderIndex) {
        _internalName = internalName;
        _displayStringKey = displayStringKey;
        _orderIndex = orderIndex;
        _noBlanksName = StringUtil.removeBlanks(internalName);
    }
    @Override
    public String getInternalName() { return _internalName; }

    @Override
    public int getIndex() { return _orderIndex; }

    @Override
    public String getDisplayName(boolean withPrefix) {
        // Parameter labels share the BLR_ display keys with LinearReservoirParameter. Only the prefix
        // key differs, and it is the only way to tell the two methods apart.
        String prefix = withPrefix? Messages.getString("BMLRI_Name") + " - " : "";
        return prefix.concat(Messages.getString(_displayStringKey));
    }

    @Override
    public CategoryType getCategory() { return BaseflowMethod.MESH_LINEAR_RESERVOIR_INTERFLOW; }
}
