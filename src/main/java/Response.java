/**
 * Filled by Parser from text split at the first colon. Both fields start as empty strings, not
 * null.
 */
public class Response {

    // key is the "command"
    public String key;

    // value is the data sent, if any
    // For Example: HOW_MANY_SHIPS_SUNK:4
    //              IS_READY:false
    public String value;

    /** Constructor */
    public Response() {
        key = "";
        value = "";
    }

}
