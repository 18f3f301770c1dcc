// Stand-in for the Zentaria host API: the declaration of a scalar property.
package com.zentaria.model.param;

public class ScalarSpec extends ParamSpec {
    public ScalarSpec(String descr) {
        this(descr, null);
    }

    public ScalarSpec(String descr, String symbol) {
        super(descr, symbol, new int[]{1});
    }
}
