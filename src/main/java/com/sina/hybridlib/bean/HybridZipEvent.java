/*
 * Pairs one zip resource with a success flag and an owner id, reporting how handling of that
 * resource went.
 */
package com.sina.hybridlib.bean;

public class HybridZipEvent {

    private IZipRes zipRes;
    /**
     * Starts true, so an event counts as succeeded unless setSucceed(false) is called.
     */
    private boolean isSucceed = true;
    private int ownerId;

    public HybridZipEvent(IZipRes zipRes) {
        this.zipRes = zipRes;
    }

    public boolean isSucceed() {
        return isSucceed;
    }

    public void setSucceed(boolean succeed) {
        isSucceed = succeed;
    }

    public IZipRes getZipRes() {
        return zipRes;
    }


    public int getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(int ownerId) {
        this.ownerId = ownerId;
    }
}
