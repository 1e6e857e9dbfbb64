/*
 * Holds a positive ratio in lowest terms so that equal ratios compare and hash the same. The
 * constructor rejects zero or negative parts and divides both by their greatest common divisor, so
 * 4:2 is stored as 2:1. The other methods read only the reduced fields.
 */
package com.amazon.camera.utils;

import java.math.BigInteger;

/**
 * Used to wrap ratios to avoid rounding errors.
 */
public class Ratio {
    private final int mNumerator;
    private final int mDenominator;

    public Ratio(int numerator, int denominator) {
        // Zero is rejected along with negatives, so asDouble never divides by zero and getInverse
        // can always rebuild a valid Ratio.
        if(numerator <= 0 || denominator <= 0) {
            throw new IllegalArgumentException("Both numerator and denominator must be greater than 0");
        }

        // Reduce ratio to simplest form to avoid unintended errors from
        // multiple representations
        BigInteger numFraction = BigInteger.valueOf(numerator);
        BigInteger denFraction = BigInteger.valueOf(denominator);
        BigInteger common = numFraction.gcd(denFraction);

        // For example, 1920 and 1080 share 120 and become 16:9, while 16 and 9 already share 1 and
        // skip the division.
        if(!common.equals(BigInteger.ONE)) {
            numFraction = numFraction.divide(common);
            denFraction = denFraction.divide(common);
        }

        mNumerator = numFraction.intValue();
        mDenominator = denFraction.intValue();
    }

    @Override
    public String toString() {
        return Integer.toString(mNumerator) + ":" + Integer.toString(mDenominator);
    }

    public Ratio getInverse() {
        // Both stored parts are already positive and reduced, so the swapped pair passes the
        // constructor check unchanged; the inverse of 16:9 is 9:16.
        return new Ratio(mDenominator, mNumerator);
    }

    public double asDouble() {
        // The numerator is cast before dividing so integer division does not truncate; 1:2 gives
        // 0.5 rather than 0.
        return (double) mNumerator / mDenominator;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        Ratio other = (Ratio) obj;
        if (mDenominator != other.mDenominator) {
            return false;
        }
        if (mNumerator != other.mNumerator) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = mNumerator;
        // Because the parts are reduced, Ratio(4,2) and Ratio(2,1) both hash to 31*2+1 = 63,
        // matching equals.
        result = prime * result + mDenominator;
        return result;
    }
}
