package com.zentaria.transport.features.stabilization;

import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.ContributingFeatureImpl;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.PropertyBuilder;
import com.zentaria.applapi.EquationDisplay;
import com.zentaria.model.applapi.IApplFeature;
import com.zentaria.model.internal.StudyFeature;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.equations.TwoPhaseEquations;
import com.zentaria.transport.util.TransportDB.Res;
import com.zentaria.transport.util.TransportDB.Var;
import com.zentaria.util.license.LicenseType;

/**
 * Contributes volume force terms Fc and Fd on domains of the model's full space dimension. The
 * class acts as its own feature hook and its own only physics hook, and it produces no model
 * hooks. defineVariables registers both forces as terms on the given physics feature.
 * defineParameters adds the two inputs. The group, option, default and dependency methods add
 * nothing, so the inputs keep whatever defaults their variable definitions carry.
 */
public class VolumeForceFeature extends ContributingFeatureImpl implements FeatureHook, PhysicsHook
{

    public VolumeForceFeature(final AppContext ctx) {
        super(Res.VolumeForce.name(), Res.VolumeForce.descr(), Res.VolumeForce.shortName(), ctx);
    }
    
    /**
     * Adds Fc and Fd as separate terms on the same PhysicsFeature, each with its own term from
     * m.terms().add(true).
     */
    public void defineVariables(final Appl2Model m, final AppContext ctx, final PhysicsFeature dum) {
        m.addTerm(Var.Fc.name(), dum, m.terms().add(true));
        m.addTerm(Var.Fd.name(), dum, m.terms().add(true));
    }
    
    /**
     * Uses the full space dimension, for example 3 in a 3D model, so the force acts on domains
     * rather than boundaries.
     */
    protected int[] getDimensions(final AppContext ctx, final int sdim) {
        final int[] geomdim = { ctx.getNSDims() };
        return geomdim;
    }
    
    public IApplFeature.Type getType() {
        // CONTRIBUTING, unlike the exclusive inlet and outlet features in this package.
        return IApplFeature.Type.CONTRIBUTING;
    }
    
    public com.zentaria.applapi.ModelHook[] getModelHooks(final PhysicsFeature dum, final AppContext ctx) {
        return new com.zentaria.applapi.ModelHook[0];
    }
    
    public PhysicsHook[] getPhysicsHooks(final PhysicsFeature dum, final AppContext ctx) {
        // Returns the feature itself as the only physics hook.
        return new PhysicsHook[] { this };
    }
    
    public LicenseType[] licenseRequirements() {
        return new LicenseType[0];
    }
    
    protected FeatureHook[] getFeatureHooks() {
        return new FeatureHook[] { this };
    }
    
    public void defineParameters(final PropertyBuilder pb, final AppContext ctx) {
        pb.addInput(Var.Fc);
        pb.addInput(Var.Fd);
    }
    
    public void defineGroups(final PropertyBuilder pb, final AppContext ctx) {
    }
    
    public void defineOptions(final PropertyBuilder pb, final AppContext ctx) {
    }
    
    public void setDefaults(final PropertyBuilder pb, final AppContext ctx) {
    }
    
    public void defineDependencies(final PropertyBuilder pb, final AppContext ctx) {
    }

	/**
	 * Uses the same TwoPhaseEquations display as the outlet feature.
	 */
	public EquationDisplay createEquationDisplay(StudyFeature study, PhysicsFeature physics, AppContext ctx) {
		return new TwoPhaseEquations(ctx, study, physics);
	}

}
