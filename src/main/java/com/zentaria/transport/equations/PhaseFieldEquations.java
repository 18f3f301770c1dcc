/*
 * Assembles the LaTeX display of a phase field model as an equation group: a transport equation
 * for phi driven by the gradient of the help variable psi, a defining equation for psi and, in
 * dimensional form, the relations for lambda and gamma. Both constructors delegate to
 * buildEquations, which also fills the symbol fields, and then add its result to this group. The
 * shape of the equations follows the active study step. Transient terms appear for transient or
 * transient initialization steps, convection is dropped for transient initialization, and a phase
 * initialization step produces no group at all.
 */
package com.zentaria.transport.equations;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.EquationBuilder;
import com.zentaria.applapi.EquationGroup;
import com.zentaria.applapi.PhysicalQuantityNames;
import com.zentaria.model.analysis.AnalysisID;
import com.zentaria.model.analysis.ComAnalysisID;
import com.zentaria.model.internal.StudyFeature;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.model.internal.physics.Physics;
import com.zentaria.transport.util.TransportAnalysisOperationProvider;
import com.zentaria.transport.util.TransportDB;

public class PhaseFieldEquations extends EquationGroup {

	/**
	 * phi and psi hold the fixed LaTeX symbols written in the equations. The other three are set
	 * by buildEquations from the context and give the model's own names, which are tied to phi and
	 * psi by lines such as phi = phaseFieldVariable.
	 */
	private String phi = "\\phi", phaseFieldVariable, psi = "\\psi", phaseFieldHelpVariable, velocityVariable;
			
	/**
	 * This flag selects where the velocity symbol and the convective form setting come from. True
	 * reads TransportDB's u and the ConvectiveTerm property; false reads the VELOCITY quantity and
	 * the MultiphaseProperty.
	 */
	private Boolean useDefaultVelocity = true;
	
	public PhaseFieldEquations(
			final AppContext appctx,
			final StudyFeature equationActiveStudyStep,
			final boolean nonDimensional) {
		
		EquationGroup equations = buildEquations(appctx, equationActiveStudyStep, nonDimensional);
		addEquations(equations);
	}
	
	public PhaseFieldEquations(
			final AppContext appctx,
			final StudyFeature equationActiveStudyStep,
			final boolean nonDimensional,
			final boolean useDedfaultVel) {
		
		useDefaultVelocity = useDedfaultVel;
		
		EquationGroup equations = buildEquations(appctx, equationActiveStudyStep, nonDimensional);
		addEquations(equations);
	}
	
