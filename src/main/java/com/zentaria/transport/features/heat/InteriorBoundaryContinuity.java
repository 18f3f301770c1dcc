/*
 * Interior-boundary feature, one dimension below the highest spatial dimension, that adds one
 * variable per radiative-intensity direction from the down-minus-up difference. The disabled flag
 * chosen at construction decides the rest. When false, the participating-media condition and
 * boundary finder are used. When true, the condition is null and the inherited selection filter
 * applies. The feature is exclusive and is overwritten by ParticipatingMediaBCTag. It registers
 * itself as its only model hook.
 */
package com.zentaria.transport.features.heat;

import com.zentaria.applapi.ApplFeatureImpl;
import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.FeatureSettings;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.DomainType;
import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.util.ExprUtil;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.applapi.variables.VariableRef;
import com.zentaria.applapi.variables.VariableDB;
import com.zentaria.model.applapi.IApplFeature;
import com.zentaria.model.applapi.IApplMode;
import com.zentaria.model.applapi.VariableInfo;
import com.zentaria.model.internal.Selection;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.model.internal.physics.Physics;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.model.selections.ISelectionFilter;
import com.zentaria.transport.util.HeatDB;
import com.zentaria.util.license.LicenseType;

import java.util.Vector;

public class InteriorBoundaryContinuity extends ApplFeatureImpl implements ModelHook {


    boolean disabled = false;
    public InteriorBoundaryContinuity(AppContext applEnv, boolean disabled) {
        super(HeatDB.Res.ContinuityOnInteriorBoundary, applEnv);
        this.disabled = disabled;
    }

    public int[] getDimensions(AppContext applEnv, int modelIndex) {

        // In 3-D this returns {2}, and in 2-D it returns {1}.
        int spatialdims = applEnv.getSDimMax() - 1;
        return new int[] {spatialdims};
    }

    @Override
    public String[] getOverwrittenBy(IApplMode mode, int index) {
        Vector<String> collectFeature = new Vector<>();
        collectFeature.add(HeatDB.Res.ParticipatingMediaBCTag.name());
        return collectFeature.toArray(new String [0]);
    }

    public FeatureSettings createCondition() {
        if (!this.disabled)
            return new ParticipatingMediaCondition();
        else
            return null;
    }

    public ModelHook[] getModelHooks(PhysicsFeature physicsFeat, AppContext applEnv) {
        return new ModelHook[]{this};
    }

    public IApplFeature.Type getType() {
        return IApplFeature.Type.EXCLUSIVE;
    }

    public PhysicsHook[] getPhysicsHooks(PhysicsFeature physicsFeat, AppContext applEnv) {
        return new PhysicsHook[0];
    }

    public LicenseType[] licenseRequirements() {
        return new LicenseType[] {LicenseType.n};
    }

    protected FeatureHook[] getFeatureHooks() {
        return new FeatureHook[0];
    }

    public void defineEquations(Appl2Model model, AppContext applEnv, PhysicsFeature physicsFeat) {
        // There is one reference per direction. Their count ndirs is also passed to the ordinate
        // factory, and with no references the loop adds nothing.
        VariableRef[] radInt = model.getQuantityRefs(PhysicalQuantityID.RADIATIVEINTENSITY);
        Expression unit = new Expression(applEnv.getSDim(model.geomIndex()), null, VariableDB.ApiVar.b.name(),
                                     VariableDB.ApiVar.b.size());
        int ndirs = radInt.length;
        for (int ind = 0; ind < ndirs; ++ind) {
            // Each term is (unit·d) times the down-minus-up jump. Both branches use the same jump
            // and differ only in which side's test() multiplies it: down when unit·d is negative,
            // up otherwise, zero included.
            Expression indexExpr = null;
            // The 3-D direction set is used only when NSDims is exactly 3; any other value takes
            // the 2-D set.
            if (applEnv.getNSDims() == 3) {
                indexExpr = HeatOrdinateFactory.direction3D(ndirs, ind,
                                applEnv.getSDim(model.geomIndex()));
            } else {
                indexExpr = HeatOrdinateFactory.direction2D(ndirs, ind,
                               applEnv.getSDim(model.geomIndex()));
            }
            // Pick the side of the boundary from the sign of the direction against the normal
            Expression radIntensity = unit.dot(indexExpr).times(ExprUtil.call("if", new Expression[] {
                    unit.dot(indexExpr).op("<", new Expression("0")),
                    radInt[ind].side("down").test().times(radInt[ind].side("down").minus(radInt[ind].side("up"))),
                    radInt[ind].side("up").test().times(radInt[ind].side("down").minus(radInt[ind].side("up")))  }));

            // Each direction gets its own VariableInfo with offset 4 in the selected frame.
            VariableInfo dstvarinfo = model.createVariableInfo(4, applEnv.getSelectedFrameType());

            // The result of copy(), cast back to Expression, is what is added on the feature's
            // selection.
            model.addVariable((Expression)radIntensity.copy(),
                    (Selection)physicsFeat.selection(),
                    dstvarinfo);
        }
    }

    @Override
    public DomainType[] getDomainTypes(int index, AppContext applEnv) {
        return new DomainType[] {DomainType.g, DomainType.m};
    }

    public void finish(Appl2Model model, AppContext applEnv, PhysicsFeature physicsFeat) {
    }

    @Override
    public ISelectionFilter getSelectionFilter(Physics physics, PhysicsFeature pf) {
        // When not disabled, the participating-media boundary finder chooses the boundaries; when
        // disabled, the inherited filter does.
        if (!this.disabled)
            return new ParticipatingMediaBoundaryFinder(physics, pf);
        else
            return super.getSelectionFilter(physics, pf);
    }

}
