// Stand-in for the Zentaria host API: the variable of a physical quantity (its name is the quantity's field name).
package com.zentaria.applapi.variables;

import com.zentaria.model.applapi.VariableDataBase;
import com.zentaria.model.internal.physics.IPhysicalQuantity;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.model.param.ParamSpec;

public class PhysicalVariable implements VariableDataBase {
    private final PhysicalQuantityID quantity;

    public PhysicalVariable(PhysicalQuantityID quantity) {
        this.quantity = quantity;
    }

    public String name() {
        return quantity.fieldName();
    }

    public String descr() {
        return quantity.name();
    }

    public String symbol() {
        return quantity.fieldName();
    }

    public int[] size() {
        return new int[] {1};
    }

    public IPhysicalQuantity id() {
        return quantity;
    }

    public ParamSpec spec() {
        return null;
    }

    public String matName() {
        return quantity.fieldName();
    }

    public int[] dimension() {
        return new int[] {1};
    }

    public String unit() {
        return "";
    }
}
