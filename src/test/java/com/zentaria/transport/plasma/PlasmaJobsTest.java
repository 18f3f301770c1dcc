/*
 * Drives the plasma interfaces and features through the launcher and checks both the model's
 * entries and the launcher's printed text. The run method returns the entries of the resulting
 * model, joined one per line. Everything the launcher prints accumulates in the printed buffer,
 * which is never cleared, so a test that calls run twice sees both runs' output there while each
 * returned string covers a single model. The created helper reads "created feature" lines from
 * that buffer, and the resource helper locates the cross-section files that the import tests pass
 * as Filepath.
 */
package com.zentaria.transport.plasma;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zentaria.applapi.Appl2Model;
import com.zentaria.host.Run;
import com.zentaria.model.util.MultiphysicsException;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.stream.Collectors;
import org.junit.jupiter.api.Test;

/** The plasma jobs J49-J54 through the launcher. */
class PlasmaJobsTest {

    /**
     * Shared by run and created, and written by every launcher started in the same test.
     */
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();

    /**
     * Returns only the model's entries. Equation displays, property lines and created-feature
     * lines are read from printed instead.
     */
    private String run(String... args) throws Exception {
        Appl2Model model = new Run(new PrintStream(printed, true)).run(args);
        return model.getEntries().stream().map(Object::toString).collect(Collectors.joining("\n"));
    }

    /** The line that the launcher printed for a created feature. */
    private String created(String tag) {
        // The trailing space after the tag keeps "ei1" from matching "ei10". If no line matches,
        // an empty string is returned, so a following contains check fails instead of throwing.
        return printed.toString().lines().filter(l -> l.startsWith("created feature " + tag + " ")).findFirst().orElse("");
    }

    private String resource(String name) throws Exception {
        // A relative name resolves against this class's package on the test classpath. A missing
        // file makes getResource return null, and toURI then throws a NullPointerException.
        return new File(getClass().getResource(name).toURI()).getPath();
    }

    @Test
    void driftDiffusionInterfaceDefinesElectronTransport() throws Exception {
        // No uselog setting is given, so densities are solved in the log form, where Ne is the
        // logarithm of ne.
        String defined = run("sdim=2", "ebarconst.ebarconst=0", "plasma.DriftDiffusionInterface",
                "plasma.StabilizationSettings", "plasma.ElectronInitFeature",
                "plasma.PlasmaInitialization", "quantity=ELECTRICPOTENTIAL,TEMPERATURE", "V=0", "T=300",
                "plasma.DriftDiffusionFeature", "u=1,0,0");

        // ne = exp(Ne) recovers the density from the log variable.
        assertTrue(defined.contains("variable ne = exp(Ne)  [dim 2 [1]]"));
        // The electron flux is drift, -mue*E*ne, minus diffusion, De*grad(ne).
        assertTrue(defined.contains("variable Gamma = (-(((phys.mue)*(E))*(ne)))-((phys.De)*(grad(ne)))  [dim 2 [1]]"));
        assertTrue(defined.contains("weak phys = (-((phys.ne)*((d(Ne,t))*(test(Ne)))))+((phys.gflux_ne).(test(grad(Ne))))"));
        assertTrue(defined.contains("weak phys = (phys.Pcap)*(test(En))"));
        assertTrue(defined.contains("init En = log((ebarinit)*(neinit))  [dim 2 [1]]"));
        assertTrue(defined.contains("init T = 300  [dim 2 [1]]"));
        // without ReducedProps the interface takes its own mobility mue, not muN/Nn
        assertTrue(defined.contains("variable De = (phys.mue)*(phys.Te)  [dim 2 [1]]"));
        assertFalse(defined.contains("variable mue = (muN)/(Nn)"));
        assertTrue(defined.contains("weak vel5 = ((phys.ne)*((u).(grad(Ne))))*(test(Ne))  [dim 2 [1]]"));
        // printed still holds only this first run, since the later runs in this test come after
        // this check.
        assertTrue(printed.toString().contains("  \\mathbf{\\mathbf{E} = -\\nabla V}"));

        // a value given after the interface is the interface's own: its transport properties from lookup tables
        defined = run("sdim=2", "ebarconst.ebarconst=0", "plasma.DriftDiffusionInterface",
                "SpecifyElectronDensityAndEnergy=UseLookupTables");
        // Setting SpecifyElectronDensityAndEnergy right after the interface makes mue an
        // interpolation of the mean energy ebar.
        assertTrue(defined.contains("variable mue = phys.mue_interp(phys.ebar)"));
        // the magnetic mobility tensor of the components of B
        defined = run("sdim=2", "ebarconst.ebarconst=0", "plasma.DriftDiffusionInterface", "TensorElectronProps=1");
        // The nine entries place (mudc)^(-1) at positions 0, 4 and 8 and the components of B
        // antisymmetrically elsewhere, and mue is the inverse of that matrix.
        assertTrue(defined.contains("variable mue = inv({(mudc)^(-1),-(B[2]),B[1],B[2],(mudc)^(-1),-(B[0]),-(B[1]),B[0],"
                + "(mudc)^(-1)})"));
    }

