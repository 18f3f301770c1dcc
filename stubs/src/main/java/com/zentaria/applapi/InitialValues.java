// Stand-in for the Zentaria host API: the initial values that a feature shows for a study, each kept as its text.
package com.zentaria.applapi;

public class InitialValues extends EquationDisplay {
    public InitialValues(Object equations) {
        super(equations);
    }
}
