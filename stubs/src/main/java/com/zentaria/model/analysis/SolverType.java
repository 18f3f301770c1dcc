// Stand-in for the Zentaria host API: the kind of solver that a study step runs.
package com.zentaria.model.analysis;

public enum SolverType {
    Stationary, Transient
}
