// Stand-in for the Zentaria host API: a space dimension fixed by a number.
package com.zentaria.applapi.util;

public class FixedSpaceDim extends SpaceDim {
    public FixedSpaceDim(int sdim) {
        super(sdim);
    }
}
