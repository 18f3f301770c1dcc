/*
 * Declares, for each species of the quantity, which other species it is linked to under the
 * constraint resource chosen for that quantity. defineParameters walks the species in order and
 * gives the property builder, for each one, the list of all other species indices.
 */
package com.zentaria.transport.features.mass;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.PhysicalQuantityNames;
import com.zentaria.applapi.PropertyBuilder;
import com.zentaria.model.internal.physics.IPhysicalQuantity;
import com.zentaria.transport.plasma.PhysicalQuantityAnnotator;
import com.zentaria.transport.util.MassTransportDB;
import com.zentaria.transport.util.MassTransportUtils;
import com.zentaria.util.exceptions.FlException;
import com.zentaria.util.methods.ArrayUtil;
import com.zentaria.util.methods.MathUtils;

public class DependentSpeciesFeature extends PhysicalQuantityAnnotator implements FeatureHook {
   private MassTransportDB.Res resource;

   public DependentSpeciesFeature(AppContext context, IPhysicalQuantity quantity) throws FlException {
      super(context, quantity);
      this.resource = MassTransportUtils.getConstraintSource(quantity);
   }

   @Override
   public void defineParameters(PropertyBuilder builder, AppContext context) {
      String[] speciesNames = PhysicalQuantityNames.getSpeciesNames(context, this.quantity);
      String[] indices = ArrayUtil.toStringArray(MathUtils.range(1, 1, speciesNames.length));

      // Example with three species and indices "1","2","3": for species 1 (the second), i=0 copies
      // indices[0] and i=1 skips to indices[2], giving {"1","3"}. With a single species the list
      // is empty.
      for(int species = 0; species < indices.length; ++species) {
         // all indices except the species' own
         String[] otherIndices = new String[indices.length - 1];

         for(int i = 0; i < otherIndices.length; ++i) {
            int source;
            if (i < species) {
               source = i;
            } else {
               source = i + 1;
            }

            otherIndices[i] = indices[source];
         }

         builder.setSpeciesEntry(context, MassTransportDB.Res.SpeciesProperties.name(), speciesNames[species], this.resource.name(), otherIndices, true);
      }

   }
}
