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

  public FeatureUpdateHandler(String paramString1, AppContext paramAppContext, String paramString2)
  {
    super(paramString1, "UpdateFeatureSpecEventHandler" + paramString2);
    this.application = paramAppContext;
    this.featureName = paramString2;
  }

  protected void handle(ChangeEvent paramChangeEvent)
  {
    if (this.application.hasFeature(this.featureName))
    {
      ApplFeatureImpl localApplFeatureImpl = this.application.getFeature(this.featureName);
      Physics localPhysics = (Physics)paramChangeEvent.getSource().copy();
      localApplFeatureImpl.update(this.application, localPhysics);
    }
  }
}
