// Part of the backend stand-in (see Backend.java).
package backend;

class TaskEndpoints {

    static void register(final Backend backend) {
    }
}