    @Test
    void hostDefinesTheActiveVariablesThatTheInterfaceDeclares() throws Exception {
        String defined = run("sdim=2", "ebarconst.ebarconst=0", "plasma.DriftDiffusionInterface", "mue=3E4[m^2/(V*s)]",
                "plasma.PlasmaInitialization", "quantity=ELECTRICPOTENTIAL,TEMPERATURE");

        // the mobility that the user gives is defined; muen, active only under SpecifyAll, is the hook's alone
        assertTrue(defined.contains("variable mue = 3E4[m^2/(V*s)]  [dim 2 [1]]"));
        // muen is derived from mue by the factor 5/3, so mue = 3E4 gives 5E4.
        assertTrue(defined.contains("variable muen = (phys.mue)*(5/3)"));
        // Two spaces after the equals sign would mark an empty definition of muen from its
        // property. That must not appear.
        assertFalse(defined.contains("variable muen =  "));
        // a variable that a hook defined is not defined again from its property
        defined = run("sdim=2", "ebarconst.ebarconst=0", "plasma.DriftDiffusionInterface",
                "SpecifyElectronDensityAndEnergy=UseLookupTables");
        // mue already comes from the lookup interpolation, so no property value may define it a
        // second time.
        assertFalse(defined.contains("variable mue = 4E4"));
    }

    @Test
    void linearFormulationConvectsTheDensitiesThemselves() throws Exception {
        // uselog=linear makes Ne and En the densities themselves.
        String defined = run("sdim=2", "uselog.uselog=linear", "ebarconst.ebarconst=0", "plasma.DriftDiffusionInterface",
                "plasma.ElectronInitFeature", "neinit=2e15", "ebarinit=3", "plasma.DriftDiffusionFeature", "u=2,1");

        // The velocity 2,1 enters as u, with no ne factor, in both the density and the energy
        // equation.
        assertTrue(defined.contains("weak vel3 = ((u).(grad(Ne)))*(test(Ne))  [dim 2 [1]]"));
        assertTrue(defined.contains("weak vel3 = ((u).(grad(En)))*(test(En))  [dim 2 [1]]"));
    }

    @Test
    void linearFormulationTakesTheEnergyDensityAsDensityTimesMeanEnergy() throws Exception {
        // The constant mean energy of 6 comes from the plasma initialization, given after an
        // electron initialization with ebarinit = 3.
        String defined = run("sdim=2", "uselog.uselog=linear", "ebarconst.ebarconst=1", "plasma.DriftDiffusionInterface",
                "plasma.ElectronInitFeature", "neinit=2e15", "ebarinit=3",
                "plasma.PlasmaInitialization", "quantity=ELECTRICPOTENTIAL", "ebarinit=6");

        // both initial values and the constant mean energy give En = ne*ebar, as the log form gives log(ne*ebar)
        assertTrue(defined.contains("init En = (ebarinit)*(neinit)  [dim 2 [1]]"));
        // The trailing space rules out an initial value of ebarinit alone, without the neinit
        // factor.
        assertFalse(defined.contains("init En = ebarinit "));
        // The linear constraint sets En = ne*6 directly.
        assertTrue(defined.contains("weak phys = ((En)-((phys.ne)*6))*(test(En))  [dim 2 [1]]"));
    }

