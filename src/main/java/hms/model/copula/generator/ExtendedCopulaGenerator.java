package hms.model.copula.generator;

/**
 * Package-private extension of CopulaGenerator implemented by the base generator class.
 */
interface ExtendedCopulaGenerator extends CopulaGenerator { }
