/*
 * Plain serializable pair of bank code and bank name. It has no xUtils table or column
 * annotations.
 */
package brivario.project.rentalhouse.app.entity;

import java.io.Serializable;

/**
 * 银行库（bank.db）中的银行编码与名称。
 */
public class BankCode implements Serializable {
    private String bankCode;
    private String bankName;

    public String getBankCode() {
        return bankCode;
    }

    public void setBankCode(String bankCode) {
        this.bankCode = bankCode;
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }
}
