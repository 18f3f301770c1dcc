/*
 * Static helpers for a transport physics interface that build symbolic expressions and decide
 * which fields an analysis may use. Two predicates handle field availability: one for wall
 * distance initialization, one that excludes reciprocal wall distance fields from transient and
 * stationary studies. The term builders combine expressions that the caller puts in an
 * ExpressionBundle. buildCompressibleTerm starts from pressure times identity, and
 * getMultiphaseTerm builds on it through the public compressible wrappers. Other helpers return
 * stored stress tensors, a tensor of coordinate derivative products, wall boundary and element
 * integration names, and a provider of unit choices.
 */
package com.zentaria.transport.util;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.PhysicalQuantityNames;
import com.zentaria.applapi.util.ExprUtil;
import com.zentaria.applapi.util.SpaceDim;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.applapi.variables.VariableDB;
import com.zentaria.model.analysis.AnalysisID;
import com.zentaria.model.analysis.ComAnalysisID;
import com.zentaria.model.analysis.IAnalysisOperation;
import com.zentaria.model.applapi.IValidValueProvider;
import com.zentaria.model.internal.Field;
import com.zentaria.model.internal.FrameType;
import com.zentaria.model.internal.ModelEntity;
import com.zentaria.model.internal.ParameterContainer;
import com.zentaria.model.internal.Selection;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.model.TurbulenceProperty;
import com.zentaria.util.methods.ArrayUtil;

public class TransportExpressions {

	/**
	 * During wall distance initialization, fields of this physics other than
	 * the reciprocal wall distance are not allowed.
	 * @param ctx the application context
	 * @param field the field in question
	 * @param oper the analysis type
	 */

	public static boolean isAllowedForWallDistance(AppContext ctx, Field field, IAnalysisOperation oper) {		
		// Unless the field's source analysis is wall distance initialization, the field is allowed
		// without further checks.
		if (!PhysicalQuantityNames.matchesAnalysis(ctx, field.getDerivedFrom(), oper, new AnalysisID[]{
				TransportAnalysisOperationProvider.TransportAnalysisID.WallDistanceInitialization})) 
				return true; 

		// Fields whose id is the reciprocal length are skipped first, so they stay allowed. A
		// match with any other field of this context rejects the field.
		for (String tag: ctx.getFieldTags()) {
			if (ctx.getPhysicsField(tag).getApplfieldID().equals(PhysicalQuantityID.RECIPROCALLENGTH.fieldName()))
				continue;

			if (ctx.getPhysicsField(tag).field().equals(field.field()))
				return false;
		}
		return true;	
	}

	public static boolean isAllowedForTurbulence(AppContext ctx, Field field, IAnalysisOperation oper) {
		
		// This block applies only in a non-moving spatial frame, in a transient or stationary
		// analysis, with a turbulence property whose model type is RANS. It rejects the reciprocal
		// length field's name and that name with the c resource name appended. For a field named
		// G, both G and Gc are rejected.
		if (!ctx.getSDim(FrameType.spatial).isMovingFrame() && 
				PhysicalQuantityNames.matchesAnalysis(ctx, field.getDerivedFrom(), oper, new AnalysisID[] {
				ComAnalysisID.Transient, ComAnalysisID.Stationary}) && 
				ctx.getProp(TransportDB.Res.TurbulenceProperty.name()) != null && 
				ctx.getModelApplProp(TransportDB.Res.TurbulenceProperty.name()).getString(
				TransportDB.Res.TurbulenceModelType.name()).equals(TransportDB.Res.RANS.name())) {
			for (String fieldId : ctx.getFieldIDs()) {
				if (fieldId.equals(PhysicalQuantityID.RECIPROCALLENGTH.fieldName())) {
					String testName = ctx.getPhysicsField(fieldId).field();
					if (field.field().equals(testName) || field.field().equals(testName + VariableDB.ApiRes.c.name())) {
						return false;
					}
				}
			}			
		}
		
		// The same name test runs for the RECIPROCALLENGTH_I field in any transient or stationary
		// analysis, regardless of frame or turbulence model.
		if (PhysicalQuantityNames.matchesAnalysis(ctx, field.getDerivedFrom(), oper, new AnalysisID[] {
				ComAnalysisID.Transient, ComAnalysisID.Stationary})) {
			for (String fieldId : ctx.getFieldIDs()) {
				if (fieldId.equals(PhysicalQuantityID.RECIPROCALLENGTH_I.fieldName())) {
					String testName = ctx.getPhysicsField(fieldId).field();
					if (field.field().equals(testName) || field.field().equals(testName + VariableDB.ApiRes.c.name())) {
						return false;
					}
				}
			}			
			return true;
		}
		return true;
	}

