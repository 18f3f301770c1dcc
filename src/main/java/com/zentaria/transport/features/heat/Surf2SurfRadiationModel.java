/*
 * Turns a feature's settings into surface-to-surface radiation terms. Two constructor inputs steer
 * almost every branch: the RadiationType mode and whether the feature sits on full-dimension
 * domains or on boundaries one dimension lower. The property hooks control which inputs are
 * visible, along with their defaults, descriptions and options. defineVariables calls
 * buildRadiosityExpression once per radiating side. That call accumulates the net flux rflux and
 * also defines the J0, Jdef and G_rad variables that defineEquations later reads by name for the
 * radiosity equations. finish adds separate Ju and Jd radiosity fields, with their initial values,
 * only for the two-sided direction option.
 */
package com.zentaria.transport.features.heat;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.Appl2Model.VarAssign;
import com.zentaria.applapi.ApplFeatureImpl;
import com.zentaria.applapi.DomainType;
import com.zentaria.applapi.ActivationCondition;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.PhysicalQuantityNames;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.PropertyBuilder;
import com.zentaria.applapi.EquationDisplay;
import com.zentaria.applapi.base.FeatureModel;
import com.zentaria.applapi.models.QuantityModel;
import com.zentaria.applapi.stdfeatures.StdShapeFunctions;
import com.zentaria.applapi.util.ApplFeatureUtil;
import com.zentaria.applapi.util.MaterialPart;
import com.zentaria.applapi.util.MaterialPropertyPart;
import com.zentaria.applapi.util.QuantityPart;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.applapi.variables.VariableDB;
import com.zentaria.applapi.variables.VariableRef;
import com.zentaria.model.applapi.IApplMode;
import com.zentaria.model.applapi.ResourceDataBase;
import com.zentaria.model.applapi.VariableDataBase;
import com.zentaria.model.applapi.VariableInfo;
import com.zentaria.model.internal.FrameType;
import com.zentaria.model.internal.Init;
import com.zentaria.model.internal.Model;
import com.zentaria.model.internal.ParameterContainer;
import com.zentaria.model.internal.Selection;
import com.zentaria.model.internal.StudyFeature;
import com.zentaria.model.internal.physics.IPhysicalQuantity;
import com.zentaria.model.internal.physics.PhysicalConstantID;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.physics.util.PhysicsDB;
import com.zentaria.transport.equations.HeatTransferEquations;
import com.zentaria.transport.util.HeatDB;
import com.zentaria.transport.util.HeatDB.Var;
import com.zentaria.transport.util.SelectionUtil;
import com.zentaria.util.classes.IntList;
import com.zentaria.util.license.LicenseType;

import java.util.Iterator;
import java.util.Vector;

/**
 * The class registers itself as its own model, feature and physics hook. One instance therefore
 * answers the property callbacks, the variable and equation callbacks and the finish callback.
 */
public class Surf2SurfRadiationModel extends FeatureModel implements ModelHook, FeatureHook, PhysicsHook
{
	/**
	 * SURFACE2SURFACE takes emissivity from material properties. RERADIATING fixes emissivity at
	 * zero and registers no material parts. PRESCRIBED skips ambient temperatures, initial values,
	 * radiosity equations and the extra fields.
	 */
	public enum RadiationType{SURFACE2SURFACE,RERADIATING, PRESCRIBED}
	protected RadiationType radiationType=RadiationType.SURFACE2SURFACE;
	protected Model model;
	/**
	 * When true, the feature works on full-dimension domains. When false, it works on boundaries
	 * and also adds the rflux heat-load equation, the activation condition, the external source
	 * subfeature and the coupled D variable.
	 */
	boolean isSameDimension;
	/**
	 * The model is fetched from the context here and cached, so later callbacks do not look it up
	 * again.
	 */
	public Surf2SurfRadiationModel(ResourceDataBase modelName, AppContext context, RadiationType type, boolean isSameDimension)
	{
		super(modelName, context);
		radiationType = type;
		model = context.getModel();
		this.isSameDimension= isSameDimension;
	}
	/**
	 * The sdim argument is ignored, and the dimension comes only from appCtx.getSDimMax(). In a 3D
	 * model, for example, this gives 3 for the full-dimension variant and 2 for the boundary
	 * variant.
	 */
	@Override
	public int[] getDimensions(AppContext appCtx, int sdim)
	{
		//Full dimension when isSameDimension is set, otherwise one dimension less
		if(isSameDimension)
			return new int[]{appCtx.getSDimMax()};
		else
			return new int[]{appCtx.getSDimMax()-1};
	}
	
	@Override
	public DomainType[] getDomainTypes(int sdim, AppContext appCtx)
	{
		// Matches getDimensions: the full-dimension variant selects domains, and the boundary
		// variant accepts both exterior and interior boundaries.
		if(isSameDimension)
			return new DomainType[]{DomainType.FULL_DIMENSION};
		else
			return new DomainType[]{DomainType.EXTERIOR_BOUNDARY,DomainType.INTERIOR_BOUNDARY};
	}
		
	@Override 
	public ModelHook[] getModelHooks(PhysicsFeature feature, AppContext appCtx)
	{
		// The heat flux quantity model is added for every option except Bothsides. The one-sided
		// options use the real part of the HEATFLUX quantity as the radiosity unknown. Bothsides
		// instead uses the Ju and Jd fields that addInitialDensity defines.
		Vector<ModelHook> models = new Vector<ModelHook>();
		models.add(this);
		if(!feature.getString(HeatDB.Res.RadiationDirectionType.name()).equals(HeatDB.Res.Bothsides.name()))
			models.add(new QuantityModel(PhysicalQuantityID.HEATFLUX,appCtx));
		return models.toArray(new ModelHook[0]);
	}
	
