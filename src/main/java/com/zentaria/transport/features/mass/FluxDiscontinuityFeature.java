/*
 * Defines a contributing condition on interior and pair boundaries where a species flux may jump.
 * Through BoundaryFluxHook it adds the diffusive boundary flux. The class is also its own model
 * hook: in defineEquations it adds the convective part of the jump, but only when no convective
 * term setting exists or the setting is noncons. It replaces per-species boundary conditions and
 * is itself replaced by all-species conditions or by the quantity's field. The equation display
 * depends on whether the quantity is mass fraction.
 */
package com.zentaria.transport.features.mass;

import com.zentaria.applapi.EquationDisplay;
import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.DomainType;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.ModelScope;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.applapi.variables.VariableDB;
import com.zentaria.applapi.variables.VariableRef;
import com.zentaria.applapi.variables.VectorVariable;
import com.zentaria.model.applapi.IApplFeature;
import com.zentaria.model.applapi.IApplMode;
import com.zentaria.model.internal.StudyFeature;
import com.zentaria.model.internal.physics.IPhysicalQuantity;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.equations.SpeciesEquations2;
import com.zentaria.transport.equations.SpeciesFluxEquations;
import com.zentaria.transport.terms.species.BoundaryFluxHook;
import com.zentaria.transport.diffusion.ConvectiveFluxCondition;
import com.zentaria.transport.util.MassTransportDB;
import com.zentaria.transport.util.MassTransportDB.Res;
import com.zentaria.transport.util.MassTransportDB.Var;

public class FluxDiscontinuityFeature extends SpeciesFeatureBase implements ModelHook {
	
    /**
     * Used by the hooks, the convective term and the equation display.
     */
    private IPhysicalQuantity quantity;
    /**
     * Fixed at construction from the largest space dimension, for example 2 in a 3D model. It is
     * passed to the boundary flux hook.
     */
    private int boundaryDimension;

    public FluxDiscontinuityFeature(AppContext ctx, IPhysicalQuantity quantity) {
        super(MassTransportDB.Res.FluxDiscontinuity, ctx, quantity);
        this.quantity = quantity;
        boundaryDimension = ctx.getSDimMax()-1;
    }

    public ModelHook[] getModelHooks(PhysicsFeature feat,AppContext ctx) {
        // Lists itself first, so defineEquations runs, followed by the boundary flux hook for the
        // same quantity.
        return new ModelHook[]{this,
                new BoundaryFluxHook(quantity)
        };
    }

    public PhysicsHook[] getPhysicsHooks(PhysicsFeature feature,AppContext ctx) {
        return new PhysicsHook[0];
    }

    public int[] getDimensions(AppContext ctx,int physicsDim) {
        return new int[]{ctx.getSDimMax() - 1};
    }

    public IApplFeature.Type getType() {
        // Contributing, so it adds to other conditions on the same boundary instead of replacing
        // them.
        return IApplFeature.Type.CONTRIBUTING;
    }

    @Override
    public DomainType[] getDomainTypes(int spaceDim,AppContext ctx) {
        return new DomainType[]{DomainType.INTERIOR, DomainType.PAIR};
    }

    protected FeatureHook[] getFeatureHooks() {
        return new FeatureHook[]{
                new ConvectiveFluxCondition(quantity),
                new BoundaryFluxHook(quantity, true, boundaryDimension)};
    }

    public void defineEquations(Appl2Model mapping, AppContext ctx, PhysicsFeature feature) {
        // add convective contribution to the up and down flux in the boundary plane, only for the
        // noncons method or when there is no convective term setting
        if (ctx.getProp(Res.ConvectiveTerm.name())==null ||
                ctx.getModelApplProp(Res.ConvectiveTerm.name()).
                        getParamValue(Res.ConvectiveTerm.name()).get().equals(Var.noncons.name())) {
            VariableRef[] speciesRef = mapping.getDependentVariables(quantity);
            // The velocity u, with as many components as the geometry's space dimension.
            Expression velocity = new VectorVariable(ctx.getSDim(mapping.getGeometry()),
                    new ModelScope(mapping), Var.u.name(), Var.u.size());
            // The boundary normal, dotted with the velocity jump below.
            Expression ap = mapping.getApiVariable(VariableDB.ApiVar.normal);
            // The weight is 1 for concentration and the density rho for mass fraction, so the
            // transported quantity becomes rho·u·w rather than u·c.
            Expression porosity = new Expression("1");
            if (quantity.hasSameID(PhysicalQuantityID.MASSFRACTION))
                porosity = mapping.getVariable(Var.rho);
            for (int i = 0; i < speciesRef.length; i++) {
                // Skips a species with an empty first component. When a species parameter exists,
                // it also skips species whose entry is not "1": with entries ["1","0"], only
                // species 0 gets a term. That array must be at least as long as speciesRef.
                if (speciesRef[i].getComponent(new int[]{0}).isEmpty() ||
                        (feature.hasParam(Var.species.name()) &&
                                !feature.getStringArray(Var.species.name())[i].equals("1")))
                    continue;
                // Builds c_i·((weight·u)_down − (weight·u)_up)·n times the test function. The
                // result is projected from the geometry dimension down to the boundary dimension.
                Expression flux = speciesRef[i].times(velocity.times(porosity).withSuffix("down")
                        .minus(velocity.times(porosity).withSuffix("up"))).dot(ap).times(speciesRef[i].testFunction())
                        .project(ctx.getSDim(mapping.getGeometry()), ctx.getSDimMax() - 1);
                // Added on the feature's own selection, with an empty flag array.
                mapping.addWeakContribution(flux, feature.selection(), new boolean[0]);
            }
        }
    }

    public void finish(Appl2Model mapping, AppContext ctx, PhysicsFeature feature) {

    }

    public String[] getOverwrites(IApplMode appl, int spaceDim) {
        // Placing this feature replaces an existing per-species boundary condition.
        return new String[]{MassTransportDB.Res.PerSpeciesBC.name()};
    }
    
    @Override
    public String[] getOverwrittenBy(IApplMode appMode, int spaceDim)
    {
      // An all-species condition or the quantity's own field replaces this feature.
      return new String[] { MassTransportDB.Res.AllSpeciesBC.name(), this.quantity.fieldName() };
    }
    
    @Override
	public EquationDisplay createEquationDisplay(StudyFeature studyFeat, PhysicsFeature physFeat, AppContext ctx) {
	  // Mass fraction uses the species equation display; any other quantity shows the flux form.
	  if (quantity.hasSameID(PhysicalQuantityID.MASSFRACTION)) {
		return new SpeciesEquations2(studyFeat, physFeat, ctx);
	  } else {
		return new SpeciesFluxEquations(studyFeat, physFeat, ctx);
	  }
	}
}
