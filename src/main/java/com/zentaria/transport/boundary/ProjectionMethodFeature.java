package com.zentaria.transport.boundary;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.applapi.variables.VariableDB.ApiVar;
import com.zentaria.applapi.variables.VariableRef;
import com.zentaria.model.applapi.VariableDataBase;
import com.zentaria.model.applapi.VariableInfo;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.model.TurbulenceProperty;
import com.zentaria.transport.util.TransportAnalysisOperationProvider;
import com.zentaria.transport.util.TransportDB.Res;
import com.zentaria.transport.util.TransportDB.Var;
import com.zentaria.transport.util.TransportExpressions;
import com.zentaria.transport.util.TurbModelEnum;

/**
 * This class adds the boundary flux term of a variable and, for the projection method,
 * the pressure correction terms.
 */
public class ProjectionMethodFeature implements ModelHook, PhysicsHook {

	/**
	 * The variable whose normal component gives the flux.
	 */
	private VariableDataBase variables;

	/**
	 * The constructor creates the object and sets the variable to use.
	 *
	 * @param variables The variable whose normal component gives the flux.
	 */
	public ProjectionMethodFeature(VariableDataBase variables) {
		this.variables = variables;
	}

	/**
	 * Declare the local variables active for this physics feature.
	 *
	 * @param m   The model to create variables in.
	 * @param ctx The Model's AppContext.
	 * @param f   The Feature which owns the local variable.
	 */
	public void defineVariables(Appl2Model m, AppContext ctx,
			PhysicsFeature f) {
		m.declareVariable(variables.name(), f, m.varOptions().doPlot(false));
	}

	/**
	 * Add the weak contribution -(variable) (test(u) . n) and, for the projection method,
	 * the pressure correction terms.
	 *
	 * @param m   The model to create variables in.
	 * @param ctx The Model's AppContext.
	 * @param f   The Feature which owns the local variable.
	 */
	public void defineEquations(Appl2Model m, AppContext ctx,
			PhysicsFeature f) {
		// Decided up front: the flux term below is added for every analysis, the correction only
		// for the projection method.
		boolean add = false;
		if(ctx.getEquationFormOperation()!=null && ctx.getEquationFormOperation().getAnalysisID().
				equals(TransportAnalysisOperationProvider.TransportAnalysisID.ProjectionMethod))
			add = true;
		Expression F = m.getVariable(variables);

		VariableRef vel = m.getDependentVariable(PhysicalQuantityID.VELOCITY);
		// Without a velocity variable nothing is added, including the correction.
		if (vel == null)
			return;
		Expression vars = vel.test();
		Expression uMesh = m.getVariable(ApiVar.normal);
		// Only the normal part of the velocity test function is weighted by the variable.
		Expression flux = F.times(vars.dot(uMesh)).negate();
		flux = flux.forDimension(ctx.getSDim(m.getFrame()), ctx.getSDimMax());
		m.addWeak(flux, f.selection());

		if (add)
			addProjectionCorrection(m,ctx,f,F,uMesh);
	}

	/**
	 * Add the pressure correction term and the pressure constraint of the projection method.
	 *
	 * @param m The model to create variables in.
	 * @param ctx The model applapi context.
	 * @param f The physics feature to get the variables on.
	 * @param F The flux variable of this feature.
	 * @param uMesh The boundary normal.
	 */
	private void addProjectionCorrection(Appl2Model m, AppContext ctx, PhysicsFeature f, Expression F, Expression uMesh) {
		boolean isTurbulent = false;
		TurbModelEnum.RANSModel mod = TurbModelEnum.RANSModel.none;
		if(ctx.hasProp(Res.TurbulenceProperty.name())){
			TurbulenceProperty tprop = (TurbulenceProperty)ctx.getProp(Res.TurbulenceProperty.name());
			mod = tprop.getRansModel(ctx);
			isTurbulent = tprop.isTwoEquationModel(ctx);
		}
		VariableRef vel = m.getDependentVariable(PhysicalQuantityID.CORRECTEDVELOCITY);
		VariableRef presStar = m.getDependentVariable(PhysicalQuantityID.CORRECTEDPRESSURE);
		TransportExpressions.ExpressionBundle eb = new TransportExpressions.ExpressionBundle();
		// Density is put in the bundle only for a RANS model, otherwise the bundle carries no
		// density term.
		if(mod!=TurbModelEnum.RANSModel.none) {
			eb.densityTerm = m.getVariable(Var.rho);
			if(isTurbulent){
				eb.dissipationTerm = m.getDependentVariable(PhysicalQuantityID.TURBULENTKINETICENERGY);
				// Returning here skips both the pressure correction term and the pressure
				// constraint.
				if(eb.dissipationTerm==null)
					return;
			}
		}
		// Must be set before getCompressibleTerm reads the bundle and before the uses below.
		eb.pressureTerm = m.getDependentVariable(PhysicalQuantityID.PRESSURE);
		// The flow term is projected on the boundary normal from both sides, and this normal part
		// is added to the flux variable.
		Expression fluxStar = F.plus(TransportExpressions.getCompressibleTerm(m, ctx, f, eb).dot(uMesh).dot(uMesh.transpose()));
		// Same pressure difference term as in FluidMomentumFeature, zero when pressure and
		// corrected pressure agree.
		Expression G = eb.pressureTerm.subtract(presStar).times(uMesh).dot(vel.test()).negate();
		G = G.forDimension(ctx.getSDim(m.getFrame()), ctx.getSDimMax());
		m.addWeak(G, f.selection());
		// Constrains the pressure to equal fluxStar on the selection, tested with the pressure
		// test function.
		m.addConstraint(eb.pressureTerm.subtractExpr(fluxStar), eb.pressureTerm.test(), f.selection(),
				VariableInfo.constraint(eb.pressureTerm.getName(), f));
	}

	/**
	 * Does nothing for this feature.
	 *
	 * @param m   The model to create variables in.
	 * @param ctx The Model's AppContext.
	 * @param f   The Feature which owns the local variable.
	 */
	public void finish(Appl2Model m, AppContext ctx,
			PhysicsFeature f) {
	}

}
