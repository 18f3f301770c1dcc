/*
 * Static helpers for the species features of a reaction physics interface. Most take a
 * PhysicsFeature array and return indices or names, classing each species as defined, locked,
 * free, slave or solvent from string-valued parameters where "1" means set. Others create,
 * activate, deactivate or remove species features on a Physics. Two optional static caches,
 * switched on by setCacheEnabled, are shared by all callers and ignore which array or physics is
 * passed, so callers must clear or invalidate them when species change.
 */
package com.zentaria.transport.reaction.util;

import com.zentaria.applapi.AppContext;
import com.zentaria.model.internal.physics.Physics;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.model.internal.physics.PhysicsFeatureList;
import com.zentaria.transport.util.RelDB;
import com.zentaria.util.classes.FlHashMap;
import com.zentaria.util.classes.FlStringList;
import com.zentaria.util.classes.IntList;
import com.zentaria.util.exceptions.FlException;
import com.zentaria.util.methods.ArrayUtil;
import com.zentaria.util.methods.StringArrayUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

public class SpeciesUtil {
   /**
    * When false, no lookup reads or writes either cache, and switching it off discards both
    * caches.
    */
   private static boolean cacheEnabled = false;
   /**
    * Label-to-name maps from getLabelToNameMap, keyed by the single feature type they were built
    * for; created lazily on first store.
    */
   private static Map<String, FlHashMap<String, String>> speciesCache;
   /**
    * Last array built by getSpeciesNames while caching is on; it is handed back for any later
    * feature array until cleared or invalidated.
    */
   private static String[] cachedSpeciesNames;

   public static void setCacheEnabled(boolean enabled) {
      cacheEnabled = enabled;
      if(!cacheEnabled) {
         clearCache();
      }

   }

   public static void clearCache() {
      speciesCache = null;
      cachedSpeciesNames = null;
   }

   /**
    * Only SPECIES_NAMES has an effect; the label-to-name maps are dropped only by clearCache or by
    * disabling the cache.
    */
   public static void invalidateCache(SpeciesUtil.CacheID id) {
      switch(id) {
      case SPECIES_NAMES:
         cachedSpeciesNames = null;
      default:
      }
   }

   /**
    * Positions refer to the physics' full feature list, not to a species-only array, because every
    * feature is scanned and only those whose application feature ID is Species are kept.
    */
   public static int[] getSpeciesIndices(Physics physics) {
      int count = physics.feature().getFeatures().size();
      IntList indices = new IntList();

      for(int i = 0; i < count; ++i) {
         if(((PhysicsFeature)((Map.Entry)physics.feature().getFeatures().get(i)).getValue()).getApplfeatureID().equals(RelDB.Res.Species.name())) {
            indices.add(i);
         }
      }

      return indices.toArray();
   }

   /**
    * With caching on, the first computed array is stored and returned as the same instance to
    * every later call, even for a different or changed feature array, until clearCache or
    * invalidateCache(SPECIES_NAMES) runs.
    */
   public static String[] getSpeciesNames(PhysicsFeature[] features) {
      if(cacheEnabled && cachedSpeciesNames != null) {
         return cachedSpeciesNames;
      } else {
         FlStringList list = new FlStringList();

         for(int i = 0; i < features.length; ++i) {
            list.add(features[i].getString(RelDB.Var.specName.name()));
         }

         String[] names = list.toArray();
         if(cacheEnabled) {
            cachedSpeciesNames = names;
         }

         return names;
      }
   }

   public static String[] getSpeciesLabels(PhysicsFeature[] features) {
      FlStringList list = new FlStringList();

      for(int i = 0; i < features.length; ++i) {
         list.add(features[i].getString(RelDB.Var.specLabel.name()));
      }

      return list.toArray();
   }

