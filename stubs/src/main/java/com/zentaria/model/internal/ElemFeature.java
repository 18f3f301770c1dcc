// Stand-in for the Zentaria host API: a feature of an element node: its settings and selection.
package com.zentaria.model.internal;

public class ElemFeature extends ModelEntity {
    private final Selection selection = new Selection(null, 0, new int[0]);

    public ElemFeature(String tag, String type, String geom) {
        super(tag);
    }

    public Selection selection() {
        return selection;
    }
}
