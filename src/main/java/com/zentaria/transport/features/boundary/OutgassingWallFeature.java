/*
 * Builds an outgassing wall boundary for particle-flux transport, where the BoundaryCondition
 * property picks one of four inputs: Directly, NumberOfSCCM, MassFlux or TotalMassFlow. The
 * property methods declare the inputs, their defaults and allowed values, and show each input only
 * when its option is picked. defineEquations adds an integration coupling named "int" plus the
 * feature tag over the feature's boundaries. defineVariables calls that operator by the same
 * prefixed name to get the boundary area, turns the chosen input into the flux Jo, and adds Jo to
 * the particle flux to define J.
 */
package com.zentaria.transport.features.boundary;

import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.PhysicalQuantityNames;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.util.SelectionUtil;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.model.internal.Cpl;
import com.zentaria.model.internal.LocalSelection;
import com.zentaria.model.internal.Selection;
import com.zentaria.model.internal.physics.PhysicalConstantID;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.model.param.ScalarSpec;
import com.zentaria.physics.util.PhysicsDB;
import com.zentaria.transport.util.MflDB;
import com.zentaria.transport.util.TransportDB;
import com.zentaria.util.exceptions.FlException;

import java.util.Vector;

/**
 * Outgassing wall boundary feature. The outgassing molar flux is either given
 * directly or computed from a number of SCCM, a mass flux or a total mass flow,
 * and is used to define the particle flux on the boundary.
 */

public class OutgassingWallFeature extends MolecularFluxFeature {

    /**
     * Creates the outgassing wall feature.
     *
     * @param context     the context in which the feature exists.
     * @throws FlException if the feature construction fails
     */
    public OutgassingWallFeature(com.zentaria.applapi.AppContext context) throws FlException {
        // Registers the feature under the OutgassingWall resource's name, description and short
        // name.
        super(TransportDB.Res.OutgassingWall.name(), TransportDB.Res.OutgassingWall.descr(),
                TransportDB.Res.OutgassingWall.shortName(), context);
    }

    protected FeatureHook[] getFeatureHooks() {
        return new FeatureHook[]{this};
    }

    @Override
    public PhysicsHook[] getPhysicsHooks(PhysicsFeature baseFeature, com.zentaria.applapi.AppContext context) {
        // The raw Vector holds only this feature, so the typed array returned always has exactly
        // one element.
        Vector features = new Vector();
        features.add(this);
        return (PhysicsHook[]) features.toArray(new PhysicsHook[features.size()]);
    }

    public void defineDependencies(com.zentaria.applapi.PropertyBuilder builder, com.zentaria.applapi.AppContext context) {
        // Each flux input appears only when BoundaryCondition equals its option: Jo for Directly,
        // Mf for MassFlux, tmf for TotalMassFlow and sccmmfr for NumberOfSCCM.
        builder.setVisibleWhen(TransportDB.Var.Jo.name(), TransportDB.Res.BoundaryCondition.name(),
                new String[]{TransportDB.Res.Directly.name()}, false);

        builder.setVisibleWhen(TransportDB.Var.Mf.name(), TransportDB.Res.BoundaryCondition.name(),
                new String[]{TransportDB.Res.MassFlux.name()}, false);

        builder.setVisibleWhen(TransportDB.Var.tmf.name(), TransportDB.Res.BoundaryCondition.name(),
                new String[]{TransportDB.Res.TotalMassFlow.name()}, false);

        builder.setVisibleWhen(TransportDB.Var.sccmmfr.name(), TransportDB.Res.BoundaryCondition.name(),
                new String[]{TransportDB.Res.NumberOfSCCM.name()}, false);

        // The standard molar volume mnst is shown for the StandardRho choice, and Tst for the
        // StandardP choice.
        builder.setVisibleWhen(TransportDB.Var.mnst.name(), TransportDB.Res.StandardFlowRateDefinedBy.name(),
                new String[]{TransportDB.Res.StandardRho.name()}, false);
        builder.setVisibleWhen(TransportDB.Var.Tst.name(), TransportDB.Res.StandardFlowRateDefinedBy.name(),
                new String[]{TransportDB.Res.StandardP.name()}, false);

        // In planar 2D the boundary integral yields a length, so the two options that divide by
        // area also need the out-of-plane depth Dbnd.
        if (context.getNSDims() == 2 && !context.isAxisymmetric()) {
            builder.setVisibleWhen(TransportDB.Var.Dbnd.name(), TransportDB.Res.BoundaryCondition.name(),
                    new String[]{TransportDB.Res.NumberOfSCCM.name(),
                            TransportDB.Res.TotalMassFlow.name()}, false);
        }
    }

