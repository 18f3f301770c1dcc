/*
 * Feature condition that holds when either the Convection or the Migration parameter is a nonzero
 * integer, and fails only when both are zero; getRequiredProps names exactly the two properties
 * that isActive reads.
 */
package com.zentaria.transport.features.mass;

import com.zentaria.applapi.FeatureCondition;
import com.zentaria.model.applapi.IApplMode;
import com.zentaria.model.internal.ParameterContainer;
import com.zentaria.model.internal.physics.Physics;
import com.zentaria.transport.util.MassTransportDB;

public class ConvectionMigrationCheck implements FeatureCondition {
   public String[] getRequiredProps(IApplMode mode) {
      return new String[]{MassTransportDB.Res.Convection.name(), MassTransportDB.Res.Migration.name()};
   }

   public boolean isActive(Physics physics, ParameterContainer container) {
      return physics.prop(MassTransportDB.Res.Convection.name()).getParamValue(MassTransportDB.Res.Convection.name()).getInt() != 0 || physics.prop(MassTransportDB.Res.Migration.name()).getParamValue(MassTransportDB.Res.Migration.name()).getInt() != 0;
   }
}
