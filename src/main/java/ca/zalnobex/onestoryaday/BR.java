/*
 * Maps bindable variable names to fixed int ids: _all is zero, the rest count up alphabetically.
 */
package ca.zalnobex.onestoryaday;

/**
 * Data binding variable ids.
 */
public class BR {
	public static final int _all = 0;
	public static final int address = 1;
	public static final int email = 2;
	public static final int enrollments = 3;
	public static final int name = 4;
	public static final int username = 5;
}
