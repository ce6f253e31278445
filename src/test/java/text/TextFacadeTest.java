/*
 * Pins the behaviour of BaseText's string helpers and of FirstMatchFinder, including their edge
 * cases.
 */
package text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;

import kotlin.Pair;
import org.junit.Test;

public class TextFacadeTest {
    @Test
    public void facadeTrimsRepeatsReplacesAndCompares() {
        // trimMargin drops leading and trailing blank lines and the indent the lines share. It
        // keeps deeper indents and inner blank lines. An input that is all blank gives an empty
        // string.
        assertEquals("a\n  b", BaseText.trimMargin("\n    a\n      b\n"));
        assertEquals("x\n\ny", BaseText.trimMargin("  x\n\n  y"));
        assertEquals("", BaseText.trimMargin("   "));
        assertEquals("ababab", BaseText.repeat(3, "ab"));
        assertEquals("xxxx", BaseText.repeat(4, "x"));
        assertEquals("", BaseText.repeat(0, "ab"));
        assertEquals("a+b+c", BaseText.replace("a-b-c", "-", "+"));
        // An empty old value matches before every character and at the end, so ab becomes -a-b-.
        assertEquals("-a-b-", BaseText.replace("ab", "", "-"));
        assertTrue(BaseText.contentEquals2(new StringBuilder("ab"), "ab"));
        // Two nulls count as equal, but null against text does not. Content is compared across
        // CharSequence types.
        assertTrue(BaseText.contentEquals2(null, null));
        assertFalse(BaseText.contentEquals2("ab", null));
        assertFalse(BaseText.contentEquals2(new StringBuilder("ab"), new StringBuilder("ac")));
        assertEquals(2, BaseText.indexOf("abc", "c", 0));
        assertTrue(BaseText.isBlank(" \t"));
    }

    @Test
    public void negativeRepeatCountIsRejected() {
        IllegalArgumentException e = assertThrows(IllegalArgumentException.class, () -> BaseText.repeat(-1, "x"));
        assertEquals("Count 'n' must be non-negative, but was -1.", e.getMessage());
    }

    @Test
    public void finderReportsTheEarliestCandidateAsIndexAndLength() {
        FirstMatchFinder finder = new FirstMatchFinder(Arrays.asList("bc", "b"));
        // At index 1 both candidates match, and bc is reported. From index 2, only the b at 3 is
        // left.
        assertEquals(new Pair<>(1, 2), finder.invoke("abcb", 0));
        assertEquals(new Pair<>(3, 1), finder.invoke(new StringBuilder("abcb"), 2));
        // A negative start is searched from 0.
        assertEquals(new Pair<>(0, 2), finder.invoke("bcx", -4));
        assertEquals(new Pair<>(2, 1), new FirstMatchFinder(Collections.singletonList("c")).invoke("abcb", 0));
        assertNull(new FirstMatchFinder(Collections.singletonList("z")).invoke("abc", 0));
        assertNull(finder.invoke("xyz", 0));
        // An empty candidate matches at the first index tried.
        assertEquals(new Pair<>(1, 0), new FirstMatchFinder(Arrays.asList("q", "")).invoke("ab", 1));
    }
}
