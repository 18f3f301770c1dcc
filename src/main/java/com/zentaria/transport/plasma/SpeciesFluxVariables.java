/*
 * Defines per-species transport variables for the non-electron species: binary diffusivities Dik
 * for every ordered pair, mixture-averaged Dm built from them, a thermal flux, and the fluxes j,
 * dflux and mdflux. The binary loop must run before the mixture loop, because the mixture loop
 * reads Dik back by index. The per-species loop then either defines Dm from that mixture value or
 * reads an existing Dm, and applies the species tensor iT when the ion tensor option is on.
 */
package com.zentaria.transport.plasma;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.PhysicalQuantityNames;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.util.SpaceDim;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.applapi.Appl2Model;
import com.zentaria.model.applapi.VariableInfo;
import com.zentaria.model.internal.physics.Physics;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.physics.util.PhysicsDB;
import com.zentaria.transport.crosssection.SpeciesUtil2;
import com.zentaria.transport.reaction.util.ReactionUtil;
import com.zentaria.transport.reaction.util.SpeciesPropertyUtil;
import com.zentaria.transport.util.HeatDB;
import com.zentaria.transport.util.MassTransportDB;
import com.zentaria.transport.util.PlasmaDB;
import com.zentaria.transport.util.RelDB;

public class SpeciesFluxVariables implements PhysicsHook {

