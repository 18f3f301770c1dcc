// Stand-in for the Zentaria host API: pairs of symbols (from, to), as a feature maps one flux symbol to another.
package com.zentaria.applapi;

import java.util.LinkedHashMap;
import java.util.Map;

public class SymbolMap {
    public final Map<String, String> pairs = new LinkedHashMap<>();

    public SymbolMap map(String from, String to) {
        pairs.put(from, to);
        return this;
    }
}
