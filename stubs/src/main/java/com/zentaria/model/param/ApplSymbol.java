// Stand-in for the Zentaria host API: the symbol of a property (LaTeX text), as a symbol provider gives it.
package com.zentaria.model.param;

public class ApplSymbol {
    private final String text;

    public ApplSymbol(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return text;
    }
}
