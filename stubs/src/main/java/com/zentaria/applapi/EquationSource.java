// Stand-in for the Zentaria host API: what a feature hands on as the source of its equations in a study.
package com.zentaria.applapi;

public interface EquationSource {
}
