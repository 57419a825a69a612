/*
 * Stand-in for JACOB's Variant: the value a call returned.
 */
package com.jacob.com;

public class Variant {

    private final Object value;

    public Variant(Object value) {
        this.value = value;
    }

    public int getInt() {
        return ((Number) value).intValue();
    }

    public String getString() {
        return value == null ? null : value.toString();
    }

    @Override
    public String toString() {
        return value == null ? "" : value.toString();
    }
}
