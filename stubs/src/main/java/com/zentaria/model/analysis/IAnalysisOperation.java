// Stand-in for the Zentaria host API: a study step operation; says which analysis it is and which kind of solver it runs.
package com.zentaria.model.analysis;

import com.zentaria.model.operations.IOperation;

public interface IAnalysisOperation extends IOperation {
    AnalysisID getAnalysisID();

    SolverType getSolverType();
}
