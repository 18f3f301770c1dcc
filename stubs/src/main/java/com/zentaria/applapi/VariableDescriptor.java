// Stand-in for the Zentaria host API: describes a variable for the solver settings: its symbol, and whether it is
// complete.
package com.zentaria.applapi;

public class VariableDescriptor {
    private String symbol;
    private boolean complete;

    public VariableDescriptor symbol(String symbol) {
        this.symbol = symbol;
        return this;
    }

    /** Marks the description as complete. */
    public VariableDescriptor complete() {
        complete = true;
        return this;
    }

    @Override
    public String toString() {
        return symbol + (complete ? "" : " (incomplete)");
    }
}