    @Test
    void constantMeanEnergyReplacesTheEnergyEquation() throws Exception {
        // With no initialization given, the constant mean energy is 3.
        String defined = run("sdim=2", "ebarconst.ebarconst=1", "plasma.DriftDiffusionInterface");

        // The energy equation is replaced by the constraint En = log(ne*3), so the energy flux
        // term must be absent.
        assertTrue(defined.contains("weak phys = ((En)-(log((phys.ne)*3)))*(test(En))  [dim 2 [1]]"));
        assertFalse(defined.contains("gflux_en).(test(grad(En)))"));
        assertTrue(printed.toString().contains("equation display PlasmaElectronEquations:"));

        // the constant mean energy is the initial one that the interface's initial values give
        defined = run("sdim=2", "ebarconst.ebarconst=1", "plasma.DriftDiffusionInterface", "plasma.PlasmaInitialization",
                "quantity=ELECTRICPOTENTIAL", "ebarinit=6");
        assertTrue(defined.contains("weak phys = ((En)-(log((phys.ne)*6)))*(test(En))  [dim 2 [1]]"));
    }

    @Test
    void heavySpeciesInterfaceDefinesMixtureAveragedFluxes() throws Exception {
        // Only the N2 species comes from the mass constraint (FromMassConstraint=1); Ar is solved.
        String defined = run("sdim=2", "physics=HeavySpecies", "DiffusionModel.DiffusionModel=MixtureAveraged",
                "Migration.Migration=0", "Convection.Convection=1", "plasma.ConvectionDiffusionInterface",
                "reaction.features.SpeciesFeature", "specName=Ar", "FromMassConstraint=0",
                "reaction.features.SpeciesFeature", "specName=N2", "FromMassConstraint=1",
                "plasma.SpeciesConstraints");

        // the species from the mass constraint is the interface's variable phys.wN2
        assertTrue(defined.contains("variable F = (1)/(((0)+((wAr)/(phys.M_wAr)))+((phys.wN2)/(phys.M_wN2)))"));
        // each species defines its molar mass under the name that the interface reads
        assertTrue(defined.contains("variable M_wAr = 0.032"));
        assertTrue(defined.contains("variable phi_wAr_wN2 = ((((((phys.eta_wAr)/(phys.eta_wN2))^(1/2))"
                + "*(((phys.M_wN2)/(phys.M_wAr))^(1/4)))"));
        // The mixture-averaged diffusivity is (1 - wAr) over the sum of the other species' mole
        // fraction divided by the binary diffusivity, with the denominator wrapped in nojac.
        assertTrue(defined.contains("variable Dm_wAr = ((-(wAr))+(1))/(nojac((0)+((phys.x_wN2)/(phys.Dik_wAr_wN2))))"));
        assertTrue(defined.contains("variable Dm_wN2 = ((-(phys.wN2))+(1))/("));
        assertTrue(defined.contains("variable j_wN2 = -(((((phys.rho)*(Dm_wN2))*(grad(phys.wN2)))"));
        assertTrue(defined.contains("constraint SpeciesConstraint4 = (wAr)-(src2dst_SpeciesConstraint4(wAr))"));
        assertFalse(defined.contains("(wN2)-(src2dst"));
    }

    @Test
    void logFormulationConstrainsTheSpeciesField() throws Exception {
        // The three sequence numbers are set to 0, and uselog=log turns the species fields into
        // capitalized log variables such as WArs.
        String defined = run("sdim=2", "physics=HeavySpecies", "simprop.rSequenceNo=0", "simprop.sSequenceNo=0",
                "simprop.rsSequenceNo=0", "DiffusionModel.DiffusionModel=MixtureAveraged", "uselog.uselog=log",
                "Migration.Migration=0", "Convection.Convection=1", "plasma.ConvectionDiffusionInterface",
                "reaction.features.ElectronImpactReactionFeature2", "resource=Species", "specName=Ar", "FromMassConstraint=1",
                "reaction.features.ElectronImpactReactionFeature2", "resource=Species", "specName=Ars",
                "plasma.SpeciesConstraints");

        // The constraint is on the log field WArs, not on a mass fraction.
        assertTrue(defined.contains("constraint SpeciesConstraint4 = (WArs)-(src2dst_SpeciesConstraint4(WArs))"));
        // the convective flux over the interface's velocity u
        assertTrue(defined.contains("weak flux1 = (phys.rho)*((((WArs)*(u)).(normal))*(test(WArs)))"));
    }

