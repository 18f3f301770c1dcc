// Stand-in for the Zentaria host API: the model in which an expression is built; as a scope, the model's own.
package com.zentaria.applapi;

public class ExpressionContext extends ModelScope {
    private final Appl2Model model;

    public ExpressionContext(Appl2Model model) {
        super(model);
        this.model = model;
    }

    public Appl2Model getModel() {
        return model;
    }
}
