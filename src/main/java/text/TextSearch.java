/*
 * Finds a string in text by converting the text to a String first.
 */
package text;

/**
 * trim is StringUtils.trim.
 */
public final class TextSearch extends StringUtils {
    /**
     * The index of needle in text from startIndex, or -1. defaultsMask names the arguments that
     * the caller left at their defaults; the search is always case-sensitive.
     */
    public static int indexOf(CharSequence text, String needle, int startIndex, int defaultsMask) {
        // A negative startIndex counts as zero. Past the end, only an empty needle matches, at the
        // text's length.
        return text.toString().indexOf(needle, startIndex);
    }
}
