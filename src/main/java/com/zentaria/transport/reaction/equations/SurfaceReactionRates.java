/*
 * Extends the reaction base with surface reaction rates and the derived pressure, volume
 * production, velocity and heat expressions of a reactor model. The constructor first runs the
 * base setup. It then reads the gas constant, the qualified T, p and Vr variables, the mixture and
 * reactor type strings and the solvent indices. Next it builds each expression string from those
 * fields, and finally the surface stoichiometry and rates. Getters return these cached strings.
 * The store methods write them to simprop, and the apply methods write a value and its old copy to
 * the energy balance feature. updateRsurf keeps user edits by comparing against oldRsurf, as the
 * base does with oldR.
 */
package com.zentaria.transport.reaction.equations;

import com.zentaria.applapi.variables.Expression;
import com.zentaria.model.internal.physics.PhysicalConstantID;
import com.zentaria.model.internal.physics.Physics;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.nativeutil.LinearAlgebra;
import com.zentaria.transport.reaction.util.ReactionUtil2;
import com.zentaria.transport.reaction.util.ReactionUtil;
import com.zentaria.transport.reaction.util.ReactionVarNamer;
import com.zentaria.transport.reaction.util.ReactionVariableName;
import com.zentaria.transport.reaction.util.SpeciesUtil;
import com.zentaria.transport.util.RelDB.Res;
import com.zentaria.transport.util.RelDB.Var;
import com.zentaria.util.classes.FlStringList;
import com.zentaria.util.methods.ArrayUtil;

public class SurfaceReactionRates extends ReactionBase
{		
	private Expression gasConstant;
	private Expression temperatureVar;
	private Expression pressureVar;
	private String pressureExpr;
	private Expression reactorVolumeVar;
	private String vpExpr;
	private String mixture;
	private String reactor;
	/**
	 * Solvent species indices. An empty array selects the branches that loop over species;
	 * otherwise only solventNames[0] is used.
	 */
	private int speciesIndexes[];
	private String solventNames[];
	
	private String velocityExpr;
	private String cpHeatExpr;
	private String qHeatExpr;
	
	
	private String[] surfaceRates;
	private String[][] stoichSurf;
	

	
	public SurfaceReactionRates(Physics physics)
	{
		super(physics);
		
		gasConstant = new Expression(PhysicalConstantID.UNIVERSAL_GAS_CONSTANT.varName());
		temperatureVar = ReactionUtil.qualifiedVariable(Var.T, physics);
		pressureVar = ReactionUtil.qualifiedVariable(Var.p, physics);
		reactorVolumeVar = ReactionUtil.qualifiedVariable(Var.Vr, physics);	
		mixture = physics.prop(Res.mixture.name()).getString(Res.mixture.name());
		reactor = physics.prop(Res.reactor.name()).getString(Res.reactor.name());
		
		
		speciesIndexes = SpeciesUtil.getSolventIndices(this.speciesFeatures);
		solventNames = SpeciesUtil.getSolventNames(this.speciesFeatures);
		
		

		
		// The builders read mixture, reactor, speciesIndexes and solventNames, so they must run
		// after those are assigned.
		pressureExpr = buildPressureExpr();
		
		
		vpExpr = buildVpExpr();
		velocityExpr = buildVelocityExpr();
		cpHeatExpr = buildCpHeatExpr();
		qHeatExpr = buildQHeatExpr();
		
		
		stoichSurf = buildStoichSurf();
		
		// This calls this class's private buildRates, so surfaceRates is built from the q
		// variables of surface reactions, not the r variables behind rateStrings.
		surfaceRates = buildRates(physics, stoichSurf);	
		
	
	}
	
