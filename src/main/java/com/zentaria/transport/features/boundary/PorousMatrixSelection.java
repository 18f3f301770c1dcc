/*
 * Reuses MassSource unchanged except for the selection filter. The filter is built from the
 * physics, the feature and the PorousMatrixProperties feature name, so entity choice is tied to
 * porous-matrix features.
 */
package com.zentaria.transport.features.boundary;

import com.zentaria.applapi.util.FeatureSelectionFilter;
import com.zentaria.model.internal.physics.Physics;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.model.selections.ISelectionFilter;
import com.zentaria.transport.util.TransportDB;

public class PorousMatrixSelection extends MassSource
{
  public PorousMatrixSelection(com.zentaria.applapi.AppContext appl)
  {
    super(appl);
  }

  @Override
  public ISelectionFilter getSelectionFilter(Physics physics, PhysicsFeature feature)
  {
    FeatureSelectionFilter filter = new FeatureSelectionFilter(physics, feature, new String[] { TransportDB.Res.PorousMatrixProperties.name() });

    return filter;
  }
}
