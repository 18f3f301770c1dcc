/*
 * Holds a table of experimental data, imports it from a delimited text file into a result table
 * and plot, and turns it into a least-squares objective whose columns map data to model
 * expressions. The class serves as its own feature, model and physics hook: defineParameters,
 * defineGroups, defineOptions, setDefaults and postCreateInit build the property tables;
 * defineVariables adds per-species initial values switched by the shared init_expr parameter; and
 * defineEquations writes the objective. The Import button reads the file twice, once for a header
 * row and once for the numeric matrix. An event handler built with the Species feature id and its
 * specName property refreshes the feature when it fires.
 */
package com.zentaria.transport.reaction.features;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.ApplFeatureImpl;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.PropGroupBuilder;
import com.zentaria.applapi.PropertyBuilder;
import com.zentaria.applapi.event.EventArgs;
import com.zentaria.applapi.event.EventHandler;
import com.zentaria.applapi.event.FeatureEventBase;
import com.zentaria.applapi.util.ExprUtil;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.applapi.variables.VariableData;
import com.zentaria.model.applapi.IApplButtonAction;
import com.zentaria.model.applapi.IApplFeature;
import com.zentaria.model.applapi.IApplMode;
import com.zentaria.model.applapi.IValidValueProvider;
import com.zentaria.model.applapi.VariableDataBase;
import com.zentaria.model.applapi.VariableInfo;
import com.zentaria.model.internal.Model;
import com.zentaria.model.internal.ParameterContainer;
import com.zentaria.model.internal.PropFeature;
import com.zentaria.model.internal.ResultFeature;
import com.zentaria.model.internal.TableFeature;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.model.param.VectorBooleanSpec;
import com.zentaria.model.param.VectorSpec;
import com.zentaria.model.util.ModelInternalUtil;
import com.zentaria.nativeutil.properties.PropAnnotationInfo;
import com.zentaria.physics.opt.OptDB;
import com.zentaria.physics.opt.OptFeatureBase;
import com.zentaria.transport.reaction.util.ReactionUtil;
import com.zentaria.transport.reaction.util.ReactionVarNamer;
import com.zentaria.transport.reaction.util.SpeciesUtil;
import com.zentaria.transport.util.RelDB;
import com.zentaria.util.classes.AnnotationBuilder;
import com.zentaria.util.classes.FlFileTypes;
import com.zentaria.util.classes.UndoType;
import com.zentaria.util.exceptions.FlException;
import com.zentaria.util.license.LicenseType;
import com.zentaria.util.methods.ArrayUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Applfeature for tabulated experimental data.
 */
public class ExperimentFeature extends OptFeatureBase implements ModelHook, FeatureHook, PhysicsHook {

	public ExperimentFeature(AppContext app) {
		super(RelDB.Res.Experiment, app);
	}

	/**
	 * One dimension entry, equal to the application's largest space dimension.
	 */
	public int[] getDimensions(AppContext app, int feaType) {
		return new int[]{app.getSDimMax()};
	}

	public IApplFeature.Type getType() {
		return IApplFeature.Type.CONTRIBUTING;
	}

	public LicenseType[] licenseRequirements() {
		return new LicenseType[]{LicenseType.REACTION};
	}

	public boolean useCustomizedGui(IApplMode mode) {
		return false;
	}

	protected FeatureHook[] getFeatureHooks() {
		return new FeatureHook[]{this};
	}

	public ModelHook[] getModelHooks(PhysicsFeature feature, AppContext app) {
		return new ModelHook[]{this};
	}

	public PhysicsHook[] getPhysicsHooks(PhysicsFeature feature, AppContext app) {
		return new PhysicsHook[]{this};
	}

	/**
	 * Each physics feature gets its own handler, which holds that feature so it can refresh it.
	 */
	protected EventHandler[] getEventHandlers(AppContext app, PhysicsFeature feature) {
		Vector eventHandlers = new Vector();
		eventHandlers.add(new ExperimentEventHandler(feature));
		return (EventHandler[]) eventHandlers.toArray(new EventHandler[eventHandlers.size()]);
	}

	public void finish(Appl2Model model2, AppContext app, PhysicsFeature feature) {
	}

