/*
 * Part of the stand-in for the app's remote server (see RentServer): the meter reading, late fee, rounding, idle room and memo endpoints (area G, H01-H06).
 */
package server;

final class MeterEndpoints {

    private MeterEndpoints() {
    }

    static void register() {
    }
}
