// Stand-in for the Zentaria host API: the function nodes of the model, by tag.
package com.zentaria.model.internal;

public class FunctionFeatureList extends ModelEntityList<FunctionFeature> {
    public FunctionFeatureList() {
        super(FunctionFeature::new);
    }
}