	/**
	 * Creates one LeastSquares objective for this experiment, tagged uniquely from "global" and
	 * linked back to the feature. The first column whose expression is exactly "t" becomes the
	 * time column.
	 */
	public void defineEquations(Appl2Model model2, AppContext app, PhysicsFeature feature) {
		Model model = model2.getInternalModel();
		PropFeature pf = model.opt().objective().create(model.opt().objective().uniquetag("global"), "LeastSquares");
		pf.setDerivedFrom(feature);
		pf.set("varname", model2.getVarPrefix() + getVariableSuffix(feature));
		// Stays -1 when no column maps to "t"; the break keeps only the first such column.
		int tInd = -1;
		String[] modelVarExprs = feature.getStringArray(RelDB.Res.modelVariable.name());
		for (int i = 0; i < modelVarExprs.length; i++)
			if (modelVarExprs[i].trim().equals("t")) {
				tInd = i;
				break;
			}

		// Every expression except the time column is rewritten with complete variable names in the
		// feature's scope, so "t" is passed through unchanged.
		VariableData vd = (VariableData) app.getModel().physics().getVarData();
		for (int i = 0; i < modelVarExprs.length; i++)
			if (i != tInd)
				modelVarExprs[i] = vd.replaceWithCompleteNames(modelVarExprs[i], feature.scope());

		// Every column starts as a value column and is then downgraded or marked as time below.
		String colTypes[] = ArrayUtil.filled(modelVarExprs.length, "value");
		String use[] = feature.getStringArray(RelDB.Res.use.name());
		// The objective already exists at this point, so on mismatched vector lengths it keeps
		// only its variable name.
		if (colTypes.length != use.length || colTypes.length != modelVarExprs.length)
			return;
		for (int i = 0; i < use.length; i++) {
			String modelVar = modelVarExprs[i];
			// A column is ignored when unchecked or unmapped. Example: use {"1","1","0"} and
			// expressions {"t","c_A","c_B"} give {"value","value","none"} before the time step.
			if (use[i].equals("0") || modelVar.equals(""))
				colTypes[i] = "none";
		}

		// Applied after the use check, so the "t" column is typed "time" even when its use flag is
		// "0".
		if (tInd > -1)
			colTypes[tInd] = "time";
		pf.set("columnexprs", modelVarExprs);
		pf.set("columntypes", colTypes);
		pf.set("filename", feature.getParamValue(OptDB.Res.x.name()).getString());
		String paramNames[] = feature.getStringArray(OptDB.Res.y.name());
		String paramValues[] = feature.getStringArray(OptDB.Res.z.name());
		// When any Experiment in the parent container has initial-state rows, init_expr is
		// appended to the parameter list with this experiment's suffix as its value, selecting
		// this experiment's initial values from defineVariables.
		if (hasExperimentData((PhysicsFeature) feature.getContainer().getContainer())) {
			String suffix = getExperimentSuffix(feature);
			paramNames = ArrayUtil.insert(paramNames, RelDB.Var.init_expr.name(), paramNames.length);
			paramValues = ArrayUtil.insert(paramValues, suffix, paramValues.length);
		}
		pf.set("paramnames", paramNames);
		pf.set("paramexprs", paramValues);
	}

	public void defineVariables(Appl2Model model2, AppContext app, PhysicsFeature feature) {
		com.zentaria.model.internal.physics.Physics applmode = app.getModelApplMode();
		Model model = feature.getModel();
		// Initial-value variables use full scope and are not offered for plotting.
		VariableInfo initConditionEi = model2.newVariableInfo().useFullScope(true).doPlot(false).add(true);
		String reactorType = app.getModelApplProp(RelDB.Res.reactor.name()).getString(RelDB.Res.reactor.name());
		PhysicsFeature experimentContainer = (PhysicsFeature) feature.getContainer().getContainer();
		String species[] = feature.getStringArray(RelDB.Res.initialParameterName.name());
		String values[] = feature.getStringArray(RelDB.Res.initialValue.name());
		// Nothing is added unless some Experiment in the container has initial states and the
		// species and value vectors have equal length.
		if (!hasExperimentData(experimentContainer) || species.length != values.length)
			return;
		// A plug-flow reactor takes inlet flows (F0); any other reactor type takes initial
		// concentrations (c0).
		RelDB.Var initVar = reactorType.equals(RelDB.Res.plugflow.name()) ? RelDB.Var.F0 : RelDB.Var.c0;
		String suffix = getExperimentSuffix(feature);
		String initSuffixVar = RelDB.Var.init_expr.name();
		// The model-level init_expr starts at 0, so every if expression below yields its else
		// branch of 0 unless the value of init_expr equals that experiment's suffix.
		model.param().set(RelDB.Var.init_expr.name(), "0");
		for (int i = 0; i < species.length; i++) {
			// Rows left at the none choice add no variable.
			if (species[i].equals(RelDB.Res.none.name()))
				continue;
			// The first Species feature whose specName matches; null when no Species feature has
			// that name.
			Expression initValue = getSpeciesVariable(applmode, species[i], initVar);
			// Builds if(init_expr==suffix, value combined with the species' own initial
			// expression, 0). Example: suffix "2" and value "1.5" give a variable that carries 1.5
			// only while init_expr equals 2.
			Expression expr = ExprUtil.call("if", new Expression[]{
					new Expression((new StringBuilder(String.valueOf(initSuffixVar))).append("==").append(suffix).toString()),
					(new Expression(values[i])).combine(initValue), new Expression("0")});
			// The variable name is the species name prefixed with an underscore, under the F0 or
			// c0 variable chosen above.
			model2.addVariable(initVar, (new StringBuilder("_")).append(species[i]).toString(), expr, initConditionEi);
		}

	}

