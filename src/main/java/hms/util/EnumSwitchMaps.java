/*
 * Declares an empty package-private class with no members.
 */
package hms.util;

class EnumSwitchMaps {

}
