/*
 * Callback pair signalling when an image load starts and finishes, with a size.
 */
package peldemex.my.component.cachemanagement;

public interface FinishLoadImage {
    void OnStartLoadImage();
    void OnFinishLoadImage(int size);
}
