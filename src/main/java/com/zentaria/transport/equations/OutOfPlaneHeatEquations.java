/*
 * Produces the shell heat equation, in which conduction and the Qsh source are scaled by the ds
 * factor and an out-of-plane source Q_oop is added. The static buildEquation assembles that
 * equation from separately highlightable pieces and is shared by both constructors. The first
 * constructor only detects transient analysis and adds that equation. The second matches the
 * feature's ID string, accepting both plain and "Pair"-prefixed names. It adds the shared equation
 * plus a definition for out-of-plane features, or a single boundary equation for shell edge and
 * point features.
 */
package com.zentaria.transport.equations;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.EquationSet;
import com.zentaria.applapi.Expression;
import com.zentaria.applapi.EquationText;
import com.zentaria.applapi.PhysicalQuantityNames;
import com.zentaria.model.analysis.AnalysisID;
import com.zentaria.model.analysis.ComAnalysisID;
import com.zentaria.model.internal.StudyFeature;
import com.zentaria.model.internal.physics.Physics;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.util.HeatDB;
import com.zentaria.transport.util.TransportDB;

public class OutOfPlaneHeatEquations extends EquationSet {

	/**
	 * includePar, parQsh and parQrad pass straight through to buildEquation and choose which terms
	 * are highlighted.
	 */
	public OutOfPlaneHeatEquations(AppContext aAppCtx,
			StudyFeature sf,
			boolean includePar,
			boolean parQsh,
			boolean parQrad)
	{ 
		// Get application and physics mode objects.
		Physics pModel = aAppCtx.getModelApplMode();
		AppContext app = (AppContext) pModel.getApp();
		
		// Check if time dependent analysis.
		boolean isTimeDependent = PhysicalQuantityNames.hasAnalysis(app, sf, pModel, new AnalysisID[]{ComAnalysisID.Transient});  
	
		// Add equation to equation set.
		EquationText eqText = OutOfPlaneHeatEquations.buildEquation(aAppCtx, isTimeDependent, includePar, parQsh, parQrad);
		add(eqText);
	}

	/**
	 * The append order is: optional transient term and " + ", divergence, "= ", ds Qsh, "+ ",
	 * Q_oop. For example, with every flag false the result is ∇_T·{(-ds k ∇_T T)} = ds Qsh +
	 * Q_oop.
	 */
	public static EquationText buildEquation(AppContext aAppCtx, boolean transientTerm, boolean includePar,
			   		   boolean parQsh,
			   		   boolean parQrad) {

		EquationText eqDivergence = new EquationText();
		EquationText eqQsh = new EquationText();
		EquationText eqQrad = new EquationText();
		// eqTrans is the accumulator that is returned; the other pieces are built apart and nested
		// in with appendEquation so that each can be highlighted on its own.
		EquationText eqTrans = new EquationText();

		// Transient term.
		if (transientTerm) {
					
			// Combined transient term.
			eqTrans.append(TransportDB.Var.rho.symbol() + " " + HeatDB.Var.ds.symbol() + " " + HeatDB.Var.C_p.symbol());
					
			// Temperature time derivative.
			eqTrans.appendDerivative(TransportDB.Var.T.symbol(), "t");
			
			// highlight is called before " + " is appended, and includePar controls both the
			// transient and the divergence highlight.
			if(includePar)
				eqTrans.highlight();
				
			eqTrans.append(" +  ");
		}

		/* - div(thickness*k*grad(T)) = ... */
		eqDivergence.append(" \\nabla_{\\textrm{T}} \\cdot {")
					  .append("( -" + HeatDB.Var.ds.symbol() + " ")
					  .append(HeatDB.Var.k.symbol())
					  .append("\\nabla_{\\textrm{T}} ")
					  .append(TransportDB.Var.T.symbol() + ")}");		
				
		 if(includePar)				
			eqDivergence.highlight();	
			
		// The divergence is appended even without a transient term, and then it opens the
		// equation.
		eqTrans.appendEquation(eqDivergence);		
		eqTrans.append("= ");

		// Heat source term.				
		eqQsh.append(HeatDB.Var.ds.symbol() + " ")
		     .append(HeatDB.Var.Qsh.symbol());
	
		if (parQsh)
			eqQsh.highlight();
	
		eqTrans.appendEquation(eqQsh);
		eqTrans.append("+ ");
		
		// Out-of-plane heat source term.
		eqQrad.append("Q_{\\textrm{oop}} ");
	
		if(parQrad)
			eqQrad.highlight();
	
		eqTrans.appendEquation(eqQrad);
		
		return eqTrans;
	}

