/*
 * Walks a char progression one element at a time. It holds the next value as an int and adds step
 * after each read. It stops when the value equals last, not when it passes last.
 */
package app.range;

import app.collections.CharIterator;

import java.util.NoSuchElementException;

public final class CharProgressionIterator extends CharIterator {
    private final int step;
    private final int last;
    private boolean hasNext;
    private int next;

    public CharProgressionIterator(char first, char last, int step) {
        this.step = step;
        this.last = last;
        boolean z = true;
        if (this.step > 0) {
            if (app.jvm.Intrinsics.compare(first, last) > 0) {
                z = false;
            }
        } else {
            if (app.jvm.Intrinsics.compare(first, last) < 0) {
                z = false;
            }
        }
        this.hasNext = z;
        // For an empty progression, next is set to last and hasNext is false, so the first
        // nextChar call throws NoSuchElementException. Example: first 'a', last 'e', step 2 yields
        // 'a', 'c', 'e'.
        this.next = !this.hasNext ? this.last : first;
    }

    @Override
    public char nextChar() {
        int value = this.next;
        if (value == this.last) {
            if (this.hasNext) {
                this.hasNext = false;
            } else {
                throw new NoSuchElementException();
            }
        } else {
            this.next = step + value;
        }
        return (char) value;
    }

    @Override
    public boolean hasNext() {
        return this.hasNext;
    }
}
