/*
 * Reply LoginActivity parses: it checks getSuccess and shows getData's message on failure.
 */
package model.apique.diskonan.post;

public class Post {
    private boolean success;
    private Data data;

    public boolean getSuccess() {
        return success;
    }

    public Data getData() {
        return data;
    }
}
