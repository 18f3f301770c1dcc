// Stand-in for the Zentaria host API: an element node of the model (extra element types, element sets): its tag,
// settings and selection.
package com.zentaria.model.internal;

public class Element extends ModelEntity {
    private final Selection selection;

    private final String type;

    public Element(String tag, String type, String geom) {
        super(tag);
        this.type = type;
        this.selection = new Selection(geom, 0, new int[0]);
    }

    public String getElemType() {
        return type;
    }

    /** The element type (elirradiation ...). */
    public String getType() {
        return type;
    }

    public Selection selection() {
        return selection;
    }

    private final ModelEntityList<ElemFeature> geomdim = new ModelEntityList<>(ElemFeature::new);

    /** The element's features on the geometry. */
    public ModelEntityList<ElemFeature> geomdim() {
        return geomdim;
    }

    /** A name for a function of this element: the base name (the stand-in's model has no other functions to avoid). */
    public String getUniqueName(String baseName) {
        return baseName;
    }
}
