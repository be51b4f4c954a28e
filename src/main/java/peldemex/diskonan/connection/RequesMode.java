package peldemex.diskonan.connection;

/**
 * The request method of a ConnectionHelper request.
 */
public enum RequesMode {
    Post,
    Get,
    Delete,
    Put
}
