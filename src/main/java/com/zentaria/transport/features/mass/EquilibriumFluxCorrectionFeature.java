/*
 * Adds boundary constraints that tie the flux of each independent species to the fluxes of the
 * species that the equilibrium reactions make dependent. defineEquations finds the physics named
 * by the mode's syncName property and collects its Species and Reaction features. It gets a
 * coefficient matrix from ReactionUtil.computeSlaveMatrices and splits the species fields into
 * independent and dependent groups. For each unflagged independent variable it builds a weighted
 * sum of the dependent ndflux variables and adds it as a constraint. The feature registers itself
 * as its only model hook on exterior boundaries, one dimension below the model's maximum space
 * dimension.
 */
package com.zentaria.transport.features.mass;

import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.ApplFeatureImpl;
import com.zentaria.applapi.DomainType;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.PhysicalQuantityNames;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.SyncCondition;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.applapi.variables.VariableRef;
import com.zentaria.model.applapi.IApplFeature;
import com.zentaria.model.applapi.IApplMode;
import com.zentaria.model.internal.physics.IPhysicalQuantity;
import com.zentaria.model.internal.physics.Physics;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.features.heat.AllPropertiesEnabledCondition;
import com.zentaria.transport.reaction.util.ReactionUtil;
import com.zentaria.transport.reaction.util.ReactionUtil2;
import com.zentaria.transport.reaction.util.SpeciesUtil;
import com.zentaria.transport.util.MassTransportDB;
import com.zentaria.transport.util.RelDB;
import com.zentaria.util.license.LicenseType;
import com.zentaria.util.methods.ArrayUtil;

import java.util.Vector;

/**
 * Adds flux constraints for the independent species from the
 * stoichiometry of the equilibrium species.
 */
public class EquilibriumFluxCorrectionFeature extends ApplFeatureImpl implements ModelHook {

    /**
     * Physical quantity whose variable references and field names are split into independent and
     * dependent species.
     */
    private IPhysicalQuantity desiredPhysicalQuantity;

    public EquilibriumFluxCorrectionFeature(IApplMode mode,
            IPhysicalQuantity physicalQuantity) {
        super(RelDB.Res.EquilibriumFluxCorrection.name(),
              RelDB.Res.EquilibriumFluxCorrection.descr(),
              RelDB.Res.EquilibriumFluxCorrection.shortName(), 
              mode);
        this.desiredPhysicalQuantity = physicalQuantity;
    }

