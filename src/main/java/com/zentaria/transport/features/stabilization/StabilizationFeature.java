/*
 * Adds optional artificial-diffusion stabilization to a flow model. One group of settings acts on
 * the momentum equation for velocity. The other acts on the dispersed-phase transport of volume
 * fraction, and also of number density when SolveForInterfacialArea is "1". The define* methods
 * that take a PropertyBuilder declare the settings, their choices, defaults and dependencies.
 * defineVariables turns the active settings into model variables and, for the Petrov-Galerkin
 * variants, into residual expressions. defineEquations adds weak terms that read those variables
 * back by name, so the residual-based terms rely on the matching assignments in defineVariables.
 * No fields are kept; every call reads its state from the AppContext.
 */
package com.zentaria.transport.features.stabilization;

import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.Appl2Model.VarAssign;
import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.PropertyBuilder;
import com.zentaria.applapi.PropertyFeatureBase;
import com.zentaria.applapi.util.SpaceDim;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.applapi.variables.VariableRef;
import com.zentaria.model.internal.LocalSelection;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.model.internal.physics.PhysicsProp;
import com.zentaria.model.param.BooleanSpec;
import com.zentaria.model.param.ParamActivator;
import com.zentaria.transport.util.TransportDB.Res;
import com.zentaria.transport.util.TransportDB.Var;
import com.zentaria.util.exceptions.FlException;

/**
 * Acts as its own model, physics and feature hook, so every hook callback lands on this single
 * stateless instance.
 */
public class StabilizationFeature extends PropertyFeatureBase implements ModelHook,FeatureHook,PhysicsHook {
			
	public StabilizationFeature(AppContext ctx) throws FlException{
		// The feature's property name and description come from the Stabilization resource entry,
		// and getPropertyName later uses that name to look up this feature's settings.
		super(Res.Stabilization.name(),Res.Stabilization.descr(),ctx);				
	}	
	
	@Override
	public ModelHook[] getModelHooks(PhysicsProp props, AppContext modelProp) {
		// The props and modelProp arguments are ignored; the array always holds just this object.
		return new ModelHook[]{this};		
	}
	
	@Override
	public PhysicsHook[] getPhysicsHooks(PhysicsProp props, AppContext modelProp) {
		return new PhysicsHook[] {this};
	}
	
	@Override
	protected FeatureHook[] getFeatureHooks() {
		return new FeatureHook[]{this};
	}	
	
	// Ties each setting to the switch or method selection that enables it.
	public void defineDependencies(PropertyBuilder vArray, AppContext modelProp) {
		// Each tuning coefficient is tied to its own switch and applies only when that switch
		// holds "1", so disabled stabilization hides its coefficient.
		vArray.addDependency(Var.delsdmt.name(),Res.StreamlineDiffusion_mt.name(),new String[] {"1"},false);
		vArray.addDependency(Var.delidmt.name(),Res.IsotropicDiffusion_mt.name(),new String[] {"1"},false);	
		vArray.addDependency(Var.delsddpt.name(),Res.StreamlineDiffusion_dpt.name(),new String[] {"1"},false);
		vArray.addDependency(Var.deliddpt.name(),Res.IsotropicDiffusion_dpt.name(),new String[] {"1"},false);		
		// The three method selections follow their switches the same way. IsotropicDiffusion_mt
		// has no method selection, only the coefficient delidmt.
		vArray.addDependency(Res.StreamlineDiffusion_mtMethod.name(),Res.StreamlineDiffusion_mt.name(),new String[] {"1"},false);
		vArray.addDependency(Res.StreamlineDiffusion_dptMethod.name(),Res.StreamlineDiffusion_dpt.name(),new String[] {"1"},false);
		vArray.addDependency(Res.IsotropicDiffusion_dptMethod.name(),Res.IsotropicDiffusion_dpt.name(),new String[] {"1"},false);
		
		// This activator is keyed on the SolveForInterfacialArea value "1" and is attached only to
		// the number-density scale below.
		ParamActivator pa = new ParamActivator(Res.SolveForInterfacialArea.name(), new String[]{"1"},Res.SolveForInterfacialArea.name());
		// The phase-fraction scale is relevant only when the isotropic dispersed-phase method is
		// OrdoH2. That method is itself gated by its switch, giving a two-level chain.
		vArray.addDependency(Var.deliddptscalephid.name(),Res.IsotropicDiffusion_dptMethod.name(),new String[] {Res.OrdoH2.name()},false);
		// The number-density scale needs both OrdoH2 and the interfacial-area activator, because
		// the only term that divides by it is built only when number density is solved.
		vArray.addDependencyWithActivators(Var.deliddptscalen.name(),Res.IsotropicDiffusion_dptMethod.name(),new String[]{Res.OrdoH2.name()},new ParamActivator[]{pa},false);
	}

