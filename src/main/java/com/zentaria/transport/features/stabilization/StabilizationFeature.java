package com.zentaria.transport.features.stabilization;

import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.Appl2Model.VarAssign;
import com.zentaria.applapi.ad;
import com.zentaria.applapi.av;
import com.zentaria.applapi.bf;
import com.zentaria.applapi.e;
import com.zentaria.applapi.l;
import com.zentaria.applapi.v;
import com.zentaria.applapi.util.ap;
import com.zentaria.applapi.variables.h;
import com.zentaria.applapi.variables.k;
import com.zentaria.model.internal.LocalSelection;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.model.internal.physics.PhysicsProp;
import com.zentaria.model.param.BooleanSpec;
import com.zentaria.model.param.ParamActivator;
import com.zentaria.transport.util.TransportDB.Res;
import com.zentaria.transport.util.TransportDB.Var;
import com.zentaria.util.exceptions.FlException;

public class StabilizationFeature extends av implements ad,bf,l {
			
	public StabilizationFeature(e ctx) throws FlException{
		super(Res.Stabilization.name(),Res.Stabilization.descr(),ctx);				
	}	
	
	@Override
	public ad[] a(PhysicsProp props, e modelProp) {
		return new ad[]{this};		
	}
	
	@Override
	public l[] b(PhysicsProp props, e modelProp) {
		return new l[] {this};
	}
	
	@Override
	protected bf[] c() {
		return new bf[]{this};
	}	
	
	// Ties each setting to the switch or method selection that enables it.
	public void a(v vArray, e modelProp) {
		vArray.a(Var.delsdmt.name(),Res.StreamlineDiffusion_mt.name(),new String[] {"1"},false);
		vArray.a(Var.delidmt.name(),Res.IsotropicDiffusion_mt.name(),new String[] {"1"},false);	
		vArray.a(Var.delsddpt.name(),Res.StreamlineDiffusion_dpt.name(),new String[] {"1"},false);
		vArray.a(Var.deliddpt.name(),Res.IsotropicDiffusion_dpt.name(),new String[] {"1"},false);		
		vArray.a(Res.StreamlineDiffusion_mtMethod.name(),Res.StreamlineDiffusion_mt.name(),new String[] {"1"},false);
		vArray.a(Res.StreamlineDiffusion_dptMethod.name(),Res.StreamlineDiffusion_dpt.name(),new String[] {"1"},false);
		vArray.a(Res.IsotropicDiffusion_dptMethod.name(),Res.IsotropicDiffusion_dpt.name(),new String[] {"1"},false);
		
		ParamActivator pa = new ParamActivator(Res.SolveForInterfacialArea.name(), new String[]{"1"},Res.SolveForInterfacialArea.name());
		vArray.a(Var.deliddptscalephid.name(),Res.IsotropicDiffusion_dptMethod.name(),new String[]{Res.OrdoH2.name()},false);
		vArray.a(Var.deliddptscalen.name(),Res.IsotropicDiffusion_dptMethod.name(),new String[]{Res.OrdoH2.name()},new ParamActivator[]{pa},false);
	}

	// Default values of the stabilization settings.
	public void b(v vArray, e modelProp) {
		vArray.c(Res.StreamlineDiffusion_mt.name(),"0");
		vArray.c(Res.IsotropicDiffusion_mt.name(),"0");		
		vArray.c(Res.StreamlineDiffusion_dpt.name(),"0");
		vArray.c(Res.IsotropicDiffusion_dpt.name(),"0");		
		vArray.c(Res.StreamlineDiffusion_mtMethod.name(),Res.AnisotropicDiffusion.name());
		vArray.c(Res.StreamlineDiffusion_dptMethod.name(),Res.AnisotropicDiffusion.name());
		vArray.c(Res.IsotropicDiffusion_dptMethod.name(),Res.OrdoH2.name());
		
		vArray.c(Var.delsdmt.name(), "0.25");
		vArray.c(Var.delidmt.name(), "0.5");
		vArray.c(Var.delsddpt.name(), "0.25");
		vArray.c(Var.deliddpt.name(), "0.25");		
		vArray.c(Var.deliddptscalephid.name(),"1");
		vArray.c(Var.deliddptscalen.name(),"5e6");
	}