	/**
	 * Each feature ID is tested in a separate if; when none matches, the set stays empty.
	 */
	public OutOfPlaneHeatEquations(AppContext appContext,PhysicsFeature feature, StudyFeature sf) {

		Physics pModel = appContext.getModelApplMode();
		AppContext app = (AppContext) pModel.getApp();
		boolean transientAnalysis = PhysicalQuantityNames.hasAnalysis(app, sf, pModel, new AnalysisID[]{ComAnalysisID.Transient});
		
		if (feature.getApplfeatureID().toString().equals(HeatDB.Res.OutOfPlaneHeatFlux.name())){
			// The three out-of-plane features pass parQrad as true, so only the Q_oop term is
			// highlighted, and a second equation from HeatTransferEquations then gives that
			// feature's own expression.
			EquationText eqText = buildEquation(appContext, transientAnalysis, false, false, true);
			add(eqText);	
			Expression eqText2 = HeatTransferEquations.outOfPlaneHeatFluxEquation(appContext);
			add(eqText2);			
		}

		if (feature.getApplfeatureID().toString().equals(HeatDB.Res.OutOfPlaneConvectiveCooling.name())){
			EquationText eqText = buildEquation(appContext, transientAnalysis, false, false, true);
			add(eqText);		
			Expression eqText2 = HeatTransferEquations.outOfPlaneConvectionEquation(appContext);
			add(eqText2);
		}
	
		if (feature.getApplfeatureID().toString().equals(HeatDB.Res.OutOfPlaneRadiation.name())){
			EquationText eqText = buildEquation(appContext, transientAnalysis, false, false, true);
			add(eqText);
			Expression eqText2 = HeatTransferEquations.outOfPlaneRadiationEquation(appContext);
			add(eqText2);
		}
		
		// The "Pair" prefix lets the paired variant of a feature get the same equations as the
		// plain one.
		if (feature.getApplfeatureID().toString().equals(HeatDB.Res.InsulationContinuity.name())
			|| feature.getApplfeatureID().toString().equals(
				"Pair" + HeatDB.Res.InsulationContinuity.name())
			) {
			// Renders q = 0 with only the 0 highlighted.
			EquationText eqText = new EquationText("0").highlight();
			add(new EquationText("q = ").appendEquation(eqText));
		}

		if (feature.getApplfeatureID().toString().equals(HeatDB.Res.ShellHeatFluxEdge.name())
			|| feature.getApplfeatureID().toString().equals(
				"Pair" + HeatDB.Res.ShellHeatFluxEdge.name())
			) {
			add(HeatTransferEquations.heatFluxEquation(appContext, false, feature, true));
	    }
		
		if (feature.getApplfeatureID().toString().equals(HeatDB.Res.ShellRadiation.name())
			|| feature.getApplfeatureID().toString().equals(
				"Pair" + HeatDB.Res.ShellRadiation.name())
			) {
			add(HeatTransferEquations.ambientRadiationEquation(appContext, false, true));
	    }
	
		if (feature.getApplfeatureID().toString().equals(HeatDB.Res.TemperatureEdge.name())
			|| feature.getApplfeatureID().toString().equals(
				"Pair" + HeatDB.Res.TemperatureEdge.name())
			) {
			add(HeatTransferEquations.temperatureEquation());
		}

		if (feature.getApplfeatureID().toString().equals(HeatDB.Res.ShellEdgeHeatSource.name())
			|| feature.getApplfeatureID().toString().equals(
				"Pair" + HeatDB.Res.ShellEdgeHeatSource.name())
			) {
			// Same "q = " pattern as the insulation case, with qe highlighted on the right.
			EquationText eqText = new EquationText(HeatDB.Var.qe.symbol()).highlight();
			add(new EquationText("q = ").appendEquation(eqText));
		}
			
		if ( feature.getApplfeatureID().toString().equals(HeatDB.Res.ShellPointHeatSource.name())
			|| feature.getApplfeatureID().toString().equals(
				"Pair" + HeatDB.Res.ShellPointHeatSource.name())
			) {
			// Same pattern again with Qp as the highlighted right side.
			EquationText eqText = new EquationText(HeatDB.Var.Qp.symbol()).highlight();
			add(new EquationText("q = ").appendEquation(eqText));
		}
	}
}
