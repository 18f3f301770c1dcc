/*
 * Limits the turbulence model choices of TurbulenceFeature4 to keps and SpalartAllmaras and leaves
 * all other behavior to the superclass.
 */
package com.zentaria.transport.features.boundary;

import com.zentaria.applapi.AppContext;
import com.zentaria.transport.util.TransportDB.Res;
import com.zentaria.util.exceptions.FlException;

public class TurbulenceModelChoice extends TurbulenceFeature4 {

	public TurbulenceModelChoice(AppContext c) throws FlException {
		super(c);
	}

	/**
	 * The first row holds internal names and the second holds descriptions, in the same order.
	 */
	@Override
	protected String[][] getModelOptions() {
		return new String[][] { {Res.keps.name(), Res.SpalartAllmaras.name()}, { Res.keps.descr(), Res.SpalartAllmaras.descr() } };
	}
	
	
}
