/*
 * Runs single-phase flow features one job at a time through the host launcher and checks their
 * printed fields, variables, parameters, constraints, weak terms, equation displays, allowed-value
 * lists and solver suggestions. The run helper captures everything Run prints. KEPS and with
 * assemble a 2D k-epsilon RANS prefix followed by feature arguments, so several tests compare a
 * laminar run of a feature with the same feature under k-epsilon. Expected strings are exact
 * fragments of generated expressions, so parenthesization, tag numbering by feature order and
 * trailing selection markers such as [dim 1 [1, 3]] are all part of what is checked.
 */
package com.zentaria.transport.features.boundary;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zentaria.host.Run;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import org.junit.jupiter.api.Test;

/** One run per single-phase flow job (J08-J21, J63, J64) through the launcher, as the host starts the classes. */
class FlowJobsTest {

    /**
     * New buffer on each call, so the text of one run never carries into the next; Run's return
     * value is ignored.
     */
    private static String run(String... args) throws Exception {
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        new Run(new PrintStream(printed, true)).run(args);
        return printed.toString();
    }

    /**
     * Shared prefix: 2D with the turbulence feature set to RANS k-epsilon. Because the turbulence
     * feature comes first, the tags of features appended after it start at 2, as the expected
     * wall2 and inl2 show.
     */
    private static final String[] KEPS = {"sdim=2", "features.boundary.TurbulenceFeature4", "TurbulenceModelType=RANS",
            "TurbulenceModel=keps"};

    /**
     * Builds a new array of first followed by more and leaves first untouched, so KEPS and a
     * prepared model array can be reused across calls; an empty more gives a plain copy.
     */
    private static String[] with(String[] first, String... more) {
        String[] all = new String[first.length + more.length];
        System.arraycopy(first, 0, all, 0, first.length);
        System.arraycopy(more, 0, all, first.length, more.length);
        return all;
    }

    @Test
    void j08LaminarAndKEpsilonFlowDomain() throws Exception {
        // Laminar run: the continuity term is rho*div(u) against test(p), and no k field may be
        // declared.
        String laminar = run("sdim=2", "features.boundary.FluidPropertiesFeature");
        assertTrue(laminar.contains("weak fp1 = -(((phys.rho)*(div(u)))*(test(p)))"));
        assertFalse(laminar.contains("field k ="));
        // The k-epsilon run declares the dissipation field ep and a muT built from lsubstar and
        // sqrt(max(k,0)); the max keeps the square root's argument at zero or above when k is
        // negative.
        String keps = run(with(KEPS, "features.boundary.FluidPropertiesFeature"));
        assertTrue(keps.contains("field ep = TURBULENTDISSIPATIONRATE"));
        assertTrue(keps.contains("variable muT = nojac((phys.rho)*((lsubstar)*(sqrt(max(k,0)))))"));
        assertTrue(keps.contains("((((phys.Ceps1)*(phys.gammaT))*(phys.Pk))-((((phys.Ceps2)*(phys.rho))*(phys.gammaT))*(ep)))*(test(ep))"));
        assertTrue(keps.contains("equation display TurbulenceEquations:"));
        // the turbulent fluid hands on the k-omega hooks that define the terms its weak form reads
        String komega = run("sdim=2", "features.boundary.TurbulenceFeature4", "TurbulenceModelType=RANS",
                "TurbulenceModel=komega", "features.boundary.TurbulentFluidFeature");
        // The k-omega fluid is expected to define the same muT as k-epsilon, plus the Pom
        // production and the linSCk term.
        assertTrue(komega.contains("variable muT = nojac((phys.rho)*((lsubstar)*(sqrt(max(k,0)))))"));
        assertTrue(komega.contains("variable Pom = nojac(((phys.alphakom)*"));
        assertTrue(komega.contains("variable linSCk = "));
    }

    @Test
    void j08TheTurbulentFluidsViscosityIsSutherlandsLawByDefault() throws Exception {
        // Axisymmetric 2D with three velocity components and k-epsilon on the turbulent fluid.
        String printed = run("sdim=2", "axisymmetric=true", "fields=u:VELOCITY:u/v/w,p:PRESSURE",
                "features.boundary.TurbulenceFeature4", "TurbulenceModelType=RANS", "TurbulenceModel=keps",
                "features.boundary.TurbulentFluidFeature");
        // the feature's property definitions: Sutherland's law the default viscosity, the density the material's
        assertTrue(printed.contains("property mu = SutherlandsLaw  (Dynamic_viscosity)  default SutherlandsLaw"), printed);
        // The expected Sutherland form mu_ref*(T/Tmu_ref)^(3/2)*(Tmu_ref + Smu_s)/(T + Smu_s)
        // gives exactly mu_ref at T = Tmu_ref, since both factors are then 1.
        assertTrue(printed.contains("variable mu = (((mu_ref)*(((phys.T)/(Tmu_ref))^(3/2)))*((Tmu_ref)+(Smu_s)))"
                + "/((phys.T)+(Smu_s))"), printed);
        assertTrue(printed.contains("parameter rho = rho"), printed);
    }

