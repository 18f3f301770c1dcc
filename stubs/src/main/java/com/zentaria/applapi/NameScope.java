// Stand-in for the Zentaria host API: the scope of the fields named (a FieldScope), with a name prefix.
package com.zentaria.applapi;

public class NameScope extends FieldScope {
    public NameScope(AppContext context, String[] fields) {
        super(context, fields);
    }

    public FieldScope resolve(String prefix) {
        return withPrefix(prefix);
    }
}
