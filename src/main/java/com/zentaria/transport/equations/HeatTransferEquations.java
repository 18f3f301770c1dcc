/*
 * Builds the displayed equations for heat transfer features as Expression objects of LaTeX-like
 * text and registers them with addEquation. The first constructor reads model-level properties
 * from the AppContext and a caller's set of flags, and adds the full heat equation plus, when
 * radiation in participating media is on, the radiative transfer equation. The second constructor
 * switches on the feature ID of a PhysicsFeature and adds the heat equation with the feature's own
 * term highlighted, followed by the equations that define that term, or adds a boundary equation.
 * The static builders share no state except the three index strings, and each returns a fresh
 * Expression.
 */
package com.zentaria.transport.equations;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.EquationDescription;
import com.zentaria.applapi.Expression;
import com.zentaria.applapi.PhysicalQuantityNames;
import com.zentaria.applapi.variables.VariableDB;
import com.zentaria.model.analysis.AnalysisID;
import com.zentaria.model.analysis.ComAnalysisID;
import com.zentaria.model.internal.StudyFeature;
import com.zentaria.model.internal.physics.Physics;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.physics.util.PhysicsDB;
import com.zentaria.transport.util.HeatDB;
import com.zentaria.transport.util.TransportDB;

/**
 * Equations reach the parent only through the inherited addEquation, so the order they are shown
 * in is the order of the addEquation calls in whichever constructor ran.
 */
public class HeatTransferEquations extends EquationDescription {

	/**
	 * Subscript appended to the direction symbols below, so the radiative transfer equation reads
	 * in terms of direction index i (I_{i}, S_{i}) while its scattering sum uses index j.
	 */
	private static String indexSuffix = "_{i}";
	/**
	 * Combined once at class load from indexSuffix; changing indexSuffix later at run time would
	 * not update these two strings.
	 */
	private static String intensityIndex = "I" + indexSuffix;
	private static String sourceIndex = "S" + indexSuffix;

    /**
     * The twelve flag parameters after defFeat are handed to heatEquation by position, and their
     * names differ from heatEquation's parameter names. For example, bNoHeat lands in bSimpleCond
     * and bnoGeomSource lands in bConsistentSolve. Position, not name, decides which term each one
     * highlights.
     */
    public HeatTransferEquations(AppContext app, StudyFeature defFeat, boolean bMixed, boolean bNoHeat, boolean bSimple, boolean bSimpleCond, boolean bnoHeatSource, boolean bnoBioSource, boolean bnoWork, boolean bnoPressureWork, boolean bnoConvection, boolean bnoGeomSource)
    {
    	Physics pMode = app.getModelApplMode();
        // True only when the study has a Transient analysis; heatEquation then starts with the rho
        // C_p dT/dt storage term.
        boolean timeDependent = PhysicalQuantityNames.hasAnalysis( (AppContext) pMode.getApp(), defFeat, pMode, new AnalysisID[] {ComAnalysisID.Transient} );
        // Each property flag below follows the same guard: if app.getProp returns null for the key
        // the flag is false, otherwise the value is read through getModelApplProp and compared
        // with "1" or with a resource name.
        boolean bRadiation = (app.getProp(HeatDB.Res.RadiationInParticipatingMedia.name())!=null)? app.getModelApplProp(HeatDB.Res.RadiationInParticipatingMedia.name()).getParamValue(HeatDB.Res.RadiationInParticipatingMedia.name()).get().equals("1") : false;
        // modelIsTissue and modelIsPorous read the same DefaultModelType parameter and compare it
        // to two different constant names of HeatDB.Res, so at most one of them is true.
        boolean modelIsTissue = (app.getProp(HeatDB.Res.DefaultModel.name())!=null)? app.getModelApplProp(HeatDB.Res.DefaultModel.name()).getParamValue(HeatDB.Res.DefaultModelType.name()).get().equals(HeatDB.Res.BiologicalTissue.name()):false;
        boolean beatBio = (app.getProp(HeatDB.Res.HeatTransferInBiologicalTissue.name())!=null)? app.getModelApplProp(HeatDB.Res.HeatTransferInBiologicalTissue.name()).getParamValue(HeatDB.Res.HeatTransferInBiologicalTissue.name()).get().equals("1"):false;  
        boolean modelIsPorous = (app.getProp(HeatDB.Res.DefaultModel.name())!=null)? app.getModelApplProp(HeatDB.Res.DefaultModel.name()).getParamValue(HeatDB.Res.DefaultModelType.name()).get().equals(HeatDB.Res.PorousMatrix.name()):false;
        boolean ptotlHeating = (app.getProp(HeatDB.Res.HeatTransferInPorousMedia.name())!=null)? app.getModelApplProp(HeatDB.Res.HeatTransferInPorousMedia.name()).getParamValue(HeatDB.Res.HeatTransferInPorousMedia.name()).get().equals("1"):false;
        boolean outOfPlane = (app.getProp(HeatDB.Res.outOfPlaneProperty.name())!=null)? app.getModelApplProp(HeatDB.Res.outOfPlaneProperty.name()).getParamValue(HeatDB.Res.outOfPlaneProperty.name()).get().equals("1"):false;

        
        // Counts as flow for the fluid, non-isothermal flow and high Mach models; in heatEquation
        // this switches on the rho C_p u·∇T convection and the Q_vh and W_p terms. The feature
        // constructor below checks only the fluid model.
        boolean bFlow3DFlag = app.getProp(HeatDB.Res.DefaultModel.name())!=null && ( app.getModelApplProp(HeatDB.Res.DefaultModel.name()).getParamValue(HeatDB.Res.DefaultModelType.name()).get().equals(HeatDB.Res.FluidHeatTransferModel.name()) ||
                app.getModelApplProp(HeatDB.Res.DefaultModel.name()).getParamValue(HeatDB.Res.DefaultModelType.name()).get().equals(TransportDB.Res.NonIsothermalFlowModel.name()) ||
                app.getModelApplProp(HeatDB.Res.DefaultModel.name()).getParamValue(HeatDB.Res.DefaultModelType.name()).get().equals(TransportDB.Res.HighMachNumberFlowModel.name()));	
       
        //Add the heat equation
 		addEquation(heatEquation(app, timeDependent, modelIsTissue, bFlow3DFlag, modelIsPorous, bRadiation, beatBio, ptotlHeating, (app.getProp(HeatDB.Res.PorousMatrixModel.name())!=null)? app.getModelApplProp(HeatDB.Res.PorousMatrixModel.name()).get(HeatDB.Res.PorousMatrixModelType.name()).equals(HeatDB.Res.Standard.name()) : false, bMixed, bNoHeat, bSimple, bSimpleCond, bnoHeatSource, bnoBioSource, bnoWork, bnoPressureWork, outOfPlane, bnoConvection, bnoGeomSource ));
        
 		// Added after the heat equation and with flag false, so here the radiative transfer
 		// equation is shown without highlighting.
 		if (bRadiation) {
			addEquation(radiativeTransferEquation(false));
		}
    	    	
    }
    
