/*
 * Part of the stand-in for the app's remote server (see RentServer): the tenant and lease endpoints (area E).
 */
package server;

final class TenantEndpoints {

    private TenantEndpoints() {
    }

    static void register() {
    }
}
