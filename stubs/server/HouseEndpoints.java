/*
 * Part of the stand-in for the app's remote server (see RentServer): the house, room, listing and report endpoints (areas C and D).
 */
package server;

final class HouseEndpoints {

    private HouseEndpoints() {
    }

    static void register() {
    }
}
