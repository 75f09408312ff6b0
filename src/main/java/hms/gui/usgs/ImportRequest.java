package hms.gui.usgs;

import java.time.LocalDateTime;
import java.util.List;

import mil.army.usace.hec.usgs.io.UsgsParameter;
import mil.army.usace.hec.usgs.io.UsgsService;
import mil.army.usace.hec.usgs.io.UsgsStatisticId;

/**
 * The import that the query frame hands to the import dialog: the gages checked in its table and
 * the query fields as they stood when Import was pressed.
 */
final class ImportRequest implements ImportParameters
{
    private final List<GageRecord> entries;
    private final UsgsService service;
    private final UsgsParameter parameter;
    /** The statistic of the values; the values service derives the same one from the service. */
    private final UsgsStatisticId statisticId;
    private final LocalDateTime start;
    private final LocalDateTime end;
    private final String apiKey;

    /**
     * @param sites the rows of the query table; only the checked ones are imported
     * @param service the data service
     * @param parameter the observed parameter
     * @param statisticId the statistic of the values
     * @param start the first time imported
     * @param end the last time imported
     * @param apiKey the key for the USGS service, or null
     */
    ImportRequest(List<GageRecord> sites, UsgsService service, UsgsParameter parameter,
                  UsgsStatisticId statisticId, LocalDateTime start, LocalDateTime end, String apiKey)
    {
        this.entries = sites.stream().filter(GageRecord::isValid).toList();
        this.service = service;
        this.parameter = parameter;
        this.statisticId = statisticId;
        this.start = start;
        this.end = end;
        this.apiKey = apiKey;
    }

    @Override
    public List<GageRecord> getEntries()
    {
        return entries;
    }

    @Override
    public UsgsService getService()
    {
        return service;
    }

    @Override
    public UsgsParameter getParameter()
    {
        return parameter;
    }

    @Override
    public LocalDateTime getStart()
    {
        return start;
    }

    @Override
    public LocalDateTime getEnd()
    {
        return end;
    }

    @Override
    public String getApiKey()
    {
        return apiKey;
    }
}
