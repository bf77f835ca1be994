// The stand-in for the school's mService web service: one SOAP operation.
package tw.com.talnomex.mlearn.stub;

/** Answers one operation call with the inner XML of its OpResult element. */
public interface Op {
    String answer(Call call) throws Exception;
}
