/*
 * Holds one user's record as strings, user_iimg, user_id, user_name, user_coins, my_copen and
 * refer_by, each with a public field, a getter and a setter.
 */
package com.brireren.rewardingapp.Values;

public class User_Values {
    public String user_iimg;
    public String user_id;
    public String user_name;
    /**
     * Coins are kept as text; Website_Views writes the balance as a decimal string into
     * user_coins.
     */
    public String user_coins;
    public String my_copen;
    public String refer_by;

    public String getUser_iimg() {
        return user_iimg;
    }

    public void setUser_iimg(String user_iimg) {
        this.user_iimg = user_iimg;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getUser_coins() {
        return user_coins;
    }

    public void setUser_coins(String user_coins) {
        this.user_coins = user_coins;
    }

    public String getMy_copen() {
        return my_copen;
    }

    public void setMy_copen(String my_copen) {
        this.my_copen = my_copen;
    }

    public String getRefer_by() {
        return refer_by;
    }

    public void setRefer_by(String refer_by) {
        this.refer_by = refer_by;
    }

    /**
     * Fills only id, name and coins; user_iimg, my_copen and refer_by stay null until set.
     */
    public User_Values(String user_id, String user_name, String user_coins) {
        this.user_id = user_id;
        this.user_name = user_name;
        this.user_coins = user_coins;
    }

    /**
     * Firebase's DataSnapshot.getValue(Class) mapping needs a public no-argument constructor like
     * this one.
     */
    public User_Values() {

    }

}
