// Stand-in for the Zentaria host API: the kinds of space dimension a feature or interface can be used in.
package com.zentaria.model.applapi;

public enum SDimType {
    ONED, TWOD, AXI, AXI2D, THREED
}