    public void setDefaults(com.zentaria.applapi.PropertyBuilder builder, com.zentaria.applapi.AppContext context) {
        builder.setDefault(TransportDB.Var.Jo.name(), "0");
        builder.setDefault(TransportDB.Var.Mf.name(), "0");
        builder.setDefault(TransportDB.Var.sccmmfr.name(), "0");
        builder.setDefault(TransportDB.Var.tmf.name(), "0");

        if (context.getNSDims() == 2 && !context.isAxisymmetric()) {
            builder.setDefault(TransportDB.Var.Dbnd.name(), "1[m]");
        }

        // At these defaults R*Tst/Pst is 8.314*273.15/101325, about 0.02241 m^3/mol, so both
        // StandardFlowRateDefinedBy choices give nearly the same mnst.
        builder.setDefault(TransportDB.Var.Pst.name(), "1[atm]");
        builder.setDefault(TransportDB.Var.Tst.name(), "273.15[K]");
        builder.setDefault(TransportDB.Var.mnst.name(), "0.0224136[m^3/mol]");

        // A new feature starts with the flux given directly and the molar volume given by mnst.
        builder.setDefault(TransportDB.Res.BoundaryCondition.name(), TransportDB.Res.Directly.name());
        builder.setDefault(TransportDB.Res.StandardFlowRateDefinedBy.name(), TransportDB.Res.StandardRho.name());
    }

    public void defineGroups(com.zentaria.applapi.PropertyBuilder builder, com.zentaria.applapi.AppContext context) {
    }


    public void defineParameters(com.zentaria.applapi.PropertyBuilder builder, com.zentaria.applapi.AppContext context) {
        builder.addVariable(TransportDB.Var.Jo);
        builder.addVariable(TransportDB.Var.Mf);
        builder.addVariable(TransportDB.Var.sccmmfr);
        builder.addVariable(TransportDB.Var.tmf);
        builder.addVariable(TransportDB.Var.Pst);
        builder.addVariable(TransportDB.Var.Tst);
        builder.addVariable(TransportDB.Var.mnst);
        builder.addStringProperty(TransportDB.Res.BoundaryCondition.name(), TransportDB.Res.BoundaryCondition.descr());
        builder.addScalarProperty(TransportDB.Res.StandardFlowRateDefinedBy.name(),
                new ScalarSpec(TransportDB.Res.StandardFlowRateDefinedBy.descr()));

        // Dbnd is declared under the same planar-2D test used for its default and visibility, so
        // the three stay consistent.
        if (context.getNSDims() == 2 && !context.isAxisymmetric()) {
            builder.addVariable(TransportDB.Var.Dbnd);
        }
    }

    public void defineOptions(com.zentaria.applapi.PropertyBuilder builder, com.zentaria.applapi.AppContext context) {
        // Row 0 holds the option names that defineVariables compares against, and row 1 holds the
        // matching descriptions, paired by index.
        builder.setAllowedValues(TransportDB.Res.BoundaryCondition.name(),
                new String[][]{
                        {TransportDB.Res.Directly.name(), TransportDB.Res.NumberOfSCCM.name(),
                                TransportDB.Res.MassFlux.name(), TransportDB.Res.TotalMassFlow.name()},
                        {TransportDB.Res.Directly.descr(), TransportDB.Res.NumberOfSCCM.descr(),
                                TransportDB.Res.MassFlux.descr(), TransportDB.Res.TotalMassFlow.descr()}
                });

        builder.setAllowedValues(TransportDB.Res.StandardFlowRateDefinedBy.name(),
                new String[][]{
                        {TransportDB.Res.StandardRho.name(), TransportDB.Res.StandardP.name()},
                        {TransportDB.Res.StandardRho.descr(), TransportDB.Res.StandardP.descr()}
                });
    }

