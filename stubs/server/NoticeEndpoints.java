/*
 * Part of the stand-in for the app's remote server (see RentServer): the notice, account book, owner and reminder endpoints (H07-H26).
 */
package server;

final class NoticeEndpoints {

    private NoticeEndpoints() {
    }

    static void register() {
    }
}
