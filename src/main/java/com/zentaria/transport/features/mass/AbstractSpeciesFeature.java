/*
 * Carries parameter values over when a physics interface's field changes its number of components,
 * and wires parameter-update handlers for material-list parameters. remapFeatureParams first
 * gathers each feature in the current interface whose application-feature ID matches this one, and
 * likewise each matching subfeature one level down. Then, for each field in fieldNames, it
 * compares the target and source component lists. When they differ, it either resets and recopies
 * wrongly sized parameters or copies per-component "_0" parameters. findTargetFeature finds each
 * gathered feature's counterpart in the source interface through the parent-tag map built during
 * gathering, and getEventHandlers extends the superclass handler list.
 */
package com.zentaria.transport.features.mass;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.events.EventHandler;
import com.zentaria.applapi.features.ResourceFeature;
import com.zentaria.applapi.util.FieldParamActivator;
import com.zentaria.model.applapi.ResourceDataBase;
import com.zentaria.model.internal.physics.IPhysicalQuantity;
import com.zentaria.model.internal.physics.Physics;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.model.internal.physics.PhysicsField;
import com.zentaria.model.param.ParamActivator;
import com.zentaria.model.param.ParamSpec;
import com.zentaria.transport.diffusion.ParameterUpdateHandler;
import com.zentaria.transport.util.MassTransportDB;
import com.zentaria.util.license.LicenseType;
import com.zentaria.util.methods.ArrayUtil;
import com.zentaria.util.methods.CollectionUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public abstract class AbstractSpeciesFeature extends ResourceFeature {
   /**
    * Set only by the quantity constructor; while it is null, remapFeatureParams does nothing.
    */
   protected IPhysicalQuantity quantity;
   /**
    * Fields whose component lists remapFeatureParams compares: either the single field name of the
    * quantity, or the array passed to the second constructor, kept as given.
    */
   protected String[] fieldNames;

   public AbstractSpeciesFeature(ResourceDataBase base, AppContext context, IPhysicalQuantity quantity) {
      super(base, context);
      this.quantity = quantity;
      this.fieldNames = new String[]{quantity.fieldName()};
   }

   public AbstractSpeciesFeature(ResourceDataBase base, AppContext context, String[] fieldNames) {
      super(base, context);
      this.fieldNames = fieldNames;
   }

   /**
    * Returns a new empty array on each call, so this base declares no license requirement.
    */
   public LicenseType[] licenseRequirements() {
      LicenseType[] requirements = new LicenseType[0];
      return requirements;
   }

   // Copies parameter values from the matching features of the source physics interface,
   // remapping component indices when the number of field components differs.
   protected void remapFeatureParams(AppContext context, Physics source) {
      // Features built from a field-name array have no quantity and are never remapped.
      if(this.quantity != null) {
         Physics physics = context.getModelApplMode();
         List features = new ArrayList<>();
         HashMap<String, String> parentTags = new HashMap<>();
         // A matching top-level feature is added and its subfeatures are then not scanned, because
         // of the continue below; non-matching features have their direct subfeatures checked.
         Iterator featureIterator = context.getModelApplMode().feature().iterator();

         while(featureIterator.hasNext()) {
            PhysicsFeature feature = (PhysicsFeature)featureIterator.next();
            if(feature.getApplfeatureID().equals(this.getApplFeatureId())) {
               features.add(feature);
               continue;
            }

            Iterator subIterator = feature.feature().iterator();

            while(subIterator.hasNext()) {
               PhysicsFeature subFeature = (PhysicsFeature)subIterator.next();
               if(subFeature.getApplfeatureID().equals(this.getApplFeatureId())) {
                  features.add(subFeature);
                  // The parent tag is recorded so findTargetFeature can reach the same subfeature
                  // inside the source interface.
                  parentTags.put(subFeature.getTag(), feature.getTag());
               }
            }
         }

         String[] names;
         int nameCount = (names = this.fieldNames).length;

         for(int fieldIndex = 0; fieldIndex < nameCount; ++fieldIndex) {
            String fieldName = names[fieldIndex];
            PhysicsField targetField = physics.field(fieldName);
            PhysicsField sourceField = source.field(fieldName);
            String[] targetComponents = targetField.component();
            String[] sourceComponents = sourceField.component();
            boolean remap = false;
            int[] sourceIndices = null;
            int[] targetIndices = (int[])null;
            boolean componentRemoved = false;
            // Three size cases decide which source component feeds which target component; equal
            // lengths leave remap false and the field is skipped. When the target has more
            // components, the leading source indices map onto themselves.
            if(targetComponents.length > sourceComponents.length) {
               sourceIndices = CollectionUtil.range(0, 1, sourceComponents.length - 1);
               targetIndices = sourceIndices;
               remap = true;
            } else if(targetComponents.length < sourceComponents.length - 1) {
               sourceIndices = CollectionUtil.range(0, 1, targetComponents.length - 1);
               targetIndices = sourceIndices;
               remap = true;
            } else if(targetComponents.length == sourceComponents.length - 1) {
               targetIndices = CollectionUtil.range(0, 1, targetComponents.length - 1);
               sourceIndices = new int[targetComponents.length];
               int sourceIndex = 0;

               for(int targetIndex = 0; targetIndex < targetComponents.length; ++targetIndex) {
                  if(!targetComponents[targetIndex].equals(sourceComponents[sourceIndex])) {
                     ++sourceIndex;
                  }

                  sourceIndices[targetIndex] = sourceIndex++;
               }

               remap = true;
               componentRemoved = true;
            }

            if(remap) {
               String[] paramNames;
               int paramCount = (paramNames = this.getParamNames()).length;

               for(int paramIndex = 0; paramIndex < paramCount; ++paramIndex) {
                  String paramName = paramNames[paramIndex];
                  ParamSpec spec = this.getSpec(paramName);
                  // The spec defaults are written first and then partly overwritten by copied
                  // source values.
                  String[][] defaults = spec.getDefault();
                  int targetCount = targetComponents.length;
                  int sourceCount = sourceComponents.length;
                  // The second entry of the level-1 dims is the column count; more than one column
                  // makes the value be handled as a square matrix below.
                  int columns = spec.getDims(1)[1];
                  boolean reset = false;
                  Iterator iterator = features.iterator();

                  while(iterator.hasNext()) {
                     PhysicsFeature feature = (PhysicsFeature)iterator.next();
                     PhysicsFeature sourceFeature = this.findTargetFeature(parentTags, source, feature);
                     // A feature is reset only if its source counterpart has this parameter with a
                     // length other than rows times columns of the spec, and the feature's own
                     // spec for it equals this spec.
                     if(sourceFeature.hasParam(paramName) && sourceFeature.getParamValue(paramName).getValue().length != spec.getDims(1)[0] * columns && feature.getSpec(paramName).equals(spec)) {
                        reset = true;
                        feature.set(paramName, defaults);
                     }
                  }

                  // After a reset, source values for the kept components are copied over the
                  // defaults.
                  if(reset) {
                     if(columns > 1) {
                        iterator = features.iterator();

                        while(iterator.hasNext()) {
                           PhysicsFeature feature = (PhysicsFeature)iterator.next();
                           PhysicsFeature sourceFeature = this.findTargetFeature(parentTags, source, feature);

                           // Matrix entries are addressed column-major, and set positions are
                           // 1-based. Example: sourceCount 3, targetCount 2, sourceIndices [0,2];
                           // row 1, column 1 reads source entry 2+3*2=8 and writes target position
                           // 1+2*1+1=4.
                           for(int row = 0; row < targetIndices.length; ++row) {
                              for(int column = 0; column < targetIndices.length; ++column) {
                                 String[] entry = ArrayUtil.copy(sourceFeature.getParamValue(paramName).getValue()[sourceIndices[row] + sourceCount * sourceIndices[column]]);
                                 feature.set(paramName, targetIndices[row] + targetCount * targetIndices[column] + 1, entry);
                              }
                           }
                        }
                     } else {
                        iterator = features.iterator();

                        while(iterator.hasNext()) {
                           PhysicsFeature feature = (PhysicsFeature)iterator.next();
                           PhysicsFeature sourceFeature = this.findTargetFeature(parentTags, source, feature);

                           for(int row = 0; row < targetIndices.length; ++row) {
                              String[][] value = sourceFeature.getParamValue(paramName).getValue();
                              // A source value whose length is not the source component count is
                              // left at the defaults.
                              if(value.length == sourceCount) {
                                 String[] entry = ArrayUtil.copy(value[sourceIndices[row]]);
                                 feature.set(paramName, targetIndices[row] + 1, entry);
                              }
                           }
                        }
                     }
                  } else if(componentRemoved && paramName.endsWith("_0")) {
                     boolean otherField = false;
                     ParamActivator[] activators;
                     int activatorCount = (activators = spec.getActivatedBy()).length;

                     for(int activatorIndex = 0; activatorIndex < activatorCount; ++activatorIndex) {
                        ParamActivator activator = activators[activatorIndex];
                        // Any field activator that names a different field marks the parameter as
                        // tied to another field, and the parameter is then not shifted.
                        if(activator instanceof FieldParamActivator && !((FieldParamActivator)activator).getFieldName().equals(fieldName)) {
                           otherField = true;
                        }
                     }

                     if(!otherField) {
                        iterator = features.iterator();

                        while(iterator.hasNext()) {
                           PhysicsFeature feature = (PhysicsFeature)iterator.next();
                           PhysicsFeature sourceFeature = this.findTargetFeature(parentTags, source, feature);

                           for(int component = 0; component < targetIndices.length; ++component) {
                              // The target name for component k has "_0" replaced by "_k", and its
                              // value comes from the source name built with the mapped index. With
                              // sourceIndices [0,2], the target "_1" parameter receives the source
                              // "_2" value.
                              String indexedName = paramName.replace("_0", "_" + component);

                              for(int repeat = 0; repeat < targetIndices.length; ++repeat) {
                                 String[][] value = sourceFeature.getParamValue(paramName.replace("_0", "_" + sourceIndices[component])).getValue();
                                 feature.set(indexedName, ArrayUtil.deepCopy(value));
                              }
                           }
                        }
                     }
                  }
               }
            }
         }
      }
   }

   /**
    * Returns the source-interface feature with the same tag: subfeatures are looked up under their
    * recorded parent tag, and all others at the top level.
    */
   private PhysicsFeature findTargetFeature(HashMap<String, String> parentTags, Physics physics, PhysicsFeature feature) {
      PhysicsFeature target;
      if(parentTags.containsKey(feature.getTag())) {
         target = physics.feature(parentTags.get(feature.tag())).feature(feature.tag());
      } else {
         target = physics.feature(feature.tag());
      }

      return target;
   }

   /**
    * Starts from the superclass handlers and adds one ParameterUpdateHandler for each
    * material-list parameter the feature has, pairing that list with the named parameter; a
    * feature with none of them gets only the superclass handlers.
    */
   @Override
   protected EventHandler[] getEventHandlers(AppContext context, PhysicsFeature feature) {
      Vector handlers = new Vector();
      CollectionUtil.addAll(handlers, super.getEventHandlers(context, feature));
      if(feature.hasParam(MassTransportDB.Res.DiffusionMaterialList.name())) {
         handlers.add(new ParameterUpdateHandler(feature, MassTransportDB.Res.DiffusionMaterialList.name(), "D_mat_list"));
      }

      if(feature.hasParam(MassTransportDB.Res.LiquidMaterialList.name())) {
         handlers.add(new ParameterUpdateHandler(feature, MassTransportDB.Res.LiquidMaterialList.name(), "DL_mat_list"));
      }

      if(feature.hasParam(MassTransportDB.Res.FluidMaterialList.name())) {
         handlers.add(new ParameterUpdateHandler(feature, MassTransportDB.Res.FluidMaterialList.name(), "DF_mat_list"));
      }

      if(feature.hasParam(MassTransportDB.Res.GasMaterialList.name())) {
         handlers.add(new ParameterUpdateHandler(feature, MassTransportDB.Res.GasMaterialList.name(), "DG_mat_list"));
      }

      if(feature.hasParam(MassTransportDB.Res.BulkMaterialList.name())) {
         handlers.add(new ParameterUpdateHandler(feature, MassTransportDB.Res.BulkMaterialList.name(), "bulk_mat_list"));
      }

      if(feature.hasParam(MassTransportDB.Res.SurfaceMaterialList.name())) {
         handlers.add(new ParameterUpdateHandler(feature, MassTransportDB.Res.SurfaceMaterialList.name(), "surf_mat_list"));
      }

      return (EventHandler[])handlers.toArray(new EventHandler[0]);
   }
}
