// Stand-in for the Zentaria host API: the base of a feature that holds a model; the steps are ApplFeatureImpl's.
package com.zentaria.applapi.base;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.ApplFeatureImpl;
import com.zentaria.applapi.util.QuantityPart;
import com.zentaria.model.applapi.ResourceDataBase;

import java.util.ArrayList;
import java.util.List;

public class FeatureModel extends ApplFeatureImpl {
    public FeatureModel(ResourceDataBase resource, AppContext context) {
        super(resource, context);
    }

    /** The parts the host gives a feature model: the quantities it takes as model input. */
    private final List<Object> parts = new ArrayList<>(List.of(new QuantityPart()));

    /** The feature model's parts of a type. */
    public <T> List<T> getParts(Class<T> type, boolean inherited) {
        List<T> found = new ArrayList<>();
        for (Object part : parts) {
            if (type.isInstance(part)) {
                found.add(type.cast(part));
            }
        }
        return found;
    }
}