   /**
    * Defined indices select entries of the name array; for example, indices [0,2] over names
    * [A,B,C] give [A,C].
    */
   public static String[] getDefinedSpeciesNames(PhysicsFeature[] features) {
      String[] names = getSpeciesNames(features);
      int[] indices = getDefinedSpeciesIndices(features);
      FlStringList list = new FlStringList();

      for(int i = 0; i < indices.length; ++i) {
         list.add(names[indices[i]]);
      }

      return list.toArray();
   }

   /**
    * A species counts as defined only when it is active and its sisDef string is exactly "1"; any
    * other value leaves it out.
    */
   public static int[] getDefinedSpeciesIndices(PhysicsFeature[] features) {
      IntList indices = new IntList();

      for(int i = 0; i < features.length; ++i) {
         if(features[i].isActive() && features[i].getString(RelDB.Var.sisDef.name()).equals("1")) {
            indices.add(i);
         }
      }

      return indices.toArray();
   }

   /**
    * A species of type none is locked by cLockN and a solvent by cLockS; any other type is never
    * locked. Activity is not checked here, unlike in the free, slave and solvent lookups.
    */
   public static int[] getLockedSpeciesIndices(PhysicsFeature[] features) {
      IntList indices = new IntList();

      for(int i = 0; i < features.length; ++i) {
         String type = features[i].getParamValue(RelDB.Var.sType.name()).getString();
         boolean lockedNone = features[i].getParamValue(RelDB.Var.cLockN.name()).getString().equals("1");
         boolean lockedSolvent = features[i].getParamValue(RelDB.Var.cLockS.name()).getString().equals("1");
         boolean locked = type.equals(RelDB.Res.none.name()) && lockedNone || type.equals(RelDB.Res.solvent.name()) && lockedSolvent;
         if(locked) {
            indices.add(i);
         }
      }

      return indices.toArray();
   }

   /**
    * Keeps active species that are not locked under the same rule as getLockedSpeciesIndices. The
    * counter advances for every feature, so results index into the given array.
    */
   public static int[] getFreeSpeciesIndices(PhysicsFeature[] features) {
      IntList indices = new IntList();
      int index = 0;
      PhysicsFeature[] featureArray = features;
      int length = features.length;

      for(int i = 0; i < length; ++i) {
         PhysicsFeature feature = featureArray[i];
         boolean active = feature.isActive();
         String type = feature.getParamValue(RelDB.Var.sType.name()).getString();
         boolean lockedNone = feature.getParamValue(RelDB.Var.cLockN.name()).getString().equals("1");
         boolean lockedSolvent = feature.getParamValue(RelDB.Var.cLockS.name()).getString().equals("1");
         boolean locked = type.equals(RelDB.Res.none.name()) && lockedNone || type.equals(RelDB.Res.solvent.name()) && lockedSolvent;
         if(active && !locked) {
            indices.add(index);
         }

         ++index;
      }

      return indices.toArray();
   }

   /**
    * Free species that are not slaves come first, then all slave indices at the tail. For example,
    * free [0,1,3] and slaves [1] give the non-slave entries 0 and 3, followed by 1.
    */
   public static int[] getFreeAndSlaveIndices(PhysicsFeature[] features) {
      int[] free = getFreeSpeciesIndices(features);
      int[] slaves = getSlaveIndices(features);
      int[] freeOnly = ArrayUtil.difference(free, slaves);
      int[] result = new int[freeOnly.length + slaves.length];

      int i;
      for(i = 0; i < freeOnly.length; ++i) {
         result[i] = freeOnly[i];
      }

      for(i = freeOnly.length; i < result.length; ++i) {
         result[i] = slaves[i - freeOnly.length];
      }

      return result;
   }

   /**
    * Names come from getSpeciesNames and so follow its cache behaviour; the order is that of
    * getFreeAndSlaveIndices.
    */
   public static String[] getFreeAndSlaveNames(PhysicsFeature[] features) {
      String[] names = getSpeciesNames(features);
      int[] indices = getFreeAndSlaveIndices(features);
      String[] result = new String[indices.length];

      for(int i = 0; i < result.length; ++i) {
         result[i] = names[indices[i]];
      }

      return result;
   }

