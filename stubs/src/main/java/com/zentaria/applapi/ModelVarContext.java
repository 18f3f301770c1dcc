// Stand-in for the Zentaria host API: the scope of a physics interface's model that a vector variable is read in.
package com.zentaria.applapi;

public class ModelVarContext extends ModelScope {
    public ModelVarContext(Appl2Model model) {
        super(model);
    }
}
