package hms.model.data;

import hms.model.ModelObserver;

/**
 * Follows the data variants of a project: it is told when a variant changes.
 */
public abstract class DataVariantListener extends ModelObserver {

	/**
	 * Starts following the variants.
	 *
	 * @param manager the project's data variants
	 */
	protected DataVariantListener(DataVariantManager manager) {
		super(manager);
	}

	/**
	 * Called after a variant changed.
	 *
	 * @param variant the variant
	 */
	public void onVariantChanged(DataVariant variant) {
	}
}
