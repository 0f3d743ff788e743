/*
 * Gson model of a shared rental listing, built by objectFromData from one JSON object. It holds
 * location, building and room layout, rent terms, contact details, status, and free-form lists of
 * configuration, highlights, requirements and pictures. Every value is read by field name, so JSON
 * keys must match the names here exactly, including case. The class has no table mapping and is
 * not Serializable.
 */
package brivario.project.rentalhouse.app.entity;

import com.google.gson.Gson;

import java.util.List;

public class ForRentShare {

    /**
     * Most keys start with a capital, but id, rentType and day are lower-case; a key such as Id or
     * RentType is skipped and leaves the default.
     */
    private int id;
    /**
     * Numeric fields left out of the JSON stay 0, and String and list fields stay null, so readers
     * cannot tell a missing number from a real zero.
     */
    private int UserId;
    private String RoomId;
    private String HouseName;
    private String Province;
    private String City;
    private String District;
    /**
     * Longitude and Latitude accept any JSON number, while int fields such as Floor or DepositNum
     * make Gson throw on a fractional value such as 2.5.
     */
    private double Longitude;
    private double Latitude;
    /**
     * This is an int rather than a boolean, so a JSON true or false here fails to parse.
     */
    private int Elevator;
    private int TotalFloor;
    private String RoomName;
    private int Bedroom;
    private int Livingroom;
    private int Kitchens;
    private int Toilets;
    private double Area;
    private int Floor;
    private double Rent;
    private int DepositNum;
    private int RentNum;
    private String CreateTime;
    private String CheckInDate;
    private String UserName;
    private String UserTel;
    private int Status;
    private String UserIcon;
    private int rentType;
    private String Region;
    private String TownShip;
    private int Gender;
    /**
     * A plain String with no parsing or format check here.
     */
    private String day;
    /**
     * These wildcard lists declare no element type, so Gson fills them with its default shapes:
     * objects become maps, numbers become Double and text becomes String. Readers must cast each
     * element.
     */
    private List<?> Configure;
    private List<?> PublicConfigure;
    private List<?> Highlights;
    private List<?> UserRequire;
    /**
     * Spelled Pictrues, and the JSON key must be spelled the same way for the list to be filled.
     */
    private List<?> Pictrues;
    /**
     * The only list with a declared element type: a JSON array of numbers arrives as Double
     * values, and Gson looks for the lower-case key lnglatXY.
     */
    private List<Double> lnglatXY;

