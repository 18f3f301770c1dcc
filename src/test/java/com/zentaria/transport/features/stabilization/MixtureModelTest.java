/*
 * Runs the mixture model features through the launcher and checks the printed log for exact
 * expressions. These cover viscosity, slip and dispersed velocity, continuity with mass transfer,
 * phase properties, stabilization variants, the turbulent k-epsilon terms and the momentum tau.
 * Each test gives the full argument list, with fields first and then features and settings in
 * order, because later features use variables that earlier ones define, such as uslip, cd and a.
 * Some assertions match only a fragment of a long expression, so the check does not depend on the
 * rest of its text.
 */
package com.zentaria.transport.features.stabilization;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zentaria.host.Run;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import org.junit.jupiter.api.Test;

class MixtureModelTest {

    /**
     * Returns the log of one launcher run, not the model entries.
     */
    private static String run(String... args) throws Exception {
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        new Run(new PrintStream(printed, true)).run(args);
        return printed.toString();
    }

    @Test
    void mixtureDomainWithKriegerViscosityAndSlip() throws Exception {
        // Both stabilization switches are 0, so the log holds only the physics terms. The four
        // phase properties follow MixtureFeature.
        String printed = run("sdim=2", "study=transient", "fields=u:VELOCITY,p:PRESSURE,phid:DISPERSEDPHASEVOLUMEFRACTION",
                "features.stabilization.SlipModelFeature", "SlipModel=HadamardRybczynski",
                "features.stabilization.InterfacialAreaFeature", "features.stabilization.DispersedPhaseFeature",
                "features.stabilization.SystemStabilization", "StreamlineDiffusionMixtureModel=0",
                "CrosswindDiffusionMixtureModel=0",
                "features.stabilization.MixtureFeature", "rhoc=1000", "muc=1e-3", "rhod=1.2", "mud=2e-5");
        // Krieger viscosity with the ratio capped at 0.999. For example, phidReg=phimax gives a
        // ratio of 1, capped to 0.999, so the base is 0.001 rather than 0 under the negative
        // exponent -2.5*phimax.
        assertTrue(printed.contains("variable mu = (muc)*(((1)-(min((phidReg)/(phimax),0.999)))^((phimax)*(-2.5)))"));
        // The dispersed velocity is u plus (1-cd) times uslip.
        assertTrue(printed.contains("variable ud = (u)+(((1)-(cd))*(uslip))"));
        // the slip stress rho*cd*(1-cd)*uslip*uslip in the momentum equation
        assertTrue(printed.contains("((((phys.rho)*(phys.cd))*((1)-(phys.cd)))*((phys.uslip)*(transpose(phys.uslip))))"));
        // continuity with the mass transfer over the dispersed phase density, as in the displayed equation
        assertTrue(printed.contains("((phys.mdc)/(phys.rhod))))+((phys.rhoc)*(div(u))))*(test(p)))"));
        // The LaTeX of the displayed equation shows the same mdc over rhod term, so the weak form
        // and the display are checked together.
        assertTrue(printed.contains("\\frac{m_{\\textrm{dc}}}{\\rho_{\\textrm{d}}}\\right\\}"));
        // the interfacial area that the two-film mass transfer multiplies by
        assertTrue(printed.contains("variable a = ((phidReg)*(6))/(diam)"));
        // phid is transported with the dispersed velocity ud.
        assertTrue(printed.contains("weak mp5 = (grad(test(phid))).((phid)*(phys.ud))"));
    }

    @Test
    void mixtureDeclaresThePhasesDensitiesAndViscosities() throws Exception {
        // Only rhoc and mud are set; each property reports its phase and keeps its own name as the
        // default.
        String printed = run("sdim=2", "study=transient", "fields=u:VELOCITY,p:PRESSURE,phid:DISPERSEDPHASEVOLUMEFRACTION",
                "features.stabilization.MixtureFeature", "rhoc=1000", "mud=2e-5");
        assertTrue(printed.contains("property rhoc = 1000  (Density,_continuous_phase)  default rhoc  [of phase ContinuousPhase]"));
        assertTrue(printed.contains("property mud = 2e-5  (Dynamic_viscosity,_dispersed_phase)  default mud  [of phase DispersedPhase]"));
    }

    @Test
    void petrovGalerkinStreamlineDiffusionOfTheDispersedPhaseUsesItsResidual() throws Exception {
        // Streamline diffusion of the dispersed phase transport with the Petrov-Galerkin method.
        String printed = run("sdim=2", "fields=u:VELOCITY,p:PRESSURE,phid:DISPERSEDPHASEVOLUMEFRACTION",
                "features.stabilization.InterfacialAreaFeature", "features.stabilization.StabilizationFeature",
                "StreamlineDiffusion_dpt=1", "StreamlineDiffusion_dptMethod=PetrovGalerkin");
        // The residual is the time derivative plus div(phid*ud) plus mdc/rhod.
        assertTrue(printed.contains("variable res_phid = ((d(phid,t))+(div((phid)*(phys.ud))))+((phys.mdc)/(phys.rhod))"));
        assertTrue(printed.contains("*(phys.res_phid))/(sqrt("));
        // The isotropic coefficient deliddpt does not appear with this method.
        assertTrue(!printed.contains("phys.deliddpt"));
    }

