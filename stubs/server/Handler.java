// Stand-in for the organisation's backend: one area's calls.
package server;

/** One area of the backend. Each area is one class, registered in StubServer in one line. */
public interface Handler {

    /** Answers the call, or returns null when the call is not one of this area's. */
    Reply handle(Call call);
}
