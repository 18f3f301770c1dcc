/*
 * Sets the molecular flux J on a boundary selection from one of four user choices: given directly,
 * a number of SCCM, a mass flux, or a total mass flow. The PropertyBuilder methods register the
 * inputs, their options and defaults, and show each input only for its matching choice. In planar
 * 2D they also add an out-of-plane depth Dbnd. defineEquations registers an integration coupling
 * over the selection under the name prefix + "int" + tag. defineVariables builds the same name to
 * integrate over the boundary and get the area that the SCCM and total-flow cases divide by.
 */
package com.zentaria.transport.features.boundary;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.CouplingFactory;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.PropertyBuilder;
import com.zentaria.applapi.util.SelectionUtil;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.model.internal.Cpl;
import com.zentaria.model.internal.LocalSelection;
import com.zentaria.model.internal.Selection;
import com.zentaria.model.internal.physics.PhysicalConstantID;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.model.param.ScalarSpec;
import com.zentaria.physics.util.PhysicsDB;
import com.zentaria.transport.util.MflDB;
import com.zentaria.transport.util.TransportDB.Res;
import com.zentaria.transport.util.TransportDB.Var;
import com.zentaria.util.exceptions.FlException;

import java.util.Vector;

public class DiffuseFluxFeature extends MolecularFluxFeature {
  
	public DiffuseFluxFeature(AppContext c) throws FlException {
		super(Res.DiffuseFlux.name(), Res.DiffuseFlux.descr(), Res.DiffuseFlux.shortName(), c);
	}

	/**
	 * The feature serves as its own and only feature hook.
	 */
	protected FeatureHook[] getFeatureHooks() {
		return new FeatureHook[] { this };
	}
	
	/**
	 * Returns a one-element array holding this feature as its only physics hook.
	 */
	@Override
	public PhysicsHook[] getPhysicsHooks(PhysicsFeature physics, AppContext c) {
		final Vector<PhysicsHook> childFeatures = new Vector<PhysicsHook>();
		childFeatures.add(this);
		return childFeatures.toArray(new PhysicsHook[childFeatures.size()]);
	}
	
	/**
	 * Each flux input is visible only while BoundaryCondition holds its matching option. Dbnd uses
	 * the same planar-2D test as defineParameters and setDefaults, so it is only shown when it
	 * exists, and then only for the SCCM and total-flow choices that use the area.
	 */
	public void defineDependencies(PropertyBuilder b, AppContext c) {
		b.showWhen(Var.Jo.name(), Res.BoundaryCondition.name(), new String[] { Res.Directly.name() }, false);
		b.showWhen(Var.Mf.name(), Res.BoundaryCondition.name(), new String[] { Res.MassFlux.name() }, false);
		b.showWhen(Var.tmf.name(), Res.BoundaryCondition.name(), new String[] { Res.TotalMassFlow.name() }, false);
		b.showWhen(Var.sccmmfr.name(), Res.BoundaryCondition.name(), new String[] { Res.NumberOfSCCM.name() }, false);
		b.showWhen(Var.mnst.name(), Res.StandardFlowRateDefinedBy.name(), new String[] { Res.StandardRho.name() }, false);
		b.showWhen(Var.Tst.name(), Res.StandardFlowRateDefinedBy.name(), new String[] { Res.StandardP.name() }, false);
		if (c.getNSDims() == 2 && !c.isAxisymmetric()){
			b.showWhen(Var.Dbnd.name(), Res.BoundaryCondition.name(), new String[] { Res.NumberOfSCCM.name(),Res.TotalMassFlow.name()}, false);
		}
	}
	
	/**
	 * All flux inputs default to zero and the choice defaults to Directly, so a new feature sets J
	 * to zero until the user edits it.
	 */
	public void setDefaults(PropertyBuilder b, AppContext c) {
		b.setDefault(Var.Jo.name(), "0");
		b.setDefault(Var.Mf.name(), "0");
		b.setDefault(Var.sccmmfr.name(), "0");
		b.setDefault(Var.tmf.name(), "0");
		// Same planar-2D guard as the other methods, so a default is only set for a Dbnd that was
		// added.
		if (c.getNSDims() == 2 && !c.isAxisymmetric()){
			b.setDefault(Var.Dbnd.name(), "1[m]");
		}
		b.setDefault(Var.Pst.name(), "1[atm]");
		b.setDefault(Var.Tst.name(), "273.15[K]");
	  b.setDefault(Var.mnst.name(), "0.0224136[m^3/mol]");
		b.setDefault(Res.BoundaryCondition.name(), Res.Directly.name());
		b.setDefault(Res.StandardFlowRateDefinedBy.name(), Res.StandardRho.name());
	}
	
