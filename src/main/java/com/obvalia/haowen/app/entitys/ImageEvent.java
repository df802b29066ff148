package com.obvalia.haowen.app.entitys;

public class ImageEvent {
    private int mFlag;

    public ImageEvent(int number) {
        this.mFlag = number;
    }

    public int getFlag() {
        return mFlag;
    }

}