   /**
    * Reads specName through getParamValue rather than getString and bypasses the name cache.
    */
   public static String[] getFreeSpeciesNames(PhysicsFeature[] features) {
      int[] indices = getFreeSpeciesIndices(features);
      FlStringList list = new FlStringList();

      for(int i = 0; i < indices.length; ++i) {
         list.add(features[indices[i]].getParamValue(RelDB.Var.specName.name()).getString());
      }

      return list.toArray();
   }

   /**
    * Only active features whose sType is solvent are kept, in array order.
    */
   public static int[] getSolventIndices(PhysicsFeature[] features) {
      IntList indices = new IntList();

      for(int i = 0; i < features.length; ++i) {
         if(features[i].getParamValue(RelDB.Var.sType.name()).getString().equals(RelDB.Res.solvent.name()) && features[i].isActive()) {
            indices.add(i);
         }
      }

      return indices.toArray();
   }

   public static String[] getSolventNames(PhysicsFeature[] features) {
      int[] indices = getSolventIndices(features);
      FlStringList list = new FlStringList();

      for(int i = 0; i < indices.length; ++i) {
         list.add(features[indices[i]].getParamValue(RelDB.Var.specName.name()).getString());
      }

      return list.toArray();
   }

   /**
    * Returns the first active solvent in array order, or null if there is none.
    */
   public static PhysicsFeature getSolventFeature(PhysicsFeature[] features) {
      for(int i = 0; i < features.length; ++i) {
         if(features[i].getParamValue(RelDB.Var.sType.name()).getString().equals(RelDB.Res.solvent.name()) && features[i].isActive()) {
            return features[i];
         }
      }

      return null;
   }

   /**
    * Like getSolventFeature but skips the feature equal to excluded, so it yields a different
    * active solvent, or null when no other exists.
    */
   public static PhysicsFeature getOtherSolventFeature(PhysicsFeature[] features, PhysicsFeature excluded) {
      PhysicsFeature[] featureArray = features;
      int length = features.length;

      for(int i = 0; i < length; ++i) {
         PhysicsFeature feature = featureArray[i];
         if(feature.getParamValue(RelDB.Var.sType.name()).getString().equals(RelDB.Res.solvent.name()) && feature.isActive() && !feature.equals(excluded)) {
            return feature;
         }
      }

      return null;
   }

   /**
    * A slave must be active, have slave set to "1" and not be locked; here the lock test compares
    * the type with the literal none.
    */
   public static int[] getSlaveIndices(PhysicsFeature[] features) {
      IntList indices = new IntList();

      for(int i = 0; i < features.length; ++i) {
         String type = features[i].getParamValue(RelDB.Var.sType.name()).getString();
         boolean active = features[i].isActive();
         String lockNone = features[i].getParamValue(RelDB.Var.cLockN.name()).getString();
         String lockSolvent = features[i].getParamValue(RelDB.Var.cLockS.name()).getString();
         String slave = features[i].getParamValue(RelDB.Var.slave.name()).getString();
         boolean locked = type.equals("none") && lockNone.equals("1") || type.equals(RelDB.Res.solvent.name()) && lockSolvent.equals("1");
         if(active && slave.equals("1") && !locked) {
            indices.add(i);
         }
      }

      return indices.toArray();
   }

   public static String[] getSlaveNames(PhysicsFeature[] features) {
      int[] indices = getSlaveIndices(features);
      FlStringList list = new FlStringList();

      for(int i = 0; i < indices.length; ++i) {
         list.add(features[indices[i]].getParamValue(RelDB.Var.specName.name()).getString());
      }

      return list.toArray();
   }

   public static String[] getSpeciesTypes(PhysicsFeature[] features) {
      FlStringList list = new FlStringList();

      for(int i = 0; i < features.length; ++i) {
         list.add(features[i].getParamValue(RelDB.Var.sType.name()).getString());
      }

      return list.toArray();
   }

