/*
 * A 3-D-only variant of the out-of-plane convective cooling feature. It supplies no activation
 * condition and displays its equations with OutOfPlaneHeatEquations, the same display class
 * HeatTransferStudy3D uses.
 */
package com.zentaria.transport.features.heat;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.ActivationCondition;
import com.zentaria.applapi.EquationDisplay;
import com.zentaria.model.applapi.SDimType;
import com.zentaria.model.internal.StudyFeature;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.equations.OutOfPlaneHeatEquations;
import com.zentaria.transport.features.OutOfPlaneConvectiveCoolingFeature;
import com.zentaria.util.exceptions.FlException;

public class ThreeDHeatTransferFeature extends OutOfPlaneConvectiveCoolingFeature {

    public ThreeDHeatTransferFeature(AppContext ae) throws FlException {
        super(ae);
    }

    @Override
    public SDimType[] getSupportedDims() {
        return new SDimType[]{SDimType.THREED};
    }

    @Override
    public ActivationCondition createCondition() {
        // Returning null leaves the feature without an ActivationCondition object.
        return null;
    }

    @Override
    public EquationDisplay createEquationDisplay(StudyFeature studyFeat, PhysicsFeature physicsFeat, AppContext applEnv) {
        return new OutOfPlaneHeatEquations(applEnv, physicsFeat, studyFeat);
    }
}
