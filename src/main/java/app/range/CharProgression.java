/*
 * Describes an arithmetic sequence of chars that runs from first toward last by a signed step, and
 * hands out iterators over it. The constructor rejects a step of zero or Integer.MIN_VALUE. For
 * last it stores the value from ProgressionUtil.getProgressionLastElement rather than the given
 * char. iterator passes first, last and step to CharProgressionIterator.
 */
package app.range;

import app.collections.CharIterator;

public class CharProgression implements Iterable<Character>, app.markers.MappedMarker {
    public static final CharProgressionCompanion Companion = new CharProgressionCompanion(null);
    private final char first;
    private final char last;
    private final int step;

    public static final class CharProgressionCompanion {
        private CharProgressionCompanion() {
        }

        public CharProgressionCompanion(app.jvm.DefaultConstructorMarker marker) {
            this();
        }
    }

    public CharProgression(char first, char last, int step) {
        if (step == 0) {
            throw new IllegalArgumentException("Step must be non-zero.");
        } else if (step != Integer.MIN_VALUE) {
            this.first = (char) first;
            this.last = (char) app.progressions.ProgressionUtil.getProgressionLastElement(first, last, step);
            this.step = step;
        } else {
            // MIN_VALUE is excluded because negating it overflows back to itself.
            throw new IllegalArgumentException("Step must be greater than Int.MIN_VALUE to avoid overflow on negation.");
        }
    }

    public final char getFirst() {
        return this.first;
    }

    public final char getLast() {
        return this.last;
    }

    @Override
    public CharIterator iterator() {
        return new CharProgressionIterator(this.first, this.last, this.step);
    }
}
