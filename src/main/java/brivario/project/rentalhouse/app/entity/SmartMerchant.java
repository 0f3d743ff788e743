/*
 * Describes a bound device platform as Gson parses it. It holds the brand identity, two name/value
 * binding pairs, the device kinds the brand offers and the landlord's own devices built on those
 * kinds. Each custom device points back to a kind through deviceId and deviceType and lists the
 * fee templates tied to it. After parsing, code can change only the bind values and the custom
 * device fields, except bindCount.
 */
package brivario.project.rentalhouse.app.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 已绑定的智能设备平台（品牌），由 Gson 从平台列表解析（字段名即 JSON 键）。
 */
public class SmartMerchant implements Serializable {
    /**
     * 设备类型：1 电表，3 门锁。
     */
    public static final int DEVICE_TYPE_ELEC = 1;
    public static final int DEVICE_TYPE_DOOR = 3;

    /**
     * brandType identifies the platform; the class exposes a setter for it, so code can set it on
     * an instance it builds.
     */
    private int brandType;
    private String brandName;
    /**
     * bindName1 pairs with bindValue1 and bindName2 with bindValue2. The names are read-only here,
     * while the values can be set.
     */
    private String bindName1;
    private String bindName2;
    private String bindValue1;
    private String bindValue2;
    /**
     * Gson leaves a list null when the JSON omits it, so check both lists before iterating.
     */
    private List<BrandDevicesBean> brandDevices;
    private List<CustomDevicesBean> customDevices;

    public int getBrandType() {
        return brandType;
    }

    public void setBrandType(int brandType) {
        this.brandType = brandType;
    }

    public String getBrandName() {
        return brandName;
    }

    public String getBindName1() {
        return bindName1;
    }

    public String getBindName2() {
        return bindName2;
    }

    public String getBindValue1() {
        return bindValue1;
    }

    public void setBindValue1(String bindValue1) {
        this.bindValue1 = bindValue1;
    }

    public String getBindValue2() {
        return bindValue2;
    }

    public void setBindValue2(String bindValue2) {
        this.bindValue2 = bindValue2;
    }

    public List<BrandDevicesBean> getBrandDevices() {
        return brandDevices;
    }

    public List<CustomDevicesBean> getCustomDevices() {
        return customDevices;
    }

    /**
     * 平台提供的设备种类。
     */
    public static class BrandDevicesBean implements Serializable {
        /**
         * Read-only; every field is filled by Gson from the platform list.
         */
        private int deviceId;
        private String deviceName;
        private int deviceType;

        public int getDeviceId() {
            return deviceId;
        }

        public String getDeviceName() {
            return deviceName;
        }

        public int getDeviceType() {
            return deviceType;
        }
    }

    /**
     * 房东自定义的设备：名称、设备种类、绑定的房间数和关联的费用。
     */
    public static class CustomDevicesBean implements Serializable {
        private int customId;
        private String customName;
        private int deviceId;
        private String deviceName;
        private int deviceType;
        /**
         * Has only a getter, so it keeps the server's count from parse time and does not change
         * when other setters edit the device.
         */
        private int bindCount;
        /**
         * Replaced as a whole through setFees. It may be null when the JSON has no fees key.
         */
        private List<FeesBean> fees;

        public int getCustomId() {
            return customId;
        }

        public void setCustomId(int customId) {
            this.customId = customId;
        }

        public String getCustomName() {
            return customName;
        }

        public void setCustomName(String customName) {
            this.customName = customName;
        }

        public int getDeviceId() {
            return deviceId;
        }

        public void setDeviceId(int deviceId) {
            this.deviceId = deviceId;
        }

        public String getDeviceName() {
            return deviceName;
        }

        public void setDeviceName(String deviceName) {
            this.deviceName = deviceName;
        }

        public int getDeviceType() {
            return deviceType;
        }

        public void setDeviceType(int deviceType) {
            this.deviceType = deviceType;
        }

        public int getBindCount() {
            return bindCount;
        }

        public List<FeesBean> getFees() {
            return fees;
        }

        public void setFees(List<FeesBean> fees) {
            this.fees = fees;
        }

        /**
         * 设备关联的费用项（费用模板名称）。
         */
        public static class FeesBean implements Serializable {
            /**
             * Capitalised to match the JSON key FeeTempName, because Gson maps by field name.
             */
            private String FeeTempName;

            /**
             * Gives Gson a plain no-arg constructor alongside the one-argument form.
             */
            public FeesBean() {
            }

            /**
             * Lets code create an entry from just a template name, for example to build the list
             * passed to setFees.
             */
            public FeesBean(String feeTempName) {
                this.FeeTempName = feeTempName;
            }

            public String getFeeTempName() {
                return FeeTempName;
            }
        }
    }
}
