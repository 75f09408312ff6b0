/*
 * Refreshes a SpecifiedLoadPanel's grade-curve selection whenever the gradation curve reports a
 * grade change; the new value itself is ignored.
 */
package hms.gui.basin.editor.sediment;

import hms.model.basin.erosion.LoadGradationListener;
import hms.model.basin.erosion.ErosionTotals;

class GradeCurveListener extends LoadGradationListener
{
	final SpecifiedLoadPanel panel;

	GradeCurveListener(SpecifiedLoadPanel panel, ErosionTotals totals)
	{
		super(totals);
		this.panel = panel;
	}

	@Override
	public void onGradeChanged(String value)
	{panel.updateGrade();}
}
