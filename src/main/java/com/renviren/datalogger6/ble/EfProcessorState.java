/*
 * Mutable holder grouping one welder's communication state, user-facing state and processor info.
 * Fields are public and also have plain getters and setters with no checks, so every field starts
 * null and stays null until set.
 */
package com.renviren.datalogger6.ble;

public class EfProcessorState {
    public EfProcessorCommState commState;
    public EfProcessorUserState userState;
    public EfProcessorInfo processorInfo;

    public EfProcessorCommState getCommState() {
        return commState;
    }

    public void setCommState(EfProcessorCommState commState) {
        this.commState = commState;
    }

    public EfProcessorUserState getUserState() {
        return userState;
    }

    public void setUserState(EfProcessorUserState userState) {
        this.userState = userState;
    }

    public EfProcessorInfo getProcessorInfo() {
        return processorInfo;
    }

    public void setProcessorInfo(EfProcessorInfo processorInfo) {
        this.processorInfo = processorInfo;
    }
}
