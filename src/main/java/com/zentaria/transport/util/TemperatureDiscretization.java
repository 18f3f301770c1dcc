/*
 * Describes how a temperature-type field is discretized: it starts from the quadratic level and
 * takes its parameter name and description from the temperature quantity. getShapeOrder reads the
 * order of the named level but lowers it for one specific field.
 */
package com.zentaria.transport.util;

import com.zentaria.applapi.CommonDiscretizationInfo;
import com.zentaria.applapi.FieldDiscretizationInfo;
import com.zentaria.applapi.variables.VariableDB;
import com.zentaria.model.applapi.IApplField;
import com.zentaria.model.internal.physics.PhysicalQuantityID;

public class TemperatureDiscretization extends FieldDiscretizationInfo {

	public TemperatureDiscretization(IApplField field, String id) {
		super(field, id, CommonDiscretizationInfo.Levels.forName(CommonDiscretizationInfo.Levels.QUADRATIC));
	}

	public String getParameterName() {
		return VariableDB.ApiRes.ax.name() + "_" + PhysicalQuantityID.TEMPERATURE.fieldName();
	}
	/* (non-Javadoc)
	 * @see com.zentaria.applapi.CommonDiscretizationInfo#getDescription()
	 */
	public String getDescription() {
		return PhysicalQuantityID.TEMPERATURE.descr();
	}

	// Radiative intensity uses one order lower than the selected level
	@Override
	public int getShapeOrder(String element) {
		CommonDiscretizationInfo.Levels l = 
			CommonDiscretizationInfo.Levels.forName(element);
		// The check is on the wrapped field's id. The order > 0 guard keeps the result from going
		// negative: order 2 gives 1 for radiative intensity, while order 0 stays 0.
		if (applField.getApplFieldID().equals(PhysicalQuantityID.RADIATIVEINTENSITY.
				fieldName()) && l.getOrder() > 0)
			return l.getOrder() - 1;
		return l.getOrder();
	}
}
