package text;

import java.util.Iterator;
import java.util.List;

import o1.q_2;

/**
 * Finds the earliest index, at or after the given start, where any candidate begins. At a single
 * index, the first candidate in list order wins.
 */
public final class FirstMatchFinder implements b2.e {
    public final List<String> candidates;

    public FirstMatchFinder(List<String> list) {
        this.candidates = list;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        n1.e e = null;
        CharSequence charSequence = (CharSequence) obj;
        int intValue = ((Integer) obj2).intValue();
        // Null text throws here.
        charSequence.getClass();
        List list = this.candidates;
        // A single candidate goes through StringSearch.indexOf directly, without the per-index
        // scan.
        if (list.size() == 1) {
            String str = (String) q_2.B0(list);
            int indexOf = StringSearch.indexOf(charSequence, str, intValue, 4);
            if (indexOf >= 0) {
                e = new n1.e(Integer.valueOf(indexOf), str);
            }
        } else {
            // A negative start is treated as 0 on the multi-candidate path only.
            intValue = intValue < 0 ? 0 : intValue;
            g2.c_2 cVar = new g2.e(intValue, charSequence.length(), 1);
            boolean z = charSequence instanceof String;
            // The scan runs from the start up to cVar.c inclusive.
            int i = cVar.c;
            if (z) {
                if (intValue <= i) {
                    while (true) {
                        Iterator it = list.iterator();
                        while (true) {
                            if (!it.hasNext()) {
                                obj = null;
                                break;
                            }
                            obj = it.next();
                            String str2 = (String) obj;
                            // regionMatches returns false when the candidate would run past the
                            // end of the text. An empty candidate matches at the first index
                            // tried.
                            if (str2.regionMatches(0, (String) charSequence, intValue, str2.length())) {
                                break;
                            }
                        }
                        String str3 = (String) obj;
                        if (str3 != null) {
                            e = new n1.e(Integer.valueOf(intValue), str3);
                            break;
                        }
                        if (intValue == i) {
                            break;
                        }
                        intValue++;
                    }
                }
            } else {
                // Same scan as above, but for CharSequences that are not Strings.
                if (intValue <= i) {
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
                            e = new n1.e(Integer.valueOf(intValue), str5);
                            break;
                        }
                        if (intValue == i) {
                            break;
                        }
                        intValue++;
                    }
                }
            }
        }
        if (e != null) {
            // The result keeps the match index and replaces the matched candidate with its length.
            return new n1.e(e.b, Integer.valueOf(((String) e.c).length()));
        }
        return null;
    }
}
