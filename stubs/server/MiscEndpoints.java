/*
 * Part of the stand-in for the app's remote server (see RentServer): the search, find, FDH and sharing endpoints (areas M, N and O).
 */
package server;

final class MiscEndpoints {

    private MiscEndpoints() {
    }

    static void register() {
    }
}
