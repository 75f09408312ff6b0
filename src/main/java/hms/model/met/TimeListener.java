/*
 * Forwards name, description and modification-time events from one MeteorologicModel to the
 * MetFile that holds it. MetFile creates this listener when a model is loaded or passed in, and
 * detaches it on release or closeModel. As a result it lives only as long as the loaded model.
 */
package hms.model.met;

import java.time.ZonedDateTime;
import java.util.logging.Level;

class TimeListener extends MetAdapter {

	/**
	 * Constructor.
	 *
	 * @param origin The originating file
	 * @param target The met model to monitor
	 */
	public TimeListener(MetFile origin,
	                    MeteorologicModel target) {
		super(target);
		this.owner = origin;
	}//end TimeListener constructor

	//------------------------------------------------------------ Methods

	@Override
	public void detach() {
		super.detach();
	}//end detach

	@Override
	public void onNameChanged(String newValue) {
		try {
			// setName ignores null and also resets the file name to the new name with a .met
			// extension.
			owner.setName(newValue);
		}
		catch (NullPointerException e) {
			MetFile.log.log(Level.WARNING, e,
					e::getMessage);
		}
	}//end onNameChanged

	@Override
	public void onDescriptionChanged(String newValue) {
		try {
			// A null description is ignored by setDescription.
			owner.setDescription(newValue);
		}
		catch (NullPointerException e) {
			MetFile.log.log(Level.WARNING, e,
					e::getMessage);
		}
	}//end onDescriptionChanged

	@Override
	public void onModelModified(ZonedDateTime newValue) {

		try {
			// updateLastModified only moves the stamp forward, and listeners hear of it only when
			// an existing time is replaced by a later one.
			owner.updateLastModified(newValue);
		}
		catch (NullPointerException e) {
			// A null newValue against a stored time fails inside updateLastModified and is logged
			// here.
			MetFile.log.log(Level.WARNING, e,
					e::getMessage);
		}
	}//end onModelModified

	@Override
	public void onComponentDataModified(ZonedDateTime newValue) {
		try {
			// Component and dependent times feed the same stamp, so MetFile keeps the latest of
			// the three, as getLastModifiedTime does while loaded.
			owner.updateLastModified(newValue);
		}
		catch (NullPointerException e) {
			MetFile.log.log(Level.WARNING, e,
					e::getMessage);
		}
	}//end onComponentDataModified

	@Override
	public void onDependentDataModified(ZonedDateTime newValue) {
		try {
			owner.updateLastModified(newValue);
		}
		catch (NullPointerException e) {
			MetFile.log.log(Level.WARNING, e,
					e::getMessage);
		}
	}//end onDependentDataModified

	//------------------------------------------------------------ Data Members

	final MetFile owner;

}//end TimeListener
