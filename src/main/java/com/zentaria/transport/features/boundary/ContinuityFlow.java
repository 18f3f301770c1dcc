/*
 * Builds the coupling terms for a pair boundary between two flow regions. defineVariables gathers
 * velocity, pressure, material and optional turbulence variables. It then assembles a momentum
 * flux and, for the chosen RANS model, a turbulence flux, once for the source side and once for
 * the destination side, adding each to the model as a contribution. Both passes share and
 * overwrite the same CellContext, NeighbourContext, ExpressionBundle and CoefficientSet objects.
 * Three protected hooks, prepareTurbulence, prepareFlux and buildStressExpression, let subclasses
 * extend the neighbour context and swap the flux terms.
 */
package com.zentaria.transport.features.boundary;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.FieldScope;
import com.zentaria.applapi.PairFeature;
import com.zentaria.applapi.PhysicalQuantityNames;
import com.zentaria.applapi.util.SpaceDim;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.applapi.variables.GeomMeshVariables;
import com.zentaria.applapi.variables.VariableDB;
import com.zentaria.applapi.variables.VariableRef;
import com.zentaria.model.applapi.IApplMode;
import com.zentaria.model.applapi.VariableInfo;
import com.zentaria.model.internal.FrameType;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.model.internal.physics.Physics;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.model.TurbulenceProperty;
import com.zentaria.transport.util.TransportDB;
import com.zentaria.transport.util.TransportExpressions;
import com.zentaria.transport.util.TransportExpressions.ExpressionBundle;
import com.zentaria.transport.util.TurbModelEnum;
import com.zentaria.transport.util.TurbulentFluxes;
import com.zentaria.transport.util.TurbulentFluxes.CellContext;
import com.zentaria.transport.util.TurbulentFluxes.CoefficientSet;
import com.zentaria.transport.util.TurbulentFluxes.NeighbourContext;

import java.util.ArrayList;
import java.util.List;

public class ContinuityFlow extends PairFeature
{
	/**
	 * Fixed at construction. When true, epsilon_p is defined on the selection, fills the bundle's
	 * diffusion term on both sides and is passed to the momentum flux builder.
	 */
	private boolean epsilonP;

	public ContinuityFlow(AppContext appContext, boolean eps)
	{
		super(TransportDB.Res.ContinuityFlow, appContext);

		this.epsilonP = eps;

	}

	/**
	 * Lists six quantities no matter which turbulence model is active: velocity, pressure, both
	 * dissipation rates, turbulent kinetic energy and turbulent kinematic viscosity. They are
	 * resolved to this feature's field names for the given physics and scope.
	 */
	@Override
	protected String[] getRequiredFields(Physics physics)
	{
		String[] fields = new String[]{ PhysicalQuantityID.VELOCITY.fieldName(), 
		                                PhysicalQuantityID.PRESSURE.fieldName(),
										PhysicalQuantityID.TURBULENTDISSIPATIONRATE.fieldName(), 
		                                PhysicalQuantityID.TURBULENTKINETICENERGY.fieldName(),
										PhysicalQuantityID.SPECIFICDISSIPATIONRATE.fieldName(), 
		                                PhysicalQuantityID.TURBULENTKINEMATICVISCOSITY.fieldName() };

		return PhysicalQuantityNames.resolveFieldNames(physics, this.scope, fields);
	}

	/**
	 * Takes the superclass list and drops every entry equal to the RotatingWall resource name,
	 * keeping the rest in order; for example, three names including one RotatingWall come back as
	 * two.
	 */
	@Override
	public String[] getOverwrittenBy(IApplMode appl, int dim)
	{
		String[] selectGroup = super.getOverwrittenBy(appl, dim);
		List<String> selectedBounds = new ArrayList<String>();
		for (String selection : selectGroup)
		{
			if (!selection.equals(TransportDB.Res.RotatingWall.name()))
				selectedBounds.add(selection);
		}
		
		return selectedBounds.toArray(new String[selectedBounds.size()]);
	}
	
