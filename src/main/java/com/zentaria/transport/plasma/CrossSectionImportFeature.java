/*
 * Defines a contributing physics feature that imports cross section data from a file. It holds a
 * file path and two vectors for species names and labels, requires the plasma license, and
 * attaches a CrossSectionImportModel as its feature event. The feature is its own feature hook, so
 * the framework's define and set callbacks run on this instance. It adds no model or physics
 * hooks. A new instance is inserted right after the last existing cross section import in the
 * physics feature list.
 */
package com.zentaria.transport.plasma;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.ApplFeatureImpl;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.PropertyBuilder;
import com.zentaria.applapi.events.EventHandler;
import com.zentaria.applapi.events.FeatureEventBase;
import com.zentaria.model.applapi.IApplFeature;
import com.zentaria.model.internal.physics.Physics;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.model.internal.physics.PhysicsFeatureList;
import com.zentaria.model.param.ScalarSpec;
import com.zentaria.model.param.VectorSpec;
import com.zentaria.transport.plasma.handlers.CrossSectionImportModel;
import com.zentaria.transport.util.PlasmaDB;
import com.zentaria.util.exceptions.FlException;
import com.zentaria.util.license.LicenseType;

import java.util.Map;

public class CrossSectionImportFeature extends ApplFeatureImpl implements
	FeatureHook {

    public CrossSectionImportFeature(AppContext appcontext)
	    throws FlException {

	super(PlasmaDB.Res.CrossSectionImport, appcontext);

    }

    /**
     * Returning this makes the class answer the FeatureHook callbacks below itself.
     */
    protected FeatureHook[] getFeatureHooks() {
        return new FeatureHook[] { this };
    }
    
    public void defineDependencies(PropertyBuilder propbuilder, AppContext appcontext) {
       
    }
    public void setDefaults(PropertyBuilder propbuilder, AppContext appcontext) {
	propbuilder.setDefault(PlasmaDB.Res.Filepath.name(), "");
    }
    
    public void defineGroups(PropertyBuilder propbuilder,
	    AppContext appcontext) {

    }

    public void defineParameters(PropertyBuilder propbuilder,
	    AppContext appcontext) {
	
	// The path starts empty, matching the default set in setDefaults, and is annotated as a file
	// path.
	propbuilder.addSpec(PlasmaDB.Res.Filepath.name(), new ScalarSpec(PlasmaDB.Res.Filepath.descr(),"")).annotate().filePath();
	propbuilder.addSpec(PlasmaDB.Res.specNames.name(), new VectorSpec(0, PlasmaDB.Res.specNames.descr()));
	propbuilder.addSpec(PlasmaDB.Res.specLabels.name(), new VectorSpec(0, PlasmaDB.Res.specLabels.descr()));
    }

    public void defineOptions(PropertyBuilder propbuilder, AppContext appcontext) 
    {

    }

    @Override
    protected FeatureEventBase[] createFeatureEvents(AppContext appcontext, PhysicsFeature feature) {
       // Each call builds a new CrossSectionImportModel bound to the given feature.
       return new FeatureEventBase[] { new CrossSectionImportModel(feature) };
    }
    
    protected int[] getDimensions(AppContext appcontext, int index) {
	// The feature lives in the highest space dimension of the context.
	return new int[] { appcontext.getSDimMax() } ;
    }

    public ModelHook[] getModelHooks(PhysicsFeature feature, AppContext appcontext) {
	return new ModelHook[] {};
    }
    public IApplFeature.Type getType() {
	return IApplFeature.Type.CONTRIBUTING;
    }
    public PhysicsHook[] getPhysicsHooks(PhysicsFeature feature, AppContext appcontext) {
	return new PhysicsHook[] {};
    }
    public LicenseType[] licenseRequirements() {
	return new LicenseType[] { LicenseType.PLASMA };
    }

    // New features are placed after the last existing cross section import.
    public int getPositionInListForNewFeature(Physics physics,
	    PhysicsFeatureList physicsfeaturelist) {
	
	// Stays 0 when no cross section import exists, which places the new feature at the head of the
	// list.
	int index=0;
	
	for (int i=0; i < physicsfeaturelist.size(); i++) {
            // Each list entry is a Map.Entry whose value is the PhysicsFeature.
            PhysicsFeature physfeature = (PhysicsFeature)((Map.Entry)physicsfeaturelist.getFeatures().get(i)).getValue();
            // The last match wins: with imports at positions 1 and 3 in a five-entry list, index
            // ends at 4.
            if(physfeature.getApplfeatureID().equals(PlasmaDB.Res.CrossSectionImport.name()))
		index = i+1;
	}
	return index;
    }

    @Override
    protected EventHandler[] getEventHandlers(AppContext appcontext, PhysicsFeature feature) {
       // Handlers are the same objects as the feature events, so a fresh model is created each
       // time handlers are requested.
       return createFeatureEvents(appcontext, feature);
    }
}
