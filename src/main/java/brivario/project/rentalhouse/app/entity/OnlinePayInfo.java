package brivario.project.rentalhouse.app.entity;

import java.io.Serializable;

/**
 * 在线支付时提交的信息
 */
public class OnlinePayInfo implements Serializable {
}
