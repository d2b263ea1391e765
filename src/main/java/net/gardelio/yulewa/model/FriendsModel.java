/*
 * Holds one selected friend as an int id and a phone string; friendId reads 0 and phone reads null
 * until set.
 */
package net.gardelio.yulewa.model;

/**
 * 选中的好友
 */
public class FriendsModel {

    private int friendId;
    private String phone;

    public int getFriendId() {
        return friendId;
    }

    public void setFriendId(int friendId) {
        this.friendId = friendId;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
