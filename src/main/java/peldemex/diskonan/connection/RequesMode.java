package peldemex.diskonan.connection;

/**
 * These are the request method choices, named as the constants are spelled.
 */
public enum RequesMode {
    Post,
    Get,
    Delete,
    Put
}
