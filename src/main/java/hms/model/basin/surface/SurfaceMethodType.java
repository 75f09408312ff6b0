package hms.model.basin.surface;

/**
 * The surface model chosen for a dynamic surface.
 */
public enum SurfaceMethodType {
    NONE(SurfaceModelType.NONE),
    PAK_LEE(SurfaceModelType.PAK_LEE),
    TIME_SERIES(SurfaceModelType.TIME_SERIES);

    private final SurfaceModelType type;

    SurfaceMethodType(SurfaceModelType type) {
        this.type = type;
    }

    /**
     * @return how the capacity changes in time under this model
     */
    public SurfaceModelType getType() {
        return type;
    }
}
