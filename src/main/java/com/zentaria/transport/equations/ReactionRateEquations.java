/*
 * Builds the rate-law display for a reaction feature according to its rType. irrev and rev give a
 * rate r built from kf and, for rev, kr, with optional Arrhenius-style lines when Af or Ar is
 * active and kr = kf/Keq0 when setKeq0 is "1". equil gives Keq as a quotient of concentration
 * products. The Keq0 expression is built first but added only in the cases where Keq0 is not
 * active.
 */
package com.zentaria.transport.equations;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.EquationSet;
import com.zentaria.applapi.EquationText;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.util.RelDB;

import java.util.Vector;

public class ReactionRateEquations extends EquationSet {

	public ReactionRateEquations(AppContext appContext, PhysicsFeature feature) {

		// The index letter depends on the application mode ID: "i" for ReactionEngineering and "k"
		// otherwise, giving for example \prod_{k=1}^{Q} c_k^{\nu}.
		String elementName = "i";
		if (appContext.getApplModeID().getID().equals(RelDB.Res.ReactionEngineering.name())) {
			elementName = "i";
		}
		else {
			elementName = "k";
		}

		Vector eq = new Vector();
		// An rType other than irrev, rev or equil adds nothing, leaving the set empty.
		String rType = feature.getString(RelDB.Var.rType.name());
		EquationText eqText = new EquationText();
		// Renders Keq0 = exp(-H/R_g T + S/R_g). It is only a candidate line and is added further
		// down in two places.
		eqText.append(RelDB.Var.Keq0.symbol() + " = ");	
		eqText.append(
			   "\\textrm{exp}(-" + RelDB.Var.H.symbol()  + "/R_{g}" + RelDB.Var.T.symbol() + "+" +
			   RelDB.Var.S.symbol() + "/R_{g})"
			  );
		// rev shares the forward term with irrev; the nested check below appends the reverse term.
		if (rType.equals(RelDB.Res.irrev.name()) || rType.equals(RelDB.Res.rev.name())) {
			EquationText eqText2 = new EquationText();
			eqText2.append(RelDB.Var.r.symbol()).append(" = ");	 
			eqText2.append(RelDB.Var.kf.symbol()).append("\\prod_{" + elementName + "=1}^{Q}")
				   .append(RelDB.Var.c.symbol() + "_" + elementName);
			eqText2.append("^{\\nu}");
			if (rType.equals(RelDB.Res.rev.name())) {
				eqText2.append(" - ").append(RelDB.Var.kr.symbol())
					   .append("\\prod_{" + elementName + "=1}^{Q}")
					   .append(RelDB.Var.c.symbol() + "_" + elementName);
				eqText2.append("^{\\nu}");
			}
			eq.add(eqText2.highlight());
			if (feature.isActive(RelDB.Var.Af.name())) {
				EquationText eqText3 = new EquationText();
				eqText3.append(RelDB.Var.kf.symbol()).append(" = ");	 
				// Renders kf = Af T^{nf} exp(-Ef/R_g T); the kr line below mirrors it with Ar, nr
				// and Er.
				eqText3.append(RelDB.Var.Af.symbol()).append(RelDB.Var.T.symbol()).append("^{");
				eqText3.append(RelDB.Var.nf.symbol()).append("}\\textrm{exp}(-").append(RelDB.Var.Ef.symbol());
				eqText3.append("/").append("R_g").append(RelDB.Var.T.symbol()).append(")");
				eq.add(eqText3.highlight());
			}
			if (rType.equals(RelDB.Res.rev.name())) {
				if (feature.isActive(RelDB.Var.Ar.name())) {
					EquationText eqText3 = new EquationText();
					eqText3.append(RelDB.Var.kr.symbol()).append(" = ");	 
					eqText3.append(RelDB.Var.Ar.symbol()).append(RelDB.Var.T.symbol()).append("^{");
					eqText3.append(RelDB.Var.nr.symbol()).append("}\\textrm{exp}(-").append(RelDB.Var.Er.symbol());
					eqText3.append("/").append("R_g").append(RelDB.Var.T.symbol()).append(")");
					eq.add(eqText3.highlight());
				}				

				// setKeq0 is compared as the string "1".
				if (feature.getString(RelDB.Var.setKeq0.name()).equals("1")) {
					EquationText eqText3 = new EquationText();
					eqText3.append(RelDB.Var.kr.symbol()).append(" = ");
					eqText3.append(RelDB.Var.kf.symbol()).append("/");
					eqText3.append(RelDB.Var.Keq0.symbol());	
					eq.add(eqText3.highlight());
					
					// The Keq0 definition is appended after kr = kf/Keq0, but only when Keq0 is
					// not active on the feature.
					if (!feature.isActive(RelDB.Var.Keq0.name())) {
						eq.add(eqText.highlight());
					}
				}
			}
		}
		else if (rType.equals(RelDB.Res.equil.name())) {
			EquationText eqText2 = new EquationText();
			EquationText eqText3 = new EquationText();
			EquationText eqText4 = new EquationText();
			eqText3.append("\\prod_{" + elementName + "=1}^{Q}")
				   .append(RelDB.Var.c.symbol() + "_" + elementName)
				   .append("^{")
				   .append("\\nu}");
			eqText4.append("\\prod_{" + elementName + "=1}^{Q}")
				   .append(RelDB.Var.c.symbol() + "_" + elementName)
				   .append("^{")
				   .append("\\nu}");
			// appendQuotient places eqText3 over eqText4 to form Keq.
			eqText2.append(RelDB.Var.Keq.symbol())
					.append(" = ")
					.appendQuotient(eqText3, eqText4);
			eq.add(eqText2.highlight());
			if (!feature.isActive(RelDB.Var.Keq0.name())) {
				eq.add(eqText.highlight());
			}
		}
		// The order in which lines were added to eq becomes their display order in the set.
		addAll((EquationText[])eq.toArray(new EquationText[0]));

	}
	
}
