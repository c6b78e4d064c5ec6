/*
 * Loads the BLNetwork native library when the class loads and passes each request string to native
 * dispatch, returning its reply.
 */
package cn.com.broadlink.blnetwork;

public class BLNetwork {
    static{
        System.loadLibrary("BLNetwork");
    }

    public BLNetwork() { }

    public String requestDispatch(String message) {
        return broadlink_request_dispatch(message);
    }

    native String broadlink_request_dispatch(String message);
}