   /**
    * Every feature is scanned and the last match wins, so with duplicate names the final feature's
    * feedstreamsel is returned. With no match, the noselection name is returned.
    */
   public static String getFeedstreamSelection(PhysicsFeature[] features, String name) {
      String selection = RelDB.Res.noselection.name();

      for(int i = 0; i < features.length; ++i) {
         if(features[i].getParamValue(RelDB.Var.specName.name()).getString().equals(name)) {
            selection = features[i].getParamValue(RelDB.Res.feedstreamsel.name()).getString();
         }
      }

      return selection;
   }

   /**
    * The index comes from getSpeciesIndex, so an unknown name passes -1 to the feature list
    * lookup.
    */
   public static String getSpeciesType(Physics physics, String name) {
      int index = getSpeciesIndex(physics, name);
      return ((PhysicsFeature)((Map.Entry)physics.feature().getFeatures().get(index)).getValue()).getParamValue(RelDB.Var.sType.name()).getString();
   }

   /**
    * The result indexes the physics' full feature list. The last species with a matching specName
    * wins, and -1 means no match.
    */
   public static int getSpeciesIndex(Physics physics, String name) {
      int index = -1;
      int[] indices = getSpeciesIndices(physics);

      for(int i = 0; i < indices.length; ++i) {
         if(((PhysicsFeature)((Map.Entry)physics.feature().getFeatures().get(indices[i])).getValue()).getString(RelDB.Var.specName.name()).equals(name)) {
            index = indices[i];
         }
      }

      return index;
   }

   /**
    * Results follow the feature order from findFeatures, not the order of labels, and a label
    * listed twice adds the same feature twice.
    */
   public static PhysicsFeature[] getSpeciesFeatures(Physics physics, String[] labels) {
      Vector result = new Vector();
      PhysicsFeature[] features = ReactionUtil.findFeatures(physics, RelDB.Res.Species.name());
      PhysicsFeature[] featureArray = features;
      int length = features.length;

      for(int i = 0; i < length; ++i) {
         PhysicsFeature feature = featureArray[i];
         String label = feature.getString(RelDB.Var.specLabel.name());
         String[] labelArray = labels;
         int labelCount = labels.length;

         for(int j = 0; j < labelCount; ++j) {
            String wanted = labelArray[j];
            if(wanted.equals(label)) {
               result.add(feature);
            }
         }
      }

      return (PhysicsFeature[])result.toArray(new PhysicsFeature[0]);
   }

   /**
    * Each species in the reaction's Species list that is absent from ReactionUtil2.getOtherSpecies
    * (called with false) is switched inactive. Species still listed are left as they are.
    */
   public static void deactivateUnusedSpecies(Physics physics, PhysicsFeature reaction) {
      String[] species = reaction.getStringArray(RelDB.Res.Species.name());
      FlStringList used = new FlStringList(ReactionUtil2.getOtherSpecies(physics, reaction, false));

      for(int i = 0; i < species.length; ++i) {
         if(!used.contains(species[i])) {
            physics.feature(species[i]).active(false);
         }
      }

   }

   /**
    * Unlike deactivateUnusedSpecies, getOtherSpecies is called with true, and unlisted species are
    * removed from the feature list. Species still listed have their active state recomputed by
    * updateReactionActivity.
    */
   public static void removeUnusedSpecies(Physics physics, PhysicsFeature reaction) {
      String[] species = reaction.getStringArray(RelDB.Res.Species.name());
      FlStringList used = new FlStringList(ReactionUtil2.getOtherSpecies(physics, reaction, true));

      for(int i = 0; i < species.length; ++i) {
         if(!used.contains(species[i])) {
            physics.feature().remove(species[i]);
         } else {
            updateReactionActivity(physics, species[i]);
         }
      }

   }

