/*
 * Sets up the mass-transport physics that carries a reaction physics' species balance, then fills
 * that physics' features with names of the reaction physics' variables. applyMassBalance either
 * creates a new transport physics through createReactionPhysics or reactivates an existing one by
 * tag. For Diluted Species it also sets up synchronization. With multiphysics events muted, it
 * then hands off to applySpeciesVariables for Concentrated Species and to applyReactionVariables
 * for every other type. Both apply methods walk the transport physics' features and set values by
 * feature type, so values land only on features that already exist. Finally the reaction physics'
 * pressure pair is reset to its default when p still equals oldp.
 */
package com.zentaria.transport.reaction.util;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.variables.VariableDB;
import com.zentaria.model.internal.Model;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.model.internal.physics.Physics;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.nativeutil.ExpressionSimplifier;
import com.zentaria.transport.util.MassTransportDB;
import com.zentaria.transport.util.RelDB;
import com.zentaria.util.methods.ArrayUtil;
import com.zentaria.util.methods.MatrixUtil;

import java.util.Iterator;
import java.util.Vector;

/**
 * Apply Variables to the Mass Balance, after finding the physics to be used for the balance. Can be Diluted Species, Concentrated Species, Nernst-Planck, Solute Transport or Porous Media.
 * Also creates that physics if necessary.
 * <p>
 * The mass balance type can be found in the RelDB.Res.massbalance[mass balance physics feature] 
 * The physics tag that actually will be used for the mass balance can be found in the 'physicsTag' local variable.
 */
public class ReactionPhysicsBuilder {
    