	// Default values of the stabilization settings.
	public void setDefaults(PropertyBuilder vArray, AppContext modelProp) {
		// All four switches start at "0", so a fresh model gets no stabilization terms until one
		// is turned on.
		vArray.setDefault(Res.StreamlineDiffusion_mt.name(),"0");
		vArray.setDefault(Res.IsotropicDiffusion_mt.name(),"0");		
		vArray.setDefault(Res.StreamlineDiffusion_dpt.name(),"0");
		vArray.setDefault(Res.IsotropicDiffusion_dpt.name(),"0");		
		// These method defaults must be among the allowed names listed in defineOptions.
		vArray.setDefault(Res.StreamlineDiffusion_mtMethod.name(),Res.AnisotropicDiffusion.name());
		vArray.setDefault(Res.StreamlineDiffusion_dptMethod.name(),Res.AnisotropicDiffusion.name());
		vArray.setDefault(Res.IsotropicDiffusion_dptMethod.name(),Res.OrdoH2.name());
		
		// The coefficient defaults are 0.25 for the streamline variants and for the
		// dispersed-phase isotropic term, and 0.5 for the momentum isotropic term.
		vArray.setDefault(Var.delsdmt.name(), "0.25");
		vArray.setDefault(Var.delidmt.name(), "0.5");
		vArray.setDefault(Var.delsddpt.name(), "0.25");
		vArray.setDefault(Var.deliddpt.name(), "0.25");		
		// A phase-fraction scale of 1 leaves the OrdoH2 term unscaled. The number-density default
		// of 5e6 divides its term down by that factor, as traced in defineEquations.
		vArray.setDefault(Var.deliddptscalephid.name(),"1");
		vArray.setDefault(Var.deliddptscalen.name(),"5e6");
	}

	/**
	 * No property groups are declared for this feature.
	 */
	public void defineGroups(PropertyBuilder vArray, AppContext modelProp) {}

	// Declares the stabilization settings with their descriptions.
	public void defineParameters(PropertyBuilder vArray, AppContext modelProp) {
		// Switches are boolean properties, method choices are string properties, and the numeric
		// coefficients are variable properties that later become model variables.
		vArray.addBooleanProperty(Res.StreamlineDiffusion_mt.name(),new BooleanSpec(Res.StreamlineDiffusion_mt.descr()));
		vArray.addStringProperty(Res.StreamlineDiffusion_mtMethod.name(),Res.StreamlineDiffusion_mtMethod.descr());
		vArray.addBooleanProperty(Res.IsotropicDiffusion_mt.name(),new BooleanSpec(Res.IsotropicDiffusion_mt.descr()));		
		vArray.addVariableProperty(Var.delsdmt);
		vArray.addVariableProperty(Var.delidmt);
		vArray.addBooleanProperty(Res.StreamlineDiffusion_dpt.name(),new BooleanSpec(Res.StreamlineDiffusion_dpt.descr()));
		vArray.addStringProperty(Res.StreamlineDiffusion_dptMethod.name(),Res.StreamlineDiffusion_dptMethod.descr());
		vArray.addBooleanProperty(Res.IsotropicDiffusion_dpt.name(),new BooleanSpec(Res.IsotropicDiffusion_dpt.descr()));
		vArray.addStringProperty(Res.IsotropicDiffusion_dptMethod.name(),Res.IsotropicDiffusion_dptMethod.descr());
		vArray.addVariableProperty(Var.delsddpt);
		vArray.addVariableProperty(Var.deliddpt);		
		vArray.addVariableProperty(Var.deliddptscalephid);
		vArray.addVariableProperty(Var.deliddptscalen);
	}