	/**
	 * This feature has no parameter groups.
	 */
	public void defineGroups(PropertyBuilder b, AppContext c) {
	}
	
	public void defineParameters(PropertyBuilder b, AppContext c) {
		b.addVariable(Var.Jo);
		b.addVariable(Var.Mf);
		b.addVariable(Var.sccmmfr);
		b.addVariable(Var.tmf);
		b.addVariable(Var.Pst);
		b.addVariable(Var.Tst);
		b.addVariable(Var.mnst);
		b.addProperty(Res.BoundaryCondition.name(), Res.BoundaryCondition.descr());
		b.addScalarProperty(Res.StandardFlowRateDefinedBy.name(), new ScalarSpec(Res.StandardFlowRateDefinedBy.descr()));
		if (c.getNSDims() == 2 && !c.isAxisymmetric()){
		b.addVariable(Var.Dbnd);
		}
	}

	/**
	 * Each option table has two parallel rows, internal names first and descriptions second, and
	 * the two rows must stay in the same order.
	 */
	public void defineOptions(PropertyBuilder b, AppContext c) {
		b.setOptions(Res.BoundaryCondition.name(), new String[][] { 
			new String[] { Res.Directly.name(), Res.NumberOfSCCM.name(), Res.MassFlux.name(), Res.TotalMassFlow.name() },
			new String[] { Res.Directly.descr(), Res.NumberOfSCCM.descr(), Res.MassFlux.descr(), Res.TotalMassFlow.descr() }
		});
		b.setOptions(Res.StandardFlowRateDefinedBy.name(), new String[][] {
			new String[] { Res.StandardRho.name(), Res.StandardP.name() },
			new String[] { Res.StandardRho.descr(), Res.StandardP.descr() }
		});
	}

	
	    
	/**
	 * Nothing is registered for an empty selection, so defineVariables then refers to an operator
	 * name that was never created.
	 */
	@Override
	public void defineEquations(Appl2Model m, AppContext c, PhysicsFeature pData) {
		super.defineEquations(m, c, pData);
		Selection S = pData.getSelection();
		if (!S.isEmpty()) {
			int sDim = m.getIntOrder();
			   // An integration order of 0 from the model is replaced by 2, while any other value
			   // is kept (4 stays 4).
			   sDim = (sDim == 0) ? 2 : sDim;
			// integration operator over the feature's selection
			final String opName = "int" + pData.tag();
			final Cpl op = CouplingFactory.createCoupling(c, m.createIntegration(opName, c.getSelectedFrameType(), sDim, true));
			op.set("opname", opName);
			// The operator integrates only over the feature's own selection, and it is exposed as
			// a model function so expressions can apply it by name.
			SelectionUtil.assignSelection(S, op.getSelection());
			final String intName = m.prefix() + opName;
			m.getModel().addFunctions(intName, op.shortScopeDot());
		}
	}
	
	@Override
	public void finish(Appl2Model m, AppContext c,
			PhysicsFeature pData) {
		super.finish(m, c, pData);
	}
	