    @Test
    void j08TheInitialValuesFollowTheTurbulenceDefaultsSetAfterThem() throws Exception {
        // model is built once and reused: the first run leaves k and ep at kinit and epinit, and
        // the second appends k=0.01 after the initial-value feature and expects that value
        // instead.
        String[] model = with(KEPS, "fields=u:VELOCITY:u/v/w,p:PRESSURE", "features.boundary.FluidPropertiesFeature",
                "features.boundary.FluidInitialFeature");
        String printed = run(model);
        assertTrue(printed.contains("init k = phys.kinit"), printed);
        assertTrue(printed.contains("init ep = phys.epinit"), printed);
        assertTrue(run(with(model, "k=0.01")).contains("init k = 0.01"));
    }

    @Test
    void j08TheSwirlInitialValuesDefineTheFieldsTheyNote() throws Exception {
        // Swirl flow on, then k-epsilon, then the swirl initial values for all six fields; the
        // assertions check w, p and ep.
        String printed = run("sdim=2", "axisymmetric=true", "fields=u:VELOCITY:u/v/w,p:PRESSURE",
                "features.boundary.SwirlFlowProperty", "SwirlFlow=1", "features.boundary.TurbulenceFeature4",
                "TurbulenceModelType=RANS", "TurbulenceModel=keps", "features.boundary.FluidPropertiesFeature",
                "features.boundary.SwirlFlowFeature2", "u=0.1", "v=0.2", "w=0.3", "p=5[Pa]", "k=0.01", "ep=0.02");
        assertTrue(printed.contains("init w = 0.3"), printed);
        assertTrue(printed.contains("init p = 5[Pa]"), printed);
        assertTrue(printed.contains("init ep = 0.02"), printed);
    }

    @Test
    void j12TheProjectionMethodSolvesForTheCorrectedFieldsInSegregatedSteps() throws Exception {
        // Projection study with the corrected velocity uc and corrected pressure pc declared as
        // extra fields, an inlet on 1 with U0in=0.1, an outlet on 2, and the auto solver last.
        String printed = run("sdim=2", "study=proj", "fields=u:VELOCITY:u/v/w,p:PRESSURE,uc:CORRECTEDVELOCITY:uc/vc/wc,pc:CORRECTEDPRESSURE",
                "features.boundary.FluidPropertiesFeature", "features.boundary.InletFeature", "@1", "U0in=0.1",
                "features.boundary.OutletFeature", "@2", "util.TransportAutoSolver");
        // The correction is expected as (u - previous uc)/timestep, with each component of uc read
        // at the previous time level.
        assertTrue(printed.contains("((u)-({prev(uc,1),prev(vc,1),prev(wc,1)}))/(timestep)"), printed);
        // The inlet constraint acts on uc rather than u, and the solver is expected to print a
        // TimeDiscrete study and a step solving for phys.pc.
        assertTrue(printed.contains("constraint inl2 = (-(uc))+(phys.ubnd)"), printed);
        assertTrue(printed.contains("study std1 (TimeDiscrete)"), printed);
        assertTrue(printed.contains("variables [phys.pc]"), printed);
    }

    @Test
    void j12TheProjectionStabilizationTakesEachComponentsTimeLevel() throws Exception {
        String printed = run("sdim=2", "study=proj", "fields=u:VELOCITY:u/v/w,p:PRESSURE,uc:CORRECTEDVELOCITY:uc/vc/wc,pc:CORRECTEDPRESSURE",
                "features.boundary.CompressibilityFeature", "Compressibility=CompressibleMALT03",
                "features.boundary.StabilizationFeature3", "StreamlineDiffusion=1", "CrosswindDiffusion=1",
                "features.boundary.FluidPropertiesFeature", "features.boundary.OutletFeature", "@2",
                "BoundaryCondition=NoViscousStress");
        // The compressible projection stabilization is checked through the v row: v minus the
        // previous vc over the time step.
        assertTrue(printed.contains("(((v)-(prev(vc,1)))/(timestep))"), printed);
    }

    @Test
    void j09RansModelsAndWallDistance() throws Exception {
        // Spalart-Allmaras declares nutilde and the reciprocal-length field G and defines cb1 as
        // 0.1355.
        String sa = run("sdim=2", "features.boundary.TurbulenceFeature4", "TurbulenceModelType=RANS",
                "TurbulenceModel=SpalartAllmaras", "features.boundary.FluidPropertiesFeature");
        assertTrue(sa.contains("field nutilde = TURBULENTKINEMATICVISCOSITY"));
        assertTrue(sa.contains("field G = RECIPROCALLENGTH"));
        assertTrue(sa.contains("variable cb1 = 0.1355"));
        // k-omega with the distance equation is expected to define sigmaw=0.1 and the G^4 term of
        // the distance equation.
        String komega = run("sdim=2", "features.boundary.TurbulenceFeature4", "TurbulenceModelType=RANS",
                "TurbulenceModel=komega", "features.boundary.FluidPropertiesFeature", "features.boundary.DistanceEquationFeature");
        assertTrue(komega.contains("variable sigmaw = 0.1"));
        assertTrue(komega.contains("-(((1)+((2).(phys.sigmaw))).((G)^(4)))).(test(G))"));
        // compressible flow (Ma<0.3): the fluid takes the interface's pressure, the continuity the density's gradient
        String compressible = run("sdim=2", "features.boundary.CompressibilityFeature",
                "Compressibility=CompressibleMALT03", "features.boundary.FluidPropertiesFeature");
        // Compared with the laminar continuity term above, the compressible one adds u.grad(rho)
        // against test(p).
        assertTrue(compressible.contains("weak fp2 = (-(((phys.rho)*(div(u)))*(test(p))))-(((u).(grad(phys.rho)))*(test(p)))"));
        // The model choice feature is expected to allow only keps and SpalartAllmaras, in that
        // order.
        String choice = run("sdim=2", "features.boundary.TurbulenceModelChoice");
        assertTrue(choice.contains("allowed [keps, SpalartAllmaras]"));
    }

