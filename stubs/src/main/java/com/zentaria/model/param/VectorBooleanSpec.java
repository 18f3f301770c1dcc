// Stand-in for the Zentaria host API: the declaration of n on/off properties (one check box per component).
package com.zentaria.model.param;

public class VectorBooleanSpec extends ParamSpec {
    public VectorBooleanSpec(int n, String descr) {
        super(descr, null, new int[]{n});
        setValidValues(null, new String[][]{{"0", "1"}});
    }
}