	/**
	 * Only the branch matching BoundaryCondition runs, so J and Area are each defined at most once
	 * per call.
	 */
	@Override
	public void defineVariables(Appl2Model m, AppContext c, PhysicsFeature pData) {
		super.defineVariables(m, c, pData);
		// This planar test uses getSDimMax, while the property methods test getNSDims.
		final boolean is2dPlane = c.getSDimMax()==2 && !c.isAxisymmetric();
		LocalSelection   S = pData.selection();
		final String  intName = m.prefix() + "int" + pData.tag();	
		Expression      area1 = new Expression("1");
		Expression      area0 = new Expression("1");
		// In planar 2D the depth Dbnd comes in. Otherwise d_bnd is the constant 1 and leaves the
		// product unchanged.
		Expression      d_bnd = (is2dPlane) ? m.propertyVariable(Var.Dbnd.name(), pData, m.varOptions().doPlot(false)) : area1;
		area0 = area0.scaleToDimension(m.getFrame(), c.getNSDims());
		      // The integral of 1 over a 2D boundary is its length, and multiplying by the depth
		      // gives an area. For example, a 0.02 m edge with Dbnd 1 m gives 0.02 m^2.
		      area0 = area0.applyOperator(intName);
		      area0 = area0.times(d_bnd); 
		Expression     Faraday = m.getVariable(PhysicsDB.Var.F);
		Expression     NAvogadro = m.getConstant(PhysicalConstantID.AVOGADRO_CONSTANT);
		Expression     Rgasconst = m.getConstant(PhysicalConstantID.UNIVERSAL_GAS_CONSTANT); 
		// Directly: the user's Jo text is used unchanged as J.
		if (pData.getString(Res.BoundaryCondition.name()).equals(Res.Directly.name())) {
			Expression flux = new Expression(pData.getString(Var.Jo.name()));
			m.defineVariable(MflDB.Var.J, flux, S, m.varOptions().doPlot(false));
		} else if (pData.getString(Res.BoundaryCondition.name()).equals(Res.NumberOfSCCM.name())) {
			// Number of SCCM: Mst is the standard molar volume used to turn a volume rate into
			// moles.
			Expression Mst=new Expression("1");
			Expression rhost=new Expression("1");
			  Expression Pst;
			  Expression Tst;
			if (pData.getString(Res.StandardFlowRateDefinedBy.name()).equals(Res.StandardRho.name())) {
				  Mst = m.propertyVariable(Var.mnst.name(), pData, m.varOptions().add(true));
			} else {
				  Pst = m.propertyVariable(Var.Pst.name(), pData, m.varOptions().add(true));
				  Tst = m.propertyVariable(Var.Tst.name(), pData, m.varOptions().add(true));
				  Mst =Rgasconst.times(Tst).div(Pst);
				  m.defineVariable(Var.mnst, Mst, pData.getSelection(), m.varOptions().add(true));
			}
			  rhost=m.defineVariable(Var.rhost, rhost, pData.getSelection(), m.varOptions().add(true));
		Expression  Area1=m.defineVariable(Var.Area, area0, S, m.varOptions().doPlot(false));
	  Expression	sccmmfr = new Expression(pData.getString(Var.sccmmfr.name()));
	  // one standard cubic centimetre per minute
	  Expression  unit=new Expression("1[cm^3]/60[s]");
		// J = sccm*NA/(Area*Mst)*(1 cm^3/60 s). For example, 10 sccm is 1.67e-7 m^3/s. Dividing by
		// 0.0224 m^3/mol gives 7.4e-6 mol/s, times NA gives 4.5e18 1/s, and over 0.01 m^2 that is
		// 4.5e20 1/(m^2 s).
		Expression Jo  = sccmmfr.times(NAvogadro).div(Area1.times(Mst)).times(unit);
		m.defineVariable(MflDB.Var.J, Jo, S, m.varOptions().doPlot(true));
		} else if (pData.getString(Res.BoundaryCondition.name()).equals(Res.MassFlux.name())) {
			// Mass flux: J = NA*Mf/F, with Mf published as its own variable.
			Expression Mf  = new Expression(pData.getString(Var.Mf.name()));
			Expression Jo  = NAvogadro.times(m.defineVariable(Var.Mf, Mf, S, m.varOptions().doPlot(false))).div(Faraday);
			m.defineVariable(MflDB.Var.J, Jo, S, m.varOptions().doPlot(false));
		} else if (pData.getString(Res.BoundaryCondition.name()).equals(Res.TotalMassFlow.name())) {
			// Total mass flow: J = NA*tmf/(F*Area), which spreads the total evenly over the
			// integrated boundary area.
			Expression  Mf  = new Expression(pData.getString(Var.tmf.name()));			
			  Mf  = m.defineVariable(Var.tmf, Mf, S, m.varOptions().doPlot(false));
		Expression	Area0=m.defineVariable(Var.Area, area0, S, m.varOptions().doPlot(false));
			Expression Jo  = NAvogadro.times(Mf).div(Faraday.times(Area0));
			m.defineVariable(MflDB.Var.J, Jo, S, m.varOptions().doPlot(false));
		}
	}
	}
