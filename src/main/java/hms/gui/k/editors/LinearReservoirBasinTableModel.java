/*
 * Builds and backs the editable table of linear reservoir settings for subbasins: a name column, a
 * layer count, an initial-condition type, then three six-column blocks for layers 1, 2 and 3.
 * loadRows sets the headers for the run's unit system. It then gathers the subbasins that use
 * either linear reservoir baseflow method and turns each one's baseflow into a row view. It must
 * run before any cell access, because every other method reads the rows list. getValueAt,
 * setValueAt and isColumnFlagged share one fixed column index map, and isCellEditable locks cells
 * by layer count, initial type and transform method.
 */
package hms.gui.k.editors;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import hms.Messages;
import hms.gui.element.ElementView;
import hms.model.basin.Subbasin;
import hms.model.basin.baseflow.BaseflowMethod;
import hms.model.basin.baseflow.LinearReservoirParameter;
import hms.model.basin.transform.TransformMethod;

/*
 * TableModel for the linear reservoir table of subbasins.
 */

public class LinearReservoirBasinTableModel extends RowTableBase {
	
	/**
	 * The constructor
	 *
	 * @param run the {@link BasinTypeContext}
	 */
	LinearReservoirBasinTableModel(BasinTypeContext run) {
		super(run);
	}
	