    @Test
    void j10FreeAndPorousFlow() throws Exception {
        // FluidAndMatrixPhysics on its own is expected to set Qbr to 0 and to display the Brinkman
        // momentum equation.
        String out = run("sdim=2", "features.boundary.FluidAndMatrixPhysics");
        assertTrue(out.contains("variable Qbr = 0"));
        assertTrue(out.contains("equation display BrinkmanMomentum:"));
    }

    @Test
    void j10TheBoundaryStressOfThePorousMatrixIsDividedByThePorosity() throws Exception {
        // K_stress is the free-flow viscous stress divided by epsilon_p; with epsilon_p = 0.5 the
        // boundary stress doubles.
        String out = run("sdim=2", "features.boundary.FluidAndMatrixPhysics");
        // (1/epsilon_p) mu (grad u + grad u^T - 2/3 div u I) n, as in the domain's K_stress_tensor
        assertTrue(out.contains("variable K_stress = ((((phys.mu)*((grad(u))+(transpose(grad(u)))))*(phys.n))"
                + "-((((div(u))*(phys.mu))*(phys.n))*(2/3)))/(phys.epsilon_p)  [dim 1"), out);
    }

    @Test
    void j10FluidAndMatrixTakeTheViscosityFromTheFluidMaterial() throws Exception {
        // The viscosity property is expected to come from FluidMaterial and to end up as the
        // parameter mu on domain 1.
        String out = run("sdim=2", "features.boundary.FluidAndMatrixPhysics");
        assertTrue(out.contains("property mu = mu  (Dynamic_viscosity)  default mu  [from material FluidMaterial]"));
        assertTrue(out.contains("parameter mu = mu  [dim 2 [1]]"));
    }

    @Test
    void j10MaterialPropertiesHandedOnAsGroupsReadFromTheMaterial() throws Exception {
        assertTrue(run("sdim=2", "fields=u:VELOCITY:u/v/w,p:PRESSURE", "features.boundary.FluidProperties")
                .contains("parameter mu = mu"));
        // The phase-field two-phase fluid in 3D reads one viscosity per phase, mu1 and mu2, each
        // as its own material name.
        String twoPhase = run("sdim=3", "study=transient",
                "fields=u:VELOCITY:u/v/w,p:PRESSURE,pf:PHASEFIELDVARIABLE,psi:PHASEFIELDHELPVARIABLE",
                "features.boundary.MultiphaseProperty", "MultiphaseFlowModel=TwoPhaseFlowPhaseField",
                "features.boundary.FluidFeature");
        assertTrue(twoPhase.contains("parameter mu1 = mu1"), twoPhase);
        assertTrue(twoPhase.contains("parameter mu2 = mu2"), twoPhase);
    }

    @Test
    void j10FreePorousWrappersTakeTheirFeaturesHooks() throws Exception {
        // Free flow only: the outlet on 2 and the wall on 1 and 3, with epsilon_p at 1 on domain
        // 1.
        String out = run("sdim=2", "features.boundary.FluidProperties", "features.boundary.FreePorousOutletFeature", "@2",
                "features.boundary.WallFreePorousFeature", "@1,3");
        assertTrue(out.contains("variable epsilon_p = 1  [dim 2 [1]]"));
        // no porous matrix: the Brinkman terms get no domain
        assertTrue(out.contains("weak FluidPropertiesFreePorous1 = (-(((phys.rho)*(div(u)))*(test(p))))+((phys.Qbr)*(test(p)))  [dim 2 []]"));
        assertTrue(out.contains("constraint OutletFreePorous2 = (-(p))+(phys.p0)  [dim 1 [2]]"));
        assertTrue(out.contains("constraint WallFreePorous3 = (-(u))+(phys.ubnd)  [dim 1 [1, 3]]"));
        // a porous matrix on the domain: the free-flow terms get none, the Brinkman terms and the GLS matrices it
        // hands on (with the interface's stabilization) take it
        String porous = run("sdim=2", "fields=u:VELOCITY:u/v/w,p:PRESSURE", "features.boundary.FluidProperties",
                "features.boundary.PorousMatrixFeature", "features.boundary.StabilizationFeature3");
        assertTrue(porous.contains("variable epsilon_p = 1  [dim 2 []]"));
        assertTrue(porous.contains("weak FluidPropertiesFreePorous1 = (-(((phys.rho)*(div(u)))*(test(p))))+((phys.Qbr)*(test(p)))  [dim 2 [1]]"));
        assertTrue(porous.contains("weak pmp2 = -(((((phys.mu)/(phys.kappabr))+(phys.Qbr))*(u)).(test(u)))  [dim 2 [1]]"));
        // The GLS matrix entry is expected to contain the x derivative of 1/epsilon_p, the
        // friction and DFstab, so the stabilization carries the porous terms.
        assertTrue(porous.contains("((-(((phys.rho)/(phys.epsilon_p))*(d((1)/(phys.epsilon_p),x))))-(((phys.mu)/(phys.kappabr))+(phys.Qbr)))-(phys.DFstab)"));
    }

