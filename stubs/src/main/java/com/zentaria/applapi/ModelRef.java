// Stand-in for the Zentaria host API: a reference to the model's variables (a ModelScope without prefix).
package com.zentaria.applapi;

public class ModelRef extends ModelScope {
    public ModelRef(Appl2Model model) {
        super(model);
    }
}
