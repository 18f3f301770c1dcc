/*
 * Sets up default concentration plots and builds the total-flux expression used for concentration
 * results. addResultFeatures creates plot groups according to the type code 1, 2 or 3; any other
 * value adds nothing. Every group it creates gets "Concentration" as its default expression.
 */
package com.zentaria.transport.features.mass;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.PhysicalQuantityNames;
import com.zentaria.applapi.ResultTemplates;
import com.zentaria.applapi.util.PhysicsResultDefaults;
import com.zentaria.model.internal.PropFeature;
import com.zentaria.model.internal.ResultFeature;
import com.zentaria.model.internal.StudyFeature;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.transport.util.MassTransportDB;

public class ConcentrationResults extends PhysicsResultDefaults {

	@Override
	public void addResultFeatures(int type, AppContext c, StudyFeature studyFeature, String phyModeTag) {
		if (type == 1) {
			ResultTemplates.setDefaultExpression(c, ResultTemplates.createPlotGroup(c, phyModeTag), "Concentration", false);
			// Axisymmetric models get an extra revolved plot group with the same default
			// expression.
			if (c.isAxisymmetric()) {
				ResultTemplates.setDefaultExpression(c, ResultTemplates.createRevolvedPlotGroup(c, phyModeTag), "Concentration", false);
			}
		}
		else if (type == 2) {
			ResultFeature resultFeature = ResultTemplates.createDimensionPlotGroup(type, c, phyModeTag);
			ResultTemplates.setDefaultExpression(c, resultFeature, "Concentration", false);
			if (c.isAxisymmetric()) {
				// In the axisymmetric case, type 2 adds a plot group built on the dataset returned
				// by getDataset, and the final true flag differs from the other default-expression
				// calls.
				ResultFeature rfa = ResultTemplates.createDatasetPlotGroup(c, ((PropFeature) ResultTemplates.getDataset(c, phyModeTag,
						2, false)).tag(), null);
				ResultTemplates.addDefaultPlot(c, rfa);
				ResultTemplates.setDefaultExpression(c, rfa, "Concentration", true);
			}
		}
		else if (type == 3) {
			ResultFeature resultFeature = ResultTemplates.createVolumePlotGroup(c, phyModeTag, null);
			ResultTemplates.addDefaultPlot(c, resultFeature);
			ResultTemplates.setDefaultExpression(c, resultFeature, "Concentration", false);
			ResultFeature resf = ResultTemplates.createDimensionPlotGroup(type, c, phyModeTag);
			ResultTemplates.setDefaultExpression(c, resf, "Concentration", false);

		}

	}

	@Override
	public String getFluxExpression(int direction, AppContext c) {
		boolean sign = false;
		String[] suffix = PhysicalQuantityNames.of(c, getQuantity());
		// Builds the tflux expression with sign false, then appends the first species suffix to
		// each component. For example, with suffix s, the expression [a,b] becomes [a_s,b] after
		// the comma replacement and [a_s,b_s] after the bracket replacement.
		String tflux = buildFluxExpression(MassTransportDB.Var.tflux.name(), c, c
				.getSelectedFrameType(), sign, true);
		tflux = tflux.replace(",", "_" + suffix[0] + ",");
		tflux = tflux.replace("]", "_" + suffix[0] + "]");
		return tflux;
	}

	@Override
	protected PhysicalQuantityID getQuantity() {
		return PhysicalQuantityID.CONCENTRATION;
	}

}
