// Stand-in for the Zentaria host API: the flux symbols that a feature scales, kept as given.
package com.zentaria.applapi;

public class GammaScaling {
    public final SymbolMap[] maps;

    public GammaScaling(SymbolMap[] maps) {
        this.maps = maps.clone();
    }
}