    @Test
    void deactivatedSpeciesIsLeftOutOfTheMixture() throws Exception {
        // Xe is deactivated through the species constraints feature, and its M=0.131 is given
        // anyway.
        String defined = run("sdim=2", "physics=HeavySpecies", "DiffusionModel.DiffusionModel=MixtureAveraged",
                "Migration.Migration=0", "Convection.Convection=1", "plasma.ConvectionDiffusionInterface",
                "reaction.features.SpeciesFeature", "specName=Ar", "FromMassConstraint=0",
                "reaction.features.SpeciesFeature", "specName=Xe", "FromMassConstraint=0", "M=0.131",
                "reaction.features.SpeciesFeature", "specName=He", "FromMassConstraint=1", "M=0.004",
                "plasma.SpeciesConstraints", "deactivate=Xe");

        // F sums only Ar and He. A Xe term, or any unE_wXe variable, must not appear.
        assertTrue(defined.contains("variable F = (1)/(((0)+((wAr)/(phys.M_wAr)))+((phys.wHe)/(phys.M_wHe)))"));
        assertFalse(defined.contains("unE_wXe"));
    }

    @Test
    void deactivatedIonIsLeftOutOfTheMassConstraint() throws Exception {
        // The species names map "+" to "_1p": Ar+ is wAr_1p and Ar2+ is Ar2_1p, which is the name
        // deactivate uses.
        String defined = run("sdim=3", "physics=HeavySpecies", "simprop.rSequenceNo=0", "simprop.sSequenceNo=0",
                "simprop.rsSequenceNo=0", "DiffusionModel.DiffusionModel=MixtureAveraged", "Migration.Migration=1",
                "Convection.Convection=0", "plasma.ConvectionDiffusionInterface",
                "reaction.features.ElectronImpactReactionFeature2", "resource=Species", "specName=Ar", "FromMassConstraint=1",
                "reaction.features.ElectronImpactReactionFeature2", "resource=Species", "specName=Ar+",
                "reaction.features.ElectronImpactReactionFeature2", "resource=Species", "specName=Ar2+", "M=0.08",
                "deactivate=Ar2_1p");

        // With Ar2+ deactivated, the Ar mass constraint subtracts only wAr_1p from 1.
        assertTrue(defined.contains("variable phys.wAr = (1)-(wAr_1p)  [dim 3 [1]]"));
    }

    @Test
    void ficksLawOutflowReadsTheSpeciesDiffusivity() throws Exception {
        String defined = run("sdim=2", "physics=HeavySpecies", "simprop.rSequenceNo=0", "simprop.sSequenceNo=0",
                "simprop.rsSequenceNo=0", "DiffusionModel.DiffusionModel=FicksLaw", "Migration.Migration=1",
                "Convection.Convection=0", "plasma.ConvectionDiffusionInterface",
                "reaction.features.ElectronImpactReactionFeature2", "resource=Species", "specName=Ar", "FromMassConstraint=1",
                "reaction.features.ElectronImpactReactionFeature2", "resource=Species", "specName=Xe");

        // Under Fick's law the term with grad(F)/F uses the species diffusivity Dfs_wXe, dotted
        // with a.
        assertTrue(defined.contains("+((a).((((phys.rho)*(wXe))*(phys.Dfs_wXe))*((grad(phys.F))/(phys.F)))))*(test(wXe)))"));
    }

