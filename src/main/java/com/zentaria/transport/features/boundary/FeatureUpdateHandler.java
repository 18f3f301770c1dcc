/*
 * Lets a change to one property update a named feature: if the application has that feature, its
 * update gets the application and the event source's copy(), cast to Physics; otherwise the event
 * is ignored.
 */
package com.zentaria.transport.features.boundary;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.ApplFeatureImpl;
import com.zentaria.applapi.event.AbstractEventHandler;
import com.zentaria.applapi.event.ChangeEvent;
import com.zentaria.model.internal.physics.Physics;

public class FeatureUpdateHandler extends AbstractEventHandler
{
  private AppContext application;
  private String featureName;

  public FeatureUpdateHandler(String property, AppContext context, String featureName)
  {
    // The handler name ends with the feature name, so the feature Inlet gives
    // UpdateFeatureSpecEventHandlerInlet.
    super(property, "UpdateFeatureSpecEventHandler" + featureName);
    this.application = context;
    this.featureName = featureName;
  }

  protected void handle(ChangeEvent event)
  {
    if (this.application.hasFeature(this.featureName))
    {
      ApplFeatureImpl feature = this.application.getFeature(this.featureName);
      Physics physics = (Physics)event.getSource().copy();
      feature.update(this.application, physics);
    }
  }
}
