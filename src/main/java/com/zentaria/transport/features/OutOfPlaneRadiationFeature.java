/*
 * Models radiative heat exchange between a thin 1D or 2D body and its surroundings out of the
 * modeled plane, as sigma*eps*(Tamb^4 - T^4). In 2D, defineVariables defines separate upside and
 * downside fluxes. In 1D, it defines one flux, and defineEquations scales it by the perimeter Pc.
 * defineEquations adds these fluxes times the temperature test function to the weak form,
 * restricted through the model's restriction operator. When the thickness dz (2D) or the area Ac
 * and perimeter Pc (1D) are active, it also defines each flux split into a temperature-linear part
 * qs_oop and a constant part Qoop.
 */
package com.zentaria.transport.features;

import com.zentaria.applapi.ApplFeatureImpl;
import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.FeatureSettings;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.PropertyBuilder;
import com.zentaria.applapi.EquationDisplay;
import com.zentaria.applapi.util.VariableInput;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.applapi.variables.VariableRef;
import com.zentaria.model.applapi.IApplFeature;
import com.zentaria.model.applapi.IApplMode;
import com.zentaria.model.applapi.SDimType;
import com.zentaria.model.applapi.VariableInfo;
import com.zentaria.model.internal.StudyFeature;
import com.zentaria.model.internal.physics.PhysicalConstantID;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.equations.HeatTransferEquations;
import com.zentaria.transport.features.heat.OutOfPlaneCondition;
import com.zentaria.transport.util.HeatDB;
import com.zentaria.util.exceptions.FlException;
import com.zentaria.util.license.LicenseType;

public class OutOfPlaneRadiationFeature extends ApplFeatureImpl implements ModelHook, FeatureHook, PhysicsHook {

    public OutOfPlaneRadiationFeature(AppContext ac) throws FlException {
        super(HeatDB.Res.OutOfPlaneRadiation.name(), HeatDB.Res.OutOfPlaneRadiation.descr(), HeatDB.Res.OutOfPlaneRadiation.shortName(), ac);
    }

    public int[] getDimensions(AppContext ac, int pDim) {
        return new int[]{ac.getSDimMax()};
    }

    public void defineParameters(PropertyBuilder pb, AppContext ac) throws FlException {
        // There are three ambient temperatures: below, above, and the single one used in 1D.
        pb.addVariable(HeatDB.Var.Tambd);
        pb.addVariable(HeatDB.Var.Tambu);
        pb.addVariable(HeatDB.Var.Tambz);
    }

    public FeatureHook[] getFeatureHooks() {
        // The feature itself plus the emissivity inputs for the upside, the downside and the 1D
        // case.
        return new FeatureHook[]{this,
                    new VariableInput(HeatDB.Var.epsilonu),
                    new VariableInput(HeatDB.Var.epsilond),
                    new VariableInput(HeatDB.Var.epsilonz),};
    }

    public IApplFeature.Type getType() {
        return IApplFeature.Type.EXCLUSIVE;
    }

    public void defineDependencies(PropertyBuilder pb, AppContext ac) {
    }

    public void setDefaults(PropertyBuilder pb, AppContext ac) throws FlException {
        // All three ambient temperatures default to 293.15 K.
        pb.setDefault(HeatDB.Var.Tambd.name(), "293.15[K]");
        pb.setDefault(HeatDB.Var.Tambu.name(), "293.15[K]");
        pb.setDefault(HeatDB.Var.Tambz.name(), "293.15[K]");
    }

    public void defineGroups(PropertyBuilder pb, AppContext ac) throws FlException {
    }

    public void defineOptions(PropertyBuilder pb, AppContext ac) throws FlException {
    }

    public ModelHook[] getModelHooks(PhysicsFeature pf, AppContext ac) throws FlException {
        return new ModelHook[]{this};
    }

    public PhysicsHook[] getPhysicsHooks(PhysicsFeature pf, AppContext ac) throws FlException {
        return new PhysicsHook[]{this};
    }

    /**
     * Only 2D and 1D are supported, so getSDimMax is 2 or 1 and each else branch below is the 1D
     * case.
     */
    public SDimType[] getSupportedDims() {
        return new SDimType[]{SDimType.TWOD, SDimType.ONED};
    }

    @Override
    public String[] getOverwrittenBy(IApplMode am, int pDim) {
        return new String[]{getFeatureName()};
    }

    public void defineEquations(Appl2Model am, AppContext ac, PhysicsFeature pFeat) throws FlException {
        VariableRef var = am.dependentVariable(PhysicalQuantityID.TEMPERATURE);
        if (ac.getSDimMax() == 2) {
            Expression user = am.variable(HeatDB.Var.rflux_d);
            Expression user2 = am.variable(HeatDB.Var.rflux_u);
            // The restriction level is getSDimMax - 1, which is 1 in the 2D branch.
            user = user.times(var.testFunction()).restrict(am.restrictionOperator(), (int) (ac.getSDimMax() - 1));
            user2 = user2.times(var.testFunction()).restrict(am.restrictionOperator(), (int) (ac.getSDimMax() - 1));

            am.addWeak(user, pFeat.selection());
            am.addWeak(user2, pFeat.selection());
        } else {
            // In 1D the single flux is multiplied by the perimeter variable Pc before the test
            // function.
            Expression user_3D = am.variable(HeatDB.Var.Pc).times(am.variable(HeatDB.Var.rflux_z)).times(var.testFunction()).restrict(am.restrictionOperator(), (int) (ac.getSDimMax() - 1));

            am.addWeak(user_3D, pFeat.selection());
        }
    }

