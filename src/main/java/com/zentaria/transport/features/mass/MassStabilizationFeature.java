/*
 * Builds a stabilization term for species transport: a property with an on/off switch and a tuning
 * coefficient, whose activation depends on the convection and migration properties, plus an
 * equation step that sums one diffusion-like term per active species. The class is its own
 * physics, model and feature hook, and the enabled flag decides whether the first two are handed
 * out. defineEquations picks an electrolyte, mixture-averaged or Fick's-law branch from the
 * properties the context holds, builds an effective velocity per species and defines the sum as
 * the isodiff variable. defineVariables then plots isodiff. Subclasses can replace the voltage,
 * correction and mobility terms.
 */
package com.zentaria.transport.features.mass;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.ApplPropFeature;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.ModelVarContext;
import com.zentaria.applapi.PhysicalQuantityNames;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.PropertyBuilder;
import com.zentaria.applapi.util.ExprUtil;
import com.zentaria.applapi.util.SpaceDim;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.applapi.variables.VariableRef;
import com.zentaria.applapi.variables.VectorVariable;
import com.zentaria.model.applapi.SDimType;
import com.zentaria.model.internal.Frame;
import com.zentaria.model.internal.LocalSelection;
import com.zentaria.model.internal.Selection;
import com.zentaria.model.internal.physics.PhysicalConstantID;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.model.internal.physics.PhysicsProp;
import com.zentaria.model.param.BooleanSpec;
import com.zentaria.model.param.ParamActivator;
import com.zentaria.physics.util.PhysicsDB;
import com.zentaria.transport.util.MassTransportDB;
import com.zentaria.util.exceptions.FlException;

/**
 * This Feature defines the terms needed for the finite element
 * stabilization of mass transport problems.
 */

