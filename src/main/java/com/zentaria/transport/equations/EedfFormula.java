/*
 * Builds the electron energy distribution formula selected by the eedf model property, optionally
 * followed by lines that define its coefficients. Formulas collect in a Vector in display order,
 * main formula first, and are added as one array at the end. Maxwellian, Druyvesteyn and
 * Generalized share the shape f(ebar) = c phi^{-3/2} beta1 exp(-(ebar beta2/phi)^k), with c and k
 * being 1, 2 and g respectively. The bolt choice gives a balance of an energy-space derivative
 * instead.
 */
package com.zentaria.transport.equations;

import static com.zentaria.transport.util.PlasmaDB.Var.*;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.EquationSet;
import com.zentaria.applapi.ExpressionBuilder;
import com.zentaria.transport.util.PlasmaDB.Res;
import com.zentaria.transport.util.PlasmaDB.Var;

import java.util.Vector;

public class EedfFormula extends EquationSet {
	public EedfFormula(AppContext ac, boolean withCoefficients) {
		Vector f = new Vector();
		String eedfn = ac.getModelApplProp(Res.eedf.name()).getString(Res.eedf.name());
		// elcoll is true only when the eecolls property equals On; it adds the a(ne/Nn) terms to
		// the bolt coefficients.
		boolean elcoll = ac.getModelApplProp(Res.eecolls.name()).getString(Res.eecolls.name()).equals(Res.On.name());

		ExpressionBuilder fe = new ExpressionBuilder();
		// An eedf value matching none of the four names leaves f empty, so an empty array is added
		// and no formula appears.
		if (eedfn.equals(Res.Maxwellian.name())) {
			fe.append(Var.f.symbol()).append("(" + ebar.symbol() + ")");
			fe.append(" = ").append(phi.symbol()).append("^{-3/2}");
			fe.append(beta1.symbol()).append("\\textrm{exp}(-(").append(ebar.symbol());
			fe.append(beta2.symbol()).append("/").append(phi.symbol()).append("))");
			f.add(fe);
			if (withCoefficients) {
				ExpressionBuilder feCoef = new ExpressionBuilder();
				// beta1 and beta2 are shown as Gamma-function ratios; the Druyvesteyn form uses
				// the arguments 5/4 and 3/4, and the Generalized form puts g inside each argument.
				feCoef.append(beta1.symbol()).append(" = ").append("\\Gamma(5/2)^{3/2} \\Gamma(3/2)^{-5/2}, ");
				feCoef.append(beta2.symbol()).append(" = ").append("\\Gamma(5/2) \\Gamma(3/2)^{-1}");
				f.add(feCoef);
			}
		} else if (eedfn.equals(Res.Druyvesteyn.name())) {
			fe.append(Var.f.symbol()).append("(" + ebar.symbol() + ")");
			fe.append(" = 2").append(phi.symbol()).append("^{-3/2}");
			fe.append(beta1.symbol()).append("\\textrm{exp}(-(").append(ebar.symbol());
			fe.append(beta2.symbol()).append("/").append(phi.symbol()).append(")^2)");
			f.add(fe);
			if (withCoefficients) {
				ExpressionBuilder feCoef = new ExpressionBuilder();
				feCoef.append(beta1.symbol()).append(" = ").append("\\Gamma(5/4)^{3/2} \\Gamma(3/4)^{-5/2}, ");
				feCoef.append(beta2.symbol()).append(" = ").append("\\Gamma(5/4) \\Gamma(3/4)^{-1}");
				f.add(feCoef);
			}
		} else if (eedfn.equals(Res.Generalized.name())) {
			fe.append(Var.f.symbol()).append("(" + ebar.symbol() + ")");
			fe.append(" = g").append(phi.symbol()).append("^{-3/2}");
			fe.append(beta1.symbol()).append("\\textrm{exp}(-(").append(ebar.symbol());
			fe.append(beta2.symbol()).append("/").append(phi.symbol()).append(")^g)");
			f.add(fe);
			if (withCoefficients) {
				ExpressionBuilder feCoef = new ExpressionBuilder();
				feCoef.append(beta1.symbol()).append(" = ").append("\\Gamma(5/2g)^{3/2} \\Gamma(3/2g)^{-5/2}, ");
				feCoef.append(beta2.symbol()).append(" = ").append("\\Gamma(5/2g) \\Gamma(3/2g)^{-1}");
				f.add(feCoef);
			}
		} else if (eedfn.equals(Res.bolt.name())) {
			// bb1 is Wbar f minus Dbar times df/debar; the derivative of bb1 with respect to ebar
			// is set equal to Sb.
			ExpressionBuilder bb1 = new ExpressionBuilder();
			bb1.append("\\left(").append(Wbar.symbol()).append(Var.f.symbol());
			bb1.append(" - ").append(Dbar.symbol()).partialDerivative(Var.f.symbol(), ebar.symbol()).append("\\right)");
			fe.frac("\\partial", "\\partial" + ebar.symbol()).appendExpression(bb1);
			fe.append(" = ").append(Sb.symbol());
			f.add(fe);

			if (withCoefficients) {
				ExpressionBuilder cWbar = new ExpressionBuilder();
				cWbar.append(Wbar.symbol()).append(" = ").append(gamma.symbol()).append(ebar.symbol());
				cWbar.append("^2").append(sige.symbol());
				// With elcoll, the term -3a(ne/Nn)A1 is appended after gamma ebar^2 sige.
				if (elcoll) {
					cWbar.append("-3a").append("\\left(").frac(ne.symbol(),Nn.symbol()).append("\\right)");
					cWbar.append(A1.symbol());
				}
				f.add(cWbar);
				ExpressionBuilder cDbar = new ExpressionBuilder();
				// Dbar is gamma/3 (E/Nn)^2 (ebar/sige) plus gamma k_b Tg/q ebar^2 sige, followed
				// by 2a(ne/Nn)(A2 + ebar^{3/2} A3) when elcoll is set.
				cDbar.append(Dbar.symbol()).append(" = ").frac(gamma.symbol(),"3");
				cDbar.append("\\left(").frac("E",Nn.symbol()).append("\\right)^2");
				cDbar.append("\\left(").frac(ebar.symbol(),sige.symbol()).append("\\right)");
				cDbar.append(" + ").frac(gamma.symbol()+" k_b "+Tg.symbol(),"q");
				cDbar.append(ebar.symbol()).append("^2").append(sige.symbol());
				if (elcoll) {
					cDbar.append("2a").append("\\left(").frac(ne.symbol(),Nn.symbol()).append("\\right)");
					cDbar.append("(").append(A2.symbol()).append(" + ").append(ebar.symbol()).append("^{3/2}");
					cDbar.append(A3.symbol()).append(")");
				}
				f.add(cDbar);
				ExpressionBuilder cSbar = new ExpressionBuilder();
				// Sb is shown as a sum of inelastic source terms.
				cSbar.append(Sb.symbol()).append(" = ").append("\\sum{").append("S_{\\textrm{inelastic}}}");
				f.add(cSbar);
			}
		}
		// Passing an ExpressionBuilder array to toArray gives an array of that type, which works
		// because every element added is an ExpressionBuilder.
		this.addEquations((ExpressionBuilder[])f.toArray(new ExpressionBuilder[0]));
	}
}
