// Stand-in for the Zentaria host API: the variable of a physical quantity, described as a table variable.
package com.zentaria.applapi.variables;

import com.zentaria.model.applapi.VariableDataBase;
import com.zentaria.model.internal.physics.IPhysicalQuantity;
import com.zentaria.model.param.ParamSpec;
import com.zentaria.model.param.ScalarSpec;
import com.zentaria.util.methods.BaseDimensions;

public class QuantityVariable implements VariableDataBase {
    private final IPhysicalQuantity quantity;

    public QuantityVariable(IPhysicalQuantity quantity) {
        this.quantity = quantity;
    }

    public String name() { return quantity.fieldName(); }
    public String descr() { return quantity.descr(); }
    public String symbol() { return quantity.fieldName(); }
    public int[] size() { return VariableSizes.SCALAR; }
    public IPhysicalQuantity id() { return quantity; }
    public ParamSpec spec() { return new ScalarSpec(descr(), symbol()).setDimension(dimension()); }
    public String matName() { return quantity.fieldName(); }
    public int[] dimension() { return quantity.dimension(); }
    public String unit() { return BaseDimensions.toUnits(dimension()); }
}
