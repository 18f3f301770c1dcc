/*
 * Assembles the equation set shown for a gas property feature; the work is done in the static
 * builder, which returns a new EquationSet and leaves this instance empty. The heat equation
 * always comes first. For an idealGas fluid type, one or two relations follow, chosen by the
 * feature's q and o settings. High-Mach flow property equations are appended last when the default
 * model is HighMachNumberFlowModel.
 */
package com.zentaria.transport.equations;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.EquationSet;
import com.zentaria.applapi.EquationText;
import com.zentaria.applapi.PhysicalQuantityNames;
import com.zentaria.model.analysis.AnalysisID;
import com.zentaria.model.analysis.ComAnalysisID;
import com.zentaria.model.internal.StudyFeature;
import com.zentaria.model.internal.physics.Physics;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.physics.util.PhysicsDB;
import com.zentaria.transport.util.HeatDB;
import com.zentaria.transport.util.TransportDB;

public class GasPropertyEquations extends EquationSet {
	public GasPropertyEquations() {
	}	
	public static EquationSet buildGasPropertyEquations(StudyFeature feature, PhysicsFeature physicsFeature1,AppContext appContext) {
			
		EquationSet eqSet = new EquationSet();
		EquationText eqText = new EquationText();
		EquationText eqText2 = new EquationText();

		Physics pModel = appContext.getModelApplMode(); 
		AppContext app = (AppContext) pModel.getApp();
		// True when the study includes a Transient analysis; it is passed as the first flag of
		// heatEquation.
		boolean isTimeDependent = PhysicalQuantityNames.hasAnalysis(app, feature,pModel, new AnalysisID[]{ComAnalysisID.Transient});

	
		// The flags are positional, so only their order matters. The one near the end is true only
		// when the outOfPlaneProperty exists and its value is "1"; the null check guards the
		// property lookup.
		EquationText heatEq = HeatTransferEquations.heatEquation(
				appContext, isTimeDependent, false, true,
				false, false, false, false, false, true, true, false, false, false,
				false, false, false, (appContext.getProp(
				HeatDB.Res.outOfPlaneProperty.name()) != null) &&
				(appContext.getModelApplProp(
				HeatDB.Res.outOfPlaneProperty.name()).
				getParamValue(
				HeatDB.Res.outOfPlaneProperty.name()).get()
				.equals("1")), false,
				false);

			// Add heat transfer equations.
			eqSet.add(heatEq);
			 // Only the idealGas fluid type adds relations; any other type yields just the heat
			 // equation and possibly the high-Mach equations.
			 if ((physicsFeature1.getString(HeatDB.Res.fluidType.name())).equals
				(TransportDB.Res.idealGas.name())) {
				 // The t and s values of q choose between two forms of the W relation. If q is
				 // neither, this block adds nothing.
				 if ((physicsFeature1.getString(
						PhysicsDB.Res.q.name())).equals
						 (PhysicsDB.Res.t.name())) {	
					 // Renders W = pA over (ac T).
					 eqText.append(PhysicsDB.Var.W.symbol()).append(" = ").append("\\frac {" + HeatDB.Var.pA.symbol() + "}{("
								+ PhysicsDB.Var.ac.symbol() + " " + TransportDB.Var.T.symbol() + ")}");
						eqSet.add(eqText);
						// The j relation is nested inside each q branch, so it appears only after
						// a W relation, and only when o equals p.
						if ((physicsFeature1.getString(
								PhysicsDB.Res.o.name())).equals
								(PhysicsDB.Res.p.name())) {
							// Renders j = gamma ac over (gamma - 1).
							eqText2.append(PhysicsDB.Var.j.symbol()).append(" = ").append("\\frac {" + TransportDB.Var.gamma.symbol() + " "
									+ PhysicsDB.Var.ac.symbol() + "}{(" + TransportDB.Var.gamma.symbol() + " - 1)}");
							eqSet.add(eqText2);			
						 }
				 }
				 else if ((physicsFeature1.getString(
							PhysicsDB.Res.q.name())).equals
							 (PhysicsDB.Res.s.name())) {
					 // This form multiplies pA by F and uses R_g in place of ac, giving W = F pA
					 // over (R_g T).
					 eqText.append(PhysicsDB.Var.W.symbol()).append(" = ").append("\\frac {" + PhysicsDB.Var.F.symbol() + " "+ HeatDB.Var.pA.symbol() + 
								"}{(R_{g} " + TransportDB.Var.T.symbol() + ")}"); 
						eqSet.add(eqText);
						if ((physicsFeature1.getString(
								PhysicsDB.Res.o.name())).equals
								(PhysicsDB.Res.p.name())) {
							eqText2.append(PhysicsDB.Var.j.symbol()).append(" = ").append("\\frac {" + TransportDB.Var.gamma.symbol() + " "
									+ "R_{g}" + "}{" +PhysicsDB.Var.F.symbol() +"(" + TransportDB.Var.gamma.symbol() + " - 1)}");
							eqSet.add(eqText2);
						 }
		
		 		}
			}
			// Runs whatever the fluid type is. It reads the DefaultModelType parameter from the
			// DefaultModel property, and the null check guards that lookup.
			if (appContext.getProp(HeatDB.Res.DefaultModel.name()) != null &&  appContext.getModelApplProp(HeatDB.Res.DefaultModel.name()).getParamValue(HeatDB.Res.DefaultModelType.name()).get().equals(TransportDB.Res.HighMachNumberFlowModel.name()) ) {
				// Add "Flow properties" equations for high Mach number.
				eqSet.add(HeatTransferEquations.highMachFlowProperties());
				// The flow properties go in before highMachNumberFlow(true), which fixes their
				// display order.
				eqSet.add(HeatTransferEquations.highMachNumberFlow(true));
			}
			
			
		// The set's order is: heat equation, W relation, j relation, high-Mach equations, with
		// absent ones skipped.
		return eqSet;
	}

}
