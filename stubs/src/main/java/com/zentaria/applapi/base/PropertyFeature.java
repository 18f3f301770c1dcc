// Stand-in for the Zentaria host API: the base of a property of a table resource, for the kinds of space dimension it
// is given (all where none); the other steps are ApplPropImpl's.
package com.zentaria.applapi.base;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.ApplPropImpl;
import com.zentaria.model.applapi.ResourceDataBase;
import com.zentaria.model.applapi.SDimType;

public class PropertyFeature extends ApplPropImpl {
    private final boolean visible;
    private final SDimType[] dims;

    public PropertyFeature(ResourceDataBase resource, boolean visible, AppContext context, SDimType[] dims) {
        super(resource.name(), resource.descr(), context);
        this.visible = visible;
        this.dims = dims.clone();
    }

    public boolean isVisible() {
        return visible;
    }

    @Override
    public SDimType[] getSupportedDims() {
        return dims.length == 0 ? super.getSupportedDims() : dims.clone();
    }
}
