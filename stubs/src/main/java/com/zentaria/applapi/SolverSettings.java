// Stand-in for the Zentaria host API: what a feature tells the solver: the variables it describes.
package com.zentaria.applapi;

public class SolverSettings {
    private final VariableDescriptor[] variables;

    public SolverSettings(VariableDescriptor[] variables) {
        this.variables = variables.clone();
    }

    public VariableDescriptor[] getVariables() {
        return variables.clone();
    }
}