    @Test
    void j14PorousStabilizationTakesTheOutOfPlaneComponentOfItsVectors() throws Exception {
        // Stabilization is listed before the fluid and porous features, and the expected fragment
        // ends with the test functions of p, u, v and w, all four unknowns in axisymmetry.
        String printed = run("sdim=2", "axisymmetric=true", "fields=u:VELOCITY:u/v/w,p:PRESSURE",
                "features.boundary.StabilizationFeature3", "features.boundary.FluidPropertiesFeature",
                "features.boundary.PorousMatrixFeature");
        // the porous stress's out-of-plane diagonal entry: 0
        assertTrue(printed.contains("(phys.Qbr)),0}))).(test({p,u,v,w}))"), printed);
    }

    @Test
    void j11WallWithWallFunctions() throws Exception {
        // Laminar wall: u is constrained to ubnd.
        String laminar = run("sdim=2", "features.boundary.WallFeature4");
        assertTrue(laminar.contains("constraint wall1 = (-(u))+(phys.ubnd)"));
        // Under k-epsilon the wall is tagged wall2 and, through wall functions, constrains
        // u.normal and sets ep to ep_w.
        String keps = run(with(KEPS, "features.boundary.WallFeature4"));
        assertTrue(keps.contains("variable u_tau = "));
        assertTrue(keps.contains("constraint wall2 = (u).(normal)"));
        assertTrue(keps.contains("constraint wall2 = (-(ep))+(phys.ep_w)"));
        // in 3D a moving wall's velocity keeps all its components
        String moving = run("sdim=3", "fields=u:VELOCITY:u/v/w,p:PRESSURE", "features.boundary.TurbulenceFeature4",
                "TurbulenceModelType=RANS", "TurbulenceModel=keps", "features.boundary.FluidPropertiesFeature",
                "features.boundary.WallFeature4", "@3", "BoundaryCondition=MovingWall", "uwall=0,1,0");
        // The moving wall subtracts the normal part of u - uwall and keeps the tangential rest;
        // for u - uwall = (1,2,0) and a normal (0,1,0) that rest is (1,0,0).
        assertTrue(moving.contains("*(((u)-(phys.uwall))-((mesh.normal)*(((u)-(phys.uwall)).(mesh.normal))))).(test(u)))"));
    }

    @Test
    void j11LowReynoldsWallDisplaysTheTurbulentKineticEnergy() throws Exception {
        // Low-Reynolds k-epsilon on an exterior wall: the display sets k to 0 and epsilon to a
        // limit as the wall distance goes to 0. The doubled backslashes are Java escapes, and \\\\
        // in the literal is the LaTeX line break.
        String out = run("sdim=2", "fields=u:VELOCITY:u/v/w,p:PRESSURE", "features.boundary.TurbulenceFeature4",
                "TurbulenceModelType=RANS", "TurbulenceModel=lowRekeps", "features.boundary.FluidPropertiesFeature",
                "features.boundary.WallFeature4", "@1,3");
        assertTrue(out.contains("  k = 0\\\\ \\epsilon = \\lim_{l_{\\textrm{w}} \\to 0} \\;\\frac{2\\mu k}{\\rho l_{\\textrm{w}}^2}"));
    }

    @Test
    void j11LowReynoldsInteriorWallDisplaysTheTurbulentKineticEnergy() throws Exception {
        // The interior wall shows the same display with each quantity taken on the up side.
        String out = run("sdim=2", "fields=u:VELOCITY:u/v/w,p:PRESSURE", "features.boundary.TurbulenceFeature4",
                "TurbulenceModelType=RANS", "TurbulenceModel=lowRekeps", "features.boundary.FluidPropertiesFeature",
                "features.boundary.WallFeature2", "@2");
        assertTrue(out.contains("  k_\\textrm{u} = 0\\\\ \\epsilon_\\textrm{u} = \\lim_{l_{\\textrm{w,u}} \\to 0} \\;\\frac{2\\mu_\\textrm{u} k_\\textrm{u}}{"));
    }

    @Test
    void j11InteriorWallConstrainsBothSides() throws Exception {
        // The interior wall constrains up(u) and down(u) to ubnd, one line per side.
        String out = run("sdim=2", "features.boundary.WallFeature2");
        assertTrue(out.contains("constraint InteriorWall1 = (-(up(u)))+(phys.ubnd)"));
        assertTrue(out.contains("constraint InteriorWall1 = (-(down(u)))+(phys.ubnd)"));
    }

    @Test
    void j12InletVelocity() throws Exception {
        // Laminar inlet: ubnd is -(a*U0in) and u is constrained to it.
        String out = run("sdim=2", "features.boundary.InletFeature");
        assertTrue(out.contains("variable ubnd = -((a)*(phys.U0in))"));
        assertTrue(out.contains("constraint inl1 = (-(u))+(phys.ubnd)"));
        // Under k-epsilon the inlet, tagged inl2, also fixes k to k0 and ep to ep0.
        String keps = run(with(KEPS, "features.boundary.InletFeature"));
        assertTrue(keps.contains("constraint inl2 = (phys.k0)-(k)"));
        assertTrue(keps.contains("constraint inl2 = (phys.ep0)-(ep)"));
    }

