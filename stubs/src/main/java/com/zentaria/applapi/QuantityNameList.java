// Stand-in for the Zentaria host API: the scope of the fields named (a FieldScope), with a name prefix.
package com.zentaria.applapi;

public class QuantityNameList extends FieldScope {
    public QuantityNameList(AppContext context, String[] fields) {
        super(context, fields);
    }

    public FieldScope prefixed(String prefix) {
        return withPrefix(prefix);
    }
}