	/**
	 * Load the table model row data
	 */
	@Override
	public void loadRows() {
		// A units code of 1 selects the _EN header keys for the initial flow and rate columns, and
		// any other code selects the _SI keys. Both arrays hold 21 names in the same order, so the
		// column indexes used below mean the same in either unit system.
		if(run.getUnits() == 1) {
			this.columnNames = new String[]{
				Messages.getString("Global_LinRes_Subbasin"),
				Messages.getString("Global_LinRes_Layers"),
				Messages.getString("Global_LinRes_InitialType"),
				Messages.getString("Global_LinRes_Layer1Type"),
				Messages.getString("Global_LinRes_InitialFlow1_EN"),
				Messages.getString("Global_LinRes_InitialRate1_EN"),
				Messages.getString("Global_LinRes_Fraction1"),
				Messages.getString("Global_LinRes_Coefficient1"),
				Messages.getString("Global_LinRes_Steps1"),
				Messages.getString("Global_LinRes_Layer2Type"),
				Messages.getString("Global_LinRes_InitialFlow2_EN"),
				Messages.getString("Global_LinRes_InitialRate2_EN"),
				Messages.getString("Global_LinRes_Fraction2"),
				Messages.getString("Global_LinRes_Coefficient2"),
				Messages.getString("Global_LinRes_Steps2"),
				Messages.getString("Global_LinRes_Layer3Type"),
				Messages.getString("Global_LinRes_InitialFlow3_EN"),
				Messages.getString("Global_LinRes_InitialRate3_EN"),
				Messages.getString("Global_LinRes_Fraction3"),
				Messages.getString("Global_LinRes_Coefficient3"),
				Messages.getString("Global_LinRes_Steps3")
			};
		}
		else {
			this.columnNames = new String[]{
				Messages.getString("Global_LinRes_Subbasin"),
				Messages.getString("Global_LinRes_Layers"),
				Messages.getString("Global_LinRes_InitialType"),
				Messages.getString("Global_LinRes_Layer1Type"),
				Messages.getString("Global_LinRes_InitialFlow1_SI"),
				Messages.getString("Global_LinRes_InitialRate1_SI"),
				Messages.getString("Global_LinRes_Fraction1"),
				Messages.getString("Global_LinRes_Coefficient1"),
				Messages.getString("Global_LinRes_Steps1"),
				Messages.getString("Global_LinRes_Layer2Type"),
				Messages.getString("Global_LinRes_InitialFlow2_SI"),
				Messages.getString("Global_LinRes_InitialRate2_SI"),
				Messages.getString("Global_LinRes_Fraction2"),
				Messages.getString("Global_LinRes_Coefficient2"),
				Messages.getString("Global_LinRes_Steps2"),
				Messages.getString("Global_LinRes_Layer3Type"),
				Messages.getString("Global_LinRes_InitialFlow3_SI"),
				Messages.getString("Global_LinRes_InitialRate3_SI"),
				Messages.getString("Global_LinRes_Fraction3"),
				Messages.getString("Global_LinRes_Coefficient3"),
				Messages.getString("Global_LinRes_Steps3")
			};
		}
		
		// The class array is sized from the header array just built, so the two always have the
		// same length.
		this.columnClasses = new Class[this.columnNames.length]; // Create array of column classes, which all are String
		Arrays.fill(this.columnClasses, String.class);
		// Clearing first makes a repeated call rebuild the rows instead of appending to the
		// previous ones.
		rows.clear();
		
		// Subbasins using either of these two baseflow methods share this one table.
		BaseflowMethod[] methods = {BaseflowMethod.LINEAR_RESERVOIR, BaseflowMethod.MESH_LINEAR_RESERVOIR_INTERFLOW};
		// The LinkedHashSet drops a subbasin listed under both methods, so it gets a single row,
		// and it keeps the order in which elements were first returned.
		Set<Subbasin> basins = new LinkedHashSet<>();
		for(BaseflowMethod method : methods) {
			// Only Subbasin instances are kept; any other element kind returned for the method is
			// filtered out before the cast.
			basins.addAll(
				run.getElements(method)
				   .stream()
				   .filter(Subbasin.class::isInstance)
				   .map(Subbasin.class::cast)
				   .toList()
			);
		}
		// Subbasins without a baseflow get no row.
		basins.forEach(
			subbasin ->
				Optional.ofNullable(subbasin.getBaseflow())
						.ifPresent(element -> rows.add(ElementView.createBaseflowView(element)))
		);
		// Each basin from the run is then passed to addRow, after the baseflow views are already
		// in the list.
		run.getBasins().forEach(this::addRow);
		// Attaching runs only once the list is complete, so every row, from either source, is
		// attached to this model.
		rows.forEach(element -> element.attach(this));
		
	}
	
	
	/**
	 * Returns the twelve getDisplayName(false) names of the GW1, GW2 and GW3 parameters in a new
	 * ArrayList that the caller may change.
	 */
	@Override
	public List<String> getHiddenColumns() {
		return new ArrayList<>(
			Arrays.asList(
				LinearReservoirParameter.GW1_BASEFLOW_FRACTION.getDisplayName(false),
				LinearReservoirParameter.GW1_INITIAL_BASEFLOW.getDisplayName(false),
				LinearReservoirParameter.GW1_INITIAL_FLOW_RATIO.getDisplayName(false),
				LinearReservoirParameter.GW1_ROUTE_COEFFICIENT.getDisplayName(false),
				LinearReservoirParameter.GW2_BASEFLOW_FRACTION.getDisplayName(false),
				LinearReservoirParameter.GW2_INITIAL_BASEFLOW.getDisplayName(false),
				LinearReservoirParameter.GW2_INITIAL_FLOW_RATIO.getDisplayName(false),
				LinearReservoirParameter.GW2_ROUTE_COEFFICIENT.getDisplayName(false),
				LinearReservoirParameter.GW3_BASEFLOW_FRACTION.getDisplayName(false),
				LinearReservoirParameter.GW3_INITIAL_BASEFLOW.getDisplayName(false),
				LinearReservoirParameter.GW3_INITIAL_FLOW_RATIO.getDisplayName(false),
				LinearReservoirParameter.GW3_ROUTE_COEFFICIENT.getDisplayName(false)
			)
		);
	}
	
