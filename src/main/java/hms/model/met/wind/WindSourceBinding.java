package hms.model.met.wind;

import hms.model.basin.BasinComponent2;

import java.util.List;

/**
 * Pairs a record's wind method with the components averaged for it. An empty list means sampling
 * at the record's own element.
 */
class WindSourceBinding {
    final WindMethodBase method;
    final List<BasinComponent2> sources;

    WindSourceBinding(WindMethodBase method, List<BasinComponent2> sources) {
        this.method = method;
        this.sources = sources;
    }
}