    @Test
    void ionDiffusivityFromItsMobilityEntersItsFluxes() throws Exception {
        String[] args = {"sdim=2", "physics=HeavySpecies", "simprop.rSequenceNo=0", "simprop.sSequenceNo=0",
                "simprop.rsSequenceNo=0", "DiffusionModel.DiffusionModel=MixtureAveraged", "Migration.Migration=1",
                "Convection.Convection=0", "plasma.ConvectionDiffusionInterface",
                "reaction.features.ElectronImpactReactionFeature2", "resource=Species", "specName=Ar", "FromMassConstraint=1",
                "reaction.features.ElectronImpactReactionFeature2", "resource=Species", "specName=Ar+",
                "MobilityDiffusivitySpecification=SpecifyMobilityComputeDiffusivity", "ConstantMobility=0.01"};
        // The args array is kept so that the second run can append one setting to it.
        String defined = run(args);

        assertTrue(defined.contains("variable um_wAr_1p = 0.01  "));
        // The Einstein relation gives D = T*k_B*mu/e. For mu = 0.01 and T = 300 K, that is about
        // 0.01*0.02585 = 2.6e-4.
        assertTrue(defined.contains("variable Dm_wAr_1p = (((phys.T)*(k_B_const))*(um_wAr_1p))/(e_const)"));
        // The diffusive term, the term with grad(F)/F and the thermal flux all use the derived
        // diffusivity phys.Dm_wAr_1p.
        assertTrue(defined.contains("variable j_wAr_1p = -(((((phys.rho)*(phys.Dm_wAr_1p))*(grad(wAr_1p)))"
                + "+((((phys.rho)*(wAr_1p))*(phys.Dm_wAr_1p))*((grad(phys.F))/(phys.F))))+(Tflux__wAr_1p))"));
        // the local field approximation's ion temperature is only that of a looked-up mobility
        String[] withApproximation = Arrays.copyOf(args, args.length + 1);
        // The copy is one element longer, so the approximation flag lands in slot 18, after
        // ConstantMobility, and the earlier settings stay unchanged.
        withApproximation[args.length] = "LocalFieldApproximation=1";
        // The mobility is a constant, not a looked-up value, so the diffusivity keeps the
        // temperature phys.T even with the local field approximation.
        assertTrue(run(withApproximation).contains("variable Dm_wAr_1p = (((phys.T)*(k_B_const))*(um_wAr_1p))/(e_const)"));
    }

    @Test
    void quasiNeutralIonDefinesItsInitialDensityOnceFromTheElectrons() throws Exception {
        String defined = run("sdim=2", "physics=HeavySpecies", "simprop.rSequenceNo=0", "simprop.sSequenceNo=0",
                "simprop.rsSequenceNo=0", "DiffusionModel.DiffusionModel=MixtureAveraged", "Migration.Migration=1",
                "Convection.Convection=0", "plasma.ConvectionDiffusionInterface",
                "reaction.features.ElectronImpactReactionFeature2", "resource=Species", "specName=Ar", "FromMassConstraint=1",
                "reaction.features.ElectronImpactReactionFeature2", "resource=Species", "specName=Ar+", "sType=ion",
                "InitIon=1");

        // A quasi-neutral ion takes its initial density from the electrons: (neinit - 0)/z. With z
        // = 1 it equals neinit.
        assertTrue(defined.contains("variable n0_wAr_1p = ((phys.neinit)-(0))/(phys.z_wAr_1p)"));
        // The fixed default 1E13 must not be defined in addition.
        assertFalse(defined.contains("variable n0_wAr_1p = 1E13"));
    }

    @Test
    void heavySpeciesInterfaceBuildsMaxwellStefanFluxesFromTheBinaryDiffusivities() throws Exception {
        // no Migration.Migration= : the interface's description takes migration as off
        String defined = run("sdim=2", "physics=HeavySpecies", "DiffusionModel.DiffusionModel=MaxwellStefan",
                "Convection.Convection=1", "plasma.ConvectionDiffusionInterface",
                "reaction.features.SpeciesFeature", "specName=Ar", "FromMassConstraint=0",
                "reaction.features.SpeciesFeature", "specName=O2", "FromMassConstraint=1");

        assertTrue(printed.toString().contains("name: ConvectionDiffusion  descr: Convection_and_diffusion  tag: phys"));
        // The binary diffusivity of Ar and O2 is built from the sum of the two molar masses.
        assertTrue(defined.contains("variable Dik_wAr_wO2 = (((sqrt((((phys.M_wAr)+(phys.M_wO2))"));
        assertTrue(defined.contains("variable Dm_wAr = ((-(wAr))+(1))/(nojac((0)+((phys.x_wO2)/(phys.Dik_wAr_wO2))))"));
        assertTrue(defined.contains("variable j_wAr = -(((((phys.rho)*(Dm_wAr))*(grad(wAr)))"));
        // The mobility property inverts the Einstein relation: um = Dm*e/(k_B*T).
        assertTrue(printed.toString().contains("property um = phys.Dm_wO2*e_const/k_B_const/phys.T  (Mobility)"));
    }