	public PhysicsHook[] getPhysicsHooks(PhysicsFeature feature, AppContext appCtx)
	{
		Vector<PhysicsHook> models = new Vector<PhysicsHook>();
		models.add(this);
		return models.toArray(new PhysicsHook[0]);
	}
	
	@Override
	public LicenseType[] licenseRequirements()
	{
		// Always requires the heat radiation license, whatever the mode or dimension.
		LicenseType[] tmp = { LicenseType.HEAT_RADIATION };
		return tmp;
	}
	
	protected FeatureHook[] getFeatureHooks()
	{
		// Reradiating surfaces use zero emissivity, so the boundary materials and the three
		// emissivity properties are only attached in the other two modes. epsilonu is bound to the
		// upside material and epsilond to the downside material. epsilon_rad has no material set
		// on it here.
		Vector<FeatureHook> vec = new Vector<FeatureHook>();
		vec.add(this);
		if(!radiationType.equals(RadiationType.RERADIATING))
		{
			vec.add(new MaterialPart(HeatDB.Res.BoundaryMaterialUpside));
			vec.add(new MaterialPart(HeatDB.Res.BoundaryMaterialDownside));
			MaterialPropertyPart emissu=new MaterialPropertyPart(HeatDB.Var.epsilon_rad);
			vec.add(emissu);
			MaterialPropertyPart emisu=new MaterialPropertyPart(HeatDB.Var.epsilonu);
			MaterialPropertyPart emisd=new MaterialPropertyPart(HeatDB.Var.epsilond);
			emisu.setMaterial(HeatDB.Res.BoundaryMaterialUpside);
			emisd.setMaterial(HeatDB.Res.BoundaryMaterialDownside);
			vec.add(emisu);
			vec.add(emisd);
		}
		// This looks at parts that are already registered, not at the hooks collected in vec. Only
		// the first QuantityPart found gets its temperature state set to false; if none exists,
		// nothing changes.
		Iterator<QuantityPart> iter = getParts(QuantityPart.class,true).iterator();
		if(iter.hasNext())
			iter.next().setQuantityState(PhysicalQuantityID.TEMPERATURE, false);
		return vec.toArray(new FeatureHook[0]);
	}
	
	//vars
	@Override
	public void defineDependencies(PropertyBuilder propBuilder, AppContext appCtx)
	{
		// show where
		propBuilder.showWhen(HeatDB.Res.OpacityControlled.name(), HeatDB.Res.RadiationDirectionType.name(), new String[]{HeatDB.Res.OpacityControlled.name()}, false);
		// RadiationDirectionType is the controlling property throughout. Each direction option's
		// own entry is visible only while the selector holds that same value.
		propBuilder.showWhen(HeatDB.Res.RadiationDirectionMinus.name(), HeatDB.Res.RadiationDirectionType.name(), new String[]{HeatDB.Res.RadiationDirectionMinus.name()}, false);
		propBuilder.showWhen(HeatDB.Res.RadiationDirectionPlus.name(), HeatDB.Res.RadiationDirectionType.name(),  new String[]{HeatDB.Res.RadiationDirectionPlus.name()}, false);
		propBuilder.showWhen(HeatDB.Res.Bothsides.name(), HeatDB.Res.RadiationDirectionType.name(), new String[]{HeatDB.Res.Bothsides.name()}, false);
		if(!radiationType.equals(RadiationType.PRESCRIBED))
		{
			// A single ambient temperature serves the three one-sided options, while Bothsides
			// shows an upside value and a downside value instead.
			propBuilder.showWhen(Var.Tamb.name(), HeatDB.Res.RadiationDirectionType.name(), new String[]{HeatDB.Res.OpacityControlled.name(),HeatDB.Res.RadiationDirectionMinus.name(),HeatDB.Res.RadiationDirectionPlus.name()}, false);
			propBuilder.showWhen(Var.Tambu.name(), HeatDB.Res.RadiationDirectionType.name(), new String[]{HeatDB.Res.Bothsides.name()}, false);
			propBuilder.showWhen(Var.Tambd.name(), HeatDB.Res.RadiationDirectionType.name(), new String[]{HeatDB.Res.Bothsides.name()}, false);
			// The section keyed by D.descr() is the initial-value group created in defineGroups.
			// It holds Ju_init and Jd_init, which only Bothsides reads, so it is shown only for
			// that option.
			propBuilder.showWhen(VariableDB.ApiRes.D.descr(), HeatDB.Res.RadiationDirectionType.name(), new String[]{HeatDB.Res.Bothsides.name()}, false);
			if(!radiationType.equals(RadiationType.RERADIATING))
			{
				// The shown keys are the emissivity names with ApiRes.d appended. epsilon_rad
				// covers the one-sided options, and the per-side emissivities and materials cover
				// Bothsides. These keys are skipped for reradiating surfaces because
				// getFeatureHooks registers no such parts there.
				propBuilder.showWhen(HeatDB.Var.epsilon_rad.name()+VariableDB.ApiRes.d, HeatDB.Res.RadiationDirectionType.name(),new String[]{HeatDB.Res.OpacityControlled.name(),HeatDB.Res.RadiationDirectionMinus.name(),HeatDB.Res.RadiationDirectionPlus.name()}, false);
				propBuilder.showWhen(HeatDB.Var.epsilonu.name()+VariableDB.ApiRes.d, HeatDB.Res.RadiationDirectionType.name(), new String[]{HeatDB.Res.Bothsides.name()}, false);
				propBuilder.showWhen(HeatDB.Var.epsilond.name()+VariableDB.ApiRes.d, HeatDB.Res.RadiationDirectionType.name(), new String[]{HeatDB.Res.Bothsides.name()}, false);
				propBuilder.showWhen(HeatDB.Res.BoundaryMaterialUpside.name(), HeatDB.Res.RadiationDirectionType.name(), new String[]{HeatDB.Res.Bothsides.name()}, false);
				propBuilder.showWhen(HeatDB.Res.BoundaryMaterialDownside.name(), HeatDB.Res.RadiationDirectionType.name(), new String[]{HeatDB.Res.Bothsides.name()}, false);
			}
		}
	}
	
