/*
 * Builds a symmetric 3x3 matrix of pairwise dot products of three expressions g1, g2 and g3. It
 * publishes that matrix as gij, and its double-dot product with itself as gijij, on the feature's
 * selection, or on the application mode's selection when no feature is given. Each g comes from
 * calling the expression function d on two arguments: a triplet that repeats one coordinate name,
 * and a position vector rx whose entries depend on axisymmetry and dimension.
 */
package com.zentaria.transport.boundary;

import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.Appl2Model.VarAssign;
import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.util.SpaceDim;
import com.zentaria.applapi.util.ExprUtil;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.model.internal.LocalSelection;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.util.TransportDB;

public class MetricTensorAssign implements PhysicsHook{

	public void defineVariables(Appl2Model var, AppContext pContext, PhysicsFeature pPhysFeature) {
		// True only when the maximum space dimension is 3, which decides whether rx gets xi3 as
		// its third entry.
		boolean is3D =  pContext.getSDimMax()==3 ? true:false;
		boolean axisSymmetry = pContext.isAxisymmetric();
		
		LocalSelection sel = (pPhysFeature == null) ?
	            pContext.getModelApplMode().selection() :
	            pPhysFeature.selection();

		SpaceDim sdim =  pContext.getSDim(var.getFrame());
		
		 	
		//create Coordinates
		Expression coords = new Expression(pContext.getSDim(var.getFrame()), null, pContext.getSDim(var.getFrame()).getCoordNames());
		ExprUtil.resolve(coords);
		
		String[] znames = coords.getEntries(new int[0]);
		// Each i triplet repeats one resolved coordinate name three times; for coordinate names
		// {x, y, z}, i1 is {x, x, x} and i3 is {z, z, z}.
		Expression i1 = new Expression(pContext.getSDim(var.getFrame()),null, new String[]{znames[0],znames[0],znames[0]});
		Expression i2 = new Expression(pContext.getSDim(var.getFrame()),null, new String[]{znames[1],znames[1],znames[1]});
		Expression i3 = new Expression(pContext.getSDim(var.getFrame()),null, new String[]{znames[2],znames[2],znames[2]});
		ExprUtil.resolve(i1);ExprUtil.resolve(i2);ExprUtil.resolve(i3);

		
		Expression rx;

		// Axisymmetric models put xi2 third with a zero middle entry; otherwise a 2D model gets
		// {xi1, xi2, 0} and a 3D model gets {xi1, xi2, xi3}.
		if (axisSymmetry) {
			rx = new Expression( pContext.getSDim(var.getFrame()), null,
					new String[]{"xi1", "0", "xi2"});
		}else{
			rx = new Expression( pContext.getSDim(var.getFrame()), null,
					new String[]{"xi1","xi2", is3D ? "xi3":"0" });

		}

		Expression g1 = ExprUtil.call("d", new Expression[]{i1, rx});
		Expression g2 = ExprUtil.call("d", new Expression[]{i2, rx});
		Expression g3= ExprUtil.call("d", new Expression[]{i3, rx});


		// symmetric matrix of the pairwise products of g1, g2 and g3
		String[][]  mat = new String[3][3];
		mat[0][0]=g1.dot(g1).toString();	
		mat[0][1]=g1.dot(g2).toString();
		mat[1][0]=mat[0][1];
		mat[1][1]=g2.dot(g2).toString();
		mat[0][2]=g1.dot(g3).toString();
		mat[2][0]=mat[0][2];
		mat[1][2]=g2.dot(g3).toString();
		mat[2][1]=mat[1][2];
		mat[2][2]=g3.dot(g3).toString();
		Expression gij = new Expression(sdim,null,mat);
		
		var.defineVariable(TransportDB.Var.gij, 
				gij,
				sel, VarAssign.f, VarAssign.a);	
		// gijij is built from the same gij expression and uses the same selection and assignment
		// flags.
		Expression gijij = gij.doubleDot(gij);
		var.defineVariable(TransportDB.Var.gijij, 
				gijij,
				sel, VarAssign.f, VarAssign.a);	
	}

	
	
	

}
