/*
 * Holds one supplier account record on a BaseBean subclass: names, identifiers, contact details,
 * bank fields, category names, region ids, status flags, a discount and a map position. Each field
 * has a plain getter and setter that store or return the value unchanged, with no checks. Fields
 * kept as int or double default to 0 or 0.0 when never set, and every String field defaults to
 * null. The latitude and longitude accessors use the boxed Double type while their fields are
 * primitive, which changes how null behaves for those two.
 */
package com.zenriren.dsmerchantplatform.amerchant.bean;

import com.zenriren.dsmerchantplatform.base.BaseBean;

/**
 * 类描述：账户的用户数据被封装到此类
 */


public class WSupplierInfo extends BaseBean {

    /**
     * Single record, null until setData is called; getData returns the same object, so edits made
     * through it change this wrapper's record.
     */
    private SupplierInfo data;

    public SupplierInfo getData() {
        return data;
    }

    public void setData(SupplierInfo data) {
        this.data = data;
    }

    /**
     * Non-static inner class, so a SupplierInfo can only be created through an existing
     * WSupplierInfo instance.
     */
    public class SupplierInfo {
        private String supplierName;
        /**
         * An int id, so it defaults to 0 when unset, while the operator id beside it is kept as a
         * String.
         */
        private int supplierId;
        private String operatorId;
        private String newBelongBank;
        /**
         * Identification and business numbers are Strings, so leading zeros or letters survive
         * unchanged.
         */
        private String identificationNum;
        private String realName;
        /**
         * Stored as an int rather than a boolean, so any integer is accepted; the accessor names
         * keep the field's lower-case first letter.
         */
        private int cIsBoss;
        private String cOperatorName;
        private String cOperatorPhone;
        private String phone;
        private String municipalId;
        private String businessNum;
        private String belongBank;
        private String supplierNo;
        private String typeName;
        private String typeNameB;
        private String typeNameA;
        private String countyId;
        private String contact;
        private String region;
        private int branchType;
        private String memberMobile;
        private String toemail;
        private String branchName;
        /**
         * Plain int with no range check; the class defines no named status values.
         */
        private int status;
        /**
         * Kept as a double, so fractional values are subject to binary floating-point rounding,
         * e.g. 0.1 is not held exactly.
         */
        private double discount;
        private int specially;
        private int selfSupport;
        /**
         * Primitive double, so an unset position reads as 0.0 rather than null through the Double
         * getters.
         */
        private double longitude;
        private double latitude;
        private String supplierAddress;

        public String getSupplierName() {
            return supplierName;
        }

        public void setSupplierName(String supplierName) {
            this.supplierName = supplierName;
        }

        public String getTypeNameA() {
            return typeNameA;
        }

        public void setTypeNameA(String typeNameA) {
            this.typeNameA = typeNameA;
        }

        public String getTypeNameB() {
            return typeNameB;
        }

        public void setTypeNameB(String typeNameB) {
            this.typeNameB = typeNameB;
        }

        public String getSupplierAddress() {
            return supplierAddress;
        }

        public void setSupplierAddress(String supplierAddress) {
            this.supplierAddress = supplierAddress;
        }

        /**
         * Accessor names put a lower-case c after get or set, matching the field name
         * cOperatorPhone as written rather than capitalising its first letter.
         */
        public String getcOperatorPhone() {
            return cOperatorPhone;
        }

        public void setcOperatorPhone(String cOperatorPhone) {
            this.cOperatorPhone = cOperatorPhone;
        }

        public String getTypeName() {
            return typeName;
        }

        public void setTypeName(String typeName) {
            this.typeName = typeName;
        }

        public String getSupplierNo() {
            return supplierNo;
        }

        public void setSupplierNo(String supplierNo) {
            this.supplierNo = supplierNo;
        }

        public String getBranchName() {
            return branchName;
        }

        public void setBranchName(String branchName) {
            this.branchName = branchName;
        }

        public String getcOperatorName() {
            return cOperatorName;
        }

        public void setcOperatorName(String cOperatorName) {
            this.cOperatorName = cOperatorName;
        }

        public String getMunicipalId() {
            return municipalId;
        }

        public void setMunicipalId(String municipalId) {
            this.municipalId = municipalId;
        }

        public String getRealName() {
            return realName;
        }

        public void setRealName(String realName) {
            this.realName = realName;
        }

        public String getBelongBank() {
            return belongBank;
        }

        public void setBelongBank(String belongBank) {
            this.belongBank = belongBank;
        }

        public String getPhone() {
            return phone;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }

        public String getCountyId() {
            return countyId;
        }

        public void setCountyId(String countyId) {
            this.countyId = countyId;
        }

        public String getContact() {
            return contact;
        }

        public void setContact(String contact) {
            this.contact = contact;
        }

        public String getRegion() {
            return region;
        }

        public void setRegion(String region) {
            this.region = region;
        }

        public String getMemberMobile() {
            return memberMobile;
        }

        public void setMemberMobile(String memberMobile) {
            this.memberMobile = memberMobile;
        }

        public String getToemail() {
            return toemail;
        }

        public void setToemail(String toemail) {
            this.toemail = toemail;
        }

        public String getBusinessNum() {
            return businessNum;
        }

        public void setBusinessNum(String businessNum) {
            this.businessNum = businessNum;
        }

        public String getIdentificationNum() {
            return identificationNum;
        }

        public void setIdentificationNum(String identificationNum) {
            this.identificationNum = identificationNum;
        }

        public String getNewBelongBank() {
            return newBelongBank;
        }

        public void setNewBelongBank(String newBelongBank) {
            this.newBelongBank = newBelongBank;
        }

        public String getOperatorId() {
            return operatorId;
        }

        public void setOperatorId(String operatorId) {
            this.operatorId = operatorId;
        }

        public int getSupplierId() {
            return supplierId;
        }

        public void setSupplierId(int supplierId) {
            this.supplierId = supplierId;
        }

        public int getBranchType() {
            return branchType;
        }

        public void setBranchType(int branchType) {
            this.branchType = branchType;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        /**
         * Returns the raw int, so callers compare against values themselves; no boolean view is
         * offered.
         */
        public int getcIsBoss() {
            return cIsBoss;
        }

        public void setcIsBoss(int cIsBoss) {
            this.cIsBoss = cIsBoss;
        }

        public double getDiscount() {
            return discount;
        }

        public void setDiscount(double discount) {
            this.discount = discount;
        }

        public int getSelfSupport() {
            return selfSupport;
        }

        public void setSelfSupport(int selfSupport) {
            this.selfSupport = selfSupport;
        }

        public int getSpecially() {
            return specially;
        }

        public void setSpecially(int specially) {
            this.specially = specially;
        }


        /**
         * Auto-boxes the primitive latitude, so this never returns null and an unset value comes
         * back as 0.0; each call may create a new Double object.
         */
        public Double getLatitude() {
            return latitude;
        }

        /**
         * Auto-unboxes its argument, so passing null throws a NullPointerException, e.g.
         * setLatitude(null) fails before the field is touched.
         */
        public void setLatitude(Double latitude) {
            this.latitude = latitude;
        }

        /**
         * Same boxing as getLatitude: never null, 0.0 when unset.
         */
        public Double getLongitude() {
            return longitude;
        }

        /**
         * Unboxes like setLatitude, so a null argument throws NullPointerException and leaves
         * longitude unchanged.
         */
        public void setLongitude(Double longitude) {
            this.longitude = longitude;
        }
    }

}
