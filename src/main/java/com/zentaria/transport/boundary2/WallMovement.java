/*
 * Builds the settings panel and the geometric and kinematic variables of the moving plates. The
 * property hooks register dependencies, defaults, visible parameters and choice lists. The
 * deformed flag decides whether the wall displacement comes from the deformation or from a user
 * selector, and whether the wall normal may also be inverted or user-defined. defineVariables
 * turns the chosen settings into nwall, the displacement changes dhwall and dhbase, the total gap
 * h, its rate dht, and the tangential velocities tuwall and tubase that FluidFlow and WallFlux
 * read. The rate and velocity branches follow the analysis: a time derivative for transient, an
 * iomega factor for frequency or eigenfrequency, and zero otherwise.
 */
package com.zentaria.transport.boundary2;

import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.PropertyBuilder;
import com.zentaria.applapi.util.ApplFeatureUtil;
import com.zentaria.applapi.util.FeatureParam;
import com.zentaria.applapi.util.SpaceDim;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.applapi.variables.VariableDB;
import com.zentaria.applapi.variables.VariableRef;
import com.zentaria.model.analysis.AnalysisID;
import com.zentaria.model.analysis.ComAnalysisID;
import com.zentaria.model.internal.FrameType;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.util.ReDB;
import com.zentaria.transport.util.TransportDB;
import com.zentaria.transport.util.TransportVarUtil;
import com.zentaria.util.classes.FlStringList;

/**
 * Adds the specification of the movement of the parallel plates.
 */
public class WallMovement implements FeatureHook, PhysicsHook {    
    /**
     * Read by auto-unboxing in every hook, so it must be non-null. True takes the wall
     * displacement from the deformation and the normal from createNormalVariable; false uses fixed
     * normals and a WallDisplacement selector.
     */
    private Boolean deformed;

    public WallMovement(Boolean isDeformed) {        
        deformed = isDeformed;        
    }
   
    public void defineDependencies(PropertyBuilder propBuilder, AppContext appContext) {     
        
        // Each call links a value parameter to its selector parameter for the userdef choice.
        propBuilder.addDependency(TransportDB.Var.uwall.name(), ReDB.Var.TangentialWallVelocity.name(), new String[]{TransportDB.Res.userdef.name()}, false);

        propBuilder.addDependency(ReDB.Var.ubase.name(), ReDB.Var.TangentialBaseVelocity.name(), new String[]{TransportDB.Res.userdef.name()}, false);
        
        propBuilder.addDependency(ReDB.Var.dxbase.name(), ReDB.Var.BaseDisplacement.name(), new String[]{TransportDB.Res.userdef.name()}, false);
            
        propBuilder.addDependency(ReDB.Var.nwall.name(), ReDB.Var.WallNormal.name(), new String[]{TransportDB.Res.userdef.name()}, false);
        
        // The WallDisplacement selector exists only without deformation; with deformation, dxwall
        // is defined from the deformation in defineVariables.
        if(!deformed) {     
            propBuilder.addDependency(ReDB.Var.dxwall.name(), ReDB.Var.WallDisplacement.name(), new String[]{TransportDB.Res.userdef.name()}, false);    
        }
    }

    public void setDefaults(PropertyBuilder propBuilder, AppContext appContext) {
                
        // h0 defaults to 10 µm. The tangential velocities and the base displacement start Off, so
        // by default there is no base motion and no imposed tangential velocity.
        propBuilder.setDefault(ReDB.Var.h0.name(), "10[um]");  
        propBuilder.setDefault(ReDB.Var.TangentialWallVelocity.name(), ReDB.Res.Off.name());
        propBuilder.setDefault(ReDB.Var.TangentialBaseVelocity.name(), ReDB.Res.Off.name());
        propBuilder.setDefault(ReDB.Var.BaseDisplacement.name(), ReDB.Res.Off.name());
       
        // Default normal: the one computed by createNormalVariable when deformed, otherwise the
        // fixed vector (0,0,−1).
        String[] nw = deformed ? TransportVarUtil.createNormalVariable(appContext).toStrings() : new String[]{"0", "0", "-1"};
        propBuilder.setDefaultVector(ReDB.Var.nwall.name(), nw);
        propBuilder.setDefault(ReDB.Var.WallNormal.name(), ReDB.Res.DefaultOrientation.name());
        
        if(!deformed) {
            // Without deformation, the wall displacement selector starts at userdef, so the dxwall
            // value shown below applies from the start.
            propBuilder.setDefault(ReDB.Var.WallDisplacement.name(), TransportDB.Res.userdef.name());    
        }        
    }

