/*
 * Wraps one model element of type "elapproxfun". The constructor creates it under a fresh "Elem"
 * tag, names it uniquely from baseName, links it to the source entity, and fills in default
 * tolerances and intervals. The setters then write the expression and the parameter into that
 * element.
 */
package com.zentaria.transport.crosssection;

import com.zentaria.applapi.Appl2Model;
import com.zentaria.model.internal.ElemList;
import com.zentaria.model.internal.Element;
import com.zentaria.model.internal.ModelEntity;

public class ApproxFunction
{
	private Element element = null;
	private String funcName = "";
	
	public ApproxFunction(Appl2Model m, ModelEntity funcDerivedFrom, String baseName)
	{
		ElemList eL = m.getModel().elem();
		element = eL.create(eL.uniquetag("Elem"), "elapproxfun");
		String functionName = element.getUniqueName(baseName);
		element.set("funcname", functionName);
		element.setDerivedFrom(funcDerivedFrom);
		element.set("abstol", "0");
		element.set("lreltol", "1e-4");
		element.set("greltol", "1e-6");
		element.set("interval", new String[]{"0","2"});
		element.set("maxinterval", new String[] {"-40","6"});
		funcName = functionName;

	}

	/**
	 * Each call overwrites the element's "expr" entry; the constructor leaves it unset.
	 */
	public void setExpression(String expr)
	{
		element.set("expr", expr);
	}
	
	public void setParam(String expr)
	{
		element.set("param", expr);
	}

}
