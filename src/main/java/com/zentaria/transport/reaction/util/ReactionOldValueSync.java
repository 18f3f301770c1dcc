package com.zentaria.transport.reaction.util;

import com.zentaria.model.internal.physics.Physics;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.reaction.equations.SurfaceReactionRates;
import com.zentaria.transport.util.RelDB;

/**
 * Updates the generated heat, pressure and velocity expressions and stores their old values.
 */
public class ReactionOldValueSync {
       
    /** Main method - synchronizes the generated expressions and their old values. */
    public static void syncOldValues(Physics physics) {

        // Only physics whose applmode ID is ReactionEngineering are updated; any other physics is
        // returned from unchanged.
        if (!physics.getApplmodeID().equals("ReactionEngineering")) //$NON-NLS-1$
            return;
        
        // Create the SurfaceReactionRates object
        SurfaceReactionRates sr = new SurfaceReactionRates(physics);
        // Store stoich
        sr.storeStoich();
        // Update rates
        sr.updateRates();
        // Store stoich_surf
        sr.storeStoichSurf();
        // Update rsurf
        sr.updateRsurf();

        // Store the Cp_heat expression
        if (ReactionUtil.hasEnergyBalance(physics)) {
            // Each block below follows one rule. The generated expression replaces the current one
            // only while the current value still equals the stored old value. The old value is
            // then always overwritten with the fresh generated expression, so a value changed
            // afterwards differs from it and is kept on later calls.
            PhysicsFeature ht = ReactionUtil.findEnergyBalanceFeature(physics);
            String cpheat = ht.getString(RelDB.Var.Cpheat.name());
            String oldcpheat = ht.getString(RelDB.Var.oldCpheat.name());
            String cpHeat = sr.getCpHeatExpr();

            // If old and current expressions are equal store the new one
            if (oldcpheat.equals(cpheat))
                sr.applyCpHeat();

            //store old value
            ht.set(RelDB.Var.oldCpheat.name(), cpHeat);
            
            // Store the Q_heat expression
            String qheat = ht.getString(RelDB.Var.Qheat.name());
            // Q_heat is compared on its own, independently of whether Cp_heat was replaced.
            String oldqheat = ht.getString(RelDB.Var.oldQheat.name());
            String qHeat = sr.getQHeatExpr();

            // If old and current expressions are equal store the new one
            if (oldqheat.equals(qheat))
                sr.applyQHeat();

            //store old value
            ht.set(RelDB.Var.oldQheat.name(), qHeat);                        
            
        }

        // Store the pressure expression
        String p = physics.prop(RelDB.Res.simprop.name()).getString(RelDB.Var.p.name());
        // Pressure, velocity and velocity potential are read from the simprop property and are
        // processed even when there is no energy balance.
        String oldp = physics.prop(RelDB.Res.simprop.name()).getString(RelDB.Var.oldp.name());
        String press = sr.getPressureExpr();

        // If old and current expressions are equal store the new one
        if (oldp.equals(p))
            sr.storePressureExpr();

        //store old value
        physics.prop(RelDB.Res.simprop.name()).set(RelDB.Var.oldp.name(), press);
        
        // Store the velocity expression
        String v = physics.prop(RelDB.Res.simprop.name()).getString(RelDB.Var.v.name());
        String oldv = physics.prop(RelDB.Res.simprop.name()).getString(RelDB.Var.oldv.name());
        String vvec = sr.getVelocityExpr();

        // If old and current expressions are equal store the new one
        if (oldv.equals(v))
            sr.storeVelocityExpr();

        //store old value
        physics.prop(RelDB.Res.simprop.name()).set(RelDB.Var.oldv.name(), vvec);
        
        // Store the velocity potential expression
        String vp = physics.prop(RelDB.Res.simprop.name()).getString(RelDB.Var.vp.name());
        String oldvp = physics.prop(RelDB.Res.simprop.name()).getString(RelDB.Var.oldvp.name());
        String vpot = sr.getVpExpr();

        // If old and current expressions are equal store the new one
        if (oldvp.equals(vp))
            sr.storeVpExpr();

        //store old value
        physics.prop(RelDB.Res.simprop.name()).set(RelDB.Var.oldvp.name(), vpot);
        
    }

}
