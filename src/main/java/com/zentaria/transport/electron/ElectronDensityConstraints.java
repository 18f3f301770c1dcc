/*
 * Fixes the electron density and, optionally, the mean electron energy density to user values on a
 * feature's selection. defineVariables turns the feature's newall and ebarwall parameter strings
 * into variables on the selection. defineEquations adds constraints ne - newall and ebar -
 * ebarwall that refer to those variables, each switched by its own flag. The energy constraint
 * also requires that the interface's ebarconst property is "0"; finish does nothing.
 */
package com.zentaria.transport.electron;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.applapi.variables.VariableRef;
import com.zentaria.model.applapi.VariableInfo;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.util.PlasmaDB;

/**
 * Constraints fixing the electron density and the electron energy density
 * to given values on the feature selection.
 * 
 */
public class ElectronDensityConstraints implements ModelHook, PhysicsHook {
    /**
     * Creates the constraints for the electron density and, unless the mean energy
     * is constant, the electron energy density.
     * 
     * @see com.zentaria.applapi.ModelHook#defineEquations(com.zentaria.applapi.Appl2Model, com.zentaria.applapi.AppContext, com.zentaria.model.internal.physics.PhysicsFeature)
     */
    public void defineEquations(Appl2Model appModel, AppContext appContext, PhysicsFeature feature) {
        // Flags are compared as strings, so only the exact value "1" enables the constraint.
        if (feature.getParamValue(PlasmaDB.Var.fixne.name()).getString().equals("1")) {
            Expression newAll = appModel.variable(PlasmaDB.Var.newall);
            
            // The constraint acts on the log electron density variable.
            VariableRef lnNe = appModel.quantity(PhysicalQuantityID.LOGELECTRONDENSITY);
            
            Expression ne = appModel.variable(PlasmaDB.Var.ne);
            
            // The test function is taken from the constraint expression itself, and the
            // VariableInfo ties the constraint to the log electron density variable.
            appModel.addConstraint(ne.minus(newAll), ne.minus(newAll).test(),
                    feature.getSelection(), 
                    VariableInfo.constraint(lnNe.name(), feature));
        }

        // Both the feature flag and a non-constant mean energy in the interface (ebarconst equal
        // to "0") are needed.
        if (feature.getParamValue(PlasmaDB.Var.fixebar.name()).getString().equals("1") &&
            appContext.getModelApplProp(PlasmaDB.Res.ebarconst.name()).getString(
                    PlasmaDB.Res.ebarconst.name()).equals("0")) {
            Expression ebarWall = appModel.variable(PlasmaDB.Var.ebarwall);
            VariableRef lnEbar;
            
            lnEbar = appModel.quantity(PhysicalQuantityID.LOGELECTRONENERGYDENSITY);
                    
            Expression ebar = appModel.variable(PlasmaDB.Var.ebar);
            
            // Unlike the density constraint, this one uses the test function of the log energy
            // density quantity.
            appModel.addConstraint(ebar.minus(ebarWall), lnEbar.test(),
                    feature.getSelection(), 
                    VariableInfo.constraint(lnEbar.name(), feature));
        }
    }
    
    /**
     * @see com.zentaria.applapi.ModelHook#completeEquations(com.zentaria.applapi.Appl2Model, com.zentaria.applapi.AppContext, com.zentaria.model.internal.physics.PhysicsFeature)
     */
    public void finish(Appl2Model appModel, AppContext appContext, PhysicsFeature feature) {}

    /**
     * @see com.zentaria.applapi.PhysicsHook#defineVariables(com.zentaria.applapi.Appl2Model, com.zentaria.applapi.AppContext, com.zentaria.model.internal.physics.PhysicsFeature)
     */
    public void defineVariables(Appl2Model appModel, AppContext appContext, PhysicsFeature feature) {
        // Parameter values are parsed as expression strings, so users can enter expressions as
        // well as numbers.
        Expression newall = new Expression(feature.getParamValue(PlasmaDB.Var.newall.name()).getString());
        appModel.define(PlasmaDB.Var.newall, newall, feature.getSelection());
        
        Expression ebarwall = new Expression(feature.getParamValue(PlasmaDB.Var.ebarwall.name()).getString());
        appModel.define(PlasmaDB.Var.ebarwall, ebarwall, feature.getSelection());
    }

}
