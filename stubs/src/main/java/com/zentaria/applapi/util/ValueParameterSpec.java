// Stand-in for the Zentaria host API: one entry of an indexed property given by a value (a ParameterSpec).
package com.zentaria.applapi.util;

public class ValueParameterSpec extends ParameterSpec {
    public ValueParameterSpec(ParameterKey key, String[][] defaultValue) {
        super(key, defaultValue);
    }
}