    /**
     * The blocks below each test the feature ID against a single name and are independent ifs, not
     * else-ifs. Domain features add the heat equation with a chosen term highlighted and then the
     * equation for that term. Boundary features add only their boundary condition. An ID that
     * matches no name adds nothing.
     */
    public HeatTransferEquations(AppContext app, PhysicsFeature physicsObj, StudyFeature defFeat)
    {
    	Physics pMode = app.getModelApplMode();
        // The flags are read the same way as in the first constructor, but bFlow3DFlag here tests
        // only the fluid heat transfer model and porousStandard gets its own variable.
        boolean timeDependent = PhysicalQuantityNames.hasAnalysis( (AppContext) pMode.getApp(), defFeat, pMode, new AnalysisID[] {ComAnalysisID.Transient} );
        boolean modelIsTissue = (app.getProp(HeatDB.Res.DefaultModel.name())!=null)? app.getModelApplProp(HeatDB.Res.DefaultModel.name()).getParamValue(HeatDB.Res.DefaultModelType.name()).get().equals(HeatDB.Res.BiologicalTissue.name()):false;
        boolean beatBio = (app.getProp(HeatDB.Res.HeatTransferInBiologicalTissue.name())!=null)? app.getModelApplProp(HeatDB.Res.HeatTransferInBiologicalTissue.name()).getParamValue(HeatDB.Res.HeatTransferInBiologicalTissue.name()).get().equals("1"):false;  
        boolean modelIsPorous = (app.getProp(HeatDB.Res.DefaultModel.name())!=null)? app.getModelApplProp(HeatDB.Res.DefaultModel.name()).getParamValue(HeatDB.Res.DefaultModelType.name()).get().equals(HeatDB.Res.PorousMatrix.name()):false;
        boolean ptotlHeating = (app.getProp(HeatDB.Res.HeatTransferInPorousMedia.name())!=null)? app.getModelApplProp(HeatDB.Res.HeatTransferInPorousMedia.name()).getParamValue(HeatDB.Res.HeatTransferInPorousMedia.name()).get().equals("1"):false;
        boolean outOfPlane = (app.getProp(HeatDB.Res.outOfPlaneProperty.name())!=null)? app.getModelApplProp(HeatDB.Res.outOfPlaneProperty.name()).getParamValue(HeatDB.Res.outOfPlaneProperty.name()).get().equals("1"):false;
        boolean bFlow3DFlag = app.getProp(HeatDB.Res.DefaultModel.name())!=null && ( app.getModelApplProp(HeatDB.Res.DefaultModel.name()).getParamValue(HeatDB.Res.DefaultModelType.name()).get().equals(HeatDB.Res.FluidHeatTransferModel.name()));	
        boolean porousStandard = (app.getProp(HeatDB.Res.PorousMatrixModel.name())!=null)? app.getModelApplProp(HeatDB.Res.PorousMatrixModel.name()).get(HeatDB.Res.PorousMatrixModelType.name()).equals(HeatDB.Res.Standard.name()) : false;
        boolean bRadiation = (app.getProp(HeatDB.Res.RadiationInParticipatingMedia.name())!=null)? app.getModelApplProp(HeatDB.Res.RadiationInParticipatingMedia.name()).getParamValue(HeatDB.Res.RadiationInParticipatingMedia.name()).get().equals("1"): false;
       
        // The only true flag is in sixteenth position, bPressureWorkFlag, which highlights
        // whichever convection term heatEquation displays (u·∇T or u_trans·∇T).
        if(physicsObj.getApplfeatureID().toString().equals(HeatDB.Res.TranslationalMotion.name())){
        	addEquation(heatEquation(app, timeDependent, modelIsTissue, bFlow3DFlag, modelIsPorous, bRadiation, beatBio, ptotlHeating, porousStandard, false, false, false, false, false, false, true, false, outOfPlane, false, false));
        }
        
        //Models addition
        if (physicsObj.getApplfeatureID().toString().equals(HeatDB.Res.ViscousHeating.name())){
        	// Flow is forced true so that Q_vh is present, bio transfer is forced off, and the
        	// fourteenth flag (bBioSource) highlights Q_vh. Q_vh still drops out if outOfPlane or
        	// ptotlHeating is true.
        	addEquation(heatEquation(app, timeDependent, modelIsTissue, true, modelIsPorous, bRadiation, false, ptotlHeating, porousStandard, false, false, false, false, true, false, false, false, outOfPlane, false, false));
        	// Follows the heat equation with the definition of the Q_vh term it highlighted.
        	addEquation(viscousHeatingEquation());
        }
        
        // Each feature block that adds the heat equation comes first and then, where there is one,
        // the equation defining the highlighted term, so the heat equation is always the first one
        // shown for that feature.
        if (physicsObj.getApplfeatureID().toString().equals(HeatDB.Res.BiologicalTissue.name())){
        	// Tissue is forced true and flow, porous and porous-standard are forced false.
        	// bSimpleCond highlights the storage and conduction terms, and bHeatSource highlights
        	// Q_bio. Q_bio appears only if beatBio was read as true.
        	addEquation(heatEquation(app, timeDependent, true, false, false, bRadiation, beatBio, ptotlHeating, false, false, true, false, true, false, false, false, false, outOfPlane, false, false));
        }
        
        if (physicsObj.getApplfeatureID().toString().equals(HeatDB.Res.Bioheat.name())){
        	// Highlights Q_bio through bHeatSource and Q_oop through bEquConvection; each shows up
        	// only if beatBio, respectively outOfPlane, is true.
        	addEquation(heatEquation(app,timeDependent, true, bFlow3DFlag , modelIsPorous, bRadiation, beatBio, false, porousStandard, false, false, false, true, false, false, false, true, outOfPlane, false, false));
        	addEquation(bioheatEquation());
        }
        
        if (physicsObj.getApplfeatureID().toString().equals(HeatDB.Res.HeatSource.name())){
        	// The twelfth flag, bSimpleCondes, highlights the Q source term, which heatEquation
        	// always includes.
        	addEquation(heatEquation(app, timeDependent, modelIsTissue, bFlow3DFlag, modelIsPorous, bRadiation, beatBio, ptotlHeating, porousStandard, false, false, true, false, false, false, false, false, outOfPlane, false, false));
        	// When total power is the active input, the power density is shown as total power over
        	// the domain volume, e.g. Ptot = 10 W over V = 0.002 m³ gives Q = 5000 W/m³.
        	if(physicsObj.isActive(HeatDB.Var.Ptot.name())){
        		
        		addEquation(new Expression().append(HeatDB.Var.Q.symbol()+" = ").append("\\frac {").append(HeatDB.Var.Ptot.symbol() + " }{").append("V }"));

        	}
        }
        
        if (physicsObj.getApplfeatureID().toString().equals(HeatDB.Res.OutOfPlaneConvectiveCooling.name())){
        	// Highlights Q_oop through bEquConvection. Q_oop is in the heat equation only when
        	// outOfPlane is true, so otherwise nothing in it is marked.
        	addEquation(heatEquation(app, timeDependent, modelIsTissue, bFlow3DFlag, modelIsPorous, bRadiation, beatBio, false, porousStandard, false, false, false, false, false, false, false, true, outOfPlane, false, false));
        	// The coefficients h_u and h_d used in Q_oop get their own correlation lines, built
        	// with the Upside and Downside suffixes.
        	addEquation(outOfPlaneConvectionEquation(app));
        	addEquation(heatTransferCoefficientEquation(physicsObj, HeatDB.Res.Upside.name()));
        	addEquation(heatTransferCoefficientEquation(physicsObj, HeatDB.Res.Downside.name()));
        }
        
        if (physicsObj.getApplfeatureID().toString().equals(HeatDB.Res.OutOfPlaneHeatFlux.name())){
        	// Uses the same flag pattern as the convective case: Q_oop is highlighted and then
        	// defined from the out-of-plane heat fluxes.
        	addEquation(heatEquation(app, timeDependent, modelIsTissue, bFlow3DFlag, modelIsPorous, bRadiation, beatBio, false, porousStandard, false, false, false, false, false, false, false, true, outOfPlane, false, false));
        	addEquation(outOfPlaneHeatFluxEquation(app));
        }
        
        if (physicsObj.getApplfeatureID().toString().equals(HeatDB.Res.OutOfPlaneRadiation.name())){
        	// Uses the same flag pattern again, here with Q_oop defined by out-of-plane radiation
        	// to ambient.
        	addEquation(heatEquation(app, timeDependent, modelIsTissue, bFlow3DFlag, modelIsPorous, bRadiation, beatBio, false, porousStandard, false, false, false, false, false, false, false, true, outOfPlane, false, false));
        	addEquation(outOfPlaneRadiationEquation(app));
        }
        
        if (physicsObj.getApplfeatureID().toString().equals(HeatDB.Res.RadiationInParticipatingMedia.name())){
			
        	// The last flag, bConsistentSolve, highlights Q_r, which is present only when
        	// bRadiation is true. The radiative transfer equation after it is highlighted as a
        	// whole.
        	addEquation(heatEquation(app, timeDependent, modelIsTissue, bFlow3DFlag, modelIsPorous, bRadiation, beatBio, false, porousStandard, false, false, false, false, false, false, false, false, outOfPlane, false, true));
        	addEquation(radiativeTransferEquation(true));
		}
        
        //Boundaries Addition
        
        if (physicsObj.getApplfeatureID().toString().equals(HeatDB.Res.TemperatureBoundary.name()) ||
        		physicsObj.getApplfeatureID().toString().equals("Pair"+HeatDB.Res.TemperatureBoundary.name())){       
            // Matches both the plain and the "Pair"-prefixed feature ID; the prescribed value T0
            // is the highlighted side.
            addEquation(temperatureEquation());
        }
        
        if (physicsObj.getApplfeatureID().toString().equals(HeatDB.Res.ThermalInsulation.name()) || 
        		physicsObj.getApplfeatureID().toString().equals(HeatDB.Res.ConvectiveOutflow.name()) || 
        		physicsObj.getApplfeatureID().toString().equals(HeatDB.Res.Symmetry.name())){
        	// Insulation, convective outflow and symmetry share one display: normal conductive
        	// flux equal to a highlighted zero.
        	Expression exp = new Expression();
        	exp.append("0").highlight();
            addEquation(normalHeatFlux(app, outOfPlane).append(" = ").appendExpression(exp));
        }
        
        if (physicsObj.getApplfeatureID().toString().equals(HeatDB.Res.HeatFluxBoundary.name())){
        	addEquation(heatFluxEquation(app, outOfPlane, physicsObj, false));
        }
        
        if (physicsObj.getApplfeatureID().toString().equals(HeatDB.Res.ConvectiveCooling.name())){
        	
        	// The right side h(T_ext - T) is scaled by the thickness dz in 2D out-of-plane models
        	// and by the area Ac in 1D ones, which matches the scaling normalHeatFlux puts on the
        	// left side.
        	Expression exp = new Expression();
        	
    		if(outOfPlane && app.getSDimMax() == 2) {
    			
    			exp.append(HeatDB.Var.dz.symbol()).append(HeatDB.Var.h.symbol() + " \\cdot (").append(HeatDB.Var.Text.symbol() + " - " + TransportDB.Var.T.symbol() + ")").highlight();
        	
    		}
    		else if(outOfPlane && app.getSDimMax() == 1){
    			exp.append(HeatDB.Var.Ac.symbol()).append(HeatDB.Var.h.symbol() + " \\cdot (").append(HeatDB.Var.Text.symbol() + " - " + TransportDB.Var.T.symbol() + ")").highlight();
    		}
    		else
    			exp.append(HeatDB.Var.h.symbol() + " \\cdot (").append(HeatDB.Var.Text.symbol() + " - " + TransportDB.Var.T.symbol() + ")").highlight();
    		
            addEquation(normalHeatFlux(app, outOfPlane).append(" = ").appendExpression(exp));
            // An empty location uses the unsuffixed property keys. The result is empty when the
            // coefficient type is user defined.
            addEquation(heatTransferCoefficientEquation(physicsObj, ""));
        }
        
        if (physicsObj.getApplfeatureID().toString().equals(HeatDB.Res.SurfaceToAmbientRadiation.name())){
        	// bq0 is false, so the left side is the normal conductive flux rather than "q".
        	addEquation(ambientRadiationEquation(app, outOfPlane, false));
        }
		
		if (physicsObj.getApplfeatureID().toString().equals(TransportDB.Res.OpenBoundary.name()) || 
        		physicsObj.getApplfeatureID().toString().equals("Pair"+TransportDB.Res.OpenBoundary.name())){       
            // Both the inflow line (T = T0 when n·u < 0) and the outflow line (zero gradient when
            // n·u ≥ 0) are shown. Their conditions cover every sign of n·u.
            addEquation(openBoundaryEquation(true));
            addEquation(openBoundaryEquation(false));
        }
		
        if (physicsObj.getApplfeatureID().toString().equals(HeatDB.Res.BoundaryHeatSource.name()) ||
        		physicsObj.getApplfeatureID().toString().equals("Pair"+HeatDB.Res.BoundaryHeatSource.name())){       
            // The power density Qb is highlighted. When total power is active it is also shown as
            // total power over area, e.g. Pbtot = 2 W on A = 0.01 m² gives Qb = 200 W/m².
            addEquation(boundaryHeatSourceEquation(app, outOfPlane));

            if(physicsObj.isActive(HeatDB.Var.Pbtot.name())){
            	addEquation(new Expression().append(HeatDB.Var.Qb.symbol()+" = ").append("\\frac {").append(HeatDB.Var.Pbtot.symbol() + " }{").append("A }"));
            }
        }
        
        if (physicsObj.getApplfeatureID().toString().equals(HeatDB.Res.ElectrochemicalReactionHeatFlux.name()) || 
        		physicsObj.getApplfeatureID().toString().equals(HeatDB.Res.ReactionHeatFlux.name())){
        	// The electrochemical and reaction heat flux features reuse the boundary heat source
        	// form, with Qb on the right side.
        	addEquation(boundaryHeatSourceEquation(app, outOfPlane));
        }
        
        if (physicsObj.getApplfeatureID().toString().equals(HeatDB.Res.ThinThermallyResistiveLayer.name())){
        	
        	// The downside equation comes first, then the upside. Their right sides are equal and
        	// opposite.
        	addEquation(thinLayerEquation(app, outOfPlane, true));
			addEquation(thinLayerEquation(app, outOfPlane,false));
			// For a multilayer stack, ds is the summed thickness and ks the series conductivity.
			// For example, layers of 1 mm at k = 1 W/(m·K) and 1 mm at k = 0.5 W/(m·K) give ds = 2
			// mm and ks = 2/(1 + 2) ≈ 0.67 W/(m·K).
			if(physicsObj.isActive(HeatDB.Res.NumberOfLayers.name())){
				Expression templateexp = new Expression();
				
				templateexp.append(HeatDB.Var.ks.symbol()).append(" = ");
				templateexp.append("\\frac {").append(HeatDB.Var.ds.symbol() + " }").append("{ \\sum_{j}").append("\\frac {").append("d_{sj}}").append("{k_{sj}}}");
				
				templateexp.newLine().append(HeatDB.Var.ds.symbol()).append(" = ").append(" \\sum_{j}").append("d_{sj}");
				
				addEquation(templateexp);
			}
        }
        
        if (physicsObj.getApplfeatureID().toString().equals(HeatDB.Res.SurfaceToSurfaceRadiation.name())){
        	// The heat flux equation is added once, whatever the radiation direction, since
        	// surfaceRadiationEquation sums both sides itself when needed.
        	addEquation(surfaceRadiationEquation(app, HeatDB.Res.SurfaceToSurfaceRadiation.name(), physicsObj, ""));
        	// With radiation on one side, a single irradiation and radiosity balance pair is added
        	// without a suffix. With both sides, a pair is added for "u" and another for "d",
        	// which fill the subscripts in those builders.
        	if(!physicsObj.getString(HeatDB.Res.RadiationDirectionType.name()).equals(HeatDB.Res.Bothsides.name())){
        		addEquation(irradiationEquation(app, physicsObj.getApplfeatureID(), physicsObj, ""));
        		addEquation(radiosityBalanceEquation(physicsObj, ""));
        	}
        	else{
        		addEquation(irradiationEquation(app, physicsObj.getApplfeatureID(), physicsObj, "u"));
        		addEquation(radiosityBalanceEquation(physicsObj, "u"));
        		addEquation(irradiationEquation(app, physicsObj.getApplfeatureID(), physicsObj, "d"));
        		addEquation(radiosityBalanceEquation(physicsObj, "d"));
        	}
        }   
        
        // One radiosity line for one-sided radiation; for both sides, one line each for "u" and
        // "d".
        if (physicsObj.getApplfeatureID().toString().equals(HeatDB.Res.PrescribedRadiosity.name())){
        	if(!physicsObj.getString(HeatDB.Res.RadiationDirectionType.name()).equals(HeatDB.Res.Bothsides.name())){
        		addEquation(surfaceRadiationEquation(app, physicsObj.getApplfeatureID(), physicsObj, ""));
        	}
        	else{
        		addEquation(surfaceRadiationEquation(app, physicsObj.getApplfeatureID(), physicsObj, "u"));
        		addEquation(surfaceRadiationEquation(app, physicsObj.getApplfeatureID(), physicsObj, "d"));
        	}
        }
        
        // Each side gets the reradiation condition J = G, followed by the irradiation that defines
        // G.
        if (physicsObj.getApplfeatureID().toString().equals(HeatDB.Res.ReradiatingSurface.name())){
        	if(!physicsObj.getString(HeatDB.Res.RadiationDirectionType.name()).equals(HeatDB.Res.Bothsides.name())){
        		addEquation(surfaceRadiationEquation(app, physicsObj.getApplfeatureID(), physicsObj, ""));
        		addEquation(irradiationEquation(app, physicsObj.getApplfeatureID(), physicsObj, ""));
        	}
        	else{
        		addEquation(surfaceRadiationEquation(app, physicsObj.getApplfeatureID(), physicsObj, "u"));
        		addEquation(irradiationEquation(app, physicsObj.getApplfeatureID(), physicsObj, "u"));
        		addEquation(surfaceRadiationEquation(app, physicsObj.getApplfeatureID(), physicsObj, "d"));
        		addEquation(irradiationEquation(app, physicsObj.getApplfeatureID(), physicsObj, "d"));
        	}
        }
        
        if (physicsObj.getApplfeatureID().toString().equals(HeatDB.Res.OpaqueSurface.name())){
        	// The boundary intensity equation is followed by the definition of q_out. q_out sums
        	// weighted intensities only over the outgoing directions, those with n·S_j > 0.
        	addEquation(opaqueSurfaceEquation());
			Expression exp = new Expression();
			exp.append("q_{\\textrm{out}}").append(" = ");
			exp.append(" \\sum_{\\mathbf{n} \\cdot \\mathbf{S}_{j} > 0}").append("\\omega_{j} I_{j}").append(VariableDB.ApiVar.a.symbol() + " \\cdot " + "S_{j}");
			
			addEquation(exp);
        }

        if (physicsObj.getApplfeatureID().toString().equals(HeatDB.Res.HighlyConductiveLayer.name()) || 
        		physicsObj.getApplfeatureID().toString().equals("Pair"+HeatDB.Res.HighlyConductiveLayer.name())){
        	addEquation(conductiveLayerEquation(app, outOfPlane));
        }
        
        if (physicsObj.getApplfeatureID().toString().equals(HeatDB.Res.LineHeatSource.name()) || 
        		physicsObj.getApplfeatureID().toString().equals("Pair"+HeatDB.Res.LineHeatSource.name())){       
        	
        	// Line and point sources display q equal to the highlighted source symbol.
        	Expression exp = new Expression(HeatDB.Var.Ql.symbol()).highlight();
        	addEquation(new Expression("q = ").appendExpression(exp));
        }        
        
        if (physicsObj.getApplfeatureID().toString().equals(HeatDB.Res.PointHeatSource.name()) || 
        		physicsObj.getApplfeatureID().toString().equals("Pair"+HeatDB.Res.PointHeatSource.name())){        	
        	
        	Expression exp = new Expression(HeatDB.Var.Qp.symbol()).highlight();
        	addEquation(new Expression("q = ").appendExpression(exp));
        }
        
        if (physicsObj.getApplfeatureID().toString().equals(HeatDB.Res.ExternalRadiationSource.name())){
        	
        	// G_ext is defined from the source position type. A point source uses the view
        	// function at x_s times power P_s, and a source at infinite distance uses direction
        	// i_s times flux q_0,s. Any other type leaves the right side empty.
        	Expression exp = new Expression();
        	exp.append("G_{\\textrm{ext}}").append("=");
        	
        	Expression source = new Expression();
        	
        	
        	if(physicsObj.getString(HeatDB.Res.SourcePosition.name()).equals(HeatDB.Res.PointCoordinate.name())){
        		source.append("F_{\\textrm{ext}}(").append("\\mathbf{x_{\\textrm{s}}})").append("\\cdot P_{\\textrm{s}}").highlight();
        	}
        	
        	if(physicsObj.getString(HeatDB.Res.SourcePosition.name()).equals(HeatDB.Res.InfiniteDistance.name())){
        		source.append("F_{\\textrm{ext}}(").append("\\mathbf{i_{\\textrm{s}}})").append("\\cdot q_{\\textrm{0,s}}").highlight();
        	}
        	
        	exp.appendExpression(source);
        	addEquation(exp);
        	
        }
    }
    
