package app.range;

public final class CharRange extends CharProgression {
    public static final CharRangeCompanion Companion = new CharRangeCompanion(null);
    private static final CharRange EMPTY = new CharRange('\u0001', '\u0000');

    public static final class CharRangeCompanion {
        private CharRangeCompanion() {
        }

        public CharRangeCompanion(app.jvm.DefaultConstructorMarker marker) {
            this();
        }
    }

    public CharRange(char first, char last) {
        super(first, last, 1);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof CharRange) {
            if (!isEmpty() || !((CharRange) obj).isEmpty()) {
                if (getFirst() != ((CharRange) obj).getFirst() || getLast() != ((CharRange) obj).getLast()) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        if (isEmpty()) {
            return -1;
        }
        return (getFirst() * 31) + getLast();
    }

    public boolean isEmpty() {
        return app.jvm.Intrinsics.compare(getFirst(), getLast()) > 0;
    }

    @Override
    public String toString() {
        return getFirst() + ".." + getLast();
    }
}
