package brivario.project.rentalhouse.app.utils;

/**
 * 房源地址工具
 */
public class LeaseUtils {

    /**
     * Province, city and district joined into one address, skipping empty parts and a city that
     * repeats its province (municipalities): ("广东省", "深圳市", "南山区") gives "广东省深圳市南山区",
     * ("北京市", "北京市", "朝阳区") gives "北京市朝阳区".
     */
    public static String getAddress(String province, String city, String district) {
        StringBuilder sb = new StringBuilder();
        if (!StringUtils.isEmpty(province))
            sb.append(province);
        if (!StringUtils.isEmpty(city) && !city.equals(province))
            sb.append(city);
        if (!StringUtils.isEmpty(district))
            sb.append(district);
        return sb.toString();
    }
}
