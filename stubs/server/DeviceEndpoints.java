/*
 * Part of the stand-in for the app's remote server (see RentServer): the smart device and e-contract endpoints (areas I and J).
 */
package server;

final class DeviceEndpoints {

    private DeviceEndpoints() {
    }

    static void register() {
    }
}