	//Default values
	@Override
	public void setDefaults(PropertyBuilder propBuilder, AppContext appCtx)
	{
		// OpacityControlled is the default direction, so a new feature starts on the opacity-based
		// side selection in defineVariables.
		propBuilder.setDefault(HeatDB.Res.RadiationDirectionType.name(), HeatDB.Res.OpacityControlled.name());
		if(!radiationType.equals(RadiationType.PRESCRIBED))
		{	
			// Ambient temperatures default to 293.15 K. At that value, sigma times Tamb to the
			// fourth is about 418.7 W/m^2.
			propBuilder.setDefault(Var.Tamb.name(), "293.15[K]");
			propBuilder.setDefault(Var.Tambu.name(), "293.15[K]");
			propBuilder.setDefault(Var.Tambd.name(), "293.15[K]");
		}
	}
	//Initial values
	@Override
	public void defineGroups(PropertyBuilder propBuilder, AppContext appCtx)
	{
		// Ju_init and Jd_init are grouped only outside PRESCRIBED, because finish only defines the
		// Ju and Jd fields in those modes.
		if(!radiationType.equals(RadiationType.PRESCRIBED))
			propBuilder.addSection(VariableDB.ApiRes.D.descr(),new String[]{Var.Ju_init.name(),Var.Jd_init.name()}).finish();
	}
	//Description
	@Override
	public void defineParameters(PropertyBuilder propBuilder, AppContext appCtx)
	{
		propBuilder.setDescription(HeatDB.Res.RadiationDirectionType.name(), HeatDB.Res.RadiationDirectionType.descr());
		propBuilder.setDescription(HeatDB.Res.RadiationDirectionPlus.name(), HeatDB.Res.RadiationDirectionPlus.descr());
		propBuilder.setDescription(HeatDB.Res.RadiationDirectionMinus.name(), HeatDB.Res.RadiationDirectionMinus.descr());
		propBuilder.setDescription(HeatDB.Res.OpacityControlled.name(), HeatDB.Res.OpacityControlled.descr());
		propBuilder.setDescription(HeatDB.Res.Bothsides.name(), HeatDB.Res.Bothsides.descr());
		if(!radiationType.equals(RadiationType.PRESCRIBED))
		{	
			propBuilder.describe(Var.Tamb);
			propBuilder.describe(Var.Tambu);
			propBuilder.describe(Var.Tambd);
			propBuilder.describe(Var.Ju_init);
			propBuilder.describe(Var.Jd_init);
		}
		// J0, J0u and J0d are described in every mode, because buildRadiosityExpression defines
		// them whatever the mode is.
		propBuilder.describe(Var.J0);
		propBuilder.describe(Var.J0u);
		propBuilder.describe(Var.J0d);
	}
	//Selection options
	@Override
	public void defineOptions(PropertyBuilder propBuilder, AppContext appCtx)
	{
		// Exactly four direction options are offered. The branches in defineVariables,
		// defineEquations and buildRadiosityExpression compare against these same names.
		propBuilder.setOptions(HeatDB.Res.RadiationDirectionType.name(), new ResourceDataBase[] {HeatDB.Res.RadiationDirectionMinus, HeatDB.Res.RadiationDirectionPlus, HeatDB.Res.OpacityControlled, HeatDB.Res.Bothsides});
	}
	//Updating model 
	public void defineVariables(Appl2Model model, AppContext appCtx, PhysicsFeature feature)
	{
		// Every rflux contribution is defined with ACCUMULATE, so both sides add into one
		// variable. A direction value that matches none of the four options defines nothing.
		Selection allSelection = getRadiationSelection(appCtx, feature);
		Expression rfluxExpr = new Expression("0");
		// Bothsides evaluates both sides over the whole selection and stores their sum as rflux.
		if(feature.getString(HeatDB.Res.RadiationDirectionType.name()).equals(HeatDB.Res.Bothsides.name()))
		{
			Expression upperExpr = buildRadiosityExpression(model, appCtx, feature ,true, allSelection);
			Expression downExpr = buildRadiosityExpression(model, appCtx, feature ,false, allSelection);
			Expression sumRflux = upperExpr.plus(downExpr);
			model.defineVariable(Var.rflux, sumRflux, allSelection, new VarAssign[]{VarAssign.ACCUMULATE});
		}
		else if(feature.getString(HeatDB.Res.RadiationDirectionType.name()).equals(HeatDB.Res.OpacityControlled.name()))
		{
			// Entities are split into upside and downside sets, and the opaque entity list decides
			// which side radiates. Each side's selection is then intersected with the feature
			// selection before use.
			IntList upInputEntities = SelectionUtil.sideEntities(appCtx, feature, true);
			IntList downInputEntities = SelectionUtil.sideEntities(appCtx, feature, false);
			IntList opaqueEntities = SelectionUtil.opaqueEntities(appCtx, feature);
			Selection radiationUpSel = SelectionUtil.selectRadiationSurfaces(appCtx, feature, upInputEntities, downInputEntities, opaqueEntities, true);
			Selection radiationDownSel = SelectionUtil.selectRadiationSurfaces(appCtx, feature, upInputEntities, downInputEntities, opaqueEntities, false);
			// An empty side selection is skipped, so no variables are defined on an empty set for
			// that side.
			if(!radiationUpSel.isEmpty())
			{
				Expression upperExpr = buildRadiosityExpression(model, appCtx, feature ,true, radiationUpSel);
				model.defineVariable(Var.rflux, upperExpr, allSelection.intersection(radiationUpSel), new VarAssign[]{VarAssign.ACCUMULATE});
			}
			if(!radiationDownSel.isEmpty())
			{
				Expression downExpr = buildRadiosityExpression(model, appCtx, feature ,false, radiationDownSel);
				model.defineVariable(Var.rflux, downExpr, allSelection.intersection(radiationDownSel), new VarAssign[]{VarAssign.ACCUMULATE});
			}
		}
		else if(feature.getString(HeatDB.Res.RadiationDirectionType.name()).equals(HeatDB.Res.RadiationDirectionPlus.name()))
		{
			IntList allInputEntities = SelectionUtil.sideEntities(appCtx, feature, true);
			IntList downInputEntities = SelectionUtil.sideEntities(appCtx, feature, false);
			// The Plus and Minus branches make identical calls except that the side flag passed to
			// selectBySideFlag is swapped. Plus takes its up selection from the true flag.
			Selection radiationUpSel = SelectionUtil.selectBySideFlag(appCtx, feature, allInputEntities, downInputEntities, true);
			Selection radiationDownSel = SelectionUtil.selectBySideFlag(appCtx, feature, allInputEntities, downInputEntities, false);
			if(!radiationUpSel.isEmpty())
			{
				Expression upperExpr = buildRadiosityExpression(model, appCtx, feature ,true, radiationUpSel);
				model.defineVariable(Var.rflux, upperExpr, allSelection.intersection(radiationUpSel), new VarAssign[]{VarAssign.ACCUMULATE});
			}
			if(!radiationDownSel.isEmpty())
			{
				Expression downExpr = buildRadiosityExpression(model, appCtx, feature ,false, radiationDownSel);
				model.defineVariable(Var.rflux, downExpr, allSelection.intersection(radiationDownSel), new VarAssign[]{VarAssign.ACCUMULATE});
			}
		}
		else if(feature.getString(HeatDB.Res.RadiationDirectionType.name()).equals(HeatDB.Res.RadiationDirectionMinus.name()))
		{
			IntList allInputEntities = SelectionUtil.sideEntities(appCtx, feature, true);
			IntList downInputEntities = SelectionUtil.sideEntities(appCtx, feature, false);
			// Minus mirrors Plus: the up selection uses the false flag and the down selection uses
			// the true flag.
			Selection radiationUpSel = SelectionUtil.selectBySideFlag(appCtx, feature, allInputEntities, downInputEntities, false);
			Selection radiationDownSel =SelectionUtil.selectBySideFlag(appCtx, feature, allInputEntities, downInputEntities, true) ;
			if(!radiationUpSel.isEmpty())
			{
				Expression upperExpr = buildRadiosityExpression(model, appCtx, feature ,true, radiationUpSel);
				model.defineVariable(Var.rflux, upperExpr, allSelection.intersection(radiationUpSel), new VarAssign[]{VarAssign.ACCUMULATE});
			}
			if(!radiationDownSel.isEmpty())
			{
				Expression downExpr = buildRadiosityExpression(model, appCtx, feature ,false, radiationDownSel);
				model.defineVariable(Var.rflux, downExpr, allSelection.intersection(radiationDownSel), new VarAssign[]{VarAssign.ACCUMULATE});
			}
		}
	}
	
