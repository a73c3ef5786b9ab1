package com.zenmerix.jiepai.bean;

/**
 * One beat dot; lit marks the beat that is playing.
 */
public class DianBean {
    private final int type;
    private final boolean lit;

    public DianBean(int type, boolean lit) {
        this.type = type;
        this.lit = lit;
    }

    public boolean isLit() {
        return lit;
    }
}
