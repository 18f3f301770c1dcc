// Stand-in for the Zentaria host API: the equations that a feature shows for a study, each kept as its text.
package com.zentaria.applapi;

import java.util.ArrayList;
import java.util.List;

public class EquationDisplay implements EquationContribution, EquationSource {
    private final List<String> equations = new ArrayList<>();

    public EquationDisplay() {
    }

    public EquationDisplay(Object equation) {
        add(equation);
    }

    /** Adds equations (or arrays of them), each as its text. */
    public void add(Object... added) {
        for (Object equation : added) {
            if (equation instanceof Object[]) {
                add((Object[]) equation);
            } else if (equation instanceof EquationDisplay) {
                equations.addAll(((EquationDisplay) equation).getEquations());
            } else if (equation instanceof EquationGroup) {
                // a group built by appending is one equation, its text
                List<String> inGroup = ((EquationGroup) equation).getEquations();
                if (inGroup.isEmpty()) {
                    equations.add(equation.toString());
                } else {
                    equations.addAll(inGroup);
                }
            } else {
                equations.add(String.valueOf(equation));
            }
        }
    }

    public void addEquation(Object equation) {
        add(equation);
    }

    public void addEquations(Object... added) {
        add(added);
    }

    public void addAll(Object... added) {
        add(added);
    }

    /** Adds the equations of another display; none adds nothing. */
    public void addAll(EquationDisplay other) {
        equations.addAll(other == null ? new ArrayList<String>() : other.getEquations());
    }

    public void addEquationSet(EquationDisplay other) {
        addAll(other);
    }

    /** Adds the equations of a group. */
    public void addAll(EquationGroup group) {
        equations.addAll(group.getEquations());
    }

    /** Shows the equations of another display (or group) too. */
    public void addDelegate(EquationDisplay other) {
        addAll(other);
    }

    public void addDelegate(EquationGroup group) {
        addAll(group);
    }

    public void setEquations(Object[] replacement) {
        equations.clear();
        add(replacement);
    }

    /** The equations, in the order they were added. */
    public List<String> getEquations() {
        return equations;
    }

    /** Adds one line of equation text. */
    public void addLine(Object line) {
        addEquation(line);
    }
}
