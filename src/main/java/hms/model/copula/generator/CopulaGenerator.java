/*
 * Defines the operations callers use to configure a copula generator and obtain a sampler from it,
 * plus a factory by type and name-based lookups over its variables.
 */
package hms.model.copula.generator;

import hms.model.sampling.SampledDimension;
import hms.model.copula.CopulaSampler;
import hms.model.copula.CopulaType;
import hms.util.ParameterLine;

import java.io.PrintWriter;
import java.util.List;
import java.util.Objects;

/**
 * Represents a copula generator, and carries the basic configuration (seed/correlation/etc.).
 * Creates a CopulaSampler based on the config.
 */
public interface CopulaGenerator {
    CopulaSampler createCopula();
    CopulaType getType();

    void setSeed(long seed);

    void addVariable(SampledDimension v);
    void removeVariable(SampledDimension v);
    List<SampledDimension> getVariables();

    void writeCorrelation(PrintWriter pw);
    void readConfig(List<ParameterLine> parms);

    /**
     * Returns null for CLAYTON and UNKNOWN, and a null type throws NullPointerException from the
     * switch.
     */
    static CopulaGenerator forType(CopulaType type) {
        return switch (type) {
            case GAUSSIAN   -> new GaussianGenerator();
            case STUDENTS_T -> new StudentsTGenerator();
            default         -> null;
        };
    }

    /**
     * Matches by getName rather than object identity and returns the first position whose name
     * equals v's; two null names count as equal.
     */
    default int indexOf(SampledDimension v) {
        List<SampledDimension> vars = getVariables();

        for (int i = 0; i < vars.size(); i++) {
            if (Objects.equals(v.getName(), vars.get(i).getName())) {
                return i;
            }
        }
        return -1;
    }

    default boolean contains(SampledDimension v) {
        return indexOf(v) != -1;
    }
}
