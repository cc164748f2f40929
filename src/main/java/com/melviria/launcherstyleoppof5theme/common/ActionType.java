/*
 * Names the kinds of change an action can carry; toString gives each constant's exact name as
 * text.
 */
package com.melviria.launcherstyleoppof5theme.common;

/**
 * 动作类型。
 */
public enum ActionType {
    RESET,
    ADD,
    DELETE,
    UPDATE,
    HIDE;

    @Override
    public String toString() {
        // Each case returns the constant's own name, so the default branch, which returns null, is
        // never reached while the switch covers every constant.
        switch (this) {
            case RESET:
                return "RESET";
            case ADD:
                return "ADD";
            case DELETE:
                return "DELETE";
            case UPDATE:
                return "UPDATE";
            case HIDE:
                return "HIDE";
            default:
                return null;
        }
    }
}
