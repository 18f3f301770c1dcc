/*
 * Wall boundary feature with a selector between a stationary and a moving wall, defaulting to
 * stationary, and a wall velocity wallv that is active only for the moving wall. It registers
 * itself as its only feature, model and physics hook and returns no feature helpers. Equation
 * building and finishing pass straight to the base flux feature. defineVariables first runs the
 * base step, then sets the equivalent velocity ueq to minus the wall speed times the boundary
 * normal, with OVERRIDE assignment. It then appends G to J on the feature's selection. Number
 * density is named both as what this feature overwrites and as what overwrites it.
 */
package com.zentaria.transport.features.boundary;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.PropertyBuilder;
import com.zentaria.applapi.util.FeatureHelper;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.applapi.variables.VariableDB;
import com.zentaria.model.applapi.IApplMode;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.util.MflDB;
import com.zentaria.transport.util.TransportDB;
import com.zentaria.util.exceptions.FlException;

import java.util.Vector;

public class WallMotionFeature
      extends BaseFluxFeature {

    /**
     * The name, description and short name all come from the Wall resource.
     */
    public WallMotionFeature(AppContext apiCxt) throws FlException {
        super(TransportDB.Res.Wall.name(),
              TransportDB.Res.Wall.descr(),
              TransportDB.Res.Wall.shortName(), apiCxt);
    }


    /**
     * Both directions name only NUMBERDENSITY: this feature is listed as overwritten by it and as
     * overwriting it.
     */
    @Override
    public String[] getOverwrittenBy(IApplMode mode, int dim) {
        return new String[] { PhysicalQuantityID.NUMBERDENSITY.toString() };
    }

    public String[] getOverwrites(IApplMode mode, int dim) {
        return new String[] { PhysicalQuantityID.NUMBERDENSITY.toString() };
    }


    @Override
    protected FeatureHook[] getFeatureHooks() {
        return new FeatureHook[] { this };
    }

    @Override
    public PhysicsHook[] getPhysicsHooks(PhysicsFeature physicsFeat,
                                                  AppContext apiCxt) {

        // Although a list is built, only this instance is added, so the returned array holds
        // exactly one hook.
        Vector<Object> result = new Vector<Object>();

        // Add self
        result.add(this);

        return result.toArray(new PhysicsHook[result.size()]);
    }


    @Override
    public void defineDependencies(PropertyBuilder pb, AppContext apiCxt) {

        pb.addDependency(TransportDB.Var.wallv.name(),
                      TransportDB.Res.BoundaryCondition.name(),
                      new String[] { TransportDB.Res.MovingWall.name() },
                      false);
    }

    @Override
    public void setDefaults(PropertyBuilder pb, AppContext apiCxt) {
        // StationaryWall is the default, and since wallv depends on MovingWall it starts inactive
        // until MovingWall is chosen.
        pb.setDefault(TransportDB.Res.BoundaryCondition.name(), TransportDB.Res.StationaryWall.name());
    }

    @Override
    public void defineGroups(PropertyBuilder pb, AppContext apiCxt) {
    }

    @Override
    public void defineParameters(PropertyBuilder pb, AppContext apiCxt) {

        pb.addSelector(TransportDB.Res.BoundaryCondition.name(),
                           TransportDB.Res.BoundaryCondition.descr());

        pb.addSetting(TransportDB.Var.wallv).singleCard();

    }

    @Override
    public void defineOptions(PropertyBuilder pb, AppContext apiCxt) {

        // listRef and descriptions are parallel arrays, and their two values are the same ones
        // defineVariables handles.
        String[] listRef      = new String[] { TransportDB.Res.StationaryWall.name(),
                                              TransportDB.Res.MovingWall.name() },
                 descriptions = new String[] { TransportDB.Res.StationaryWall.descr(),
                                              TransportDB.Res.MovingWall.descr() };

        pb.setChoices(TransportDB.Res.BoundaryCondition.name(),
                        new String[][] { listRef, descriptions });
    }

    @Override
    public void defineEquations(Appl2Model model, AppContext apiCxt, PhysicsFeature feature) {
        super.defineEquations(model, apiCxt, feature);
    }

    @Override
    public void finish(Appl2Model model, AppContext apiCxt, PhysicsFeature feature) {
        super.finish(model, apiCxt, feature);
    }

    @Override
    public void defineVariables(Appl2Model model, AppContext apiCxt,
                         PhysicsFeature feature) {
        super.defineVariables(model, apiCxt, feature);
       Expression n = model.getApiVar(VariableDB.ApiVar.normal);
        String bc = feature.getString(TransportDB.Res.BoundaryCondition.name());
        // ueq is defined only for the two listed conditions; any other BoundaryCondition value
        // leaves ueq untouched here.
        Expression uwall = new Expression("0");
        if(bc.equals(TransportDB.Res.StationaryWall.name())) {
            // For a stationary wall, ueq is negated "0" times the normal, that is, zero along the
            // normal.
            uwall = (new Expression("0")).negate().timesVector(n);
            model.defineVar(MflDB.Var.ueq, uwall,  feature.selection(),
            new Appl2Model.VarAssign[] { Appl2Model.VarAssign.OVERRIDE });
        } else if(bc.equals(TransportDB.Res.MovingWall.name())) {
            Expression wallv = new Expression(feature.getString(TransportDB.Var.wallv.name()));
            // wallv is defined from its stored string on the feature selection with plotting
            // turned off, and the returned expression feeds ueq; for example, wallv "0.1" gives
            // ueq = -0.1·n, pointing against the normal.
            wallv = model.defineVarWithOptions(TransportDB.Var.wallv, wallv, feature.selection(),
                    model.assignOptions().doPlot(false));
            uwall = wallv.negate().timesVector(n);
            model.defineVar(MflDB.Var.ueq, uwall,  feature.selection(),
                new Appl2Model.VarAssign[] { Appl2Model.VarAssign.OVERRIDE });
        }
        // G is appended to J for every condition, after the ueq step, on the feature's selection.
        Expression G = model.getVar(MflDB.Var.G);
        model.defineVar(MflDB.Var.J, G, feature.getSelection(),
                new Appl2Model.VarAssign[] { Appl2Model.VarAssign.APPEND });
     }

    @Override
    public ModelHook[] getModelHooks(PhysicsFeature physicsFeat,
            AppContext apiCxt) {
        return new ModelHook[]{ this };
    }

    @Override
    public FeatureHelper[] getFeatureHelpers() {
        return new FeatureHelper[0];
    }
}