    /**
     * Shows which inputs the chosen correlation for h depends on. location is "", Upside or
     * Downside; it is appended to every property key and to every value compared, and it adds a
     * u/d subscript to h and T_ext. The argument lists default to (L, T_ext). Air adds p_A because
     * its correlations also depend on absolute pressure. Example: Upside, internal natural
     * convection in a circular tube, air gives "h_{u} = h_{\textrm{air}}
     * (D,H,p_{A},T_{\textrm{ext},u})".
     */
    public static Expression heatTransferCoefficientEquation(PhysicsFeature physicsObj, String location){
    	
    	Expression exp = new Expression();
    	
    	String value = new String("h");
    	String text = new String("T_{\\textrm{ext}}");
    	
    	if(location.equals(HeatDB.Res.Upside.name())){
    		text = new String("T_{\\textrm{ext},u}");
    		value = value + "_{u}";
    	}
    	else if (location.equals(HeatDB.Res.Downside.name())){
    		text = new String("T_{\\textrm{ext},d}");
    		value = value + "_{d}";
    	}
    	
		// Defaults that stay in effect for any coefficient type or subtype the branches below do
		// not match.
		String firstCase = new String("(L,"+text+")");
		String secondCase = new String("(L,p_{A},"+text+")");
		
		
		// External natural convection assigns the same arguments as the defaults.
		if (physicsObj.getString(HeatDB.Res.HeatTransferCoefficientType.name()+location).equals(HeatDB.Res.ExtNaturalConvection.name()+location)){
			
			firstCase =  new String("(L,"+text+")");
			secondCase = new String("(L,p_{A},"+text+")");
	    
		}
		else if (physicsObj.getString(HeatDB.Res.HeatTransferCoefficientType.name()+location).equals(HeatDB.Res.IntNaturalConvection.name()+location)){
			
			// Subtypes other than the two chimney forms keep the default (L, T_ext) arguments.
			if (physicsObj.getString(HeatDB.Res.IntNaturalConvectionType.name()+location).equals(HeatDB.Res.NarrowChimneyParallelPlates.name()+location)){
			
				firstCase =  new String("(L,H,"+text+")");
				secondCase = new String("(L,H,p_{A},"+text+")");
		        
			
			}
			else if (physicsObj.getString(HeatDB.Res.IntNaturalConvectionType.name()+location).equals(HeatDB.Res.NarrowChimneyCircularTube.name()+location)){
			
				firstCase =  new String("(D,H,"+text+")");
				secondCase = new String("(D,H,p_{A},"+text+")");
				
			}

		}
		else if (physicsObj.getString(HeatDB.Res.HeatTransferCoefficientType.name()+location).equals(HeatDB.Res.ExtForcedConvection.name()+location)){
			
			if (physicsObj.getString(HeatDB.Res.ExtForcedConvectionType.name()+location).equals(HeatDB.Res.PlateAveragedTransferCoefficient.name()+location)){
			
				firstCase =  new String("(L,U_{\\textrm{ext}},"+text+")");
				secondCase = new String("(L,U_{\\textrm{ext}},p_{A},"+text+")");
		        
			
			}
			else if (physicsObj.getString(HeatDB.Res.ExtForcedConvectionType.name()+location).equals(HeatDB.Res.PlateLocalTransferCoefficient.name()+location)){
			
				firstCase =  new String("(x_{\\textrm{pl}},U_{\\textrm{ext}},"+text+")");
				secondCase = new String("(x_{\\textrm{pl}},U_{\\textrm{ext}},p_{A},"+text+")");
				
			}

		}
		else if (physicsObj.getString(HeatDB.Res.HeatTransferCoefficientType.name()+location).equals(HeatDB.Res.IntForcedConvection.name()+location)){
			
			firstCase =  new String("(D,U_{\\textrm{ext}},"+text+")");
			secondCase = new String("(D,U_{\\textrm{ext}},p_{A},"+text+")");
    
		}
		
		// The fluid subscript stays off, leaving plain "h", when the fluid type is none of water,
		// air or transformer oil.
		String equation = new String("h");
		
		if (physicsObj.getString(HeatDB.Res.ExternalFluidType.name()+location).equals(HeatDB.Res.Water.name()+location)){
			
			equation = equation + "_{\\textrm{water}}";
	    }
		else if (physicsObj.getString(HeatDB.Res.ExternalFluidType.name()+location).equals(HeatDB.Res.Air.name()+location)){
			
			equation = equation + "_{\\textrm{air}}";
		}
		else if (physicsObj.getString(HeatDB.Res.ExternalFluidType.name()+location).equals(HeatDB.Res.TransformerOil.name()+location)){
			
			equation = equation + "_{\\textrm{oil}}";
		}
		
		// A user-defined coefficient needs no correlation, so the Expression is returned empty.
		if (!physicsObj.getString(HeatDB.Res.HeatTransferCoefficientType.name()+location).equals(HeatDB.Res.UserDef.name()+location)){
			
			// air correlations also depend on the absolute pressure
			if (physicsObj.getString(HeatDB.Res.ExternalFluidType.name()+location).equals(HeatDB.Res.Air.name()+location)){
				exp.append(value).append(" = ").append(equation +" ").append(secondCase);
			}
	    	else{
	    		exp.append(value).append(" = ").append(equation +" ").append(firstCase);
	    	}
				
		}
    	return exp;
   }
    