	/**
	 * Returns the net radiative flux emis*(sigma*T^4 - G). For example, with emis 0.8, T 300 K and
	 * G 400 W/m^2, sigma*T^4 is 459.27 and the result is 0.8*59.27, or about 47.4. As side
	 * effects, it defines ad, the J0 variables, Jdef and G_rad on feSel.
	 */
	private Expression buildRadiosityExpression(Appl2Model model, AppContext appCtx, PhysicsFeature feature,boolean isUpside, Selection feSel)
	{
		Expression Tref = model.evaluate(ApplFeatureUtil.quantityVariable((ParameterContainer)feature, (IPhysicalQuantity)PhysicalQuantityID.TEMPERATURE), feature);
		// The Upside or Downside group is attached only to the J0u and J0d definitions.
		VariableInfo info = 
			isUpside ? 
				model.newVarInfo().group(HeatDB.Res.Upside.name()) :
				model.newVarInfo().group(HeatDB.Res.Downside.name());
		Expression adExpr= model.defineVariable(PhysicsDB.Var.ad, Tref, feSel);
		Expression emis = new Expression("0");
		Expression sigma= model.constant(PhysicalConstantID.STEFAN_BOLTZMANN);
		Expression infactor = new Expression("0");
		  
		// PRESCRIBED and RERADIATING both leave emis at zero, so their returned flux is zero
		// whatever the temperature. Bothsides picks the side-specific emissivity.
		switch (radiationType) 
		{
			case SURFACE2SURFACE:
				if(feature.getString(HeatDB.Res.RadiationDirectionType.name()).equals(HeatDB.Res.Bothsides.name()))
					emis = isUpside  ? model.featureVariable(HeatDB.Var.epsilonu, feature) : model.featureVariable(HeatDB.Var.epsilond, feature);
				else
					emis = model.featureVariable(HeatDB.Var.epsilon_rad, feature);
				break;
			case RERADIATING:
				emis = new Expression("0");
				break;	
			case PRESCRIBED:	
				break;
		}
	
		infactor = new Expression("0");
		// Jdef is the emitted part emis*sigma*ad^4. It is stored as an internal variable under a
		// name chosen by the branches below.
		Expression Jdef =  emis.times(sigma).times(adExpr.pow("4"));
		Expression Tamb ;
		if(!feature.getString(HeatDB.Res.RadiationDirectionType.name()).equals(HeatDB.Res.Bothsides.name()))
		{
			// In the one-sided case, the radiosity is the real part of the heat flux quantity. J0
			// is an alias for whichever of J0u and J0d this side defines, so when both sides run,
			// the down call defines J0 again on its own selection.
			Expression J0 = model.quantity(PhysicalQuantityID.HEATFLUX).apply("real");
			if(isUpside)
			{
				Expression tmpJ0u = model.defineVariableWithInfo(HeatDB.Var.J0u, J0, feSel, info);
				model.defineVariable(HeatDB.Var.J0, tmpJ0u, feSel);
			}
			else
			{
				Expression tmpJ0d = model.defineVariableWithInfo(HeatDB.Var.J0d, J0, feSel, info);
				model.defineVariable(HeatDB.Var.J0, tmpJ0d, feSel);
			}
			model.defineVariable(Var.Jdef, Jdef, feSel, VarAssign.INTERNAL);
			Tamb = model.featureExpression(Var.Tamb.name(), feature, model.newVarInfo().doPlot(false));
		}
		else
		{
			if(isUpside)
			{
				// In the two-sided case, each side reads its own radiosity field, Ju or Jd, and
				// its own ambient temperature.
				Expression Ju = model.variable(Var.Ju).apply("real");
				Expression Ju0 = model.defineVariableWithInfo(Var.J0u, Ju, feSel, info);
				model.defineVariable(Var.Jdefu, Jdef, feSel, VarAssign.INTERNAL);
				Tamb = model.featureExpression(Var.Tambu.name(), feature, model.newVarInfo().doPlot(false));
			}
			else
			{
				Expression Jd = model.variable(Var.Jd).apply("real");
				Expression Jd0 = model.defineVariableWithInfo(Var.J0d, Jd, feSel, info);
				model.defineVariable(Var.Jdefd, Jdef, feSel, VarAssign.INTERNAL);
				Tamb = model.featureExpression(Var.Tambd.name(), feature, model.newVarInfo().doPlot(false));
			}
		}
		// Irradiation is Gm + Famb*sigma*Tamb^4 + Gext, using the _u names for the upside and the
		// _d names otherwise. For example, with Famb 0.5 and Tamb 293.15 K, the ambient term is
		// about 209.4 W/m^2.
		Expression Gm_el_u =  isUpside ? model.variable(Var.Gm_el_u) : model.variable(Var.Gm_el_d)   ;
		Expression Famb_el_u =  isUpside ?  model.variable(Var.Famb_el_u) : model.variable(Var.Famb_el_d)  ;
		Expression Gext_u =  isUpside ? model.variable(Var.G_ext_u) : model.variable(Var.G_ext_d);
		Expression Gpart = Gm_el_u.plus(Famb_el_u.times(sigma).times(Tamb.pow("4"))).plus(Gext_u);
				
		Expression Grad; 
		// Bothsides keeps G_rad_u and G_rad_d apart, and the one-sided options share G_rad.
		// defineEquations reads exactly these names.
		if(feature.getString(HeatDB.Res.RadiationDirectionType.name()).equals(HeatDB.Res.Bothsides.name()))
			Grad = isUpside ? model.defineVariableWithInfo(Var.G_rad_u, Gpart, feSel,  model.newVarInfo().doPlot(false)):model.defineVariableWithInfo(Var.G_rad_d, Gpart, feSel,  model.newVarInfo().doPlot(false));
		else
			Grad = model.defineVariableWithInfo(Var.G_rad, Gpart, feSel,  model.newVarInfo().doPlot(false));
		return emis.times(sigma.times(adExpr.pow("4")).minus(Grad)); 
	}
	
