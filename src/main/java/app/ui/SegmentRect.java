/*
 * Holds four integer bounds with value equality, a matching hash and a readable string form. The
 * fields are stored as given, with no check that a start lies before its end.
 */
package app.ui;

public final class SegmentRect {
    public final int startX;
    public final int endX;
    public final int startY;
    public final int endY;

    /**
     * The arguments come as the x pair followed by the y pair, not as a start corner followed by
     * an end corner.
     */
    public SegmentRect(int startX, int endX, int startY, int endY) {
        this.startX = startX;
        this.endX = endX;
        this.startY = startY;
        this.endY = endY;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof SegmentRect)) {
            return false;
        }
        SegmentRect segmentRect = (SegmentRect) obj;
        return this.startX == segmentRect.startX && this.endX == segmentRect.endX && this.startY == segmentRect.startY && this.endY == segmentRect.endY;
    }

    @Override
    public final int hashCode() {
        // Combines the fields in order with multiplier 31, so SegmentRect(1, 2, 3, 4) hashes to
        // ((1*31+2)*31+3)*31+4 = 31810.
        return (((((this.startX * 31) + this.endX) * 31) + this.startY) * 31) + this.endY;
    }

    @Override
    public final String toString() {
        final StringBuilder sb = new StringBuilder("SegmentRect(startX=");
        sb.append(this.startX);
        sb.append(", endX=");
        sb.append(this.endX);
        sb.append(", startY=");
        sb.append(this.startY);
        sb.append(", endY=");
        sb.append(this.endY);
        sb.append(")");
        return sb.toString();
    }
}
