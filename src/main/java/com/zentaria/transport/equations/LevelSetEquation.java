/*
 * Builds the displayed level set equation for the phase symbol phi, with a gamma-weighted
 * divergence term on the right, plus a second line that ties phi to the level set variable. Both
 * constructors call buildEquation once. The second constructor first sets useTransportVelocity,
 * which decides both the velocity symbol and which property supplies the convective-form choice.
 * The analyses present in the study decide whether a time derivative and a convective term appear.
 */
package com.zentaria.transport.equations;

import static com.zentaria.transport.util.TransportDB.Var.*;

import com.zentaria.applapi.AnalysisQuery;
import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.EquationSet;
import com.zentaria.applapi.ExpressionBuilder;
import com.zentaria.model.analysis.AnalysisID;
import com.zentaria.model.analysis.ComAnalysisID;
import com.zentaria.model.internal.StudyFeature;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.model.internal.physics.Physics;
import com.zentaria.transport.util.TransportAnalysisOperationProvider;
import com.zentaria.transport.util.TransportDB.Res;
import com.zentaria.transport.util.TransportDB.Var;

/**
 *
 * Define the PDE for the level set method
 *
*/
public class LevelSetEquation extends EquationSet {
	
	private String levelSetVar;
	private String phaseSymbol = "\\phi";
	private String velocityVar;
	/**
	 * Defaults to true, so the three-argument constructor uses the u symbol and reads the
	 * ConvectiveTerm property directly.
	 */
	private Boolean useTransportVelocity = true;
	
	public LevelSetEquation(AppContext ac, StudyFeature sf, boolean cons) {
		this.addEquationSet(buildEquation(ac, sf, cons));
	}
	public LevelSetEquation(AppContext ac, StudyFeature sf, boolean cons, boolean useTransportVelocity) {
		this.useTransportVelocity = useTransportVelocity;
		this.addEquationSet(buildEquation(ac, sf, cons));
	}

	public EquationSet buildEquation(AppContext ac, StudyFeature sf, boolean cons) {
	    EquationSet eqsout = new EquationSet();
	    Physics physics = ac.getModelApplMode();
	
	    levelSetVar = ExpressionBuilder.quantitySymbol(ac, PhysicalQuantityID.LEVELSETVARIABLE, true);
	    
	    if (useTransportVelocity) {
	    	velocityVar = Var.u.symbol();
	    } else {	
	    	velocityVar = ExpressionBuilder.quantityVariable(ac, PhysicalQuantityID.VELOCITY, true, new String[0]);
	    }
	    
	    boolean transient1 = AnalysisQuery.hasAnalysis((AppContext)physics.getApp(), sf, physics, new AnalysisID[]{ComAnalysisID.Transient});
	    boolean init1 = AnalysisQuery.hasAnalysis((AppContext)physics.getApp(), sf, physics, 
	    		new AnalysisID[]{TransportAnalysisOperationProvider.TransportAnalysisID.TransientInitialization});
	    boolean init2 = AnalysisQuery.hasAnalysis((AppContext)physics.getApp(), sf, physics, 
	    		new AnalysisID[]{TransportAnalysisOperationProvider.TransportAnalysisID.PhaseInitialization});
	    // When the study has phase initialization, null is returned and no formula is built.
	    if (init2) {
	    	return null;
	    }
	
	    boolean conservative;
	    // On the non-transport path, the conservative form also requires the ConvectiveTerm
	    // parameter of MultiphaseProperty to be active.
	    if (useTransportVelocity) {
	      conservative = ac.getModelApplProp(Res.ConvectiveTerm.name()).getString(Res.ConvectiveTerm.name()).equals(Res.ConservativeForm.name());
	    } else {
	      conservative = ac.getModelApplProp(Res.MultiphaseProperty.name()).getString(Res.ConvectiveTerm.name()).equals(Res.ConservativeForm.name())
	    		  && ac.getModelApplProp(Res.MultiphaseProperty.name()).isActive(Res.ConvectiveTerm.name());
	    }
	
	    ExpressionBuilder eqn = new ExpressionBuilder();
	    // Transient initialization keeps only the time derivative on the left, giving dphi/dt =
	    // right side. A transient study without it gives dphi/dt + u·∇phi, or ∇·(u phi) in
	    // conservative form, on the left.
	    if (transient1 || init1) {
			eqn.partialDerivative(phaseSymbol, "t");
	    }
	    if (!init1) {
	    	eqn.append(" + ");
	    	if (conservative) {
	    		eqn.divergence(velocityVar + phaseSymbol);
	    	} else {
	    		eqn.append(velocityVar + "\\cdot{} \\nabla " + phaseSymbol);
	    	}
	    }
	    eqn.append(" = ");
	    // The right side is gamma ∇·(epsilon_ls ∇phi - phi(1-phi) ∇phi/|∇phi|).
	    eqn.append(gamma.symbol() + "\\nabla \\cdot{}");
	    eqn.append("\\left(");
	    eqn.append(epsilon_ls.symbol() + "\\nabla " + phaseSymbol);
	    eqn.append(" - " + phaseSymbol + "(1- " + phaseSymbol + ")");
	    eqn.frac("\\nabla " + phaseSymbol,"\\mid{} \\nabla " + phaseSymbol + "\\mid{}");
	    eqn.append("\\right)");
	    
	    if (cons) {
	    	eqn.framed();
	    }
	
	    // The second line states that the displayed phi stands for the level set variable symbol.
	    eqn.newLine().append(phaseSymbol + " = " + levelSetVar);
	
	    eqsout.addEquation(eqn);
	    return eqsout;
	}
	
}
