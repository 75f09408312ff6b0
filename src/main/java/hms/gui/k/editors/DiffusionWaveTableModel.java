/*
 * Supplies the rows of the diffusion wave table: one DiffusionWaveElement for each subbasin whose
 * transform uses the 2D diffusion wave method. Column indexes 0 to 12 map to the element's
 * getters, setters and isXChanged methods in the order of the column names built in populate.
 * Whether a cell can be edited depends on that row's time step method and warm-up choice.
 * getValueAt hides the values of cells that cannot be edited.
 */
package hms.gui.k.editors;

import hms.Messages;
import hms.gui.element.ElementView;
import hms.model.basin.Subbasin;
import hms.model.basin.transform.TransformMethod;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

public class DiffusionWaveTableModel extends TransformTableModel {

	DiffusionWaveTableModel(BasinTypeContext b) {
		super(b);
	}

	@Override
	void populate() {
		// Unit system 1 uses the _EN tolerance labels and any other value the _SI ones;
		// DiffusionWaveColumns makes the same choice and finds its columns by these labels.
		if (context.getUnitSystem() == 1) {
			columnNames = new String[] {
					Messages.getString("Global_TDW_Subbasin"),
					Messages.getString("Global_TDW_Theta"),
					Messages.getString("Global_TDW_WaterSurfaceTolerance_EN"),
					Messages.getString("Global_TDW_VolumeTolerance_EN"),
					Messages.getString("Global_TDW_MaxIterations"),
					Messages.getString("Global_TDW_TimeStepMethod"),
					Messages.getString("Global_TDW_MaxCourantNumber"),
					Messages.getString("Global_TDW_MaxTimeStep"),
					Messages.getString("Global_TDW_FixedTimeStep"),
					Messages.getString("Global_TDW_UseWarmUpPeriod"),
					Messages.getString("Global_TDW_WarmUpPeriod"),
					Messages.getString("Global_TDW_WarmUpPeriodFraction"),
					Messages.getString("Global_TDW_NumberOfCores")
			};
		} else {
			columnNames = new String[] {
					Messages.getString("Global_TDW_Subbasin"),
					Messages.getString("Global_TDW_Theta"),
					Messages.getString("Global_TDW_WaterSurfaceTolerance_SI"),
					Messages.getString("Global_TDW_VolumeTolerance_SI"),
					Messages.getString("Global_TDW_MaxIterations"),
					Messages.getString("Global_TDW_TimeStepMethod"),
					Messages.getString("Global_TDW_MaxCourantNumber"),
					Messages.getString("Global_TDW_MaxTimeStep"),
					Messages.getString("Global_TDW_FixedTimeStep"),
					Messages.getString("Global_TDW_UseWarmUpPeriod"),
					Messages.getString("Global_TDW_WarmUpPeriod"),
					Messages.getString("Global_TDW_WarmUpPeriodFraction"),
					Messages.getString("Global_TDW_NumberOfCores")
			};	
		}

		// Every column is typed String, including the name and combo columns, because the element
		// stores all its values as text.
		columnClasses = new Class<?>[columnNames.length];
		Arrays.fill(columnClasses, String.class);

		// The rows are rebuilt from scratch. Matching subbasins pass through a LinkedHashSet,
		// which drops duplicates and keeps the order the context returned them in.
		rows.clear();
		context.getElements(elementType)
			.stream()
			.map(m -> (Subbasin)m)
			.filter(s -> s.getTransform().getTransformMethod().equals(TransformMethod.TWO_D_DIFFUSION_WAVE))
			.collect(Collectors.toCollection(LinkedHashSet::new))
			.forEach(b -> Optional.ofNullable(b.getTransform())
					.ifPresent(v -> rows.add(ElementView.create(v)))
			);

		// Once the rows exist, the context's selection is reapplied and this model listens on each
		// row, so property changes from edits or model callbacks reach the table.
		context.getSelection().forEach(this::select);
		rows.forEach(e -> e.addPropertyListener(this));
	}

	@Override
	public List<String> getHiddenColumns() {
		return new ArrayList<>();
	}

