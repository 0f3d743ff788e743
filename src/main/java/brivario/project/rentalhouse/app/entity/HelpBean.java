/*
 * Stores a title and an HTML URL as an xUtils database row in table T_HelpBean. The fields are
 * public, so the getters and setters are optional ways to reach the same state.
 */
package brivario.project.rentalhouse.app.entity;

import org.xutils.db.annotation.Table;

@Table(name = "T_HelpBean")
public class HelpBean extends EntityBase {
    public String Title;
    public String HtmlUrl;

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public String getHtmlUrl() {
        return HtmlUrl;
    }

    public void setHtmlUrl(String htmlUrl) {
        HtmlUrl = htmlUrl;
    }

    /**
     * Quotes both values. A null field prints as null between the quotes.
     */
    @Override
    public String toString() {
        return "HelpBean{" +
                "Title='" + Title + '\'' +
                ", HtmlUrl='" + HtmlUrl + '\'' +
                '}';
    }
}
