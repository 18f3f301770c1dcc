package com.zentaria.transport.boundary;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.applapi.variables.VariableDB.ApiVar;
import com.zentaria.applapi.variables.VariableRef;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.model.TurbulenceProperty;
import com.zentaria.transport.util.TransportAnalysisOperationProvider;
import com.zentaria.transport.util.TransportDB.Res;
import com.zentaria.transport.util.TransportDB.Var;
import com.zentaria.transport.util.TransportExpressions;
import com.zentaria.transport.util.TurbModelEnum;

/**
 * This class contains methods for creating the fluid momentum equations.
 */
public class FluidMomentumFeature implements ModelHook {

	/**
	 * Define the velocity term.
	 * @param m The model to create variables in.
	 * @param ctx The Model's AppContext.
	 * @param f The Feature which owns the local variable.
	 */
	public void defineEquations(Appl2Model m, AppContext ctx,
			PhysicsFeature f) {
			// If we are using the turbulent model that contains turbulent viscosity
			// we also need to add additional variables and terms to the model
			boolean isTurbulent = false;
			// Without a turbulence property the model stays at none and no turbulent fields are
			// looked up.
			TurbModelEnum.RANSModel mod = TurbModelEnum.RANSModel.none;
			if(ctx.hasProp(Res.TurbulenceProperty.name())){
				TurbulenceProperty tprop = (TurbulenceProperty)ctx.getProp(Res.TurbulenceProperty.name());
				mod = tprop.getRansModel(ctx);
				isTurbulent = tprop.isTwoEquationModel(ctx);
			}
			TransportExpressions.ExpressionBundle eb = new TransportExpressions.ExpressionBundle();

			String[] allSel = new String[]{PhysicalQuantityID.VELOCITY.fieldName()};
			eb.velocityTerm = m.getDependentVariable(PhysicalQuantityID.VELOCITY);
			eb.pressureTerm = m.getDependentVariable(PhysicalQuantityID.PRESSURE);
			// If either dependent variable is missing, nothing is added, and the projection
			// correction is skipped too.
			if(eb.velocityTerm == null || eb.pressureTerm == null)
				return;
			// Field variables are looked up only on the velocity field.
			eb.densityTerm = m.getFieldVariable(Var.rho, allSel);
			eb.viscosityTerm = m.getFieldVariable(Var.mu, allSel);

			// Since this is a turbulent model we need to add the turbulent viscosity tems
			if(mod!=TurbModelEnum.RANSModel.none) {
				// Any RANS model other than none needs the turbulent viscosity field in the
				// bundle.
				eb.productionTerm = m.getFieldVariable(Var.muT, allSel);
				// See if we have additional turblent variables for the selected model
				if(isTurbulent){
					eb.dissipationTerm = m.getDependentVariable(PhysicalQuantityID.TURBULENTKINETICENERGY);
					// A two-equation model without the turbulent kinetic energy variable adds no
					// terms at all.
					if(eb.dissipationTerm==null)
						return;
				}
			}

			// Subclasses can override buildFlowTerm, so the bundle must be fully filled before
			// this call.
			Expression bodyForces = buildFlowTerm(m,ctx,eb,f);

			Expression uMesh = m.getFrameVariable(ApiVar.normal, "mesh", f.selection());
			// The transposed flow term times the mesh-frame normal gives a boundary vector, which
			// is tested against the velocity test function and negated.
			Expression F = (bodyForces.transpose()).times(uMesh).dot(eb.velocityTerm.test()).negate();
			m.addWeak(F, f.selection(),true);

			// Add optional projection correction
			addProjectionCorrection(m, ctx, f);

	}

	/**
	 * Build the flow term used in the boundary contribution.
	 * @param m The model to create variables in.
	 * @param ctx The Model's AppContext.
	 * @param f The Feature which owns the local variable.
	 * @param eb Expression bundle containing information and expressions useful to formulating the flow equations
	 * @return The flow equation expression
	 */
	protected Expression buildFlowTerm(Appl2Model m, AppContext ctx, TransportExpressions.ExpressionBundle eb, PhysicsFeature f) {
		// The default flow term is the compressible form, built from the fields stored in the
		// bundle.
		return TransportExpressions.getCompressibleTerm(m, ctx, f, eb);
	}

	/**
	 * Does nothing for this feature.
	 *
	 * @param m The model to create variables in.
	 * @param ctx The Model's AppContext.
	 * @param f The Feature which owns the local variable.
	 */
	public void finish(Appl2Model m, AppContext ctx,
			PhysicsFeature f) {
	}

	/**
	 * Add additional correction term to projection method equations.
	 *
	 * @param m The model to create variables in.
	 * @param ctx The model applapi context.
	 * @param f The physics feature to get the variables on.
	 */
	protected void addProjectionCorrection(Appl2Model m, AppContext ctx, PhysicsFeature f) {
		boolean add = false;
		// The null check comes first, so with no equation form operation the correction is
		// skipped.
		if(ctx.getEquationFormOperation()!=null && ctx.getEquationFormOperation().getAnalysisID().
				equals(TransportAnalysisOperationProvider.TransportAnalysisID.ProjectionMethod))
			add = true;

		if(add) {
			Expression uX = m.getFrameVariable(ApiVar.normal, "mesh", f.selection());
			// Pressure correction term
			Expression vars = m.getDependentVariable(PhysicalQuantityID.CORRECTEDVELOCITY).test();
			VariableRef var = m.getDependentVariable(PhysicalQuantityID.PRESSURE);
			VariableRef tmpvar = m.getDependentVariable(PhysicalQuantityID.CORRECTEDPRESSURE);
			// The pressure difference times the normal is tested against the corrected velocity,
			// and the term vanishes when both pressures agree.
			Expression F = var.subtract(tmpvar).times(uX).dot(vars).negate();
			F = F.forDimension(ctx.getSDim(m.getFrame()), ctx.getSDimMax());
			m.addWeak(F, f.selection());

		}
	}
}
