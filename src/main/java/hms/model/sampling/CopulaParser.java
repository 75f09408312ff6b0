/*
 * Converts copula generators to and from the sampling text format. writeCopulas prints one block
 * per generator that has variables. readCopulas starts from the model's default CopulaSet and
 * collects the lines between each Copula and EndCopula key. buildCopula turns those lines into a
 * generator, which replaces the set's default for that type. Types are written with name() and
 * read with valueOf, so a written block parses back to the same type.
 */
package hms.model.sampling;

import hms.model.copula.CopulaType;
import hms.model.copula.generator.CopulaGenerator;
import hms.util.ParameterLine;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;

final class CopulaParser
{
	private static final Logger log = Logger.getLogger(CopulaParser.class.getName());

	private CopulaParser()
	{
	}

	static void writeCopulas(PrintWriter out, CopulaSet set)
	{
		for (CopulaGenerator copula : set.getCopulas())
		{
			// Null generators and generators without variables write nothing, so empty copulas are
			// not persisted.
			if (copula == null)
				continue;
			List<SampledDimension> copulaVals = copula.getVariables();
			if (copulaVals.isEmpty())
				continue;

			out.println();
			out.println("     " + "Copula: "
				+ copula.getType().name());
			// write the ordered dimensions of this copula
			for (SampledDimension var : copulaVals)
				out.println("          "
					+ "Ordered Dimension: " + var.getName());

			copula.writeCorrelation(out);
			out.println("     " + "End Copula: "
				+ copula.getType().name());
		}
	}


	static CopulaSet readCopulas(List<ParameterLine> lines, UncertaintyAnalysis model)
	{
		CopulaSet set = CopulaSet.forModel(model);
		if (lines == null)
			return set;

		CopulaType currentType = null;
		List<ParameterLine> rhs = new ArrayList<>();
		for (ParameterLine line : lines)
		{
			if (line == null || line.getKey() == null)
				continue;

			// A Copula line starts a block and drops lines gathered for any unfinished block. An
			// unreadable type leaves currentType null, so that block's lines are skipped and its
			// EndCopula builds nothing.
			if (line.getKey().equalsIgnoreCase("Copula"))
			{
				// now get the copula type
				currentType = parseCopulaType(line.getValue());
				rhs = new ArrayList<>();
				line.setDone(true);
				continue;
			}
			else if (line.getKey().equalsIgnoreCase("EndCopula"))
			{
				if (currentType != null)
				{
					CopulaGenerator copula = buildCopula(currentType, rhs, model);
					if (copula != null)
						set.putCopula(copula.getType(), copula);
				}
				currentType = null;
				rhs = new ArrayList<>();
				line.setDone(true);
				continue;
			}

			// Lines outside any block are ignored, and a block still open when input ends is never
			// built.
			if (currentType == null)
				continue;
			rhs.add(line);
		}
		return set;
	}

	private static CopulaGenerator buildCopula(CopulaType type, List<ParameterLine> rhs, UncertaintyAnalysis model)
	{
		CopulaGenerator generator = CopulaGenerator.forType(type);
		if (generator == null)
			return null;
		for (ParameterLine line : rhs)
		{
			// Names must match a model variable exactly and are added in line order, which sets
			// the dimension order. Unmatched names are dropped, and readConfig still receives
			// every line of the block.
			if (line.getKey().equalsIgnoreCase("OrderedDimension"))
			{
				String name = line.getValue();
				Optional<AnalysisVariable> match = model.getAnalysisVariables().stream()
						.filter(o -> o.getName().equals(name)).findAny();
				match.ifPresent(generator::addVariable);
				line.setDone(true);
			}
		}

		generator.readConfig(rhs);
		return generator;
	}

	private static CopulaType parseCopulaType(String value)
	{
		try
		{
			return CopulaType.valueOf(value);
		}
		catch (IllegalArgumentException | NullPointerException ex)
		{
			log.log(Level.WARNING, ex, () -> "Unknown copula type: " + value);
		}
		return null;
	}
}
