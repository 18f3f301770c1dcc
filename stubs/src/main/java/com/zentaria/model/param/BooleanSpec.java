// Stand-in for the Zentaria host API: the declaration of an on/off property (a check box: 0 or 1).
package com.zentaria.model.param;

public class BooleanSpec extends ParamSpec {
    public BooleanSpec(String descr) {
        super(descr, null, new int[]{1});
        setValidValues(null, new String[][]{{"0", "1"}});
    }
}
