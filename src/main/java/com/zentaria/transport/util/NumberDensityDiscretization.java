/*
 * Describes how a number density field is discretized: it starts from the linear level and takes
 * its parameter name and description from the number density quantity. getShapeOrder looks up the
 * level by element name and returns that level's order with no adjustment, unlike the temperature
 * variant.
 */
package com.zentaria.transport.util;

import com.zentaria.applapi.CommonDiscretizationInfo;
import com.zentaria.applapi.FieldDiscretizationInfo;
import com.zentaria.applapi.variables.VariableDB;
import com.zentaria.model.applapi.IApplField;
import com.zentaria.model.internal.physics.PhysicalQuantityID;

public class NumberDensityDiscretization extends FieldDiscretizationInfo {

	public NumberDensityDiscretization(IApplField field, String id) {
		super(field, id, CommonDiscretizationInfo.Levels.forName(CommonDiscretizationInfo.Levels.LINEAR));
	}

	public String getParameterName() {
		// The parameter name is the ax resource name, an underscore, then the number density field
		// name.
		return VariableDB.ApiRes.ax.name() + "_" + PhysicalQuantityID.NUMBERDENSITY.fieldName();
	}
	/* (non-Javadoc)
	 * @see com.zentaria.applapi.CommonDiscretizationInfo#getDescription()
	 */
	public String getDescription() {
		return PhysicalQuantityID.NUMBERDENSITY.descr();
	}

	public int getShapeOrder(String element) {
		CommonDiscretizationInfo.Levels l = 
			CommonDiscretizationInfo.Levels.forName(element);
		return l.getOrder();
	}
}
