/*
 * Reuses all of NoFlowFeature's behavior under the SymmetryFluid name, description and short name.
 * Its only change is an empty list of license requirements.
 */
package com.zentaria.transport.features;

import com.zentaria.applapi.AppContext;
import com.zentaria.transport.util.TransportDB;
import com.zentaria.util.license.LicenseType;

public class SymmetryFluidFeature extends NoFlowFeature{

    public SymmetryFluidFeature(AppContext ac) {
        super(TransportDB.Res.SymmetryFluid.name(), TransportDB.Res.SymmetryFluid.descr(), TransportDB.Res.SymmetryFluid.shortName(),ac);
    }
    
    @Override
    public LicenseType[]  licenseRequirements() {
        return new LicenseType[]{};
    }
    
}
