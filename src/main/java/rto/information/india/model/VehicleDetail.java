/*
 * Carries vehicle data in two separate shapes. One is a record with per-field values such as
 * number and owner, filled by the no-argument constructor plus setters. The other is a key/value
 * pair for one labelled detail line, filled by the two-argument constructor. Each adapter reads
 * either the pair or the number and owner, depending on which list it shows. Every field starts
 * null, and each getter returns exactly what was last set.
 */
package rto.information.india.model;

public final class VehicleDetail {

    /**
     * Record fields; the recent-list query in VehicleDatabase sets only vehicleNumber and
     * owner_name.
     */
    String vehicleNumber, owner_name, rto, reg_date, insurance_upto, fit_upto, vehicle_age, maker, fuel_type, engine_no, chasis_no, state, vh_class;

    /**
     * Label and value of one detail line, for example "Fuel Type" and "NA" when that column was
     * empty.
     */
    String key, value;

    public VehicleDetail() {

    }

/**
 * Builds a detail line; all record fields stay null.
 */
public VehicleDetail(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getChasis_no() {
        return this.chasis_no;
    }

    public String getEngine_no() {
        return this.engine_no;
    }

    public String getFit_upto() {
        return this.fit_upto;
    }

    public String getFuel_type() {
        return this.fuel_type;
    }

    public String getInsurance_upto() {
        return this.insurance_upto;
    }

    public String getKey() {
        return this.key;
    }

    public String getMaker() {
        return this.maker;
    }

    public String getOwner_name() {
        return this.owner_name;
    }

    public String getReg_date() {
        return this.reg_date;
    }

    public String getRto() {
        return this.rto;
    }

    public String getState() {
        return this.state;
    }

    public String getValue() {
        return this.value;
    }

    public String getVehicleNumber() {
        return this.vehicleNumber;
    }

    public String getVehicle_age() {
        return this.vehicle_age;
    }

    public String getVh_class() {
        return this.vh_class;
    }

    /**
     * Setters store the reference as passed, including null, with no checks.
     */
    public void setChasis_no(String chasis_no) {
        this.chasis_no = chasis_no;
    }

    public void setEngine_no(String engine_no) {
        this.engine_no = engine_no;
    }

    public void setFit_upto(String fit_upto) {
        this.fit_upto = fit_upto;
    }

    public void setFuel_type(String fuel_type) {
        this.fuel_type = fuel_type;
    }

    public void setInsurance_upto(String insurance_upto) {
        this.insurance_upto = insurance_upto;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setMaker(String maker) {
        this.maker = maker;
    }

    public void setOwner_name(String owner_name) {
        this.owner_name = owner_name;
    }

    public void setReg_date(String reg_date) {
        this.reg_date = reg_date;
    }

    public void setRto(String rto) {
        this.rto = rto;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setVehicleNumber(String vehicleNumber) {
        this.vehicleNumber = vehicleNumber;
    }

    public void setVehicle_age(String vehicle_age) {
        this.vehicle_age = vehicle_age;
    }

    public void setVh_class(String vh_class) {
        this.vh_class = vh_class;
    }

}
