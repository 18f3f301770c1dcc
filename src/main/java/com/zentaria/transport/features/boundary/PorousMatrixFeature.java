/*
 * Declares an exclusive porous-matrix physics feature that applies only at the highest spatial
 * dimension of its context. Besides itself, it returns stabilization and fluid-dissipation physics
 * hooks, a thermal-breakdown model hook, fluid-material settings as a feature hook and a
 * fluid-properties sub-feature. Its variable step defines permeability and porosity quantities
 * plus two zero-valued variables. Mesh advice and the equation display both depend on the
 * Stokes–Brinkman setting or Brinkman momentum.
 */
package com.zentaria.transport.features.boundary;

import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.ApplFeatureImpl;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.EquationDisplay;
import com.zentaria.applapi.feature.ApplFeatureBase;
import com.zentaria.applapi.util.ApplFeatureUtil;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.model.applapi.IApplFeature;
import com.zentaria.model.applapi.IApplMode;
import com.zentaria.model.automodeling.AutoMeshSuggestion;
import com.zentaria.model.automodeling.IAutoMeshSuggestion;
import com.zentaria.model.internal.StudyFeature;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.model.operations.HAutoTable;
import com.zentaria.transport.boundary.FluidMaterialSettings;
import com.zentaria.transport.boundary.ThermalBreakdownModel;
import com.zentaria.transport.equations.BrinkmanMomentum;
import com.zentaria.transport.util.TransportDB;
import com.zentaria.util.license.LicenseType;

public class PorousMatrixFeature extends ApplFeatureBase implements PhysicsHook {

	public PorousMatrixFeature(AppContext c) {
		super(TransportDB.Res.PorousMatrixProperties.name(),
				TransportDB.Res.PorousMatrixProperties.descr(),
				TransportDB.Res.PorousMatrixProperties.shortName(), c);

	}

	@Override
	public int[] getDimensions(AppContext c, int modeId) {
		// The mode id is ignored; the feature is offered only at the context's maximum spatial
		// dimension.
		return new int[] { c.getSDimMax() };
	}

	@Override
	public ModelHook[] getModelHooks(PhysicsFeature feature, AppContext c) {
		return new ModelHook[] {
				new ThermalBreakdownModel() };
	}

	@Override
	public com.zentaria.model.applapi.IApplFeature.Type getType() {
		return IApplFeature.Type.EXCLUSIVE;
	}

	@Override
	public String[] getOverwrittenBy(IApplMode mode, int entityDim) {
		// Names itself as the feature that overwrites it, at any entity dimension and for any
		// mode.
		return new String[] { this.getFeatureName() };
	}

    public PhysicsHook[] getPhysicsHooks(PhysicsFeature feature, AppContext c) {
        // Including this instance makes its own defineVariables override one of the returned
        // physics hooks, alongside the two new helper features built from the same context.
        PhysicsHook[] hooks = new PhysicsHook[]{this, new StabilizationFeature(c), new FluidDissipationFeature(c)};
        return hooks;
    }
	
    public LicenseType[] licenseRequirements() {
        // An empty array, so no license type is listed as required.
        return new LicenseType[0];
    }
    
    @Override
    protected FeatureHook[] getFeatureHooks() {
        return new FeatureHook[]{new FluidMaterialSettings(TransportDB.Res.PorousMatrixProperties)};
    }
    
    @Override
    public void defineVariables(Appl2Model api, AppContext ctx, PhysicsFeature instance) {
        api.defineQuantity(ApplFeatureUtil.quantityVariable(instance, PhysicalQuantityID.HYDRAULICPERMEABILITY), instance, api.variableOptions());
        api.defineQuantity(ApplFeatureUtil.quantityVariable(instance, PhysicalQuantityID.POROSITY), instance, api.variableOptions());
        Expression var = new Expression("0");
        // Qbr is set to 0 on the feature's selection with the DEFAULT assignment mode.
        api.assignVariable(TransportDB.Var.Qbr, var, instance.selection(), Appl2Model.VarAssign.DEFAULT);
        // DFstab is a zero placeholder that is hidden and excluded from plotting.
        api.defineVariable(TransportDB.Var.DFstab, new Expression("0"), instance.selection(), api.variableOptions().setHide(true).doPlot(false));
    }
    
    @Override
    public ApplFeatureImpl[] getSubFeatures(AppContext ctx) {
        return new ApplFeatureImpl[]{new FluidPropertiesFeature(ctx)};
    }
    
    @Override
    public IAutoMeshSuggestion getAutoMeshSuggestion(PhysicsFeature feature, IApplMode mode) {
        // Requires the mode to be an AppContext; any other implementation fails the cast.
        AppContext ctx = (AppContext)mode;
        // The getProp null check short-circuits the lookup, so a context without the Stokes flow
        // property counts as off; only the exact string "1" turns it on.
        boolean stokesFlowOn = (ctx.getProp(TransportDB.Res.StokesFlowProp.name()) != null &&  ctx.getModelApplProp(TransportDB.Res.StokesFlowProp.name()).getParamValue(TransportDB.Res.StokesBrinkmanProp.name()).getString().equals("1"));
        AutoMeshSuggestion suggestion = new AutoMeshSuggestion();
        // With the Stokes–Brinkman option on, the CFD table at COARSER size is preferred;
        // otherwise COARSE is used on the same selection.
        if (stokesFlowOn) {
            suggestion.addPreferredTable(feature.selection(), HAutoTable.PredefinedTables.CFD, HAutoTable.Size.COARSER);
        } else {
            suggestion.addPreferredTable(feature.selection(), HAutoTable.PredefinedTables.CFD, HAutoTable.Size.COARSE);
        }
        return suggestion;
    }
    
	@Override
	public EquationDisplay createEquationDisplay(StudyFeature sf, PhysicsFeature feature, AppContext ctx) {
		return  new BrinkmanMomentum(ctx, sf, true);
	}
}