    public void defineEquations(Appl2Model model, AppContext context, PhysicsFeature feat) {
        String[] constrainedFields = null;
        // The physics is looked up by name, read from the syncName property of this feature's
        // mode.
        Physics phys = context.getModel().physics(feat.getApplmode().prop(RelDB.Res.syncName.name()).getString(RelDB.Res.syncName.name()));
        PhysicsFeature[] allSpecies = ReactionUtil.findFeatures(phys, RelDB.Res.Species.name());
        String[] allFields = SpeciesUtil.getSlaveNames(allSpecies);
        for (int i = 0; i < allFields.length; i++) {
            allFields[i] = "c" + allFields[i];
        }
        // With no dependent species there is nothing to correct, so no constraint is added.
        if (allFields.length <= 0)
            return;
        VariableRef[] varRefs = model.getVariableRefs(desiredPhysicalQuantity);
        String[] fields = PhysicalQuantityNames.names(context, desiredPhysicalQuantity);
          
        PhysicsFeature[] reactions = ReactionUtil.findFeatures(phys, RelDB.Res.Reaction.name());
        int[] activeIndices = ReactionUtil2.getActiveIndices(reactions);
        int[] equilIndices = ReactionUtil2.getEquilibriumIndices(reactions);
        ArrayUtil.toDoubles(phys.prop(RelDB.Res.simprop.name()).getDblStringArray(RelDB.Var.stoich.name()));
        
        double[][][] matrices = ReactionUtil.computeSlaveMatrices(phys, reactions, allSpecies, activeIndices, equilIndices);
        double[][] totalSpecies = matrices[1]; 
        String[][] xstoich = new String[totalSpecies.length][totalSpecies[0].length];
        for (int i = 0; i < totalSpecies.length; i++) {
            for (int j = 0; j < totalSpecies[0].length; j++) {
                xstoich[i][j] = Double.toString(totalSpecies[i][j]);
            }
        }
        
        // Create a list of species fields and variables that are independent and dependent
        Vector indepVarRefs = new Vector();
        Vector slaveVarRefs = new Vector();
        Vector indepFields = new Vector();
        Vector slaveFields = new Vector();
        // A field counts as dependent when its name appears in the prefixed species list. Every
        // other field is independent. Relative order within each group is kept.
        for (int i1 = 0; i1 < varRefs.length; i1++) {
            if (ArrayUtil.contains(allFields, fields[i1])) {
                slaveVarRefs.add(varRefs[i1]);
                slaveFields.add(fields[i1]);
            } else {
                indepVarRefs.add(varRefs[i1]);
                indepFields.add(fields[i1]);
            }
        }

        // From here, varRefs holds only the independent references. fields holds the independent
        // names followed by the dependent ones, so every index at or above varRefs.length names a
        // dependent field.
        varRefs = (VariableRef[]) indepVarRefs.toArray(new VariableRef[0]);
        Vector v3 = new Vector();
        v3.addAll(indepVarRefs);
        v3.addAll(slaveVarRefs);
        indepFields.addAll(slaveFields);
        fields = (String[]) indepFields.toArray(new String[0]);
        
        for (int i = 0; i < varRefs.length; i++) {
            // Variables with flag 0 set get no constraint.
            if (varRefs[i].flag(new int[] { 0 }).isSet()) continue;
            
            Expression cval_sum = new Expression( "0");
            // Only the dependent columns are summed. For example, with 2 independent and 1
            // dependent field, i1 runs only over 2 and adds ndflux_<field 2> times
            // totalSpecies[i][2]. Row length must not exceed the number of fields, or fields[i1]
            // goes out of bounds.
            for (int i1 = varRefs.length; i1 < totalSpecies[i].length; i1++) {
                Expression ndflux = model.getSuffixedVar(MassTransportDB.Var.ndflux, "_"+fields[i1], feat.selection());
                cval_sum = cval_sum.plus(ndflux.timesValue(Double.toString(totalSpecies[i][i1])));
            }
            
            // The weighted flux sum is multiplied by the test function of the independent variable
            // and negated.
            Expression constr = cval_sum.times(varRefs[i].testFunction()).negate();
            // A sum that prints as "0", for example when no dependent column exists, is not added
            // as a constraint.
            if (!constr.toString().trim().equals("0"))
                model.constrain(constr, feat.selection(), new boolean[] { true });
        }
    }

    public void finish(Appl2Model model2, AppContext context, PhysicsFeature phy) {
    }

    protected int[] getDimensions(AppContext context, int sdim) {
        // Applies on boundaries, one dimension below the model's maximum space dimension.
        return new int[] {context.getSDimMax() - 1};
    }

    public ModelHook[] getModelHooks(PhysicsFeature feat, AppContext context) {
        // Returning itself makes defineEquations run as this feature's model hook.
        return new ModelHook[] {this};
    }

    public IApplFeature.Type getType() {
        return IApplFeature.Type.CONTRIBUTING;
    }
    
    public DomainType[] getDomainTypes(int sdim, AppContext context) {
        return new DomainType[] {DomainType.EXTERIOR};
    }
        
    public SyncCondition createCondition() {
        // The sync condition is built from the synchronize property name alone.
        return new AllPropertiesEnabledCondition(new String[] {RelDB.Res.synchronize.name()});
    }

    public PhysicsHook[] getPhysicsHooks(PhysicsFeature feat,
            AppContext context) {
        // No physics hooks are returned, so the constraints enter only through the model hook.
        return new PhysicsHook[] {};
    }

    @Override
    public LicenseType[] licenseRequirements() {
        return new LicenseType[0];
    }

    protected FeatureHook[] getFeatureHooks() {
        return new FeatureHook[] {  };
    }

    public String[] getOverwrites(IApplMode mode, int sdim) {
        return new String[] { };
    }

    @Override
    public String[] getOverwrittenBy(IApplMode mode, int sdim)
    {
        return new String[] { };
    }


}
