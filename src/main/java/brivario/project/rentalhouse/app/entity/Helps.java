/*
 * Wraps a help response: a Result string plus three lists of Help entries, all parsed together by
 * objectFromData.
 */
package brivario.project.rentalhouse.app.entity;

import com.google.gson.Gson;

import java.util.List;

public class Helps {

    /**
     * Each nested Help, including its own SubHelp children, is built by the same Gson call. A list
     * whose key is missing from the JSON stays null rather than empty.
     */
    public static Helps objectFromData(String str) {

        return new Gson().fromJson(str, Helps.class);
    }

    private String Result;
    private List<Help> HelpList;
    private List<Help> HotHelpList;
    private List<Help> VideoList;

    public String getResult() {
        return Result;
    }

    public void setResult(String result) {
        Result = result;
    }

    public List<Help> getHelpList() {
        return HelpList;
    }

    public void setHelpList(List<Help> helpList) {
        HelpList = helpList;
    }

    public List<Help> getHotHelpList() {
        return HotHelpList;
    }

    public void setHotHelpList(List<Help> hotHelpList) {
        HotHelpList = hotHelpList;
    }

    public List<Help> getVideoList() {
        return VideoList;
    }

    public void setVideoList(List<Help> videoList) {
        VideoList = videoList;
    }
}