public class MassStabilizationFeature extends ApplPropFeature
        implements PhysicsHook, FeatureHook, ModelHook {

    /** Enabled/Disabled flag */
    private boolean enabled = true;

    /** Set the default variable identifier */
    private MassTransportDB.Var varId = MassTransportDB.Var.delid;

    /**
     * Constructor.
     *
     * @param context AppContext
     */
    public MassStabilizationFeature(AppContext context)
            throws FlException {
        super(MassTransportDB.Res.MassInconsistentStabilization.name(),
              MassTransportDB.Res.MassInconsistentStabilization.descr(),
              context);
    }

    /**
     * Constructor with a specific variable identifier.
     */
    public MassStabilizationFeature(AppContext context,
            MassTransportDB.Var varId) throws FlException {
        super(MassTransportDB.Res.MassInconsistentStabilization.name(),
              MassTransportDB.Res.MassInconsistentStabilization.descr(),
              context);
        // Replaces the default delid identifier; varId names the coefficient parameter, its
        // activator and the variable that defineEquations defines.
        this.varId = varId;
    }

    /**
     * This constructor is called to set if the MassStabilizationFeature is
     * enabled or not.  The default is true.
     */
    public MassStabilizationFeature(AppContext context,
            boolean enable) throws FlException {
        super(MassTransportDB.Res.MassInconsistentStabilization.name(),
              MassTransportDB.Res.MassInconsistentStabilization.descr(),
              context);
        // When false, getPhysicsHooks and getModelHooks return empty arrays, while getFeatureHooks
        // still returns this instance.
        enabled = enable;
    }


    /**
     * Returns this feature if it is enabled, else nothing.
     */
    public PhysicsHook[] getPhysicsHooks(PhysicsProp prop,
            AppContext context) {
        // A disabled feature adds nothing here; an empty array rather than null lets callers
        // iterate without a check.
        if (!enabled) {
            return new PhysicsHook[0];
        }
        return new PhysicsHook[]{this};
    }

    /**
     * Mirrors getPhysicsHooks: an empty array when disabled, otherwise this instance as the single
     * hook.
     */
    public ModelHook[] getModelHooks(PhysicsProp prop,
            AppContext context) {
        if (!enabled) {
            return new ModelHook[0];
        }
        return new ModelHook[]{this};
    }

    /**
     * FeatureHook contributions. These are contributions from which
     * 'Physics' is build up.
     * @return  FeatureHook[]
     */
    protected FeatureHook[] getFeatureHooks() {
        // Returned whatever the enabled flag says.
        return new FeatureHook[] {this};
    }

    /**
     * Define parameters
     */
    public void defineParameters(PropertyBuilder pb, AppContext context) {

        // The isodiff resource names the boolean parameter added here and the default of "0" set
        // in setDefaults.
        MassTransportDB.Res isodiff = MassTransportDB.Res.massIsotropicDiffusion;

        pb.addParam(isodiff.name(),new BooleanSpec(isodiff.descr()));
        pb.addVariable(MassTransportDB.Var.massID);
        // Registers the coefficient under varId; its default of "0.25" comes from setDefaults.
        pb.addVariable(varId); // define the varId name
    }


    /**
     * Setup properties
     */
    public void defineDependencies(PropertyBuilder pb, AppContext context) {
        String[] uLocal = {"1"};
        MassTransportDB.Res isodiff = MassTransportDB.Res.massIsotropicDiffusion;

        // Ties the varId parameter to the isodiff switch, using the value list uLocal.
        pb.addActivator(varId.name(),isodiff.name(),uLocal,false);

        ParamActivator[] activeSet = new ParamActivator[1];
        // Limits the activators below to the MixtureAveraged and FicksLaw choices of
        // DiffusionModel; only the ConcentratedSpecies branch uses it.
        activeSet[0] = new ParamActivator(MassTransportDB.Res.DiffusionModel.name(),
                new String[]{MassTransportDB.Res.MixtureAveraged.name(),MassTransportDB.Res.FicksLaw.name()},
                MassTransportDB.Res.DiffusionModel.name());

        String[] uZero = {"1"};

        // Convection and migration activators are added only when both properties exist; otherwise
        // only the varId activator applies.
        if (context.hasProp(MassTransportDB.Res.Convection.name()) &&
                context.hasProp(MassTransportDB.Res.Migration.name())) {
            // In ConcentratedSpecies mode the activators also depend on the DiffusionModel choice
            // through activeSet; other modes use the overload without it.
            if (context.getModelApplMode().getApplmodeID().equals
                ("ConcentratedSpecies")) {
                pb.addPropActivator(context,MassTransportDB.Res.Convection.name(),
                        isodiff.name(),MassTransportDB.Res.Convection.name(),uZero,
                        activeSet,true);
                pb.addPropActivator(context,MassTransportDB.Res.Migration.name(),
                        isodiff.name(),MassTransportDB.Res.Migration.name(),uZero,
                        activeSet,true);
            } else {
                pb.addPropActivator(context,MassTransportDB.Res.Convection.name(),
                        isodiff.name(),MassTransportDB.Res.Convection.name(),uZero,
                        true);
                pb.addPropActivator(context,MassTransportDB.Res.Migration.name(),
                        isodiff.name(),MassTransportDB.Res.Migration.name(),uZero,
                        true);
            }
        }
        pb.addActivator(varId.name(),isodiff.name(),uLocal,false);
    }


    public void setDefaults(PropertyBuilder pb, AppContext context) {
        // The isotropic diffusion switch defaults to "0" and the coefficient to "0.25".
        String[] uZero = {"0"};
        pb.setDefaultValue(MassTransportDB.Res.massIsotropicDiffusion.name(), uZero[0]);

        String[] uLocal = new String[]{"0.25"};
        pb.setDefaultValue(varId.name(),uLocal[0]);
    }

    /**
     * Setting post values.
     */
    public void defineGroups(PropertyBuilder pb, AppContext context) {
    }

    public void defineOptions(PropertyBuilder pb, AppContext context){}


    /** Assemble equations */
    public void defineEquations(Appl2Model model, AppContext context,
                                  PhysicsFeature feature) {
        // prop is needed for the varId activity check inside the dimension loop.
        PhysicsProp prop = context.getModelApplProp(getPropName());

        // With a null feature, the whole application mode's selection is used.
        LocalSelection selection = feature == null ?
                                   context.getModelApplMode().selection() :
                                   feature.selection();

        // frame supplies the suffix of the mesh size variable h.
        Frame frame = context.getFrame(model.getSDimId());

        boolean doElectrolytes  = false;
        boolean doMixture  = false;
        boolean doMixtureAveraged = false;
        boolean doSingle = false;

        // With no Migration property, the electrolyte branch treats convection and migration as
        // on. With Migration and DiffusionModel present, the mixture branch runs. With Migration
        // but no DiffusionModel, the plain concentration form runs, and its switches are read from
        // the properties.
        if (!context.hasProp(MassTransportDB.Res.Migration.name())) {
            doElectrolytes = true;
        } else {
            if (context.hasProp(MassTransportDB.Res.DiffusionModel.name()))
                doMixture = true;
        }

        if (doMixture) {
            // The chosen model name selects mixture-averaged (Dm times identity) or Fick's law
            // (Df). Any other value leaves both flags false, so D stays the identity.
            String modelname = context.getModelApplProp(MassTransportDB.Res.DiffusionModel.name()).getParamValue(MassTransportDB.Res.DiffusionModel.name()).get();
            if (modelname.equals(MassTransportDB.Res.MixtureAveraged.name())) { doMixtureAveraged = true; }
            else if (modelname.equals(MassTransportDB.Res.FicksLaw.name()))   { doSingle     = true; }
        }

        boolean convectionEnabled;
        boolean migrationEnabled;

        if (doElectrolytes) {
            convectionEnabled = true;
            migrationEnabled = true;
        } else {
            // Convection counts as on when its property is absent or its parameter equals "1".
            // Migration is read directly, since this branch runs only when the Migration property
            // exists.
            convectionEnabled = !context.hasProp(MassTransportDB.Res.Convection.name()) ||
                context.getModelApplProp(MassTransportDB.Res.Convection.name()).getParamValue(MassTransportDB.Res.Convection.name()).get().equals("1");
            migrationEnabled = context.getModelApplProp(MassTransportDB.Res.Migration.name()).getParamValue(MassTransportDB.Res.Migration.name()).get().equals("1");
        }

        // Each space dimension gets its own isodiff and varId definitions.
        for (SpaceDim dim : model.getSpaceDims()) {
            // Skip dimensions that are not space dimensions
            if (!dim.isSpaceDimension()) {
                continue;
            }

            // The check does not depend on dim, so failing it ends the loop and no dimension gets
            // either variable.
            if (!prop.isActive(varId.name())) {
                break;
            }

            Expression delid = model.getVariable(varId);
            // agrad is a zero vector unless convection is on, in which case it becomes the
            // velocity vector u.
            Expression agrad = ExprUtil.zeroVector(dim);
            if (convectionEnabled) {
                ModelVarContext u    = new ModelVarContext(model);
                agrad = new VectorVariable(dim,u,MassTransportDB.Var.u.name(),MassTransportDB.Var.u.size());
            }

            // rho and gravi stay "0" unless the mixture branch replaces them; the non-mixture
            // delta uses neither.
            Expression rho = new Expression("0");
            Expression gravi = new Expression("0");
            Expression h = new Expression("h" + frame.varNameSuffix());
            // The coordinate vector of dim is subtracted from agrad in every delta.
            Expression normal = dim.coordinates();

            if (doMixture) {
                rho = model.getVariable(MassTransportDB.Var.rho);
                gravi = model.getVariable(PhysicsDB.Var.F);
            }

            if (context.getSDim(model.getSDimId()).getType() == SDimType.AXI2D) {
                ExprUtil.simplify(agrad);
            }

            // Loop over each species equation

            PhysicalQuantityID prop_q = PhysicalQuantityID.CONCENTRATION;
            VariableRef[] concentration = null;
            String[] comp_names = null;

            // Mixtures use mass fractions, other cases use concentrations; comp_names gives the
            // per-species suffixes, matched by index.
            if (doMixture) {
                //Get the mass fraction
                prop_q = PhysicalQuantityID.MASSFRACTION;
            }

            concentration = model.getVariables(prop_q);
            comp_names = PhysicalQuantityNames.getNames(context,prop_q);

            Expression void_phase  = new Expression("0");

            for (int i = 0; i < concentration.length; i++) {
                // skip inactive equations
                if (concentration[i].component(new int[]{0}).isInactive()) {
                    continue;
                }

                // bgrad starts as a zero vector, so it only sets the shape of delta.
                Expression bgrad = ExprUtil.zeroVector(dim);

                Expression conc = new Expression(concentration[i]);

                if (convectionEnabled) {
                    ExprUtil.simplify(agrad);
                }

                Expression delta;
                // If we are doing the mixture averages equation we need to
                // multiply the diffusivities by rho.

                if (doMixture) {
                    Expression D = ExprUtil.identity(3,new SpaceDim[]{dim});
                    if (doMixtureAveraged) {
                        D = model.getVariable(MassTransportDB.Var.Dm,"_"+comp_names[i],selection).times(D);
                    }
                    if (doSingle) {
                        D = model.getVariable(MassTransportDB.Var.Df,"_"+comp_names[i],selection);
                    }

                    //Apply the correction factor r to D
                    Expression r = getCorrectionFactor(model, selection);
                    D = D.times(r);
                    ExprUtil.simplify(D);
                    // Mixture velocity: rho*(agrad - normal) minus rho*D*grad(gravi)/gravi, where
                    // D has already been scaled by the correction factor r (1 by default).
                    delta = bgrad.plus(agrad.minus(normal).times(rho)).minus(rho.times(D.times(gravi.gradient(dim))).divide(gravi));
                } else {
                    delta = bgrad.plus(agrad.minus(normal));
                }

                // Subtracts z*um*F*grad(V), with an extra factor rho in the mixture branch; um is
                // first scaled by the mobility factor (1 by default).
                if (migrationEnabled) {
                    Expression z = model.getVariable(MassTransportDB.Var.z,"_"+comp_names[i],selection);
                    Expression um = model.getVariable(MassTransportDB.Var.um,"_"+comp_names[i],selection);
                    Expression rm = getMobilityFactor(model, selection);
                    um = um.times(rm);
                    Expression V = getVoltageTerm(model, selection);
                    Expression F = model.getConstant(PhysicalConstantID.FARADAY_CONSTANT);
                    if (!doMixture)
                        delta = delta.minus(z.times(um).times(F).times(V.gradient(dim)));
                    else
                        delta = delta.minus(rho.times(z).times(um).times(F).times(V.gradient(dim)));
                } //end consider migration


                // Each species adds -h*delid*|delta|*(grad test(c) · grad c); for example, h=0.1,
                // delid=0.25 and |delta|=2 give -0.05 times the gradient product.
                Expression force_term = h.times(delid).times(delta.norm()).times(conc.test().gradient(dim).dot(conc.gradient(dim))).negate();
                void_phase = void_phase.plus(force_term);

            } // end species loop

            //wrap it up and save this as isodiff

            Expression isodiff = void_phase;
            // Adapts the summed expression to the model's space dimension relative to the largest
            // one.
            isodiff = isodiff.forSDim(context.getSDim(model.getSDimId()),context.getSDimMax());
            model.defineVariable(MassTransportDB.Var.isodiff,isodiff,selection,dim,model.defineOptions().doPlot(false));

            // Defines varId from the property's stored string, such as the default "0.25"; neither
            // variable is plotted.
            Expression old_delid = new Expression(context.getModelApplProp(
                getPropName()).getString(varId.name()));
            model.defineVariable(varId,old_delid,selection, dim,model.defineOptions().doPlot(false));

        } // end dim
    } // end of method

    /** assemblePlots */
    public void defineVariables(Appl2Model model, AppContext context,
                              PhysicsFeature feature) {

        PhysicsProp prop = context.getModelApplProp(getPropName());
        LocalSelection selection = feature == null ?
                                   context.getModelApplMode().selection() :
                                   feature.selection();

        // Nothing is plotted when the varId parameter is inactive, which is also when
        // defineEquations defines no isodiff.
        if (!prop.isActive(varId.name())) {
            return;
        }

        for (SpaceDim dim : model.getSpaceDims()) {
            // Skip dimensions that are not space dimensions
            if (!dim.isSpaceDimension()) {
            } else {
                    // Plots the isodiff variable from defineEquations on each space dimension.
                    Expression extra_pr = model.getVariable(MassTransportDB.Var.isodiff);
                    model.addPlot(extra_pr,selection,dim);
            }
        }
    } // end of assemblePlots

    public void finish(Appl2Model model, AppContext context,
                               PhysicsFeature feature) {}


    //Terms that subclasses may override.

    protected Expression getVoltageTerm(Appl2Model model, Selection lsel) {
        // The default potential V; subclasses may supply another for the migration term.
        return model.getVariable(MassTransportDB.Var.V);
    }

    /**
     * A factor of 1 leaves the diffusivity D unchanged unless a subclass overrides this.
     */
    protected Expression getCorrectionFactor(Appl2Model model, Selection lsel) {
        return new Expression("1");
    }

    /**
     * A factor of 1 leaves the mobility um unchanged unless a subclass overrides this.
     */
    protected Expression getMobilityFactor(Appl2Model model, Selection lsel) {
        return new Expression("1");
    }

} // end of class
