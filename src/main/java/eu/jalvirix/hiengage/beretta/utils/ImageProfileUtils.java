/*
 * Provides one shared instance, created lazily on the first getInstance call. The lock is taken
 * only while none exists, and the class holds no other state.
 */
package eu.jalvirix.hiengage.beretta.utils;

public class ImageProfileUtils {

    /**
     * A cached instance of this object
     */
    private static ImageProfileUtils singleton = null;
    private static Object singletonLock = new Object();

    public static ImageProfileUtils getInstance() {

        if(singleton == null) {
            synchronized (singletonLock){
                if(singleton == null){
                    singleton = new ImageProfileUtils();
                }
            }
        }
        return singleton;
    }
}
