// Stand-in for the Zentaria host API: the declaration of a vector property of n components.
package com.zentaria.model.param;

public class VectorSpec extends ParamSpec {
    public VectorSpec(int n, String descr) {
        this(n, descr, null);
    }

    public VectorSpec(int n, String descr, String symbol) {
        super(descr, symbol, new int[]{n});
    }
}
