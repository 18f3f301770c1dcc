// Stand-in for the Zentaria host API: a coupling operator of the model (integration, extrusion ...): its tag, settings
// and selection.
package com.zentaria.model.internal;

public class Cpl extends ModelEntity {
    private final Selection selection;

    public Cpl(String tag, String type, Selection selection) {
        super(tag);
        this.selection = selection;
    }

    public Selection selection() {
        return selection;
    }

    public Selection getSelection() {
        return selection;
    }

    /** Scope of the operator's variables, e.g. "intop1.". */
    public String shortScopeDot() {
        return tag() + ".";
    }
}
