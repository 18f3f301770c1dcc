// Stand-in for the Zentaria host API: the host's predefined mesh size tables and their sizes.
package com.zentaria.model.operations;

public class HAutoTable {
    /** The predefined tables of mesh sizes, by kind of physics. */
    public enum PredefinedTables {
        DEFAULT, CFD, PLASMA
    }

    /** The sizes of a table, from coarse to fine. */
    public enum Size {
        COARSER, COARSE, NORMAL, FINE, FINER, EXTRAFINE
    }
}
