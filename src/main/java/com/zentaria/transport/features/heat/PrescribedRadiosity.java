/*
 * Builds the radiosity variables for a prescribed-radiation boundary. defineVariables reads
 * RadiationDirectionType and picks the surfaces for each side. Bothsides uses the whole radiation
 * selection for both sides. OpacityControlled, RadiationDirectionPlus and RadiationDirectionMinus
 * split it into side selections through SelectionUtil and intersect. defineRadiosityVariables then
 * forms eps*sigma*T^4, or uses 1 in place of eps for a black body, or takes a user parameter, and
 * stores it in J0u, J0d or J0. The builder methods register RadiosityExpressionType (default gray
 * body) and activate the emissivity and radiosity inputs matching each type and direction.
 */
package com.zentaria.transport.features.heat;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.ApplFeatureImpl;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.PropertyBuilder;
import com.zentaria.applapi.util.ApplFeatureUtil;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.applapi.variables.VariableDB;
import com.zentaria.model.applapi.IApplMode;
import com.zentaria.model.applapi.ResourceDataBase;
import com.zentaria.model.applapi.VariableInfo;
import com.zentaria.model.internal.ParameterContainer;
import com.zentaria.model.internal.Selection;
import com.zentaria.model.internal.physics.IPhysicalQuantity;
import com.zentaria.model.internal.physics.PhysicalConstantID;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.model.param.ParamActivator;
import com.zentaria.physics.util.PhysicsDB;
import com.zentaria.transport.util.HeatDB;
import com.zentaria.transport.util.SelectionUtil;
import com.zentaria.util.classes.IntList;

import java.util.Vector;

/** Prescribed radiosity feature. */
public class PrescribedRadiosity extends Surf2SurfRadiationModel
{
	/** The main constructor.
	 *  @param context the application context.
	 *  @param refine passed on to the superclass.
	 */
	public PrescribedRadiosity( AppContext context, boolean refine) {
		// The superclass receives the resource entry, the PRESCRIBED radiation type and the refine
		// flag unchanged.
		super (HeatDB.Res.PrescribedRadiosity,context,RadiationType.PRESCRIBED, refine);
	}
		
	@Override
	public ModelHook[] getModelHooks(PhysicsFeature dppModel, AppContext context) {
		// The feature is its own and only model hook.
		return new ModelHook[] { this };
	}
	
	@Override
	public PhysicsHook[] getPhysicsHooks(PhysicsFeature dppModel, AppContext context) {
		// The Vector only collects this one hook before being turned into an array.
		Vector<PhysicsHook> res = new Vector<PhysicsHook>();
		res.add(this);
		return res.toArray(new PhysicsHook[0]);
	}

