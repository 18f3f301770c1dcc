// Stand-in for the Zentaria host API: narrows a selection to the entities of the given kinds (interior, exterior,
// boundary ...).
package com.zentaria.applapi.util;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.DomainType;
import com.zentaria.model.selections.ISelectionFilter;

import java.util.Arrays;

public class DomainSelectionFilter implements ISelectionFilter {
    private final DomainType[] types;

    public DomainSelectionFilter(AppContext context, DomainType[] types) {
        this.types = types.clone();
    }

    @Override
    public String toString() {
        return Arrays.toString(types);
    }
}
