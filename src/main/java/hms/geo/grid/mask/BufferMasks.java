package hms.geo.grid.mask;

/** Shell, being written. */
public class BufferMasks {
}
