/*
 * Provides three static string helpers: content equality of two CharSequences, repeating a string
 * n times, and replacing every occurrence of one string with another. replace finds matches with
 * StringSearch.indexOf and copies the unchanged spans between them, each followed by the
 * replacement, into one StringBuilder.
 */
package text;

public abstract class StringHelpers extends StringBase {
    public static boolean contentEquals2(CharSequence charSequence, CharSequence charSequence2) {
        boolean isString = charSequence instanceof String;
        // A String first argument is compared by content, through String.contentEquals, with any
        // non-null second argument.
        if (isString && charSequence2 != null) {
            return ((String) charSequence).contentEquals(charSequence2);
        }
        if (isString && (charSequence2 instanceof String)) {
            return charSequence.equals(charSequence2);
        }
        // The identity check also makes two nulls equal. Otherwise a single null or differing
        // lengths give false, and equal lengths are compared one character at a time.
        if (charSequence == charSequence2) {
            return true;
        }
        if (charSequence == null || charSequence2 == null || charSequence.length() != charSequence2.length()) {
            return false;
        }
        int length = charSequence.length();
        int i = 0;
        while (true) {
            if (i >= length) {
                return true;
            }
            if (charSequence.charAt(i) != charSequence2.charAt(i)) {
                return false;
            }
            i++;
        }
    }

    /**
     * Returns "" for a count of 0 or an empty string. A one-character string fills a char array,
     * and longer strings are appended count times into a builder sized length * count, so
     * repeat(3, "ab") gives "ababab".
     */
    public static String repeat(int i, String str) {
        str.getClass();
        if (i >= 0) {
            if (i == 0) {
                return "";
            }
            if (i == 1) {
                return str.toString();
            }
            int length = str.length();
            if (length == 0) {
                return "";
            }
            if (length != 1) {
                StringBuilder sb = new StringBuilder(str.length() * i);
                for (int i1 = 1; i1 <= i; i1++) {
                    sb.append((CharSequence) str);
                }
                return sb.toString();
            }
            char charAt = str.charAt(0);
            char[] cArr = new char[i];
            for (int i2 = 0; i2 < i; i2++) {
                cArr[i2] = charAt;
            }
            return new String(cArr);
        }
        // A negative count throws IllegalArgumentException.
        StringBuilder sb2 = new StringBuilder("Count 'n' must be non-negative, but was ");
        sb2.append(i);
        sb2.append('.');
        throw new IllegalArgumentException(sb2.toString());
    }

    public static String replace(String str, String str2, String str3) {
        str.getClass();
        int i = 0;
        int indexOf = StringSearch.indexOf(str, str2, 0);
        if (indexOf < 0) {
            return str;
        }
        int length = str2.length();
        // Steps by at least 1, so an empty search string moves on one character per step instead
        // of finding the same position again.
        int i2 = length >= 1 ? length : 1;
        // Sizes the builder as the text length minus one pattern plus one replacement. The
        // estimate goes negative only on int overflow, and that case is reported as
        // OutOfMemoryError.
        int length2 = (str.length() - length) + str3.length();
        if (length2 < 0) {
            throw new OutOfMemoryError();
        }
        StringBuilder sb = new StringBuilder(length2);
        while (true) {
            sb.append(str, i, indexOf).append(str3);
            i = indexOf + length;
            // For replace("a-b-c", "-", "+"), the first match at 1 appends "a+" and sets i to 2.
            // The search from 2 finds 3 and appends "b+", setting i to 4. The next search returns
            // -1 and ends the loop.
            if (indexOf >= str.length() || (indexOf = StringSearch.indexOf(str, str2, indexOf + i2)) <= 0) {
                break;
            }
        }
        // Appends the text after the last match, which is "c" in that example, giving "a+b+c".
        sb.append(str, i, str.length());
        return sb.toString();
    }
}
