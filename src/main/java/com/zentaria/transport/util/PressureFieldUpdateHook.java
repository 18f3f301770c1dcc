package com.zentaria.transport.util;

import com.zentaria.applapi.event.ModelEvent;
import com.zentaria.applapi.event.ModelEventListener;
import com.zentaria.applapi.variables.QuantityVariable;
import com.zentaria.model.applapi.VariableDataBase;
import com.zentaria.model.internal.events.PostInitEventHook;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.model.internal.physics.Physics;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.model.internal.physics.PhysicsField;
import com.zentaria.model.param.ParamSpec;
import com.zentaria.util.methods.ArrayUtil;
import com.zentaria.util.methods.StringSearch;

import java.util.Iterator;

/**
 * Runs when a "FluidFlowFieldUpdateEvent" arrives and once after initialization; both paths share
 * updatePressureField.
 */
public class PressureFieldUpdateHook extends ModelEventListener implements PostInitEventHook {

	private PhysicsFeature feature;
	private boolean incompressibleFlow;

	/** 
	 * Create a new hook for the given physics feature; the pressure
	 * reference is always updated.
	 * @param feature
	 */
	public PressureFieldUpdateHook(PhysicsFeature feature) {
		// Super with the name of the event we want to listen for.
		super("FluidFlowFieldUpdateEvent");
		this.feature = feature;
		// With this constructor the update is never gated on compressibility.
		this.incompressibleFlow = false;
	}
	
	/** 
	 * Create a new hook for the given physics feature (if the feature is
	 * not a compressible flow feature the event will be ignored).
	 * @param feature
	 */
	public PressureFieldUpdateHook(PhysicsFeature feature, boolean incompressibleFlow) {
		// Super with the name of the event we want to listen for.
		super("FluidFlowFieldUpdateEvent");
		this.feature = feature;
		this.incompressibleFlow = incompressibleFlow;
	}
	
  protected void onEvent(ModelEvent event) {
    updatePressureField(event);
  }

  public void doHook() {
  	// A null event skips the current-choice check below, so the pressure reference is always reset
  	// when a pressure field exists.
  	updatePressureField(null);  	
  }  
  
  private void updatePressureField(ModelEvent event) {
   	boolean update = !incompressibleFlow;
   	
  	Physics p = feature.getApplmode();
  	
  	// Here the update needs both the compressibility property tag and the CompressibleMALT03
  	// setting; the tag test comes first so prop() is only asked for a property that is present.
  	if (incompressibleFlow) 
  		update = 
  			ArrayUtil.contains(p.prop().tags(), 
  					TransportDB.Res.CompressibilityProperty.name()) && 
  			p.prop(TransportDB.Res.CompressibilityProperty.name()).
        getString(TransportDB.Res.Compressibility.name()).equals(TransportDB.Res.CompressibleMALT03.name());
  	
  	
    if (update) {
      // Get the spec...
      VariableDataBase vdb = new QuantityVariable(PhysicalQuantityID.PRESSURE);
      ParamSpec spec = feature.getSpec(vdb.matName());
      // vv[0] is searched for choices below; the new choice is appended together with its
      // description.
      String vv[][] = spec.getValidValuesAndDescr(feature);

      // Get the pressure field.
      PhysicsField pf = null;
      // The first field whose ID is the pressure field name wins.
      Iterator<PhysicsField> it = feature.getApplmode().field().iterator();
      while (it.hasNext()) {
        PhysicsField p2 = it.next();
        if (p2.getApplfieldID().equals(PhysicalQuantityID.PRESSURE.fieldName())) {
          pf = p2;
          break;
        }
      }

      // If no pressure field is found, nothing below changes the feature.
      String curPress = feature.getString(vdb.matName());

      // pf might be null
      if (pf != null) {
        // The current choice is compared to event values without this feature's scope prefix.
        String scopeDot = feature.shortScopeDot();
        if (curPress.startsWith(scopeDot)) // cut off old scope
          curPress = curPress.substring(scopeDot.length());

        // The new choice is the scope prefix plus the first component of the pressure field.
        String press = scopeDot + pf.component()[0];

        // The choice is appended only when absent, so repeated events don't grow the list.
        if (!StringSearch.contains(vv[0], press)) {
          vv = ArrayUtil.append(vv, new String[] { press, vdb.descr() });
          spec.setValidValues(vdb.matName(), vv);
        }

        // This return comes after the valid values may already have been extended; only the set is
        // skipped.
        if (event != null && !StringSearch.contains(event.getValues(), curPress)) {
          // the event does not refer to the current pressure choice => ignore it
          return;
        }

        // change pressure reference silently to fixed choice given by applmode 
        feature.set(vdb.matName(), press);
      }
    }
  }
}