	public void defineEquations(Appl2Model model, AppContext appCtx, PhysicsFeature feature)
	{
		// Each equation below has the weak form (emis*sigma*T^4 - J + (1-emis)*G) times the test
		// function of the unknown, which gives J = emis*sigma*T^4 + (1-emis)*G. For example, emis
		// 0.8, T 300 K and G 400 give J = 367.4 + 80 = 447.4. Here adExpr is the evaluated
		// temperature itself, not the ad variable.
		Selection allSelection = getRadiationSelection(appCtx, feature);
		Expression adExpr= model.evaluate(ApplFeatureUtil.quantityVariable((ParameterContainer)feature, (IPhysicalQuantity)PhysicalQuantityID.TEMPERATURE), feature);
		Expression emis = new Expression("0");
		Expression sigma= model.constant(PhysicalConstantID.STEFAN_BOLTZMANN);
		Expression emisu = new Expression("0");
		Expression emisd = new Expression("0");
		// PRESCRIBED adds no equations at all, including the rflux heat load.
		if(!radiationType.equals(RadiationType.PRESCRIBED))
		{
			switch (radiationType) 
			{
				case SURFACE2SURFACE:
					// For a reradiating Bothsides surface, emisu and emisd stay at zero, so each
					// radiosity simply equals its irradiation.
					if(feature.getString(HeatDB.Res.RadiationDirectionType.name()).equals(HeatDB.Res.Bothsides.name()))
					{	emisu=model.variable(HeatDB.Var.epsilonu);
						emisd=model.variable(HeatDB.Var.epsilond);
					}
					else
					{
						emis=model.variable(HeatDB.Var.epsilon_rad);
					}
					break;
				case RERADIATING:
					emis = new Expression("0");
					break;	
				case PRESCRIBED:	
					break;
			}
			if(feature.getString(HeatDB.Res.RadiationDirectionType.name()).equals(HeatDB.Res.Bothsides.name()))
			{
				Expression Ju = model.variable(Var.Ju);
				Expression Jd = model.variable(Var.Jd);
				Expression J0u = model.variable(HeatDB.Var.J0u);
				Expression J0d = model.variable(HeatDB.Var.J0d);
				Expression GRadu = model.variable(HeatDB.Var.G_rad_u);
				Expression GRadd = model.variable(HeatDB.Var.G_rad_d);
				
				Expression RadiosityEquationU = emisu.times(sigma).times(adExpr.pow("4")).minus(J0u).plus((new Expression("1").minus(emisu).times(GRadu))).times(Ju.test());
				Expression RadiosityEquationD = emisd.times(sigma).times(adExpr.pow("4")).minus(J0d).plus((new Expression("1").minus(emisd).times(GRadd))).times(Jd.test());
				// Both side equations cover the whole selection, tested against Ju and Jd
				// respectively.
				model.addEquation(RadiosityEquationU, allSelection,  new boolean[]{true});
				model.addEquation(RadiosityEquationD, allSelection,  new boolean[]{true});
			}
			else
			{
				// The one-sided up and down equations both use the test function of the heat flux
				// quantity. Each equation is confined to its own side's intersection with the
				// feature selection, and both use the shared G_rad.
				Expression Jdefup = model.quantity(PhysicalQuantityID.HEATFLUX);
				Expression J0u = new Expression("0");
				Expression J0d = new Expression("0");
				// J0u and J0d are read only for the three one-sided options; otherwise they stay
				// at zero.
				if(feature.getString(HeatDB.Res.RadiationDirectionType.name()).equals(HeatDB.Res.OpacityControlled.name()) ||
					feature.getString(HeatDB.Res.RadiationDirectionType.name()).equals(HeatDB.Res.RadiationDirectionPlus.name()) ||
						feature.getString(HeatDB.Res.RadiationDirectionType.name()).equals(HeatDB.Res.RadiationDirectionMinus.name())	)
				{
					J0u = model.variable(HeatDB.Var.J0u);
					J0d = model.variable(HeatDB.Var.J0d);
				}
				Expression Grad = model.variable(HeatDB.Var.G_rad);
				if(feature.getString(HeatDB.Res.RadiationDirectionType.name()).equals(HeatDB.Res.OpacityControlled.name()))
				{
					IntList upInputEntities = SelectionUtil.sideEntities(appCtx, feature, true);
					IntList downInputEntities = SelectionUtil.sideEntities(appCtx, feature, false);
					IntList opaqueEntities = SelectionUtil.opaqueEntities(appCtx, feature);
					Selection radiationUpSel = SelectionUtil.selectRadiationSurfaces(appCtx, feature, upInputEntities, downInputEntities, opaqueEntities, true);
					Selection radiationDownSel = SelectionUtil.selectRadiationSurfaces(appCtx, feature,upInputEntities, downInputEntities, opaqueEntities, false);
					Expression RadiosityEquationup = emis.times(sigma).times(adExpr.pow("4")).minus(J0u).plus((new Expression("1").minus(emis).times(Grad))).times(Jdefup.test());
					Expression RadiosityEquationdown = emis.times(sigma).times(adExpr.pow("4")).minus(J0d).plus((new Expression("1").minus(emis).times(Grad))).times(Jdefup.test());
					model.addEquation(RadiosityEquationup, allSelection.intersection(radiationUpSel),  new boolean[]{true});
					model.addEquation(RadiosityEquationdown, allSelection.intersection(radiationDownSel),  new boolean[]{true});
				}
				else if(feature.getString(HeatDB.Res.RadiationDirectionType.name()).equals(HeatDB.Res.RadiationDirectionPlus.name()))
				{
					IntList upInputEntities = SelectionUtil.sideEntities(appCtx, feature, true);
					IntList downInputEntities = SelectionUtil.sideEntities(appCtx, feature, false);
					Selection radiationUpSel = SelectionUtil.selectBySideFlag(appCtx, feature,upInputEntities, downInputEntities, true);
					Selection radiationDownSel = SelectionUtil.selectBySideFlag(appCtx, feature,upInputEntities, downInputEntities, false);
					Expression RadiosityEquationup = emis.times(sigma).times(adExpr.pow("4")).minus(J0u).plus((new Expression("1").minus(emis).times(Grad))).times(Jdefup.test());
					Expression RadiosityEquationdown = emis.times(sigma).times(adExpr.pow("4")).minus(J0d).plus((new Expression("1").minus(emis).times(Grad))).times(Jdefup.test());
					model.addEquation(RadiosityEquationup, allSelection.intersection(radiationUpSel),  new boolean[]{true});
					model.addEquation(RadiosityEquationdown, allSelection.intersection(radiationDownSel),  new boolean[]{true});
				}
				else if(feature.getString(HeatDB.Res.RadiationDirectionType.name()).equals(HeatDB.Res.RadiationDirectionMinus.name()))
				{
					IntList upInputEntities = SelectionUtil.sideEntities(appCtx, feature, true);
					IntList downInputEntities = SelectionUtil.sideEntities(appCtx, feature, false);
					// The side flags are swapped relative to the Plus branch, mirroring
					// defineVariables.
					Selection radiationUpSel = SelectionUtil.selectBySideFlag(appCtx, feature,upInputEntities, downInputEntities, false);
					Selection radiationDownSel = SelectionUtil.selectBySideFlag(appCtx, feature,upInputEntities, downInputEntities, true);
					Expression RadiosityEquationup = emis.times(sigma).times(adExpr.pow("4")).minus(J0u).plus((new Expression("1").minus(emis).times(Grad))).times(Jdefup.test());
					Expression RadiosityEquationdown = emis.times(sigma).times(adExpr.pow("4")).minus(J0d).plus((new Expression("1").minus(emis).times(Grad))).times(Jdefup.test());
					model.addEquation(RadiosityEquationup, allSelection.intersection(radiationUpSel),  new boolean[]{true});
					model.addEquation(RadiosityEquationdown, allSelection.intersection(radiationDownSel),  new boolean[]{true});
				}
			}
			// The heat load is added only for the boundary variant, a non-empty selection and a
			// non-reradiating mode. rflux is positive when a surface emits more than it absorbs,
			// and it enters the temperature equation negated.
			if(!allSelection.isEmpty() && !isSameDimension && !radiationType.equals(RadiationType.RERADIATING))
			{
				Expression tmpque = model.variable(Var.rflux).negate().times(adExpr.test());
				model.addEquation(tmpque, allSelection,  new boolean[]{true});
			}
		}
	}
	
