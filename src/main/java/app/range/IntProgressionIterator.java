/*
 * Yields first, first + step and so on, ending once a value equal to last has been returned.
 */
package app.range;

import app.collections.IntIterator;

import java.util.NoSuchElementException;

public final class IntProgressionIterator extends IntIterator {
    private final int step;
    private final int last;
    private boolean hasNext;
    private int next;
    
    public IntProgressionIterator(int first, int last, int step) {
        this.step = step;
        this.last = last;
        boolean lResult = true;
        // A positive step needs first <= last and a negative one needs first >= last. For example,
        // 10, 7, -1 yields 10, 9, 8, 7, while 1, 0, 1 yields nothing.
        if (this.step > 0) {
            if (first > last) {
                lResult = false;
            }
        } else {
            if (first < last) {
                lResult = false;
            }
        }
        this.hasNext = lResult;
        this.next = !this.hasNext ? last : first;
    }

    @Override
    public int nextInt() {
        int value = this.next;
        // Equality with last ends the walk; hasNext turns false only after last itself is
        // returned.
        if (value == last) {
            if (this.hasNext) {
                this.hasNext = false;
            } else {
                throw new NoSuchElementException();
            }
        } else {
            this.next = step + value;
        }
        return value;
    }

    @Override
    public boolean hasNext() {
        return hasNext;
    }
}