    /**
     * Returns the tag of the transport physics used for the balance. When no new physics is
     * created, the feature's massbalance value is used directly as the tag of an existing physics.
     */
    public static String applyMassBalance(Model model, Physics physics, PhysicsFeature feature) {
        // Mass balance chosen on the feature
        String physicsTag = feature.getString(RelDB.Res.massbalance.name());
        
        // Select slave species
        ReactionUtil.selectSlaveSpecies(physics, model);
        
        // Check need to create a separate physics
        if (MultiphysicsSync.isSpeciesBalance(feature)) {
            // In this branch the massbalance value is compared against type names inside
            // createReactionPhysics, so it is replaced by the newly generated tag.
            physicsTag = createReactionPhysics(model, physics, feature);
        } else {
            // activate the existing physics
            ((Physics)model.physics().get(physicsTag)).active(true);
        }
        
        // Apply variables to the mass balance physics.
        Physics mb = (Physics)model.physics().get(physicsTag);
        
        // From here on, the branches depend on the application mode of the created or activated
        // physics, not on the feature's massbalance string.
        String applmodeID = mb.getApplmodeID();
        
        // Synchronization and the equilibrium-flux-correction feature are handled only for Diluted
        // Species; other types go straight to variable application.
        if (applmodeID.equals(RelDB.Res.DilutedSpecies.name())) {
            
            // Sync listener
            boolean sync = feature.getString(RelDB.Res.synchronize.name()).equals("1"); //$NON-NLS-1$
            
            // Any synchronize value other than exactly "1" counts as unsynced. In that case
            // syncName is cleared to an empty string, so a tag stored by an earlier synced call
            // does not remain.
            if (sync) {
                mb.prop(RelDB.Res.syncName.name()).set(RelDB.Res.syncName.name(), physics.getTag());
                mb.prop(RelDB.Res.synchronize.name()).set(RelDB.Res.synchronize.name(), "1"); //$NON-NLS-1$
            }
            else {
                mb.prop(RelDB.Res.synchronize.name()).set(RelDB.Res.synchronize.name(), "0"); //$NON-NLS-1$
                mb.prop(RelDB.Res.syncName.name()).set(RelDB.Res.syncName.name(), ""); //$NON-NLS-1$
            }
            
            // Check if there are slave species
            PhysicsFeature[] spec = ReactionUtil.findFeatures(physics, RelDB.Res.Species.name());
            
            // Only the number of slaved names matters below: zero slaved species means no
            // correction feature is wanted.
            String[] mSpec = SpeciesUtil.getSlaveNames(spec);
            
            // Check if there are already EquilibriumFluxCorrection features on the mass balance
            boolean hasEqFlux = false;
                
            // The scan does not stop at the first match; hasEqFlux only records whether at least
            // one correction feature exists.
            for (Iterator<PhysicsFeature> it = mb.feature().iterator(); it.hasNext();) {
                PhysicsFeature f = it.next();
                if (f.getApplfeatureID().equals(RelDB.Res.EquilibriumFluxCorrection.name())) {
                    hasEqFlux = true;
                }
                    
            }
            
            // The correction feature is added or removed through the application context at space
            // dimension index getSDimMax()-1.
            AppContext ac = (AppContext)mb.getApp();
            
            // Create new eq flux for slave species
            if (sync && mSpec.length > 0 && !hasEqFlux) {
                
                // Creation needs all three conditions: syncing on, at least one slaved species,
                // and no existing correction feature. Here the old name is null and the new name
                // is the correction ID; removal below swaps the pair.
                String o_s = null;
                String n_s = RelDB.Res.EquilibriumFluxCorrection.name();
                
                ac.replaceDefaultFeature(mb, ac.getSDimMax()-1, o_s, n_s);            
            }
            // Unsync
            else if (hasEqFlux && (!sync || mSpec.length <= 0)) {
                
                // Removal runs when a correction feature exists but syncing is off or no slaved
                // species remain. In every other combination the features are left as they are.
                String o_s = RelDB.Res.EquilibriumFluxCorrection.name();
                String n_s = null;
                
                ac.replaceDefaultFeature(mb, ac.getSDimMax()-1, o_s, n_s);
            }
        }
        
        // make sure to turn off event muting before return
        boolean wasMuted = mb.getApp().muteMultiphysicsEvents();
        // The earlier mute state is saved before muting and restored in finally. A caller that had
        // already muted events keeps them muted, and an exception in the apply methods still
        // restores the state.
        mb.getApp().muteMultiphysicsEvents(true);
        
        try {
            // Apply reaction or speciesvars
            if (applmodeID.equals(RelDB.Res.ConcentratedSpecies.name())) {
                
                // Concentrated Species receives molar-mass-weighted values from
                // applySpeciesVariables.
                applySpeciesVariables(physics, mb);
            } else {
                
                // Diluted Species, Porous Media, Nernst-Planck, Solute Transport and any other
                // mode all use the reaction-based values.
                applyReactionVariables(physics, mb);
            }
        } finally {
            mb.getApp().muteMultiphysicsEvents(wasMuted);  // restore muting
        }
        
        // Unapply p
        String p = physics.prop(RelDB.Res.simprop.name()).getString(RelDB.Var.p.name());
        String oldp = physics.prop(RelDB.Res.simprop.name()).getString(RelDB.Var.oldp.name());
        
        // When p still equals the stored oldp, both are set to the first entry of p's default, so
        // they remain equal afterwards. A p that differs from oldp is left untouched.
        if (oldp.equals(p)) {
            
            // getDefault() returns a two-dimensional array, and only element [0][0] is used.
            String defaultVal = physics.prop(RelDB.Res.simprop.name()).getSpec(RelDB.Var.p.name()).getDefault()[0][0];
            
            physics.prop(RelDB.Res.simprop.name()).set(RelDB.Var.p.name(), defaultVal);
            physics.prop(RelDB.Res.simprop.name()).set(RelDB.Var.oldp.name(), defaultVal);
        }
        
        
        return physicsTag;
    }
    