	// Choices offered for the method selections: names first, then descriptions.
	public void defineOptions(PropertyBuilder vArray, AppContext modelProp) {
		// Only the momentum streamline method offers the compensated Petrov-Galerkin variant. In
		// each table, row 0 holds the names and row 1 the descriptions, and the two rows must stay
		// in the same order.
		vArray.setAllowedValues(Res.StreamlineDiffusion_mtMethod.name(),
				new String[][]{
					new String[]{Res.AnisotropicDiffusion.name(),
								 Res.PetrovGalerkin.name(),
								 Res.PetrovGalerkinCompensated.name()
								  },
				    new String[]{Res.AnisotropicDiffusion.descr(),
							     Res.PetrovGalerkin.descr(),
							     Res.PetrovGalerkinCompensated.descr()
									  }
		});
		// The dispersed-phase streamline method has two choices, anisotropic diffusion and
		// Petrov-Galerkin.
		vArray.setAllowedValues(Res.StreamlineDiffusion_dptMethod.name(),
				new String[][]{
					new String[]{Res.AnisotropicDiffusion.name(),
								 Res.PetrovGalerkin.name()
								  },
				    new String[]{Res.AnisotropicDiffusion.descr(),
							     Res.PetrovGalerkin.descr()							     
									  }
		});
		// OrdoH and OrdoH2 are the only values that defineEquations handles for the isotropic
		// dispersed-phase term.
		vArray.setAllowedValues(Res.IsotropicDiffusion_dptMethod.name(),
				new String[][]{
					new String[]{Res.OrdoH.name(),
								 Res.OrdoH2.name()
								  },
				    new String[]{Res.OrdoH.descr(),
							     Res.OrdoH2.descr()							     
									  }
		});
	}

