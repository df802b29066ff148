/*
 * Wraps one int flag, fixed at construction, with no setter.
 */
package com.obvalia.haowen.app.entitys;

public class ImageEvent {
    private int mFlag;

    public ImageEvent(int flag) {
        this.mFlag = flag;
    }

    public int getFlag() {
        return mFlag;
    }

}
