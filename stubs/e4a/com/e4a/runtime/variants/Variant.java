// Stand-in for the E4A runtime (com.e4a.runtime): base of the numeric variants the generated code computes with.
package com.e4a.runtime.variants;

public abstract class Variant {
    private final long whole;
    private final double real;
    private final boolean integral;

    /** A whole-number variant (short, integer, long). */
    protected Variant(long whole) {
        this.whole = whole;
        this.real = whole;
        this.integral = true;
    }

    protected Variant(double real) {
        this.whole = (long) real;
        this.real = real;
        this.integral = false;
    }

    public long getLong() {
        return whole;
    }

    public double getDouble() {
        return real;
    }

    public Variant mul(Variant other) {
        if (integral && other.integral) {
            return LongVariant.getLongVariant(whole * other.whole);
        }
        return DoubleVariant.getDoubleVariant(real * other.real);
    }

    /** Less than, equal to or greater than zero as this value is below, at or above the other. */
    public int cmp(Variant other) {
        if (integral && other.integral) {
            return Long.compare(whole, other.whole);
        }
        return Double.compare(real, other.real);
    }
}
