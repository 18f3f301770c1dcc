/*
 * Checks what the launcher prints when electron impact reactions and their species are set up in
 * the heavy species interface. Each test passes an argument list to Run, with a PrintStream over
 * an in-memory buffer, then searches the captured text for property, variable, field and function
 * lines. Settings come as "key=value" strings after a feature path and belong to that feature. The
 * plasma helper puts the shared interface settings first and keeps the returned model in a field,
 * which two checks read for the contents of interpolation tables.
 */
package com.zentaria.transport.reaction.features;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zentaria.applapi.Appl2Model;
import com.zentaria.host.Run;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.stream.Stream;
import org.junit.jupiter.api.Test;

class ElectronImpactReactionFeatureTest {

    @Test
    void anElectronImpactReactionIsIrreversibleAndCreatesItsSpecies() throws Exception {
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // The autoflushing PrintStream writes each line into the buffer as it is printed, so
        // toString after run returns the whole log. With both sequence counters set to 0, the
        // reaction added here is printed with index 1, as r_1 and kf_1.
        new Run(new PrintStream(printed, true)).run(new String[]{"physics=HeavySpecies",
                "DiffusionModel.DiffusionModel=MixtureAveraged", "simprop.rSequenceNo=0", "simprop.sSequenceNo=0",
                "reaction.features.ElectronImpactReactionFeature", "formula=e+Ar=>e+Ar", "kf=3e-14"});
        String out = printed.toString();

        // The "=>" arrow gives the irreversible rate type. In the rate below, each reactant's
        // exponent is its negated stoichiometric coefficient: e and Ar each enter with -1, printed
        // as -(-1), that is first order.
        assertTrue(out.contains("property rType = irrev"));
        // its species are defined (by their names), so the rate is of their concentrations
        assertTrue(out.contains("variable r_1 = ((phys.kf_1)*((phys.c_we)^(-(-1))))*((phys.c_wAr)^(-(-1)))"));
        // the rate constant given reaches the model; the species' source is not defined on the reaction
        assertTrue(out.contains("parameter kf_1 = 3e-14"));
        assertFalse(out.contains("variable R_w"));
        assertTrue(out.contains("ReactionRateEquations2"));
        // The formula's two distinct names each create one Species feature, although both names
        // appear on both sides of the arrow.
        assertTrue(out.contains("created feature e (Species)"));
        assertTrue(out.contains("created feature Ar (Species)"));
        // in the heavy species interface, the species' fields are the concentrations that the rate reads
        assertTrue(out.contains("field phys.c_we = CONCENTRATION"));
        assertTrue(out.contains("field phys.c_wAr = CONCENTRATION"));
    }

    /**
     * Overwritten by every plasma call, so a test reads the functions of the latest launch after
     * checking its output.
     */
    private Appl2Model model;

    /** What the launcher printed for the plasma interface's species and reactions given. */
    private String plasma(String... args) throws Exception {
        // The shared settings switch off migration and convection and zero the three sequence
        // counters. Stream.concat places them before the caller's feature arguments in one array.
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        String[] settings = {"physics=HeavySpecies", "DiffusionModel.DiffusionModel=MixtureAveraged", "Migration.Migration=0",
                "Convection.Convection=0", "simprop.rSequenceNo=0", "simprop.sSequenceNo=0", "simprop.rsSequenceNo=0"};
        model = new Run(new PrintStream(printed, true)).run(Stream.concat(Stream.of(settings), Stream.of(args)).toArray(String[]::new));
        return printed.toString();
    }

    @Test
    void anIonOfConstantMobilityTakesTheMobilityGiven() throws Exception {
        // Two species features, the neutral Ar and the ion Ar+, whose "+" appears as "_1p" in
        // um_wAr_1p. With the mobility specified and the diffusivity computed, the constant 0.02
        // is printed as the mobility's expression.
        String out = plasma("reaction.features.ElectronImpactReactionFeature2", "resource=Species", "specName=Ar",
                "reaction.features.ElectronImpactReactionFeature2", "resource=Species", "specName=Ar+", "sType=ion",
                "MobilityDiffusivitySpecification=SpecifyMobilityComputeDiffusivity", "ConstantMobility=0.02");

        assertTrue(out.contains("variable um_wAr_1p = 0.02  [dim 2 [1]]"));
    }