    @Test
    void anisotropicStreamlineDiffusionOfTheMomentumStaysFiniteAtZeroVelocity() throws Exception {
        // Streamline diffusion of the momentum with the anisotropic method.
        String printed = run("sdim=2", "fields=u:VELOCITY,p:PRESSURE,phid:DISPERSEDPHASEVOLUMEFRACTION",
                "features.stabilization.InterfacialAreaFeature", "features.stabilization.StabilizationFeature",
                "StreamlineDiffusion_mt=1", "StreamlineDiffusion_mtMethod=AnisotropicDiffusion");
        // divided by sqrt(u.u+eps), as the dispersed phase terms are, not by norm(u), which is 0 where u is
        assertTrue(printed.contains("*(((grad(test(u)))*(u)).((grad(u))*(u))))/(sqrt(((u).(u))+(eps))))"));
    }

    @Test
    void turbulentMixtureSolvesKEpsilonAndDispersesThePhase() throws Exception {
        // Adds the k and ep fields and RANS turbulence to the mixture. The assertions check the
        // turbulent viscosity, the dispersion drift in ud, the k source and the viscous stress
        // with mu+muT.
        String printed = run("sdim=2",
                "fields=u:VELOCITY,p:PRESSURE,phid:DISPERSEDPHASEVOLUMEFRACTION,k:TURBULENTKINETICENERGY,ep:TURBULENTDISSIPATIONRATE",
                "features.stabilization.SlipModelFeature", "features.stabilization.InterfacialAreaFeature",
                "features.stabilization.DispersedPhaseFeature", "features.boundary.TurbulenceFeature4", "TurbulenceModelType=RANS",
                "features.stabilization.SystemStabilization", "StreamlineDiffusionMixtureModel=0", "CrosswindDiffusionMixtureModel=0",
                "features.stabilization.MixtureFeature");
        // The floors at eps keep muT finite where k or ep is 0.
        assertTrue(printed.contains("variable muT = (((phys.rho)*(phys.C_mu))*((max(k,eps))^(2)))/(max(ep,eps))"));
        // The turbulent dispersion drift Dmd*grad(phid) is divided by max(phidReg,eps), so the
        // division stays finite where phidReg is 0.
        assertTrue(printed.contains("variable ud = ((u)+(((1)-(cd))*(uslip)))-(((phys.Dmd)*(grad(phid)))/(max(phidReg,eps)))"));
        assertTrue(printed.contains("+(((phys.Pk)-((phys.rho)*(ep)))*(test(k)))"));
        assertTrue(printed.contains("((phys.mu)+(phys.muT))*((grad(u))+(transpose(grad(u))))"));
    }

    @Test
    void momentumTauTakesTheViscousTermWithoutTheVelocity() throws Exception {
        // A transient study, so tau_m takes the rho^2/dt^2 term.
        String printed = run("sdim=2", "study=transient", "fields=u:VELOCITY:u/v/w,p:PRESSURE,phid:DISPERSEDPHASEVOLUMEFRACTION",
                "features.stabilization.DispersedPhaseFeature", "features.stabilization.SystemStabilization",
                "features.stabilization.MixtureFeature");
        // tau_m = 0.5/sqrt(rho^2/dt^2 + 4*mu^2*G:G + rho^2*u.G.u): its viscous term does not vanish or blow up with u
        String tauM = printed.substring(printed.indexOf("variable tau_m = ")).split("\n")[0];
        // The viscous term 4*mu^2*emetric2_spatial sits beside the convective rho^2 term, and the
        // velocity magnitude does not appear in tau_m.
        assertTrue(tauM.contains("+(((4)*((phys.mu)^(2)))*(emetric2_spatial)))+(((phys.rho)^(2))*(emetric_spatial("));
        assertTrue(!tauM.contains("velocityMagnitude"));
    }

    @Test
    void streamlineDiffusionWeighsEachResidualWithItsOwnTauAndReachesTheWeakForm() throws Exception {
        // Only crosswind diffusion is switched off; streamline diffusion is on by default.
        String printed = run("sdim=2", "fields=u:VELOCITY:u/v/w,p:PRESSURE,phid:DISPERSEDPHASEVOLUMEFRACTION",
                "features.stabilization.SlipModelFeature", "features.stabilization.InterfacialAreaFeature",
                "features.stabilization.DispersedPhaseFeature", "features.stabilization.SystemStabilization",
                "CrosswindDiffusionMixtureModel=0", "features.stabilization.MixtureFeature");
        // p, u (u, v, out of plane 0 in 2D), phid
        assertTrue(printed.contains("{tau_c,tau_m,tau_m,tau_m,tau_phid,0}"));
        assertTrue(printed.contains("{res_p,res_u,res_v,0,res_phid,0}"));
        // The streamline term reaches the weak form under the name streamlinemm, while crosswindmm
        // must not appear.
        assertTrue(printed.contains("weak mp5 = phys.streamlinemm"));
        assertTrue(!printed.contains("phys.crosswindmm"));
    }
}
