// Stand-in for the Zentaria host API: the initial values of a feature; each value set is recorded in the Appl2Model.
package com.zentaria.model.internal;

import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.variables.Expression;

public class Init {
    private final Appl2Model model;
    private final Selection selection;

    public Init(Appl2Model model, Selection selection) {
        this.model = model;
        this.selection = selection;
    }

    public Selection selection() {
        return selection;
    }

    public Selection getSelection() {
        return selection;
    }

    private ModelEntity derivedFrom;

    /** The entity (interface, feature) that the initial values belong to. */
    public void setDerivedFrom(ModelEntity derivedFrom) {
        this.derivedFrom = derivedFrom;
    }

    /** Sets the initial value of a dependent variable. */
    public Init set(String name, String value) {
        model.record("init", name, new Expression(value), selection);
        return this;
    }
}
