/*
 * Resolves the species component names and the matching variable references for a surface-species
 * quantity. Both methods first look for the quantity's field name plus a suffix among the
 * application mode's field tags, and if it is there they let that field answer. Otherwise they
 * read the species list from a parameter on the feature two container levels up: "cdep" for the
 * bulk suffix "b" and "cs" for anything else. Callers in this package index both results with the
 * same i, so the two lookups must list species in the same order.
 */
package com.zentaria.transport.features.electrode;

import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.variables.VariableRef;
import com.zentaria.model.internal.physics.IPhysicalQuantity;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.util.methods.ArrayUtil;

import java.util.Vector;

public class FeatureVariableHelper
{

    /**
     * Returns one name per species, or an empty array when quantity has no tagged field and
     * feature is null.
     */
    public static String[] getComponentNames( AppContext context,
                                              IPhysicalQuantity quantity,
                                              String suffix,
                                              PhysicsFeature feature )
    {
        // The tagged field wins over any feature parameter.
        if( (quantity != null)
            && ArrayUtil.contains( context.getModelApplMode().field().tags(),
                                           quantity.fieldName() + suffix ) )
        {
  	        return context.getPhysicsField( quantity.fieldName() + suffix ).component();
        }
        else if( feature != null )
        {
            // Falls back to the feature itself when its grandparent container is not a
            // PhysicsFeature.
            PhysicsFeature parent = feature;
            if( feature.getContainer().getContainer() instanceof PhysicsFeature )
            {
                parent = (PhysicsFeature)feature.getContainer().getContainer();
            }
            // Only the exact suffix "b" selects the bulk list; "" and any other suffix read "cs".
            if( suffix.equals( "b" ) )
            {
                return parent.getParamValue( "cdep" )
                        .getStringArray( parent.getSpec( "cdep" ) );
            }
            else
            {
                return parent.getParamValue(
                        "cs" ).getStringArray(
                        parent.getSpec(
                                    "cs" ) );
            }
        }
        // Reached only when quantity has no tagged field and feature is null.
        return new String[0];
    }
    
    /**
     * Returns one VariableRef per species in the current frame. The fallback path casts the
     * grandparent without a check, so feature must be non-null and its grandparent must be a
     * PhysicsFeature.
     */
    public static VariableRef[] getFrameVariables( AppContext ctx, IPhysicalQuantity quantity,
                                                   String extension, Appl2Model mdl,
                                                   PhysicsFeature feature )
    {
        if( (quantity != null) &&
            (ArrayUtil.contains( ctx.getModelApplMode().field().tags(), 
                                         quantity.fieldName() + extension )) )
        {
            return mdl.fieldVariables( quantity.fieldName() + extension );
        }
        String tag = "cs";
        // Tests endsWith rather than equals, so any extension ending in "b" selects the bulk list.
        if( extension.endsWith( "b" ) )
        {
            tag = "cdep";
        }
        
        // Each row of the parameter table is one species; only its first column, the name, is
        // used.
        String[][] comps =
            ((PhysicsFeature)feature.getContainer().getContainer()).getParamValue( tag ).getValue();
        
        Vector<VariableRef> refs = new Vector<VariableRef>();
        for( String[] c : comps )
        {
            // Prefixes the mode scope, so a row named "A" becomes scopeDot() + "A".
            String refName =
                ctx.getModelApplMode().scopeDot() + c[0];
            refs.add( new VariableRef( ctx.getFrame( mdl.frame() ), refName ) );
        }
        return refs.toArray( new VariableRef[0] );
    }
   }
