/*
 * Collects the paths and column names DeficitCalculator needs through chained setters, each
 * storing one value and returning this builder, and build passes the builder itself to the
 * calculator's package-private constructor. Fields are package-private so that constructor can
 * read them; a setter never called leaves its field null, and nothing checks for that.
 */
package hms.basin.flow;

public class DeficitCalculatorBuilder {

	/**
	 * Each field is set by one setter whose name differs from the field's, so the assignments
	 * define the mapping, such as landUseShapefile filling primaryTable.
	 */
	String basinId;
	String primaryTable;
	String primaryTableColumns;
	String secondaryTable;
	String secondaryTableColumns;
	String lookupTableColumns;
	String primaryIdColumn;
	String primaryFilterColumn;
	String secondaryIdColumn;
	String secondaryFilterColumn;
	String sandAttribute;
	String clayAttribute;
	String rockAttribute;
	String saturationConditionAttribute;
	String porosityAttribute;
	String poreSizeAttribute;
	String conductivityAttribute;
	String lookupKeyAttribute;
	String lookupValueAttribute;
	String lookupTypeAttribute;
	String lookupRatioAttribute;
	String lookupSuctionAttribute;


	public DeficitCalculatorBuilder basinId(String basinId)
	{
		this.basinId = basinId;
		return this;
	}

	/**
	 * Path of the primary feature source opened through FeatureSource.
	 */
	public DeficitCalculatorBuilder landUseShapefile(String primaryTable)
	{
		this.primaryTable = primaryTable;
		return this;
	}

	/**
	 * Path of the records TabularReader reads and joins onto the primary features; the two soils
	 * setters below fill the secondary pair.
	 */
	public DeficitCalculatorBuilder landUseTable(String primaryTableColumns)
	{
		this.primaryTableColumns = primaryTableColumns;
		return this;
	}

	public DeficitCalculatorBuilder soilsShapefile(String secondaryTable)
	{
		this.secondaryTable = secondaryTable;
		return this;
	}

	public DeficitCalculatorBuilder soilsTable(String secondaryTableColumns)
	{
		this.secondaryTableColumns = secondaryTableColumns;
		return this;
	}

	/**
	 * Path of the lookup table, read only by computeDeficitsWithLookup.
	 */
	public DeficitCalculatorBuilder ksatTable(String lookupTableColumns)
	{
		this.lookupTableColumns = lookupTableColumns;
		return this;
	}

	/**
	 * Feature-side join attribute for the primary source; landUseTableJoin names the matching
	 * record attribute.
	 */
	public DeficitCalculatorBuilder landUseShapefileJoin(String primaryIdColumn)
	{
		this.primaryIdColumn = primaryIdColumn;
		return this;
	}

	public DeficitCalculatorBuilder landUseTableJoin(String primaryFilterColumn)
	{
		this.primaryFilterColumn = primaryFilterColumn;
		return this;
	}

	public DeficitCalculatorBuilder soilsShapefileJoin(String secondaryIdColumn)
	{
		this.secondaryIdColumn = secondaryIdColumn;
		return this;
	}

	public DeficitCalculatorBuilder soilsTableJoin(String secondaryFilterColumn)
	{
		this.secondaryFilterColumn = secondaryFilterColumn;
		return this;
	}

	/**
	 * Names the attribute parsed as sand percentage; impervColumn and vegCoverColumn name clay and
	 * rock.
	 */
	public DeficitCalculatorBuilder iaColumn(String sandAttribute)
	{
		this.sandAttribute = sandAttribute;
		return this;
	}

	public DeficitCalculatorBuilder impervColumn(String clayAttribute)
	{
		this.clayAttribute = clayAttribute;
		return this;
	}

	public DeficitCalculatorBuilder vegCoverColumn(String rockAttribute)
	{
		this.rockAttribute = rockAttribute;
		return this;
	}

	public DeficitCalculatorBuilder conditionColumn(String saturationConditionAttribute)
	{
		this.saturationConditionAttribute = saturationConditionAttribute;
		return this;
	}

	/**
	 * Names porosity; xksatColumn and effPercentColumn name pore size and conductivity.
	 */
	public DeficitCalculatorBuilder rockOutColumn(String porosityAttribute)
	{
		this.porosityAttribute = porosityAttribute;
		return this;
	}

	public DeficitCalculatorBuilder xksatColumn(String poreSizeAttribute)
	{
		this.poreSizeAttribute = poreSizeAttribute;
		return this;
	}

	public DeficitCalculatorBuilder effPercentColumn(String conductivityAttribute)
	{
		this.conductivityAttribute = conductivityAttribute;
		return this;
	}

	public DeficitCalculatorBuilder xksatLookupColumn(String lookupKeyAttribute)
	{
		this.lookupKeyAttribute = lookupKeyAttribute;
		return this;
	}

	/**
	 * Names the column weighted by the NORMAL share, or read directly for NORMAL pieces in
	 * computeDeficits; the wet and dry setters follow suit.
	 */
	public DeficitCalculatorBuilder dthetaNormalColumn(String lookupValueAttribute)
	{
		this.lookupValueAttribute = lookupValueAttribute;
		return this;
	}

	public DeficitCalculatorBuilder dthetaWetColumn(String lookupTypeAttribute)
	{
		this.lookupTypeAttribute = lookupTypeAttribute;
		return this;
	}

	public DeficitCalculatorBuilder dthetaDryColumn(String lookupRatioAttribute)
	{
		this.lookupRatioAttribute = lookupRatioAttribute;
		return this;
	}

	public DeficitCalculatorBuilder suctionHeadColumn(String lookupSuctionAttribute)
	{
		this.lookupSuctionAttribute = lookupSuctionAttribute;
		return this;
	}

	/**
	 * Each call builds a new calculator from the current values; later setter calls leave earlier
	 * calculators unchanged.
	 */
	public DeficitCalculator build()
	{
		return new DeficitCalculator(this);
	}
}
