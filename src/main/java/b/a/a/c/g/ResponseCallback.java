/*
 * Receives the string reply that a bridge handler sends back.
 */
package b.a.a.c.g;

public interface ResponseCallback {
    void respond(String data);
}
