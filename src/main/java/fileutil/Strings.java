/*
 * Joins strings with no separator.
 */
package fileutil;

public final class Strings {
    public static String concat(String... parts) {
        // A null element becomes the text null.
        return String.join("", parts);
    }
}
