/*
 * Concentration results feature that reports results for the mass concentration quantity through
 * its base class.
 */
package com.zentaria.transport.features.mass;

import com.zentaria.model.internal.physics.PhysicalQuantityID;

/** 
 * Concentration results feature
 * 
 */
public class MassConcentrationFeature extends ConcentrationResults
{
   
    @Override
    protected PhysicalQuantityID getQuantity() 
    {
        return PhysicalQuantityID.MASSCONCENTRATION;
    }
}