	/**
	 * Sets the value of a cell
	 *
	 * @param aValue the value to set
	 * @param rowIndex the row index
	 * @param columnIndex the column index
	 */
	@Override
	public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
		// Every row is cast to LinearReservoirModel, so the list must hold only that type here or
		// a ClassCastException follows. Column 0, the name, and any index above 20 match no branch
		// and are ignored.
		LinearReservoirModel entity = (LinearReservoirModel) rows.get(rowIndex);
		// Check what column is being updated
		// This must be checked in the same order as the columns are in the table
		if(1 == columnIndex) {
			// The layer count and the three step columns are unboxed with an int cast, so they
			// need an Integer, such as a number spinner supplies. Every other column takes a
			// String.
			entity.setNumberOfLayers((int) aValue);
		} else if(2 == columnIndex) {
			entity.setInitialMethod((String) aValue);
		} else if(3 == columnIndex) {
			// Each layer block starts at 3 + 6(n - 1). For example, layer 2's type is column 9 and
			// its initial flow column 10, and layer 3's type is column 15.
			entity.setLayer1Type((String) aValue);
		} else if(4 == columnIndex) {
			entity.setInitialFlow1((String) aValue);
		} else if(5 == columnIndex) {
			entity.setInitialRate1((String) aValue);
		} else if(6 == columnIndex) {
			entity.setFraction1((String) aValue);
		} else if(7 == columnIndex) {
			entity.setCoefficient1((String) aValue);
		} else if(8 == columnIndex) {
			entity.setSteps1((int) aValue);
		} else if(9 == columnIndex) {
			entity.setLayer2Type((String) aValue);
		} else if(10 == columnIndex) {
			entity.setInitialFlow2((String) aValue);
		} else if(11 == columnIndex) {
			entity.setInitialRate2((String) aValue);
		} else if(12 == columnIndex) {
			entity.setFraction2((String) aValue);
		} else if(13 == columnIndex) {
			entity.setCoefficient2((String) aValue);
		} else if(14 == columnIndex) {
			entity.setSteps2((int) aValue);
		} else if(15 == columnIndex) {
			entity.setLayer3Type((String) aValue);
		} else if(16 == columnIndex) {
			entity.setInitialFlow3((String) aValue);
		} else if(17 == columnIndex) {
			entity.setInitialRate3((String) aValue);
		} else if(18 == columnIndex) {
			entity.setFraction3((String) aValue);
		} else if(19 == columnIndex) {
			entity.setCoefficient3((String) aValue);
		} else if(20 == columnIndex) {
			entity.setSteps3((int) aValue);
		}
	}
	
	/**
	 * Gets the value of the specified cell.
	 *
	 * @param rowIndex the row index
	 * @param columnIndex the column index
	 *
	 * @return the object representing the cell
	 */
	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		// Any column index not handled below returns null.
		Object result = null;
		
		LinearReservoirModel entity = (LinearReservoirModel) rows.get(rowIndex);
		// Check what column is being queried
		// This must be checked in the same order as the columns are in the table
		if(0 == columnIndex) {
			result = entity.getName();
		} else if(1 == columnIndex) {
			result = entity.getNumberOfLayers();
		} else if(2 == columnIndex) {
			result = entity.getInitialMethod();
		} else if(3 == columnIndex) {
			result = entity.getLayer1Type();
		} else if(4 == columnIndex) {
			result = entity.getInitialFlow1();
		} else if(5 == columnIndex) {
			result = entity.getInitialRate1();
		} else if(6 == columnIndex) {
			result = entity.getFraction1();
		} else if(7 == columnIndex) {
			result = entity.getCoefficient1();
		} else if(8 == columnIndex) {
			result = entity.getSteps1();
		} else if(9 == columnIndex) {
			result = entity.getLayer2Type();
		} else if(10 == columnIndex) {
			result = entity.getInitialFlow2();
		} else if(11 == columnIndex) {
			result = entity.getInitialRate2();
		} else if(12 == columnIndex) {
			result = entity.getFraction2();
		} else if(13 == columnIndex) {
			result = entity.getCoefficient2();
		} else if(14 == columnIndex) {
			result = entity.getSteps2();
		} else if(15 == columnIndex) {
			result = entity.getLayer3Type();
		} else if(16 == columnIndex) {
			result = entity.getInitialFlow3();
		} else if(17 == columnIndex) {
			result = entity.getInitialRate3();
		} else if(18 == columnIndex) {
			result = entity.getFraction3();
		} else if(19 == columnIndex) {
			result = entity.getCoefficient3();
		} else if(20 == columnIndex) {
			result = entity.getSteps3();
		}
		return result;
	}
	
	@Override
	public boolean isColumnFlagged(int rowIndex, int columnIndex) {
		final LinearReservoirModel entity = (LinearReservoirModel) rows.get(rowIndex);
		boolean wasEdited;
		// Check what column is being queried
		// This must be checked in the same order as the columns are in the table
		if(0 == columnIndex) {
			// The subbasin name column is never reported as edited.
			wasEdited = false;
		}
		else if(1 == columnIndex) {
			// Each branch asks the row whether that one field has changed since it was loaded, so
			// the table can highlight the cell.
			wasEdited = entity.hasLayerCountChanged();
		}
		else if(2 == columnIndex) {
			wasEdited = entity.isInitialMethodChanged();
		}
		else if(3 == columnIndex) {
			wasEdited = entity.isLayer1TypeChanged();
		}
		else if(4 == columnIndex) {
			wasEdited = entity.isInitialFlow1Changed();
		}
		else if(5 == columnIndex) {
			wasEdited = entity.isInitialRate1Changed();
		}
		else if(6 == columnIndex) {
			wasEdited = entity.isFraction1Changed();
		}
		else if(7 == columnIndex) {
			wasEdited = entity.isCoefficient1Changed();
		}
		else if(8 == columnIndex) {
			wasEdited = entity.isSteps1Changed();
		}
		else if(9 == columnIndex) {
			wasEdited = entity.isLayer2TypeChanged();
		}
		else if(10 == columnIndex) {
			wasEdited = entity.isInitialFlow2Changed();
		}
		else if(11 == columnIndex) {
			wasEdited = entity.isInitialRate2Changed();
		}
		else if(12 == columnIndex) {
			wasEdited = entity.isFraction2Changed();
		}
		else if(13 == columnIndex) {
			wasEdited = entity.isCoefficient2Changed();
		}
		else if(14 == columnIndex) {
			wasEdited = entity.isSteps2Changed();
		}
		else if(15 == columnIndex) {
			wasEdited = entity.isLayer3TypeChanged();
		}
		else if(16 == columnIndex) {
			wasEdited = entity.isInitialFlow3Changed();
		}
		else if(17 == columnIndex) {
			wasEdited = entity.isInitialRate3Changed();
		}
		else if(18 == columnIndex) {
			wasEdited = entity.isFraction3Changed();
		}
		else if(19 == columnIndex) {
			wasEdited = entity.isCoefficient3Changed();
		}
		else if(20 == columnIndex) {
			wasEdited = entity.isSteps3Changed();
		}
		else {
			// Any index outside 0 to 20 is reported as flagged.
			wasEdited = true;
		}
		return wasEdited;
	}
	
	/**
	 * Gets whether the cell can be edited, depending on the number of layers,
	 * the initial method and the transform method of the subbasin
	 */
	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		// The subbasin name is read-only in every row.
		if(columnIndex == 0) {
			return false;
		}
		LinearReservoirModel entity = (LinearReservoirModel) rows.get(rowIndex);
		// One layer locks columns 9 to 20, and two layers lock only 15 to 20. These checks run
		// first, so a one-layer row returns false for column 10 before the initial-type rules are
		// reached.
		if(entity.getNumberOfLayers() == 1 && columnIndex > 8) {
			return false;
		}
		if(entity.getNumberOfLayers() == 2 && columnIndex > 14) {
			return false;
		}
		// With flow per area and a transform other than 2D diffusion wave, the initial flow
		// columns 4, 10 and 16 and the layer type columns 3, 9 and 15 are locked. For example, in
		// a three-layer row column 5 stays editable and column 4 does not.
		if(entity.getInitialMethod().equals(Messages.getString("BLR_InitialType_FlowPerArea_L"))
			&& !TransformMethod.TWO_D_DIFFUSION_WAVE.equals(entity.getSubbasin().getTransformMethod())) {
			return columnIndex != 4 && columnIndex != 10 && columnIndex != 16 && columnIndex != 3 && columnIndex != 9 && columnIndex != 15;
		}
		// The mirror case for the flow type locks the initial rate columns 5, 11 and 17 together
		// with the three layer type columns.
		if(entity.getInitialMethod().equals(Messages.getString("BLR_InitialType_Flow_L"))
			&& !TransformMethod.TWO_D_DIFFUSION_WAVE.equals(entity.getSubbasin().getTransformMethod())) {
			return columnIndex != 5 && columnIndex != 11 && columnIndex != 17 && columnIndex != 3 && columnIndex != 9 && columnIndex != 15;
		}
		// Flow per area reaches here only under the 2D diffusion wave transform; the layer type
		// columns then stay editable and only the initial flow columns are locked.
		if(entity.getInitialMethod().equals(Messages.getString("BLR_InitialType_FlowPerArea_L"))) {
			return columnIndex != 4 && columnIndex != 10 && columnIndex != 16;
		}
		// Likewise, for the flow type under 2D diffusion wave only the initial rate columns are
		// locked.
		if(entity.getInitialMethod().equals(Messages.getString("BLR_InitialType_Flow_L"))) {
			return columnIndex != 5 && columnIndex != 11 && columnIndex != 17;
		}
		// Any other initial type leaves every column within the layer count editable.
		return true;
	}
	
	
}
