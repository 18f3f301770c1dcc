// Stand-in for the Zentaria host API: the lower bound of a numeric solver setting, kept as given.
package com.zentaria.nativeutil.properties;

public class LowerBound {
    private final double bound;

    public LowerBound(double bound) {
        this.bound = bound;
    }

    @Override
    public String toString() {
        return ">= " + bound;
    }
}
