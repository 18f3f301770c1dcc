// Stand-in for the Zentaria host API: options for the name of an expression.
package com.zentaria.applapi;

public class ExpressionOptions {
}
