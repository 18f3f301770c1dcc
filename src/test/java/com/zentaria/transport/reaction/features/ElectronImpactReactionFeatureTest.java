package com.zentaria.transport.reaction.features;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zentaria.host.Run;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import org.junit.jupiter.api.Test;

class ElectronImpactReactionFeatureTest {

    @Test
    void anElectronImpactReactionIsIrreversibleAndCreatesItsSpecies() throws Exception {
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        new Run(new PrintStream(printed, true)).run(new String[]{"physics=Plasma",
                "DiffusionModel.DiffusionModel=MixtureAveraged", "simprop.rSequenceNo=0", "simprop.sSequenceNo=0",
                "reaction.features.ElectronImpactReactionFeature", "formula=e+Ar=>e+Ar", "kf=3e-14"});
        String out = printed.toString();

        assertTrue(out.contains("property rType = irrev"));
        // its species are defined (by their names), so the rate is of their concentrations
        assertTrue(out.contains("variable r_1 = ((phys.kf_1)*((phys.c_we)^(-(-1))))*((phys.c_wAr)^(-(-1)))"));
        // the rate constant given reaches the model; the species' source is not defined on the reaction
        assertTrue(out.contains("parameter kf_1 = 3e-14"));
        assertFalse(out.contains("variable R_w"));
        assertTrue(out.contains("ReactionRateEquations2"));
        assertTrue(out.contains("created feature e (Species)"));
        assertTrue(out.contains("created feature Ar (Species)"));
    }

    /** Cross-section data: the rate reads the interpolation and approximation functions that the reaction defines. */
    @Test
    void theRateFromCrossSectionDataReadsTheFunctionsDefined() throws Exception {
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        new Run(new PrintStream(printed, true)).run(new String[]{"physics=Plasma",
                "DiffusionModel.DiffusionModel=MixtureAveraged", "Migration.Migration=0", "Convection.Convection=0",
                "simprop.rSequenceNo=0", "simprop.sSequenceNo=0", "simprop.rsSequenceNo=0",
                "reaction.features.ElectronImpactReactionFeature", "formula=e+Ar=>2e+Ar+", "type=Ionization", "de=15.8",
                "SpecifyReactionUsing=UseCrossSectionData", "xdata=15.8,20,50,100", "ydata=0,1e-21,2e-20,3e-20",
                "eedf=Druyvesteyn"});
        String out = printed.toString();

        assertTrue(out.contains("function sig_1_phys = Interpolation"), out);
        assertTrue(out.contains("variable sigt = sig_1_phys(eps)"), out);
        assertTrue(out.contains("variable kf_1 = kfx_1(log((abs(phys.ebar))+(eps)))"), out);
        assertTrue(out.contains("funcname=kfx_1 "), out);
        assertTrue(out.contains("*f_1_phys1(eps,phi,g,b1,b2)"), out);
    }
}