	/**
	 * The file name property has the Import button and a browse dialog limited to text files; the
	 * remaining properties are parallel vectors that the tables in defineGroups edit row by row.
	 */
	public void defineParameters(PropertyBuilder propbuilder, AppContext app) {
		ImportButtonAction importAction = new ImportButtonAction();
		propbuilder.addProperty(OptDB.Res.x.name(), OptDB.Res.x.descr()).setButtonAction(importAction).annotate().setBrowse("Filename", PropAnnotationInfo.BrowseOperation.OPEN, new com.zentaria.util.classes.FlFileTypes.Type[]{FlFileTypes.Type.TEXT});
		propbuilder.addVectorProperty(RelDB.Res.dataColumn.name(), new VectorSpec(0, RelDB.Res.dataColumn.descr()));
		propbuilder.addVectorProperty(RelDB.Res.modelVariable.name(), new VectorSpec(0, RelDB.Res.modelVariable.descr()));
		propbuilder.addVectorProperty(OptDB.Res.y.name(), new VectorSpec(0, OptDB.Res.y.descr()));
		propbuilder.addVectorProperty(OptDB.Res.z.name(), new VectorSpec(0, OptDB.Res.z.descr()));
		propbuilder.addVectorProperty(RelDB.Res.initialParameterName.name(), new VectorSpec(0, RelDB.Res.initialParameterName.descr()));
		propbuilder.addVectorProperty(RelDB.Res.initialValue.name(), new VectorSpec(0, RelDB.Res.initialValue.descr()));
		// The use column is a boolean vector, stored as "1" and "0" strings as read in
		// defineEquations.
		propbuilder.addVectorProperty(RelDB.Res.use.name(), new VectorBooleanSpec(0, RelDB.Res.use.descr()));
		propbuilder.addProperty(RelDB.Res.plotGroupTag.name(), RelDB.Res.plotGroupTag.descr());
	}

