/*
 * Static helpers that build model definitions for a plasma physics interface. The selection
 * helpers find the governing plasma or convection-diffusion feature, widen the physics selection
 * with feature selections, and collect the surface reactions that involve a species. The function
 * builders turn a feature's stored x/y tables into interpolation functions, or create an analytic
 * shape function, and return a name or call expression for other code to place into variables. The
 * expression builders assemble piecewise temperature polynomials from per-species variables, using
 * 0/1 comparison factors so that one temperature range applies at a time.
 */
package com.zentaria.transport.crosssection;

import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.MultiphysicsMode;
import com.zentaria.applapi.PhysicalQuantityNames;
import com.zentaria.applapi.util.SpaceDim;
import com.zentaria.applapi.util.SelectionUtil;
import com.zentaria.applapi.util.ExprUtil;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.model.applapi.VariableDataBase;
import com.zentaria.model.internal.FunctionFeature;
import com.zentaria.model.internal.FunctionFeatureList;
import com.zentaria.model.internal.ModelFactory;
import com.zentaria.model.internal.Selection;
import com.zentaria.model.internal.physics.PhysicalConstantID;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.model.internal.physics.Physics;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.model.param.ParamSpec;
import com.zentaria.transport.reaction.util.ReactionUtil;
import com.zentaria.transport.util.MassTransportDB;
import com.zentaria.transport.util.PlasmaDB;
import com.zentaria.transport.util.RelDB;
import com.zentaria.util.exceptions.FlException;
import com.zentaria.util.methods.ArrayUtil;

import java.util.Iterator;

public class PlasmaFunctions {

	/**
	 * In a multiphysics mode the selection comes from the first feature that findPlasmaFeature
	 * returns, not from the physics itself, so such a feature must exist in that mode; in every
	 * other mode the interface's own selection is returned.
	 */
	public static Selection getPhysicsSelection(Physics physics)
	{
		AppContext ctx = (AppContext)physics.getApp();
		if(ctx instanceof MultiphysicsMode)
		{
			return findPlasmaFeature(physics).selection();
		}
		else
		{
			return physics.getSelection();
		}
	}
	
	/**
	 * Scans the features in iteration order and returns the first one whose application feature ID
	 * equals the name of PlasmaEmModel, PlasmaEsModel or ConvectionDiffusion; returns null when
	 * none matches.
	 */
	public static PhysicsFeature findPlasmaFeature(Physics physics)
	{
		Iterator i = physics.getFeature().iterator();
		while(i.hasNext()) {
			PhysicsFeature physicsFeature = (PhysicsFeature) i.next();
			if(physicsFeature.getApplfeatureID().equals(PlasmaDB.Res.PlasmaEmModel.name()) ||
				physicsFeature.getApplfeatureID().equals(PlasmaDB.Res.PlasmaEsModel.name()) ||
				physicsFeature.getApplfeatureID().equals(MassTransportDB.Res.ConvectionDiffusion.name()))
			{
				return physicsFeature;
			}
				
		}
		return null;
	}
	
	// add the selections of all reaction, electron impact reaction and species features to the plasma selection
	public static void addReactionSelections(Physics physics)
	{
		// Gathers features of the three type names and merges each one's entities in turn; when
		// none are found, the selection is left unchanged.
		PhysicsFeature pf[] = ReactionUtil.findFeatures(physics, RelDB.Res.Reaction.name(), RelDB.Res.ElectronImpactReaction.name(), RelDB.Res.Species.name());
		for(PhysicsFeature p: pf)
		{
			addFeatureSelection(physics, p);
		}
	}
	
	/* adds the selection of PhysicsFeature feature to the Physics feature selection*/
	public static void addFeatureSelection(Physics physics, PhysicsFeature feature)
	{
		// This writes into whatever getPhysicsSelection returns, so in multiphysics mode it is the
		// plasma feature's selection that grows, not the interface's.
		SelectionUtil.addEntities(getPhysicsSelection(physics), feature.selection());
	}
	
