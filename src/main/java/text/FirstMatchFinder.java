/*
 * Finds the earliest match of any candidate string in a CharSequence, starting from a given index,
 * and returns Pair(index, match length) or null. With a single candidate it hands the search to
 * StringSearch.indexOf. With several, it tries positions one at a time and, at each position,
 * tests the candidates in list order. The lowest position therefore wins, and at the same position
 * the earlier list entry wins. String input uses String.regionMatches, while other CharSequences
 * use StringSearch.regionMatches.
 */
package text;

import java.util.Iterator;
import java.util.List;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function2;
import kotlin.ranges.IntProgression;
import kotlin.ranges.IntRange;

public final class FirstMatchFinder implements Function2 {
    public final List<String> candidates;

    public FirstMatchFinder(List<String> list) {
        this.candidates = list;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        Pair match = null;
        CharSequence charSequence = (CharSequence) obj;
        int intValue = ((Integer) obj2).intValue();
        // Throws NullPointerException for null text before any search starts.
        charSequence.getClass();
        List list = this.candidates;
        if (list.size() == 1) {
            String str = (String) CollectionsKt.single(list);
            int indexOf = StringSearch.indexOf(charSequence, str, intValue, 4);
            if (indexOf >= 0) {
                match = new Pair(Integer.valueOf(indexOf), str);
            }
        } else {
            // A negative start is treated as 0. The range ends at length() inclusive, so the
            // position just past the last character is tried too, and only an empty candidate can
            // match there.
            intValue = intValue < 0 ? 0 : intValue;
            IntProgression range = new IntRange(intValue, charSequence.length());
            boolean isString = charSequence instanceof String;
            // The scan runs from the start up to range.getLast() inclusive.
            int last = range.getLast();
            if (isString) {
                // A start beyond the text length skips the loop, so match stays null and the
                // method returns null.
                if (intValue <= last) {
                    while (true) {
                        // Takes the first candidate that matches at this position, or leaves obj
                        // null when none of them do.
                        Iterator it = list.iterator();
                        while (true) {
                            if (!it.hasNext()) {
                                obj = null;
                                break;
                            }
                            obj = it.next();
                            String str2 = (String) obj;
                            // String.regionMatches returns false when the candidate would run past
                            // the end of the text, so a long candidate near the end cannot cause
                            // an index error.
                            if (str2.regionMatches(0, (String) charSequence, intValue, str2.length())) {
                                break;
                            }
                        }
                        String str3 = (String) obj;
                        if (str3 != null) {
                            match = new Pair(Integer.valueOf(intValue), str3);
                            break;
                        }
                        // For "abcab" with candidates ["b", "ca"] and start 0, position 0 matches
                        // nothing and position 1 matches "b", giving Pair(1, 1).
                        if (intValue == last) {
                            break;
                        }
                        intValue++;
                    }
                }
            } else {
                if (intValue <= last) {
                    while (true) {
                        Iterator it2 = list.iterator();
                        while (true) {
                            if (!it2.hasNext()) {
                                obj = null;
                                break;
                            }
                            obj = it2.next();
                            String str4 = (String) obj;
                            if (StringSearch.regionMatches(str4, 0, charSequence, intValue, str4.length())) {
                                break;
                            }
                        }
                        String str5 = (String) obj;
                        if (str5 != null) {
                            match = new Pair(Integer.valueOf(intValue), str5);
                            break;
                        }
                        if (intValue == last) {
                            break;
                        }
                        intValue++;
                    }
                }
            }
        }
        if (match != null) {
            // Hands back the match length instead of the matched string.
            return new Pair(match.getFirst(), Integer.valueOf(((String) match.getSecond()).length()));
        }
        return null;
    }
}
