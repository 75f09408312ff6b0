/*
 * Describes compute-spec options through the ModelOption interface; the only constant,
 * SAMPLE_DATE, pairs an internal name with a message key used for its display label and an order
 * index, and reports ComputeSpecType.NONE as its category.
 */
package hms.model.project;

import hms.Messages;
import hms.model.CategoryType;
import hms.model.ModelOption;
import hms.util.StringUtil;

public enum ComputeSpecParameter implements ModelOption {
	SAMPLE_DATE("Sample Date", "ComputeSpecParameter_SampleDate", 1);
	
	private final String internalName;
	private final String displayStringKey;
	private final String noBlanksName;
	private final int orderIndex;
	
	/**
	 * The index argument becomes the value getIndex returns, and the display key is looked up
	 * through Messages on each getDisplayName call.
	 */
	private ComputeSpecParameter(String internalName, String displayStringKey, int index) {
		this.internalName = internalName;
		this.displayStringKey = displayStringKey;
		this.noBlanksName = StringUtil.removeBlanks(internalName);
		this.orderIndex = index;
	}
	
	@Override
	public String getInternalName() {
		return internalName;
	}

	@Override
	public int getIndex() {
		return orderIndex;
	}

	@Override
	public String getDisplayName(boolean noSpaces) {
		return Messages.getString(displayStringKey);
	}

	@Override
	public CategoryType getCategory() {
		return ComputeSpecType.NONE;
	}

}
