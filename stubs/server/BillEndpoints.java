/*
 * Part of the stand-in for the app's remote server (see RentServer): the bill, fee, collection and online-payment endpoints (area F).
 */
package server;

final class BillEndpoints {

    private BillEndpoints() {
    }

    static void register() {
    }
}
