// Stand-in for the Zentaria host API: see PropertyConditionMaker (the same hook under its other name).
package com.zentaria.physics.makers;

public class ConditionalTerm extends PropertyConditionMaker {
    public ConditionalTerm(String property, String value, boolean equal) {
        super(property, value, equal);
    }
}