	/**
	 * Builds a fresh boundary selection one dimension below the space dimension (dimension 2 in a
	 * 3D model). It then unions in the selection of each surface reaction whose species list
	 * contains this feature's species name. For example, with species "e", two reactions listing
	 * "e" and one that does not, the result covers the first two reactions only.
	 */
	public static Selection getSurfaceReactionSelection(Physics physics, PhysicsFeature feature)
	{
		Selection plasmaSel = ModelFactory.eINSTANCE.createSelection();
		plasmaSel.setModelRef(physics.getModel());
		// start with an empty boundary selection
		plasmaSel.geom(physics.geom(), (((AppContext) physics.getApp()).getNSDims() - 1) ).add(new int[] {});
		// The match below uses equals, so it is exact and case-sensitive; a reaction that lists
		// the name twice is unioned twice.
		String specName = (String) feature.getString(RelDB.Var.specName.name());
		PhysicsFeature[] sr = ReactionUtil.findFeatures(physics, RelDB.Res.SurfaceReaction.name());
		
		// add the selection of every surface reaction that involves this species
		for (PhysicsFeature r : sr) {
			String[] specList = r.getStringArray(RelDB.Res.Species.name());

			for(String species : specList) {
				if(species.equals(specName)) {
					// The union result is reassigned, so plasmaSel always holds the combined
					// selection built so far.
					plasmaSel = plasmaSel.union(r.selection());
				}
			}
		}
		return plasmaSel;
	}
	
	/**
	 * Creates an interpolation function from the feature's xdata and ydata tables and returns its
	 * name. The base name is "sig" plus "_" + group value + "_" + mode identifier; for example,
	 * group value "2" in mode "plas" gives "sig_2_plas". The name that addFunction returns, not
	 * the base, is stored as funcname and returned.
	 */
	public static String createSigInterpFunc(Appl2Model m, AppContext ctx, PhysicsFeature reactionFeat, VariableDataBase groupVar) {
		
		String tag_sfx = new StringBuilder().append("_").append(reactionFeat.getParamValue(groupVar.name()).getString()).append("_").append(ctx.getModelApplMode().identifier()).toString();
		String fName = m.addFunction(new StringBuilder().append(PlasmaDB.Var.sig.name()).append(tag_sfx).toString(), "Interpolation", true);
		FunctionFeature f = PhysicalQuantityNames.getFunction(ctx, fName);
		f.set("funcname", fName);
		
		ParamSpec cSpec = reactionFeat.getSpec(PlasmaDB.Var.xdata.name());
		
		// Get the x and y data table specs
		String[] xVals = reactionFeat.getParamValue(PlasmaDB.Var.xdata.name()).getStringArray(cSpec);

		// Each table is read with its own spec, so cSpec is fetched again before ydata is read.
		cSpec = reactionFeat.getSpec(PlasmaDB.Var.ydata.name());
		String[] yVals = reactionFeat.getParamValue(PlasmaDB.Var.ydata.name()).getStringArray(cSpec);
		
		// set the data for the interpolation function
		if(xVals.length == yVals.length)
		{
			// Row i holds x in column 0 and y in column 1; for example, x={1,10} and y={0.1,0.5}
			// give rows (1,0.1) and (10,0.5). When the two arrays differ in length, no rows are
			// written, but the function is still created and returned.
			for(int i = 0; i < xVals.length; i++)
			{
				f.setIndex("table", xVals[i], i, 0);
				f.setIndex("table", yVals[i], i, 1);
			}
		}
		
		// Every function built in this class is marked as derived from the feature whose data it
		// uses.
		f.setDerivedFrom(reactionFeat);
		
		return fName;
	}
	
