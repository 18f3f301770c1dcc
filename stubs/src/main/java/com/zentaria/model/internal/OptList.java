// Stand-in for the Zentaria host API: the optimization node of the model: its objectives (least squares ...).
package com.zentaria.model.internal;

public class OptList {
    private final ModelEntityList<PropFeature> objectives = new ModelEntityList<>((tag, type, geom) -> new PropFeature(tag, type));

    /** The objectives, created by tag and type. */
    public ModelEntityList<PropFeature> objective() {
        return objectives;
    }
}