    public void defineVariables(Appl2Model am, AppContext ac, PhysicsFeature pFeat) throws FlException {
        VariableRef var = am.dependentVariable(PhysicalQuantityID.TEMPERATURE);
        Expression sigma = am.constant(PhysicalConstantID.STEFAN_BOLTZMANN);
        // The split-source variables are hidden and not plotted.
        VariableInfo info = am.varInfo().add(true).setHide(true).doPlot(false);

        if (ac.getSDimMax() == 2) {

            Expression eu = am.parameter(HeatDB.Var.epsilonu, pFeat, new Appl2Model.VarAssign[0]);
            Expression ed = am.parameter(HeatDB.Var.epsilond, pFeat, new Appl2Model.VarAssign[0]);
            Expression Tambu = am.parameter(HeatDB.Var.Tambu.name(), pFeat, am.varInfo().doPlot(false));
            Expression Tambd = am.parameter(HeatDB.Var.Tambd.name(), pFeat, am.varInfo().doPlot(false));

            // The flux is negative when the body is hotter than ambient. With sigma = 5.67e-8, eps
            // = 0.8, Tamb = 293.15 and T = 300, it is about -32 W/m^2.
            Expression user = sigma.times(eu).times(Tambu.pow("4").minus(var.pow("4")));
            am.defineVariable(HeatDB.Var.rflux_u, user, pFeat.selection());

            Expression user2 = sigma.times(ed).times(Tambd.pow("4").minus(var.pow("4")));
            am.defineVariable(HeatDB.Var.rflux_d, user2, pFeat.selection());

            Expression dz = null;
            if (ac.getProp(HeatDB.Var.dz.name()) != null) {
                if (ac.getModelApplProp(HeatDB.Var.dz.name()).isActive(HeatDB.Var.dz.name())) {
                    dz = am.variable(HeatDB.Var.dz);
                }
            }
            // The split is defined only when dz is active, because both parts divide by it.
            if (dz != null) {
                // The negated coefficient -sigma*eps*T^3/dz, times T, plus the constant
                // sigma*eps*Tamb^4/dz together give rflux_u/dz.
                Expression source = sigma.times(eu).times(var.pow("3")).divide(dz);
                am.defineVariable(HeatDB.Var.qs_oop, source.negate(), pFeat.selection(), info);

                source = sigma.times(eu).times(Tambu.pow("4")).divide(dz);
                am.defineVariable(HeatDB.Var.Qoop, source, pFeat.selection(), info);

                Expression source2 = sigma.times(ed).times(var.pow("3")).divide(dz);
                am.defineVariable(HeatDB.Var.qs_oop, source2.negate(), pFeat.selection(), info);

                source2 = sigma.times(ed).times(Tambd.pow("4")).divide(dz);
                am.defineVariable(HeatDB.Var.Qoop, source2, pFeat.selection(), info);
            }

        } else {

            // eo and Tambz feed the single 1D flux rflux_z.
            Expression eo = am.parameter(HeatDB.Var.epsilonz, pFeat, new Appl2Model.VarAssign[0]);
            Expression Tambz = am.parameter(HeatDB.Var.Tambz.name(), pFeat, am.varInfo().doPlot(false));

            Expression user = sigma.times(eo).times(Tambz.pow("4").minus(var.pow("4")));
            am.defineVariable(HeatDB.Var.rflux_z, user, pFeat.selection());

            Expression Ac = null;
            Expression Pc = null;
            if (ac.getProp(HeatDB.Var.Ac.name()) != null) {
                if (ac.getModelApplProp(HeatDB.Var.Ac.name()).isActive(HeatDB.Var.Ac.name())) {
                    Ac = am.variable(HeatDB.Var.Ac);
                }
            }
            if (ac.getProp(HeatDB.Var.Pc.name()) != null) {
                if (ac.getModelApplProp(HeatDB.Var.Pc.name()).isActive(HeatDB.Var.Pc.name())) {
                    Pc = am.variable(HeatDB.Var.Pc);
                }
            }
            // The 1D split is defined only when both Ac and Pc are active. Each part carries the
            // factor Pc/Ac in place of 1/dz.
            if (Ac != null && Pc != null) {
                Expression source = sigma.times(eo).times(var.pow("3")).times(Pc).divide(Ac);
                am.defineVariable(HeatDB.Var.qs_oop, source.negate(), pFeat.selection(), info);

                source = sigma.times(eo).times(Tambz.pow("4")).times(Pc).divide(Ac);
                am.defineVariable(HeatDB.Var.Qoop, source, pFeat.selection(), info);
            }
        }
    }

    public void finish(Appl2Model am, AppContext ac, PhysicsFeature pFeat) {
    }

    public FeatureSettings createCondition() {
        // Creates an OutOfPlaneCondition built with true.
        return new OutOfPlaneCondition(true);
    }

    public LicenseType[] licenseRequirements() {
        return new LicenseType[]{LicenseType.HEAT_TRANSFER, LicenseType.MEMS};
    }

    public EquationDisplay createEquationDisplay(StudyFeature sFeat, PhysicsFeature pFeat, AppContext ac) {
        return new HeatTransferEquations(ac, pFeat, sFeat);
    }
}
