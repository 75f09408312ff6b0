/*
 * Stand-in (stubs/) for the USGS water-data client library: the data services that the client
 * can query. Each service is one collection of the USGS water-data web service.
 */
package mil.army.usace.hec.usgs.io;

/**
 * A USGS data service, that is a family of values kept for every monitoring location.
 */
public enum UsgsService {

    /** Instantaneous values at the gage's recording interval, typically 15 minutes. */
    CONTINUOUS("continuous"),
    /** One summary statistic per day. */
    DAILY("daily");

    /** The collection name under which the web service publishes this service's values. */
    private final String collection;

    UsgsService(String collection) {
        this.collection = collection;
    }

    /**
     * @return the collection name that request addresses use for this service
     */
    String collection() {
        return collection;
    }
}