	/**
	 * Builds three tables, each wrapped in its own section: data column, use flag and model
	 * variable; parameter name and value; and initial species with value.
	 */
	public void defineGroups(PropertyBuilder propbuilder, AppContext app) {
		PropGroupBuilder actionForModelVar = propbuilder.addGroup((new StringBuilder(String.valueOf(RelDB.Res.modelVariable.name()))).append("Group").toString(), new String[]{
				RelDB.Res.dataColumn.name(), RelDB.Res.use.name(), RelDB.Res.modelVariable.name()});
		PropAnnotationInfo.TableStyle annostyle = new PropAnnotationInfo.TableStyle(new String[]{
				RelDB.Res.dataColumn.descr(), RelDB.Res.use.descr(), RelDB.Res.modelVariable.descr()});
		// All three data-table columns are editable and rows can be added, removed and reordered;
		// only the model-variable column stretches.
		annostyle.setColumnWidths(new int[]{30, 10, 30}).setWidth(150)
				.setEditable(new boolean[]{true, true, true}).setStretchColumns(
						new int[]{2}).enableAddRemove().enableReorder();
		actionForModelVar.getGroupProperty().annotate().setTable(annostyle).setAnnotation(new AnnotationBuilder().setDescription(""));
		propbuilder.addGroup(OptDB.Res.dataSection.descr(), new String[]{
				OptDB.Res.x.name(), (new StringBuilder(String.valueOf(RelDB.Res.modelVariable.name()))).append("Group").toString()}).makeSection();
		PropGroupBuilder yandz = propbuilder.addGroup((new StringBuilder(String.valueOf(OptDB.Res.y.name()))).append("Group").toString(), new String[]{
				OptDB.Res.y.name(), OptDB.Res.z.name()});
		PropAnnotationInfo.TableStyle annostyleyandz = new PropAnnotationInfo.TableStyle(new String[]{
				OptDB.Res.y.descr(), OptDB.Res.z.descr()});
		// Column 0 is the key column and only column 1 is editable, so parameter names are fixed
		// per row and only values change.
		annostyleyandz.setColumnWidths(new int[]{30, 30}).setWidth(150).setKeyColumns(new int[]{0}).setEditableColumns(new int[]{
				1}).setStretchColumns(new int[]{
				0, 1}).enableAddRemove().enableReorder();
		yandz.getGroupProperty().annotate().setTable(annostyleyandz).setAnnotation(new AnnotationBuilder().setDescription(""));
		propbuilder.addGroup(OptDB.Res.parameterSection.descr(), new String[]{
				(new StringBuilder(String.valueOf(OptDB.Res.y.name()))).append("Group").toString()}).makeSection();
		PropGroupBuilder actionForInitalState = propbuilder.addGroup((new StringBuilder(String.valueOf(RelDB.Res.initialParameterName.name()))).append("Group").toString(), new String[]{
				RelDB.Res.initialParameterName.name(), RelDB.Res.initialValue.name()});
		PropAnnotationInfo.TableStyle annostyleInitialState = new PropAnnotationInfo.TableStyle(new String[]{
				RelDB.Res.initialParameterName.descr(), RelDB.Res.initialValue.descr()});
		// Only the value column is editable; the species column gets its choices from
		// SpeciesValueProvider.
		annostyleInitialState.setColumnWidths(new int[]{30, 30}).setWidth(150).setEditableColumns(
				new int[]{1}).setStretchColumns(new int[]{1}).enableAddRemove().enableReorder();
		actionForInitalState.getGroupProperty().annotate().setTable(annostyleInitialState).setAnnotation(new AnnotationBuilder().setDescription(""));
		propbuilder.addGroup("Initial_states", new String[]{
				(new StringBuilder(String.valueOf(RelDB.Res.initialParameterName.name()))).append("Group").toString()}).makeSection();
	}

	public void defineOptions(PropertyBuilder propbuilder, AppContext app) {
		// Limits the initial-state species column to none plus the current species names.
		propbuilder.setValidValueProviders(RelDB.Res.initialParameterName.name(), new IValidValueProvider[]{
				new SpeciesValueProvider()});
	}

	/**
	 * Defaults give one empty data row marked used, one empty parameter row, and none with value 0
	 * for the initial-state columns.
	 */
	public void setDefaults(PropertyBuilder propbuilder, AppContext app) {
		propbuilder.setDefault(OptDB.Res.x.name(), "");
		propbuilder.setDefaultArray(RelDB.Res.dataColumn.name(), new String[]{
				""});
		propbuilder.setDefaultArray(RelDB.Res.modelVariable.name(), new String[]{
				""});
		propbuilder.setDefaultArray(OptDB.Res.y.name(), new String[]{
				""});
		propbuilder.setDefaultArray(OptDB.Res.z.name(), new String[]{
				""});
		propbuilder.setDefault(RelDB.Res.initialParameterName.name(), RelDB.Res.none.name());
		propbuilder.setDefault(RelDB.Res.initialValue.name(), "0");
		propbuilder.setDefaultArray(RelDB.Res.use.name(), new String[]{
				"1"});
	}

	public void defineDependencies(PropertyBuilder propertybuilder, AppContext appcontext) {
	}

	/**
	 * A new feature starts with one data row mapping a "Time" column to t, and empty parameter and
	 * initial-state tables.
	 */
	public void postCreateInit(PhysicsFeature feature) {
		feature.set(RelDB.Res.dataColumn.name(), "Time");
		feature.set(RelDB.Res.modelVariable.name(), "t");
		feature.set(OptDB.Res.y.name(), new String[0]);
		feature.set(OptDB.Res.z.name(), new String[0]);
		feature.set(RelDB.Res.initialParameterName.name(), new String[0]);
		feature.set(RelDB.Res.initialValue.name(), new String[0]);
	}

