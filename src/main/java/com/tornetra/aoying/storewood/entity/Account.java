/*
 * Holds an int id and three double amounts, each with a getter and setter. Equality is by value
 * over all four fields, and hashCode is built from the same fields, so equal instances hash alike.
 */
package com.tornetra.aoying.storewood.entity;

public class Account {

    private int id;
    private double balance;
    private double bindBalance;
    private double freezeBalance;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public double getBalance() {
        return balance;
    }

    public void setBalance(double balance) {
        this.balance = balance;
    }

    public double getBindBalance() {
        return bindBalance;
    }

    public void setBindBalance(double bindBalance) {
        this.bindBalance = bindBalance;
    }

    public double getFreezeBalance() {
        return freezeBalance;
    }

    public void setFreezeBalance(double freezeBalance) {
        this.freezeBalance = freezeBalance;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Account account = (Account) o;

        if (id != account.id) return false;
        // Double.compare is used instead of == so that NaN equals NaN and 0.0 differs from -0.0,
        // which matches the bit-based hashing below.
        if (Double.compare(account.balance, balance) != 0) return false;
        if (Double.compare(account.bindBalance, bindBalance) != 0) return false;
        return Double.compare(account.freezeBalance, freezeBalance) == 0;

    }

    @Override
    public int hashCode() {
        int result;
        long temp;
        result = id;
        // Each double's IEEE bits are folded to an int by XORing the high and low halves, then
        // mixed in with the 31 multiplier. For example, id 5 with all amounts 0.0 gives 155, then
        // 4805, then 148955.
        temp = Double.doubleToLongBits(balance);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(bindBalance);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(freezeBalance);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        return result;
    }
}
