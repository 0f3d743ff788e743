/*
 * Part of the stand-in for the app's remote server (see RentServer): the account and session endpoints beyond the core (areas A and B: password, phone binding, third-party binding, account closing).
 */
package server;

final class AccountEndpoints {

    private AccountEndpoints() {
    }

    static void register() {
    }
}
