/*
 * Derives per-species totals and fractions for the bulk species on a surface, repeated for each
 * space dimension of the model. For each species it first multiplies the database variable by the
 * molar mass M to get rb, then divides by the density rho to get vb, and sums both into global
 * totals. A second pass reads rb and vb back and divides them by those totals.
 */
package com.zentaria.transport.features.electrode;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.util.SpaceDim;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.applapi.variables.VariableRef;
import com.zentaria.model.applapi.VariableDataBase;
import com.zentaria.model.applapi.VariableInfo;
import com.zentaria.model.internal.physics.IPhysicalQuantity;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.util.MassTransportDB;
import com.zentaria.transport.util.MassTransportDB.Res;
import com.zentaria.transport.util.MassTransportDB.Var;

public class SurfaceVariables implements PhysicsHook
{
    /**
     * The per-species variable that is multiplied by molar mass to give rb.
     */
    private VariableDataBase variableDb;
    private IPhysicalQuantity quantity;

    public SurfaceVariables( VariableDataBase database, IPhysicalQuantity quantity )
    {
        variableDb = database;
        this.quantity = quantity;
    }

    public void defineVariables( Appl2Model model, AppContext context, PhysicsFeature feature )
    {
        String[] components = FeatureVariableHelper.getComponentNames( context, quantity,
                                                                       "b",
                                                                       feature );
        VariableRef[] allSpecies = FeatureVariableHelper.getFrameVariables( context, quantity, 
                                                                            "b", 
                                                                            model, feature );
        
        // The whole calculation is defined anew for every space dimension in the model.
        for( SpaceDim sDim : model.spaceDims() )
        {
            Expression vbtot = new Expression( "0" );
            Expression rbtot = new Expression( "0" );
            
            // get the total amounts
            for( int i = 0; i < allSpecies.length; i++ )
            {
                String groupName = Res.Plotgroup.descr() +"#" + components[i];
                VariableInfo info = model.defaultInfo().group( groupName );
                Expression rhob = model.getVariable( variableDb, "_" + components[i], feature.selection() );
                Expression Mb = model.getVariable( Var.M, "_" + components[i], feature.selection() );
                Expression rho = model.getVariable( Var.rho, "_" + components[i], feature.selection() );

                // rb_i = M_i · rhob_i.
                Expression rb = model.defineVariable( Var.rb, "_" + components[i], Mb.times( rhob ),
                                         feature.selection(),
                                         sDim, info );
                rbtot = rbtot.plus( rb );

                // vb_i = rb_i / rho_i.
                Expression vb = model.defineVariable( new CombinedDataBase( context, MassTransportDB.Var.vb ), "_" + components[i],
                                         rb.div( rho ), feature.selection(), sDim, info );
                vbtot = vbtot.plus( vb );
            }
            // The totals are defined globally only after every species has been added, so the
            // fraction pass below can divide by them.
            vbtot = model.defineGlobalVariable( new CombinedDataBase( context, MassTransportDB.Var.vbtot ),
                                       vbtot, feature.selection(), sDim, model.defaultInfo() );
            rbtot = model.defineGlobalVariable( Var.rbtot, rbtot, feature.selection(), sDim, model.defaultInfo() );

            // now compute the fractions
            for( int i = 0; i < allSpecies.length; i++ )
            {
                String groupName = Res.Plotgroup.descr() +"#"+components[i];
                VariableInfo info = model.defaultInfo().group( groupName ).add( true );
                // rb is fetched back by name rather than kept from the first loop.
                Expression rb = model.getVariable( Var.rb, "_" + components[i], feature.selection() );
                // rbfrac_i = rb_i / rbtot; for example, rb values of 2 and 6 give fractions 0.25
                // and 0.75.
                model.defineVariable( Var.rbfrac, "_" + components[i], rb.div( rbtot ),
                                     feature.selection(), sDim, info );
                Expression vb = model.getVariable( Var.vb, "_" + components[i], feature.selection() );
                // The volume fraction vb_i / vbtot is defined the same way and added to the
                // species' plot group.
                model.defineVariable( new CombinedDataBase( context, MassTransportDB.Var.vbfrac ),
                                     "_" + components[i], vb.div( vbtot ),
                                     feature.selection(), sDim, info );
            }
        }
    }
}
