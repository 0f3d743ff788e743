/*
 * Represents a help entry that can hold child entries in SubHelp, which forms a tree when Gson
 * parses nested JSON arrays. The entry also carries ids, a type, a title, a hot value and URLs.
 * addChild grows the tree in code. The isExpend flag records an expanded or collapsed state kept
 * alongside the parsed data.
 */
package brivario.project.rentalhouse.app.entity;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class Help {

    private int HelpId;
    private int VideoId;
    private int ParentId;
    private int Type;
    private String Title;
    private int Hot;
    private String IconUrl;
    private String Url;
    /**
     * Stays null until JSON supplies it or addChild runs, so callers must handle a null list.
     */
    private List<Help> SubHelp;
    private String ImgUrl;

    public static Help objectFromData(String str) {

        return new Gson().fromJson(str, Help.class);
    }

    public int getHelpId() {
        return HelpId;
    }

    public void setHelpId(int helpId) {
        HelpId = helpId;
    }

    public int getParentId() {
        return ParentId;
    }

    public void setParentId(int parentId) {
        ParentId = parentId;
    }

    public int getType() {
        return Type;
    }

    public void setType(int type) {
        Type = type;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public int getHot() {
        return Hot;
    }

    public void setHot(int hot) {
        Hot = hot;
    }

    public String getIconUrl() {
        return IconUrl;
    }

    public void setIconUrl(String iconUrl) {
        IconUrl = iconUrl;
    }

    public List<Help> getSubHelp() {
        return SubHelp;
    }

    public void setSubHelp(List<Help> subHelp) {
        SubHelp = subHelp;
    }

    /**
     * Creates the list the first time a child is added. After that it appends to whatever list is
     * held, including one passed in through setSubHelp, so that caller's list is modified too.
     * Duplicates are not checked for.
     */
    public void addChild(Help help) {
        if (SubHelp == null) {
            SubHelp = new ArrayList<>();
        }
        SubHelp.add(help);
    }

    /**
     * An ordinary field, so Gson will also fill it if the JSON has an "isExpend" key. Otherwise it
     * starts as false.
     */
    private boolean isExpend;

    public boolean isExpend() {
        return isExpend;
    }

    public void setExpend(boolean expend) {
        isExpend = expend;
    }

    public int getVideoId() {
        return VideoId;
    }

    public void setVideoId(int videoId) {
        VideoId = videoId;
    }

    public String getUrl() {
        return Url;
    }

    public void setUrl(String url) {
        Url = url;
    }

    public String getImgUrl() {
        return ImgUrl;
    }

    public void setImgUrl(String imgUrl) {
        ImgUrl = imgUrl;
    }
}
