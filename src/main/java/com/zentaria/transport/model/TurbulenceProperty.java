package com.zentaria.transport.model;

import com.zentaria.applapi.AppContext;
import com.zentaria.transport.util.TransportDB;
import com.zentaria.transport.util.TurbModelEnum.RANSModel;

/**
 * Read access to the selected turbulence model and the flow's compressibility.
 */
public interface TurbulenceProperty {

	/** The RANS turbulence model selected in the turbulence settings, none when the flow is laminar. */
	RANSModel getRansModel(AppContext ctx);

	/** Whether the selected model solves for the turbulent kinetic energy k (k-epsilon, low-Re k-epsilon, k-omega). */
	boolean isTwoEquationModel(AppContext ctx);

	/** Whether the selected model uses wall functions (k-epsilon, k-omega). */
	boolean usesWallFunctions(AppContext ctx);

	/** Whether a turbulence model is selected. */
	default boolean isTurbulent(AppContext ctx) {
		// Any model other than none counts as turbulent.
		return getRansModel(ctx) != RANSModel.none;
	}

	/** Whether the compressibility setting is compressible (Ma < 0.3). */
	default boolean isCompressible(AppContext ctx) {
		// False when there is no compressibility property; the && skips the lookup then. Only
		// CompressibleMALT03 counts as compressible.
		return ctx.getProp(TransportDB.Res.CompressibilityProperty.name()) != null &&
		ctx.getModelApplProp(TransportDB.Res.CompressibilityProperty.name())
		.getParamValue(TransportDB.Res.Compressibility.name()).getString()
		.equals(TransportDB.Res.CompressibleMALT03.name());
	}
}