	public void c(v vArray, e modelProp) {}

	// Declares the stabilization settings with their descriptions.
	public void d(v vArray, e modelProp) {
		vArray.a(Res.StreamlineDiffusion_mt.name(),new BooleanSpec(Res.StreamlineDiffusion_mt.descr()));
		vArray.a(Res.StreamlineDiffusion_mtMethod.name(),Res.StreamlineDiffusion_mtMethod.descr());
		vArray.a(Res.IsotropicDiffusion_mt.name(),new BooleanSpec(Res.IsotropicDiffusion_mt.descr()));		
		vArray.a(Var.delsdmt);
		vArray.a(Var.delidmt);
		vArray.a(Res.StreamlineDiffusion_dpt.name(),new BooleanSpec(Res.StreamlineDiffusion_dpt.descr()));
		vArray.a(Res.StreamlineDiffusion_dptMethod.name(),Res.StreamlineDiffusion_dptMethod.descr());
		vArray.a(Res.IsotropicDiffusion_dpt.name(),new BooleanSpec(Res.IsotropicDiffusion_dpt.descr()));
		vArray.a(Res.IsotropicDiffusion_dptMethod.name(),Res.IsotropicDiffusion_dptMethod.descr());
		vArray.a(Var.delsddpt);
		vArray.a(Var.deliddpt);		
		vArray.a(Var.deliddptscalephid);
		vArray.a(Var.deliddptscalen);
	}