    @Test
    void electronBoundariesDefineWallFluxesConstraintsAndInflux() throws Exception {
        // Each "@" list selects the boundaries of the feature that follows it. The wall is on 1
        // and 2, fixed density and energy on 3, and influx and outlet on 4.
        String defined = run("sdim=2", "ebarconst.ebarconst=0", "plasma.DriftDiffusionInterface",
                "plasma.WallDriftDiffusionFeature", "@1,2", "re=0.1", "ae=1", "thflux=0", "th_ebar=0", "incmig=1",
                "plasma.ElectronDensityEnergyFeature", "@3", "fixne=1", "fixebar=1",
                "plasma.InfluxSource", "@4", "influxne=1", "ne_influx=1e18", "influxen=1", "en_influx=3e18",
                "plasma.ElectronOutletFeature", "@4", "plasma.WeakSurfaceChargeFeature", "ActWeakSurfaceCharge=1");

        // With re = 0.1, the reflection factor (1-re)/(1+re) = 0.9/1.1 ≈ 0.818 multiplies half of
        // nue_th*ne. thflux=0 turns the thermal emission part into +0.
        assertTrue(defined.contains("weak wall2 = (-(((((-(0.1))+(1))/((0.1)+(1)))*(((phys.nue_th)*(phys.ne))*(1/2)))"
                + "-((phys.sflux)+(0))))*(test(Ne))  [dim 1 [1, 2]]"));
        assertTrue(defined.contains("weak wall2 = (phys.enmig_bnd)*(test(En))  [dim 1 [1, 2]]"));
        // fixebar constrains ebar to the wall value on boundary 3.
        assertTrue(defined.contains("constraint ede3 = (phys.ebar)-(phys.ebarwall)  [dim 1 [3]]"));
        // Only the energy influx en_influx is checked, on boundary 4.
        assertTrue(defined.contains("weak flux4 = (phys.en_influx)*(test(En))  [dim 1 [4]]"));
        assertTrue(printed.toString().contains("  variables [\\mathbf{\\Gamma}_e, \\mathbf{\\Gamma}_{\\epsilon}]"));
    }

    @Test
    void electronSourcesAndPowerDepositionAddToTheirEquations() throws Exception {
        // The feature tags epr2, gpd3 and mwp5 follow the order in which the features are named.
        // The inductive deposition is fourth, so the microwave feature gets 5.
        String defined = run("sdim=2", "ebarconst.ebarconst=0", "plasma.DriftDiffusionInterface",
                "plasma.ElectronProductionRateFeature", "Re=1e20", "plasma.PowerDepositionFeature2", "Qgen=1e4",
                "plasma.InductivePowerDepositionFeature", "plasma.MicrowavePowerDeposition");

        assertTrue(defined.contains("weak epr2 = (Re)*(test(Ne))  [dim 2 [1]]"));
        // The deposited power Qgen is divided by the elementary charge e_const before it enters
        // the energy equation.
        assertTrue(defined.contains("weak gpd3 = ((phys.Qgen)/(e_const))*(test(En))  [dim 2 [1]]"));
        assertTrue(defined.contains("variable Qind = (Q)/(e_const)  [dim 2 [1]]"));
        // The microwave feature reuses the variable Qind that the inductive feature defined as
        // Q/e_const.
        assertTrue(defined.contains("weak mwp5 = (phys.Qind)*(test(En))  [dim 2 [1]]"));
    }

