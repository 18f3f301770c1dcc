// Stand-in for the Zentaria host API: the base of a feature on domains that holds their properties; the steps are
// ApplFeatureImpl's.
package com.zentaria.applapi.domain;

import com.zentaria.applapi.ApplFeatureImpl;
import com.zentaria.applapi.ApplMode;

public class DomainPropertyFeature extends ApplFeatureImpl {
    public DomainPropertyFeature(String name, String descr, String shortName, ApplMode mode) {
        super(name, descr, shortName, contextOf(mode));
    }
}
