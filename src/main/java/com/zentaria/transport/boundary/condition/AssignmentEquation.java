/*
 * Builds display text of the form "dependent variable = expression" and then calls highlight on
 * it.
 */
package com.zentaria.transport.boundary.condition;

import com.zentaria.applapi.EquationText;

public class AssignmentEquation extends EquationText {

    public AssignmentEquation(String dependentVariable, String expression) {
        append(dependentVariable)
        .append(" = ")
        .append(expression)
        .highlight();
    }
}
