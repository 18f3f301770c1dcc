/*
 * Defines a pump boundary condition that sets the boundary flux J from the incident flux G minus
 * what the pump removes. The user chooses one of three modes: a direct pumped flux, a fraction of
 * incident molecules, or a pump speed. Only the input for the chosen mode is visible.
 * defineVariables turns the frac or pspeed string into a model variable and also defines a zero
 * ueq vector. defineEquations reads those variables back by name to build J. The feature both
 * overrides number density on the boundary and is overridden by it.
 */
package com.zentaria.transport.features.boundary;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.PropertyBuilder;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.model.applapi.IApplMode;
import com.zentaria.model.internal.LocalSelection;
import com.zentaria.model.internal.Selection;
import com.zentaria.model.internal.physics.PhysicalConstantID;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.physics.util.PhysicsDB;
import com.zentaria.transport.util.MflDB;
import com.zentaria.transport.util.TransportDB.Res;
import com.zentaria.transport.util.TransportDB.Var;
import com.zentaria.util.classes.FlStringList;
import com.zentaria.util.exceptions.FlException;

import java.util.Vector;

public class HighVacuumPump
extends BaseFluxFeature {
    public HighVacuumPump(AppContext context) throws FlException {
        super(Res.HighVacuumPump.name(), Res.HighVacuumPump.descr(), Res.HighVacuumPump.shortName(), context);
    }

    @Override
    public String[] getOverwrittenBy(IApplMode physIntf, int bnd) {
        return new String[]{PhysicalQuantityID.NUMBERDENSITY.toString()};
    }

    
    /**
     * Mirrors getOverwrittenBy, so number density and this pump each replace the other on a shared
     * boundary.
     */
    public String[] getOverwrites(IApplMode physIntf, int bnd) {
        return new String[]{PhysicalQuantityID.NUMBERDENSITY.toString()};
    }

    @Override
    public PhysicsHook[] getPhysicsHooks(PhysicsFeature physObj, AppContext context) {
        // The only hook returned is the feature itself, so the array always has length one.
        Vector<PhysicsHook> children = new Vector<PhysicsHook>();
        children.add(this);
        PhysicsHook[] arrPhysObj = new PhysicsHook[children.size()];
        return children.toArray(arrPhysObj);
    }

    @Override
    public void defineDependencies(PropertyBuilder b, AppContext context) {
        // Each input is shown only while SpecifyPump equals the option listed with it; for
        // example, pspeed appears only under PumpSpeed.
        b.addVisibility(Var.frac.name(), Res.SpecifyPump.name(), new String[]{Res.FractionOfIncidentMolecules.name()}, false);
        b.addVisibility(Var.pspeed.name(), Res.SpecifyPump.name(), new String[]{Res.PumpSpeed.name()}, false);
        b.addVisibility(Var.Jpump.name(), Res.SpecifyPump.name(), new String[]{Res.Directly.name()}, false);
    }

    @Override
    public void setDefaults(PropertyBuilder b, AppContext context) {
        b.setDefault(Var.Jpump.name(), "0");
        b.setDefault(Var.pspeed.name(), "0");
        b.setDefault(Var.frac.name(), "0");
        // With the default fraction mode and frac at 0, J = G*(1-0) = G, so nothing is pumped
        // until the user changes a value.
        b.setDefault(Res.SpecifyPump.name(), Res.FractionOfIncidentMolecules.name());
    }

    @Override
    public void defineGroups(PropertyBuilder b, AppContext context) {
    }

    @Override
    public void defineParameters(PropertyBuilder b, AppContext context) {
        b.addParam(Res.SpecifyPump.name(), Res.SpecifyPump.descr());
        b.addVariable(Var.Jpump).singleCard();
        b.addVariable(Var.pspeed).singleCard();
        b.addVariable(Var.frac).singleCard();
    }

    @Override
    public void defineOptions(PropertyBuilder b, AppContext context) {
        // The name and description lists are filled in the same order, so index i of each refers
        // to the same option; this order is the order of the choices.
        FlStringList slSpecifyPump = new FlStringList(0);
        FlStringList presSpecifyPump = new FlStringList(0);
        slSpecifyPump.add(Res.Directly.name());
        presSpecifyPump.add(Res.Directly.descr());
        slSpecifyPump.add(Res.FractionOfIncidentMolecules.name());
        presSpecifyPump.add(Res.FractionOfIncidentMolecules.descr());
        slSpecifyPump.add(Res.PumpSpeed.name());
        presSpecifyPump.add(Res.PumpSpeed.descr());
        b.setAllowedValues(Res.SpecifyPump.name(), new String[][]{slSpecifyPump.toArray(), presSpecifyPump.toArray()});
    }

    @Override
    public void defineEquations(Appl2Model appMode, AppContext context, PhysicsFeature propObj) {
        super.defineEquations(appMode, context, propObj);
        Selection sel = propObj.getSelection();
        // An empty selection defines no flux at all.
        if (!sel.isEmpty()) {
            Expression G = appMode.getVariable(MflDB.Var.G);
            if (propObj.getString(Res.SpecifyPump.name()).equals(Res.Directly.name())) {
                Expression o1 = new Expression(propObj.getString(Var.Jpump.name()));
                // In Directly mode, Jpump is defined and plotted here from the user string, and J
                // = G - Jpump.
                Expression Jpump = appMode.defineVariable(Var.Jpump, o1, sel, appMode.assign().doPlot(true));
                appMode.defineVariable(MflDB.Var.J, G.minus(Jpump), sel, new Appl2Model.VarAssign[0]);
            } else if (propObj.getString(Res.SpecifyPump.name()).equals(Res.FractionOfIncidentMolecules.name())) {
                Expression o1 = new Expression("1");
                Expression frac = appMode.getVariable(Var.frac);
                // frac is the variable defined in defineVariables; for example, frac = 0.25 gives
                // J = 0.75*G.
                appMode.defineVariable(MflDB.Var.J, G.times(o1.minus(frac)), sel, new Appl2Model.VarAssign[0]);
            } else {
                Expression o1 = new Expression("1");
                Expression A = appMode.getVariable(Var.Area);
                Expression pspeed = appMode.getVariable(Var.pspeed);
                Expression F = appMode.getVariable(PhysicsDB.Var.F);
                Expression T = appMode.getVariable(Var.T);
                Expression R = appMode.getConstant(PhysicalConstantID.UNIVERSAL_GAS_CONSTANT);
                // Builds alpha = sqrt(2*pi*F/(R*T)) * pspeed/A, where A is the boundary area
                // variable and R is the universal gas constant.
                Expression pressureFactor = F.timesLiteral("2*pi").div(R.times(T)).applyFunction("sqrt").times(pspeed.div(A));
                Expression frac = appMode.defineVariable(Var.alpha, pressureFactor, sel, new Appl2Model.VarAssign[0]);
                // J = G*(1-alpha), with alpha taking the place of the user fraction.
                appMode.defineVariable(MflDB.Var.J, G.times(o1.minus(frac)), sel, new Appl2Model.VarAssign[0]);
            }
        }
    }

    @Override
    public void finish(Appl2Model appMode, AppContext context, PhysicsFeature propObj) {
    }

    @Override
    public void defineVariables(Appl2Model appMode, AppContext context, PhysicsFeature propObj) {
        super.defineVariables(appMode, context, propObj);
        LocalSelection sel = propObj.selection();
        // Only the active mode's input becomes a variable here; Jpump for Directly mode is defined
        // in defineEquations instead.
        if (propObj.getString(Res.SpecifyPump.name()).equals(Res.FractionOfIncidentMolecules.name())) {
            Expression o1 = new Expression(propObj.getString(Var.frac.name()));
            appMode.defineVariable(Var.frac, o1, sel, appMode.assign().doPlot(false));
        } else if (propObj.getString(Res.SpecifyPump.name()).equals(Res.PumpSpeed.name())) {
            Expression o1 = new Expression(propObj.getString(Var.pspeed.name()));
            appMode.defineVariable(Var.pspeed, o1, sel, appMode.assign().doPlot(false));
        }
        // ueq is a zero vector sized to the spatial dimension of the selected frame and given the
        // DEFAULT assignment.
        Expression ueq = new Expression(context.getSDim(context.getSelectedFrameType()), null, new String[]{"0", "0", "0"});
        appMode.defineVariable(MflDB.Var.ueq, ueq, propObj.selection(), new Appl2Model.VarAssign[]{Appl2Model.VarAssign.DEFAULT});
    }
}