	// Defines the tuning parameters and the residuals used by the Petrov-Galerkin methods.
	public void defineVariables(Appl2Model fluid, AppContext modelProp,PhysicsFeature layer) {						
		// Every variable is assigned on the selection of the current model mode.
		LocalSelection vol = modelProp.getModelApplMode().selection();
		PhysicsProp props = modelProp.getModelApplProp(getPropertyName());
		// Controls whether number-density residuals are also built. It is read from the
		// SolveForInterfacialArea property rather than from this feature's own settings.
		Boolean calculationSource = (modelProp.getModelApplProp(Res.SolveForInterfacialArea.name()).getString(Res.SolveForInterfacialArea.name()).equals("1"))?true:false;
		
		// A coefficient is copied from its property string as an expression only when the property
		// reports itself active, so a disabled switch leaves its coefficient unassigned.
		if(props.isActive(Var.deliddpt.name())) {
			fluid.assignVariable(Var.deliddpt, 					
  					new Expression(modelProp.getModelApplProp(getPropertyName()).getString(Var.deliddpt.name())),
  					vol,
  					new VarAssign[]{VarAssign.f});				
		}
		if(props.isActive(Var.delsddpt.name())) {
			fluid.assignVariable(Var.delsddpt, 					
  					new Expression(modelProp.getModelApplProp(getPropertyName()).getString(Var.delsddpt.name())),
  					vol,
  					new VarAssign[]{VarAssign.f});			
		}
		if(props.isActive(Var.deliddptscalen.name())) {					
			fluid.assignVariable(Var.deliddptscalen, 					 				
  					new Expression(modelProp.getModelApplProp(getPropertyName()).getString(Var.deliddptscalen.name())),
  					vol,
  					new VarAssign[]{VarAssign.f});
		}		
		if(props.isActive(Var.deliddptscalephid.name())) {
			fluid.assignVariable(Var.deliddptscalephid,
  					new Expression(modelProp.getModelApplProp(getPropertyName()).getString(Var.deliddptscalephid.name())),
  					vol,
  					new VarAssign[]{VarAssign.f});
		}
		if(props.isActive(Var.delidmt.name())) {		
			fluid.assignVariable(Var.delidmt, 					
  					new Expression(modelProp.getModelApplProp(getPropertyName()).getString(Var.delidmt.name())),
  					vol,
  					new VarAssign[]{VarAssign.f});
		}
		if(props.isActive(Var.delsdmt.name())) {		
			fluid.assignVariable(Var.delsdmt,
  					new Expression(modelProp.getModelApplProp(getPropertyName()).getString(Var.delsdmt.name())),
  					vol,
  					new VarAssign[]{VarAssign.f});
		}
		// The phase-fraction residual is d(phid)/dt + div(phid*ud) + mdc/rhod. It is built only
		// for the Petrov-Galerkin method, the only branch in defineEquations that reads res_phid.
		if(props.isActive(Res.StreamlineDiffusion_dptMethod.name()) && props.getString(Res.StreamlineDiffusion_dptMethod.name()).equals(Res.PetrovGalerkin.name())) {			
			VariableRef phid = fluid.getQuantity(PhysicalQuantityID.DISPERSEDPHASEVOLUMEFRACTION);			
			Expression v = fluid.getVariable(Var.ud);
			Expression md = fluid.getVariable(Var.mdc);
			Expression rhod = fluid.getVariable(Var.rhod);
			Expression res_phid = (((phid.timeDerivative(modelProp.getSDim(fluid.getGeometry()))).plus(phid.times(v).divergence(modelProp.getSDim(fluid.getGeometry()))))).plus(md.divide(rhod));
			fluid.assignVariable(Var.res_phid, 					
  					res_phid,
  					vol,
  					new VarAssign[]{VarAssign.f});
			// The number-density residual is dnd/dt + div(nd*ud) and has no source term, unlike
			// res_phid.
			if(calculationSource) {
				VariableRef nd = fluid.getQuantity(PhysicalQuantityID.NUMBERDENSITY);
				Expression res_nd = nd.timeDerivative(modelProp.getSDim(fluid.getGeometry())).plus(nd.times(v).divergence(modelProp.getSDim(fluid.getGeometry())));
				fluid.assignVariable(Var.res_nd, 					
	  					res_nd,
	  					vol,
	  					new VarAssign[]{VarAssign.f});
			}			
		}
		// Both Petrov-Galerkin momentum variants need res_U, so the residual is built when either
		// one is selected.
		if(props.isActive(Res.StreamlineDiffusion_mtMethod.name()) && (props.getString(Res.StreamlineDiffusion_mtMethod.name()).equals(Res.PetrovGalerkin.name()) || props.getString(Res.StreamlineDiffusion_mtMethod.name()).equals(Res.PetrovGalerkinCompensated.name()))) {
			Expression rho = fluid.getVariable(Var.rho);
			VariableRef U = fluid.getQuantity(PhysicalQuantityID.VELOCITY);
			Expression p = fluid.getQuantity(PhysicalQuantityID.PRESSURE).grad(modelProp.getSDim(fluid.getGeometry()));
			Expression g = fluid.getVariable(Var.g);
			Expression F = fluid.getVariable(Var.F);
			Expression mu = fluid.getVariable(Var.mu);
			Expression dU = U.grad(modelProp.getSDim(fluid.getGeometry()));
			// res_U = rho*dU/dt + rho*(grad U)U + grad p - rho*g - F - div(mu*(grad U + grad
			// U^T)). This is the momentum balance moved to one side, so it is zero for an exact
			// solution.
			Expression res_U = (((((rho.times(U.timeDerivative(modelProp.getSDim(fluid.getGeometry())))).plus(rho.times(dU.times(U)))).plus(p)).minus(rho.times(g))).minus(F)).minus((((dU.plus(dU.transpose())).times(mu)).divergence(modelProp.getSDim(fluid.getGeometry()))));			
			fluid.assignVariable(Var.res_U, 					
  					res_U,
  					vol,
  					new VarAssign[]{VarAssign.f});	
		}
	}