   /**
    * The species is activated as soon as any active reaction, electron impact reaction or surface
    * reaction lists it, and deactivated when none does. If looking up the species feature throws
    * FlException, the method returns without changing anything.
    */
   private static void updateReactionActivity(Physics physics, String species) {
      PhysicsFeature[] features = ReactionUtil.findFeatures(physics, new String[]{RelDB.Res.Reaction.name(), RelDB.Res.ElectronImpactReaction.name(), RelDB.Res.SurfaceReaction.name()});
      PhysicsFeature[] featureArray = features;
      int length = features.length;

      for(int i = 0; i < length; ++i) {
         PhysicsFeature feature = featureArray[i];
         if(feature.isActive() && StringArrayUtil.contains(feature.getStringArray(RelDB.Res.Species.name()), species)) {
            PhysicsFeature speciesFeature;
            try {
               speciesFeature = physics.feature(species);
            } catch (FlException e) {
               return;
            }

            if(!speciesFeature.isActive()) {
               physics.feature(species).active(true);
            }

            return;
         }
      }

      physics.feature(species).active(false);
   }

   /**
    * Activates every species the reaction lists, whether or not it was already active; each name
    * must resolve through physics.feature.
    */
   public static void activateSpecies(Physics physics, PhysicsFeature reaction) {
      String[] species = reaction.getStringArray(RelDB.Res.Species.name());

      for(int i = 0; i < species.length; ++i) {
         physics.feature(species[i]).active(true);
      }

   }

   /**
    * Tags come in findFeatures order for the given feature types.
    */
   public static FlStringList getFeatureTags(Physics physics, String... featureTypes) {
      PhysicsFeature[] features = ReactionUtil.findFeatures(physics, featureTypes);
      FlStringList tags = new FlStringList();
      PhysicsFeature[] featureArray = features;
      int length = features.length;

      for(int i = 0; i < length; ++i) {
         PhysicsFeature feature = featureArray[i];
         tags.add(feature.tag());
      }

      return tags;
   }

   /**
    * Returns a set, so duplicate labels collapse; createSpecies adds to this returned set while it
    * works.
    */
   public static Collection<String> getSpeciesLabelsAll(Physics physics) {
      PhysicsFeature[] features = ReactionUtil.findFeatures(physics, new String[]{RelDB.Res.Species.name(), RelDB.Res.SurfaceSpecies.name()});
      Set labels = new HashSet();
      PhysicsFeature[] featureArray = features;
      int length = features.length;

      for(int i = 0; i < length; ++i) {
         PhysicsFeature feature = featureArray[i];
         labels.add(feature.getString(RelDB.Var.specLabel.name()));
      }

      return labels;
   }

   public static Collection<String> getSurfaceSpeciesLabels(Physics physics) {
      PhysicsFeature[] features = ReactionUtil.findFeatures(physics, RelDB.Res.SurfaceSpecies.name());
      Set labels = new HashSet();
      PhysicsFeature[] featureArray = features;
      int length = features.length;

      for(int i = 0; i < length; ++i) {
         PhysicsFeature feature = featureArray[i];
         labels.add(feature.getString(RelDB.Var.specLabel.name()));
      }

      return labels;
   }