    @Test
    void lookupTablesGiveTheRateOrTownsendCoefficientOverTheMeanEnergy() throws Exception {
        // The three x and y rate points become an interpolation function, and kf_1 evaluates it at
        // the mean energy phys.ebar.
        String out = plasma("reaction.features.ElectronImpactReactionFeature", "formula=e+Ar=>2e+Ar+", "type=Ionization",
                "de=15.8", "SpecifyReactionUsing=UseLookupTable", "xratedata=0,1,10", "yratedata=0,1e-16,1e-14");

        assertTrue(out.contains("variable kf_1 = phys.kf_interp(phys.ebar)  [dim 2 [1]]"));
        // table[2][1] is the third row's second column, the last y value 1e-14. In the Townsend
        // case below, table[2][0] is the last x value 1000.
        assertEquals("1e-14", model.getModel().func("kf_interp").getString("table[2][1]"));

        // UseTownsend reads the xtownratedata/ytownratedata pair instead and defines alpha_1
        // through alpha_interp rather than kf_1 through kf_interp.
        out = plasma("reaction.features.ElectronImpactReactionFeature", "formula=e+Ar=>2e+Ar+", "type=Ionization",
                "de=15.8", "SpecifyReactionUsing=UseLookupTable", "RateConstantForm=UseTownsend",
                "xtownratedata=0,100,1000", "ytownratedata=0,1e-22,1e-20");
        assertTrue(out.contains("variable alpha_1 = phys.alpha_interp(phys.ebar)  [dim 2 [1]]"));
        assertEquals("1000", model.getModel().func("alpha_interp").getString("table[2][0]"));
    }

    /** Cross-section data: the rate reads the interpolation and approximation functions that the reaction defines. */
    @Test
    void theRateFromCrossSectionDataReadsTheFunctionsDefined() throws Exception {
        // Passing out as the assertion message prints the whole log when a check fails. kf_1 is
        // kfx_1 evaluated at the log of |ebar| plus eps. The last check finds the Druyvesteyn
        // distribution function f_1_phys1 as a factor in a printed product.
        String out = plasma("reaction.features.ElectronImpactReactionFeature", "formula=e+Ar=>2e+Ar+", "type=Ionization",
                "de=15.8", "SpecifyReactionUsing=UseCrossSectionData", "xdata=15.8,20,50,100", "ydata=0,1e-21,2e-20,3e-20",
                "eedf=Druyvesteyn");

        assertTrue(out.contains("function sig_1_phys = Interpolation"), out);
        assertTrue(out.contains("variable sigt = sig_1_phys(eps)"), out);
        assertTrue(out.contains("variable kf_1 = kfx_1(log((abs(phys.ebar))+(eps)))"), out);
        assertTrue(out.contains("funcname=kfx_1 "), out);
        assertTrue(out.contains("*f_1_phys1(eps,phi,g,b1,b2)"), out);
    }

    @Test
    void aReactionsOwnGeneralizedEedfTakesItsOwnPowerLaw() throws Exception {
        String out = plasma("reaction.features.ElectronImpactReactionFeature", "formula=e+Ar=>e+Ars", "type=Excitation",
                "de=11.5", "SpecifyReactionUsing=UseCrossSectionData", "xdata=11.5,20,100", "ydata=0,3e-21,6e-21",
                "eedf=Generalized", "g=1.5");

        // With g=1.5, beta1 is printed with g substituted and not simplified. The gamma arguments
        // are 5/(1.5*2) = 5/3 and 3/(1.5*2) = 1, raised to 3/2 and -5/2.
        assertTrue(out.contains("variable beta1 = ((gamma((5)/((1.5)*(2))))^(3/2))*((gamma((3)/((1.5)*(2))))^(-5/2))"), out);
    }
}