	// Rows are species, columns are active surface reactions
	private String[][] buildStoichSurf()
	{
		PhysicsFeature[] pdl = ReactionUtil.findActiveFeatures(physics, Res.SurfaceReaction.name());
		PhysicsFeature[] spf = ReactionUtil.findFeatures(physics, Res.Species.name());
		String[][] stoichSurf = new String[spf.length][pdl.length];
		stoichSurf = ArrayUtil.fill(stoichSurf, "0");

		String[] stoichPadded = new String[spf.length];

		int k = 0;
		for (PhysicsFeature pde : pdl)
		{
			stoichSurf = ArrayUtil.setColumn(stoichSurf, pde.getStringArray(Var.stoichArray.name()), k++);
		}
		
		return stoichSurf;
	}
	
	/**
	 * Here nSpecies counts active surface reactions and nSteps counts species. Multiplying
	 * stoichSurf by the column of q variables gives one net rate per species row. For example, row
	 * {1,-2} gives q of the first reaction minus twice q of the second, before simplification.
	 */
	private String[] buildRates(Physics physics, String[][] stoich)
	{
	  PhysicsFeature[] pdl = ReactionUtil.findActiveFeatures(physics, Res.SurfaceReaction.name());
	  PhysicsFeature[] spf = ReactionUtil.findFeatures(physics, Res.Species.name());
	  
	  int nSpecies = pdl.length;
	  int nSteps = spf.length;
	  
	  
	  String[] rates = (String[]) null;
	  if (nSpecies > 0 && nSteps > 0)
	  {
	    FlStringList rateList = new FlStringList(nSpecies);
	    for (PhysicsFeature feature : pdl)
	    {
	      rateList.add(new ReactionVariableName(physics, feature).qualifiedName(Var.q));
	    }
	    
	    rates = LinearAlgebra.simplifyAll(ArrayUtil.multiply(stoich, rateList.toArray(), false));
	    
	    // Locked species have no net surface rate
	    int[] lockedSpList = SpeciesUtil.getLockedSpeciesIndices(this.speciesFeatures);
	    for (int i=0; i < lockedSpList.length; i++)
	    {
	      // rates has one entry per species feature, so locked species indices address it
	      // directly.
	      rates[lockedSpList[i]] = "0";	      
	    }
	    
	 	 
	  }
	  return rates;
	}

	public void storeStoichSurf()
	{
		physics.prop(Res.simprop.name()).set(Var.stoichSurf.name(), stoichSurf);
	}
	
	/**
	 * Same rule as updateRates, but applied to every species feature by position k, because
	 * surface rates cover all species, not just free ones.
	 */
	public void updateRsurf()
	{
		PhysicsFeature[] pdl = ReactionUtil.findActiveFeatures(physics, Res.SurfaceReaction.name());
		PhysicsFeature[] spf = ReactionUtil.findFeatures(physics, Res.Species.name());
		
		if (spf.length < 1 || pdl.length < 1)
		{
			return;
		}
		
		String[] rates;
		String[] recalculatedRates;
		String[] previousRates;
		
		rates = SpeciesUtil.getSpeciesProperty(physics, Var.Rsurf);
		previousRates = SpeciesUtil.getSpeciesProperty(physics, Var.oldRsurf);
		
		int k = 0;
		
		recalculatedRates = this.getSurfaceRates();
		if (recalculatedRates == null)
		{
			// Leaves both Rsurf and oldRsurf untouched when there are no rates.
			return;
		}
			  	
		// A rate is only replaced when it was not edited since the last update
		for (PhysicsFeature feature : spf)
		{
			if (previousRates[k].equals(rates[k]))
			{
				feature.set(Var.Rsurf.name(), recalculatedRates[k]);
			}
			feature.set(Var.oldRsurf.name(), recalculatedRates[k]);
			k++;
		}
	}
	
	public String[] getSurfaceRates()
	{
	  return this.surfaceRates;
	}

	public String getCpHeatExpr()
	{
		return this.cpHeatExpr;
	}
	
	public String getQHeatExpr()
	{
		return this.qHeatExpr;
	}

