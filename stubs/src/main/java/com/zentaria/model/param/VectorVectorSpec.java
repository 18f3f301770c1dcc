// Stand-in for the Zentaria host API: the declaration of n vectors of m components each.
package com.zentaria.model.param;

public class VectorVectorSpec extends ParamSpec {
    public VectorVectorSpec(int n, int m, String descr) {
        super(descr, null, new int[]{n, m});
    }
}
