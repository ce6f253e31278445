/*
 * Splits the text into lines with LineIterator and measures the leading whitespace of each
 * non-blank line. It takes the smallest of those widths and strips that many characters from every
 * line it keeps. The kept lines are joined with "\n" into a builder sized to the input length.
 */
package text;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.text.CharsKt;

public abstract class MarginTrimmer extends StringSearch {
    // Removes the smallest leading whitespace shared by the non-blank lines and drops a blank first or last line.
    public static String trimMargin(String str) {
        LineIterator lineIterator = new LineIterator(str);
        List arrayList = new ArrayList();
        // No lines gives an empty list, and exactly one line gives a single-element list.
        if (!lineIterator.hasNext()) {
            arrayList = CollectionsKt.emptyList();
        } else {
            Object next = lineIterator.next();
            if (!lineIterator.hasNext()) {
                arrayList = CollectionsKt.listOf(next);
            } else {
                arrayList.add(next);
                while (lineIterator.hasNext()) {
                    arrayList.add(lineIterator.next());
                }
            }
        }
        List nonBlankLines = new ArrayList();
        for (Object next2 : arrayList) {
            if (!StringSearch.isBlank((String) next2)) {
                nonBlankLines.add(next2);
            }
        }
        List indents = new ArrayList(CollectionsKt.collectionSizeOrDefault(nonBlankLines, 10));
        for (Object next4 : nonBlankLines) {
            String str2 = (String) next4;
            char charAt;
            int length = str2.length();
            int i = 0;
            // Counts leading characters accepted by CharsKt.isWhitespace. A line made entirely of them takes
            // its full length as its count.
            while (true) {
                if (i < length) {
                    charAt = str2.charAt(i);
                    if (!CharsKt.isWhitespace(charAt)) {
                        break;
                    }
                    i++;
                } else {
                    i = -1;
                    break;
                }
            }
            if (i == -1) {
                i = str2.length();
            }
            indents.add(Integer.valueOf(i));
        }
        Iterator it = indents.iterator();
        Comparable comparable;
        if (!it.hasNext()) {
            comparable = null;
        } else {
            comparable = (Comparable) it.next();
            while (it.hasNext()) {
                Comparable comparable2 = (Comparable) it.next();
                if (comparable.compareTo(comparable2) > 0) {
                    comparable = comparable2;
                }
            }
        }
        Integer num = (Integer) comparable;
        // When every line is blank, the minimum falls back to 0, so lines are kept unchanged apart
        // from the dropped blank ends.
        int minIndent = num != null ? num.intValue() : 0;
        int length2 = str.length();
        int size = arrayList.size() - 1;
        int i2 = 0;
        List keptLines = new ArrayList();
        for (Object next3 : arrayList) {
            int i3 = i2 + 1;
            if (i2 < 0) {
                throw new ArithmeticException("Index overflow has happened.");
            }
            String str4 = (String) next3;
            String str3;
            // Only a blank line at index 0 or at the last index is dropped. For the lines ["", "
            // a", "  b", ""], the indents are 4 and 2, the minimum is 2, and the result is "
            // a\nb".
            if ((i2 == 0 || i2 == size) && StringSearch.isBlank(str4)) {
                str3 = null;
            } else {
                if (minIndent < 0) {
                    throw new IllegalArgumentException("Requested character count " + minIndent + " is less than zero.");
                }
                int length3 = str4.length();
                // A line shorter than the minimum indent becomes empty instead of making substring
                // throw. A blank middle line of one space with a minimum indent of 2 gives "".
                if (minIndent <= length3) {
                    length3 = minIndent;
                }
                str3 = str4.substring(length3);
            }
            if (str3 != null) {
                keptLines.add(str3);
            }
            i2 = i3;
        }
        StringBuilder sb = new StringBuilder(length2);
        // A limit of -1 means no truncation, so "..." is never added.
        CollectionsKt.joinTo(keptLines, sb, "\n", "", "", -1, "...", null);
        return sb.toString();
    }
}
