/*
 * Holds a class id and caption as text, each with a constant holding its capitalized name.
 */
package tw.com.talnomex.mlearn.model;

public class HelpClassData {

	public static final String CLASS_ID = "ClassId";
	public static final String CAPTION = "Caption";
	public static final String HELP_CLASS_DATA = "HelpClassData";

	public String classId;
	public String caption;
}
