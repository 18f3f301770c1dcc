package com.zentaria.transport.electron;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.Appl2Model.VarAssign;
import com.zentaria.applapi.util.ApplFeatureUtil;
import com.zentaria.applapi.util.ExprUtil;
import com.zentaria.applapi.util.SelectionUtil;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.applapi.variables.VariableRef;
import com.zentaria.applapi.variables.VariableDB;
import com.zentaria.model.applapi.VariableInfo;
import com.zentaria.model.internal.ModelFactory;
import com.zentaria.model.internal.ParameterContainer;
import com.zentaria.model.internal.Selection;
import com.zentaria.model.internal.physics.IPhysicalQuantity;
import com.zentaria.model.internal.physics.PhysicalConstantID;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.crosssection.SpeciesUtil2;
import com.zentaria.transport.reaction.util.ReactionUtil;
import com.zentaria.transport.util.PlasmaDB;
import com.zentaria.util.classes.IntSet;
import com.zentaria.util.methods.ArrayUtil;

/**
 * This class contains static methods necessary only for the creation of wall fluxes.
 * 
 */
public class WallFluxSetup {
    /**
     * Set the flux on the specified domain.
     * 
     * @param appModel
     * @param appContext
     * @param feature
     * @param suffix
     */
    public static void setWallFluxes(Appl2Model appModel, AppContext appContext, 
                                     PhysicsFeature feature, String suffix) {
        VariableInfo varInfo = appModel.newVariableInfo();

        // Electric potential and electric field
        Expression V = appModel.featureVariable(ApplFeatureUtil.quantityVariable(
                                        (ParameterContainer) feature, 
                                         (IPhysicalQuantity) PhysicalQuantityID.ELECTRICPOTENTIAL), feature);

        // E = -grad V, taken in the feature's frame.
        Expression E = V.gradient(appContext.getSDim(feature.getFrameType())).negate();

        // Apply the tensor iT to the field when the physics interface requires it.
        if (SpeciesUtil2.usesIonTensor(appContext.getModelApplMode())) {
            Expression iT = appModel.suffixedVariable(PlasmaDB.Var.iT, "_"+suffix, feature.getSelection());
            // The field is multiplied by the transpose of iT from the left.
            E = iT.transpose().times(E);
        }

        Expression normal, revnormal;    
        
        int sdim = appContext.getNSDims();
        
        // Both normals start as 3-component vectors and are reduced to the model's dimension. Any
        // dimension other than 3 or 2 is treated as 1D.
        if (sdim == 3) { 
            normal = new Expression(appContext.getSDim(appModel.frame()), null, "un", new int[] {3, 1});
        } else if (sdim == 2) {
            normal = ExprUtil.reduceTo2D(new Expression(appContext.getSDim(appModel.frame()), null, "un", new int[] {3, 1}));
        } else {
            normal = ExprUtil.reduceTo1D(new Expression(appContext.getSDim(appModel.frame()), null, "un", new int[] {3, 1}));
        }
        
        if (sdim == 3) { 
            revnormal = new Expression(appContext.getSDim(appModel.frame()), null, "dn", new int[] {3, 1});
        } else if (sdim == 2) {
            revnormal = ExprUtil.reduceTo2D(new Expression(appContext.getSDim(appModel.frame()), null, "dn", new int[] {3, 1}));
        } else {
            revnormal = ExprUtil.reduceTo1D(new Expression(appContext.getSDim(appModel.frame()), null, "dn", new int[] {3, 1}));
        }
        
        // Compute the normal and reverse normal
        Expression normalE = normal.dot(E.apply("up"));
        Expression revnormalE = revnormal.dot(E.apply("down"));

        // This is the feature selection lowered to boundaries, dimension sdim-1.
        Selection sel = SelectionUtil.toDimension(feature.selection(), appContext.getNSDims() - 1);

        // Next, only apply the normal or revnormal for each selected boundary, depending
        // on whether up or down surface of a physics interface domain.
        IntSet upNoDown = new IntSet();
        IntSet downNoUp = new IntSet();
        IntSet downNoUp2 = new IntSet();
        IntSet upNoDown2 = new IntSet();
        IntSet both = new IntSet();

        // Get up and down mapping
	    String geomTag = appContext.getModelApplMode().geom();
        // updown[0][i] and updown[1][i] are the up and down domains of boundary i+1. Boundary
        // numbers are 1-based, hence the i+1 below.
        int[][] updown = appContext.getModel().geom(geomTag).getUpDown();

	    // Get domain selection
		IntSet domSel = new IntSet(feature.selection().entities(sdim));
	    
        // First, determine the boundaries where just the up domain is selected (upNoDown),
        // just the down domain is selected (downNoUp), and where both are selected (both).
        for (int i = 0 ; i < updown[0].length ; ++i) {
            // A boundary with neither neighbor selected goes into none of the sets.
            if (domSel.contains(updown[0][i])) {
                if (domSel.contains(updown[1][i])) {
                    // Both selected
                    both.add(i+1);
                } else {
                    upNoDown.add(i+1);
                    // The "2" sets hold the same boundaries as their counterparts but feed
                    // separate selections.
                    upNoDown2.add(i+1);
                }
            } else {
                if (domSel.contains(updown[1][i])) {
	                downNoUp2.add(i+1);
                    downNoUp.add(i+1);
                }
            }
        }

        // Create the boundary selections with the model history disabled
		Selection upNoDownSel;
		Selection downNoUpSel;
		Selection noUpNoDownSel2;
		Selection upNoDownSel2;
		Selection both_sel;
		// History is disabled so these helper selections are not recorded. finally re-enables it
		// even if creating a selection throws.
		try {
			appContext.getModel().hist().disable();
			upNoDownSel = ModelFactory.eINSTANCE.createSelection();
			upNoDownSel.setModelRef(appContext.getModel());
			upNoDownSel.geom(geomTag, sdim - 1).add(upNoDown.toArray());
		
			downNoUpSel = ModelFactory.eINSTANCE.createSelection();
			downNoUpSel.setModelRef(appContext.getModel());
			downNoUpSel.geom(geomTag, sdim - 1).add(downNoUp.toArray());
		
			noUpNoDownSel2 = ModelFactory.eINSTANCE.createSelection();
			noUpNoDownSel2.setModelRef(appContext.getModel());
			noUpNoDownSel2.geom(geomTag, sdim - 1).add(downNoUp2.toArray());
		
			upNoDownSel2 = ModelFactory.eINSTANCE.createSelection();
			upNoDownSel2.setModelRef(appContext.getModel());
			upNoDownSel2.geom(geomTag, sdim - 1).add(upNoDown2.toArray());
			
			both_sel = ModelFactory.eINSTANCE.createSelection();
			both_sel.setModelRef(appContext.getModel());
			both_sel.geom(geomTag, sdim - 1).add(both.toArray());
		} finally {
			appContext.getModel().hist().enable();
		}
        // unE uses the normal where the up side is selected and is zero where only the down
        // side is selected; dnE uses the reverse normal where the down side is selected and
        // is zero where only the up side is selected.
        appModel.defineSuffixed(PlasmaDB.Var.unE, "_"+suffix, normalE, upNoDownSel.union(both_sel), varInfo.doPlot(false));
        // The up-side and down-only selections are disjoint, so each boundary receives exactly one
        // unE definition.
        appModel.defineSuffixed(PlasmaDB.Var.unE, "_"+suffix, ExprUtil.zeroVector(appContext.getSDim(appModel.frame())), 
                    noUpNoDownSel2,
                    varInfo.doPlot(false));

        appModel.defineSuffixed(PlasmaDB.Var.dnE, "_"+suffix, revnormalE, downNoUpSel.union(both_sel), varInfo.doPlot(false));
        appModel.defineSuffixed(PlasmaDB.Var.dnE, "_"+suffix, ExprUtil.zeroVector(appContext.getSDim(appModel.frame())), 
                    upNoDownSel2,
                    varInfo.doPlot(false));

        // Different flux on each side of the boundary.
        // Use the normal for the 'up' side if there is a selected 'up' neighbor domain.
        IntSet noUp = new IntSet();
        IntSet up = new IntSet();
         
        int edim = sdim - 1;
        
        int[] selectedEntities = sel.entities(edim);
        
        for (int i = 0 ; i < selectedEntities.length ; ++i) {
            // selectedEntities holds 1-based boundary numbers, so 1 is subtracted to index updown.
            if (domSel.contains(updown[0][selectedEntities[i]-1])) {
                up.add(selectedEntities[i]);
            } else {
                noUp.add(selectedEntities[i]);
            }
        }

        Selection noUpSel;
        Selection upSel;
        
		try {
			appContext.getModel().hist().disable();
			noUpSel = ModelFactory.eINSTANCE.createSelection();
			noUpSel.setModelRef(appContext.getModel());
			noUpSel.geom(geomTag, sdim - 1).add(noUp.toArray());
	        
			upSel = ModelFactory.eINSTANCE.createSelection();
			upSel.setModelRef(appContext.getModel());
			upSel.geom(geomTag, sdim - 1).add(up.toArray());
		} finally {
			appContext.getModel().hist().enable();
		}
        // ndotE is unE where the up neighbor is selected, and dnE otherwise. For example, a
        // boundary with only its down domain selected gets revnormal·down(E).
        appModel.defineSuffixed(PlasmaDB.Var.ndotE, "_"+suffix, appModel.suffixedVariable(PlasmaDB.Var.unE, "_"+suffix, sel), 
        			upSel, varInfo.doPlot(false));
        appModel.defineSuffixed(PlasmaDB.Var.ndotE, "_"+suffix, appModel.suffixedVariable(PlasmaDB.Var.dnE, "_"+suffix, sel), 
           			noUpSel, varInfo.doPlot(false));

        // When the weak surface charge setting is active, override the wall flux on the
        // boundaries of surface charge accumulation features and couple the surface
        // charge density to the field on each side.
        if (ArrayUtil.contains(appContext.getPropNames(),
                PlasmaDB.Res.ActWeakSurfaceCharge.name()) && 
                appContext.getModelApplProp(PlasmaDB.Res.ActWeakSurfaceCharge.name())
                          .getString(PlasmaDB.Res.ActWeakSurfaceCharge.name()).equals("1")) {
            PhysicsFeature[] features = ReactionUtil.findFeatures(appContext.getModelApplMode(),
                    PlasmaDB.Res.SurfaceChargeAccumulation.name());
            
            for (PhysicsFeature f : features) {
                Expression ezero = new Expression(PhysicalConstantID.PERMITTIVITY_OF_VACUUM.varName());

                VariableRef sigs = appModel.variables().
                        lookup(appModel.variablePrefix() + PlasmaDB.Var.sigs.name(), feature);
                String potential = V.toString().trim();
                // The potential's name gets the c suffix before it is used in the flux.
                potential += VariableDB.ApiRes.c.name();
                Expression jFlux = new Expression(potential);
                // jPos = (Vc - sigs)/eps0 on the up side, and jNeg = -(Vc + sigs)/eps0 on the down
                // side.
                Expression jPos = new Expression(jFlux.minus(sigs).divide(ezero));
                Expression jNeg = new Expression(jFlux.plus(sigs).negate().divide(ezero));

                // OVERRIDE and REDEFINE replace the ndotE given above, but only where a charge
                // accumulation feature meets the up or down boundaries.
                appModel.define(PlasmaDB.Var.ndotE, "_"+suffix, jPos, 
                        upSel.intersection(f.selection()), 
                        VarAssign.OVERRIDE, VarAssign.REDEFINE);
                appModel.define(PlasmaDB.Var.ndotE, "_"+suffix, jNeg, 
                        noUpSel.intersection(f.selection()),
                        VarAssign.OVERRIDE, VarAssign.REDEFINE);
                

                // The surface charge enters the potential equation on the boundary dimension
                // (SDimMax - 1), tested with V on the matching side.
                appModel.addWeak(sigs.negate().times(V.apply("up").test()).weakForm(appContext.getSDim(appModel.frame()),
                            appContext.getSDimMax() - 1), 
                            upSel.intersection(f.selection()));
                appModel.addWeak(sigs.negate().times(V.apply("down").test()).weakForm(appContext.getSDim(appModel.frame()),
                            appContext.getSDimMax() - 1),
                            noUpSel.intersection(f.selection()));
                        
            }
        }
    }
}