    @Test
    void j13OutletPressure() throws Exception {
        // The outlet fixes p to p0 and is expected to print its boundary-condition choices in this
        // exact order.
        String out = run("sdim=2", "features.boundary.OutletFeature");
        assertTrue(out.contains("constraint out1 = (-(p))+(phys.p0)"));
        assertTrue(out.contains("allowed [PressureNoViscousStress, Pressure, Velocity, NoViscousStress, NormalStress, LaminarOutflow, Fan, Grill, VacuumPump]"));
    }

    @Test
    void j13BoundaryStressTakesTheDensityIntoTheSpalartAllmarasInflowFlux() throws Exception {
        // Spalart-Allmaras boundary stress on 4: the nutilde flux uses (mu/rho + nutilde)/sigmanu
        // along mesh.normal.
        String out = run("sdim=2", "fields=u:VELOCITY:u/v/w,p:PRESSURE", "features.boundary.TurbulenceFeature4",
                "TurbulenceModelType=RANS", "TurbulenceModel=SpalartAllmaras", "features.boundary.FluidPropertiesFeature",
                "features.boundary.BoundaryStressFeature", "@4");
        assertTrue(out.contains("variable gammanu_ext_ = ((((((phys.mu)/(phys.rho))+(nutilde))/(phys.sigmanu))*(grad(nutilde))).(mesh.normal))*(test(nutilde))  [dim 1 [4]]"));
    }

    @Test
    void j14SymmetryAndPressurePoint() throws Exception {
        // Symmetry constrains u.normal to zero, and the pressure point fixes p to p0.
        assertTrue(run("sdim=2", "features.boundary.SymmetryFluidFeature").contains("constraint sym1 = (u).(normal)"));
        assertTrue(run("sdim=2", "features.boundary.PressurePointFeature").contains("constraint ppc1 = (-(p))+(phys.p0)"));
    }

    @Test
    void j14TheProjectionSymmetryConstrainsTheNormalVelocityWhereTwoNormalComponentsAreEqual() throws Exception {
        // Only the start of the nested if is matched: x is tested against y with >= and then
        // against z with >.
        String out = run("sdim=2", "study=proj", "fields=u:VELOCITY:u/v/w,p:PRESSURE,uc:CORRECTEDVELOCITY:uc/vc/wc,pc:CORRECTEDPRESSURE",
                "features.boundary.FluidPropertiesFeature", "features.boundary.SymmetryFluidFeature", "@2");
        // |nx| = |ny| > |nz| takes the x component: exactly one of the three components holds the constraint
        assertTrue(out.contains("constraint sym2 = {if((abs(normal[0]))>=(abs(normal[1])),if((abs(normal[0]))>(abs(normal[2])),"), out);
    }

    @Test
    void j15InteriorFan() throws Exception {
        // With no selection the fan sits on boundaries 1 to 4 and averages the upstream pressure
        // over AreaFan1.
        String out = run("sdim=2", "features.boundary.FanFeature");
        // an interior fan is on boundaries
        assertTrue(out.contains("variable PavFan1 = (up(p))/(AreaFan1)  [dim 1 [1, 2, 3, 4]]"));
        assertTrue(out.contains("condition TurbulenceCondition"));
        // the stress on each side takes the viscous stress tensor; the inlet pressure is the global unknown's own name
        assertTrue(out.contains("weak Fan1 = -(((transpose(up(((p)*({1,0,0,0,1,0,0,0,1}))+(phys.K_stress_tensor))))*(c)).(test(up(u))))"));
        // The inlet pressure PinlFan1 is a global unknown defined as VinlFan1 - VoutFan1 and
        // constrains up(p).
        assertTrue(out.contains("constraint Fan1 = (-(up(p)))+(phys.PinlFan1)"));
        assertTrue(out.contains("global phys.PinlFan1 = (VinlFan1)-(VoutFan1)"));
    }

    @Test
    void j16PeriodicFlowMapsTheTurbulenceFields() throws Exception {
        // Under k-epsilon, the expected jump variables of u and k are differences between each
        // field and its image under src2dst_PeriodicFlowCondition2.
        String out = run(with(KEPS, "features.boundary.PeriodicFlowFeature"));
        assertTrue(out.contains("variable ujump_ = (u)-(src2dst_PeriodicFlowCondition2(src2dst_PeriodicFlowCondition2(u)))"));
        assertTrue(out.contains("variable kjump_ = (k)-(src2dst_PeriodicFlowCondition2(k))"));
        // the upwind flux takes the neighbour's velocity, not its derivative
        assertTrue(out.contains("variable upwind_k_ = (if(((((rho_here)*(u))+((src2dst_PeriodicFlowCondition2(rho_here))*(src2dst_PeriodicFlowCondition2(src2dst_PeriodicFlowCondition2(u)))))"));
        // No derivative of u may appear anywhere in the output.
        assertFalse(out.contains("d(u,{x,y,z})"));
        // An incompressible periodic flow with pdiff=10: pdiff is subtracted from the pressure
        // mapped source to destination and added to the one mapped back, so a mapped pressure of
        // 110 becomes 100.
        String pdiff = run("sdim=2", "CompressibilityProperty.Compressibility=Incompressible", "features.boundary.PeriodicFlowFeature", "pdiff=10");
        assertTrue(pdiff.contains("(((src2dst_PeriodicFlowCondition1(p))-(phys.pdiff))*({1,0,0,0,1,0,0,0,1}))"));
        assertTrue(pdiff.contains("(((dst2src_PeriodicFlowCondition1(p))+(phys.pdiff))*({1,0,0,0,1,0,0,0,1}))"));
        // ContinuityFlow suffixes its variable names with its own tag: ContinuityFlow1 alone,
        // ContinuityFlow2 behind the turbulence feature.
        assertTrue(run("sdim=2", "features.boundary.ContinuityFlow").contains("variable ujump__ContinuityFlow1 = (u)-(src2dst_ContinuityFlow1(u))"));
        assertTrue(run(with(KEPS, "features.boundary.ContinuityFlow")).contains(
                "variable upwind_k__ContinuityFlow2 = (if(((((rho_here)*(u))+((src2dst_ContinuityFlow2(rho_here))*(src2dst_ContinuityFlow2(u)))).(mesh.mesh))"));
    }

