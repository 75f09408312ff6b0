/*
 * Copies an uncertainty results manager and switches it to the ALL selection, so every series is
 * included; getControlsFor ignores its arguments and the copied labels and answers with the
 * project's interval name alone.
 */
package hms.results.cache;

import hms.model.data.SeriesDescriptor;
import hms.model.project.OutputControl;
import hms.util.ControlIntervals;

import java.util.List;

public class AllUncertaintyResultsManager extends UncertaintyResultsManager
{
    public AllUncertaintyResultsManager(UncertaintyResultsManager source)
    {
        super(source);
        setSelection(OutputControl.ALL);
    }

    @Override
    public List<String> getControlsFor(String elementPath, SeriesDescriptor series)
    {
        // Always reported under the project's interval.
        String controlName = ControlIntervals.intervalName(getProject().getInterval());
        return List.of(controlName);
    }
}