	/**
	 * Returns a call expression rather than a bare name. The stored mobility specification selects
	 * either the EfieldVMobilityData tables or the RedEfieldVMobilityData tables. An interpolation
	 * function is built from those tables and wrapped as scope prefix + function name + "(" + xVal
	 * + ")".
	 */
	public static String createMobilityInterpFunc(Appl2Model m, AppContext ctx, PhysicsFeature mobilityFeature, VariableDataBase groupVar) {
		
		String tag_sfx = new StringBuilder().append("_").append(mobilityFeature.getParamValue(groupVar.name()).getString()).append("_").append(ctx.getModelApplMode().identifier()).toString();
		String f2Name = "";
		
		String f1Name = "";
		String exprName = "";
		FunctionFeature f = null;
		String h = m.getScopePrefix();
		
		// xVal is the norm of the element-wise absolute value of the electric potential gradient
		// in the model's space dimension; both branches use it as the interpolation argument.
		Expression xVal = ((Expression) m.quantity( PhysicalQuantityID.ELECTRICPOTENTIAL, new String[]{} )).grad( m.getSpaceDim() ).apply( "abs" ).norm();
		
		// Use the Mobility based on Electric Field cross section determination
		if(mobilityFeature.getString(PlasmaDB.Var.MobilityEFieldSpecification.name()).equals(PlasmaDB.Res.EfieldVMobilityData.name()))
		{
			// For example, suffix "_2_plas" gives "emue_int_2_plas". addFunction is called with
			// false here, and the call expression in this branch is built from f1Name.
			f1Name = new StringBuilder().append("emue").append("_int").append(tag_sfx).toString();
			
			f2Name = m.addFunction(f1Name, "Interpolation", false);
			f = PhysicalQuantityNames.getFunction(ctx, f2Name);
			
			ParamSpec cSpec = mobilityFeature.getSpec(PlasmaDB.Var.efield_mueXdata.name());
			// Get the x and y data table specs
			String[] xVals = mobilityFeature.getParamValue(PlasmaDB.Var.efield_mueXdata.name()).getStringArray(cSpec);
			cSpec = mobilityFeature.getSpec(PlasmaDB.Var.efield_mueYdata.name());
			String[] yVals = mobilityFeature.getParamValue(PlasmaDB.Var.efield_mueYdata.name()).getStringArray(cSpec);
			
			// set the data for the interpolation function
			if(xVals.length == yVals.length)
			{
				// Same row layout as in createSigInterpFunc; when the lengths differ, the table
				// stays empty.
				for(int i = 0; i < xVals.length; i++)
				{
					f.setIndex("table", xVals[i], i, 0);
					f.setIndex("table", yVals[i], i, 1);	
				}
			}
			exprName = new StringBuilder().append(h).append(f1Name).append("(").append(xVal.toString()).append(")").toString();
		}
		else if(mobilityFeature.getString(PlasmaDB.Var.MobilityEFieldSpecification.name()).equals(PlasmaDB.Res.RedEfieldVMobilityData.name()))
		{
		    // In this branch the function is created under f2Name, for example
		    // "redemue_interp_2_plas", and the call expression uses that same name.
		    f1Name = new StringBuilder().append("redemue").append("_int").append(tag_sfx).toString();
		    f2Name = new StringBuilder().append("redemue_interp").append(tag_sfx).toString();
            f = PhysicalQuantityNames.getFunction(ctx, m.addFunction(f2Name, "Interpolation", false));
            ParamSpec cSpec = mobilityFeature.getSpec(PlasmaDB.Var.redefield_mueXdata.name());
            // Get the x and y data table specs
            String[] xVals = mobilityFeature.getParamValue(PlasmaDB.Var.redefield_mueXdata.name()).getStringArray(cSpec);
            cSpec = mobilityFeature.getSpec(PlasmaDB.Var.redefield_mueYdata.name());
            String[] yVals = mobilityFeature.getParamValue(PlasmaDB.Var.redefield_mueYdata.name()).getStringArray(cSpec);
            
            // set the data for the interpolation function
            if(xVals.length == yVals.length)
            {
                // Same row layout as above; mismatched x and y lengths leave the table empty.
                for(int i = 0; i < xVals.length; i++)
                {
                    f.setIndex("table", xVals[i], i, 0);
                    f.setIndex("table", yVals[i], i, 1); 
                }
            }
            // build the expression to call the interpolation function
            exprName = new StringBuilder().append(h).append(f2Name).append("(").append(xVal.toString()).append(")").toString();
		}
		else
		{
			// Reached for any other specification value; no function is created on this path.
			throw new FlException("Unsupported efield vs. mue interpolation data type passed to addEletricFieldMobilityInterpFunc");
		}
		
		f.setDerivedFrom(mobilityFeature);
		
		return exprName;
	}
	
	
	
