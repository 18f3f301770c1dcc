/*
 * Builds a phase-field interface model as two coupled weak equations: one defines the help
 * variable discr_phi from phi, and the other moves phi by a flux driven by the gradient of
 * discr_phi, plus convection and a free energy term. defineVariables must run before
 * defineEquations, because the equations read epsilon_pf, mobility, lam, u and dfdphi back through
 * getExpression. The prescribedFlow flag, fixed at construction, decides whether the velocity and
 * sigma come from user parameters or from the model, and which property holds the convective form
 * choice.
 */
package com.zentaria.transport.physics;

import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.Appl2Model.VarAssign;
import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.PropertyBuilder;
import com.zentaria.applapi.util.SelectionUtil;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.applapi.variables.VariableRef;
import com.zentaria.model.internal.Cpl;
import com.zentaria.model.internal.Model;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.util.TransportDB.Res;
import com.zentaria.transport.util.TransportDB.Var;

public class PhaseFieldFeature implements ModelHook, FeatureHook, PhysicsHook
{
	/**
	 * The flag must not be null, because unboxing it in an if statement would throw a
	 * NullPointerException.
	 */
	private Boolean prescribedFlow;
	
	public PhaseFieldFeature(Boolean prescribedFlow)
	{
		this.prescribedFlow = prescribedFlow;
	}
	
	public void defineEquations(Appl2Model mph, AppContext context, PhysicsFeature domain)
	{
		Expression epsilon_pf = mph.getExpression(Var.epsilon_pf);
		Expression mobility = mph.getExpression(Var.mobility);
		Expression lam = mph.getExpression(Var.lam);
		
		VariableRef phi = mph.getVariable(PhysicalQuantityID.PHASEFIELDVARIABLE, new String[0]);
		VariableRef discr_phi = mph.getVariable(PhysicalQuantityID.PHASEFIELDHELPVARIABLE, new String[0]);
		Expression d_phi = phi.grad(context.getSDim(mph.getGeom()));
		Expression d_discr_phi = discr_phi.grad(context.getSDim(mph.getGeom()));
		
		/*
		 * Help variable equation
		 * 
		 * discr_phi = -epsilon_pf^2*laplace(phi) + (phi^2-1)*phi
		 */
		Expression exp = epsilon_pf.pow("2").neg().times(d_phi).dot(d_phi.test())
				.minus( phi.pow("2").minus("1").times(phi).times(phi.test()))
				.minus( discr_phi.neg().times(phi.test()));
		// The Laplacian term enters in weak form as -epsilon_pf^2 grad(phi)·grad(test), and every
		// term here is tested with phi.test().
		mph.addWeakContribution(exp, domain.selection(), new boolean[] {true});

		/*
		 * Phase field transport equation
		 * 
		 * dphi/dt = div(mobility*lam/epsilon_pf^2*grad(discr_phi))
		 */
		exp = lam.neg().times(mobility).div(epsilon_pf.pow("2")).times(d_discr_phi).dot(d_discr_phi.test())
				.minus( phi.timeDerivative(context.getSDim(mph.getGeom())).times( discr_phi.test()));
		// In this equation the time derivative of phi is tested with discr_phi.test(), so each
		// equation is paired with the test function of the other variable.
		mph.addWeakContribution(exp, domain.selection(), new boolean[] {true});
		

		/*
		 * Convective term, in conservative form (phi*u)
		 * or in non-conservative form (u.grad(phi))
		 */
		Boolean conservativeForm;
		// With prescribed flow, the choice is read from the ConvectiveTerm property. Otherwise it
		// is read from the multiphase property and counts only while that option is active there,
		// so an inactive option falls back to the non-conservative form.
		if (prescribedFlow)
			conservativeForm = context.getModelApplProp(Res.ConvectiveTerm.name()).getString( Res.ConvectiveTerm.name() ).equals( Res.ConservativeForm.name() );
		else
			conservativeForm = (context.getModelApplProp(Res.MultiphaseProperty.name())).getString( 
					Res.ConvectiveTerm.name() ).equals( Res.ConservativeForm.name() )
					&& (context.getModelApplProp(Res.MultiphaseProperty.name()).isActive(Res.ConvectiveTerm.name()));

		Expression u = mph.getExpression(Var.u);		

		// The conservative form puts u*phi against the gradient of the test function, which is the
		// integrated-by-parts flux. The other form puts -u·grad(phi) against the test function
		// itself.
		if (conservativeForm) {
			exp = u.times(phi)
					.dot(discr_phi.grad(context.getSDim(mph.getGeom())).test());
			mph.addWeakContribution(exp, domain.selection(), new boolean[] {true});
		} else {
			exp =  u.dot(d_phi)
					.times(discr_phi.test()).neg();
			mph.addWeakContribution(exp, domain.selection(), new boolean[] {true});			
		}

		
		/*
		 * Additional free energy term
		 * 
		 * -epsilon_pf^2/lam*dfdphi
		 */
		Expression dfdphi = mph.getExpression(Var.dfdphi);
		// This term is tested with phi.test(), like the help variable terms. Example: with
		// epsilon_pf 0.01 and lam 0.0106, its coefficient is about -0.0094.
		exp = epsilon_pf.pow("2").neg()
				.div(lam)
				.times(dfdphi)
				.times(phi.test());
		mph.addWeakContribution(exp, domain.selection(), new boolean[] {true});
	}
	
