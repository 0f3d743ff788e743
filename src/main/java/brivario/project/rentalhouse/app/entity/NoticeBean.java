/*
 * Maps a system notice in T_NoticeBean: news id, title, description, image and icon URLs, a web
 * link, a type code and a publish date. Getters exist for the fields that are read back. iconURL
 * and type can only be set.
 */
package brivario.project.rentalhouse.app.entity;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 系统通知，缓存在 RentalHouseFind.db。
 */
@Table(name = "T_NoticeBean")
public class NoticeBean extends EntityStrBase {
    /**
     * Public and also exposed through a setter, so it can be written either way. It is a plain
     * column and not the table key, so duplicate news ids are not blocked by the key.
     */
    @Column(name = "newsId")
    public int newsId;
    @Column(name = "title")
    private String title;
    @Column(name = "description")
    private String description;
    @Column(name = "imageURL")
    private String imageURL;
    @Column(name = "iconURL")
    private String iconURL;
    @Column(name = "webURL")
    private String webURL;
    @Column(name = "type")
    private int type;
    /**
     * Kept as a string, so any sorting on this column compares text, not dates.
     */
    @Column(name = "publishDate")
    private String publishDate;

    public void setNewsId(int newsId) {
        this.newsId = newsId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImageURL() {
        return imageURL;
    }

    public void setImageURL(String imageURL) {
        this.imageURL = imageURL;
    }

    public void setIconURL(String iconURL) {
        this.iconURL = iconURL;
    }

    public String getWebURL() {
        return webURL;
    }

    public void setWebURL(String webURL) {
        this.webURL = webURL;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getPublishDate() {
        return publishDate;
    }

    public void setPublishDate(String publishDate) {
        this.publishDate = publishDate;
    }
}