	/**
	 * Unlike the other builders, the base name has no group or mode suffix: it is var's name plus
	 * "_interp", so a var named mu gives "mu_interp". The function is created through addFunction
	 * with true, and the name it returns is the one used from then on.
	 */
	public static String createInterpFunc(Appl2Model m, AppContext ctx, PhysicsFeature reactionFeat, VariableDataBase var, PlasmaDB.Var xdata, PlasmaDB.Var ydata) {
		String fName = m.addFunction(new StringBuilder().append(var.name()).append("_interp").toString(), "Interpolation", true);
		FunctionFeature f = PhysicalQuantityNames.getFunction(ctx, fName);
		f.set("funcname", fName);
		
		ParamSpec cSpec = reactionFeat.getSpec(xdata.name());
		
		// Get the x and y data table specs
		String[] xVals = reactionFeat.getParamValue(xdata.name()).getStringArray(cSpec);

		cSpec = reactionFeat.getSpec(ydata.name());
		String[] yVals = reactionFeat.getParamValue(ydata.name()).getStringArray(cSpec);
		
		// set the data for the interpolation function
		if(xVals.length == yVals.length)
		{
			// Rows pair x in column 0 with y in column 1; unequal array lengths leave the table
			// empty.
			for(int i = 0; i < xVals.length; i++)
			{
				f.setIndex("table", xVals[i], i, 0);
				f.setIndex("table", yVals[i], i, 1);
			}
		}
		// The scope prefix goes in front of both the function name and its ebar argument in the
		// returned call, so the table is evaluated at the scoped ebar variable.
		String h = "";
		h = m.getScopePrefix();
		
		f.setDerivedFrom(reactionFeat);
		// build the expression to call the interpolation function
		return new StringBuilder().append(h).append(fName).append("(").append(h).append(PlasmaDB.Var.ebar).append(")").toString();
	}
		
	/**
	 * Creates an analytic function through createFunction with a unique tag built from "f" plus
	 * the group/mode suffix, for example "f_2_plas". Its argument list and formula are then filled
	 * in. The returned tag also serves as the function name, because createFunction sets funcname
	 * to it.
	 */
	public static String createAnalyticFunc(Appl2Model m, AppContext ctx, PhysicsFeature reactionFeat, VariableDataBase groupVar) {
		String tag_sfx = new StringBuilder().append("_").append(reactionFeat.getParamValue(groupVar.name()).getString()).append("_").append(ctx.getModelApplMode().identifier()).toString();
		String fName = createFunction(new StringBuilder().append("f").append(tag_sfx).toString(), "Analytic", true, m, ctx, reactionFeat);
		FunctionFeature f = PhysicalQuantityNames.getFunction(ctx, fName);
		f.set("funcname", fName);
		
		// set the arguments of the analytic function
		f.set("args", "eps, phi, g, b1, b2");
		// set the base definition of the analytic shape function
		f.set("expr", "g*phi^(-1.5)*b1*exp(-(eps*b2/phi)^g)");
		
		f.setDerivedFrom(reactionFeat);
		
		return fName;
	}
	
