// Stand-in for the Zentaria host API: the model in which an expression is built.
package com.zentaria.applapi;

public class ExpressionContext {
    private final Appl2Model model;

    public ExpressionContext(Appl2Model model) {
        this.model = model;
    }

    public Appl2Model getModel() {
        return model;
    }
}
