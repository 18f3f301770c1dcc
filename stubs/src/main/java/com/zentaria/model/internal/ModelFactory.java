// Stand-in for the Zentaria host API: creates empty selections, to be filled by the plug-in.
package com.zentaria.model.internal;

public class ModelFactory {
    public static final ModelFactory eINSTANCE = new ModelFactory();

    private ModelFactory() {
    }

    public Selection createSelection() {
        return new Selection(null, 0, new int[0]);
    }

    public LocalSelection createLocalSelection() {
        return new LocalSelection(null, 0, new int[0]);
    }
}
