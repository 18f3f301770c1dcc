// Stand-in for the Zentaria host API: a number of components, used as the space dimension of a vector (a SpaceDim).
package com.zentaria.applapi.util;

public class ComponentSet extends SpaceDim {
    public ComponentSet(int n) {
        super(n);
    }
}