    @Override
    public void defineEquations(Appl2Model appTmp, com.zentaria.applapi.AppContext context, PhysicsFeature feature) {
        // The parent's equations are defined first, and the integration coupling is then added on
        // top of them.
        super.defineEquations(appTmp, context, feature);

        Selection sel = feature.getSelection();
        // With an empty selection no coupling is created, so nothing registers the "int" plus tag
        // operator.
        if (!sel.isEmpty()) {
            int nsdim = appTmp.getIntOrder();
            // An integration order of 0 from the model is replaced by 2.
            if (nsdim == 0) {
                nsdim = 2;
            }
            // addCoupling returns the variable name used to look up the coupling; opname then
            // makes the operator callable as "int" plus the feature tag.
            String varName = appTmp.addCoupling("int" + feature.tag(), context.getSelectedFrameType(), nsdim, true);
            Cpl integrator = PhysicalQuantityNames.getCoupling(context, varName);
            integrator.set("opname",
                    "int" + feature.tag());
            // Copying the selection makes the integral cover exactly the boundaries this feature
            // is applied to.
            SelectionUtil.copySelection(sel, integrator.getSelection());
            // This scope string is the same prefix + "int" + tag that defineVariables uses as
            // normalJ.
            String scope = appTmp.getPrefix() + "int" + feature.tag();
            appTmp.getFunctions().addFunctions(scope, integrator.shortScopeDot());
        }
    }

    @Override
    public void finish(Appl2Model appTmp, com.zentaria.applapi.AppContext context, PhysicsFeature feature) {
        // Only delegates to the parent.
        super.finish(appTmp, context, feature);
    }