    @Test
    void boltzmannSolverDefinesTheTwoTermEquation() throws Exception {
        String defined = run("sdim=1", "eedf.eedf=bolt", "eecolls.eecolls=Off",
                "oscillating.oscillating=Off", "CrossSectionImport.specLabels=Ar",
                "plasma.BoltzmannFeature", "sumisone=1",
                "plasma.CollisionFeatureDefinition", "cSeqNo=7", "formula=e+Ar=>e+Ar", "type=Elastic",
                "mratio=1.36e-5", "targetLabel=Ar", "xdata=0,10,100", "ydata=7.5e-20,1.5e-19,5e-20",
                "plasma.EedfInterface", "plasma.ZeroEnergyFluxFeature", "plasma.EedfSettings", "g=2",
                "plasma.BoltEquationSettings");

        // The two-term equation has drift Wbar*f and diffusion Dbar*d(f,x) against d(test(f),x),
        // plus the source Sb against test(f).
        assertTrue(defined.contains("weak bmdl1 = ((((phys.Wbar)*(f))-((phys.Dbar)*(d(f,x))))*(test(d(f,x))))"
                + "+((phys.Sb)*(test(f)))  [dim 1 [1]]"));
        assertTrue(defined.contains("global phys.lam_phys = phys.unorm"));
        // The rate coefficient carries the collision's sequence number 7 in every name it uses.
        assertTrue(defined.contains("variable k_7 = (phys.kop_7_(((x)*(f))*(phys.sig_7_phys(x))))*(phys.gamma)"));
        // the mole fraction of the collision's target is defined under the collision's number
        assertTrue(defined.contains("variable x_7 = phys.x_Ar  [dim 1 [1]]"));
        assertTrue(defined.contains("variable Rtot = (phys.gamma)*((phys.x_7)*(r_7))"));
        // the EEDF settings' g reaches the analytic EEDF and the Boltzmann settings
        assertTrue(defined.contains("variable fanalytic = (((2)*((g)^(-3/2)))*(phys.beta1))"));
        // With g = 2 the gamma argument is 5/(2*2) = 5/4.
        assertTrue(defined.contains("variable beta1 = ((gamma((5)/((2)*(2))))^(3/2))"));
        // The zero energy flux feature, third in order, constrains f at points 1 and 2.
        assertTrue(defined.contains("constraint zp3 = f  [dim 0 [1, 2]]"));
        assertTrue(defined.contains("init f = f0  [dim 1 [1]]"));
        assertTrue(printed.toString().contains("  S = \\sum{S_{\\textrm{inelastic}}}"));
    }

    @Test
    void analyticEedfIsImposedWithoutTheBoltzmannSolver() throws Exception {
        // An analytic Maxwellian EEDF replaces the Boltzmann solver.
        String defined = run("sdim=1", "eedf.eedf=Maxwellian", "plasma.BoltzmannFeature");

        // The weak term forces f to equal fanalytic.
        assertTrue(defined.contains("weak bmdl1 = ((f)-(phys.fanalytic))*(test(f))  [dim 1 [1]]"));
    }

    @Test
    void collisionsWithoutImportedSpeciesAreRefused() {
        // No species labels are given, so the collision's target cannot be resolved and the
        // launcher must throw a MultiphysicsException.
        assertThrows(MultiphysicsException.class, () -> run("sdim=1", "eedf.eedf=bolt",
                "plasma.BoltzmannFeature", "plasma.CollisionFeatureDefinition", "cSeqNo=1", "type=Elastic",
                "xdata=0,10", "ydata=1e-20,1e-20"));
    }