	public void finish(Appl2Model model, AppContext appCtx,PhysicsFeature feature)
	{
		if(!radiationType.equals(RadiationType.PRESCRIBED))
		{
			// addInitialDensity acts only for Bothsides, so the one-sided options get no extra
			// fields here.
			addInitialDensity(model, appCtx, feature, HeatDB.Var.Ju);
			addInitialDensity(model, appCtx, feature, HeatDB.Var.Jd);	
		}
	}
	/**
	 * The parameter named Var shadows the imported HeatDB.Var inside this method. That is why the
	 * comparisons below spell out HeatDB.Var.Ju and HeatDB.Var.Jd in full.
	 */
	private void addInitialDensity(Appl2Model model, AppContext appCtx,PhysicsFeature feature, VariableDataBase Var)
	{
		if(feature.getString(HeatDB.Res.RadiationDirectionType.name()).equals(HeatDB.Res.Bothsides.name()))
		{
			Expression feExpr = 
				PhysicalQuantityNames.fieldExpression(appCtx, Var, feature.selection());
			VariableRef VRef = new VariableRef(feExpr, appCtx.getFrame(FrameType.spatial).tag());
			VRef.setName(Var.name());
			VRef.setScope(model.shapeScope());
			VRef.setShapeFunction(new StdShapeFunctions.DefaultShape(), new int[0]);
			// The new field takes its variable info from the heat flux quantity's index, then gets
			// its own description and an Upside or Downside group.
			int contID = 
				model.quantityIndex(PhysicalQuantityNames.quantityName(appCtx,PhysicalQuantityID.HEATFLUX));
			VariableInfo info =
				Var.equals(HeatDB.Var.Ju) ?
					model.varInfo(contID).description(Var.descr()).group(HeatDB.Res.Upside.name()) :
					model.varInfo(contID).description(Var.descr()).group(HeatDB.Res.Downside.name());
			model.defineField(VRef, feature.selection(), info);
			Init init = model.getInit();
			String feVarName = VRef.fullName();
			// The initial value is the raw string of Ju_init or Jd_init. Any other variable passed
			// in sets no value.
			if(Var.equals(HeatDB.Var.Ju))
				init.set(feVarName, feature.getString(HeatDB.Var.Ju_init.name()));
			else if(Var.equals(HeatDB.Var.Jd))
				init.set(feVarName, feature.getString(HeatDB.Var.Jd_init.name()));
			// The init selection receives the feature selection, so the initial values apply on
			// the same entities as the field.
			com.zentaria.applapi.util.SelectionUtil.copyInto(feature.selection(), init.getSelection());
		}		
	}
	
