/*
 * Mutable user profile made of thirteen fields, each with a getter and a setter. equals and
 * hashCode both cover all thirteen fields, so two Users are equal only when every field matches.
 * Because both methods read mutable fields, a User changed after it has been put into a HashMap or
 * HashSet hashes differently and will no longer be found there.
 */
package com.tornetra.aoying.storewood.entity;

/**
 * 用户信息
 */
public class User {

    /**
     * Compared with == in equals and used as the starting value of hashCode.
     */
    private int id;
    private String phone;
    private String name;
    private String email;
    private int age;
    private String avatar;
    private int gender;
    private String createTime;
    private String ucode;
    private int referrer;
    private String weixinid;
    private String alipayid;
    private String xcxopenid;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getUcode() {
        return ucode;
    }

    public void setUcode(String ucode) {
        this.ucode = ucode;
    }

    public int getReferrer() {
        return referrer;
    }

    public void setReferrer(int referrer) {
        this.referrer = referrer;
    }

    public String getWeixinid() {
        return weixinid;
    }

    public void setWeixinid(String weixinid) {
        this.weixinid = weixinid;
    }

    public String getAlipayid() {
        return alipayid;
    }

    public void setAlipayid(String alipayid) {
        this.alipayid = alipayid;
    }

    public String getXcxopenid() {
        return xcxopenid;
    }

    public void setXcxopenid(String xcxopenid) {
        this.xcxopenid = xcxopenid;
    }

    @Override
    public boolean equals(Object o) {
        // Same reference: equal without comparing any field.
        if (this == o) return true;
        // getClass rather than instanceof, so an instance of a subclass is never equal to a plain
        // User, and equality stays symmetric.
        if (o == null || getClass() != o.getClass()) return false;

        User user = (User) o;

        if (id != user.id) return false;
        // Null-safe comparison: two null phones count as equal, and null against a non-null value
        // counts as unequal; the same pattern repeats for every String field.
        if (phone != null ? !phone.equals(user.phone) : user.phone != null) return false;
        if (name != null ? !name.equals(user.name) : user.name != null) return false;
        if (email != null ? !email.equals(user.email) : user.email != null) return false;
        if (age != user.age) return false;
        if (avatar != null ? !avatar.equals(user.avatar) : user.avatar != null) return false;
        if (gender != user.gender) return false;
        if (createTime != null ? !createTime.equals(user.createTime) : user.createTime != null) return false;
        if (ucode != null ? !ucode.equals(user.ucode) : user.ucode != null) return false;
        if (referrer != user.referrer) return false;
        if (weixinid != null ? !weixinid.equals(user.weixinid) : user.weixinid != null) return false;
        if (alipayid != null ? !alipayid.equals(user.alipayid) : user.alipayid != null) return false;
        // The last field decides the result directly, since every earlier mismatch has already
        // returned false.
        return xcxopenid != null ? xcxopenid.equals(user.xcxopenid) : user.xcxopenid == null;
    }

    @Override
    public int hashCode() {
        // Starts from id, then for each of the twelve other fields multiplies by 31 and adds that
        // field's hash, with null counting as 0.
        int result = id;
        // Example: id 1 with every other field null or 0 gives 1 multiplied by 31 twelve times.
        // The int arithmetic wraps on overflow, which is harmless because only equal hashes for
        // equal objects matter.
        result = 31 * result + (phone != null ? phone.hashCode() : 0);
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (email != null ? email.hashCode() : 0);
        result = 31 * result + age;
        result = 31 * result + (avatar != null ? avatar.hashCode() : 0);
        result = 31 * result + gender;
        result = 31 * result + (createTime != null ? createTime.hashCode() : 0);
        result = 31 * result + (ucode != null ? ucode.hashCode() : 0);
        result = 31 * result + referrer;
        result = 31 * result + (weixinid != null ? weixinid.hashCode() : 0);
        result = 31 * result + (alipayid != null ? alipayid.hashCode() : 0);
        result = 31 * result + (xcxopenid != null ? xcxopenid.hashCode() : 0);
        return result;
    }
}
