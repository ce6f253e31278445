/*
 * Pairs two Rects and compares them by content through Rect.equals. Both rects must be non-null
 * for equals and hashCode to work.
 */
package geometry;

import android.graphics.Rect;

public final class RectPair {
    public final Rect first;
    public final Rect second;

    public RectPair(Rect rect, Rect rect2) {
        this.first = rect;
        this.second = rect2;
    }

    @Override
    public final boolean equals(Object obj) {
        if (!(obj instanceof RectPair)) {
            return false;
        }
        RectPair rectPair = (RectPair) obj;
        return rectPair.first.equals(this.first) && rectPair.second.equals(this.second);
    }

    @Override
    public final int hashCode() {
        // Because of the XOR, (a, b) and (b, a) hash the same even though equals tells them apart,
        // and two equal rects hash to 0.
        return this.first.hashCode() ^ this.second.hashCode();
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("Pair{");
        sb.append(this.first);
        sb.append(" ");
        sb.append(this.second);
        sb.append("}");
        return sb.toString();
    }
}
