package hms.model.forecast;

import java.io.File;
import java.io.FileFilter;

/** Filter accepting forecast alternative files. */
public class ForecastFileFilter implements FileFilter
{
    /** We accept files with the .forecast extension. **/
    @Override
    public boolean accept(File pathname)
    {
        String name = pathname.getName();
        // The match is case-sensitive, so a name ending in .FORECAST is rejected.
        return name.endsWith(".forecast");
    }
}