    /** Create and return a tag for a reaction-related (i.e. Transport) physics */
    private static String createReactionPhysics(Model model, Physics physics, PhysicsFeature feature) {
        
        PhysicsFeature[] spec = ReactionUtil.findFeatures(physics, RelDB.Res.Species.name());
        
        // Read once up front; it decides below whether the flux and flux-discontinuity nodes are
        // added.
        boolean hasSurf = ReactionUtil.hasSurfaceReaction(physics);
        
        
        // Type of the mass balance physics
        String mfName = feature.getString(RelDB.Res.massbalance.name());
        // Selection of mass balance physics
        String phiSel = feature.getString(RelDB.Res.geomToUse.name());
        // Name of the physics used for the mass balance
        String physicsTag = model.physics().uniquetag("chds"); //$NON-NLS-1$
        
        // Override physicsTag with the correct value
        
        if (mfName.equals(RelDB.Res.PorousMedia.name()))
            physicsTag = model.physics().uniquetag("chpm"); //$NON-NLS-1$
        
        // These ifs run in sequence, each able to override the tag. Enum constant names are
        // distinct, so at most one matches. Diluted Species and any unmatched type keep the
        // chds-based tag.
        if (mfName.equals(RelDB.Res.SoluteTransport.name()))
            physicsTag = model.physics().uniquetag("esst"); //$NON-NLS-1$
        
        if (mfName.equals(RelDB.Res.NernstPlanck.name()))
            physicsTag = model.physics().uniquetag("chnp"); //$NON-NLS-1$
        
        if (mfName.equals(RelDB.Res.ConcentratedSpecies.name()))
            physicsTag = model.physics().uniquetag(RelDB.Res.ConcentratedSpecies.shortName());
        
        String[] slave  = SpeciesUtil.getFreeSpeciesNames(spec); 
        String[] compName = new String[slave.length];
        
        // Each free species becomes one component, named with a w prefix for Concentrated Species
        // and a c prefix for every other type. For example, species A becomes wA or cA.
        for (int i = 0; i < slave.length; i++) {
            
            // Concentrated species interface use mass fraction
            if (mfName.equals(RelDB.Res.ConcentratedSpecies.name())) {
                
                compName[i] = "w"+slave[i]; //$NON-NLS-1$
            } 
            else {
                
                compName[i] = "c"+slave[i];
            }
        }
        
        // Create physics
        Physics mb = null;
        
        // Nernst-Planck, Porous Media and Diluted Species use the concentration field, and Solute
        // Transport uses the mass concentration field. The final else, reached for Concentrated
        // Species and for any unmatched type, uses the mass fraction field.
        if (mfName.equals(RelDB.Res.NernstPlanck.name())) {    
            // Create NP
            mb = model.physics().create(physicsTag, RelDB.Res.NernstPlanck.name(), phiSel);
            
            mb.field(PhysicalQuantityID.CONCENTRATION.fieldName()).component(compName);
            
        } else if (mfName.equals(RelDB.Res.SoluteTransport.name())) {
            // Create ST
            mb = model.physics().create(physicsTag, RelDB.Res.SoluteTransport.name(), phiSel);
            
            mb.field(PhysicalQuantityID.MASSCONCENTRATION.fieldName()).component(compName);
            
        } else if (mfName.equals(RelDB.Res.PorousMedia.name())) {
            // Create PM
            mb = model.physics().create(physicsTag, RelDB.Res.PorousMedia.name(), phiSel);
            
            mb.field(PhysicalQuantityID.CONCENTRATION.fieldName()).component(compName);
            
        } else if(mfName.equals(RelDB.Res.DilutedSpecies.name())) {
            // Create DS
            mb = model.physics().create(physicsTag, RelDB.Res.DilutedSpecies.name(), phiSel);
            
            mb.field(PhysicalQuantityID.CONCENTRATION.fieldName()).component(compName);
        } else {
            //Create CS
            mb = model.physics().create(physicsTag, RelDB.Res.ConcentratedSpecies.name(), phiSel);
            
            mb.field(PhysicalQuantityID.MASSFRACTION.fieldName()).component(compName);
            
        }
         
        // make sure to turn off event muting before return
        boolean wasMuted = mb.getApp().muteMultiphysicsEvents();
        // Same save-and-restore of the mute state as in applyMassBalance, so the node creation
        // below runs muted.
        mb.getApp().muteMultiphysicsEvents(true);
        
        // The node tags R, flux, fluxdisc, in1 and out1 are fixed. The apply methods later find
        // these nodes by feature type, not by tag.
        try {
            // Create reaction node
            mb.feature().create("R", MassTransportDB.Res.Reactions.name()).selection().all(); //$NON-NLS-1$
            
            // Create flux and discontinuity (if surface reactions are present)
            if (hasSurf) {
                // These two nodes later receive the Rsurf-based N0 values; without surface
                // reactions they are not created.
                mb.feature().create("flux", MassTransportDB.Res.Flux.name()); //$NON-NLS-1$
                mb.feature().create("fluxdisc", MassTransportDB.Res.FluxDiscontinuity.name()); //$NON-NLS-1$
            }
            
            // Check if inflow/out flow
            // Create inflow and outflow features
            if (feature.getString(RelDB.Res.makeInflowOutflow.name()).equals("1")) { //$NON-NLS-1$
                // Inflow and outflow nodes are added only when makeInflowOutflow is exactly "1".
                mb.feature().create("in1", MassTransportDB.Res.Inflow.name()); //$NON-NLS-1$
                mb.feature().create("out1", MassTransportDB.Res.Outflow.name()); //$NON-NLS-1$
            }
        } finally {
            mb.getApp().muteMultiphysicsEvents(wasMuted);  // restore muting
        }
        
        
        return physicsTag;
    }
    
