/*
 * Exposes socket operations implemented in the native NSocket library. Each call takes an integer
 * socket id and returns an int result from native code.
 */
package com.solralio.vmf;

class NSocket {
    /*
     * Load the library. If it's already loaded, this does nothing.
     */
    static {
        try {
            System.loadLibrary("NSocket");
        } catch (UnsatisfiedLinkError e) {
            // Outside Dalvik a missing library is tolerated.
            if ("Dalvik".equals(System.getProperty("java.vm.name"))) {
                throw e;
            }
        }
    }

    public native int close(int socket_id);

    public native int connect(int socket_id, int family, byte[] addr, int addr_len);

    public native int recv(int socket_id, byte[] buffer, int len, int flags);

    public native int send(int socket_id, byte[] buffer, int len, int flags);

    public native int setsockopt(int socket_id, int level, int optname, byte[] optval,
                                 int optlen);

    public native int socket(int domain, int type, int protocol);

    public native int test(int socket_id);
}