	/** Defines the variables pertaining to feature in the Zentaria
	 *  model for each selected/active boundary.
	 *  @param model the Zentaria model to initialize.
	 *  @param context the application context
	 *  @param dppModel reference to the enclosing physics feature
	 */	
	@Override
	public void defineVariables(Appl2Model model, AppContext context, PhysicsFeature dppModel) {		
		// The base selection comes from the superclass; each branch below either uses it whole or
		// narrows it by intersection per side. A direction type matching none of the four names
		// defines nothing.
		Selection realSel=getRadiationSelection(context,dppModel);				
		// For Bothsides, the upside variables are defined first and the downside ones second, both
		// on the full selection.
		if(dppModel.getString(HeatDB.Res.RadiationDirectionType.name()).equals(HeatDB.Res.Bothsides.name())){
			defineRadiosityVariables(model,context,dppModel, realSel,true);			
			defineRadiosityVariables(model,context,dppModel, realSel,false);
		}else if (dppModel.getString(HeatDB.Res.RadiationDirectionType.name()).equals(HeatDB.Res.OpacityControlled.name())){
			// Side entities for both flags and the opaque entities are computed once and shared by
			// the two selectRadiationSurfaces calls.
			IntList sideSel1 = SelectionUtil.sideEntities(context, dppModel, true);
			IntList sideSel2 = SelectionUtil.sideEntities(context, dppModel, false);
			IntList opaqueSel = SelectionUtil.opaqueEntities(context, dppModel);
			Selection sideSelect1= SelectionUtil.selectRadiationSurfaces(context,dppModel,sideSel1,sideSel2,opaqueSel,true);
			Selection sideSelect2= SelectionUtil.selectRadiationSurfaces(context,dppModel,sideSel1,sideSel2,opaqueSel,false);
			
			// An empty side selection skips that side entirely, so no variable is defined on an
			// empty selection.
			if(!sideSelect1.isEmpty()){
				Selection realSelCP=realSel.intersection(sideSelect1);
				defineRadiosityVariables(model,context,dppModel, realSelCP,true);
			}
			if(!sideSelect2.isEmpty()){
				Selection realSelCP=realSel.intersection(sideSelect2);
				defineRadiosityVariables(model,context,dppModel, realSelCP,false);
			}
		} else if (dppModel.getString(HeatDB.Res.RadiationDirectionType.name()).equals(HeatDB.Res.RadiationDirectionPlus.name())){		
			IntList sideSel1 = SelectionUtil.sideEntities(context, dppModel, true);
			IntList sideSel2 = SelectionUtil.sideEntities(context, dppModel, false);
			// In the Plus case, the entities chosen with flag true get the upside variables.
			Selection sideSelect1= SelectionUtil.selectBySideFlag(context,dppModel,sideSel1,sideSel2,true);
			Selection sideSelect2= SelectionUtil.selectBySideFlag(context,dppModel,sideSel1,sideSel2,false);
			if(!sideSelect1.isEmpty()){
				Selection realSelCP=realSel.intersection(sideSelect1);
				defineRadiosityVariables(model,context,dppModel, realSelCP,true);
			}
			if(!sideSelect2.isEmpty()){
				Selection realSelCP=realSel.intersection(sideSelect2);
				defineRadiosityVariables(model,context,dppModel, realSelCP,false);
			}
		}  else if (dppModel.getString(HeatDB.Res.RadiationDirectionType.name()).equals(HeatDB.Res.RadiationDirectionMinus.name())){		
			IntList sideSel1 = SelectionUtil.sideEntities(context, dppModel, true);
			IntList sideSel2 = SelectionUtil.sideEntities(context, dppModel, false);
			// The Minus case swaps the flags relative to Plus: the entities chosen with flag false
			// receive the upside variables, and those chosen with true receive the downside ones.
			Selection sideSelect1= SelectionUtil.selectBySideFlag(context,dppModel,sideSel1,sideSel2,false);
			Selection sideSelect2= SelectionUtil.selectBySideFlag(context,dppModel,sideSel1,sideSel2,true);
			if(!sideSelect1.isEmpty()){
				Selection realSelCP=realSel.intersection(sideSelect1);
				defineRadiosityVariables(model,context,dppModel, realSelCP,true);
			}
			if(!sideSelect2.isEmpty()){
				Selection realSelCP=realSel.intersection(sideSelect2);
				defineRadiosityVariables(model,context,dppModel, realSelCP,false);
			}
		} 
	}

