// Stand-in for the Zentaria host API: the base of a feature; the steps are ApplFeatureImpl's.
package com.zentaria.applapi.base;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.ApplFeatureImpl;
import com.zentaria.model.applapi.ResourceDataBase;

public class BaseFeatureAdapter extends ApplFeatureImpl {
    public BaseFeatureAdapter(ResourceDataBase resource, AppContext context) {
        super(resource, context);
    }

    /** The sub-features of that type (recursively: theirs as well). */
    public <T> java.util.List<T> findAdapters(Class<T> type, boolean recursive) {
        java.util.List<T> found = new java.util.ArrayList<>();
        for (ApplFeatureImpl sub : getSubFeatures(getContext())) {
            if (type.isInstance(sub)) {
                found.add(type.cast(sub));
            }
            if (recursive) {
                found.addAll(java.util.Arrays.asList(sub.getChildren(type, true)));
            }
        }
        return found;
    }
}
