/*
 * Builds the per-direction symbolic inputs for a discrete-velocity transport model: lattice
 * weights, velocity vectors scaled by the model variable csbgk, and the weighted equilibrium term
 * of each direction. Every method keys on the same nVecDims count and, for weights and velocities,
 * on whether the context reports three spatial dimensions, so index i in one result matches index
 * i in the others. The flux expressions read the indexed model variables e and w rather than the
 * arrays built here, so those variables must be defined for directions 1 to nVecDims before that
 * method runs. Only the counts 15 in 3D and 9 or 12 otherwise get filled values.
 */
package com.zentaria.transport.features.boundary;

import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.util.SpaceDim;
import com.zentaria.applapi.util.ExprUtil;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.applapi.variables.VariableRef;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.util.MflDB;

import java.util.Vector;

public class CubatureRules {
	
	/**
	 * Returns whatever the model already holds for the number-density quantity; the context and
	 * feature arguments are not consulted.
	 */
	public static VariableRef[] numberDensityVariables(Appl2Model model, AppContext context, PhysicsFeature physicsFeature){
		return model.getQuantityVariables(PhysicalQuantityID.NUMBERDENSITY);
	}
	
	// weighted equilibrium distribution per discrete velocity, truncated at the selected order
	public static Expression[] transitionalFluxExpressions(Appl2Model model, AppContext context, PhysicsFeature physicsFeature, int nVecDims, SpaceDim spatialSpaceDim){
		Expression[] expressions = null;
		
		// The order setting is a string taken from the transitional-flow property group and
		// compared by name below; any value other than FirstOrder or SecondOrder selects the
		// fullest expansion.
		String orderOfContinuum = context.getModelApplProp(MflDB.Res.TransitionalFlowProperties.name()).getParamValue(MflDB.Res.SpecifyEquilibriumFunction.name()).getString();
		Expression vForce = model.getVariable(MflDB.Var.csbgk);
		Expression Ueq = model.getVariable(MflDB.Var.ueq);
		Expression Qx = new Expression("0");
		Expression Qy = new Expression("0");
		Expression Qz = new Expression("0");
		Vector exV = new Vector();

		// Direction variables are 1-based (e1, w1, ...), hence i+1, while the returned array is
		// 0-based.
		for(int i=0; i<nVecDims; i++){
			Expression eX = model.getIndexedVariable(MflDB.Var.e,Integer.toString(i+1),physicsFeature.selection());
			Expression W = model.getIndexedVariable(MflDB.Var.w,Integer.toString(i+1),physicsFeature.selection());
			Expression one = new Expression("1");
			// t1 through t6 are built on every pass whatever the order; only the chosen branch
			// uses them, with t4 times (t5 minus t6) forming the cubic term: (e·u)/(6cs²) times
			// ((e·u)²/cs⁴ minus 3u·u/cs²).
			Expression t1 = (eX.dot(Ueq).divide(vForce.power("2")));
			Expression t2 = (eX.dot(Ueq).power("2").divide(new Expression("2").times(vForce.power("4"))));

			Expression t3 = Ueq.dot(Ueq).divide(new Expression("2").times(vForce.power("2")));
			Expression t4 = ((eX.dot(Ueq)).divide(new Expression("6").times(vForce.power("2"))));
			Expression t5 = (eX.dot(Ueq).power("2").divide(new Expression("1").times(vForce.power("4"))));
			Expression t6 = Ueq.dot(Ueq).scale("3").divide(new Expression("1").times(vForce.power("2")));

			// First order keeps w(1 + e·u/cs²); second order adds (e·u)²/(2cs⁴) minus u·u/(2cs²);
			// the last branch also adds the cubic term.
			if(orderOfContinuum.equals(MflDB.Res.FirstOrder.name())){	
				Expression wfeq = W.times((one.plus(t1)));
				exV.add(wfeq);
			}else if(orderOfContinuum.equals(MflDB.Res.SecondOrder.name())){
				Expression wfeq = W.times((one.plus(t1).plus(t2).minus(t3)));
				exV.add(wfeq);
			}else{
				Expression wfeq = W.times((one.plus(t1).plus(t2).minus(t3).plus(t4.times(t5.minus(t6)))));
				exV.add(wfeq);
			}
		}
		
		expressions =(Expression[]) exV.toArray(new Expression[0]);
		
		return expressions;
	}
	
