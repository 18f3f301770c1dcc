/*
 * Sets up the properties of one physical quantity. After the base dependencies, it marks as
 * primary every property whose physical identifier matches the stored quantity. After the base
 * groups, it adds a group D of all property names plus bk, with descriptions prefixed by the first
 * property's description. It also adds a collapsed group that holds D.
 */
package com.zentaria.transport.plasma;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.PropertyBuilder;
import com.zentaria.applapi.setup.VariableSetup;
import com.zentaria.applapi.variables.VariableDB;
import com.zentaria.model.internal.physics.IPhysicalQuantity;
import com.zentaria.util.methods.ArrayMethods;

public class PhysicalQuantityAnnotator extends VariableSetup
{
    /**
     * Compared through hasSameID against each property's physical identifier, not by reference.
     */
    protected final IPhysicalQuantity quantity;
    
    public PhysicalQuantityAnnotator(final AppContext init, final IPhysicalQuantity quantity) {
        super(init);
        this.quantity = quantity;
    }
    
    @Override
    public void defineDependencies(final PropertyBuilder builder, final AppContext init) {
        super.defineDependencies(builder, init);
        String[] classesAndWildcards;
        // Every name is checked, so more than one property can be marked primary.
        for (int length = (classesAndWildcards = builder.names()).length, i = 0; i < length; ++i) {
            final String classOrWildcard = classesAndWildcards[i];
            if (this.quantity.hasSameID(builder.get(classOrWildcard).getPhysicalIdentifier())) {
                builder.get(classOrWildcard).annotate().primary().set();
            }
        }
    }
    
    @Override
    public void defineGroups(final PropertyBuilder builder, final AppContext init) {
        super.defineGroups(builder, init);
        final String[] classes = builder.names();
        // Requires the builder to hold at least one name, because an empty array throws
        // ArrayIndexOutOfBoundsException here. A first description of "Density" gives the prefix
        // "Density:".
        final String physQuantNameWildcard = String.valueOf(builder.get(classes[0]).getDescr()) + ":";
        builder.addGroup(VariableDB.ApiRes.D.name(), (String[]) ArrayMethods.concat(classes, new String[] { VariableDB.ApiRes.bk.name() })).prefixDescriptions(physQuantNameWildcard);
        // The second group is keyed by the description of D and holds only the group D.
        builder.addGroup(VariableDB.ApiRes.D.descr(), new String[] { VariableDB.ApiRes.D.name() }).collapse();
    }
}