	/**
	 * Pressure term times the identity tensor; for turbulent compressible flow
	 * the term 2/3 * density * max(dissipation, 0) times the identity is added.
	 */
	public static Expression getCompressibleTerm(Appl2Model model, AppContext ctx,
			PhysicsFeature feature, ExpressionBundle bundle) {

		return buildCompressibleTerm(model, ctx, feature, false, bundle);
	}

	/**
	 * Like {@link #getCompressibleTerm}, with the wall term added.
	 */
	public static Expression getCompressibleFullTerm(Appl2Model model, AppContext ctx,
			PhysicsFeature feature, ExpressionBundle bundle) {
		return buildCompressibleTerm(model, ctx, feature, true, bundle);
	}
	
	private static Expression buildCompressibleTerm(Appl2Model model, AppContext ctx,
			PhysicsFeature feature, boolean full, ExpressionBundle bundle) {
		Expression operTerm;
		// If the compressibility property is missing, the flow counts as not compressible, and the
		// turbulence term below is skipped.
		boolean compressible = ctx.getProp(TransportDB.Res.CompressibilityProperty.name()) != null && 
		ctx.getModelApplProp(TransportDB.Res.CompressibilityProperty.name())
		.getParamValue(TransportDB.Res.Compressibility.name()).getString()
		.equals(TransportDB.Res.CompressibleMALT03.name());
		boolean turbulent = false;
		// The property object decides turbulence itself. Without the property, turbulent stays
		// false.
		if (ctx.hasProp(TransportDB.Res.TurbulenceProperty.name())) {
			turbulent = (((TurbulenceProperty) ctx.getProp(TransportDB.Res.TurbulenceProperty.name())).isTurbulent(ctx));
		}

		// A 3x3 identity over the frame's space dimension, reused for the pressure and turbulence
		// contributions.
		Expression identity = ExprUtil.identity(3, new SpaceDim[] {					
				ctx.getSDim(model.getFrame())        			
		});

		operTerm = bundle.pressureTerm
		.mul(identity);
			
		if (full)
			operTerm = operTerm.plus(bundle.wallTerm);
		
		// Both flags must hold. Otherwise the result is only the pressure term, plus the wall term
		// in the full variant.
		if (turbulent && compressible) {
			Expression k = ExprUtil.call("max", 
					new Expression[] {
						bundle.dissipationTerm,
						new Expression("0")
					});
			operTerm = operTerm.plus(
					bundle.densityTerm
					.mul(k).mul("2/3").mul(identity));			
		}
		return operTerm;
	
	}

	public static Expression getMultiphaseTerm(Appl2Model model, AppContext ctx,
			PhysicsFeature feature, ExtendedExpressionBundle bundle, boolean full) {

		Expression operTerm;

		// Multiphase applies only when the multiphase property exists and its flow model is
		// TwoPhaseFlowLevelSet.
		boolean multiphase = ctx.getProp(TransportDB.Res.MultiphaseProperty.name()) != null && 
		ctx.getModelApplProp(TransportDB.Res.MultiphaseProperty.name()).
		getString(TransportDB.Res.MultiphaseFlowModel.name())
		.equals(TransportDB.Res.TwoPhaseFlowLevelSet.name());
		
		// The compressible part is built first. The multiphase term is therefore subtracted from a
		// result that already holds any wall and turbulence contributions.
		if (full) {
			operTerm = getCompressibleFullTerm(model, ctx, feature, bundle);
		} else {
			operTerm = getCompressibleTerm(model, ctx, feature, bundle);
		}
		
		if (multiphase) {
			operTerm = operTerm.minus(
					bundle.divergenceTerm.mul(bundle.stressTerm).mul(
							ExprUtil.identity(3, new SpaceDim[] {					
									ctx.getSDim(model.getFrame())        			
							}).minus(
									bundle.gradientTerm.mul(bundle.gradientTerm.transpose())		
									)
								)
						);			

		}

		return operTerm;
	}