    /**
     * Q_vh = mu (∇u + (∇u)^T − (2/3)(∇·u) I) : ∇u, the double contraction of the viscous stress
     * with the velocity gradient.
     */
    public static Expression viscousHeatingEquation(){
    	Expression exp = new Expression();
    	exp.append("Q_{\\textrm{vh}} = ");
        exp.append(TransportDB.Var.mu.symbol() + "\\left(");
        exp.append("\\nabla ").append(TransportDB.Var.u.symbol() + " + (" + "\\nabla ").append(TransportDB.Var.u.symbol() + ")" + "^{T}");
        exp.append(" - (2/3)(").divergence(TransportDB.Var.u.symbol() + ")").append("\\textbf{I}\\right): ").append("\\nabla ").append(TransportDB.Var.u.symbol());
        
        return exp;
    }
    
    /**
     * W_p = −(T/ρ)(∂ρ/∂T)_p (∂p_A/∂t [+ u·∇p_A]). bZero adds the convective u·∇p_A part inside the
     * bracket; otherwise the bracket holds only the time derivative.
     */
    public static Expression pressureWorkEquation (boolean bZero)
    {
       
        Expression exp = new Expression();
        exp.append("W_{\\textrm{p}} = -");
        exp.append("\\frac{T}{\\rho}\\left. \\left(\\frac{\\partial\\rho}{\\partial T}\\right) \\right| ").append(" _{p}");
        exp.append("\\left(").derivative(HeatDB.Var.pA.symbol(), "t");
        if (bZero)
        {
            exp.append(" + ").dotGradient(TransportDB.Var.u.symbol(), HeatDB.Var.pA.symbol(), false).append("\\right)");
        }
        else {
            exp.append("\\right)");
        }
        return exp;

    }
    
