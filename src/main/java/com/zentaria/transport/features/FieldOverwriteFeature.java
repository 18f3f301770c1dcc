/*
 * Solid heat transfer feature that changes only which features override it, based on its type, the
 * dimension and the multiphysics coupling.
 */
package com.zentaria.transport.features;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.MultiphysicsMode;
import com.zentaria.model.applapi.IApplFeature;
import com.zentaria.model.applapi.IApplMode;
import com.zentaria.util.exceptions.FlException;

public class FieldOverwriteFeature extends SolidHeatTransferFeature {
   public FieldOverwriteFeature(AppContext context) throws FlException {
      super(context);
   }

   @Override
   public String[] getOverwrittenBy(IApplMode mode, int dim) {
      // A contributing feature at the top dimension has no overriders. In a coupled multiphysics
      // mode, every field ID of the mode overrides it. In all other cases the inherited default
      // list applies.
      return this.getType().equals(IApplFeature.Type.CONTRIBUTING) && mode.getSDimMax() == dim?new String[0]:(!(mode instanceof MultiphysicsMode) || !((MultiphysicsMode)mode).getMultiphysicsType().equals(MultiphysicsMode.MultiphysicsType.COUPLED)?this.defaultOverwrittenBy:mode.getFieldIDs());
   }
}