	public ActivationCondition createCondition()
	{
		// Only the boundary variant is gated, on the SurfaceToSurfaceRadiation property being
		// enabled; the full-dimension variant supplies no condition object.
		if(!isSameDimension )
			return new AllPropertiesEnabledCondition(new String[]{HeatDB.Res.SurfaceToSurfaceRadiation.name()});
		else
			return null;
	}
	@Override
	public String[] getOverwrittenBy(IApplMode mode, int sdim) 
	{
		// Returns one fixed ID, whatever the mode or dimension.
		Vector<String> IDs = new Vector<String>();
		IDs.add(HeatDB.Res.SurfaceToSurfaceBCtag.name());
		return IDs.toArray(new String[0]);
	}
	public ApplFeatureImpl[] getSubFeatures(AppContext context)
	{
		Vector<ApplFeatureImpl> impls=new Vector<ApplFeatureImpl>();
        // Only the boundary variant carries an external radiation source subfeature.
        if(!isSameDimension )
        	impls.add(new ExternalRadiationSourceFeature(context, true));
        return impls.toArray(new ApplFeatureImpl[0]);
	}
	protected String[] getCoupledVariableNames(IApplMode iAppMode, int dim)
	{
		// The boundary variant couples the D variable, keyed by D.name(), unlike the D.descr() key
		// used for the property section.
		if(isSameDimension )
			return new String[0];
		else
		return new String[]{VariableDB.ApiRes.D.name()};
	}
	
