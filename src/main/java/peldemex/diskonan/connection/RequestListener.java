/*
 * Single callback that receives a finished operation's result as a plain Object.
 */
package peldemex.diskonan.connection;

public interface RequestListener {
    void onFinish(Object object);
}
