/*
 * Holds a mutable pair of a source string and a number, set at construction and changeable through
 * setters afterwards.
 */
package com.obvalia.haowen.app.entitys;

public class MessageEvent {
    private String laiyuan;
    private int number;

    public MessageEvent(String laiyuan, int number) {
        this.laiyuan = laiyuan;
        this.number = number;
    }

    public String getLaiyuan() {
        return laiyuan;
    }

    public void setLaiyuan(String laiyuan) {
        this.laiyuan = laiyuan;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }
}