    /**
     * Uses a new Gson on each call; malformed text throws JsonSyntaxException, and the literal
     * input null gives null.
     */
    public static ForRentShare objectFromData(String str) {
        return new Gson().fromJson(str, ForRentShare.class);
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getUserId() {
        return UserId;
    }

    public void setUserId(int UserId) {
        this.UserId = UserId;
    }

    public String getRoomId() {
        return RoomId;
    }

    public void setRoomId(String RoomId) {
        this.RoomId = RoomId;
    }

    public String getHouseName() {
        return HouseName;
    }

    public void setHouseName(String HouseName) {
        this.HouseName = HouseName;
    }

    public String getProvince() {
        return Province;
    }

    public void setProvince(String Province) {
        this.Province = Province;
    }

    public String getCity() {
        return City;
    }

    public void setCity(String City) {
        this.City = City;
    }

    public String getDistrict() {
        return District;
    }

    public void setDistrict(String District) {
        this.District = District;
    }

    public double getLongitude() {
        return Longitude;
    }

    public void setLongitude(double Longitude) {
        this.Longitude = Longitude;
    }

    public double getLatitude() {
        return Latitude;
    }

    public void setLatitude(double Latitude) {
        this.Latitude = Latitude;
    }

    public int getElevator() {
        return Elevator;
    }

    public void setElevator(int Elevator) {
        this.Elevator = Elevator;
    }

    public int getTotalFloor() {
        return TotalFloor;
    }

    public void setTotalFloor(int TotalFloor) {
        this.TotalFloor = TotalFloor;
    }

    public String getRoomName() {
        return RoomName;
    }

    public void setRoomName(String RoomName) {
        this.RoomName = RoomName;
    }

    public int getBedroom() {
        return Bedroom;
    }

    public void setBedroom(int Bedroom) {
        this.Bedroom = Bedroom;
    }

    public int getLivingroom() {
        return Livingroom;
    }

    public void setLivingroom(int Livingroom) {
        this.Livingroom = Livingroom;
    }

    public int getKitchens() {
        return Kitchens;
    }

    public void setKitchens(int Kitchens) {
        this.Kitchens = Kitchens;
    }

    public int getToilets() {
        return Toilets;
    }

    public void setToilets(int Toilets) {
        this.Toilets = Toilets;
    }

    public double getArea() {
        return Area;
    }

    public void setArea(double Area) {
        this.Area = Area;
    }

    public int getFloor() {
        return Floor;
    }

    public void setFloor(int Floor) {
        this.Floor = Floor;
    }

    public double getRent() {
        return Rent;
    }

    public void setRent(double Rent) {
        this.Rent = Rent;
    }

    public int getDepositNum() {
        return DepositNum;
    }

    public void setDepositNum(int DepositNum) {
        this.DepositNum = DepositNum;
    }

    public int getRentNum() {
        return RentNum;
    }

    public void setRentNum(int RentNum) {
        this.RentNum = RentNum;
    }

    public String getCreateTime() {
        return CreateTime;
    }

    public void setCreateTime(String CreateTime) {
        this.CreateTime = CreateTime;
    }

    public String getCheckInDate() {
        return CheckInDate;
    }

    public void setCheckInDate(String CheckInDate) {
        this.CheckInDate = CheckInDate;
    }

    public String getUserName() {
        return UserName;
    }

    public void setUserName(String UserName) {
        this.UserName = UserName;
    }

    public String getUserTel() {
        return UserTel;
    }

    public void setUserTel(String UserTel) {
        this.UserTel = UserTel;
    }

    public int getStatus() {
        return Status;
    }

    public void setStatus(int Status) {
        this.Status = Status;
    }

    public String getUserIcon() {
        return UserIcon;
    }

    public void setUserIcon(String UserIcon) {
        this.UserIcon = UserIcon;
    }

    public int getRentType() {
        return rentType;
    }

    public void setRentType(int rentType) {
        this.rentType = rentType;
    }

    public String getRegion() {
        return Region;
    }

    public void setRegion(String Region) {
        this.Region = Region;
    }

    public String getTownShip() {
        return TownShip;
    }

    public void setTownShip(String TownShip) {
        this.TownShip = TownShip;
    }

    public int getGender() {
        return Gender;
    }

    public void setGender(int Gender) {
        this.Gender = Gender;
    }

    public String getDay() {
        return day;
    }

    public void setDay(String day) {
        this.day = day;
    }

    /**
     * Returns the list held by this object, not a copy, so changes show up in later reads.
     */
    public List<?> getConfigure() {
        return Configure;
    }

    public void setConfigure(List<?> Configure) {
        this.Configure = Configure;
    }

    public List<?> getPublicConfigure() {
        return PublicConfigure;
    }

    public void setPublicConfigure(List<?> PublicConfigure) {
        this.PublicConfigure = PublicConfigure;
    }

    public List<?> getHighlights() {
        return Highlights;
    }

    public void setHighlights(List<?> Highlights) {
        this.Highlights = Highlights;
    }

    public List<?> getUserRequire() {
        return UserRequire;
    }

    public void setUserRequire(List<?> UserRequire) {
        this.UserRequire = UserRequire;
    }

    public List<?> getPictrues() {
        return Pictrues;
    }

    public void setPictrues(List<?> Pictrues) {
        this.Pictrues = Pictrues;
    }

    public List<Double> getLnglatXY() {
        return lnglatXY;
    }

    /**
     * The parameter is named LnglatXY, but the value lands in lnglatXY, which is the field Gson
     * writes and the key that must appear in JSON.
     */
    public void setLnglatXY(List<Double> LnglatXY) {
        this.lnglatXY = LnglatXY;
    }
}