    //---------------------------------------------------------------------------------------------------
    //---------------------------------------------------------------------------------------------------
    //---------------------------------------------------------------------------------------------------
    
    public static void applySpeciesVariables(Physics physics, Physics mb) {
        
        // Each rate and flux here is the species' M name multiplied by its molar R or Rsurf name
        // and then simplified. Arrays are indexed by free-species position, which is the same
        // order createReactionPhysics used for the components, because both call
        // getFreeSpeciesNames on the same Species features.
        PhysicsFeature[] spec = ReactionUtil.findFeatures(physics, RelDB.Res.Species.name());
        String[] slaveSpecies = SpeciesUtil.getFreeSpeciesNames(spec);
        
        // Molar Masses
        String[] M = new String[slaveSpecies.length];
        
        // Species reaction Rates
        String[] R = new String[slaveSpecies.length];
        
        // Species flux
        String[] N0 = new String[slaveSpecies.length];
        
        // Charge numbers
        String[] z = new String[slaveSpecies.length];
        
        // Mobilities
        String[] um = new String[slaveSpecies.length];
        
        // All per-species values come from one ReactionVarNamer per iteration. M[i] is built first
        // because R[i] and N0[i] multiply by it.
        for(int i=0; i<slaveSpecies.length; i++){
            
            ReactionVarNamer rv = new ReactionVarNamer(physics, slaveSpecies[i]);
            
            M[i] = rv.buildName(RelDB.Var.M, true);
            
            String r = rv.buildName(RelDB.Var.R, true);
            
            // For example, an M name Ma and a rate name Ra are joined as the string Ma*Ra and
            // passed to the simplifier.
            R[i] = ExpressionSimplifier.simplify(M[i]+"*"+r); 
            
            String r0 = rv.buildName(RelDB.Var.Rsurf, true);
            
            N0[i] = ExpressionSimplifier.simplify(M[i]+"*"+r0); 
                        
            String zVar = rv.buildName(RelDB.Var.z, true);
            
            z[i] = ExpressionSimplifier.simplify(zVar);
            
            String umVar = rv.buildName(RelDB.Var.um, true);
            
            um[i] = ExpressionSimplifier.simplify(umVar);
            
        }
        
        // Diffusion Coefficients
        String[][] D = new String[slaveSpecies.length][slaveSpecies.length];
                
        
        // Every entry starts as "0". The loop below fills only pairs with k < i, so the diagonal
        // stays "0".
        D = ArrayUtil.fill(D, "0"); 
        
        // Make consistent couples of diffusion coefficients
        for(int i=0; i<slaveSpecies.length; i++){
            // Only the lower triangle gets a name from the pair namer, and each name is mirrored
            // so D is symmetric. For example, three species get names at [1][0], [2][0] and
            // [2][1], copied to [0][1], [0][2] and [1][2].
            for(int k=0; k<i; k++){
                
                ReactionVarNamer rv = new ReactionVarNamer(physics, slaveSpecies[i], slaveSpecies[k]);
                
                D[i][k] = rv.buildName(RelDB.Var.D, true);                
                D[k][i] = D[i][k];                
            }
        }       
        
        // The whole matrix is flattened into one array for the Dik property of
        // convection-diffusion features.
        String[] Dik = ArrayUtil.flatten(D);
        
        // Each feature type receives its own values; features of any other type are left
        // unchanged.
        for (Iterator<PhysicsFeature> it = mb.feature().iterator(); it.hasNext();) {
            PhysicsFeature f = it.next();
                        
            String id = f.getApplfeatureID();
            
            if (id.equals(MassTransportDB.Res.Reactions.name())) {
                
                f.set(RelDB.Var.R.name(), R);
            }
            else if (id.equals(MassTransportDB.Res.Inflow.name())) {                
                
                // inflow mass fractions, starting from the second species
                for(int i=1; i<slaveSpecies.length; i++){
                    ReactionVarNamer rv = new ReactionVarNamer(physics, slaveSpecies[i]);
                    String in = rv.buildName(RelDB.Var.w0, true);
                    // Slots are 1-based, hence i+1. Because the loop starts at i=1, slot 1, the
                    // first species, is never set.
                    f.set(RelDB.Var.w0.name(), i+1, in);
                }
            }
            else if (id.equals(MassTransportDB.Res.Flux.name()) || id.equals(MassTransportDB.Res.FluxDiscontinuity.name())) {
                
                // start the loop from 1
                for(int i=1; i<slaveSpecies.length; i++){
                    
                    // As with inflow, the first species is skipped. Every other species gets its
                    // M-weighted Rsurf product in N0 and its species flag set to "1".
                    f.set(MassTransportDB.Var.N0.name(), i+1, N0[i]);
                    
                    f.set(MassTransportDB.Var.species.name(), i+1, "1"); //$NON-NLS-1$
                }
            }
            else if (id.equals(MassTransportDB.Res.ConvectionDiffusion.name())) {
                
                // Whole arrays are set at once here, one entry per free species, while the other
                // branches set single 1-based slots.
                f.set(MassTransportDB.Var.M.name(), M);                
                f.set(MassTransportDB.Var.z.name(), z);
                f.set(MassTransportDB.Var.um.name(), um);                
                f.set(MassTransportDB.Var.Dik.name(), Dik);
         
            }
            else if (id.equals(VariableDB.ApiRes.D.name())) {
                
                // Unlike the inflow branch, this loop covers every species, including the first.
                // Each one gets a property named w plus the species name, set to its w0 name.
                for(int i=0; i<slaveSpecies.length; i++){
                    
                    ReactionVarNamer rv = new ReactionVarNamer(physics, slaveSpecies[i]);
                    
                    String r = rv.buildName(RelDB.Var.w0, true);
                    
                    f.set("w"+slaveSpecies[i], r); //$NON-NLS-1$
                }
            }
        }
        
    }
    
