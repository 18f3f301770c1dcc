/*
 * A 3-D-only variant of the out-of-plane radiation feature. It supplies no condition object and
 * shows its equations through OutOfPlaneHeatEquations for the given study and physics feature.
 */
package com.zentaria.transport.features.heat;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.FeatureSettings;
import com.zentaria.applapi.EquationDisplay;
import com.zentaria.model.applapi.SDimType;
import com.zentaria.model.internal.StudyFeature;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.equations.OutOfPlaneHeatEquations;
import com.zentaria.transport.features.OutOfPlaneRadiationFeature;
import com.zentaria.util.exceptions.FlException;

public class HeatTransferStudy3D extends OutOfPlaneRadiationFeature {

    public HeatTransferStudy3D(AppContext ae) throws FlException {
        super(ae);
    }

    @Override
    public SDimType[] getSupportedDims() {
        return new SDimType[]{SDimType.THREED};
    }

    @Override
    public FeatureSettings createCondition() {
        // Returning null leaves the feature without any FeatureSettings condition.
        return null;
    }

    @Override
    public EquationDisplay createEquationDisplay(StudyFeature studyFeat, PhysicsFeature physicsFeat, AppContext applEnv) {
        return new OutOfPlaneHeatEquations(applEnv, physicsFeat, studyFeat);
    }

}
