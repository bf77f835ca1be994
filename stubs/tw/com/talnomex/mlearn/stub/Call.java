// The stand-in for the school's mService web service: one SOAP call as an operation sees it.
package tw.com.talnomex.mlearn.stub;

import java.util.Collections;
import java.util.Map;

import org.w3c.dom.Element;

/** The operation element of a request, its arguments by local name, and the server. */
public final class Call {
    private final MService server;
    private final Element element;
    private final Map<String, String> args;

    Call(MService server, Element element) {
        this.server = server;
        this.element = element;
        this.args = Collections.unmodifiableMap(MService.children(element));
    }

    /** The text of the argument element with this local name, or null when it is missing. */
    public String arg(String localName) {
        return args.get(localName);
    }

    /** All arguments, local name to text, in request order. */
    public Map<String, String> args() {
        return args;
    }

    /** The operation element, for nested arguments. */
    public Element element() {
        return element;
    }

    public MService server() {
        return server;
    }

    /** The account id of the ticket in the loginTicket argument; an unknown ticket is an error. */
    public String account() {
        String id = server.accountOf(arg("loginTicket"));
        if (id == null) {
            throw new IllegalArgumentException("unknown loginTicket");
        }
        return id;
    }
}