    public void defineVariables(Appl2Model m, AppContext ctx, PhysicsFeature appl) {
        Physics applm = ctx.getModelApplMode();
        String prefix = m.getPrefix();
        boolean log = SpeciesUtil2.isLog(appl);

        // Electrons are removed here, so every index i and j below ranges over non-electron
        // species only.
        PhysicsFeature[] speciesFeatures = SpeciesUtil2.withoutElectrons(
                ReactionUtil.findActiveFeatures(applm, RelDB.Res.Species.name()));
        
        int nSpecies = speciesFeatures.length;
        // With fewer than two species no pair exists for a binary diffusivity, so nothing is
        // defined, not even the fluxes.
        if (nSpecies < 2)
            return;
                
        /* 
        * Diffusion Coefficients
        * The mixture-averaged diffusivities are built from the binary diffusion
        * coefficients, so the binary coefficients are defined first.
        */
        Expression T = null;
        Expression pA = m.variable(HeatDB.Var.pA);
        Expression rho=m.variable(MassTransportDB.Var.rho);
        
        for (int i = 0; i < nSpecies; i++) {
            String fValue = SpeciesUtil2.getSpeciesName(speciesFeatures[i]);
            
            for (int j = 0; j < nSpecies; j++) {
                String jVal=SpeciesUtil2.getSpeciesName(speciesFeatures[j]);
                // T is chosen per partner species j. An ion with a specified ion temperature uses
                // its indexed Tion and every other species uses the common T, so Dik for a pair is
                // evaluated at the temperature of j.
                if (speciesFeatures[j].getString(RelDB.Var.sType.name()).equals(RelDB.Res.ion.name()) &&
                        speciesFeatures[j].getString(PlasmaDB.Var.IonTemperatureSpecification.name()).equals(PlasmaDB.Res.SpecifyIonTemperature.name())) {
                    T = m.indexedVariable(PlasmaDB.Var.Tion,
                    		"_" + jVal,
                    		appl.selection());
                } else {
                    T = m.variable(RelDB.Var.T);
                }
                Expression Dj=SpeciesPropertyUtil.getBinaryDiffusivity(applm,speciesFeatures[i], speciesFeatures[j],T.toString(), pA.toString());
                // Dik is defined for every ordered pair, i equal to j included, under the suffix
                // _name_i_name_j, and is hidden from plots.
                m.defineVariable(RelDB.Var.Dik, "_" + fValue + "_" + jVal, Dj, appl.selection(),  new VariableInfo[]{m.newVariableInfo().doPlot(false)});
            }
        }
        Expression[] DmE=new Expression[nSpecies];
        for (int i = 0; i < nSpecies; ++i) {
            Expression denom = new Expression("0");
            for (int j = 0; j < nSpecies; ++j) {
                Expression xj=m.indexedVariable(MassTransportDB.Var.x,
                		"_" + SpeciesUtil2.getSpeciesName(speciesFeatures[j]),
                		appl.selection());
                if(j==i)
                  continue;
                Expression Dik=m.indexedVariable(RelDB.Var.Dik,
            		"_" + SpeciesUtil2.getSpeciesName(speciesFeatures[i])+"_"+SpeciesUtil2.getSpeciesName(speciesFeatures[j]),
            		appl.selection());
                // denom sums x_j / Dik over every j other than i. x_j is looked up before the
                // skip, but only other species enter the sum.
                denom=denom.plus(xj.divide(Dik));
            }
            String fName = SpeciesUtil2.getTransportName(speciesFeatures[i], m);
            // Dm_i = (1 - w_i) / nojac(denom), where w_i is the variable named by the species'
            // transport name. Example with three species: Dm_0 = (1 - w_0) / (x_1/D_01 +
            // x_2/D_02).
            DmE[i] = new Expression(fName).negate().plusValue("1").divide(denom.applyOperator("nojac"));
        }

        SpaceDim sdim=PhysicalQuantityNames.getSpaceDim(appl, m.getFrame());

        for (int i = 0; i < nSpecies; i++) {
            String fValue = SpeciesUtil2.getSpeciesName(speciesFeatures[i]);
            // the thermal diffusion flux uses the species' own temperature
            if (speciesFeatures[i].getString(RelDB.Var.sType.name()).equals(RelDB.Res.ion.name()) &&
                    speciesFeatures[i].getString(PlasmaDB.Var.IonTemperatureSpecification.name()).equals(PlasmaDB.Res.SpecifyIonTemperature.name())) {
                // In this loop T follows species i itself, and the thermal flux below reuses it.
                T = m.indexedVariable(PlasmaDB.Var.Tion, "_" + fValue, appl.selection());
            } else {
                T = m.variable(RelDB.Var.T);
            }
            
            Expression c;
            // With the log option, c is the prefixed species name rather than the transport name,
            // so the gradients below are taken of that variable.
            if (log)
                c = new Expression(prefix + fValue);
            else
                c = new Expression(SpeciesUtil2.getTransportName(speciesFeatures[i], m));
            String pgroup = MassTransportDB.Res.Plotgroup.descr() + "#" + fValue;
            VariableInfo nodoInfo = m.newVariableInfo().group(pgroup);
            
            // Edep holds for ions with specified mobility and computed diffusivity. For them Dm is
            // read from an existing indexed variable in place of the mixture value, and no Dmi is
            // defined.
            boolean Edep = speciesFeatures[i].getString(RelDB.Var.sType.name()).equals(RelDB.Res.ion.name()) &&
            				speciesFeatures[i].getString(PlasmaDB.Var.MobilityDiffusivitySpecification.name()).equals(PlasmaDB.Res.SpecifyMobilityComputeDiffusivity.name());
            if (!Edep) {
            	DmE[i] = m.defineVariable(MassTransportDB.Var.Dm, "_" + fValue, DmE[i], appl.selection(), new VariableInfo[] { nodoInfo.copy().doPlot(false) });
            } else {
            	DmE[i] = m.indexedVariable(MassTransportDB.Var.Dm, "_" + fValue, appl.selection());
            }

            Expression F=m.variable(PhysicsDB.Var.F);
            Expression DT=m.indexedVariable(MassTransportDB.Var.DT,
            		"_"+fValue,
            		appl.selection());
            // Thermal flux: rho DT / T times grad T, using the temperature chosen above for
            // species i.
            Expression Tflux = m.defineVariable(MassTransportDB.Var.Tflux_,
            		"_"+fValue, rho.times(DT).divide(T).times(T.gradient(sdim)),
            		appl.selection(),
            		new VariableInfo[] { nodoInfo.copy() });
            
            Expression Flux;
            // Total flux: -(rho Dm grad c + rho c Dm grad F / F + Tflux). It is built term by term
            // and negated once at the end.
            Flux = rho.times(DmE[i]).times(c.gradient(sdim));
            Flux = Flux.plus(rho.times(c).times(DmE[i]).times((F.gradient(sdim)).divide(F)));
            Flux = Flux.plus(Tflux);
            Flux = Flux.negate();
            boolean isTensor = SpeciesUtil2.usesIonTensor(ctx.getModelApplMode());
            if (isTensor) {
            	Expression U = m.indexedVariable(PlasmaDB.Var.iT,
            			"_"+SpeciesUtil2.getSpeciesName(speciesFeatures[i]),
            			appl.selection());
                // With the ion tensor, U multiplies the whole negated flux. For species whose Dm
                // is defined here, U times Dm is also defined as Dmi.
                Flux=U.asMatrix().times(Flux);
                if(!Edep){
                Expression iDmE=U.asMatrix().times(DmE[i]);
                m.defineVariable(PlasmaDB.Var.Dmi,
                		"_" + fValue, iDmE,
                		appl.selection(), new VariableInfo[] { nodoInfo.copy() });
                }
            }

            // The same flux expression is defined twice: as j with the add flag and plotting off,
            // and as dflux with plotting left on.
            m.defineVariable(MassTransportDB.Var.j, "_"+fValue, Flux, appl.selection(), new VariableInfo[] { nodoInfo.copy().add(true).doPlot(false) });
            m.defineVariable(MassTransportDB.Var.dflux, "_"+fValue, Flux, appl.selection(),  new VariableInfo[] { nodoInfo.copy() });
            // mdflux reuses only the first two terms: it is not negated and carries neither the
            // thermal term nor the tensor.
            Flux = rho.times(DmE[i]).times(c.gradient(sdim));
            Flux = Flux.plus(rho.times(c).times(DmE[i]).times((F.gradient(sdim)).divide(F)));
            m.defineVariable(MassTransportDB.Var.mdflux, "_"+fValue, Flux, appl.selection(),
            		new VariableInfo[] { nodoInfo.copy() });

        }
    }
}
