/*
 * Closed int interval with step 1, built on IntProgression. Adds equality, hashing and bounds
 * queries.
 */
package app.range;

public final class IntRange extends IntProgression {
    public static final IntRangeCompanion Companion = new IntRangeCompanion(null);
    /**
     * 1..0 is the shared empty instance returned by getEmpty and by Companion.getEmpty.
     */
    private static final IntRange EMPTY = new IntRange(1, 0);

    public static final class IntRangeCompanion {
        private IntRangeCompanion() {
        }

        public final IntRange getEmpty() {
            return IntRange.getEmpty();
        }

        public IntRangeCompanion(app.jvm.DefaultConstructorMarker marker) {
            this();
        }
    }

    public IntRange(int start, int endInclusive) {
        super(start, endInclusive, 1);
    }

    public final static IntRange getEmpty() {
        return EMPTY;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof IntRange) {
            // Two empty ranges are equal whatever their bounds, so 5..1 equals 1..0. Otherwise
            // both ends must match.
            if (!isEmpty() || !((IntRange) obj).isEmpty()) {
                if (getFirst() != ((IntRange) obj).getFirst() || getLast() != ((IntRange) obj).getLast()) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    public boolean contains(int value) {
        // Checks the bounds only. An empty range, where first exceeds last, fails for every value.
        return getFirst() <= value && value <= getLast();
    }

    public Integer getEndInclusive() {
        return Integer.valueOf(getLast());
    }

    public Integer getStartInclusive() {
        return Integer.valueOf(getFirst());
    }

    @Override
    public int hashCode() {
        // Every empty range hashes to -1, which keeps hashCode consistent with equals. 2..5 hashes
        // to 2 * 31 + 5 = 67.
        if (isEmpty()) {
            return -1;
        }
        return (getFirst() * 31) + getLast();
    }

    @Override
    public boolean isEmpty() {
        return getFirst() > getLast();
    }

    @Override
    public String toString() {
        return getFirst() + ".." + getLast();
    }
}