    @Test
    void j17BodyForces() throws Exception {
        // In 2D gravity points down the y axis, g = (0,-g_const,0), and the volume force reads F.
        assertTrue(run("sdim=2", "features.boundary.GravityFeature").contains("parameter g = 0,-g_const,0"));
        assertTrue(run("sdim=2", "features.boundary.VolumeForceFeature").contains("variable F = F"));
    }

    @Test
    void j17GravityPointsDownTheThirdAxisIn3D() throws Exception {
        // In 3D the same feature takes the z axis instead.
        assertTrue(run("sdim=3", "features.boundary.GravityFeature").contains("parameter g = 0,0,-g_const"));
    }

    @Test
    void j18j19Stabilization() throws Exception {
        // RANS stabilization defines gij and the streamline term for k.
        String out = run(with(KEPS, "features.boundary.RANSStabilization", "features.boundary.FluidPropertiesFeature"));
        assertTrue(out.contains("variable gij = "));
        assertTrue(out.contains("variable streamlinek = "));
        // GLS of the two-phase fluid: tau_c and tau_m divide (mu/(rho*|u|), 1/sqrt(...))
        String gls = run("sdim=2", "fields=u:VELOCITY:u/v/w,p:PRESSURE", "Stabilization.StreamlineDiffusion=1",
                "features.boundary.FluidFeature");
        assertTrue(gls.contains("variable tau_c = (nojac((sqrt((((4)*(((phys.mu)/((phys.rho)*(gradientTerm(u))))^(2)))*(emetric2_spatial))+"));
        assertTrue(gls.contains("/(frameScale(spatial,2D))))*(0.5)"));
        assertTrue(gls.contains("variable tau_m = nojac(((1)/(sqrt(((0)+((((4)*((phys.mu)^(2)))/((gradientTerm(u))^(2)))*(emetric2_spatial)))+"));
        // crosswind diffusion divides the continuity residual by sqrt(len)*rho and the element Reynolds term by mu
        String cw = run("sdim=2", "axisymmetric=true", "fields=u:VELOCITY:u/v/w,p:PRESSURE", "features.boundary.StabilizationFeature4",
                "StreamlineDiffusion=1", "CrosswindDiffusion=1", "features.boundary.FluidPropertiesFeature", "features.boundary.FluidFeature");
        assertTrue(cw.contains("(((res_p)*(0.5))/((sqrt(frameScale(spatial,2D)))*(phys.rho)))^(2)"));
        assertTrue(cw.contains("/(4))/(phys.mu)"));
        // isotropic and streamline anisotropic diffusion, each with its test function
        assertTrue(run("sdim=2", "fields=u:VELOCITY:u/v/w,p:PRESSURE", "features.boundary.StabilizationCondition",
                "IsotropicDiffusion=1").contains("weak phys = -((((phys.delid)*(h_spatial))*(norm((phys.W)*(u))))*((grad(u)):(test(grad(u)))))"));
        // With the two-phase level-set model on the multiphase property, anisotropic diffusion
        // weights the streamline derivative (grad u)u by h*delsdmt*|rho| and divides by |u|.
        assertTrue(run("sdim=2", "fields=u:VELOCITY:u/v/w,p:PRESSURE", "MultiphaseProperty.MultiphaseFlowModel=TwoPhaseFlowLevelSet",
                "features.boundary.AnisotropicDiffusionFeature", "AnisotropicDiffusion=1").contains(
                "weak phys = -(((((h)*(phys.delsdmt))*(abs(phys.rho)))*(((grad(u))*(u)).((test(grad(u)))*(u))))/(norm(u)))"));
        // the high-Mach feature builds its own coupled tau matrix
        String hiMa = run("sdim=2", "fields=u:VELOCITY:u/v/w,p:PRESSURE", "StokesFlowProp.StokesFlowProp=0",
                "features.boundary.CrosswindStreamlineFeature");
        // tau_m blends low- and high-Mach parts with the weight (Ma/0.3)^2: at Ma = 0 it equals
        // tau_m_LowMa, and at Ma = 0.3 the weight is 1 and tau_m is the average of both.
        assertTrue(hiMa.contains("variable tau_m = nojac(((tau_m_LowMa)+((((phys.Ma)/(0.3))^(2))*(tau_m_HiMa)))/((1)+(((phys.Ma)/(0.3))^(2))))"));
        assertTrue(hiMa.contains("variable tau_e = nojac("));
    }