    /**
     * The reduced pressure work form, −T ∂p/∂t, with no density derivative or convective part.
     */
    public static Expression simplePressureWorkEquation()
    {
       
        Expression exp = new Expression();
        exp.append("W_{\\textrm{p}} = ");
        exp.append(" - " + TransportDB.Var.T.symbol()).derivative(PhysicsDB.Var.p.symbol(), "t");
        return exp;

    }
    
    /**
     * Q_bio = ρ_b C_b ω_b (T_b − T) + Q_met. Blood perfusion pulls the tissue toward the blood
     * temperature, and metabolic heat adds to it.
     */
    public static Expression bioheatEquation(){
    	Expression exp = new Expression();
    	exp.append("Q_{\\textrm{bio}} = ");
        exp.append(HeatDB.Var.rhobl.symbol() + " ").append(HeatDB.Var.Cb.symbol()).append(HeatDB.Var.omegab.symbol());
        exp.append(new String("("+HeatDB.Var.Tb.symbol() + " - " + TransportDB.Var.T.symbol() + ")" + " + " + HeatDB.Var.Qmet.symbol()));
        
        return exp;
    }
    
 /**
  * In 2D the source is the sum of convection on the up and down faces. For any other maximum space
  * dimension it is the perimeter Pc times a single coefficient h_z, e.g. Pc = 0.1 m, h_z = 10
  * W/(m²·K), T_ext,z − T = 5 K gives 5 W/m.
  */
 public static Expression outOfPlaneConvectionEquation (AppContext app){
    	
    	Expression exp = new Expression();
    	
    	exp.append("Q_{\\textrm{oop}} = ");
    	
    	if (app.getSDimMax() == 2) {
    		exp.append(HeatDB.Var.h_u.symbol()+"( "+HeatDB.Var.Text_u.symbol()+" - "+TransportDB.Var.T.symbol()+")").append(" + ");
        	exp.append(HeatDB.Var.h_d.symbol()+"( "+HeatDB.Var.Text_d.symbol()+" - "+TransportDB.Var.T.symbol()+")");
    	}
    	else{
    		exp.append(HeatDB.Var.Pc.symbol()).append(HeatDB.Var.h_z.symbol()+"( "+HeatDB.Var.Text_z.symbol()+" - "+TransportDB.Var.T.symbol()+")");
    	}
    	
        return exp;
    }
 
 /**
  * Uses the same dimension split as the convective case: two face fluxes in 2D, perimeter times
  * q0_z otherwise.
  */
 public static Expression outOfPlaneHeatFluxEquation (AppContext app){
 	
 	Expression exp = new Expression();
 	
 	exp.append("Q_{\\textrm{oop}} = ");
 	
 	if (app.getSDimMax() == 2) exp.append(HeatDB.Var.q0_u.symbol()).append(" + ").append(HeatDB.Var.q0_d.symbol());
 	else exp.append(HeatDB.Var.Pc.symbol()).append(HeatDB.Var.q0_z.symbol());
 	
     return exp;
 }
 
/**
 * Uses the same split for radiation, where each face contributes ε σ (T_amb⁴ − T⁴).
 */
public static Expression outOfPlaneRadiationEquation (AppContext app)
{
    Expression exp = new Expression();
	
	exp.append("Q_{\\textrm{oop}} = ");
	
	if (app.getSDimMax() == 2) {
		exp.append("\\epsilon_{\\textrm{u}} \\sigma ( " + HeatDB.Var.Tambu.symbol() + "^{4}" + " - " + TransportDB.Var.T.symbol() + "^{4}" + ")").append(" + ");
		exp.append("\\epsilon_{\\textrm{d}} \\sigma ( " + HeatDB.Var.Tambd.symbol() + "^{4}" + " - " + TransportDB.Var.T.symbol() + "^{4}" + ")");
	}
	
	else exp.append(HeatDB.Var.Pc.symbol()).append("\\epsilon_{\\textrm{z}} \\sigma ( " + HeatDB.Var.Tambz.symbol() + "^{4}" + " - " + TransportDB.Var.T.symbol() + "^{4}" + ")");
	
    return exp;
}

/**
 * With radiation on one side, (1 − ε)G = J0 − εσT⁴ and location is ignored. With both sides, ε, G
 * and J carry the location subscript, so it is called once with "u" and once with "d".
 */
public static Expression radiosityBalanceEquation (PhysicsFeature physicsObj, String location){
	
	Expression exp = new Expression();
	
	if(!physicsObj.getString(HeatDB.Res.RadiationDirectionType.name()).equals(HeatDB.Res.Bothsides.name())){
		
		exp.append("(1 - \\varepsilon )" + HeatDB.Var.G.symbol());
		exp.append(" = ");
		exp.append(HeatDB.Var.J0.symbol()).append(" - " ).append("\\varepsilon").append("\\sigma ").append(TransportDB.Var.T.symbol() + "^{4}");
	}
	
	else{
		exp.append("(1 - \\varepsilon_\\textrm{"+ location + "} )" + HeatDB.Var.G.symbol() + "_\\textrm{" + location  + "}");
		exp.append(" = ");
		exp.append("J_\\textrm{"+ location + "}").append(" - " ).append("\\varepsilon_\\textrm{" + location  + "} ").append("\\sigma ").append(TransportDB.Var.T.symbol() + "^{4}");
	}
	return exp;
}

/**
 * S_i·∇I_i = κ I_b(T) − β I_i + σ_s/(4π) Σ_j ω_j I_j φ(S_j, S_i). The sum runs over the N + 1
 * discrete directions. flag marks the whole equation as highlighted.
 */
public static Expression radiativeTransferEquation (boolean flag){
		
	Expression exp = new Expression();
	
	exp.dotGradient(sourceIndex,intensityIndex,false);
	exp.append(" = ").append(HeatDB.Var.kappaR.symbol() + " "  + HeatDB.Var.Ib.symbol() + "(" + TransportDB.Var.T.symbol() + ")");
	exp.append(" - ").append(HeatDB.Var.beta.symbol() + " " + intensityIndex + " ");
	
	exp.append(" + ");
	
	exp.append("\\frac {").append(HeatDB.Var.sigmaS.symbol()).append("}{").append("4\\pi").append("}");
	
	exp.append(" \\sum_{j=0}^{N}{").append("\\omega_{j} I_{j}").append("\\phi(S_{j}").append(",")
	.append(sourceIndex+")}");
	
	if(flag) exp.highlight();
    return exp;
}

