// Stand-in for the Zentaria host API: an integration operator over the arguments of a function (pairs of a variable
// and its integration argument) on a selection; its text is integral(var, arguments).
package com.zentaria.applapi;

import com.zentaria.model.internal.Model;
import com.zentaria.model.internal.Selection;

public class ModelIntegral {
    private final String[] arguments;

    public ModelIntegral(Model model, Selection selection, String[] arguments) {
        this.arguments = arguments;
    }

    /** The text of the integral of a variable. */
    public String of(String name) {
        return "integral(" + name + ", " + String.join(", ", arguments) + ")";
    }
}
