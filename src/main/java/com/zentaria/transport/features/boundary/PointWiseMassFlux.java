/*
 * Constrains boundary velocity from a user mass flux for features whose mass-flow type is set to
 * pointwise mass flux and whose selection is non-empty. defineEquations first builds a general
 * extrusion operator named from the feature tag. It copies onto that operator the entities around
 * the feature selection that also lie on no-slip walls. The constraint multiplies the flux by one
 * minus that operator's value, dots the result with meshVel, divides by density and subtracts
 * velocity. No variables are created in defineVariables and finish does nothing.
 */
package com.zentaria.transport.features.boundary;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.PhysicalQuantityNames;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.util.ApplFeatureUtil;
import com.zentaria.applapi.util.ExprUtil;
import com.zentaria.applapi.util.SelectionUtil;
import com.zentaria.applapi.util.SpaceDim;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.applapi.variables.VariableDB;
import com.zentaria.applapi.variables.VariableRef;
import com.zentaria.model.applapi.VariableInfo;
import com.zentaria.model.internal.Cpl;
import com.zentaria.model.internal.FrameType;
import com.zentaria.model.internal.ParameterContainer;
import com.zentaria.model.internal.Selection;
import com.zentaria.model.internal.physics.IPhysicalQuantity;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.util.TransportDB;
import com.zentaria.util.methods.StringArrayUtil;

import java.util.Iterator;

public class PointWiseMassFlux implements ModelHook, PhysicsHook {

	/**
	 * Passed as the extrusion's "exttol" setting; as a public static field it is shared by every
	 * instance, so a change applies to every later defineEquations call.
	 */
	public static String extTolerance = "0.025";
	
	/**
	 * Description given to the pwmf variable when it is defined.
	 */
	private String label;
	
	public PointWiseMassFlux(String l) {

		label = l;
	}
	
	public void defineVariables(Appl2Model m, AppContext ctx, PhysicsFeature feat) {
	}

	public void defineEquations(Appl2Model m, AppContext ctx, PhysicsFeature feat) {

		// Check if feature is of correct type
		if (! feat.getString(TransportDB.Res.MassFlowType.name()).equals(
				TransportDB.Res.PointWiseMassFlux.name())) {

			// Features with any other mass-flow type get no operator and no constraint.
			return;
		}
		
		// Check if selection empty
		if (((Selection) feat.getSelection()).isEmpty()) {

			return;
		}
				
		// Selection of the extrusion operator
		Selection noSlipSel = getNoSlipSelection(feat, ctx);
		// The name must match the operator reference built from feat.scopeDot() plus eopName
		// inside the constraint below, so both use the same tag-based string.
		String eopName = "genext" + feat.tag();
		SpaceDim sd = ctx.getSDim(FrameType.spatial);
		
		// Set up extrusion operator
		Cpl gen = PhysicalQuantityNames.createCoupling(ctx, m.addGeneralExtrusion(eopName, FrameType.spatial, 
				sd.getType().makeNSDimVector(sd.getCoordNames()), true, "usetol"));
        
		// Name, tolerance and selection of the extrusion operator
		gen.set("opname", eopName);
		gen.set("exttol", extTolerance);
		// The extrusion's source selection is the no-slip part found by getNoSlipSelection.
		PhysicalQuantityNames.copySelection(noSlipSel, gen.selection());

		Expression meshVel = m.apiVariable(VariableDB.ApiVar.a, "mesh", feat.selection());
		Expression rho = m.dependentVariable(TransportDB.Var.rho, new String[] {PhysicalQuantityID.PRESSURE.fieldName()});		
		VariableRef velRef = m.quantity(PhysicalQuantityID.VELOCITY, new String[0]);		
		Expression mf = m.scoped(ApplFeatureUtil.quantityExpression((ParameterContainer) feat, 
				(IPhysicalQuantity) PhysicalQuantityID.MASSFLUX, new String[0]), feat);		
				
		// The first argument is the residual ((pwmf * (1 - operator)) · meshVel) / rho - u. The
		// velocity test function is the test expression, so the constraint acts on the velocity
		// field over the feature selection.
		m.addConstraint(ExprUtil.toConstraint(m.defineDescribedVariable(TransportDB.Var.pwmf, label, mf, feat.selection(),
				new VariableInfo[] {m.defaultInfo()})
						.times(new Expression("1").minusValue(feat.scopeDot() + eopName)).bracket()
						.dot(meshVel)
						.divide(rho)
						.minusRef(velRef)), 
					ExprUtil.toConstraint(velRef.testFunction().toExpression()),
					feat.selection(), 
					VariableInfo.constraint(velRef.fieldVariable(), feat));
	}

	
	public void finish(Appl2Model m, AppContext ctx, PhysicsFeature feat) {
		
	}

	// Returns the entities adjacent to the feature selection that lie on no-slip walls
	private Selection getNoSlipSelection(PhysicsFeature feat, AppContext ctx) {

		// gdim is the feature's entity dimension; walls are compared at dimension gdim - 1.
		int gdim = feat.getEdim(); 

		Selection featureAssignment = SelectionUtil.copy(feat.selection());
		// Turns the copy into the (gdim-1)-dimensional exterior and interior entities of the
		// feature's own entities.
		featureAssignment.geom(featureAssignment.geom(), gdim, gdim - 1,
				new String[] {"exterior", "interior"}).set(feat.selection().entities(gdim));

		Selection noSlipSelection = null;
		// Scans every feature of the application mode; only Wall features whose boundary condition
		// is NoSlip contribute.
		for (Iterator j = ctx.getModelApplMode().feature().iterator(); j.hasNext(); ) {

			PhysicsFeature wallFeat = (PhysicsFeature) j.next();

			if (StringArrayUtil.contains(new String[] {TransportDB.Res.Wall.name()}, 
					wallFeat.getApplfeatureID()) && 

					wallFeat.getString(TransportDB.Res.BoundaryCondition.name()).
					equals(TransportDB.Res.NoSlip.name())) {

				if (noSlipSelection == null) {

					noSlipSelection = SelectionUtil.ofDimension(wallFeat.selection(), gdim - 1);
				} else {

					// Each further matching wall is unioned in, so several no-slip walls give one
					// combined selection.
					noSlipSelection = (SelectionUtil.ofDimension(wallFeat.selection(),gdim - 1)).
							union(noSlipSelection);
				}
			}
		}

		// Keeps only the feature-adjacent entities that are also on a no-slip wall.
		return featureAssignment.intersection(noSlipSelection);
	}
}
