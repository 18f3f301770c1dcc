/*
 * Groups variable sets for transport terms. ExtendedVariableSet adds production, dissipation and
 * diffusion expressions to a NeighbourContext's neighbour fields.
 */
package com.zentaria.transport.util;

import com.zentaria.applapi.variables.Expression;

public class TransportVariableSet extends TurbulentFluxes {

	public static class ExtendedVariableSet extends NeighbourContext {
		public Expression production;
		public Expression dissipation;
		public Expression diffusion;

		/**
		 * Copies the four neighbour fields by reference; the three added expressions start null.
		 */
		public ExtendedVariableSet(NeighbourContext ctx) {
			this.neighbourVelocity = ctx.neighbourVelocity;
			this.neighbourNormal = ctx.neighbourNormal;
			this.neighbourDensity = ctx.neighbourDensity;
			this.neighbourSource = ctx.neighbourSource;
		}		
	}	
}