	/**
	 * True when any child of the container, this feature included, is an Experiment with at least
	 * one initial-state row; an empty container gives false.
	 */
	private boolean hasExperimentData(PhysicsFeature experimentContainer) {
		Iterator ia = experimentContainer.feature().iterator();
		PhysicsFeature experimentChild;
		do {
			if (!ia.hasNext())
				return false;
			experimentChild = (PhysicsFeature) ia.next();
		} while (!experimentChild.getApplfeatureID().equals(RelDB.Res.Experiment.name()) || experimentChild.getStringArray(RelDB.Res.initialParameterName.name()).length <= 0);
		return true;
	}

	/**
	 * Drops as many leading characters from the tag as the Experiment short name has; substring
	 * throws if the tag is shorter.
	 */
	private String getExperimentSuffix(PhysicsFeature feature) {
		return feature.getTag().substring(RelDB.Res.Experiment.shortName().length());
	}

	private Expression getSpeciesVariable(com.zentaria.model.internal.physics.Physics applmode, String species, VariableDataBase var) {
		Iterator ia = applmode.feature().iterator();
		PhysicsFeature feature;
		do {
			if (!ia.hasNext())
				return null;
			feature = (PhysicsFeature) ia.next();
		} while (!feature.getApplfeatureID().equals(RelDB.Res.Species.name()) || !feature.getString(RelDB.Var.specName.name()).equals(species));
		return new Expression(feature.getString(var.name()));
	}

	private class ExperimentEventHandler extends FeatureEventBase {

		private PhysicsFeature feature;

		public ExperimentEventHandler(PhysicsFeature feature) {
			super(RelDB.Res.Species.name(), RelDB.Var.specName.name(), "ExperimentEventHandler");
			this.feature = feature;
		}

		/**
		 * Rebuilds the feature's properties through its application feature.
		 */
		protected void handle(EventArgs e) {
			ApplFeatureImpl aimpl = (ApplFeatureImpl) feature.getApplfeature();
			aimpl.refresh((AppContext) feature.getApplmode().getApp());
		}
	}

	private class ImportButtonAction implements IApplButtonAction {

		public String getActionName(ParameterContainer feature, int i) {
			return "Import";
		}

		/**
		 * Reads the named file into a new result table, rewrites the data-column, use and
		 * model-variable vectors to match its columns, and adds a plot group that draws the table
		 * as circle markers without lines.
		 */
		public void handleButtonPressed(ParameterContainer feature, int index) {
			PhysicsFeature experiment = (PhysicsFeature) feature;
			String filename = experiment.getString(OptDB.Res.x.name());
			String colHeaders[] = (String[]) null;
			Model model = experiment.getModel();
			// Automatic table updates are switched off while the table is built and the saved
			// setting is restored in the finally block, including when reading fails.
			boolean auto = model.result().table().isAutoTableUpdates();
			try {
				String tag = model.result().table().uniquetag("tbl");
				Object obj = null;
				model.result().table().setAutoTableUpdates(false);
				TableFeature table = (TableFeature) model.result().table().create(tag, "Table");
				table.name(table.getUniqueName((new StringBuilder(String.valueOf(experiment.name()))).append(" Table").toString()));
				// Null means the file held no rows or its columns had unequal lengths.
				double data[][] = readDataMatrix(filename, experiment);
				if (data == null || data.length == 0)
					return;
				// An empty result means the first non-comment line held a number and so is data,
				// not headers.
				colHeaders = readColumnHeaders(filename, experiment);
				// Falls back to existing data-column names, then to the column index. Example:
				// dataColumn {"Time",""} and three columns give {"Time","1","2"}.
				if (colHeaders.length == 0) {
					String dataCol[] = experiment.getStringArray(RelDB.Res.dataColumn.name());
					colHeaders = new String[data[0].length];
					for (int i = 0; i < colHeaders.length; i++)
						if (i < dataCol.length && !dataCol[i].equals(""))
							colHeaders[i] = dataCol[i];
						else
							colHeaders[i] = Integer.toString(i);

				}
				String modelVar[] = experiment.getStringArray(RelDB.Res.modelVariable.name());
				// Resizes the model-variable vector to the column count, keeping existing entries
				// in order and padding with empty strings; extra old entries are dropped.
				String modelVar2[] = ArrayUtil.filled(colHeaders.length, "");
				System.arraycopy(modelVar, 0, modelVar2, 0, Math.min(colHeaders.length, modelVar.length));
				experiment.set(RelDB.Res.dataColumn.name(), colHeaders);
				experiment.set(RelDB.Res.use.name(), ArrayUtil.filled(colHeaders.length, "1"));
				experiment.set(RelDB.Res.modelVariable.name(), modelVar2);
				table.setColumnHeaders(colHeaders);
				table.setTableData(data);
				// The plot group's data is set to none and its tag is stored on the feature.
				String pgTag = model.result().uniquetag("pg");
				ResultFeature pg = model.result().create(pgTag, 1);
				experiment.set(RelDB.Res.plotGroupTag.name(), pgTag);
				pg.set("data", "none");
				pg.name(pg.getUniqueName((new StringBuilder(String.valueOf(experiment.name()))).append(" Group").toString()));
				String plotTag = model.result().uniquetag("plot");
				ResultFeature plot = (ResultFeature) pg.feature().create(plotTag, "Table");
				plot.name((new StringBuilder(String.valueOf(experiment.name()))).append(" Data").toString());
				plot.set("table", table.tag());
				plot.set("linestyle", "none");
				plot.set("linemarker", "circle");
				plot.set("markerpos", "datapoints");
				plot.set("legend", true);
			} catch (IOException e) {
				FlException ex = new FlException("Failure_reading_file");
				ex.addParameterPair("File", filename);
				throw ex;
			} finally {
				model.result().table().setAutoTableUpdates(auto);
			}
		}