	public static Expression getStressTensor(Appl2Model model, Selection sel) {
		return model.getExpr(TransportDB.Var.K_stress_tensor);
	}

	public static Expression getStressTensorTest(Appl2Model model, PhysicsFeature feature) {
		return model.getExpr(TransportDB.Var.K_stress_tensor_test);
	}

	/**
	 * Returns a symmetric 3x3 tensor. Each entry is the dot product of two coordinates' derivative
	 * vectors with respect to the local coordinates.
	 */
	public static Expression getVelocityGradientTensor(Appl2Model model, AppContext ctx,
			PhysicsFeature feature) {
		Expression gradU, ux, uy, uz, xi, du, dv, dw;
		boolean is3D = (ctx.getSDimMax() == 3);
		boolean axi = ctx.isAxisymmetric();		
		SpaceDim sdim = ctx.getSDim(model.getFrame());

		// Coordinate names of the frame

		String[] uNames = ExprUtil.resolve(new Expression(ctx.getSDim(model.getFrame()), null,
				ctx.getSDim(model.getFrame()).getCoordNames())).getEntries(new int[0]);

		// Each expression puts one coordinate name in all three entries. The indexing requires at
		// least three coordinate names.
		ux = new Expression(ctx.getSDim(model.getFrame()), null, new String[]{uNames[0], uNames[0], uNames[0]});
		uy = new Expression(ctx.getSDim(model.getFrame()), null, new String[]{uNames[1], uNames[1], uNames[1]});
		uz = new Expression(ctx.getSDim(model.getFrame()), null, new String[]{uNames[2], uNames[2], uNames[2]});

		du = ExprUtil.resolve(ux);
		dv = ExprUtil.resolve(uy);
		dw = ExprUtil.resolve(uz);

		// Local coordinates

		if (axi) {
			// In the axisymmetric case xi2 goes to the third slot and the second slot is 0.
			// Otherwise the third slot is xi3 only in 3D and 0 in 2D.
			xi = new Expression(ctx.getSDim(model.getFrame()), null, new String[]{"xi1", "0", "xi2"});					
		} else
			xi = new Expression(ctx.getSDim(model.getFrame()), null, new String[]{"xi1", "xi2", (is3D) ? "xi3" : "0"});	

		// Derivatives with respect to the local coordinates

		du = ExprUtil.call("d", new Expression[]{du, xi});
		dv = ExprUtil.call("d", new Expression[]{dv, xi});
		dw = ExprUtil.call("d", new Expression[]{dw, xi});

		// Symmetric matrix of the pairwise products

		String[][] gradU2ndArray = new String[][]{{null,null,null},{null,null,null},{null,null,null}};
		gradU2ndArray[0][0] = du.dot(du).toString();
		gradU2ndArray[0][1] = du.dot(dv).toString();
		// The dot product is symmetric, so each off-diagonal string is computed once and mirrored:
		// [1][0] reuses [0][1].
		gradU2ndArray[1][0] = gradU2ndArray[0][1];
		gradU2ndArray[1][1] = dv.dot(dv).toString();
		gradU2ndArray[0][2] = du.dot(dw).toString();
		gradU2ndArray[2][0] = gradU2ndArray[0][2];
		gradU2ndArray[1][2] = dv.dot(dw).toString();
		gradU2ndArray[2][1] = gradU2ndArray[1][2];
		gradU2ndArray[2][2] = dw.dot(dw).toString();

		return gradU = new Expression(sdim, null, gradU2ndArray);
	}