	/**
     * Creates a function feature in the current model.
     * 
     * @param baseTag the tag, or the base of the tag if unique is set
     * @param nativeName the function type
     * @param unique whether a unique tag is made from baseTag
     * @return the tag of the new function feature
     */
    private static String createFunction(String baseTag, String nativeName, boolean unique, Appl2Model m, AppContext ctx, PhysicsFeature reactionFeat)
    {
    	FunctionFeatureList fList = m.getModel().func();
        // With unique set, the function list derives the tag from baseTag through uniquetag;
        // otherwise baseTag is used exactly as given.
        String newTag = unique ? fList.uniquetag(baseTag) : baseTag;
        FunctionFeature func = (FunctionFeature)fList.create(newTag, nativeName);
        func.set("funcname", newTag);
        
        func.setDerivedFrom(reactionFeat);

        // Registers the function in the model definitions under the feature's scopeDot() text
        // followed directly by the new tag.
        m.getDefinitions().addFunctions(new StringBuilder().append(reactionFeat.scopeDot()).append(newTag).toString(), null);
        return newTag;
    }

		
	
	/**
	 * Utility routine to create a diagonal matrix expression with the elements for the diagonal
	 * given by varString, e.g. tempvar
	 * result is of the form: [[tempvar,0,0];[0,tempvar,0];[0,0,tempvar]]
	 * 
	 * @param varString the diagonal entry
	 * @return the diagonal matrix expression
	 */
	public static Expression createDiagonalMatrix(Appl2Model m, String varString) {
		// The grid comes from createMatrix for size 3 and the model's space dimension. Only cells
		// with i == j are overwritten, so off-diagonal cells keep whatever createMatrix put there.
		String[][] diagElem = ExprUtil.createMatrix(3, new SpaceDim[] { m.getSpaceDim() }).getEntries(new int[] {});
        
        // i runs over the column count and j over the row count; this works as intended because
        // the grid is square, so only diagonal cells are written.
        for(int i = 0; i < diagElem[0].length; i++) {
            for(int j = 0; j < diagElem.length; j++) {
                if (i == j) { 
                	diagElem[i][j] = varString;
                }
            }   
        }
    	Expression result = new Expression(m.getSpaceDim(), null, diagElem);
    	
		return result;
	}
	
	
	/**
	 * Utility routine to create the piecewise NASA polynomial enthalpy expression
	 * R*T*(a1 + a2*T/2 + a3*T^2/3 + a4*T^3/4 + a5*T^4/5 + a6/T) for a species
	 * 
	 * 
	 * @param m
	 * @param speciesFeature
	 * @return
	 */
	public static Expression createPiecewiseQuarticExpr(Appl2Model m, AppContext ctx, PhysicsFeature speciesFeature) {
		PhysicsFeature mFeature = speciesFeature; 
		// The suffix is "_" + species name, so a species "Ar" reads Tlo, Tmid and Thi from
		// variables with suffix "_Ar" on the feature's selection.
		String sfx = new StringBuilder().append("_").append(SpeciesUtil2.getSpeciesName(speciesFeature)).toString(); 
		String R = PhysicalConstantID.UNIVERSAL_GAS_CONSTANT.varName();
		String F = PhysicalConstantID.FARADAY_CONSTANT.varName();
		String T = m.variable(RelDB.Var.T).toString();

		String Tlo =  m.variable(RelDB.Var.Tlo, sfx, mFeature.selection()).toString();
		String Tmid = m.variable(RelDB.Var.Tmid, sfx, mFeature.selection()).toString();
		String Thi =  m.variable(RelDB.Var.Thi, sfx, mFeature.selection()).toString();
		String aLo[] = new String [7]; 
		String aHi[] = new String [7];
		for(int i = 0; i < aLo.length; i++)
		{
			// Coefficient variables take the 1-based index followed by the species suffix, so i=0
			// with sfx "_Ar" gives suffix "1_Ar". Seven are fetched per range, while this formula
			// uses a1..a6 only.
			aLo[i] = m.variable(RelDB.Var.aLo, new StringBuilder().append(i+1).append(sfx).toString(), mFeature.selection()).toString();
			aHi[i] = m.variable(RelDB.Var.aHi, new StringBuilder().append(i+1).append(sfx).toString(), mFeature.selection()).toString();
		}
		com.zentaria.applapi.variables.ExpressionBuilder expr = new com.zentaria.applapi.variables.ExpressionBuilder();

		// Four segments are summed, each multiplied by 0/1 comparison factors so that exactly one
		// contributes: T<=Tlo, Tlo<T<=Tmid, Tmid<T<=Thi, and T>Thi. Outside [Tlo,Thi] the
		// polynomial is evaluated at the nearest bound. For example, T=200 with Tlo=300 yields
		// R*Tlo*(polynomial at Tlo).
		expr.append(R).append("*(");
		
		expr.append("(").append(T).append("<=").append(Tlo).append(")*").append(Tlo).append("*(");
		// The factors follow a_k*T^(k-1)/k: 0.5 for a2, ^2/3 for a3, 0.25 for a4, 0.2 for a5, plus
		// a6 divided by the temperature.
		expr.append(aLo[0]).append("+").append("0.5*").append(aLo[1]).append("*").append(Tlo).append("+").append(aLo[2]).append("*");
		expr.append(Tlo).append("^2/3").append("+").append("0.25*").append(aLo[3]).append("*").append(Tlo).append("^3").append("+").append("0.2*").append(aLo[4]);
		expr.append("*").append(Tlo).append("^4+").append(aLo[5]).append("/").append(Tlo).append(")");
		
		// A strict > on the lower bound and <= on the upper bound put a boundary temperature in
		// only one segment; for example, T equal to Tmid falls in this segment, not the next.
		expr.append("+(").append(T).append(">").append(Tlo).append(")*(").append(T).append("<=").append(Tmid).append(")*").append(T).append("*(");
		expr.append(aLo[0]).append("+").append("0.5*").append(aLo[1]).append("*").append(T).append("+").append(aLo[2]).append("*").append(T).append("^2/3").append("+").append("0.25*");
		expr.append(aLo[3]).append("*").append(T).append("^3").append("+").append("0.2*").append(aLo[4]);
		expr.append("*").append(T).append("^4+").append(aLo[5]).append("/").append(T).append(")");
		
		expr.append("+(").append(T).append(">").append(Tmid).append(")*(").append(T).append("<=").append(Thi).append(")*").append(T).append("*(");
		expr.append(aHi[0]).append("+").append("0.5*").append(aHi[1]).append("*").append(T).append("+").append(aHi[2]).append("*").append(T).append("^2/3").append("+").append("0.25*");
		expr.append(aHi[3]).append("*").append(T).append("^3").append("+").append("0.2*").append(aHi[4]);
		expr.append("*").append(T).append("^4+").append(aHi[5]).append("/").append(T).append(")");
		
		expr.append("+(").append(T).append(">").append(Thi).append(")*").append(Thi).append("*(");
		expr.append(aHi[0]).append("+").append("0.5*").append(aHi[1]).append("*").append(Thi).append("+").append(aHi[2]).append("*").append(Thi).append("^2/3").append("+").append("0.25*");
		expr.append(aHi[3]).append("*").append(Thi).append("^3").append("+").append("0.2*").append(aHi[4]);
		expr.append("*").append(Thi).append("^4+").append(aHi[5]).append("/").append(Thi).append(")");
		
		// Closes the R*( group opened at the start, so R multiplies all four segments.
		expr.append(")");
		
		// Only features of type Species get the extra term hadd times the Faraday constant, added
		// outside the R factor.
		if(mFeature.getApplfeatureID().equals(RelDB.Res.Species.name()))
		{
			String hadd = m.variable(PlasmaDB.Var.hadd, sfx, mFeature.selection()).toString();
			expr.append("+(").append(hadd).append("*").append(F).append(")");
		}
		
		// The assembled text is wrapped as one Expression; no parsing or checking happens in this
		// method.
		Expression dCPExpr = new Expression(expr.toString());
		
		return dCPExpr;
	}
	
