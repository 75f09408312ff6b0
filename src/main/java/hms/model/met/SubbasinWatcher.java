package hms.model.met;

import hms.model.basin.BasinModelAdapter;
import hms.model.basin.BasinElement;
import hms.model.basin.BasinModel;
import hms.model.project.ElementType;

import java.util.logging.Level;

/**
 * A class to watch subbasins for editing.
 */
class SubbasinWatcher extends BasinModelAdapter {

	/**
	 * Constructor.
	 *
	 * @param owner Owning model
	 * @param basin Basin watched
	 */
	SubbasinWatcher(MeteorologicModel owner, BasinModel basin) {
		super(basin);
		this.model = owner;
	}//end SubbasinWatcher constructor

	//------------------------------------------------------------ Methods

	/**
	 * @return the name of the basin watched, or null once detached
	 */
	String getName() {
		BasinModel basin = getModel();
		return basin == null ? null : basin.name();
	}//end getName

	@Override
	public void detach() {
		// The owner is cleared after detaching; a callback that still arrives then meets a null
		// model, which the catch below logs.
		super.detach();
		model = null;
	}//end detach

	@Override
	public void onElementRemoved(BasinElement child) {
		try {
			// Only subbasin additions and removals matter, and the owner refreshes only when this
			// basin's name is one it uses.
			if (child.getElementType().equals(ElementType.SUBBASIN)) {
				final BasinModel basin =
						getModel();
				if (model.isBasinUsed(basin.name())) {
					model.refreshBasins();
				}
			}
		}
		catch (NullPointerException e) {
			MeteorologicModel.LOG.log(Level.WARNING, e,
					e::getMessage);
		}
	}//end onElementRemoved

	@Override
	public void onElementAdded(BasinElement child) {
		try {
			if (child.getElementType().equals(ElementType.SUBBASIN)) {
				final BasinModel basin =
						getModel();
				if (model.isBasinUsed(basin.name())) {
					model.refreshBasins();
				}
			}
		}
		catch (NullPointerException e) {
			MeteorologicModel.LOG.log(Level.WARNING, e,
					e::getMessage);
		}
	}//end onElementAdded

	//--------------------------------------------------------- Data Members

	private MeteorologicModel model;

}//end SubbasinWatcher
