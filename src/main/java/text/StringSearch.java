/*
 * Java-callable string helpers: indexOf forwards to case-sensitive kotlin.text search,
 * regionMatches compares a character range directly, and isBlank forwards to kotlin.text.
 */
package text;

import kotlin.text.StringsKt;

/**
 * Search calls of the text facade; each hands on to kotlin.text.
 */
public abstract class StringSearch {
    public static int indexOf(CharSequence text, String other, int startIndex) {
        return StringsKt.indexOf(text, other, startIndex, false);
    }

    /**
     * The last argument is the default-argument mask of the Kotlin call: the search is always case
     * sensitive.
     */
    public static int indexOf(CharSequence text, String other, int startIndex, int mask) {
        return indexOf(text, other, startIndex);
    }

    public static boolean regionMatches(String str, int offset, CharSequence other, int otherOffset, int length) {
        // Out-of-range offsets give false instead of an exception: offset 2 with length 3 on
        // "abcd" fails since 2 > 4 - 3, while a zero length with valid offsets matches.
        if (offset < 0 || otherOffset < 0 || offset > str.length() - length || otherOffset > other.length() - length) {
            return false;
        }
        for (int i = 0; i < length; i++) {
            if (str.charAt(offset + i) != other.charAt(otherOffset + i)) {
                return false;
            }
        }
        return true;
    }

    public static boolean isBlank(String str) {
        return StringsKt.isBlank(str);
    }
}