	/**
	 * Utility routine to create the piecewise NASA polynomial heat capacity expression
	 * R*(a1 + a2*T + a3*T^2 + a4*T^3 + a5*T^4) for a species
	 * 
	 * 
	 * @param m
	 * @param speciesFeature
	 * @return
	 */
	public static Expression createPiecewisePolyExpr(Appl2Model m, AppContext ctx, PhysicsFeature speciesFeature) {
		PhysicsFeature mFeature = speciesFeature; 
		String sfx = new StringBuilder().append("_").append(SpeciesUtil2.getSpeciesName(speciesFeature)).toString(); 
		String R = PhysicalConstantID.UNIVERSAL_GAS_CONSTANT.varName();
		String T = m.variable(RelDB.Var.T).toString();

		String Tlo =  m.variable(RelDB.Var.Tlo, sfx, mFeature.selection()).toString();
		String Tmid = m.variable(RelDB.Var.Tmid, sfx, mFeature.selection()).toString();
		String Thi =  m.variable(RelDB.Var.Thi, sfx, mFeature.selection()).toString();
		String aLo[] = new String [7]; 
		String aHi[] = new String [7];
		for(int i = 0; i < aLo.length; i++)
		{
			aLo[i] = m.variable(RelDB.Var.aLo, new StringBuilder().append(i+1).append(sfx).toString(), mFeature.selection()).toString();
			aHi[i] = m.variable(RelDB.Var.aHi, new StringBuilder().append(i+1).append(sfx).toString(), mFeature.selection()).toString();
		}
		com.zentaria.applapi.variables.ExpressionBuilder expr = new com.zentaria.applapi.variables.ExpressionBuilder();

		// Uses the same four-segment 0/1 selection and clamping to [Tlo,Thi] as the enthalpy, but
		// without the temperature factor and with a1..a5 only. For example, when Tlo<T<=Tmid it
		// evaluates R*(a1+a2*T+a3*T^2+a4*T^3+a5*T^4) with the low-range coefficients.
		expr.append(R).append("*(");
		
		expr.append("(").append(T).append("<=").append(Tlo).append(")*(");
		expr.append(aLo[0]).append("+").append(aLo[1]).append("*").append(Tlo).append("+").append(aLo[2]).append("*").append(Tlo).append("^2").append("+");
		expr.append(aLo[3]).append("*").append(Tlo).append("^3").append("+").append(aLo[4]).append("*").append(Tlo).append("^4").append(")");
		
		expr.append("+(").append(T).append(">").append(Tlo).append(")*(").append(T).append("<=").append(Tmid).append(")*(");
		expr.append(aLo[0]).append("+").append(aLo[1]).append("*").append(T).append("+").append(aLo[2]).append("*").append(T).append("^2").append("+");
		expr.append(aLo[3]).append("*").append(T).append("^3").append("+").append(aLo[4]).append("*").append(T).append("^4").append(")");
		
		expr.append("+(").append(T).append(">").append(Tmid).append(")*(").append(T).append("<=").append(Thi).append(")*(");
		expr.append(aHi[0]).append("+").append(aHi[1]).append("*").append(T).append("+").append(aHi[2]).append("*").append(T).append("^2").append("+");
		expr.append(aHi[3]).append("*").append(T).append("^3").append("+").append(aHi[4]).append("*").append(T).append("^4").append(")");
		
		expr.append("+(").append(T).append(">").append(Thi).append(")*(");
		expr.append(aHi[0]).append("+").append(aHi[1]).append("*").append(Thi).append("+").append(aHi[2]).append("*").append(Thi).append("^2").append("+");
		// The last segment closes both its own group and the outer R*( group with "))".
		expr.append(aHi[3]).append("*").append(Thi).append("^3").append("+").append(aHi[4]).append("*").append(Thi).append("^4").append("))");
		
		Expression dCPExpr = new Expression(expr.toString());
		
		return dCPExpr;
	}
	