	// Adds the selected artificial diffusion terms.
	public void defineEquations(Appl2Model fluid, AppContext modelProp, PhysicsFeature layer) {						
		PhysicsProp props = modelProp.getModelApplProp(getPropertyName());
		LocalSelection vol = modelProp.getModelApplMode().selection();
		// sDim is computed once here, while the momentum branches below call getSDim again each
		// time with the same geometry.
		SpaceDim sDim = modelProp.getSDim(fluid.getGeometry());
		Boolean calculationSource = (modelProp.getModelApplProp(Res.SolveForInterfacialArea.name()).getString(Res.SolveForInterfacialArea.name()).equals("1"))?true:false;
		// Any method value other than OrdoH or OrdoH2 adds no isotropic dispersed-phase term.
		if(props.isActive(Res.IsotropicDiffusion_dptMethod.name())) {
			if(props.getString(Res.IsotropicDiffusion_dptMethod.name()).equals(Res.OrdoH.name())) {
				VariableRef v = fluid.getQuantity(PhysicalQuantityID.VELOCITY);
				Expression cd = fluid.getVariable(Var.cd);
				Expression uslip = fluid.getVariable(Var.uslip);
				Expression h = new Expression("h");
				Expression deliddpt = fluid.getVariable(Var.deliddpt);
				VariableRef phid = fluid.getQuantity(PhysicalQuantityID.DISPERSEDPHASEVOLUMEFRACTION);
				Expression dphid = phid.grad(sDim);
				Expression bphid = phid.test().grad(sDim);				
				// qInterface = u + (1 - cd)*uslip, since cd.minus("1").negate() gives 1 - cd. For
				// example, cd = 1 gives plain u and cd = 0 gives u + uslip.
				Expression qInterface = v.plus(cd.minus("1").negate().times(uslip));
				// The weak term is -h*deliddpt*sqrt(q·q + eps)*(grad phid · grad test). The eps
				// keeps the square root away from zero where q vanishes.
				fluid.addWeak(((h.times(deliddpt)).times((qInterface.dot(qInterface)).plus("eps").apply("sqrt"))).times(dphid.dot(bphid)).negate().forDimension(sDim,modelProp.getSDimMax()),vol);
				if(calculationSource) {
					VariableRef nd = fluid.getQuantity(PhysicalQuantityID.NUMBERDENSITY);
					Expression dnd = nd.grad(sDim);
					Expression bnd = nd.test().grad(sDim);
					// The same isotropic term is applied to number density with the same
					// coefficient.
					fluid.addWeak(((h.times(deliddpt)).times((qInterface.dot(qInterface)).plus("eps").apply("sqrt"))).times(dnd.dot(bnd)).negate().forDimension(sDim,modelProp.getSDimMax()),vol);
				}
			}
			else if(props.getString(Res.IsotropicDiffusion_dptMethod.name()).equals(Res.OrdoH2.name())) {
				VariableRef v = fluid.getQuantity(PhysicalQuantityID.VELOCITY);
				Expression cd = fluid.getVariable(Var.cd);
				Expression uslip = fluid.getVariable(Var.uslip);
				Expression h = new Expression("h");
				// OrdoH2 uses half the mesh size and also scales with sqrt(|grad phid|^2 + eps),
				// so diffusion grows where the fraction varies sharply. With h = 0.01 and deliddpt
				// = 0.25 the prefactor is 0.005*0.25 = 0.00125, divided by the scale.
				h = h.divide("2");
				Expression deliddpt = fluid.getVariable(Var.deliddpt);
				Expression deliddptscalephid = fluid.getVariable(Var.deliddptscalephid);
				VariableRef phid = fluid.getQuantity(PhysicalQuantityID.DISPERSEDPHASEVOLUMEFRACTION);
				Expression dphid = phid.grad(sDim);
				Expression bphid = phid.test().grad(sDim);								
				Expression qInterface = v.plus(cd.minus("1").negate().times(uslip));
				fluid.addWeak((((h.times(deliddpt)).divide(deliddptscalephid)).times((qInterface.dot(qInterface)).plus("eps").apply("sqrt"))).times((dphid.dot(dphid)).plus("eps").apply("sqrt")).times(dphid.dot(bphid)).negate().forDimension(sDim,modelProp.getSDimMax()),vol);
				if(calculationSource) {
					VariableRef nd = fluid.getQuantity(PhysicalQuantityID.NUMBERDENSITY);
					Expression dnd = nd.grad(sDim);
					Expression bnd = nd.test().grad(sDim);
					Expression deliddptscalen = fluid.getVariable(Var.deliddptscalen);
					// Number density uses its own scale. With the default of 5e6, the prefactor
					// from the example above becomes 0.00125/5e6 = 2.5e-10.
					fluid.addWeak((((h.times(deliddpt)).divide(deliddptscalen)).times((qInterface.dot(qInterface)).plus("eps").apply("sqrt"))).times((dnd.dot(dnd)).plus("eps").apply("sqrt")).times(dnd.dot(bnd)).negate().forDimension(sDim,modelProp.getSDimMax()),vol);
				}

			}
		}
		// A streamline method value other than the two handled here adds no dispersed-phase
		// streamline term.
		if(props.isActive(Res.StreamlineDiffusion_dptMethod.name())) {
			if(props.getString(Res.StreamlineDiffusion_dptMethod.name()).equals(Res.AnisotropicDiffusion.name())) {
				VariableRef v = fluid.getQuantity(PhysicalQuantityID.VELOCITY);		
				Expression cd = fluid.getVariable(Var.cd);
				Expression uslip = fluid.getVariable(Var.uslip);
				Expression h = new Expression("h");
				Expression delsddpt = fluid.getVariable(Var.delsddpt);		
				VariableRef phid = fluid.getQuantity(PhysicalQuantityID.DISPERSEDPHASEVOLUMEFRACTION);
				Expression dphid = phid.grad(sDim);
				Expression bphid = phid.test().grad(sDim);
				Expression qInterface = v.plus(cd.minus("1").negate().times(uslip));
				// Diffusion acts only along q: -h*delsddpt*(q·grad phid)(q·grad test)/sqrt(q·q +
				// eps). Gradients across the flow direction are left undamped.
				fluid.addWeak((((h.times(delsddpt)).times(((qInterface.dot(dphid)).times(qInterface.dot(bphid))).divide((qInterface.dot(qInterface)).plus("eps").apply("sqrt")))).negate()).forDimension(sDim,modelProp.getSDimMax()),vol);	
				if(calculationSource) {
					VariableRef nd = fluid.getQuantity(PhysicalQuantityID.NUMBERDENSITY);					
					Expression dnd = nd.grad(sDim);
					Expression bnd = nd.test().grad(sDim);
					fluid.addWeak((((h.times(delsddpt)).times(((qInterface.dot(dnd)).times(qInterface.dot(bnd))).divide((qInterface.dot(qInterface)).plus("eps").apply("sqrt")))).negate()).forDimension(sDim,modelProp.getSDimMax()),vol);	
				}
			}
			else if(props.getString(Res.StreamlineDiffusion_dptMethod.name()).equals(Res.PetrovGalerkin.name())) {
				VariableRef v = fluid.getQuantity(PhysicalQuantityID.VELOCITY);
				Expression cd = fluid.getVariable(Var.cd);
				Expression uslip = fluid.getVariable(Var.uslip);
				Expression h = new Expression("h");
				Expression delsddpt = fluid.getVariable(Var.delsddpt);		
				// Here dphid holds the gradient of the test function, not of the solution, because
				// the residual replaces the solution gradient.
				Expression dphid = fluid.getQuantity(PhysicalQuantityID.DISPERSEDPHASEVOLUMEFRACTION).test().grad(sDim);			
				Expression res_phid = fluid.getVariable(Var.res_phid);
				Expression qInterface = v.plus(cd.minus("1").negate().times(uslip));
				// The Petrov-Galerkin term weights res_phid by the streamline-projected test
				// gradient: -h*delsddpt*(q·grad test)*res_phid/sqrt(q·q + eps).
				fluid.addWeak((((h.times(delsddpt)).times(((qInterface.dot(dphid)).times(res_phid)).divide((qInterface.dot(qInterface)).plus("eps").apply("sqrt")))).negate()).forDimension(sDim,modelProp.getSDimMax()),vol);			
				if(calculationSource) {
					Expression dnd = fluid.getQuantity(PhysicalQuantityID.NUMBERDENSITY).test().grad(sDim);
					Expression res_nd = fluid.getVariable(Var.res_nd);
					fluid.addWeak((((h.times(delsddpt)).times(((qInterface.dot(dnd)).times(res_nd)).divide((qInterface.dot(qInterface)).plus("eps").apply("sqrt")))).negate()).forDimension(sDim,modelProp.getSDimMax()),vol);
				}
			}
		}				
		// Unlike the dispersed-phase branches, the momentum switches are tested by their string
		// value "1" directly, not through isActive.
		if(props.getString(Res.IsotropicDiffusion_mt.name()).equals("1")) {
			VariableRef v = fluid.getQuantity(PhysicalQuantityID.VELOCITY);
			Expression rho = fluid.getVariable(Var.rho);
			Expression delidmt = fluid.getVariable(Var.delidmt);
			// The weak term is -h*delidmt*|rho|*|u|*(grad u : grad test), an isotropic viscosity
			// that grows with speed and density.
			fluid.addWeak((((((new Expression("h").times(delidmt)).times(rho.apply("abs"))).times(v.norm())).times(((v.grad(modelProp.getSDim(fluid.getGeometry()))).contract(v.test().grad(modelProp.getSDim(fluid.getGeometry())))))).negate().forDimension(sDim,modelProp.getSDimMax())),vol);
		}
		if(props.getString(Res.StreamlineDiffusion_mt.name()).equals("1")) {
			// A momentum method value other than the three handled below adds no streamline term.
			if(props.getString(Res.StreamlineDiffusion_mtMethod.name()).equals(Res.AnisotropicDiffusion.name())) {
				VariableRef v = fluid.getQuantity(PhysicalQuantityID.VELOCITY);
				Expression dU = v.grad(modelProp.getSDim(fluid.getGeometry()));
				Expression bU = v.test().grad(modelProp.getSDim(fluid.getGeometry()));
				Expression rho = fluid.getVariable(Var.rho);
				Expression delsdmt = fluid.getVariable(Var.delsdmt);
				// The momentum streamline term is -h*delsdmt*|rho|*((grad test)u)·((grad
				// u)u)/sqrt(u·u + eps).
				fluid.addWeak((((((new Expression("h").times(delsdmt)).times(rho.apply("abs"))).times((bU.times(v)).dot(dU.times(v)))).divide(((v.dot(v)).plus("eps").apply("sqrt")))).negate()).forDimension(sDim,modelProp.getSDimMax()),vol);
			}
			else if(props.getString(Res.StreamlineDiffusion_mtMethod.name()).equals(Res.PetrovGalerkin.name())) {
				VariableRef v = fluid.getQuantity(PhysicalQuantityID.VELOCITY);
				Expression res_U = fluid.getVariable(Var.res_U);
				Expression bU = v.test().grad(modelProp.getSDim(fluid.getGeometry()));
				Expression delsdmt = fluid.getVariable(Var.delsdmt);
				// There is no |rho| factor here, since res_U already carries the density.
				fluid.addWeak((((((new Expression("h").times(delsdmt)).times((bU.times(v)).dot(res_U))).divide(((v.dot(v)).plus("eps").apply("sqrt")))).negate()).forDimension(sDim,modelProp.getSDimMax())),vol);
			}
			else if(props.getString(Res.StreamlineDiffusion_mtMethod.name()).equals(Res.PetrovGalerkinCompensated.name())) {
				VariableRef v = fluid.getQuantity(PhysicalQuantityID.VELOCITY);
				Expression res_U = fluid.getVariable(Var.res_U);
				Expression bU = v.test().grad(modelProp.getSDim(fluid.getGeometry()));
				Expression rho = fluid.getVariable(Var.rho);
				Expression delsdmt = fluid.getVariable(Var.delsdmt);
				Expression mu = fluid.getVariable(Var.mu);
				// tau = delsdmt*h/sqrt(u·u + eps) - mu/(|rho|*(u·u + eps)). For example, delsdmt =
				// 0.25, h = 0.1, |u| = 1, mu = 0.01 and rho = 1000 give 0.025 - 0.00001 = 0.02499.
				// A large mu drives tau below zero.
				Expression tau = (delsdmt.times(new Expression("h"))).divide((v.dot(v)).plus("eps").apply("sqrt"));
				tau = tau.minus(mu.divide(rho.apply("abs").times((v.dot(v)).plus("eps"))));
				// only the positive part of the compensated parameter is used
				tau = tau.times(tau.compare(">",new Expression("0")));
				// The sign and the projected test gradient match the plain Petrov-Galerkin branch;
				// tau replaces its h*delsdmt/|u| factor.
				fluid.addWeak(tau.times((bU.times(v)).dot(res_U)).negate().forDimension(sDim,modelProp.getSDimMax()),vol);							
			}			
		}
	}

	/**
	 * Nothing remains to do after the equations are defined.
	 */
	public void finish(Appl2Model fluid, AppContext modelProp,
			PhysicsFeature layer) {}

}
