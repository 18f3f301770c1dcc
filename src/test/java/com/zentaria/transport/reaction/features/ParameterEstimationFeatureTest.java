/*
 * Sets up two species, a parameter estimation feature and one experiment that imports a CSV file
 * from the test resources. It then checks the log for the imported table, its plot, the
 * least-squares objective and the initial-value switch. The experiment follows the estimation in
 * the arguments and is listed as its sub-feature.
 */
package com.zentaria.transport.reaction.features;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zentaria.host.Run;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import org.junit.jupiter.api.Test;

class ParameterEstimationFeatureTest {

    @Test
    void anExperimentImportsItsDataAndDefinesItsObjectiveAndInitialState() throws Exception {
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        new Run(new PrintStream(printed, true)).run(new String[]{"physics=ReactionEngineering",
                "reaction.ReactionEngineeringInterface", "reaction.features.SpeciesFeature", "specName=A",
                "reaction.features.SpeciesFeature", "specName=B", "reaction.features.ParameterEstimationFeature",
                "reaction.features.ExperimentFeature", "x=src/test/resources/com/zentaria/transport/reaction/experiment1.csv", "modelVariable=t,c_A", "initialParameterName=A",
                "initialValue=1.0", "y=T", "z=350[K]"});
        String out = printed.toString();

        assertTrue(out.contains("sub-features: [ExperimentFeature]"));
        // the import reads the headers and rows into a table, plotted as data points, and fills the column table
        assertTrue(out.contains("button Import of x pressed"));
        assertTrue(out.contains("property dataColumn = Time,c_A,c_B"));
        // modelVariable gives t and c_A. The printed value ends in an empty third slot for c_B,
        // matching the columntypes entry "none" for that column.
        assertTrue(out.contains("property modelVariable = t,c_A,"));
        assertTrue(out.contains("result table tbl1 \"exp1 Table\" [Time, c_A, c_B] [0.0, 1.0, 0.0] [10.0, 0.61, 0.39]"));
        assertTrue(out.contains("plot1 (Table) \"exp1 Data\" {table=tbl1, linestyle=none, linemarker=circle"));
        // a least-squares objective per experiment: the time column, the used columns, and its own init_expr value
        assertTrue(out.contains("objective global1 (LeastSquares)"));
        assertTrue(out.contains("columntypes=time,value,none"));
        // initialParameterName A with initialValue 1.0 makes c0_A switch on init_expr: 1.0 when
        // init_expr is 1, otherwise 0. The global init_expr is 0, and the objective sets it to 1
        // beside T=350[K].
        assertTrue(out.contains("paramnames=T,init_expr  paramexprs=350[K],1"));
        assertTrue(out.contains("variable c0_A = if(init_expr==1,1.0,0)"));
        assertTrue(out.contains("parameters  init_expr=0"));
    }
}