	/**
	 * Defines ad and the radiosity variable for one side on realSelCP; upside picks both the
	 * variable group and, for Bothsides, the side-specific emissivity and radiosity names.
	 */
	private void defineRadiosityVariables(Appl2Model model, AppContext context,
			PhysicsFeature dppModel, 
			Selection realSelCP, boolean upside) {	
		// The group is passed to every defineInGroup call below, so all radiosity variables for a
		// side land in the same group.
		VariableInfo group=(upside)?model.variableInfo().group(HeatDB.Res.Upside.name()):model.variableInfo().group(HeatDB.Res.Downside.name());		
		//the temperature (needed to compute the radiosity)
		Expression T=model.variable(ApplFeatureUtil.dependentVariableName((ParameterContainer) dppModel, (IPhysicalQuantity) PhysicalQuantityID.TEMPERATURE, new String[0]), dppModel);
		// ad is defined as that temperature on the same selection as the radiosity.
		model.define( PhysicsDB.Var.ad,T,realSelCP,new Appl2Model.VarAssign[0]);
		Expression sigma=model.constant(PhysicalConstantID.STEFAN_BOLTZMANN);		
		//radiosity J=emissivity*sigma*T^4
		Expression J=new Expression("0");
		Expression radiosityExpr=null;

		if(!dppModel.isActive(HeatDB.Res.UserDef.name())){
			// Bothsides uses separate upside and downside emissivities, epsilonu and epsilond. The
			// other direction types use the single epsilon_rad on both sides. Black body replaces
			// the emissivity with 1.
			if(dppModel.getString(HeatDB.Res.RadiationDirectionType.name()).equals(HeatDB.Res.Bothsides.name())){
				if(upside){
					if(dppModel.isActive(HeatDB.Res.BlackBodyRadiation.name())){
						J=new Expression("1");
					}else{
						J=model.featureVariable(HeatDB.Var.epsilonu,dppModel,new Appl2Model.VarAssign[0]);
					}
				}else{
					if(dppModel.isActive(HeatDB.Res.BlackBodyRadiation.name())){
						J=new Expression("1");
					}else{
						J=model.featureVariable(HeatDB.Var.epsilond,dppModel,new Appl2Model.VarAssign[0]);
					}
				}
			}else{
				if(dppModel.isActive(HeatDB.Res.BlackBodyRadiation.name())){
					J=new Expression("1");
				}else{
					J=model.featureVariable(HeatDB.Var.epsilon_rad,dppModel,new Appl2Model.VarAssign[0]);			
				}
			}
		}
		// Worked example: emissivity 0.8 and T = 300 give T^4 = 8.1e9, and with sigma ≈ 5.67e-8
		// the result is 0.8*5.67e-8*8.1e9 ≈ 367.
		J=J.multiply(sigma).multiply(T.pow("4")).assume("real");

		// For Bothsides with UserDef, the J0u or J0d parameter is read directly and nothing is
		// defined. Otherwise, the computed J is defined under that same name in the side's group.
		if(dppModel.getString(HeatDB.Res.RadiationDirectionType.name()).equals(HeatDB.Res.Bothsides.name())){
			if(upside){
				radiosityExpr=(dppModel.isActive(HeatDB.Res.UserDef.name()))?model.parameter(HeatDB.Var.J0u.name(),dppModel,model.variableInfo()):model.defineInGroup(HeatDB.Var.J0u,J, realSelCP,group);
			}else{//downside						
				radiosityExpr=(dppModel.isActive(HeatDB.Res.UserDef.name()))?model.parameter(HeatDB.Var.J0d.name(),dppModel,model.variableInfo()):model.defineInGroup(HeatDB.Var.J0d,J, realSelCP,group);
			}			
		}else{
			if(upside){				
				// For the other direction types, the two calls work in opposite directions. With
				// UserDef, the single J0 parameter is read and copied into the side's J0u or J0d
				// in the group. Without UserDef, J0u or J0d is defined from J, and J0 is then
				// defined from it on the same selection.
				Expression Jr=(dppModel.isActive(HeatDB.Res.UserDef.name()))?model.parameter(HeatDB.Var.J0.name(),dppModel,model.variableInfo()):model.defineInGroup(HeatDB.Var.J0u,J, realSelCP,group);
				radiosityExpr=(dppModel.isActive(HeatDB.Res.UserDef.name()))?model.defineInGroup(HeatDB.Var.J0u,Jr, realSelCP,group):model.define(HeatDB.Var.J0,Jr, realSelCP,new Appl2Model.VarAssign[0]);
			}else{//downside								
				Expression Jr=(dppModel.isActive(HeatDB.Res.UserDef.name()))?model.parameter(HeatDB.Var.J0.name(),dppModel,model.variableInfo()):model.defineInGroup(HeatDB.Var.J0d,J, realSelCP,group);	
				radiosityExpr=(dppModel.isActive(HeatDB.Res.UserDef.name()))?model.defineInGroup(HeatDB.Var.J0d,Jr, realSelCP,group):model.define(HeatDB.Var.J0,Jr, realSelCP,new Appl2Model.VarAssign[0]);
			}
		}
	}


