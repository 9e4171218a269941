/*
 * Mutable pair of Class references for an on-action type and its data type. It is shaped like
 * ActionMeta but has no service field, and build is a shortcut for the constructor.
 */
package com.sina.modal;

public class OnActionMeta {

    private Class onActionType;

    private Class onActionDataType;

    public OnActionMeta(Class onActionType, Class onActionDataType) {
        this.onActionType = onActionType;
        this.onActionDataType = onActionDataType;
    }

    /**
     * Returns a new instance on each call and does not check either class.
     */
    public static OnActionMeta build(Class onActionType, Class onActionDataType) {
        return new OnActionMeta(onActionType, onActionDataType);
    }

    public Class getOnActionType() {
        return onActionType;
    }

    public void setOnActionType(Class onActionType) {
        this.onActionType = onActionType;
    }

    public Class getOnActionDataType() {
        return onActionDataType;
    }

    public void setOnActionDataType(Class onActionDataType) {
        this.onActionDataType = onActionDataType;
    }

}