	public EquationGroup buildEquations(
			final AppContext appctx,
			final StudyFeature equationActiveStudyStep,
			final boolean nonDimensional) {
	
		final EquationGroup equations = new EquationGroup();
		final Physics mode = appctx.getModelApplMode();
		
		phaseFieldVariable = EquationBuilder.quantitySymbol(appctx, PhysicalQuantityID.PHASEFIELDVARIABLE, true);
		phaseFieldHelpVariable = EquationBuilder.quantitySymbol(appctx, PhysicalQuantityID.PHASEFIELDHELPVARIABLE, true);
		if (useDefaultVelocity)
			velocityVariable = TransportDB.Var.u.symbol();
		else
			velocityVariable = EquationBuilder.quantitySymbol(appctx, PhysicalQuantityID.VELOCITY, true, new String[0]);
		
		boolean isTransient = PhysicalQuantityNames.isAnalysisActive((AppContext)mode.getApp(), equationActiveStudyStep, mode, new AnalysisID[] {ComAnalysisID.Transient});
		boolean isTransientInitialization = PhysicalQuantityNames.isAnalysisActive((AppContext)mode.getApp(), equationActiveStudyStep, mode, new AnalysisID[] {TransportAnalysisOperationProvider.TransportAnalysisID.TransientInitialization});
		// initialization mode 
		boolean isInitialization = PhysicalQuantityNames.isAnalysisActive((AppContext)mode.getApp(), equationActiveStudyStep, mode, new AnalysisID[] {TransportAnalysisOperationProvider.TransportAnalysisID.PhaseInitialization});
		// The method returns here before any builder is made, so under phase initialization the
		// caller receives null instead of a group.
		if (isInitialization) return null;
		
		final boolean convForm;
		// With the multiphase property, conservative form also requires the ConvectiveTerm entry
		// to be active. Whenever the test is false, the nonconservative u·∇phi term is written.
		if (useDefaultVelocity)
			convForm = appctx.getModelApplProp(TransportDB.Res.ConvectiveTerm.name())
				.getString(TransportDB.Res.ConvectiveTerm.name()).equals(TransportDB.Res.ConservativeForm.name());
		else
			convForm = appctx.getModelApplProp(TransportDB.Res.MultiphaseProperty.name())
					.getString(TransportDB.Res.ConvectiveTerm.name()).equals(TransportDB.Res.ConservativeForm.name()) &&
					appctx.getModelApplProp(TransportDB.Res.MultiphaseProperty.name()).isActive(TransportDB.Res.ConvectiveTerm.name());
		
		
		final EquationBuilder getPhi = new EquationBuilder();
		// Under a transient step this gives d phi/dt + u·∇phi = ...; under transient
		// initialization, d phi/dt = ... with no convective term; under a stationary step, just +
		// u·∇phi = ....
		if (isTransient || isTransientInitialization) {
			getPhi.ddt(phi, "t");
		}
		if (!isTransientInitialization) {
			getPhi.append(" + ");
		
			if (convForm)
				getPhi.grouped(velocityVariable + phi);
			else
	      getPhi.append(velocityVariable + "\\cdot{} \\nabla " + phi);
		}
		getPhi.append(" = ");
		getPhi.append("\\nabla \\cdot{}");
		getPhi.fraction(TransportDB.Var.gamma.symbol() + TransportDB.Var.lam.symbol(), TransportDB.Var.epsilon_pf.symbol() + "^2");
		getPhi.append("\\nabla " + psi);
		// finish is called only for the nondimensional form, before the line break that appends
		// the phi = phaseFieldVariable link.
		if (nonDimensional)
			getPhi.finish();
		getPhi.lineBreak();
		getPhi.append(phi + " = " + phaseFieldVariable);
		equations.addEquations(getPhi);
		
		final EquationBuilder getPsi = new EquationBuilder();
		getPsi.append(psi + " =  - ");
		getPsi.appendTerm(TransportDB.Var.epsilon_pf.symbol() + "^2" + "\\nabla " + phi);
		getPsi.append(" + (" + phi + "^2" + " - 1)" + phi + " + ");
		getPsi.fraction(TransportDB.Var.epsilon_pf.symbol() + "^2", TransportDB.Var.lam.symbol()).append(TransportDB.Var.dfdphi.symbol());
		if (nonDimensional)
			getPsi.finish();
		getPsi.lineBreak();
		getPsi.append(psi + " = " + phaseFieldHelpVariable);
		equations.addEquations(getPsi);
		
		// Lambda and gamma are written only in dimensional form. Lambda is 3 epsilon_pf sigma /
		// sqrt(8), and gamma is chi times epsilon_pf squared.
		if (!nonDimensional) {
			final EquationBuilder getLam = new EquationBuilder();
			getLam.append(TransportDB.Var.lam.symbol() + " = ");
			getLam.fraction(" 3 \\," + TransportDB.Var.epsilon_pf.symbol() + "\\," + TransportDB.Var.sigma.symbol(), "\\sqrt{8}");
			getLam.lineBreak();
			getLam.append(TransportDB.Var.gamma.symbol() + " = " + TransportDB.Var.chi.symbol() + " " + TransportDB.Var.epsilon_pf.symbol() + "^2");
			equations.addEquations(getLam);
		}
		
		return equations;
	}
	
}
