package hms.model.basin.hydraulics;

import hms.UnitDimension;
import hms.ParameterValue;
import hms.model.basin.BasinElement;
import hms.model.data.DataChangeSet;
import hms.model.data.DataChange;
import hms.model.data.DataStore;
import hms.model.data.grid.DataType;

import java.io.PrintWriter;

/**
 * A pump whose units' flow a head-discharge table gives: the flow of a unit at the static head
 * plus the equipment's head loss.
 */
public abstract class HeadCurve extends Pump {

    private final ParameterValue equipmentLoss;
    private String headCurve = "";
    private double[][] table;

    /**
     * @param owner the reservoir or diversion that owns the pump
     */
    protected HeadCurve(BasinElement owner) {
        super(owner);
        equipmentLoss = addValue("EquipmentHeadLoss", 0.0, 1000.0, UnitDimension.LENGTH_MEDIUM, "M", "FT");
    }

    @Override
    protected double unitFlow(double head) {
        if (table == null) {
            table = readTable(headCurve, DataType.STAGE_FLOW_TABLE);
        }
        return table == null ? 0.0 : lookup(table[0], table[1], head + si(equipmentLoss));
    }

    @Override
    public void reset() {
        super.reset();
        table = null;
    }

    /** @return the equipment's head loss */
    public ParameterValue getEquipmentLoss() {
        return equipmentLoss;
    }

    /** @return the result of setting the equipment's head loss */
    public int setEquipmentLoss(String text) {
        int result = setText(equipmentLoss, text);
        notify(HeadCurveAdapter.class, o -> o.onLossChanged(equipmentLoss));
        return result;
    }

    /** @return the name of the head-discharge table */
    public String getHeadCurve() {
        return headCurve;
    }

    /** @param name the name of the head-discharge table */
    public void setHeadCurve(String name) {
        headCurve = name == null ? "" : name;
        table = null;
        markModified();
        notify(HeadCurveAdapter.class, o -> o.onTextChanged(headCurve));
    }

    @Override
    public void onRunEvent(DataChangeSet e) {
        if (!headCurve.isEmpty()) {
            e.addChange(new DataChange(e, headCurve, DataType.STAGE_FLOW_TABLE,
                    DataStore.getTable(headCurve, DataType.STAGE_FLOW_TABLE)));
        }
    }

    @Override
    protected boolean readProperty(String key, String value) {
        if (key.equalsIgnoreCase("Head-DischargeTable")) {
            setHeadCurve(value);
            return true;
        }
        return false;
    }

    @Override
    public void writeSummary(PrintWriter pw) {
        super.writeSummary(pw);
        pw.println("     Head-Discharge Table: " + headCurve);
    }
}
