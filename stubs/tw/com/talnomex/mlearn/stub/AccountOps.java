// The stand-in for the school's mService web service: log in and forgotten passwords.
package tw.com.talnomex.mlearn.stub;

import java.util.Map;

final class AccountOps {
    /** Account row keys and the AccountData elements they answer as (the password never goes out). */
    static final String[] ACCOUNT_FIELDS = {
            "id", "AccountId", "account", "Account", "name", "Name", "nickName", "NickName",
            "email", "EMail", "tel", "Tel", "mobile", "Mobile", "sex", "Sex", "departId", "DepartId",
            "class", "Class", "officeTitle", "OfficeTitle", "introduce", "Introduce",
    };

    static void register(MService s) {
        s.register("Login", AccountOps::login);
        s.register("ForgotPassword", AccountOps::forgotPassword);
    }

    /** A right password gets a fresh ticket and the account's data; a wrong one an empty result. */
    static String login(Call c) {
        Map<String, String> a = c.server().row("account", "account", c.arg("account"));
        String password = c.arg("password");
        if (a == null || password == null || !password.equals(a.get("password"))) {
            return "";
        }
        return MService.xml("LoginTicket", c.server().newTicket(a.get("id")))
                + MService.fields(a, ACCOUNT_FIELDS);
    }

    /** Status 1: no such account. Otherwise a reset mail to the account's address goes to the outbox. */
    static String forgotPassword(Call c) {
        String account = c.arg("account");
        Map<String, String> a = c.server().row("account", "account", account);
        if (a == null) {
            return MService.xml("Status", "1") + MService.xml("Description", "no account " + account);
        }
        c.server().record("reset", Map.of("account", account, "accountId", a.get("id"), "to", a.get("email")));
        return MService.xml("Status", "0") + MService.xml("Description", a.get("email"));
    }
}
