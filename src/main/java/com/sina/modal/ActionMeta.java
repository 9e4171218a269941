/*
 * Mutable record of three Class references: an action type, its data type and a service type. It
 * can be built through the constructor or the static build shortcut, and every field has a plain
 * getter and setter.
 */
package com.sina.modal;

public class ActionMeta {

    private Class actionType;

    private Class actionDataType;

    private Class iService;

    public ActionMeta(Class actionType, Class actionDataType, Class iService) {
        this.actionType = actionType;
        this.actionDataType = actionDataType;
        this.iService = iService;
    }

    /**
     * Behaves exactly like the constructor, and the third argument is stored as iService.
     */
    public static ActionMeta build(Class actionType, Class actionDataType, Class service) {
        return new ActionMeta(actionType, actionDataType, service);
    }

    public Class getActionType() {
        return actionType;
    }

    public void setActionType(Class actionType) {
        this.actionType = actionType;
    }

    public Class getActionDataType() {
        return actionDataType;
    }

    public void setActionDataType(Class actionDataType) {
        this.actionDataType = actionDataType;
    }

    public Class getiService() {
        return iService;
    }

    public void setiService(Class iService) {
        this.iService = iService;
    }
}
