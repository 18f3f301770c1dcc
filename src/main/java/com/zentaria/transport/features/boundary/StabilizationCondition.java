/*
 * Adds an isotropic diffusion term on the velocity field, switched on by a checkbox and scaled by
 * a tuning parameter delid that defaults to 0.25. The same object serves as property, model hook,
 * feature hook and physics hook, and each hook method returns just this instance. delid depends on
 * the checkbox being "1", and both defineVariables and defineEquations act only while delid is
 * active. defineVariables defines delid on the selection from its stored string. defineEquations
 * reads it back and adds a negated weak term built from delid, a mesh size variable, the norm of a
 * scaled velocity and the velocity gradient contracted with its test function.
 */
package com.zentaria.transport.features.boundary;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.ApplPropertyImpl;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.PropertyBuilder;
import com.zentaria.applapi.util.ExprUtil;
import com.zentaria.applapi.util.SpaceDim;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.model.applapi.SDimType;
import com.zentaria.model.internal.Frame;
import com.zentaria.model.internal.FrameType;
import com.zentaria.model.internal.LocalSelection;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.model.internal.physics.PhysicsProp;
import com.zentaria.model.param.BooleanSpec;
import com.zentaria.physics.util.PhysicsDB;
import com.zentaria.transport.util.TransportDB;

public class StabilizationCondition
        extends ApplPropertyImpl implements ModelHook, FeatureHook, PhysicsHook {

    /**
     * Both the name and the description come from the InconsistentStabilization resource.
     */
    public StabilizationCondition(AppContext context) {
        super(TransportDB.Res.InconsistentStabilization.name(),
              TransportDB.Res.InconsistentStabilization.descr(), context);
    }

    @Override
    public ModelHook[] getModelHooks(PhysicsProp phys, AppContext context) {
        return new ModelHook[] { this };
    }

    @Override
    public PhysicsHook[] getPhysicsHooks(PhysicsProp phys, AppContext context) {
        return new PhysicsHook[] { this };
    }

    protected FeatureHook[] getFeatureHooks() {
        return new FeatureHook[] { this };
    }

    /**
     * Because delid is inactive unless the checkbox is "1", the default checkbox value "0" keeps
     * defineVariables and defineEquations from adding anything.
     */
    public void setDefaults(PropertyBuilder pb, AppContext apiCxt) {
        // Default property values
        pb.setDefault(TransportDB.Res.IsotropicDiffusion.name(), "0");
        pb.setDefault(TransportDB.Var.delid.name(),             "0.25");
    }

    public void defineGroups(PropertyBuilder pb, AppContext apiCxt) {
    }

    public void defineParameters(PropertyBuilder pb, AppContext apiCxt) {
        pb.addSetting(TransportDB.Var.delid);
        pb.addCheckBox(TransportDB.Res.IsotropicDiffusion.name(),
                          new BooleanSpec(TransportDB.Res.IsotropicDiffusion.descr()));
    }

    public void defineOptions(PropertyBuilder pb, AppContext apiCxt) {
    }


    public void defineVariables(Appl2Model model, AppContext apiCxt,
                         PhysicsFeature feature) {

        // A null feature means the property applies to the whole mode, so the mode's selection
        // replaces a feature selection.
        LocalSelection selection = (feature == null)
                  ? apiCxt.getModelApplMode().selection()
                  : feature.selection();

        // Only when the tuning parameter is active
        if (apiCxt.getModelApplProp(getPropName()).isActive(TransportDB.Var.delid.name())) {

            // Local override of the global feature

            model.defineVar(TransportDB.Var.delid,
                   new Expression(
                       apiCxt.getModelApplProp(getPropName()).getString(TransportDB.Var.delid.name())),
                   selection, new Appl2Model.VarAssign[] { Appl2Model.VarAssign.DEFAULT });

        }
    }


    public void finish(Appl2Model model, AppContext apiCxt,
                         PhysicsFeature feature) {
        // NO ACTION
    }

    public void defineDependencies(PropertyBuilder pb, AppContext apiCxt) {
        // The tuning parameter is only active with isotropic diffusion
        pb.addDependency(TransportDB.Var.delid.name(), TransportDB.Res.IsotropicDiffusion.name(),
                new String[] { "1" }, false);
    }

    public void defineEquations(Appl2Model model, AppContext apiCxt,
                         PhysicsFeature feature) {

        PhysicsProp props = apiCxt.getModelApplProp(getPropName());
        // This uses the same null-feature fallback as defineVariables, so the weak term lands on
        // the same selection as delid.
        LocalSelection selection  = (feature == null)
                  ? apiCxt.getModelApplMode().selection()
                  : feature.selection();
        SpaceDim sdim = apiCxt.getSDim(model.geometryIndex());
        // The spatial frame's suffix completes the mesh size name, so h_var refers to "h" followed
        // by that suffix.
        Frame frame = apiCxt.getFrame(FrameType.spatial);

        /*
         * Isotropic diffusion term, scaled by the tuning parameter delid
         * and the mesh size h, added as a weak contribution.
         */
        if (props.isActive(TransportDB.Var.delid.name())) {
          // delid is read back as a model variable; defineVariables defines it under the same
          // activity check.
          Expression delid = model.getVar(TransportDB.Var.delid);
          String varsuffix = frame.varNameSuffix();
          String      h_name = "h" + varsuffix;
          Expression h_var = new Expression(h_name);
          Expression    h        = model.getVar(PhysicsDB.Var.W);

          Expression    v        = model.getQuantity(PhysicalQuantityID.VELOCITY, new String[0]);
          // When the model has no velocity quantity, no term is added and the method returns
          // early.
          if (v == null) return;

          Expression    ndim     = sdim.coordinates();

          Expression    u       = v.gradient(sdim);

          // In axisymmetric 2D the velocity is converted to its axisymmetric form, and gradient
          // entries {0,1} and {1,1} are assigned "0" before the contraction below uses the
          // gradient.
          if (apiCxt.getSDim(model.geometryIndex()).getType() == SDimType.AXI2D) {
              v = ExprUtil.toAxisymmetric(new Expression(v));
              u.element(new int[] { 0, 1 }).value().assign("0");
              u.element(new int[] { 1, 1 }).value().assign("0");
          }

          Expression    div      = u.element(u.diagonal());

          // h, read from the W variable, is brought to the maximum space dimension and multiplied
          // by the velocity; only the norm of this product enters the term.
          Expression expr = h.toDimension(sdim, apiCxt.getSDimMax()).times(v);

          // The term is delid times h_var times the norm of expr times the contraction of u with
          // its test function, negated, and added on the selection chosen above.
          model.addWeak(delid.times(h_var).times(expr.norm()).times(u.contract(u.testFunction())).negate(),
                                selection, new boolean[0]);
        }
    }
}
