/*
 * Adds an inflow boundary term for the turbulence variable, whose boundary value nutilde0 is a
 * parameter that defaults to three times the model's nu. defineEquations fills a TurbulentFluxes
 * cell context from the velocity field, rho, mu and mesh variables. It takes the dot product of
 * the velocity (made relative to the frame velocity in a moving frame) with a, and adds the
 * exterior viscosity flux as a weak term only where that product is negative. The property hooks
 * declare nutilde0, set its default and group it under the turbulence property for the
 * Spalart-Allmaras model.
 */
package com.zentaria.transport.boundary;

import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.DependencyScope;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.PropertyBuilder;
import com.zentaria.applapi.util.ExprUtil;
import com.zentaria.applapi.util.SpaceDim;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.applapi.variables.GeomMeshVariables;
import com.zentaria.applapi.variables.VariableDB;
import com.zentaria.applapi.variables.VariableRef;
import com.zentaria.model.internal.FrameType;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.util.TransportDB;
import com.zentaria.transport.util.TurbulentFluxes;

public class SpalartAllmarasModel2 implements  ModelHook,FeatureHook,PhysicsHook
{

	public void defineVariables(Appl2Model m, AppContext ctx, PhysicsFeature feat)
	{
		m.addParameter(TransportDB.Var.nutilde0.name(),feat,m.newVarInfo().doPlot(false));
	}

	public void defineEquations(Appl2Model m, AppContext ctx, PhysicsFeature app)
	{

		VariableRef velocityField = m.getField(PhysicalQuantityID.VELOCITY, new String[0]);
		VariableRef pressureField = m.getField(PhysicalQuantityID.PRESSURE, new String[0]);
		// Returns with no weak term when either field is missing.
		if(velocityField == null || pressureField == null)
			return;
		SpaceDim spc = ctx.getSDim(m.frameType());
		Expression nullExpr = spc.frameVelocity();

		String fidx = ctx.getFrame(FrameType.spatial).varNameSuffix();

		TurbulentFluxes.CellContext ccellCtx = new TurbulentFluxes.CellContext();
		ccellCtx.selection = app.selection();
		ccellCtx.velocity = velocityField;
		ccellCtx.weight = m.localVariable(VariableDB.ApiVar.a,"mesh",ccellCtx.selection);


		// rho and mu are taken as dependent on the velocity field only, which limits the
		// dependency scope used below.
		String[]pdeDeps = new String[] {PhysicalQuantityID.VELOCITY.fieldName() };
		ccellCtx.diffusivity = m.dependentVariable(TransportDB.Var.rho,pdeDeps);    
		ccellCtx.viscosity =   m.dependentVariable(TransportDB.Var.mu,pdeDeps);		


		// The source term reads the GMVar d variable with the spatial frame suffix, resolved in a
		// root-prefixed dependency scope.
		String fidxt = GeomMeshVariables.GMVar.d.name()+fidx;		
		ccellCtx.sourceTerm = new Expression(m.varContext(), new DependencyScope(ctx, pdeDeps).prefixed("root."),
				fidxt, GeomMeshVariables.GMVar.d.size());


		Expression vel = null;

		// In a moving frame the frame velocity is subtracted, so the sign test uses velocity
		// relative to the frame.
		if(spc.isMovingFrame())
		{

			vel = ccellCtx.velocity.minus(nullExpr);
		}
		else {
			vel = ccellCtx.velocity;
		}

		Expression bndcoefvel = vel.dot(ccellCtx.weight);		 

		Expression bnddeflux = TurbulentFluxes.buildViscosityExteriorFlux(m,ctx, app,ccellCtx, m.variable(TransportDB.Var.nutilde0),bndcoefvel,"");

		// The flux is applied only where the normal velocity is negative
		m.addWeak( ExprUtil.call("if", new Expression[] {
				bndcoefvel.compare("<", new Expression("0")),
				(bnddeflux),
				new Expression("0")
		}),ccellCtx.selection,new boolean[] {true});	


	}

	public void finish(Appl2Model m, AppContext ctx, PhysicsFeature app)
	{}

	public void defineGroups(PropertyBuilder builder, AppContext ctx)
	{

		builder.addPropertyGroup(ctx, TransportDB.Res.TurbulenceProperty.name(), TransportDB.Var.nutilde0.name(), TransportDB.Res.TurbulenceModel.name(),new String[] { TransportDB.Res.SpalartAllmaras.name() },false);

	}

	public void setDefaults(PropertyBuilder builder, AppContext ctx)
	{
		String modelID = ctx.getModelApplMode().identifierDot();
		// For example, a model identifier "fl." gives the default expression "3*fl.nu".
		String defaultPref = "3*"+modelID+TransportDB.Var.nu.name();
		builder.setDefault(TransportDB.Var.nutilde0.name(), defaultPref);

	}

	public void defineDependencies(PropertyBuilder builder, AppContext ctx)
	{}

	public void defineParameters(PropertyBuilder builder, AppContext ctx)
	{
		builder.declare(TransportDB.Var.nutilde0);
	}

	public void defineOptions(PropertyBuilder builder, AppContext ctx)
	{}

}
