/*
 * Builds LaTeX display equations for a moving wall and registers them on the EquationSet through
 * addEquation. The three-argument constructor adds only the coordinate differential from
 * coordinateDerivative. The two-argument constructor adds two groups: a velocity equality, and a
 * barred time derivative of x taken at fixed X. Both groups are set to the vwall symbol.
 */
package com.zentaria.transport.equations;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.EquationGroup;
import com.zentaria.applapi.EquationSet;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.transport.util.TransportDB;

public class MovingWallEquations extends EquationSet
{

	/**
	 * Set only by coordinateDerivative, so it stays null after the two-argument constructor.
	 */
	protected String coordinateName;

	/**
	 * Set only by the two-argument constructor, from the symbol the context gives for VELOCITY.
	 */
	protected String velocityName;

	public MovingWallEquations(AppContext appContext,
                             com.zentaria.model.internal.StudyFeature studyFeat,boolean includeEq)
	{
		addEquation(coordinateDerivative(appContext,studyFeat,includeEq));

	}

	public MovingWallEquations(AppContext appContext,com.zentaria.model.internal.StudyFeature studyFeat)
	{

	  EquationGroup gv =
	    new EquationGroup();

	  EquationGroup gr =
	    new EquationGroup();

	  velocityName = EquationGroup.quantitySymbol(appContext,PhysicalQuantityID.VELOCITY,true);

	  gv.append(velocityName).
	    append(" =  ").append(TransportDB.Var.vwall.symbol()).markEquation();

	  gr.append("\\left. \\left(\\frac{\\partial \\mathbf x}{\\partial t}\\right) \\right| ").
	    append(" _{\\mathbf X}");

    gr.
      append(" = ").appendBarred(TransportDB.Var.vwall.symbol());


		addEquation(gv);
		addEquation(gr);

	}

	public EquationGroup coordinateDerivative(AppContext appContext, com.zentaria.model.internal.StudyFeature studyFeat, boolean includeEq)
	{

		EquationGroup g2 = new EquationGroup();

		coordinateName = "\\mathbf x";
		g2.append("d".concat(coordinateName));
		g2.append(" = ");
		g2.append(" d ".concat(coordinateName).concat("( r_\\textrm{bp}").concat("\\;"));
		g2.append(" ,  \\;\\;  \\omega  \\; , \\; \\;  t ");
		g2.append(")");
		// When includeEq is false the group is returned unmarked; the three-argument constructor
		// passes its flag straight through.
		if(includeEq)g2.markEquation();
		return g2;

	}


}
