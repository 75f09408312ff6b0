package hms.basin.flow;

/**
 * Mutable builder for DeficitCalculator. Fields are package-private and read directly by its
 * constructor. Nothing has a default, so an unset field reaches the calculator as null. Setters
 * return this for chaining.
 */
public class DeficitCalculatorBuilder {

	/**
	 * primaryTable and secondaryTable are feature source paths, and the *TableColumns fields are
	 * comma-delimited table paths. The Id and Filter columns are the feature and record keys of
	 * each join; the rest are attribute names.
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


	public DeficitCalculatorBuilder setBasinId(String basinId)
	{
		this.basinId = basinId;
		return this;
	}

	public DeficitCalculatorBuilder setPrimaryTable(String primaryTable)
	{
		this.primaryTable = primaryTable;
		return this;
	}

	public DeficitCalculatorBuilder setPrimaryTableColumns(String primaryTableColumns)
	{
		this.primaryTableColumns = primaryTableColumns;
		return this;
	}

	public DeficitCalculatorBuilder setSecondaryTable(String secondaryTable)
	{
		this.secondaryTable = secondaryTable;
		return this;
	}

	public DeficitCalculatorBuilder setSecondaryTableColumns(String secondaryTableColumns)
	{
		this.secondaryTableColumns = secondaryTableColumns;
		return this;
	}

	public DeficitCalculatorBuilder setLookupTableColumns(String lookupTableColumns)
	{
		this.lookupTableColumns = lookupTableColumns;
		return this;
	}

	public DeficitCalculatorBuilder setPrimaryIdColumn(String primaryIdColumn)
	{
		this.primaryIdColumn = primaryIdColumn;
		return this;
	}

	public DeficitCalculatorBuilder setPrimaryFilterColumn(String primaryFilterColumn)
	{
		this.primaryFilterColumn = primaryFilterColumn;
		return this;
	}

	public DeficitCalculatorBuilder setSecondaryIdColumn(String secondaryIdColumn)
	{
		this.secondaryIdColumn = secondaryIdColumn;
		return this;
	}

	public DeficitCalculatorBuilder setSecondaryFilterColumn(String secondaryFilterColumn)
	{
		this.secondaryFilterColumn = secondaryFilterColumn;
		return this;
	}

	public DeficitCalculatorBuilder setSandAttribute(String sandAttribute)
	{
		this.sandAttribute = sandAttribute;
		return this;
	}

	public DeficitCalculatorBuilder setClayAttribute(String clayAttribute)
	{
		this.clayAttribute = clayAttribute;
		return this;
	}

	public DeficitCalculatorBuilder setRockAttribute(String rockAttribute)
	{
		this.rockAttribute = rockAttribute;
		return this;
	}

	public DeficitCalculatorBuilder setSaturationConditionAttribute(String saturationConditionAttribute)
	{
		this.saturationConditionAttribute = saturationConditionAttribute;
		return this;
	}

	public DeficitCalculatorBuilder setPorosityAttribute(String porosityAttribute)
	{
		this.porosityAttribute = porosityAttribute;
		return this;
	}

	public DeficitCalculatorBuilder setPoreSizeAttribute(String poreSizeAttribute)
	{
		this.poreSizeAttribute = poreSizeAttribute;
		return this;
	}

	public DeficitCalculatorBuilder setConductivityAttribute(String conductivityAttribute)
	{
		this.conductivityAttribute = conductivityAttribute;
		return this;
	}

	public DeficitCalculatorBuilder setLookupKeyAttribute(String lookupKeyAttribute)
	{
		this.lookupKeyAttribute = lookupKeyAttribute;
		return this;
	}

	public DeficitCalculatorBuilder setLookupValueAttribute(String lookupValueAttribute)
	{
		this.lookupValueAttribute = lookupValueAttribute;
		return this;
	}

	public DeficitCalculatorBuilder setLookupTypeAttribute(String lookupTypeAttribute)
	{
		this.lookupTypeAttribute = lookupTypeAttribute;
		return this;
	}

	public DeficitCalculatorBuilder setLookupRatioAttribute(String lookupRatioAttribute)
	{
		this.lookupRatioAttribute = lookupRatioAttribute;
		return this;
	}

	public DeficitCalculatorBuilder setLookupSuctionAttribute(String lookupSuctionAttribute)
	{
		this.lookupSuctionAttribute = lookupSuctionAttribute;
		return this;
	}

	/**
	 * Can be called repeatedly. Each calculator takes the values set at that moment, and later
	 * setter calls do not change it.
	 */
	public DeficitCalculator build()
	{
		return new DeficitCalculator(this);
	}
}
