// Stand-in for the Zentaria host API: the base of a feature on the kinds of domain it is given; the other steps are
// ApplFeatureImpl's.
package com.zentaria.applapi.features;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.ApplFeatureImpl;
import com.zentaria.applapi.DomainType;

public class AbstractDomainFeature extends ApplFeatureImpl {
    private final DomainType[] domainTypes;

    public AbstractDomainFeature(String name, String descr, String shortName, AppContext context,
            DomainType[] domainTypes) {
        super(name, descr, shortName, context);
        this.domainTypes = domainTypes.clone();
    }

    @Override
    public DomainType[] getDomainTypes(int dim, AppContext context) {
        return domainTypes.clone();
    }
}
