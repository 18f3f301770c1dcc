/*
 * Holds discretization info for the phase field variables. The levels are passed unchanged to the
 * parent, the description comes from the phase field quantity, and the parameter name is the ax
 * name plus a fixed suffix.
 */
package com.zentaria.transport.util;

import com.zentaria.applapi.CommonDiscretizationInfo;
import com.zentaria.applapi.variables.VariableDB;
import com.zentaria.model.internal.physics.PhysicalQuantityID;

public class PhaseFieldDiscretization extends CommonDiscretizationInfo {

	/**
	 * Field names of the phase field variable and its help variable.
	 */
	public static String[] phaseFieldNames = {
		PhysicalQuantityID.PHASEFIELDVARIABLE.fieldName(),
		PhysicalQuantityID.PHASEFIELDHELPVARIABLE.fieldName()
	};
	
	public PhaseFieldDiscretization(String id, Levels ... levels) {
		super(id, levels);
	}
	
	public String getDescription() {
		return PhysicalQuantityID.PHASEFIELDVARIABLE.descr();
	}
	
	public String getParameterName() {
		return VariableDB.ApiRes.ax.name() + "_phasefield";
	}
	
}
