/*
 * Reservoir boundary for a transitional flow model. It builds on BaseFluxFeature. The user picks
 * whether the reservoir is given by a pressure or by a number density, and only the matching input
 * is shown. defineVariables first runs the base setup. It then defines the chosen input as a
 * hidden variable, builds the inflow flux J from it together with F, T and the gas and Avogadro
 * constants, and assigns J and a zero equilibrium velocity on the boundary. The feature returns
 * itself as its only physics and model hook.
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
import com.zentaria.model.applapi.IApplMode;
import com.zentaria.model.internal.physics.PhysicalConstantID;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.physics.util.PhysicsDB;
import com.zentaria.transport.util.MflDB;
import com.zentaria.transport.util.TransportDB;
import com.zentaria.util.exceptions.FlException;

import java.util.Vector;

public class TransitionalReservoirFeature extends BaseFluxFeature
{
    public TransitionalReservoirFeature(AppContext appContext) throws FlException
    {
        super(TransportDB.Res.Reservoir.name(),  TransportDB.Res.Reservoir.descr(), TransportDB.Res.Reservoir.shortName(), appContext);
    }

    @Override
    public String[] getOverwrittenBy(IApplMode mode, int i)
    {
        // This and getOverwrites both return number density. Reservoir features therefore replace
        // one another, and each is replaced by any other feature with that quantity.
        return new String[]{PhysicalQuantityID.NUMBERDENSITY.toString()};
    }

    public String[] getOverwrites(IApplMode mode, int i)
    {
        return new String[]{PhysicalQuantityID.NUMBERDENSITY.toString()};
    }

    @Override
    protected FeatureHook[] getFeatureHooks()
    {
        return new FeatureHook[]{this};
    }

    @Override
    public PhysicsHook[] getPhysicsHooks(PhysicsFeature parentFeature, AppContext appContext)
    {
        // The list only ever holds this feature, so a single hook is returned.
        Vector<PhysicsHook> childList = new Vector<PhysicsHook>();

        childList.add(this);

        return childList.toArray(new PhysicsHook[childList.size()]);
    }


    @Override
    public void defineDependencies(PropertyBuilder pb, AppContext appContext)
    {
        // The last argument is false, so p0 is shown only when the Pressure choice is active and
        // n0 only for NumberDensity.
        pb.addCondition(TransportDB.Var.p0.name(), TransportDB.Res.BoundaryCondition.name(), new String[]{ TransportDB.Res.Pressure.name() }, false);
        pb.addCondition(TransportDB.Var.n0.name(), TransportDB.Res.BoundaryCondition.name(), new String[]{ TransportDB.Res.NumberDensity.name() }, false);
    }

    @Override
    public void setDefaults(PropertyBuilder pb, AppContext ac)
    {
        String defaultChoice = TransportDB.Res.Pressure.name();
        // A new reservoir starts with the pressure form.
        pb.setDefaultValue(TransportDB.Res.BoundaryCondition.name(), defaultChoice);
    }

    @Override
    public void defineGroups(PropertyBuilder pb, AppContext ac)
    {
        // No dependencies for this feature
    }

    @Override
    public void defineParameters(PropertyBuilder pb, AppContext ac)
    {
        pb.addSetting(TransportDB.Res.BoundaryCondition.name(), TransportDB.Res.BoundaryCondition.descr());

        // Each input is a single card, not one per species or component.
        pb.addVariable(TransportDB.Var.p0).singleCard();
        pb.addVariable(TransportDB.Var.n0).singleCard();
    }

    @Override
    public void defineOptions(PropertyBuilder pb, AppContext ac)
    {
        // The first row holds the stored keys that defineVariables compares against. The second
        // row holds the labels shown to the user.
        pb.setChoices(TransportDB.Res.BoundaryCondition.name(), new String[][]{ { TransportDB.Res.Pressure.name(), TransportDB.Res.NumberDensity.name() },
                                                                       { TransportDB.Res.Pressure.descr(), TransportDB.Res.NumberDensity.descr() } } );
    }

    @Override
    public void defineEquations(Appl2Model appl2Model, AppContext appContext, PhysicsFeature feature)
    {
        // The override only delegates, so the base class alone adds the equations.
        super.defineEquations(appl2Model, appContext, feature);

    }

    @Override
    public void finish(Appl2Model appl2Model, AppContext appContext, PhysicsFeature feature)
    {
        super.finish(appl2Model, appContext, feature);

    }

    @Override
    public void defineVariables(Appl2Model appl2Model, AppContext appContext, PhysicsFeature feature)
    {
        // Defines the flux J:
        //		J = sqrt(1/(2*pi*F*R*T)) * Na*p0
        //		J = sqrt(R*T/(2*pi*F)) * n0
        // for p0 or n0 respectively.

        super.defineVariables(appl2Model, appContext, feature);

        // The factor 2π is shared by both flux forms.
        Expression two_pi = new Expression("2*pi");

        // Selected boundary condition type
        String bcType = feature.getString(TransportDB.Res.BoundaryCondition.name());

        // F is read from the physics, T from the transport variables, and R and Na are global
        // constants.
        Expression F = appl2Model.getPhysicsVariable(PhysicsDB.Var.F);
        Expression T = appl2Model.getVariable(TransportDB.Var.T);
        Expression R = appl2Model.getConstant(PhysicalConstantID.UNIVERSAL_GAS_CONSTANT);
        Expression Na = appl2Model.getConstant(PhysicalConstantID.AVOGADRO_CONSTANT);

        // If the setting matches neither key, neither J is assigned here, and J is left to the
        // base class.
        if (bcType.equals(TransportDB.Res.Pressure.name()))
        {
            Expression p0 = new Expression(feature.getString(TransportDB.Var.p0.name()));

            // The defined variable is stored back in p0, so J refers to the variable rather than
            // the raw text. It is hidden from plots.
            p0 = appl2Model.defineVariable(TransportDB.Var.p0, p0, feature.getSelection(), appl2Model.varOptions().doPlot(false));

            Expression J = new Expression("1");

            // The square root is taken before the product with Na·p0, so that product stays
            // outside the root.
            J = J.divide(two_pi.multiply(F).multiply(R).multiply(T));
            J = J.applyOperator("sqrt");
            J = J.multiply(Na.multiply(p0));

            // DEFAULT assignment on the feature's selection.
            appl2Model.assignVariable(MflDB.Var.J, J, feature.selection(), new Appl2Model.VarAssign[]{ Appl2Model.VarAssign.DEFAULT });
        }
        else if (bcType.equals(TransportDB.Res.NumberDensity.name()))
        {
            Expression n0 = new Expression(feature.getString(TransportDB.Var.n0.name()));
            // The same hidden-variable step as for p0.
            n0 = appl2Model.defineVariable(TransportDB.Var.n0, n0, feature.getSelection(), appl2Model.varOptions().doPlot(false));

            // R·T over 2πF goes under the root, and n0 is multiplied in after.
            Expression J = R.multiply(T);

            J = J.divide(two_pi.multiply(F));
            J = J.applyOperator("sqrt");
            J = J.multiply(n0);

            appl2Model.assignVariable(MflDB.Var.J, J, feature.selection(), new Appl2Model.VarAssign[]{ Appl2Model.VarAssign.DEFAULT });
        }


        // ueq is set to zero on this boundary
        Expression ueq = new Expression(appContext.getSDim(appContext.getSelectedFrameType()), null, new String[]{ "0", "0", "0" });
        // The vector always lists three zeros. Its dimension comes from the selected frame.
        appl2Model.assignVariable(MflDB.Var.ueq, ueq, feature.selection(), new Appl2Model.VarAssign[]{ Appl2Model.VarAssign.DEFAULT });

    }

    @Override
    public ModelHook[] getModelHooks(PhysicsFeature parentFeature, AppContext appContext)
    {
        // The model hook is also this feature, so defineVariables and defineEquations run through
        // it.
        return new ModelHook[]{ this };
    }

    @Override
    public FeatureHelper[] getFeatureHelpers()
    {
        // The feature has no helpers.
        return new FeatureHelper[]{};
    }



}
