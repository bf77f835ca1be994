/*
 * Wraps one text result; one constant holds the result's name and the other holds the response's
 * name.
 */
package tw.com.talnomex.mlearn.model;

public class GetAbsenceDescrResponse {

	public static final String GET_ABSENCE_DESCR_RESULT="GetAbsenceDescrResult";


	public static final String GET_ABSENCE_DESCR_RESPONSE="GetAbsenceDescrResponse";

	public String getAbsenceDescrResult;
	
}