    // Assembles the heat equation; each flag selects or highlights one of its terms
    public static Expression heatEquation(AppContext app, boolean bTimeDependent, boolean bModelIsTissue, boolean       bFlow, boolean bModelIsPorous, boolean bRadiat, boolean beatBio, boolean bPtotlHeating,  boolean bPorousStandard,   
    		boolean bHeat2EqFlag,     boolean bSimpleCond,     boolean bSimpleCondes,     boolean bHeatSource,     boolean bBioSource, boolean bTotlWorkFlag, 
    		boolean bPressureWorkFlag,   boolean bEquConvection,          boolean      outOfPlane, boolean bReduceDimFlag, boolean bConsistentSolve ){
    	
    	// Each term is built in its own Expression so that highlight() marks only that term. They
    	// are appended in a fixed order: storage, convection, "=", conduction, Q, Q_oop, Q_geo,
    	// Q_vh, W_p, Q_r, Q_bio. In out-of-plane models every volumetric term gets a dz prefix in
    	// 2D or an Ac prefix in 1D.
    	Expression exp = new Expression();
        
        Expression convec = new Expression();
        
        Expression convecNs = new Expression(); 
        
        Expression diff = new Expression();
        
        Expression biotransfer = new Expression(); 
        
        Expression source = new Expression(); 
        
        Expression oop = new Expression(); 
        
        Expression tempWork = new Expression(); 
        
        Expression presWork = new Expression(); 
        
        Expression geom = new Expression(); 
        
        Expression radiat = new Expression(); 
         
        if (bTimeDependent) {
        	
            if (outOfPlane && app.getSDimMax() == 2) exp.append(HeatDB.Var.dz.symbol());
            else if (outOfPlane && app.getSDimMax() == 1) exp.append(HeatDB.Var.Ac.symbol());

            // A porous matrix uses the equivalent volumetric heat capacity (ρC_p)_eq in place of
            // plain ρC_p.
            if (bModelIsPorous) {
                exp.append("(" + TransportDB.Var.rho.symbol() + " " +  HeatDB.Var.C_p.symbol()+ ")" +"_{\\textrm{eq}}");
            }
            else {
                exp.append(TransportDB.Var.rho.symbol() + " " + HeatDB.Var.C_p.symbol());
            }
            // finishing rho*C_p*T_t
            exp.derivative(TransportDB.Var.T.symbol(), "t");

            // At this point exp holds only the storage term, so this highlight targets ρC_p ∂T/∂t.
            if (bSimpleCond)
            {
                exp.highlight();
            }
            // This "+" always has a right operand, because exactly one of the two convection
            // expressions is appended next.
            exp.append("+ ");
        }

        // convec is always built but is appended only for flow or porous models; otherwise the
        // translational-motion form convecNs takes its place.
        if (outOfPlane && app.getSDimMax() == 2) convec.append(HeatDB.Var.dz.symbol());
        else if (outOfPlane && app.getSDimMax() == 1) convec.append(HeatDB.Var.Ac.symbol());
        

        convec.append(TransportDB.Var.rho.symbol() + " " + HeatDB.Var.C_p.symbol() + " " +
            TransportDB.Var.u.symbol() + "{\\cdot}");

        // rho*C_p*u*gradT
        convec.append("\\nabla ").append(TransportDB.Var.T.symbol());
        
        
        // Two flags can highlight the fluid convection term, whereas the translational form below
        // responds only to bPressureWorkFlag.
        if (bHeat2EqFlag || bPressureWorkFlag)
        {
        	convec.highlight();
        }
        
        if (bFlow || bModelIsPorous) exp.appendExpression(convec);
        
        if (!bFlow && !bModelIsPorous)
        {

            if (outOfPlane && app.getSDimMax() == 2) convecNs.append(HeatDB.Var.dz.symbol());
            else if (outOfPlane && app.getSDimMax() == 1) convecNs.append(HeatDB.Var.Ac.symbol());

            // u_trans is the velocity of the translational motion feature. It replaces the fluid
            // velocity when there is no flow field.
            convecNs.append(TransportDB.Var.rho.symbol() + " " + HeatDB.Var.C_p.symbol() + " " + "\\mathbf{u}_{\\textrm{trans}}" + "{\\cdot}");
            
            // rho*C_p*u_trans*gradT
            convecNs.append("\\nabla ").append(TransportDB.Var.T.symbol());
            
            if (bPressureWorkFlag)
            {
            	convecNs.highlight();
            }
            
            exp.appendExpression(convecNs);
        }

        exp.append(" = ");

        // divergence opens "(" around the scaled conductivity; the matching ")" is closed after
        // ∇T. Porous models use k_eq in place of k.
        if (bModelIsPorous) {
        	if (outOfPlane  && app.getSDimMax() == 2) diff.divergence("(" + HeatDB.Var.dz.symbol() + " " + HeatDB.Var.k_eq.symbol());
        	else if (outOfPlane  && app.getSDimMax() == 1) diff.divergence("(" + HeatDB.Var.Ac.symbol() + " " + HeatDB.Var.k_eq.symbol());
        	else diff.divergence("(" + HeatDB.Var.k_eq.symbol());
            
        }
        else {
        	if (outOfPlane  && app.getSDimMax() == 2) diff.divergence("(" + HeatDB.Var.dz.symbol() + " " + HeatDB.Var.k.symbol());
        	else if (outOfPlane  && app.getSDimMax() == 1) diff.divergence("(" + HeatDB.Var.Ac.symbol() + " " + HeatDB.Var.k.symbol());
        	else diff.divergence("(" + HeatDB.Var.k.symbol());
            
        }
        // -k*gradT
        
        diff.append("\\nabla ").append(TransportDB.Var.T.symbol() + ")");
        
        // bSimpleCond highlights conduction as well as the storage term, so the tissue feature
        // marks both.
        if (bSimpleCond || bHeat2EqFlag) diff.highlight();
        exp.appendExpression(diff);

        exp.append("+ ");
        
        if (outOfPlane  && app.getSDimMax() == 2) source.append(HeatDB.Var.dz.symbol());
        else if (outOfPlane  && app.getSDimMax() == 1) source.append(HeatDB.Var.Ac.symbol());
        
        // Q is always present, whatever the flags.
        source.append(HeatDB.Var.Q.symbol());
      
        if (bSimpleCondes)
        {
            source.highlight();
        }
        
        exp.appendExpression(source);

        
        
        // Q_oop enters only for out-of-plane models, so bEquConvection has a visible effect only
        // then.
        if (outOfPlane)
        {
            exp.append("+ ");

            
            oop.append("Q_{\\textrm{oop}}");
            if (bEquConvection)
            {
            	oop.highlight();
            }
            exp.appendExpression(oop);
        }

        //additional source terms

        if (bModelIsPorous && !bPorousStandard)
        {
            // The geometric source appears only for porous models whose matrix model is not the
            // standard one.
            exp.append("+ ");

            
            geom.append("Q_{\\textrm{geo}}");
            if (bReduceDimFlag)
            {
            	geom.highlight();
            }
            exp.appendExpression(geom);

        }

       

        // Viscous heating and pressure work are set up only when neither out-of-plane nor porous
        // heating is on, and are shown only for flow models. bTotlWorkFlag highlights W_p and
        // bBioSource highlights Q_vh.
        if (!outOfPlane && !bPtotlHeating)
        {
            tempWork.append("Q_{\\textrm{vh}}");
            presWork.append("W_{\\textrm{p}}");
            if (bTotlWorkFlag)
            {
            	presWork.highlight();

            }
            if (bBioSource)
            {
            	tempWork.highlight();
            }
            if (bFlow)
            {
                exp.append("+ ");
                exp.appendExpression(tempWork);

                exp.append("+ ");
                exp.appendExpression(presWork);
            }
        }

        // radiation source
        if (bRadiat)
        {
            // The radiation source Q_r is added only when radiation in participating media is on.
            exp.append("+ ");
            radiat.append("Q_{\\textrm{r}}");
            if (bConsistentSolve)
            {
            	radiat.highlight();
            }
            exp.appendExpression(radiat);

        }

        // model type is tissue
        if (bModelIsTissue)
        {
            // Q_bio needs both the tissue model and the bioheat property; with the tissue model
            // alone no bio term is shown.
            if (beatBio) {
                exp.append("+ ");
                
                biotransfer.append("Q_{\\textrm{bio}}");
                if (bHeatSource)
                {
                	biotransfer.highlight();
                }
                exp.appendExpression(biotransfer);
            }
        }
        
    	return exp;
    	}
    
    public static Expression temperatureEquation (){
    	
    	Expression exp = new Expression();
    	
    	// Dirichlet condition: T equals the prescribed T0, which is highlighted.
    	exp.append(TransportDB.Var.T.symbol()).append(" = ").append(HeatDB.Var.T0.symbol()).highlight() ; 
    	
    	return exp;
    }
    
    /**
     * −n·(−k∇T), the conductive flux into the domain, used as the left side of most boundary
     * conditions. It is scaled by dz for 2D out-of-plane and by Ac for 1D, and always uses k, not
     * k_eq.
     */
    public static Expression normalHeatFlux (AppContext app, boolean outOfPlane){


        Expression exp = new Expression();

        if (outOfPlane  && app.getSDimMax() == 2) exp.append(" - " + VariableDB.ApiVar.a.symbol() + " \\cdot (").append(" - ").append(HeatDB.Var.dz.symbol()).append(HeatDB.Var.k.symbol()).append("\\nabla "+TransportDB.Var.T.symbol()+")");
        else if (outOfPlane  && app.getSDimMax() == 1) exp.append(" - " + VariableDB.ApiVar.a.symbol() + " \\cdot (").append(" - ").append(HeatDB.Var.Ac.symbol()).append(HeatDB.Var.k.symbol()).append("\\nabla "+TransportDB.Var.T.symbol()+")");
        else exp.append(" - " + VariableDB.ApiVar.a.symbol() + " \\cdot (").append(" - ").append(HeatDB.Var.k.symbol()).append("\\nabla "+TransportDB.Var.T.symbol()+")");

        return exp;
    }
    
