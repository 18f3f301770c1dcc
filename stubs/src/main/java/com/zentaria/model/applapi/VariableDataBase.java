// Stand-in for the Zentaria host API: what a variable constant of a table tells about itself.
package com.zentaria.model.applapi;

import com.zentaria.model.internal.physics.IPhysicalQuantity;
import com.zentaria.model.param.ParamSpec;

public interface VariableDataBase {
    int[] VECTOR = {3};
    int[] TENSOR = {3, 3};

    String name();

    String descr();

    String symbol();

    int[] size();

    IPhysicalQuantity id();

    ParamSpec spec();

    String matName();

    int[] dimension();

    String unit();
}
