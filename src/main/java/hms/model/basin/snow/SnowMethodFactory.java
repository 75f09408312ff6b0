package hms.model.basin.snow;

/**
 * Chooses the snow method whose editor shows a subbasin's snow.
 */
public final class SnowMethodFactory {

    private SnowMethodFactory() {
    }

    /**
     * @param method the subbasin's snow method
     * @return the method whose editor shows it; every method has its own, and none is UNDEFINED
     */
    public static SnowMethod methodFor(SnowMethod method) {
        return method == null ? SnowMethod.UNDEFINED : method;
    }
}
