/*
 * Maps one owner image row in table T_OwnerImage and converts between it and the shared Picture
 * type. toPicture copies sort number, URL and owner id. The reverse conversion copies only URL and
 * sort number.
 */
package brivario.project.rentalhouse.app.entity;

import java.util.ArrayList;
import java.util.List;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "T_OwnerImage")
public class OwnerImage extends EntityIntegerBase {
    @Column(name = "OwnerId")
    private int ownerId;
    @Column(name = "ImageUrl")
    private String imageUrl;

    public int getSortNo() {
        return sortNo;
    }

    public void setSortNo(int sortNo) {
        this.sortNo = sortNo;
    }

    //排序
    @Column(name = "SortNo")
    private int sortNo;



    public int getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(int ownerId) {
        this.ownerId = ownerId;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }


    public Picture toPicture(){
        Picture pic=new Picture();
        pic.setSortNo(sortNo);
        pic.setWxutUrl(imageUrl);
        // The int owner id becomes the string foreign id; for example, ownerId 42 gives "42".
        pic.setForeignId(""+ownerId);
        return pic;
    }
    /**
     * ownerId is not taken from the picture, so it stays 0 until setOwnerId is called.
     */
    public static OwnerImage pictureToOwnerImage(Picture pic){
        OwnerImage ownerImage = new OwnerImage();
        ownerImage.setImageUrl(pic.getWxutUrl());
        ownerImage.setSortNo(pic.getSortNo());
        return ownerImage;
    }
    /**
     * Returns a new list, never null, even for null or empty input, and keeps the input order.
     */
    public static List<Picture> toPictureList(List<OwnerImage> lst){
        List<Picture> images=new ArrayList<>();
        if(lst==null||lst.size()==0)return images;
        for (OwnerImage image:lst){
            images.add(image.toPicture());
        }
        return images;
    }
}