	/**
	 * Each supported set of weights sums to 1, for example 4/9 + 4·(1/9) + 4·(1/36) = 1 for nine
	 * directions.
	 */
	public static Expression[] weights(AppContext context, int nVecDims, SpaceDim spatialSpaceDim){
		Expression[] expressions = null;
		
		// Entries start at 0.0, so any unsupported count returns that many zero weights.
		double Wi[] = new double[nVecDims];
		
		// Any dimension count other than 3 takes the two-dimensional branch.
		if(context.getNSDims() == 3){
			if(nVecDims == 15){
				Wi[0] = 2d/9d;
				// One rest weight of 2/9, six of 1/9 and eight of 1/72: 2/9 + 6/9 + 1/9 = 1.
				for(int i=0; i<6; i++){
					Wi[1+i] = 1d/9d;
				}
				for(int i=0; i<8; i++){
					Wi[7+i] = 1d/72d;
				}
			}
		}else{
			if(nVecDims == 9){
				double w0 = 4d/9d;
				double w1 = 1d/9d;
				double w2 = 1d/36d;
				Wi[0] = w0;
				for(int i=0; i<4; i++){
					Wi[1+i] = w1;
				}
				for(int i=0; i<4; i++){
					Wi[4+1+i] = w2;
				}
			}else if(nVecDims == 12){
				double w0 = 1d/36d;
				// The two irrational weights sum to 10/45, so four of each give 8/9, and with four
				// weights of 1/36 the total is 1.
				double w1 = (5+2*Math.sqrt(5d))/45d;
				double w2 = (5-2*Math.sqrt(5d))/45d;
				for(int i=0; i<4; i++){
					Wi[i] =   w0;
					Wi[4+i] = w1;
					Wi[8+i] = w2;
				}
			}
		}
		
		Vector exV = new Vector();
		for(int i=0; i<nVecDims; i++){
			exV.add(new Expression(Double.toString(Wi[i])));
		}
		expressions =(Expression[]) exV.toArray(new Expression[0]);
		
		return expressions;
	}
	
	
	public static Expression[] velocities(Appl2Model model, AppContext context, PhysicsFeature physicsFeature, int nVecDims, SpaceDim spatialSpaceDim){
		Expression varVForce = model.getVariable(MflDB.Var.csbgk);
		Expression[] eiXs = new Expression[nVecDims];
		Expression[] eiYs = new Expression[nVecDims];
		Expression[] eiZs = new Expression[nVecDims];
		
		// discretized velocity vectors for 3D
		if(context.getNSDims() == 3){
			if(nVecDims == 15){
				// Components are ±√3 or 0 here and only multiplied by csbgk in the loop after the
				// table, unlike the 2D branches which scale inline.
				Expression cx1 = new Expression("3").apply("sqrt");
				Expression cx2 = new Expression("3").apply("sqrt").negate();
				Expression cx3 = new Expression("0");
				//0 (  0, 0, 0)
				eiXs[0] = cx3;
				eiYs[0] = cx3;
				eiZs[0] = cx3;

				//1 (  1, 0, 0)
				eiXs[1] = cx1;
				eiYs[1] = cx3;
				eiZs[1] = cx3;

				//2 (  0, 1, 0)
				eiXs[2] = cx3;
				eiYs[2] = cx1;
				eiZs[2] = cx3;

				//3 (  0, 0, 1)
				eiXs[3] = cx3;
				eiYs[3] = cx3;
				eiZs[3] = cx1;

				//4 (  -1, 0, 0)
				eiXs[4] = cx2;
				eiYs[4] = cx3;
				eiZs[4] = cx3;

				//5 (  0, -1, 0)
				eiXs[5] = cx3;
				eiYs[5] = cx2;
				eiZs[5] = cx3;

				//6 (  0, 0, -1)
				eiXs[6] = cx3;
				eiYs[6] = cx3;
				eiZs[6] = cx2;

				//7 (  1, 1, 1)
				eiXs[7] = cx1;
				eiYs[7] = cx1;
				eiZs[7] = cx1;

				//8 (  -1, 1, 1)
				eiXs[8] = cx2;
				eiYs[8] = cx1;
				eiZs[8] = cx1;

				//9 (  1, -1, 1)
				eiXs[9] = cx1;
				eiYs[9] = cx2;
				eiZs[9] = cx1;

				//10 (  1, 1, -1)
				eiXs[10] = cx1;
				eiYs[10] = cx1;
				eiZs[10] = cx2;

				//11 (  -1, -1, 1)
				eiXs[11] = cx2;
				eiYs[11] = cx2;
				eiZs[11] = cx1;

				//12 (  1, -1, -1)
				eiXs[12] = cx1;
				eiYs[12] = cx2;
				eiZs[12] = cx2;

				//13 (  -1, 1, -1)
				eiXs[13] = cx2;
				eiYs[13] = cx1;
				eiZs[13] = cx2;

				//14 (  -1, -1, -1)
				eiXs[14] = cx2;
				eiYs[14] = cx2;
				eiZs[14] = cx2;

				for(int i=0; i<nVecDims; i++){
					eiXs[i] = eiXs[i].times(varVForce);
					eiYs[i] = eiYs[i].times(varVForce);
					eiZs[i] = eiZs[i].times(varVForce);
				}

			}
		// discretized velocity vectors for 2D	
		}else{
			if(nVecDims == 9){
				// h0 gives axis angles h·π/2 and th0 gives diagonal angles th·π/4; for th=1 the
				// diagonal component is √6·cos(π/4) = √3, matching the √3 length of the axis
				// directions.
				int[] h0 = new int[]{0, 1, 2, 3};
				int[] th0 = new int[]{1, 3, 5, 7};

				eiXs[0] = new Expression("0");
				eiYs[0] = new Expression("0");
				eiZs[0] = new Expression("0");
				for(int i=0; i<4; i++){
					Expression h0I = new Expression(Integer.toString(h0[i]));
					Expression th0I = new Expression(Integer.toString(th0[i]));

					eiXs[1+i] = new Expression("3").apply("sqrt").times(h0I.scale("pi/2").apply("cos")).times(varVForce);
					eiYs[1+i] = new Expression("3").apply("sqrt").times(h0I.scale("pi/2").apply("sin")).times(varVForce);
					eiZs[1+i] = new Expression("0");

					eiXs[4+1+i] = new Expression("6").apply("sqrt").times(th0I.scale("pi/4").apply("cos")).times(varVForce);
					eiYs[4+1+i] = new Expression("6").apply("sqrt").times(th0I.scale("pi/4").apply("sin")).times(varVForce);
					eiZs[4+1+i] = new Expression("0");
				}
			}else if(nVecDims == 12){
				int[] h0 = new int[]{0, 1, 2, 3};
				int[] th0 = new int[]{1, 3, 5, 7};
				// Two ring radii shared by the diagonal directions 4–7 and 8–11; they are computed
				// in double precision and embedded as decimal strings.
				double cx1 = Math.sqrt((9d - 3d*Math.sqrt(5d))/2d);
				double cx2 = Math.sqrt((9d + 3d*Math.sqrt(5d))/2d);
				Expression cX1Exp = new Expression(Double.toString(cx1));
				Expression cX2Exp = new Expression(Double.toString(cx2));
				
				for(int i=0; i<4; i++){
					Expression h0I = new Expression(Integer.toString(h0[i]));
					Expression th0I = new Expression(Integer.toString(th0[i]));

					eiXs[i] = new Expression("6").apply("sqrt").times(h0I.scale("pi/2").apply("cos")).times(varVForce);
					eiYs[i] = new Expression("6").apply("sqrt").times(h0I.scale("pi/2").apply("sin")).times(varVForce);
					eiZs[i] = new Expression("0");

					eiXs[4+i] = cX1Exp.times(th0I.scale("pi/4").apply("cos")).times(varVForce);
					eiYs[4+i] = cX1Exp.times(th0I.scale("pi/4").apply("sin")).times(varVForce);
					eiZs[4+i] = new Expression("0");

					eiXs[8+i] = cX2Exp.times(th0I.scale("pi/4").apply("cos")).times(varVForce);
					eiYs[8+i] = cX2Exp.times(th0I.scale("pi/4").apply("sin")).times(varVForce);
					eiZs[8+i] = new Expression("0");
				}
			}
		}
		
		Vector ex = new Vector();
		for(int i=0; i<nVecDims; i++){
			// A z component is always supplied, zero in 2D, and ExprUtil.toVector receives the
			// target dimension to build each direction vector.
			Expression[] exVals = {eiXs[i], eiYs[i], eiZs[i]};
			ex.add(ExprUtil.toVector(spatialSpaceDim, exVals));
		}
		
		return (Expression[])ex.toArray(new Expression[0]);
	}
}
