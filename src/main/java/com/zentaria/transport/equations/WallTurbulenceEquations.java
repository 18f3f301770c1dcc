/*
 * Builds the LaTeX wall boundary conditions for a flow model, choosing the set of equations by the
 * RANS model read from the context's turbulence property. Every branch first writes a velocity
 * condition into the shared main builder, then adds model-specific conditions for the turbulence
 * variables, mostly through BoundaryEquations helpers. volumeMode switches each branch to symbols
 * subscripted with component. neumannBC and duplicateSymb are only spliced into the equation text.
 */
package com.zentaria.transport.equations;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.EquationBuilder;
import com.zentaria.applapi.EquationGroup;
import com.zentaria.applapi.variables.VariableDB;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.transport.model.TurbulenceProperty;
import com.zentaria.transport.util.TransportDB;
import com.zentaria.transport.util.TurbModelEnum;

public class WallTurbulenceEquations extends EquationGroup {

	public WallTurbulenceEquations(
			final AppContext appctx, 
			final boolean tangEquation, 
			final boolean volumeMode,
			final String duplicateSymb, 
			final String neumannBC,
			final String component) {
		
		// The model stays none when the context has no turbulence property, which sends
		// construction to the default branch with only the u = uwall condition.
		TurbModelEnum.RANSModel model = TurbModelEnum.RANSModel.none;
		if (appctx.hasProp(TransportDB.Res.TurbulenceProperty.name())) {
			final TurbulenceProperty prop = (TurbulenceProperty) appctx.getProp(TransportDB.Res.TurbulenceProperty.name());
			model = prop.getRansModel(appctx);
		}
		
		// *** CALCULATE SYMBOLS ***
		final EquationBuilder main = new EquationBuilder();
		final String u = EquationBuilder.quantitySymbol(appctx, PhysicalQuantityID.VELOCITY, true, new String[0]);
		final String n = VariableDB.ApiVar.a.symbol();
		// The epsilon symbol is kept in a variable named sigma. The keps branch writes it as the
		// second turbulence variable, while komega uses omega.
		final String sigma = "\\epsilon";
		final String omega = "\\omega";

		// *** ADD SEVERAL EQUATIONS ABOUT THE WALL ***
		final String p = EquationBuilder.quantitySymbol(appctx, PhysicalQuantityID.PRESSURE, true, new String[0]);
		// default sits first but still catches every model not named by a case, none included, and
		// its break keeps it from falling into lowRekeps.
		switch (model) {
		default:

			// Dirichlet BC
			if (!volumeMode) {
				final String udash = u;
				main.append(udash + " = " + TransportDB.Var.uwall.symbol()).finish();
				addEquations(main);
			} else {
				// In volume mode the velocity gets a roman subscript; for example, component x
				// turns the velocity symbol into its _\textrm{x} form.
				final String componentU = u+"_\\textrm{"+component+"}";

				final String udash = componentU;
				main.append(udash + " = " + TransportDB.Var.uwall.symbol()).finish();
				addEquations(main);
			}

			break;

			// lowRekeps adds the velocity condition without finish and takes the k and epsilon
			// wall conditions from lowReEquations. The volume branch instead passes
			// component-suffixed k and epsilon, plus component, to lowReEquationsRef.
			case lowRekeps:

			// version for duplicate edges
			if (!volumeMode) {
				final String k = EquationBuilder.quantitySymbol(appctx, PhysicalQuantityID.TURBULENTKINETICENERGY, false);

				// Dirichlet BC
				main.append(u + " = " + TransportDB.Var.uwall.symbol()); 
				addEquations(main);

				addEquations(BoundaryEquations.lowReEquations(appctx, k, sigma, neumannBC, duplicateSymb));
				break;
			} else {
				// Boundary Feature in a volume mode or a duplicated volume mode
				final String k = EquationBuilder.quantitySymbol(appctx, PhysicalQuantityID.TURBULENTKINETICENERGY, false) + "_\\textrm{" + component + "}";
				final String uwall = TransportDB.Var.uwall.symbol();
				final String sigma_rel = sigma + "_" + component;

				final String u_rel = u + "_\\textrm{" + component + "}";
				// Dirichlet BC
				main.append(u_rel + " = " + uwall); 
				addEquations(main);

				addEquations(BoundaryEquations.lowReEquationsRef(appctx, k, sigma_rel, neumannBC, duplicateSymb, component));
				break;
			}

		// SA adds a single turbulence wall condition: nutildeWallEquation outside volume mode, and
		// turbulentViscosityEquation with component inside it.
		case SA:

			//Boundary Feature not in a duplicated volume mode
			if (!volumeMode) {
				// Dirichlet BC
				main.append(u + " = " + TransportDB.Var.uwall.symbol()); 
				addEquations(main);

				addEquations(BoundaryEquations.nutildeWallEquation(appctx));
				break;
			} else {
				final String uwall = TransportDB.Var.uwall.symbol();
				final String u_rel = u + "_\\textrm{" + component + "}";
				// Dirichlet BC
				main.append(u_rel + " = " + uwall); 
				addEquations(main);

				addEquations(BoundaryEquations.turbulentViscosityEquation(appctx, component));
				break;
			}

		// keps and komega share one body. The model is tested again only when writing the epsilon
		// or omega wall condition.
		case keps:
		case komega:

			//Boundary Feature not in a duplicated volume mode
			if (!volumeMode) {
				final String u_rel = BoundaryEquations.appendSubscript(u, "rel");
				final String u_rel_t = BoundaryEquations.appendSubscript(u, "rel, tang");
				final String k = EquationBuilder.quantitySymbol(appctx, PhysicalQuantityID.TURBULENTKINETICENERGY, false);

				// no penetration
				main.append(u_rel + " \\cdot{} " + n + " = 0 ").finish();
				addEquations(main);

				// relative tangential velocity is non zero
				final EquationBuilder uRelRelation = new EquationBuilder();
				// The traction term from buildStressTensor, built with fixed flags plus
				// tangEquation, is multiplied by n and set equal to -neumannBC u_tau/delta_w+
				// times the tangential relative velocity inside an aligned block.
				uRelRelation.append(BoundaryEquations.buildStressTensor(false, tangEquation, true, true, false, u, p, k) + n);
				uRelRelation.append(" = ").align();
				uRelRelation.append(" - " + neumannBC).fraction(TransportDB.Var.u_tau.symbol(), TransportDB.Var.d_w_plus.symbol());
				uRelRelation.append(u_rel_t).endAlign();
				addEquations(uRelRelation);

				// u_n = 0, projection for u_rel_t
				final EquationBuilder uRelDefinition = new EquationBuilder();
				uRelDefinition.append(u_rel + " = " + u + " - " + TransportDB.Var.uwall.symbol()).lineBreak();
				uRelDefinition.append(u_rel_t + " = ").append(BoundaryEquations.projectionEquation(u_rel)); 
				addEquations(uRelDefinition);

				// conditions for k and for epsilon or omega
				final EquationBuilder kZero = new EquationBuilder();
				kZero.append(BoundaryEquations.zeroDerivativeEquation(k)).lineBreak();
				kZero.align();
				// For keps this writes epsilon = -neumannBC C_mu k^2 / (kappav delta_w+
				// {duplicateSymb}). For komega it writes omega = -neumannBC k / (kappav delta_w+
				// {duplicateSymb}).
				if (model == TurbModelEnum.RANSModel.keps)
					kZero.append(sigma + " = - " + neumannBC).
					fraction(TransportDB.Var.C_mu.symbol() + " " + k + "^2", TransportDB.Var.kappav.symbol() +
							TransportDB.Var.d_w_plus.symbol() + " { " + duplicateSymb + "}");
				else
					kZero.append(omega + " = - " + neumannBC).
					fraction(k, TransportDB.Var.kappav.symbol() +
							TransportDB.Var.d_w_plus.symbol() + " { " + duplicateSymb + "}");
				kZero.endAlign();
				addEquations(kZero);

				break;
			} else {
				//Boundary Feature in a duplicated volume mode

				final String u_rel = BoundaryEquations.appendSubscript(u, "rel,"+component);
				final String u_rel_t = BoundaryEquations.appendSubscript(u, "rel, tang,"+component);
				// In the duplicated volume mode the velocity, k, wall distance and friction
				// velocity all carry the component subscript; component y, for example, gives
				// \delta_{\textrm{w,y}}^+ and u_{\tau,y}.
				final String u_ref = EquationBuilder.quantitySymbol(appctx, PhysicalQuantityID.VELOCITY, true, new String[0]) + "_\\textrm{" + component + "}";
				final String k = EquationBuilder.quantitySymbol(appctx, PhysicalQuantityID.TURBULENTKINETICENERGY, false) + "_\\textrm{" + component + "}";
				final String d_w_plus = "\\delta_{\\textrm{w,"+component+"}}^+";
				final String u_tau = "u_{\\tau,"+component+"}";
				final String uwall = TransportDB.Var.uwall.symbol();
				final String sigma_rel = sigma + "_" + component;
				final String omega_rel = omega + "_" + component;

				// no penetration
				main.append(u_rel + " \\cdot{} " + n + " = 0 ").finish();
				addEquations(main);

				// relative tangential velocity is non zero
				final EquationBuilder uRelRelation = new EquationBuilder();
				// The traction term is multiplied by (- n) only when component is the same String
				// instance as the literal "u". Any other reference gets n.
				if (component == "u") {
					uRelRelation.append(BoundaryEquations.buildStressTensorWithTurbulence(false, tangEquation, volumeMode, true, false, true, u_ref, p, k, component) + "(- " + n + " ) ");
				} else {
					uRelRelation.append(BoundaryEquations.buildStressTensorWithTurbulence(false, tangEquation, volumeMode, true, false, true, u_ref, p, k, component) + n);
				}
				uRelRelation.append(" = ").align();
				uRelRelation.append(" - " + neumannBC).fraction(u_tau, d_w_plus);
				uRelRelation.append(u_rel_t).endAlign();
				addEquations(uRelRelation);

				// u_n = 0, projection for u_rel_t
				final EquationBuilder uRelDefinition = new EquationBuilder();
				// u_rel is defined from the component-subscripted u_ref rather than from plain u.
				uRelDefinition.append(u_rel + " = " + u_ref + " - " + uwall).lineBreak();
				uRelDefinition.append(u_rel_t + " = ").append(BoundaryEquations.projectionEquation(u_rel)); 
				addEquations(uRelDefinition);

				// conditions for k and for epsilon or omega
				final EquationBuilder kZero = new EquationBuilder();
				kZero.append(BoundaryEquations.zeroDerivativeEquation(k)).lineBreak();
				kZero.align();
				// This makes the same epsilon or omega choice as the non-volume branch, with
				// component-subscripted left sides and wall distance.
				if (model == TurbModelEnum.RANSModel.keps) 
					kZero.append(sigma_rel + " = - " + neumannBC).
					fraction(TransportDB.Var.C_mu.symbol() + " " + k + "^2", TransportDB.Var.kappav.symbol() +
							d_w_plus + " { " + duplicateSymb + "}");
				else
					kZero.append(omega_rel + " = - " + neumannBC).
					fraction(k, TransportDB.Var.kappav.symbol() +
							d_w_plus + " { " + duplicateSymb + "}");
				kZero.endAlign();

				addEquations(kZero);

				break;
			}
		}
		
	}

}
