package com.zentaria.transport.features.mass;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.ApplPropFeature;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.PhysicalQuantityNames;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.PropertyBuilder;
import com.zentaria.model.internal.physics.IPhysicalQuantity;
import com.zentaria.model.internal.physics.PhysicsProp;
import com.zentaria.model.param.VectorSpec;
import com.zentaria.transport.util.MassTransportDB;

import java.util.Arrays;

/**
 * SpeciesPropertiesFeature class.
 *
 * This class defines the properties specifying which species are dependent
 * and which are inactive. This is a FeatureHook feature.
 */
public class SpeciesPropertiesFeature extends ApplPropFeature
                               implements FeatureHook {

    /** Quantity being constructed for */
    private IPhysicalQuantity quantity;

    /**
     * Constructor.
     *
     * @param context AppContext
     * @param pq      Quantity for which this feature reacts. (E.g.concentration)
     */
    public SpeciesPropertiesFeature(AppContext context, IPhysicalQuantity pq) {
        super(MassTransportDB.Res.SpeciesProperties.name(),
              MassTransportDB.Res.SpeciesProperties.descr(),
              context);
        quantity = pq;

    }

    /**
     * No contributions.
     */
    public PhysicsHook[] getPhysicsHooks(PhysicsProp prop,
                                                AppContext context) {
      return new PhysicsHook[0];
    }

    /**
     * No contributions.
     */
    public ModelHook[] getModelHooks(PhysicsProp prop,
                                             AppContext context) {
      return new ModelHook[0];
    }

    /**
     * FeatureHook contributions. These are contributions from which
     * 'Physics' is build up.
     * @return  FeatureHook[]
     */
    protected FeatureHook[] getFeatureHooks() {
        return new FeatureHook[] {this};
    }

    /**
     * Setup properties
     */
    public void defineDependencies(PropertyBuilder pb, AppContext context) {
    }


    /**
     * Initial values for all variables.
     */
    public void  setDefaults(PropertyBuilder pb, AppContext context) {
      // The vector lengths follow the number of names for this quantity. defineParameters sizes
      // both parameters from the same call, so the counts must agree.
      int nofDependent =PhysicalQuantityNames.getNames(context,quantity).length;
      String single[] = new String[nofDependent];

      // Every species starts as not dependent. The same array is refilled below for inactivate, so
      // these defaults rely on the builder not being affected by that later fill.
      java.util.Arrays.fill(single,"0");
      pb.setDefaultValues(MassTransportDB.Res.dependentSpecies.name(),single);

      Arrays.fill(single,"1");
      // Every entry of inactivate defaults to "1".
      pb.setDefaultValues(MassTransportDB.Res.inactivate.name(),single);
    }


    /**
     * Setting post values.
     */
    public void defineGroups(PropertyBuilder pb, AppContext context) {
    }


    public void defineParameters(PropertyBuilder pb, AppContext context) {
      //The names are constructed using the specified quantity
      String[] comp_names = PhysicalQuantityNames.getNames(context,quantity);

      // One entry per species name, with an empty-string default in each slot.
      pb.addParam(MassTransportDB.Res.dependentSpecies.name(),new VectorSpec(comp_names.length,""));
      pb.addParam(MassTransportDB.Res.inactivate.name(),new VectorSpec(comp_names.length,""));
    }


    public void defineOptions(PropertyBuilder pb, AppContext context){
      // Each entry may only be "0" or "1". The second row gives both values empty descriptions.
      pb.setValueDescriptions(MassTransportDB.Res.dependentSpecies.name(),new String[][]{{"0", "1"}, {"", ""}});
      pb.setValueDescriptions(MassTransportDB.Res.inactivate.name(),new String[][]{{"0", "1"}, {"", ""}});
    }

}
