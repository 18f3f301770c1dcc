/*
 * Supplies transport analysis operations by name. create builds a TransportAnalysis when the
 * request is of analysis type and its id equals a TransportAnalysisID constant name.
 * getAllowedSequenceOperations lists those names when no context is given. The enum carries each
 * analysis's description, short name and icon, and maps ProjectionMethod onto the time-discrete
 * study step and the common transient analysis.
 */
package com.zentaria.transport.util;

import com.zentaria.model.analysis.AnalysisID;
import com.zentaria.model.analysis.ComAnalysisID;
import com.zentaria.model.analysis.SpecialAnalysisID;
import com.zentaria.model.internal.PropFeatureList;
import com.zentaria.model.operations.IOperation;
import com.zentaria.model.operations.IOperationProvider;
import com.zentaria.model.operations.OperationType;

/**
 * The operation provider for transport analysis operations
 */

public class TransportAnalysisOperationProvider implements IOperationProvider {


  /* (non-Javadoc)
   * @see com.zentaria.model.operations.IOperationProvider#create(com.zentaria.model.operations.OperationType, java.lang.String)
   */
  public IOperation create(OperationType type, String id) {
    // Any operation type other than ANALYSIS yields null.
    if (!type.equals(OperationType.ANALYSIS))
      return null;

    // Stays null when no constant name equals id, a null id included, so unknown ids return null.
    TransportAnalysis analysis = null;
    // Matching uses name() through id(), not descr or shortName; names are unique, so at most one
    // analysis is created per call.
    for (TransportAnalysisID i : TransportAnalysisID.values())
      if (i.id().equals(id))
        analysis = new TransportAnalysis(i);
    
    return analysis;
  }

  /* (non-Javadoc)
   * @see com.zentaria.model.operations.IOperationProvider#getAllowedSequenceOperations(com.zentaria.model.operations.OperationType, com.zentaria.model.internal.PropFeatureList)
   */
  public String[] getAllowedSequenceOperations(OperationType type, PropFeatureList context) {
    
    // Only a null context gets the full list, in declaration order: five ids starting with
    // CurrentDistributionInitialization. Any non-null context gets null.
    if (context == null){
      TransportAnalysisID[] an = TransportAnalysisID.values();
      String[] ids = new String[an.length];
      for (int i=0;i<an.length; i++)
        ids[i] = an[i].id();
      return ids;
    }
    else
      return null;

  }

  /**
   * Enumeration class for Transport analysis ids.
   */
  public enum TransportAnalysisID implements AnalysisID {
    /**
     * CurrentDistributionInitialization and PhaseInitialization share short name phasei and an
     * icon, so shortName alone doesn't identify a constant.
     */
    CurrentDistributionInitialization("Current_distribution_initialization", "phasei", "transient_initialization.png"),
    TransientInitialization("Transient_initialization", "transi", "transient_initialization.png"),
    WallDistanceInitialization("Wall_distance_initialization", "wdi", "phys_wall_distance.png"),
    ProjectionMethod("Projection_method", "proj", "study_time_dependent.png"),
    PhaseInitialization("Phase_initialization", "phasei", "transient_initialization.png");

    private String descr;
    private String shortName;
    private String icon;

    TransportAnalysisID(String d, String s, String i) {
      descr = d;
      shortName = s;
      icon = i;
    }


    public String descr() {
      return descr;
    }

    /**
     * The id is the constant name, e.g. ProjectionMethod, which is what create compares against
     * and what getAllowedSequenceOperations returns.
     */
    public String id() {
      return this.name();
    }

    public boolean isEquationForm() {
      return true;
    }

    /**
     * ProjectionMethod reports the shared TimeDiscrete step; every other constant is its own study
     * step.
     */
    public AnalysisID getStudyStep() {
        return (this.equals(ProjectionMethod)) ? SpecialAnalysisID.TimeDiscrete : this;
    }

    /**
     * Every analysis is a special case of its own id, and ProjectionMethod also of the common
     * Transient analysis. So ProjectionMethod.isSpecialCaseOf with the Transient id is true, while
     * TransientInitialization's is false.
     */
    public boolean isSpecialCaseOf(String s) {
      if (id().equals(s))
        return true;

      switch(this)
        {

        case ProjectionMethod:
          return ComAnalysisID.Transient.id().equals(s);
        default:
          return false;
        }

    }

    public String shortName() {
      return shortName;
    }

    public String getIcon() {
      return icon;
    }
  }

}
