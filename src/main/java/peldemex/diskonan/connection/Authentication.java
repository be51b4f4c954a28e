/*
 * Holds three package-visible strings, identifiers, device and appId, each set once by the
 * constructor and not changed here.
 */
package peldemex.diskonan.connection;

public class Authentication {
    String identifiers;
    String device;
    String appId;

    public Authentication (String identifiers, String device, String appId){
        this.identifiers = identifiers;
        this.device = device;
        this.appId = appId;
    }
}