	public static String getWallBoundaryName(Appl2Model model, boolean modelScope) {
		// With prefix m_ and physics tag ph1, the model-scope name is m_Wall_ph1 and the other is
		// Wall_ph1.
		if (modelScope) // prefix + "Wall_" + tag
			return model.getPrefix() + "Wall" + "_" +
			model.getPhysics().tag();
		else // "Wall_" + tag
			return "Wall_" +
			model.getPhysics().tag();
	}

	/**
	 * Holds the input expressions that the term builders read. All fields start null. The
	 * compressible builder reads the pressure term, the wall term only in the full variant, and
	 * the density and dissipation terms only for turbulent compressible flow.
	 */
	public static class ExpressionBundle {
		public Expression velocityTerm;
		public Expression pressureTerm;
		public Expression densityTerm;
		public Expression viscosityTerm;
		public Expression dissipationTerm;
		public Expression productionTerm;
		public Expression diffusionTerm;
		public Expression wallTerm;		
	}

	/**
	 * Adds the three entries that the multiphase term subtracts.
	 */
	public static class ExtendedExpressionBundle extends ExpressionBundle {
		public Expression stressTerm;
		public Expression divergenceTerm;
		public Expression gradientTerm;

		/**
		 * Copies the eight base fields as references, so both bundles share the same Expression
		 * objects. The three added fields stay null.
		 */
		public ExtendedExpressionBundle(ExpressionBundle bundle) {
			this.velocityTerm = bundle.velocityTerm;
			this.pressureTerm = bundle.pressureTerm;
			this.densityTerm = bundle.densityTerm;
			this.viscosityTerm = bundle.viscosityTerm;
			this.dissipationTerm = bundle.dissipationTerm;
			this.productionTerm = bundle.productionTerm;
			this.diffusionTerm = bundle.diffusionTerm;
			this.wallTerm = bundle.wallTerm;
		}		
		
		/**
		 * Leaves every field null for the caller to fill.
		 */
		public ExtendedExpressionBundle() {
		}
		
	}
	
	/**
	 * The prefix plus a fixed suffix: prefix m_ gives m_elemint here and m_eleminthigh below.
	 */
	public static String getElemIntName(Appl2Model model) {
		return model.getPrefix() + "elemint";		
	}

	public static String getElemIntHighName(Appl2Model model) {
		return model.getPrefix() + "eleminthigh";		
	}
	
	/**
	 * Offers units that are compatible with the given unit dimension and keeps the parameter's
	 * current value among the choices.
	 */
	public static class UnitValidValueProvider implements IValidValueProvider {
		private String paramName;
		private String unitDimension;

		public UnitValidValueProvider(String paramName, String unitDim) {
			this.unitDimension = unitDim;
			this.paramName = paramName;
		}

	    public String[] getValidValues(ParameterContainer pcon) {
	        // The container must be a ModelEntity for the cast. The converter is queried with
	        // 1[unitDimension], for example 1[m] when the dimension is m.
	        String[] vv = ((ModelEntity)pcon).getConverter().getCompatibleUnits("1[" + unitDimension + "]").units;
	        
	        return restrictToParamValue(paramName, pcon, vv);
	    }

	    public String[] getValidValueDescrs(ParameterContainer pcon) {
	        String[] vv = ((ModelEntity)pcon).getConverter().getCompatibleUnits("1[" + unitDimension + "]").units;
	        // The descriptions are built from the same restricted list as the values, with #
	        // prefixed to each entry.
	        return ArrayUtil.prefix("#",	restrictToParamValue(paramName, pcon, vv));
	    }

	    private String[] restrictToParamValue(String paramName, ParameterContainer pcon, String vv[]) {
	        // If the parameter exists, its current value is merged in, so it stays selectable even
	        // if it is not among the compatible units.
	        if (pcon.hasParam(paramName)) {
	            vv = ArrayUtil.merge(vv, new String[]{pcon.getParamValue(paramName).getString()});
	        }
	        return vv;
	    }
	    
	    @Override
	    public IValidValueProvider clone() {
	        // Object.clone gives a shallow copy that shares both strings. If cloning is refused,
	        // null is returned instead of an exception.
	        try {
	            return (IValidValueProvider) super.clone();
	        }
	        catch (CloneNotSupportedException foo) {
	            return null;
	        }
	    }
	}
	
}
