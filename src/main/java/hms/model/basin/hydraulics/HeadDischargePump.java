package hms.model.basin.hydraulics;

import hms.ParameterValue;
import hms.model.basin.BasinElement;

/**
 * A pump whose flow a head-discharge table gives.
 */
public class HeadDischargePump extends HeadCurve {

    /**
     * @param owner the reservoir or diversion that owns the pump
     */
    public HeadDischargePump(BasinElement owner) {
        super(owner);
    }

    @Override
    public PumpType getType() {
        return PumpType.HEAD_DISCHARGE_PUMP;
    }

    /** @return the name of the head-discharge table */
    public String getHeadDischargeTableName() {
        return getHeadCurve();
    }

    /** @return the equipment's head loss */
    public ParameterValue getEquipmentHeadLoss() {
        return getEquipmentLoss();
    }
}