    /**
     * In-plane, the flux type picks q0, the total flux over area, or h(T_ext − T); bq0 scales the
     * convective form by de and changes the left side to "q =". Out of plane, only the general
     * inward flux q0 is singled out, and every other type shows the scaled convective form.
     */
    public static Expression heatFluxEquation (AppContext app, boolean outOfPlane, PhysicsFeature physicsObj, boolean bq0 ){
    	
    	Expression exp = new Expression();
        
    	Expression heatflux = new Expression();
    	
    	if (outOfPlane  && app.getSDimMax() == 2){
    		
    		if(physicsObj.getString(HeatDB.Res.HeatFluxType.name()).equals(HeatDB.Res.GeneralInwardHeatFlux.name()))
    		heatflux.append(HeatDB.Var.dz.symbol()).append(HeatDB.Var.q0.symbol());
    		else
    		heatflux.append(HeatDB.Var.dz.symbol()).append(HeatDB.Var.h.symbol() + " \\cdot (").append(HeatDB.Var.Text.symbol() + " - " + TransportDB.Var.T.symbol() + ")");
        	
    	}
    	else if (outOfPlane  && app.getSDimMax() == 1){
    		if(physicsObj.getString(HeatDB.Res.HeatFluxType.name()).equals(HeatDB.Res.GeneralInwardHeatFlux.name()))
    		heatflux.append(HeatDB.Var.Ac.symbol()).append(HeatDB.Var.q0.symbol());
    		else
    		heatflux.append(HeatDB.Var.Ac.symbol()).append(HeatDB.Var.h.symbol() + " \\cdot (").append(HeatDB.Var.Text.symbol() + " - " + TransportDB.Var.T.symbol() + ")");
    	}
    	else {
    		
    		if(physicsObj.getString(HeatDB.Res.HeatFluxType.name()).equals(HeatDB.Res.GeneralInwardHeatFlux.name()))
        		heatflux.append(HeatDB.Var.q0.symbol());
    		else if(physicsObj.getString(HeatDB.Res.HeatFluxType.name()).equals(HeatDB.Res.TotalHeatFlux.name()))
    			heatflux.append("\\frac {").append(HeatDB.Var.qtot.symbol()+" }{").append("A }");
    		else if(bq0)
    			heatflux.append(HeatDB.Var.de.symbol()+" ").append(HeatDB.Var.h.symbol() + " \\cdot (").append(HeatDB.Var.Text.symbol() + " - " + TransportDB.Var.T.symbol() + ")");
    		else
    		heatflux.append(HeatDB.Var.h.symbol() + " \\cdot (").append(HeatDB.Var.Text.symbol() + " - " + TransportDB.Var.T.symbol() + ")");
    	}
        
    	// The whole right side is marked, so the left-side flux is shown unhighlighted.
    	heatflux.highlight();
    	    	
        if (bq0) exp.append("q = ");

        else exp.appendExpression(normalHeatFlux(app, outOfPlane)).append(" = ");
        
        return exp.appendExpression(heatflux);

    }

    /**
     * Same structure as heatFluxEquation for ε σ(T_amb⁴ − T⁴): dz or Ac scaling out of plane, de
     * scaling and a "q =" left side when bq0 is true.
     */
    public static Expression ambientRadiationEquation (AppContext app, boolean outOfPlane, boolean bq0 ){

        Expression exp = new Expression();
        
        Expression radiation = new Expression();
    	
        if (outOfPlane  && app.getSDimMax() == 2){
        	radiation.append(HeatDB.Var.dz.symbol()).append("\\epsilon ")
            .append("\\sigma (").append(HeatDB.Var.Tamb.symbol() + "^{4}").append(" - ").append(TransportDB.Var.T.symbol()+ "^{4})");
    	}
        else if (outOfPlane  && app.getSDimMax() == 1){
        	radiation.append(HeatDB.Var.Ac.symbol()).append("\\epsilon ")
            .append("\\sigma (").append(HeatDB.Var.Tamb.symbol() + "^{4}").append(" - ").append(TransportDB.Var.T.symbol()+ "^{4})");
    	}
        else {
        	if(bq0) radiation.append(HeatDB.Var.de.symbol()+" ").append("\\epsilon ")
            .append("\\sigma (").append(HeatDB.Var.Tamb.symbol() + "^{4}").append(" - ").append(TransportDB.Var.T.symbol()+ "^{4})");
        	else radiation.append("\\epsilon ")
            .append("\\sigma (").append(HeatDB.Var.Tamb.symbol() + "^{4}").append(" - ").append(TransportDB.Var.T.symbol()+ "^{4})");
        }
        
        radiation.highlight();
    	    	
        if (bq0) exp.append(" q = ");

        else exp.appendExpression(normalHeatFlux(app, outOfPlane)).append(" = ");
        
        return exp.appendExpression(radiation);
    }

    /**
     * The flag picks which half of the open boundary is returned. Inflow fixes T = T0 where n·u <
     * 0, and outflow imposes zero normal gradient where n·u ≥ 0. Each condition is put on its own
     * line after the equation.
     */
    public Expression openBoundaryEquation(boolean inflow){

        Expression exp = new Expression();

        if (inflow) {
            exp.append(TransportDB.Var.T.symbol()+" = " + HeatDB.Var.T0.symbol()+" "  ).highlight();
            exp.newLine();
            exp.append("\\mathrm{if} \\quad "+VariableDB.ApiVar.a.symbol()+" \\cdot \\mathbf{"+TransportDB.Var.u.symbol()+"} < 0");
        }
        else
        {
            exp.append(" - ").append("\\nabla "+TransportDB.Var.T.symbol()).append("\\cdot \\mathbf{").append(VariableDB.ApiVar.a.symbol()).append("} = 0");
            exp.newLine();
            exp.append("\\mathrm{if} \\quad "+VariableDB.ApiVar.a.symbol()+" \\cdot \\mathbf{"+TransportDB.Var.u.symbol()+"} \\geq 0");
        }

       return exp;
    }
    
    /**
     * The normal conductive flux equals Qb, scaled by dz in 2D or Ac in 1D out-of-plane models;
     * the source is highlighted.
     */
    public Expression boundaryHeatSourceEquation(AppContext app, boolean outOfPlane){

        Expression exp = new Expression();
        
        Expression einterm = new Expression();
        
        if (outOfPlane  && app.getSDimMax() == 2){
			einterm.append(HeatDB.Var.dz.symbol()).append(HeatDB.Var.Qb.symbol());
			}
        else if (outOfPlane  && app.getSDimMax() == 1){
			einterm.append(HeatDB.Var.Ac.symbol()).append(HeatDB.Var.Qb.symbol());
			}
        else    einterm.append(HeatDB.Var.Qb.symbol());
        einterm.highlight();
        
        exp.appendExpression(normalHeatFlux(app, outOfPlane)).append(" = ");
        
        return exp.appendExpression(einterm);
    }
    
    /**
     * The layer balance is ds(Q − ρ_s C_s ∂T/∂t) minus the tangential divergence of −ds ks ∇_t T.
     * The out-of-plane branch always uses dz and does not check the space dimension.
     */
    public Expression conductiveLayerEquation(AppContext app, boolean outOfPlane){

        Expression exp = new Expression();
        
        Expression einterm = new Expression();
        
        if (outOfPlane){
			einterm.append(HeatDB.Var.dz.symbol()).append(HeatDB.Var.ds.symbol()).append("\\left( "+HeatDB.Var.Q.symbol()+" - "+HeatDB.Var.rho_s.symbol()+HeatDB.Var.C_s.symbol()).derivative(TransportDB.Var.T.symbol(), "t").append("\\right) - ");
			
			einterm.append(" \\nabla_{t} \\cdot {").append("\\left( - ").append(HeatDB.Var.ds.symbol()).append(HeatDB.Var.dz.symbol()).append(HeatDB.Var.ks.symbol()).append("\\nabla_{t} ").append(TransportDB.Var.T.symbol()).append("\\right)}");
			
        }
        else    {
        	einterm.append(HeatDB.Var.ds.symbol()).append("\\left( "+HeatDB.Var.Q.symbol()+" - "+HeatDB.Var.rho_s.symbol()+HeatDB.Var.C_s.symbol()).derivative(TransportDB.Var.T.symbol(), "t").append("\\right) - ");      	
        	
			einterm.append(" \\nabla_{t} \\cdot {").append("\\left( - ").append(HeatDB.Var.ds.symbol()).append(HeatDB.Var.ks.symbol()).append("\\nabla_{t} ").append(TransportDB.Var.T.symbol()).append("\\right)}");
        }
        einterm.highlight();
        
        exp.appendExpression(normalHeatFlux(app, outOfPlane)).append(" = ");
        
        return exp.appendExpression(einterm);
    }

