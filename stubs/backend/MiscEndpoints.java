// Part of the backend stand-in (see Backend.java).
package backend;

class MiscEndpoints {

    static void register(final Backend backend) {
    }
}