    @Test
    void j18CompressibleGlsSubtractsTheTwoThirdsTerms() throws Exception {
        // Compressible k-epsilon GLS: d(u,x) appears twice because the row uses grad u + its
        // transpose, whose x-x entries are both du/dx.
        String out = run("sdim=2", "fields=u:VELOCITY:u/v/w,p:PRESSURE", "CompressibilityProperty.Compressibility=CompressibleMALT03",
                "Stabilization.StreamlineDiffusion=1", "features.boundary.TurbulenceFeature4", "TurbulenceModelType=RANS",
                "TurbulenceModel=keps", "features.boundary.FluidFeature");
        // viscous row: mu*(2 du/dx - 2/3 div u); source: F + rho g - 2/3 grad(rho k)
        assertTrue(out.contains("d((((d(u,x))+(d(u,x)))+(((div(u))*(1))*(-2/3)))*((phys.mu)+(phys.muT)),x)"), out);
        assertTrue(out.contains("((phys.F[0])+((phys.rho)*(phys.g[0])))+((d((phys.rho)*(max(k,0)),x))*(-2/3))"), out);
    }

    @Test
    void j19CrosswindLimitersDivideByTheMeshMetric() throws Exception {
        // k-epsilon limiters divide muT by sigmaeps and sigmak and the whole term by meshMetric.
        String keps = run(with(KEPS, "features.boundary.FluidPropertiesFeature", "features.boundary.RANSStabilization"));
        assertTrue(keps.contains("(((((phys.rho)*(fieldScale(ep)))/(2))/((phys.mu)+((phys.muT)/(phys.sigmaeps))))/(meshMetric(spatial,2D)))"));
        assertTrue(keps.contains("(((((phys.rho)*(fieldScale(k)))/(2))/((phys.mu)+((phys.muT)/(phys.sigmak))))/(meshMetric(spatial,2D)))"));
        String komega = run("sdim=2", "features.boundary.TurbulenceFeature4", "TurbulenceModelType=RANS", "TurbulenceModel=komega",
                "features.boundary.FluidPropertiesFeature", "features.boundary.RANSStabilization");
        // k-omega multiplies muT by sigmaom instead of dividing.
        assertTrue(komega.contains("(((((phys.rho)*(fieldScale(om)))/(2))/((phys.mu)+((phys.muT)*(phys.sigmaom))))/(meshMetric(spatial,2D)))"));
        String lowRe = run("sdim=2", "features.boundary.TurbulenceFeature4", "TurbulenceModelType=RANS", "TurbulenceModel=lowRekeps",
                "features.boundary.FluidPropertiesFeature", "features.boundary.RANSStabilization");
        // Low-Reynolds k-epsilon divides by lengthScale rather than meshMetric.
        assertTrue(lowRe.contains("(((((phys.rho)*(fieldScale(ep)))/(2))/((phys.mu)+((phys.muT)/(phys.lowResigmaeps))))/(lengthScale(spatial,2D)))"));
    }

    @Test
    void j18GlsStabilizationBuildsItsMatricesEntryByEntry() throws Exception {
        // StokesFlowProp=0 keeps convection, so the row holds rho*u on d(u,x); res_p and the used
        // streamline and crosswind lines sit on domain 1.
        String out = run("sdim=2", "fields=u:VELOCITY:u/v/w,p:PRESSURE", "StokesFlowProp.StokesFlowProp=0",
                "features.boundary.StabilizationFeature3");
        // the x-momentum row of the convection matrix: 1 on the pressure gradient, rho*u on the velocity's
        assertTrue(out.contains("(1)*(d(p,x))+((phys.rho)*(u))*(d(u,x))"));
        assertTrue(out.contains("variable res_p = (0)+((phys.rho)*(div(u)))  [dim 2 [1]]"));
        assertTrue(out.contains("used phys.streamlinens = phys.streamlinens  [dim 2 [1]]"));
        assertTrue(out.contains("used phys.crosswindns = phys.crosswindns  [dim 2 [1]]"));
    }

    @Test
    void j20PseudoTimeStepping() throws Exception {
        // The local CFL grows as 1.3^min(niterCMP,9): 1 at niterCMP 0, 1.69 at 2, and capped at
        // 1.3^9, about 10.6, from 9 on.
        String out = run("sdim=2", "study=Stationary", "features.boundary.PseudoTimeFeature", "UsePseudoTime=1",
                "features.boundary.FluidPropertiesFeature");
        assertTrue(out.contains("variable locCFL = 1.3^min(niterCMP,9)"));
        assertTrue(out.contains("nojac((phys.time_step_inv)/(phys.locCFL))"));
        // each velocity component relative to the frame's
        out = run("sdim=3", "study=Stationary", "fields=u:VELOCITY:u/v/w,p:PRESSURE", "features.boundary.PseudoTimeFeature",
                "UsePseudoTime=1", "features.boundary.FluidPropertiesFeature");
        // In 3D the metric takes each velocity component minus the frame velocity v_x, v_y, v_z.
        assertTrue(out.contains("emetric_spatial((u)-(v_x),(v)-(v_y),(w)-(v_z))"));
    }

