/*
 * One cached value with its group and absolute expiry time in ms. getObject casts the value and
 * throws ClassCastException when the type does not match.
 */
package cache;

import java.io.Serializable;

public class CacheRecord implements Serializable {
    final String group;
    final long expiresAt;
    private final Serializable value;

    CacheRecord(String group, long expiresAt, Serializable value) {
        this.group = group;
        this.expiresAt = expiresAt;
        this.value = value;
    }

    public <T> T getObject(Class<T> type) {
        return type.cast(value);
    }
}