    /**
     * Define the normal particle flux at the outgassing boundary.
     *
     * @param appTmp  the model API.
     * @param context the applmode context.
     * @param feature the physics feature.
     */
    @Override
    public void defineVariables(Appl2Model appTmp, com.zentaria.applapi.AppContext context, PhysicsFeature feature) {
        super.defineVariables(appTmp, context, feature);

        // Planar 2D is the only case that brings in the depth Dbnd.
        boolean is2dnoaxi = context.getSDimMax() == 2 && !context.isAxisymmetric();
        LocalSelection sel = feature.selection();


        String normalJ = appTmp.getPrefix() + "int" + feature.tag();

        // Outside planar 2D the depth stays "1", so the area is the plain boundary integral.
        Expression dbnd = new Expression("1");
        if (is2dnoaxi) {
            dbnd = appTmp.defineFeatureVariable(TransportDB.Var.Dbnd.name(), feature, appTmp.varAssign().doPlot(false));
        }
        // The area is the operator applied to 1, times the depth. Example: a 0.5 m boundary in
        // planar 2D with Dbnd 1[m] gives 0.5 m^2.
        Expression totalArea = new Expression("1").withDimension(appTmp.getModelContext(), context.getNSDims())
                .applyOperator(normalJ).times(dbnd);

        Expression F = appTmp.getVariable(PhysicsDB.Var.F);
        Expression Na = appTmp.getConstant(PhysicalConstantID.AVOGADRO_CONSTANT);

        // If BoundaryCondition matches none of the four option names, the flux stays "0" and J is
        // just the particle flux.
        Expression finalMolarFluxN = new Expression("0");
        if (feature.getString(TransportDB.Res.BoundaryCondition.name()).
                equals(TransportDB.Res.Directly.name())) {
            // In the Directly case the user's Jo string becomes Jo on the selection unchanged.
            Expression gasFluxN0 = new Expression(feature.getString(TransportDB.Var.Jo.name()));
            finalMolarFluxN = appTmp.defineVariable(TransportDB.Var.Jo, gasFluxN0, sel, appTmp.varAssign().doPlot(true));
        } else if (feature.getString(TransportDB.Res.BoundaryCondition.name()).
                equals(TransportDB.Res.NumberOfSCCM.name())) {
            Expression rho = new Expression("1");
            Expression mnst = new Expression("1");
            if (feature.getString(
                    TransportDB.Res.StandardFlowRateDefinedBy.name()).
                    equals(TransportDB.Res.StandardRho.name())) {
                // In the StandardRho case mnst is taken as entered. The else branch derives it
                // from R*Tst/Pst and defines it as a variable.
                mnst = appTmp.defineFeatureVariable(TransportDB.Var.mnst.name(), feature, appTmp.varAssign().add(false));
            } else {
                Expression R = appTmp.getConstant(PhysicalConstantID.UNIVERSAL_GAS_CONSTANT);

                Expression pst = appTmp.defineFeatureVariable(TransportDB.Var.Pst.name(), feature,
                        appTmp.varAssign().add(false));
                Expression tst = appTmp.defineFeatureVariable(TransportDB.Var.Tst.name(), feature,
                        appTmp.varAssign().add(false));

                mnst = R.times(tst).divide(pst);
                appTmp.defineVariable(TransportDB.Var.mnst, mnst, feature.getSelection(), appTmp.varAssign().add(true));
            }
            // rhost is defined as the constant 1 in both standard-flow-rate cases.
            appTmp.defineVariable(TransportDB.Var.rhost, rho, feature.getSelection(), appTmp.varAssign().add(true));

            Expression area = appTmp.defineVariable(TransportDB.Var.Area, totalArea, sel, appTmp.varAssign().doPlot(false));
            Expression sccm = new Expression(feature.getString(TransportDB.Var.sccmmfr.name()));
            // conv turns the sccmmfr count into cm^3/s, so Jo = sccm*Na*conv/(area*mnst). Example:
            // 10 sccm is 1.667e-7 m^3/s, which is 7.44e-6 mol/s at mnst 0.0224136 m^3/mol and
            // about 4.48e18 per second over 1 m^2.
            Expression conv = new Expression("1[cm^3]/60[s]");

            finalMolarFluxN = appTmp.defineVariable(TransportDB.Var.Jo,
                    sccm.times(Na).divide(area.times(mnst)).times(conv), sel, appTmp.varAssign().doPlot(true));
        }
        // mass flux
        else if (feature.getString(TransportDB.Res.BoundaryCondition.name()).
                equals(TransportDB.Res.MassFlux.name())) {
            Expression molarmassflux0 = new Expression(feature.getString(TransportDB.Var.Mf.name()));
            Expression molarmassflux =
                    appTmp.defineVariable(TransportDB.Var.Mf, molarmassflux0, sel, appTmp.varAssign().doPlot(false));
            // In the MassFlux case Jo is Na times the per-area Mf, divided by the variable F, and
            // no area is involved.
            finalMolarFluxN = appTmp.defineVariable(TransportDB.Var.Jo, Na.times(molarmassflux).divide(F), sel,
                    appTmp.varAssign().doPlot(true));
        }
        // total mass flux
        else if (feature.getString(TransportDB.Res.BoundaryCondition.name()).
                equals(TransportDB.Res.TotalMassFlow.name())) {
            Expression totalmassflux0 = new Expression(feature.getString(TransportDB.Var.tmf.name()));
            Expression totalmassflux =
                    appTmp.defineVariable(TransportDB.Var.tmf, totalmassflux0, sel, appTmp.varAssign().doPlot(false));

            Expression Area = appTmp.defineVariable(TransportDB.Var.Area, totalArea, sel, appTmp.varAssign().doPlot(false));

            // In the TotalMassFlow case tmf is a total over the boundary, so it is also divided by
            // the integrated area: Jo = Na*tmf/(F*Area).
            finalMolarFluxN = appTmp.defineVariable(TransportDB.Var.Jo, Na.times(totalmassflux).divide(F.times(Area)), sel,
                    appTmp.varAssign().doPlot(true));
        }

        // The Jo found above is added to the particle flux, and the sum is defined as J on the
        // feature selection.
        Expression JN = appTmp.getQuantity(PhysicalQuantityID.PARTICLEFLUX, new String[]{});
        Expression outgasflux = JN.plus(finalMolarFluxN);

        appTmp.defineVariable(MflDB.Var.J, outgasflux, sel);
    }
}
