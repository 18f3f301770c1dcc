/*
 * Reacts to changes of the dispersed phase setting by asking the physics feature it was built with
 * to recompute its parameters.
 */
package com.zentaria.transport.features.stabilization;

import com.zentaria.applapi.events.EventArgs;
import com.zentaria.applapi.events.PropertyChangeHandler;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.util.TransportDB;

public class DispersedPhaseListener extends PropertyChangeHandler {
   private final PhysicsFeature feature;

   public DispersedPhaseListener(PhysicsFeature feature) {
      super(TransportDB.Res.DispersedPhase.name(), TransportDB.Res.DispersedPhase.name(), "dispersedPhaseChanged");
      this.feature = feature;
   }

   /**
    * The event contents are ignored; every delivered event triggers updateParams on the stored
    * feature.
    */
   protected void handleEvent(EventArgs e) {
      this.feature.updateParams();
   }
}
