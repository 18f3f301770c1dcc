// Stand-in for the Zentaria host API: a term of an equation's LaTeX text that a feature hands to the study display.
package com.zentaria.applapi;

public class EventHandler extends Expression {
    /** Closes the term (nothing to add in the stand-in). */
    public EventHandler close() {
        return this;
    }

    @Override
    public EventHandler append(String s) {
        super.append(s);
        return this;
    }
}
