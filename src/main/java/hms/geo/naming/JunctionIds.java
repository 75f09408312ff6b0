package hms.geo.naming;

/** Shell, being written. */
public class JunctionIds {
}