	@Override
	public void setValueAt(Object value, int row, int column) {

		DiffusionWaveElement element = (DiffusionWaveElement) rows.get(row);

		// Columns 1 to 8 use String.valueOf, which turns null into "null", and columns 9 to 12
		// cast directly. Column 0 and any index above 12 are ignored.
		if (1 == column) {
			element.setImplicitWeightingFactor(String.valueOf(value));
		} else if (2 == column) {
			element.setWaterSurfaceTolerance(String.valueOf(value));
		} else if (3 == column) {
			element.setVolumeTolerance(String.valueOf(value));
		} else if (4 == column) {
			element.setMaxIterations(String.valueOf(value));
		} else if (5 == column) {
			element.setTimeStepMethod(String.valueOf(value));
		} else if (6 == column) {
			element.setMaxCourantNumber(String.valueOf(value));
		} else if (7 == column) {
			element.setMaxTimeStep(String.valueOf(value));
		} else if (8 == column) {
			element.setTimeStep(String.valueOf(value));
		} else if (9 == column) {
			element.setUseWarmUpPeriod((String) value);
		} else if (10 == column) {
			element.setWarmUpPeriod((String) value);
		} else if (11 == column) {
			element.setWarmUpPeriodFraction((String) value);
		} else if (12 == column) {
			element.setNumberOfCores((String) value);
		}

	}

	@Override
	public Object getValueAt(int row, int column) {

		DiffusionWaveElement element = (DiffusionWaveElement) rows.get(row);
		// Cells that cannot be edited read as null. So under a fixed method the Courant number and
		// maximum time step show blank, under an adaptive one the fixed step does, and with
		// warm-up No so do the warm-up values.
		if (0 != column && !isCellEditable(row, column)) {
			return null;
		}

		if (0 == column) {
			return element.getName();
		} else if (1 == column) {
			return element.getImplicitWeightingFactor();
		} else if (2 == column) {
			return element.getWaterSurfaceTolerance();
		} else if (3 == column) {
			return element.getVolumeTolerance();
		} else if (4 == column) {
			return element.getMaxIterations();
		} else if (5 == column) {
			return element.getTimeStepMethod();
		} else if (6 == column) {
			return element.getMaxCourantNumber();
		} else if (7 == column) {
			return element.getMaxTimeStep();
		} else if (8 == column) {
			return element.getTimeStep();
		} else if (9 == column) {
			return element.getUseWarmUpPeriod();
		} else if (10 == column) {
			return element.getWarmUpPeriod();
		} else if (11 == column) {
			return element.getWarmUpPeriodFraction();
		} else if (12 == column) {
			return element.getNumberOfCores();
		}

		return null;
	}

	@Override
	public boolean isCellModified(int row, int column) {

		DiffusionWaveElement element = (DiffusionWaveElement) rows.get(row);

		// The name never counts as modified, while any index above 12 does.
		if (0 == column) {
			return false;
		} else if (1 == column) {
			return element.isImplicitWeightingFactorChanged();
		} else if (2 == column) {
			return element.isWaterSurfaceToleranceChanged();
		} else if (3 == column) {
			return element.isVolumeToleranceChanged();
		} else if (4 == column) {
			return element.isMaxIterationsChanged();
		} else if (5 == column) {
			return element.isTimeStepMethodChanged();
		} else if (6 == column) {
			return element.isMaxCourantNumberChanged();
		} else if (7 == column) {
			return element.isMaxTimeStepChanged();
		} else if (8 == column) {
			return element.isTimeStepChanged();
		} else if (9 == column) {
			return element.isUseWarmUpPeriodChanged();
		} else if (10 == column) {
			return element.isWarmUpPeriodChanged();
		} else if (11 == column) {
			return element.isWarmUpPeriodFractionChanged();
		} else if (12 == column) {
			return element.isNumberOfCoresChanged();
		}

		return true;
	}

	@Override
	public boolean isCellEditable(int r, int c) {
		// Subbasin name not editable
		boolean isEditable = c != 0;
		
		// Column 5 is always editable, so reading it through getValueAt here cannot recurse. For
		// example, if a row's method equals the Fixed label (ignoring case), columns 6 and 7 are
		// locked and column 8 is open; a null or unknown method locks all three.
		if (c == 6 || c == 7) {
			Object methodObj = getValueAt(r, 5);			
			if (methodObj == null || !methodObj.toString().equalsIgnoreCase(Messages.getString("Global_TDW_TimeStepMethodAdaptive"))) {
				isEditable = false;
			}
		
		} else if (c == 8) {
			Object methodObj = getValueAt(r, 5);			
			if (methodObj == null || !methodObj.toString().equalsIgnoreCase(Messages.getString("Global_TDW_TimeStepMethodFixed"))) {
				isEditable = false;
			}
		} else if (c == 10 || c == 11) {
			// The warm-up columns are locked only when the choice is null or equals the No label;
			// any other text leaves them editable.
			Object useWarmUpObj = getValueAt(r, 9);
			if (useWarmUpObj == null || useWarmUpObj.toString().equalsIgnoreCase(Messages.getString("Global_TDW_WarmUpPeriod_No"))) {
				isEditable = false;
			}
		}
		
		return isEditable;
	}


}
