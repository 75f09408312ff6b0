/*
 * Revalidates table-based sampling methods after a parameter-value record changes. For each such
 * change, it walks every analysis variable of every analysis in the manager's models list. It then
 * validates each table-based sampling method whose table name matches the changed record's name.
 */
package hms.model.sampling;

import hms.model.data.DataAdapter;
import hms.model.data.DataRecord;
import hms.model.data.PairedDataStore;
import hms.model.data.grid.DataType;

import java.util.List;

class SamplingDataAdapter extends DataAdapter {

    /**
     * Package-private so recordChanged can read the manager's models list directly.
     */
    final UncertaintyAnalysisManager source;

    SamplingDataAdapter(UncertaintyAnalysisManager source, PairedDataStore dataSource) {
        super(dataSource);
        this.source = source;
    }

    @Override
    public void recordChanged(String refName, DataRecord rec) {
        // Changes to any other record type are ignored.
        if (rec.getType() != DataType.PARAMETER_VALUE)
            return;
        //-----------------------------------------------------------------
        // Find MCA Analysis Variables with a Table of Values sampling ref. to this
        //-----------------------------------------------------------------
        List< UncertaintyAnalysis > models = source.models;
        for (UncertaintyAnalysis model : models) {
            for (AnalysisVariable avis : model.getAnalysisVariables()) {
                SamplingMethod sm = avis.getSamplingMethod();
                if (sm == null)
                    continue;
                SamplingMethodType smType = sm.getType();
                // These three types are the ones treated as table sampling; the cast below depends
                // on this check.
                if (smType.equals(SamplingMethodType.SPECIFIED_RANDOM_INDEPENDENT_INDEX) ||
                        smType.equals(SamplingMethodType.SPECIFIED_RANDOM_SAME_INDEX) ||
                        smType.equals(SamplingMethodType.SPECIFIED_SEQUENCE))
                    ;
                else
                    continue;
                //-----------------------------------------------------------------
                // Does this TableSampling refer to the table that was changed ?
                //-----------------------------------------------------------------
                TableSamplingMethod tsm = (TableSamplingMethod) sm;
                // The match is exact and case-sensitive, with no collator.
                if (refName.equals(tsm.getTableName()))
                    tsm.validate();
            }
        }
    }
}
