/*
 * Part of the stand-in for the app's remote server (see RentServer): the search, find, FDH and sharing endpoints.
 * Search works on the device alone, and sharing goes to the WeChat/QQ/Alipay apps, so neither
 * calls the server. Two outside services the app reaches by fixed addresses can't be had here
 * (common.Config.server points those addresses at this server): the FDH (福东惠) community
 * service, whose unread count the bottom tab shows, and the SOAP news service of the 资讯 screen.
 * Both answer that they are unavailable.
 */
package server;

import static server.RentServer.fail;

import server.RentServer.Auth;

final class MiscEndpoints {

    private MiscEndpoints() {
    }

    static void register() {
        // RomNoticeApi.getFdhCount (MainActivity reads "count")
        RentServer.route("api/notice/getFlagCount", Auth.NONE, r -> fail("FAILURE", "福东惠服务不可用"));
        // the news web service of FindMainActivity (WebServiceUtil: SOAP CHECK_NEWS, GET_NEWS, ...)
        RentServer.route("news.asmx", Auth.NONE, r -> fail("FAILURE", "资讯服务不可用"));
    }
}
