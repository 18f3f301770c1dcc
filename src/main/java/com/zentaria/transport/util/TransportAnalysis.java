/*
 * Decides which derived fields an initialization analysis solves for, and which solver kind it
 * uses, by comparing the analysis ID against TransportAnalysisID constants. solveFor traces a
 * field back to the Physics it came from. It then scans that physics' fields for one whose
 * quantity ID suits the current analysis and whose name matches the field. Only
 * TransientInitialization reports a transient solver; every other ID is stationary.
 */
package com.zentaria.transport.util;

import com.zentaria.applapi.variables.VariableDB;
import com.zentaria.core.analysis.BaseAnalysis;
import com.zentaria.model.analysis.AnalysisID;
import com.zentaria.model.analysis.SolverType;
import com.zentaria.model.internal.Field;
import com.zentaria.model.internal.ModelEntity;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.model.internal.physics.Physics;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.model.internal.physics.PhysicsField;
import com.zentaria.model.internal.physics.PhysicsProp;
import com.zentaria.transport.util.TransportAnalysisOperationProvider.TransportAnalysisID;

import java.util.Iterator;

public class TransportAnalysis extends BaseAnalysis
{
    public TransportAnalysis(AnalysisID analysisID) {
        super(analysisID);
    }

    /**
     * TransientInitialization is the only ID mapped to SolverType.Transient; any other ID,
     * including PhaseInitialization and CurrentDistributionInitialization, falls through to
     * Stationary.
     */
    public SolverType getSolverType() {
        if ( getID().equals(TransportAnalysisID.TransientInitialization.id()) )
            return SolverType.Transient;

        return SolverType.Stationary;
    }
  

    @Override
    public boolean solveFor(ModelEntity fieldEntity) { 
    	ModelEntity fromEntity = fieldEntity.getDerivedFrom();

        // Entities not derived from anything are always solved for; the filtering below applies
        // only to derived entities.
        if (fromEntity == null) {
            return true;
        }

        // A non-Field entity, or one whose source is inactive, skips the scan and gets false.
        if (fieldEntity instanceof Field && isActive(fromEntity))
        {
            Field field = (Field) fieldEntity;
            Physics applmode = null;
            // The owning Physics comes from a feature or property, or is the source itself; any
            // other source type leaves it null, and the result is false.
            if (fromEntity instanceof PhysicsFeature)
                applmode = ((PhysicsFeature) fromEntity).getApplmode();
            else if (fromEntity instanceof Physics)
                applmode = (Physics) fromEntity;
            else if (fromEntity instanceof PhysicsProp)
                applmode = ((PhysicsProp) fromEntity).getApplmode();
            

            if (applmode != null) {
                for (Iterator iterator = applmode.field().iterator(); iterator.hasNext();) {
                    PhysicsField physicsField = (PhysicsField) iterator.next();
                    // Each branch tests the analysis ID, so the first branch that fits decides for
                    // that physics field, and the loop returns on the first name match.
                    if ( getID().equals(TransportAnalysisID.TransientInitialization.id()) &&
                            (physicsField.getApplfieldID().equals(PhysicalQuantityID.LEVELSETVARIABLE.fieldName()) ||
                                    physicsField.getApplfieldID().equals(PhysicalQuantityID.PHASEFIELDHELPVARIABLE.fieldName()) ||
                                    physicsField.getApplfieldID().equals(PhysicalQuantityID.PHASEFIELDVARIABLE.fieldName())) ) {
                        String fieldName = physicsField.field();

                        // A field matches by the exact physics field name, or by that name with
                        // the ApiRes.c suffix appended.
                        if (field.field().equals(fieldName) || field.field().equals(fieldName+VariableDB.ApiRes.c.name())) {
                            return true;
                        }

                    } else if (getID().equals(TransportAnalysisID.PhaseInitialization.id()) ) {
                    	// Under PhaseInitialization this branch is taken for every physics field,
                    	// so only RECIPROCALLENGTH_I can match and the RECIPROCALLENGTH branch
                    	// below is never reached for that ID.
                    	if (physicsField.getApplfieldID().equals(PhysicalQuantityID.RECIPROCALLENGTH_I.fieldName())) {

                    		String fieldName = physicsField.field();

                    		if (field.field().equals(fieldName) || field.field().equals(fieldName+VariableDB.ApiRes.c.name())) {
                    			return true;
                    		}
                    		
                    	}
                    } else if ( getID().equals(TransportAnalysisID.CurrentDistributionInitialization.id()) && 
                    		
                    		(physicsField.getApplfieldID().equals(PhysicalQuantityID.ELECTRICPOTENTIALELECTRONICPHASE.fieldName()) ||
							physicsField.getApplfieldID().equals(PhysicalQuantityID.ELECTRICPOTENTIALIONICPHASE.fieldName()))) {
                        String fieldName = physicsField.field();

                        if (field.field().equals(fieldName) || field.field().equals(fieldName+VariableDB.ApiRes.c.name())) {
                            return true;
                        }
                        
                    } else if (physicsField.getApplfieldID().equals(PhysicalQuantityID.RECIPROCALLENGTH.fieldName())) {

                        // Reached under any other ID, and under TransientInitialization or
                        // CurrentDistributionInitialization when the physics field is not one of
                        // theirs, so RECIPROCALLENGTH fields are solved for there too.
                        String fieldName = physicsField.field();

                        if (field.field().equals(fieldName) || field.field().equals(fieldName+VariableDB.ApiRes.c.name())) {
                            return true;
                        }
                    }                        
                }
            }
        }

        return false;
    }
}