    /**
     * The flux leaving each side equals −ks (T_other − T_this)/ds. For example, T_u = 310 K, T_d =
     * 300 K, ks = 0.5 W/(m·K) and ds = 0.01 m give −500 W/m² on the downside and +500 W/m² on the
     * upside. downside picks n_d, k_d, T_d on the left side, and out-of-plane models add dz (2D)
     * or Ac (1D) to both sides.
     */
    public static Expression thinLayerEquation(AppContext app, boolean outOfPlane, boolean downside) {
        
    	Expression exp = new Expression();
        
        Expression einterm = new Expression();
        
        if (outOfPlane  && app.getSDimMax() == 2){
			if (downside) {
				exp.append(" - \\textbf{n}_{d} \\cdot (").append(" - ").append(HeatDB.Var.dz.symbol()).append("k_{d}").append("\\nabla T_{d})");
				exp.append(" = ");
				
				einterm.append(" - "+HeatDB.Var.dz.symbol()).append(HeatDB.Var.ks.symbol()).append("\\frac {").append("(T_{u} - T_{d})}{").append(HeatDB.Var.ds.symbol()+"}").highlight();
			}
			else {
				exp.append(" - \\textbf{n}_{u} \\cdot (").append(" - ").append(HeatDB.Var.dz.symbol()).append("k_{u}").append("\\nabla T_{u})");
				exp.append(" = ");
				
				einterm.append(" - "+HeatDB.Var.dz.symbol()).append(HeatDB.Var.ks.symbol()).append("\\frac {").append("(T_{d} - T_{u})}{").append(HeatDB.Var.ds.symbol()+"}").highlight();
			}
		} else if (outOfPlane  && app.getSDimMax() == 1){
			if (downside) {
				exp.append(" - \\textbf{n}_{d} \\cdot (").append(" - ").append(HeatDB.Var.Ac.symbol()).append("k_{d}").append("\\nabla T_{d})");
				exp.append(" = ");
				
				einterm.append(" - "+HeatDB.Var.Ac.symbol()).append(HeatDB.Var.ks.symbol()).append("\\frac {").append("(T_{u} - T_{d})}{").append(HeatDB.Var.ds.symbol()+"}").highlight();
			}
			else {
				exp.append(" - \\textbf{n}_{u} \\cdot (").append(" - ").append(HeatDB.Var.Ac.symbol()).append("k_{u}").append("\\nabla T_{u})");
				exp.append(" = ");
				
				einterm.append(" - "+HeatDB.Var.Ac.symbol()).append(HeatDB.Var.ks.symbol()).append("\\frac {").append("(T_{d} - T_{u})}{").append(HeatDB.Var.ds.symbol()+"}").highlight();
			}
		} else{
			if (downside) {
				exp.append(" - \\textbf{n}_{d} \\cdot (").append(" - ").append("k_{d}").append("\\nabla T_{d})");
				exp.append(" = ");
				
				einterm.append(" - ").append(HeatDB.Var.ks.symbol()).append("\\frac {").append("(T_{u} - T_{d})}{").append(HeatDB.Var.ds.symbol()+"}").highlight();
			}
			else {
				exp.append(" - \\textbf{n}_{u} \\cdot (").append(" - ").append("k_{u}").append("\\nabla T_{u})");
				exp.append(" = ");
				
				einterm.append(" - ").append(HeatDB.Var.ks.symbol()).append("\\frac {").append("(T_{d} - T_{u})}{").append(HeatDB.Var.ds.symbol()+"}").highlight();
			}
		}
        
		return exp.appendExpression(einterm);
	}

    /**
     * One-sided radiation uses unsubscripted symbols. Both-sided radiation subscripts ε, G and J
     * with location or, for surface-to-surface, sums the u and d contributions in one line. The
     * normal flux here is always built with outOfPlane false. For a type matching none of the
     * three, the Expression comes back empty.
     */
    public static Expression surfaceRadiationEquation(AppContext app, String type, PhysicsFeature physicsObj, String location ){

        Expression exp = new Expression();
        
        Expression rhs = new Expression();
    	
        if(!physicsObj.getString(HeatDB.Res.RadiationDirectionType.name()).equals(HeatDB.Res.Bothsides.name())){
			  if (type.equals(HeatDB.Res.SurfaceToSurfaceRadiation.name())){        	  
				  exp.appendExpression(normalHeatFlux(app, false)).append(" = ");
				  rhs.append("\\varepsilon (").append(HeatDB.Var.G.symbol()).append(" - ").append("\\sigma ").append(TransportDB.Var.T.symbol()+ "^{4})");
				  rhs.highlight();
			  }
			  else if (type.equals(HeatDB.Res.PrescribedRadiosity.name())){        	  
				  exp.append("J" + " = ");
				  // A gray body gives J = εσT⁴ and a black body J = σT⁴; any other radiosity type
				  // shows the user value J0.
				  if(physicsObj.getString(HeatDB.Res.RadiosityExpressionType.name()).equals(HeatDB.Res.GrayBodyRadiation.name())){
					  rhs.append("\\varepsilon (").append("\\sigma ").append(TransportDB.Var.T.symbol()+ "^{4})").highlight();
				  }
				  else if(physicsObj.getString(HeatDB.Res.RadiosityExpressionType.name()).equals(HeatDB.Res.BlackBodyRadiation.name())){
					  rhs.append("\\sigma ").append(TransportDB.Var.T.symbol()+ "^{4}").highlight();
				  }
				  else{
					  rhs.append(HeatDB.Var.J0.symbol()).highlight();
				  }
			  }
			  else if (type.equals(HeatDB.Res.ReradiatingSurface.name())){        	  
				  exp.append(HeatDB.Var.J0.symbol()).append(" = ");
				  rhs.append(HeatDB.Var.G.symbol());
				  rhs.highlight();
			  }
        }
        else{
			  if (type.equals(HeatDB.Res.SurfaceToSurfaceRadiation.name())){        	  
				  exp.appendExpression(normalHeatFlux(app, false)).append(" = ");
				  rhs.append("\\varepsilon_\\textrm{u} (").append(HeatDB.Var.G.symbol()+"_\\textrm{u}").append(" - ").append("\\sigma ").append(TransportDB.Var.T.symbol()+ "^{4})");
				  rhs.append("+ \\varepsilon_\\textrm{d} (").append(HeatDB.Var.G.symbol()+"_\\textrm{d}").append(" - ").append("\\sigma ").append(TransportDB.Var.T.symbol()+ "^{4})");
				  rhs.highlight();
			  }
			  else if (type.equals(HeatDB.Res.PrescribedRadiosity.name())){        	  
				  exp.append("J_\\textrm{"+ location + "} = ");
				  if(physicsObj.getString(HeatDB.Res.RadiosityExpressionType.name()).equals(HeatDB.Res.GrayBodyRadiation.name())){
					  rhs.append("\\varepsilon_\\textrm{"+ location + "} (").append("\\sigma ").append(TransportDB.Var.T.symbol() + "^{4})").highlight();
				  }
				  else if(physicsObj.getString(HeatDB.Res.RadiosityExpressionType.name()).equals(HeatDB.Res.BlackBodyRadiation.name())){
					  rhs.append("\\sigma ").append(TransportDB.Var.T.symbol()+ "^{4}").highlight();
				  }
				  else{
					  rhs.append("J_\\textrm{"+ location + "}").highlight();
				  }
			  }
			  else if (type.equals(HeatDB.Res.ReradiatingSurface.name())){        	  
				  exp.append("J_\\textrm{"+ location + "}").append(" = ");
				  rhs.append(HeatDB.Var.G.symbol() + "_\\textrm{" + location + "}");
				  rhs.highlight();
			  }
        }
        
        return exp.appendExpression(rhs);
    }
    
    /**
     * G = G_m(J) + F_amb σ T_amb⁴ + G_ext: mutual irradiation from other surfaces, ambient
     * irradiation through the ambient view factor, and external sources. No part is highlighted.
     */
    public static Expression irradiationEquation(AppContext app, String type, PhysicsFeature physicsObj, String location ){

        Expression exp = new Expression();
        
        Expression rhs = new Expression();
    	
        if(!physicsObj.getString(HeatDB.Res.RadiationDirectionType.name()).equals(HeatDB.Res.Bothsides.name())){
			  exp.append(HeatDB.Var.G.symbol()).append(" = ");
			  rhs.append("G_m (J) +F_\\textrm{amb} \\sigma ").append(TransportDB.Var.T.symbol()+"_\\textrm{amb}"+"^{4}").append(" + G_\\textrm{ext}");
        }
        else{
			  exp.append(HeatDB.Var.G.symbol() + "_\\textrm{"+ location + "}").append(" = ");
			  rhs.append("G_\\textrm{m,"+ location + "}(J) +F_\\textrm{amb,"+ location + "} \\sigma ").append(TransportDB.Var.T.symbol()+"_\\textrm{amb,"+ location + "}"+"^{4}").append(" + G_\\textrm{ext,"+ location + "}");
        }
        
        return exp.appendExpression(rhs);
    }
    
    /**
     * For incoming directions (n·S_i < 0) the wall intensity is the emitted ε_w I_b(T) plus the
     * diffusely reflected share (1 − ε_w) q_out / π. highlight() is called before newLine, so the
     * direction condition is appended after it on a second line.
     */
    public static Expression opaqueSurfaceEquation(){
    	
    	Expression exp = new Expression();
    	
    	exp.append("I_{i,\\textrm{bnd}}").append(" = ");
    	exp.append("\\epsilon_{\\textrm{w}} ").append("I_{\\textrm{b}}(" + TransportDB.Var.T.symbol()+")").append(" + ");
    	exp.append("\\frac {").append("1 - \\epsilon_{\\textrm{w}}}{").append("\\pi}").append("q_{\\textrm{out}}");
    	exp.highlight();
    	exp.newLine();
    	exp.append(VariableDB.ApiVar.a.symbol()+" \\cdot "+" \\mathbf{S}_{i}"+" < 0");
    	    
    	return exp;
    }

}