    public void defineGroups(PropertyBuilder propBuilder, AppContext appContext) {
        
    }

    public void defineParameters(PropertyBuilder propBuilder, AppContext appContext) {
        propBuilder.show(ReDB.Var.h0);

        if(!deformed) {
            propBuilder.show(ReDB.Var.dxwall).setShowFull(true);
            propBuilder.show(ReDB.Var.WallDisplacement);
        }

        propBuilder.show(ReDB.Var.TangentialWallVelocity);
        propBuilder.show(TransportDB.Var.uwall);
        
        propBuilder.show(ReDB.Var.BaseDisplacement);
        propBuilder.show(ReDB.Var.dxbase).setShowFull(!deformed);

        propBuilder.show(ReDB.Var.TangentialBaseVelocity);
        propBuilder.show(ReDB.Var.ubase);
        
        propBuilder.show(ReDB.Var.nwall);
        propBuilder.show(ReDB.Var.WallNormal);       
        
    }

    public void defineOptions(PropertyBuilder propBuilder, AppContext appContext) {
       
        // Both velocity selectors offer Off, FromDeformation and userdef, matching the three
        // branches in defineVariables.
        propBuilder.setChoices(ReDB.Var.TangentialWallVelocity.name(), new String[][]{
            {ReDB.Res.Off.name(), ReDB.Res.FromDeformation.name(), TransportDB.Res.userdef.name()},
            {ReDB.Res.Off.descr(), ReDB.Res.FromDeformation.descr(), TransportDB.Res.userdef.descr()}});
        
        propBuilder.setChoices(ReDB.Var.TangentialBaseVelocity.name(), new String[][]{
            {ReDB.Res.Off.name(), ReDB.Res.FromDeformation.name(), TransportDB.Res.userdef.name()},
            {ReDB.Res.Off.descr(), ReDB.Res.FromDeformation.descr(), TransportDB.Res.userdef.descr()}});
        
        propBuilder.setChoices(ReDB.Var.BaseDisplacement.name(), new String[][]{
            {ReDB.Res.Off.name(), TransportDB.Res.userdef.name()},
            {ReDB.Res.Off.descr(), TransportDB.Res.userdef.descr()}});
        
        // DefaultOrientation is always offered; InverseOrientation and userdef are added only when
        // deformed is true.
        FlStringList options = new FlStringList(new String[]{ReDB.Res.DefaultOrientation.name()});
        FlStringList descrs = new FlStringList(new String[]{ReDB.Res.DefaultOrientation.descr()});
        
        if(deformed) {            
            options.add(ReDB.Res.InverseOrientation.name());
            descrs.add(ReDB.Res.InverseOrientation.descr());
            options.add(TransportDB.Res.userdef.name());
            descrs.add(TransportDB.Res.userdef.descr());
        }
        propBuilder.setChoices(ReDB.Var.WallNormal.name(), new String[][]{
            options.toArray(),
            descrs.toArray()});
        
        if(!deformed) {
            propBuilder.setChoices(ReDB.Var.WallDisplacement.name(), new String[][]{
                {ReDB.Res.Off.name(), TransportDB.Res.userdef.name()},
                {ReDB.Res.Off.descr(), TransportDB.Res.userdef.descr()}});
        }
        
    }

