package hms.model.sampling;

import hms.model.copula.CopulaSampler;
import hms.model.copula.generator.CopulaGenerator;

import java.util.List;

/**
 * The variables of one copula type that are sampled together, with the copula drawing their joint
 * samples and the generator that built it, which knows each variable's dimension.
 */
final class CopulaSampleGroup {

    /** The variables sampled by the copula. */
    final List<AnalysisVariable> variables;

    /** Draws one joint sample of uniform values, one per dimension of the generator. */
    final CopulaSampler copula;

    /** The generator of the copula, which orders its dimensions. */
    final CopulaGenerator generator;

    /**
     * @param variables the variables sampled by the copula
     * @param copula    the copula drawing the joint samples
     * @param generator the generator that built the copula
     */
    CopulaSampleGroup(List<AnalysisVariable> variables, CopulaSampler copula, CopulaGenerator generator) {
        this.variables = variables;
        this.copula = copula;
        this.generator = generator;
    }
}