	/**
	 * Without a TurbulenceProperty the model type stays none and k is not modeled, so only the
	 * momentum flux is built. It returns before adding anything, and without calling the
	 * superclass, when velocity or pressure is missing, or when a two-equation model is set but k
	 * is missing.
	 */
	@Override
	public void defineVariables(Appl2Model model, AppContext appContext, PhysicsFeature feature)
	{
	    boolean k_modeled = false;
        TurbModelEnum.RANSModel turbModelType = TurbModelEnum.RANSModel.none;

        if (appContext.hasProp(TransportDB.Res.TurbulenceProperty.name()))
        {
            TurbulenceProperty turbulenceProperty = (TurbulenceProperty) appContext.getProp(TransportDB.Res.TurbulenceProperty.name());
            turbModelType = turbulenceProperty.getRansModel(appContext);
            k_modeled = turbulenceProperty.isTwoEquationModel(appContext);
        }

		VariableRef u = model.getDependentVariable(PhysicalQuantityID.VELOCITY, new String[0]);
		VariableRef p = model.getDependentVariable(PhysicalQuantityID.PRESSURE, new String[0]);

		if (u == null || p == null) return;


        VariableRef k = null;
        if (k_modeled)
		{
            k = model.getDependentVariable(PhysicalQuantityID.TURBULENTKINETICENERGY, new String[0]);
			if ( k == null) return;
		}


		final int sdim = appContext.getNSDims();
		SpaceDim spaceDim = appContext.getSDim(model.getFrameType());
		Expression nod_del = spaceDim.gradientOperator();
		// Suffix of the spatial frame, appended to the mesh variable name in the volume expression
		// below.
		String svs = appContext.getFrame(FrameType.spatial).varNameSuffix();

		CellContext cpc = new CellContext();
        NeighbourContext npc = new NeighbourContext();
        ExpressionBundle thcc = null;
        CoefficientSet cspc = new CoefficientSet();

		// Variable info for the contributions on the two sides of the pair
		int nt1 = model.getFieldCount();
		// dstPos and srcPos come from the same call, while dstNeg is dstPos passed through
		// src2dst(true). Source-side contributions are added with dstNeg and destination-side ones
		// with srcPos.
		VariableInfo dstPos = model.getVariableInfo(nt1*3, FrameType.spatial);
		VariableInfo dstNeg = dstPos.src2dst(true);
		VariableInfo srcPos = model.getVariableInfo(nt1*3, FrameType.spatial);

		// Pair tag with a leading underscore, so a tag p1 gives _p1; every flux builder below
		// receives it.
		String uniqueTag = "_" + getPairFeature(feature).tag();

        String[] fields = new String[]{ PhysicalQuantityID.VELOCITY.fieldName() };

		// Material properties
        cpc.diffusivity = model.getFieldVariable(TransportDB.Var.rho, fields);
        // Redefines the density field variable as rho_here on this feature's selection, not
        // plotted. The CellContext keeps it in its diffusivity slot, and the bundle reads it back
        // as the density term.
        cpc.diffusivity = model.defineVariable(TransportDB.Var.rho_here, cpc.diffusivity, feature.selection(), model.varOptions().doPlot(false));

        cpc.viscosity = model.getFieldVariable(TransportDB.Var.mu, fields);
        // Same pattern for viscosity: mu becomes mu_here on the selection.
        cpc.viscosity = model.defineVariable(TransportDB.Var.mu_here, cpc.viscosity, feature.selection(), model.varOptions().doPlot(false));


		// Mesh geometry variable d with the spatial suffix, scoped under the root. prefix and
		// sized like d.
		Expression svol = new Expression(model.getModelScope(), new FieldScope(appContext, fields).withPrefix("root."), GeomMeshVariables.GMVar.d.name() + svs, GeomMeshVariables.GMVar.d.size());
        cpc.sourceTerm = svol;
        // The unit is m raised to the space dimension count, so a getNSDims result of 3 gives m^3.
        cpc.sourceTerm = model.defineVariable(TransportDB.Var.dvolinner, cpc.sourceTerm, feature.selection(), model.varOptions().doPlot(false).unit("m^" + sdim));

        // muT is defined only when some RANS model is chosen. The productionTerm assignments on
        // both sides test the same condition, so they never read an unset slot.
        if (turbModelType != TurbModelEnum.RANSModel.none)
		{
            npc.neighbourDensity = model.getFieldVariable(TransportDB.Var.muT, fields);
            npc.neighbourDensity = model.defineVariable(TransportDB.Var.muT_here, npc.neighbourDensity, feature.selection(), model.varOptions().doPlot(false));
		}

		// Same guard as the diffusionTerm assignments in both passes.
		if (this.epsilonP)
		{
            npc.neighbourSource = model.getFieldVariable(TransportDB.Var.epsilon_p, fields);
            npc.neighbourSource = model.defineVariable(TransportDB.Var.epsilon_p_here, npc.neighbourSource, feature.selection(), model.varOptions().doPlot(false));
		}
	
		// Subclasses may add further variables
		npc = prepareTurbulence(model, appContext, feature, npc);

		// Source side
		cpc.variableName = this.getOperatorName(feature, true);
		// In the source pass, the operator name, selection and mesh weight all belong to the
		// source side; normal and density are both the velocity under the source operator.
		cpc.selection = this.getSourceSelection(feature);
		cpc.velocity = u;
		cpc.normal = cpc.velocity.applyOperator(cpc.variableName);
		cpc.density = cpc.velocity.applyOperator(cpc.variableName);
		cpc.weight = model.getApiVariable(VariableDB.ApiVar.mesh, "mesh", cpc.selection);

		Expression pressureTerm = p.applyOperator(cpc.variableName);

		// The bundle is created once here and reused in the destination pass. Every field set in
		// this pass is set again there under the same conditions, so no source-side term carries
		// over.
		thcc = new ExpressionBundle();
		thcc.velocityTerm = cpc.velocity.applyOperator(cpc.variableName);
		thcc.pressureTerm = pressureTerm;
		thcc.viscosityTerm = cpc.viscosity.applyOperator(cpc.variableName);
		thcc.densityTerm = cpc.diffusivity.applyOperator(cpc.variableName);

		if (turbModelType != TurbModelEnum.RANSModel.none)
		{
			thcc.productionTerm = npc.neighbourDensity.applyOperator(cpc.variableName);
			// Only include 'dissipation' terms if k variable exists
			if (k_modeled) thcc.dissipationTerm = k.applyOperator(cpc.variableName);
		}

		if (epsilonP)
			thcc.diffusionTerm = npc.neighbourSource.applyOperator(cpc.variableName);

		// The stress tensor is taken on the source selection, not on the feature selection.
		thcc.wallTerm = TransportExpressions.getStressTensor(model, cpc.selection).applyOperator(cpc.variableName);

        // The hook result is stored as the neighbour velocity; the base hook returns the
        // compressible full term built from the bundle.
        npc.neighbourVelocity = prepareFlux(model, appContext, feature, npc, thcc, cpc.variableName);
        npc.neighbourNormal = TransportExpressions.getStressTensorTest(model, feature).applyOperator(cpc.variableName);

		// Combines both contexts into the momentum flux, which is added on the feature selection
		// with dstNeg.
		Expression uTest = buildStressExpression(model, appContext, feature, cpc, npc, uniqueTag);

		model.addContribution(uTest, feature.selection(), dstNeg);

        // Turbulence variable contributions
        switch (turbModelType)
        {
			// In the k-epsilon variants, the gradients of k and epsilon under the source operator
			// fill the coefficient set for the flux builder. A missing epsilon returns after the
			// source momentum contribution is already added, which skips the destination pass and
			// the superclass call.
			case keps:
			case lowRekeps:
			{
				cspc.kCoefficient = k.gradient(spaceDim).applyOperator(cpc.variableName);
                VariableRef e = model.getDependentVariable(PhysicalQuantityID.TURBULENTDISSIPATIONRATE, new String[0]);
				if (e == null) return;

				cspc.epsilonCoefficient = e.gradient(spaceDim).applyOperator(cpc.variableName);


				Expression kTest = TurbulentFluxes.buildKEpsilonFlux(model, appContext, feature, cpc, cspc, false, uniqueTag);
				model.addContribution(kTest, feature.selection(), dstNeg);
			}
			break;
			// SA builds a single flux from the gradient of the turbulent kinematic viscosity and
			// returns early if that variable is missing.
			case SA:
			{
                VariableRef v = model.getDependentVariable(PhysicalQuantityID.TURBULENTKINEMATICVISCOSITY, new String[0]);
				if (v == null) return;

				Expression viscTestScalar = TurbulentFluxes.buildViscosityFlux(model, appContext, feature, cpc, v.gradient(spaceDim).applyOperator(cpc.variableName), uniqueTag);
				model.addContribution(viscTestScalar, feature.selection(), dstNeg);
			}
			break;
			// komega feeds the gradients of k and of the specific dissipation rate to the k-omega
			// flux builder; a missing rate returns early, as in the epsilon case.
			case komega: 
			{
				cspc.kCoefficient = k.gradient(spaceDim).applyOperator(cpc.variableName);

                VariableRef w = model.getDependentVariable(PhysicalQuantityID.SPECIFICDISSIPATIONRATE, new String[0]);
				if (w == null) return;

				cspc.omegaCoefficient = w.gradient(spaceDim).applyOperator(cpc.variableName);


				Expression kTest = TurbulentFluxes.buildKOmegaFlux(model, appContext, feature, cpc, cspc, uniqueTag);
				model.addContribution(kTest, feature.selection(), dstNeg);
			}
			break;
        }

		// Destination side
		cpc.variableName = this.getOperatorName(feature, false);
		// The destination pass repeats the source steps with the destination operator name and
		// selection. The velocity, viscosity and density slots keep the variables set above.
		cpc.selection = this.getDestinationSelection(feature);
		cpc.weight = model.getApiVariable(VariableDB.ApiVar.mesh, "mesh", cpc.selection);
    	
		cpc.normal = cpc.velocity.applyOperator(cpc.variableName);
		cpc.density = cpc.velocity.applyOperator(cpc.variableName);

		pressureTerm = p.applyOperator(cpc.variableName);

		thcc.velocityTerm = cpc.velocity.applyOperator(cpc.variableName);
		thcc.pressureTerm = pressureTerm;
		thcc.viscosityTerm = cpc.viscosity.applyOperator(cpc.variableName);
		thcc.densityTerm = cpc.diffusivity.applyOperator(cpc.variableName);

		if (turbModelType != TurbModelEnum.RANSModel.none)
		{
			thcc.productionTerm = npc.neighbourDensity.applyOperator(cpc.variableName);
			// Only include 'dissipation' terms if k variable exists
			if (k_modeled) thcc.dissipationTerm = k.applyOperator(cpc.variableName);
		}

		if (epsilonP)
			thcc.diffusionTerm = npc.neighbourSource.applyOperator(cpc.variableName);

		thcc.wallTerm = TransportExpressions.getStressTensor(model, cpc.selection).applyOperator(cpc.variableName);

        npc.neighbourVelocity = prepareFlux(model, appContext, feature, npc, thcc, cpc.variableName);
        npc.neighbourNormal = TransportExpressions.getStressTensorTest(model, feature).applyOperator(cpc.variableName);

		uTest = buildStressExpression(model, appContext, feature, cpc, npc, uniqueTag);

		// The destination-side momentum flux is added with srcPos.
		model.addContribution(uTest, feature.selection(), srcPos);

        switch (turbModelType)
        {
			case keps:
			case lowRekeps:
			{
                // The epsilon variable was already checked on the source pass, which returns
                // before reaching this point when it is missing.
                cspc.kCoefficient = model.getDependentVariable(PhysicalQuantityID.TURBULENTKINETICENERGY, new String[0]).gradient(spaceDim).applyOperator(cpc.variableName);
                cspc.epsilonCoefficient = model.getDependentVariable(PhysicalQuantityID.TURBULENTDISSIPATIONRATE, new String[0]).gradient(spaceDim).applyOperator(cpc.variableName);

				Expression kTest = TurbulentFluxes.buildKEpsilonFlux(model, appContext, feature, cpc, cspc, false, uniqueTag);
				model.addContribution(kTest, feature.selection(), srcPos);
			}
			break;
			case SA:
			{
                VariableRef v = model.getDependentVariable(PhysicalQuantityID.TURBULENTKINEMATICVISCOSITY, new String[0]);
				if (v == null) return;

				Expression viscTestScalar = TurbulentFluxes.buildViscosityFlux(model, appContext, feature, cpc, v.gradient(spaceDim).applyOperator(cpc.variableName), uniqueTag);
				model.addContribution(viscTestScalar, feature.selection(), srcPos);
			}
			break;
			case komega: 
			{
                cspc.kCoefficient = model.getDependentVariable(PhysicalQuantityID.TURBULENTKINETICENERGY, new String[0]).gradient(spaceDim).applyOperator(cpc.variableName);
                // The specific dissipation rate was checked the same way on the source pass.
                cspc.omegaCoefficient = model.getDependentVariable(PhysicalQuantityID.SPECIFICDISSIPATIONRATE, new String[0]).gradient(spaceDim).applyOperator(cpc.variableName);

				Expression kTest = TurbulentFluxes.buildKOmegaFlux(model, appContext, feature, cpc, cspc, uniqueTag);
				model.addContribution(kTest, feature.selection(), srcPos);
			}
			break;
        }

        // Superclass definitions run only after both passes finish; any early return above skips
        // them.
        super.defineVariables(model, appContext, feature);

	}

	/**
	 * The base hook ignores the neighbour context and operator suffix and builds the compressible
	 * full term from the bundle alone; LevelSetContinuityFlow overrides it.
	 */
	protected Expression prepareFlux(Appl2Model model, AppContext appContext, PhysicsFeature feature, NeighbourContext neighbourContext,
	                                 ExpressionBundle velExpr, String varNameSuffix)
	{
		return TransportExpressions.getCompressibleFullTerm(model, appContext, feature, velExpr);
	}

    /**
     * The base hook returns the context unchanged. defineVariables replaces its own context with
     * whatever this returns, so an override may return a subtype.
     */
    protected NeighbourContext prepareTurbulence(Appl2Model model, AppContext appContext, PhysicsFeature feature, NeighbourContext neighbourContext)
    {
        return neighbourContext;
    }

	/**
	 * Builds the momentum flux from both contexts, passing this feature's epsilonP flag and the
	 * pair tag.
	 */
	protected Expression buildStressExpression(Appl2Model model, AppContext appContext, PhysicsFeature feature, CellContext cc, NeighbourContext nc, String uniqueTag)
	{
		return TurbulentFluxes.buildMomentumFlux(model, appContext, feature, cc, nc, epsilonP, uniqueTag);
	}

}