	public void finish(Appl2Model mph, AppContext context, PhysicsFeature domain)
	{}
	
	public void defineVariables(Appl2Model mph, AppContext context, PhysicsFeature domain) {
		// Maximum operator over the physics selection, used for the maximum element size
		Model model = mph.getModel();
		String postfix = "dom_max";
		String opName = mph.getIdentifierPrefix() + postfix;
		String opNameName = opName.replace(".", "_");
		// The operator tag is the prefixed name with dots replaced by underscores. It is created
		// only if that tag is not found, so several domain features share one operator.
		if (model.cpl().index(opNameName) == -1) {
			Cpl cpl = model.cpl().create(opNameName, 
					"Maximum", mph.getGeomTag());
			cpl.setDerivedFrom(domain);
			cpl.set("opname", postfix);
			// The operator copies the whole physics selection, so hmax is the maximum over every
			// domain of the physics, not just this feature.
			SelectionUtil.copy(mph.getPhysics().selection(), cpl.selection());
			mph.getFunctionRegistry().addFunctions(mph.getIdentifierPrefix() + postfix, cpl.shortScopeDot());
		}
		mph.defineVariable(Var.hmax, new Expression(mph.getIdentifierPrefix() + postfix + "(root.h)"), domain.selection(), new VarAssign[] {VarAssign.NONLOCAL});
		
		// s0 first holds epsilon_pf and is then reused for chi.
		Expression s0 = new Expression(domain.getParamValue(Var.epsilon_pf.name()).get());
		mph.defineVariable(Var.epsilon_pf, s0, domain.selection(), new VarAssign[] {});

		s0 = new Expression(domain.getParamValue(Var.chi.name()).get());
		mph.defineVariable(Var.chi, s0, domain.selection(), new VarAssign[] {});
		
		Expression sigma;
		if (prescribedFlow) {
			sigma = new Expression(domain.getParamValue(Var.sigma.name()).get());
			mph.defineVariable(Var.sigma, sigma, domain.selection(), new VarAssign[] {});
		} else {
			// Without prescribed flow, sigma is only read here and is defined elsewhere.
			sigma = mph.getExpression(Var.sigma);
		}
		
		// Mobility
		Expression mobility = s0.times(mph.getExpression(Var.epsilon_pf).pow("2"));
		mph.defineVariable(Var.mobility, mobility, domain.selection(), new VarAssign[] {});
		
		// Fmix (lambda)
		Expression Fmix = sigma.times("3").times( mph.getExpression(Var.epsilon_pf)).div("sqrt(8)");
		mph.defineVariable(Var.lam, Fmix, domain.selection(), new VarAssign[] {});
		
		// Velocity Field
		if (prescribedFlow) {
			// With prescribed flow, u becomes an input with one entry per component name.
			// Otherwise it is bound to the model's velocity.
			mph.defineInputVariable(Var.u.name(), domain, mph.getComponentNames());
		} else {
			VariableRef vel = mph.getVariable(PhysicalQuantityID.VELOCITY, new String[0]);
			mph.defineVariable(Var.u, vel, domain.selection(), new VarAssign[] {});
		}
		
		// dFdphi
		Expression dfdphi = new Expression(domain.getParamValue("dfdphi").getString());
		mph.defineVariable(Var.dfdphi, dfdphi, domain.selection(), new VarAssign[] {});	
	}
	
	public void defineDependencies(PropertyBuilder pb, AppContext context) {
	}

	public void setDefaults(PropertyBuilder pb, AppContext context) {
		// epsilon_pf defaults to half of hmax. Example: hmax 0.02 gives 0.01.
		pb.setDefault(Var.epsilon_pf.name(), context.getModelApplMode().identifierDot() + Var.hmax.name() + "/2");
		pb.setDefault(Var.chi.name(), "1");
		pb.setDefault(Var.sigma.name(), "1");
	}

	public void defineGroups(PropertyBuilder pb, AppContext context) {
	}

	public void defineParameters(PropertyBuilder pb, AppContext context) {
		pb.addVariable(Var.dfdphi);
		pb.addVariable(Var.epsilon_pf);
		pb.addVariable(Var.chi);
		// u and sigma are parameters only with prescribed flow, matching defineVariables, which
		// reads them from the parameters only in that case.
		if (prescribedFlow) {
			pb.addVariable(Var.u);
			pb.addVariable(Var.sigma);
		}
	}

	public void defineOptions(PropertyBuilder pb, AppContext context) {
	}
	

}
