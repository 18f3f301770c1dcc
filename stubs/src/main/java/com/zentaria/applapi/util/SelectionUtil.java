// Stand-in for the Zentaria host API: facts about a selection.
package com.zentaria.applapi.util;

import com.zentaria.model.internal.Selection;

public class SelectionUtil {
    private SelectionUtil() {
    }

    public static int getEntityDim(Selection selection) {
        return selection.getDim();
    }

    public static String getEntityString(Selection selection) {
        return String.valueOf(selection);
    }
}
