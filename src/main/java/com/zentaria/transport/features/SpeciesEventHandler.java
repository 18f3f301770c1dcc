/*
 * Keeps a per-species parameter in step with the species list of the grandparent feature. After
 * initialization, doHook fills one "0" entry per species. When the species list changes, handle
 * names any new species. Then, for each child feature, it appends or removes the matching entry
 * and rebuilds the displayed symbols as the base symbol with a subscript of each species name.
 */
package com.zentaria.transport.features;

import com.zentaria.applapi.events.EventArgs;
import com.zentaria.applapi.events.FeatureEventBase;
import com.zentaria.model.internal.ParamValue;
import com.zentaria.model.internal.events.PostInitEventHook;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.model.param.ParamSpec;
import com.zentaria.transport.util.MassTransportDB;

import java.util.Arrays;
import java.util.Iterator;

public class SpeciesEventHandler extends FeatureEventBase implements PostInitEventHook {
   /**
    * Names the parameter to sync, and supplies the base symbol that handle gives to the children.
    */
   private MassTransportDB.Var speciesVar;

   public SpeciesEventHandler(PhysicsFeature feature, String name, MassTransportDB.Var speciesVar) {
      super(feature, name, "SpeciesEventHandler");
      this.speciesVar = speciesVar;
   }

   public void doHook() {
      PhysicsFeature feature = this.getHookFeature();
      int speciesCount = ((PhysicsFeature)feature.getContainer().getContainer()).getParamValue(MassTransportDB.Res.Species.name()).length();

      // Entries are set at positions 1 through speciesCount. Three species give positions 1, 2 and
      // 3.
      for(int i = 0; i < speciesCount; ++i) {
         feature.set(this.speciesVar.name(), 1 + i, "0");
      }

   }

   protected void handle(EventArgs event) {
      String paramName = this.speciesVar.name();
      ParamValue newValue = event.getNewValue();
      ParamValue oldValue = event.getOldValue();
      PhysicsFeature feature = event.getFeature();
      String speciesName;
      if(newValue.length() > oldValue.length()) {
         // Name the added species after the previous last one, bumping its trailing digit
         speciesName = oldValue.get(oldValue.length() - 1, 0);
         char lastChar = speciesName.charAt(speciesName.length() - 1);
         String newName;
         if(Character.isDigit(lastChar)) {
            // For example, "A2" becomes "A3" and "Ar" becomes "Ar1". Only the single last
            // character counts, so "A9" gives "A10".
            int index = 1 + Integer.valueOf(String.valueOf(lastChar)).intValue();
            newName = String.valueOf(speciesName.substring(0, speciesName.length() - 1)) + index;
         } else {
            newName = String.valueOf(speciesName) + 1;
         }

         // This writes the generated name into the first column of the new last row, in place.
         newValue.getValue()[newValue.length() - 1][0] = newName;
      }

      // The parameters are refreshed before the child features are walked.
      feature.updateParams();
      Iterator iterator = feature.getFeature().iterator();

      while(iterator.hasNext()) {
         PhysicsFeature child = (PhysicsFeature)iterator.next();
         String[] symbols = new String[newValue.length()];
         // The array is refilled for each child, because the loop below appends suffixes in place.
         Arrays.fill(symbols, this.speciesVar.symbol());
         ParamSpec spec = child.getApplfeature().getSpec(paramName);
         String[] values;
         int i;
         if(newValue.length() > oldValue.length()) {
            // One "0" entry is appended after the child's current last entry.
            child.set(paramName, child.getParamValue(paramName).length() + 1, "0");
         } else if(newValue.length() < oldValue.length()) {
            values = new String[newValue.length()];

            // Skip the entry of the removed species
            for(i = 0; i < newValue.length(); ++i) {
               // For old [a,b,c] and new [a,c]: at i=0 the names match, so entry 0 is kept. At
               // i=1, c differs from b, so entry 2 is taken.
               if(!newValue.get(i).equals(oldValue.get(i))) {
                  values[i] = child.getParamValue(paramName).get(i + 1);
               } else {
                  values[i] = child.getParamValue(paramName).get(i);
               }
            }

            child.set(paramName, values);
         }

         for(i = 0; i < newValue.length(); ++i) {
            speciesName = newValue.get(i);
            // For example, base symbol c and species a give c_{a}.
            symbols[i] = String.valueOf(symbols[i]) + "_" + "{" + speciesName + "}";
         }

         spec.setSymbol(symbols);
      }

   }
}
