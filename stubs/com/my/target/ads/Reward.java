// Stand-in for the myTarget SDK (com.my.target), which cannot be had here.
package com.my.target.ads;

public class Reward {
    public final String type;

    public Reward(String type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return "Reward{type=" + type + "}";
    }
}
