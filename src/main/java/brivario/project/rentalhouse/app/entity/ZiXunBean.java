/*
 * News item cached through xUtils in table T_ZiXun, extending EntityStrBase. Instances are built
 * by the nine-argument constructor, or through the empty one when rows are read back. newsId,
 * imageURL and publishDate are public, so code can also set them directly.
 */
package brivario.project.rentalhouse.app.entity;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 资讯，缓存在 RentalHouseFind.db。
 */
@Table(name = "T_ZiXun")
public class ZiXunBean extends EntityStrBase {
    @Column(name = "newsId")
    public int newsId;
    @Column(name = "title")
    private String title;
    @Column(name = "description")
    private String description;
    @Column(name = "imageURL")
    public String imageURL;
    @Column(name = "iconURL")
    private String iconURL;
    @Column(name = "webURL")
    private String webURL;
    @Column(name = "type")
    private int type;
    @Column(name = "publishDate")
    public String publishDate;
    @Column(name = "source")
    private String source;

    /**
     * Needed by the database layer, which creates an instance before filling in its columns.
     */
    public ZiXunBean() {
    }

    /**
     * The parameter order differs from the field order (imageURL comes before description and
     * title), so swapped String arguments still compile without error.
     */
    public ZiXunBean(int newsId, String imageURL, String description, String title, int type,
                     String publishDate, String source, String iconURL, String webURL) {
        this.newsId = newsId;
        this.imageURL = imageURL;
        this.description = description;
        this.title = title;
        this.type = type;
        this.publishDate = publishDate;
        this.source = source;
        this.iconURL = iconURL;
        this.webURL = webURL;
    }

    public int getNewsId() {
        return newsId;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getImageURL() {
        return imageURL;
    }

    public String getWebURL() {
        return webURL;
    }

    public int getType() {
        return type;
    }

    public String getPublishDate() {
        return publishDate;
    }
}
