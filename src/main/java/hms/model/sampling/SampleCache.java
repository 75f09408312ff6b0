/*
 * Collects string values for a list of analysis variables over a numbered set of samples, keyed by
 * sample index and variable, in a persistent map stored in a temp file under the Monte Carlo data
 * directory. The constructor only wires a ValueComputer and a CopulaSampleMapper and hands
 * LazyValue a supplier for the map. The map is filled by buildStorage, which runs when lookup or
 * close calls storage.get().
 */
package hms.model.sampling;

import hms.model.data.DataPaths;
import hms.model.project.TimeWindow;
import hms.util.LazyValue;
import hms.util.PersistentMap;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Optional;
import java.util.logging.Logger;

final class SampleCache implements AutoCloseable {

    private static final Logger logger = Logger.getLogger(SampleCache.class.getName());
    private final ValueComputer valueComputer;
    private final CopulaSampleMapper sampleMapper;
    private final LazyValue< PersistentMap< SampleKey, String > > storage;

    private SampleCache(int sampleNum, TimeWindow win, List< AnalysisVariable > analysisVariables, AbstractSimulation source, SamplingState state) {
        this.valueComputer = ValueComputer.create(source, analysisVariables, win);
        this.sampleMapper = CopulaSampleMapper.create(analysisVariables, state.getSampler());
        // The supplier reads the valueComputer and sampleMapper fields, so they must be assigned
        // before this line.
        this.storage = LazyValue.of(() -> buildStorage(sampleNum, source, valueComputer, sampleMapper));
    }

    static SampleCache create(int sampleNum, TimeWindow win, List< AnalysisVariable > analysisVariables, AbstractSimulation source, SamplingState state) {
        return new SampleCache(sampleNum, win, analysisVariables, source, state);
    }

    private static PersistentMap< SampleKey, String > buildStorage(int sampleNum, AbstractSimulation source,
                                                                   ValueComputer valueComputer,
                                                                   CopulaSampleMapper sampler) {
        PersistentMap< SampleKey, String > storage = createStorage();

        // Sample indices run from 1 through sampleNum inclusive. With sampleNum of zero or less,
        // the loop is skipped and the map stays empty, but completeSampling is still called.
        for (int i = 1; i <= sampleNum; i++) {
            // For each index, computed values are added first and copula samples after them.
            storage.putAll(valueComputer.computeValues(i));
            storage.putAll(sampler.generateSamples(i));
        }
        // This runs once, after every sample index has been written.
        source.completeSampling();
        return storage;
    }

    private static PersistentMap< SampleKey, String > createStorage() {
        return PersistentMap.open2(createTempPath(), true);
    }

    private static Path createTempPath() {
        try {
            return Files.createTempFile(Path.of(DataPaths.monteCarloDirectory()), "MonteCarloSamplerStorage", ".mv");
        } catch (IOException iox) {
            // An IOException is only logged here, and null is returned to createStorage in place
            // of a path.
            logger.warning(iox::getMessage);
            return null;
        }
    }

    String lookup(int sampleIndex, AnalysisVariable analysisVariable) {
        return storage.get().get(SampleKey.of(sampleIndex, analysisVariable), null);
    }

    @Override
    public void close() {
        Optional.ofNullable(storage.get()).ifPresent(PersistentMap::close);
    }
}