	/** Declare variables.
	 *   @param builder the argument buffer/conveyor.
	 *   @param context the application context
	 */
	@Override
	public void defineDependencies(PropertyBuilder builder, AppContext context) {
		// The superclass dependencies are registered before this feature's own options.
		super.defineDependencies(builder, context);
		//default variable state and visibility
		builder.addOption(HeatDB.Res.BlackBodyRadiation.name(), HeatDB.Res.RadiosityExpressionType.name(), new String[]{HeatDB.Res.BlackBodyRadiation.name()}, false);
		builder.addOption(HeatDB.Res.GrayBodyRadiation.name(),  HeatDB.Res.RadiosityExpressionType.name(), new String[]{HeatDB.Res.GrayBodyRadiation.name()},  false);		
		builder.addOption(HeatDB.Res.UserDef.name(),            HeatDB.Res.RadiosityExpressionType.name(), new String[]{HeatDB.Res.UserDef.name()},            false);
		// iv0 activates for the three single-emissivity direction types, and iv2s only for
		// Bothsides.
		ParamActivator[] iv0=new ParamActivator[]{new ParamActivator( HeatDB.Res.RadiationDirectionType.name(),new String[]{HeatDB.Res.OpacityControlled.name(),HeatDB.Res.RadiationDirectionMinus.name(), HeatDB.Res.RadiationDirectionPlus.name()})};		
		ParamActivator[] iv2s=new ParamActivator[]{new ParamActivator( HeatDB.Res.RadiationDirectionType.name(),new String[]{HeatDB.Res.Bothsides.name()})};		
		
		// These activations mirror the reads in defineRadiosityVariables. epsilon_rad and J0 pair
		// with iv0. epsilonu, epsilond, J0u and J0d pair with iv2s. Emissivities need gray body
		// and radiosities need UserDef.
		builder.addActivatedOption(HeatDB.Var.epsilon_rad.name()+VariableDB.ApiRes.OPTION_SUFFIX,HeatDB.Res.RadiosityExpressionType.name(),new String[]{HeatDB.Res.GrayBodyRadiation.name()}, iv0,false);
		builder.addActivatedOption(HeatDB.Var.epsilonu.name()+VariableDB.ApiRes.OPTION_SUFFIX,HeatDB.Res.RadiosityExpressionType.name(),new String[]{HeatDB.Res.GrayBodyRadiation.name()}, iv2s,false);
		builder.addActivatedOption(HeatDB.Var.epsilond.name()+VariableDB.ApiRes.OPTION_SUFFIX,HeatDB.Res.RadiosityExpressionType.name(),new String[]{HeatDB.Res.GrayBodyRadiation.name()}, iv2s,false);
		builder.addActivatedOption(HeatDB.Res.BoundaryMaterialUpside.name(),HeatDB.Res.RadiosityExpressionType.name(),new String[]{HeatDB.Res.GrayBodyRadiation.name()}, iv2s,false);
		builder.addActivatedOption(HeatDB.Res.BoundaryMaterialDownside.name(),HeatDB.Res.RadiosityExpressionType.name(),new String[]{HeatDB.Res.GrayBodyRadiation.name()}, iv2s,false);
		builder.addActivatedOption(HeatDB.Var.J0.name(),HeatDB.Res.RadiosityExpressionType.name(),new String[]{HeatDB.Res.UserDef.name()}, iv0,false);
		builder.addActivatedOption(HeatDB.Var.J0u.name(),HeatDB.Res.RadiosityExpressionType.name(),new String[]{HeatDB.Res.UserDef.name()}, iv2s,false);
		builder.addActivatedOption(HeatDB.Var.J0d.name(),HeatDB.Res.RadiosityExpressionType.name(),new String[]{HeatDB.Res.UserDef.name()}, iv2s,false);		
	}

	/** Sets default values for the feature parameters
	 *  @param builder the argument buffer/conveyor.
	 *  @param context the application context
	 */
	@Override
	public void setDefaults(PropertyBuilder builder, AppContext context) {
		super.setDefaults(builder, context);
		// Gray body is the default expression type, so an emissivity is read unless the user
		// changes it.
		builder.setDefault(HeatDB.Res.RadiosityExpressionType.name(), HeatDB.Res.GrayBodyRadiation.name());
	}

	/** Declare parameter descriptions
	 *   @param builder the argument buffer/conveyor.
	 *   @param context the application context
	 */
	@Override
	public void defineParameters(PropertyBuilder builder,AppContext context) {
		super.defineParameters(builder, context);
		builder.addDescription(HeatDB.Res.RadiosityExpressionType.name(),HeatDB.Res.RadiosityExpressionType.descr());
		builder.addDescription(HeatDB.Res.BlackBodyRadiation.name(), HeatDB.Res.BlackBodyRadiation.descr());
		builder.addDescription(HeatDB.Res.GrayBodyRadiation.name() , HeatDB.Res.GrayBodyRadiation.descr());
		builder.addDescription(HeatDB.Res.UserDef.name(), HeatDB.Res.UserDef.descr());
	}

	@Override
	public void defineOptions(PropertyBuilder builder, AppContext context) {
		super.defineOptions(builder, context);
		// The offered choices are gray body, black body and user defined, in that order.
		builder.setOptionTypes(HeatDB.Res.RadiosityExpressionType.name(),
				new ResourceDataBase[] { HeatDB.Res.GrayBodyRadiation,HeatDB.Res.BlackBodyRadiation,HeatDB.Res.UserDef});		
	}

	@Override
	public ApplFeatureImpl[] getSubFeatures(AppContext context) {
		// This feature has no subfeatures.
		return new ApplFeatureImpl[0];
	}

	@Override
	protected String[] getCoupledVariableNames(IApplMode iappl, int dos) {
		// No coupled variable names are reported, whatever the mode or the dos value.
		return new String[0];
	}
}
