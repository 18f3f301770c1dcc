// Stand-in for the Zentaria host API: a global ODE of the model; its tag and the names of its state variables.
package com.zentaria.model.internal;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Ode extends ModelEntity {
    private final List<String> states = new ArrayList<>();

    public Ode(String tag) {
        super(tag);
    }

    /** Sets the state variables that the ODE solves for. */
    public void state(String[] names) {
        states.clear();
        states.addAll(Arrays.asList(names));
    }
}
