package hms.model.basin.blend;

/**
 * How computed flow is blended into observed flow at the forecast time.
 */
public enum BlendMethod {
    ;
}
