/*
 * Holds one contract template item built from JSON by Gson. The template has two fixed-term texts,
 * an item id, usage and item text, deletion and system flags, and a checked state. By default Gson
 * matches JSON keys to field names exactly, so the capitalised field names are the keys it reads.
 */
package brivario.project.rentalhouse.app.entity;

import com.google.gson.Gson;

import java.io.Serializable;

public class ContractTemplate implements Serializable {
    private String FixedTerms1;
    private String FixedTerms2;
    private int ItemId;
    private String Usage;
    private String Item;
    private int DelStatus;
    private int IsSystem;
    /**
     * Gson includes this non-transient field too, under the key "isCheck", when it serializes or
     * deserializes an object.
     */
    private boolean isCheck;

    public String getFixedTerms1() {
        return FixedTerms1;
    }

    public void setFixedTerms1(String fixedTerms1) {
        FixedTerms1 = fixedTerms1;
    }

    public String getFixedTerms2() {
        return FixedTerms2;
    }

    public void setFixedTerms2(String fixedTerms2) {
        FixedTerms2 = fixedTerms2;
    }

    /**
     * Gson returns null for null or empty input and throws JsonSyntaxException on malformed JSON.
     * Keys that match no field are ignored.
     */
    public static ContractTemplate objectFromData(String str) {

        return new Gson().fromJson(str, ContractTemplate.class);
    }

    public int getItemId() {
        return ItemId;
    }

    public void setItemId(int itemId) {
        ItemId = itemId;
    }

    public String getUsage() {
        return Usage;
    }

    public void setUsage(String usage) {
        Usage = usage;
    }

    public String getItem() {
        return Item;
    }

    public void setItem(String item) {
        Item = item;
    }

    public int getDelStatus() {
        return DelStatus;
    }

    public void setDelStatus(int delStatus) {
        DelStatus = delStatus;
    }

    public void setIsSystem(int isSystem) {
        IsSystem = isSystem;
    }

    public int getIsSystem() {
        return IsSystem;
    }

    public boolean isCheck() {
        return isCheck;
    }

    public void setCheck(boolean check) {
        isCheck = check;
    }

}