	/**
	 * Every variable, equation and heat load in this class is restricted to this selection, so an
	 * override narrows all of them together.
	 */
	protected Selection getRadiationSelection(AppContext appCtx,PhysicsFeature dr)
	{
		return dr.selection();
	}
	//Solver setup
	public EquationDisplay createEquationDisplay(StudyFeature studyfe, PhysicsFeature parenFe, AppContext appCtx)
	{
		// The full-dimension variant builds its display from the parent feature ID, while the
		// boundary variant delegates to the HeatTransferEquations display for the study. An ID
		// matching none of the three branches returns an empty display.
		EquationDisplay dampingSetup = new EquationDisplay();
		if(isSameDimension )
		{	
			// Surface-to-surface radiation shows the surface radiation, irradiation and radiosity
			// balance equations. Bothsides repeats the irradiation and balance equations with the
			// u and d suffixes.
			if(parenFe.getApplfeatureID().equals(HeatDB.Res.SurfaceToSurfaceRadiation.name()))
			{
				dampingSetup.add(HeatTransferEquations.surfaceRadiationEquation(appCtx, parenFe.getApplfeatureID(), parenFe, ""));
				if(!parenFe.getString(HeatDB.Res.RadiationDirectionType.name()).equals(HeatDB.Res.Bothsides.name()))
				{
					dampingSetup.add(HeatTransferEquations.irradiationEquation(appCtx, parenFe.getApplfeatureID(), parenFe, ""));
					dampingSetup.add(HeatTransferEquations.radiosityBalanceEquation( parenFe, ""));
				}
				else
				{
					dampingSetup.add(HeatTransferEquations.irradiationEquation(appCtx, parenFe.getApplfeatureID(), parenFe, "u"));
					dampingSetup.add(HeatTransferEquations.radiosityBalanceEquation( parenFe, "u"));
					dampingSetup.add(HeatTransferEquations.irradiationEquation(appCtx, parenFe.getApplfeatureID(), parenFe, "d"));
					dampingSetup.add(HeatTransferEquations.radiosityBalanceEquation( parenFe, "d"));
				}
			}
			else if( parenFe.getApplfeatureID().equals(HeatDB.Res.ReradiatingSurface.name()) )
			{
				// A reradiating surface shows no radiosity balance, only the surface radiation and
				// irradiation equations, with one pair per side for Bothsides.
				if(!parenFe.getString(HeatDB.Res.RadiationDirectionType.name()).equals(HeatDB.Res.Bothsides.name()))
				{	
					dampingSetup.add(HeatTransferEquations.surfaceRadiationEquation(appCtx, parenFe.getApplfeatureID(), parenFe, ""));
					dampingSetup.add(HeatTransferEquations.irradiationEquation(appCtx, parenFe.getApplfeatureID(), parenFe, ""));
				}
				else
				{
					dampingSetup.add(HeatTransferEquations.surfaceRadiationEquation(appCtx, parenFe.getApplfeatureID(), parenFe, "u"));
					dampingSetup.add(HeatTransferEquations.irradiationEquation(appCtx, parenFe.getApplfeatureID(), parenFe, "u"));
					dampingSetup.add(HeatTransferEquations.surfaceRadiationEquation(appCtx, parenFe.getApplfeatureID(), parenFe, "d"));
					dampingSetup.add(HeatTransferEquations.irradiationEquation(appCtx, parenFe.getApplfeatureID(), parenFe, "d"));
				}
			}
			else if( parenFe.getApplfeatureID().equals(HeatDB.Res.PrescribedRadiosity.name()) )
			{
				// Prescribed radiosity shows only the surface radiation equation, once or once per
				// side.
				if(!parenFe.getString(HeatDB.Res.RadiationDirectionType.name()).equals(HeatDB.Res.Bothsides.name()))
					dampingSetup.add(HeatTransferEquations.surfaceRadiationEquation(appCtx, parenFe.getApplfeatureID(), parenFe, ""));
				else  
				{
					dampingSetup.add(HeatTransferEquations.surfaceRadiationEquation(appCtx, parenFe.getApplfeatureID(), parenFe, "u"));
					dampingSetup.add(HeatTransferEquations.surfaceRadiationEquation(appCtx, parenFe.getApplfeatureID(), parenFe, "d"));
				}
			}
			return dampingSetup;
		}
		else
			return new HeatTransferEquations(appCtx, parenFe,studyfe);
	}
}