    @Test
    void j21SwirlFlow() throws Exception {
        // args is reused: index 4 holds SwirlFlow=1, the setting that the second run switches.
        String[] args = {"sdim=2", "axisymmetric=true", "fields=u:VELOCITY:u/v/w,p:PRESSURE",
                "features.boundary.SwirlFlowProperty", "SwirlFlow=1", "features.boundary.FluidPropertiesFeature",
                "features.boundary.WallFeature4", "BoundaryCondition=SlidingWall", "uvw=1", "vw=2",
                "features.boundary.SwirlFlowFeature2"};
        String out = run(args);
        // swirl flow adds the swirl velocity to the sliding wall; the initial values have the swirl component w
        assertTrue(out.contains("variable ubnd = ((uvw)*({normal[2],0,-(normal[0])}))+({0,vw,0})"));
        assertTrue(out.contains("property w = 0  (Initial_value_w)"));
        // With SwirlFlow=0 the sliding wall loses the {0,vw,0} swirl part.
        args[4] = "SwirlFlow=0";
        // The trailing spaces in the expected string make sure no further term follows the
        // product.
        assertTrue(run(args).contains("variable ubnd = (uvw)*({normal[2],0,-(normal[0])})  "));
    }

    @Test
    void j22MicrochannelSlip() throws Exception {
        // 3D slip on 1 and 2 with a user slip length of 3e-7 m and wall velocity (1,0,0); both
        // weak terms act through the field phys.lmslip.
        String out = run("sdim=3", "features.boundary.FluidPropertiesFeature", "features.boundary.SlipConditionFeature", "@1,2",
                "resource=util.TransportDB.Res.Slip", "SlipCoefficients=userdef", "Ls=3e-7[m]", "uwall=1,0,0");
        assertTrue(out.contains("weak Slip2 = ((((u)-(phys.uwall))+(((phys.Ls)/(phys.mu))*((phys.lmslip)-(((a).(phys.lmslip))*(a)))))-(phys.ubtc)).(test(phys.lmslip))"));
        assertTrue(out.contains("weak Slip2 = ((phys.lmslip)-((p)*(a))).(test(u))"));
        assertTrue(out.contains("field phys.lmslip = phys.lmslip"));
        // the slip settings are defined: the given u_w and Ls, the thermal creep with the user's sigma_T
        assertTrue(out.contains("parameter uwall = 1,0,0  [dim 2 [1, 2]]"));
        assertTrue(out.contains("parameter Ls = 3e-7[m]  [dim 2 [1, 2]]"));
        assertTrue(out.contains("variable ubtc = (((sigmat)*(phys.mu))/((phys.rho)*(T)))*((grad(T))-(((a).(grad(T)))*(a)))"));
        // The default 2D slip uses 3/4 as the thermal creep coefficient where the user settings
        // gave sigmat.
        assertTrue(run("sdim=2", "features.boundary.SlipConditionFeature", "resource=util.TransportDB.Res.Slip")
                .contains("variable ubtc = (((3/4)*(phys.mu))/((phys.rho)*(T)))"));
    }

    @Test
    void j22SlipConditionDisplaysItsSlipEquation() throws Exception {
        // The slip display is matched together with its leading newline and two-space indent.
        String out = run("sdim=2", "features.boundary.SlipConditionFeature", "resource=util.TransportDB.Res.Slip");
        assertTrue(out.contains("equation display EquationSet:\n  \\mathbf{u} -  \\mathbf{u}_{\\textrm{w,t}} = \\frac{\\lambda \\sigma_{\\textrm{s}}}{\\mu}\\tau_{\\textrm{n,t}}"));
    }

    @Test
    void j63SolverSuggestion() throws Exception {
        // Stationary k-epsilon: the suggestion is expected to put the turbulence variables k and
        // ep in group 1.
        String out = run(with(KEPS, "study=Stationary", "util.TransportAutoSolver"));
        assertTrue(out.contains("group 1: variables [phys.k, phys.ep]"));
        // laminar flow: the suggestion reads the interface's discretization, and solves directly
        assertTrue(run("sdim=2", "study=Stationary", "features.boundary.FluidPropertiesFeature", "util.TransportAutoSolver")
                .contains("linear main: Direct Lin Settings (Lin Settings) {linsolver (Linear Solver) = pardiso}"));
    }

    @Test
    void j64FluidDiscretization() throws Exception {
        // The fluid discretization info is expected to list a shape order 2 entry and a shape
        // order 1 entry, both on level 2 with lower 2 and higher 3.
        String out = run("sdim=2", "fields=u:VELOCITY,p:PRESSURE", "util.FluidDiscretizationInfo");
        assertTrue(out.contains("field u  parameter ax_fluid"));
        assertTrue(out.contains("  level 2  shape order 2  lower 2  higher 3"));
        assertTrue(out.contains("  level 2  shape order 1  lower 2  higher 3"));
        // a field discretized on the one level it offers
        assertTrue(run("sdim=2", "fields=J:NUMBERDENSITY", "util.NumberDensityDiscretization")
                .contains("field J  parameter ax_nd  Number_density\n  level 1  shape order 1  lower 1  higher 1"));
    }
}
