package com.zentaria.transport.plasma;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.ApplFeatureImpl;
import com.zentaria.applapi.EquationDisplay;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.PropertyBuilder;
import com.zentaria.applapi.util.PhysicalQuantityHook;
import com.zentaria.model.applapi.FeatureInputEvent;
import com.zentaria.model.applapi.IApplFeature;
import com.zentaria.model.internal.StudyFeature;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.equations.PlasmaElectronEquations;
import com.zentaria.transport.electron.ElectronFluxSetup;
import com.zentaria.transport.util.PlasmaDB;
import com.zentaria.util.exceptions.FlException;
import com.zentaria.util.license.LicenseType;

/**
 * Contributing feature that adds the electron flux setup on domains, alongside other contributing
 * features.
 */
public class DriftDiffusionFeature extends ApplFeatureImpl implements FeatureHook{

	public DriftDiffusionFeature(AppContext context) throws FlException {

		super(PlasmaDB.Res.VelocityDriftDiffusion, context);

	}

	// Feature contributor - must implement ModelHook
	public ModelHook[] getModelHooks(PhysicsFeature pff, AppContext cntx) {
		return new ModelHook[] {
                       new ElectronFluxSetup(), };
	}


	// Feature source - must implement PhysicsHook
	public PhysicsHook[] getPhysicsHooks(PhysicsFeature pff, AppContext cntx) {
		// A separate ElectronFluxSetup instance from the one in getModelHooks.
		return new PhysicsHook[] { new ElectronFluxSetup() };
	}

	// Sets the Space Dimension in the forms collection
	public int[] getDimensions(AppContext cntx, int id) {
		return new int[] { cntx.getSDimMax() };

	}

	// Sets the type of this feature
	public IApplFeature.Type getType() {
		return IApplFeature.Type.CONTRIBUTING;
	}

        
	protected FeatureHook[] getFeatureHooks() {
                // Velocity input with three zero components, one per space coordinate.
                PhysicalQuantityHook velhook = new PhysicalQuantityHook(PhysicalQuantityID.VELOCITY, new String[][] {{"0"}, {"0"}, {"0"}});
                // Disable matching of the velocity input
                velhook.setMatch(FeatureInputEvent.Match.Disable);
		// The velocity hook is listed before this feature's own hook.
		return new FeatureHook[] { 
                    velhook,
                    this };
	}
        
	// Parameters used in the physics interface
	public void defineDependencies(PropertyBuilder b, AppContext cntx) {
	}

	// Sets the physics default values
	public void setDefaults(PropertyBuilder b, AppContext cntx) {
	}


	// Contribution of the physics to the forms collections
	public void defineGroups(PropertyBuilder b, AppContext cntx) {
	}


	// Inputs from FF to Physics,DDS etc. Set default values of inputs and add
	// to physics if applicable
	public void defineParameters(PropertyBuilder b, AppContext cntx) {
	}

	// Define the name, label, alias of the outputs that your feature adds
	public void defineOptions(PropertyBuilder b, AppContext cntx) {
	}


	// Defines the equations in the physics interface
	public EquationDisplay createEquationDisplay(StudyFeature sf, PhysicsFeature pf, AppContext c) {
            // The equation display is tied to the feature ID, so each instance shows its own
            // equations.
            return new PlasmaElectronEquations(c, true, pf.getApplfeatureID());
	}

	public LicenseType[] licenseRequirements() {
		return new LicenseType[] { LicenseType.PLASMA_MODULE };
	}

    }
