package hms.model.basin.erosion;

/** TODO */
public class ErosionTotalsAdapter { public ErosionTotalsAdapter(ErosionTotals totals) { } }
