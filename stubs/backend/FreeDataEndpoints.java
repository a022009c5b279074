// Part of the backend stand-in (see Backend.java).
package backend;

class FreeDataEndpoints {

    static void register(final Backend backend) {
    }
}
