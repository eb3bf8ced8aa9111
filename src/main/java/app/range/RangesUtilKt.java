/*
 * Static helpers for clamping ints and for building or sampling int ranges.
 */
package app.range;

import java.util.NoSuchElementException;

class RangesUtilKt extends RangesBase {

    public static int coerceIn(int value, int minimumValue, int maximumValue) {
        // Inverted bounds are an error, not an empty result. coerceIn(15, 0, 10) returns 10 and
        // coerceIn(-3, 0, 10) returns 0.
        if (minimumValue > maximumValue) {
            throw new IllegalArgumentException("Cannot coerce value to an empty range: maximum " +
                    maximumValue + " is less than minimum " + minimumValue + ".");
        }
        if (value < minimumValue) {
            return minimumValue;
        }
        if (value > maximumValue) {
            return maximumValue;
        }
        return value;
    }

    public static IntProgression downTo(int from, int to) {
        // Passes step -1 to fromClosedRange, so iteration counts down from from toward to.
        return IntProgression.Companion.fromClosedRange(from, to, -1);
    }

    public static int random(IntRange intRange, app.random.Random random) {
        app.jvm.Intrinsics.checkNotNullParameter(intRange, "<this>");
        app.jvm.Intrinsics.checkNotNullParameter(random, "random");
        try {
            return app.random.RandomUtil.nextInt(random, intRange);
        } catch (IllegalArgumentException e) {
            // Any IllegalArgumentException from RandomUtil.nextInt is rethrown as
            // NoSuchElementException with the same message.
            throw new NoSuchElementException(e.getMessage());
        }
    }

    public static IntRange until(int from, int to) {
        // When to is MIN_VALUE, to - 1 would wrap around to Integer.MAX_VALUE, so that case
        // returns the empty range instead. until(0, 3) gives 0..2.
        if (to <= Integer.MIN_VALUE) {
            return IntRange.Companion.getEmpty();
        }
        return new IntRange(from, to - 1);
    }

    public static int coerceAtLeast(int value, int minimumValue) {
        return value < minimumValue ? minimumValue : value;
    }

    public static int coerceAtMost(int value, int maximumValue) {
        return value > maximumValue ? maximumValue : value;
    }
}