	/**
	 * Utility routine to create the piecewise NASA polynomial entropy expression
	 * R*(a1*log(T) + a2*T + a3*T^2/2 + a4*T^3/3 + a5*T^4/4 + a7) for a species
	 * 
	 * 
	 * @param m
	 * @param speciesFeature
	 * @return
	 */
	public static Expression createPiecewiseLogExpr(Appl2Model m, AppContext ctx, PhysicsFeature speciesFeature) {
		PhysicsFeature mFeature = speciesFeature; 
		String sfx = new StringBuilder().append("_").append(SpeciesUtil2.getSpeciesName(speciesFeature)).toString(); 
		String R = PhysicalConstantID.UNIVERSAL_GAS_CONSTANT.varName();
		String T = m.variable(RelDB.Var.T).toString();

		String Tlo =  m.variable(RelDB.Var.Tlo, sfx, mFeature.selection()).toString();
		String Tmid = m.variable(RelDB.Var.Tmid, sfx, mFeature.selection()).toString();
		String Thi =  m.variable(RelDB.Var.Thi, sfx, mFeature.selection()).toString();
		String aLo[] = new String [7]; 
		String aHi[] = new String [7];
		for(int i = 0; i < aLo.length; i++)
		{
			aLo[i] = m.variable(RelDB.Var.aLo, new StringBuilder().append(i+1).append(sfx).toString(), mFeature.selection()).toString();
			aHi[i] = m.variable(RelDB.Var.aHi, new StringBuilder().append(i+1).append(sfx).toString(), mFeature.selection()).toString();
		}
		com.zentaria.applapi.variables.ExpressionBuilder expr = new com.zentaria.applapi.variables.ExpressionBuilder();

		// Uses the same segment selection and clamping. Each segment is
		// a1*log(T)+a2*T+0.5*a3*T^2+a4*T^3/3+0.25*a5*T^4+a7, with a7 read from index 6 of each
		// coefficient array and a6 left out.
		expr.append(R).append("*(");
		
		expr.append("(").append(T).append("<=").append(Tlo).append(")*(");
		expr.append(aLo[0]).append("*log(").append(Tlo).append(")+").append(aLo[1]).append("*").append(Tlo).append("+0.5*");
		expr.append(aLo[2]).append("*").append(Tlo).append("^2").append("+").append(aLo[3]).append("*").append(Tlo).append("^3/3+0.25*");
		expr.append(aLo[4]).append("*").append(Tlo).append("^4+").append(aLo[6]).append(")");
		
		expr.append("+(").append(T).append(">").append(Tlo).append(")*(").append(T).append("<=").append(Tmid).append(")*(");
		expr.append(aLo[0]).append("*log(").append(T).append(")+").append(aLo[1]).append("*").append(T).append("+0.5*");
		expr.append(aLo[2]).append("*").append(T).append("^2").append("+").append(aLo[3]).append("*").append(T).append("^3/3+0.25*");
		expr.append(aLo[4]).append("*").append(T).append("^4+").append(aLo[6]).append(")");
		
		expr.append("+(").append(T).append(">").append(Tmid).append(")*(").append(T).append("<=").append(Thi).append(")*(");
		expr.append(aHi[0]).append("*log(").append(T).append(")+").append(aHi[1]).append("*").append(T).append("+0.5*");
		expr.append(aHi[2]).append("*").append(T).append("^2").append("+").append(aHi[3]).append("*").append(T).append("^3/3+0.25*");
		expr.append(aHi[4]).append("*").append(T).append("^4+").append(aHi[6]).append(")");

		expr.append("+(").append(T).append(">").append(Thi).append(")*(");
		expr.append(aHi[0]).append("*log(").append(Thi).append(")+").append(aHi[1]).append("*").append(Thi).append("+0.5*");
		expr.append(aHi[2]).append("*").append(Thi).append("^2").append("+").append(aHi[3]).append("*").append(Thi).append("^3/3+0.25*");
		// As in the other builders, the final "))" closes the last segment and the R*( group
		// together.
		expr.append(aHi[4]).append("*").append(Thi).append("^4+").append(aHi[6]).append("))");
		
		Expression dCPExpr = new Expression(expr.toString());
		
		return dCPExpr;
	}
}
