/*
 * Adds a species transport feature for a porous medium with a liquid volume fraction theta, and
 * registers theta as an editable parameter with a default of 0.2. The class is its own property
 * hook: it supplies the parameter, the default and the plot setting. Three hook lists put the
 * transport terms into separate stages of the model build: model hooks, physics hooks and feature
 * hooks. Diffusion and dispersion use tauL, DL and epsilon. The liquid and gas diffusivities DL
 * and DG each get their own material property list. Each hook-list method builds new hook
 * instances on every call.
 */
package com.zentaria.transport.features.mass;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.EquationDisplay;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.PropertyBuilder;
import com.zentaria.model.internal.StudyFeature;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.common.hooks.DiffusionTerms;
import com.zentaria.transport.diffusion.ConvectiveFlux;
import com.zentaria.transport.diffusion.DispersionTensorFeature;
import com.zentaria.transport.diffusion.FluxVariableDefiner;
import com.zentaria.transport.diffusion.GasDiffusionModel;
import com.zentaria.transport.diffusion.GroupedPlotSetup;
import com.zentaria.transport.diffusion.MaterialPropertyList;
import com.zentaria.transport.diffusion.RateConstant;
import com.zentaria.transport.diffusion.SorptionInterface;
import com.zentaria.transport.diffusion.TimeChangeFeature;
import com.zentaria.transport.equations.TransportEquationText;
import com.zentaria.transport.util.MassTransportDB;

/**
 * Variably saturated porous medium: mobile liquid of volume fraction theta, immobile
 * solid, and a gas phase av = epsilon - theta into which the species volatilize.
 */
public class MobileLiquidImmobileSolidAndGas extends AbstractSpeciesFeature implements FeatureHook, PhysicsHook
{
    public MobileLiquidImmobileSolidAndGas(AppContext context)
    {
        // Uses concentration as the transported quantity; every hook below is built for that same
        // quantity.
        super(MassTransportDB.Res.MobileLiquidImmobileSolidAndGas, context, PhysicalQuantityID.CONCENTRATION);
    }

    @Override
    public ModelHook[] getModelHooks(PhysicsFeature feature, AppContext context)
    {
        // The model stage gets five hooks. GroupedPlotSetup is the only hook that appears here
        // alone. Gas diffusion, dispersion and sorption are not in this list.
        return new ModelHook[]{
            new GroupedPlotSetup(PhysicalQuantityID.CONCENTRATION, context),
            new FluxVariableDefiner(MassTransportDB.Var.tauL, MassTransportDB.Var.DL, MassTransportDB.Var.epsilon, PhysicalQuantityID.CONCENTRATION),
            new ConvectiveFlux(PhysicalQuantityID.CONCENTRATION),
            new RateConstant(PhysicalQuantityID.CONCENTRATION),
            new TimeChangeFeature(PhysicalQuantityID.CONCENTRATION),
        };
    }

    @Override
    public PhysicsHook[] getPhysicsHooks(PhysicsFeature feature, AppContext context)
    {
        // The physics stage gets nine hooks, with this object first. It is the only list that adds
        // DiffusionTerms and the only one that has both ConvectiveFlux and GasDiffusionModel.
        return new PhysicsHook[]{
            this,
            new FluxVariableDefiner(MassTransportDB.Var.tauL, MassTransportDB.Var.DL, MassTransportDB.Var.epsilon, PhysicalQuantityID.CONCENTRATION),
            new GasDiffusionModel(MassTransportDB.Var.epsilon, PhysicalQuantityID.CONCENTRATION),
            new DispersionTensorFeature(MassTransportDB.Var.tauL, PhysicalQuantityID.CONCENTRATION, MassTransportDB.Res.UserDefinedShared.name()),
            new ConvectiveFlux(PhysicalQuantityID.CONCENTRATION),
            new SorptionInterface(PhysicalQuantityID.CONCENTRATION, MassTransportDB.Var.cPmax),
            new RateConstant(PhysicalQuantityID.CONCENTRATION),
            new TimeChangeFeature(PhysicalQuantityID.CONCENTRATION),
            new DiffusionTerms(),
        };
    }

    /**
     * theta depends on no other property, so nothing is registered.
     */
    @Override
    public void defineDependencies(PropertyBuilder builder, AppContext context) {}

    @Override
    public void setDefaults(PropertyBuilder builder, AppContext context)
    {
        // Theta starts at 0.2 until the user changes it.
        builder.setDefaultValue(MassTransportDB.Var.theta.name(), "0.2");
    }

    @Override
    public void defineGroups(PropertyBuilder builder, AppContext context) {}

    @Override
    public void defineParameters(PropertyBuilder builder, AppContext context)
    {
        // Exposes theta as the one parameter of this feature.
        builder.addParameter(MassTransportDB.Var.theta);
    }

    @Override
    public void defineOptions(PropertyBuilder builder, AppContext context) {}

    @Override
    public void defineVariables(Appl2Model builder, AppContext context, PhysicsFeature feature)
    {
        // Publishes theta as a model variable on this feature's selection, hidden from default
        // plots.
        builder.defineParamVariable(MassTransportDB.Var.theta.name(), feature, builder.defaultInfo().doPlot(false));
    }

    @Override
    public int[] getDimensions(AppContext context, int spaceDim)
    {
        // Applies the feature only to entities of the highest space dimension, so in a 3D model it
        // acts on domains alone.
        return new int[]{context.getSDimMax()};
    }

    @Override
    protected FeatureHook[] getFeatureHooks()
    {
        // The feature-hook list has no ConvectiveFlux and no DiffusionTerms. Instead it ends with
        // two material property lists, one for DL taken from the liquid materials and one for DG
        // taken from the gas materials.
        return new FeatureHook[] { this,
            new FluxVariableDefiner(MassTransportDB.Var.tauL, MassTransportDB.Var.DL, MassTransportDB.Var.epsilon, PhysicalQuantityID.CONCENTRATION),
            new GasDiffusionModel(MassTransportDB.Var.epsilon, PhysicalQuantityID.CONCENTRATION),
            new DispersionTensorFeature(MassTransportDB.Var.tauL, PhysicalQuantityID.CONCENTRATION, MassTransportDB.Res.UserDefinedShared.name()),
            new SorptionInterface(PhysicalQuantityID.CONCENTRATION, MassTransportDB.Var.cPmax),
            new RateConstant(PhysicalQuantityID.CONCENTRATION),
            new TimeChangeFeature(PhysicalQuantityID.CONCENTRATION),
            new MaterialPropertyList(MassTransportDB.Var.DL, quantity, MassTransportDB.Res.LiquidMaterialList),
            new MaterialPropertyList(MassTransportDB.Var.DG, quantity, MassTransportDB.Res.GasMaterialList) };
    }

    @Override
    public EquationDisplay createEquationDisplay(StudyFeature feature, PhysicsFeature physFeature, AppContext context)
    {
        // The equation display is built for the same quantity the material lists use, so the shown
        // equation refers to the transported species.
        return new TransportEquationText(feature, physFeature, context, quantity);
    }
}
