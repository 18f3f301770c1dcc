// Stand-in for the Zentaria host API: one equation of a list, given as its text.
package com.zentaria.applapi;

public class EquationEntry {
    private String text = "";

    public EquationEntry() {
    }

    public void setText(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return text;
    }
}