    //---------------------------------------------------------------------------------------------------
    //---------------------------------------------------------------------------------------------------
    //---------------------------------------------------------------------------------------------------
    
    // Apply reaction variables and properties
    public static void applyReactionVariables(Physics physics, Physics mb){
        
        // Without equilibrium reactions, each species rate is its own R name. With equilibrium
        // reactions, slaved species take Keq expressions, and the others take combinations of
        // non-equilibrium reaction rates weighted by the slave system matrix.
        PhysicsFeature[] spec = ReactionUtil.findFeatures(physics, RelDB.Res.Species.name());
           
        String[] slaveSpecies = SpeciesUtil.getFreeSpeciesNames(spec);
        
        // When rType equals plugflow, inflow and D-feature values become F0 divided by the scoped
        // v; any other value uses c0 names.
        String rType = physics.prop(RelDB.Res.reactor.name()).getString(RelDB.Res.reactor.name());
        
        // nS must not be smaller than the number of equilibrium reactions, because nS minus that
        // count sizes eR.
        int nS = slaveSpecies.length;
        
        /** Calculate equilibrium rates */
        // The reaction features
        PhysicsFeature[] re = ReactionUtil.findFeatures(physics, RelDB.Res.Reaction.name());
        // Indices of equilibrium reactions
        int[] absI = ReactionUtil2.getEquilibriumIndices(re);
        // Vector with reaction rate expressions of unslaved species
        String[] eR = new String[nS - absI.length];
        
        /** Calculate rates of dependent species */
        
        int[] ISpecies = SpeciesUtil.getFreeSpeciesIndices(spec);
        
        // get the free and slave species into one vector
        int[] freeSlaveIdx = SpeciesUtil.getFreeAndSlaveIndices(spec);
        
        // indices in the one vector calculations
        Vector<Integer> singleIdx = new Vector<Integer>();
        
        // Copied into a Vector so that indexOf can map a spec index to its combined position. As
        // the lookups below show, positions below nS - absI.length index eR, and later positions
        // index kExp after subtracting that count.
        for( int i = 0; i < freeSlaveIdx.length; i++) {
            
            singleIdx.add( freeSlaveIdx[i] );
        }
            
        // Slave Keq
        String[][] kExp = null;
        
         // There is at least one equilibrium reaction
        if (absI.length > 0) {
            
            // kExp stays null without equilibrium reactions, and it is read only inside the
            // matching branch below.
            kExp = ReactionUtil.getKeqExpressions(physics);
            
            
            /** Find rates for slaved species */
            // Indices of equilibrium reactions from the active ones
            int[] relI = ReactionUtil2.getActiveEquilibriumIndices(re);

            // The scope prefix is passed as the explicit prefix of ReactionVariableName, so each
            // rate name is qualified by the reaction physics' scope.
            String dot = physics.scopeDot();
            
            // Indices of active reactions
            int[] actI = ReactionUtil2.getActiveIndices(re);
            
            // Indexed by reaction position; each master reaction's sequence number becomes the
            // suffix of its rate name.
            int[] sqno = ReactionUtil2.getSequenceNumbers(re);
            
            // Compute the slave and independent reaction matrix
            double[][][] A = ReactionUtil.computeSlaveMatrices(physics, re, spec, actI, absI); 
            
            // Slave sys matrix
            double[][] iA = MatrixUtil.multiply(A[1], A[2]);
            
            // Indices of the non-equilibrium (master) reactions
            int[] masI = ArrayUtil.setDiff(actI, absI);
            
            // Rate of species i
            for(int i=0; i<nS - absI.length; i++){

                // Each eR[i] starts at "0" and gains one term per master reaction j: the double
                // iA[i][j], converted to a string by Java, times that reaction's qualified rate
                // name. For example, row {1.0, -2.0} with sequence numbers 1 and 3 gives
                // 0+1.0*<scope>r_1+-2.0*<scope>r_3.
                eR[i] = "0"; //$NON-NLS-1$
                
                for(int j=0; j<masI.length; j++){
                    
                    String seq = String.valueOf(sqno[masI[j]]);
                    String r = new ReactionVariableName(physics, seq , dot).qualifiedName(RelDB.Var.r);
                    eR[i] += "+" + iA[i][j] + "*" + r; //$NON-NLS-1$ //$NON-NLS-2$
                }
                
                // The concatenated sum is passed through the simplifier before it is stored.
                eR[i] = ExpressionSimplifier.simplify(eR[i]);
            }
        }
        
        
        // Values
        String[] z = new String[nS];
        String[] um = new String[nS];        
        String[] R = new String[nS];
        String[] N0 = new String[nS];
        String[] D = new String[nS];
        
        // dependentSpecies slots are 1-based (i+1), while the arrays here stay 0-based.
        for(int i=0; i<nS; i++){
            
            ReactionVarNamer rv = new ReactionVarNamer(physics, slaveSpecies[i]);
            
            if (absI.length > 0) {
                
                // Only the exact string "1" marks a species as slaved; any other value takes the
                // else branch.
                if(spec[ISpecies[i]].getString(RelDB.Var.slave.name()).equals("1")) { //$NON-NLS-1$
                    
                    // Example: with nS 4 and one equilibrium reaction, eR has 3 entries. A slaved
                    // species at combined position 3 gives idx 3-3=0 and takes kExp[0][0].
                    int idx = singleIdx.indexOf(ISpecies[i]) - (nS - absI.length);
            
                    R[i] = kExp[0][idx];
                    
                    mb.prop(MassTransportDB.Res.SpeciesProperties.name()).set(MassTransportDB.Res.dependentSpecies.name(), i+1, "1"); //$NON-NLS-1$
                } 
                else {
               
                    mb.prop(MassTransportDB.Res.SpeciesProperties.name()).set(MassTransportDB.Res.dependentSpecies.name(), i+1, "0"); //$NON-NLS-1$

                    // A non-slaved species reads eR at its combined position, which must be below
                    // nS - absI.length.
                    R[i] = eR[singleIdx.indexOf(ISpecies[i])];
                 
                }
            }
            
            else {
                mb.prop(MassTransportDB.Res.SpeciesProperties.name()).set(MassTransportDB.Res.dependentSpecies.name(), i+1, "0"); //$NON-NLS-1$
                // Without equilibrium reactions every species uses its own R name, and none is
                // marked dependent.
                R[i] = rv.buildName(RelDB.Var.R, true);                
            }
            
            // N0 holds the plain Rsurf name without simplification, unlike z, um and D.
            N0[i] = rv.buildName(RelDB.Var.Rsurf, true);
            
            z[i] = ExpressionSimplifier.simplify(rv.buildName(RelDB.Var.z, true));
                        
            um[i] = ExpressionSimplifier.simplify(rv.buildName(RelDB.Var.um, true));
                        
            D[i] = ExpressionSimplifier.simplify(rv.buildName(RelDB.Var.D, true));     
            
        }
        
        
        // apply to the mass balance
        for (Iterator<PhysicsFeature> it = mb.feature().iterator(); it.hasNext();) {            
            PhysicsFeature f = it.next();
                        
            String id = f.getApplfeatureID();
            
            if (id.equals(MassTransportDB.Res.Reactions.name())) {
                
                f.set(RelDB.Var.R.name(), R);
            }
            else if (id.equals(MassTransportDB.Res.Inflow.name())) {
                
                // Plug flow divides the species' F0 name by the scoped v name; other reactor types
                // use the c0 name. When equilibrium reactions exist, slaved species get no c0 slot
                // at all.
                if (rType.equals(RelDB.Res.plugflow.name())) {
                
                    // c0 iff not slave species
                    for(int i=0; i<nS; i++){
                        
                        // absI.length <= 0 is checked first, so the slave flag is read only when
                        // equilibrium reactions exist.
                        if (absI.length <= 0 ||
                                spec[ISpecies[i]].getString(RelDB.Var.slave.name()).equals("0")) { //$NON-NLS-1$
                            
                            ReactionVarNamer rv = new ReactionVarNamer(physics, slaveSpecies[i]);
                            String in = rv.buildName(RelDB.Var.F0, true);
                            in += "/"+physics.scopeDot()+RelDB.Var.v.name(); //$NON-NLS-1$
                            f.set(RelDB.Var.c0.name(), i+1, in);
                        }
                    }
                }
                else {
                    
                    for(int i=0; i<nS; i++){
                        
                        if (absI.length <= 0 ||
                                spec[ISpecies[i]].getString(RelDB.Var.slave.name()).equals("0")) { //$NON-NLS-1$
                            
                            ReactionVarNamer rv = new ReactionVarNamer(physics, slaveSpecies[i]);
                            String in = rv.buildName(RelDB.Var.c0, true);
                            f.set(RelDB.Var.c0.name(), i+1, in);
                        }
                    }
                }
            }
            else if (id.equals(MassTransportDB.Res.Flux.name()) || 
                    id.equals(MassTransportDB.Res.FluxDiscontinuity.name())) {
                
                // Unlike applySpeciesVariables, this loop covers every species, starting with the
                // first.
                for(int i=0; i<nS; i++){
                    
                    f.set(MassTransportDB.Var.N0.name(), i+1, N0[i]);
                    
                    f.set(MassTransportDB.Var.species.name(), i+1, "1"); //$NON-NLS-1$
                }
            }
            else if (id.equals(MassTransportDB.Res.ConvectionDiffusionMigration.name()) || 
                    id.equals(MassTransportDB.Res.ConvectionDiffusion.name())){
                
                f.set(MassTransportDB.Var.z.name(), z);
                f.set(MassTransportDB.Var.um.name(), um);                
                
                // These property names carry a 0-based suffix, e.g. D_0 for the first species,
                // while slot-based sets elsewhere use i+1.
                for(int i=0; i<nS; i++){  
                    f.set(MassTransportDB.Var.D.name()+"_"+i, D[i]); //$NON-NLS-1$
                }
            }
            else if (id.equals(MassTransportDB.Res.MobileFluidImmobileSolid.name())){
                
                // Same D values per species, stored under DF_ names here and under DL_ names in
                // the next branch.
                for(int i=0; i<nS; i++){                   
                    f.set(MassTransportDB.Var.DF.name()+"_"+i, D[i]); //$NON-NLS-1$
                }
            }            
            else if (id.equals(MassTransportDB.Res.MobileLiquidImmobileSolid.name())){
                
                for(int i=0; i<nS; i++){
                    f.set(MassTransportDB.Var.DL.name()+"_"+i, D[i]); //$NON-NLS-1$
                }
            }           
            else if (id.equals(VariableDB.ApiRes.D.name())) {
                
                // Sets a property named c plus the species name for every species, slaved or not,
                // with the same plug-flow or c0 choice as in the inflow branch.
                if (rType.equals(RelDB.Res.plugflow.name())) {
                
                    for(int i=0; i<nS; i++){
                     
                        ReactionVarNamer rv = new ReactionVarNamer(physics, slaveSpecies[i]);
                        String in = rv.buildName(RelDB.Var.F0, true);
                        in += "/"+physics.scopeDot()+RelDB.Var.v.name(); //$NON-NLS-1$
                        f.set("c"+slaveSpecies[i], in); //$NON-NLS-1$                        
                    }
                }
                else {
                    
                    for(int i=0; i<nS; i++){
                    
                        ReactionVarNamer rv = new ReactionVarNamer(physics, slaveSpecies[i]);
                        
                        String in = rv.buildName(RelDB.Var.c0, true);
                        
                        f.set("c"+slaveSpecies[i], in); //$NON-NLS-1$
                    }
                }
            }
        }
        
    }
    
}
