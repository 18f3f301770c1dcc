/*
 * Settings and variables for turbulent heat transport. The ThermalTurbType choice depends on the
 * turbulence property's RANS model type and defaults to Kays-Crawford. It shows Prt or Prtinf only
 * for the model that reads it. As a physics hook, defineVariables turns the chosen model into a
 * Prt variable and then kappaT on the mode's selection. An IncompatibleCombinationChecker on the
 * turbulence property is attached as the event handler.
 */
package com.zentaria.transport.features.heat;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.PhysicsSettingsBase;
import com.zentaria.applapi.PropertyBuilder;
import com.zentaria.applapi.events.EventHandler;
import com.zentaria.applapi.events.EventHandlerBase;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.model.applapi.ResourceDataBase;
import com.zentaria.model.internal.LocalSelection;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.model.internal.physics.PhysicsProp;
import com.zentaria.physics.util.PhysicsDB;
import com.zentaria.transport.util.HeatDB;
import com.zentaria.transport.util.TransportDB;

public class HeatTurbulenceSettings extends PhysicsSettingsBase implements FeatureHook, PhysicsHook {

    public HeatTurbulenceSettings(AppContext ae) {
        super(HeatDB.Res.HeatTurbulenceProperty.name(), HeatDB.Res.HeatTurbulenceProperty.descr(), ae);
    }

    public ModelHook[] getModelHooks(PhysicsProp physicsProps, AppContext ae) {
        return new ModelHook[0];
    }

    public PhysicsHook[] getPhysicsHooks(PhysicsProp physicsProps, AppContext ae) {
        return new PhysicsHook[]{this};
    }

    protected FeatureHook[] getFeatureHooks() {
        return new FeatureHook[]{this};
    }

    public void defineDependencies(PropertyBuilder p, AppContext ae) {
        // ThermalTurbType depends on the turbulence property's TurbulenceModelType having the
        // value RANS.
        p.dependsOn(ae, TransportDB.Res.TurbulenceProperty.name(),
            HeatDB.Res.ThermalTurbType.name(),
            TransportDB.Res.TurbulenceModelType.name(),
            new String[]{TransportDB.Res.RANS.name()}, false);
        // Plain Kays-Crawford shows neither input, since its Prtinf is fixed at 0.85 in
        // defineVariables.
        p.addVisibilityCondition(HeatDB.Var.Prt.name(), HeatDB.Res.ThermalTurbType.name(),
            new String[]{HeatDB.Res.UserDefPrt.name()}, false);
        p.addVisibilityCondition(HeatDB.Var.Prtinf.name(), HeatDB.Res.ThermalTurbType.name(),
            new String[]{HeatDB.Res.ExtendedKaysCrawford.name()}, false);
    }

    public void setDefaults(PropertyBuilder p, AppContext ae) {
        p.setDefault(HeatDB.Res.ThermalTurbType.name(), HeatDB.Res.KaysCrawford.name());
    }

    public void defineGroups(PropertyBuilder p, AppContext ae) {
    }

    public void defineParameters(PropertyBuilder p, AppContext ae) {
        p.describe(HeatDB.Res.ThermalTurbType.name(), HeatDB.Res.ThermalTurbType.descr());
        p.describe(HeatDB.Res.KaysCrawford.name(), HeatDB.Res.KaysCrawford.descr());
        p.describe(HeatDB.Res.ExtendedKaysCrawford.name(), HeatDB.Res.ExtendedKaysCrawford.descr());
        p.describe(HeatDB.Res.UserDefPrt.name(), HeatDB.Res.UserDefPrt.descr());
        p.addInput(HeatDB.Var.Prt);
        p.addInput(HeatDB.Var.Prtinf);
    }

    public void defineOptions(PropertyBuilder p, AppContext ae) {
        p.setAllowedResources(HeatDB.Res.ThermalTurbType.name(), new ResourceDataBase[]{
                HeatDB.Res.KaysCrawford,
                HeatDB.Res.ExtendedKaysCrawford,
                HeatDB.Res.UserDefPrt});
    }

    /**
     * The turbulent thermal conductivity kappaT = Cp muT / Prt, with the turbulent Prandtl number that
     * ThermalTurbType chooses: the user's Prt, or Kays-Crawford's
     * 1/Prt = 1/(2 Prtinf) + 0.3 Pe_t/sqrt(Prtinf) - (0.3 Pe_t)^2 (1 - exp(-1/(0.3 Pe_t sqrt(Prtinf)))),
     * Pe_t = Cp muT / k, with Prtinf = 0.85 (the user's Prtinf for the extended model).
     */
    public void defineVariables(Appl2Model model, AppContext ae, PhysicsFeature feature) {
        PhysicsProp prop = ae.getModelApplProp(HeatDB.Res.HeatTurbulenceProperty.name());
        // When ThermalTurbType is inactive nothing is defined, so neither Prt nor kappaT exists.
        if (!prop.isActive(HeatDB.Res.ThermalTurbType.name()))
            return;
        String type = prop.getString(HeatDB.Res.ThermalTurbType.name());
        LocalSelection sel = ae.getModelApplMode().selection();
        Expression cp = model.getVariable(PhysicsDB.Var.j);
        Expression muT = model.getVariable(TransportDB.Var.muT);
        // This starts as the user's Prt string, which survives only for UserDefPrt; both
        // Kays-Crawford variants replace it.
        Expression prt = new Expression(prop.getString(HeatDB.Var.Prt.name()));
        if (!type.equals(HeatDB.Res.UserDefPrt.name())) {
            Expression prtinf = new Expression(type.equals(HeatDB.Res.ExtendedKaysCrawford.name())
                ? prop.getString(HeatDB.Var.Prtinf.name()) : "0.85");
            // pet already includes the factor 0.3, so it stands for 0.3 Pe_t, and the formula
            // below uses pet and pet squared directly.
            Expression pet = cp.times(muT).divide(model.getVariable(HeatDB.Var.k)).times("0.3");
            Expression sqrtPrtinf = prtinf.apply("sqrt");
            // Worked number with Prtinf 0.85 and pet 1: 1/(2*0.85) = 0.588, pet/sqrt(0.85) =
            // 1.085, and pet^2*(1 - exp(-1/0.922)) = 0.662. The sum is 1.011, so Prt is about
            // 0.989.
            prt = prtinf.times("2").inverse().plus(pet.divide(sqrtPrtinf)).minus(pet.pow("2")
                .times(new Expression("1").minus(pet.times(sqrtPrtinf).inverse().negate().apply("exp")))).inverse();
        }
        // Prt is defined in every active case, and the returned variable, not the raw expression,
        // is the divisor for kappaT.
        prt = model.defineVariable(HeatDB.Var.Prt, prt, sel, new Appl2Model.VarAssign[0]);
        model.defineVariable(HeatDB.Var.kappaT, cp.times(muT).divide(prt), sel, new Appl2Model.VarAssign[0]);
    }

    protected EventHandler[] getEventHandlers(AppContext applEnv, PhysicsProp feat) {
        return new EventHandlerBase[] {new IncompatibleCombinationChecker(TransportDB.Res.TurbulenceProperty.name(), applEnv)};
    }
}