		public UndoType getUndoType(ParameterContainer parametercontainer, int i) {
			return UndoType.FULL;
		}

		/**
		 * Skips lines starting with %, then reads only the first remaining line. If any of its
		 * tokens parses as a double the line is treated as data and an empty array is returned;
		 * otherwise every token becomes a header. An empty or comment-only file also gives an
		 * empty array.
		 */
		private String[] readColumnHeaders(String filename, PhysicsFeature experiment) throws IOException {
			Vector colHeader = new Vector();
			BufferedReader reader = null;
			File dotFile;
			try {
				dotFile = ModelInternalUtil.getExistingFileOrThrow(filename, experiment.getModel());
				reader = new BufferedReader(new FileReader(dotFile));
	
				String line;
				do {
					line = reader.readLine();
					if (line == null)
						break;
					// In a do-while(true) the continue jumps to the always-true condition, so the
					// next line is read.
					if (line.startsWith("%"))
						continue;
					line = normalizeSeparators(line);
					StringTokenizer st = new StringTokenizer(line, ",");
					while (st.hasMoreTokens()) {
						String tok = st.nextToken();
	
						try {
							Double.parseDouble(tok);
							return new String[0];
						} catch (NumberFormatException e) {
							colHeader.add(tok);
						}
					}
					// only the first non-comment line can hold headers
					break;
				} while (true);
			} finally {
				if (reader != null)
					reader.close();
			}
			return (String[]) colHeader.toArray(new String[0]);
		}

