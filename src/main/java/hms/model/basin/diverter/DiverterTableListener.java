/*
 * Relays changes of an annual pattern or a rating table to a flow diversion method. Every
 * overridden change callback asks the method to refresh its basin element, whatever its arguments,
 * so the names and values passed in are not used.
 */
package hms.model.basin.diverter;

import hms.model.data.AnnualPattern;
import hms.model.data.RatingTable;
import hms.model.data.TableSeriesBase;

public class DiverterTableListener extends TableSeriesBase {
    private FlowDiversionMethod diverter;

    public DiverterTableListener(final FlowDiversionMethod diverter, final AnnualPattern source) {
        super(source);
        this.diverter = diverter;
    }

    public DiverterTableListener(final FlowDiversionMethod diverter, final RatingTable table) {
        super(table);
        this.diverter = diverter;
    }

    @Override
    public void dispose() {
        // Superclass cleanup runs first and diverter is cleared afterwards, so no callback may
        // arrive after dispose because each one dereferences it.
        super.dispose();
        this.diverter = null;
    }

    @Override
    public void onUpdate() {
        this.diverter.refreshBasin();
    }

    @Override
    public void onChange(final String name) {
        this.diverter.refreshBasin();
    }

    @Override
    public void onChange2(final String name) {
        this.diverter.refreshBasin();
    }

    @Override
    public void onChange(final String oldName, final String newName) {
        this.diverter.refreshBasin();
    }

    @Override
    public void onChange(final int oldName) {
        this.diverter.refreshBasin();
    }
}
