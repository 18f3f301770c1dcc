/*
 * Activation condition that holds only when every listed physics property is set to the string
 * "1". getPropNames reports the same names whatever the mode.
 */
package com.zentaria.transport.features.heat;

import com.zentaria.applapi.ActivationCondition;
import com.zentaria.model.applapi.IApplMode;
import com.zentaria.model.internal.ParameterContainer;
import com.zentaria.model.internal.physics.Physics;

public class AllPropertiesEnabledCondition implements ActivationCondition {

  String[] propNames;
  
  public AllPropertiesEnabledCondition(String[] apropNames) {
    propNames = apropNames;
  }

  public String[] getPropNames(IApplMode aappMode) {
    return propNames;
  }

  public boolean isSatisfied(Physics aphysics, ParameterContainer acontainer) {
    boolean ret = true;
    for (int i = 0; i < propNames.length; i++) {
      // The non-short-circuit & reads every property even after a mismatch. With an empty name
      // array the loop never runs and the result stays true.
      ret = ret & aphysics.prop(propNames[i]).getString(propNames[i])
        .equals("1");
    }
    return ret;
  }
}