    public void defineVariables(Appl2Model model, AppContext appContext, PhysicsFeature feature) {
        
        // Base gap height, declared as a parameter whose default comes from setDefaults.
        final Expression h0 = model.declareParam(ReDB.Var.h0.name(), feature, model.declOptions());
                
        // Zero vector unless the displacement comes from the deformation or is set by the user.
        Expression dxwall = new Expression(model.sDim(), null, new String[]{"0","0","0"});
        if(deformed) {            
            FeatureParam dxw = ApplFeatureUtil.getParam(feature, ReDB.Var.dxwall);
            // When the dxwall parameter is Off, dxwall stays the zero vector, but it is still
            // defined below with the DEFORMATION assignment.
            if(!feature.getString(dxw.getName()).equals(ReDB.Res.Off.name())) {
                // Declared in the material frame dimension, then mapped to the spatial dimension.
                dxwall = model.declareFrameParam(dxw, feature, appContext.getSDim(FrameType.material), true);
                dxwall.mapToSDims(new SpaceDim[]{appContext.getSDim(FrameType.spatial)}); 
            }
                        
            dxwall = model.defineVar(ReDB.Var.dxwall, dxwall, feature.selection(), new Appl2Model.VarAssign[]{Appl2Model.VarAssign.DEFORMATION});
        }  else if(feature.getParamValue(ReDB.Var.WallDisplacement.name()).getString().equals(TransportDB.Res.userdef.name()))  {
            // Without deformation, a userdef WallDisplacement declares dxwall as a parameter; Off
            // keeps it zero.
            dxwall = model.declareParam(ReDB.Var.dxwall.name(), feature, model.declOptions());
        }
        
        Expression dxbase = new Expression(model.sDim(), null, new String[]{"0","0","0"});
        // The base displacement is either userdef or zero, in both deformation modes.
        if(feature.getParamValue(ReDB.Var.BaseDisplacement.name()).getString().equals(TransportDB.Res.userdef.name()))  {
            dxbase = model.declareParam(ReDB.Var.dxbase.name(), feature, model.declOptions());
        }
        
        Expression nwall;
        if(deformed) {
            // nothing to prepare for the deformed case
        }
        
        // DefaultOrientation uses the computed normal when deformed, or (0,0,−1) otherwise.
        // InverseOrientation flips this to its negative or (0,0,1). Any other choice reads a
        // user-declared nwall.
        if(feature.getParamValue(ReDB.Var.WallNormal.name()).getString().equals(ReDB.Res.DefaultOrientation.name())) {     
            Expression dNorm = deformed ? TransportVarUtil.createNormalVariable(appContext) : 
                new Expression(model.sDim(), null, new String[]{"0","0","-1"});
            nwall = model.defineVar(ReDB.Var.nwall, dNorm, feature.selection());
        } else if(feature.getParamValue(ReDB.Var.WallNormal.name()).getString().equals(ReDB.Res.InverseOrientation.name())) {
            Expression iNorm = deformed ? TransportVarUtil.createNormalVariable(appContext).neg() : 
                new Expression(model.sDim(), null, new String[]{"0","0","1"});
            nwall = model.defineVar(ReDB.Var.nwall, iNorm, feature.selection());            
        } else {
            nwall = model.declareParam(ReDB.Var.nwall.name(), feature, model.declOptions());
                
        }
        
        // Wall displacement projected onto −nwall; for example, nwall = (0,0,−1) and dxwall =
        // (0,0,2) give dhwall = 2.
        Expression dhwall = (nwall.neg().dot(dxwall));
        
        model.defineVar(ReDB.Var.dhwall, dhwall, feature.selection());
        
        // Projects onto +nwall, the opposite sign from the wall; for example, nwall = (0,0,−1) and
        // dxbase = (0,0,−1) give dhbase = 1.
        Expression dhbase = nwall.dot(dxbase);
        model.defineVar(ReDB.Var.dhbase, dhbase, feature.selection());   
        
		String phaseName = model.prefix();
        // The gap deviations are looked up by prefixed name on this feature, and h, dh and dht are
        // all built from them.
        final VariableRef hdevw = model.variables().lookup(phaseName+ReDB.Var.hdevw.name(), feature);     
        final Expression hdevb = model.variables().lookup(phaseName+ReDB.Var.hdevb.name(), feature);     
                
        final Expression zero = new Expression("0");
        Expression dh;
        
        // The deviation sum is stored as dhre when no equation type is set and as dh otherwise.
        // The local dh holds whichever was defined, for the frequency branch below.
        if(TransportVarUtil.hasNoEquationType(appContext)) {
            dh = model.defineVar(ReDB.Var.dhre, hdevb.plus(hdevw), feature.selection());
        } else {
            dh = model.defineVar(ReDB.Var.dh, hdevb.plus(hdevw), feature.selection());
        }        
        
        // For example, h0 = 10 µm, hdevw = 1 µm and hdevb = −0.5 µm give h = 10.5 µm.
        Expression h = h0.plus(hdevw).plus(hdevb);        
        
		Expression hField = model.defineVar(ReDB.Var.h, h ,feature.selection());
                    
        // Transient uses the time derivative of the defined h field. Frequency and eigenfrequency
        // use iomega times the deviation sum, because h0 does not vary.
        if(model.hasAnalysis(new AnalysisID[]{ComAnalysisID.Transient})) {
            Expression dht = hField.timeDeriv(model.sDim());
            model.defineVar(ReDB.Var.dht, dht, feature.selection());            
        } else if(model.hasAnalysis(new AnalysisID[]{ComAnalysisID.Frequency, ComAnalysisID.Eigenfrequency})) {
            Expression dht = model.getVar(VariableDB.ApiVar.iomega).times(dh);
            model.defineVar(ReDB.Var.dht, dht, feature.selection());            
        } else {
            // other analyses: the gap height does not change in time
            model.defineVar(ReDB.Var.dht, zero, feature.selection());
        }
        
        Expression uwall;
        // userdef declares uwall as a parameter kept out of plots. Any other choice derives it and
        // defines it with the DERIVED assignment.
        if(feature.getParamValue(ReDB.Var.TangentialWallVelocity.name()).getString().equals(TransportDB.Res.userdef.name())) {
            uwall = model.declareParam(TransportDB.Var.uwall.name(), feature, model.declOptions().doPlot(false));
        } else {
            Expression vele;            
            // Off gives a zero vector. FromDeformation differentiates dxwall in time for
            // transient, multiplies it by iomega for frequency analyses, and is zero for other
            // analyses.
            if(feature.getParamValue(ReDB.Var.TangentialWallVelocity.name()).getString().equals(ReDB.Res.Off.name())) {
                vele = new Expression(model.sDim(), null, new String[]{"0","0","0"});            
            } else {
                if(model.hasAnalysis(new AnalysisID[]{ComAnalysisID.Transient})) {
                    vele = dxwall.timeDeriv(appContext.getSDim(model.frame()));
                } else if(model.hasAnalysis(new AnalysisID[]{ComAnalysisID.Frequency, ComAnalysisID.Eigenfrequency})) {
                    vele = model.getVar(VariableDB.ApiVar.iomega).times(dxwall);
                } else {
                    vele = new Expression(model.sDim(), null, new String[]{"0","0","0"});            
                }                
            }
            uwall = model.defineVar(TransportDB.Var.uwall, vele, feature.selection(), Appl2Model.VarAssign.DERIVED);
        }
        
        // Removes the normal component as u − n(n·u); for example, nwall = (0,0,−1) and uwall =
        // (1,0,3) give tuwall = (1,0,0).
        Expression tuwall = (uwall.minus(nwall.times(nwall.dot(uwall))));
        
        model.defineVar(ReDB.Var.tuwall, tuwall, feature.selection());
                        
        Expression ubase;
        // The base velocity follows the same three choices as the wall velocity, using dxbase
        // instead of dxwall.
        if(feature.getParamValue(ReDB.Var.TangentialBaseVelocity.name()).getString().equals(TransportDB.Res.userdef.name())) {
            ubase = model.declareParam(ReDB.Var.ubase.name(), feature, model.declOptions().doPlot(false));
        } else {
            Expression vele;
            if(feature.getParamValue(ReDB.Var.TangentialBaseVelocity.name()).getString().equals(ReDB.Res.Off.name())) {
                vele = new Expression(model.sDim(), null, new String[]{"0","0","0"});            
            } else {
                if(model.hasAnalysis(new AnalysisID[]{ComAnalysisID.Transient})) {
                    vele = dxbase.timeDeriv(appContext.getSDim(model.frame()));
                } else if(model.hasAnalysis(new AnalysisID[]{ComAnalysisID.Frequency, ComAnalysisID.Eigenfrequency})) {
                    vele = model.getVar(VariableDB.ApiVar.iomega).times(dxbase);
                } else {
                    vele = new Expression(model.sDim(), null, new String[]{"0","0","0"});            
                }
            }
            ubase = model.defineVar(ReDB.Var.ubase, vele, feature.selection(), Appl2Model.VarAssign.DERIVED);
        }
		
        // The same tangential projection for the base. FluidFlow uses the mean of tuwall and
        // tubase, and WallFlux uses their difference.
        Expression tubase = (ubase.minus(nwall.times(nwall.dot(ubase))));
        
        model.defineVar(ReDB.Var.tubase, tubase, feature.selection());
    }     
}