    @Test
    void crossSectionImportReadsTheKeywordLayout() throws Exception {
        // Only the launcher's side effects are checked, so the model that run returns is ignored.
        run("sdim=1", "physics=HeavySpecies", "DiffusionModel.DiffusionModel=MixtureAveraged", "simprop.rSequenceNo=0",
                "simprop.sSequenceNo=0", "plasma.CrossSectionImportFeature", "Filepath=" + resource("argon_lxcat.txt"));

        assertTrue(printed.toString().contains("property specNames = Ar  (Species_names)"));
        // the imported collisions run their own hooks: each is numbered, on the interface's domain; the elastic energy
        // loss of the first
        assertTrue(printed.toString().contains("  variable de_1 = (((phys.ebar)-(((((phys.T)*(k_B_const))/(e_const))*(3))/(2)))"
                + "*(1.36E-5))*(2)  [dim 1 [1]]"));
        // The exponent -(-1) puts the electron concentration c_we to the first power in the third
        // collision's rate.
        assertTrue(printed.toString().contains("  variable r_3 = ((((phys.kf_3)*((phys.c_we)^(-(-1))))"));
        for (String part : new String[] {"(ElectronImpactReaction)", "formula=e+Ar=>e+Ar ", "type=Elastic",
                "mratio=1.36E-5", "xdata=0.0,10.0,100.0", "ydata=7.5E-20,1.5E-19,5.0E-20"}) {
            // The part string is the failure message, so a failed check names the missing piece.
            assertTrue(created("ei1").contains(part), part);
        }
        // The third collision is an ionization, and its threshold energy de is taken from the
        // file.
        for (String part : new String[] {"formula=e+Ar=>2e+Ar+ ", "type=Ionization", "de=15.76"}) {
            assertTrue(created("ei3").contains(part), part);
        }
    }

    @Test
    void secondCrossSectionImportNumbersItsCollisionsAfterTheFirst() throws Exception {
        run("sdim=1", "physics=HeavySpecies", "DiffusionModel.DiffusionModel=MixtureAveraged", "simprop.rSequenceNo=0",
                "simprop.sSequenceNo=0", "plasma.CrossSectionImportFeature", "Filepath=" + resource("argon_lxcat.txt"),
                "Filepath=" + resource("oxygen_dissociation.txt"));

        // The first file's collisions take ei1 to ei3, so the oxygen dissociation from the second
        // file is numbered ei4.
        assertTrue(created("ei4").contains("formula=e+O2=>e+O+O1d "));
        // created("ei4") is passed as the message, so a failure shows the whole line.
        assertTrue(created("ei4").contains(" cSeqNo=4 "), created("ei4"));
    }

    @Test
    void crossSectionImportKeepsTwoProductsApart() throws Exception {
        run("sdim=1", "physics=HeavySpecies", "DiffusionModel.DiffusionModel=MixtureAveraged", "simprop.rSequenceNo=0",
                "simprop.sSequenceNo=0", "plasma.CrossSectionImportFeature", "Filepath=" + resource("oxygen_dissociation.txt"));

        assertTrue(created("ei1").contains("formula=e+O2=>e+O+O1d "));
        // The second product O1d gets its own created species, with M=0.032 and charge z=0.
        assertTrue(created("O1d").contains("specLabel=O1d  reset=  M=0.032  z=0 "));
    }

    @Test
    void crossSectionImportReadsTheBlockLayoutWithSuperelasticEntry() throws Exception {
        // cSeqNo=0 is given to the block-layout import itself.
        run("sdim=1", "plasma.CrossSectionImportFeature2", "Filepath=" + resource("argon_blocks.txt"), "cSeqNo=0");

        // Both the target Ar and the excited species Ars are listed as species names.
        assertTrue(printed.toString().contains("property specNames = Ar,Ars  (Species_names)"));
        for (String part : new String[] {"(CollisionFeature)", "de=11.55 ", "type=Excitation", "xdata=11.55,15,100",
                "formula=e+Ar=>e+Ars "}) {
            assertTrue(created("ei2").contains(part), part);
        }
        // the reverse flag of the excitation adds its superelastic collision, shifted by the threshold
        for (String part : new String[] {"de=-11.55 ", "xdata=0.0,3.4499999999999993,88.45", "formula=e+Ars=>e+Ar",
                "cSeqNo=3 ", "targetLabel=Ars "}) {
            // The superelastic entry reverses the formula and negates de. Each energy is shifted
            // down by 11.55: 11.55 becomes 0.0, 15 becomes 3.4499999999999993 in double
            // arithmetic, and 100 becomes 88.45.
            assertTrue(created("ei3").contains(part), part);
        }
    }
}
