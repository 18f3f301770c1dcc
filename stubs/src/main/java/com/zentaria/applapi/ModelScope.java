// Stand-in for the Zentaria host API: the scope of a physics interface's model, with a name prefix.
package com.zentaria.applapi;

public class ModelScope {
    private final Appl2Model model;
    private String prefix = "";

    public ModelScope(Appl2Model model) {
        this.model = model;
    }

    public ModelScope withPrefix(String prefix) {
        this.prefix = prefix;
        return this;
    }

    /** The text put in front of a name in this scope. */
    @Override
    public String toString() {
        return prefix;
    }
}
