// Part of the backend stand-in (see Backend.java).
package backend;

class PayoutEndpoints {

    static void register(final Backend backend) {
    }
}
