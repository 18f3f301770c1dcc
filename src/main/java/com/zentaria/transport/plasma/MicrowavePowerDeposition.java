/*
 * A power deposition feature, keyed by the microwave power deposition resource, whose only change
 * from its base is requiring the microwave plasma license.
 */
package com.zentaria.transport.plasma;

import com.zentaria.applapi.AppContext;
import com.zentaria.transport.util.PlasmaDB;
import com.zentaria.util.exceptions.FlException;
import com.zentaria.util.license.LicenseType;

public class MicrowavePowerDeposition extends PowerDepositionFeature {
	public MicrowavePowerDeposition(AppContext ac) throws FlException {
		super(PlasmaDB.Res.MicrowavePowerDeposition, ac);
	}

	@Override
	public LicenseType[] licenseRequirements() {
		return new LicenseType[] { LicenseType.MICROWAVE_PLASMA };
	}
}
