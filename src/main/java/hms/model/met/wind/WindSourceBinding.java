/*
 * Pairs a record's wind method with the subbasin cells that applyRecords averages into that
 * method's series.
 */
package hms.model.met.wind;

import hms.model.basin.SubbasinCell;

import java.util.List;

class WindSourceBinding {
    final WindMethodBase method;
    final List<SubbasinCell> sources;

    WindSourceBinding(WindMethodBase method, List<SubbasinCell> sources) {
        this.method = method;
        this.sources = sources;
    }
}
