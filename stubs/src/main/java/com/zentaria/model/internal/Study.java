// Stand-in for the Zentaria host API: a study of the model and its study steps.
package com.zentaria.model.internal;

public class Study extends ModelEntity {
    private final ModelEntityList<PropFeature> steps = new ModelEntityList<>((tag, type, geom) -> new PropFeature(tag, type));

    public Study(String tag) {
        super(tag);
    }

    /** The study steps (create(tag, analysis type)). */
    public ModelEntityList<PropFeature> feature() {
        return steps;
    }
}