   /**
    * Names and labels are paired by position, so labels must be at least as long as names. Nothing
    * happens while the model is in create-reset, and labels already present among species or
    * surface species are skipped. With numbering on, the name becomes s plus the stored
    * sSequenceNo plus one; a stored 4 gives s5. This method does not write the sequence number
    * back.
    */
   public static void createSpecies(Physics physics, String[] names, String[] labels) {
      boolean numberingOn = ReactionUtil.isSpecNumberingOn(physics);
      boolean synchronize = MultiphysicsSync.isSynchronized(physics);
      if(physics.getModel().isCreateReset()) {
         return;
      } else {
         PhysicsFeatureList featureList = physics.feature();
         ArrayList created = new ArrayList();
         Collection existingLabels = getSpeciesLabelsAll(physics);

         for(int i = 0; i < names.length; ++i) {
            String name = names[i];
            String label = labels[i];
            if(!existingLabels.contains(label)) {
               if(numberingOn) {
                  String sequenceNo = physics.prop(RelDB.Res.simprop.name()).getString(RelDB.Var.sSequenceNo.name());
                  int number = Integer.valueOf(sequenceNo).intValue();
                  ++number;
                  name = "s" + number;
               }

               PhysicsFeature feature;
               // An existing Species with this tag is reused. If the tag belongs to another kind
               // of feature, a Species is created under the same name but is not added to created.
               if(!featureList.hasTag(name)) {
                  feature = physics.feature().create(name, RelDB.Res.Species.name());
                  existingLabels.add(feature.getString(RelDB.Var.specLabel.name()));
                  created.add(feature);
               } else {
                  feature = (PhysicsFeature)featureList.get(name);
                  if(!feature.getApplfeatureID().equals(RelDB.Res.Species.name())) {
                     feature = physics.feature().create(name, RelDB.Res.Species.name());
                  }
               }

               feature.set(RelDB.Var.specLabel.name(), label);
               feature.set(RelDB.Var.specName.name(), name);
               SpeciesPropertyUtil.updateSpeciesFeature(physics, feature);
               if(synchronize) {
                  MultiphysicsSync.updateSpeciesComponents(physics, name, true);
               }
            }
         }

         // Post-processing runs only when at least one feature was newly made and chemkin's
         // importing flag is not "1". Old values are synced first, events are unmuted while each
         // new feature's variables update, and finally restores the earlier mute state even if an
         // update throws.
         if(created.size() > 0 && !physics.prop(RelDB.Res.chemkin.name()).getString(RelDB.Res.importing.name()).equals("1")) {
            boolean muted = physics.getApp().muteMultiphysicsEvents();
            ReactionOldValueSync.syncOldValues(physics);

            try {
               Iterator iterator = created.iterator();

               while(iterator.hasNext()) {
                  PhysicsFeature feature = (PhysicsFeature)iterator.next();
                  physics.getApp().muteMultiphysicsEvents(false);
                  physics.getModel().physics().getVarData().updateVariables(feature, new boolean[]{false, true, false, true});
               }
            } finally {
               physics.getApp().muteMultiphysicsEvents(muted);
            }
         }

      }
   }

   /**
    * Same pairing and create-reset rule as createSpecies, without numbering, multiphysics sync or
    * variable updates. A new tag whose label contains (b) or (s) becomes a SurfaceSpecies, and (b)
    * also sets sType to bulk. If the tag exists but is not a Species, a Species is created
    * whatever the label says.
    */
   public static void createSpeciesAndSurface(Physics physics, String[] names, String[] labels) {
      if(physics.getModel().isCreateReset()) {
         return;
      } else {
         PhysicsFeatureList featureList = physics.feature();
         Collection existingLabels = getSpeciesLabelsAll(physics);
         existingLabels.addAll(getSurfaceSpeciesLabels(physics));

         for(int i = 0; i < names.length; ++i) {
            String name = names[i];
            String label = labels[i];
            if(!existingLabels.contains(label)) {
               PhysicsFeature feature;
               if(!featureList.hasTag(name)) {
                  if(!label.contains("(b)") && !label.contains("(s)")) {
                     feature = physics.feature().create(name, RelDB.Res.Species.name());
                  } else {
                     feature = physics.feature().create(name, RelDB.Res.SurfaceSpecies.name());
                  }

                  existingLabels.add(feature.getString(RelDB.Var.specLabel.name()));
               } else {
                  feature = (PhysicsFeature)featureList.get(name);
                  if(!feature.getApplfeatureID().equals(RelDB.Res.Species.name())) {
                     feature = physics.feature().create(name, RelDB.Res.Species.name());
                  }
               }

               feature.set(RelDB.Var.specLabel.name(), label);
               feature.set(RelDB.Var.specName.name(), name);
               if(label.contains("(b)")) {
                  feature.set(RelDB.Var.sType.name(), RelDB.Res.bulk.name());
               }

               SpeciesPropertyUtil.updateSpeciesFeature(physics, feature);
            }
         }

      }
   }