	/**
	 * Cpheat and oldCpheat receive the same string, in the same way R and oldR are both set in the
	 * base class.
	 */
	public void applyCpHeat()
	{
		PhysicsFeature energyFeature = ReactionUtil.findEnergyBalanceFeature(physics);
		physics.feature(energyFeature.tag()).set(Var.Cpheat.name(), cpHeatExpr);
		physics.feature(energyFeature.tag()).set(Var.oldCpheat.name(), cpHeatExpr);
	}
	
	public void applyQHeat()
	{
		PhysicsFeature energyFeature = ReactionUtil.findEnergyBalanceFeature(physics);
		physics.feature(energyFeature.tag()).set(Var.Qheat.name(), qHeatExpr);
		physics.feature(energyFeature.tag()).set(Var.oldQheat.name(), qHeatExpr);
	}
	
	public String getPressureExpr()
	{
		return this.pressureExpr;
	}
	
	public String getVpExpr()
	{
		return this.vpExpr;
	}
	
	public String getVelocityExpr()
	{
		return this.velocityExpr;
	}
	
	
	public void storePressureExpr()
	{
		physics.prop(Res.simprop.name()).set(Var.p.name(), pressureExpr);
	}
	
	public void storeVpExpr()
	{
		physics.prop(Res.simprop.name()).set(Var.vp.name(), vpExpr);
	}	

	public void storeVelocityExpr()
	{
		physics.prop(Res.simprop.name()).set(Var.v.name(), velocityExpr);
	}		
	
	/**
	 * Defaults to 1[atm]; only a gas mixture outside a plug flow reactor gets the ideal gas form.
	 * The sum is over every defined species concentration when there are no solvents, and
	 * otherwise only the first solvent's concentration.
	 */
	private String buildPressureExpr()
	{
		Expression sum = new Expression("0");
		Expression p = new Expression("1[atm]");
				  	
		if (this.mixture.equals(Res.gas.name()) && !this.reactor.equals(Res.plugflow.name()))
		{			
			
		  if(speciesIndexes.length==0){
			for (int k = 0; k < speciesNames.length; k++)
			{
			  ReactionVarNamer speciesName = new ReactionVarNamer(physics, speciesNames[k]);
			  sum = sum.plus(speciesName.toVariable(Var.c,false));
			}
		  }else{
			  ReactionVarNamer speciesName = new ReactionVarNamer(physics, solventNames[0]);
			  sum = sum.plus(speciesName.toVariable(Var.c,false));		
		  }
		  // Ideal gas: p = R*T*sum(c)
		  if (speciesNames.length > 0){	
			// Reached only when at least one species exists; otherwise the 1[atm] default survives
			// even for gas.
			p = new Expression(gasConstant.times(this.temperatureVar).times(sum));
		  }
		}
		return p.toString();		
	}
	
