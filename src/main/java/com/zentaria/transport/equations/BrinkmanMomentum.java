/*
 * Assembles display formulas of the Brinkman momentum and continuity equations as an EquationSet
 * built with ExpressionBuilder. Each constructor calls buildMomentumEquation once, with flags that
 * choose which terms to highlight or frame. That method first stores the velocity and pressure
 * symbols in fields that buildInertiaTerm and buildBrinkmanStress read, so those helpers give
 * valid text only after it has set them. The result holds three parts: a momentum line, a
 * continuation line with drag, source and force terms, and a continuity line, which is left out
 * when a Forchheimer or volume force term is being shown.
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
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.util.TransportDB.Res;
import com.zentaria.transport.util.TransportDB.Var;

public class BrinkmanMomentum extends EquationSet {

	private String velocityVar;
	private String pressureVar;

	/**
	 * Shows the whole set: consd is passed on as the framing flag consp, and no feature term is
	 * highlighted.
	 */
	public BrinkmanMomentum(AppContext ac, StudyFeature sf, boolean consd) {
		this.addEquationSet(buildMomentumEquation(ac,sf,consd,false,false,false));
	}

	/**
	 * Picks the term to highlight by matching the feature ID against VolumeForce, Forchheimer and
	 * MassSource; an ID that matches none of them adds no equations.
	 */
	public BrinkmanMomentum(AppContext ac, StudyFeature sf, PhysicsFeature phf) {
		if (phf.getApplfeatureID().toString().equals(Res.VolumeForce.name())) {
			this.addEquationSet(buildMomentumEquation(ac,sf,false,false,true,false));
		}
		if (phf.getApplfeatureID().toString().equals(Res.Forchheimer.name())) {
			this.addEquationSet(buildMomentumEquation(ac,sf,false,true,false,false));
		}
		if (phf.getApplfeatureID().toString().equals(Res.MassSource.name())) {
			this.addEquationSet(buildMomentumEquation(ac,sf,false,false,false,true));
		}
	}

	public EquationSet buildMomentumEquation(AppContext ac, StudyFeature sf, boolean consp, boolean forch, boolean volf, boolean masf) {
	    EquationSet eqs = new EquationSet();

	    // These fields must be set here, before buildInertiaTerm and buildBrinkmanStress run,
	    // because both helpers read them.
	    velocityVar = ExpressionBuilder.quantityVariable(ac, PhysicalQuantityID.VELOCITY, true, new String[0]);
	    pressureVar = ExpressionBuilder.quantitySymbol(ac, PhysicalQuantityID.PRESSURE, false);
	    
	    Physics physics = ac.getModelApplMode();
	    boolean stationary = AnalysisQuery.hasAnalysis((AppContext)physics.getApp(), sf, physics, new AnalysisID[]{ComAnalysisID.Stationary});
	    boolean transient1 = AnalysisQuery.hasAnalysis((AppContext)physics.getApp(), sf, physics, new AnalysisID[]{ComAnalysisID.Transient});
	    boolean compressible = false;
	    // Without a compressibility property the flow counts as incompressible, which selects the
	    // simpler continuity form further down.
	    if (ac.getProp(Res.CompressibilityProperty.name()) != null) {
	    	compressible = ac.getModelApplProp(Res.CompressibilityProperty.name()).getParamValue(Res.Compressibility.name()).getString().equals(Res.CompressibleMALT03.name());
	    }

	    // A StokesBrinkmanProp value of "0" sets stokes, and stokes makes buildInertiaTerm add the
	    // convective part.
	    boolean stokes = ac.getModelApplProp(Res.StokesFlowProp.name()).getParamValue(Res.StokesBrinkmanProp.name()).get().equals("0");

	    String rhorf = rho.symbol();

	    ExpressionBuilder eqm = new ExpressionBuilder();
	    eqm = buildInertiaTerm(velocityVar, stationary, transient1, stokes, rhorf);
	    eqm.append(" = ").append("\\nabla \\cdot{}");
	    
	    eqm.appendExpression(buildBrinkmanStress(compressible, rhorf));

	    // The builder returned by framed replaces eqm, so the framed version is the one added to
	    // the set.
	    if (consp) {
	    	eqm = eqm.framed();
	    }

	    eqs.addEquation(eqm);

	    // Drag, source and volume force terms of the momentum equation
	    ExpressionBuilder eqb = new ExpressionBuilder().continuation();

	    // Produces -(mu/kappabr + betaF|u| + Qbr)u + F; each highlight marks the part that belongs
	    // to the feature shown, e.g. forch without consp highlights only betaF|u|, while consp
	    // alone highlights mu/kappabr and the trailing velocity.
	    eqb.append(" - \\left(");
	    if (consp && !forch) {
	    	eqb.beginHighlight();
	    }
	    eqb.frac(mu.symbol(), kappabr.symbol());
	    if (consp && !forch) {
	    	eqb.endHighlight();
	    }

	    eqb.append(" + ");
	    if (!consp && forch) {
	    	eqb.highlight(betaF.symbol()+"\\mid{}"+velocityVar+"\\mid{} ");
	    } else {
	    	eqb.append(betaF.symbol()+"\\mid{}"+velocityVar+"\\mid{} ");
	    }
	    eqb.append(" + ");
	    if (masf) {
	        eqb.highlight(Qbr.symbol());
	    } else {
	        eqb.append(Qbr.symbol());
	    }
	    eqb.append("\\right)");
	    if (consp && !forch) {
	    	eqb.highlight(velocityVar);
	    } else {
	    	eqb.append(velocityVar);
	    }

	    eqb.append(" + ");
	    // F is highlighted only when the volume force feature is shown.
	    eqs.addEquation(volf ? eqb.highlight(Var.F.symbol()) : eqb.append(Var.F.symbol()));

	    if (!forch && !volf) {
	    	ExpressionBuilder de = new ExpressionBuilder();
	    	// A compressible transient case gives d(epsilon_p rho)/dt + div(rho u) = Qbr; a
	    	// compressible case without a transient study drops the time term; an incompressible
	    	// case gives rho div u = Qbr.
	    	if (compressible) {
	    		if (transient1) {
	    			de.partialDerivative("("+epsilon_p.symbol()+rhorf+")", "t").append(" + ");
	    		}
	          de.append("\\nabla \\cdot{} ("+rhorf+velocityVar+" )");
	        } else {
	          de.append(rhorf+" \\nabla \\cdot{}"+velocityVar);
	        }

	        if (consp) {
	        	de = de.framed();
	        }

	        if (masf) {
	        	de = de.append(" = ").highlight(Qbr.symbol());
	        } else {
	        	de = de.append(" = "+Qbr.symbol());
	        }

	        eqs.addEquation(de);
	    }
	    return eqs;
	}

	/**
	 * Returns rho/epsilon_p times the time derivative plus, when stokes is set, (u·∇)u/epsilon_p
	 * inside parentheses; the convective part reads the velocityVar field as well as varc. With
	 * neither term it discards eq and returns a new "0" builder. For example, transient without
	 * stokes yields rho/epsilon_p du/dt without parentheses.
	 */
	private ExpressionBuilder buildInertiaTerm(String varc, boolean stationary, boolean transient1, boolean stokes, String rhorf) {
		ExpressionBuilder eq = new ExpressionBuilder();
		eq.frac(rhorf, epsilon_p.symbol()).append("\\; ");

		if (stokes) {
			eq.append("\\left(");
		}
		if (transient1) {
			eq.partialDerivative(varc, "t");
		}
		if (stokes) {
			if (transient1) {
				eq.append(" + ");
			}
			eq.append(" ( " + velocityVar + "\\cdot{} \\nabla )").frac(varc,epsilon_p.symbol());
		}

		if (!transient1 && !stokes) {
			return new ExpressionBuilder().append("0");
		} else {
			if (stokes) {
				eq.append("\\right)");
			}
			return eq;
		}
	}

    /**
     * Builds [-pI + mu/epsilon_p(∇u + (∇u)^T) - 2mu/(3 epsilon_p)(∇·u)I]; the caller appends this
     * after "= ∇·", so the divergence applies to the whole bracket.
     */
    private ExpressionBuilder buildBrinkmanStress(boolean compressible, String rhorf) {
    	ExpressionBuilder wn = new ExpressionBuilder();
    	String imat = "\\boldsymbol{I} ";
    	String muf = mu.symbol();
        wn.append(" \\left[ ");
        wn.append(" - " + pressureVar + imat + " + ");
        wn.frac(muf, epsilon_p.symbol());
        wn.append("\\left( \\nabla "+velocityVar+" +  (\\nabla "+velocityVar+")^T" + "\\right)");
        wn.append(" - ")
                .frac("2"+muf,"3"+epsilon_p.symbol())
                .append(" (\\nabla \\cdot{}" + velocityVar+" ) "+imat);
        wn.append(" \\right] ");
        return wn;
    }
}