	// Choices offered for the method selections: names first, then descriptions.
	public void e(v vArray, e modelProp) {
		vArray.b(Res.StreamlineDiffusion_mtMethod.name(),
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
		vArray.b(Res.StreamlineDiffusion_dptMethod.name(),
				new String[][]{
					new String[]{Res.AnisotropicDiffusion.name(),
								 Res.PetrovGalerkin.name()
								  },
				    new String[]{Res.AnisotropicDiffusion.descr(),
							     Res.PetrovGalerkin.descr()							     
									  }
		});
		vArray.b(Res.IsotropicDiffusion_dptMethod.name(),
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
	public void a(Appl2Model fluid, e modelProp,PhysicsFeature layer) {						
		LocalSelection vol = modelProp.getModelApplMode().selection();
		PhysicsProp props = modelProp.getModelApplProp(n());
		Boolean calculationSource = (modelProp.getModelApplProp(Res.SolveForInterfacialArea.name()).getString(Res.SolveForInterfacialArea.name()).equals("1"))?true:false;
		
		if(props.isActive(Var.deliddpt.name())) {
			fluid.a(Var.deliddpt, 					
  					new k(modelProp.getModelApplProp(n()).getString(Var.deliddpt.name())),
  					vol,
  					new VarAssign[]{VarAssign.f});				
		}
		if(props.isActive(Var.delsddpt.name())) {
			fluid.a(Var.delsddpt, 					
  					new k(modelProp.getModelApplProp(n()).getString(Var.delsddpt.name())),
  					vol,
  					new VarAssign[]{VarAssign.f});			
		}
		if(props.isActive(Var.deliddptscalen.name())) {					
			fluid.a(Var.deliddptscalen, 					 				
  					new k(modelProp.getModelApplProp(n()).getString(Var.deliddptscalen.name())),
  					vol,
  					new VarAssign[]{VarAssign.f});
		}		
		if(props.isActive(Var.deliddptscalephid.name())) {
			fluid.a(Var.deliddptscalephid,
  					new k(modelProp.getModelApplProp(n()).getString(Var.deliddptscalephid.name())),
  					vol,
  					new VarAssign[]{VarAssign.f});
		}
		if(props.isActive(Var.delidmt.name())) {		
			fluid.a(Var.delidmt, 					
  					new k(modelProp.getModelApplProp(n()).getString(Var.delidmt.name())),
  					vol,
  					new VarAssign[]{VarAssign.f});
		}
		if(props.isActive(Var.delsdmt.name())) {		
			fluid.a(Var.delsdmt,
  					new k(modelProp.getModelApplProp(n()).getString(Var.delsdmt.name())),
  					vol,
  					new VarAssign[]{VarAssign.f});
		}
		if(props.isActive(Res.StreamlineDiffusion_dptMethod.name()) && props.getString(Res.StreamlineDiffusion_dptMethod.name()).equals(Res.PetrovGalerkin.name())) {			
			h phid = fluid.a(PhysicalQuantityID.DISPERSEDPHASEVOLUMEFRACTION);			
			k v = fluid.a(Var.ud);
			k md = fluid.a(Var.mdc);
			k rhod = fluid.a(Var.rhod);
			k res_phid = (((phid.g(modelProp.getSDim(fluid.i()))).c(phid.e(v).e(modelProp.getSDim(fluid.i()))))).c(md.g(rhod));
			fluid.a(Var.res_phid, 					
  					res_phid,
  					vol,
  					new VarAssign[]{VarAssign.f});
			if(calculationSource) {
				h nd = fluid.a(PhysicalQuantityID.NUMBERDENSITY);
				k res_nd = nd.g(modelProp.getSDim(fluid.i())).c(nd.e(v).e(modelProp.getSDim(fluid.i())));
				fluid.a(Var.res_nd, 					
	  					res_nd,
	  					vol,
	  					new VarAssign[]{VarAssign.f});
			}			
		}
		if(props.isActive(Res.StreamlineDiffusion_mtMethod.name()) && (props.getString(Res.StreamlineDiffusion_mtMethod.name()).equals(Res.PetrovGalerkin.name()) || props.getString(Res.StreamlineDiffusion_mtMethod.name()).equals(Res.PetrovGalerkinCompensated.name()))) {
			k rho = fluid.a(Var.rho);
			h U = fluid.a(PhysicalQuantityID.VELOCITY);
			k p = fluid.a(PhysicalQuantityID.PRESSURE).d(modelProp.getSDim(fluid.i()));
			k g = fluid.a(Var.g);
			k F = fluid.a(Var.F);
			k mu = fluid.a(Var.mu);
			k dU = U.d(modelProp.getSDim(fluid.i()));
			k res_U = (((((rho.e(U.g(modelProp.getSDim(fluid.i())))).c(rho.e(dU.e(U)))).c(p)).d(rho.e(g))).d(F)).d((((dU.c(dU.s())).e(mu)).e(modelProp.getSDim(fluid.i()))));			
			fluid.a(Var.res_U, 					
  					res_U,
  					vol,
  					new VarAssign[]{VarAssign.f});	
		}
	}

	// Adds the selected artificial diffusion terms.
	public void b(Appl2Model fluid, e modelProp, PhysicsFeature layer) {						
		PhysicsProp props = modelProp.getModelApplProp(n());
		LocalSelection vol = modelProp.getModelApplMode().selection();
		ap sDim = modelProp.getSDim(fluid.i());
		Boolean calculationSource = (modelProp.getModelApplProp(Res.SolveForInterfacialArea.name()).getString(Res.SolveForInterfacialArea.name()).equals("1"))?true:false;
		if(props.isActive(Res.IsotropicDiffusion_dptMethod.name())) {
			if(props.getString(Res.IsotropicDiffusion_dptMethod.name()).equals(Res.OrdoH.name())) {
				h v = fluid.a(PhysicalQuantityID.VELOCITY);
				k cd = fluid.a(Var.cd);
				k uslip = fluid.a(Var.uslip);
				k h = new k("h");
				k deliddpt = fluid.a(Var.deliddpt);
				h phid = fluid.a(PhysicalQuantityID.DISPERSEDPHASEVOLUMEFRACTION);
				k dphid = phid.d(sDim);
				k bphid = phid.b().d(sDim);				
				k qInterface = v.c(cd.d("1").m().e(uslip));
				fluid.a(((h.e(deliddpt)).e((qInterface.l(qInterface)).c("eps").h("sqrt"))).e(dphid.l(bphid)).m().b(sDim,modelProp.getSDimMax()),vol);
				if(calculationSource) {
					h nd = fluid.a(PhysicalQuantityID.NUMBERDENSITY);
					k dnd = nd.d(sDim);
					k bnd = nd.b().d(sDim);
					fluid.a(((h.e(deliddpt)).e((qInterface.l(qInterface)).c("eps").h("sqrt"))).e(dnd.l(bnd)).m().b(sDim,modelProp.getSDimMax()),vol);
				}
			}
			else if(props.getString(Res.IsotropicDiffusion_dptMethod.name()).equals(Res.OrdoH2.name())) {
				h v = fluid.a(PhysicalQuantityID.VELOCITY);
				k cd = fluid.a(Var.cd);
				k uslip = fluid.a(Var.uslip);
				k h = new k("h");
				h = h.g("2");
				k deliddpt = fluid.a(Var.deliddpt);
				k deliddptscalephid = fluid.a(Var.deliddptscalephid);
				h phid = fluid.a(PhysicalQuantityID.DISPERSEDPHASEVOLUMEFRACTION);
				k dphid = phid.d(sDim);
				k bphid = phid.b().d(sDim);								
				k qInterface = v.c(cd.d("1").m().e(uslip));
				fluid.a((((h.e(deliddpt)).g(deliddptscalephid)).e((qInterface.l(qInterface)).c("eps").h("sqrt"))).e((dphid.l(dphid)).c("eps").h("sqrt")).e(dphid.l(bphid)).m().b(sDim,modelProp.getSDimMax()),vol);
				if(calculationSource) {
					h nd = fluid.a(PhysicalQuantityID.NUMBERDENSITY);
					k dnd = nd.d(sDim);
					k bnd = nd.b().d(sDim);
					k deliddptscalen = fluid.a(Var.deliddptscalen);
					fluid.a((((h.e(deliddpt)).g(deliddptscalen)).e((qInterface.l(qInterface)).c("eps").h("sqrt"))).e((dnd.l(dnd)).c("eps").h("sqrt")).e(dnd.l(bnd)).m().b(sDim,modelProp.getSDimMax()),vol);
				}

			}
		}
		if(props.isActive(Res.StreamlineDiffusion_dptMethod.name())) {
			if(props.getString(Res.StreamlineDiffusion_dptMethod.name()).equals(Res.AnisotropicDiffusion.name())) {
				h v = fluid.a(PhysicalQuantityID.VELOCITY);		
				k cd = fluid.a(Var.cd);
				k uslip = fluid.a(Var.uslip);
				k h = new k("h");
				k delsddpt = fluid.a(Var.delsddpt);		
				h phid = fluid.a(PhysicalQuantityID.DISPERSEDPHASEVOLUMEFRACTION);
				k dphid = phid.d(sDim);
				k bphid = phid.b().d(sDim);
				k qInterface = v.c(cd.d("1").m().e(uslip));
				fluid.a((((h.e(delsddpt)).e(((qInterface.l(dphid)).e(qInterface.l(bphid))).g((qInterface.l(qInterface)).c("eps").h("sqrt")))).m()).b(sDim,modelProp.getSDimMax()),vol);	
				if(calculationSource) {
					h nd = fluid.a(PhysicalQuantityID.NUMBERDENSITY);					
					k dnd = nd.d(sDim);
					k bnd = nd.b().d(sDim);
					fluid.a((((h.e(delsddpt)).e(((qInterface.l(dnd)).e(qInterface.l(bnd))).g((qInterface.l(qInterface)).c("eps").h("sqrt")))).m()).b(sDim,modelProp.getSDimMax()),vol);	
				}
			}
			else if(props.getString(Res.StreamlineDiffusion_dptMethod.name()).equals(Res.PetrovGalerkin.name())) {
				h v = fluid.a(PhysicalQuantityID.VELOCITY);
				k cd = fluid.a(Var.cd);
				k uslip = fluid.a(Var.uslip);
				k h = new k("h");
				k delsddpt = fluid.a(Var.delsddpt);		
				k dphid = fluid.a(PhysicalQuantityID.DISPERSEDPHASEVOLUMEFRACTION).b().d(sDim);			
				k res_phid = fluid.a(Var.res_phid);
				k qInterface = v.c(cd.d("1").m().e(uslip));
				fluid.a((((h.e(delsddpt)).e(((qInterface.l(dphid)).e(res_phid)).g((qInterface.l(qInterface)).c("eps").h("sqrt")))).m()).b(sDim,modelProp.getSDimMax()),vol);			
				if(calculationSource) {
					k dnd = fluid.a(PhysicalQuantityID.NUMBERDENSITY).b().d(sDim);
					k res_nd = fluid.a(Var.res_nd);
					fluid.a((((h.e(delsddpt)).e(((qInterface.l(dnd)).e(res_nd)).g((qInterface.l(qInterface)).c("eps").h("sqrt")))).m()).b(sDim,modelProp.getSDimMax()),vol);
				}
			}
		}				
		if(props.getString(Res.IsotropicDiffusion_mt.name()).equals("1")) {
			h v = fluid.a(PhysicalQuantityID.VELOCITY);
			k rho = fluid.a(Var.rho);
			k delidmt = fluid.a(Var.delidmt);
			fluid.a((((((new k("h").e(delidmt)).e(rho.h("abs"))).e(v.r())).e(((v.d(modelProp.getSDim(fluid.i()))).f(v.b().d(modelProp.getSDim(fluid.i())))))).m().b(sDim,modelProp.getSDimMax())),vol);
		}
		if(props.getString(Res.StreamlineDiffusion_mt.name()).equals("1")) {
			if(props.getString(Res.StreamlineDiffusion_mtMethod.name()).equals(Res.AnisotropicDiffusion.name())) {
				h v = fluid.a(PhysicalQuantityID.VELOCITY);
				k dU = v.d(modelProp.getSDim(fluid.i()));
				k bU = v.b().d(modelProp.getSDim(fluid.i()));
				k rho = fluid.a(Var.rho);
				k delsdmt = fluid.a(Var.delsdmt);
				fluid.a((((((new k("h").e(delsdmt)).e(rho.h("abs"))).e((bU.e(v)).l(dU.e(v)))).g((v.r()))).m()).b(sDim,modelProp.getSDimMax()),vol);
			}
			else if(props.getString(Res.StreamlineDiffusion_mtMethod.name()).equals(Res.PetrovGalerkin.name())) {
				h v = fluid.a(PhysicalQuantityID.VELOCITY);
				k res_U = fluid.a(Var.res_U);
				k bU = v.b().d(modelProp.getSDim(fluid.i()));
				k delsdmt = fluid.a(Var.delsdmt);
				fluid.a((((((new k("h").e(delsdmt)).e((bU.e(v)).l(res_U))).g((v.r()))).m()).b(sDim,modelProp.getSDimMax())),vol);
			}
			else if(props.getString(Res.StreamlineDiffusion_mtMethod.name()).equals(Res.PetrovGalerkinCompensated.name())) {
				h v = fluid.a(PhysicalQuantityID.VELOCITY);
				k res_U = fluid.a(Var.res_U);
				k bU = v.b().d(modelProp.getSDim(fluid.i()));
				k rho = fluid.a(Var.rho);
				k delsdmt = fluid.a(Var.delsdmt);
				k mu = fluid.a(Var.mu);
				k tau = (delsdmt.e(new k("h"))).g(v.r());
				tau = tau.d(mu.g(rho.h("abs").e(v.l(v))));
				// only the positive part of the compensated parameter is used
				tau = tau.e(tau.a(">",new k("0")));
				fluid.a(tau.e((bU.e(v)).l(res_U)).m().b(sDim,modelProp.getSDimMax()),vol);							
			}			
		}
	}

	public void c(Appl2Model fluid, e modelProp,
			PhysicsFeature layer) {}

}