   /**
    * Covers Species features only, in findFeatures order; surface species are not included.
    */
   public static String[] getSpeciesProperty(Physics physics, RelDB.Var var) {
      PhysicsFeature[] features = ReactionUtil.findFeatures(physics, RelDB.Res.Species.name());
      String[] values = new String[features.length];

      for(int i = 0; i < features.length; ++i) {
         values[i] = features[i].getString(var.name());
      }

      return values;
   }

   /**
    * Throws NumberFormatException when sSequenceNo is not an integer string.
    */
   public static int getSequenceNo(PhysicsFeature feature) {
      return Integer.parseInt(feature.getString(RelDB.Var.sSequenceNo.name()));
   }

   /**
    * Builds one trimmed variable name per free Species feature: F when the reactor property is
    * plugflow, c otherwise. Indices refer to the filtered Species array, not the full feature
    * list.
    */
   public static String[] getSpeciesValues(AppContext context) {
      Physics physics = context.getModelApplMode();
      PhysicsFeature[] features = ReactionUtil.findFeatures(physics, RelDB.Res.Species.name());
      FlStringList values = new FlStringList();
      String[] names = getFreeSpeciesNames(features);
      String reactor = context.getModelApplProp(RelDB.Res.reactor.name()).get(RelDB.Res.reactor.name()).toString();

      for(int i = 0; i < names.length; ++i) {
         ReactionVarNamer namer = new ReactionVarNamer(physics, names[i]);
         if(reactor.equals(RelDB.Res.plugflow.name())) {
            values.add(namer.toVariable(RelDB.Var.F, true).toString().trim());
         } else {
            values.add(namer.toVariable(RelDB.Var.c, true).toString().trim());
         }
      }

      return values.toArray();
   }

   /**
    * Caching applies only when it is on and exactly one feature type is given, keyed by that type
    * regardless of the physics passed; calls with several types always rebuild. A repeated label
    * keeps the last name, so two features labelled H2 map to the later specName.
    */
   public static FlHashMap<String, String> getLabelToNameMap(Physics physics, String... featureTypes) {
      if(cacheEnabled && speciesCache != null && featureTypes.length == 1 && speciesCache.containsKey(featureTypes[0])) {
         return speciesCache.get(featureTypes[0]);
      } else {
         FlHashMap map = new FlHashMap();
         PhysicsFeature[] features = ReactionUtil.findFeatures(physics, featureTypes);
         PhysicsFeature[] featureArray = features;
         int length = features.length;

         for(int i = 0; i < length; ++i) {
            PhysicsFeature feature = featureArray[i];
            map.put(feature.getString(RelDB.Var.specLabel.name()), feature.getString(RelDB.Var.specName.name()));
         }

         if(cacheEnabled && featureTypes.length == 1) {
            if(speciesCache == null) {
               speciesCache = new HashMap();
            }

            speciesCache.put(featureTypes[0], map);
         }

         return map;
      }
   }

   /**
    * Keyed by specName, so features that share a name keep only the last one.
    */
   public static FlHashMap<String, PhysicsFeature> getNameToFeatureMap(PhysicsFeature[] features) {
      FlHashMap map = new FlHashMap();
      PhysicsFeature[] featureArray = features;
      int length = features.length;

      for(int i = 0; i < length; ++i) {
         PhysicsFeature feature = featureArray[i];
         map.put(feature.getString(RelDB.Var.specName.name()), feature);
      }

      return map;
   }

   public static enum CacheID {
      SPECIES_NAMES;
   }
}
