/*
 * Describes one image for table T_PICTURE. The remote URL, local path, order number, owning record
 * id, sort number and upload-done flag are all columns. upLoadStatus and progress are public
 * fields without @Column, so they are not columns and are read and written directly. toString
 * prints all eight fields.
 */
package brivario.project.rentalhouse.app.entity;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "T_PICTURE")
public class Picture extends EntityStrBase {

    @Column(name = "wxutUrl")
    private String wxutUrl;

    /**
     * 图片路径
     */
    @Column(name = "path")
    private String path;

    /**
     * A boxed Long, so it stays null when no order number was set, and toString then prints null.
     */
    @Column(name = "orderNum")
    private Long orderNum;
    /**
     * Held as text. OwnerImage.toPicture fills it with the owner id converted to a string.
     */
    @Column(name = "foreignId")
    private String foreignId;
    /**
     * 排序
     */
    @Column(name = "SortNo")
    private int sortNo;
    /**
     * 此图片类型对应的数据是否已上传完成
     */
    @Column(name = "dataUpload")
    private boolean dataUpload;
    /**
     * 上传状态
     */
    public int upLoadStatus;
    /**
     * 进度
     */
    public int progress;
    public String getWxutUrl() {
        return wxutUrl;
    }

    public void setWxutUrl(String wxutUrl) {
        this.wxutUrl = wxutUrl;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }


    public Long getOrderNum() {
        return orderNum;
    }

    public void setOrderNum(Long orderNum) {
        this.orderNum = orderNum;
    }


    public String getForeignId() {
        return foreignId;
    }

    public void setForeignId(String foreignId) {
        this.foreignId = foreignId;
    }

    public boolean getDataUpload() {
        return dataUpload;
    }

    public void setDataUpload(boolean dataUpload) {
        this.dataUpload = dataUpload;
    }

    public int getSortNo() {
        return sortNo;
    }

    public void setSortNo(int sortNo) {
        this.sortNo = sortNo;
    }

    @Override
    public String toString() {
        return "Picture{" +
                "wxutUrl='" + wxutUrl + '\'' +
                ", path='" + path + '\'' +
                ", orderNum=" + orderNum +
                ", foreignId='" + foreignId + '\'' +
                ", sortNo=" + sortNo +
                ", dataUpload=" + dataUpload +
                ", upLoadStatus=" + upLoadStatus +
                ", progress=" + progress +
                '}';
    }
}
