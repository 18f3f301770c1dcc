// Stand-in for the Zentaria host API: a term that a feature hands on to a multiphysics coupling; the files call
// nothing on it.
package com.zentaria.applapi.coupling;

public interface CouplingTerm {
}
