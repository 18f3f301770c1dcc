// Stand-in for the Zentaria host API: a physical quantity as the plug-in sees it: its id, description, SI dimension and names.
package com.zentaria.model.internal.physics;

public interface IPhysicalQuantity {
    /** The quantity's id (the constant's name). */
    String name();

    /** Description key of the quantity (FlLocale turns it into text). */
    String descr();

    /** Exponents of the SI base units m, kg, s, A, K, mol, cd (as BaseDimensions.fromUnits gives them). */
    int[] dimension();

    /** The default name of the quantity's field (dependent variable), e.g. "T" for the temperature. */
    String fieldName();

    /** The name of the quantity's variable, and of the property in which a feature takes it as input. */
    String varName();

    /** Whether the other quantity has the same id. */
    boolean hasSameID(IPhysicalQuantity other);

    /** The quantity as a field id: its field name. */
    @Override
    String toString();
}