	// Volume production from the reaction rates weighted by the species volume change
	private String buildVpExpr()
	{
		Expression sum = new Expression("0");
		Expression sumS = new Expression("0");
		Expression QrDV = new Expression("0");
		Expression QSA = new Expression("0");
		
		int[] activeIndexes = ReactionUtil2.getActiveIndices(reactionFeatures);
		int[] activeSpeciesIndexes = SpeciesUtil.getFreeSpeciesIndices(speciesFeatures);
		String[] activeSpeciesNames = SpeciesUtil.getFreeSpeciesNames(speciesFeatures);
		
		Expression assignedVpExp = new Expression("1");
		// Built only when there are no solvents and at least one free species; otherwise the
		// result is the constant 1. For gas the prefactor is R*T/p; for liquid it stays 1 and each
		// species term is weighted by M/rho instead.
		if (activeSpeciesIndexes.length > 0 && this.speciesIndexes.length == 0)
		{
			if (this.mixture.equals(Res.gas.name()))
			{
				assignedVpExp = gasConstant.times(this.temperatureVar).dividedBy(pressureVar);
			}
			
			for (int k = 0; k < activeIndexes.length; k++)
			{
				String seqNo = reactionFeatures[activeIndexes[k]].getString(Var.rSequenceNo.name());
				ReactionVariableName reactionVar = new ReactionVariableName(physics, seqNo);
				Expression reactionRateCoeffExp = reactionVar.toVariable(Var.r);
				
				sum = sum.plus(reactionRateCoeffExp);

				// sumS is reset per reaction, because it holds the volume change of reaction k
				// alone.
				sumS = new Expression("0");
				for (int j = 0; j < activeSpeciesIndexes.length; j++)
				{
					ReactionVarNamer speciesVar = new ReactionVarNamer(physics, activeSpeciesNames[j]);
					Expression MVar = speciesVar.toVariable(Var.M, false);
					Expression rhoVar = speciesVar.toVariable(Var.rho, false);
				   
					if (this.mixture.equals(Res.liquid.name()))
					{
						// Liquid case: each coefficient is weighted by molar volume. Coefficients
						// {-1,1} give -M1/rho1 + M2/rho2 for this reaction.
						sumS = sumS.plus(MVar.dividedBy(rhoVar).timesString(this.stoich[j][k]));
					}
					else
					{
						// Gas case: the coefficients are summed as the net mole change. A+B->C
						// gives -1-1+1 = -1.
						sumS = sumS.plusString(stoich[j][k]);
					}
			   
				}	
				QSA = reactionRateCoeffExp.times(sumS);
				QrDV = QrDV.plus(QSA);
			}
	  
			// Final form: prefactor times Vr times the sum over reactions of r_k times sumS_k.
			assignedVpExp = assignedVpExp.times(reactorVolumeVar).times(QrDV);
		}
		return LinearAlgebra.simplify(assignedVpExp.toString());
	}	

	/**
	 * Sums an amount variable times Cp per species. It uses concentration c, or molar flow F for a
	 * plug flow reactor. With solvents only the first solvent contributes; otherwise the first
	 * gasIndexes.length species names do. The result stays "1" when gasIndexes is empty.
	 */
	private String buildCpHeatExpr()
	{
		Expression accum = new Expression("0");
		Var varCode = Var.c;

		int gasLength = gasIndexes.length;

		String cpHeatString = "1";
		
		if (physics.prop(Res.reactor.name()).get( Res.reactor.name()).toString().equals(Res.plugflow.name()))
			{
				varCode = Var.F;
			}
		
		if (gasLength > 0)
		{
			
			if(speciesIndexes.length >= 1){
					String[] solventSpeciesNames = SpeciesUtil.getSolventNames(this.speciesFeatures);
					ReactionVarNamer solventSpecies = new ReactionVarNamer(physics, solventSpeciesNames[0]);
					Expression concVar = solventSpecies.toVariable(varCode, false);
					Expression cpVar = solventSpecies.toVariable(Var.Cp, false);
					accum = accum.plus(concVar.times(cpVar));					
			}else{
				for (int k = 0; k < gasLength; k++)
				{
						
					ReactionVarNamer species = new ReactionVarNamer(physics, this.speciesNames[k]);
					Expression concVar = species.toVariable(varCode, false);
					Expression cpVar = species.toVariable(Var.Cp, false);
					accum = accum.plus(concVar.times(cpVar));					
				}
			}
				cpHeatString = LinearAlgebra.simplify(ArrayUtil.join(accum.terms(new int[0])));					
		}
		return cpHeatString;		
	}	
	