		/**
		 * Collects values column by column, one Vector per column, then transposes them into rows.
		 * Tokens that fail to parse become NaN, lines starting with % are skipped, and a file with
		 * no data gives null.
		 */
		private double[][] readDataMatrix(String filename, PhysicsFeature experiment) throws IOException {
			Vector data = new Vector();
			BufferedReader reader = null;
			try {
				File dotFile = ModelInternalUtil.getExistingFileOrThrow(filename, experiment.getModel());
				reader = new BufferedReader(new FileReader(dotFile));
				do {
					String line = reader.readLine();
					if (line == null)
						break;
					if (!line.startsWith("%")) {
						line = normalizeSeparators(line);
						StringTokenizer st = new StringTokenizer(line, ",");
						int col = 0;
						while (st.hasMoreTokens()) {
							String tok = st.nextToken();
							// A row with more tokens than any before adds new columns, which then
							// are shorter than the first column and make the shape check below
							// return null.
							if (data.size() <= col)
								data.add(new Vector());
							Double d;
							try {
								d = Double.parseDouble(tok);
							} catch (NumberFormatException e) {
								d = Double.NaN;
							}
							((Vector) data.get(col)).add(d);
							col++;
						}
					}
	
					// drop the last row when none of its columns parsed as a number
					boolean last = true;
					Vector vector;
					// Double.equals compares bit patterns, so NaN equals Double.NaN here although
					// == would be false; a text header row therefore leaves NaN at the end of
					// every column and is removed.
					for (Iterator ia = data.iterator(); ia.hasNext(); last &= !vector.isEmpty() && ((Double) vector.lastElement()).equals(Double.NaN))
						vector = (Vector) ia.next();
	
					// Removes the last entry from every column together so the columns stay
					// aligned.
					if (last) {
						for (Iterator iterator1 = data.iterator(); iterator1.hasNext();) {
							Vector col = (Vector) iterator1.next();
							col.remove(col.size() - 1);
						}
	
					}
				} while (true);
			} finally {
				if (reader != null)
					reader.close();
			}
			if (data.isEmpty())
				return null;
			// Rows come from the first column's length and columns from the column count. Example:
			// columns of sizes 3, 3 and 2 fail the check and the method returns null.
			double data2[][] = new double[((Vector) data.get(0)).size()][];
			for (int i = 0; i < data2.length; i++)
				data2[i] = new double[data.size()];
	
			for (int i = 0; i < data.size(); i++) {
				if (((Vector) data.get(0)).size() != ((Vector) data.get(i)).size())
					return null;
				for (int j = 0; j < ((Vector) data.get(i)).size(); j++)
					data2[j][i] = ((Double) ((Vector) data.get(i)).get(j)).doubleValue();
	
			}
	
			return data2;
		}

		/**
		 * A line containing ";" is read as semicolon-separated with decimal commas, so "1,5;2,0"
		 * becomes "1.5,2.0". A trailing comma gets a space so StringTokenizer yields a final blank
		 * token, which fails to parse and becomes NaN.
		 */
		private String normalizeSeparators(String line) {
			if (line.contains(";"))
				line = line.replace(",", ".").replace(";", ",");
			if (line.endsWith(","))
				line = line.concat(" ");
			return line;
		}
	}

	/**
	 * Offers none plus each non-blank species name as values; the descriptions are the species'
	 * initial variables, F0 for plug flow and c0 otherwise.
	 */
	private static class SpeciesValueProvider implements IValidValueProvider {

		public String[] getValidValueDescrs(ParameterContainer feature) {
			if (feature instanceof PhysicsFeature) {
				HashMap speciesMap = getSpeciesMap((PhysicsFeature) feature);
				// The map is a LinkedHashMap, so values and their descriptions come out in the
				// same order, with none first.
				return (String[]) speciesMap.values().toArray(new String[speciesMap.size()]);
			} else {
				return new String[0];
			}
		}

		public String[] getValidValues(ParameterContainer feature) {
			if (feature instanceof PhysicsFeature) {
				HashMap speciesMap = getSpeciesMap((PhysicsFeature) feature);
				return (String[]) speciesMap.keySet().toArray(new String[speciesMap.size()]);
			} else {
				return new String[0];
			}
		}

		@Override
		public IValidValueProvider clone() {
			// Returns a shallow copy, or null if super.clone throws.
			try {
				return (IValidValueProvider) super.clone();
			} catch (CloneNotSupportedException e) {
				return null;
			}
		}

		private HashMap<String, String> getSpeciesMap(PhysicsFeature experiment) {
			com.zentaria.model.internal.physics.Physics applmode = experiment.getApplmode();
			PhysicsFeature speciesFeatures[] = ReactionUtil.findFeatures(applmode, RelDB.Res.Species.name());
			String reactorType = ((AppContext) applmode.getApp()).getModelApplProp(RelDB.Res.reactor.name())
					.getString(RelDB.Res.reactor.name());
			String names[] = SpeciesUtil.getSpeciesNames(speciesFeatures);
			HashMap speciesMap = new LinkedHashMap();
			speciesMap.put(RelDB.Res.none.name(), RelDB.Res.none.descr());
			int count = names.length;
			for (int i = 0; i < count; i++) {
				String speciesName = names[i];
				// Blank species names are left out of the choices.
				if (speciesName.trim().equals(""))
					continue;
				ReactionVarNamer vn = new ReactionVarNamer(applmode, speciesName);
				speciesMap.put(speciesName,
						reactorType.equals(RelDB.Res.plugflow.name()) ? vn.toVariable(RelDB.Var.F0, false).toString().trim() : vn.toVariable(RelDB.Var.c0, false).toString().trim());
			}

			return speciesMap;
		}
	}
}
