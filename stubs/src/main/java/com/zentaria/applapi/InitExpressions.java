// Stand-in for the Zentaria host API: the initial-value expressions that a feature shows for a study, each kept as its
// text.
package com.zentaria.applapi;

import java.util.Vector;

public class InitExpressions extends EquationDisplay {
    public InitExpressions(Vector<?> expressions) {
        super(expressions.toArray());
    }
}
