// Stand-in for the Zentaria host API: the scope of the fields named (a FieldScope), with a name prefix.
package com.zentaria.applapi;

public class ScopeResolver extends FieldScope {
    public ScopeResolver(AppContext context, String[] fields) {
        super(context, fields);
    }

    public FieldScope prefix(String prefix) {
        return withPrefix(prefix);
    }
}