	/**
	 * Returns 1 unless defined species exist and the reactor is either plug flow with gas, where v
	 * = R*T/p times the summed molar flows F, or cstrmass, where feed volumetric flows vf, feed
	 * concentrations cf, molar masses M and concentrations c are combined.
	 */
	private String buildVelocityExpr()
	{
		String[] solventSpeciesNamesV = SpeciesUtil.getSolventNames(this.speciesFeatures);
		Expression finalVelocityExpr = new Expression("1");
		Expression accum = new Expression("0");
		
		if (gasIndexes.length > 0)
		{
			if (reactor.equals(Res.plugflow.name()) && mixture.equals(Res.gas.name()))
			{
				if(this.speciesIndexes.length==0)
				{
					for (int k = 0; k < gasIndexes.length; k++)
					{
						ReactionVarNamer species = new ReactionVarNamer(physics, this.speciesNames[k]);			
						Expression Fv = species.toVariable(Var.F, false);
						accum = accum.plus(Fv);
					}
					finalVelocityExpr = gasConstant.times((this.temperatureVar.dividedBy(pressureVar))).times(accum);
				} else{
					ReactionVarNamer species = new ReactionVarNamer(physics, solventSpeciesNamesV[0]);						
					Expression Fv = species.toVariable(Var.F, false);
					accum = Fv;
					finalVelocityExpr = gasConstant.times((this.temperatureVar.dividedBy(pressureVar))).times(accum);
				  }
			}
			else if (reactor.equals(Res.cstrmass.name()))
			{
				if(this.speciesIndexes.length==0)
				{

					Expression accumTop = new Expression("0");
					Expression accumBottom = new Expression("0");

					Expression accumVolume = new Expression("0");

					for (int k = 0; k < gasIndexes.length; k++)
					{
						ReactionVarNamer species = new ReactionVarNamer(physics, this.speciesNames[k]);

						Expression vfVar = species.toVariable(Var.vf, false);
						Expression cfVar = species.toVariable(Var.cf, false);

						Expression MVar = species.toVariable(Var.M, false);
						Expression cVar = species.toVariable(Var.c, false);

						accumTop = accumTop.plus(vfVar);
						accumBottom = accumBottom.plus(cfVar.times(MVar));
						accumVolume = accumVolume.plus(cVar.times(MVar));
					}
					// With two species this is (vf1+vf2)*(cf1*M1+cf2*M2)/(c1*M1+c2*M2).
					finalVelocityExpr = accumTop.times(accumBottom).dividedBy(accumVolume);
				} else {
					ReactionVarNamer species = new ReactionVarNamer(physics, solventSpeciesNamesV[0]);

					Expression vfVar = species.toVariable(Var.vf, false);
					Expression cfVar = species.toVariable(Var.cf, false);
					
					Expression cVar = species.toVariable(Var.c, false);

					// With solvents, only the first solvent's vf*cf/c is used.
					finalVelocityExpr = vfVar.times(cfVar).dividedBy(cVar);
					
				}
			}
		}
		
		return LinearAlgebra.simplify(finalVelocityExpr.toString());		
	}	
	
	/**
	 * Sums the Q variable of each active reaction, naming it by its sequence number.
	 * sequenceNos[i] and reactionFeatures[i] are taken at the same position i.
	 */
	private String buildQHeatExpr()
	{
		int[] sequenceNos = ReactionUtil2.getSequenceNumbers(reactionFeatures);
		
		Expression sum = new Expression("0");
		
		for (int i = 0; i < sequenceNos.length; i++)
		{
			if (reactionFeatures[i].isActive())
			{
				String seqNo = String.valueOf(sequenceNos[i]);
				sum = sum.plus(new ReactionVariableName(physics, seqNo).toVariable(Var.Q));
			}
		}
		
		// Outside plug flow the heat source is scaled by the reactor volume
		if (!reactor.equals(Res.plugflow.name()))
		{
			sum = sum.times(reactorVolumeVar);
		}

		return LinearAlgebra.simplify(sum.toString());

	}	
	
	/**
	 * surfaceRates has one entry per species feature, so rates[i] matches speciesFeatures[i]
	 * directly. Locked species already carry 0 from buildRates, so no separate locked search is
	 * needed.
	 */
	public void applySurfaceRateByTag(String speciesTag)
	{
	
		String[] rates = getSurfaceRates();
		if (rates != null)
		{
			for (int i = 0; i < speciesFeatures.length; i++)
			{
				String tag = speciesFeatures[i].getTag();
				if (speciesTag.equals(tag))
				{
					speciesFeatures[i].set(Var.Rsurf.name(), rates[i]);
					speciesFeatures[i].set(Var.oldRsurf.name(), rates[i]);
					return;
				}
			}
		}
	}	
	
	
}
