// Stand-in for the Zentaria host API: the scope of a physics interface's model that a model variable is read in.
package com.zentaria.applapi;

public class ModelVariableResolver extends ModelScope {
    public ModelVariableResolver(Appl2Model model) {
        super(model);
    }
}
