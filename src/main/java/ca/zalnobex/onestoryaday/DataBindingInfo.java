package ca.zalnobex.onestoryaday;

/**
 * Empty marker class used by data binding code generation.
 */
public class DataBindingInfo {

}
