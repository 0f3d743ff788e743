/*
 * Part of the stand-in for the app's remote server (see RentServer): the account status, shop, profile, settings and collection-account endpoints (areas K and L).
 */
package server;

final class GoldEndpoints {

    private GoldEndpoints() {
    }

    static void register() {
    }
}
