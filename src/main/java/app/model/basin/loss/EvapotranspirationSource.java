/*
 * Mixin for objects that own a subbasin: it fetches the subbasin's meteorologic model and
 * evapotranspiration method, turning a null anywhere along the lookup chain into a fallback.
 * warnIfNoEvapotrans combines both lookups to post a display-list warning when a met model exists
 * but selects no evapotranspiration.
 */
package app.model.basin.loss;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.model.basin.Subbasin;
import hms.model.met.MeteorologicModel;
import hms.model.met.evapotranspiration.EvapotranspirationKind;

public interface EvapotranspirationSource {
	
	Subbasin getAccountOwner();

	default MeteorologicModel getMetData() {
		MeteorologicModel metData;
		try {
			metData = getAccountOwner().getBasinModel().getRunContext().getMet();
		} catch (NullPointerException e) {
			metData = null;
		}
		return metData;
	}

	default EvapotranspirationKind getEvapoTransMethod() {
		EvapotranspirationKind evapMethod;
		try {
			// When getMetData returns null, this call throws and is caught, so a missing met model
			// reads as NONE_EVAPOTRANS.
			evapMethod = getMetData().getEvapMethod();
		} catch (NullPointerException e) {
			evapMethod = EvapotranspirationKind.NONE_EVAPOTRANS;
		}
		return evapMethod;
	}

	default void warnIfNoEvapotrans() {
		MeteorologicModel ps = getMetData();
		if (ps == null) {
			return;
		}
		if (getEvapoTransMethod().equals(EvapotranspirationKind.NONE_EVAPOTRANS)) {
			Object[] arguments = {ps,  getAccountOwner() };
			getAccountOwner().postMessage(
					40909,
					arguments,
					ErrorLevel.WARNING,
					ErrorDestination.DISPLAYLIST );
		}
	}
}
